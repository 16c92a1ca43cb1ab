// Stand-in for the JDK-internal com.sun.image.codec.jpeg API (removed from the JDK, served by no
// registry): only what dalvatec.picture.Picture calls, written on javax.imageio.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	float quality = 0.75f;

	/** Compression quality 0.0 to 1.0; the table flag of the old API has no counterpart. */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = Math.max(0f, Math.min(quality, 1f));
	}
}

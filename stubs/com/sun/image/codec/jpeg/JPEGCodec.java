// Stand-in for the JDK-internal com.sun.image.codec.jpeg API (removed from the JDK, served by no
// registry): only what dalvatec.picture.Picture calls, written on javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}

// Stand-in for the JDK-internal com.sun.image.codec.jpeg API (removed from the JDK, served by no
// registry). Type only: metadata-extractor's JpegMetadataReader names it in an overload of
// readMetadata, so javac needs it to pick readMetadata(File) for dalvatec.picture.EXIFData.
package com.sun.image.codec.jpeg;

public interface JPEGDecodeParam {
}

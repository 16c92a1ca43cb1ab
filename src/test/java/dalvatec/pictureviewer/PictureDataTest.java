/*
 * Builds small JPEG files, optionally with an EXIF capture date, and adds them to a PictureData
 * gallery. It then checks what survives writing the gallery XML and reading it back: file order,
 * EXIF date and time of day, descriptions including non-ASCII text, and thumbnails. Pictures whose
 * date is not numeric, or whose bytes are not an image, must still be added.
 */
package dalvatec.pictureviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dalvatec.picture.Picture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PictureDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A small JPEG; with a date, an EXIF segment carrying it as Date/Time Original. */
	private File jpeg(String name, String date) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", out);
		byte[] img = out.toByteArray();
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// Only the two-byte start marker is copied first, so the APP1 segment lands right after it
		// and before the encoder's own segments.
		jpg.write(img, 0, 2);
		if (date != null) {
			// TIFF: IFD0 with the Exif IFD pointer, Exif IFD with tag 0x9003, then the text
			ByteBuffer b = ByteBuffer.allocate(76);
			// The length 74 counts the rest of the 76-byte buffer after the marker. A 19-character
			// date plus its terminator needs the 20 bytes given as count below.
			b.putShort((short) 0xFFE1).putShort((short) 74).put("Exif\0\0".getBytes());
			b.put("MM".getBytes()).putShort((short) 42).putInt(8);
			// Offsets count from the "MM" header. 8 header bytes plus IFD0's 2 + 12 + 4 bytes put
			// the Exif IFD at 26, and its own 18 bytes put the text at 44.
			b.putShort((short) 1).putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(26).putInt(0);
			b.putShort((short) 1).putShort((short) 0x9003).putShort((short) 2).putInt(20).putInt(44).putInt(0);
			b.put((date + "\0").getBytes());
			jpg.write(b.array());
		}
		jpg.write(img, 2, img.length - 2);
		File f = tmp.newFile(name);
		Files.write(f.toPath(), jpg.toByteArray());
		return f;
	}

	@Test
	public void galleryRoundTripKeepsDescriptionsAndExifDate() throws Exception {
		String xml = new File(tmp.getRoot(), "gallery.xml").getPath();
		PictureData data = new PictureData();
		// Reading a path that does not exist yet is expected to leave an empty gallery to add to.
		data.read(xml);
		data.add(jpeg("a.jpg", "2011:07:14 10:20:30"));
		data.add(jpeg("b.jpg", null));
		data.add(jpeg("c.jpg", null)).setImageDesc("Summit");
		data.write();

		PictureData reread = new PictureData();
		reread.read(xml);
		assertEquals(3, reread.getPictures().size());
		Picture a = reread.getPictures().get(0);
		assertEquals("a.jpg", a.getImageFilename());
		assertEquals(2011, a.getExifData().getDate().get(Calendar.YEAR));
		// Time of day in seconds: 36000 + 1200 + 30 = 37230.
		assertEquals(10 * 3600 + 20 * 60 + 30, a.getExifData().getTime(), 0.0);
		assertEquals("Summit", reread.getPictures().get(2).getImageDesc());
		// The thumbnail file must have been written by add.
		assertTrue(new File(a.getThumbName()).length() > 0);

		// The umlauts check the text encoding across a second write and read.
		reread.getPictures().get(2).setImageDesc("Summit cross \u00fcber Z\u00fcrich");
		reread.write();
		PictureData third = new PictureData();
		third.read(xml);
		assertEquals("Summit cross \u00fcber Z\u00fcrich", third.getPictures().get(2).getImageDesc());
	}

	@Test
	public void nonNumericExifDateStillAddsPicture() throws Exception {
		PictureData data = new PictureData();
		data.read(new File(tmp.getRoot(), "gallery.xml").getPath());
		// The "xx" day must not stop the picture from being added.
		assertEquals("d.jpg", data.add(jpeg("d.jpg", "2011:07:xx 10:20:30")).getImageFilename());
	}

	@Test
	public void corruptImageGetsNoThumbnail() throws Exception {
		PictureData data = new PictureData();
		data.read(new File(tmp.getRoot(), "gallery.xml").getPath());
		File bad = tmp.newFile("e.jpg");
		Files.write(bad.toPath(), "not an image".getBytes());
		// A thumb name is still returned, but no file may exist under it.
		assertFalse(new File(data.add(bad).getThumbName()).exists());
	}
}

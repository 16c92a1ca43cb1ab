package dalvatec.pictureviewer;

import dalvatec.picture.Picture;
import dalvatec.picture.PictureReader;
import dalvatec.picture.PictureWriter;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The pictures of one gallery XML. Picture files are named relative to the directory of the XML.
 */
public class PictureData {
	private static Logger logger = Logger.getLogger(PictureData.class.getName());

	private String file = "";
	private String path = "";
	private Vector<Picture> pictures = new Vector<Picture>();

	/**
	 * Reads the gallery; a file that does not exist yet gives an empty gallery which write()
	 * creates.
	 */
	public void read(String xmlFile) {
		file = xmlFile;
		path = new File(xmlFile).getAbsoluteFile().getParent();
		pictures.clear();
		if (!new File(xmlFile).exists()) return;
		// GPSViewer switches thumbnails off for all pictures; the viewer lists thumbnails.
		Picture.setCreateThumbs(true);
		for (Hashtable<String, String> table : new PictureReader(xmlFile).read()) {
			// Entries without a pic attribute name no file and are dropped.
			if (table.containsKey("pic")) pictures.add(new Picture(path, table));
		}
		logger.info(pictures.size() + " pictures read from " + xmlFile);
	}

	/**
	 * Adds a picture file, named relative to the gallery directory.
	 */
	public Picture add(File picFile) {
		Picture.setCreateThumbs(true);
		String name = new File(path).toPath().relativize(picFile.getAbsoluteFile().toPath()).toString();
		Picture pic = new Picture(path, name);
		pictures.add(pic);
		return pic;
	}

	/**
	 * Writes the gallery back to its XML file.
	 */
	public void write() {
		Vector<Hashtable<String, String>> list = new Vector<Hashtable<String, String>>();
		for (Picture pic : pictures) list.add(pic.getHashtable());
		new PictureWriter(file).write(list);
	}

	public Vector<Picture> getPictures() {
		return pictures;
	}

	public String getFile() {
		return file;
	}
}

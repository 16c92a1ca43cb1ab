/*
 * Holds one picture of a tour together with its name, description, map position, thumbnail and
 * EXIF data. Both constructors end in init, which records the file name, builds or reuses a
 * thumbnail in a Thumbs folder next to the image while the static createThumbs flag is on, and
 * reads the EXIF data. The full image is loaded lazily by getImage, scaled down to the static
 * limits PicWidth and PicHeight, and cached until freeImage drops it. getHashtable writes back the
 * same attribute keys the table constructor reads.
 */
package dalvatec.picture;

import dalvatec.tour.TrackPoint;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class Picture {
	private static final long serialVersionUID = 6177572245371545265L;
	/**
	 * Limits used by resize; being static, changes apply to every picture loaded afterwards, not
	 * to images already cached.
	 */
	private static int PicWidth = 600;
	private static int PicHeight = 400;
	private static final String ThumbName = ".thumb";				// Erkennungs-String für Thumb-Namen (basename.thumb.ext)
	private static final String ThumbDir = "Thumbs";				// Verzeichnis für Thumbnails
	private static final int ThumbPrefWidth = 120;					// Längere Seite des Thumbs in px
	private static final int ThumbQuality = 80;						// Qualitätsstufe der Thumbnails
	/**
	 * Read only inside init, so changing it affects only pictures constructed afterwards; while
	 * false, thumb and thumbFilename stay null.
	 */
	private static boolean createThumbs = true;
	
	private ImageIcon thumb = null;
	private ImageIcon image = null;
	private String thumbFilename;
	private String imageFilename;
	private String imagePath = "";
	private String imageName = "";
	private String imageDesc = "";
	private TrackPoint trackPt = new TrackPoint();
	private EXIFData exifData;
	
	/** Initialize from xml-attributes
	 * @param path path to filename from homedir.
	 * @param table Attributes of the picture-xml-tag*/
	public Picture(String path, Hashtable<String,String> table) {
		imagePath = path;
		// Without a pic attribute nothing is initialised, so exifData and imageFilename stay null.
		if (table.containsKey("pic"))	{ // nur übernehmen, wenn pic-attribut vorhanden
			imageName = table.get("pic");						
			// init runs with the file name first; a name attribute then replaces only the display
			// name.
			init(imageName);
			if (table.containsKey("name"))
				imageName = table.get("name");
			if (table.containsKey("lon")) {
				try {
					// An unparsable lon or lat is ignored and the track point keeps its default
					// value.
					trackPt.setLon(Double.valueOf(table.get("lon")));
				} catch (NumberFormatException e) { }			
			} // if lon
			// Breite
			if (table.containsKey("lat")) {
				try {
					trackPt.setLat(Double.valueOf(table.get("lat")));
				} catch (NumberFormatException e) { }
			} // if lat
			// Description
			if (table.containsKey("desc")) {
				imageDesc = table.get("desc");
			}
		} // if pic-attribut
	}

	/** Initialize from filename.
	 * @param name Picture names
	 * @param path path to the image relative to the home-dir.*/
	public Picture(String path, String name) {
		imagePath = path;
		imageName = name;
		init(name);
	}
	
	/** Generate a hashtable with all Attributes of a picture-attribut.
	 * @return: A Hashtable with the tags.*/
	public Hashtable<String,String> getHashtable() {
		Hashtable<String,String> table = new Hashtable<String,String>();
		table.put("pic", imageFilename);
		table.put("name", imageName);
		table.put("lon", String.valueOf(trackPt.getLon()));
		table.put("lat", String.valueOf(trackPt.getLat()));
		// Depends on exifData, which only init sets.
		table.put("w", exifData.getWidth());
		table.put("h", exifData.getHeight());
		if (imageDesc.length() > 0)
			table.put("desc", imageDesc);
		return table;
	}
	
	private void init(String filename) {
		imageFilename = filename;
    if (createThumbs) {	  
      thumbFilename = createThumb();
      thumb = new ImageIcon(thumbFilename);
    }
    exifData = new EXIFData(imagePath + File.separator + imageFilename); // read EXIF Data
	}
	
	/** Prüft, ob eine Datei existiert
	 * @arg filename Den Dateinamen (voller Pfad)
	 * @return Wenn existent true, wenn nicht false*/
	private boolean checkPictureExist(String filename) {
	  // A file counts as existing only if it can be opened for reading; any failure yields false.
	  try {
	  	BufferedReader in = new BufferedReader(new FileReader(filename));
	  	in.close();
	  	return true;
	  } catch (Exception e) {
	  	return false;
	  }
	}
	
	/** Create the name for the thumb-image (basedir/Thumbs/basename.thumb.ext).
	 * @return filename with path.*/
	private String createThumbName() {	
		// Name der Thumb-Datei.
		int pos = imageFilename.lastIndexOf(".");
		// A name with no dot, or whose only dot is its first character, gets no thumb name and the
		// image file name is returned as is.
		if (pos > 0) {
		  // Namensbestandteile bilden
      // Verzeichnisanteil des Bildnamens abtrennen
		  int dirpos = imageFilename.lastIndexOf(File.separator);
		  String imgDir = "";
		  if (dirpos > 0) {
		  	// The pre-increment moves dirpos past the separator so it marks the start of the base
		  	// name; with separator / and imageFilename "trip/a.jpg" this gives imgDir "trip/",
		  	// base "a", ext ".jpg" and imagePath/trip/Thumbs/a.thumb.jpg.
		  	imgDir = imageFilename.substring(0, ++dirpos);
		  } else
		  	dirpos = 0;
		  File dir = new File(imagePath + File.separator + imgDir + ThumbDir);
		  if (!dir.exists()) {
		  	// The Thumbs folder must exist before createThumb writes the file into it.
		  	dir.mkdirs();
		  }
		  // Filename mit Thumbs in das Verzeichnis schreiben.
		  // ext, basename und pathname bilden
		  String ext = imageFilename.substring(pos, imageFilename.length());
		  String base = imageFilename.substring(dirpos, pos);
		  return imagePath
                  + File.separator + imgDir + ThumbDir + File.separator
			            + base + ThumbName + ext;
		} else {
			return imageFilename;
		}
	}
	
	private String createThumb() {	
		// Name der Thumb-Datei.
		String thumbname = createThumbName();
		// An existing thumb is reused, so each thumbnail is built only once per image.
		if (checkPictureExist(thumbname))
	    return thumbname; 	
    try {
      // Jetzt ein verkleinertes Bild herstellen
      // Warten, bis das Originalbild geladen ist.
    	Image image = Toolkit.getDefaultToolkit().getImage(imagePath + File.separator + imageFilename);
    	MediaTracker mediaTracker = new MediaTracker(new Container());
    	mediaTracker.addImage(image, 0);
    	// Toolkit loads images asynchronously; waiting here makes width and height available,
    	// which would otherwise read as -1.
    	mediaTracker.waitForID(0);
      int imageWidth = image.getWidth(null);
      int imageHeight = image.getHeight(null);
      if (mediaTracker.isErrorID(0) || imageWidth <= 0 || imageHeight <= 0)
        throw new Exception("Image could not be loaded");
      int thumbWidth;
      int thumbHeight;
      // The longer side becomes 120 px: 1600x1200 gives ratio 1.333 and a 120x90 thumb, 1200x1600
      // gives 90x120, and a square image takes the else branch and becomes 120x120.
      if (imageWidth > imageHeight) {
  	    double imageRatio = (double) imageWidth / (double) imageHeight;
  	    thumbWidth = ThumbPrefWidth;
  	    thumbHeight = (int) (thumbWidth / imageRatio);
      } else {
  	    double imageRatio = (double) imageHeight / (double) imageWidth;
  	    thumbHeight = ThumbPrefWidth;
  	    thumbWidth = (int) (thumbHeight / imageRatio);
      }
      BufferedImage thumbImage = new BufferedImage(thumbWidth, thumbHeight, BufferedImage.TYPE_INT_RGB);
      Graphics2D graphics2D = thumbImage.createGraphics();
  
      graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      graphics2D.drawImage(image, 0, 0, thumbWidth, thumbHeight, null);
      // Speichern
      BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(thumbname));
      boolean written = false;
      try {
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
        JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(thumbImage);
        int quality = ThumbQuality;
        quality = Math.max(0, Math.min(quality, 100));
        // The 0 to 100 quality is clamped and converted to the encoder's 0.0 to 1.0 scale, so 80
        // becomes 0.8.
        param.setQuality((float)quality / 100.0f, false);
        encoder.setJPEGEncodeParam(param);
        encoder.encode(thumbImage);
        written = true;
      } finally {
        out.close();
        // Removes a partly written file so the existence check does not later reuse a broken
        // thumb.
        if (!written)
          new File(thumbname).delete();
      }
    } catch (Exception e) {
      System.err.println("Exception: Creation of jpg-Thumb failed!");
    }		
	  // The name is returned even when creation failed, so init still builds the icon from it.
	  return thumbname;
	}
	
  /** If createThumbs, a thumbIcon will be created from the picturefile.
   * @param v true/false*/
  public static void setCreateThumbs(boolean v) {
    createThumbs = v;
  }	
  
	private ImageIcon resize(ImageIcon argImage) {
	  Image img = argImage.getImage();
    int imageWidth = img.getWidth(null);
    int imageHeight = img.getHeight(null);
    int newWidth, newHeight;
    if (imageWidth > imageHeight) {
	    double imageRatio = (double) img.getWidth(null) / (double) img.getHeight(null);
	    newWidth = PicWidth;
	    newHeight = (int) (newWidth / imageRatio);  	    
    } else {
	    double imageRatio = (double) img.getHeight(null) / (double) img.getWidth(null);
	    newHeight = PicHeight;
	    newWidth = (int) (newHeight / imageRatio);  	    
    }
    // Only shrinks: a landscape image wider than PicWidth is scaled to that width and a portrait
    // one taller than PicHeight to that height, keeping the ratio, so 1600x1200 with the defaults
    // becomes 600x450; smaller images and square ones are returned unchanged.
    if ((imageWidth > imageHeight && imageWidth > PicWidth) ||
    		(imageHeight > imageWidth && imageHeight > PicHeight)) {
      BufferedImage bi = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
      bi.getGraphics().drawImage(img, 0, 0, newWidth, newHeight, null);
      return new ImageIcon(bi);
    } else
    	return argImage;
	}	
	
	// Getter
	public ImageIcon getThumb() {
		return thumb;
	}
	public ImageIcon getImage() {
	  // Loaded and scaled on first call, then cached until freeImage.
	  if (image == null)
	    image = resize(new ImageIcon(imagePath + File.separator + imageFilename));
		return image;
	}
	public void freeImage() {
    image = null;
    // Clearing the cached reference lets the scaled image be collected; the next getImage reloads
    // it from disk.
    System.gc();
	}
	public static void setPicHeight(int h) {
		PicHeight = h;
	}
	public static void setPicWidth(int w) {
		PicWidth = w;
	}
	public String getThumbName() {
		return thumbFilename;
	}
	public String getImageName() {
		return imageName;
	}	
	public String getImageFilename() {
		return imageFilename;
	}	
	public String getImagePath() {
		return imagePath;
	}
	public String getImageDesc() {
		return imageDesc;
	}

	public void setImageName(String name) {
		imageName = name;
	}
	public void setImageDesc(String name) {
		imageDesc = name;
	}
	public EXIFData getExifData() {
		return exifData;
	}
	public void setTrackPt(TrackPoint tp) {
		trackPt = tp;
	}
	public TrackPoint getTrackPt() {
		return trackPt;
	}
}

/*
 * Pulls camera and image details out of a JPEG file's metadata when constructed. readEXIF walks
 * every directory and tag that the metadata library returns and copies the descriptions of a few
 * known tag names into fields, which the getters then expose. A JPEG processing error is printed
 * to standard error and leaves the remaining fields at their defaults, so construction does not
 * fail on it.
 */
package dalvatec.picture;

import dalvatec.util.Utils;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;

/** Reader for the Metadata in a picture-file.
 * 
 */
public class EXIFData {
	
	private static final long serialVersionUID = 6177572245377276635L;
	private Calendar date;
	private double time = 0;
	private String width = "";
	private String height = "";
	private String model = "";
	private String make = "";
	private String exposure = "";
	private String fnum = "";
	/**
	 * Set only when a Model tag is seen, so it marks that camera data was found.
	 */
	boolean available = false;
	
	/** Construct the Reader with a given filename.
	 * @param argName the filename.*/
	public EXIFData(String argName) {
		// Starts at the current date and time, which stays in place when no usable Date/Time
		// Original tag is found.
		date = Calendar.getInstance();
		readEXIF(argName);
	}
  
//------------------------------------------------------------
	private void readEXIF(String argName)
//------------------------------------------------------------
	{
    File jpegFile = new File(argName);				
		try {
			Metadata metadata = JpegMetadataReader.readMetadata(jpegFile);
			Iterator directories = metadata.getDirectoryIterator();					
			while (directories.hasNext()) {								
				Directory dir = (Directory)directories.next();
				Iterator tags = dir.getTagIterator();						
				while (tags.hasNext()) {					
					Tag tag = (Tag)tags.next();
					String title = tag.getTagName();
					String desc = "";
					// A tag whose description cannot be read is still dispatched below, with an
					// empty value.
					try {
						desc = tag.getDescription();
					} catch (MetadataException e) {
						System.err.println("Metadata Exception: "+e);
					}					
				  if (title.equals("Date/Time Original")) {						
						setDateAndTime(desc); 
				  } else if (title.equals("Image Width")) {
  					setWidth(desc);
				  } else if (title.equals("Image Height")) {
				  	setHeigth(desc);  		  		
				  } else if (title.equals("Make")) {
				  	make = desc;
				  } else if (title.equals("Model")) {
				  	model = desc;  	
				  	available = true;	
				  } else if (title.equals("Exposure Time")) {  	
				  	exposure = desc;
				  } else if (title.equals("F-Number")) {
					fnum = desc;					
				  }
				}
			}
		} catch (JpegProcessingException e ) {
		  String msg = e.getMessage();
		  if (msg==null)
		    msg = ""+e;
		   System.err.println("EXIF Extractor: An error occured while extracting EXIF metadata: " +
		                      "\n \n" + "\"" + msg + "\"" + "\n \n" + "File: " + argName);
		}
	}
	
//-----------------------------------------------------------
	private void setDateAndTime(String datestring) {
//-----------------------------------------------------------
		// Create Calendar for Date and Time-Info from given String (> EXIF-Info)
		String dStr, tStr;  // Date & Time-String
		// Datum und Uhrzeit splitten		
		int pos = datestring.indexOf(" ");
		// Expects the date and time separated by a space, each with three colon-separated parts; a
		// string without a space, starting with one, or with other part counts leaves both date
		// and time unchanged.
		if (pos > 0) {
		 	dStr = datestring.substring(0, pos);
  		tStr = datestring.substring(pos + 1, datestring.length());
   		String[] dToks = dStr.split(":");	// Datumsteile	
  		String[] tToks = tStr.split(":");	// Zeitteile
  		// Prüfen, ob 3 Datums- und Zeitteile
  		if (dToks.length == 3 && tToks.length == 3) try {
  			// Calendar months are zero-based, hence the minus one. All six numbers are parsed
  			// before set runs, so a bad token leaves the date untouched.
  			date.set(Integer.parseInt(dToks[0]), Integer.parseInt(dToks[1])-1, Integer.parseInt(dToks[2]),
  					Integer.parseInt(tToks[0]), Integer.parseInt(tToks[1]), Integer.parseInt(tToks[2]));
         // Sekunden-Zeit für Berechnungen bilden
         time = Integer.parseInt(tToks[0]) * 3600.0 + Integer.parseInt(tToks[1]) * 60.0
         + Integer.parseInt(tToks[2]);
  		} catch (NumberFormatException e) { System.err.println("Invalid EXIF date: " + e); } // if
   }
	}
	
  /**
   * Keeps the text before the first space, so a value such as "1600 pixels" becomes "1600";
   * without a space, or with one at the start, the whole value is kept.
   */
  private void setWidth(String argW) {
  	int pos = argW.indexOf(" ");
  	if (pos > 0)
  		width = argW.substring(0, pos);
  	else
  		width = argW;
  }
  
  private void setHeigth(String argH) {
  	int pos = argH.indexOf(" ");
  	if (pos > 0)
  		height = argH.substring(0, pos);
  	else
  		height = argH;  	
	}
  
//-----------------------------------------------------------
 public String getDateAndTime()
//-----------------------------------------------------------
 {
 	// Builds day.month.year hour:minute:second without zero padding, turning the zero-based month
 	// back to one-based, before handing the string to Utils.formatDate.
 	String result = String.valueOf(date.get(Calendar.DATE)) + "." + String.valueOf(date.get(Calendar.MONTH)+1) + "."
 	                + String.valueOf(date.get(Calendar.YEAR)) + " " + String.valueOf(date.get(Calendar.HOUR_OF_DAY)) + ":"
 	                + String.valueOf(date.get(Calendar.MINUTE)) + ":" + String.valueOf(date.get(Calendar.SECOND));
  return Utils.formatDate(result);
 }
 
 /**
  * Returns the internal Calendar itself, so changes made by the caller alter this object's date.
  */
 public Calendar getDate() {
 	return date;
 }
 
 /**
  * Seconds since midnight from the tag's time part only, for example 13:05:09 gives 13*3600 + 5*60
  * + 9 = 47109; stays 0 if no valid time was read.
  */
 public double getTime() {
 	return time;
 }
 
 public String getWidth() {
 	return width;
 }
 
 public String getHeight() {
 	return height;
 }
 
 public String getModel() {
 	return model;
 }
 
 public String getMake() {
 	return make;
 }
 
 public String getExposure() {
 	return exposure;
 }
 
 public String getFnum() {
 	return fnum;
 }
 
 public boolean isAvailable() {
 	return available;
 }
}

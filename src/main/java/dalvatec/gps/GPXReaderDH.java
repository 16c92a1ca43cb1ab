/*
 * SAX callback handler that turns a GPX stream into a Track. startElement clears the text buffer
 * and reads lat and lon from each trkpt, characters collects element text, and endElement stores
 * elevation, time, heart rate and cadence, then appends a point when a trkpt closes. The act
 * fields are shared across points, and only lat and lon are reset per trkpt, so a point without
 * its own ele, time, hr or cad reuses the previous point's value.
 */
package dalvatec.gps;

import dalvatec.util.Utils;

import java.util.Calendar;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

public class GPXReaderDH extends DefaultHandler implements ContentHandler{

	 private Track track;
	 private String actValue = "";
	 
	 private String actLon = "0.0"; 
	 private String actLat = "0.0";
	 private String actEle = "0.0";	 
	 /**
	  * Holds the last successfully parsed time; an unparsable time leaves it unchanged, so that
	  * point gets the previous time.
	  */
	 private Calendar actDateandtime;
	 
	 private boolean dateAvail = false;
	 private String actPulse = "0";
	 private String actCadence = "0";
	 
	 public GPXReaderDH(){
		 track = new Track();
		 actDateandtime = Calendar.getInstance(Locale.GERMANY);
		 actDateandtime.setMinimalDaysInFirstWeek(4);
		 actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);		 
	 }
	 
	 public void startElement(String ns, String localname, String qName, Attributes attrs){
		 actValue = "";

		 if(qName.equals("trkpt")){
			 actLon = "0.0";
			 actLat = "0.0";
			 
			 for (int i=0; i < attrs.getLength(); i++) {
			        if(attrs.getQName(i).equals("lon")){
			        	actLon = attrs.getValue(i);
			        }else{
			        	if(attrs.getQName(i).equals("lat"))
			        		actLat = attrs.getValue(i);
			        }
			      }		
		 }
		 
	}
	
	public void endElement(String namespace, String localname, String qName){
		actValue = actValue.trim();
		if(qName.equals("trkpt")){

			track.addTrackPt(actLat, actLon, "0",  actEle, actDateandtime, actPulse, actCadence);

		}else{		
			if(qName.equals("time")){
				try{
					actDateandtime = Utils.convertUTCtoLocalTime(actValue);
				}catch(Exception ex){					
					//ignore unparsable times
					return;
				}
				
				// Only the first parsed time sets the track date, unless a closing metadata
				// element has already set it.
				if(dateAvail == false){
					track.setDate(actDateandtime);
					dateAvail = true;
				}
			}else{
				if(qName.equals("ele"))
					actEle = actValue;
				else 
					if(qName.equals("gpxtpx:hr"))
						actPulse = actValue;
					else
						if(qName.equals("gpxtpx:cad"))
							actCadence = actValue;
						else
							if(qName.equals("metadata")){
								track.setDate(actDateandtime);
								dateAvail = true;
							}else{
								// Every name element, wherever it sits in the file, overwrites the
								// track name, so the last one wins.
								if(qName.equals("name")){
									track.setName(actValue);
								}
							}
			}			
		}
	}
	
	public void characters(char[] ch, int start, int len){
		String text = new String(ch, start, len);
		actValue += text;
	}
	
	 public Track getTrack(){
		 return track;
	 }


}

/*
 * Reads GPX waypoints into a Track. read builds a fresh Track and runs a SAX parse with this
 * object as the content handler. Each closing wpt appends a point from the lat and lon taken at
 * its start tag and the last name seen.
 */
package dalvatec.gps;

import dalvatec.tour.TrackPoint;

import java.io.BufferedReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GPXWayPtReader extends WayPtReader implements ContentHandler{

	 private String actValue = "";
	 private Track track = null;
	 
	 private String actLon = "0.0"; 
	 private String actLat = "0.0";
	 /**
	  * Not reset per wpt or per read, so a waypoint without its own name takes the previous name,
	  * including one from any earlier name element.
	  */
	 private String actName = "";
	 
	 public GPXWayPtReader(){
		 super("gpx");
	 }

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		 // A new Track per call keeps points from an earlier read out of this result.
		 track = new Track();	
		 
		 try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// do not resolve external entities
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    SAXParser saxParser = saxParserFactory.newSAXParser();
		    XMLReader reader = saxParser.getXMLReader();
		    reader.setContentHandler(this);
		    
			// Parsing is synchronous, so all callbacks have run and the track is complete when
			// this returns.
			reader.parse(new InputSource(br));

		} catch (Exception e) {		
			throw e;
		}	
		
		return track;
	}
	
	 public void startElement(String ns, String localname, String qName, Attributes attrs){
		 actValue = "";

		 if(qName.equals("wpt")){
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
		if(qName.equals("wpt")){

			track.addTrackPt(new TrackPoint(actLat, actLon, actName));

		}else{
			if(qName.equals("name"))
					actName = actValue.trim();
		}
	}
	
	public void characters(char[] ch, int start, int len){
		String text = new String(ch, start, len);
		actValue += text;
	}

}

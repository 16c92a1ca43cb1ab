/*
 * Serializes a Track to GPX 1.1 by building a DOM tree and writing it through a Transformer. write
 * first chooses track or route element names, then adds an optional name and decides once whether
 * times can be written. It then emits one point element per point with nonzero lat and lon inside
 * a single segment. formatGPXTime and formatStr turn each point's local Calendar into a
 * zero-padded UTC timestamp.
 */
package dalvatec.gps;

import dalvatec.util.Utils;

import java.io.BufferedWriter;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GPXWriter extends TrackWriter {
	
	public GPXWriter(){
		super("gpx");
	}

	@Override
	public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception {
			String topElement = "trk";
			String segElement = "trkseg";
			String subElement = "trkpt";
			
			// Route mode applies when the single argument is rte, or when there is no single
			// argument and the track mode is GPXRTE. For example, args {"trk"} with a GPXRTE track
			// still writes a track, while null args with that mode write a route.
			if(args != null && args.length == 1 && args[0].equals("rte") ||
					((args == null || (args!= null && args.length != 1)) && track.getMode() == Track.TrackMode.GPXRTE)){ // force route mode
				topElement = "rte";
				subElement = "rtept";
				segElement = "rteseg";	
			}
			
			try {

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.newDocument();

				Element gpx = doc.createElement("gpx");
				doc.appendChild(gpx);
				gpx.setAttribute("version", "1.1");
				gpx.setAttribute("creator", "www.gpstracks.example");
				gpx.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
				gpx.setAttribute("xmlns", "http://www.topografix.com/GPX/1/1");
				gpx.setAttribute("xmlns:gpxx", "http://www.garmin.com/xmlschemas/GpxExtensions/v3");
				gpx.setAttribute("xmlns:gpxtpx", "http://www.garmin.com/xmlschemas/TrackPointExtension/v1");
				gpx.setAttribute("xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd " 
						+ "http://www.garmin.com/xmlschemas/GpxExtensions/v3 " 
						+ "http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd " 
						+ "http://www.garmin.com/xmlschemas/TrackPointExtension/v1 " 
						+ "http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd");

				// Read once; a nonzero average means every point that gets an extensions block
				// also gets its own temperature.
				double avTemp = track.getAVTemp();

				
				Element trk = doc.createElement(topElement);
				Element trkseg = doc.createElement(segElement);				

				// write name
				if (track.getName() != null && track.getName().length() > 0) {
					Element trackname = doc.createElement("name");
					Node tracknameText = doc.createTextNode(track.getName());
					trackname.appendChild(tracknameText);
					trk.appendChild(trackname);
				}
			
				// If the first and last points format to the same second, the times are treated as
				// meaningless and no time element is written at all; a one-point track keeps its
				// time.
				boolean validTime = true;
				if(track.size() > 1){
					String t1 = formatGPXTime(track.getTrackPt(0).getDate());
					String t2 = formatGPXTime(track.getTrackPt(track.size()-1).getDate());
					
					if (t1.equals(t2)){
						validTime = false;
					}
				}
				
				for (int i = 0; i < track.size(); i++) {
					// A point is written only when both lat and lon differ from 0; a point with
					// either one at exactly 0 is left out.
					if ((track.getTrackPt(i).getLat() != 0) && (track.getTrackPt(i).getLon() != 0)) {
						Element trkpt = doc.createElement(subElement);
						
						trkpt.setAttribute("lat", String.valueOf(track.getTrackPt(i).getLat()));
						trkpt.setAttribute("lon", String.valueOf(track.getTrackPt(i).getLon()));

						Element ele = doc.createElement("ele");
						Node eleText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getAlt()));
						ele.appendChild(eleText);
						trkpt.appendChild(ele);
						
						if (track.getTrackPt(i).getName() != null && track.getTrackPt(i).getName().length() > 0) {
							// Point names are written only in route mode; track points drop them.
							if(topElement.equals("rte")){
								Element rteName = doc.createElement("name");
								Node rteNameText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getName()));
								rteName.appendChild(rteNameText);
								trkpt.appendChild(rteName);
							}
						} 
						
						if (validTime){
							Element tracktime = doc.createElement("time");
							Node tracktimeText = doc.createTextNode(formatGPXTime(track.getTrackPt(i).getDate()));
							tracktime.appendChild(tracktimeText);
							trkpt.appendChild(tracktime);
						}
						
						if(topElement.equals("trk")){
							// The extensions block is created only when pulse or cadence is
							// positive, so a temperature alone never produces one.
							if(track.getTrackPt(i).getPulse() > 0 || track.getTrackPt(i).getCadence() > 0){
								Element extensions = doc.createElement("extensions");
								Element tpx = doc.createElement("gpxtpx:TrackPointExtension");

								if(track.getTrackPt(i).getPulse() > 0 ){
									Element hr = doc.createElement("gpxtpx:hr");
									Node hrText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getPulse()));
									hr.appendChild(hrText);
									tpx.appendChild(hr);
								}
								if(track.getTrackPt(i).getCadence() > 0 ){
									Element cad = doc.createElement("gpxtpx:cad");
									Node cadText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getCadence()));
									cad.appendChild(cadText);
									tpx.appendChild(cad);
								}

								if (avTemp != 0) {
									Element temp = doc.createElement("gpxtpx:atemp");
									Node tempText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getTemp()));
									temp.appendChild(tempText);
									tpx.appendChild(temp);
								}
								extensions.appendChild(tpx);
								trkpt.appendChild(extensions);
							}
						}
						
						trkseg.appendChild(trkpt);
					}
				}

				// The segment is attached after the name element, so the name comes first inside
				// the top element.
				trk.appendChild(trkseg);
				gpx.appendChild(trk);

				
				TransformerFactory tranFactory = TransformerFactory
						.newInstance();
				Transformer transformer = tranFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
				// With a Writer as the target, this value goes into the XML declaration, while
				// bw's own encoding decides the bytes.
				transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");

				Source src = new DOMSource(doc);							
				Result dest = new StreamResult(bw);
				transformer.transform(src, dest);
			} catch (Exception ex) {
				 throw ex;
			} 				
		}
	
	/**
	 * Converts to UTC first, then builds the year-month-day T hour:minute:second Z string by hand.
	 * Calendar months are zero-based, hence the +1. A UTC time of 9 hours, 5 minutes and 3 seconds
	 * gives T09:05:03Z.
	 */
	private String formatGPXTime(Calendar date){
		Calendar utcTime = Utils.convertLocalTimeToUTC(date);
		return (formatStr(utcTime.get(Calendar.YEAR)) + "-" + formatStr(utcTime.get(Calendar.MONTH) + 1) + "-" 
		+ formatStr(utcTime.get(Calendar.DAY_OF_MONTH)) + "T" + formatStr(utcTime.get(Calendar.HOUR_OF_DAY))
		+ ":" +  formatStr(utcTime.get(Calendar.MINUTE)) + ":" +formatStr(utcTime.get(Calendar.SECOND)) + "Z");
	}

	/**
	 * Pads single digits with a leading zero, so 7 gives 07 and 12 stays 12; longer values such as
	 * the year are returned unchanged.
	 */
	private String formatStr(int val){
		if(val < 10){
			return "0" + String.valueOf(val);
		}		
		return String.valueOf(val);
	}

}

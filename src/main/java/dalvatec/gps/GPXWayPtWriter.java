/*
 * Builds a GPX 1.1 DOM with one wpt element per point of the given track, holding lat, lon and a
 * name, and saves it through XMLWriter.
 */
package dalvatec.gps;

import java.io.BufferedWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes waypoints as GPX wpt elements with their names, as GPXWayPtReader reads them.
 */
public class GPXWayPtWriter extends WayPtWriter {

	public GPXWayPtWriter() {
		super("gpx");
	}

	@Override
	public void write(BufferedWriter bw, Track waypoints, String filename, String[] args) throws Exception {
		Document doc = XMLWriter.createDocument();
		Element gpx = doc.createElement("gpx");
		gpx.setAttribute("version", "1.1");
		gpx.setAttribute("creator", "dalvaTec");
		gpx.setAttribute("xmlns", "http://www.topografix.com/GPX/1/1");
		doc.appendChild(gpx);
		for (int i = 0; i < waypoints.size(); i++) {
			Element wpt = doc.createElement("wpt");
			wpt.setAttribute("lat", String.valueOf(waypoints.getTrackPt(i).getLat()));
			wpt.setAttribute("lon", String.valueOf(waypoints.getTrackPt(i).getLon()));
			Element name = doc.createElement("name");
			// A null name is written as an empty name element, so every wpt has one.
			name.appendChild(doc.createTextNode(waypoints.getTrackPt(i).getName() == null ? "" : waypoints.getTrackPt(i).getName()));
			wpt.appendChild(name);
			gpx.appendChild(wpt);
		}
		XMLWriter.save(doc, bw);
	}
}

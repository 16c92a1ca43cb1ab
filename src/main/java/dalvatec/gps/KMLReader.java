/*
 * Parses KML with a SAX handler that buffers element text and reacts at end tags. The first
 * non-empty track name comes from the first name element. Coordinates inside a Point are skipped
 * through the inPoint flag; all others become track points.
 */
package dalvatec.gps;

import java.io.BufferedReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * KML Track Reader: the lon,lat,alt tuples of every coordinates element outside a Point (a Point
 * placemark is no track point), and the first name as the track name. KML carries no times.
 */
public class KMLReader extends TrackReader {

	public KMLReader() {
		super("kml");
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		// Final so the anonymous handler can fill it during parsing.
		final Track track = new Track();
		track.setMode(Track.TrackMode.KML);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(new DefaultHandler() {
			private StringBuilder text = new StringBuilder();
			private boolean inPoint = false;

			@Override
			public void startElement(String ns, String localname, String qName, Attributes attrs) {
				// Clearing at each start tag means the buffer holds only text after the last
				// opened element.
				text.setLength(0);
				if (qName.equals("Point")) inPoint = true;
			}

			@Override
			public void characters(char[] ch, int start, int len) {
				text.append(ch, start, len);
			}

			@Override
			public void endElement(String ns, String localname, String qName) {
				// Only while the track name is still empty, so later placemark names do not
				// replace the first.
				if (qName.equals("name") && track.getName().length() == 0) {
					track.setName(text.toString().trim());
				} else if (qName.equals("Point")) {
					inPoint = false;
				} else if (qName.equals("coordinates") && !inPoint) {
					// Tuples are split on any whitespace; example "8.5,47.3,410" gives lat 47.3,
					// lon 8.5, alt 410, and a tuple without altitude gets "0".
					for (String tuple : text.toString().trim().split("\\s+")) {
						String[] c = tuple.split(",");
						// Tuples with fewer than two parts, such as a stray comma, are skipped.
						if (c.length >= 2) {
							track.addTrackPt(c[1], c[0], c.length > 2 ? c[2] : "0", "000000");
						}
					}
				}
			}
		});
		reader.parse(new InputSource(br));
		return track;
	}
}

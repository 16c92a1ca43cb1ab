/*
 * Reads GPX with an anonymous GPXReaderDH subclass that renames each rtept to trkpt before handing
 * it to the base handler, so route points become ordinary track points. The track starts in GPX
 * mode and switches to GPXRTE at the first rtept. Text is gathered per element, so a name inside a
 * route point becomes that point's name.
 */
package dalvatec.gps;

import java.io.BufferedReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * GPX Track Reader: tracks through GPXReaderDH, and routes (rte/rtept with point names) as
 * GPXWriter writes them in route mode; a route comes back in GPXRTE mode.
 */
public class GPXReader extends TrackReader {

	public GPXReader() {
		super("gpx");
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		GPXReaderDH handler = new GPXReaderDH() {
			private boolean inRtePt = false;
			private String ptName = "";
			private String text = "";

			@Override
			public void startElement(String ns, String localname, String qName, Attributes attrs) {
				// Text is reset at every start tag, so at an end tag it holds only the characters
				// after the last start tag.
				text = "";
				if (qName.equals("rtept")) {
					inRtePt = true;
					ptName = "";
					getTrack().setMode(Track.TrackMode.GPXRTE);
					// The renamed tag is what the base handler sees.
					qName = "trkpt";
				}
				super.startElement(ns, localname, qName, attrs);
			}

			@Override
			public void endElement(String namespace, String localname, String qName) {
				// A name inside a route point is kept here and not passed to the base handler.
				if (inRtePt && qName.equals("name")) {
					ptName = text.trim();
					return;
				}
				if (qName.equals("rtept")) {
					inRtePt = false;
					super.endElement(namespace, localname, "trkpt");
					// The name goes to the last track point, the one just closed by the base
					// handler as a trkpt.
					getTrack().getTrackPt(getTrack().size() - 1).setName(ptName);
					return;
				}
				super.endElement(namespace, localname, qName);
			}

			@Override
			public void characters(char[] ch, int start, int len) {
				// Characters go to the base handler as well, so its own text handling still works.
				super.characters(ch, start, len);
				text += new String(ch, start, len);
			}
		};
		// Set before parsing; the first rtept changes it to GPXRTE.
		handler.getTrack().setMode(Track.TrackMode.GPX);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(br));
		return handler.getTrack();
	}
}

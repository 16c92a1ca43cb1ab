package dalvatec.gps;

import java.io.Writer;
import java.io.BufferedWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the track file that the HTML map export loads:
 * <code>
 * &lt;tracks&gt;
 *   &lt;track name="Tour"&gt;
 *     &lt;point lat="50.1" lon="8.6" alt="120"/&gt;
 *   &lt;/track&gt;
 * &lt;/tracks&gt;
 * </code>
 * Points with latitude or longitude 0 are left out.
 */
public class XMLWriter extends TrackWriter {

	public XMLWriter() {
		super("xml");
	}

	@Override
	public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception {
		Document doc = createDocument();
		Element root = doc.createElement("tracks");
		doc.appendChild(root);
		Element trk = doc.createElement("track");
		trk.setAttribute("name", track.getName() == null ? "" : track.getName());
		root.appendChild(trk);
		for (int i = 0; i < track.size(); i++) {
			if (track.getTrackPt(i).getLat() != 0 && track.getTrackPt(i).getLon() != 0) {
				Element pt = doc.createElement("point");
				pt.setAttribute("lat", String.valueOf(track.getTrackPt(i).getLat()));
				pt.setAttribute("lon", String.valueOf(track.getTrackPt(i).getLon()));
				pt.setAttribute("alt", String.valueOf(track.getTrackPt(i).getAlt()));
				trk.appendChild(pt);
			}
		}
		save(doc, bw);
	}

	static Document createDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * Serialises the document indented, declared as ISO-8859-1 like the other XML writers.
	 */
	static void save(Document doc, Writer out) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		transformer.transform(new DOMSource(doc), new StreamResult(out));
	}
}

package dalvatec.picture;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** Reads a picturelist in the xml-format and stores them into a Vector consisting
 * of Hashtables.
 *
 * The picturelist must be in this format:
 * <code>
 * <?xml version="1.0" encoding="ISO-8859-1" standalone="yes"?>
 * <pictures>
 *   <attr url="http://icons.example/" sym="iconname.png" symWidth="21" symHeight="17"/>
 *   <picture pic="image.jpg" lon="10.1" lat="50.3" name="Location" w="1600" h="1200"/>
 *   .
 *   .
 * </pictures>
 * </code>
 * The attributes symWidth and symHeight are optional.
 *
 */
public class PictureReader extends DefaultHandler implements ContentHandler {
	private static final long serialVersionUID = 6115524244471545265L;
	private String filename; // Name der Datei
	private Hashtable<String,String> actPicture;  // Attributliste des aktuellen Bildes
	private Vector<Hashtable<String,String>> pictures; // Liste der geladenen picture-tags
	private String actValue = ""; // Aktueller Wert

	/** Create PictureReader for the given filename
	 * @param argFilename (Name of the file)*/
	public PictureReader(String argFilename) {
	  filename = argFilename;
	  pictures = new Vector<Hashtable<String,String>>();
	}

	/** Reads the file.
	 * @return Vector containing the Tags as Hashtables.*/
	public Vector<Hashtable<String,String>> read() {
		try {
			InputStream in;
			// Only the "http:" prefix is opened as a URL; everything else is read as a file name.
			if (filename.startsWith("http:")) {  // Is a URL
				URL url = new URL(filename);
				URLConnection conn = url.openConnection();
	      // A byte stream is handed to the parser, so the XML declaration's encoding decodes the
	      // input.
	      in = new BufferedInputStream(conn.getInputStream());
			} else { // Filename
			  FileInputStream source = new FileInputStream(filename);
			  in = new BufferedInputStream(source);
			} // if
	  	SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
	  	// Keine externen Entities oder DTDs laden
	  	saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  	saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  	saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	  	SAXParser saxParser = saxParserFactory.newSAXParser();
	  	XMLReader reader = saxParser.getXMLReader();
	  	reader.setContentHandler(this);
	  	reader.parse(new InputSource(in));
		} catch (Exception e) {
			// Errors are only printed; whatever pictures were collected before the error are
			// returned.
			e.printStackTrace();
	  } // try
	  return pictures;
	}

  /** Called when a new Tag is opened. All Attributes of the current node will be written to
   * a hashtable stored within <code>pictures</code>.
	 * @param ns Namespace
	 * @param localname Local name
   * @param type XML-Type of the Tag
   * @param attrs Attributes of the Tag.*/
	@Override
	public void startElement(String ns, String localname, String type, Attributes attrs) {
    // Matches on the qualified name; the attr element is skipped and only picture attributes are
    // kept.
    if (type.equals("picture")) {
			actPicture = new Hashtable<String,String>();
	  	for (int i = 0; i < attrs.getLength(); i++) {
        actPicture.put(attrs.getQName(i), attrs.getValue(i));
	  	}
	  } else if (type.equals("desc")) {
	  	// Clears the text accumulator so a desc holds only its own text.
	  	actValue = "";
	  }
	}

	@Override
	public void endElement(String namespace, String localname, String type) {
		if (type.equals("picture"))
			pictures.add(actPicture);
		else if (type.equals("desc")) {
			// A desc goes into the most recently opened picture table.
			actPicture.put("desc", actValue);
	  }
	}

	@Override
	public void characters(char[] ch, int start, int len) {
		String text = new String(ch, start, len);
		// Text may arrive in several chunks; each is trimmed before appending, so spaces at chunk
		// boundaries are lost.
		actValue += text.trim();
	}

	public static void main (String args[]) {
	  PictureReader xmlout = new PictureReader("testfile.xml");
	  xmlout.read();
	}
}

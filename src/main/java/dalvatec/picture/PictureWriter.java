package dalvatec.picture;

import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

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

/** Writes a picturelist, given as a Vector consisting of Hashtables, in the xml-format.
 *
 * The picturelist has this format:
 * <code>
 * <?xml version="1.0" encoding="ISO-8859-1" standalone="yes"?>
 * <pictures>
 *   <attr url="http://icons.example/" sym="iconname.png" symWidth="21" symHeight="17"/>
 *   <picture pic="image.jpg" lon="10.1" lat="50.3" name="Location" w="1600" h="1200"/>
 *   .
 *   .
 * </pictures>
 * </code>
 *
 */
public class PictureWriter {
  private static final long serialVersionUID = 6171726354371545265L;
  private String filename; // Name der Datei
  private int iconHeight = 17;  // Höhe des Icons
  private int iconWidth = 21;  // Breite des Icons
  private String url = "";  // URL der Icons.
  private String iconPic = "";  // Name des Icon-Bildes

  /** Create PictureWriter for the given filename
   * @param argFilename (Name of the file)*/
  public PictureWriter(String argFilename) {
    filename = argFilename;
  }

  public void setIconWidth(int w) {
    iconWidth = w;
  }

  public void setIconHeight(int h) {
    iconHeight = h;
  }

  public void setUrl(String u) {
    url = u;
  }

  public void setIconPic(String p) {
    iconPic = p;
  }

//-----------------------------------------------------------------
  public void write(Vector pictures)
//-----------------------------------------------------------------
  {
    // A null list writes nothing and leaves any existing file as it is.
    if (pictures == null)
      return;
    try {
      // New document
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.newDocument();
      // Root
      Element root = doc.createElement("pictures");
      // Attributes
      Element attr = doc.createElement("attr");
      // The attr element always comes first, carrying the icon settings with their defaults of
      // 21x17 and empty strings.
      attr.setAttribute("url", url);
      attr.setAttribute("sym", iconPic);
      attr.setAttribute("symWidth", String.valueOf(iconWidth));
      attr.setAttribute("symHeight", String.valueOf(iconHeight));
      root.appendChild(attr);
      doc.appendChild(root);
      // Pictures
      for (int i = 0; i < pictures.size(); i++) {
        Element picture = doc.createElement("picture");
        Hashtable actPicture = (Hashtable)pictures.elementAt(i);
        // Hashtable key order is unspecified, so attribute and desc order can vary between writes.
        Enumeration keys = actPicture.keys();
        while (keys.hasMoreElements()) {
          String key = (String)keys.nextElement();
          // desc is written as a child text element, which is where PictureReader reads it from.
          if (key.equals("desc")) {  // Description as text element
            Element desc = doc.createElement("desc");
            Node descCont = doc.createTextNode((String)actPicture.get(key));
            desc.appendChild(descCont);
            picture.appendChild(desc);
          } else {
            // Values must be Strings; any other type throws ClassCastException, caught below.
            picture.setAttribute(key, (String)actPicture.get(key));
          } // if
        }
        root.appendChild(picture);
      }
      // Write to file
      TransformerFactory tranFactory = TransformerFactory.newInstance();
      Transformer transformer = tranFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
      // Declared encoding matches the ISO-8859-1 header shown in the format above.
      transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
      FileOutputStream fos = new FileOutputStream(filename);
      try {
        Source src = new DOMSource(doc);
        Result dest = new StreamResult(fos);
        transformer.transform(src, dest);
      } finally {
        fos.close();
      }
    } catch (Exception e) {
      // Errors are only printed; write returns normally either way.
      e.printStackTrace();
    }
  }
}

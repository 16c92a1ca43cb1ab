/*
 * Parses a PWX XML workout with SAX into a Track, with this class as its own content handler. read
 * resets the per-sample state and runs the parser. characters gathers the element text, and
 * endElement stores it in the field for that tag. A closing sample tag adds a point from those
 * fields and resets them. Point times come from a time element plus each sample's timeoffset,
 * applied as a running delta to one shared Calendar.
 */
package dalvatec.gps;

import dalvatec.util.Utils;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * PWX Track Reader
 */
public class PWXReader extends TrackReader implements ContentHandler
{

	/**
	 * cSTR filetype
	 */
	public PWXReader()
	{
		super("pwx");

		// Default date with Monday as first weekday and four days in the first week; it is
		// replaced once a time element parses.
		actDateandtime = Calendar.getInstance(Locale.GERMANY);
		actDateandtime.setMinimalDaysInFirstWeek(4);
		actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
	}

	private String actLon, actLat, actEle, actDist, actPower, actTemp, actName, actPulse, actCadence, actSpd;
	private Calendar actDateandtime;
	private String actValue = "";
	private boolean dateAvail = false;
	private Track track = null;
	private boolean sample = false;
	/**
	 * Previous sample offset in milliseconds, so each timeoffset adds only the difference; e.g.
	 * offsets 1.0 then 2.5 seconds add 1000 then 1500 ms.
	 */
	private int lastOffset = 0;

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception
	{
		// All parse state lives in fields, so calls on one instance must not overlap.
		track = new Track();

		// no date read yet
		dateAvail = false;
		lastOffset = 0;
		// init all vars
		resetVariables();

		try
		{

			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// do not resolve external entities
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser saxParser = saxParserFactory.newSAXParser();

			XMLReader reader = saxParser.getXMLReader();
			reader.setContentHandler(this);

			reader.parse(new InputSource(br));

		} catch (Exception e)
		{
			throw e;
		}

		return track;
	}

	@Override
	public void startElement(String ns, String localname, String type, Attributes attrs)
	{

		// Starting any element discards text gathered so far, so actValue holds only the innermost
		// element's text.
		actValue = "";
		if (type.equals("sample"))
		{
			sample = true;
		}
	}

	@Override
	public void endElement(String namespace, String localname, String type)
	{

		if (type.equals("sample"))
		{
			// The Calendar is cloned so later offsets do not move this point's time. A sample
			// without a lat element keeps the reset value 0.0 and is still added.
			if (actLat.length() > 0)
				track.addTrackPt(actLat, actLon, actDist, actEle, (Calendar) actDateandtime.clone(), actPulse, actCadence, actPower, actTemp,
						actName);
			resetVariables();
			sample = false;

		} else if (type.equals("timeoffset") && sample)
		{
			int offset = 0;

			try
			{
				// Seconds become whole milliseconds, truncated: "12.3456" gives 12345. An
				// unparsable offset leaves the time unchanged.
				offset = (int) (1000 * Float.parseFloat(actValue));
			} catch (Exception e)
			{
				return;
			}
			actDateandtime.add(Calendar.MILLISECOND, offset - lastOffset);
			lastOffset = offset;

		} else if (type.equals("time"))
		{
			try
			{
				actDateandtime = Utils.convertUTCtoLocalTime(actValue);
			} catch (Exception e)
			{
				return;
			}

			// Only the first parsed time sets the track date.
			if (!dateAvail)
			{
				track.setDate((Calendar) actDateandtime.clone());
				dateAvail = true;
			}
		} else if (type.equals("spd"))
		{
			actSpd = actValue;
		} else if (type.equals("dist"))
		{
			actDist = actValue;
		} else if (type.equals("alt"))
		{
			actEle = actValue;
		} else if (type.equals("hr"))
		{
			actPulse = actValue;
		} else if (type.equals("pwr"))
		{
			actPower = actValue;
		} else if (type.equals("cad"))
		{
			actCadence = actValue;
		} else if (type.equals("temp"))
		{
			actTemp = actValue;
		} else if (type.equals("lat"))
		{
			actLat = actValue;
		} else if (type.equals("lon"))
		{
			actLon = actValue;
		}

	}

	@Override
	public void characters(char uh[], int start, int len)
	{
		String text = new String(uh, start, len);

		// Each chunk is trimmed before it is appended, so whitespace between chunks is lost.
		actValue += text.trim();

	}

	public void resetVariables()
	{
		actLon = "0.0";
		actLat = "0.0";
		actEle = "0.0";
		actDist = "0.0";
		actPower = "0";
		actTemp = "0";
		actName = "";
		actPulse = "0";
		actCadence = "0";
		actSpd = "0.0";
	}

}

/*
 * Parses TCX and CRS XML with SAX into a Track, with this class as the content handler.
 * startElement sets context flags (course or activity, heart-rate context, inside a point) and the
 * sport. characters gathers text, and endElement trims it and stores it in per-point fields or
 * track totals. Closing a Trackpoint adds a track point. Closing a CoursePoint adds a course point
 * placed by time against the track points read so far. Both then reset the per-point fields.
 */
package dalvatec.gps;

import dalvatec.util.Utils;

import java.io.BufferedReader;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * TCX Track Reader. Reads a Track from a TCX stream
 */
public class TCXReader extends TrackReader implements ContentHandler
{
	/* from sax, act Strings */
	private String actValue = "";
	private String actLon = "0.0";
	private String actLat = "0.0";
	private String actDist = "0.0";
	private String actEle = "0.0";
	private String actPulse = "0";
	private String actCad = "0";
	private String actPow = "0";
	private String actTemp = "0";
	private String actName = "";
	private String actType = "0";

	private Calendar actDateandtime;

	private Track track = null;

	private boolean dateAvail, hfmode;

	// realtime avg
	private boolean hfavmode = false;
	// realtime max
	private boolean hfmaxmode = false;

	/**
	 * Element that opens a new point group; its start clears dateAvail, so the next point Time
	 * calls setDate again.
	 */
	private String courseTok = "Course";

	private boolean isTP = false;

	public TCXReader()
	{
		// One reader serves both the crs and tcx extensions.
		super("crs,tcx");

		actDateandtime = Calendar.getInstance(Locale.GERMANY);
		actDateandtime.setMinimalDaysInFirstWeek(4);
		actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception
	{
		track = new Track();
		// init all vars
		resetVariables();

		// no date read yet
		dateAvail = false;
		// set hf mode false
		hfmode = false;

		// A name containing ".tcx" after its first character groups points by Lap.
		if (filename != null && filename.toLowerCase().indexOf(".tcx") > 0)
		{
			// *.tcx files group their points in laps
			courseTok = "Lap";
		}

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
		actValue = "";
		if (type.equals("Courses"))
		{
			courseTok = "Course";
			// A Courses element switches grouping back to Course and marks the track as a course.
			track.setMode(Track.TrackMode.CRS);
		} else if (type.equals(courseTok))
		{
			dateAvail = false;
		} else if (type.equals("HeartRateBpm"))
		{
			hfmode = true;
		} else if (type.equals("AverageHeartRateBpm"))
		{
			hfavmode = true;
		} else if (type.equals("MaximumHeartRateBpm"))
		{
			hfmaxmode = true;
		} else if (type.equals("Trackpoint") || type.equals("CoursePoint"))
		{
			isTP = true;
		} else if (type.equals("Activity"))
		{
			track.setMode(Track.TrackMode.TCX);
		}
		// sport?
		for (int i = 0; i < attrs.getLength(); i++)
		{
			// Any element carrying a Sport attribute sets the activity, not only Activity.
			if (attrs.getQName(i).equals("Sport"))
			{
				track.setActivity(attrs.getValue(i));
				break;
			}
		}
	}

	@Override
	public void endElement(String namespace, String localname, String type)
	{
		actValue = actValue.trim();
		if (type.equals("Trackpoint") || type.equals("CoursePoint"))
		{
			isTP = false;

			if (type.equals("Trackpoint"))
				track.addTrackPt(actLat, actLon, actDist, actEle, actDateandtime, actPulse, actCad, actPow, actTemp,
						actName);
			else
			{
				// course point
				int pointType = TCXDefinitions.CoursePointType.Generic.getValue();
				// Finds the type by display name; e.g. "First Aid" gives 9, and unknown text,
				// including the reset value "0", keeps Generic (0).
				for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values())
				{
					if (t.getName().equals(actType))
					{
						pointType = t.getValue();
						break;
					}
				}
				double dst = 0;
				int ele = 0;
				// search the first tp after the course point time
				for (int i = 0; i < track.size(); i++)
				{
					// Takes the distance from track.getDistanceTo at the first track point later
					// than the course point. The altitude comes from the point before it, or from
					// that point itself when it is first. With no later point, both stay 0.
					if (track.getTrackPt(i).getDate().after(actDateandtime) == true)
					{
						// set the distance lower as this one (if exists)
						dst = track.getDistanceTo(i);
						if (i != 0)
							ele = track.getTrackPt(i - 1).getAlt();
						else
							ele = track.getTrackPt(i).getAlt();
						break;
					}
				}
				track.addCoursePt(actLat, actLon, String.valueOf(ele), actName, actDateandtime, pointType, dst);
			}
			resetVariables();
		} else if (type.equals("Time"))
		{
			// A Time outside a point, such as a lap start time, is ignored.
			if (isTP == false)
				return;
			try
			{
				actDateandtime = Utils.convertUTCtoLocalTime(actValue);
			} catch (Exception e)
			{
				// an error occured
				return;
			}

			if (!dateAvail)
			{
				track.setDate(actDateandtime);
				dateAvail = true;
			}

		} else if (type.equals("LongitudeDegrees"))
		{
			actLon = actValue;
		} else if (type.equals("LatitudeDegrees"))
		{
			actLat = actValue;
		} else if (type.equals("AltitudeMeters"))
		{
			actEle = actValue;
		} else if (type.equals("DistanceMeters"))
		{
			actDist = actValue;
		} else if (type.equals("MaximumSpeed"))
		{
			// Converts m/s to km/h rounded to two decimals; e.g. 12.5 m/s gives 45.00. Only a
			// larger value replaces the track maximum.
			float kmval = (Float.parseFloat(actValue) * 3600) / 1000;
			DecimalFormat f = new DecimalFormat("#0.00");
			String kmstr = f.format(kmval);
			// locales with a decimal comma -> use a decimal point
			kmstr = kmstr.replaceAll(",", ".");
			if (Float.valueOf(kmstr).floatValue() > track.getMaxSPD())
			{
				track.setMaxSPD(Float.valueOf(kmstr).floatValue());
			}

		} else if (type.equals("HeartRateBpm"))
		{
			// A nested Value already set actPulse. The element's own text is used only when
			// actPulse is still "0".
			hfmode = false;
			// update actPulse only, if actPulse is "0"
			if (actPulse.equals("0"))
				actPulse = actValue;
		} else if (type.equals("AverageHeartRateBpm"))
		{
			hfavmode = false;
		} else if (type.equals("MaximumHeartRateBpm"))
		{
			hfmaxmode = false;
		} else if (type.equals("Equipment"))
		{
			track.setEquipment(actValue);
		} else if (type.equals("Value"))
		{
			// Value is routed by the enclosing heart-rate element; a Value outside all three is
			// ignored.
			if (hfmode == true)
			{
				actPulse = actValue;
			} else if (hfavmode)
			{
				track.setRealAvgPulse(Double.parseDouble(actValue));
			} else if (hfmaxmode)
			{
				track.setRealMaxPulse(Double.parseDouble(actValue));
			}
		} else if (type.equals("Cadence"))
		{
			actCad = actValue;
		} else if (type.equals("Watts"))
		{
			actPow = actValue;
		} else if (type.equals("Temperature"))
		{
			actTemp = actValue;
		} else if (type.equals("TotalTimeSeconds"))
		{
			// TotalTimeSeconds of every lap is added to the running total; unparsable text is
			// skipped.
			double lastTm = track.getRealTm();
			try
			{
				track.setRealTm(lastTm + Double.parseDouble(actValue));
			} catch (NumberFormatException e)
			{
			}
		} else if (type.equals("PointType"))
		{
			actType = actValue;
		} else if (type.equals("Id"))
		{
			// Colons become spaces, and each Id overwrites the name set so far.
			if (actValue != null)
				track.setName(actValue.replace(':', ' '));
		} else if (type.equals("Name"))
		{
			if (actValue != null)
			{
				// Course or Trackpoint?
				if (isTP)
				{
					actName = actValue;
				} else
				{
					// Outside a point, a Name sets the track name only while it is empty, so the
					// first such Name wins over later ones.
					if (track.getName() == null || (track.getName() != null && track.getName().length() == 0))
						track.setName(actValue);
				}
			}
		}

	}

	@Override
	public void characters(char uh[], int start, int len)
	{
		// Chunks are appended untrimmed and the whole text is trimmed at the end tag.
		String text = new String(uh, start, len);

		actValue += text;
	}

	/**
	 * These defaults apply to any field a point leaves out.
	 */
	private void resetVariables()
	{
		actLon = "0.0";
		actLat = "0.0";
		actDist = "0.0";
		actEle = "0.0";
		actPulse = "0";
		actCad = "0";
		actPow = "0";
		actTemp = "0";
		actName = "";
		actType = "0";
	}
}

/*
 * Reads an OVL text overlay into a Track by scanning every line for XKoord and YKoord entries. An
 * XKoord line only sets the pending longitude. Each YKoord line then adds a point from that
 * longitude and its own latitude.
 */
package dalvatec.gps;

import java.io.BufferedReader;

/**
 * OVL Track Reader
 */
public class OVLReader extends TrackReader
{

	/**
	 * cSTR file type
	 */
	public OVLReader()
	{
		super("ovl");
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception
	{

		Track track = new Track();

		try
		{

			String lat, lon, ele;
			lat = "";
			lon = "";
			ele = "0.0";

			try
			{

				String line;

				while ((line = br.readLine()) != null)
				{
					if (line.indexOf("XKoord") >= 0)
					{
						int pos = line.indexOf("=");
						lon = line.substring(pos + 1, line.length());
					}
					else if (line.indexOf("YKoord") >= 0)
					{
						int pos = line.indexOf("=");
						lat = line.substring(pos + 1, line.length());

						// Elevation is always 0.0 with a fixed time text; a YKoord seen before any
						// XKoord uses an empty longitude.
						track.addTrackPt(lat, lon, ele, "000000");
					}
				}

			} catch (Exception ex)
			{
				throw ex;
			}

		} catch (Exception e)
		{
			throw e;
		}

		return track;
	}
}

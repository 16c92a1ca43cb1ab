/*
 * Writes a Track as a single-symbol OVL overlay. A [Symbol 1] header carries the point count,
 * followed by one XKoord/YKoord pair per written point. The [Overlay] and [MapLage] sections come
 * last, with the map named after the track and centred on its first written point.
 */
package dalvatec.gps;

import java.io.BufferedWriter;

/**
 * OVL Track Writer
 */
public class OVLWriter extends TrackWriter
{

	/**
	 * cSTR type
	 */
	public OVLWriter()
	{
		super("ovl");
	}

	@Override
	public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception
	{

		try
		{
			bw.write("[Symbol 1]");
			bw.newLine();
			bw.write("Typ=3");
			bw.newLine();
			bw.write("Group=1");
			bw.newLine();
			bw.write("Art=1");
			bw.newLine();
			bw.write("Col=1");
			bw.newLine();
			bw.write("Zoom=1");
			bw.newLine();
			bw.write("Size=102");
			bw.newLine();
			// The count is track.size(), taken before the zero-coordinate filter below.
			bw.write("Punkte=" + String.valueOf(track.size()));
			bw.newLine();

			String centerLat = "";
			String centerLon = "";

			for (int i = 0; i < track.size(); i++)
			{
				// A point with a latitude or longitude of exactly zero is not written, but the
				// suffix keeps its track index i, so numbering can skip values.
				if (track.getTrackPt(i).getLat() != 0 && track.getTrackPt(i).getLon() != 0)
				{
					// centerLat stays empty until the first written point, which then supplies
					// both center values.
					if (centerLat == "")
					{
						centerLat = String.valueOf(track.getTrackPt(i).getLat());
						centerLon = String.valueOf(track.getTrackPt(i).getLon());
					}

					bw.write("XKoord" + String.valueOf(i) + "=");
					bw.write(String.valueOf(track.getTrackPt(i).getLon()));
					bw.newLine();
					bw.write("YKoord" + String.valueOf(i) + "=");
					bw.write(String.valueOf(track.getTrackPt(i).getLat()));
					bw.newLine();
				}
			}
			bw.write("[Overlay]");
			bw.newLine();
			bw.write("Symbols=1");
			bw.newLine();
			bw.write("[MapLage]");
			bw.newLine();
			bw.write("MapName=" + track.getName());
			bw.newLine();
			bw.write("DimmFc=1");
			bw.newLine();
			bw.write("ZoomFc=1");
			bw.newLine();
			// With no written point, the CenterLat and CenterLong lines are left out.
			if (centerLat.length() > 0)
			{
				bw.write("CenterLat=" + centerLat);
				bw.newLine();
				bw.write("CenterLong=" + centerLon);
				bw.newLine();
			}
			bw.write("RefOn=0");
			bw.newLine();
		} catch (Exception ex)
		{
			throw ex;
		}
	}
}

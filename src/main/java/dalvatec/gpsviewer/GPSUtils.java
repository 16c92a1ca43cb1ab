/*
 * Converts between GPS tracks and tours and writes tracks or waypoints to files. Both save methods
 * return 0 on success and 1 on any exception, and on failure they show an error dialog and log the
 * message. createTourFromTrack builds a Tour in a fixed order: zeroed odometer settings, then
 * biker, equipment and train area data from Settings, then markers from course points. It then
 * adds track points as absolute records with accumulated time and distance, and finally sets the
 * key, description and statistics. createTrackFromTour goes the other way, adding the tour's data
 * points to a new Track.
 */
package dalvatec.gpsviewer;

import dalvatec.device.CCSetting;
import dalvatec.gps.GeoUtils;
import dalvatec.gps.TCXDefinitions;
import dalvatec.gps.Track;
import dalvatec.gps.TrackWriter;
import dalvatec.gps.WayPtWriter;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Marker;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;
import dalvatec.util.EquipData;
import dalvatec.util.Utils;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class GPSUtils
{
   /**
    * The logger is named after GPSViewer, so messages from these helpers appear under the viewer's
    * logger.
    */
   private static Logger logger = Logger.getLogger(GPSViewer.class.getName());

   /**
    * Save waypoints
    *
    * @param parent Parent frame
    * @param filename The file name
    * @param waypoints Waypoints object
    * @param local Localization
    */
   public static int saveGPXWaypoints(JFrame parent, String filename,
         Track waypoints, Localizer local)
   {
      // Any exception from WayPtWriter is reported to the user with the file name and logged as
      // severe, and 1 is returned instead of rethrowing.
      try
      {
         WayPtWriter.write(waypoints, filename);
      }
      catch (Exception e)
      {
         JOptionPane.showMessageDialog(parent, local
               .getBundleStr("gps.saveerror") + ": " + filename, "Error",
               JOptionPane.ERROR_MESSAGE);
         logger.severe(local.getBundleStr("gps.saveerror") + ": " + filename);
         return 1;
      }
      return 0;
   }

   /**
    * Works like the waypoint save but with TrackWriter, and it also prints the stack trace before
    * the dialog and log entry.
    */
   public static int saveTrack(JFrame parent, Track track, String filename, Localizer local)
   {
      try
      {
         TrackWriter.write(track, filename);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         JOptionPane.showMessageDialog(parent, local
               .getBundleStr("gps.saveerror") + ": " + filename, "Error",
               JOptionPane.ERROR_MESSAGE);
         logger.severe(local.getBundleStr("gps.saveerror") + ": " + filename);
         return 1;
      }
      return 0;
   }

   public static Tour createTourFromTrack(Track track, Locale locale, Settings settings)
   {
      // start odometer values of the new tour
      int tourStartOdoMeter = 0;
      int tourStartOdoSec = 0;
      int tourStartOdoUp = 0;
      int tourStartOdoDown = 0;

      // set CC data
      LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
      ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist",
            tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
      // Splits the start seconds into hours, minutes and seconds with two-digit padding, e.g. 3725
      // gives "1:02:05"; with the zero start values here the text is "0:00:00".
      int tourStartOdoHours = tourStartOdoSec / 3600;
      int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
      int tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
      ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime",
            tourStartOdoSec, tourStartOdoHours + ":"
                  + Utils.pad(tourStartOdoMinutes, 2, 10) + ":"
                  + Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
      ccSettings.put("ccDevTotalHeightGain", new CCSetting(
            "ccDevTotalHeightGain", tourStartOdoUp,
            String.valueOf(tourStartOdoUp), "m"));
      ccSettings.put("ccDevTotalHeightLoss", new CCSetting(
            "ccDevTotalHeightLoss", tourStartOdoDown,
            String.valueOf(tourStartOdoDown), "m"));
      int alt = 0;
      int pulse = 0;
      // Start altitude and pulse come from the first track point; an empty track keeps 0 for both.
      if (track.size() > 0)
      {
         alt = track.getTrackPt(0).getAlt();
         pulse = track.getTrackPt(0).getPulse();
      }
      String name = "GPS Track Import";
      if (track.getName() != null && track.getName().length() > 0)
         name = track.getName();
      Tour tour = new Tour(name, alt, pulse, tourStartOdoMeter, locale);
      tour.setCCSettings(ccSettings);
      tour.setCCDevice("TRK");
      // The altitude threshold falls back to 3 when settings is null.
      int altThreshold = (settings == null ? 3 : settings.getAltThreshold());
      tour.setAltThreshold(altThreshold);
      tour.setDistThreshold(Settings.getDistThreshold());
      // The height setting is divided by 100, e.g. 180 becomes 1.8 m.
      double bikerBodyHeight = settings.getBikerHeight() / 100.0;// [m]
      double bikerBodyWeight = settings.getBikerWeight();// [kg]

      // set tour parameter
      tour.setStartPoint(settings.getBikerHomelocation());
      tour.setEndPoint(settings.getBikerHomelocation());
      tour.setStartAlt(alt);
      // A clone is stored so later changes to the tour's start date do not alter the track's
      // Calendar.
      tour.setStartDate((Calendar)track.getDate().clone());
      tour.setMode("Bike");

      // set new biker information
      tour.setBikerFirstname(settings.getBikerFirstname());
      tour.setBikerLastname(settings.getBikerLastname());
      tour.setBikerBirthday(settings.getBikerBirthday());
      tour.setBikerHomelocation(settings.getBikerHomelocation());
      tour.setBikerOrg(settings.getBikerOrg());
      tour.setBikerPulseMax(settings.getBikerPulseMax());
      tour.setBikerPulseMin(settings.getBikerPulseMin());

      // set equipment
      if (track.getEquipment() != null && track.getEquipment().length() > 0)
         tour.setEquip(track.getEquipment());
      else
      {
         String defaultBikerEquip = settings.getDefaultEquipment();
         EquipData bike = settings.getEquipment(defaultBikerEquip);
         if (bike != null)
         {
            tour.setEquip(bike.getName());
            tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight,
                  bikerBodyHeight);
         }
      }

      // set train area
      String defaultTrainArea = settings.getDefaultTrainArea();
      tour.setTrainArea(defaultTrainArea);
      String tourDesc = "";
      // A train area is the text after "ta=" up to the next "@", e.g. "@key=k1;ta=Park@" gives
      // "Park"; without "ta=" the default stays.
      int idxTa = tourDesc.indexOf("ta=");
      if (idxTa == -1)
         tour.setTrainArea(defaultTrainArea);
      else
      {
         String tourTrainArea = tourDesc.substring(idxTa + 3, tourDesc.indexOf("@",
               idxTa + 3));
         tour.setTrainArea(tourTrainArea);
      }

      // add new records to tour from TrackPts
      double dst = 0.0;
      int time = 0;
      TrackPoint last = null;

      // create some markers from CoursePoints
      for (int i = 0; i < track.coursePointSize(); i++)
      {
         TrackPoint actCP = track.getCoursePt(i);
         if (actCP.getType() != TCXDefinitions.CoursePointType.Left.getValue()
               && actCP.getType() != TCXDefinitions.CoursePointType.Right.getValue()
               && actCP.getType() != TCXDefinitions.CoursePointType.Straight.getValue())
            tour.setMarker(new Marker(actCP.getTime(), actCP.getTpDate(), actCP
                  .getName(), actCP.getDist(), actCP.getPulse(), actCP.getAlt(), actCP
                  .getTemp(), 0));
      }

      // calculate time interval
      long lastDateInSec = 0;
      long lastTime = 0;
      boolean withoutTime = true;
      // Timestamps count as present only when the last track point has a positive date-time;
      // otherwise each kept point is spaced 10 seconds apart.
      if (track.size() > 0 && track.getTrackPt(track.size() - 1).getDateTimeInSec() > 0)
         withoutTime = false;

      // check if any track point has coordinates
      boolean tpAvail = false;
      // When any point has a non-zero latitude or longitude, the next loop drops points whose
      // latitude or longitude is 0. A track without any positions keeps all its points.
      for (int i = 0; i < track.size(); i++)
      {
         TrackPoint actTP = track.getTrackPt(i);
         if (actTP.getLat() != 0 || actTP.getLon() != 0)
         {
            tpAvail = true;
         }
      }

      // create tour data points from track points
      for (int i = 0; i < track.size(); i++)
      {
         TrackPoint actTP = track.getTrackPt(i);
         if (tpAvail && (actTP.getLat() == 0 || actTP.getLon() == 0))
            continue;

         // accumulate distance and time from the previous point
         if (last != null)
         {
            if (withoutTime)
               time += 10;
            else
               time += (int) (actTP.getDateTimeInSec() - lastDateInSec);
            // ignore duplicate points in time
            if (time == lastTime)
               continue;
            // A point with no distance of its own adds the GeoUtils distance from the previous
            // kept point; otherwise its distance replaces the running total as a cumulative value.
            if (actTP.getDist() == 0)
               dst += GeoUtils.getDist(last, actTP);
            else
               dst = actTP.getDist();
         }

         // Only kept points become the reference for the next gap, so skipped points never shift
         // the time or distance base.
         last = actTP;
         lastDateInSec = actTP.getDateTimeInSec();
         lastTime = time;

         // The distance is truncated to whole metres for the record.
         tour.addAbsRecord((int) dst, track.getTrackPt(i).getAlt(), track.getTrackPt(i)
               .getPulse(), track.getTrackPt(i).getPower(), track.getTrackPt(i).getCadence(), track.getTrackPt(i).getTemp(), time, track.getTrackPt(i).getLat(), track.getTrackPt(i).getLon());
      }

      int idxKey = tourDesc.indexOf("key=");
      if (idxKey == -1)
         tour.setKey(Utils.createTourKey(settings.getBikerFirstname(),
               settings.getBikerLastname(), tour.getStartDate(),
               tour.getLengthOfTrip()));
      else
      {
         String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";",
               idxKey + 4));
         tour.setKey(tourKey);
      }

      // add key and train area to tour description
      if (tourDesc.length() == 0)
         tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
      else
         tour.setDesc(tourDesc);

      // Max speed and trip length are set after the recalculation. Max speed is converted from
      // km/h to m/s, e.g. 36 becomes 10, and a non-positive value leaves it unset.
      tour.recalcStatistics();
      // set max. speed
      if (track.getMaxSpeed() > 0) tour.setSpeedMax(track.getMaxSpeed() / 3.6);// m/sec

      // set length of track
      tour.setLengthOfTrip((int)track.getTm());

      return tour;
   }

   /**
    * Names the new track after the tour and adds each of the tour's data points in order.
    */
   public static Track createTrackFromTour(Tour tour)
   {
      Track track = new Track();
      track.setName(tour.getName());
      Vector<TrackPoint> tps = tour.getDataSet();
      for (int i = 0; i < tps.size(); i++)
         track.addTrackPt(tps.elementAt(i));
      return track;
   }
}

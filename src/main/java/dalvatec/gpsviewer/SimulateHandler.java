package dalvatec.gpsviewer;

import dalvatec.gps.GeoUtils;
import dalvatec.gps.Track;
import dalvatec.picture.Picture;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.TrackPoint;
import dalvatec.util.Trace;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

/** 
 * Class handling simulation functionality for GPS data.
 * <p>
 * This class shows a pop up window to start, stop and accelerate the simulation
 * and opens an additional pop up windows to show corresponding photos during 
 * the simulation.
**/
public class SimulateHandler 
{
   /** Generated serial version id. */
   private static final long  serialVersionUID = -1935200999266064022L;

   /** Pop up window to handle simulation behavior. */
   private static JFrame        simWindow = null;
   /** Pop up window to show photos during simulation. */
   private static JFrame        picWindow = null;   

   /** List of geo-located photos being part of track profile. */
   private Vector<Picture>      simPictures   = null;   
   /**
    * Runs one simulation step per timer event and restarts the timer itself, so each step is
    * scheduled with the timer's current initial delay.
    */
   private ActionListener       alarmListener;
   /** Timer to react on delayed times. */
   private Timer                alarmTimer;
   
   /**
    * Simulated distance travelled in km; it grows by SimSteps on every step.
    */
   private double               simKm         = 0.0d;
   /**
    * -1 forces screenDistance to be computed on the first step; it is recomputed whenever the map
    * zoom changes.
    */
   private int                  mapZoom       = -1;
   /**
    * Distance in km between the two corners returned by map.getMapBounds(); this is the scale for
    * converting between pixels and km.
    */
   private double               screenDistance= 0.0d;
   /**
    * Search state kept between steps, so getTrackDistance resumes at the last index instead of
    * rescanning the track.
    */
   private TrackDistance        simDistance;
   /** Global simulation speed parameter */
   private static double        SimSteps      = 0.2;   // increase km by this value every step
   /**
    * Delays in milliseconds. An initial delay equal to TimerFastValue also marks fast-forward, in
    * which photos are skipped.
    */
   private static final int     TimerFastValue = 100;
   private static final int     TimerValue     = 200;
   /**
    * Delay before the next step while a photo is shown; that step then closes the photo.
    */
   private static final int     TimerLongValue = 2200;

   private GPSViewer            parent;
    /** Resources for localization of text. */
    private Localizer           local;
    /** Settings of specified profile. */
    private Settings            settings;
    /** JTable with display of  coordinates */
    private TrackTable          trTable;    
    /** Panel with displayed map. */
    private MapPanel            map;          
   /** Geo-located photos of the track profile. */
   private Vector<Picture>      pictures;
   /** Selected track */
   private Track                track;         
   
   /** 
    *  Constructor to initialize simulation handler. 
    *  @param argParent        parent frame of main application.
    *  @param argMap           panel with displayed map.
    *  @param argTrack         selected track profile to show. 
    *  @param argPictures      pictures to display on map with order by geo coordinates.
    *  @param argTrackTable    track table being visible and aligned to highlighted position. 
    *  @param argLocal         resources for localization of text.
    *  @param argSettings      specified settings for current profile.  
   */
   public SimulateHandler(GPSViewer argParent, MapPanel argMap, Track argTrack, Vector<Picture> argPictures, TrackTable argTrackTable, Localizer argLocal, Settings argSettings)
   {
      track        = argTrack;
      local        = argLocal;
      parent       = argParent;
      pictures     = argPictures;
      settings     = argSettings;     
      map          = argMap;
      trTable      = argTrackTable;        
   }
   
   
   /**
    *   Close all pop up windows of simulation ongoing and stop simulation thread.
   */
   public void closeWindows()
   {
      // The windows are static, so this also closes windows opened by any other instance.
      if (simWindow != null)
      {
         simWindow.dispose();
         simWindow = null;
      }
      if (picWindow != null)
      {
         picWindow.dispose();
         picWindow = null;
      }
      if (alarmTimer != null)
      {
         alarmTimer.stop();
         alarmTimer  = null;
      }      
   }
      
   /**
    * Provide information if simulation handler is active or not.
    * @return  true if simulation is active (window is open), otherwise false. 
   */
   public boolean isActive()
   {
      if (simWindow != null)
         return true;
      else
         return false;
   }
      
   /**
    * Show the simulation window and start the simulation timer.
   */
   public void show()
   {
      int traceEntry = Trace.entry(3, "SimulateHandler.show()", "");
      // A null or empty track gets an error dialog; this also protects getTrackDistance, which
      // needs at least one point.
      if (track != null && track.size() != 0)
      {   
         if (simWindow == null)
         {
            simWindow = new JFrame();     
            simWindow.setIconImage(parent.getIconImage());
            JButton play = new JButton(new ImageIcon(local.getImageURL("video-pause-large")));
            play.addActionListener(new ActionListener()
            {  
                public void actionPerformed(ActionEvent actionEvent)
                {
                   // Resuming resets the delay to TimerValue, which also ends fast-forward mode.
                   if (alarmTimer.isRunning())
                   {
                      alarmTimer.stop();
                      ((JButton)actionEvent.getSource()).setIcon(new ImageIcon(local.getImageURL("video-start-large")));
                   }
                   else
                   {
                      alarmTimer.setInitialDelay(TimerValue);
                      alarmTimer.start();
                      ((JButton)actionEvent.getSource()).setIcon(new ImageIcon(local.getImageURL("video-pause-large")));
                   }
                }
            });
            JButton fastforward = new JButton(new ImageIcon(local.getImageURL("video-forward-large")));
            fastforward.addActionListener(new ActionListener()
            {  
                public void actionPerformed(ActionEvent actionEvent)
                {
                  // Takes effect at the next restart in the listener and stays until pause and
                  // resume.
                  alarmTimer.setInitialDelay(TimerFastValue);
                }
            });
            JButton abort = new JButton (local.getBundleStr("gps.abort"));
            abort.setIcon(new ImageIcon(local.getImageURL("video-stop-large")));
            abort.addActionListener(new ActionListener()
            {  
                public void actionPerformed(ActionEvent actionEvent)
                {
                      closeWindows();
                }
            });        
            // Works on a copy, because shown photos are removed so that each appears at most once
            // per run and the caller's list stays unchanged.
            if (pictures != null)
            {
               simPictures = new Vector<Picture>();
               for (int p=0; p<pictures.size(); p++)
                  simPictures.add(pictures.elementAt(p));
            }
            // Resets all progress, so each new window starts at km 0 from the first track point.
            mapZoom        = -1;
            simKm          = 0.0d;
            simDistance    = new TrackDistance();   

            alarmListener  = new ActionListener()
            {  
                public void actionPerformed(ActionEvent ae)
                {
                   int traceEntry = Trace.entry(3, "SimulateHandler.alarmListener()", "");
                   double           actWay;
                   double           deltaPix;
                   double           deltaC;
                   // getTrackDistance stops at the last point, so simKm passing the reached
                   // distance means the track end is passed and the run ends.
                   if (trTable == null || simKm > simDistance.getDistance())
                   {
                      closeWindows();
                      Trace.exit(traceEntry);
                      return;
                   }                  
                   // A photo opened in the previous step stays up for one TimerLongValue delay and
                   // is closed here.
                   if (picWindow != null)
                   {
                      picWindow.dispose();
                      picWindow = null;
                      if (alarmTimer.getInitialDelay() == TimerLongValue)
                         alarmTimer.setInitialDelay(TimerValue);
                   }
           
                   // Stopped before the work and started again at the end, so the next step waits
                   // for the initial delay chosen during this step.
                   alarmTimer.stop();
                   simKm  += SimSteps;
                    
                   getTrackDistance(simKm, simDistance);
                   
                   if (mapZoom != map.getZoom())
                   {
                      double[] mapBounds   = map.getMapBounds();
                      TrackPoint tp1       = new TrackPoint();
                      TrackPoint tp2       = new TrackPoint();
                      tp1.setGeoData(mapBounds[0], mapBounds[1]);
                      tp2.setGeoData(mapBounds[2], mapBounds[3]);
                      screenDistance       = GeoUtils.getDist(tp1, tp2) / 1000;
                      mapZoom              = map.getZoom();
                   }
                   
                   Point   x1 = map.getUserPt(simDistance.getFrom().getLat(), simDistance.getFrom().getLon());
                   Point   x2 = map.getUserPt(simDistance.getTo().getLat(),   simDistance.getTo().getLon());
                   
                   actWay     = GeoUtils.getKmValue(GeoUtils.getDistanceGeom(x1.x, x1.y, x2.x, x2.y), map.getMapWidth(), screenDistance);
                  
                   // How far simKm lies beyond 'from' along the segment. Example: segment 0.5 km,
                   // 'to' at km 3.0, simKm 2.8: 0.5 - (3.0 - 2.8) = 0.3 km.
                   deltaC     = actWay - (simDistance.getDistance()-simKm);
                   Point to;
                   // Past the last point the marker stays on 'to'. An offset of 0.1 km or less
                   // keeps it on 'from'.
                   if (simKm > simDistance.getDistance())
                      to = x2;
                   else if (deltaC > 0.1)
                      to = GeoUtils.getNewCoordinates(x1, x2, deltaC, map.getMapWidth(), screenDistance);
                   else
                   {   
                      Trace.out(5, traceEntry, "Skip small distance: " + deltaC);
                      to = x1;
                   }                      
                   // Pixel length of one step; a photo within this radius of the marker is shown.
                   deltaPix = GeoUtils.getPixValue(SimSteps, screenDistance, map.getMapWidth());

                   double[] toTP = map.getTrackPt(to.x, to.y);

                   Trace.out(4, traceEntry, "Total distance: " + simDistance.getDistance());
                   Trace.out(4, traceEntry, "Actual distance: " + simKm);
                   Trace.out(4, traceEntry, "Actual way: " + actWay);
                   Trace.out(4, traceEntry, "Diff (c): " + deltaC);
                   Trace.out(4, traceEntry, "Track PT: " + to.x + " " + to.y);
                   Trace.out(5, traceEntry, "Zoom: " + mapZoom);
                   Trace.out(5, traceEntry, "deltaPix: " + deltaPix);
                   
                   map.highlight(toTP[0], toTP[1]);
                   parent.showTrackPointInChart(simKm); 
                   if (trTable != null)
                   {
                      trTable.deselectAll();
                      trTable.selectRow(simDistance.getIndex());
                   }
                   // test if point is next to a photo
                   if (simPictures!=null && alarmTimer.getInitialDelay() != TimerFastValue)
                   {
                      Trace.out(5, traceEntry, "deltaPix: " + deltaPix);
                      Picture inf;
                      for (int p=0; p < simPictures.size(); p++)
                      {
                         inf = simPictures.get(p);            
                         Point pt = map.getUserPt(inf.getTrackPt().getLat(), inf.getTrackPt().getLon());
                         
                         Trace.out(5, traceEntry, "PIX PT: " + pt.x + " " + pt.y);
                         Trace.out(5, traceEntry, "distance to Pix: " + to.distance(pt));
                         
                         // Only the first photo in range is shown per step.
                         if (to.distance(pt) < deltaPix)
                         {
                            picWindow = new JFrame();
                            picWindow.setIconImage(parent.getIconImage());
                            picWindow.add(new JLabel(inf.getImage()));
                            picWindow.setTitle(inf.getImageName());
                            picWindow.setBounds(0,0,inf.getImage().getIconWidth(), inf.getImage().getIconHeight());
                            picWindow.setLocation(pt.x, pt.y);
                            picWindow.setVisible(true);
                            alarmTimer.setInitialDelay(TimerLongValue); // stay some time on display
                            simPictures.removeElementAt(p);
                            break;
                         }
                      }
                   }
                   // The photo test above ran before this move, so the marker and the photos were
                   // measured in the same map view.
                   map.gotoPosition(toTP[0], toTP[1]);
                   alarmTimer.start();
                   Trace.exit(traceEntry);
                }
            };
           
            // The first step fires after TimerValue.
            alarmTimer = new Timer(TimerValue, alarmListener);
            alarmTimer.start();
           
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));      
            buttonPanel.add(play);
            buttonPanel.add(fastforward);
            buttonPanel.add(abort);
            simWindow.add(buttonPanel);
            simWindow.setTitle(local.getBundleStr("gps.simulateLabel"));
            simWindow.setLocation((int)settings.getGpsLocation().getX()+50, (int)settings.getGpsLocation().getY()+50);
            simWindow.pack();
            simWindow.setVisible(true);
            simWindow.addWindowListener(new WindowAdapter() 
            {
               public void windowClosing(WindowEvent e)
               {
                  closeWindows();
               }
            });            
         }
         else
            simWindow.setVisible(true);
      }
      else
         JOptionPane.showMessageDialog(parent, local.getBundleStr("errorProfil"), "Error", JOptionPane.ERROR_MESSAGE);      
      Trace.exit(traceEntry);
   }
   
   /**
    * Find left and right point for actual km value considering the distance between these points.
    * @param argKmVal    actual value of track.
    * @param argDistance contains start point of track for searching km value.
   */
   private void getTrackDistance(double argKmVal, TrackDistance argDistance)
   {
      // Moves only forward from argDistance's index, so argKmVal must not decrease between calls
      // on the same TrackDistance.
      int traceEntry = Trace.entry(3, "SimulateHandler.getTrackDistance()", "");
      TrackPoint   from       = null;
      TrackPoint   to         = null;
      // Cumulative km at the stored index; it is extended segment by segment, never recomputed
      // from the start.
      double       distance   = argDistance.getDistance();   
      
      if (argDistance.getIndex() > 0)
      {
         from  = track.getTrackPt(argDistance.getIndex()-1);
      }
      else
         from  = track.getTrackPt(0);
      
      int c = argDistance.getIndex();
      for (int i=argDistance.getIndex(); i<track.size(); i++)
      {
         to = track.getTrackPt(i);
         if (from != null)
         {   
            // The point at the start index is already included in distance, so its segment is not
            // added again.
            if (i > argDistance.getIndex())
            {
               distance += GeoUtils.getDist(from, to) / 1000;
               Trace.out(4, traceEntry, "- distance = " + distance);
            }
         }
         // Stops at the first point whose cumulative km reaches argKmVal, or at the last point.
         // Example: points at km 0, 0.15 and 0.3, start index 0, argKmVal 0.2: the loop stops with
         // from at km 0.15, to at km 0.3, index 2 and distance 0.3.
         if (distance < argKmVal && i != (track.size()-1))
         {
            from  = to;
            c++;
         }
         else
            break;
      }
      Trace.out(4, traceEntry, "from Lat: " + from.getLat() + " " + from.getLon() + " i="+c+" dist=" +distance);
      Trace.out(4, traceEntry, "to Lat: " + to.getLat() + " " + to.getLon());
      
      argDistance.setFrom(from);
      argDistance.setTo(to);
      // c ends as the index of 'to', which is where the next call resumes.
      argDistance.setIndex(c);
      argDistance.setDistance(distance);
      Trace.exit(traceEntry);
   }    
      
   
   /**
    *   Class to handle two TrackPoint objects belonging to each other whereas
    *   the track point at the right side contains corresponding distance information. 
    */
   class TrackDistance
   {
      // start value
      private TrackPoint from     = null;
      // value that is more or same km value
      private TrackPoint to       = null;
      // distance of TrackPoint 'to'
      private double     distance = 0.0;
      // index of last TrackPoint
      private int        index    = 0;
      
      
      /**
       * Index 0 and distance 0 start the search at the first track point.
       */
      public TrackDistance()
      {  
      }
      
      public TrackDistance(TrackPoint argFrom, TrackPoint argTo, double argDistance, int argIndex)
      {
         from     = argFrom;
         to       = argTo;
         distance = argDistance;
         index    = argIndex;
      }

      public TrackPoint getFrom() 
      {
         return from;
      }

      public void setFrom(TrackPoint from)
      {
         this.from = from;
      }

      public TrackPoint getTo()
      {
         return to;
      }

      public void setTo(TrackPoint to)
      {
         this.to = to;
      }
      
      public double getDistance()
      {
         return distance;
      }
      
      public void setDistance(double distance)
      {
         this.distance = distance;
      }
      
      public int getIndex()
      {
         return index;
      }
      
      public void setIndex(int index)
      {
         this.index = index;
      }
   }
}

package dalvatec.gpsviewer;

import dalvatec.filter.ImportTours;
import dalvatec.gps.FieldSelector;
import dalvatec.gps.Track;
import dalvatec.gps.TrackReader;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Manages the import of tracks.
 */
public class TrackManager
{
   /**
    * Parent frame for error dialogs.
   */
   private JFrame       parent;
   /**
    * Application settings.
    */
   private static Settings       settings;
   /**
    * Resources for GUI language and localization.
    */
   private static Localizer      local;
   
   
   /**
    * Constructor that registers parent of track management.
    * @param argParent    main frame of application
    * @param argSettings  profile settings.
    * @param argLocal     GUI resources.
   */
   public TrackManager(JFrame argParent, Settings argSettings, Localizer argLocal) 
   {
      // settings and local are static, so the most recently constructed TrackManager supplies them
      // to every instance.
      parent      = argParent;
      settings    = argSettings;
      local       = argLocal;
   }

    
   /**
    * Read specified track from file, convert and return it.
    * @param  trackName  import track name.
    * @param  overlay not evaluated.
    * @return the converted track profile.
   */
   public Track readTrackFromFile(String trackName, boolean overlay)
   {
      Track addTrack    = new Track();

      try 
      {
         // True only when ".csv", in any case, is the last extension and not at the start of the
         // name: "route.CSV" matches, "a.csv.gpx" does not.
         if (trackName.toLowerCase().lastIndexOf(".csv") > 0 &&
             trackName.toLowerCase().lastIndexOf(".csv") >= trackName.lastIndexOf("."))
         {
            String[] fields      = local.getBundleStr("fieldnames").split(",");
            String[] fieldNo     = local.getBundleStr("fieldselection").split(",");
            String[] fieldsOut   = local.getBundleStr("fieldnamesknown").split(",");
            FieldSelector fs     = new FieldSelector(local.getBundleStr("fieldtitle"), fields, fieldNo, fieldsOut);
            // The user picks which CSV columns map to which track fields.
            fs.getUserInput();
            addTrack             = TrackReader.read(trackName, fs.getSelectedFields());
         }
         else if (trackName.toLowerCase().lastIndexOf(".cdm") > 0 &&
                  trackName.toLowerCase().lastIndexOf(".cdm") >= trackName.lastIndexOf("."))
         {
            ImportTours imptur   = new ImportTours(settings);
            imptur.readCdm(trackName);
            Tour tur             = imptur.getImportAsTour();
            addTrack.setName(tur.getName());
            Vector<TrackPoint> tps = tur.getDataSet();
            for (int i=0; i < tps.size(); i++)
            {
               addTrack.addTrackPt(tps.elementAt(i));
            }
            // Returns early with the tour's points copied into a new track that has the tour's
            // name.
            return addTrack;
         }
         else
            addTrack             = TrackReader.read(trackName);
      } 
      catch (Exception e)
      {
         // On failure the track built so far, possibly empty, is returned and never null. A dialog
         // is shown only when a parent frame exists.
         e.printStackTrace();
         if (parent != null)
            JOptionPane.showMessageDialog(parent, local.getBundleStr("errorNotFound") + ": " + trackName, "Error", JOptionPane.ERROR_MESSAGE);
      }
      return addTrack;
   }
}

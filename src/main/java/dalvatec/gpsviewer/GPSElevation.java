package dalvatec.gpsviewer;

import dalvatec.gps.Track;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * GPSElevation class
 * 
 */
public class GPSElevation 
{
  //-----------------------------------------------------------------------------------------
  // Constants
  //-----------------------------------------------------------------------------------------
  private static final long serialVersionUID = -1935200811108064022L;

  private static final String ServerBase = "http://ws.geonames.org/";

  //-----------------------------------------------------------------------------------------
  // Attributes
  //-----------------------------------------------------------------------------------------
  // variables for window creation
  private JFrame parent;
  private Settings settings;
  private Localizer local;
  private JDialog window = null;

  // combo box with available elevation types
  private JComboBox<String> eleType;
  private JCheckBox onlyMissing;

  // property change listener to call the caller after event is finished
  private static PropertyChangeListener listener = null;

  private Track track;

  /*-------------------------------------------------------+
   | GPSElevation                                          |
   | Constructor of GPSElevation                           |
   +-------------------------------------------------------*/
  public GPSElevation (JFrame parent, Settings settings, Localizer local)
  {
    this.parent = parent;
    this.settings = settings;
    this.local = local;

    // predefine available elevation type
    String[] eleTypes = local.getBundleStr("gps.elevationTypes").split(",");

    // predefine used type
    String defEleType = settings.getGpsEleType();
    boolean defEleTypeAvail = false;

    // combo box with available elevation types
    eleType = new JComboBox<String>();
    // Editable, so a type missing from the bundle list can be typed. The text goes straight into
    // the request path.
    eleType.setEditable(true);

    // fill the combo box with values if not in there
    for (int i = 0 ; i < eleTypes.length ; i++)
    {
      if (eleTypes[i].equals(defEleType))
        defEleTypeAvail = true;
      eleType.addItem(eleTypes[i]);
    }

    // add the value if the last used set was not there
    if (!defEleTypeAvail)
      eleType.addItem(defEleType);
    eleType.setSelectedItem(defEleType);

    // check box to only set missing values
    onlyMissing = new JCheckBox(local.getBundleStr("gps.eleUpdateMode"));
    onlyMissing.setSelected(true);
  }

  /*-------------------------------------------------------+
   | addPropertyChangeListener                             |
   | Set the PropertyChangeListener                        |
   +-------------------------------------------------------*/
  public void addPropertyChangeListener (PropertyChangeListener listener)
  {
    // The field is static, so all instances share one listener and the latest registration wins.
    this.listener = listener;
  }

  /*-------------------------------------------------------+
   | updateElevation                                       |
   | Ask for the options and start the elevation update    |
   +-------------------------------------------------------*/
  public void updateElevation (Track track)
  {
    // A null or empty track shows an error and starts no worker.
    if (track == null || track.size() == 0)
    {
      JOptionPane.showMessageDialog(parent, local.getBundleStr("errorProfil"), "Error", JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      this.track = track;
      Object[] message = new Object[3];
      message[0] = Utils.createLargeLabel(local.getBundleStr("gps.elevationLabel"), Color.black);
      // The same combo box and check box are reused in every dialog, so choices persist between
      // calls.
      message[1] = eleType;
      message[2] = onlyMissing;

      int ret = JOptionPane.showConfirmDialog(parent, message, "Info", JOptionPane.OK_CANCEL_OPTION);
      if (ret == JOptionPane.OK_OPTION)
        new GPSElevationThread().execute();
    }
  }

  /*-------------------------------------------------------+
   | GPSElevationThread                                    |
   | Background worker updating the elevation data         |
   +-------------------------------------------------------*/
  class GPSElevationThread extends SwingWorker 
  {
    protected Object doInBackground () 
    {
      try 
      {
        // count trackpoints
        int trackSize = track.size();
        int cptSize   = track.coursePointSize();

        // create window with progress bar for elevation data ...
        JPanel progressPanel = new JPanel();

        // Border with label for progess panel
        TitledBorder b;
        b = new TitledBorder(new EtchedBorder(), local.getBundleStr("gps.elevationLabel") + "... ");
        b.setTitleColor(java.awt.Color.black);

        window = new JDialog();
        window.add(progressPanel);
        window.setTitle((local.getBundleStr("gps.elevationLabel")));
        window.pack();

        // define the size of the box
        final int boxWidth = 300;
        final int boxHeight = 100;

        // define position of the box
        final int posx = (int) parent.getLocation().getX() + parent.getWidth() / 2 - boxWidth / 2;
        final int posy = (int) parent.getLocation().getY() + parent.getHeight() / 2 - boxHeight / 2;

        window.setSize(boxWidth, boxHeight);
        window.setLocation(posx, posy);

        // since we don't have a close button, we have to add a listener in order to handle clicking the window close
        // X
        window.setVisible(true);
        // Closing the dialog only drops the reference. The loops keep running, and the finally
        // block then has nothing to hide or dispose.
        window.addWindowListener(new WindowAdapter() 
        {
          public void windowClosing (WindowEvent e) 
          {
            window = null;
          }
        });

        // progress bar for the elevation update
        final JProgressBar progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(280, 36));
        progressBar.setStringPainted(true);
        // Both loops share one bar, with course points continuing after the track points. With 100
        // track points and 5 course points the maximum is 105, and course point c=2 sets 103.
        progressBar.setMaximum(trackSize + cptSize);
        progressBar.setValue(0);

        progressPanel.updateUI();
        progressPanel.setBorder(b);
        progressPanel.add(progressBar);

        // update trackpoints
        for (int t = 0 ; t < trackSize ; t++) 
        {
          // Points with latitude or longitude exactly 0 are never looked up and keep their
          // altitude.
          if ((track.getTrackPt(t).getLat() != 0) && (track.getTrackPt(t).getLon() != 0)) 
          {
            // In only-missing mode an altitude of 0 counts as missing.
            if (onlyMissing.isSelected() && track.getTrackPt(t).getAlt() != 0)
              continue;
            // One blocking request per point, one after another. A failed lookup keeps the point's
            // altitude.
            track.getTrackPt(t).setAlt(getElevation(getServerURL(track.getTrackPt(t).getLat(), track.getTrackPt(t).getLon()), track.getTrackPt(t).getAlt()));
          }

          progressBar.setValue(t + 1);
          progressPanel.updateUI();
        }

        // update coursepoints
        for (int c = 0 ; c < cptSize ; c++) 
        {
          if ((track.getCoursePt(c).getLat() != 0) && (track.getCoursePt(c).getLon() != 0)) 
          {
            if (onlyMissing.isSelected() && track.getCoursePt(c).getAlt() != 0)
              continue;
            track.getCoursePt(c).setAlt(getElevation(getServerURL(track.getCoursePt(c).getLat(), track.getCoursePt(c).getLon()), track.getCoursePt(c).getAlt()));
          }

          progressBar.setValue(trackSize + c + 1);
          progressPanel.updateUI();
        }
      }

      catch (Exception e) 
      {
        System.err.println("Error: GPSElevationThread interrupted ... ");
      }

      finally 
      {
        if (window != null) 
        {
          window.setVisible(false);
          window.dispose();
          window = null;
        }
      }

      return null;
    }

    /**
     * Runs on the event thread after doInBackground returns, also after an exception. The listener
     * is called directly, so the identical old and new values do not suppress the event. Source,
     * old and new value are all the track.
     */
    protected void done () 
    {
      // inform listener on finished event
      if (listener != null) 
        listener.propertyChange(new PropertyChangeEvent(track, "GPSElevationThread", track, track));
    }
  }

  /*-------------------------------------------------------+
   | getServerURL                                          |
   | Create serverURL from trackpoint coordinates          |
   +-------------------------------------------------------*/
  private String getServerURL (double lat, double lon) 
  {
    // Path is the selected combo text, followed by the coordinates as query parameters. Item "abc"
    // with 48.5, 11.25 gives ServerBase + "abc?lat=48.5&lng=11.25".
    String serverURL = ServerBase;

    serverURL += (String) eleType.getSelectedItem();
    serverURL += "?";
    serverURL += "lat=";
    serverURL += String.valueOf(lat);
    serverURL += "&";
    serverURL += "lng=";
    serverURL += String.valueOf(lon);

    return serverURL;
  }

  /*-------------------------------------------------------+
   | getElevation                                          |
   | Download elevation data from server                   |
   +-------------------------------------------------------*/
  public int getElevation (String serverURL, int ele) 
  {
    // Returns the given altitude unless the first response line parses as a whole integer. A URL
    // not starting with "http:", an empty response (readLine gives null), a decimal value or any
    // I/O error all keep it.
    BufferedReader br;

    try 
    {
      // Anything not starting with "http:" returns the given altitude without a request.
      if (serverURL.startsWith("http:")) 
      {
        URL url = new URL(serverURL);

        URLConnection conn = url.openConnection();
        br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        try 
        {
          line = br.readLine();
        }
        finally 
        {
          br.close();
        }
        try 
        {
          ele = Integer.parseInt(line);
        }
        catch (NumberFormatException e) 
        {
          e.printStackTrace();
          return ele;
        }
      }
    }
    catch (Exception e) 
    {
      e.printStackTrace();
      String msg = e.getClass().getName() + ": " + e.getMessage();
      System.err.println(msg);
    }

    return ele;
  }
}

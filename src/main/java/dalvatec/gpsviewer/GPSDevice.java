/*
 * Builds a single Swing window for moving tracks or waypoints between the viewer and a GPS device
 * by running the gpsbabel command-line program. doAction lays out fields for the program path,
 * device format and port, plus track-selection options or a track name, depending on the action
 * name. Pressing the activate button saves those choices to settings and starts a GPSBabelThread.
 * The worker writes any data to export into a temp file, builds and runs a gpsbabel command,
 * closes the window, reports success or the process output, and loads imported GPX files back into
 * the viewer. The static GPSViewer.gpsWindow is shared state: while it is non-null, doAction opens
 * nothing.
 */
package dalvatec.gpsviewer;

import dalvatec.gps.Track;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.ui.BxpFileChooser;
import dalvatec.ui.InputField;
import dalvatec.util.JDateChooser;
import dalvatec.util.Utils;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

class GPSDevice {

    private static final long serialVersionUID   = -1935200812226064022L;

    private String            actionName;
    /**
     * Draws nothing but reserves 33x33 pixels, so the status label keeps its size while no
     * progress icon is shown; done() puts it back after each run.
     */
    private Icon              empty              = new EmptyIcon();
    /**
     * Loaded on the first doAction call from the localizer's "process-small" image and reused for
     * later windows; shown in the status label while a transfer runs.
     */
    private Icon              process            = null;

    /**
     * Starts as the current date and is replaced by a clone of the date chooser's selection; the
     * import worker reads its year, month and day to build the date filter.
     */
    private Calendar          dateOfTrackValue   = Calendar.getInstance();

    private JCheckBox         trackByName;
    private JCheckBox         trackByDate;
    private JCheckBox         allTracks;
    private JComboBox         gpsType;
    private JComboBox         usbPort;
    private InputField        nameOfTrack;
    private InputField        dateOfTrack;
    private InputField        program;
    private JButton           activate;
    private JLabel            label;
    private JFrame            parent;
    private GPSViewer         viewer;
    /**
     * Set only through doAction(Track); the worker sends it to the device for the
     * "gps.exportGPSWp" action.
     */
    private Track             waypoints          = null;

    private Track             track;
    private String            trackName;

    private Localizer         local;
    private Settings          settings;
    private boolean           touchOptimized     = false;

    /**
     * Base file name used when the sanitized name field is empty, giving temp files such as
     * "track.gpx".
     */
    final String              TrackDefaultName   = "track";

    /**
     * Only stores the collaborators; no window is built until doAction runs. A null track name is
     * turned into an empty string.
     */
    public GPSDevice(String argActionName, String argTrackName,
            Localizer argLocal, Settings argSettings, Track argTrack,
            GPSViewer argViewer, JFrame argParent, boolean argTouchOptimized) {

        actionName = argActionName;
        trackName = argTrackName;
        track = argTrack;
        local = argLocal;
        parent = argParent;
        viewer = argViewer;
        settings = argSettings;
        touchOptimized = argTouchOptimized;

        if (trackName == null) {
            trackName = "";
        }
    }

    /**
     * Stores the waypoints before building the window, because the waypoint export reads this
     * field once the worker runs.
     */
    public void doAction(Track wayPts) {
        waypoints = wayPts;
        doAction();
    }

    public void doAction() {

        // A non-null static window means a transfer window is already open, so at most one exists
        // at a time; abort, the close box and the worker each set it back to null.
        if (GPSViewer.gpsWindow != null) {
            return; // already open
        }

        if (process == null) {
            process = new ImageIcon(local.getImageURL("process-small"));
        }

        GPSViewer.gpsWindow = new JFrame();
        GPSViewer.gpsWindow.setIconImage(parent.getIconImage());

        CellConstraints cc = new CellConstraints();

        // Six columns and nineteen rows; the numbers in the trailing comments are the column and
        // row indices used by the cc.xy calls below. Column 4 holds the inputs, and column 5 holds
        // the small file and calendar buttons.
        FormLayout layout = new FormLayout("10dlu, "
                + // 1
                "fill:default:grow, 3dlu, " + // 2-3
                "fill:default:grow, 20dlu, " + // 4-5
                "50dlu", // 6
                "10dlu, pref, " + // 1-2
                "10dlu, pref, 3dlu, " + // 3-5
                "pref, 3dlu, " + // 6-7
                "pref, 10dlu, " + // 8-9
                "pref, 3dlu, " + // 10-11
                "pref, 3dlu, " + // 12-13
                "pref, 15dlu, " + // 14-15
                "pref, 20dlu, " + // 16-17
                "pref, 5dlu"); // 18-19

        JPanel mainpanel = new JPanel();
        mainpanel.setLayout(layout);

        // Device list in an empty combobox
        gpsType = new JComboBox();
        // The saved device goes first, then every bundle entry that differs from it, so index 0 is
        // the saved choice and it is not listed twice. For example, saved "garmin" with list
        // "garmin,nmea" gives the items garmin, nmea.
        String[] devices = local.getBundleStr("gps.devicelist").split(",");
        gpsType.addItem(settings.getBabelDevice());
        for (int i = 0; i < devices.length; i++) {
            if (!devices[i].equals(settings.getBabelDevice())) {
                gpsType.addItem(devices[i]);
            }
        }

        gpsType.setSelectedIndex(0);
        // Editable so a format or port missing from the bundle list can be typed in; the typed
        // text is what getSelectedItem returns later.
        gpsType.setEditable(true);

        // Port list in an empty combobox
        usbPort = new JComboBox();
        String[] ports = local.getBundleStr("gps.portlist").split(",");
        // Same ordering as the device list: the saved port is first and is removed from the bundle
        // entries that follow.
        usbPort.addItem(settings.getBabelPort());
        for (int j = 0; j < ports.length; j++) {
            if (!ports[j].equals(settings.getBabelPort())) {
                usbPort.addItem(ports[j]);
            }
        }
        usbPort.setSelectedIndex(0);
        usbPort.setEditable(true);

        // Checkbox track(s) to import
        allTracks = new JCheckBox(local.getBundleStr("gps.trackall"));
        trackByName = new JCheckBox(local.getBundleStr("gps.trackname"));
        trackByDate = new JCheckBox(local.getBundleStr("gps.trackdate"));
        // Set first box to be the selected
        allTracks.setSelected(true);
        trackByName.setSelected(false);
        trackByDate.setSelected(false);

        // Input field Name track to import

        String trName;
        // For a track export with a named track, the field is filled with the track's name;
        // otherwise it uses the last name saved in settings. Spaces become hyphens, so "Morning
        // Run" shows as "Morning-Run".
        if ((actionName.equals("gps.exportGPS") || 
                actionName.equals("gps.exportGPS2")) 
                &&
                track != null
                && track.getName() != null
                && track.getName().length() > 0) {
            trName = track.getName();

        } else {
            trName = settings.getBabelName();
        }
        nameOfTrack = new InputField(trName.replaceAll(" ", "-"));

        // Input field Date track to import
        dateOfTrack = new InputField(dateOfTrackValue.get(Calendar.DAY_OF_MONTH)
                + "." + (dateOfTrackValue.get(Calendar.MONTH) + 1)
                + "." + dateOfTrackValue.get(Calendar.YEAR));

        // Read-only, so the text can change only through the calendar button, which keeps it
        // matched to dateOfTrackValue.
        dateOfTrack.setEditable(false);

        // Input field Path to gpsbabel
        program = new InputField(settings.getBabelPath());
        label = new JLabel(empty);

        // The two import actions label the button "receive"; every other action labels it "send".
        if (actionName.equals("gps.importGPS")
                || actionName.equals("gps.importGPSWp")) {
            activate = new JButton(local.getBundleStr("gps.receive"));
        } else {
            activate = new JButton(local.getBundleStr("gps.send"));
        }

        JButton abort = new JButton(local.getBundleStr("gps.abort"));

        // Closes the window without running gpsbabel and clears the static reference so doAction
        // can open a new window.
        abort.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                GPSViewer.gpsWindow.dispose();
                GPSViewer.gpsWindow = null;
            }
        });

        // Shows the progress icon and disables the button until the worker's done() enables it
        // again. Path, port and device are saved before the transfer starts, so they persist even
        // if it fails. The name is saved only for track import and export, and only when it is
        // non-empty.
        activate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                label.setIcon(process);
                activate.setEnabled(false);
                settings.setBabelPath(program.getText());
                settings.setBabelPort((String) usbPort.getSelectedItem());
                settings.setBabelDevice((String) gpsType.getSelectedItem());

                if ((actionName.equals("gps.importGPS")
                        || actionName.equals("gps.exportGPS") || actionName
                            .equals("gps.exportGPS2")) && 
                        nameOfTrack.getText() != null
                        && nameOfTrack.getText().length() > 0) {
                     settings.setBabelName(nameOfTrack.getText());
                   }
                
                settings.saveGPSBabel();

                (new GPSBabelThread()).execute();
            }
        });

        // Lets the user pick the gpsbabel executable. The canonical path of the chosen file goes
        // into the path field, and an exception from resolving it is only printed.
        JRadioButton findProgram = Utils.createRadioButton(
                local.getImageString("open-file-small"), null);
        findProgram.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                BxpFileChooser chooser = new BxpFileChooser();

                if (chooser
                        .showOpenDialog(GPSViewer.gpsWindow, touchOptimized) == JFileChooser.APPROVE_OPTION) {
                    try {
                        String clname = chooser.getSelectedFile()
                                .getCanonicalPath();
                        if (clname != null && clname.length() > 0) {
                            program.setText(clname);
                            program.updateUI();
                        }
                    } catch (Exception e) {
                        System.out.println("Exception from findProgram.FileChosser");
                    }
                }
            }
        });

        // Main Panel
        mainpanel.add(
                Utils.createLargeLabel(local.getBundleStr("gps.deviceoptions"),
                        Color.black), cc.xy(2, 2));
        mainpanel.add(Utils.createLabel(local.getBundleStr("gps.path"),
                Color.black), cc.xy(2, 4));
        mainpanel.add(program, cc.xy(4, 4));
        mainpanel.add(findProgram, cc.xy(5, 4));
        mainpanel.add(Utils.createLabel(local.getBundleStr("gps.device"),
                Color.black), cc.xy(2, 6));
        mainpanel.add(gpsType, cc.xy(4, 6));
        mainpanel.add(Utils.createLabel(local.getBundleStr("gps.port"),
                Color.black), cc.xy(2, 8));
        mainpanel.add(usbPort, cc.xy(4, 8));

        // Only track import offers track selection. Each listener checks its own box and clears
        // the other two, so clicking an already checked box leaves it checked.
        if (actionName.equals("gps.importGPS")) {
            allTracks.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    allTracks.setSelected(true);
                    trackByName.setSelected(false);
                    trackByDate.setSelected(false);
                }
            });
            trackByName.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    allTracks.setSelected(false);
                    trackByName.setSelected(true);
                    trackByDate.setSelected(false);
                }
            });
            trackByDate.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    allTracks.setSelected(false);
                    trackByName.setSelected(false);
                    trackByDate.setSelected(true);
                }
            });
            
            JRadioButton dateBut = Utils.createRadioButton(
                    local.getImageString("calendar-small"), null);
            // After showDialog returns, the chooser's selection is cloned, so later changes to the
            // chooser's calendar cannot alter the stored date. The field is then rewritten in the
            // same d.m.yyyy form. The radio button is cleared again so it behaves like a push
            // button.
            dateBut.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    final JDateChooser cc = new JDateChooser(
                                dateOfTrackValue, local);

                    JDateChooser.showDialog(cc, GPSViewer.gpsWindow);

                    dateOfTrackValue = (Calendar) cc.getSelection().clone();

                        dateOfTrack.setText(dateOfTrackValue.get(Calendar.DAY_OF_MONTH)
                                + "." + (dateOfTrackValue.get(Calendar.MONTH) + 1)
                                + "." + dateOfTrackValue.get(Calendar.YEAR));

                    JRadioButton but = (JRadioButton) actionEvent.getSource();

                    if (but != null) {
                        but.setSelected(false);
                    }
                }
            });
            
            mainpanel.add(allTracks, cc.xy(2, 10));
            mainpanel.add(trackByName, cc.xy(2, 12));
            mainpanel.add(nameOfTrack, cc.xy(4, 12));
            mainpanel.add(trackByDate, cc.xy(2, 14));
            mainpanel.add(dateOfTrack, cc.xy(4, 14));
            mainpanel.add(dateBut, cc.xy(5, 14));

        } else if (actionName.equals("gps.exportGPS") ||
                actionName.equals("gps.exportGPS2")) {
            mainpanel.add(
                    Utils.createLabel(local.getBundleStr("gps.trackname"),
                            Color.black), cc.xy(2, 10));
            mainpanel.add(nameOfTrack, cc.xy(4, 10));
        }
        // Status label at row 16, switched between the empty icon and the progress icon.
        mainpanel.add(label, cc.xy(2, 16));
        mainpanel.add(activate, cc.xy(2, 18));
        mainpanel.add(abort, cc.xy(4, 18));

        GPSViewer.gpsWindow.add(mainpanel);
        GPSViewer.gpsWindow.setTitle(local.getBundleStr("gps.babeltitle"));
        GPSViewer.gpsWindow.pack();
        // Places the window 50 pixels right of and 100 pixels below the parent's corner.
        GPSViewer.gpsWindow.setLocation(parent.getX() + 50, parent.getY() + 100);
        GPSViewer.gpsWindow.setVisible(true);
        // Closing through the title bar does the same as abort: it disposes the window and clears
        // the static reference.
        GPSViewer.gpsWindow.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                e.getWindow().dispose();
                GPSViewer.gpsWindow = null;
            }
        });
    }

    /**
     * Paints nothing; it only supplies a fixed 33x33 size.
     */
    class EmptyIcon implements Icon {
        @Override
        public int getIconHeight() {
            return 33;
        }

        @Override
        public int getIconWidth() {
            return 33;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
        }
    }

    class GPSBabelThread extends SwingWorker<Object, Void> {
        /**
         * Captured when the worker is created on the activate click. The worker therefore disposes
         * the window it was started from, even if gpsWindow later refers to another one.
         */
        private final JFrame window = GPSViewer.gpsWindow;

        @Override
        protected Object doInBackground() {

            try {
                String command = "echo gpsbabel not available";
                boolean error = false;

                int ret = 0;
                // An empty program path skips everything and throws "Missing Program", which the
                // outer catch only logs; done() still resets the button.
                if (program.getText() != null && program.getText().length() != 0) {

                    // Ensures the temp directory ends with the platform separator before file
                    // names are appended.
                    String path = System.getProperty("java.io.tmpdir");
                    if (path.charAt(path.length() - 1) != (new String(
                            File.separator)).charAt(0)) {
                        path = path + File.separator;
                    }

                    // Sanitizes the name field into a file name: trimmed, spaces to hyphens,
                    // slashes and backslashes to underscores. For example, " My Run/1 " becomes
                    // "My-Run_1". If the result is empty, TrackDefaultName is used.
                    String username = nameOfTrack.getText();

                    if (username == null) {
                        username = "";
                    }

                    username = username.trim();
                    username = username.replaceAll(" ", "-");
                    username = username.replace('/', '_');
                    username = username.replace('\\', '_');
                    if (username.length() == 0) {
                        username = TrackDefaultName;
                    }
                    
                    // Waypoint transfers ignore the name field and always use "waypoints.gpx" or
                    // "waypoints.kml".
                    if (actionName.equals("gps.importGPSWp") ||
                            actionName.equals("gps.exportGPSWp") ) {
                        username = "waypoints";
                    }

                    String tmpgpxname = path + username + ".gpx";
                    String tmpkmlname = path + username + ".kml";

                    // Command to download/import from device to BXP
                    if (actionName.equals("gps.importGPS")) {
                        command = program.getText() + " -t"
                                + " -i " + (String) gpsType.getSelectedItem()
                                + " -f " + (String) usbPort.getSelectedItem();

                        // The name filter uses the sanitized name, so a track name with spaces is
                        // matched in its hyphenated form.
                        if (trackByName.isSelected()) {
                            command = command + " -x track,name=" + username;
                        } else if (trackByDate.isSelected()) {
                            // Builds yyyymmdd with zero-padded month and day, then appends 0000
                            // and 2359 to cover the whole chosen day. MONTH 2 and DAY_OF_MONTH 5
                            // give mm "03" and dd "05".
                            String yy = String.valueOf(dateOfTrackValue
                                    .get(Calendar.YEAR));
                            String mm = String.valueOf(
                                    dateOfTrackValue.get(Calendar.MONTH) + 1);
                            String dd = String.valueOf(dateOfTrackValue
                                    .get(Calendar.DAY_OF_MONTH));
                            if (mm.length() < 2) {
                                mm = "0"
                                        + String.valueOf((dateOfTrackValue
                                                .get(Calendar.MONTH) + 1));
                            }
                            if (dd.length() < 2) {
                                dd = "0"
                                        + String.valueOf((dateOfTrackValue
                                                .get(Calendar.DAY_OF_MONTH)));
                            }
                            String startDate = yy + mm + dd + "0000";
                            String stopDate = yy + mm + dd + "2359";

                            command = command + " -x track,start=" + startDate
                                    + ",stop=" + stopDate;
                        }
                        command = command + " -o gpx -F " + tmpgpxname;
                    }

                    // Command to export a track from BXP to the device
                    else if (actionName.equals("gps.exportGPS")
                            || actionName.equals("gps.exportGPS2")) {

                        // The track is renamed to the raw field text, not the sanitized file name,
                        // before it is saved as temp KML. The KML is then sent with -t -i kml to
                        // the device format and port.
                        if (nameOfTrack.getText() != null
                                && nameOfTrack.getText().length() > 0) {
                            track.setName(nameOfTrack.getText());
                        }

                        // If the save does not return APPROVE_OPTION, error is set and the default
                        // echo command is left in place. The error branch then reports that
                        // command's output.
                        if ((GPSUtils.saveTrack(parent, track, tmpkmlname, local)) == JFileChooser.APPROVE_OPTION) {

                            command = program.getText() + " -t -i kml -f "
                                    + tmpkmlname + " -o "
                                    + (String) gpsType.getSelectedItem() + " -F " +
                                    (String) usbPort.getSelectedItem();

                        } else {
                            error = true;
                        }
                    }

                    // Command to import Waypoints from GPS to BXP
                    else if (actionName.equals("gps.importGPSWp")) {

                        // Waypoint import uses -w instead of -t and always writes "waypoints.gpx"
                        // in the temp directory.
                        command = program.getText() + " -w"
                                + " -i " + (String) gpsType.getSelectedItem()
                                + " -f " + (String) usbPort.getSelectedItem()
                                + " -o gpx -F " + tmpgpxname;
                    }

                    // Command to export waypoints from BXP to GPS
                    else if (actionName.equals("gps.exportGPSWp")) {

                        // Waypoints are first written to the temp GPX, parented to the waypoint
                        // window, and then sent with -w -i gpx. A failed save sets error, as with
                        // the track export.
                        if ((GPSUtils
                                .saveGPXWaypoints(GPSViewer.wptWindow,
                                        tmpgpxname, waypoints, local) == JFileChooser.APPROVE_OPTION)) {

                            command = program.getText() + " -w -i gpx -f "
                                    + tmpgpxname + " -o "
                                    + (String) gpsType.getSelectedItem()
                                    + " -F "
                                    + (String) usbPort.getSelectedItem();
                        } else {
                            error = true;
                        }
                    }

                    System.out.println("GPSBabel command: " + command);

                    String result = "";
                    try {
                        // The command is trimmed and split on runs of whitespace, and each piece
                        // becomes one process argument; no shell is involved. Stderr is merged
                        // into stdout so result holds both. Stdin is closed at once, and all
                        // output is read before waitFor.
                        Process p = new ProcessBuilder(command.trim().split("\\s+"))
                                .redirectErrorStream(true).start();
                        p.getOutputStream().close();

                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(p.getInputStream()))) {

                            String s;
                            while ((s = in.readLine()) != null) {
                                result = result + s;
                                result += '\n';
                            }
                        }

                        p.waitFor();
                        ret = p.exitValue();
                    } catch (Exception ex) {
                        // A start or wait failure appends its message to result, so the error
                        // dialog shows it.
                        result += ex.getMessage();
                        ex.printStackTrace();
                        error = true;
                    }

                    // The window is closed and the static reference cleared (if it still refers
                    // to this window) before any result dialog appears, so a new transfer window
                    // can be opened afterwards.
                    window.dispose();
                    if (GPSViewer.gpsWindow == window) {
                        GPSViewer.gpsWindow = null;
                    }

                    // IMPORT SUCCESSFUL
                    if (ret == 0 && error == false) {
                        if (actionName.equals("gps.importGPS")) {
                            JOptionPane
                                    .showMessageDialog(
                                            parent,
                                            local.getBundleStr("gps.infoimp"),
                                            "Info", JOptionPane.INFORMATION_MESSAGE);
                            // After a track import the downloaded GPX is loaded into the viewer,
                            // on the event thread, as it changes the viewer's components.
                            SwingUtilities.invokeLater(() -> viewer.readTrack(tmpgpxname));
                        }

                        // EXPORT SUCCESSFUL
                        else if (actionName.equals("gps.exportGPS")
                                || actionName.equals("gps.exportGPS2")) {
                            JOptionPane
                                    .showMessageDialog(
                                            parent,
                                            local.getBundleStr("gps.infoexp"),
                                            "Info", JOptionPane.INFORMATION_MESSAGE);
                        } 
                        // WAYPOINTS IMPORT SUCCESSFUL
                        else if (actionName.equals("gps.importGPSWp")) {
                            JOptionPane.showMessageDialog(
                                    GPSViewer.wptWindow,
                                    local.getBundleStr("gps.infowpimp"),
                                    "Info", JOptionPane.INFORMATION_MESSAGE);
                            // Loads the downloaded waypoints from the same temp GPX that gpsbabel
                            // wrote.
                            viewer.readGPXWaypoints(tmpgpxname);
                        }
                        // WAYPOINTS EXPORT SUCCESSFUL
                        else if (actionName.equals("gps.exportGPSWp")) {
                            JOptionPane.showMessageDialog(
                                    GPSViewer.wptWindow,
                                    local.getBundleStr("gps.infowpexp"),
                                    "Info", JOptionPane.INFORMATION_MESSAGE);
                        }
                    } else {
                        // gpsbabel may fail without printing anything, so a bundle message
                        // replaces an empty result.
                        if (result.length() == 0) {
                            result = local.getBundleStr("gps.babelerror1");
                        }

                        // Waypoint errors are parented to the waypoint window and track errors to
                        // the main frame, matching the success dialogs.
                        if (actionName.equals("gps.importGPSWp")
                                || actionName.equals("gps.exportGPSWp")) {
                            JOptionPane.showMessageDialog(
                                    GPSViewer.wptWindow, result, "Error",
                                    JOptionPane.ERROR_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(parent, result,
                                    "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                } else {
                    throw new IOException("Missing Program");
                }
            } catch (Exception e) {
                // Catches the missing-program case and any exception from the dialogs or the
                // viewer calls. These are only logged, and done() still runs afterwards.
                System.err.println("Error: gpsbabel call interrupted ... ");
            }

            return null;
        }

        @Override
        protected void done() {
            // Runs once doInBackground finishes, whether it succeeded or failed. It restores the
            // empty icon and re-enables the button disabled by the activate click.
            label.setIcon(empty);
            activate.setEnabled(true);
        }
    }
}

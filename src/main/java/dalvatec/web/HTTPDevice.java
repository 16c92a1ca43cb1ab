/*
 * Runs a two-way sync between the local logbook and a web server, behind a Swing dialog where the
 * user enters the server address, script names, export file name and credentials. Pressing Sync
 * saves those values into Settings and starts a background worker that runs six numbered steps.
 * First it downloads the tour export and the maintenance file, merges them into the logbook model
 * and uploads them again when needed. It then exchanges TCX track files between a local GPS backup
 * folder and the server, and gear profiles between the model and the server. The dialog and the
 * worker share three label arrays, one row per step, which show progress. syncTours must run
 * before any sync because it creates the input fields and labels the worker reads.
 */
package dalvatec.web;

import dalvatec.core.DalvaTec;
import dalvatec.datamodel.TourLogsData;
import dalvatec.datamodel.TourLogsDataModel;
import dalvatec.filter.ImportTours;
import dalvatec.gpsviewer.GPSEdgeDevice;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.ui.InfoBox;
import dalvatec.ui.InputField;
import dalvatec.ui.UIManager;
import dalvatec.util.BxpCdmEvent;
import dalvatec.util.BxpCdmEventService;
import dalvatec.util.EquipData;
import dalvatec.util.Utils;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HTTPDevice
{
    /**
     * Passed on to GPSEdgeDevice when the fetched tracks are imported in step 3.
     */
    private boolean touchOptimized = false;

    private Localizer local;
    private Settings settings;
    /**
     * Every GET and POST goes through this one instance. The code treats the boolean returned by
     * copyFromURL and sendFileToURL as true on failure.
     */
    private HTTPService httpService = new HTTPService();
    /**
     * Form field names of each multipart upload built in createFileEntry: the file part, the two
     * credentials and, for profiles only, the subdirectory.
     */
    private final String FilebodyTag = "datei";
    private final String UsernameTag = "username";
    private final String PasswordTag = "password";
    private final String DirTag = "dir";

    private JComponent parent;
    /**
     * Recreated on each syncTours call and set to null when the dialog is aborted or closed.
     */
    private JDialog window = null;
    /**
     * Status icon in the gap row above the step rows: process while a worker runs, empty33 when
     * idle, fail when the worker threw.
     */
    private JLabel label = new JLabel();
    /**
     * Replaced in syncTours; it is disabled while a sync runs and re-enabled in done().
     */
    private JButton activate = new JButton();
    private TourLogsDataModel model;
    private String syncGPSAction;

    /**
     * Transparent placeholders keep label sizes fixed while no status icon is shown.
     */
    private Icon empty16 = new EmptyIcon16();
    private Icon empty33 = new EmptyIcon33();
    /**
     * Loaded in syncTours. The final success check compares stepok icons with ok by identity, so
     * ok must stay the same instance during a run.
     */
    private Icon process = null;
    private Icon fail = null;
    private Icon ok = null;

    private JTextField domain;
    private InputField username;
    private JPasswordField password;
    private InputField uploadScript;
    private InputField downloadScript;
    private InputField toursname;
    /**
     * Fixed file name, fetched from and posted to the server and stored in the data directory.
     */
    private String maintenanceName = "maintenance_export.dat";

    /**
     * One entry per sync step; index i in all three arrays belongs to step i+1. The arrays are
     * filled in syncTours.
     */
    private final int numSteps = 6;
    private JLabel[] steplabel = new JLabel[numSteps];
    private JLabel[] stepfield = new JLabel[numSteps];
    private JLabel[] stepok = new JLabel[numSteps];

    /**
     * Konstruktor to synchonize Dalvatec with Webserver
     */
    public HTTPDevice(Localizer local, Settings settings, JComponent parent, boolean touchOptimized)
    {
        // Only stores the references; no UI is built until syncTours is called.
        this.settings = settings;
        this.local = local;
        this.parent = parent;
        this.touchOptimized = touchOptimized;
    }

    /**
     * Exchange tour logs.
     * 
     * Shows the synchronisation dialog; the work is started by its "Sync" button.
     * 
     * @param argModel           Data model of the logbook
     * @param argSyncGPSAction   GPS action used to import the fetched tracks
     */
    public void syncTours(TourLogsDataModel argModel, String argSyncGPSAction)
    {
        // Kept in fields so the Sync listener can hand them to each new worker.
        this.model = argModel;
        this.syncGPSAction = argSyncGPSAction;

        // The fields are prefilled from Settings, and each call creates new fields that replace
        // the ones the worker reads.
        domain = new JTextField(settings.getWebDomain());
        username = new InputField(settings.getWebUsername());
        password = new JPasswordField(settings.getWebPassword());
        uploadScript = new InputField(settings.getWebUploadScript());
        downloadScript = new InputField(settings.getWebDownloadScript());
        toursname = new InputField(settings.getWebToursname());

        // Only the domain field gets a preferred width; the others take their width from the grid
        // columns.
        domain.setPreferredSize(new Dimension(260, 24));

        CellConstraints cc = new CellConstraints();
        // The columns hold two label/field pairs. Rows 2 to 10 hold the header and inputs, and row
        // 11 (35dlu) holds the status icon. Step i uses row 12+4i for its title and row 14+4i for
        // its text, so step 6 (i=5) ends at row 34. Row 36 holds the buttons.
        FormLayout layout = new FormLayout("10dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu", "10dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 35dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 20dlu, pref:grow, 8dlu");

        // Main Panel
        JPanel mainpanel = new JPanel();
        mainpanel.setLayout(layout);
        
        // Label Main
        JLabel title = new JLabel(local.getBundleStr("syncWebLabel"));
        // Same font family as the default label font, bold at 18 points.
        title.setFont(new Font(title.getFont().getFontName(), Font.BOLD, 18));
        mainpanel.add(title, cc.xyw(2, 2, 3));

        // Labels/Input Address
        mainpanel.add(Utils.createLabel(local.getBundleStr("web.webserver"), Color.black), cc.xy(2, 4));
        mainpanel.add(domain, cc.xy(4, 4));
        mainpanel.add(Utils.createLabel(local.getBundleStr("web.upload"), Color.black), cc.xy(2, 6));
        mainpanel.add(uploadScript, cc.xy(4, 6));
        mainpanel.add(Utils.createLabel(local.getBundleStr("web.download"), Color.black), cc.xy(2, 8));
        mainpanel.add(downloadScript, cc.xy(4, 8));
        mainpanel.add(Utils.createLabel(local.getBundleStr("web.exportfile"), Color.black), cc.xy(2, 10));
        mainpanel.add(toursname, cc.xy(4, 10));

        // Labels/Input Authentication
        JLabel auth = new JLabel(local.getBundleStr("web.auth"));
        auth.setFont(new Font(title.getFont().getFontName(), Font.BOLD, 12));
        mainpanel.add(auth, cc.xyw(6, 4, 3));
        mainpanel.add(Utils.createLabel(local.getBundleStr("web.user"), Color.black), cc.xy(6, 6));
        mainpanel.add(username, cc.xy(8, 6));
        mainpanel.add(Utils.createLabel(local.getBundleStr("web.password"), Color.black), cc.xy(6, 8));
        mainpanel.add(password, cc.xy(8, 8));
        
        // Icons
        process = new ImageIcon(local.getImageURL("process-small"));
        fail = new ImageIcon(local.getImageURL("warning-small"));
        ok = new ImageIcon(local.getImageURL("save-file-small"));
        label.setIcon(empty33);

        // Dialog
        window = new JDialog();
        ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
        window.setIconImage(logo.getImage());
        
        // Buttons
        JButton abort = new JButton(local.getBundleStr("gps.abort"));
        // Only closes the dialog; a worker that has already started is not touched by this
        // listener.
        abort.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent)
            {
                window.dispose();
                window = null;
            }
        });
        activate = new JButton("Sync");
        activate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent)
            {
                // The button is disabled before the worker starts, so a second click cannot start
                // another run until done() enables it again.
                label.setIcon(process);
                activate.setEnabled(false);

                // Add missing slash
                String domainstr = domain.getText();
                // URLs are built by plain concatenation, so the domain needs a trailing slash. For
                // example "host/web" becomes "host/web/", and adding the upload script "up.php"
                // then gives "host/web/up.php".
                if (!domainstr.endsWith("/"))
                {
                    domainstr = domainstr + "/";
                    domain.setText(domainstr);
                }
                // Settings are written and saved before the sync starts, so the entered values
                // persist even if the sync fails.
                settings.setWebDomain(domain.getText());

                settings.setWebUsername(username.getText());
                // The password comes from the field's char array and is converted to a String for
                // storage.
                settings.setWebPassword(new String(password.getPassword()));
                settings.setWebUploadScript(uploadScript.getText());
                settings.setWebDownloadScript(downloadScript.getText());
                settings.setWebToursname(toursname.getText());
                settings.saveWebAccesss();

                // Clear Results
                for (int i = 0; i < numSteps; i++)
                {
                    steplabel[i].setText(" ");
                    stepfield[i].setText(" ");
                    stepok[i].setIcon(empty16);
                }

                (new HTTPDeviceThread(model, syncGPSAction)).execute();
    }
        });

        // Fills the step arrays that the Sync listener and the worker index. This runs before the
        // dialog is shown, so it always precedes any sync.
        for (int i = 0; i < numSteps; i++)
        {
            steplabel[i] = new JLabel(" ");
            stepfield[i] = new JLabel(" ");
            stepok[i] = new JLabel(empty16);
            steplabel[i].setFont(new Font(steplabel[i].getFont().getFontName(), Font.BOLD, 12));
            mainpanel.add(steplabel[i], cc.xyw(2, 12 + (i * 4), 5));
            mainpanel.add(stepfield[i], cc.xyw(2, 14 + (i * 4), 5));
            mainpanel.add(stepok[i], cc.xy(8, 14 + (i * 4)));
        }
        // Sits in gap row 11, whose 35dlu height fits the 33-pixel placeholder.
        mainpanel.add(label, cc.xy(8, 11));
        mainpanel.add(activate, cc.xy(2, 36));
        mainpanel.add(abort, cc.xy(4, 36));

        // Window
        UIManager.setOpacity(window, settings.getOpacitySystem());
        window.add(mainpanel);
        window.setTitle(local.getBundleStr("syncWebLabel"));
        window.pack();
        // pack() lays out the components, then setSize overrides the packed size with a fixed
        // 720x600.
        window.setSize(720, 600);
        // Placed 50 pixels right of and 100 pixels below the parent's position.
        window.setLocation(parent.getX() + 50, parent.getY() + 100);
        window.setVisible(true);

        // The dialog's default close operation hides it; this listener only drops the reference.
        window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                window = null;
}
        });
    }

    /**
     * Runs the six steps off the event thread in doInBackground and writes straight into the step
     * labels. done() then finishes on the event thread.
     */
    class HTTPDeviceThread extends SwingWorker
    {
        /**
         * Own copies of the model and GPS action, captured when the worker is created.
         */
        TourLogsDataModel model;
        String syncGPSAction;

        public HTTPDeviceThread(TourLogsDataModel model, String syncGPSAction)
        {
            this.model = model;
            this.syncGPSAction = syncGPSAction;
        }

        /**
         * Returns null on every path. If the GPS directories are unset or missing, it returns
         * after step 2, leaves steps 3 to 6 blank, and the final success box is skipped.
         */
        protected Object doInBackground()
        {
            // Bundlestrings
            String failmessage1 = local.getBundleStr("web.failmessage1");
            String failmessage2 = local.getBundleStr("web.failmessage2");
            String failmessage3 = local.getBundleStr("web.failmessage3");
            String okmessage1 = local.getBundleStr("web.okmessage1");
            String okmessage2 = local.getBundleStr("web.okmessage2");
            String okmessage3 = local.getBundleStr("web.okmessage3");
            String okmessage4 = local.getBundleStr("web.okmessage4");

            // Upload and list URLs come from domain + script. The lists add a query naming type
            // Tracks or Profile and the username, as entered. exportAddress is domain + username,
            // for example "h/" and "ann" give "h/ann". It is the base handed to copyFromURL with
            // each file name in every download.
            String uploadAddress = domain.getText() + uploadScript.getText(); 
            String tracklist = domain.getText() + downloadScript.getText() + "?type=Tracks&username=" + username.getText(); 
            String profilelist = domain.getText() + downloadScript.getText() + "?type=Profile&username=" + username.getText(); 
            String exportAddress = domain.getText() + username.getText(); 

            // just a check
            String logbegin = httpService.execute(domain.getText() + "logfile.php");
            System.out.println("EXECUTE" + domain.getText() + "logfile.php: " + logbegin);
            
            // Start Sync 
            System.out.println("+++++ SYNC #1: get export.dat and maintemance_export.dat from URL: " + exportAddress);
            steplabel[0].setText(local.getBundleStr("web.step1"));
            // result stays null when the export download fails, which later forces the tour upload
            // in step 2.
            boolean exportFailed;
            boolean maintenanceFailed;
            TourLogsData.ImportResult result = null;
            boolean maintenanceChanged = false;
            
            // get export.dat
            System.out.println("GET " + toursname.getText());
            // Stored in the data directory under the name typed in the export file field.
            exportFailed = httpService.copyFromURL(exportAddress, settings.getDataDirectory(), toursname.getText());

            // get maintenance
            System.out.println("GET " + maintenanceName);
            // The maintenance file is fetched from the same per-user base address as the export.
            maintenanceFailed = httpService.copyFromURL(exportAddress, settings.getDataDirectory(), maintenanceName);
            if (maintenanceFailed)
            {
                System.err.println("+++ ERROR +++ read file: " + maintenanceName);
            }
            
            // Process export.dat and maintenance.dat
            if (!exportFailed)
            {
                // Import table data
                result = model.importOwnFormat(settings.getDataDirectory() + File.separator + toursname.getText(), false);
                // Maintenance data is merged only when both downloads succeeded, because this
                // check sits inside the export branch.
                if (!maintenanceFailed)
                {
                    maintenanceChanged = model.syncMaintenanceFiles(maintenanceName);
                }
                // Shows the imported count, then the ignored count in brackets.
                stepfield[0].setText(result.numImp + " " + local.getBundleStr("noticeNew1") + "  (" + result.numIgn + " " + local.getBundleStr("noticeNew2") + ").");
                stepok[0].setIcon(ok);
            }
            else
            {
                stepfield[0].setText(okmessage3);
                stepok[0].setIcon(fail);
            }

            System.out.println("+++++ SYNC Tours #2: upload export.dat and maintenance.dat to URL: " + uploadAddress);
            steplabel[1].setText(local.getBundleStr("web.step2"));
            boolean uploadFailed;
            MultipartEntity reqEntity;

            // put maintenance to Server
            if (maintenanceFailed || maintenanceChanged)
            {
            System.out.println("POST " + maintenanceName);
				
            model.saveMaintenanceEntries(settings.getDataDirectory() + File.separator + maintenanceName);
            reqEntity = createFileEntry(settings.getDataDirectory() + File.separator + maintenanceName, null);
            if (reqEntity != null)
            {
                uploadFailed = httpService.sendFileToURL(uploadAddress, reqEntity);
                if (uploadFailed)
                {
                    System.err.println("+++ ERROR +++ post file: " + maintenanceName);
                        }
                    }
            }

            // Tours are uploaded unless the downloaded export covered every local tour. For
            // example, 38 ignored plus 2 imported against 40 local tours skips the upload and
            // shows okmessage4, but 41 local tours forces it. A null result always uploads.
            if ((result == null) || (result.numIgn + result.numImp != model.getTotalNumTours()))
            {
                System.out.println("POST " + toursname.getText());

                // Writes all entries over the downloaded file, so the upload carries the merged
                // logbook.
                model.saveAllEntries(settings.getDataDirectory() + File.separator + toursname.getText());

                // put export.dat file to server
                reqEntity = createFileEntry(settings.getDataDirectory() + File.separator + toursname.getText(), null);
                if (reqEntity != null)
                {
                    uploadFailed = httpService.sendFileToURL(uploadAddress, reqEntity);
                    if (uploadFailed)
                    {
                        stepfield[1].setText(failmessage3);
                        stepok[1].setIcon(fail);
                    }
                    else
                    {					
                        // On success the row shows this fixed status text instead of a server
                        // reply.
                        stepfield[1].setText("HTTP/1.1 200 OK");
                        stepok[1].setIcon(ok);
                    }
                }
                else
                {
                    stepfield[1].setText(failmessage3);
                    stepok[1].setIcon(fail);
                }
            }
            else
            {
                stepfield[1].setText(okmessage4);
                stepok[1].setIcon(ok);
            }

            // Directories settet in Settings?
            if ((settings.getGpspcdrive() != null) && (settings.getGpspcdrive().length() > 0) && (settings.getGpsbackupdir() != null) && (settings.getGpsbackupdir().length() > 0))
            {
                // Dirctories from settings
                String gpsbackup = settings.getDataDirectory() + File.separator + settings.getGpsbackupdir();
                String gpsimpdrive = settings.getGpspcdrive() + File.separator + "Garmin" + File.separator + "History";
                File importdir = new File(gpsimpdrive);
                File backupdir = new File(gpsbackup);

                // Import-Order available?
                if (importdir.exists() == true && (backupdir.exists() || backupdir.mkdirs()))
                {
                    // failed is reset for each step. transfer2count to transfer5count count the
                    // files handled in steps 3 to 6, matching step array indexes 2 to 5.
                    boolean failed = false;
                    boolean fnd = false;
                    int i;
                    int pos;
                    int transfer2count = 0;
                    int transfer3count = 0;
                    int transfer4count = 0;
                    int transfer5count = 0;
                    MultipartEntity entity;

                  /*************************************************************** 
                    * ---- Fetch TCX file(s) from the Web - Start ----
                    ***************************************************************/
                    System.out.println("+++++ SYNC Tours #3: gettracklist by " + tracklist);
                    steplabel[2].setText(local.getBundleStr("web.step3"));

                    // Get list of files from Web
                    Map remotefiles = httpService.readFromURL(tracklist);
                    // Matched entries are removed below. The files left afterwards exist only
                    // locally and are what step 4 uploads.
                    Vector<String> localFiles = getLocalFiles(gpsbackup);

                    // Debug
                    if (settings.getTraceLevel() >= 2)
                    {
                        int z = 0;
                        Iterator entries = remotefiles.entrySet().iterator();
                        while (entries.hasNext())
                        {
                            Map.Entry e = (Map.Entry) entries.next();
                            System.out.println("Remote File " + z++ + ": " + e.getKey().toString());
                        }
                        for (z = 0; z < localFiles.size(); z++)
                        {
                            System.out.println("Local File " + z + ": " + localFiles.elementAt(z));
                    }
                    }

                    // Check files from Web
                    Iterator needed = remotefiles.entrySet().iterator();
                    while (needed.hasNext())
                    {
                        Map.Entry e = (Map.Entry) needed.next();
                        if (settings.getTraceLevel() >= 2)
                        {
                            System.out.println("Check File: " + e.getKey().toString());
                        }
                        fnd = false;
                        for (i = 0; i < localFiles.size(); i++)
                        {
                            if (localFiles.elementAt(i).indexOf(e.getKey().toString()) >= 0)
                            {
                                localFiles.removeElementAt(i);
                                if (settings.getTraceLevel() >= 2)
                                {
                                    System.out.println("- file available!");
                    }
                                fnd = true;
                                break;
                            }
                        }

                        // A missing file is downloaded into the Garmin History import folder, not
                        // the backup folder. Because of short-circuit evaluation, a key that
                        // resolves outside that folder counts as failed without any request.
                        if (fnd == false)
                        {
                            // Get file from server
                            pos = e.getKey().toString().lastIndexOf(File.separator);
                            // Only the part after the last separator is shown; without a
                            // separator, pos is -1 and the whole key is shown.
                            stepfield[2].setText(e.getKey().toString().substring(pos + 1));
                            stepfield[2].repaint();
                            System.out.println("GET " + e.getKey().toString());
                            boolean fileFailed = !isInsideDirectory(gpsimpdrive, e.getKey().toString()) || httpService.copyFromURL(exportAddress, gpsimpdrive, e.getKey().toString());
                            // Failures add up, but the loop keeps fetching the remaining files.
                            failed = failed || fileFailed;
                            // Counts attempts, failed ones included.
                            transfer2count++;
                            if (fileFailed == true)
                            {
                                System.err.println("syncTours #4: failed for file: " + e.getKey().toString());
                                stepok[2].setIcon(fail);
                                stepfield[2].setText(failmessage3);
                            }
                        }
                    }
                    // Tracks are imported only when every download succeeded. GPSEdgeDevice
                    // supplies the file names, and result is replaced with the counts from the
                    // track import.
                    if (failed == false)
                    {
                        // Calculate import data
                        GPSEdgeDevice gpsAction = new GPSEdgeDevice(syncGPSAction, "", local, settings, null, null, null, touchOptimized);
                        result = model.importTracks(gpsAction.getFilenames(true));

                        // set results to display
                        if (transfer2count == 0)
                        {
                            stepfield[2].setText(okmessage1);
                }
                        else
                        {
                            stepfield[2].setText(okmessage2 + String.valueOf(transfer2count));
            }

                        // Display total import
                        StringBuffer resultmessage = new StringBuffer();
                        resultmessage.append(result.numImp);
                        resultmessage.append(" ");
                        resultmessage.append(local.getBundleStr("noticeNew1"));
                        resultmessage.append("  (");
                        resultmessage.append(result.numIgn);
                        resultmessage.append(" ");
                        resultmessage.append(local.getBundleStr("noticeNew2"));
                        resultmessage.append(", ");
                        resultmessage.append(result.numUpd);
                        resultmessage.append(" ");
                        resultmessage.append(local.getBundleStr("noticeNew3"));
                        resultmessage.append(").");
                        System.out.println(resultmessage.toString());
                        stepok[2].setIcon(ok);
                    }
                 /***************************************************************
                    * ---- Fetch TCX file(s) from the Web - end ----
                    ***************************************************************/


                 /***************************************************************
                    * ---- Put TCX to the Web - Start ----
                    ***************************************************************/
                    System.out.println("+++++ SYNC Tours #4: put tracks to " + tracklist);
                    steplabel[3].setText(local.getBundleStr("web.step4"));
                    // Posts each local-only file left from step 3 and stops at the first failure.
                    failed = false;
                    for (i = 0; i < localFiles.size(); i++)
                    {
                        pos = localFiles.elementAt(i).lastIndexOf(File.separator);
                        stepfield[3].setText(localFiles.elementAt(i).substring(pos + 1));
                        stepfield[3].repaint();
                        // createFileEntry returns null when building the form parts throws.
                        entity = createFileEntry(localFiles.elementAt(i), null);
                        if (entity != null)
                        {
                            System.out.println("POST " + localFiles.elementAt(i));

                            // The counter below is incremented before the failure check, so it
                            // counts attempts.
                            failed = httpService.sendFileToURL(uploadAddress, entity);
                            transfer3count++;

                            if (failed == true)
                            {
                                stepok[3].setIcon(fail);
                                stepfield[3].setText(failmessage3);
                                break;
                            }
                }
                        else
                        {
                            stepok[3].setIcon(fail);
                            stepfield[3].setText(failmessage3);
                            break;
                        }
                    }
                    // Zero posts shows okmessage1; otherwise okmessage2 followed by the count.
                    if (failed == false)
                    {
                        if (transfer3count == 0)
                        {
                            stepfield[3].setText(okmessage1);
                        }
                        else
                        {
                            stepfield[3].setText(okmessage2 + String.valueOf(transfer3count));
                }
                        stepok[3].setIcon(ok);
                }
                /***************************************************************
                    * ---- Put TCX to the Web - end ----
                    ***************************************************************/


                 /***************************************************************
                    * ---- Fetch Gear Profiles from the Web - Start ----
                    ***************************************************************/
                    System.out.println("+++++ SYNC Tours #5: get profiles by " + tracklist);
                    steplabel[4].setText(local.getBundleStr("web.step5"));

                    // Get list of profiles from Web
                    Map remoteprofiles = httpService.readFromURL(profilelist);
                    List<String> localProfiles = model.getProfiles();

                    // Debug
                    if (settings.getTraceLevel() >= 2)
                    {
                    int z = 0;
                    Iterator entries = remoteprofiles.entrySet().iterator();
                    while (entries.hasNext())
                    {
                            Map.Entry e = (Map.Entry) entries.next();
                            System.out.println("Remote Profile " + z++ + ": " + e.getKey().toString());
                    }
                    for (z = 0; z < localProfiles.size(); z++)
                    {
                            System.out.println("Local Profile " + z + ": " + localProfiles.get(z));
                        }
                    }

                    // Check profiles from Web
                    failed = false;
                    // Used only to number the trace output.
                    int px = 0;
                    needed = remoteprofiles.entrySet().iterator();
                    while (needed.hasNext())
                    {
                        Map.Entry e = (Map.Entry) needed.next();
                        if (settings.getTraceLevel() >= 2)
                        {
                            System.out.println("Check Profile " + (px++) + ": " + e.getKey().toString());
                        }
                        fnd = false;
                        for (i = 0; i < localProfiles.size(); i++)
                        {
                            // Same substring rule as for tracks: a local profile containing the
                            // remote key counts as present.
                            if (localProfiles.get(i).indexOf(e.getKey().toString()) >= 0)
                            {
                                // remove(Object) drops the first element equal to the matched
                                // string.
                                localProfiles.remove(localProfiles.get(i));
                                if (settings.getTraceLevel() >= 2)
                                {
                                    System.out.println("- file available!");
                                }
                                fnd = true;
                                break;
                            }
                        }

                        if (fnd == false)
                        {
                            // Get file from server
                            pos = e.getKey().toString().lastIndexOf(File.separator);
                            stepfield[4].setText(e.getKey().toString().substring(pos + 1));
                            stepfield[4].repaint();

                            System.out.println("GET " + e.getKey().toString());
                            // Profiles are downloaded into the data directory itself, after the
                            // same containment check that tracks get.
                            boolean fileFailed = !isInsideDirectory(settings.getDataDirectory(), e.getKey().toString()) || httpService.copyFromURL(exportAddress, settings.getDataDirectory(), e.getKey().toString());
                            failed = failed || fileFailed;
                            transfer4count++;

                            if (fileFailed == true)
                            {
                                System.err.println("syncTours #4: failed for file: " + e.getKey().toString());
                                stepok[4].setIcon(fail);
                                stepfield[4].setText(failmessage3);
                            }
                            else
                            {
                                // Load the fetched profile and announce it
                                Tour tour = loadTour(e.getKey().toString());
                                if (tour != null)
                                {
                                    tour.setExportFileName(e.getKey().toString());
                                    BxpCdmEvent event = new BxpCdmEvent(DalvaTec.getInstance(), 1005, tour, "Trans2bXp");
                                    BxpCdmEventService.getEventService().fireBxpCdmEvent(event);
                                }
                                else
                                {
                                    System.err.println("Tour ist null: " + e.getKey().toString());
                                }
                            }
                        }
                    }

                    // Display total import
                    if (failed == false)
                    {
                        if (transfer4count == 0)
                        {
                            stepfield[4].setText(okmessage1);
                        }
                        else
                        {
                            stepfield[4].setText(okmessage2 + String.valueOf(transfer4count));
            }
                        stepok[4].setIcon(ok);
                }
                    /***************************************************************
                    * ---- Fetch Gear Profiles from the Web - End ----
                    ***************************************************************/


                  /***************************************************************
                    * ---- Put Gear Profiles to the Web - Start ----
                    ***************************************************************/
                    System.out.println("+++++ SYNC Tours #6: put profiles to " + tracklist);
                    steplabel[5].setText(local.getBundleStr("web.step6"));

                    // Uploads every local profile not found on the server and stops at the first
                    // failure.
                    failed = false;
                    for (String profile : localProfiles)
                    {
                        // Split Profile Name from subdir
                        pos = profile.lastIndexOf(File.separator);
                        String dir = null;
                        if (pos > 0)
                        {
                            dir = profile.substring(0, pos);
                            profile = profile.substring(pos);
                            System.out.println("POST Filename: " + settings.getDataDirectory() + File.separator + dir + profile + " path=" + dir);
                        }
                        stepfield[5].setText((dir == null ? "" : dir) + profile);
                        stepfield[5].repaint();

                        reqEntity = createFileEntry(settings.getDataDirectory() + File.separator + (dir == null ? "" : dir) + profile, dir);
                        if (reqEntity != null)
                        {
                            System.out.println("POST " + (dir == null ? "" : dir) + profile);
                            failed = httpService.sendFileToURL(uploadAddress, reqEntity);
                            if (failed == true)
                            {
                                stepok[5].setIcon(fail);
                                stepfield[5].setText(failmessage3);
                                break;
                            }
                            // Unlike step 4, only successful posts are counted.
                            transfer5count++;
                        }
                        else
                        {
                            stepok[5].setIcon(fail);
                            stepfield[5].setText(failmessage3);
                            break;
                        }
                    }
                    if (failed == false)
                    {
                        if (transfer5count == 0)
                        {
                            stepfield[5].setText(okmessage1);
                }
                        else
                        {
                            stepfield[5].setText(okmessage2 + String.valueOf(transfer5count));
            }
                        stepok[5].setIcon(ok);
        }
                    /***************************************************************
                    * ---- PuttGear Profiles to the Web - end ----
                    ***************************************************************/

                    boolean allOk = true;
                    for (i = 0; i < numSteps; i++)
                    {
                        if (stepok[i].getIcon() != ok)
                        {
                            allOk = false;
                        }
                    }
                    if (allOk)
                    {
                        InfoBox info = new InfoBox();
                        // The root of parent must be a JFrame for this cast.
                        Component frame = SwingUtilities.getRoot(parent);
                        info.setParent((JFrame) frame);
                        info.showInfoBox(local.getBundleStr("syncWebLabel") + " Ok");
                    }
                    return null;
                }
                // Reached when the import folder is missing or the backup folder could not be
                // created; both existence flags are printed.
                System.err.println("File Backup dosnt exists: " + backupdir.exists());
                System.err.println("File Import dosnt exists: " + importdir.exists());
                return null;
            }
            System.err.println("No GPS Directories in Settings!!!");
            return null;
        }

        /**
         * Runs on the event thread. The idle icon and the button are restored first, so the dialog
         * recovers even when the worker threw. get() rethrows that failure, which shows the fail
         * icon and skips saving.
         */
        protected void done()
        {
                            label.setIcon(empty33);
                            activate.setEnabled(true);

                            try
                            {
                                get();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                label.setIcon(fail);
                                return;
                            }

                            // Save Tourlogs ..
                            model.saveTour();

                            // .. and refresh view
                            model.createStatistic();
                            model.fireStateChanged();
        }

        /**
         * Builds an upload with the file under "datei", plus the username and password read from
         * the dialog fields at call time. The dir part is added only for a non-null path. If
         * building any part throws, the error is printed and null is returned.
         */
        public MultipartEntity createFileEntry(String filename, String path)
        {
            System.out.println("MULTIPART Filename: " + filename + " from " + path);
            FileBody fileBody = new FileBody(new File(filename));
            MultipartEntity reqEntity = new MultipartEntity();

            try
            {
                reqEntity.addPart(FilebodyTag, fileBody);
                reqEntity.addPart(UsernameTag, new StringBody(username.getText()));
                reqEntity.addPart(PasswordTag, new StringBody(new String(password.getPassword())));
                if (path != null)
                {
                    reqEntity.addPart(DirTag, new StringBody(path));
                }
                return reqEntity;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Collects the canonical paths that contain ".tcx" in any letter case past index 0, so
         * "Run.TCX" matches. If the folder cannot be listed, the error is caught and logged and an
         * empty or partial vector is returned.
         */
        public Vector<String> getLocalFiles(String gpsbackup)
        {
            Vector<String> localFiles = new Vector<String>();
            File myPath = new File(gpsbackup);

            try
            {
                File[] files = myPath.listFiles();
                // listFiles returns null for a path that is not a readable directory; the
                // resulting exception is caught below.
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].getCanonicalPath().toLowerCase().indexOf(".tcx") > 0)
                    {
                        localFiles.add(files[i].getCanonicalPath());
                    }
                }
                return localFiles;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.err.println("syncTours #3: failed to read dir: " + gpsbackup);
            }
            return localFiles;
        }
    }

    /**
     * Resolves base and base+name canonically, then walks up the target's parents looking for
     * base. With base "/d", "sub/a.tcx" gives "/d/sub/a.tcx", whose parents reach "/d", so the
     * result is true. "../x.tcx" gives "/x.tcx", which never meets "/d". A name resolving to base
     * itself also fails, and an IOException yields false.
     */
    private boolean isInsideDirectory(String baseDir, String name)
    {
        try
        {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            for (File f = target.getParentFile(); f != null; f = f.getParentFile())
            {
                if (f.equals(base))
                {
                    return true;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        System.err.println("File outside of directory " + baseDir + ": " + name);
        return false;
    }

    /**
     * Builds the absolute path under the data directory, converts it with extractLocalAddress and
     * reads it through ImportTours with the default equipment. It returns null for a null or empty
     * name, or when the import throws.
     */
    private Tour loadTour(String profilename)
    {
        Tour tour = null;

        if (profilename != null && profilename.length() != 0)
        {
            String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(), profilename);
            String name = Utils.extractLocalAddress(tmpname);

            ImportTours importFilter = new ImportTours(80, 184, new EquipData(settings.getDefaultEquipment()), settings);
            System.out.println("loadTour: " + name);
            try
            {
                tour = importFilter.getTourFromImportFilter(null, name);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return tour;
        }
        return tour;
    }

    /**
     * Paints nothing and reserves 33x33 pixels, so the status label keeps its size while no status
     * icon is shown.
     */
    class EmptyIcon33 implements Icon
    {
        public int getIconHeight()
        {
            return 33;
        }

        public int getIconWidth()
        {
            return 33;
        }

        public void paintIcon(Component comp, Graphics g, int x, int y)
        {
        }
    }

    /**
     * Paints nothing and reserves 16x16 pixels in each stepok cell until a step sets ok or fail.
     */
    class EmptyIcon16 implements Icon
    {
        public int getIconHeight()
        {
            return 16;
        }

        public int getIconWidth()
        {
            return 16;
        }

        public void paintIcon(Component comp, Graphics g, int x, int y)
        {
        }
    }
}

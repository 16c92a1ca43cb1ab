/*
 * Builds and runs the main window of the tour log program. main() checks the Java runtime,
 * prepares the shared JFrame and then constructs either a standalone GPS viewer or the full panel.
 * For the full panel, init() reads settings, sets up logging, registers the track and waypoint
 * readers and writers, loads the tour data and builds the toolbar, menubar and tabbed panels in a
 * fixed order. Most shared state sits in static fields (data, settings, maintenance, planning,
 * cdm, local) that init() fills and that the methods and inner classes read. Menu and toolbar
 * items run BxpAction subclasses, found by name in the commands table, and each one forwards to a
 * method of the outer panel. PaneAction, ComboAction and bXpCdmEventOccurred keep the toolbar, the
 * data model's filters and the visible panels in step with each other.
 */
package dalvatec.core;

import dalvatec.cdm.CdmTourEdit;
import dalvatec.cdm.DataManager;
import dalvatec.datamodel.Maintenance;
import dalvatec.datamodel.Planning;
import dalvatec.datamodel.TourEntry;
import dalvatec.datamodel.TourEntryImport;
import dalvatec.datamodel.TourLogsData;
import dalvatec.gps.CSVReader;
import dalvatec.gps.FITReader;
import dalvatec.gps.GPXReader;
import dalvatec.gps.GPXWayPtReader;
import dalvatec.gps.GPXWayPtWriter;
import dalvatec.gps.GPXWriter;
import dalvatec.gps.KMLReader;
import dalvatec.gps.KMLWriter;
import dalvatec.gps.OVLReader;
import dalvatec.gps.OVLWriter;
import dalvatec.gps.PWXReader;
import dalvatec.gps.TCXReader;
import dalvatec.gps.TCXWriter;
import dalvatec.gps.TRKReader;
import dalvatec.gps.TextReader;
import dalvatec.gps.TextWriter;
import dalvatec.gps.TrackReader;
import dalvatec.gps.TrackWriter;
import dalvatec.gps.WayPtReader;
import dalvatec.gps.WayPtWriter;
import dalvatec.gps.XMLWriter;
import dalvatec.gpsviewer.GPSEdgeDevice;
import dalvatec.gpsviewer.GPSViewer;
import dalvatec.pictureviewer.PictureManager;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.train.Train;
import dalvatec.ui.AboutBox;
import dalvatec.ui.BxpFileChooser;
import dalvatec.ui.BxpProgressBar;
import dalvatec.ui.CheckComboRenderer;
import dalvatec.ui.CheckComboStore;
import dalvatec.ui.CreateMessages;
import dalvatec.ui.InfoBox;
import dalvatec.ui.InputField;
import dalvatec.ui.TimePanel;
import dalvatec.ui.TourTree;
import dalvatec.ui.UIUtils;
import dalvatec.util.Activity;
import dalvatec.util.BxpCdmEvent;
import dalvatec.util.BxpCdmEventListener;
import dalvatec.util.BxpCdmEventService;
import dalvatec.util.Category;
import dalvatec.util.CreateDumpInfo;
import dalvatec.util.FileLoggingHandler;
import dalvatec.util.RedirectSystemOutput;
import dalvatec.util.SimpleHTMLViewer;
import dalvatec.util.Trace;
import dalvatec.util.Utils;
import dalvatec.util.Version;
import dalvatec.web.HTTPDevice;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main panel of DalvaTec. It creates the menubar, the toolbar with the activity, year and
 * category comboboxes and the tabbed work areas, and dispatches all user actions.
 */
public class DalvaTec extends JPanel implements BxpCdmEventListener {
	
	private static final long serialVersionUID = -7658736344020504809L;
	
  /** program name including version, set at initialisation */
  public static String PROGNAME;
  
  /** type of version, true == stable, false == unstable */
  private static final boolean isStable = true;
  
  /** major version number */
  private static final int majorVersion = 4;
  
  /** minor version number */
  private static final int minorVersion = 20;
  
  /** build date of this version */
  private static final String buildDate = "20120605-1928";
    
  /** all released version names, newest first */
  public static final String[] ALL_VERSIONS = {"4.2.0",
                                               "4.1.0",
                                               "4.0.0 rc",
                                               "4.0.0 beta2",
                                               "3.7.2",
                                               "3.7.2 beta",
                                               "3.7.1",
                                               "3.7.1 beta",
                                               "3.7.0",
                                               "3.7.0 beta",
                                               "3.6.1",
                                               "3.6.0",
                                               "3.5.0",
                                               "3.4.2",
                                               "3.4.1",
                                               "3.3.0",
                                               "3.2.6"};

  /** 
   * version of dalvaTec
   * @see Version
   */
	public static final Version VERSION = new Version(majorVersion, minorVersion, isStable, ALL_VERSIONS[0], buildDate);

	/** single instance of DalvaTec */
	private static DalvaTec singleInstanceBxp = null;

	/** frame for program */
  private static JFrame frame = new JFrame();

  /** logger for dalvaTec */
  private static Logger logger = Logger.getLogger(DalvaTec.class.getName());

  /** current look and feel */
  private static String currentLookAndFeel = null;

  /** applet passed at construction */
  Applet applet;  
	
	/** localisation */
	static public Localizer local;
  
  /** map with commands to bind to a button, menu or toolbar item */
  private Hashtable<Object,Action> commands;
  
  /** menubar for dalvatec */  
  private DynMenuBar menubar;
  
  /** toolbar for dalvatec */
  private DynToolBar toolbar;

  /** action for activity-combo in toolbar */
  private final Action toolbarAction1 = new ComboAction(1);
  /** action for year-combo in toolbar */
  private final Action toolbarAction2 = new ComboAction(2);
  /** action for category-combo in toolbar */
  private final Action toolbarAction3 = new ComboAction(3);

  /** touch optimization used by dalvatec, true: touch optimization used */
  boolean touchOptimized = false;
  
  /** tabbedpane for dalvatec */
  public JTabbedPane    tabbedPane;
  
  /** welcome panel for tab 0 */
  public Welcome welcome;
  /** overview panel for tab 1 */
  public Overview overview;
  /** train panel for tab 5 */
  public Train train;
  /** statistics panel for tab 4 */
  public Statistic statistic;
  /** diagram panel for tab 3 */
  public Diagram diagram;
  /** table for dalvatec tourdata for tab 2*/
  public BxpTable bxpTable;
  /** calendar for dalvatec for tab 7, i.e. maintenance and planning */
  public BxpCalendar calendar;
  
  /** system output redirection for log */
  public RedirectSystemOutput rso;
  
  /** tour log data for dalvatec */
  public static TourLogsData data;
  
  /** user settings for dalvatec */
  public static Settings settings;
  
  /** maintenance data */
  public static Maintenance maintenance;
  
  /** planning data for tab 7 */
  public static Planning planning;
  
  /** custom data manager for tab 6 */
  public static DataManager cdm;
  
  /** hashtable of tour entries to edit */
  private Hashtable<String, TourEntry> cdmedit;
  
  /**
   * Resource bundle keys for the tab titles. Tabs are found again by comparing each pane title
   * with local.getBundleStr of these keys, so if two keys localized to the same text, getTabIndex
   * would always return the first of those tabs.
   */
  public final String TabWel = "tab0Label";
  public final String TabOvw = "tab1Label";
  public final String TabTou = "tab2Label";
  public final String TabDia = "tab3Label";
  public final String TabSta = "tab4Label";
  public final String TabTra = "tab5Label";
  public final String TabDam = "tab6Label";
  public final String TabCal = "tab7Label";
  
  /**
   * Values for the subComponent argument of the constructors. init() handles COMP_GPS by opening
   * only the GPS viewer and returning early. It treats every other value as the full program.
   */
  public static final int COMP_BXP = 0;
  public static final int COMP_GPS = 1;
  
  //Menu item commands (actions)
  /** action string for syncAction */
  public static final String syncAction = "sync";
  /** action string for sync GPS action */
  public static final String syncGPSAction = "syncGPS";
  /** action string for sync web action */
  public static final String syncWebAction = "syncWeb";
  /** action string for a profil menu item */
  public static final String profilAction = "profil";
  /** action string for hac action */  
  public static final String hacAction = "hac";
  /** action string for delete all action */  
  public static final String deleteAction = "delete";
  /** action string for options */  
  public static final String optionsAction = "options";
  /** action string for first report */  
  public static final String report1Action = "report1";
  /** action string for second report */  
  public static final String report2Action = "report2";
  /** action string for third report */  
  public static final String report3Action = "report3";
  
  /** action string for fourth report */  
  public static final String report4Action = "report4";	
  /** action string for fifth report */  
  public static final String report5Action = "report5";
  
  /** action string for sixth report */  
  public static final String report6Action = "report6";	
  /** action string for seventh report */  
  public static final String report7Action = "report7";
  /** action string for eighth report */  
  public static final String report8Action = "report8";
  /** action string for nineth report */  
  public static final String report9Action = "report9";
  /** action string for tenth report */  
  public static final String report10Action = "report10";
  /** action string for eleventh report */  
  public static final String report11Action = "report11";
  /** action string for twelveth report */  
  public static final String report12Action = "report12";
  /** action string for thirteenth report */  
  public static final String report13Action = "report13";
  /** action string for fourteenth report */  
  public static final String report14Action = "report14";
  /** action string for fifteenth report */  
  public static final String report15Action = "report15";
  /** action string for sixteenth report */  
  public static final String report16Action = "report16";
  /** action string for seventeenth report */  
  public static final String report17Action = "report17";
  /** action string for eighteenth report */  
  public static final String report18Action = "report18";
  /** action string for nineteenth report */  
  public static final String report19Action = "report19";
  /** action string for twentieth report */  
  public static final String report20Action = "report20";
  /** action string for twentyfirst report */  
  public static final String report21Action = "report21";
  /** action string for welcome tab */  
  public static final String tab0Action = "tab0";
  /** action string for overview tab */  
  public static final String tab1Action = "tab1";
  /** action string for tourdata tab */  
  public static final String tab2Action = "tab2";
  /** action string for diagram tab */  
  public static final String tab3Action = "tab3";
  /** action string for statistics tab */  
  public static final String tab4Action = "tab4";
  /** action string for trainzone tab */  
  public static final String tab5Action = "tab5";
  /** action string for data manager tab */  
  public static final String tab6Action = "tab6";
  /** action string for calendar tab */  
  public static final String tab7Action = "tab7";
  /** action string for train legend */
  public static final String trainAction = "train";
  
  /** action string for help dialog */
  public static final String helpAction = "hilfe";
  /** action string for using html help file */
  public static final String htmlAction = "html";
  /** action string for format of import file dialog */
  public static final String formatAction = "format";
  /** action string for about dialog */
  public static final String aboutAction = "about";
  /** action string for power calculation information */
  public static final String powerAction = "power";
  /** action string for toggle bxp-log view */
  public static final String logAction = "log";
  /** action string for exit bxp */
  public static final String exitAction = "exit";
  /** action string for next year */ 
  public static final String nextAction = "next";  
  /** action string for previous year */
  public static final String prevAction = "prev";  
  /** action string for maintenance dialog */ 
  public static final String maintenanceAction = "maintenance";
  /** action string for planning dialog */ 
  public static final String planningAction = "planning";
  /** action string for gps viewer */
  public static final String gpsAction = "gps";
  /** action string for update action */
  public static final String updateAction = "update";  
  /** action string for picture viewer */
  public static final String viewerAction = "viewer"; 
  /** action string for tour tree browser */
  public static final String browseAction = "browse"; 
  /** action string for select all action */
  public static final String selectAllAction = "selectAll";    
  /** action string for select none action */
  public static final String selectNoneAction = "selectNone";   
  /** action string for add to category action */
  public static final String addToCategoryAction = "addToCategory";
  /** action string for remove from category action */
  public static final String removeFromCategoryAction = "removeFromCategory";
  /** action string for move to activity action */
  public static final String moveToActivityAction = "moveToActivity";
  /** action string for new entry action */
  public static final String newAction = "new";    
  /** action string for open action from extern Data manager */
  public static final String openAction = "open";    
  /** action string for save action from extern Data manager */
  public static final String saveAction = "save";
  
  /**
   * Builds the full program panel without an applet by delegating to the two-argument constructor
   * with COMP_BXP.
   */
  public DalvaTec() {
  	this(null, COMP_BXP);
  }
  
  /**
   * Builds the panel with no applet and the given sub-component. main() passes COMP_GPS when the
   * first command-line argument is "-gps".
   */
  public DalvaTec(int subComponent) {
  	this(null, subComponent);
  }
  
  /**
   * Creates a double-buffered JPanel and does all setup in init(). Failures in the main part of
   * that setup come back as a RuntimeException. singleInstanceBxp is set before any of that work
   * runs.
   */
  public DalvaTec(Applet anApplet, int subComponent) {
    super(true);    
    
    init(anApplet, subComponent);
  }
  
  /**
   * initialisation method
   * 
   * @param anApplet applet to launch
   * @param subComponent COMP_BXP for the main program, COMP_GPS for the GPS viewer only
   */
  private void init(Applet anApplet, int subComponent) {    
  	// Set first, so getInstance() already returns this panel to anything created later in init().
  	// When more than one panel is constructed, the most recent one is returned.
  	singleInstanceBxp = this;
  	
  	//Set the default logging formatter
    Logger mainLogger = Logger.getLogger("");
    // Requires the root logger to have at least one handler. The first handler gets the same
    // formatter that the log file handler below uses.
    mainLogger.getHandlers()[0].setFormatter(Utils.createFormatter());        

    //setting logging to file 
    String logDirectory = Utils.getLogDir();
    // A null log directory means no file handler is added, and only the handlers already on the
    // root logger stay in use.
    if (logDirectory!=null) {
      try {
        File logDir = new File(logDirectory);
        // mkdirs also creates any missing parent directories. Its boolean result is not checked.
        if (!logDir.exists()) logDir.mkdirs();
        // Adds a second root handler, so every record that reaches the root logger is also written
        // to dalvaTec.log in that directory.
        FileLoggingHandler flh = new FileLoggingHandler(logDir.getAbsolutePath() + File.separator + "dalvaTec.log", Utils.createFormatter()); 
        mainLogger.addHandler(flh);        
      } catch (IOException ioe) {
        // A failure to set up the log file is printed to stderr, and start-up continues without
        // file logging.
        ioe.printStackTrace();
        String msg = ioe.getClass().getName() + ": " + ioe.getMessage() + '\n' + 
                     "ERROR: Can't create log file!";
        System.err.println(msg);      
      }
    }
        
    // Settings must be read first, because the localizer, iconset, trace level, look and feel,
    // data directory and every later step take their values from it.
    settings = new Settings();   //read settings  
    local = Settings.getLocal();
    local.setIconset(settings.getIconset());
    // PROGNAME is used as the panel name, the frame title and the title of error dialogs in
    // updateLookAndFeel, so it has to be set before the look and feel is applied.
    PROGNAME = local.getBundleStr("progname") + " " + VERSION.toString();

    // Trace must be initialised before the first Trace.entry. The entry id returned here is passed
    // to each Trace.out and Trace.exit call in init(), including the exit on the GPS-only and
    // failure paths.
    Trace.init(settings.getTraceLevel());  // init trace tool
    int traceEntry = Trace.entry(1, "DalvaTec.init()", "");
    
    // ResizeListener copies the frame's location and size into settings whenever this panel is
    // moved or resized.
    addComponentListener(new ResizeListener());       
    //register track and waypoint readers and writers
    TrackReader.addInterface(new TextReader());
    // Each reader and writer is registered once, with the static TrackReader, TrackWriter,
    // WayPtReader and WayPtWriter registries. This happens before the GPS-only branch, so both the
    // GPS viewer and the full program can use them.
    TrackReader.addInterface(new OVLReader());
    TrackReader.addInterface(new GPXReader());
    TrackReader.addInterface(new TCXReader());
    TrackReader.addInterface(new KMLReader());
    TrackReader.addInterface(new TRKReader());
    TrackReader.addInterface(new FITReader());
    TrackReader.addInterface(new CSVReader());
    TrackReader.addInterface(new PWXReader());
    
    TrackWriter.addInterface(new TextWriter());
    TrackWriter.addInterface(new OVLWriter());
    TrackWriter.addInterface(new XMLWriter());
    TrackWriter.addInterface(new KMLWriter());
    TrackWriter.addInterface(new GPXWriter());
    TrackWriter.addInterface(new TCXWriter());
    
    WayPtReader.addInterface(new GPXWayPtReader());
    WayPtWriter.addInterface(new GPXWayPtWriter());
    
    // os.name, os.version and os.arch are joined with spaces, so the test below can match a marker
    // in any of the three.
    String version = System.getProperty("os.name")+" "+System.getProperty("os.version")+" "+System.getProperty("os.arch");
    // The joined text is lowercased first, so the match ignores case, and indexOf > 0 requires the
    // marker to start after the first character. When it matches, touch optimization is switched
    // on and the settings' keyboard-on and keyboard-off values are handed to the static fields of
    // TimePanel and InputField.
    if (version.toLowerCase().indexOf("wetab") > 0) {
    	touchOptimized = true;
    	TimePanel.setKeyboardOn(settings.getKeyboardOn());
    	TimePanel.setKeyboardOff(settings.getKeyboardOff());
    	InputField.setKeyboardOn(settings.getKeyboardOn());
    	InputField.setKeyboardOff(settings.getKeyboardOff());
    }
    
    // GPS-only mode applies the look and feel, proxy and browser settings, shows a standalone
    // GPSViewer and returns. It never creates tour data, maintenance, the toolbar or any tab, so
    // those fields stay null in this mode.
    if (subComponent == COMP_GPS) {
    	try {
        updateLookAndFeel();
        Utils.updateProxySettings(settings);
        Utils.updateBrowserSettings(settings);
        
        GPSViewer viewer = new GPSViewer("GPSViewer", touchOptimized, true);
        viewer.setVisible(true);        
      }
      catch(Exception e) {
        e.printStackTrace();
        // Any exception in GPS-only mode is printed and ends the JVM with exit status 1.
        System.exit(1);
      }

      Trace.exit(traceEntry);
      return;
    }
    
    try {
      // The settings dump is written to the logger before the look and feel is applied. The same
      // dump is printed to System.out again once the log pane exists.
      logger.info(CreateDumpInfo.dumpInfo(settings));
      
      updateLookAndFeel();
      
      File dataDirectory = new File(settings.getDataDirectory());
      // The program cannot continue without a readable data directory. It shows an error dialog
      // naming the directory and ends the JVM with status 1.
      if (!dataDirectory.canRead() || !dataDirectory.exists()) {
        JOptionPane.showMessageDialog(this,
          local.getBundleStr("errorReadDataDirectory")+settings.getDataDirectory(), 
          local.getBundleStr("errorReadDataDirectoryNotice"), 
          JOptionPane.ERROR_MESSAGE);
        System.exit(1);  
      }
      
      // Maintenance is created before TourLogsData, because the data model takes it as a
      // constructor argument and checkMaintenanceAlarms later asks the data model to check it.
      maintenance = new Maintenance(local, settings.getDataDirectory());
      
      //main data
      data = new TourLogsData(this, maintenance, local, settings);      
      //first initialisation of user settings if wanted
      if (settings.isCreateDefaultIni()) UIUtils.callSettingsDialog(this, null);
                  
      // Proxy and browser settings are applied after the optional first-start settings dialog, so
      // values entered there already take effect.
      Utils.updateProxySettings(settings);
     	Utils.updateBrowserSettings(settings);
      
      //backup bxp data files if wanted (only once at startup)
      Utils.backupBxpFiles(this, settings);
      
      //backup settings file if wanted (only once at startup)
      Utils.backupSettingsFile(settings.getSettingsDir());
      
      // Planning data is loaded here because the calendar panel built below receives it together
      // with maintenance and data.
      planning = new Planning(local, settings);
      
      // The data model's activity and AVS type, and the static TourEntry fields shared by all
      // entries, are set from settings before readTour() is called. ComboAction and settingsAction
      // update the same statics later.
      data.setActActivity(settings.getActActivity());
      data.setActAVSType(settings.getAvsType());
      TourEntry.mainactivity = settings.getActActivity();
      TourEntry.maincategory = settings.getActCategory();
      TourEntry.bikerWeight = settings.getBikerWeight();
      
      // readTour() returns a progress bar that stays open for the rest of init(). The steps below
      // move it through 20, 40, 60 and 80 percent, and disposeProgressBar() closes it near the
      // end.
      BxpProgressBar progressBar = data.readTour();
      progressBar.setString(local.getBundleStr("noticeInitPgm"));
      progressBar.setMaximum(0);
      progressBar.setMaximum(100);
      progressBar.setValue(0);     
      
      applet = anApplet;        
      setName(PROGNAME);
            
      // Registers this panel with the event service, so data manager events reach
      // bXpCdmEventOccurred.
      BxpCdmEventService.getEventService().addBxpCdmEventListener(this);
      
      //edit hashtable
      cdmedit			 = new Hashtable<String, TourEntry>();
      
      //init actions
      commands = new Hashtable<Object, Action>();
      // defaultActions is an instance field initializer, so it is already filled when the
      // constructor calls init(). Each action is stored under its Action.NAME, the action string
      // given to BxpAction. DynToolBar and DynMenuBar look up their items in this table, so it
      // must be complete before they are built. If two actions had the same name, only the later
      // one would remain.
      for (int i = 0; i < defaultActions.length; i++)
        commands.put(defaultActions[i].getValue(Action.NAME), defaultActions[i]);
              
      progressBar.setValue(20);
      
      // Controls holds the toolbar and the tab pane and can paint the optional background logo
      // behind them.
      Controls controls = new Controls();
      controls.setLayout(new BorderLayout());
      
      //init toolbar
      toolbar = new DynToolBar(local, "toolbar", commands, touchOptimized);
      toolbar.toolbarText.setText(data.getTodayYear());      
      
      // A non-empty background logo path loads the image once and hands the same icon to both the
      // toolbar and the Controls panel.
      if (settings.getBackgroundlogo() != null && settings.getBackgroundlogo().length() > 0) {
      	ImageIcon logo = new ImageIcon(settings.getBackgroundlogo());
      	toolbar.setLogo(logo);      	
      	controls.setLogo(logo);
      }
        
      // activityAvailable records whether the combo value saved at the last exit is still one of
      // the combo entries. The "all activities" entry is added first, so it is at index 0.
      boolean activityAvailable = false;
      toolbar.toolbarCombo.addItem(local.getBundleStr("reportAllActivities"));
      if (local.getBundleStr("reportAllActivities").equals(settings.getLastActComboValue())) activityAvailable = true;
      for (Activity act : settings.getActivities()) {
      	toolbar.toolbarCombo.addItem(act.getName());
        if ((act.getName()).equals(settings.getLastActComboValue())) activityAvailable = true;
      }
      progressBar.setValue(40);
      
      // The year combo gets "all years" at index 0, then each year of the data, with the current
      // year preselected. The listener is attached only after filling, so these setup changes do
      // not run ComboAction.
      toolbar.toolbarCombo2.addItem(local.getBundleStr("reportAllYears"));
      for (int i=0; i<data.getYears().size(); i++) {
        toolbar.toolbarCombo2.addItem(data.getYears().elementAt(i));      
      }
      toolbar.toolbarCombo2.setSelectedItem(data.getTodayYear());
      toolbar.toolbarCombo2.addActionListener(toolbarAction2);      
      
      // If the saved combo value no longer exists, the default activity from settings is selected
      // and the data model keeps the activity set earlier. Otherwise the saved value is selected
      // and also becomes the data model's activity. The listener is attached afterwards for the
      // same reason as for the year combo.
      if (!activityAvailable) {
        toolbar.toolbarCombo.setSelectedItem(settings.getActActivity());
      } else { 
        toolbar.toolbarCombo.setSelectedItem(settings.getLastActComboValue());
        data.setActActivity(settings.getLastActComboValue());  //set global activity
      }
      toolbar.toolbarCombo.addActionListener(toolbarAction1);
      
      // Every entry of the category check-combo, including "all categories" at index 0, starts
      // checked. The data model's category map gets a TRUE entry for each name, and ComboAction(3)
      // later changes the combo items and the map together.
      toolbar.toolbarCombo3.addItem(new CheckComboStore(local.getBundleStr("reportAllCategories"), true));
      data.getActCategories().put(local.getBundleStr("reportAllCategories"), Boolean.TRUE);
      for (Category cat : settings.getCategories()) {
      	toolbar.toolbarCombo3.addItem(new CheckComboStore(cat.getName(), true));
        data.getActCategories().put(cat.getName(), Boolean.TRUE);
      }
      toolbar.toolbarCombo3.setSelectedIndex(0);
      toolbar.toolbarCombo3.addActionListener(toolbarAction3);
      toolbar.toolbarCombo3.setRenderer(new CheckComboRenderer());
        
      // The shared BxpPanel statics (tour data and touch flag) are set before any of the tab
      // panels is constructed.
      BxpPanel.setTourdata(data);
      BxpPanel.setTouchOptimized(touchOptimized);
      this.setLayout(new BorderLayout());
      
      progressBar.setValue(60);      
      // Every panel is built, whether or not its tab is shown, so activateTab can add any of them
      // later without creating it.
      overview   = new Overview(data);
      bxpTable   = new BxpTable(this, data);      
      train      = new Train(data);
      diagram    = new Diagram(data);
      statistic  = new Statistic(data);
      calendar	 = new BxpCalendar(this, maintenance, planning, data);
      welcome    = new Welcome(ALL_VERSIONS[0]);
      
      // Statistics for the graphs are built once all panels exist. update(), reload(), ComboAction
      // and the year navigation actions rebuild them later.
      data.createStatistic();  // create statistic for graphs
            
      progressBar.setValue(80);      
      
      //init menubar
      menubar = new DynMenuBar(local, "menubar", commands);
      // The menubar is built from the same commands table as the toolbar and sits at the top of
      // this panel. The log item starts unchecked, which matches the hidden log window.
      DalvaTec.this.add(menubar, BorderLayout.NORTH);      
      menubar.setItemSelected("log", false);

      //init logging pane
      //this must be done here, because menubar must exist already      
      rso = new RedirectSystemOutput(local.getBundleStr("logPaneTitle"), menubar.getItemByName("log"));
      System.out.println(CreateDumpInfo.dumpInfo(settings));
           
      // The data manager panel is created here, so cdm is non-null after a normal start-up.
      cdm = new DataManager(touchOptimized);
      tabbedPane = new JTabbedPane();
      // Year navigation starts enabled. Adding the welcome or overview tab disables it again:
      // PaneAction is attached only after the first tab is selected, so the first selection is
      // handled by these manual calls.
      toolbar.toolbarCombo2.setEnabled(true);      
      toolbar.next.setEnabled(true);
      toolbar.prev.setEnabled(true);
    
      // Alarms are checked once the toolbar exists, because the result is shown on its maintenance
      // button.
      checkMaintenanceAlarms();
            
      //add first tabs
      if (settings.showTabWel()) {
        // The optional tabs are added in a fixed order. After each addTab, getTabIndex finds the
        // tab again by its localized title so that a tab component with a close button
        // (PaneButtonAction) can be installed. Panels that have activate() are activated only when
        // their tab is actually shown.
        tabbedPane.addTab(local.getBundleStr(TabWel), null, welcome);        
        tabbedPane.setTabComponentAt(getTabIndex(TabWel), UIUtils.createPaneComponent(local.getBundleStr(TabWel), 
            new PaneButtonAction(local.getBundleStr(TabWel), tabbedPane)));        
        toolbar.toolbarCombo2.setEnabled(false);
        toolbar.next.setEnabled(false);
        toolbar.prev.setEnabled(false);          
        welcome.repaint();
      }
      
      if (settings.showTabOvw()) {
        tabbedPane.addTab(local.getBundleStr(TabOvw), null, overview);        
        tabbedPane.setTabComponentAt(getTabIndex(TabOvw), UIUtils.createPaneComponent(local.getBundleStr(TabOvw), 
            new PaneButtonAction(local.getBundleStr(TabOvw), tabbedPane)));
        toolbar.toolbarCombo2.setEnabled(false);
        toolbar.next.setEnabled(false);
        toolbar.prev.setEnabled(false);  
        overview.activate();
        overview.repaint();
      }
      
      if (settings.showTabTou()) {
      	// The tour table tab gets no tab component with a close button. PaneButtonAction would
      	// also ignore a close request for it.
      	tabbedPane.addTab(local.getBundleStr(TabTou), null, bxpTable);
      }
      
      if (settings.showTabDia()) {
        tabbedPane.addTab(local.getBundleStr(TabDia), null, diagram);
        tabbedPane.setTabComponentAt(getTabIndex(TabDia), UIUtils.createPaneComponent(local.getBundleStr(TabDia), 
            new PaneButtonAction(local.getBundleStr(TabDia), tabbedPane)));
        diagram.activate();
      }
      
      if (settings.showTabSta()) {
        tabbedPane.addTab(local.getBundleStr(TabSta), null, statistic);
        tabbedPane.setTabComponentAt(getTabIndex(TabSta), UIUtils.createPaneComponent(local.getBundleStr(TabSta), 
            new PaneButtonAction(local.getBundleStr(TabSta), tabbedPane)));
        statistic.activate();
      }      
      
      if (settings.showTabTra()) {
        tabbedPane.addTab(local.getBundleStr(TabTra), null, train);
        tabbedPane.setTabComponentAt(getTabIndex(TabTra), UIUtils.createPaneComponent(local.getBundleStr(TabTra), 
            new PaneButtonAction(local.getBundleStr(TabTra), tabbedPane)));
        train.activate();
      }
      
      if (settings.showTabDam()) {
        tabbedPane.addTab(local.getBundleStr(TabDam), null, cdm);
        tabbedPane.setTabComponentAt(getTabIndex(TabDam), UIUtils.createPaneComponent(local.getBundleStr(TabDam), 
            new PaneButtonAction(local.getBundleStr(TabDam), tabbedPane)));
      }      
      
      if (settings.showTabCal()) {
        tabbedPane.addTab(local.getBundleStr(TabCal), null, calendar);
        tabbedPane.setTabComponentAt(getTabIndex(TabCal), UIUtils.createPaneComponent(local.getBundleStr(TabCal), 
            new PaneButtonAction(local.getBundleStr(TabCal), tabbedPane)));
        calendar.activate();
      }
      
      //set single tab
      if (tabbedPane.getTabCount() > 0) tabbedPane.setSelectedIndex(0);

      tabbedPane.setFont(new Font(this.getFont().getFontName(), Font.BOLD, 12));
      // Attached after the initial selection of index 0, so PaneAction only reacts to later tab
      // changes.
      tabbedPane.addChangeListener(new PaneAction());
      
      //Add the tool bar and tabbed pane to this panel
      controls.add(toolbar, BorderLayout.NORTH);
      controls.add(tabbedPane, BorderLayout.CENTER);
      this.add(controls, BorderLayout.CENTER);      

      Trace.out(2, traceEntry, "after init program");
      progressBar.disposeProgressBar();      
      // Replaces the wait cursor that main() set on the frame. moveSelectionToBottom then selects
      // the last row of the table.
      DalvaTec.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      bxpTable.moveSelectionToBottom(); 
      
      //check for a newer version		      
      if (DalvaTec.settings.isCheckForUpdate()) {
    	  // Reads a Version from the location named in the resource bundle. The new-version dialog
    	  // appears only when the running VERSION compares lower than it.
    	  Version versionOnServer = Utils.getVersionOnServer(local.getBundleStr("version.File"));
    	  if (VERSION.compareTo(versionOnServer) < 0) {
  	      UIUtils.createNewVersionDialog(this, versionOnServer.toString());	      
  	    }
      }
    }
    catch(Exception e) {
      // Any exception in the main setup is printed, the trace is closed and the exception is
      // rethrown unchecked. main() catches it, reports it and exits with status 1.
      e.printStackTrace();
      Trace.exit(traceEntry);
      throw new RuntimeException(e);
    }
    Trace.exit(traceEntry);
  }
  
  /**
   * Panel that holds the toolbar and the tabs. After painting its normal background it draws the
   * optional logo at the top, with the logo's right edge on the panel's right edge.
   */
  public class Controls extends JPanel {
  	private static final long serialVersionUID = -2913220110322622335L;
  	
    ImageIcon logo = null;
    
    public void setLogo(ImageIcon logo) {
    	this.logo = logo;
    }
    
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);        // paint background
      // Without a logo only the normal background is painted.
      if (logo != null) {
        g.drawImage(logo.getImage(), this.getWidth()-logo.getIconWidth(), 0, null);
      }           
    }        
  }
  
  /**
   * Returns the panel registered by the latest init() call, or null before any panel has been
   * constructed.
   */
  public static DalvaTec getInstance() {
  	return singleInstanceBxp;
  }
  
  /**
   * The single JFrame created when the class loads. main() fills and shows it, and the geometry
   * code and SyncGPSAction's info box read it.
   */
  public static JFrame getFrame() {
    return frame;
  }

  /**
   * Re-reads all tours and rebuilds the year combo from the data. The listener is removed while
   * the combo is emptied and refilled, so these changes do not run ComboAction; the statistics are
   * rebuilt once at the end instead.
   */
  public void reload() {    
    int traceEntry = Trace.entry(2, "DalvaTec.reload()", "");
    BxpProgressBar progressBar = data.readTour();         
    toolbar.toolbarText.setText(data.getTodayYear());    
        
    //allways let local.getBundleStr("reportAllYears") in postion zero!    
    toolbar.toolbarCombo2.removeActionListener(toolbarAction2);
    toolbar.toolbarCombo2.removeAllItems();
    toolbar.toolbarCombo2.addItem(local.getBundleStr("reportAllYears"));
    for (int i=0; i<data.getYears().size(); i++) {
      toolbar.toolbarCombo2.addItem(data.getYears().elementAt(i));      
    }
    toolbar.toolbarCombo2.setSelectedItem(data.getTodayYear());
    toolbar.toolbarCombo2.addActionListener(toolbarAction2);
    
    data.createStatistic();  // create statistic for graphs    
    
    progressBar.disposeProgressBar();
    DalvaTec.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    Trace.exit(traceEntry);
  }

  /**
   * Takes the same path as the exit menu item: records the frame geometry and the activity combo
   * value in settings, then ends the JVM with status 0.
   */
  public void quit() {
    new ExitAction().executeAction(null);
  }
  
  /**
   * Entry point. It checks the runtime version and installs a window listener that stores the
   * frame geometry and exits. It then builds either the GPS-only component or the full panel
   * inside the shared frame.
   */
  public static void main(String[] args) {
    //We need java runtime version >= 1.6
    if (System.getProperty("java.version").compareTo("1.6.0") < 0) 	{
    	System.err.println("DalvaTec must be run with a 1.6.0 or higher version Java VM!");
    	System.exit(1);
    }
    
    WindowListener l = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
      	// settings is null if start-up stopped before Settings was read, so the geometry is stored
      	// only when it exists. This path does not store the activity combo value the way
      	// ExitAction does.
      	if (settings != null) {
      		settings.setBxpLocation(frame.getLocation());
      		settings.setBxpSize(frame.getSize());        
        }
        
        System.exit(0);
      }
    };
    frame.addWindowListener(l);
    // The shared frame becomes the parent JOptionPane uses for dialogs opened without a parent
    // component.
    JOptionPane.setRootFrame(frame);
    // The wait cursor stays until the full panel has been built and placed in the frame. In
    // GPS-only mode the frame is never filled or shown.
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    try {
    	// Only the first argument is checked, and only "-gps" selects GPS-only mode. Any further
    	// arguments are ignored.
    	if (args.length > 0 &&  "-gps".equals(args[0])) new DalvaTec(COMP_GPS);
    	else {
        DalvaTec mainProg = new DalvaTec();
        // local and settings are static fields filled by init(), so the logo, title and geometry
        // can only be read after the constructor returns.
        ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
        frame.setIconImage(logo.getImage());
        frame.setTitle(PROGNAME);
        frame.getContentPane().removeAll();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(mainProg, BorderLayout.CENTER);
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Location and size come from settings, which ResizeListener and the exit paths keep
        // current while the program runs.
        frame.setLocation(settings.getBxpLocation());
        frame.setSize(settings.getBxpSize());        
        frame.setVisible(true);        
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      String msg = e.getClass().getName() + ": " + e.getMessage() + '\n' + 
                   "Error while initialize the DalvaTec userinterface!";
      System.err.println(msg);
      // A failure while building the user interface is printed with its class and message, and the
      // JVM ends with status 1.
      System.exit(1);
    }
  }

  //general update of data for all tabs
  public void update() {
    // Saves all tours, rebuilds the statistics and refreshes the maintenance alarm marker. Callers
    // repaint the table themselves afterwards.
    int entry = Trace.entry(2, "DalvaTec.update()", "");

    data.saveTour();
    data.createStatistic();
    checkMaintenanceAlarms();
    Trace.exit(entry);
  }
  
  /**
   * check all maintenance alarms and if found any, set the corresponding symbol on the toolbar
   * item for maintenance
   */
  public void checkMaintenanceAlarms() {
    // TourLogsData decides whether any maintenance alarm is due. The toolbar's maintenance button
    // then shows or clears its alarm marker.
    if (data.checkMaintenanceAlarms(maintenance)) {
      toolbar.setAlarmOn(maintenanceAction);
    } else {
      toolbar.setAlarmOff(maintenanceAction);
    }
  }
  
  //set current look and feel to components    
  private void updateLookAndFeel() {
  	// Registers the skin look and feel with UIManager under a display name, so it can be chosen by
  	// class name.
  	UIManager.installLookAndFeel("Skin Look And Feel", "com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
  	
    // Skin mode applies when either the flag is set or the stored class name is the skin class,
    // and both are then made to agree. If no theme pack is configured, or loading it fails, the
    // default look and feel is stored and the flag cleared. In every case of this branch the
    // settings are saved.
    if (settings.isSkinLFEnabled() || settings.getLookAndFeel().equals("com.l2fprod.gui.plaf.skin.SkinLookAndFeel")) {
    	settings.setLookAndFeel("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
    	settings.setSkinLFEnabled(true);
    	
    	String themepack = settings.getSkinLFThemepack();
    	if (themepack.length() > 0) {
    		try {
    			SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(themepack));
        }	catch (Exception exc) {        		          
        	CreateMessages.createErrorMessage(this, PROGNAME, DalvaTec.local.getBundleStr("settings.SkinL&F.notLoad").replaceFirst("@themepack", themepack));
          settings.setLookAndFeel(UIUtils.getDefaultLookAndFeelClassName());
          settings.setSkinLFEnabled(false);
        }
      }	else {
      	settings.setLookAndFeel(UIUtils.getDefaultLookAndFeelClassName());
        settings.setSkinLFEnabled(false);
      }            
      
      settings.saveSettings();
    }           	
  	
    // UIManager.setLookAndFeel is called only when the stored class differs from the last one set.
    // currentLookAndFeel is updated before the call, so a class that failed to load is not tried
    // again on the next call.
    if (currentLookAndFeel == null || !currentLookAndFeel.equals(settings.getLookAndFeel())) {
      try {
        currentLookAndFeel = settings.getLookAndFeel();
        UIManager.setLookAndFeel(currentLookAndFeel);
        logger.info("setting look and feel to " + currentLookAndFeel);
      } catch (Exception x) {
      	CreateMessages.createErrorMessage(this, PROGNAME, DalvaTec.local.getBundleStr("settings.SkinL&F.setError"));
        x.printStackTrace();
        String msg = x.getClass().getName() + ": " + x.getMessage();
        System.err.println(msg);
      }
    }
    // Copies a new JButton's foreground colour into the TaskPane foreground key.
    // updateComponentTreeUI then applies the look and feel to this panel and all of its children.
    UIManager.put("TaskPane.foreGround", new JButton().getForeground());
    SwingUtilities.updateComponentTreeUI(this);
    validate();    
  }

  //add year to combobox2 in toolbar
  public void setSelectedYear(String year) {
    // Appends the given string as a new item of the year combo without selecting it. A year
    // already in the combo is added a second time, and if a listener is attached, the combo's
    // usual event handling applies.
    toolbar.toolbarCombo2.addItem(year);
  }

  //get selected year from combobox2 in toolbar
  public String getSelectedYear() {
    // Before the toolbar and its year combo exist, for example while init() is still running, the
    // current year from the data model is returned instead.
    if ((toolbar!=null) && (toolbar.toolbarCombo2!=null)) {
      return (String)toolbar.toolbarCombo2.getSelectedItem();
    }
    else {
      return data.getTodayYear();  //initalizing
    }  
  }
  
  /**
   * determine tourlogs data (datamodel)
   * 
   * @return tourlogs data
   */
  public static TourLogsData getTourLogsData() {
    return data;
  }  
    
  /**
   * create a new tour entry
   * 
   * @param date date of entry
   */
  public String newEntry(Calendar date) {
    // Delegates to the tour table and returns whatever string the table's newEntry returns.
    return bxpTable.newEntry(date);
  }
  
  /**
   * Look for and give back tab index
   * @param argName
   * @return index of tab
   */
  private int getTabIndex(String argName) {
  	// Linear search by title. Each tab title is compared with the localized text of the key, and
  	// the first match is returned, or -1 when the tab is closed or was never added.
  	for (int i=0; i < tabbedPane.getTabCount(); i++) {
  		if (tabbedPane.getTitleAt(i).equals(local.getBundleStr(argName))) return i;
  	}
  	
  	return -1;
  }
  
  /**
   * Switch to tab 
   *  
   * @param argName name of tab
   * @return true if tab not available
   */
  private boolean switchTab(String argName) {
  	// Returns true when the tab is missing, so callers can write "if (switchTab(x))
  	// activateTab(x)" and add the tab only when needed.
  	int idx = getTabIndex(argName);
  	if (idx>=0) {
    	tabbedPane.setSelectedIndex(idx);
    	return false;
    }
  	
  	return true;
  }
    
  /**
   * change the selection of table entries or the category/activity of the selected entries
   * 
   * @param sel selection action: 'selectAll', 'selectNone', 'addToCategory', 'removeFromCategory' or 'moveToActivity'
   */
  public void changeSelection(String sel) {  	
  	//allways switch/activate bikexperiencetab
  	if (switchTab(DalvaTec.this.TabTou)) DalvaTec.this.activateTab(DalvaTec.this.TabTou);
  	
  	// Select all and select none work without a current selection. The other three commands need
  	// at least one selected row and show an error dialog otherwise.
  	if (sel.equals(DalvaTec.selectAllAction)) {
      bxpTable.selectAll();
      return;
    } else if (sel.equals(DalvaTec.selectNoneAction)) {
      bxpTable.deselectAll();
      return;
    } else if (bxpTable.isNothingSelected()) {
    	JOptionPane.showMessageDialog(DalvaTec.this, local.getBundleStr("tableNotice1"), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    if (sel.equals(DalvaTec.addToCategoryAction)) {
    	// A null category means the dialog was cancelled, and nothing changes. The boolean passed
    	// to the table is true to add the category and false to remove it.
    	String category = selectCategory("addToCategoryLabel");
      if (category != null) bxpTable.changeSelectionCategory(category, true);
    } else if (sel.equals(DalvaTec.removeFromCategoryAction)) {
    	String category = selectCategory("removeFromCategoryLabel");
      if (category != null) bxpTable.changeSelectionCategory(category, false);
    } else if (sel.equals(DalvaTec.moveToActivityAction)) {
    	String activity = selectActivity("moveToActivityLabel");
      if (activity != null) bxpTable.moveSelectionToActivity(activity);
    }    
  }
  
  /**
   * Return a valid category name
   */
  private String selectCategory(String label) {
  	// Builds a two-part message, a label and a combo of all category names, for a confirm dialog.
  	// It returns the chosen name on OK and null on cancel or close. setSelectedIndex(0) needs at
  	// least one category name, or the combo throws an IllegalArgumentException.
  	Object[] message = new Object[2];
    JComboBox categ = new JComboBox();
    categ.setPreferredSize(new Dimension(120, 20));
    for(String category : settings.getCategoryNames()) {
    	categ.addItem(category);
    }    
    categ.setSelectedIndex(0);
    
    message[0] = new JLabel(local.getBundleStr("Category") + ":");
    message[1] = categ;
    
    int ret = JOptionPane.showConfirmDialog(DalvaTec.this, message, local.getBundleStr(label), JOptionPane.OK_CANCEL_OPTION);
    if (ret==JOptionPane.OK_OPTION) return (String)categ.getSelectedItem();
    else return null;
  }
    
  /**
   * Return a valid activity name
   */
  private String selectActivity(String label) {
    // Same pattern as selectCategory, filled with the activity names from settings, and with the
    // same need for at least one name.
    Object[] message = new Object[2];
    JComboBox activ = new JComboBox();
		activ.setPreferredSize(new Dimension(120, 20));
		for(String activity : settings.getActivityNames()) {
      activ.addItem(activity);
    }
		activ.setSelectedIndex(0);
		
    message[0] = new JLabel(local.getBundleStr("tourDialog30") + ":");
    message[1] = activ;
    
    int ret = JOptionPane.showConfirmDialog(DalvaTec.this, message, local.getBundleStr(label), JOptionPane.OK_CANCEL_OPTION);
    if (ret==JOptionPane.OK_OPTION) return (String)activ.getSelectedItem();
    else return null;
  }
  
  /**
   * Selects the tab for the given key, first appending it when it is not shown. Appending also
   * marks the tab as visible in settings and activates the panels that have activate(). Any key
   * that matches none of the branches is treated as the calendar tab.
   */
  public void activateTab(String tab) {
  	/** Activate tab, if not available set as new tab */
  	int idx = getTabIndex(tab);  	
  	if (idx == - 1) {
  		// The new tab's index is the current count, because addTab appends at the end.
  		idx = tabbedPane.getTabCount();
  		JPanel tabPanel = null; 
  		
  		if (tab.equals(TabOvw)) {
  			tabPanel = overview;
  			settings.setTabOvw(true);
  			overview.activate();
  		} else if (tab.equals(TabTou)) {
  			tabPanel = bxpTable;
  			settings.setTabTou(true);
  		} else if (tab.equals(TabWel)) {
  			tabPanel = welcome;
  			settings.setTabWel(true);
  		} else if (tab.equals(TabDia)) {
  			tabPanel = diagram;
  			settings.setTabDia(true);
  			diagram.activate();
  		} else if (tab.equals(TabSta)) {
  			tabPanel = statistic;
  			settings.setTabSta(true);
  			statistic.activate();
  		} else if (tab.equals(TabTra)) {
  			tabPanel = train;
  			settings.setTabTra(true);
  			train.activate();
  		} else if (tab.equals(TabDam)) {
  			tabPanel = cdm;
  			settings.setTabDam(true);
  		} else {
  			tabPanel = calendar;
        settings.setTabCal(true);
        calendar.activate();
  		}
  		    		
  		tabbedPane.addTab(local.getBundleStr(tab), null, tabPanel);
  		tabbedPane.setTabComponentAt(idx, UIUtils.createPaneComponent(local.getBundleStr(tab), 
        new PaneButtonAction(local.getBundleStr(tab), tabbedPane)));  		
  	}  	
  	
  	// When the tab already exists, only the selection changes, and settings and panel activation
  	// are left alone.
  	tabbedPane.setSelectedIndex(idx);
  	
  }

	/**
	 * Shows the tour table and looks up the entry with this name on the given day. It selects the
	 * entry's year and activity in the toolbar, then moves the table selection to the entry's
	 * persid. Nothing is selected when no entry matches.
	 */
	public void changeViewByDate(String name, Calendar date) {
	  if (switchTab(DalvaTec.this.TabTou)) DalvaTec.this.activateTab(DalvaTec.this.TabTou);
	  toolbar.toolbarCombo2.setEnabled(true);
	  
	  String year  = String.valueOf(date.get(Calendar.YEAR)); 
	  // The date text is built as day.month.year, with the zero-based Calendar.MONTH shifted up by
	  // one, and then passed through Utils.formatDate.
	  String datestr = Utils.formatDate(String.valueOf(date.get(Calendar.DAY_OF_MONTH)) + "." + String.valueOf(date.get(Calendar.MONTH)+1)
            															 + "." + String.valueOf(date.get(Calendar.YEAR)));
	        
	  TourEntry myEntry = data.getEntry(name, datestr);
	  if (myEntry == null) return;
	  
	  String activity = myEntry.activity;
	  
	  // setSelectedItem fires the combo's action listeners, so choosing the year and activity here
	  // runs ComboAction and refreshes statistics and table before the entry is selected. A year
	  // or activity that is not in the combo leaves that selection unchanged.
	  for (int i=0; i < toolbar.toolbarCombo2.getItemCount(); i++) {
	  	if (((String)toolbar.toolbarCombo2.getItemAt(i)).equals(year)) {
	  		toolbar.toolbarCombo2.setSelectedItem(toolbar.toolbarCombo2.getItemAt(i));
	  		break;
	  	}
	  }
	  for (int i=0; i< toolbar.toolbarCombo.getItemCount(); i++) {
	  	if (((String)toolbar.toolbarCombo.getItemAt(i)).equals(activity)) {
	  		toolbar.toolbarCombo.setSelectedItem(toolbar.toolbarCombo.getItemAt(i));
	  		break;
	  	}
	  }
	  
	  bxpTable.moveToSelection(myEntry.persid);
	}

	/**
	 * Same steps as changeViewByDate, but the year, activity and table key are given directly
	 * instead of being found through an entry lookup.
	 */
	public void changeViewByKey(String year, String argActivity, int key) {
	  if (switchTab(DalvaTec.this.TabTou)) DalvaTec.this.activateTab(DalvaTec.this.TabTou);
	  toolbar.toolbarCombo2.setEnabled(true);
	        
	  for (int i=0; i < toolbar.toolbarCombo2.getItemCount(); i++) {
	  	if (((String)toolbar.toolbarCombo2.getItemAt(i)).equals(year)) {
	  		toolbar.toolbarCombo2.setSelectedItem(toolbar.toolbarCombo2.getItemAt(i));
	  		break;
	  	}
	  }
	  for (int i=0; i< toolbar.toolbarCombo.getItemCount(); i++) {
	  	if (((String)toolbar.toolbarCombo.getItemAt(i)).equals(argActivity)) {
	  		toolbar.toolbarCombo.setSelectedItem(toolbar.toolbarCombo.getItemAt(i));
	  		break;
	  	}
	  }
	  
	  bxpTable.moveToSelection(key);
	}
	
	/**
	 * Selects the row only when it is visible in the current view: the activity must equal the
	 * settings' current activity, or that activity must be "all activities", and the year must
	 * equal the toolbar's year or "all years". In every other case the call does nothing.
	 */
	public void selectByKey(String year, String argActivity, int key) {
		/** Only select an item in bxpTable, if relevant for display */	
	  if (!settings.getActActivity().equals(argActivity) && !settings.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
	  	return;
	  }	  
	  
	  String actYear = getSelectedYear();  
	  if (!actYear.equals(year) && !actYear.equals(local.getBundleStr("reportAllYears"))) {
	  	return;
	  }
	        
	  bxpTable.selectItem(key);
	}
	
	public void deselectAll() {
		bxpTable.deselectAll();
	}
	
	/**
	 * Accepts either a plain year or dotted text. For text shaped like DD.MM.YYYY, only the part
	 * after the last '.' is matched against the year combo. pos > 0 means a leading '.' is not
	 * stripped.
	 */
	public void changeView(String year, String cmd) {
	  if (switchTab(DalvaTec.this.TabTou)) DalvaTec.this.activateTab(DalvaTec.this.TabTou);

	  String tmpyear = year.trim();
	  int pos = tmpyear.lastIndexOf("."); 
	  if (pos > 0) tmpyear = tmpyear.substring(pos+1, tmpyear.length());
	  
	  toolbar.toolbarCombo2.setEnabled(true);
	  for (int i=0; i < toolbar.toolbarCombo2.getItemCount(); i++) {
	  	if (((String)toolbar.toolbarCombo2.getItemAt(i)).equals(tmpyear)) {
	  		toolbar.toolbarCombo2.setSelectedItem(toolbar.toolbarCombo2.getItemAt(i));
	  		break;
	  	}
	  }
	  
	  // A non-empty cmd moves the selection to that entry and passes the unstripped year text. A
	  // null or empty cmd selects the last row instead.
	  if ((cmd!=null) && (cmd.length() > 0)) bxpTable.moveToSelection(cmd, year);
	  else bxpTable.moveSelectionToBottom();
	}
    
  /**
   * Handles events from the data manager event service. Only events whose source's simple class
   * name is "DalvaTec" are processed, whatever package that class is in. All exceptions are
   * caught and printed so that a failing event does not reach the publisher.
   */
  public void bXpCdmEventOccurred(BxpCdmEvent e) {  	
  	// The simple name is cut from the fully qualified class name of the event source. For a nested
  	// or anonymous class it keeps the '$' part, so such a source never equals "DalvaTec".
  	String className = e.getSource().getClass().getName();
  	className = className.substring(className.lastIndexOf(".")+1);
  	
    try  { 
      //tour events: 1005 publishes a Tour, 1001 a CdmTourEdit
      if ((e.getID() == 1001) || (e.getID() == 1005)) {
        // Events 1001 and 1005 from any other source class are ignored completely; the else-if
        // below is not reached for them either.
        if (className.equals("DalvaTec")) {              	
	        System.out.println("Event: " + e.paramString());
	        
	        Tour cdeTour;
	        // Event 1005 carries the Tour itself, and 1001 a CdmTourEdit that wraps it. Any other
	        // id from a DalvaTec source triggers a device import instead.
	        if (e.getID() == 1005) cdeTour = (Tour)e.getPublisher();
	        else  cdeTour = ((CdmTourEdit)e.getPublisher()).getTour();
	        
	        // The incoming tour's key is looked up among the entries registered through editTour.
	        // A hit means the tour replaces an existing entry; a miss means it is imported as a
	        // new entry.
	        TourEntry last = getEditKey(cdeTour.getKey());
	        boolean updateProfilOnly = false;
	        // A profile-only mode is switched on when the configured first name equals a fixed
	        // literal and the last name contains a fixed substring after its first character. In
	        // this mode only the entry's profile reference is changed.
	        if (settings.getBikerFirstname().equals("Max") && settings.getBikerLastname().indexOf("uster") > 0) updateProfilOnly = true;  
	        if (last != null) {	        	
	        	//transfer new data        				    		    			    		
						TourEntry actEntry = new TourEntry(last);
						
						// In profile-only mode, a tour with a non-empty export file name shows a
						// notice, then sets the profile from that name, saves, refreshes and
						// returns. The entry keeps its old data when it already has a profile. A
						// tour without an export file name changes nothing, but still reaches the
						// update and notice below.
						if (updateProfilOnly) {
  	        	if (cdeTour.getExportFileName()!=null && cdeTour.getExportFileName().length()>0) {
  	      		  JOptionPane.showMessageDialog(this, local.getBundleStr("noticeUpdate5"), "Info", JOptionPane.INFORMATION_MESSAGE);
  	      		  if (actEntry.profile != null && actEntry.profile.length() != 0) return;
  	      		  actEntry.profile = Utils.extractUniversalAddress(cdeTour.getExportFileName());
  	      		  data.changeEntry(last, actEntry);  	      			
  	      		  update();
  	      		  bxpTable.repaint();
  	      		  return;
  	        	}
  	      	} else {			    							    		    		
							// Outside profile-only mode, the copy is refilled from the tour using
							// the configured equipments and then swapped in for the stored entry.
							// The original entry object is left unmodified.
							new TourEntryImport(actEntry).updateHACTur(cdeTour, settings.getEquipments());
							data.changeEntry(last, actEntry);														    					    		  
						}
						
						// update() saves the tours and rebuilds the statistics before the table
						// repaints. The notice then shows the date of the updated copy.
						update();
						bxpTable.repaint();		        
						
						JOptionPane.showMessageDialog(this, local.getBundleStr("noticeUpdate1") + " " + actEntry.date + " " + local.getBundleStr("noticeUpdate2"), "Info", JOptionPane.INFORMATION_MESSAGE);
	        	return;
	        }
	        
					//try to import new entry	        	
					TourEntry tour = new TourEntry();
	        // The default equipment is the first configured equipment name, or a fixed literal
	        // when none is configured.
	        String equipDef = "Mountainbike";
	        if (settings.getEquipment().size() > 0) equipDef = settings.getEquipment().elementAt(0);
	      	
	        TourEntryImport tourEntryImport = new TourEntryImport(tour);	        	
	        // The third area value and the whole area value array are both passed to the import. A
	        // return value of 0 is the only result the code below treats as a successful import.
	        int ret = tourEntryImport.importHACDat(cdeTour, equipDef, data.getAreaVal()[2], settings.getEquipments(), data.getAreaVal());    
			    	    
	        // In profile-only mode, a successful import is not added as a new entry; only the
	        // profile is handed to data.updateProfil. A tour without an export file name is
	        // dropped without any notice. For event 1005 the closing notice is skipped.
	        if (updateProfilOnly && ret == 0) {
	        	if (cdeTour.getExportFileName()==null || cdeTour.getExportFileName().length()==0) return;
	        	tour.profile = Utils.extractUniversalAddress(cdeTour.getExportFileName());        	
	        	data.updateProfil(tourEntryImport.getEntry());
	        	
	        	update();
						bxpTable.repaint();
						
						if (e.getID() != 1005) JOptionPane.showMessageDialog(this, local.getBundleStr("noticeUpdate5"), "Info", JOptionPane.INFORMATION_MESSAGE);
	        	return;
	        } 
	        
	        // Success needs both a return value of 0 and data.newEntry accepting the entry. Any
	        // other combination only shows the failure notice and changes nothing.
	        if (ret == 0 && data.newEntry(tourEntryImport.getEntry(), true)) {		        	
						update();
						bxpTable.repaint();
	
		        JOptionPane.showMessageDialog(this, local.getBundleStr("noticeUpdate3"), "Info", JOptionPane.INFORMATION_MESSAGE);
	        } else {
	        	JOptionPane.showMessageDialog(this, local.getBundleStr("noticeUpdate4"), "Info", JOptionPane.INFORMATION_MESSAGE);
	        }	        
        }
      }	else if (className.equals("DalvaTec")) {
     		// Any other event id from a source named DalvaTec starts a device import through the
     		// data manager. graphBarrier is set first, and the views refresh only when the import
     		// returns true.
     		data.graphBarrier = true;     
        if (data.importCCDevice(cdm)) {            
          update();
					bxpTable.repaint();                     
				}
      }
    }	catch(Exception x) {
    	x.printStackTrace();
     	String msg = x.getClass().getName() + ": " + x.getMessage();
      System.err.println(msg);
    }     
  }  
  
  /**
   * Remembers the entry under a tour key, so a later event 1001 or 1005 with that key updates it
   * instead of adding a new one. A second call with the same key replaces the first entry. Nothing
   * in this class ever removes entries from cdmedit.
   */
  public void editTour(TourEntry last, String key) {
  	cdmedit.put(key, last);
  }
  
  /**
   * Returns null when no entry has been registered for the key.
   */
  public TourEntry getEditKey(String id) {
		return cdmedit.get(id);		
	} 

  /**
   * Forwards mouse clicks to hac4_mouseClicked of the panel given at construction.
   */
  class DalvaTec_mouseAdapter extends MouseAdapter {
    DalvaTec adapter;

    DalvaTec_mouseAdapter(DalvaTec adapter) {
      this.adapter = adapter;
    }

    public void mouseClicked(MouseEvent e) {
      adapter.hac4_mouseClicked(e);
    }
  }

  /**
   * Only a click at exactly (0,0) of the listened component starts the device import. The import's
   * result does not trigger an update or repaint here.
   */
  void  hac4_mouseClicked(MouseEvent e) {
    if ((e.getX() == 0) && (e.getY() == 0)) {
      data.graphBarrier = true;
      data.importCCDevice(cdm);
    }
  }

  /**
   * Creates the data manager when it is missing; an exception during creation is only printed. It
   * then shows the data manager tab, adding it when it is closed.
   */
  public void callCDM() {
    try {
    	if (cdm == null) cdm = new DataManager(touchOptimized);
    } catch(Exception ex) {
      System.err.println("Exception: " + ex);      
    }
    
    if (switchTab(DalvaTec.this.TabDam)) DalvaTec.this.activateTab(DalvaTec.this.TabDam);
  }
  
  /**
   * Also returns true when the tab is missing and no tab is selected, because both indexes are
   * then -1.
   */
  public boolean isTabActive(String argTab) {
  	if (tabbedPane.getSelectedIndex()==getTabIndex(argTab)) return true;
  	else return false;
  }

  /**
   * Shows the train tab, adding it first if needed, and lets the train panel select the given
   * date.
   */
  public void callTrainPlan(Calendar date) {
    if (switchTab(DalvaTec.this.TabTra)) DalvaTec.this.activateTab(DalvaTec.this.TabTra);
    train.selectByDate(date);
  }
  
  /**
   * Adds or selects the data manager tab without checking cdm first. The file is then opened
   * through it only when cdm exists.
   */
  public void callOpenAction() {
  	activateTab(TabDam);
  	if (cdm!=null) cdm.fileOpenAction();
  }
  
  /**
   * Shows the settings dialog, then rebuilds the activity and category combos from the new
   * settings while keeping each category's checked state. Listeners are removed and table updates
   * suppressed during the rebuild, so ComboAction does not run on half-filled combos. OK refreshes
   * everything through update(); Cancel only updates the statistic model.
   */
  public void settingsAction() {
  	int entry = Trace.entry(2, "OptionsAction.executeAction()", "");
  	
    boolean ret = UIUtils.callSettingsDialog(this, null);
    bxpTable.suppressUpdate();
    
    boolean updateNecc = true;
    toolbar.toolbarCombo.removeActionListener(toolbarAction1);
    toolbar.toolbarCombo3.removeActionListener(toolbarAction3);
    toolbar.toolbarCombo.removeAllItems();
    toolbar.toolbarCombo3.removeAllItems();
    // Unlike init(), this appends the "all activities" entry after the activities. updateNecc
    // stays true only if data.showActivity returns false for every listed activity. In that case
    // the current activity falls back to the settings' default below.
    for(String actAct : settings.getActivityNames()) {                
      //Add all independent activities to combo box
      toolbar.toolbarCombo.addItem(actAct);
      if (data.showActivity(actAct)) updateNecc = false;
    }
    toolbar.toolbarCombo.addItem(local.getBundleStr("reportAllActivities"));
  
    boolean actState = true;
    // The "all categories" entry keeps its previous checked state, and is checked when the map has
    // no entry for it.
    if (data.getActCategories().containsKey(local.getBundleStr("reportAllCategories"))) {
    	actState = data.getActCategories().get(local.getBundleStr("reportAllCategories")).booleanValue();
    }
    
    boolean changed = false;
    //allways add allCategories option for consistency
    toolbar.toolbarCombo3.addItem(new CheckComboStore(local.getBundleStr("reportAllCategories"), actState));
    
    for(String actCat : settings.getCategoryNames()) {	  
    	actState = true;
      changed = false;
      // Known categories keep their state from the map. New categories are added to the map as
      // checked.
      if (data.getActCategories().containsKey(actCat)) {
      	actState = data.getActCategories().get(actCat).booleanValue();
      } else {
      	data.getActCategories().put(actCat, Boolean.TRUE);
        changed = true;
      }
      toolbar.toolbarCombo3.addItem(new CheckComboStore(actCat, actState));    	
      if (!changed && !updateNecc) updateNecc = changed;
    }    	   
  
    // Here the data model's activity and TourEntry.mainactivity are reset to the settings' default
    // activity.
    if (updateNecc) {
      //current activity is not available, so use the default activity of the settings
      data.setActActivity(settings.getActActivity());  //set global activity
      TourEntry.mainactivity = settings.getActActivity();
    }      
    TourEntry.bikerWeight = settings.getBikerWeight();
  
    // The activity is reselected before the listener is attached again, so this selection does not
    // run ComboAction. The category combo goes back to index 0, the "all categories" entry.
    toolbar.toolbarCombo.setSelectedItem(data.getActActivity());
    toolbar.toolbarCombo.addActionListener(toolbarAction1);
    toolbar.toolbarCombo3.setSelectedIndex(0);
    toolbar.toolbarCombo3.addActionListener(toolbarAction3);
    
    train.repaint();
    bxpTable.createEquipValues();
    
    bxpTable.unSuppressUpdate();
    
    // ret is the dialog's result: true runs the full refresh, false refreshes only the statistic
    // model.
    if (ret) {
      //OK-Button -> show all panels
      bxpTable.repaint();
      update();
      Trace.out(3, entry, "changes updated");
    }
    else {
      //Cancel-Button -> show only statistic panel
      statistic.getModel().update();
      Trace.out(3, entry, "diagrams updates only");
    }
    Trace.exit(entry);
  }
  
  /**
   * Delegates to the tour table, passing this panel and the localizer, with null for the other
   * three arguments.
   */
  public void callGPSViewer() {
  	bxpTable.showGPSTracks(this, null, null, null, local);
  }
  
	/**
	 * Asks for a file in the configured profile directory, with chooser filter slot 5 and the
	 * profile extension. On approval it stores the canonical path as the new profile directory and
	 * lets the table show the profile; read errors are shown in an error dialog.
	 */
	public void showProfil() {
		String profilname = "";
		BxpFileChooser chooser = new BxpFileChooser(settings.getProfileDir());
		BxpPanel.createExtChooser(chooser, 5, settings.getProfileExt());
		
		if (chooser.showOpenDialog(this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
        profilname = chooser.getSelectedFile().getCanonicalPath();
        settings.setProfileDir(profilname);
      }
      catch(IOException e) {
      	// If the canonical path cannot be resolved, this error is shown and profilname stays
      	// empty, and showProfile is still called with it.
      	JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound") + ": " + chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE);
      }
			
      try {
      	bxpTable.showProfile(this, profilname, local);
      } catch (Exception e) {
      	JOptionPane.showMessageDialog(this, local.getBundleStr("errorRead") + ": " + chooser.getSelectedFile().getName() + ": " + e, "Error", JOptionPane.ERROR_MESSAGE);
      }      
    }
	}
	
	/**
	 * Dialog for recomputing chosen fields of existing tours. The user picks a year (index 0 means
	 * all years), an activity ("all" means every activity) and one checkbox per field. On OK,
	 * data.updateFields does the work under a progress bar and returns an HTML report that is
	 * shown afterwards.
	 */
	private void updateFields() {
		Object[] message = new Object[1];
				
    //Set activities
    JComboBox activ = new JComboBox();
    activ.setPreferredSize(new Dimension(120, 20));
    for (int i = 0; i < settings.getActivities().size(); i++) {      
    	Activity act = settings.getActivities().elementAt(i);
    	activ.addItem(act.getName());
    }
    activ.addItem(local.getBundleStr("reportAllActivities"));
    if (data.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
      activ.setSelectedItem(local.getBundleStr("reportAllActivities"));
    } else {
      activ.setSelectedItem(data.getActActivity());
    }    

    JComboBox years = new JComboBox();
    years.setPreferredSize(new Dimension(120, 20));
    // The reportYears entry at index 0 means all years. It is preselected when the toolbar shows
    // all years; otherwise the toolbar's year is preselected.
    years.addItem(local.getBundleStr("reportYears"));
    
    for (int i = 0; i < data.getYears().size(); i++){
      years.addItem(data.getYears().elementAt(i));
    }
    
    if (!getSelectedYear().equals(local.getBundleStr("reportAllYears"))) {
    	years.setSelectedItem(getSelectedYear());
    } else {
    	years.setSelectedIndex(0);
    }
    
    JCheckBox dst = new JCheckBox(local.getBundleStr("DST"));
    JCheckBox hm = new JCheckBox(local.getBundleStr("HM"));
    JCheckBox maxhm = new JCheckBox(local.getBundleStr("view.mountain"));    
    JCheckBox tm = new JCheckBox(local.getBundleStr("TM"));
    JCheckBox temp = new JCheckBox("AV " + local.getBundleStr("Temp"));
    JCheckBox avcc = new JCheckBox("AV " + local.getBundleStr("CC"));
    JCheckBox hf = new JCheckBox("AV " + local.getBundleStr("HF"));
   	JCheckBox maxhf = new JCheckBox("MAX " + local.getBundleStr("HF"));
   	JCheckBox avpower = new JCheckBox("AV " + local.getBundleStr("reportPow"));
   	JCheckBox recoveryPulse = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.RecHF"));
   	   	    	
    // Two 120 px columns with a 1 dlu gap. Rows alternate between content rows and spacers, with a
    // 10 dlu gap after the activity row. Components therefore sit on the odd rows 1 to 13, and the
    // notice spans all three columns on row 15.
    FormLayout layout = new FormLayout("left:120px:grow, 1dlu, left:120px:grow",
  	      "pref, 1dlu, pref, 10dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu");
		CellConstraints cc = new CellConstraints();
    JPanel panel = new JPanel(layout);
    panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("updateInput")));
    
    panel.add(new JLabel(local.getBundleStr("reportYear")), cc.xy(1, 1));
    panel.add(years, cc.xy(3, 1));
    panel.add(new JLabel(local.getBundleStr("reportActivity")), cc.xy(1, 3));
    panel.add(activ, cc.xy(3, 3));
   	panel.add(dst, cc.xy(1, 5));
   	panel.add(hm, cc.xy(1, 7));
   	panel.add(maxhm, cc.xy(1, 9));
    panel.add(tm, cc.xy(1, 11));        
   	panel.add(maxhf, cc.xy(1, 13));
   	
   	panel.add(temp, cc.xy(3, 5));
  	panel.add(avcc, cc.xy(3, 7));
  	panel.add(hf, cc.xy(3, 9));
  	panel.add(avpower, cc.xy(3, 11));
  	panel.add(recoveryPulse, cc.xy(3, 13));
  	panel.add(Utils.createLabel(local.getBundleStr("updateNotice"), Color.black), cc.xyw(1, 15, 3));
    
    message[0] = panel;
        
	int ret = JOptionPane.showConfirmDialog(this, message, local.getBundleStr("updateLabel"), JOptionPane.OK_CANCEL_OPTION);
    if (ret == JOptionPane.OK_OPTION)
    {
    	Object[] message2 = new Object[1];    	
    	
    	// The progress bar is placed at the frame's top-left corner, with fixed sizes.
    	BxpProgressBar progressBar = new BxpProgressBar(this, (int)frame.getBounds().getX(), (int)frame.getBounds().getY(), 
  			local.getBundleStr("noticeWait"), "0 %", null, 400, 60, 350, 15);
    	    	
      String selYear = (String)years.getSelectedItem();
    	String selAct  = (String)activ.getSelectedItem();
    	
    	// Empty strings are passed to updateFields for "all years" and "all activities".
    	if (selYear.equals(local.getBundleStr("reportYears"))) selYear = "";
    	if (selAct.equals(local.getBundleStr("reportAllActivities"))) selAct = "";
    	    	
    	String htmlresult = data.updateFields(progressBar, selYear, selAct, dst.isSelected(), hm.isSelected(), maxhm.isSelected(), tm.isSelected(), 
      		temp.isSelected(), avcc.isSelected(), hf.isSelected(), maxhf.isSelected(), avpower.isSelected(), recoveryPulse.isSelected());
    	
    	progressBar.disposeProgressBar();
    	
    	// A non-empty report leads to saving the tours, rebuilding statistics and equipment
    	// values, and moving the selection to the last row. A null or empty report shows the
    	// updateResult0 text and saves nothing.
    	if (htmlresult != null && htmlresult.length() > 0) {      
	    	JScrollPane pane = new JScrollPane(new JLabel(htmlresult));
	    	                
		    // A report longer than 600 characters gets a fixed 200 by 400 scroll area. Shorter
		    // reports use the label's preferred size.
		    if (htmlresult.length() > 600) pane.setPreferredSize(new Dimension(200, 400));	        
		    message2[0] = pane;      
		    
		    data.saveTour();
		  	data.createStatistic();
		  	bxpTable.createEquipValues();
		  	bxpTable.moveSelectionToBottom();
    	}
		  else message2[0] = Utils.createLabel(local.getBundleStr("updateResult0"), Color.black);
		        
        JOptionPane.showMessageDialog(this, message2, local.getBundleStr("updateLabel"), JOptionPane.INFORMATION_MESSAGE);
    }
	}
        

/******************************************************************************
 * Actions for dynamic menu
 ******************************************************************************/
	private Action[]  defaultActions = {
	                         new SyncAction(),
	                         new SyncGPSAction(),
	                         new HacAction(),
	                         new ProfilAction(),
	                         new DeleteAction(),
	                         new OptionsAction(),
	                         new SyncWebAction(),
			                 	     new ReportAction(report1Action),
				                     new ReportAction(report2Action),
				                     new ReportAction(report3Action),
				                     new ReportAction(report4Action),
				                     new ReportAction(report5Action),
				                     new ReportAction(report6Action),
				                     new ReportAction(report7Action),
				                     new ReportAction(report8Action),
				                     new ReportAction(report9Action),
				                     new ReportAction(report10Action),
				                     new ReportAction(report11Action),
				                     new ReportAction(report12Action),
				                     new ReportAction(report13Action),
				                     new ReportAction(report14Action),
				                     new ReportAction(report15Action),
				                     new ReportAction(report16Action),
				                     new ReportAction(report17Action),
				                     new FormatAction(),
				                     new AboutAction(),
				                     new HTMLAction(),
				                     new PowerAction(),
				                     new HelpAction(),
				                     new TrainAction(),
				                     new LogAction(),
				                     new NextAction(),
				                     new PrevAction(),
				                     new MaintenanceAction(),
				                     new ReportAction(report18Action),
				                     new ReportAction(report19Action),
				                     new GpsAction(),
				                     new UpdateAction(),
				                     new TabAction(tab1Action),
				                     new TabAction(tab2Action),
				                     new TabAction(tab3Action),
				                     new TabAction(tab4Action),
				                     new TabAction(tab5Action),
				                     new TabAction(tab6Action),
				                     new TabAction(tab7Action),
				                     new PlanningAction(),
				                     new OpenAction(),
				                     new SaveAction(),
				                     new ViewerAction(),
				                     new BrowserAction(),
				                     new NewAction(),
				                     new TabAction(tab0Action),
				                     new ReportAction(report20Action),
				                     new ReportAction(report21Action),
				                     new SelectAction(selectAllAction),
				                     new SelectAction(selectNoneAction),
				                     new SelectAction(addToCategoryAction),
				                     new SelectAction(removeFromCategoryAction),
				                     new SelectAction(moveToActivityAction),
				                     new ExitAction()
  };	                    
		
	/**
	 * base class for all menu and toolbar actions 
	 */
      
	class BxpAction extends AbstractAction {
    
    private static final long serialVersionUID = 4056088877097654755L;

    /**
     * The action string becomes Action.NAME, which is the key in the commands table and the name
     * that menu and toolbar items are looked up by.
     */
    BxpAction(String action) {
      super(action);
    }

    /**
     * Runs executeAction inside a trace entry. Any exception is printed and Trace.resetValues() is
     * called, because the Trace.exit for this entry is skipped on that path.
     */
    public void actionPerformed(ActionEvent ae) {
    	try {
	      int traceEntry = Trace.entry(1, "BxpAction.actionPerformed()", ae.getActionCommand());
	      executeAction(ae);
	      Trace.exit(traceEntry);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		Trace.resetValues();
    	}
    }
    
    /**
     * Does nothing by default; each subclass overrides it with its own command.
     */
    public void executeAction(ActionEvent ae) {
    }
  }

	/**
	 * options action 
	 */	
	class OptionsAction extends BxpAction {
  	private static final long serialVersionUID = 4056080577097654755L;
    
    OptionsAction() {
      super(optionsAction);
    }

    public void executeAction(ActionEvent ae) {
    	settingsAction();
    }
  }	  
	
	/**
	 * maintenance action
   */	
  class MaintenanceAction extends BxpAction {
  	private static final long serialVersionUID = 2762882160609596902L;
    
    MaintenanceAction() {
      super(maintenanceAction);
    }

    public void executeAction(ActionEvent e) {      
      // Once the maintenance dialog has returned, alarms are checked again, and the calendar is
      // repainted when it is the selected tab.
      MaintenanceDialog dialog = new MaintenanceDialog(local, maintenance, settings, data);
      dialog.getUserInput();      
      checkMaintenanceAlarms();
      if (tabbedPane.getSelectedIndex() == getTabIndex(DalvaTec.this.TabCal)) DalvaTec.this.calendar.repaint();      
    }
  }
  
	/**
	 * planning action
   */	
  class PlanningAction extends BxpAction {
  	private static final long serialVersionUID = 2762882160616106902L;
    
    PlanningAction() {
      super(planningAction);
    }

    public void executeAction(ActionEvent e) {
      // Once the planning dialog has returned, the calendar is repainted when it is the selected
      // tab, like after the maintenance dialog.
      PlanningDialog dialog = new PlanningDialog(local, planning, DalvaTec.this, touchOptimized);
      dialog.getUserInput();      
      if (tabbedPane.getSelectedIndex() == getTabIndex(DalvaTec.this.TabCal)) DalvaTec.this.calendar.repaint();
    }
  }
  
	/**
	 * log action
   */	
  class LogAction extends BxpAction {
    private static final long serialVersionUID = -256172903212313064L;
    
    LogAction() {
      super(logAction);
    }

    public void executeAction(ActionEvent e) {
    	/* SHOW LOGGING WINDOW */
      JMenuItem jmi = menubar.getItemByName(logAction);
      // The selected state of the log menu item decides whether the log window is shown or hidden.
      // setItemSelected then writes the same state back to the menubar.
      if (jmi.isSelected()) {
        menubar.setItemSelected(logAction, true);
        rso.setVisible(true);
      } else {
        menubar.setItemSelected(logAction, false);
        rso.setVisible(false);
      }
    }
  }
	
  /**
   * sync action
   */  
	class SyncAction extends BxpAction {
    private static final long serialVersionUID = -1310432651888739833L;
    
    SyncAction() {
      super(syncAction);
    }

    /**
     * With a data manager present, sync runs from its tab, which is added if closed. Without one,
     * tours are imported serially through the data model using the activity and category from
     * settings, and the views refresh only when that import returns true.
     */
    public void executeAction(ActionEvent e) {
      if (cdm != null) {      	
      	if (switchTab(DalvaTec.this.TabDam)) DalvaTec.this.activateTab(DalvaTec.this.TabDam);
      	cdm.jMenuItemSyncCC_actionPerformed(e);
      } else {
        TourEntry.mainactivity = settings.getActActivity();
        TourEntry.maincategory = settings.getActCategory();
				if (data.importHACDatSerial()) {
					update();                  			                    
	      	bxpTable.repaint();
				}
      }
    }
  }
	
	class SyncGPSAction extends BxpAction {
	  private static final long serialVersionUID = -1310432626108739833L;
	  
	  SyncGPSAction() {
	    super(syncGPSAction);
	  }

	  /**
	   * Reads the track file names from the GPS device and imports them, with a wait cursor set
	   * for the duration.
	   */
	  public void executeAction(ActionEvent e) {
	  	TourLogsData.ImportResult result;
	  	
	  	DalvaTec.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	  	
	  	GPSEdgeDevice gpsAction = new GPSEdgeDevice(DalvaTec.syncGPSAction, "", local, settings, null, null, null, touchOptimized);
	 	  Vector<String> tracks = gpsAction.getFilenames(false);
	 	  // An empty list only shows an error dialog; the import and the info box below still run
	 	  // with that empty list.
	 	  if (tracks.size()==0) {
	 	  	JOptionPane.showMessageDialog(DalvaTec.this, local.getBundleStr("tableNotice9"), "Error", JOptionPane.ERROR_MESSAGE);
	 	  }	 	  
	 	  
			// The info box shows the ImportResult counts numImp, numIgn and numUpd with their
			// bundle texts. The views refresh only when okstatus is true.
			result = data.importTracks(tracks);				
			InfoBox info = new InfoBox();
			info.setParent(DalvaTec.getFrame());
			info.showInfoBox(""+result.numImp+" "+local.getBundleStr("noticeNew1")+"  ("+result.numIgn+" "+local.getBundleStr("noticeNew2")+", "+result.numUpd+" "+local.getBundleStr("noticeNew3")+")");
			if (result.okstatus) {  			
				update();
				bxpTable.repaint();
			}
	 	  
	 	  DalvaTec.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	  }
	}
	
	class SyncWebAction extends BxpAction {
	  private static final long serialVersionUID = -1312232626108739833L;
	  
	  SyncWebAction() {
	    super(syncWebAction);
	  }

	  public void executeAction(ActionEvent e) {	  	
	    // The web sync receives the tour data and the syncGPS action string.
	    HTTPDevice webAction = new HTTPDevice(local, settings, DalvaTec.this, touchOptimized);
	    
	    webAction.syncTours(data, syncGPSAction);
	  }
	}
	
	/**
	 * hac action
   */	
  class HacAction extends BxpAction {
	    private static final long serialVersionUID = 5301928306401945789L;
	    
	    HacAction() {
	      super(hacAction);
	    }
	
	    public void executeAction(ActionEvent e) {
	      callCDM();	            
	    }
	  }

	/**
	 * profil action
   */	
  class ProfilAction extends BxpAction {
    private static final long serialVersionUID = -7752064139432069868L;
    
    ProfilAction() {
      super(profilAction);
    }

    public void executeAction(ActionEvent e) {
      showProfil();
    }
  }
  
  /**
   * gps action
   */	
  class GpsAction extends BxpAction {
  	private static final long serialVersionUID = 8572834413516144485L;
    
  	GpsAction() {
      super(gpsAction);
    }

    public void executeAction(ActionEvent e) {
      callGPSViewer();
    }
  }
  
  /**
   * viewer action
   */	
  class ViewerAction extends BxpAction {
  	private static final long serialVersionUID = 8599114413516144485L;
    
  	ViewerAction() {
      super(viewerAction);
    }

    public void executeAction(ActionEvent e) {
    	// The picture manager opens on default.xml in the data directory and is shown right away.
    	PictureManager viewer = new PictureManager(local, settings, settings.getDataDirectory() + File.separator + "default.xml", touchOptimized);
      viewer.setVisible(true);
    }
  }
  
  /**
   * browser action
   */	
  class BrowserAction extends BxpAction {
  	private static final long serialVersionUID = 8599101013516144485L;
    
  	BrowserAction() {
      super(browseAction);
    }

    public void executeAction(ActionEvent e) {
    	// The TourTree constructor is called only for what it does itself; the object is not kept.
    	new TourTree(settings.getDataDirectory(), local, settings, touchOptimized);
    }
  }
  
  /**
   * about action
   */	
  class AboutAction extends BxpAction {
    private static final long serialVersionUID = -2431753885652847294L;
    
    AboutAction() {
      super(aboutAction);
    }
    
    public void executeAction(ActionEvent e) {      
      /* SHOW ABOUT DIALOG */
      new AboutBox(DalvaTec.this, local.getBundleStr("noticeDesc"), settings);
    }
  }
  
	/**
	 * next year action
   */	
  class NextAction extends BxpAction {
    private static final long serialVersionUID = 7405893868126932809L;
    
    NextAction() {
      super(nextAction);
    }

    public void executeAction(ActionEvent ae) {
    	// Does nothing while the overview, statistics, calendar or train tab is selected, or when
    	// "all years" is chosen.
    	if ((tabbedPane.getSelectedIndex()==getTabIndex(DalvaTec.this.TabOvw)) || (tabbedPane.getSelectedIndex()==getTabIndex(DalvaTec.this.TabSta)) || 
    			(tabbedPane.getSelectedIndex()==getTabIndex(DalvaTec.this.TabCal)) || (tabbedPane.getSelectedIndex()==getTabIndex(DalvaTec.this.TabTra))) return;
    	String actYear = (String)toolbar.toolbarCombo2.getSelectedItem();
      if (actYear.equals(local.getBundleStr("reportAllYears"))) return;
      
      // Picks the first year in the data's list that compares greater than the selected year as a
      // string. With an ascending list Y-1, Y, Y+1 and Y selected, that is Y+1. With the last year
      // selected, nothing happens.
      for (int i=0; i < data.getYears().size(); i++) {
      	if (actYear.compareTo(data.getYears().elementAt(i)) < 0) {
        	// Selecting the item also fires ComboAction on the year combo, so statistics and table
        	// are rebuilt there as well as here.
        	toolbar.toolbarCombo2.setSelectedItem(data.getYears().elementAt(i));
          data.createStatistic();
          bxpTable.repaint();
          bxpTable.moveSelectionToBottom();
          break;
        }
      }      
    }
  }
  
  /**
	 * previous year action
   */	
  class PrevAction extends BxpAction {
  	private static final long serialVersionUID = -8840664259877965326L;
    
  	PrevAction() {
      super(prevAction);
    }

    public void executeAction(ActionEvent ae) {
    	if ((tabbedPane.getSelectedIndex()==getTabIndex(DalvaTec.this.TabOvw)) || (tabbedPane.getSelectedIndex()==getTabIndex(DalvaTec.this.TabSta)) || 
    			(tabbedPane.getSelectedIndex()==getTabIndex(DalvaTec.this.TabCal))|| (tabbedPane.getSelectedIndex()==getTabIndex(DalvaTec.this.TabTra))) return;
			String actYear = (String)toolbar.toolbarCombo2.getSelectedItem();
      if (actYear.equals(local.getBundleStr("reportAllYears"))) return;
      
      // Scans from the end of the list for the first year that compares lower. With Y-1, Y, Y+1
      // and Y selected, that is Y-1. Unlike NextAction, it does not move the table selection to
      // the last row.
      for (int i=data.getYears().size()-1; i >= 0; i--) {
      	if (actYear.compareTo(data.getYears().elementAt(i)) > 0) {          	
        	toolbar.toolbarCombo2.setSelectedItem(data.getYears().elementAt(i));
          data.createStatistic();
          bxpTable.repaint();
          break;
        }
      }
    }
  }
  
  /**
   * tab change action, enables or disables the toolbar controls for the selected tab
   */
  class PaneAction implements ChangeListener {
  	/**
  	 * Next and previous are enabled only on the tour table and diagram tabs. The year combo is
  	 * enabled there and on any tab without its own branch, such as the welcome tab. The data
  	 * manager tab disables every toolbar control, and the overview branch leaves the category
  	 * combo as it was.
  	 */
  	public void stateChanged(ChangeEvent e) {
	    int idx = ((JTabbedPane)e.getSource()).getSelectedIndex();
	    
	    if (idx==getTabIndex(TabTou)) {	    
	    	toolbar.next.setEnabled(true);
	      toolbar.prev.setEnabled(true);
	      toolbar.toolbarCombo2.setEnabled(true);
        toolbar.toolbarCombo.setEnabled(true);
        toolbar.toolbarCombo3.setEnabled(true);
	    }	else if (idx==getTabIndex(TabDia)) {
	      toolbar.next.setEnabled(true);
	      toolbar.prev.setEnabled(true);
	      toolbar.toolbarCombo2.setEnabled(true);
        toolbar.toolbarCombo.setEnabled(true);
        toolbar.toolbarCombo3.setEnabled(true);
	    } else if (idx==getTabIndex(TabCal)) {
	      toolbar.next.setEnabled(false);
        toolbar.prev.setEnabled(false);
        // The calendar is repainted every time its tab is selected.
        calendar.repaint();
        toolbar.toolbarCombo2.setEnabled(false);
        toolbar.toolbarCombo.setEnabled(true);
        toolbar.toolbarCombo3.setEnabled(true);
	    } else if (idx==getTabIndex(TabDam)) {
	      toolbar.next.setEnabled(false);
        toolbar.prev.setEnabled(false);
        toolbar.toolbarCombo2.setEnabled(false);
        toolbar.toolbarCombo.setEnabled(false);
        toolbar.toolbarCombo3.setEnabled(false);
	    } else if (idx==getTabIndex(TabOvw)) {
	    	toolbar.next.setEnabled(false);
        toolbar.prev.setEnabled(false);
        toolbar.toolbarCombo2.setEnabled(false);
        toolbar.toolbarCombo.setEnabled(true);
	    } else if (idx==getTabIndex(TabSta)) {
	      toolbar.next.setEnabled(false);
        toolbar.prev.setEnabled(false);
        toolbar.toolbarCombo2.setEnabled(false);
        toolbar.toolbarCombo.setEnabled(true);
        toolbar.toolbarCombo3.setEnabled(true);
	    } else if (idx==getTabIndex(TabTra)) {
	      toolbar.next.setEnabled(false);
        toolbar.prev.setEnabled(false);
        toolbar.toolbarCombo2.setEnabled(false);
        toolbar.toolbarCombo.setEnabled(true);
        toolbar.toolbarCombo3.setEnabled(false);
	    } else {
	    	toolbar.next.setEnabled(false);
        toolbar.prev.setEnabled(false);
        toolbar.toolbarCombo2.setEnabled(true);
        toolbar.toolbarCombo.setEnabled(true);
        toolbar.toolbarCombo3.setEnabled(true);
	    }
  	}
  }
  
  /**
   * help action showing the help notes in a dialog
   */	
  class HelpAction extends BxpAction {
    private static final long serialVersionUID = -7176696087003972401L;
    
    HelpAction() {
      super(helpAction);
    }

    public void executeAction(ActionEvent e) 
    {
      // Shows the help texts top to bottom in one message panel; helpLabel10 is placed between
      // helpLabel7 and helpLabel8.
      Object[] message = new Object[1];
  	  JPanel panel = new JPanel();
  	  panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("hilfeLabel")));
  	  panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		  panel.add(Utils.createLabel(local.getBundleStr("helpLabel1"), Color.black)); 
		  panel.add(Utils.createLabel(local.getBundleStr("helpLabel2"), Color.black));
		  panel.add(Utils.createLabel(local.getBundleStr("helpLabel3"), Color.black));
		  panel.add(Utils.createLabel(local.getBundleStr("helpLabel4"), Color.black));
		  panel.add(Utils.createLabel(local.getBundleStr("helpLabel5"), Color.black));
		  panel.add(Utils.createLabel(local.getBundleStr("helpLabel6"), Color.black));
		  panel.add(Utils.createLabel(local.getBundleStr("helpLabel7"), Color.black));
		  panel.add(Utils.createLabel(local.getBundleStr("helpLabel10"), Color.black));    	
		  panel.add(Utils.createLabel(local.getBundleStr("helpLabel8"), Color.black));
		  panel.add(Utils.createLabel(local.getBundleStr("helpLabel9"), Color.black));
	  
	  	message[0] = panel;
	  	JOptionPane.showMessageDialog(DalvaTec.this, message, local.getBundleStr("helpLabel"), JOptionPane.INFORMATION_MESSAGE);
    }
  }
  
  class HTMLAction extends BxpAction {
    
    private static final long serialVersionUID = 8836950188208068669L;
    
    HTMLAction() {
      super(htmlAction);
    }

    public void executeAction(ActionEvent e) {
    	// A help index value starting with "http" is opened in the external browser. Any other
    	// value is resolved under helpfiles/ and shown in the built-in HTML viewer.
    	String tmpURL = local.getBundleStr("indexHelpFile");
    	
    	if (tmpURL.startsWith("http")) UIUtils.openURLinBrowser(tmpURL);
    	else {    		
      	URL url = local.getURL("helpfiles/"+tmpURL);
      	SimpleHTMLViewer viewer = new SimpleHTMLViewer(PROGNAME + " - " + local.getBundleStr("htmlLabel"), url, local);      
      	viewer.setVisible(true);
    	}      
    }
	}
  
  class PowerAction extends BxpAction {
    
    private static final long serialVersionUID = 8128878090975262964L;
    
	  PowerAction() {
	    super(powerAction);
	  }

	  public void executeAction(ActionEvent e) 
	  {
	  	// Shows the seven power notice texts, with an empty label between the third and the
	  	// fourth.
	  	Object[] message = new Object[1];
	  	JPanel panel = new JPanel();          
	  	panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("report3Label")));
	  	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	  	panel.add(Utils.createLabel(local.getBundleStr("noticePower1"), Color.black)); 
	  	panel.add(Utils.createLabel(local.getBundleStr("noticePower2"), Color.black));
	  	panel.add(Utils.createLabel(local.getBundleStr("noticePower3"), Color.black));
	  	panel.add(new JLabel(" "));
	  	panel.add(Utils.createLabel(local.getBundleStr("noticePower4"), Color.black));
	  	panel.add(Utils.createLabel(local.getBundleStr("noticePower5"), Color.black));
	  	panel.add(Utils.createLabel(local.getBundleStr("noticePower6"), Color.black));
	  	panel.add(Utils.createLabel(local.getBundleStr("noticePower7"), Color.black));
	  	      
	  	message[0] = panel;
	  	JOptionPane.showMessageDialog(DalvaTec.this, message, local.getBundleStr("helpLabel"), JOptionPane.INFORMATION_MESSAGE);      
	  }
  }
    
  class ReportAction extends BxpAction {
  	private static final long serialVersionUID = -5749077501376996656L;
    /**
     * Report number handed to Report, derived from the action string in the constructor. An action
     * string that matches none of the constants leaves it at 0.
     */
    int no;
    
    ReportAction(String argAction) {
      super(argAction);      
      
      // Each report action string is compared in turn, and the first match sets the number.
      if      (argAction.equals(report1Action))  no = 1;
      else if (argAction.equals(report2Action))  no = 2;
      else if (argAction.equals(report3Action))  no = 3;
      else if (argAction.equals(report4Action))  no = 4;
      else if (argAction.equals(report5Action))  no = 5;
      else if (argAction.equals(report6Action))  no = 6;
      else if (argAction.equals(report7Action))  no = 7;
      else if (argAction.equals(report8Action))  no = 8;
      else if (argAction.equals(report9Action))  no = 9;
      else if (argAction.equals(report10Action)) no = 10;
      else if (argAction.equals(report11Action)) no = 11;
      else if (argAction.equals(report12Action)) no = 12;
      else if (argAction.equals(report13Action)) no = 13;
      else if (argAction.equals(report14Action)) no = 14;
      else if (argAction.equals(report15Action)) no = 15;
      else if (argAction.equals(report16Action)) no = 16;
      else if (argAction.equals(report17Action)) no = 17;
      else if (argAction.equals(report18Action)) no = 18;
      else if (argAction.equals(report19Action)) no = 20;
      else if (argAction.equals(report20Action)) no = 21;
      else if (argAction.equals(report21Action)) no = 22;
    }
    
    public void executeAction(ActionEvent e) {    	
    	// Report number 16 is not passed to Report; it opens the settings dialog at the train zone
    	// tab instead.
    	if (no==16) {
    		UIUtils.callSettingsDialog(DalvaTec.this, local.getBundleStr("settings.Item.TrainzoneSettingsTab"));
    	} else {	    	
    		Report rep = new Report(DalvaTec.this, data, no);
    		rep.userDialog();
    	}            
    }
  }
  
  class TrainAction extends BxpAction {
  	private static final long serialVersionUID = -544336794632570573L;
    
  	TrainAction() {
      super(trainAction);
    }

    public void executeAction(ActionEvent ae) {
    	// Shows the train legend, then updateUI() refreshes this panel.
    	train.legendeAction(true);   
      DalvaTec.this.updateUI(); //repaint all panels
    }
  }  
    
  class DeleteAction extends BxpAction {
  	private static final long serialVersionUID = -5245286596235261726L;
    
  	DeleteAction() {
      super(deleteAction);
    }

    public void executeAction(ActionEvent ae) {
    	// After confirmation, a backup is written before all tours are deleted. The empty data is
    	// then saved and the views refreshed; update() saves once more.
    	int ret = JOptionPane.showConfirmDialog(DalvaTec.this, local.getBundleStr("noticeDeletAll"), "Warning", JOptionPane.OK_CANCEL_OPTION);
      if (ret == JOptionPane.OK_OPTION) {
        data.saveBackup();
        data.deleteAllTours();
        data.saveTour();
        update();
        bxpTable.repaint();
      }
    }
  }
      
  class FormatAction extends BxpAction {
  	private static final long serialVersionUID = 2339377068148276336L;
    
  	FormatAction() {
      super(formatAction);
    }

    public void executeAction(ActionEvent ae) 
    {
      Object[] message = new Object[1];
      JPanel panel = new JPanel();
      panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("formatLabel")));
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
  	  panel.add(Utils.createLabel(local.getBundleStr("noticeImport1"), Color.black));     	  	
  	  panel.add(Utils.createLabel("         ", Color.black));
  	  panel.add(Utils.createLabel(local.getBundleStr("noticeImport2"), Color.blue));
  	  // The sample line shows the tab-separated import format, where each "<T>" marks one tab
  	  // character.
  	  panel.add(Utils.createLabel("01.01.03<T>Feldberg<T>20.00<T>02:20:33<T>20.22<T>133<T>GA1<T>Bike1<T>66.88<T>1200<T>2380<T>120<T>90<T>18<T>190", Color.black));
  	  panel.add(Utils.createLabel("<T> = Tabulator", Color.red));
  	  message[0] = panel;
  	  JOptionPane.showMessageDialog(DalvaTec.this, message, local.getBundleStr("helpLabel"), JOptionPane.INFORMATION_MESSAGE);
    }
  }
  
  class TabAction extends BxpAction {
  	private static final long serialVersionUID = -5749077501376126656L;
    String tab = "";
    
    TabAction(String argAction) {
      super(argAction);
      
      // Maps each tab action string to the bundle key of its tab title. An unknown string leaves
      // tab empty.
      if      (argAction.equals(tab0Action)) tab = TabWel;
      else if (argAction.equals(tab1Action)) tab = TabOvw;
      else if (argAction.equals(tab2Action)) tab = TabTou; 
      else if (argAction.equals(tab3Action)) tab = TabDia;
      else if (argAction.equals(tab4Action)) tab = TabSta;
      else if (argAction.equals(tab5Action)) tab = TabTra;
      else if (argAction.equals(tab6Action)) tab = TabDam;
      else if (argAction.equals(tab7Action)) tab = TabCal;      
    }
    
    public void executeAction(ActionEvent e) {    	
    	DalvaTec.this.activateTab(tab);
    }
  }
  
  class SelectAction extends BxpAction {
  	private static final long serialVersionUID = -5749011501376126656L;
  	String sel = "";
  	
    SelectAction(String argAction) {
      super(argAction);      
      // The action string itself is the command passed to changeSelection.
      sel = argAction;
    }
    
    public void executeAction(ActionEvent e) {    	    
    	changeSelection(sel);
    }
  }
  
  class UpdateAction extends BxpAction {
  	private static final long serialVersionUID = 2339477068148276336L;
    
  	UpdateAction() {
      super(updateAction);
    }

    public void executeAction(ActionEvent ae) {
    	updateFields();
    }
  }
      
  class NewAction extends BxpAction {
  	private static final long serialVersionUID = 2311477068167276336L;
    
  	NewAction() {
      super(newAction);
    }

    public void executeAction(ActionEvent ae) {
    	// Adds or selects the tour table tab and creates an entry for today's date.
    	DalvaTec.this.activateTab(DalvaTec.this.TabTou);
    	DalvaTec.this.newEntry(data.getTodayDate());         	
    }
  }
    
  class OpenAction extends BxpAction {
  	private static final long serialVersionUID = 2311477068148276336L;
    
  	OpenAction() {
      super(openAction);
    }

    public void executeAction(ActionEvent e) {
    	// Nothing happens when no data manager exists. Otherwise its tab is shown first and the
    	// file open runs there; SaveAction below follows the same pattern.
    	if (cdm != null) {    		
    		if (switchTab(DalvaTec.this.TabDam)) DalvaTec.this.activateTab(DalvaTec.this.TabDam);
    		cdm.jMenuItemFileOpen_actionPerformed(e);
    	}
    }
  }
  
  class SaveAction extends BxpAction {
  	private static final long serialVersionUID = 2311117068148276336L;
    
  	SaveAction() {
      super(saveAction);
    }

    public void executeAction(ActionEvent e) {
    	if (cdm != null) {     		
    		if (switchTab(DalvaTec.this.TabDam)) DalvaTec.this.activateTab(DalvaTec.this.TabDam);
    		cdm.jMenuItemSaveTours_actionPerformed(e);
    	}
    }
  }
  
  class ExitAction extends BxpAction {
    private static final long serialVersionUID = -4130204745972178143L;
    
    ExitAction() {
      super(exitAction);
    }

    public void executeAction(ActionEvent e) {
      // Stores the frame location, the frame size and the selected activity combo value in
      // settings, then ends the JVM with status 0. init() reads the combo value back through
      // getLastActComboValue.
      logger.info("DalvaTec terminated.\n");
      if (settings !=null) {
      	settings.setBxpLocation(frame.getLocation());
      	settings.setBxpSize(frame.getSize());
      	settings.setLastActComboValue((String)toolbar.toolbarCombo.getSelectedItem());
      }
      
      System.exit(0);
    }
  }
  
  /**
   * action of the close button on a tab 
   */
  class PaneButtonAction extends AbstractAction {
  	private static final long serialVersionUID = -3802834310146362853L;
    private String name;
    private JTabbedPane pane;
    
    /**
     * name is the localized tab title. It is compared with the bundle texts to choose a branch,
     * and with the pane titles to find the tab to remove.
     */
    PaneButtonAction(String argName, JTabbedPane argPane) {
      super("Button");
      name = argName;
      pane = argPane;
    }

    public void actionPerformed(ActionEvent ae) {
    	// Records the tab as hidden in settings and deactivates its panel where there is one. The
    	// tour table branch returns before removal, so that tab can never be closed this way.
    	if (name.equals(local.getBundleStr(TabOvw))) {
        settings.setTabOvw(false);
        DalvaTec.this.overview.deactivate();	    
      } else if (name.equals(local.getBundleStr(TabTou))) {
    	  return;
      } else if (name.equals(local.getBundleStr(TabDia))) {
      	settings.setTabDia(false);
      	DalvaTec.this.diagram.deactivate();
      } else if (name.equals(local.getBundleStr(TabSta))) {
      	settings.setTabSta(false);
      	DalvaTec.this.statistic.deactivate();
      } else if (name.equals(local.getBundleStr(TabTra))) {
      	settings.setTabTra(false);
      	DalvaTec.this.train.deactivate();
      } else if (name.equals(local.getBundleStr(TabDam))) {
      	settings.setTabDam(false);
      } else if (name.equals(local.getBundleStr(TabWel))) {
      	settings.setTabWel(false);    
      } else if (name.equals(local.getBundleStr(TabCal))) {
      	settings.setTabCal(false);
        DalvaTec.this.calendar.deactivate();
      }
    	
    	// Removes only the first tab whose title equals name.
    	for (int i=0; i<pane.getTabCount(); i++) {
    		if (pane.getTitleAt(i).equals(name)) {
        	pane.remove(i);
          break;
        }      	
      }	    	
    }
  }
    
  class ComboAction extends BxpAction {
  	private static final long serialVersionUID = -967800833508192533L;
  	/**
  	 * 1 is the activity combo, 2 the year combo and 3 the category check-combo. For 2, only the
  	 * shared refresh at the end of executeAction runs.
  	 */
  	private int no;
    
    ComboAction(int argNo) {
      super("Combo");
      no = argNo;
    }
    
    public void executeAction(ActionEvent e) {
    	int entry = Trace.entry(2, "ComboAction.executeAction()", "");
    	
    	if (no==1) {
	    	// A negative index, for example while the combo is being emptied, skips the activity
	    	// change but still runs the refresh below.
	    	if (toolbar.toolbarCombo.getSelectedIndex()>=0) {
		      data.setActActivity((String)toolbar.toolbarCombo.getSelectedItem());
		      Trace.out(3, entry, "new activity: "+data.getActActivity());
		      /* If all activities are selected, the active activity within the Statistic-Panel will be also the standard activity
		       * within the settings dialog. Further the standard AVS type will be changed concurrently!
		       */
		      if (data.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
		        // The AVS type always follows the activity that ends up in TourEntry.mainactivity:
		        // the settings' default for "all activities", otherwise the combo's activity.
		        TourEntry.mainactivity = settings.getActActivity();
		        data.setActAVSType(settings.getActivityAVSType(TourEntry.mainactivity));
		      } else {
		        TourEntry.mainactivity = data.getActActivity(); //set global activity (db entries)
		        data.setActAVSType(settings.getActivityAVSType(TourEntry.mainactivity));
		      }
	      } 
    	} else if (no==3) {    		
    		// Only events whose source's simple class name is exactly JComboBox are handled. A
    		// source of any other class, including a JComboBox subclass, only gets the refresh at
    		// the end.
    		String className = e.getSource().getClass().getName();
      	className = className.substring(className.lastIndexOf(".")+1);// class name without the packages;
      	
      	if (className.equals("JComboBox")) {	        
      		JComboBox jComp = (JComboBox)e.getSource();
      		
      		CheckComboStore store = (CheckComboStore)jComp.getSelectedItem();          
      		if (store==null) return;
          
      		CheckComboRenderer ccr = (CheckComboRenderer)jComp.getRenderer();
      		JCheckBox checkBox = ccr.getCheckBox();
      		
          CheckComboStore allStore = null;
      		int falseCount = 0;
      		
      		// Choosing an item in the check-combo toggles it: state is the new value of the
      		// clicked item.
      		boolean state = !store.getState();
      		      		
      		for (int i=0; i<jComp.getItemCount(); i++) {
      			// Clicking "all categories" sets every item, and every map entry that already
      			// exists, to the new state. Clicking another item only finds the "all" item and
      			// counts the other unchecked items; the clicked item is counted while it is still
      			// unchecked.
      			if (store.getId().equals(local.getBundleStr("reportAllCategories"))) {
      				((CheckComboStore)jComp.getItemAt(i)).setState(state);
      				if (data.getActCategories().containsKey(((CheckComboStore)jComp.getItemAt(i)).getId())) {
      	    		data.getActCategories().put(((CheckComboStore)jComp.getItemAt(i)).getId(), state);
      	    	}
      			} else {
      				if (((CheckComboStore)jComp.getItemAt(i)).getId().equals(local.getBundleStr("reportAllCategories"))) {
      					allStore = ((CheckComboStore)jComp.getItemAt(i));
      				} else {
      					if (!((CheckComboStore)jComp.getItemAt(i)).getState()) falseCount++;
      				}
          }
      		}
      		      		
      		// Special case: with "all" checked, unchecking one category instead keeps only that
      		// category checked and unchecks every other item, "all" included. For example, with A,
      		// B and C all checked, clicking B leaves B checked and A, C and "all" unchecked.
      		if (allStore != null && allStore.getState() && !store.getId().equals(local.getBundleStr("reportAllCategories")) && !state) {
      			for (int i=0; i<jComp.getItemCount(); i++) {
      				boolean tmpState = false;            	
      				if (((CheckComboStore)jComp.getItemAt(i)).getId().equals(store.getId())) tmpState=true;

      				((CheckComboStore)jComp.getItemAt(i)).setState(tmpState);
      				if (data.getActCategories().containsKey(((CheckComboStore)jComp.getItemAt(i)).getId())) {
      		    	data.getActCategories().put(((CheckComboStore)jComp.getItemAt(i)).getId(), tmpState);
      		    }
      			} 
      			checkBox.setSelected(true);
      		} else {	            		                                        
	      		if (!store.getId().equals(local.getBundleStr("reportAllCategories"))) {
	      			// Otherwise the clicked item takes the new state. "All" follows it when
	      			// unchecking, or when checking the last unchecked item. For example, with A
	      			// checked and B and C unchecked, checking B gives falseCount 2, so "all" stays
	      			// off; checking C next gives falseCount 1, so "all" turns on.
	      			if (allStore!=null && ((state && falseCount<=1) || !state)) {
	      				allStore.setState(state);
	      		    if (data.getActCategories().containsKey(allStore.getId())) {
	      		    	data.getActCategories().put(allStore.getId(), state);
	      		    }
	      		  }
	      		  store.setState(state);
	      	    if (data.getActCategories().containsKey(store.getId())) {
	      	    	data.getActCategories().put(store.getId(), state);
	      	    }
	          }
	      		// The renderer's shared check box is set to the clicked item's new state. In the
	      		// special case above it is set to checked.
	      		checkBox.setSelected(state);
      	  }
      	}    	
    	}
    	    	
    	// Every combo change, whatever its number, rebuilds the statistics and equipment values,
    	// repaints the table and moves the selection to its last row.
    	data.createStatistic();
    	bxpTable.createEquipValues();
      bxpTable.repaint();
      bxpTable.moveSelectionToBottom();      
      Trace.exit(entry);
    }
  }

  // stores frame location and size in the settings when the panel is moved or resized
  class ResizeListener implements ComponentListener {
    
    ResizeListener() {        
    }

    // when this component is hidden
    public void componentHidden(ComponentEvent evt) {
    }

    // when this component is moved
    public void componentMoved(ComponentEvent evt) {
    	// Stores the geometry of the shared frame, not of this panel, in the form main() reads
    	// back at start-up. settings is null only before init() has read them.
    	if (DalvaTec.settings != null) {
	  		settings.setBxpLocation(frame.getLocation());
	  		settings.setBxpSize(frame.getSize());
      }
    }

    // when this component is shown
    public void componentShown(ComponentEvent evt) {
    }

    // when this component is resized
    public void componentResized(ComponentEvent evt) {
    	// Same as componentMoved, so both moving and resizing keep the stored frame location and
    	// size current.
    	if (DalvaTec.settings != null) {
	  		settings.setBxpLocation(frame.getLocation());
	  		settings.setBxpSize(frame.getSize());
      }
    }
  }

  public Localizer getLocal() {
    return local;
  }

  public static Settings getSettings() {
    return settings;
  }

  public DynMenuBar getMenubar() {
    return menubar;
  }

  public DynToolBar getToolbar() {
    return toolbar;
  }

}

/*
 * Loads, fills in and writes back the program's configuration. The configuration is kept in one
 * ini file, accessed through IniFileHandler, and mirrored in a mix of static and instance fields.
 * The constructor first points every path at the DalvaTec folder under user.home.
 * readSettingsIniFile then finds, migrates or creates the settings file and builds the Localizer,
 * and readSettings runs one load method per section; each puts defaults for missing keys into the
 * section map, reads the fields from it and usually writes the section back when something was
 * added. Every load and save goes through the shared iniFile field, which mergeOptionsIni briefly
 * points at options.ini. Some setters write at once (window history, tabs, diagram options), while
 * most only change a field and need a later call such as saveSettings or saveBiker.
 */
package dalvatec.setting;

import dalvatec.core.DalvaTec;
import dalvatec.device.CCDevice;
import dalvatec.device.CCDeviceManager;
import dalvatec.graphic.UIColors;
import dalvatec.resource.Localizer;
import dalvatec.ui.PopupMessage;
import dalvatec.util.Activity;
import dalvatec.util.Category;
import dalvatec.util.DiagramData;
import dalvatec.util.EquipData;
import dalvatec.util.IOFileHandler;
import dalvatec.util.IniFileHandler;
import dalvatec.util.OperatingSystem;
import dalvatec.util.Utils;
import dalvatec.util.Version;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;



/**
 * Many fields are static, so values read by one instance are shared by every instance and by the
 * static getters; the instance fields, such as the unit, field, tab, diagram and biker values,
 * belong to the object that loaded them.
 */
public final class Settings {
	/**
	 * Initial value of tabWelId; showTabWel treats a stored id below 400 as a request to show the
	 * welcome tab once more and then raises the id to 400.
	 */
	private final int ActualId = 400; //$NON-NLS-1$
	/**
	 * Name given to actActivity before loading; loadActivity also uses actActivity as the name of
	 * the single activity it creates when the Activity section is empty.
	 */
	private final String MAIN_ACTIVITY = "Bike"; //$NON-NLS-1$
	/**
	 * Starting value of actCategory, replaced by whichever category loadCategory or setCategories
	 * finds marked as default.
	 */
	private final String MAIN_CATEGORY = "Training"; //$NON-NLS-1$

	/**
	 * Matches the literal prefix that loadColors and saveColors use to build the keys color1 to
	 * color16 of the Colors section.
	 */
	private final String COLOR_KEY = "color";

	/**
	 * Same value as the literal key that loadSettings passes to Utils.xorDecode and saveSettings
	 * passes to Utils.xorEncode for the proxy password; those two literals must stay equal for a
	 * stored password to read back.
	 */
	private final long seed = 1557506422349153422L;

	/**
	 * Screen size is read once at class load and used only to centre the default window positions
	 * below; on a 1920x1080 screen the main window default is (960-499, 540-349) = (461, 191).
	 */
	private static final int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
	private static final int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;

	/**
	 * Captured once at class load from DalvaTec.VERSION.
	 */
	private static Version bxpVersion = DalvaTec.VERSION;
	/**
	 * Both version values are taken once at class load; saveSettings writes them to the Settings
	 * section as bxpVersion and isBxpStable, and loadSettings never reads them back.
	 */
	private static boolean isBxpStable = DalvaTec.VERSION.isStable(); 
	private static final String copyright="(c) 2004-2012";

	/**
	 * Default receiver name, written as ccDevName by loadSettings when that key is missing.
	 */
	private String device = "HAC4";			// Default: Verwendeter CC-Empfänger
	private String serialPort = "COM1";		// default Port
	/**
	 * Device object looked up by name in the device list. loadSettings and setCcDevName repeat the
	 * lookup whenever the name changes, while setCcDevice replaces only the object and leaves the
	 * name as it was.
	 */
	private CCDevice ccDevice = CCDeviceManager.getCCDeviceList().get(this.device);


	/**
	 * Stored as createDataYearDir; like the other Settings flags, any stored text other than false
	 * reads as true.
	 */
	private boolean createDataYearDir = true;		// data dir = dir selected and yyyy!

	/**
	 * Static, so creating another Settings resets it for every user of the class. It starts at the
	 * user home data folder and is later taken from the dataDirectory key, from the first-start
	 * dialog or from migrateData.
	 */
	private static String dataDir;
	/**
	 * Working directory from the JVM property user.dir; iniFileExists, firstStart and the
	 * migration methods look here for settings files besides the user home folder.
	 */
	private String userDir;
	/**
	 * Starts as <user.home>/DalvaTec; iniFileExists, firstStart and migrateIni replace it with
	 * userDir when the working directory holds the data, after which all home-based paths use that
	 * directory.
	 */
	private String userHome;
	/**
	 * Persisted flag; the constructor sets it to true and saves once when the settings file was
	 * found in the working directory but the file still said false.
	 */
	private boolean userDir4Settings;	// true -> set BxP data (ini files, plugins, ...) in user.dir (e.g. by using a startup script)
	/**
	 * Set during startup when the settings file in use lives in the working directory;
	 * saveSettings never writes it, so it is rebuilt on every start.
	 */
	private boolean isSettingsUserDir;	// not save!
	
	/**
	 * Folder that holds the settings file. The themepacks folder is created under it, so it must
	 * have its final value before the constructor computes themepacksDir.
	 */
	private String settingsDir;

	// Themepacks
	private String themepacksDir;

	// Daten und Dateien
	private static int altThreshold = 3;	// sensibility for altitude
	/**
	 * Both thresholds are stored in the Settings section as integer text; a non-numeric value
	 * makes Integer.parseInt throw, which ends loadSettings before the later keys are read.
	 */
	private static int distThreshold = 0;	// sensibility for distance
	// Temp
	private static String userBrowser = "Default";
	/**
	 * Set by migrateIni or migrateIni4Mac once the old settings file was copied to the user home
	 * folder; the constructor then moves tour data and themepacks.
	 */
	private static boolean migrate = false;
	/**
	 * Stored as checkForUpdate in the Settings section; a missing key is written as false.
	 */
	private static boolean checkForUpdate = false;

	/**
	 * activateBackup and backupInterval live in the Settings section, startsSinceLastBackup in the
	 * History section, so they are written by saveSettings and saveHistory respectively.
	 */
	private static boolean activateBackup = false;
	private static int backupInterval = 5;
	private static int startsSinceLastBackup = 0;

	// activity
	private Vector<Activity> activities = new Vector<Activity>(); // here save all actual activities (for using in combobox)
	/**
	 * Rebuilt by loadCategory from the Category section and written back by saveCategories, one
	 * entry per category name.
	 */
	private Vector<Category> categories = new Vector<Category>(); 		// ATTENTION! more than one cat in one act = not possible! (e.g. Bike/Competition and Bike/Maintenance)

	/**
	 * One DiagramData per key of the Diagram section; filled by loadDiagramSettings and written by
	 * saveDiagramSettings.
	 */
	private Vector<DiagramData> diagramSettings = new Vector<DiagramData>();

	/**
	 * Holds 16 colors after loadColors, index i taken from key color(i+1); saveColors writes them
	 * back under the same keys.
	 */
	private Vector <Color> colors = new Vector<Color>();
	
	/**
	 * Name of the activity marked as default; loadActivity and setActivities overwrite it, and
	 * showActivity compares against it.
	 */
	private String actActivity = MAIN_ACTIVITY;		// set the standard activity and category
	private String actCategory = MAIN_CATEGORY;
	/**
	 * Stored in the Trace section as integer text by saveTrace.
	 */
	private int traceLevel = 0;
	/**
	 * 0 when the default activity measures km/h and 1 otherwise, set by loadActivity;
	 * getActivityAVSType uses the same encoding for a named activity.
	 */
	private int avsType = 0;

	/**
	 * Stored as defaultTrainArea in the Settings section; setDefaultTrainArea does not save.
	 */
	private String defaultTrainArea = "GA2";

	// Default Verzeichnis für Profil-Dateien
	private static String profileDir;
	/**
	 * The directory and extension fields from here to picDir live in the History section and are
	 * updated together by setters such as setProfileDir, which split a chosen file path into both
	 * parts.
	 */
	private static String profileExt = "tur";
	// Default Verzeichnis für import/export-Dateien
	private static String impDir;
	private static String impGpsDir;
	private static String picDir;
	/**
	 * The constructor overwrites this initial text with the user home data folder, which
	 * loadHistory then uses as the default for the expGpsDir key.
	 */
	private static String expGpsDir = "tcx";
	private static String impExt = "tur";
	/**
	 * GPS display flags are instance fields stored in the Settings section, and loadSettings reads
	 * them only when their key is present.
	 */
	private boolean  showGPSWaypoints = true;
	private boolean  showGPSProfile = true;
	/**
	 * Default for the url key of the GPSViewer section; the fields down to gpsEleType are the
	 * defaults that loadGPSViewer writes for missing keys.
	 */
	private static String gpsviewerUrl = "http://www.meinedomain.de";
	private static String gpsviewerIconImage = "foto.gif";
	private static int gpsviewerIconWidth = 21;
	private static int gpsviewerIconHeight = 17;
	/**
	 * getTileProvider returns this value unless the own cache is switched on and its path is
	 * non-empty.
	 */
	private static String gpsviewerTileProvider = "http://localhost:8090";
	/**
	 * Home coordinates are written with String.valueOf and read with Double.parseDouble, so they
	 * round-trip as decimal text such as 50.2327.
	 */
	private static double gpsviewerHomeLat = 50.2327;
	private static double gpsviewerHomeLon = 8.45685;

	/**
	 * color for circles!
	 */
	private static Color gpsviewerLineColor = Color.MAGENTA;
	/**
	 * color for route!
	 */
	private static Color gpsviewerOverlayColor = Color.BLUE;
	/**
	 * The viewer colors are stored via Utils.getColorStr and parsed with Utils.getColor under the
	 * keys lineColor, overlayColor and pointColor.
	 */
	private static int gpsviewerLineWidth = 4;
	private static Color gpsviewerTrackPtColor = Color.BLACK;
	/**
	 * Alternative tile source, used by getTileProvider only when gpsviewerOwnCacheOn is true and
	 * this text is non-empty.
	 */
	private static String gpsviewerOwnCache = "file:///home/user/tile";
	private static boolean gpsviewerOwnCacheOn = false;
	/**
	 * Unlike the other GPS viewer values, stored in the Settings section by saveSettings;
	 * setGpsOverlays saves it at once.
	 */
	private static String gpsOverlays = "";
	/**
	 * Stored as integer text under the key device in the GPSViewer section.
	 */
	private static int gpsdevice = 0;
	private static String gpsbackupdir = "Edge705";
	private static String gpspcdrive = "h:";
	private static String gpstargetformat = "tcx";
	private static String gpsEleType = "srtm3";
	/**
	 * Static but kept in the Settings section; setShowTrackDirections saves it at once.
	 */
	private static boolean showGPSTrackDirections = false;
	/**
	 * Values of the GPSBabel section, loaded by loadGPSBabel and written by saveGPSBabel; their
	 * setters do not save.
	 */
	private static String babelPath = "gpsbabel";
	private static String babelPort = "/dev/ttyUSB0";
	private static String babelDevice = "garmin";
	private static String babelName = "track";
	/**
	 * Values of the WebAccess section. The password here is read and written as the stored text,
	 * without the xor helpers applied to the proxy password.
	 */
	private static String webDomain   = "http://localhost:8089/bxpportal/";
	private static String webUsername = "user";
	private static String webPassword = "user";
	private static String webUploadScript   = "bxpupload.php";
	private static String webDownloadScript = "showtracklist.php";
	private static String webToursname = "export.dat";
	/**
	 * Command lines kept in the Settings section as keyboardOff and keyboardOn; loadSettings
	 * writes these defaults when the keys are missing.
	 */
	private static String keyboardOff = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off";
	private static String keyboardOn  = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on";

	/**
	 * Column widths of the FieldLengths section; loadFieldLengths writes the current value, 0 by
	 * default, for each missing key.
	 */
	private static int fieldLenNumber = 0;
	private static int fieldLenName = 0;
	private static int fieldLenAttachment = 0;
	private static int fieldLenDate = 0;
	private static int fieldLenTM = 0;
	private static int fieldLenDST = 0;
	private static int fieldLenHM = 0;
	private static int fieldLenMaxHM = 0;
	private static int fieldLenHF = 0;
	private static int fieldLenPower = 0;
	private static int fieldLenCadence = 0;
	private static int fieldLenArea = 0;
	private static int fieldLenEquip = 0;
	private static int fieldLenMaxSPD = 0;
	private static int fieldLenAVS = 0;
	private static int fieldLenSUM = 0;

	/**
	 * Unit display flags, saved by saveSettings under showUnitHM and similar keys through the
	 * showUnit getters; their setters do not save.
	 */
	private boolean unitHM = true;
	private boolean unitCC = true;
	private boolean unitMaxHM = true;
	private boolean unitStartHM = true;
	private boolean unitMaxSPD = true;
	private boolean unitHF = true;
	private boolean unitMaxHF = true;
	private boolean unitTemp = true;
	private boolean unitWeight = true;
	private boolean unitAVPow = true;
	private boolean unitMinHF = true;
	private boolean unitRecoveryPulse = true;

	/**
	 * Attachment and field flags, stored as showAttachProfile, showAttachTrack, showAttachDocu,
	 * showProfile, showTrack and showDocu.
	 */
	private boolean fieldAttachProfile = true;
	private boolean fieldAttachTrack = true;
	private boolean fieldAttachDocu = true;
	private boolean fieldProfile = true;
	private boolean fieldTrack = true;
	private boolean fieldDocu = true;

	/**
	 * Stored as tabWelId; see showTabWel for how a value below 400 is handled.
	 */
	private int tabWelId = ActualId;
	/**
	 * Tab visibility flags; each setTab setter writes the whole Settings section right away.
	 */
	private boolean tabWel = true;
	private boolean tabOvw = true;
	private boolean tabTou = true;
	private boolean tabDia = true;
	private boolean tabSta = true;
	private boolean tabTra = true;
	private boolean tabDam = true;
	private boolean tabCal = true;

	/**
	 * The diagram values are read by loadSettings only when their key exists and are never added
	 * there as defaults; saveSettings writes all of them.
	 */
	private Color diagramBgColor = new Color(110,110,110);
	private int diagramLineWidth = 1;
	private boolean diagramColorGradient = true;

	/**
	 * Stored as integer text; a non-numeric stored value makes Integer.parseInt throw inside
	 * loadSettings.
	 */
	private int diagramType = 1;
	private int diagramUnit = 1;
	private int diagramValue = 1;
	/**
	 * Year bounds are kept as text and written back unchanged.
	 */
	private String diagramYearsFrom = "1900";
	private String diagramYearsTo = "1900";
	private int diagramNo = 1;

	/**
	 * Stored as diagramShowArea, diagramShowCat and diagramShowEquip; their setters save the
	 * Settings section at once.
	 */
	private boolean diagramShowArea = false;
	private boolean diagramShowCat = false;
	private boolean diagramShowEquip = false;

	/**
	 * Calendar flags are read only when their key is present; the setters above change the field
	 * without saving, so a new value reaches the file with the next saveSettings.
	 */
	private boolean calendarShowDst = true;			// show DST in days (marked)
	private boolean calendarShowThumb = true;	// show thumb in days (marked)
	private boolean calendarShowTitle = true;	// show title in days (marked)
	private boolean calendarShowMaintenance = true;	// show amount of maintenance in days (marked)
	private boolean calendarShowPlan = true;	// show Planned amount in days (marked)

	/**
	 * Opacity values are parsed with Float.valueOf and written with String.valueOf, so 0.9f is
	 * stored as 0.9; their setters do not save.
	 */
	private float opacityReport = 0.9f;
	private float opacitySystem = 0.9f;
	private float opacityOthers = 0.9f;

	public boolean isCalendarShowDst() {
		return calendarShowDst;
	}

	public void setCalendarShowDst(boolean calendarShowDst) {
		this.calendarShowDst = calendarShowDst;
	}

	public boolean isCalendarShowThumb() {
		return calendarShowThumb;
	}

	public void setCalendarShowThumb(boolean calendarShowThumb) {
		this.calendarShowThumb = calendarShowThumb;
	}

	public boolean isCalendarShowTitle() {
		return calendarShowTitle;
	}

	public void setCalendarShowTitle(boolean calendarShowTitle) {
		this.calendarShowTitle = calendarShowTitle;
	}

	public boolean isCalendarShowMaintenance() {
		return calendarShowMaintenance;
	}

	public void setCalendarShowMaintenance(boolean calendarShowMaintenance) {
		this.calendarShowMaintenance = calendarShowMaintenance;
	}

	public boolean isCalendarShowPlan() {
		return calendarShowPlan;
	}

	public void setCalendarShowPlan(boolean calendarShowPlan) {
		this.calendarShowPlan = calendarShowPlan;
	}

	/**
	 * Default window positions centre each window on the screen; for the 799x599 window on
	 * 1920x1080 that gives (561, 241). loadHistory replaces them with the stored x,y pairs.
	 */
	private static Point cdmLocation =  new Point((screenWidth/2)-399, (screenHeight/2)-299);
	private static Dimension cdmSize =  new Dimension(799,599);
	private static String cdmImpDir;		// Default Verzeichnis für import/export-Dateien
	private static String cdmExpDir; 
	private static String cdmRawDir;		// Verzeichnis für die Log-CHI-Quelldateien 
	private static String cdmImpExt = "cdm";	// Default Extension für zu ladende zyklosoft-CDM-Dateien
	private static String cdmExpExt = "cdm";	// Default Extension für exportierte zyklosoft-CDM-Dateien
	private static String gpsImpExt = "tcx";	// Default Extension für importierte GPS-Dateien
	private static Point cteLocation =  new Point((screenWidth/2)-399, (screenHeight/2)-299);
	private static Dimension cteSize =  new Dimension(799,599);
	private static Point bxpLocation = new Point((screenWidth/2)-499, (screenHeight/2)-349);
	private static Dimension bxpSize = new Dimension(999,699);
	/**
	 * For the 500x600 window on a 1920x1080 screen the default corner is (710, 240).
	 */
	private static Point gpsLocation = new Point((screenWidth/2)-250, (screenHeight/2)-300);
	private static Dimension gpsSize = new Dimension(500,600);
	/**
	 * For the 700x500 window on 1920x1080 the default corner is (610, 290).
	 */
	private static Point profileLocation = new Point((screenWidth/2)-350, (screenHeight/2)-250);
	private static Dimension profileSize = new Dimension(700,500);
	/**
	 * For the 800x600 window on 1920x1080 the default corner is (560, 240).
	 */
	private static Point picLocation = new Point((screenWidth/2)-400, (screenHeight/2)-300);
	private static Dimension picSize = new Dimension(800,600);

	/**
	 * On a 1920x1080 screen the default corner is (661, 391).
	 */
	private static Point settingsDlgLocation =  new Point((screenWidth/2)-299, (screenHeight/2)-149);
	private static Dimension settingsDlgSize =  new Dimension(749,549);
	/**
	 * Divider position of the settings dialog, stored as settingsDlgDividerLocation in the History
	 * section.
	 */
	private static int settingsDlgDividerLocation = 200;
	/**
	 * Stored in History as one text joined by ';'. loadHistory replaces the contents with the
	 * split stored value, and setSettingsDlgExpandedState keeps the caller's vector itself.
	 */
	private static Vector <String> settingsDlgExpandedState = new Vector <String> ();
	/**
	 * Equals the number of colors loadColors reads, color1 to color16.
	 */
	private final int colorNum = 16;

	/**
	 * Set by firstStart; readSettingsIniFile then writes a default settings file, and
	 * mergeOptionsIni skips adding default bikes while it is true.
	 */
	private boolean createDefaultIni = false;
	/**
	 * Stored as userLanguage; initLocalVar reads the same key straight from the file to build the
	 * Localizer before loadSettings runs.
	 */
	private static String userLanguage = "de";
	// look'n'feel
	private static boolean isSkinLFEnabled = false;
	/**
	 * Themepack path; migrateThemepacks turns a relative value starting with themepacks into a
	 * path under userHome.
	 */
	private static String skinLFThemepack;
	/**
	 * Class name of the look and feel; when the key is missing, loadSettings stores Nimbus if it
	 * is installed, otherwise the system look and feel.
	 */
	private static String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
	private static String iconset = "tangoicons.ini";
	private static String backgroundlogo;	// Pfad zur Background-Logo
	// HTTP proxy settings
	private static boolean httpProxyUseProxy = false;
	/**
	 * Proxy host and port are kept as text; getHttpProxyPortAsInt parses the port when a number is
	 * needed.
	 */
	private static String  httpProxyHost = "";
	private static String  httpProxyPort = "81";
	private static boolean httpProxyAuthentifyAtProxy = false;
	private static String httpProxyUser = "";
	/**
	 * Held as plain text in memory; loadSettings decodes the stored value with Utils.xorDecode and
	 * saveSettings encodes it with Utils.xorEncode.
	 */
	private static String httpProxyPassword = "";

	// letzte Activity speichern
	private static String lastActComboValue = "";

	// Diagram Settings
	private boolean[] seriesVisible = new boolean[]{true,true,false,true,false,true,false};	// default = HM; HF; CAD
	/**
	 * show (green) markers in statics-diagramm
	 */
	private boolean markerVisible = false;

	// settings stored in ini-file
	private String settingsfile = "dalvatec.ini"; 

	/**
	 * Snapshot of the Settings section; saveSettings clears and refills it from the fields, so
	 * afterwards it holds only the keys saveSettings writes. The path field settingsfile starts as
	 * the bare name dalvatec.ini and becomes a full path once startup has located or created the
	 * file.
	 */
	private Hashtable <String, String>settingsData = new Hashtable <String, String>();
	/**
	 * Activity name to ini value; saveActivities rebuilds it from the activities vector before
	 * writing.
	 */
	private Hashtable <String, String>activityData = new Hashtable <String, String>();
//	 Diagramm settings
	private Hashtable <String, String>diagramSettingsData = new Hashtable <String, String>();

	/**
	 * Category name to ini value; saveCategories rebuilds it from the categories vector before
	 * writing.
	 */
	private Hashtable <String, String>categoryData = new Hashtable <String, String>();
	
	/**
	 * Keys color1 to color16 after loadColors; saveColors overwrites the entries up to the list
	 * size and keeps any others.
	 */
	private Hashtable <String, String>colorsData = new Hashtable <String, String>();

	/**
	 * Shared handler for every load and save method. readSettings and loadEquipments open it on
	 * settingsfile, and mergeOptionsIni points it first at options.ini and then at the target
	 * settings file. Save methods catch whatever exception an unset handler causes and only log
	 * it.
	 */
	private IniFileHandler iniFile;

	/**
	 * Equipment names in the same order as equipments; sortEquipmentsAfterDefault moves the
	 * default to index 0 in both lists.
	 */
	private Vector<String> equipment = new Vector<String>();
	/**
	 * EquipData objects; loadEquipments appends to this list without clearing it first, while
	 * mergeOptionsIni empties it after writing.
	 */
	private Vector<EquipData> equipments = new Vector<EquipData>();

	/**
	 * Starting values only; loadBiker replaces them and uses its own fallbacks for missing keys,
	 * for example weight 75 and height 180.
	 */
	private int bikerWeight = 80;
	private int bikerHeight = 184;
	private String firstname = "Max";
	private String lastname = "Mustermann";
	private String birthday = "01.01.1970";
	private String homelocation = "Home";
	private String club = "My Club";

	/**
	 * Personal pulse limits, stored as pulsemin and pulsemax in the Biker section, while hfMin and
	 * hfMax are stored under their own names.
	 */
	private int bikerHfMin = 60;
	private int bikerHfMax = 180;
	private int hfMin = 120;
	private int hfMax = 160;

	/**
	 * Stored in the Biker section as 1 or 0; loadBiker treats any non-zero number as true.
	 */
	private boolean showHF = false;

	// own Settings-Files
	private final String optionsIniFile = "options.ini";
	/**
	 * File names looked for by iniFileExists: the current name and the older one that
	 * readSettingsIniFile renames to it.
	 */
	private final String bxpcdmIniFile = "bxpcdm.ini";
	private final String bxpIniFile = "dalvatec.ini";

	/**
	 * Biker section map; saveBiker writes the fields into it and saves the whole map, so keys it
	 * does not manage, such as avs from the default file, are kept.
	 */
	private Hashtable <String, String> biker = new Hashtable <String, String>();

	// Grenzen
	private Vector <String> limitsPulseTrain = new Vector <String>();
	/**
	 * Each limits vector holds the lines of one Limits section as returned by loadSectionAsVector;
	 * the default lines have the form value;value;color.
	 */
	private Vector <String> limitsPulseStat = new Vector <String>();
	private Vector <String> limitsSpeed = new Vector <String>();
	private Vector <String> limitsGrad = new Vector <String>();
	private Vector <String> limitsPower = new Vector <String>();

	/**
	 * The getters for these separators return the same literals directly instead of reading the
	 * fields.
	 */
	public final char EQUIPSEP = '/'; 
	public final String EQUIPDST = ";";
	private final String COLOR_SEP = ",";
	/**
	 * Length of the prefix Equipment. (ten characters) that loadEquipments and loadEquipment cut
	 * off with substring(10).
	 */
	private final int prefixEquipLenght = 10;
	/**
	 * Static and set during startup by initLocalVar or readSettingsIniFile; the default-writing
	 * methods read bundle texts from it, so it must be set before they run.
	 */
	private static Localizer local;

	private static Logger logger = Logger.getLogger(Settings.class.getName());

	/**
	 * The order matters: paths default to the user home data folder, readSettingsIniFile fixes the
	 * settings file, settingsDir and Localizer, themepacksDir is derived from the final
	 * settingsDir, readSettings loads every section, and migration runs last because it needs the
	 * loaded dataDir and saveSettings.
	 */
	public Settings() {
		// Settings-File suchen (dalvatec.ini, bxpcdm.ini oder gar keins = new Installation)
		userHome = getUserHomeBxp();

		// These static path fields are reset on every construction, so each new instance starts
		// from the user home folder before the file overrides them.
		dataDir = getUserHomeBxp();
		settingsDir = getUserHomeBxp();
		userDir4Settings = false;
		isSettingsUserDir = false;
		profileDir = getUserHomeBxp();
		impDir = getUserHomeBxp();
		impGpsDir = getUserHomeBxp();
		expGpsDir = getUserHomeBxp();
		cdmImpDir = getUserHomeBxp();
		cdmExpDir = getUserHomeBxp();
		cdmRawDir = getUserHomeBxp();
		picDir = getUserHomeBxp();

		// Empty logo path as default; loadSettings writes it when the backgroundlogo key is
		// missing.
		backgroundlogo = "";


		// setzen: JVM property "user.dir"
		userDir = System.getProperties().getProperty("user.dir");

		// Empty themepack before reading; loadSettings then fills it from the skinLFThemepack key.
		skinLFThemepack = "";			// Voreinstellung

		// Needs userHome and userDir to be set above, because it builds candidate settings paths
		// from both.
		readSettingsIniFile();

		// Themepacks-Ordner unterhalb des Settings-Verzeichnisses
		themepacksDir = settingsDir + File.separator + "themepacks";
		// Themepacks-Ordner anlegen
		java.io.File fd = new java.io.File(themepacksDir);
		// Created here so that themepack code finds the folder even on a first start.
		if (!fd.exists()) {
			fd.mkdirs();
		}

		// Reads all sections from the file chosen above; errors are logged inside, and the fields
		// not yet reached keep their defaults.
		this.readSettings();

		// settings found in user.dir: remember userDir4Settings in the settings file
		if (!this.userDir4Settings & isSettingsUserDir) {
			// Saving true here means the next start finds userDir4Settings true in the
			// working-directory file, which iniFileExists requires before choosing it.
			userDir4Settings = true;
			this.saveSettings();
		}

		// Set only by the two migrateIni methods after the old settings file was copied; it
		// triggers moving tour data and themepacks to the new home.
		if (migrate) {
			// data migration
			migrateData();
			// themepacks migration (in case necessary)
			migrateThemepacks();
		}

	}

	// Lokale Variablen initialisieren
	private void initLocalVar(String iniFilename){
		// Opens the given file with a local handler, leaving the shared iniFile untouched, and
		// reads only userLanguage; a value such as en gives new Locale("en").
		try {
			IniFileHandler iniFile = new IniFileHandler(iniFilename);
			Hashtable <String, String> settingsData = iniFile.loadSection("Settings");

			if (settingsData.containsKey("userLanguage")) {
				// this.local assigns the static field, so the Localizer is shared by all
				// instances.
				this.local = new Localizer(new Locale(settingsData.get("userLanguage").toString())); 
			}
			else {
				// A missing key and any read failure both fall back to Locale.getDefault().
				String msg = "Key userLanguage from: "+iniFilename+" not available. Use default local.";
				System.err.println(msg);
				logger.severe(msg);
				this.local = new Localizer(Locale.getDefault());
			}
		} catch (Exception e) {
			e.printStackTrace();

			String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" + "IO Error reading key userLanguage from: "+iniFilename+". Use default local.";
			System.err.println(msg);
			logger.severe(msg);
			this.local = new Localizer(Locale.getDefault());
		}
	}

	/**
	 * Chooses one of three startups: an existing dalvatec.ini is used as is; an older bxpcdm.ini
	 * is merged with options.ini and renamed; otherwise either a first start creates a new file or
	 * a migration from the working directory runs.
	 */
	private void readSettingsIniFile(){
		// look for old dalvatec.ini
		if (iniFileExists(bxpIniFile)) {
			// iniFileExists has just set settingsfile to the full path it found, so initLocalVar
			// reads the right file.
			initLocalVar(settingsfile);
			String msg =" Used Settings file: "+settingsfile; 
			System.out.println(msg);
			logger.info(msg);
		} else { 	// ATTENTION insert in this case the options-inhalt! (merge) otherwise it is lost!
			// look for old bxpcdm.ini
			if (iniFileExists(bxpcdmIniFile)) {
				// Here settingsfile is the full path of the old bxpcdm.ini; the merge writes
				// options.ini content into it before the copy, so the renamed file carries the
				// merged data.
				initLocalVar(settingsfile);
				// options-datei ggf. mergen: options.ini - -> merge
				mergeOptionsIni(settingsDir, settingsfile);
				// bxpcdm.ini rename auf dalvatec.ini
				String newSettingsFileName = settingsfile.replaceFirst(bxpcdmIniFile, bxpIniFile);
				// Kopieren
				try { java.io.File file = new java.io.File(settingsfile);
				// The old file is deleted only after copyFile returns without an exception.
				IOFileHandler.copyFile(settingsfile,newSettingsFileName);
				// bxpcdm.ini löschen
				file.delete();
				// Switched only after a successful copy, so later reads use dalvatec.ini.
				// Example: <dir>/bxpcdm.ini becomes <dir>/dalvatec.ini, with the name
				// rewritten by the regex replaceFirst.
				settingsfile=newSettingsFileName;
				String msg = "Old Settingsfile bxpcdm.ini is copied to the new file: "+settingsfile+" Options.ini was pasted.";
				System.out.println(msg);
				logger.info(msg);
				}
				catch (IOException e) {
					// If the copy fails, settingsfile still names bxpcdm.ini, so this run reads
					// its settings from the old file.
					e.printStackTrace();
					String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" +  "IO Error while copying: "+settingsfile;
					System.err.println(msg);
					logger.info(msg);
				}
			} else {
				// Settings-File nicht vorhanden = Welcome to DalvaTec!
				if (firstStart()) {
					// No file exists to read a language from, so the JVM default locale is used.
					this.local = new Localizer(Locale.getDefault());
					// createDefaultIni was set by firstStart together with the chosen settingsfile
					// path.
					if (createDefaultIni) {
						// Neues Settings-File anlegen
						this.createDefaultSettingsFile();
					}
					String msg =" Used Settings file: "+settingsfile;
					System.out.println(msg);
					logger.info(msg);
				} else {
					// Migration check
					if (OperatingSystem.isMacOs()) {
						// Reached when a dalvatec.ini exists that iniFileExists did not accept,
						// for example one in the working directory whose userDir4Settings entry is
						// not true. On Mac the old data is moved without asking.
						migrateIni4Mac();
					} else {
						// Other systems ask the user whether the data should move to the home
						// folder.
						migrateIni();
					}
				}
			}
		}
	}

	// Settings File (hier jetzt egal welches): vorhanden?
	private boolean iniFileExists(String argFile){
		/**
		 * (1) im User-Home-Verzeichnis suchen
		 */
		String userHomeSettingsFileName = userHome + File.separator + argFile;
		// Checks the user home folder and the working directory; the working directory wins only
		// when its file marks userDir4Settings as true.
		java.io.File userHomeFile = new java.io.File(userHomeSettingsFileName);
		boolean userHomeSettingsFile = userHomeFile.exists();
		/**
		 * (2) beim aktuellen Arbeitsverzeichnis suchen
		 */
		String userDirSettingsFileName = userDir + File.separator + argFile;
		java.io.File userDirFile = new java.io.File(userDirSettingsFileName); 
		boolean userDirSettingsFile = userDirFile.exists();
		// With & both operands are evaluated, so isSettingsUserDir is called even when the file is
		// absent and then returns false. On success the working directory becomes settingsDir and
		// userHome for the rest of the run.
		if (userDirSettingsFile & isSettingsUserDir(userDirSettingsFileName)) {
			settingsfile = userDirSettingsFileName; // allerdings User Laufzeit Directory
			settingsDir = userDir;
			userHome = userDir;
			isSettingsUserDir = true;
			return true; 
		} else {
			// Otherwise a file in the home folder is used; returning false leaves settingsfile,
			// settingsDir and userHome unchanged.
			if (userHomeSettingsFile) {
				settingsfile = userHomeSettingsFileName; // settings im User.home Directory
				settingsDir = userHome;
				return true;
			}
			else return false;
		}
	}

	// firstStart
	private boolean firstStart(){
		// settingsfile und userHome sind besetzt
		/**
		 * (1) im User-Home-Verzeichnis suchen
		 */
		String userHomeSettingsFileName = userHome + File.separator + settingsfile;
		// settingsfile still holds the bare name "dalvatec.ini" here, because iniFileExists
		// assigns it only on success. The path is therefore <userHome>/dalvatec.ini.
		java.io.File userHomeFile = new java.io.File(userHomeSettingsFileName);
		boolean userHomeSettingsFile = userHomeFile.exists();
		/**
		 * (2) beim aktuellen Arbeitsverzeichnis suchen
		 */
		String userDirSettingsFileName = userDir + File.separator + settingsfile;
		java.io.File userDirFile = new java.io.File(userDirSettingsFileName); 
		boolean userDirSettingsFile = userDirFile.exists();
		/**
		 * Defaults und Wahl des Pfads
		 */
		if (!userDirSettingsFile & !userHomeSettingsFile) {
			// Neither location has the file. On Mac the home folder is always used; elsewhere a
			// dialog chooses between the home folder and the working directory.
			int answer;
			/**
			 * Auf dem Mac ist es verboten ins Installationsverzeichnis hineinzuschreiben
			 * hier wird er auf den Userhome-Pfad fest verdrahtet
			 */
			if (OperatingSystem.isMacOs()) {
				settingsfile = userHomeSettingsFileName; // settings im User.home Directory
				settingsDir = userHome;
			} else {
				// Any answer other than YES, including closing the dialog, selects the working
				// directory.
				answer = JOptionPane.showConfirmDialog(null,"This is the first start of DalvaTec!\n"+
						"DalvaTec will hold every data (tours and config) as default in the user data location:\n"+
						userHome+"\n"+
						"Should the program act in this way?",
						"DalvaTec", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);

				if (answer == JOptionPane.YES_OPTION) {
					settingsfile = userHomeSettingsFileName; // settings im User.home Directory
					settingsDir = userHome;
					dataDir = userHome;
					// if User dir == data-dir then isSettingsUserDir will be set
					if (userHome.equals(userDir)) {
						// When the home folder and the working directory are the same folder, the
						// data is treated as living in the working directory.
						isSettingsUserDir = true; // User.home Directory = User.Dir (i.e. for portable use)
					}
				}
				else {
					// Switching userHome to userDir makes the working directory the home for every
					// later path.
					settingsfile = userDirSettingsFileName;
					settingsDir = userDir;
					dataDir = userDir;
					isSettingsUserDir = true; // User.Dir data location (i.e. for portable use)
					userHome = userDir;
					JOptionPane.showMessageDialog(null,"DalvaTec will use the installation location for hold the data (tours and config):\n"+
							userDir,
							"DalvaTec", JOptionPane.INFORMATION_MESSAGE);
				}
			}

			logger.info("First start of DalvaTec: "+settingsfile+" not available yet, create default.");
			System.out.println("First start of DalvaTec: "+settingsfile+" not available yet, create default.");

			// Wenn wir Daten nun in userHome ablegen, dann muss das Verzeichnis angelegt werden! Das ist eventuell noch nicht geschehen...
			if (settingsfile.equals(userHomeSettingsFileName)) {
				// The home data folder may not exist yet; it must exist before
				// createDefaultSettingsFile writes the file into it.
				java.io.File fd = new java.io.File(userHome);
				if (!fd.exists()) {
					fd.mkdirs();
				}
			}

			// Tells readSettingsIniFile to write the default file and tells mergeOptionsIni not to
			// add default bikes.
			createDefaultIni = true;

			return true;
		}
		else return false;
	}

	
	/** BEGIN of migrate iniFile and Rode Files **/
	
	private void migrateIni(){

		// The target is dalvatec.ini in the home folder and the source is bxpcdm.ini in the
		// working directory; only a source whose userDir4Settings is not true is migrated.
		String userHomeSettingsFileName = userHome + File.separator + "dalvatec.ini";
		File uhsf = new File(userHomeSettingsFileName);
		boolean userHomeSettingsFile = uhsf.exists();
		String userDirSettingsFileName = userDir + File.separator + "bxpcdm.ini";
		File udsf = new File(userDirSettingsFileName);
		boolean userDirSettingsFile = udsf.exists();
	
		if (userDirSettingsFile & !isSettingsUserDir(userDirSettingsFileName)) {
			initLocalVar(userDirSettingsFileName);
			// options.ini from the working directory is merged into the old file first, so the
			// copy below carries those sections too.
			mergeOptionsIni(userDir, userDirSettingsFileName);
			// ask the user whether the data should be held in the user home location
			int ret = JOptionPane.showConfirmDialog(null,"This is the first start of a new version of DalvaTec!\n"+
					"DalvaTec will hold every data (tours and config) as default in the user data location:\n" +
					userHome + "\n" +	"Should the program act in this way?",
					"DalvaTec",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null);
			if(ret == JOptionPane.YES_OPTION){
				try {
					// On YES the merged file is copied home and the source removed; migrate then
					// makes the constructor move tour data and themepacks.
					IOFileHandler.copyFile(userDirSettingsFileName, userHomeSettingsFileName);
					udsf.delete();
					settingsfile = userHomeSettingsFileName;
					settingsDir = userHome;
					migrate = true;
				} catch (IOException e) {
					e.printStackTrace();
					String msg = e.getClass().getName() + ": " +
						e.getMessage() + "\n" +
						"IO Error while copying old: "+"bxpcdm.ini";
					System.err.println(msg);
					logger.info(msg);
				}
			}
			else{
				// On NO the data stays in the working directory, and settingsfile points at
				// dalvatec.ini there; replaceFirst takes a regular expression, in which the dot
				// matches any character.
				settingsfile = userDirSettingsFileName.replaceFirst("bxpcdm.ini", "dalvatec.ini");
				settingsDir = userDir;
				isSettingsUserDir = true;
				userHome = userDir;
				JOptionPane.showMessageDialog(null,"DalvaTec will use the installation location for hold the data (tours and config):\n" +
						userDir,
						"DalvaTec",
						JOptionPane.INFORMATION_MESSAGE);

			}
		}	
		else{
			// Logged when no old settings file qualifies; settingsfile then keeps its bare name.
			String msg = "This case of system start should never enter.";
			System.err.println(msg);
			logger.info(msg);
		}
	}
	
	/* Moves the settings file from the installation location into the user home location on MacOS,
	 * merges the old options file into it and removes the old application directory.
	 */
	private void migrateIni4Mac(){
		String userHomeSettingsFileName = userHome + File.separator + "dalvatec.ini";
		File uhsf = new File(userHomeSettingsFileName);
		boolean userHomeSettingsFile = uhsf.exists();
		String userDirSettingsFileName = userDir + File.separator + "bxpcdm.ini";
		File udsf = new File(userDirSettingsFileName);
		boolean userDirSettingsFile = udsf.exists(); // just for double check if there is a dalvatec settings file
	
		// Unlike migrateIni there is no question and no userDir4Settings check: an old file in the
		// working directory is always moved to the home folder.
		if (userDirSettingsFile) {
			initLocalVar(userDirSettingsFileName);
			mergeOptionsIni(userDir, userDirSettingsFileName);

			// delete the old application directory in the installation location
			String oldAppFilename = userDir + File.separator + "DalvaTec.app";
			File oaf = new File(oldAppFilename);
			try {
				if(oaf.exists()){
					// A failure while removing the old application folder is logged and does not
					// stop the settings copy below.
					IOFileHandler.deleteDirectory(oldAppFilename);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				logger.severe(e.getMessage());
			}

			try {
				// migrate is set only when the copy succeeds, so a failed copy also skips the data
				// migration in the constructor.
				IOFileHandler.copyFile(userDirSettingsFileName, userHomeSettingsFileName);
				udsf.delete();
				settingsfile = userHomeSettingsFileName;
				settingsDir = userHome;
				migrate = true;
			} catch (IOException e) {
				e.printStackTrace();
				String msg = e.getClass().getName() + ": " +
					e.getMessage() + "\n" +
					"IO Error while copying: "+settingsfile;
				System.err.println(msg);
				logger.severe(msg);
			}

		}	
		else{
			String msg = "This case of system start should never enter.";
			System.err.println(msg);
			logger.info(msg);
		}
	}

	/**
	 * Returns false when options.ini is absent or when reading or writing fails, and true after
	 * the merge; options.ini is deleted only in the true case.
	 */
	private boolean mergeOptionsIni(String settingsDir, String settingsFile){
		int equipNo = 0;
		String optionsfile = settingsDir+File.separator+"options.ini";
		File of = new File(optionsfile);
		if(!of.exists()){
			System.err.println(optionsfile + " not available for merge...");
			logger.info(optionsfile + " not available for merge...");
			return false;		}
		try{
			// Reassigns the shared iniFile, so loadLimits and loadBiker below read from
			// options.ini.
			iniFile = new IniFileHandler(optionsfile);
			// read the Limits and Biker entries of the old options file to merge them too
			loadLimits(); 
			loadBiker(); 
			// Every section except Biker and the Limits sections is treated as equipment.
			Vector<String> sections = iniFile.getSections(); 
			Iterator<String> sIt = sections.iterator(); 
			while (sIt.hasNext()) { 
				String section = sIt.next().toString(); 
				// take only the equipment sections
				boolean isBiker = section.equals("Biker"); 
				boolean isLimits = section.startsWith("Limits");
				if (!isBiker & !isLimits){ 
					Hashtable <String,String> sectionData = iniFile.loadSection(section);
					// add default key "default"
					if (!sectionData.containsKey("default")){	// needed to load correctly in the settings dialog
						// A default key of false is added when it is missing.
						sectionData.put("default","false"); }
					equipNo++;
					// The section name is taken as the equipment name unchanged; saveEquipment
					// later writes it as Equipment.<name>, so a section Road becomes
					// [Equipment.Road].
					EquipData equip = new EquipData(section, sectionData);
					equipment.addElement(equip.getName());
					equipments.addElement((EquipData) equip.clone());
				} 
			} 
			// sort equipment list for default == "true"
			sortEquipmentsAfterDefault();
			// Default bikes are added only when options.ini had no equipment and no default file
			// is being created, because createDefaultSettingsFile adds them itself.
			if (equipNo == 0 & !createDefaultIni){
				this.addDefaultBikes2SettingsFile(settingsFile);
			}
		}
		catch (Exception exc) { 
			exc.printStackTrace(); 
			String msg = 
				exc.getClass().getName() + ": " + 
				exc.getMessage() + " \n" + 
				"Error while reading from old options ini file: "+optionsfile;
			System.err.println(msg); 
			logger.info(msg);
			return false;
		} 
		// write merged data into settings file 
		try{
			// Writes the collected limits, biker values and equipment into the settings file
			// through a handler opened on it.
			iniFile = new IniFileHandler(settingsFile);
			saveLimits();
			saveBiker();
			saveEquipments();
			// Both lists are emptied after writing; loadEquipments later appends to equipments, so
			// entries left here would appear twice.
			equipment.clear();
			equipments.clear();
		}
		catch (Exception exc) { 
			exc.printStackTrace(); 
			String msg = 
				exc.getClass().getName() + ": " + 
				exc.getMessage() +"\n" + 
				"Error while writing: "+settingsFile;
			System.err.println(msg); 
			logger.info(msg);
			return false;
		} 
		// delete old options.ini file when all is done
		try{
			// Reached only when both the reading and the writing steps succeeded.
			of.delete();
			System.out.println("Merge content of options filename: "+optionsfile +" into dalvatec.ini");
			logger.info("Merge content of options filename: "+optionsfile +" into dalvatec.ini");
		}
		catch(Exception f){
			System.err.println("Delete of old options.ini file after merge not possible...");
			logger.severe("Delete of old options.ini file after merge not possible...");
		}
		return true;
	}
	
	/**
	 * Copies tour data from the old location to userHome, optionally deletes the old copy, then
	 * sets dataDir to userHome and saves, so later starts read tours from the new place.
	 */
	private void migrateData(){
		IOException		exception = null;
		
		if (OperatingSystem.isMacOs()){
			try {
				// show a small popup window with the message to wait for done migration
				PopupMessage	pum = new PopupMessage((Component) null, "DalvaTec", "Please be patient. The program will move the tour files."); 
				// The popup runs on the event thread through invokeLater while the copy continues
				// on this thread; stopIt closes it afterwards.
				SwingUtilities.invokeLater(pum);
				// On Mac the source is always the working directory, regardless of the
				// dataDirectory read from the file.
				dataDir = userDir;
				String fromto = "\n" + dataDir + "\n" + "to the new location:" + "\n" +userHome;
	        	Utils.copyBxpTourData(dataDir,userHome);
				pum.stopIt(); 
				JOptionPane.showMessageDialog(null,"The program has moved the tour files from the old location:" + fromto,
						"DalvaTec",
						JOptionPane.INFORMATION_MESSAGE);
	        	int ret = JOptionPane.showConfirmDialog(null,"Should the program delete the tour files in the old location:\n" +
		        		dataDir, "DalvaTec",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null);
	        	if(ret == JOptionPane.YES_OPTION){
		        		Utils.deleteBxpTourData(dataDir);
	        	}
	            dataDir = userHome;	            
	            saveSettings();
			} catch (IOException e) {
				e.printStackTrace();
				String msg = e.getClass().getName() + ": " +
					e.getMessage() + "\n" +
					"IO Error while copying tourdata.";
				System.err.println(msg);
				logger.severe(msg);
			}
		} else { // all other OS system

			// Elsewhere the source is dataDir as loaded from the settings file, and the user may
			// decline the copy, in which case nothing changes.
			String fromto = "\n" + dataDir + "\n" + "to the new location:" + "\n" +userHome;
			int ret = JOptionPane.showConfirmDialog(null, "Should the program copy the tour files from the old location:" + fromto,
					"DalvaTec",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null);
			if(ret == JOptionPane.YES_OPTION){
				
				try {
					// show a small popup window with the message to wait for done migration
					PopupMessage	pum = new PopupMessage((Component) null, "DalvaTec", "Please be patient. The program will move the tour files."); 
					SwingUtilities.invokeLater(pum);
					// A zip of the old tour data is made first; when a name is returned, the zip
					// is copied under the same name into userHome and the local file removed.
					String zipFileName = Utils.createTourZipFile(dataDir);
					Utils.copyBxpTourData(dataDir,userHome);
					if(zipFileName != null){
						IOFileHandler.copyFile(zipFileName, userHome+File.separator+zipFileName);
						new File(zipFileName).delete();
					}
					pum.stopIt();  
					JOptionPane.showMessageDialog(null,"The program has moved the tour files from the old location:" + fromto,
							"DalvaTec",
							JOptionPane.INFORMATION_MESSAGE);
					ret = JOptionPane.showConfirmDialog(null,"Should the program delete the tour files in the old location:\n" +
						dataDir, "DalvaTec",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null);
					if(ret == JOptionPane.YES_OPTION){
							Utils.deleteBxpTourData(dataDir);
					}
		            // Reached only if every copy step succeeded; an IOException skips this switch,
		            // leaving dataDir at the old location.
		            dataDir = userHome;	            
		            saveSettings();
				} catch (IOException e) {
					e.printStackTrace();
					String msg = e.getClass().getName() + ": " +
						e.getMessage() + "\n" +
						"IO Error while copying tourdata.";
					System.err.println(msg);
					logger.severe(msg);
				}
			}
		}
		if (exception != null){
			exception.printStackTrace();
			String msg = exception.getClass().getName() + ": " +
						exception.getMessage() +"\n" +
						"Error while copying tour data!";
			System.err.println(msg);
			logger.info(msg);
		}
	}

	private void migrateThemepacks() {
		IOException		exception = null;
		
		String oldThemeDirName = new StringBuilder(userDir).append(File.separator).append("themepacks").toString();
		String newThemeDirName = new StringBuilder(userHome).append(File.separator).append("themepacks").toString();
		File oldThemeDir = new File(oldThemeDirName);
		// Copies the working-directory themepacks folder into userHome; without one, only an empty
		// themepacks folder is created under userHome.
		if(oldThemeDir.exists() && oldThemeDir.isDirectory()){
			try {
				IOFileHandler.copyFiles(oldThemeDirName, newThemeDirName);				
			} catch (IOException e) {
				e.printStackTrace();
				String msg = e.getClass().getName() + ": " +
					e.getMessage() + "\n" +
					"IO Error while copying themepacks.";
				System.err.println(msg);
				logger.severe(msg);
			}
			
			// A relative themepack path is rebased, so themepacks/blue.zip becomes
			// <userHome>/themepacks/blue.zip and skins are switched on; any other path is cleared
			// and skins are switched off. Both cases save the Settings section.
			if(skinLFThemepack.startsWith("themepacks")){
				skinLFThemepack = new StringBuilder(userHome).append(
						File.separator).append(skinLFThemepack).toString();
				isSkinLFEnabled = true;
				saveSettings();
			}else{
				skinLFThemepack = "";
				isSkinLFEnabled = false;
				saveSettings();			
			}
			if (exception != null){
				exception.printStackTrace();
				String msg = exception.getClass().getName() + ": " +
							exception.getMessage() +"\n" +
							"Error while copying themepacks!";
				System.err.println(msg);
				logger.info(msg);
			}
		}else{
			File newThemeDir = new File(newThemeDirName);
			// mkdir creates only the last level, so userHome must already exist.
			newThemeDir.mkdir();
		}
	}
	
	/** END of migrate iniFile and Rode Files **/

	
	/** 
	 * Get the DalvaTec directory in the user home directory.
	 * @return The DalvaTec directory in the user home directory.
	 */
	public static String getUserHomeBxp(){
		// For example, user.home "/home/u" gives "/home/u/DalvaTec".
		return new StringBuilder(System.getProperty("user.home")).append(File.separator).append("DalvaTec").toString();
	}
	
	/** 
	 * True if the settings file says that the installation location holds the user data.
	 * @param iniFilename The settings file name.
	 * @return True if and only if the installation location is in use, false otherwise.
	 */
	public static boolean isSettingsUserDir(String iniFilename) {
		boolean ud4s = false;
		
		try {
			IniFileHandler iniFile = new IniFileHandler(iniFilename);
			Hashtable <String,String> settingsData = iniFile.loadSection("Settings");
			if (settingsData.containsKey("userDir4Settings")){
				// Anything other than the text false counts as true, for example yes or TRUE; a
				// missing key, file or section gives false.
				ud4s = !settingsData.get("userDir4Settings").toString().equals("false");	// String to boolean
			}
		} catch (Exception e) {}
		return ud4s;
	}

	/** Read various settings from configuration file.
	 */
   public void readSettings(){
	   // A new handler on settingsfile is opened on each call, and the sections load in this
	   // order; an exception in one step skips the remaining ones, which keep their current
	   // values.
	   try {
		   	iniFile = new IniFileHandler(settingsfile);
	   		loadSettings();
	   		loadColors();
	   		loadActivity();
	   		loadCategory();
	   		loadHistory();
	   		loadTrace();
	   		loadGPSViewer();
	   		loadGPSBabel();
	   		loadWebAccess();
	   		loadLimits();
	   		loadBiker();
	   		// loadEquipments reopens iniFile on the same file, so loadDiagramSettings and
	   		// loadFieldLengths use that new handler.
	   		loadEquipments();
			loadDiagramSettings();
	   		loadFieldLengths();
	   }
	   catch ( FileNotFoundException f ) {			// is thrown, if there is no settings file to load
		   System.err.println(settingsfile + " not available yet...");
		   logger.info(settingsfile + " not available yet...");
	   }
	   catch (Exception exc) { 	// all other exceptions
		   exc.printStackTrace(); 
		   String msg = 
			   	   exc.getClass().getName() + ": " + 
				   exc.getMessage() + " \n" + 
				   "Error while reading: "+settingsfile;
		   System.err.println(msg);
		   logger.info(msg);
	   } 
   }
   
   // Activity
   private void loadActivity() {
	   // Rebuilds activities from the Activity section, converting old-format values and writing a
	   // default when the section is empty.
	   this.activities.removeAllElements();
	   boolean isAvail = false;
	   boolean isMigrated = false;
	   this.activityData.clear();
	   try {
		   this.activityData = iniFile.loadSection("Activity");
	   }
	   catch (Exception e) {
	   	   System.err.println("Error while reading Activity from: "+settingsfile+" Create default.");
	   	   logger.info("Error while reading Activity from: "+settingsfile+" Create default.");
		   this.activityData = new Hashtable<String,String>();
	   }
	   // Replacing the value of an existing key inside the loop does not change the key set, so
	   // the running iterator stays valid.
	   for (Iterator<String> it = this.activityData.keySet().iterator(); it.hasNext(); ) {
		   String actName = it.next();
		   String actValue = this.activityData.get(actName);
		   // Old values start with 0 or 1: the first character marks the default, and a 0 as third
		   // character selects km/h. Without options.ini, 1;0 becomes true;km/h;5000;50000;50 and
		   // 0;1 becomes false;min/km;1000;10000;50.
		   if((actValue.startsWith("0") | actValue.startsWith("1"))){
			   
			   String def = actValue.startsWith("1") ? "true" : "false";
			   String avs = actValue.startsWith("0", 2) ? "km/h" : "min/km"; 
			   String targetKM = "5000";  
			   String targetHM = "50000";
			   // take the targets of the old options.ini file, if available
			   try {	   
				   // Opened by bare file name, separately from the shared iniFile; dist and alt
				   // from its Biker section replace the km/h targets when present.
				   IniFileHandler optionsIniFile = new IniFileHandler("options.ini");
				   Hashtable <String,String> biker = optionsIniFile.loadSection("Biker");
				   if (biker.containsKey("dist")){
					   targetKM = biker.get("dist").toString();
				   }
				   if (biker.containsKey("alt")){
					   targetHM = biker.get("alt").toString();
				   } 
			   }
			   catch (Exception e) {
				   // just no existing file options.ini
			   }
			   // vergleichswerte aktualisieren
			   String vergleich = actValue.startsWith("0", 2) ? 
					   targetKM + ";" + targetHM + ";50" : "1000;10000;50";
			   // With dist 3000 and alt 20000 in options.ini, 1;0 becomes true;km/h;3000;20000;50.
			   actValue = def + ";" + avs + ";" + vergleich;
			   activityData.put( actName,actValue);
			   isMigrated = true;
			}
		   
		   Activity actEntry = new Activity(actName,actValue);
		   // When several activities are marked default, the last one in key order sets
		   // actActivity and avsType.
		   if(actEntry.isDefaultActivity()){
			   this.actActivity = actName;
			   this.avsType = actEntry.isAvsTypeKmh() ? 0 : 1;
		   }
		   this.activities.addElement(actEntry);
		   isAvail =true;
	   }
	   // Only an empty or unreadable section gets the single default entry named by actActivity,
	   // and it is saved at once.
	   if(!isAvail){
		   // set default activity avsType kmh, targetKM 5000, targetHM 50000, 50
		   activityData.put(actActivity, "true;km/h;5000;50000;50");
		   this.activities.addElement(new Activity(actActivity, "true;km/h;5000;50000;50"));
		   saveActivities();
	   }
	   // migrate old vergleichswerte dist
	   if(isMigrated){
		   // The targets now live in the activities, so dist and alt are removed from options.ini
		   // and the converted activities are saved.
		   try {	   
			   IniFileHandler optionsIniFile = new IniFileHandler("options.ini");
			   Hashtable <String,String> biker = optionsIniFile.loadSection("Biker");
			   if (biker.containsKey("dist")){
				   biker.remove("dist");
			   }
			   if (biker.containsKey("alt")){
				   biker.remove("alt");
			   }
			   optionsIniFile.saveSection("Biker",biker);
		   }
		   catch (Exception exc) {
			   System.err.println("Error while writing migrated Biker to options.ini.");
			   logger.severe("Error while writing migrated Biker to options.ini.");		        
		   }
		   saveActivities();
	   }
   }
   
   /** 
    * Save Activity information.
    */
   public void saveActivities() {
	   // Rebuilds the map from the vector, so two activities with the same name leave only the
	   // later one in the file.
	   this.activityData.clear();
	   for (int i = 0; i < this.activities.size();++i){
		   Activity act = this.activities.elementAt(i);
		   this.activityData.put(act.getName(),act.toIniString());
	   }
	   try {
		   this.iniFile.saveSection("Activity", this.activityData);
	   }
	   catch (Exception e) {
		   System.err.println("Error while writing Activities to: "+this.settingsfile);
		   logger.severe("Error while writing Activities to: "+this.settingsfile);
	   }
   }
   
   /** 
    * Get Activity by name.
    * @param argActivityName Activity name
    * @return Activity of the name or null.
    */
   public Activity getActivityByName(String argActivityName) {
	   // Linear search by exact name; the first match is returned.
	   for (Iterator<Activity> it = this.activities.iterator(); it.hasNext(); ) {
		   Activity act = it.next();
		   if(act.getName().equals(argActivityName)){
			   return act;
		   }
	   }
	   return null;
   }

   /** 
    * Get Activity index by name.
    * @param argActivityName Activity name
    * @return Index of the Activity in activities vector, or -1.
    */
    public int getActivityIdxByName(String argActivityName) {
	   for (int i = 0; i < this.activities.size();++i){
		   Activity act = this.activities.elementAt(i);
		   if(act.getName().equals(argActivityName)){
			   return i;
		   }
	   }
	   return -1;
   }

    /** 
     * Get Activity avsType by name.
     * @param argActivityName Activity name
     * @return The avsType of the Activity with this name as Integer.
     */
	public int getActivityAVSType(String argActivityName) {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
			Activity act = it.next();
			if(act.getName().equals(argActivityName)){
				// 0 means km/h and 1 the other unit; unknown names also give 0.
				return act.isAvsTypeKmh() ? 0 : 1;
			}
		}
		return 0; // force kmh
	}

    /** 
     * Is Activity with name given parameter the default Activity?.
     * @param argActivityName Activity name
     * @return 1 if and only if the Activity with this name is the default Activity, 0 otherwise.
     */
	public int isDefaultActivity(String argActivityName) {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
			Activity act = it.next();
			if(act.getName().equals(argActivityName)){
				// Returns an int rather than a boolean: 1 only for a known default activity, 0 for
				// other and unknown names.
				return act.isDefaultActivity()? 1 : 0;
			}
		}
		return 0;
	}

	/** 
     * Get the name of the default Activity.
     * @return The name of the default Activity.
     */
	public String getDefaultActivity() {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
			Activity act = it.next();
			if(act.isDefaultActivity()){
				return act.getName();
			}
		}
		// The fallback matches MAIN_ACTIVITY and is used when no activity is marked default.
		return "Bike";
	}

    /** 
     * Check whether the data of an Activity is to be shown.
     * @param argActivity Activity name to check against the current Activity.
     * @return True if the given Activity is the current Activity or no known Activity, false otherwise.
     */
	public boolean showActivity(String argActivity) {
		// With actActivity Bike and the activities Bike and Run: Bike gives true, Run gives false,
		// and an unknown Swim gives true.
		if (this.actActivity.equals(argActivity)) {
			return true;
		}
		for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
			Activity act = it.next();
			if(argActivity.equals(act.getName())){
				return false;
			}
		}
		return true;
	}
	
	// Category
	private void loadCategory() {
		boolean isAvail = false;
		// Rebuilds categories from the Category section; the last category marked default in key
		// order becomes actCategory.
		this.categories.removeAllElements();
		this.categoryData.clear();
		try {
			this.categoryData = iniFile.loadSection("Category");
		}
		catch (Exception e) {
			System.err.println("Error while reading Category from: "+settingsfile+" Create default.");
			logger.info("Error while reading Category from: "+settingsfile+" Create default.");
			this.categoryData = new Hashtable<String,String>();
		}
		for (Iterator<String> it = this.categoryData.keySet().iterator(); it.hasNext(); ) {
			String actName = it.next();
			String actValue = this.categoryData.get(actName);
			categoryData.put(actName, actValue);
			
			Category actEntry = new Category(actName,actValue);
			if(actEntry.isDefaultCategory()){
				this.actCategory = actName;
			}
			this.categories.addElement(actEntry);
			isAvail =true;
		}
		// An empty or unreadable section gets two defaults, Training as the default and Race,
		// written back at once.
		if(!isAvail){
			// set default category "Training"
			categoryData.put("Training", "true");
			this.categories.addElement(new Category("Training", "true"));
			categoryData.put("Race", "false");
			this.categories.addElement(new Category("Race", "false"));
			saveCategories();
		}
	}
	
	/** 
     * Save Category information.
     */
	public void saveCategories() {
		// Rebuilds the map from the vector, as saveActivities does, so duplicate names keep only
		// the later entry.
		this.categoryData.clear();
		for (int i = 0; i < this.categories.size();++i){
			Category cat = this.categories.elementAt(i);
			this.categoryData.put(cat.getName(),cat.toIniString());
		}
		try {
			this.iniFile.saveSection("Category", this.categoryData);
		}
		catch (Exception e) {
			System.err.println("Error while writing Categories to: "+this.settingsfile);
			logger.severe("Error while writing Categories to: "+this.settingsfile);
		}
	}
	
	
	/**
	 * Load the colors from the ini file settings
	 */
	private void loadColors() {
		boolean isAvail = true;
		colors.removeAllElements();
		colorsData.clear();
		try {
			colorsData = iniFile.loadSection("Colors");
		} catch(Exception e) {
			System.err.println("Error while reading Colors from: " + settingsfile + ". " + "Create default.");
			logger.info("Error while reading Colors from: " + settingsfile + ". " + "Create default.");
			colorsData = new Hashtable<String, String>();
			isAvail = false;
		}
		
		// Missing keys are filled from the pie colors by index, so color3 takes pie color 2; if
		// there are fewer than 16 pie colors, the remaining keys become 0,0,0.
		Color[] iniColors = UIColors.getPieColors();
		for(int i=1; i<=16; i++) {
			String key = "color" + i;
			if(colorsData.containsKey(key))
				colors.add(Utils.getColor(colorsData.get(key)));
			else {
				// ensures that the string is correct set
				if( i <= iniColors.length)
					colorsData.put(key, Utils.getColorStr(iniColors[i-1]));
				else
					colorsData.put(key, "0,0,0");
				colors.add(Utils.getColor(colorsData.get(key)));
			}
		}
		
		// The section is written only when it could not be read; keys missing from an existing
		// section are filled in memory but not saved here.
		if( !isAvail){
			try {
				iniFile.saveSection("Colors", colorsData);
		  	} catch(Exception e) {
		  		System.err.println("Error while writing Colors to: " + settingsfile);
		  		logger.severe("Error while writing Colors to: " + settingsfile);
		  	}
		}
	}
	
	/**
	 * Saves the current selected colors
	 */
	public void saveColors() {
		// Writes color1 up to the list size; colorsData is not cleared, so keys beyond a shorter
		// list keep their loaded values.
		for(int d=1; d<=colors.size(); d++) {
			String key = "color"+d;
			colorsData.put(key, Utils.getColorStr(colors.elementAt(d-1)));
		}
		
		try {
			iniFile.saveSection("Colors", colorsData);
	  	} catch(Exception e) {
	  		System.err.println("Error while writing Colors to: " + settingsfile);
	  		logger.severe("Error while writing Colors to: " + settingsfile);
	  	}
	}
	
	/**
	 * Loads and ensures the display lengths of each table column is set.
	 * If not set use the default length.
	 */
	private void loadFieldLengths() {
		boolean saveIt = false;								// set to true if a length is missing in the file, so it gets saved
		Hashtable<String, String> fieldsData = new Hashtable<String, String>();
		try {
			// A read failure leaves the map empty, so every key gets the current value, 0
			// initially, and the section is written.
			fieldsData = iniFile.loadSection("FieldLengths");
		} catch(Exception e) {
			System.err.println("Error while reading FieldLengths from: " + settingsfile + ". " + "Create default.");
			logger.info("Error while reading FieldLengths to: " + settingsfile + ". " + "Create default.");
		} 
		
		String key = "fieldLenNumber";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenNumber));
			saveIt = true;
		}
		// Integer.parseInt throws on non-numeric text; the exception ends this method and reaches
		// the catch in readSettings.
		fieldLenNumber = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenName";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenName));
			saveIt = true;
		}
		fieldLenName = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenAttachment";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenAttachment));
			saveIt = true;
		}
		fieldLenAttachment = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenDate";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenDate));
			saveIt = true;
		}
		fieldLenDate = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenTM";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenTM));
			saveIt = true;
		}
		fieldLenTM = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenDST";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenDST));
			saveIt = true;
		}
		fieldLenDST = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenHM";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenHM));
			saveIt = true;
		}
		fieldLenHM = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenMaxHM";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenMaxHM));
			saveIt = true;
		}
		fieldLenMaxHM = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenHF";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenHF));
			saveIt = true;
		}
		fieldLenHF = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenPower";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenPower));
			saveIt = true;
		}
		fieldLenPower = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenCadence";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenCadence));
			saveIt = true;
		}
		fieldLenCadence = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenArea";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenArea));
			saveIt = true;
		}
		fieldLenArea = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenEquip";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenEquip));
			saveIt = true;
		}
		fieldLenEquip = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenMaxSPD";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenMaxSPD));
			saveIt = true;
		}
		fieldLenMaxSPD = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenAVS";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenAVS));
			saveIt = true;
		}
		fieldLenAVS = Integer.parseInt(fieldsData.get(key).toString());
		
		key = "fieldLenSUM";
		if( !fieldsData.containsKey(key)) {
			fieldsData.put(key, String.valueOf(fieldLenSUM));
			saveIt = true;
		}
		fieldLenSUM = Integer.parseInt(fieldsData.get(key).toString());
		
		if( saveIt) {
			try {
				iniFile.saveSection("FieldLengths", fieldsData);
		  	} catch(Exception e) {
		  		System.err.println("Error while writing FieldLengths to: " + settingsfile);
		  		logger.severe("Error while writing FieldLengths to: " + settingsfile);
		  	}
		}
	}
	
	/**
	 * Writes all sixteen widths from the static fields, whatever the loaded section held.
	 */
	public void saveFieldLengths() {
		Hashtable<String, String> fieldsData = new Hashtable<String, String>();

		fieldsData.put("fieldLenNumber", String.valueOf(fieldLenNumber));
		fieldsData.put("fieldLenName", String.valueOf(fieldLenName));
		fieldsData.put("fieldLenAttachment", String.valueOf(fieldLenAttachment));
		fieldsData.put("fieldLenDate", String.valueOf(fieldLenDate));
		fieldsData.put("fieldLenTM", String.valueOf(fieldLenTM));
		fieldsData.put("fieldLenDST", String.valueOf(fieldLenDST));
		fieldsData.put("fieldLenHM", String.valueOf(fieldLenHM));
		fieldsData.put("fieldLenMaxHM", String.valueOf(fieldLenMaxHM));
		fieldsData.put("fieldLenHF", String.valueOf(fieldLenHF));
		fieldsData.put("fieldLenPower", String.valueOf(fieldLenPower));
		fieldsData.put("fieldLenCadence", String.valueOf(fieldLenCadence));
		fieldsData.put("fieldLenArea", String.valueOf(fieldLenArea));
		fieldsData.put("fieldLenEquip", String.valueOf(fieldLenEquip));
		fieldsData.put("fieldLenMaxSPD", String.valueOf(fieldLenMaxSPD));
		fieldsData.put("fieldLenAVS", String.valueOf(fieldLenAVS));
		fieldsData.put("fieldLenSUM", String.valueOf(fieldLenSUM));

		try {
			iniFile.saveSection("FieldLengths", fieldsData);
	  	} catch(Exception e) {
	  		System.err.println("Error while writing FieldLengths to: " + settingsfile);
	  		logger.severe("Error while writing FieldLengths to: " + settingsfile);
	  	}
	}
	

	/**
	 * Loads the "Settings" block from the ini file, fills in any missing keys
	 * with defaults, and writes the block back if anything was added or changed.
	 */
	private void loadSettings() {
		// Pattern for each key: put a default if missing and mark saveIt, then read the field from
		// the map. Flags read as true for any text but false.
		boolean saveIt = false;
		settingsData.clear();
		
		// Read settings infos
		try {
			settingsData = iniFile.loadSection("Settings");
		} catch (Exception e) {
			System.err.println("Error while reading Settings from: " + settingsfile + ". Create default.");
			logger.info("Error while reading Settings from: " + settingsfile + ". Create default.");
			settingsData = new Hashtable<String,String>();
		}
		
		if (!settingsData.containsKey("ccDevName")) {
			settingsData.put("ccDevName", device);
			saveIt = true;
		}
		device = settingsData.get("ccDevName").toString();
		// An old device name is replaced by its current name and written back.
		if(device.equals("CM414M")|device.equals("CM414M")){
			device = "CM4XXM";
			settingsData.put("ccDevName", device);
			saveIt = true;			
		}
		// Looked up again so that ccDevice matches the loaded name.
		ccDevice = CCDeviceManager.getCCDeviceList().get(device);
		
		if (!settingsData.containsKey("ccDevSerialPort")) {
			settingsData.put("ccDevSerialPort", serialPort);
			saveIt = true;
		}
		serialPort = settingsData.get("ccDevSerialPort").toString();

		if (!settingsData.containsKey("dataDirectory")) {
			settingsData.put("dataDirectory", dataDir);
			saveIt = true;
		}
		dataDir = settingsData.get("dataDirectory").toString();
		// A stored . means the working directory and is replaced by userDir.
		if(dataDir.equals(".")&(dataDir.length()==1)){
			dataDir = userDir;
			saveIt = true;				
		}
		
		// One trailing separator is cut, so /data/ becomes /data, and /data// becomes /data/.
		if(dataDir.endsWith(File.separator)){
			dataDir = dataDir.substring(0, dataDir.length() - 1);
			saveIt = true;				
		}
		
		if (!settingsData.containsKey("checkForUpdate")) {
			settingsData.put("checkForUpdate", "false");
			saveIt = true;
		}
		checkForUpdate = !(settingsData.get("checkForUpdate").toString().equals("false"));
		
		if (!settingsData.containsKey("userDir4Settings")) {
			settingsData.put("userDir4Settings", "false");
			saveIt = true;
		}		
		userDir4Settings = !(settingsData.get("userDir4Settings").toString().equals("false"));				
		
		if (!settingsData.containsKey("createDataYearDir")) {
			settingsData.put("createDataYearDir", "true");
			saveIt = true;
		}		
		createDataYearDir = !(settingsData.get("createDataYearDir").toString().equals("false"));		
		
		// Landesspracheneinstellung
		if (!settingsData.containsKey("userLanguage")) {
			settingsData.put("userLanguage", "de");
			saveIt = true;
		}
		userLanguage = settingsData.get("userLanguage").toString();
		
		// Look and Feel Einstellungen
		if (!settingsData.containsKey("isSkinLFEnabled")) {
			settingsData.put("isSkinLFEnabled", "false");
			saveIt = true;
		}
		isSkinLFEnabled = !(settingsData.get("isSkinLFEnabled").toString().equals("false"));
		
		if (!settingsData.containsKey("skinLFThemepack")) {
			settingsData.put("skinLFThemepack", "");
			saveIt = true;
		}
		skinLFThemepack = settingsData.get("skinLFThemepack").toString();

		// Only when the key is missing: Nimbus is chosen if installed, else the system look and
		// feel, and the choice is stored.
		if (!settingsData.containsKey("lookAndFeel")) {
			String laf = null;
			
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if (info.getName().equals("Nimbus")) {
					laf = info.getClassName();
					break;
				}
			}
			
			if (laf == null) laf = UIManager.getSystemLookAndFeelClassName();
			
			settingsData.put("lookAndFeel", laf);
			saveIt = true;
		}
		lookAndFeel = settingsData.get("lookAndFeel").toString();

		if (!settingsData.containsKey("backgroundlogo")) {
			settingsData.put("backgroundlogo", backgroundlogo);
			saveIt = true;
		}
		backgroundlogo = settingsData.get("backgroundlogo").toString();
		
		if (!settingsData.containsKey("iconset")) {
			settingsData.put("iconset", iconset);
			saveIt = true;
		}
		iconset = settingsData.get("iconset").toString();

		// HTTP-Proxy-Einstellungen
		if (!settingsData.containsKey("httpProxyUseProxy")) {
			settingsData.put("httpProxyUseProxy", "false");
			saveIt = true;
		}
		httpProxyUseProxy = !(settingsData.get("httpProxyUseProxy").toString().equals("false"));
		
		if (!settingsData.containsKey("httpProxyHost")) {
			settingsData.put("httpProxyHost", "");
			saveIt = true;
		}
		httpProxyHost = settingsData.get("httpProxyHost").toString();

		if (!settingsData.containsKey("httpProxyPort")) {
			settingsData.put("httpProxyPort", "81");
			saveIt = true;
		}
		httpProxyPort = settingsData.get("httpProxyPort").toString();
		
		if (!settingsData.containsKey("httpProxyAuthentifyAtProxy")) {
			settingsData.put("httpProxyAuthentifyAtProxy", "false");
			saveIt = true;
		}
		httpProxyAuthentifyAtProxy = !(settingsData.get("httpProxyAuthentifyAtProxy").toString().equals("false"));
		
		if (!settingsData.containsKey("httpProxyUser")) {
			settingsData.put("httpProxyUser", "");
			saveIt = true;
		}
		httpProxyUser = settingsData.get("httpProxyUser").toString();

		if (!settingsData.containsKey("httpProxyPassword")) {
			settingsData.put("httpProxyPassword", "");
			saveIt = true;
		}
		// Decoded with the same literal key that saveSettings uses for encoding.
		httpProxyPassword = Utils.xorDecode(
				(settingsData.get("httpProxyPassword").toString()),
				1557506422349153422l);

		if (!settingsData.containsKey("lastActComboValue")) {
			settingsData.put("lastActComboValue", "");
			saveIt = true;
		}
		lastActComboValue = (settingsData.get("lastActComboValue").toString());

		if (!settingsData.containsKey("defaultTrainArea")) {
			settingsData.put("defaultTrainArea", defaultTrainArea);
			saveIt = true;
		}
		defaultTrainArea = settingsData.get("defaultTrainArea").toString();

		if (!settingsData.containsKey("backupInterval")) {
			settingsData.put("backupInterval", String.valueOf(backupInterval));
			saveIt = true;
		}
		// A non-numeric backupInterval, altThreshold or distThreshold makes parseInt throw, which
		// leaves loadSettings before the keys below are read and before any save.
		backupInterval = Integer
				.parseInt(settingsData.get("backupInterval").toString());

		if (!settingsData.containsKey("activateBackup")) {
			settingsData.put("activateBackup", "false");
			saveIt = true;
		}
		activateBackup = !(settingsData.get("activateBackup").toString()
				.equals("false"));

		if (!settingsData.containsKey("altThreshold")) {
			settingsData.put("altThreshold", String.valueOf(altThreshold));
			saveIt = true;
		}
		altThreshold = Integer
				.parseInt(settingsData.get("altThreshold").toString());

		if (!settingsData.containsKey("distThreshold")) {
			settingsData.put("distThreshold", String.valueOf(distThreshold));
			saveIt = true;
		}
		distThreshold = Integer.parseInt(settingsData.get("distThreshold")
				.toString());

		if (!settingsData.containsKey("userBrowser")) {
			settingsData.put("userBrowser", userBrowser);
			saveIt = true;
		}
		userBrowser = settingsData.get("userBrowser").toString();

		if (!settingsData.containsKey("showUnitHM")) {
			settingsData.put("showUnitHM", "true");
			saveIt = true;
		}
		unitHM = !(settingsData.get("showUnitHM").toString().equals("false"));

		if (!settingsData.containsKey("showUnitCC")) {
			settingsData.put("showUnitCC", "true");
			saveIt = true;
		}
		unitCC = !(settingsData.get("showUnitCC").toString().equals("false"));

		if (!settingsData.containsKey("showUnitMaxHM")) {
			settingsData.put("showUnitMaxHM", "true");
			saveIt = true;
		}
		unitMaxHM = !(settingsData.get("showUnitMaxHM").toString()
				.equals("false"));

		if (!settingsData.containsKey("showUnitStartHM")) {
			settingsData.put("showUnitStartHM", "true");
			saveIt = true;
		}
		unitStartHM = !(settingsData.get("showUnitStartHM").toString()
				.equals("false"));

		if (!settingsData.containsKey("showUnitMaxSPD")) {
			settingsData.put("showUnitMaxSPD", "true");
			saveIt = true;
		}
		unitMaxSPD = !(settingsData.get("showUnitMaxSPD").toString()
				.equals("false"));

		if (!settingsData.containsKey("showUnitHF")) {
			settingsData.put("showUnitHF", "true");
			saveIt = true;
		}
		unitHF = !(settingsData.get("showUnitHF").toString().equals("false"));

		if (!settingsData.containsKey("showUnitMaxHF")) {
			settingsData.put("showUnitMaxHF", "true");
			saveIt = true;
		}
		unitMaxHF = !(settingsData.get("showUnitMaxHF").toString()
				.equals("false"));

		if (!settingsData.containsKey("showUnitTemp")) {
			settingsData.put("showUnitTemp", "true");
			saveIt = true;
		}
		unitTemp = !(settingsData.get("showUnitTemp").toString()
				.equals("false"));

		if (!settingsData.containsKey("showUnitWeight")) {
			settingsData.put("showUnitWeight", "true");
			saveIt = true;
		}
		unitWeight = !(settingsData.get("showUnitWeight").toString()
				.equals("false"));

		if (!settingsData.containsKey("showUnitAVPow")) {
			settingsData.put("showUnitAVPow", "true");
			saveIt = true;
		}
		unitAVPow = !(settingsData.get("showUnitAVPow").toString()
				.equals("false"));

		if (!settingsData.containsKey("showUnitMinHF")) {
			settingsData.put("showUnitMinHF", "true");
			saveIt = true;
		}
		unitMinHF = !(settingsData.get("showUnitMinHF").toString()
				.equals("false"));

		if (!settingsData.containsKey("showUnitRecoveryPulse")) {
			settingsData.put("showUnitRecoveryPulse", "true");
			saveIt = true;
		}
		unitRecoveryPulse = !(settingsData.get("showUnitRecoveryPulse")
				.toString().equals("false"));

		if (!settingsData.containsKey("showAttachProfile")) {
			settingsData.put("showAttachProfile", "true");
			saveIt = true;
		}
		fieldAttachProfile = !(settingsData.get("showAttachProfile")
				.toString().equals("false"));

		if (!settingsData.containsKey("showAttachTrack")) {
			settingsData.put("showAttachTrack", "true");
			saveIt = true;
		}
		fieldAttachTrack = !(settingsData.get("showAttachTrack").toString()
				.equals("false"));

		if (!settingsData.containsKey("showAttachDocu")) {
			settingsData.put("showAttachDocu", "true");
			saveIt = true;
		}
		fieldAttachDocu = !(settingsData.get("showAttachDocu").toString()
				.equals("false"));

		if (!settingsData.containsKey("showProfile")) {
			settingsData.put("showProfile", "true");
			saveIt = true;
		}
		fieldProfile = !(settingsData.get("showProfile").toString()
				.equals("false"));

		if (!settingsData.containsKey("showTrack")) {
			settingsData.put("showTrack", "true");
			saveIt = true;
		}
		fieldTrack = !(settingsData.get("showTrack").toString().equals("false"));

		if (!settingsData.containsKey("showDocu")) {
			settingsData.put("showDocu", "true");
			saveIt = true;
		}
		fieldDocu = !(settingsData.get("showDocu").toString().equals("false"));

		// Welcome Tab
		if (!settingsData.containsKey("tabWelId")) {
			settingsData.put("tabWelId", String.valueOf(tabWelId));
			saveIt = true;
		}
		// tabWelId is kept as loaded here; showTabWel decides later whether it is below 400.
		tabWelId = Integer.parseInt(settingsData.get("tabWelId").toString());

		if (!settingsData.containsKey("tabWel")) {
			settingsData.put("tabWel", "true");
			saveIt = true;
		}
		tabWel = !(settingsData.get("tabWel").toString().equals("false"));

		// Overview Tab
		if (!settingsData.containsKey("tabOvw")) {
			settingsData.put("tabOvw", "true");
			saveIt = true;
		}
		tabOvw = !(settingsData.get("tabOvw").toString().equals("false"));

		if (!settingsData.containsKey("tabTou")) {
			settingsData.put("tabTou", "true");
			saveIt = true;
		}
		tabTou = !(settingsData.get("tabTou").toString().equals("false"));

		if (!settingsData.containsKey("tabDia")) {
			settingsData.put("tabDia", "true");
			saveIt = true;
		}
		tabDia = !(settingsData.get("tabDia").toString().equals("false"));

		if (!settingsData.containsKey("tabSta")) {
			settingsData.put("tabSta", "true");
			saveIt = true;
		}
		tabSta = !(settingsData.get("tabSta").toString().equals("false"));

		if (!settingsData.containsKey("tabTra")) {
			settingsData.put("tabTra", "true");
			saveIt = true;
		}
		tabTra = !(settingsData.get("tabTra").toString().equals("false"));

		if (!settingsData.containsKey("tabDam")) {
			settingsData.put("tabDam", "true");
			saveIt = true;
		}
		tabDam = !(settingsData.get("tabDam").toString().equals("false"));

		if (!settingsData.containsKey("tabCal")) {
			settingsData.put("tabCal", "true");
			saveIt = true;
		}
		tabCal = !(settingsData.get("tabCal").toString().equals("false"));


		if (!settingsData.containsKey("keyboardOn")) {
			settingsData.put("keyboardOn", keyboardOn);
			saveIt = true;
		}
		// Read without toString, unlike the other keys; the map already holds Strings.
		keyboardOn = (settingsData.get("keyboardOn"));
		
		if (!settingsData.containsKey("keyboardOff")) {
			settingsData.put("keyboardOff", keyboardOff);
			saveIt = true;
		}
		keyboardOff = (settingsData.get("keyboardOff"));


		// Diagram
		if (settingsData.containsKey("diagramBgColor")) {
			diagramBgColor = (Utils.getColor(settingsData.get("diagramBgColor")
					.toString()));
		}

		if (settingsData.containsKey("diagramLineWidth")) {
			diagramLineWidth = Integer.parseInt(settingsData
					.get("diagramLineWidth").toString());
		}

		if (settingsData.containsKey("diagramColorGradient")) {
			diagramColorGradient = !(settingsData.get("diagramColorGradient")
					.toString().equals("false"));
		}

		if (settingsData.containsKey("diagramType")) {
			diagramType = Integer.parseInt(settingsData.get("diagramType")
					.toString());
		}

		if (settingsData.containsKey("diagramUnit")) {
			diagramUnit = Integer.parseInt(settingsData.get("diagramUnit")
					.toString());
		}

		if (settingsData.containsKey("diagramValue")) {
			diagramValue = Integer.parseInt(settingsData.get("diagramValue")
					.toString());
		}

		if (settingsData.containsKey("diagramYearsFrom")) {
			diagramYearsFrom = settingsData.get("diagramYearsFrom").toString();
		}

		if (settingsData.containsKey("diagramYearsTo")) {
			diagramYearsTo = settingsData.get("diagramYearsTo").toString();
		}

		if (settingsData.containsKey("diagramNo")) {
			diagramNo = Integer.parseInt(settingsData.get("diagramNo")
					.toString());
		}

		if (settingsData.containsKey("diagramShowArea")) {
			diagramShowArea = !(settingsData.get("diagramShowArea").toString()
					.equals("false"));
		}
		if (settingsData.containsKey("diagramShowCat")) {
			diagramShowCat = !(settingsData.get("diagramShowCat").toString()
					.equals("false"));
		}
		if (settingsData.containsKey("diagramShowEquip")) {
			diagramShowEquip = !(settingsData.get("diagramShowEquip")
					.toString().equals("false"));
		}

		// Gps Optionen
		if (settingsData.containsKey("showGPSWaypoints")) {
			showGPSWaypoints = !(settingsData.get("showGPSWaypoints")
					.toString().equals("false"));
		}

		if (settingsData.containsKey("showGPSTrackDirections")) {
			showGPSTrackDirections = !(settingsData.get(
					"showGPSTrackDirections").toString().equals("false"));
		}

		if (settingsData.containsKey("showGPSProfile")) {
			showGPSProfile = !(settingsData.get("showGPSProfile").toString()
					.equals("false"));
		}
		if (settingsData.containsKey("gpsOverlays")) {
			gpsOverlays = settingsData.get("gpsOverlays").toString();
		}

		// Calendar Optionen
		if (settingsData.containsKey("calendarShowDst")) {
			calendarShowDst = !(settingsData.get("calendarShowDst").toString()
					.equals("false"));
		}
		if (settingsData.containsKey("calendarShowThumb")) {
			calendarShowThumb = !(settingsData.get("calendarShowThumb")
					.toString().equals("false"));
		}
		if (settingsData.containsKey("calendarShowTitle")) {
			calendarShowTitle = !(settingsData.get("calendarShowTitle")
					.toString().equals("false"));
		}
		if (settingsData.containsKey("calendarShowMaintenance")) {
			calendarShowMaintenance = !(settingsData.get(
					"calendarShowMaintenance").toString().equals("false"));
		}
		if (settingsData.containsKey("calendarShowPlan")) {
			calendarShowPlan = !(settingsData.get("calendarShowPlan")
					.toString().equals("false"));
		}

		// Transparency Optionen
		if (settingsData.containsKey("opacityReport")) {
			// Float.valueOf accepts text such as 0.75; other text throws NumberFormatException.
			opacityReport = Float.valueOf(settingsData.get("opacityReport")
					.toString());
		}
		if (settingsData.containsKey("opacitySystem")) {
			opacitySystem = Float.valueOf(settingsData.get("opacitySystem")
					.toString());
		}
		if (settingsData.containsKey("opacityOthers")) {
			opacityOthers = Float.valueOf(settingsData.get("opacityOthers")
					.toString());
		}

		// Written back only when a default was added or a value was normalized above.
		if (saveIt) {
			try {
				iniFile.saveSection("Settings", settingsData);
			} catch (Exception e) {
				System.err.println("Error while writing Settings to: "
						+ settingsfile);
				logger.severe("Error while writing Settings to: " + settingsfile);
			}
		}
	}

    /** Save current settings */
    public void saveSettings() {
        // Rebuilds the whole Settings section from the fields; each key name must match the one
        // loadSettings reads, or the value falls back to its default on the next start.
        settingsData.clear();
        // Settings
        settingsData.put("bxpVersion", bxpVersion.toString());
        settingsData.put("isBxpStable", isBxpStable ? "true" : "false");
        settingsData.put("ccDevName", device);
        settingsData.put("ccDevSerialPort", serialPort);
        settingsData.put("dataDirectory", dataDir);
        settingsData.put("userDir4Settings", userDir4Settings ? "true" : "false");
        settingsData.put("checkForUpdate", checkForUpdate ? "true" : "false");
        settingsData.put("createDataYearDir", createDataYearDir ? "true" : "false");
        settingsData.put("userLanguage", userLanguage);
        settingsData.put("isSkinLFEnabled", isSkinLFEnabled ? "true" : "false");
        settingsData.put("skinLFThemepack", skinLFThemepack);
        settingsData.put("lookAndFeel", lookAndFeel);
        settingsData.put("iconset", iconset);
        settingsData.put("backgroundlogo", backgroundlogo);
        settingsData.put("httpProxyUseProxy", httpProxyUseProxy ? "true" : "false");
        settingsData.put("httpProxyHost", httpProxyHost);
        settingsData.put("httpProxyPort", httpProxyPort);
        settingsData.put("httpProxyAuthentifyAtProxy", httpProxyAuthentifyAtProxy ? "true" : "false");
        settingsData.put("httpProxyUser", httpProxyUser);
        // Encoded with the same literal key that loadSettings passes to Utils.xorDecode.
        settingsData.put("httpProxyPassword", Utils.xorEncode(httpProxyPassword, 1557506422349153422L));
        settingsData.put("lastActComboValue", lastActComboValue);
        settingsData.put("activateBackup",activateBackup ? "true" : "false");
        settingsData.put("backupInterval", String.valueOf(backupInterval));
        settingsData.put("altThreshold", String.valueOf(altThreshold));
        settingsData.put("distThreshold",String.valueOf(distThreshold));
        settingsData.put("userBrowser",userBrowser);
        settingsData.put("defaultTrainArea", defaultTrainArea);
        settingsData.put("keyboardOn", keyboardOn);
        settingsData.put("keyboardOff", keyboardOff);
        settingsData.put("showUnitHM",showUnitHM() ? "true" : "false");
        settingsData.put("showUnitCC",showUnitCC() ? "true" : "false");
        settingsData.put("showUnitMaxHM",showUnitMaxHM() ? "true" : "false");
        settingsData.put("showUnitStartHM",showUnitStartHM() ? "true" : "false");
        settingsData.put("showUnitMaxSPD",showUnitMaxSPD() ? "true" : "false");
        settingsData.put("showUnitHF",showUnitHF() ? "true" : "false");
        settingsData.put("showUnitMaxHF",showUnitMaxHF() ? "true" : "false");
        settingsData.put("showUnitTemp",showUnitTemp() ? "true" : "false");
        settingsData.put("showUnitWeight",showUnitWeight() ? "true" : "false");
        settingsData.put("showUnitAVPow",showUnitAVPow() ? "true" : "false");
        settingsData.put("showUnitMinHF",showUnitMinHF() ? "true" : "false");
        settingsData.put("showAttachProfile",showAttachProfile() ? "true" : "false");
        settingsData.put("showAttachTrack",showAttachTrack() ? "true" : "false");
        settingsData.put("showAttachDocu",showAttachDocu() ? "true" : "false");
        settingsData.put("showProfile",showProfile() ? "true" : "false");
        settingsData.put("showTrack",showTrack() ? "true" : "false");
        settingsData.put("showDocu",showDocu() ? "true" : "false");
        settingsData.put("showUnitRecoveryPulse",showUnitRecoveryPulse() ? "true" : "false");
        settingsData.put("diagramBgColor", Utils.getColorStr(diagramBgColor));
        settingsData.put("diagramLineWidth", String.valueOf(diagramLineWidth));
        settingsData.put("diagramColorGradient", diagramColorGradient ? "true" : "false");
        settingsData.put("diagramType", String.valueOf(diagramType));
        settingsData.put("diagramUnit", String.valueOf(diagramUnit));
        settingsData.put("diagramValue", String.valueOf(diagramValue));
        settingsData.put("diagramYearsFrom", diagramYearsFrom);
        settingsData.put("diagramYearsTo", diagramYearsTo);
        settingsData.put("diagramNo", String.valueOf(diagramNo));
        settingsData.put("diagramShowArea", diagramShowArea ? "true" : "false");
        settingsData.put("diagramShowCat", diagramShowCat ? "true" : "false");
        settingsData.put("diagramShowEquip", diagramShowEquip ? "true" : "false");
        settingsData.put("showGPSWaypoints", showGPSWaypoints ? "true" : "false");
        settingsData.put("showGPSTrackDirections", showGPSTrackDirections ? "true" : "false");
        settingsData.put("showGPSProfile", showGPSProfile ? "true" : "false");
        settingsData.put("gpsOverlays", gpsOverlays);
        settingsData.put("calendarShowDst", calendarShowDst ? "true" : "false");
        settingsData.put("calendarShowThumb", calendarShowThumb ? "true" : "false");
        settingsData.put("calendarShowTitle", calendarShowTitle ? "true" : "false");
        settingsData.put("calendarShowMaintenance", calendarShowMaintenance ? "true" : "false");
        settingsData.put("calendarShowPlan", calendarShowPlan ? "true" : "false");
        settingsData.put("opacityReport", String.valueOf(opacityReport));
        settingsData.put("opacitySystem", String.valueOf(opacitySystem));
        settingsData.put("opacityOthers", String.valueOf(opacityOthers));
        // tabWelId is put before showTabWel() runs on the next line, so the id written is the
        // value from before that call raises it to 400.
        settingsData.put("tabWelId", String.valueOf(tabWelId));
        settingsData.put("tabWel", showTabWel() ? "true" : "false");
        settingsData.put("tabOvw", showTabOvw() ? "true" : "false");
        settingsData.put("tabTou", showTabTou() ? "true" : "false");
        settingsData.put("tabDia", showTabDia() ? "true" : "false");
        settingsData.put("tabSta", showTabSta() ? "true" : "false");
        settingsData.put("tabTra", showTabTra() ? "true" : "false");
        settingsData.put("tabDam", showTabDam() ? "true" : "false");
        settingsData.put("tabCal", showTabCal() ? "true" : "false");
        try {
            iniFile.saveSection("Settings", settingsData);
        } catch (Exception ex) {
            System.err.println("Error while writing Settings to: " + settingsfile);
            logger.severe("Error while writing Settings to: " + settingsfile);
        }
    }

	/**
	 * Loads paths, window bounds, dialog state and chart options from the History section; each
	 * missing key gets the current field value, and the section is written once at the end if
	 * anything was added.
	 */
	private void loadHistory() {
		boolean saveIt=false;
		Hashtable<String,String> historyData = new Hashtable<String,String>();
		try {
			historyData = iniFile.loadSection("History");
		} catch (Exception e) {
			System.err.println("Error while reading History from: " + settingsfile + ". Create default.");
			logger.info("Error while reading History to: " + settingsfile + ". Create default.");
		}
		//read history
		//profile editor
		if (!historyData.containsKey("profileDir")) {
			historyData.put("profileDir", profileDir);//use default
			saveIt = true;
		}
		// The directory defaults are the home data folder set by the constructor.
		profileDir=historyData.get("profileDir").toString();
		if (!historyData.containsKey("profileExt")) {
			historyData.put("profileExt", profileExt);//use default
			saveIt = true;
		}
		profileExt=historyData.get("profileExt").toString();
		if (!historyData.containsKey("impDir")) {
			historyData.put("impDir", impDir);//use default
			saveIt = true;
		}
		impDir=historyData.get("impDir").toString();
		if (!historyData.containsKey("impExt")) {
			historyData.put("impExt", impExt);//use default
			saveIt = true;
		}
		impExt=historyData.get("impExt").toString();
		if (!historyData.containsKey("impGpsDir")) {
			historyData.put("impGpsDir", impGpsDir);//use default
			saveIt = true;
		}
		impGpsDir=historyData.get("impGpsDir").toString();
		//picture editor
		if (!historyData.containsKey("picDir")) {
			historyData.put("picDir", picDir);//use default
			saveIt = true;
		}
		picDir=historyData.get("picDir").toString();
		if (!historyData.containsKey("expGpsDir")) {
			historyData.put("expGpsDir", expGpsDir);//use default
			saveIt = true;
		}
		expGpsDir=historyData.get("expGpsDir").toString();
		//CDM import directory
		if (!historyData.containsKey("cdmImpDir")) {
			historyData.put("cdmImpDir", cdmImpDir);//use default
			saveIt = true;
		}
		cdmImpDir=historyData.get("cdmImpDir").toString();

		//CDM export directory
		if (!historyData.containsKey("cdmExpDir")) {
			historyData.put("cdmExpDir", cdmExpDir);//use default
			saveIt = true;
		}
		cdmExpDir=historyData.get("cdmExpDir").toString();

		//CDM raw directory
		if (!historyData.containsKey("cdmRawDir")) {
			historyData.put("cdmRawDir", cdmRawDir);//use default
			saveIt = true;
		}
		cdmRawDir=historyData.get("cdmRawDir").toString();

		//CDM import extension
		if (!historyData.containsKey("cdmImpExt")) {
			historyData.put("cdmImpExt", cdmImpExt);//use default
			saveIt = true;
		}
		cdmImpExt=historyData.get("cdmImpExt").toString();

		//GPS import extension
		if (!historyData.containsKey("gpsImpExt")) {
			historyData.put("gpsImpExt", gpsImpExt);//use default
			saveIt = true;
		}
		gpsImpExt=historyData.get("gpsImpExt").toString();
		//CDM export extension
		if (!historyData.containsKey("cdmExpExt")) {
			historyData.put("cdmExpExt", cdmExpExt);//use default
			saveIt = true;
		}
		cdmExpExt=historyData.get("cdmExpExt").toString();
		//CDM location
		if (!historyData.containsKey("cdmLocation")) {
			// Points are stored as x,y text; the (int) casts drop fractions, so (561, 241) is
			// written as 561,241.
			historyData.put("cdmLocation", String.valueOf((int)(cdmLocation.getX()))+","+String.valueOf((int)(cdmLocation.getY())));
			saveIt = true;
		}
		// The stored text must hold two integers separated by a comma; otherwise split or parseInt
		// throws and loadHistory stops before the remaining keys.
		cdmLocation.setLocation(Integer.parseInt(historyData.get("cdmLocation").toString().split(",")[0]),
				Integer.parseInt(historyData.get("cdmLocation").toString().split(",")[1]));
		//CDM size
		if (!historyData.containsKey("cdmSize")) {
			historyData.put("cdmSize", String.valueOf((int)(cdmSize.getWidth()))+","+String.valueOf((int)(cdmSize.getHeight())));
			saveIt = true;
		}
		cdmSize.setSize(Integer.parseInt(historyData.get("cdmSize").toString().split(",")[0]),
				Integer.parseInt(historyData.get("cdmSize").toString().split(",")[1]));
		//CT Editor location
		if (!historyData.containsKey("cteLocation")) {
			historyData.put("cteLocation", String.valueOf((int)(cteLocation.getX()))+","+String.valueOf((int)(cteLocation.getY())));
			saveIt = true;
		}
		cteLocation.setLocation(Integer.parseInt(historyData.get("cteLocation").toString().split(",")[0]),
				Integer.parseInt(historyData.get("cteLocation").toString().split(",")[1]));
		//CTE size
		if (!historyData.containsKey("cteSize")) {
			historyData.put("cteSize", String.valueOf((int)(cteSize.getWidth()))+","+String.valueOf((int)(cteSize.getHeight())));
			saveIt = true;
		}
		cteSize.setSize(Integer.parseInt(historyData.get("cteSize").toString().split(",")[0]),
				Integer.parseInt(historyData.get("cteSize").toString().split(",")[1]));
		//BXP location
		if (!historyData.containsKey("bxpLocation")) {
			historyData.put("bxpLocation", String.valueOf((int)(bxpLocation.getX()))+","+String.valueOf((int)(bxpLocation.getY())));
			saveIt = true;
		}
		bxpLocation.setLocation(Integer.parseInt(historyData.get("bxpLocation").toString().split(",")[0]),
				Integer.parseInt(historyData.get("bxpLocation").toString().split(",")[1]));
		//BXP size
		if (!historyData.containsKey("bxpSize")) {
			historyData.put("bxpSize", String.valueOf((int)(bxpSize.getWidth()))+","+String.valueOf((int)(bxpSize.getHeight())));
			saveIt = true;
		}
		bxpSize.setSize(Integer.parseInt(historyData.get("bxpSize").toString().split(",")[0]),
				Integer.parseInt(historyData.get("bxpSize").toString().split(",")[1]));
		//GPS location
		if (!historyData.containsKey("gpsLocation")) {
			historyData.put("gpsLocation", String.valueOf((int)(gpsLocation.getX()))+","+String.valueOf((int)(gpsLocation.getY())));
			saveIt = true;
		}
		gpsLocation.setLocation(Integer.parseInt(historyData.get("gpsLocation").toString().split(",")[0]),
				Integer.parseInt(historyData.get("gpsLocation").toString().split(",")[1]));
		//GPS size
		if (!historyData.containsKey("gpsSize")) {
			historyData.put("gpsSize", String.valueOf((int)(gpsSize.getWidth()))+","+String.valueOf((int)(gpsSize.getHeight())));
			saveIt = true;
		}
		gpsSize.setSize(Integer.parseInt(historyData.get("gpsSize").toString().split(",")[0]),
				Integer.parseInt(historyData.get("gpsSize").toString().split(",")[1]));
		//profile editor
		if (!historyData.containsKey("profileLocation")) {
			historyData.put("profileLocation", String.valueOf((int)(profileLocation.getX()))+","+String.valueOf((int)(profileLocation.getY())));
			saveIt = true;
		}
		profileLocation.setLocation(Integer.parseInt(historyData.get("profileLocation").toString().split(",")[0]),
				Integer.parseInt(historyData.get("profileLocation").toString().split(",")[1]));
		//profile size
		if (!historyData.containsKey("profileSize")) {
			historyData.put("profileSize", String.valueOf((int)(profileSize.getWidth()))+","+String.valueOf((int)(profileSize.getHeight())));
			saveIt = true;
		}
		profileSize.setSize(Integer.parseInt(historyData.get("profileSize").toString().split(",")[0]),
				Integer.parseInt(historyData.get("profileSize").toString().split(",")[1]));
		//picture editor
		if (!historyData.containsKey("picLocation")) {
			historyData.put("picLocation", String.valueOf((int)(picLocation.getX()))+","+String.valueOf((int)(picLocation.getY())));
			saveIt = true;
		}
		picLocation.setLocation(Integer.parseInt(historyData.get("picLocation").toString().split(",")[0]),
				Integer.parseInt(historyData.get("picLocation").toString().split(",")[1]));
		//picture size
		if (!historyData.containsKey("picSize")) {
			historyData.put("picSize", String.valueOf((int)(picSize.getWidth()))+","+String.valueOf((int)(picSize.getHeight())));
			saveIt = true;
		}
		picSize.setSize(Integer.parseInt(historyData.get("picSize").toString().split(",")[0]),
				Integer.parseInt(historyData.get("picSize").toString().split(",")[1]));
		//settings dlg location
		if (!historyData.containsKey("settingsDlgLocation")) {
			historyData.put("settingsDlgLocation", String.valueOf((int)(settingsDlgLocation.getX()))+","+String.valueOf((int)(settingsDlgLocation.getY())));
			saveIt = true;
		}
		settingsDlgLocation.setLocation(Integer.parseInt(historyData.get("settingsDlgLocation").toString().split(",")[0]),
				Integer.parseInt(historyData.get("settingsDlgLocation").toString().split(",")[1]));
		//settings dlg size
		if (!historyData.containsKey("settingsDlgSize")) {
			historyData.put("settingsDlgSize", String.valueOf((int)(settingsDlgSize.getWidth()))+","+String.valueOf((int)(settingsDlgSize.getHeight())));
			saveIt = true;
		}
		settingsDlgSize.setSize(Integer.parseInt(historyData.get("settingsDlgSize").toString().split(",")[0]),
				Integer.parseInt(historyData.get("settingsDlgSize").toString().split(",")[1]));
		//settings dlg divider location
		if (!historyData.containsKey("settingsDlgDividerLocation")) {
			historyData.put("settingsDlgDividerLocation", String.valueOf(settingsDlgDividerLocation));
			saveIt = true;
		}
		settingsDlgDividerLocation = Integer.parseInt(historyData.get("settingsDlgDividerLocation").toString());
		//settings dlg expanded state
		if (!historyData.containsKey("settingsDlgExpandedState")) {
			// With the vector empty, as on a fresh start, the default is the four quoted tab names
			// joined by ';'; the quotes stay part of each entry after splitting.
			String expandedState = "\"GeneralTab\";\"EquipmentTab\";\"ClientTab\";\"TechnicalTab\"";
			for (int i = 0; i < settingsDlgExpandedState.size(); i++) {
				expandedState += settingsDlgExpandedState.elementAt(i);
				if (i < settingsDlgExpandedState.size()-1) expandedState += ";";
			}
			historyData.put("settingsDlgExpandedState", expandedState);
			saveIt = true;
		}
		String[] expandedState = historyData.get("settingsDlgExpandedState").toString().split(";");
		// The static vector is emptied and refilled, so a second load does not duplicate entries.
		settingsDlgExpandedState.clear();
		for (int i=0;i<expandedState.length;i++) {
			settingsDlgExpandedState.add(expandedState[i]);
		}

		//starts since last backup
		if (!historyData.containsKey("startsSinceLastBackup")) {
			historyData.put("startsSinceLastBackup", String.valueOf(startsSinceLastBackup));
			saveIt = true;
		}
		startsSinceLastBackup = Integer.parseInt(historyData.get("startsSinceLastBackup").toString());
		//marker visible
		if (!historyData.containsKey("markerVisible")) {
			historyData.put("markerVisible", (markerVisible ? "true" : "false"));
			saveIt = true;
		}
		// Only the exact text true enables markers, unlike the Settings flags, where anything but
		// false counts as true.
		markerVisible = historyData.get("markerVisible").toString().equals("true");

		//series visibility
		if (!historyData.containsKey("seriesVisible")) {
			String seriesVisibleState = "";
			for (int i=0;i<seriesVisible.length;i++) {
				seriesVisibleState += (seriesVisible[i] ? "true" : "false");
				if (i < seriesVisible.length-1) seriesVisibleState += ";";
			}
			historyData.put("seriesVisible", seriesVisibleState);
			saveIt = true;
		}
		// Values are copied into seriesVisible by index: a stored list may have at most seven
		// entries, and a shorter one leaves the later defaults in place.
		String[] seriesVisibleState = historyData.get("seriesVisible").toString().split(";");
		for (int i=0;i<seriesVisibleState.length;i++) {
			seriesVisible[i] = seriesVisibleState[i].equals("true");
		}
		//save ini file if changed
		if (saveIt) {
			try {
				iniFile.saveSection("History", historyData);
			} catch (Exception e) {
				System.err.println("Error while writing History to: " + settingsfile);
				logger.severe("Error while writing History to: " + settingsfile);
			}
		}
	}

	/**
	 * Writes every History key from the fields; each setter that changes a path, a window bound or
	 * the dialog state calls it.
	 */
	public void saveHistory() {
		Hashtable<String,String> historyData = new Hashtable<String,String>();
		//profile editor
		historyData.put("profileDir", profileDir);
		historyData.put("profileExt", profileExt);
		historyData.put("impDir", impDir);
		historyData.put("impExt", impExt);
		historyData.put("impGpsDir", impGpsDir);
		//picture Editor
		historyData.put("picDir", picDir);
		historyData.put("expGpsDir", expGpsDir);
		//CDM input directory
		historyData.put("cdmImpDir", cdmImpDir);
		//CDM export directory
		historyData.put("cdmExpDir", cdmExpDir);
		//CDM raw directory
		historyData.put("cdmRawDir", cdmRawDir);
		//CDM input extension
		historyData.put("cdmImpExt", cdmImpExt);
		//GPS input extension
		historyData.put("gpsImpExt", gpsImpExt);
		//CDM export extension
		historyData.put("cdmExpExt", cdmExpExt);
		//CDM location
		historyData.put("cdmLocation", String.valueOf((int)(cdmLocation.getX()))+","+String.valueOf((int)(cdmLocation.getY())));
		//CDM size
		historyData.put("cdmSize", String.valueOf((int)(cdmSize.getWidth()))+","+String.valueOf((int)(cdmSize.getHeight())));
		//CT Editor location
		historyData.put("cteLocation", String.valueOf((int)(cteLocation.getX()))+","+String.valueOf((int)(cteLocation.getY())));
		//CT Editor size
		historyData.put("cteSize", String.valueOf((int)(cteSize.getWidth()))+","+String.valueOf((int)(cteSize.getHeight())));
		//BXP location
		historyData.put("bxpLocation", String.valueOf((int)(bxpLocation.getX()))+","+String.valueOf((int)(bxpLocation.getY())));
		//BXP size
		historyData.put("bxpSize", String.valueOf((int)(bxpSize.getWidth()))+","+String.valueOf((int)(bxpSize.getHeight())));
		//GPS location
		historyData.put("gpsLocation", String.valueOf((int)(gpsLocation.getX()))+","+String.valueOf((int)(gpsLocation.getY())));
		//GPS size
		historyData.put("gpsSize", String.valueOf((int)(gpsSize.getWidth()))+","+String.valueOf((int)(gpsSize.getHeight())));
		//profile location
		historyData.put("profileLocation", String.valueOf((int)(profileLocation.getX()))+","+String.valueOf((int)(profileLocation.getY())));
		//profile size
		historyData.put("profileSize", String.valueOf((int)(profileSize.getWidth()))+","+String.valueOf((int)(profileSize.getHeight())));
		//picture editor location
		historyData.put("picLocation", String.valueOf((int)(picLocation.getX()))+","+String.valueOf((int)(picLocation.getY())));
		//picture editor size
		historyData.put("picSize", String.valueOf((int)(picSize.getWidth()))+","+String.valueOf((int)(picSize.getHeight())));
		//settings dlg location
		historyData.put("settingsDlgLocation", String.valueOf((int)(settingsDlgLocation.getX()))+","+String.valueOf((int)(settingsDlgLocation.getY())));
		//settings dlg size
		historyData.put("settingsDlgSize", String.valueOf((int)(settingsDlgSize.getWidth()))+","+String.valueOf((int)(settingsDlgSize.getHeight())));
		//settings dlg divider location
		historyData.put("settingsDlgDividerLocation", String.valueOf(settingsDlgDividerLocation));
		//settings dlg expanded state
		String expandedState = "";
		// Entries are joined with ';' as they are held, including any quotes they were loaded
		// with.
		for (int i = 0; i < settingsDlgExpandedState.size(); i++) {
			expandedState += settingsDlgExpandedState.elementAt(i);
			if (i < settingsDlgExpandedState.size()-1) expandedState += ";";
		}
		historyData.put("settingsDlgExpandedState", expandedState);

		//starts since last backup
		historyData.put("startsSinceLastBackup", String.valueOf(startsSinceLastBackup));
		//marker visible
		historyData.put("markerVisible", (markerVisible ? "true" : "false"));

		//series visibility
		String seriesVisibleState = "";
		for (int i=0;i<seriesVisible.length;i++) {
			seriesVisibleState += (seriesVisible[i] ? "true" : "false");
			if (i < seriesVisible.length-1) seriesVisibleState += ";";
		}
		historyData.put("seriesVisible", seriesVisibleState);

		try {
			iniFile.saveSection("History", historyData);
		} catch (Exception e) {
			System.err.println("Error while writing History to: " + settingsfile);
			logger.severe("Error while writing History to: " + settingsfile);
		}
	}

	/**
	 * Splits a chosen file path: the part before the last separator becomes profileDir and the
	 * part after the last dot becomes profileExt, so /home/u/tours/a.tur gives /home/u/tours and
	 * tur. A separator at position 0, or no dot after position 0, leaves that value unchanged.
	 */
	public void setProfileDir(String name) {
		int p = name.lastIndexOf(System.getProperty("file.separator"));
		if (p > 0) {
			profileDir = name.substring(0, p);
		}
		p = name.lastIndexOf(".");
		if (p > 0) {
			profileExt = name.substring(p+1,name.length());
		}
		saveHistory();
	}

	/**
	 * Same split as setProfileDir, for the import folder and the import extension.
	 */
	public void setImpDir(String name) {
		int p = name.lastIndexOf(System.getProperty("file.separator"));
		if (p > 0) {
			impDir = name.substring(0, p);
		}
		p = name.lastIndexOf(".");
		if (p > 0) {
			impExt = name.substring(p+1,name.length());
		}
		saveHistory();
	}

	public String getImpDir() {
		return impDir;
	}

	public String getImpExt() {
		return impExt;
	}

	/**
	 * Same split; the extension goes to gpsImpExt.
	 */
	public void setImpGpsDir(String name) {
		int p = name.lastIndexOf(System.getProperty("file.separator"));
		if (p > 0) {
			impGpsDir = name.substring(0, p);
		}
		p = name.lastIndexOf(".");
		if (p > 0) {
			gpsImpExt = name.substring(p+1,name.length());
		}
		saveHistory();
	}

	public String getImpGpsDir() {
		return impGpsDir;
	}

	/**
	 * Only the folder part is kept; the file name is dropped.
	 */
	public void setPicDir(String name) {
		int p = name.lastIndexOf(System.getProperty("file.separator"));
		if (p > 0) {
			picDir = name.substring(0, p);
		}
		saveHistory();
	}
	
	
	public String getPicDir() {
		return picDir;
	}
	
	/**
	 * Folder part only, as in setPicDir.
	 */
	public void setExpGpsDir(String name) {
	   int p = name.lastIndexOf(System.getProperty("file.separator"));
	   if (p > 0)
	      expGpsDir = name.substring(0, p);
	   saveHistory();
	}
	
	public String getExpGpsDir() {
	   return expGpsDir;
	}
	
	// TODO share Hashtable implementation of load/save
	private void loadTrace() {
		Hashtable<String, String> traceData = new Hashtable<> ();
		boolean isAvail = true;
		try {
			traceData = iniFile.loadSection("Trace");
		} catch (Exception e) {
			System.out.println("Error while reading Trace from: " + settingsfile + ". Create default.");
			logger.info("Error while reading Trace from: " + settingsfile + ". Create default.");
			traceData = new Hashtable<> ();
			isAvail = false;
		}
		// A missing key gets the current traceLevel; the section is saved only when it could not
		// be read, not when just the key was missing.
		if (! traceData.containsKey("traceLevel"))
			traceData.put("traceLevel", String.valueOf(traceLevel));
		traceLevel = Integer.parseInt(traceData.get("traceLevel").toString());
		if (! isAvail)
			saveTrace();
	}

	/**
	 * Overwrites the Trace section with the single traceLevel key.
	 */
	public void saveTrace() {
		Hashtable<String, String> traceData = new Hashtable<> ();
		traceData.put("traceLevel", String.valueOf(traceLevel));
		try {
			iniFile.saveSection("Trace", traceData);
		} catch (Exception e) {
			System.err.println("Error while writing Trace to: " + settingsfile);
			logger.severe("Error while writing Trace to: " + settingsfile);
		}
	}

	/**
	 * Unlike loadTrace, the section is saved when it was unreadable or when any key was missing.
	 */
	private void loadGPSViewer() {
		Hashtable<String, String> gpsData = new Hashtable<> ();
		boolean isAvail = true;
		boolean saveIt = false;
		try {
			gpsData = iniFile.loadSection("GPSViewer");
		} catch (Exception e) {
			System.out.println("Error while reading GPSViewer from: " + settingsfile + ". Create default.");
			logger.info("Error while reading GPSViewer from: " + settingsfile + ". Create default.");
			gpsData = new Hashtable<> ();
			isAvail = false;
		}
		if (! gpsData.containsKey("url")){
			gpsData.put("url", gpsviewerUrl);
			saveIt = true;
		}
		gpsviewerUrl = gpsData.get("url").toString();
		if (! gpsData.containsKey("tileProvider")){
			gpsData.put("tileProvider", gpsviewerTileProvider);
			saveIt = true;
		}
		gpsviewerTileProvider = gpsData.get("tileProvider").toString();
		if (! gpsData.containsKey("homeLat")){
			gpsData.put("homeLat", String.valueOf(gpsviewerHomeLat));
			saveIt = true;
		}
		gpsviewerHomeLat = Double.parseDouble(gpsData.get("homeLat").toString());
		if (! gpsData.containsKey("homeLon")){
			gpsData.put("homeLon", String.valueOf(gpsviewerHomeLon));
			saveIt = true;
		}
		gpsviewerHomeLon = Double.parseDouble(gpsData.get("homeLon").toString());
		if (! gpsData.containsKey("lineWidth")){
			gpsData.put("lineWidth", String.valueOf(gpsviewerLineWidth));
			saveIt = true;
		}
		gpsviewerLineWidth = Integer.parseInt(gpsData.get("lineWidth").toString());
		if (! gpsData.containsKey("lineColor")){
			gpsData.put("lineColor", Utils.getColorStr(gpsviewerLineColor));
			saveIt = true;
		}
		// Colors go through Utils.getColorStr and Utils.getColor, so the stored form is whatever
		// those two helpers agree on.
		gpsviewerLineColor = Utils.getColor(gpsData.get("lineColor").toString());
		if (! gpsData.containsKey("overlayColor")){
			gpsData.put("overlayColor", Utils.getColorStr(gpsviewerOverlayColor));
			saveIt = true;
		}
		gpsviewerOverlayColor = Utils.getColor(gpsData.get("overlayColor").toString());
		if (! gpsData.containsKey("pointColor")){
			gpsData.put("pointColor", Utils.getColorStr(gpsviewerTrackPtColor));
			saveIt = true;
		}
		gpsviewerTrackPtColor = Utils.getColor(gpsData.get("pointColor").toString());
		if (! gpsData.containsKey("iconImage")){
			gpsData.put("iconImage", gpsviewerIconImage);
			saveIt = true;
		}
		gpsviewerIconImage = gpsData.get("iconImage").toString();
		if (! gpsData.containsKey("iconWidth")){
			gpsData.put("iconWidth", String.valueOf(gpsviewerIconWidth));
			saveIt = true;
		}
		gpsviewerIconWidth = Integer.parseInt(gpsData.get("iconWidth").toString());
		if (! gpsData.containsKey("iconHeight")){
			gpsData.put("iconHeight", String.valueOf(gpsviewerIconHeight));
			saveIt = true;
		}
		gpsviewerIconHeight = Integer.parseInt(gpsData.get("iconHeight").toString());
		if (! gpsData.containsKey("ownCacheOn")){
			gpsData.put("ownCacheOn", gpsviewerOwnCacheOn ? "true" : "false");
			saveIt = true;
		}
		// Any text other than false switches the own cache on.
		gpsviewerOwnCacheOn = ! gpsData.get("ownCacheOn").toString().equals("false");
		if (! gpsData.containsKey("ownCache")){
			gpsData.put("ownCache", String.valueOf(gpsviewerOwnCache));
			saveIt = true;
		}
		gpsviewerOwnCache = gpsData.get("ownCache").toString();
		if (! gpsData.containsKey("device")){
			gpsData.put("device", String.valueOf(gpsdevice));
			saveIt = true;
		}
		gpsdevice = Integer.parseInt(gpsData.get("device").toString());
		if (! gpsData.containsKey("backupdir")){
			gpsData.put("backupdir", gpsbackupdir);
			saveIt = true;
		}
		gpsbackupdir = gpsData.get("backupdir").toString();
		if (! gpsData.containsKey("pcdrive")){
			gpsData.put("pcdrive", gpspcdrive);
			saveIt = true;
		}
		gpspcdrive = gpsData.get("pcdrive").toString();
		if (! gpsData.containsKey("targetformat")){
			gpsData.put("targetformat", gpstargetformat);
			saveIt = true;
		}
		gpstargetformat = gpsData.get("targetformat").toString();
		if (! gpsData.containsKey("eleType")){
			gpsData.put("eleType", gpsEleType);
			saveIt = true;
		}
		gpsEleType = gpsData.get("eleType").toString();
		if (! isAvail || saveIt){
			try {
				iniFile.saveSection("GPSViewer", gpsData);
			} catch (Exception e) {
				System.err.println("Error while writing GPSViewer to: " + settingsfile);
				logger.severe("Error while writing GPSViewer to: " + settingsfile);
			}
		}
	}

	/**
	 * Same pattern as loadGPSViewer for the four values of the GPSBabel section.
	 */
	private void loadGPSBabel() {
		Hashtable<String, String> gpsData = new Hashtable<> ();
		boolean isAvail = true;
		boolean saveIt = false;
		try {
			gpsData = iniFile.loadSection("GPSBabel");
		} catch (Exception e) {
			System.out.println("Error while reading GPSBabel from: " + settingsfile + ". Create default.");
			logger.info("Error while reading GPSBabel from: " + settingsfile + ". Create default.");
			gpsData = new Hashtable<> ();
			isAvail = false;
		}
		if (! gpsData.containsKey("babelPath")){
			gpsData.put("babelPath", babelPath);
			saveIt = true;
		}
		babelPath = gpsData.get("babelPath").toString();
		if (! gpsData.containsKey("babelPort")){
			gpsData.put("babelPort", babelPort);
			saveIt = true;
		}
		babelPort = gpsData.get("babelPort").toString();
		if (! gpsData.containsKey("babelDevice")){
			gpsData.put("babelDevice", babelDevice);
			saveIt = true;
		}
		babelDevice = gpsData.get("babelDevice").toString();
		if (! gpsData.containsKey("babelName")){
			gpsData.put("babelName", String.valueOf(babelName));
			saveIt = true;
		}
		babelName = gpsData.get("babelName").toString();
		if (! isAvail || saveIt){
			try {
				iniFile.saveSection("GPSBabel", gpsData);
			} catch (Exception e) {
				System.err.println("Error while writing GPSBabel to: " + settingsfile);
				logger.severe("Error while writing GPSBabel to: " + settingsfile);
			}
		}
	}

	/**
	 * Same pattern for the WebAccess section; the password is taken as stored.
	 */
	private void loadWebAccess() {
		Hashtable<String, String> webData = new Hashtable<> ();
		boolean isAvail = true;
		boolean saveIt = false;
		try {
			webData = iniFile.loadSection("WebAccess");
		} catch (Exception e) {
			System.out.println("Error while reading WebAccess from: " + settingsfile + ". Create default.");
			logger.info("Error while reading WebAccess from: " + settingsfile + ". Create default.");
			webData = new Hashtable<> ();
			isAvail = false;
		}
		if (! webData.containsKey("webDomain")){
			webData.put("webDomain", webDomain);
			saveIt = true;
		}
		webDomain = webData.get("webDomain").toString();
		if (! webData.containsKey("webUsername")){
			webData.put("webUsername", webUsername);
			saveIt = true;
		}
		webUsername = webData.get("webUsername").toString();
		if (! webData.containsKey("webPassword")){
			webData.put("webPassword", webPassword);
			saveIt = true;
		}
		webPassword = webData.get("webPassword").toString();
		if (! webData.containsKey("webUploadScript")){
			webData.put("webUploadScript", webUploadScript);
			saveIt = true;
		}
		webUploadScript = webData.get("webUploadScript").toString();
		if (! webData.containsKey("webDownloadScript")){
			webData.put("webDownloadScript", webDownloadScript);
			saveIt = true;
		}
		webDownloadScript = webData.get("webDownloadScript").toString();
      if (! webData.containsKey("webToursname")){
         webData.put("webToursname", webToursname);
         saveIt = true;
      }
      webToursname = webData.get("webToursname").toString();
		if (! isAvail || saveIt){
			try {
				iniFile.saveSection("WebAccess", webData);
			} catch (Exception e) {
				System.err.println("Error while writing WebAccess to: " + settingsfile);
				logger.severe("Error while writing WebAccess to: " + settingsfile);
			}
		}
	}

	/**
	 * Reads the Biker section with fallbacks for missing keys but never writes; added defaults
	 * reach the file only through a later saveBiker.
	 */
	private void loadBiker() {
		biker.clear();
		try {
			biker = iniFile.loadSection("Biker");
		} catch (Exception e) {
			System.err.println("Error while reading Biker from: " + settingsfile);
			logger.severe("Error while reading Biker from: " + settingsfile);
			biker = new Hashtable<> ();
		}
		if (! biker.containsKey("weight"))
			biker.put("weight", "75");
		bikerWeight = Integer.parseInt(biker.get("weight").toString());
		if (! biker.containsKey("height"))
			biker.put("height", "180");
		bikerHeight = Integer.parseInt(biker.get("height").toString());
		if (! biker.containsKey("firstname"))
			biker.put("firstname", "Max");
		firstname = biker.get("firstname").toString();
		if (! biker.containsKey("lastname"))
			biker.put("lastname", "Mustermann");
		lastname = biker.get("lastname").toString();
		if (! biker.containsKey("org"))
			biker.put("org", "My club");
		// The org key holds the club field.
		club = biker.get("org").toString();
		if (! biker.containsKey("hfMin"))
			biker.put("hfMin", "120");
		hfMin = Integer.parseInt(biker.get("hfMin").toString());
		if (! biker.containsKey("hfMax"))
			biker.put("hfMax", "180");
		hfMax = Integer.parseInt(biker.get("hfMax").toString());
		if (! biker.containsKey("pulsemin"))
			biker.put("pulsemin", "60");
		bikerHfMin = Integer.parseInt(biker.get("pulsemin").toString());
		if (! biker.containsKey("pulsemax"))
			biker.put("pulsemax", "180");
		bikerHfMax = Integer.parseInt(biker.get("pulsemax").toString());
		if (! biker.containsKey("showHF"))
			biker.put("showHF", "0");
		// Any non-zero number counts as true, so 2 also gives true.
		showHF = Integer.parseInt(biker.get("showHF").toString()) != 0;
		if (! biker.containsKey("birthday"))
			biker.put("birthday", "01.01.1970");
		// The birthday passes through Utils.formatDate before it is stored in the field.
		birthday = Utils.formatDate(biker.get("birthday").toString());
		if (! biker.containsKey("homelocation"))
			biker.put("homelocation", "Home");
		homelocation = biker.get("homelocation").toString();
		// The old bikes key is removed from the map, so the next saveBiker drops it from the file.
		if (biker.containsKey("bikes"))
			biker.remove("bikes");
	}

	/**
	 * Writes the fields into the loaded map rather than a new one, which keeps unrelated keys;
	 * showHF becomes 1 or 0.
	 */
	public void saveBiker() {
		biker.put("weight", String.valueOf(bikerWeight));
		biker.put("height", String.valueOf(bikerHeight));
		biker.put("firstname", String.valueOf(firstname));
		biker.put("lastname", String.valueOf(lastname));
		biker.put("org", String.valueOf(club));
		biker.put("hfMin", String.valueOf(hfMin));
		biker.put("hfMax", String.valueOf(hfMax));
		biker.put("pulsemin", String.valueOf(bikerHfMin));
		biker.put("pulsemax", String.valueOf(bikerHfMax));
		biker.put("birthday", String.valueOf(birthday));
		biker.put("homelocation", String.valueOf(homelocation));
		biker.put("showHF", showHF ? "1" : "0");
		try {
			iniFile.saveSection("Biker", biker);
		} catch (Exception e) {
			System.err.println("Error while writing: " + settingsfile);
			logger.severe("Error while writing: " + settingsfile);
		}
	}

	/**
	 * Writes all the GPSViewer keys that loadGPSViewer reads.
	 */
	public void saveGPSViewer() {
		Hashtable<String, String> gpsData = new Hashtable<> ();
		gpsData.put("url", String.valueOf(gpsviewerUrl));
		gpsData.put("iconImage", String.valueOf(gpsviewerIconImage));
		gpsData.put("iconWidth", String.valueOf(gpsviewerIconWidth));
		gpsData.put("iconHeight", String.valueOf(gpsviewerIconHeight));
		gpsData.put("tileProvider", String.valueOf(gpsviewerTileProvider));
		gpsData.put("homeLat", String.valueOf(gpsviewerHomeLat));
		gpsData.put("homeLon", String.valueOf(gpsviewerHomeLon));
		gpsData.put("lineWidth", String.valueOf(gpsviewerLineWidth));
		gpsData.put("lineColor", Utils.getColorStr(gpsviewerLineColor));
		gpsData.put("overlayColor", Utils.getColorStr(gpsviewerOverlayColor));
		gpsData.put("pointColor", Utils.getColorStr(gpsviewerTrackPtColor));
		gpsData.put("ownCacheOn", gpsviewerOwnCacheOn?"true":"false");
		gpsData.put("ownCache", gpsviewerOwnCache);
		gpsData.put("device", String.valueOf(gpsdevice));
		gpsData.put("backupdir", String.valueOf(gpsbackupdir));
		gpsData.put("pcdrive", String.valueOf(gpspcdrive));
		gpsData.put("targetformat", String.valueOf(gpstargetformat));
		gpsData.put("eleType", gpsEleType);
		try {
			iniFile.saveSection("GPSViewer", gpsData);
		} catch (Exception e) {
			System.err.println("Error while writing: " + settingsfile);
			logger.severe("Error while writing: " + settingsfile);
		}
	}

	public void saveGPSBabel() {
		Hashtable<String, String> gpsData = new Hashtable<> ();
		gpsData.put("babelPath", String.valueOf(babelPath));
		gpsData.put("babelPort", String.valueOf(babelPort));
		gpsData.put("babelDevice", String.valueOf(babelDevice));
		gpsData.put("babelName", String.valueOf(babelName));
		try {
			iniFile.saveSection("GPSBabel", gpsData);
		} catch (Exception e) {
			System.err.println("Error while writing: " + settingsfile);
			logger.severe("Error while writing: " + settingsfile);
		}
	}

	/**
	 * Overwrites the WebAccess section with the six web values as they are held.
	 */
	public void saveWebAccesss() {
		Hashtable<String, String> webData = new Hashtable<> ();
		webData.put("webDomain", webDomain);
		webData.put("webUsername", webUsername);
		webData.put("webPassword", webPassword);
		webData.put("webUploadScript", webUploadScript);
		webData.put("webDownloadScript", webDownloadScript);
      webData.put("webToursname", webToursname);
		try {
			iniFile.saveSection("WebAccess", webData);
		} catch (Exception e) {
			System.err.println("Error while writing: " + settingsfile);
			logger.severe("Error while writing: " + settingsfile);
		}
	}

   /**
    * Each key of the Diagram section becomes one DiagramData built from its name and value; no
    * defaults are added.
    */
   public void loadDiagramSettings() {
      diagramSettings.removeAllElements();
      diagramSettingsData.clear();
      try {
         diagramSettingsData = iniFile.loadSection("Diagram");
      } catch (Exception e) {
         System.err.println("Error while reading Diagram Settings from: " + settingsfile + " Create default.");
         logger.info("Error while reading Diagram Setting from: " + settingsfile + " Create default.");
         diagramSettingsData = new Hashtable<> ();
      }
      Iterator<String> it = diagramSettingsData.keySet().iterator();
      while (it.hasNext()) {
         String actName = it.next();
         String actValue = diagramSettingsData.get(actName);
         DiagramData actEntry = new DiagramData(actName, actValue);
         diagramSettings.addElement(actEntry);
      }
   }
   
   /**
    * Rebuilds the map from diagramSettings, so duplicate names keep only the later entry.
    */
   public void saveDiagramSettings() {
      diagramSettingsData.clear();
      for (int i = 0; i < diagramSettings.size(); i++) {
         DiagramData dia = diagramSettings.elementAt(i);
         diagramSettingsData.put(dia.getName(), dia.toIniString());
      }
      try {
         iniFile.saveSection("Diagram", diagramSettingsData);
      } catch (Exception e) {
         System.err.println("Error while writing Diagram Settings to: " +
               settingsfile);
         logger.severe("Error while writing Diagram Settings to: " +
               settingsfile);
      }
   }

   /**
    * Stores a copy of the list; nothing is written until saveDiagramSettings runs.
    */
   public void setDiagramSetting(Vector<DiagramData> diaVec) {
      diagramSettings = new Vector<> (diaVec.subList(0, diaVec.size()));
   }

	/**
	 * Reopens iniFile on settingsfile and collects every section whose name starts with Equipment,
	 * cutting the ten-character prefix, so Equipment.Road becomes Road. Only the name list is
	 * emptied first.
	 */
	public void loadEquipments() {
		int equipNo = 0;
      equipment.removeAllElements();
		try {
			iniFile = new IniFileHandler(settingsfile);
			Vector<String> sections = iniFile.getSections();
			Iterator<String> sIt = sections.iterator();
			while (sIt.hasNext()) {
				String section = sIt.next().toString();
				if (section.startsWith("Equipment")) {
					Hashtable<String, String> sectionData = iniFile.loadSection(section);
					equipNo++;
					EquipData equip = new EquipData(section, sectionData);
					// drop the leading "Equipment" prefix and its separator
					equip.setName(equip.getName().substring(10));
					equipment.addElement(equip.getName());
					equipments.addElement((EquipData) equip.clone());
				}
			}
			sortEquipmentsAfterDefault(); // sort the Vector<EquipData>
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Error while reading equipments from: " + settingsfile + " \n" + 
			             e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
			logger.severe(msg);
			System.err.println (e);
		}
		// When no equipment section was found, default bikes are appended to the file; they enter
		// the lists only on the next load.
		if (equipNo == 0) {
			addDefaultBikes2SettingsFile(settingsfile); // Add defaults
		}
	}

    //--- methods for equipment data handling ---

    /**
     * Load data for an equipment from the options file.
     * @param equipStr Id (with prefix "Equipment.") of the equipment which shall be loaded e.g. "Equipment.Bike1".
     * @return equipment data object
     */
    public EquipData loadEquipment(String equipStr) {
        // Returns null when the section cannot be read; otherwise the name is stripped as in
        // loadEquipments.
        EquipData equip = null;
        Hashtable<String, String> sectionData;

        try {
            sectionData = iniFile.loadSection(equipStr);
        }
        catch (Exception e) {
            return equip;
        }

        equip = new EquipData(equipStr, sectionData);
        // strip the prefix "Equipment."
        equip.setName(equip.getName().substring(10));

        return equip;
    }

    /**
     * Save an equipment to the settings file
     * @param equipData - data object of one equipment
     */
    public void saveEquipment(EquipData equipData) {
        // Updates the first list entry with the same name, then writes the section
        // Equipment.<name>, so the name must be given without the prefix.
        EquipData equip;

        // save data also in the object list
        Iterator<EquipData> it = equipments.iterator();

        while (it.hasNext()) {
            equip = it.next();

            if (equip.getName().equals(equipData.getName())) {
                equip.setData(equipData.getData());
                break;
            }
        }

        try {
            iniFile.saveSection("Equipment." + equipData.getName(), equipData.getData());
        }
        catch (Exception e) {
            System.out.println("saveEquipment failed for: " + equipData.getName());
            logger.info("saveEquipment failed for: " + equipData.getName());
        }
    }

    /**
     * Save list of equipment data to the settings file
     */
    public void saveEquipments() {
        // Each entry is written through saveEquipment, which also finds the entry itself in the
        // list again.
        for (int i = 0; i < equipments.size(); i++) {
            EquipData equip = equipments.elementAt(i);
            saveEquipment(equip);
        }
    }

    /**
     * Delete an equipment
     * @param equip equipment to be deleted
     */
    public void deleteEquipment(String equip) {
        // Removes only the file section; the in-memory lists still hold the equipment until they
        // are changed or reloaded.
        try {
            iniFile.deleteSection("Equipment." + equip);
        } catch (Exception e) {
            System.out.println("deleteEquipment failed for: " + equip);
            logger.info("deleteEquipment failed for: " + equip);
        }
    }

    /**
     * Update equipments with new activity.
     * @param oldAct old activity
     * @param newAct new activity
     */
    public void updateEquipmentActivity(String oldAct, String newAct) {
        // Walks the name list and looks each name up in equipments, so every name there needs a
        // data entry; matching equipment gets the new activity and is saved at once.
        Enumeration<String> e = equipment.elements();

        while (e.hasMoreElements()) {
            EquipData eqd = getEquipment(e.nextElement().toString());

            if (oldAct.equals(eqd.getActivity())) {
                Hashtable<String, String> eqdData = eqd.getData();

                eqdData.put("activity", newAct);
                eqd.setData(eqdData);
                saveEquipment(eqd);
            }
        }
    }

    /**
     * Try to split the trip filename to gain the equipment name
     *
     * @param argName  trip file name
     * @return equipment name
     */
    public String getName(String argName) {
        // Returns the text before the first slash, so Road/tour1 gives Road; a slash at position
        // 0, or none, returns the whole text.
        int pos = argName.indexOf('/');

        if (pos > 0)
            return argName.substring(0, pos);
        return argName;
    }

    /**
     * Check if equipment is the default equipment
     *
     * @param equipmentName equipment name
     * @return true if it is the default equipment
     */
    public boolean isDefaultEquipment(String equipmentName) {
        // Unknown names give false.
        EquipData equip;

        Iterator<EquipData> it = equipments.iterator();

        while (it.hasNext()) {
            equip = it.next();

            if (equip.getName().equals(equipmentName))
                return equip.isDefaultEquip();
        }

        return false;
    }

    /**
     * Get data object of an equipment
     *
     * @param equipmentName name of equipment
     * @return data object
     */
    public EquipData getEquipment(String equipmentName) {
        EquipData equip;

        Iterator<EquipData> it = equipments.iterator();

        while (it.hasNext()) {
            equip = it.next();

            if (equip.getName().equals(equipmentName))
                return equip;
        }

        return null;
    }

    /**
     * Get name of the default equipment
     *
     * @return name of the default equipment. If not found => return "no default Equipment"
     */
    public String getDefaultEquipment() {
        EquipData equip;

        Iterator<EquipData> it = equipments.iterator();

        while (it.hasNext()) {
            equip = it.next();

            if (equip.isDefaultEquip()) {
                return equip.getName();
            }
        }

        // The fallback text is returned as a name, so getEquipment on it finds nothing unless an
        // equipment bears that name.
        return "no default Equipment";
    }

    /**
     * Place data object of default equipment on first position in equipments vector
     */
    public void sortEquipmentsAfterDefault() {
        // Clears the default flag on every entry, sets it again on the first default found and
        // moves that entry to index 0 in both lists, so [A, B, C] with B as default becomes [B, A,
        // C].
        int idxDef = 0;

        EquipData defEquip = getEquipment(getDefaultEquipment());

        if (defEquip != null) {
            for (int i = 0; i < equipments.size(); i++) {
                EquipData equip = equipments.get(i);

                // Compared by identity, since getEquipment returned this very object.
                if (equip == defEquip)
                    idxDef = i;

                equip.setDefaultEquip(false);
            }

            defEquip.setDefaultEquip(true);
            // Removing by index before inserting keeps the list length unchanged.
            equipments.remove(idxDef);
            equipments.insertElementAt(defEquip, 0);
            // The name list comes first for callers that take elementAt(0) as the default.
            equipment.remove(defEquip.getName());
            equipment.insertElementAt(defEquip.getName(), 0);
        }
    }

    /**
     * Get name of all equipments as array
     * @return names of equipments
     */
    public String[] getEquipsAsArray() {
        // Parses Vector.toString: [Road, MTB] becomes Road, MTB and then the array {Road, MTB}. An
        // empty list gives one empty string, and names must not contain ', ' or ']'.
        String tmpStr = equipment.toString().substring(1);
        tmpStr = tmpStr.substring(0, tmpStr.indexOf("]"));

        return tmpStr.split(", ");
    }


    //--- methods for limits data handling ---

    /**
     * Load limits data from options file
     */
    public void loadLimits() {
        // Each Limits section missing from the file is created from defaults by loadLimitsData; a
        // vector may be null if that also fails.
        limitsPulseTrain = loadLimitsData("LimitsPulseTrain");
        limitsPulseStat = loadLimitsData("LimitsPulseStat");
        limitsSpeed = loadLimitsData("LimitsSpeed");
        limitsGrad = loadLimitsData("LimitsGrad");
        limitsPower = loadLimitsData("LimitsPower");
    }

    /**
     * Load limits data for a special limit type from options file.
     *
     * @param limitSection limit section
     * @return list of limits entries; if the section cannot be read, a default section is
     *         created and read, null if this fails too
     */
    public Vector<String> loadLimitsData(String limitSection) {
        Vector<String> limitsData = new Vector<String>();

        try {
            limitsData = iniFile.loadSectionAsVector(limitSection);
        }
        catch (Exception e) {
            System.err.println("Error while reading section " + limitSection + " from: "
                    + settingsfile + " Create default.");
            logger.info("Error while reading section " + limitSection + " from: "
                    + settingsfile + " Create default.");
            // The default section is appended to settingsfile, whatever file iniFile currently
            // reads, and then read again through iniFile.
            addDefaultLimits2OptionsFile(limitSection);

            try {
                limitsData = iniFile.loadSectionAsVector(limitSection);
            } catch (Exception ex) {
                // default settings of the dalvatec.resource bundle are corrupt
                // section does not exist => default settings file creation has no success
                limitsData = null;
            }
        }

        return limitsData;
    }

    /**
     * Save limits data to options file
     */
    public void saveLimits() {
        saveLimitsData("LimitsPulseTrain", limitsPulseTrain);
        saveLimitsData("LimitsPulseStat", limitsPulseStat);
        saveLimitsData("LimitsSpeed", limitsSpeed);
        saveLimitsData("LimitsGrad", limitsGrad);
        saveLimitsData("LimitsPower", limitsPower);
    }

    /**
     * Save special limit data to options file
     * @param limitSection limit section in options file
     * @param limitData data list of limit
     */
    public void saveLimitsData(String limitSection, Vector<String> limitData) {
        // A failure is only logged; the in-memory vector is kept.
        try {
            iniFile.saveSectionAsVector(limitSection, limitData);
        }
        catch (Exception e) {
            System.out.println("saveLimit failed for: " + limitSection);
            logger.info("saveLimit failed for: " + limitSection);
        }
    }

    /**
     * Create default settings file
     */
    public void createDefaultSettingsFile() {
        // Overwrites settingsfile with minimal Settings, Activity and Biker sections, then appends
        // default bikes and the five Limits sections; the writer must be closed before those
        // helpers read the file back.
        BufferedWriter out = null;

        System.out.println("Automatic creation of " + settingsfile + " ...");
        logger.info("Automatic creation of " + settingsfile + " ...");

        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(settingsfile)));
            out.write("# Configuration file for DalvaTec.");
            out.newLine();
            out.newLine();
            out.write("[Settings]");
            out.newLine();
            out.write("ccDevName=HAC4");
            out.newLine();

            String serialPortPrefix;

            // The serial port default depends on the system: COM1 on Windows, /dev/term/ on
            // Solaris, a USB tty on Mac and /dev/ttyS0 elsewhere.
            if (OperatingSystem.isWindows())
                serialPortPrefix = "COM1";
            else if (OperatingSystem.isSolaris())
                serialPortPrefix = "/dev/term/";
            else if (OperatingSystem.isMacOs())
                serialPortPrefix = "/dev/tty.usb0";
            else
                serialPortPrefix = "/dev/ttyS0";

            out.write("ccDevSerialPort=" + serialPortPrefix);
            out.newLine();
            // dataDir is the folder chosen in firstStart.
            out.write("dataDirectory=" + dataDir);
            out.newLine();
            out.write("createDataYearDir=true");
            out.newLine();
            out.newLine();         
            out.write("[Activity]");
            out.newLine();
            out.write("Bike=true;km/h;5000;50000;50");
            out.newLine();
            out.write("Run=false;min/km;1000;10000;50");
            out.newLine();
            out.newLine();          
            out.write("[Biker]");
            out.newLine();
            out.write("avs=0");
            out.newLine();
            out.write("weight=80");
            out.newLine();
            out.write("height=184");
            out.newLine();
            out.write("pulsemax=180");
            out.newLine();
            out.write("pulsemin=60");
            out.newLine();
            out.write("lastname=Mustermann");
            out.newLine();
            out.write("firstname=Max");
            out.newLine();
            out.write("birthday=01.01.1970");
            out.newLine();
            out.write("org=http://www.myorg.com");
            out.newLine();
            out.write("homelocation=Home");
            out.newLine();

            // Closing flushes the buffer, so the helpers below read the complete file from disk.
            out.close();

            // Automatically add some configurations
            addDefaultBikes2SettingsFile(settingsfile);
            addDefaultLimits2OptionsFile("LimitsPulseTrain");
            addDefaultLimits2OptionsFile("LimitsPulseStat");
            addDefaultLimits2OptionsFile("LimitsSpeed");
            addDefaultLimits2OptionsFile("LimitsGrad");
            addDefaultLimits2OptionsFile("LimitsPower");
        }
        catch (IOException e) {
            e.printStackTrace();
           
            String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" +
                    "Error: Writing of default program ini file  " + settingsfile;
            System.err.println(msg);
            logger.severe(msg);
        }
    }

    /**
     * Add some default bikes to the options file.
     *
     * @param settingsfile name of the options file
     */
    public void addDefaultBikes2SettingsFile(String settingsfile) {
        // Appends a comment block and one Equipment section per default bike by copying the file
        // into a temporary file, adding the sections there, and copying the result back over the
        // original.
        BufferedWriter out = null;
        boolean written = false;
        BufferedReader in = null;

        String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
        String tmpFile = settingsfile;

        // Keeps only the file name, so /home/u/DalvaTec/dalvatec.ini gives dalvatec.ini.
        if (tmpFile.lastIndexOf(File.separator) > -1)
            tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator) + 1, tmpFile.length());

        String osName = System.getProperties().getProperty("os.name").toLowerCase();
        // On Windows the name is appended to java.io.tmpdir directly, elsewhere after a separator,
        // giving for example /tmp/dalvatec.ini.
        if (osName != null && osName.startsWith("windows"))
            tmpFile = tmpDir + tmpFile;
        else
            tmpFile = tmpDir + File.separator + tmpFile;

        try {
            String line = "";
            in = new BufferedReader(new FileReader(settingsfile));
            out = new BufferedWriter(new FileWriter(tmpFile));

            // copy existing options file into tmp file
            while ((line = in.readLine()) != null) {
                out.write(line);
                out.newLine();
            }

            out.write("# Values for the equipments - Template");
            out.newLine();
            out.write("# weight - [kg] weight of the equipment");
            out.newLine();
            out.write("# cwCoeff - air resistance coeff");
            out.newLine();
            out.write("# cwaCoeff - air resistance * area coeff");
            out.newLine();
            out.write("# crCoeff - resistance coeff");
            out.newLine();
            out.write("# cmCoeff - mechanical losses");
            out.newLine();
            out.write("# sinCoeff - altitude coeff for the equipment/rider");
            out.newLine();
            out.write("# activity - activity for the equipment");
            out.newLine();
            out.write("# wheelsdiameter - wheel diameter for the equipment [mm]");
            out.newLine();
            out.write("# chainwheels - chain wheels for the equipment, numeric comma separated");
            out.newLine();
            out.write("# sprockets - sprockets for the equipment, numeric comma separated");
            out.newLine();
            out.write("# default - default equipment");
            out.newLine();
            out.newLine();

            // The bundle text settings.defEquip lists bike names separated by ';'; bike i takes
            // its values from settings.defEquip<i+1>, also separated by ';'.
            String[] bikes = local.getBundleStr("settings.defEquip").split(";");

            for (int i = 0; i < bikes.length; i++) {
                String[] equipDefData =
                        local.getBundleStr("settings.defEquip" + (i + 1)).split(";");

                out.write("[Equipment." + bikes[i] + "]");
                out.newLine();
                // Fields are used by position 1 to 11, so each bundle entry needs at least twelve
                // parts; position 0 is not written.
                out.write("sinCoeff=" + equipDefData[1]);
                out.newLine();
                out.write("crCoeff=" + equipDefData[2]);
                out.newLine();
                out.write("cwaCoeff=" + equipDefData[3]);
                out.newLine();
                out.write("cmCoeff=" + equipDefData[4]);
                out.newLine();
                out.write("cwCoeff=" + equipDefData[5]);
                out.newLine();
                out.write("weight=" + equipDefData[6]);
                out.newLine();
                out.write("activity=" + equipDefData[7]);
                out.newLine();

                // Wheel, chain wheel and sprocket lines are written only for the activity Bike.
                if (equipDefData[7].equals("Bike")) {
                    out.write("wheeldiameter=" + equipDefData[8]);
                    out.newLine();
                    out.write("chainwheels=" + equipDefData[9]);
                    out.newLine();
                    out.write("sprockets=" + equipDefData[10]);
                    out.newLine();
                }

                out.write("default=" + equipDefData[11]);
                out.newLine();
                out.newLine();
            }
            // Marks the temporary file as complete; the finally block copies it back only then.
            written = true;
        }
        catch (IOException e) {
            e.printStackTrace();

            String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" +
                    "Error: Writing of default options file  " + settingsfile;
            System.err.println(msg);
            logger.severe(msg);
        }
        finally {
            try {
                // If opening a reader or writer failed, out or in is null and close throws; that
                // exception is caught below and reported, leaving the settings file unchanged.
                out.close();
                in.close();

                // An incomplete temporary file is deleted, and the throw skips the copy-back.
                if (!written) {
                    new File(tmpFile).delete();
                    throw new IOException("Incomplete temporary file: " + tmpFile);
                }

                IOFileHandler.copyFile(tmpFile, settingsfile);

                File nf = new File(tmpFile);
                nf.delete();

                System.out.println("Default bike sections in file " + settingsfile + " successfully saved.");
                logger.info("Default bike sections in file " + settingsfile + " successfully saved.");

            } catch (Exception e) {
                System.err.println("ERROR: Default bike sections in file " + settingsfile + " not successfully saved!");
                logger.severe("ERROR: Default bike sections in file " + settingsfile + " not successfully saved!");
            }
        }
    }

    /**
     * Add new default settings section to an options file.
     *
     * @param limitsType name of default settings section
     */
    private void addDefaultLimits2OptionsFile(String limitsType) {
        BufferedWriter out = null;
        boolean written = false;
        BufferedReader in = null;
        // Derives the bundle key by lowering the first letter, so LimitsPulseTrain gives
        // settings.limitsPulseTrain.
        String bundleKey = "settings." + limitsType.substring(0, 1).toLowerCase() + limitsType.substring(1);
        // Entries are separated by ';', and each holds two parts separated by ':'.
        String[] defLimitStr = local.getBundleStr(bundleKey).split(";");
        Color[] iniColors = UIColors.getPieColors();

        String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
        String tmpFile = settingsfile;

        if (tmpFile.lastIndexOf(File.separator) > -1)
            tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator) + 1, tmpFile.length());

        // Same temporary-file scheme as addDefaultBikes2SettingsFile, with Windows detected
        // through OperatingSystem.
        if (OperatingSystem.isWindows())
            tmpFile = tmpDir + tmpFile;
        else
            tmpFile = tmpDir + File.separator + tmpFile;

        try {
            String line = "";
            in = new BufferedReader(new FileReader(settingsfile));
            out = new BufferedWriter(new FileWriter(tmpFile));

            // copy existing options file to tmp file
            while ((line = in.readLine()) != null) {
                out.write(line);
                out.newLine();
            }

            out.write("[" + limitsType + "]");
            out.newLine();

            for (int i = 0; i < defLimitStr.length; i++) {
                String[] defLimitDetail = defLimitStr[i].split(":");

                // Entry i gets pie color i, so a:b becomes a;b;<color text>; there must be no more
                // entries than pie colors.
                String outStr = defLimitDetail[0] + ";" + defLimitDetail[1] +
                        ";" + Utils.getColorStr(iniColors[i]);

                out.write(outStr);
                out.newLine();
            }

            out.newLine();
            written = true;
        }
        catch (IOException e) {
            e.printStackTrace();

            String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" +
                    "Error: Writing of default section " + limitsType +
                    " in options file " + settingsfile;
            System.err.println(msg);
            logger.severe(msg);
        }
        finally {
            try {
                out.close();
                in.close();

                if (!written) {
                    new File(tmpFile).delete();
                    throw new IOException("Incomplete temporary file: " + tmpFile);
                }

                IOFileHandler.copyFile(tmpFile, settingsfile);

                File nf = new File(tmpFile);
                nf.delete();

                System.out.println("Default limit section '" + limitsType + "' in file " + settingsfile + " successfully saved.");
                logger.info("Default limit section '" + limitsType + "' in file " + settingsfile + " successfully saved.");

            } catch (Exception e) {
                System.err.println("ERROR: Default limit section in file " + settingsfile + " not successfully saved!");
                logger.severe("ERROR: Default limit section in file " + settingsfile + " not successfully saved!");
            }
        }
    }

    //--- methods to get and set options file data ---
 
    public void setCreateDataYearDir(boolean createDataYearDir) {
        this.createDataYearDir = createDataYearDir;
    }

    /**
     * Changes only the field; saveSettings writes it as dataDirectory.
     */
    public void setDataDirectory(String dataDirectory) {
        dataDir = dataDirectory;
    }

    /**
     * Sets userHome, the folder used as home by later paths; nothing is saved.
     */
    public void setUserDirectory(String userDirectory) {
        userHome = userDirectory;
    }

    // --------------------------------- SET Methoden --------------------------------------- //
    public void setActivities(Vector<Activity> activities) {
        // Stores a copy of the list and sets actActivity to the first default found; avsType is
        // not recomputed here, and nothing is saved.
        this.activities =
                new Vector<>(activities.subList(0, activities.size()));
        // Default-Aktivität suchen und aktive Aktivität entsprechen setzen
        for (int i = 0; i < activities.size(); i++) {
            Activity act = activities.elementAt(i);
            if (act.isDefaultActivity()) {
                actActivity = act.getName();
                break;
            }
        }
    }

    /**
     * Copy of the list; actCategory follows the first default found.
     */
    public void setCategories(Vector<Category> categories) {
        this.categories =
                new Vector<>(categories.subList(0, categories.size()));
        // Default-Kategorie suchen und aktive Kategorie entsprechen setzen
        for (int i = 0; i < categories.size(); i++) {
            Category cat = categories.elementAt(i);
            if (cat.isDefaultCategory()) {
                actCategory = cat.getName();
                break;
            }
        }
    }

    /**
     * Copy of the list; saveColors writes it to the Colors section.
     */
    public void setColors(Vector<Color> colors) {
        this.colors = new Vector<>(colors.subList(0, colors.size()));
    }

    public void setActActivity(String actActivity) {
        this.actActivity = actActivity;
    }

    public void setActCategory(String actCategory) {
        this.actCategory = actCategory;
    }

    public void setTraceLevel(int traceLevel) {
        this.traceLevel = traceLevel;
    }

    public void setAvsType(int avsType) {
        this.avsType = avsType;
    }

    public void setDefaultTrainArea(String defaultTrainArea) {
        this.defaultTrainArea = defaultTrainArea;
    }


    /**
     * The window and directory setters below replace the static value and rewrite the History
     * section at once.
     */
    public void setCdmLocation(Point cdmLocation) {
        Settings.cdmLocation = cdmLocation;
        saveHistory();
    }

    public void setCdmSize(Dimension cdmSize) {
        Settings.cdmSize = cdmSize;
        saveHistory();
    }

    public void setCteLocation(Point cteLocation) {
        Settings.cteLocation = cteLocation;
        saveHistory();
    }

    public void setCteSize(Dimension cteSize) {
        Settings.cteSize = cteSize;
        saveHistory();
    }

    public void setBxpLocation(Point bxpLocation) {
        Settings.bxpLocation = bxpLocation;
        saveHistory();
    }

    public void setBxpSize(Dimension bxpSize) {
        Settings.bxpSize = bxpSize;
        saveHistory();
    }

    public void setGpsLocation(Point gpsLocation) {
        Settings.gpsLocation = gpsLocation;
        saveHistory();
    }

    public void setGpsSize(Dimension gpsSize) {
        Settings.gpsSize = gpsSize;
        saveHistory();
    }

    public void setProfileLocation(Point profileLocation) {
        Settings.profileLocation = profileLocation;
        saveHistory();
    }

    public void setProfileSize(Dimension profileSize) {
        Settings.profileSize = profileSize;
        saveHistory();
    }

    public void setPicLocation(Point picLocation) {
        Settings.picLocation = picLocation;
        saveHistory();
    }

    public void setPicSize(Dimension picSize) {
        Settings.picSize = picSize;
        saveHistory();
    }

    public void setCdmImpDir(String cdmImpDir) {
        Settings.cdmImpDir = cdmImpDir;
        saveHistory();
    }

    public void setCdmExpDir(String cdmExpDir) {
        Settings.cdmExpDir = cdmExpDir;
        saveHistory();
    }

    public void setCdmExpExt(String cdmExpExt) {
        Settings.cdmExpExt = cdmExpExt;
        saveHistory();
    }

    public void setCdmImpExt(String cdmImpExt) {
        Settings.cdmImpExt = cdmImpExt;
        saveHistory();
    }

    public void setCdmRawDir(String cdmRawDir) {
        Settings.cdmRawDir = cdmRawDir;
        saveHistory();
    }

    /**
     * Changes the field only; saveSettings stores it as ccDevSerialPort.
     */
    public void setCcDevSerialPort(String serialPort) {
        this.serialPort = serialPort;
    }

    /**
     * Keeps the device object in step with the name.
     */
    public void setCcDevName(String device) {
        this.device = device;
        this.ccDevice = CCDeviceManager.getCCDeviceList().get(device);
    }

    // --------------------------------- GET Methoden --------------------------------------- //
    public String getCcDevName() {
        return this.device;
    }

    public CCDevice getCcDevice() {
        return this.ccDevice;
    }

    /**
     * Replaces the object without touching the name, so the next loadSettings looks the object up
     * by the old name.
     */
    public void setCcDevice(CCDevice ccDevice) {
        this.ccDevice = ccDevice;
    }

    public String getCcDevSerialPort() {
        return this.serialPort;
    }

    public boolean isCreateDataYearDir() {
        return createDataYearDir;
    }

    public String getDataDirectory() {
        return dataDir;
    }

    public String getUserDirectory() {
        return userHome;
    }

    /**
     * Returns the live vector, not a copy; changes made by callers reach the file through
     * saveActivities.
     */
    public Vector<Activity> getActivities() {
        return activities;
    }

    public Vector<Category> getCategories() {
        return categories;
    }

    /**
     * New vector of names in list order.
     */
    public Vector<String> getActivityNames() {
        Vector<String> result = new Vector<>();
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity act = it.next();
            result.add(act.getName());
        }
        return result;
    }

    public Vector<String> getCategoryNames() {
        Vector<String> result = new Vector<>();
        Iterator<Category> it = categories.iterator();
        while (it.hasNext()) {
            Category cat = it.next();
            result.add(cat.getName());
        }
        return result;
    }

    public Vector<Color> getColors() {
        return colors;
    }

    public String getActActivity() {
        return actActivity;
    }

    public String getActCategory() {
        return actCategory;
    }

    public int getTraceLevel() {
        return traceLevel;
    }

    public int getAvsType() {
        return avsType;
    }

    public String getDefaultTrainArea() {
        return defaultTrainArea;
    }

    public boolean isCreateDefaultIni() {
        return createDefaultIni;
    }

    /**
     * Returns the shared Point itself; changing it in place changes what the next saveHistory
     * writes.
     */
    public Point getCdmLocation() {
        return cdmLocation;
    }

    public Dimension getCdmSize() {
        return cdmSize;
    }

    public Point getCteLocation() {
        return cteLocation;
    }

    public Dimension getCteSize() {
        return cteSize;
    }

    public Point getBxpLocation() {
        return bxpLocation;
    }

    public Dimension getBxpSize() {
        return bxpSize;
    }

    public Point getGpsLocation() {
        return gpsLocation;
    }

    public Dimension getGpsSize() {
        return gpsSize;
    }

    public Point getProfileLocation() {
        return profileLocation;
    }

    public Dimension getProfileSize() {
        return profileSize;
    }

    public Point getPicLocation() {
        return picLocation;
    }

    public Dimension getPicSize() {
        return picSize;
    }

    public String getProfileDir() {
        return profileDir;
    }

    public String getCdmImpDir() {
        return cdmImpDir;
    }

    public String getCdmExpDir() {
        return cdmExpDir;
    }

    public String getCdmExpExt() {
        return cdmExpExt;
    }

    public String getCdmImpExt() {
        return cdmImpExt;
    }

    public String getCdmRawDir() {
        return cdmRawDir;
    }

    public Point getSettingsDlgLocation() {
        return settingsDlgLocation;
    }

    public void setSettingsDlgLocation(Point settingsDlgLocation) {
        Settings.settingsDlgLocation = settingsDlgLocation;
        this.saveHistory();
    }

    public Dimension getSettingsDlgSize() {
        return settingsDlgSize;
    }

    public void setSettingsDlgSize(Dimension settingsDlgSize) {
        Settings.settingsDlgSize = settingsDlgSize;
        this.saveHistory();
    }

    public int getSettingsDlgDividerLocation() {
        return settingsDlgDividerLocation;
    }

    public void setSettingsDlgDividerLocation(int settingsDlgDividerLocation) {
        Settings.settingsDlgDividerLocation = settingsDlgDividerLocation;
        this.saveHistory();
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public void setUserLanguage(String userLanguage) {
        Settings.userLanguage = userLanguage;
    }

    public boolean isSkinLFEnabled() {
        return isSkinLFEnabled;
    }

    public void setSkinLFEnabled(boolean isSkinLFEnabled) {
        Settings.isSkinLFEnabled = isSkinLFEnabled;
    }

    public String getSkinLFThemepack() {
        return skinLFThemepack;
    }

    public void setSkinLFThemepack(String skinLFThemepack) {
        Settings.skinLFThemepack = skinLFThemepack;
    }

    public String getLookAndFeel() {
        return lookAndFeel;
    }

    public void setLookAndFeel(String lookAndFeel) {
        Settings.lookAndFeel = lookAndFeel;
    }

    public String getIconset() {
        return iconset;
    }

    public void setIconset(String iconset) {
        Settings.iconset = iconset;
    }

    public String getBackgroundlogo() {
        return backgroundlogo;
    }

    public void setBackgroundlogo(String backgroundlogo) {
        Settings.backgroundlogo = backgroundlogo;
    }

    public boolean isHttpProxyUseProxy() {
        return httpProxyUseProxy;
    }

    public void setHttpProxyUseProxy(boolean httpProxyUseProxy) {
        Settings.httpProxyUseProxy = httpProxyUseProxy;
    }

    public String getHttpProxyHost() {
        return httpProxyHost;
    }

    public void setHttpProxyHost(String httpProxyHost) {
        Settings.httpProxyHost = httpProxyHost;
    }

    public String getHttpProxyPort() {
        return httpProxyPort;
    }

    /**
     * Throws NumberFormatException for empty or non-numeric port text.
     */
    public int getHttpProxyPortAsInt() {
        return Integer.parseInt(httpProxyPort);
    }

    public void setHttpProxyPort(String httpProxyPort) {
        Settings.httpProxyPort = httpProxyPort;
    }

    public boolean isHttpProxyAuthentifyAtProxy() {
        return httpProxyAuthentifyAtProxy;
    }

    public void setHttpProxyAuthentifyAtProxy(boolean httpProxyAuthentifyAtProxy) {
        Settings.httpProxyAuthentifyAtProxy = httpProxyAuthentifyAtProxy;
    }

    public String getHttpProxyUser() {
        return httpProxyUser;
    }

    public void setHttpProxyUser(String httpProxyUser) {
        Settings.httpProxyUser = httpProxyUser;
    }

    public String getHttpProxyPassword() {
        return httpProxyPassword;
    }

    /**
     * Held as given in memory; saveSettings encodes it on the next save.
     */
    public void setHttpProxyPassword(String httpProxyPassword) {
        Settings.httpProxyPassword = httpProxyPassword;
    }

    public boolean isActivateBackup() {
        return activateBackup;
    }

    public void setActivateBackup(boolean activateBackup) {
        Settings.activateBackup = activateBackup;
    }

    public int getBackupInterval() {
        return backupInterval;
    }

    public void setBackupInterval(int backupInterval) {
        Settings.backupInterval = backupInterval;
    }

    public int getStartsSinceLastBackup() {
        return startsSinceLastBackup;
    }

    /**
     * Saves the History section at once, where this counter is stored.
     */
    public void setStartsSinceLastBackup(int startsSinceLastBackup) {
        Settings.startsSinceLastBackup = startsSinceLastBackup;
        this.saveHistory();
    }

    public int getAltThreshold() {
        return altThreshold;
    }

    public void setAltThreshold(int altThreshold) {
        Settings.altThreshold = altThreshold;
    }

    public Vector<String> getSettingsDlgExpandedState() {
        return settingsDlgExpandedState;
    }

    /**
     * Keeps the caller's vector itself and saves history.
     */
    public void setSettingsDlgExpandedState(Vector<String> settingsDlgExpandedState) {
        Settings.settingsDlgExpandedState = settingsDlgExpandedState;
        this.saveHistory();
    }

    public String getUserBrowser() {
        return userBrowser;
    }

    public void setUserBrowser(String userBrowser) {
        Settings.userBrowser = userBrowser;
    }

    public boolean showUnitHM() {
        return this.unitHM;
    }

    public boolean showUnitCC() {
        return this.unitCC;
    }

    public boolean showUnitMaxHM() {
        return this.unitMaxHM;
    }

    public boolean showUnitStartHM() {
        return this.unitStartHM;
    }

    public boolean showUnitMaxSPD() {
        return this.unitMaxSPD;
    }

    public boolean showUnitHF() {
        return this.unitHF;
    }

    public boolean showUnitMaxHF() {
        return this.unitMaxHF;
    }

    public boolean showUnitTemp() {
        return this.unitTemp;
    }

    public boolean showUnitWeight() {
        return this.unitWeight;
    }

    public boolean showUnitAVPow() {
        return this.unitAVPow;
    }

    public boolean showUnitMinHF() {
        return this.unitMinHF;
    }

    public boolean showUnitRecoveryPulse() {
        return this.unitRecoveryPulse;
    }

    public boolean showAttachProfile() {
        return this.fieldAttachProfile;
    }

    public boolean showAttachTrack() {
        return this.fieldAttachTrack;
    }

    public boolean showAttachDocu() {
        return this.fieldAttachDocu;
    }

    public boolean showProfile() {
        return this.fieldProfile;
    }

    public boolean showTrack() {
        return this.fieldTrack;
    }

    public boolean showDocu() {
        return this.fieldDocu;
    }

    /**
     * Has a side effect: a tabWelId below 400 switches the welcome tab back on and raises the id
     * to 400 in memory, so later calls return tabWel normally.
     */
    public boolean showTabWel() {
        // a stored tab id below 400 re-enables the welcome tab once
        if (this.tabWelId < 400) {
            this.tabWel = true;
            this.tabWelId = 400;
            return true;
        }
        return this.tabWel;
    }

    public boolean showTabOvw() {
        return this.tabOvw;
    }

    public boolean showTabTou() {
        return this.tabTou;
    }

    public boolean showTabDia() {
        return this.tabDia;
    }

    public boolean showTabSta() {
        return this.tabSta;
    }

    public boolean showTabTra() {
        return this.tabTra;
    }

    public boolean showTabDam() {
        return this.tabDam;
    }

    public boolean showTabCal() {
        return this.tabCal;
    }

    /**
     * Each tab setter saves the whole Settings section immediately.
     */
    public void setTabWel(boolean visible) {
        this.tabWel = visible;
        this.saveSettings();
    }

    public void setTabOvw(boolean visible) {
        this.tabOvw = visible;
        this.saveSettings();
    }

    public void setTabTou(boolean visible) {
        this.tabTou = visible;
        this.saveSettings();
    }

    public void setTabDia(boolean visible) {
        this.tabDia = visible;
        this.saveSettings();
    }

    public void setTabSta(boolean visible) {
        this.tabSta = visible;
        this.saveSettings();
    }

    public void setTabTra(boolean visible) {
        this.tabTra = visible;
        this.saveSettings();
    }

    public void setTabDam(boolean visible) {
        this.tabDam = visible;
        this.saveSettings();
    }

    public void setTabCal(boolean visible) {
        this.tabCal = visible;
        this.saveSettings();
    }

    /**
     * Unit and field setters change only the flag; the value reaches the file with the next
     * saveSettings.
     */
    public void setUnitHM(boolean visible) {
        this.unitHM = visible;
    }

    public void setUnitCC(boolean visible) {
        this.unitCC = visible;

    }

    public void setUnitMaxHM(boolean visible) {
        this.unitMaxHM = visible;

    }

    public void setUnitStartHM(boolean visible) {
        this.unitStartHM = visible;

    }

    public void setUnitMaxSPD(boolean visible) {
        this.unitMaxSPD = visible;

    }

    public void setUnitHF(boolean visible) {
        this.unitHF = visible;

    }

    public void setUnitMaxHF(boolean visible) {
        this.unitMaxHF = visible;

    }

    public void setUnitTemp(boolean visible) {
        this.unitTemp = visible;

    }

    public void setUnitWeight(boolean visible) {
        this.unitWeight = visible;

    }

    public void setUnitAVPow(boolean visible) {
        this.unitAVPow = visible;

    }

    public void setUnitMinHF(boolean visible) {
        this.unitMinHF = visible;

    }

    public void setUnitRecoveryPulse(boolean visible) {
        this.unitRecoveryPulse = visible;

    }

    public void setAttachProfile(boolean visible) {
        this.fieldAttachProfile = visible;

    }

    public void setAttachTrack(boolean visible) {
        this.fieldAttachTrack = visible;

    }

    public void setAttachDocu(boolean visible) {
        this.fieldAttachDocu = visible;

    }

    public void setProfile(boolean visible) {
        this.fieldProfile = visible;

    }

    public void setTrack(boolean visible) {
        this.fieldTrack = visible;

    }

    public void setDocu(boolean visible) {
        this.fieldDocu = visible;

    }

    /**
     * The diagram setters save the whole Settings section immediately.
     */
    public void setDiagramBgColor(Color color) {
        this.diagramBgColor = color;
        this.saveSettings();
    }

    public void setDiagramLineWidth(int width) {
        this.diagramLineWidth = width;
        this.saveSettings();
    }

    public void setDiagramColorGradient(boolean gradient) {
        this.diagramColorGradient = gradient;
        this.saveSettings();
    }

    public void setDiagramType(int type) {
        this.diagramType = type;
        this.saveSettings();
    }

    public void setDiagramUnit(int unit) {
        this.diagramUnit = unit;
        this.saveSettings();
    }

    public void setDiagramValue(int value) {
        this.diagramValue = value;
        this.saveSettings();
    }

    public void setDiagramYearsFrom(String from) {
        this.diagramYearsFrom = from;
        this.saveSettings();
    }

    public void setDiagramYearsTo(String to) {
        this.diagramYearsTo = to;
        this.saveSettings();
    }

    public void setDiagramNo(int no) {
        this.diagramNo = no;
        this.saveSettings();
    }

    public void setDiagramShowArea(boolean show) {
        this.diagramShowArea = show;
        this.saveSettings();
    }

    public boolean getDiagramShowCat() {
        return diagramShowCat;
    }

    public void setDiagramShowCat(boolean diagramShowCat) {
        this.diagramShowCat = diagramShowCat;
        this.saveSettings();
    }

    public boolean getDiagramShowEquip() {
        return diagramShowEquip;
    }

    public void setDiagramShowEquip(boolean diagramShowEquip) {
        this.diagramShowEquip = diagramShowEquip;
        this.saveSettings();
    }

    public void setShowWaypoints(boolean show) {
        this.showGPSWaypoints = show;
        this.saveSettings();
    }

    public void setShowProfile(boolean show) {
        this.showGPSProfile = show;
        this.saveSettings();
    }

    public boolean isMarkerVisible() {
        return markerVisible;
    }

    /**
     * Saved in the History section at once.
     */
    public void setMarkerVisible(boolean markerVisible) {

        this.markerVisible = markerVisible;
        this.saveHistory();
    }


    public boolean[] getSeriesVisible() {
		return seriesVisible;
	}
    
	/**
	 * Keeps the caller's array itself; the next saveHistory writes it, and loadHistory copies
	 * values into whatever array is held.
	 */
	public void setSeriesVisible(boolean[] seriesVisible) {
		this.seriesVisible = seriesVisible;
	}
	
	public Color getDiagramBgColor() {
		return diagramBgColor;
	}
	
	public int getDiagramLineWidth() {
		return diagramLineWidth;
	}
	
	public boolean getDiagramColorGradient() {
		return diagramColorGradient;
	}
	
	public int getDiagramType() {
		return diagramType;
	}
	
	public int getDiagramUnit() {
		return diagramUnit;
	}
	
	public int getDiagramValue() {
		return diagramValue;
	}
	
	public String getDiagramYearsFrom() {
		return diagramYearsFrom;
	}
	
	public String getDiagramYearsTo() {
		return diagramYearsTo;
	}
	
	public int getDiagramNo() {
		return diagramNo;
	}
	
	public boolean getDiagramShowArea() {
		return diagramShowArea;
	}
	
	public boolean getShowWaypoints() {
		return this.showGPSWaypoints;
	}
	
	public boolean getShowProfile() {
		return this.showGPSProfile;
	}

	/**
	 * Same folder name that getUserHomeBxp appends to user.home.
	 */
	public static String getDEFAULT_USER_DIR()
    {
		return "DalvaTec";
    }

	public String getSettingsfile()
    {
		return settingsfile;
    }

	public String getSettingsDir()
    {
		return settingsDir;
    }

	public void setSettingsDir(String settingsDir)
    {
		this.settingsDir = settingsDir;
    }

	public boolean isUserDir4Settings()
    {
		return userDir4Settings;
    }

	/**
	 * Changes only the field; saveSettings writes it as userDir4Settings.
	 */
	public void setUserDir4Settings(boolean userDir4Setting)
    {
		userDir4Settings = userDir4Setting;
    }

	public boolean isCheckForUpdate() {
		return checkForUpdate;
	}
	
	public void setCheckForUpdate(boolean checkForUpdate) {
		Settings.checkForUpdate = checkForUpdate;
	}

	public String getThemepacksDir()
    {
		return themepacksDir;
    }

	public void setBikerWeight(int bikerWeight)
    {
		this.bikerWeight = bikerWeight;
    }

	public void setBikerHeight(int bikerHeight)
    {
		this.bikerHeight = bikerHeight;
    }

	public void setHfMin(int hfMin)
    {
		this.hfMin = hfMin;
    }

	public void setHfMax(int hfMax)
    {
		this.hfMax = hfMax;
    }

	public void setShowHF(boolean showHF)
    {
		this.showHF = showHF;
    }

	/**
	 * Copy of the list; setEquipments below also copies, while the limits setters keep the
	 * caller's vector.
	 */
	public void setEquipment(Vector<String> equipment)
    {
		this.equipment = new Vector<String>(equipment.subList(0,
				equipment.size()));
    }

	public void setLimitsPulseStat(Vector<String> limitsPulseStat)
    {
		this.limitsPulseStat = limitsPulseStat;
    }

	public void setLimitsPulseTrain(Vector<String> limitsPulseTrain)
    {
		this.limitsPulseTrain = limitsPulseTrain;
    }

	public void setLimitsSpped(Vector<String> limitsSpeed)
    {
		this.limitsSpeed = limitsSpeed;
    }

	public void setLimitsGrad(Vector<String> limitsGrad)
    {
		this.limitsGrad = limitsGrad;
    }

	public void setLimitsPower(Vector<String> limitsPower)
    {
		this.limitsPower = limitsPower;
    }

	public void setBikerPulseMin(int bikerHfMin)
    {
		this.bikerHfMin = bikerHfMin;
    }

	public void setBikerPulseMax(int bikerHfMax)
    {
		this.bikerHfMax = bikerHfMax;
    }

	public void setBikerOrg(String club)
    {
		this.club = club;
    }

	public void setBikerHomelocation(String homelocation)
    {
		this.homelocation = homelocation;
    }

	public void setBikerBirthday(String birthday)
    {
		this.birthday = birthday;
    }

	public void setBikerLastname(String lastname)
    {
		this.lastname = lastname;
    }

	public void setBikerFirstname(String firstname)
    {
		this.firstname = firstname;
    }

	public int getBikerWeight()
    {
		return bikerWeight;
    }

	public int getBikerHeight()
    {
		return bikerHeight;
    }

	public int getHfMin()
    {
		return hfMin;
    }

	public int getHfMax()
    {
		return hfMax;
    }

	public boolean isShowHF()
    {
		return showHF;
    }

	public Vector<String> getEquipment()
    {
		return equipment;
    }

	public Vector<String> getLimitsPulseTrain()
    {
		return limitsPulseTrain;
    }

	public Vector<String> getLimitsPulseStat()
    {
		return limitsPulseStat;
    }

	public Vector<String> getLimitsSpeed()
    {
		return limitsSpeed;
    }

	public Vector<String> getLimitsGrad()
    {
		return limitsGrad;
    }

	public Vector<String> getLimitsPower()
    {
		return limitsPower;
    }

	public int getBikerPulseMin()
    {
		return bikerHfMin;
    }

	public int getBikerPulseMax()
    {
		return bikerHfMax;
    }

	public String getBikerOrg()
    {
		return club;
    }

	public String getBikerHomelocation()
    {
		return homelocation;
    }

	public String getBikerBirthday()
    {
		return birthday;
    }

	public String getBikerLastname()
    {
		return lastname;
    }

	public String getBikerFirstname()
    {
		return firstname;
    }

	public Vector<EquipData> getEquipments()
    {
		return equipments;
    }

	public void setEquipments(Vector<EquipData> equipments)
    {
		this.equipments = new Vector<EquipData>(equipments.subList(0,
				equipments.size()));
    }

	/**
	 * These return the same values as the EQUIPSEP, EQUIPDST and COLOR_SEP fields.
	 */
	public char getEQUIPSEP()
    {
		return '/';
    }

	public String getEQUIPDST()
    {
		return ";";
    }

	public String getCOLOR_SEP()
    {
		return ",";
    }

	
    public String getGpsviewerUrl()
    {
        return gpsviewerUrl;
    }

    public void setGpsviewerUrl(String gpsviewerUrl)
    {
        Settings.gpsviewerUrl = gpsviewerUrl;
    }

    public String getGpsviewerIconImage()
    {
        return gpsviewerIconImage;
    }

    public void setGpsviewerIconImage(String gpsviewerIconImage)
    {
        Settings.gpsviewerIconImage = gpsviewerIconImage;
    }

    public int getGpsviewerIconWidth()
    {
        return gpsviewerIconWidth;
    }

    public void setGpsviewerIconWidth(int gpsviewerIconWidth)
    {
        Settings.gpsviewerIconWidth = gpsviewerIconWidth;
    }

    public int getGpsviewerIconHeight()
    {
        return gpsviewerIconHeight;
    }

    public void setGpsviewerIconHeight(int gpsviewerIconHeight)
    {
        Settings.gpsviewerIconHeight = gpsviewerIconHeight;
    }

    public static Version getBxpVersion() {
		return bxpVersion;
	}
	
	public boolean isBxpStable() {
		return isBxpStable;
	}
	
	/**
	 * Null until startup has built the Localizer.
	 */
	public static Localizer getLocal() {
		return local;
	}
	
    public static String getCopyright() {
        return "(c) 2004-2012";
    }
	
    public String getGpsImpExt() {
		return gpsImpExt;
	}

	/**
	 * Saves the History section at once.
	 */
	public void setGpsImpExt(String gpsimpext) {
		gpsImpExt = gpsimpext;
		saveHistory();
	}
	
	/**
	 * Static accessor pair; saveSettings writes the value to the Settings section.
	 */
	public static int getDistThreshold() {
		return distThreshold;
	}

	public static void setDistThreshold(int distThreshold) {
		Settings.distThreshold = distThreshold;
	}
	
	public String getTileProvider() {
		// The own cache wins only when switched on and non-empty; switched on with empty text
		// still returns the tile provider.
		if(gpsviewerOwnCacheOn && gpsviewerOwnCache != null && gpsviewerOwnCache.length() > 0) {
			return gpsviewerOwnCache;
		}
		return gpsviewerTileProvider;
	}
	
	public String getGpsviewerTileProvider() {
		return gpsviewerTileProvider;
	}

	public void setGpsviewerTileProvider(String gpsviewerTileProvider) {
		Settings.gpsviewerTileProvider = gpsviewerTileProvider;
	}
	
	public double getGpsviewerHomeLat() {
		return gpsviewerHomeLat;
	}
	
	public void setGpsviewerHomeLat(double gpsviewerHomeLat) {
		Settings.gpsviewerHomeLat = gpsviewerHomeLat;
	}
	
	public double getGpsviewerHomeLon() {
		return gpsviewerHomeLon;
	}
	
	public void setGpsviewerHomeLon(double gpsviewerHomeLon) {
		Settings.gpsviewerHomeLon = gpsviewerHomeLon;
	}

	public Color getGpsviewerLineColor() {
		return gpsviewerLineColor;
	}

	public void setGpsviewerLineColor(Color gpsviewerLineColor) {
		Settings.gpsviewerLineColor = gpsviewerLineColor;
	}

	public int getGpsviewerLineWidth() {
		return gpsviewerLineWidth;
	}

	public void setGpsviewerLineWidth(int gpsviewerLineWidth) {
		Settings.gpsviewerLineWidth = gpsviewerLineWidth;
	}

	public Color getGpsviewerTrackPtColor() {
		return gpsviewerTrackPtColor;
	}

	public void setGpsviewerTrackPtColor(Color gpsviewerTrackPtColor) {
		Settings.gpsviewerTrackPtColor = gpsviewerTrackPtColor;
	}
	
	public String getGpsviewerOwnCache() {
		return gpsviewerOwnCache;
	}

	public void setGpsviewerOwnCache(String gpsviewerOwnCache) {
		Settings.gpsviewerOwnCache = gpsviewerOwnCache;
	}

	public boolean isGpsviewerOwnCacheOn() {
		return gpsviewerOwnCacheOn;
	}

	public void setGpsviewerOwnCacheOn(boolean gpsviewerOwnCacheOn) {
		Settings.gpsviewerOwnCacheOn = gpsviewerOwnCacheOn;
	}

	public Color getGpsviewerOverlayColor() {
		return gpsviewerOverlayColor;
	}

	public void setGpsviewerOverlayColor(Color gpsviewerOverlayColor) {
		Settings.gpsviewerOverlayColor = gpsviewerOverlayColor;
	}

	public String getGpsOverlays() {
		return gpsOverlays;
	}
	
	/**
	 * Saves the Settings section at once.
	 */
	public void setGpsOverlays(String name) {
		gpsOverlays = name;
		saveSettings();
	}
	
	public String getBabelPath() {
		return babelPath;
	}
	
	public void setBabelPath(String name) {
		babelPath = name;
	}
	
	public String getBabelPort() {
		return babelPort;
	}
	
	public void setBabelPort(String name) {
		babelPort = name;
	}
	
	public String getBabelDevice() {
		return babelDevice;
	}
	
	public void setBabelDevice(String name) {
		babelDevice = name;
	}
	
	public String getBabelName() {
		return babelName;
	}
	
	public void setBabelName(String name) {
		babelName = name;
	}
	
	/**
	 * Return the live list and map, not copies.
	 */
	public Vector<DiagramData> getDiagramSettings() {
		return diagramSettings;
	}
	
	public Hashtable<String, String> getDiagramSettingsData() {
		return diagramSettingsData;
	}

	public int getGpsdevice() {
		return gpsdevice;
	}

	public void setGpsdevice(int gpsdevice) {
		Settings.gpsdevice = gpsdevice;
	}

	public String getGpsbackupdir() {
		return gpsbackupdir;
	}

	public void setGpsbackupdir(String gpsbackupdir) {
		Settings.gpsbackupdir = gpsbackupdir;
	}

	public String getGpspcdrive() {
		return gpspcdrive;
	}

	public void setGpspcdrive(String gpspcdrive) {
		Settings.gpspcdrive = gpspcdrive;
	}

	public String getGpstargetformat() {
		return gpstargetformat;
	}

	public void setGpstargetformat(String gpstargetformat) {
		Settings.gpstargetformat = gpstargetformat;
	}

	public String getGpsEleType() {
   		return gpsEleType;
   	}	
	
	public void setGpsEleType(String gpsEleType) {
		Settings.gpsEleType = gpsEleType;
	}

	public boolean isShowTrackDirections() {
		return showGPSTrackDirections;
	}
	
	/**
	 * Saves the Settings section at once.
	 */
	public void setShowTrackDirections(boolean showTrackDirections) {
		showGPSTrackDirections = showTrackDirections;
		saveSettings();
	}
	
    public String getProfileExt() {
   		return profileExt;
   	}
	
	/**
	 * Changes the extension without saving; setProfileDir saves both the folder and the extension.
	 */
	public void setProfileExt(String profileExt) {
		Settings.profileExt = profileExt;
	}
	
	public String getWebDomain() {
		return webDomain;
	}
	
	public void setWebDomain(String name) {
		Settings.webDomain = name;
	}
	
	public String getWebUsername() {
		return webUsername;
	}
	
	public void setWebUsername(String name) {
		Settings.webUsername = name;
	}

	public String getWebPassword() {
		return webPassword;
	}
		
	/**
	 * Held as given; saveWebAccesss writes it unchanged.
	 */
	public void setWebPassword(String name) {
		Settings.webPassword = name;
	}
	
	public String getWebUploadScript() {
		return webUploadScript;
	}
	
	public void setWebUploadScript( String webUploadScript ) {
		Settings.webUploadScript = webUploadScript;
	}
	
	public String getWebDownloadScript() {
		return webDownloadScript;
	}

	public void setWebDownloadScript(String webDownloadScript) {
		Settings.webDownloadScript = webDownloadScript;
	}	
	
	public String getWebToursname() {
   		return webToursname;
   	}
   
    public void setWebToursname(String webToursname) {
		Settings.webToursname = webToursname;
	}

	public String getKeyboardOff() {
		return keyboardOff;
	}

	public void setKeyboardOff(String keyboardOff) {
		Settings.keyboardOff = keyboardOff;
	}

	public String getKeyboardOn() {
		return keyboardOn;
	}

	public void setKeyboardOn(String keyboardOn) {
		Settings.keyboardOn = keyboardOn;
	}
	
	public int getFieldLenNumber() {
		return fieldLenNumber;
	}

	public void setFieldLenNumber(int fieldLenNumber) {
		Settings.fieldLenNumber = fieldLenNumber;
	}

	public int getFieldLenName() {
		return fieldLenName;
	}

	public void setFieldLenName(int fieldLenName) {
		Settings.fieldLenName = fieldLenName;
	}
	
	public int getFieldLenAttachment() {
		return fieldLenAttachment;
	}

	public void setFieldLenAttachment(int fieldLenAttachment) {
		Settings.fieldLenAttachment = fieldLenAttachment;
	}
	
	public int getFieldLenDate() {
		return fieldLenDate;
	}

	public void setFieldLenDate(int fieldLenDate) {
		Settings.fieldLenDate = fieldLenDate;
	}
	
	public int getFieldLenTM() {
		return fieldLenTM;
	}

	public void setFieldLenTM(int fieldLenTM) {
		Settings.fieldLenTM = fieldLenTM;
	}
	
	public int getFieldLenDST() {
		return fieldLenDST;
	}

	public void setFieldLenDST(int fieldLenDST) {
		Settings.fieldLenDST = fieldLenDST;
	}
	
	public int getFieldLenHM() {
		return fieldLenHM;
	}

	public void setFieldLenHM(int fieldLenHM) {
		Settings.fieldLenHM = fieldLenHM;
	}
	
	public int getFieldLenMaxHM() {
		return fieldLenMaxHM;
	}

	public void setFieldLenMaxHM(int fieldLenMaxHM) {
		Settings.fieldLenMaxHM = fieldLenMaxHM;
	}
	
	public int getFieldLenHF() {
		return fieldLenHF;
	}

	public void setFieldLenHF(int fieldLenHF) {
		Settings.fieldLenHF = fieldLenHF;
	}
	
	public int getFieldLenPower() {
		return fieldLenPower;
	}

	public void setFieldLenPower(int fieldLenPower) {
		Settings.fieldLenPower = fieldLenPower;
	}
	
	public int getFieldLenCadence() {
		return fieldLenCadence;
	}

	public void setFieldLenCadence(int fieldLenCadence) {
		Settings.fieldLenCadence = fieldLenCadence;
	}
	
	public int getFieldLenArea() {
		return fieldLenArea;
	}

	public void setFieldLenArea(int fieldLenArea) {
		Settings.fieldLenArea = fieldLenArea;
	}
	
	public int getFieldLenEquip() {
		return fieldLenEquip;
	}

	public void setFieldLenEquip(int fieldLenEquip) {
		Settings.fieldLenEquip = fieldLenEquip;
	}
	
	public int getFieldLenMaxSPD() {
		return fieldLenMaxSPD;
	}
	
	public void setFieldLenMaxSPD(int fieldLenMaxSPD) {
		Settings.fieldLenMaxSPD = fieldLenMaxSPD;
	}
	
	public int getFieldLenAVS() {
		return fieldLenAVS;
	}
	
	public void setFieldLenAVS(int fieldLenAVS) {
		Settings.fieldLenAVS = fieldLenAVS;
	}
	
	public int getFieldLenSUM() {
		return fieldLenSUM;
	}

	public void setFieldLenSUM(int fieldLenSUM) {
		Settings.fieldLenSUM = fieldLenSUM;
	}
	
	public String getLastActComboValue() {
		return lastActComboValue;
	}
	
	/**
	 * Saves the Settings section at once.
	 */
	public void setLastActComboValue(String value) {
		lastActComboValue = value;
		saveSettings();
	}
	
	public float getOpacityReport() {
		return opacityReport;
	}

	/**
	 * The opacity setters change only the field; the next saveSettings writes the value.
	 */
	public void setOpacityReport(float opacityReport) {
		this.opacityReport = opacityReport;
	}

	public float getOpacitySystem() {
		return opacitySystem;
	}

	public void setOpacitySystem(float opacitySystem) {
		this.opacitySystem = opacitySystem;
	}

	public float getOpacityOthers() {
		return opacityOthers;
	}

	public void setOpacityOthers(float opacityOthers) {
		this.opacityOthers = opacityOthers;
	}


}

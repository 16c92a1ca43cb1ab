package dalvatec.setting;

import dalvatec.core.DalvaTec;
import dalvatec.device.CCDevice;
import dalvatec.device.CCDeviceManager;
import dalvatec.resource.Localizer;
import dalvatec.util.Activity;
import dalvatec.util.Category;
import dalvatec.util.DiagramData;
import dalvatec.util.EquipData;
import dalvatec.util.IOFileHandler;
import dalvatec.util.IniFileHandler;
import dalvatec.util.OperatingSystem;
import dalvatec.util.Version;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public final class Settings {
	private final int ActualId = 400; //$NON-NLS-1$
	private final String MAIN_ACTIVITY = "Bike"; //$NON-NLS-1$
	private final String MAIN_CATEGORY = "Training"; //$NON-NLS-1$

	private final String COLOR_KEY = "color";

	private final long seed = 1557506422349153422L;

	/**
	 * Read once at class load. Toolkit.getScreenSize throws HeadlessException without a display,
	 * which makes the whole class unusable headless.
	 */
	private static final int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
	private static final int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;

	/**
	 * Captured once at class load from DalvaTec.VERSION.
	 */
	private static Version bxpVersion = DalvaTec.VERSION;
	private static boolean isBxpStable = DalvaTec.VERSION.isStable(); 
	private static final String copyright="(c) 2004-2012";

	private String device = "HAC4";			// Default: Verwendeter CC-Empfänger
	private String serialPort = "COM1";		// default Port
	/**
	 * Instance initializers run in declaration order, so device must stay declared above this
	 * lookup. Changing device later does not update ccDevice.
	 */
	private CCDevice ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(this.device);


	private boolean createDataYearDir = true;		// data dir = dir selected and yyyy!

	private static String dataDir;
	private String userDir;
	private String userHome;
	private boolean userDir4Settings;	// true -> set BxP data (ini files, plugins, ...) in user.dir (e.g. by using a startup script)
	private boolean isSettingsUserDir;	// not save!
	
	private String settingsDir;

	// Themepacks
	private String themepacksDir;

	// Daten und Dateien
	private static int altThreshold = 3;	// sensibility for altitude
	private static int distThreshold = 0;	// sensibility for distance
	// Temp
	private static String userBrowser = "Default";
	private static boolean migrate = false;
	private static boolean checkForUpdate = false;

	private static boolean activateBackup = false;
	private static int backupInterval = 5;
	private static int startsSinceLastBackup = 0;

	// activity
	private Vector<Activity> activities = new Vector<Activity>(); // here save all actual activities (for using in combobox)
	private Vector<Category> categories = new Vector<Category>(); 		// ATTENTION! more than one cat in one act = not possible! (e.g. Bike/Competition and Bike/Maintenance)

	private Vector<DiagramData> diagramSettings = new Vector<DiagramData>();

	private Vector <Color> colors = new Vector<Color>();
	
	/**
	 * Relies on MAIN_ACTIVITY and MAIN_CATEGORY being declared before these fields.
	 */
	private String actActivity = MAIN_ACTIVITY;		// set the standard activity and category
	private String actCategory = MAIN_CATEGORY;
	private int traceLevel = 0;
	private int avsType = 0;

	private String defaultTrainArea = "GA2";

	// Default Verzeichnis für Profil-Dateien
	private static String profileDir;
	private static String profileExt = "tur";
	// Default Verzeichnis für import/export-Dateien
	private static String impDir;
	private static String impGpsDir;
	private static String picDir;
	private static String expGpsDir = "tcx";
	private static String impExt = "tur";
	private boolean  showGPSWaypoints = true;
	private boolean  showGPSProfile = true;
	private static String gpsviewerUrl = "http://www.meinedomain.de";
	private static String gpsviewerIconImage = "foto.gif";
	private static int gpsviewerIconWidth = 21;
	private static int gpsviewerIconHeight = 17;
	private static String gpsviewerTileProvider = "http://tile.openstreetmap.org";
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
	private static int gpsviewerLineWidth = 4;
	private static Color gpsviewerTrackPtColor = Color.BLACK;
	private static String gpsviewerOwnCache = "file:///home/user/tile";
	private static boolean gpsviewerOwnCacheOn = false;
	private static String gpsOverlays = "";
	private static int gpsdevice = 0;
	private static String gpsbackupdir = "Edge705";
	private static String gpspcdrive = "h:";
	private static String gpstargetformat = "tcx";
	private static String gpsEleType = "srtm3";
	private static boolean showGPSTrackDirections = false;
	private static String babelPath = "gpsbabel";
	private static String babelPort = "/dev/ttyUSB0";
	private static String babelDevice = "garmin";
	private static String babelName = "track";
	private static String webDomain   = "http://localhost/bxpportal/";
	private static String webUsername = "user";
	private static String webPassword = "user";
	private static String webUploadScript   = "bxpupload.php";
	private static String webDownloadScript = "showtracklist.php?type=Tracks&username=";
	private static String webToursname = "export.dat";
	private static String keyboardOff = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off";
	private static String keyboardOn  = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on";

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

	private boolean fieldAttachProfile = true;
	private boolean fieldAttachTrack = true;
	private boolean fieldAttachDocu = true;
	private boolean fieldProfile = true;
	private boolean fieldTrack = true;
	private boolean fieldDocu = true;

	/**
	 * Takes ActualId, which must stay declared earlier to be initialized by then.
	 */
	private int tabWelId = ActualId;
	private boolean tabWel = true;
	private boolean tabOvw = true;
	private boolean tabTou = true;
	private boolean tabDia = true;
	private boolean tabSta = true;
	private boolean tabTra = true;
	private boolean tabDam = true;
	private boolean tabCal = true;

	private Color diagramBgColor = new Color(110,110,110);
	private int diagramLineWidth = 1;
	private boolean diagramColorGradient = true;

	private int diagramType = 1;
	private int diagramUnit = 1;
	private int diagramValue = 1;
	private String diagramYearsFrom = "1900";
	private String diagramYearsTo = "1900";
	private int diagramNo = 1;

	private boolean diagramShowArea = false;
	private boolean diagramShowCat = false;
	private boolean diagramShowEquip = false;

	private boolean calendarShowDst = true;			// show DST in days (marked)
	private boolean calendarShowThumb = true;	// show thumb in days (marked)
	private boolean calendarShowTitle = true;	// show title in days (marked)
	private boolean calendarShowMaintenance = true;	// show amount of maintenance in days (marked)
	private boolean calendarShowPlan = true;	// show Planned amount in days (marked)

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
	 * Static initializers run in textual order, so screenWidth and screenHeight must stay declared
	 * above these. Otherwise they would read 0. Each location centres its window: on 1280x1024 the
	 * 799x599 window starts at 640-399=241, 512-299=213.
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
	/**
	 * Same centring rule: a 999x699 main window on 1920x1080 starts at 960-499=461, 540-349=191.
	 */
	private static Point bxpLocation = new Point((screenWidth/2)-499, (screenHeight/2)-349);
	private static Dimension bxpSize = new Dimension(999,699);
	private static Point gpsLocation = new Point((screenWidth/2)-250, (screenHeight/2)-300);
	private static Dimension gpsSize = new Dimension(500,600);
	private static Point profileLocation = new Point((screenWidth/2)-350, (screenHeight/2)-250);
	private static Dimension profileSize = new Dimension(700,500);
	private static Point picLocation = new Point((screenWidth/2)-400, (screenHeight/2)-300);
	private static Dimension picSize = new Dimension(800,600);

	private static Point settingsDlgLocation =  new Point((screenWidth/2)-299, (screenHeight/2)-149);
	private static Dimension settingsDlgSize =  new Dimension(749,549);
	private static int settingsDlgDividerLocation = 200;
	private static Vector <String> settingsDlgExpandedState = new Vector <String> ();
	private final int colorNum = 16;

	private boolean createDefaultIni = false;
	private static String userLanguage = "de";
	// look'n'feel
	private static boolean isSkinLFEnabled = false;
	private static String skinLFThemepack;
	private static String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
	private static String iconset = "tangoicons.ini";
	private static String backgroundlogo;	// Pfad zur Background-Logo
	// HTTP proxy settings
	private static boolean httpProxyUseProxy = false;
	private static String  httpProxyHost = "";
	private static String  httpProxyPort = "81";
	private static boolean httpProxyAuthentifyAtProxy = false;
	private static String httpProxyUser = "";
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

	private Hashtable <String, String>settingsData = new Hashtable <String, String>();
	private Hashtable <String, String>activityData = new Hashtable <String, String>();
//	 Diagramm settings
	private Hashtable <String, String>diagramSettingsData = new Hashtable <String, String>();

	private Hashtable <String, String>categoryData = new Hashtable <String, String>();
	
	private Hashtable <String, String>colorsData = new Hashtable <String, String>();

	private IniFileHandler iniFile;

	private Vector<String> equipment = new Vector<String>();
	private Vector<EquipData> equipments = new Vector<EquipData>();

	private int bikerWeight = 80;
	private int bikerHeight = 184;
	private String firstname = "Max";
	private String lastname = "Mustermann";
	private String birthday = "01.01.1970";
	private String homelocation = "Home";
	private String club = "My Club";

	private int bikerHfMin = 60;
	private int bikerHfMax = 180;
	private int hfMin = 120;
	private int hfMax = 160;

	private boolean showHF = false;

	// own Settings-Files
	private final String optionsIniFile = "options.ini";
	private final String bxpcdmIniFile = "bxpcdm.ini";
	private final String bxpIniFile = "dalvatec.ini";

	private Hashtable <String, String> biker = new Hashtable <String, String>();

	// Grenzen
	private Vector <String> limitsPulseTrain = new Vector <String>();
	private Vector <String> limitsPulseStat = new Vector <String>();
	private Vector <String> limitsSpeed = new Vector <String>();
	private Vector <String> limitsGrad = new Vector <String>();
	private Vector <String> limitsPower = new Vector <String>();

	public final char EQUIPSEP = '/'; 
	public final String EQUIPDST = ";";
	private final String COLOR_SEP = ",";
	private final int prefixEquipLenght = 10;
	private static Localizer local;

	private static Logger logger = Logger.getLogger(Settings.class.getName());

	public Settings() {
		// Settings-File suchen (dalvatec.ini, bxpcdm.ini oder gar keins = new Installation)
		userHome = getUserHomeBxp();

		// These directory fields are static, so constructing another Settings resets them for all
		// instances.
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

		backgroundlogo = "";


		// setzen: JVM property "user.dir"
		userDir = System.getProperties().getProperty("user.dir");

		skinLFThemepack = "";			// Voreinstellung

		// Needs userHome and userDir set first, because the lookup builds paths from both. It can
		// move settingsDir to user.dir or the home directory, so themepacksDir must be derived
		// afterwards.
		readSettingsIniFile();

		// Themepacks-Ordner unterhalb des Settings-Verzeichnisses
		themepacksDir = settingsDir + File.separator + "themepacks";
		// Themepacks-Ordner anlegen
		java.io.File fd = new java.io.File(themepacksDir);
		// mkdirs also creates missing parent directories, e.g. a fresh settings directory.
		if (!fd.exists()) {
			fd.mkdirs();
		}

		// Runs after the themepacks folder exists and after settingsfile is final.
		this.readSettings();

		// settings found in user.dir: remember userDir4Settings in the settings file
		if (!this.userDir4Settings & isSettingsUserDir) {
			// Settings were found in, or chosen for, user.dir, but the saved file does not carry
			// the flag yet. Saving it once makes it persistent; isSettingsUserDir itself is never
			// written.
			userDir4Settings = true;
			this.saveSettings();
		}

		// migrate defaults to false. It runs only after settings are read and the user.dir flag is
		// saved.
		if (migrate) {
			// data migration
			migrateData();
			// themepacks migration (in case necessary)
			migrateThemepacks();
		}

	}

	// Lokale Variablen initialisieren
	private void initLocalVar(String iniFilename){
		try {
			// These locals hide the iniFile and settingsData fields, so the loaded section is not
			// kept in the instance.
			IniFileHandler iniFile = new IniFileHandler(iniFilename);
			Hashtable <String, String> settingsData = iniFile.loadSection("Settings");

			if (settingsData.containsKey("userLanguage")) {
				// The raw ini value becomes the language code, e.g. "de" gives a German locale.
				// local is static, so this replaces the localizer for the whole class.
				this.local = new Localizer(new Locale(settingsData.get("userLanguage").toString())); 
			}
			else {
				String msg = "Key userLanguage from: "+iniFilename+" not available. Use default local.";
				// Reported on stderr and in the log, as the localizer is not yet available for
				// messages.
				System.err.println(msg);
				logger.severe(msg);
				this.local = new Localizer(Locale.getDefault());
			}
		} catch (Exception e) {
			// Any failure, including a missing file or section, falls back to the JVM default
			// locale instead of aborting startup.
			e.printStackTrace();

			String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" + "IO Error reading key userLanguage from: "+iniFilename+". Use default local.";
			System.err.println(msg);
			logger.severe(msg);
			this.local = new Localizer(Locale.getDefault());
		}
	}

	private void readSettingsIniFile(){
		// look for old dalvatec.ini
		if (iniFileExists(bxpIniFile)) {
			// iniFileExists has just replaced settingsfile with the full path it found, so the
			// call order matters.
			initLocalVar(settingsfile);
			String msg =" Used Settings file: "+settingsfile; 
			System.out.println(msg);
			logger.info(msg);
		} else { 	// ATTENTION insert in this case the options-inhalt! (merge) otherwise it is lost!
			// look for old bxpcdm.ini
			if (iniFileExists(bxpcdmIniFile)) {
				// settingsfile now holds the full path of bxpcdm.ini, set by iniFileExists. The
				// language is read from it before the file is renamed.
				initLocalVar(settingsfile);
				// options-datei ggf. mergen: options.ini - -> merge
				mergeOptionsIni(settingsDir, settingsfile);
				// bxpcdm.ini rename auf dalvatec.ini
				String newSettingsFileName = settingsfile.replaceFirst(bxpcdmIniFile, bxpIniFile);
				// Kopieren
				try { java.io.File file = new java.io.File(settingsfile);
				// The old bxpcdm.ini is deleted only after the copy succeeds. On IOException the
				// old file stays and settingsfile keeps pointing at it.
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
					e.printStackTrace();
					String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" +  "IO Error while copying: "+settingsfile;
					System.err.println(msg);
					logger.info(msg);
				}
			} else {
				// Settings-File nicht vorhanden = Welcome to DalvaTec!
				if (firstStart()) {
					// No ini file exists yet to read userLanguage from, so the JVM default locale
					// is used.
					this.local = new Localizer(Locale.getDefault());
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
						migrateIni4Mac();
					} else {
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
		java.io.File userHomeFile = new java.io.File(userHomeSettingsFileName);
		boolean userHomeSettingsFile = userHomeFile.exists();
		/**
		 * (2) beim aktuellen Arbeitsverzeichnis suchen
		 */
		String userDirSettingsFileName = userDir + File.separator + argFile;
		java.io.File userDirFile = new java.io.File(userDirSettingsFileName); 
		boolean userDirSettingsFile = userDirFile.exists();
		// User.dir is checked first, so a qualifying settings file there wins over one in the home
		// directory. The non-short-circuit & means isSettingsUserDir is called even when the file
		// does not exist.
		if (userDirSettingsFile & isSettingsUserDir(userDirSettingsFileName)) {
			settingsfile = userDirSettingsFileName; // allerdings User Laufzeit Directory
			settingsDir = userDir;
			// Side effect: once user.dir qualifies, userHome is redirected to it, so firstStart,
			// the merge and every later home-based path resolve against user.dir. Callers rely on
			// settingsfile, settingsDir and userHome being set here.
			userHome = userDir;
			isSettingsUserDir = true;
			return true; 
		} else {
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
			int answer;
			/**
			 * Auf dem Mac ist es verboten ins Installationsverzeichnis hineinzuschreiben
			 * hier wird er auf den Userhome-Pfad fest verdrahtet
			 */
			if (OperatingSystem.isMacOs()) {
				// No dialog on macOS. dataDir is not touched and keeps the value assigned in the
				// constructor.
				settingsfile = userHomeSettingsFileName; // settings im User.home Directory
				settingsDir = userHome;
			} else {
				// Closing the dialog returns CLOSED_OPTION, not YES_OPTION, so it takes the else
				// branch and uses the installation location.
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
						isSettingsUserDir = true; // User.home Directory = User.Dir (i.e. for portable use)
					}
				}
				else {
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
				java.io.File fd = new java.io.File(userHome);
				if (!fd.exists()) {
					fd.mkdirs();
				}
			}

			// Every path that returns true sets this flag, so readSettingsIniFile always writes a
			// default file on first start.
			createDefaultIni = true;

			return true;
		}
		else return false;
	}


}

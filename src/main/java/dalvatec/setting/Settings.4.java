package dalvatec.setting;

import dalvatec.device.CCDevice;
import dalvatec.device.CCDeviceManager;
import dalvatec.util.IniFileHandler;
import dalvatec.util.Utils;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;
import java.util.logging.Logger;
import javax.swing.UIManager;

/**
 * Holds the application settings. loadSettings fills them from the "Settings" section of an ini
 * file.
 */
public final class Settings {

	private String device = "HAC4";		// Name of the known bike computer
	private String serialPort = "COM1";
	/**
	 * Resolved from the default device name when the object is created. loadSettings resolves it
	 * again from the stored name.
	 */
	private CCDevice ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device); 
	private boolean createDataYearDir = true;
	/**
	 * Static settings are shared by all instances, so a call to loadSettings on any instance
	 * overwrites them.
	 */
	private static String dataDir;
	private String userDir;
	private boolean userDir4Settings;

	private static int altThreshold = 3;
	private static int distThreshold = 0;      // no threshold for distance
	private static String userBrowser = "Default";
	private static boolean checkForUpdate = false;
	private static boolean activateBackup = false;
	private static int backupInterval = 5;

	private String defaultTrainArea = "GA2";
		
	private boolean showGPSWaypoints = true;
	private boolean showGPSProfile = true;
	private static String gpsOverlays = ("");
	private static boolean showGPSTrackDirections = false;

	private static String keyboardOff = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off";
	private static String keyboardOn = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on";
	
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
	
	// Welcome tab id and tab visibility flags
	private int tabWelId = 400;
	private boolean tabWel = true;
	private boolean tabOvw = true;
	private boolean tabTou = true;
	private boolean tabDia = true;
	private boolean tabSta = true;
	private boolean tabTra = true;
	private boolean tabDam = true;
	private boolean tabCal = true;
	
	private Color diagramBgColor = new Color (110,110,110);
	private int diagramLineWidth = 1;
	private boolean diagramColorGradient = true;
	private int diagramType = 1;
	private int diagramUnit = 1;
	private int diagramValue = 1;
	private String diagramYearsFrom = "1900";
	private String diagramYearsTo = "1900";
	
	private int  diagramNo = 1;
	private boolean diagramShowArea = false;
	private boolean diagramShowCat = false;
	private boolean diagramShowEquip = false;
	
	private boolean calendarShowDst = true;
	private boolean calendarShowThumb = true;
	private boolean calendarShowTitle = true;
	private boolean calendarShowMaintenance = true;
	private boolean calendarShowPlan = true;
	
	private float opacityReport = 0.9f;
	private float opacitySystem = 0.9f;
	private float opacityOthers = 0.9f;
	
	
	private static String userLanguage = "de";
	private static boolean isSkinLFEnabled = false;
	private static String skinLFThemepack;
	/**
	 * Evaluated once when the class loads. loadSettings replaces it with the stored or newly
	 * chosen class name.
	 */
	private static String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
	private static String iconset = "tangoicons.ini";
	private static String backgroundlogo;
	
	private static boolean httpProxyUseProxy = false;
	private static String httpProxyHost = "";
	private static String httpProxyPort = "81";
	private static boolean httpProxyAuthentifyAtProxy = false;
	private static String httpProxyUser = "";
	private static String httpProxyPassword = "";
	private static String lastActComboValue = "";
	
	private String settingsfile;
	
	/**
	 * Holds the raw key/value text of the "Settings" section. It is the table written back when
	 * anything was added.
	 */
	private Hashtable<String,String> settingsData ;
	
	private IniFileHandler iniFile;
	
	private static Logger logger = Logger.getLogger(Settings.class.getName());
	

	/**
	 * Loads the "Settings" block from the ini file, fills in any missing keys
	 * with defaults, and writes the block back if anything was added or changed.
	 */
	private void loadSettings() {
		boolean saveIt = false;
		// settingsData must already hold a table before this method runs, because clear() is
		// called on it before the load replaces it.
		settingsData.clear();
		
		// Read settings infos
		try {
			// On any read failure the table starts empty. Every defaulted key below is then added,
			// so the whole block is written back with defaults.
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
		// A stored "CM414M" is renamed to "CM4XXM", and the new name is written back.
		if(device.equals("CM414M")|device.equals("CM414M")){
			device = "CM4XXM";
			settingsData.put("ccDevName", device);
			saveIt = true;			
		}
		// The lookup comes after any rename, so the device object matches the final name.
		ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);
		
		if (!settingsData.containsKey("ccDevSerialPort")) {
			settingsData.put("ccDevSerialPort", serialPort);
			saveIt = true;
		}
		serialPort = settingsData.get("ccDevSerialPort").toString();

		if (!settingsData.containsKey("dataDirectory")) {
			// Hashtable rejects null values. If dataDir has not been set before this point and the
			// key is missing, put throws NullPointerException.
			settingsData.put("dataDirectory", dataDir);
			saveIt = true;
		}
		dataDir = settingsData.get("dataDirectory").toString();
		// A data directory of just "." is replaced in memory by userDir. The table entry is left
		// as ".".
		if(dataDir.equals(".")&(dataDir.length()==1)){
			dataDir = userDir;
			saveIt = true;				
		}
		
		// Only one trailing separator is removed, for example "/home/u/data/" becomes
		// "/home/u/data". The table keeps the original text.
		if(dataDir.endsWith(File.separator)){
			dataDir = dataDir.substring(0, dataDir.length() - 1);
			saveIt = true;				
		}
		
		if (!settingsData.containsKey("checkForUpdate")) {
			settingsData.put("checkForUpdate", "false");
			saveIt = true;
		}
		// Boolean keys are true unless the stored text is exactly "false". Text such as "False",
		// "no" or "0" reads as true.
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

		// For a new key, Nimbus is chosen when it is installed. Otherwise the system look and feel
		// is used, as in the field initializer.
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
			// The same null rule applies here. backgroundlogo has no initializer, so a missing key
			// with no earlier value throws at this put.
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
		// The stored password is kept XOR-encoded, and this field holds the decoded text. Decoding
		// uses this fixed key, so a value encoded with any other key comes back garbled.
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
		// A non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
		// caught here. Loading stops, later fields keep their previous values, and nothing is
		// saved.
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
			// Float.valueOf throws NumberFormatException on text such as "0,9". That ends the load
			// the same way as a bad integer.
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

		// The block is rewritten only when a key was added or a value was normalized above. A
		// failed write is only logged, and the loaded values stay in effect.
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
	

}

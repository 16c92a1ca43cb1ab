package dalvatec.setting;
import dalvatec.util.DiagramData;
import dalvatec.util.EquipData;
import dalvatec.util.IniFileHandler;
import dalvatec.util.Utils;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Keeps the program's settings, one ini section per group, all read and written through iniFile.
 * The GPS, GPSBabel and web fields are static, so every Settings instance shares them, while the
 * biker, diagram and equipment data belong to each instance.
 */
public final class Settings {
   private static Logger logger = Logger.getLogger(Settings.class.getName());
   /* Diagram */
   private Vector<DiagramData> diagramSettings = new Vector<> ();
   // Trace
   private int traceLevel=0;
   // GPSViewer
   private static String picDir;
   /**
    * These initial values are the defaults. A load method writes them into its section when a key
    * is missing, and after that the value from the file replaces them.
    */
   private static String expGpsDir="tcx";
   private static String gpsviewerUrl="http://www.meinedomain.de";
   private static String gpsviewerIconImage="foto.gif";
   private static int gpsviewerIconWidth=21;
   private static int gpsviewerIconHeight=17;
   private static String gpsviewerTileProvider="http://tile.openstreetmap.org";
   private static double gpsviewerHomeLat=50.2327;
   private static double gpsviewerHomeLon=8.45685;
   private static Color gpsviewerLineColor=Color.magenta;
   private static Color gpsviewerOverlayColor=Color.blue;
   private static int gpsviewerLineWidth=4;
   private static Color gpsviewerTrackPtColor=Color.black;
   private static String gpsviewerOwnCache = "file:///home/user/tile";
	private static boolean gpsviewerOwnCacheOn = false;
	private static int gpsdevice=0;
	private static String gpsbackupdir="Edge705";
	private static String gpspcdrive="h:";
	private static String gpstargetformat="tcx";
	private static String gpsEleType="srtm3";
	// GPSBabel
	private static String babelPath="gpsbabel";
	private static String babelPort="/dev/ttyUSB0";
	private static String babelDevice="garmin";
	private static String babelName="track";
   // WebAccess
	private static String webDomain="http://localhost/bxpportal/";
	private static String webUsername="user";
   private static String webPassword="user";
   private static String webUploadScript="bxpupload.php";
   private static String webDownloadScript="showtracklist.php?type=Tracks&username=";
   private static String webToursname="export.dat";
   
	private String settingsfile;
	
	private Hashtable<String, String> diagramSettingsData;
	private IniFileHandler iniFile;
	private Vector<String> equipment;
	private Vector<EquipData> equipments;
	private int bikerWeight;
	private int bikerHeight;
	private String firstname;
	private String lastname;
	private String birthday;
	private String homelocation;
	private String club;
   private int bikerHfMin;           // "pulsemin"
   private int bikerHfMax;           // "pulsemax"
   private int hfMin;                // "hfMin"
   private int hfMax;                // "hfMax"
   private boolean showHF;
	private Hashtable<String, String> biker;
	
	public String getPicDir() {
		return picDir;
	}
	
	public void setExpGpsDir(String name) {
	   // Keeps only the directory part of the path. For example "/data/tcx/a.tcx" gives
	   // "/data/tcx". If no separator is found, or it sits at index 0, the previous directory
	   // stays. The history is saved either way.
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
		// A missing key takes the current field value, so the parse below always has a string. A
		// malformed number is not caught here and reaches the caller.
		if (! traceData.containsKey("traceLevel"))
			traceData.put("traceLevel", String.valueOf(traceLevel));
		traceLevel = Integer.parseInt(traceData.get("traceLevel").toString());
		// The section is written back only when it could not be read. A readable section with a
		// missing key is filled in memory only.
		if (! isAvail){
			try {
				iniFile.saveSection("Trace", traceData);
			} catch (Exception e) {
				System.err.println("Error while writing Trace to: " + settingsfile);
				logger.severe("Error while writing Trace to: " + settingsfile);
			}
		}
	}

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
		// Each key follows the same steps: add the current default if it is absent, mark the
		// section for saving, then parse it into the static field. Parse errors are not caught.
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
			// Colours are kept as text made by Utils.getColorStr and read back with
			// Utils.getColor.
			gpsData.put("lineColor", Utils.getColorStr(gpsviewerLineColor));
			saveIt = true;
		}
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
		// Only the exact text "false" turns the own cache off. "False", "no" or "0" all turn it
		// on.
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
		// The section is saved when it could not be read or when any key had to be added, so the
		// file ends up with a full set of keys.
		if (! isAvail || saveIt){
			try {
				iniFile.saveSection("GPSViewer", gpsData);
			} catch (Exception e) {
				System.err.println("Error while writing GPSViewer to: " + settingsfile);
				logger.severe("Error while writing GPSViewer to: " + settingsfile);
			}
		}
	}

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
		// The same rule as GPSViewer: write back when the section is unreadable or incomplete.
		if (! isAvail || saveIt){
			try {
				iniFile.saveSection("GPSBabel", gpsData);
			} catch (Exception e) {
				System.err.println("Error while writing GPSBabel to: " + settingsfile);
				logger.severe("Error while writing GPSBabel to: " + settingsfile);
			}
		}
	}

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
		// The same rule as GPSViewer: write back when the section is unreadable or incomplete.
		if (! isAvail || saveIt){
			try {
				iniFile.saveSection("WebAccess", webData);
			} catch (Exception e) {
				System.err.println("Error while writing WebAccess to: " + settingsfile);
				logger.severe("Error while writing WebAccess to: " + settingsfile);
			}
		}
	}

	private void loadBiker() {
		// biker must already be non-null here. The cleared table is then replaced by the one that
		// was loaded, or by a new empty one if the read fails.
		biker.clear();
		try {
			biker = iniFile.loadSection("Biker");
		} catch (Exception e) {
			System.err.println("Error while reading Biker from: " + settingsfile);
			logger.severe("Error while reading Biker from: " + settingsfile);
			biker = new Hashtable<> ();
		}
		// Defaults are put only into the in-memory table. They reach the file only when saveBiker
		// runs.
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
		// Stored as an integer flag. Any non-zero value means true, and saveBiker writes it back
		// as "1" or "0".
		showHF = Integer.parseInt(biker.get("showHF").toString()) != 0;
		if (! biker.containsKey("birthday"))
			biker.put("birthday", "01.01.1970");
		birthday = Utils.formatDate(biker.get("birthday").toString());
		if (! biker.containsKey("homelocation"))
			biker.put("homelocation", "Home");
		homelocation = biker.get("homelocation").toString();
		// Removing "bikes" from the table means the next saveBiker call does not write it back.
		if (biker.containsKey("bikes"))
			biker.remove("bikes");
	}

	public void saveBiker() {
		// Every other key read from the section stays in biker and is saved again along with
		// these. A null String field is stored as the text "null".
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

	public void saveGPSViewer() {
		Hashtable<String, String> gpsData = new Hashtable<> ();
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
	 * The map holds exactly the six web keys, all taken from the static fields.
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

   public void loadDiagramSettings() {
      // Both the list and the raw map are emptied first, so a failed read leaves no diagrams at
      // all. diagramSettingsData must be non-null.
      diagramSettings.removeAllElements();
      diagramSettingsData.clear();
      try {
         diagramSettingsData = iniFile.loadSection("Diagram");
      } catch (Exception e) {
         System.err.println("Error while reading Diagram Settings from: " + settingsfile + " Create default.");
         logger.info("Error while reading Diagram Setting from: " + settingsfile + " Create default.");
         diagramSettingsData = new Hashtable<> ();
      }
      // Hashtable key iteration has no defined order, so the diagrams come back in an order
      // unrelated to the file.
      Iterator<String> it = diagramSettingsData.keySet().iterator();
      while (it.hasNext()) {
         String actName = it.next();
         String actValue = diagramSettingsData.get(actName);
         DiagramData actEntry = new DiagramData(actName, actValue);
         diagramSettings.addElement(actEntry);
      }
   }
   
   public void saveDiagramSettings() {
      // The map is rebuilt from the list. If two entries share a name, the later one overwrites
      // the earlier.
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

   public void setDiagramSetting(Vector<DiagramData> diaVec) {
      // The Vector is new, so adding or removing entries in the caller's vector later does not
      // change this one. The DiagramData objects themselves are shared. A null argument throws.
      diagramSettings = new Vector<> (diaVec.subList(0, diaVec.size()));
   }

	public void loadEquipments() {
		int equipNo = 0;
      equipment.removeAllElements();
		try {
			// iniFile is rebound here to a fresh handler for settingsfile. Every later load or
			// save goes through the handler set here.
			iniFile = new IniFileHandler(settingsfile);
			Vector<String> sections = iniFile.getSections();
			Iterator<String> sIt = sections.iterator();
			while (sIt.hasNext()) {
				String section = sIt.next().toString();
				// The prefix "Equipment" is 9 characters, plus one separator gives the offset 10.
				// For example a section "Equipment_Road" yields the name "Road".
				if (section.startsWith("Equipment")) {
					Hashtable<String, String> sectionData = iniFile.loadSection(section);
					// Counts only the sections that match. The count decides below whether
					// defaults are added.
					equipNo++;
					EquipData equip = new EquipData(section, sectionData);
					// drop the leading "Equipment" prefix and its separator
					equip.setName(equip.getName().substring(10));
					equipment.addElement(equip.getName());
					equipments.addElement((EquipData) equip.clone());
				}
			}
			// The sort runs only after every section has been read. It is skipped if any section
			// throws.
			sortEquipmentsAfterDefault(); // sort the Vector<EquipData>
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Error while reading equipments from: " + settingsfile + " \n" + 
			             e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
			logger.severe(msg);
			System.err.println (e);
		}
		// Defaults are added only when no equipment section was read. If an error occurs after at
		// least one section, equipNo is above zero and no defaults are added.
		if (equipNo == 0) {
			addDefaultBikes2SettingsFile(settingsfile); // Add defaults
		}
	}
}

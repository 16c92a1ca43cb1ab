package dalvatec.setting;

import dalvatec.util.IniFileHandler;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Holds dialog directories, extensions, window geometry and view flags. Loads them from and saves
 * them to the "History" section of the ini file. Most fields are static, so all instances share
 * them. seriesVisible and markerVisible are per instance.
 */
public final class Settings {
	/**
	 * Stored and reloaded as a decimal string under "startsSinceLastBackup".
	 */
	private static int startsSinceLastBackup=0;
	//history
	private static String profileDir;
	/**
	 * Extension defaults have no leading dot. The setters store the text after the last ".".
	 */
	private static String profileExt="tur";
	private static String impDir;
	private static String impGpsDir;
	private static String picDir;
	private static String expGpsDir="tcx";
	private static String impExt="tur";
	//CDM dialog
	private static Point cdmLocation = new Point(screenWidth/2-399,screenHeight/2-299);
	private static Dimension cdmSize = new Dimension(799,599);
	private static String cdmImpDir;
	private static String cdmExpDir;
	private static String cdmRawDir;
	private static String cdmImpExt="cdm";
	private static String cdmExpExt="cdm";
	private static String gpsImpExt="tcx";
	//CT Editor
	private static Point cteLocation = new Point(screenWidth/2-399,screenHeight/2-299);
	private static Dimension cteSize = new Dimension(799,599);
	//BXPExplorer
	private static Point bxpLocation = new Point(screenWidth/2-499,screenHeight/2-349);
	/**
	 * Subtracting about half of 999x699 from the screen centre centres the explorer. On a
	 * 1920x1080 screen it starts at (461,191).
	 */
	private static Dimension bxpSize = new Dimension(999,699);
	//GPSExplorer
	private static Point gpsLocation = new Point(screenWidth/2-250,screenHeight/2-300);
	private static Dimension gpsSize = new Dimension(500,600);    
	//Profile Editor
	private static Point profileLocation = new Point(screenWidth/2-350,screenHeight/2-250);
	private static Dimension profileSize = new Dimension(700,500);
	//Picture Editor
	private static Point picLocation = new Point(screenWidth/2-400,screenHeight/2-300);
	private static Dimension picSize = new Dimension(800,600);
	//settings dialog
	private static Point  settingsDlgLocation = new Point(screenWidth/2-299,screenHeight/2-149);
	private static Dimension settingsDlgSize = new Dimension(749,549);
	private static int settingsDlgDividerLocation = 200;
	private static Vector<String> settingsDlgExpandedState = new Vector<String>();
	//general
	private boolean[] seriesVisible; 
	private boolean markerVisible;
	//misc
	private String settingsfile;
	private IniFileHandler iniFile;
	private static Logger logger = Logger.getLogger(Settings.class.getName());

	/**
	 * Each key is read into its field. A missing key is first filled from the field's current
	 * value, which acts as the default.
	 */
	private void loadHistory() {
		// Set when any key was missing, so the file is rewritten only when a default had to be
		// added.
		boolean saveIt=false;
		Hashtable<String,String> historyData = new Hashtable<String,String>();
		// If the section cannot be read, historyData stays empty, so every key below falls back to
		// its current field value and the whole section is written back.
		try {
			historyData = iniFile.loadSection("History");
		} catch (Exception e) {
			System.err.println("Error while reading History from: " + settingsfile + ". Create default.");
			logger.info("Error while reading History to: " + settingsfile + ". Create default.");
		}
		//read history
		//profile editor
		if (!historyData.containsKey("profileDir")) {
			// historyData is a Hashtable, which rejects null values, so the field default must be
			// non-null whenever its key is absent. The same applies to the other directory and
			// extension keys.
			historyData.put("profileDir", profileDir);//use default
			saveIt = true;
		}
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
			historyData.put("cdmLocation", String.valueOf((int)(cdmLocation.getX()))+","+String.valueOf((int)(cdmLocation.getY())));
			saveIt = true;
		}
		// A stored location must be "x,y" with two integers. A missing comma throws
		// ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, and
		// neither is caught here. The same applies to every size and location entry below.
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
			// The default starts with the four tab names, quoted and separated by semicolons,
			// because the stored value is split on ";" below.
			String expandedState = "\"GeneralTab\";\"EquipmentTab\";\"ClientTab\";\"TechnicalTab\"";
			for (int i = 0; i < settingsDlgExpandedState.size(); i++) {
				expandedState += settingsDlgExpandedState.elementAt(i);
				if (i < settingsDlgExpandedState.size()-1) expandedState += ";";
			}
			historyData.put("settingsDlgExpandedState", expandedState);
			saveIt = true;
		}
		// An empty stored string, which saveHistory writes for an empty vector, splits into one
		// empty element, so the vector reloads with a single "" entry rather than empty.
		String[] expandedState = historyData.get("settingsDlgExpandedState").toString().split(";");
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
		// Any stored text other than exactly "true" reads as false.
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
		// Each stored entry sets the array slot at the same index, so seriesVisible must already
		// be allocated with at least as many slots as stored entries, or this loop throws
		// ArrayIndexOutOfBoundsException. Slots beyond the stored entries keep their current
		// values.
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
	 * Rebuilds the whole History section from the fields. Keys and formats must match loadHistory:
	 * "x,y" for points, "w,h" for sizes, and ";"-joined lists.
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
	 * Splits a full file name into directory and extension, e.g. "/home/u/ride.tur" gives
	 * "/home/u" and "tur", then saves the whole section.
	 */
	public void setProfileDir(String name) {
		int p = name.lastIndexOf(System.getProperty("file.separator"));
		// A separator at index 0 or none at all leaves the directory unchanged. A name like
		// "/ride.tur" therefore keeps the previous directory.
		if (p > 0) {
			profileDir = name.substring(0, p);
		}
		// lastIndexOf searches the whole path, so a name with no extension but a dot in a
		// directory, like "/a.b/c", yields "b/c". A leading dot at index 0 leaves the extension
		// unchanged.
		p = name.lastIndexOf(".");
		if (p > 0) {
			profileExt = name.substring(p+1,name.length());
		}
		saveHistory();
	}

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
	 * The extension goes into gpsImpExt, the field stored under the "gpsImpExt" key.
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
	 * Only the directory is taken from the name. The extension is not recorded.
	 */
	public void setPicDir(String name) {
		int p = name.lastIndexOf(System.getProperty("file.separator"));
		if (p > 0) {
			picDir = name.substring(0, p);
		}
		saveHistory();
	}
}

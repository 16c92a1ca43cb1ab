package dalvatec.setting;

import dalvatec.ui.PopupMessage;
import dalvatec.util.Activity;
import dalvatec.util.Category;
import dalvatec.util.EquipData;
import dalvatec.util.IOFileHandler;
import dalvatec.util.IniFileHandler;
import dalvatec.util.OperatingSystem;
import dalvatec.util.Utils;
import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Holds the program settings kept in one ini file, and migrates older layouts (bxpcdm.ini and
 * options.ini in the installation location) into dalvatec.ini in the user home location.
 * dataDir, migrate and the skin look-and-feel fields are static, so every instance shares them.
 */
public final class Settings {

	private static String 		dataDir; // location of the tour data
	private String 				userDir; // installation location
	private String 				userHome; // user home location
	private boolean 			isSettingsUserDir; // determines if the user data is stored at the start up or at the user home location (false = userHome, true = userDir) 
	private String 				settingsDir;
	private static boolean 		migrate = false;
	private Vector<Activity> 	activities = new Vector<Activity>();
	private Vector<Category> 	categories = new Vector<Category>();
	private String 				actActivity = "Bike"; 	// default activity
	private String 				actCategory = "Training"; 	// default category
	private int 				avsType = 0;				// default avsType
	private boolean 			createDefaultIni = false;
	static  private boolean 	isSkinLFEnabled = false;			// use the skin lookAndFeel
	static  private String 		skinLFThemepack;				// theme pack of the skin lookAndFeel
	private String 				settingsfile;
	private Hashtable <String,String> 		settingsData;
	private Hashtable <String,String>		activityData;
	private Hashtable <String,String>		categoryData;
	private IniFileHandler 					iniFile;	
	private Vector <String>					equipment;
	private Vector <EquipData>				equipments;
	private final String					optionsIniFile;
	private Hashtable <String,String>		biker;
	private static Logger 		logger = Logger.getLogger(Settings.class.getName());

	
	/** BEGIN of migrate iniFile and Rode Files **/
	
	private void migrateIni(){

		String userHomeSettingsFileName = userHome + File.separator + "dalvatec.ini";
		File uhsf = new File(userHomeSettingsFileName);
		boolean userHomeSettingsFile = uhsf.exists();
		String userDirSettingsFileName = userDir + File.separator + "bxpcdm.ini";
		File udsf = new File(userDirSettingsFileName);
		boolean userDirSettingsFile = udsf.exists();
	
		// Migration runs only while the old bxpcdm.ini exists and does not already mark the
		// installation location as the data location.
		if (userDirSettingsFile & !isSettingsUserDir(userDirSettingsFileName)) {
			initLocalVar(userDirSettingsFileName);
			// The merge comes before the copy, so the options.ini content ends up inside the file
			// that gets copied.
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
					IOFileHandler.copyFile(userDirSettingsFileName, userHomeSettingsFileName);
					// The old file is deleted only after the copy returned without an exception.
					// On an IOException, settingsfile and settingsDir are left unchanged.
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
				// replaceFirst takes a regex whose dots match any character, and the first match
				// in the whole path is replaced. Only the path is changed here; no file is
				// renamed.
				settingsfile = userDirSettingsFileName.replaceFirst("bxpcdm.ini", "dalvatec.ini");
				settingsDir = userDir;
				isSettingsUserDir = true;
				// Pointing userHome at userDir makes the later tour-data and themepack steps
				// target the installation location.
				userHome = userDir;
				JOptionPane.showMessageDialog(null,"DalvaTec will use the installation location for hold the data (tours and config):\n" +
						userDir,
						"DalvaTec",
						JOptionPane.INFORMATION_MESSAGE);

			}
		}	
		else{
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
	
		// On MacOS the settings are always moved to the user home location, without asking.
		if (userDirSettingsFile) {
			initLocalVar(userDirSettingsFileName);
			mergeOptionsIni(userDir, userDirSettingsFileName);

			// delete the old application directory in the installation location
			String oldAppFilename = userDir + File.separator + "DalvaTec.app";
			File oaf = new File(oldAppFilename);
			try {
				if(oaf.exists()){
					// A RuntimeException from the delete is only logged, so the settings file is
					// still moved.
					IOFileHandler.deleteDirectory(oldAppFilename);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				logger.severe(e.getMessage());
			}

			try {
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
	 * Returns false when options.ini is missing, unreadable or cannot be written into
	 * settingsFile. Only on true is options.ini deleted. The iniFile field is left pointing at
	 * whichever file was opened last.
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
			iniFile = new IniFileHandler(optionsfile);
			// read the Limits and Biker entries of the old options file to merge them too
			loadLimits(); 
			loadBiker(); 
			Vector<String> sections = iniFile.getSections(); 
			Iterator<String> sIt = sections.iterator(); 
			while (sIt.hasNext()) { 
				String section = sIt.next().toString(); 
				// take only the equipment sections
				boolean isBiker = section.equals("Biker"); 
				boolean isLimits = section.startsWith("Limits");
				// Every section that is not Biker and does not start with Limits is taken as
				// equipment.
				if (!isBiker & !isLimits){ 
					Hashtable <String,String> sectionData = iniFile.loadSection(section);
					// add default key "default"
					if (!sectionData.containsKey("default")){	// needed to load correctly in the settings dialog
						sectionData.put("default","false"); }
					equipNo++;
					EquipData equip = new EquipData(section, sectionData);
					equipment.addElement(equip.getName());
					equipments.addElement((EquipData) equip.clone());
				} 
			} 
			// sort equipment list for default == "true"
			sortEquipmentsAfterDefault();
			// Default bikes are added only when options.ini held no equipment and createDefaultIni
			// is false.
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
			// iniFile is switched to the settings file before saving, because the save methods
			// write through that field.
			iniFile = new IniFileHandler(settingsFile);
			saveLimits();
			saveBiker();
			saveEquipments();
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
			// File.delete reports failure by returning false. The catch only sees thrown
			// exceptions.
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
	
	private void migrateData(){
		IOException		exception = null;
		
		if (OperatingSystem.isMacOs()){
			try {
				// show a small popup window with the message to wait for done migration
				PopupMessage	pum = new PopupMessage((Component) null, "DalvaTec", "Please be patient. The program will move the tour files."); 
				// invokeLater only queues the popup on the event thread. The copy runs on the
				// calling thread, and stopIt is called once it returns.
				SwingUtilities.invokeLater(pum);
				// On MacOS the old data location is always taken to be the installation location,
				// whatever dataDir held.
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
	            // dataDir moves to userHome and is saved only after the copy finished. On an
	            // IOException it keeps pointing at the old location.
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

			String fromto = "\n" + dataDir + "\n" + "to the new location:" + "\n" +userHome;
			int ret = JOptionPane.showConfirmDialog(null, "Should the program copy the tour files from the old location:" + fromto,
					"DalvaTec",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null);
			// On No, nothing is copied and dataDir keeps the old location.
			if(ret == JOptionPane.YES_OPTION){
				
				try {
					// show a small popup window with the message to wait for done migration
					PopupMessage	pum = new PopupMessage((Component) null, "DalvaTec", "Please be patient. The program will move the tour files."); 
					SwingUtilities.invokeLater(pum);
					String zipFileName = Utils.createTourZipFile(dataDir);
					Utils.copyBxpTourData(dataDir,userHome);
					if(zipFileName != null){
						// The target userHome + separator + zipFileName holds only when the
						// returned name is relative.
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
			
			// A theme pack path starting with "themepacks" is rebased onto userHome. For example,
			// "themepacks/a.zip" becomes userHome + "/themepacks/a.zip". Any other path switches
			// the skin off. skinLFThemepack must be non-null here.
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
			// mkdir creates only the last directory level, so userHome must already exist.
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
		String dir = new StringBuilder(System.getProperty("user.home")).append(File.separator).append("DalvaTec").toString();	
		return dir;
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
				// Any value other than exactly "false" counts as true. A missing key or an
				// unreadable file gives false.
				ud4s = !settingsData.get("userDir4Settings").toString().equals("false");	// String to boolean
			}
		} catch (Exception e) {}
		return ud4s;
	}

	/** Read various settings from configuration file.
	 */
   public void readSettings(){
	   // iniFile must be set first, because every loader reads through that field.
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
	   // activityData must already be non-null, because clear is called before loadSection
	   // replaces it.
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
	   for (Iterator<String> it = this.activityData.keySet().iterator(); it.hasNext(); ) {
		   String actName = it.next();
		   String actValue = this.activityData.get(actName);
		   // A legacy activity value starts with "0" or "1" (the default flag), and its character
		   // at index 2 picks the speed type. For example, "1;0" becomes "true;km/h;5000;50000;50"
		   // when no targets are found, and "0;1" becomes "false;min/km;1000;10000;50".
		   if((actValue.startsWith("0") | actValue.startsWith("1"))){
			   
			   String def = actValue.startsWith("1") ? "true" : "false";
			   String avs = actValue.startsWith("0", 2) ? "km/h" : "min/km"; 
			   String targetKM = "5000";  
			   String targetHM = "50000";
			   // take the targets of the old options.ini file, if available
			   try {	   
				   // This opens the bare name options.ini, not the copy under settingsDir that
				   // mergeOptionsIni uses.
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
			   actValue = def + ";" + avs + ";" + vergleich;
			   // This replaces the value of a key that already exists, so the key set being
			   // iterated keeps its size.
			   activityData.put( actName,actValue);
			   isMigrated = true;
			}
		   
		   Activity actEntry = new Activity(actName,actValue);
		   // If several entries are marked default, the last one iterated wins, and Hashtable
		   // gives no fixed order.
		   if(actEntry.isDefaultActivity()){
			   this.actActivity = actName;
			   // avsType 0 means km/h and 1 means min/km. The same mapping is used in
			   // getActivityAVSType.
			   this.avsType = actEntry.isAvsTypeKmh() ? 0 : 1;
		   }
		   this.activities.addElement(actEntry);
		   isAvail =true;
	   }
	   // An empty or unreadable Activity section yields one default activity named by actActivity
	   // and writes it back.
	   if(!isAvail){
		   // set default activity avsType kmh, targetKM 5000, targetHM 50000, 50
		   activityData.put(actActivity, "true;km/h;5000;50000;50");
		   this.activities.addElement(new Activity(actActivity, "true;km/h;5000;50000;50"));
		   saveActivities();
	   }
	   // migrate old vergleichswerte dist
	   if(isMigrated){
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
	   // The section is rebuilt from the activities vector, so that vector is the only source of
	   // what gets written.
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
	   // Returns the index of the first match.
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
				return act.isAvsTypeKmh() ? 0 : 1;
			}
		}
		// An unknown name gives 0, that is km/h.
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
		// With no default activity, "Bike" is returned.
		return "Bike";
	}

    /** 
     * Check whether the data of an Activity is to be shown.
     * @param argActivity Activity name to check against the current Activity.
     * @return True if the given Activity is the current Activity or no known Activity, false otherwise.
     */
	public boolean showActivity(String argActivity) {
		// argActivity must be non-null once the loop is reached. Names that match no known
		// activity are shown.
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
		// An empty or unreadable Category section yields Training as default plus Race, and writes
		// both back.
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

}

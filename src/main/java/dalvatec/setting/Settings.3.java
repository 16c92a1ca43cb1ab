package dalvatec.setting;
import dalvatec.graphic.UIColors;
import dalvatec.util.IniFileHandler;
import dalvatec.util.Utils;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Loads and stores the general settings in the ini file and
 * controls the access to these settings.
 */
public final class Settings {
	
	/**
	 * loadColors always leaves exactly 16 entries here, in the order of keys color1 to color16.
	 */
	private Vector<Color> colors = new Vector<Color>();					// colors for the pie charts
	
	/**
	 * These lengths are static, so every Settings instance shares them. The current value also
	 * serves as the default written for a missing key: 0 on first load, or the last loaded value
	 * on a reload.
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
	
	
	private String settingsfile;
	
	/**
	 * Replaced by the table from the ini file on a successful load. It may hold keys beyond what
	 * the colors vector covers.
	 */
	private Hashtable<String, String> colorsData;						// settings data container 
	private IniFileHandler iniFile;
	private static Logger logger = Logger.getLogger(Settings.class.getName());
	
	/**
	 * Load the colors from the ini file settings
	 */
	private void loadColors() {
		boolean isAvail = true;
		colors.removeAllElements();
		colorsData.clear();
		try {
			// On failure, start from an empty table and clear isAvail so the filled-in defaults
			// are written back below.
			colorsData = iniFile.loadSection("Colors");
		} catch(Exception e) {
			System.err.println("Error while reading Colors from: " + settingsfile + ". " + "Create default.");
			logger.info("Error while reading Colors from: " + settingsfile + ". " + "Create default.");
			colorsData = new Hashtable<String, String>();
			isAvail = false;
		}
		
		Color[] iniColors = UIColors.getPieColors();
		// The number of slots is fixed at 16. A missing key takes the matching pie color from
		// UIColors, or "0,0,0" once those run out.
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
				// The vector entry is parsed back from the stored string, so colors and colorsData
				// stay in step.
				colors.add(Utils.getColor(colorsData.get(key)));
			}
		}
		
		// Defaults are saved only when the section could not be read. Keys filled in for a section
		// that was read are used but not written.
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
		// Keys are 1-based and the vector is 0-based, so color3 takes element 2. Keys above
		// colors.size() keep their earlier values in colorsData.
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
		// If the section cannot be read, fieldsData stays empty, so every key counts as missing
		// and all sixteen defaults are written.
		boolean saveIt = false;								// set to true if a length is missing in the file, so it gets saved
		Hashtable<String, String> fieldsData = new Hashtable<String, String>();
		try {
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
		// A value that is not an integer makes parseInt throw NumberFormatException. It is not
		// caught here, and the lengths after it are left unchanged.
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
		
		// Write back only when at least one key was added, so a complete section is never
		// rewritten on load.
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
	 * Writes all sixteen current static lengths, whether or not they changed since loading.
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
}

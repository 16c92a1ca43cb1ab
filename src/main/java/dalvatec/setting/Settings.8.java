package dalvatec.setting;

import dalvatec.graphic.UIColors;
import dalvatec.resource.Localizer;
import dalvatec.util.EquipData;
import dalvatec.util.IOFileHandler;
import dalvatec.util.IniFileHandler;
import dalvatec.util.OperatingSystem;
import dalvatec.util.Utils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Holds the options file data: equipment names, equipment data objects and the limit lists, read
 * and written through iniFile.
 */
final public class Settings {
    private boolean createDataYearDir = true;     // create a own directory for each year. Directory name is the year.
    /**
     * Static, so every Settings instance shares it, and it is used when the default file is
     * created.
     */
    private static String dataDir;       // directory with data files: ..../dalvatec/data/...
    private String userHome;
    private String settingsfile;
    private IniFileHandler iniFile;

    //--- Data
    private Vector<String> equipment;      // content: Equipment names e.g. "Bike1"
    private Vector<EquipData> equipments;  // Content: Equipment data objects
    private Vector<String> limitsPulseTrain;
    private Vector<String> limitsPulseStat;
    private Vector<String> limitsSpeed;
    private Vector<String> limitsGrad;
    private Vector<String> limitsPower;

    /**
     * Static and must be set before any default section is built, since its bundle texts supply
     * the default equipment and limits.
     */
    private static Localizer local;

    private static Logger logger = Logger.getLogger(Settings.class.getName());

    //--- methods for equipment data handling ---

    /**
     * Load data for an equipment from the options file.
     * @param equipStr Id (with prefix "Equipment.") of the equipment which shall be loaded e.g. "Equipment.Bike1".
     * @return equipment data object
     */
    public EquipData loadEquipment(String equipStr) {
        EquipData equip = null;
        Hashtable<String, String> sectionData;

        try {
            sectionData = iniFile.loadSection(equipStr);
        }
        catch (Exception e) {
            // A section that cannot be loaded gives null, not an empty object.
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
        EquipData equip;

        // save data also in the object list
        Iterator<EquipData> it = equipments.iterator();

        while (it.hasNext()) {
            equip = it.next();

            // Only the first entry with the same name is updated. If none matches, only the file
            // is written.
            if (equip.getName().equals(equipData.getName())) {
                equip.setData(equipData.getData());
                break;
            }
        }

        // The file section is "Equipment." plus the name, the reverse of the prefix stripping in
        // loadEquipment. A failure is only logged.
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
        for (int i = 0; i < equipments.size(); i++) {
            EquipData equip = equipments.elementAt(i);
            // Each call rewrites one section. Passing an entry of equipments itself makes the
            // in-memory update a self-copy.
            saveEquipment(equip);
        }
    }

    /**
     * Delete an equipment
     * @param equip equipment to be deleted
     */
    public void deleteEquipment(String equip) {
        try {
            // A failure is only logged, and the in-memory lists are not changed here.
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
        // Names come from the equipment list while the data comes from equipments. Every name
        // there must have a data object with the same name, because getEquipment() returns null
        // otherwise.
        Enumeration<String> e = equipment.elements();

        while (e.hasMoreElements()) {
            EquipData eqd = getEquipment(e.nextElement().toString());

            // oldAct must not be null. Only equipments whose activity matches exactly are
            // rewritten and saved.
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
        int pos = argName.indexOf('/');

        // Only a '/' after the first character splits, so "Bike1/trip" gives "Bike1". No slash or
        // a leading '/' returns the whole name.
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
        EquipData equip;

        Iterator<EquipData> it = equipments.iterator();

        while (it.hasNext()) {
            equip = it.next();

            // The first entry with a matching name decides. An unknown name gives false.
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

            // With several flagged entries, the first one in vector order wins.
            if (equip.isDefaultEquip()) {
                return equip.getName();
            }
        }

        return "no default Equipment";
    }

    /**
     * Place data object of default equipment on first position in equipments vector
     */
    public void sortEquipmentsAfterDefault() {
        int idxDef = 0;

        // getDefaultEquipment() returns a text that is not a real equipment name when no entry is
        // flagged, and in that case getEquipment() gives null, so nothing is reordered.
        EquipData defEquip = getEquipment(getDefaultEquipment());

        if (defEquip != null) {
            // Clears the default flag on every entry and remembers where the flagged one was, so
            // that afterwards only defEquip carries the flag.
            for (int i = 0; i < equipments.size(); i++) {
                EquipData equip = equipments.get(i);

                if (equip.isDefaultEquip())
                    idxDef = i;

                equip.setDefaultEquip(false);
            }

            defEquip.setDefaultEquip(true);
            // The entry is removed before it is inserted at 0, so the vector keeps its size and
            // the default equipment comes first.
            equipments.remove(idxDef);
            equipments.insertElementAt(defEquip, 0);
        }
    }

    /**
     * Get name of all equipments as array
     * @return names of equipments
     */
    public String[] getEquipsAsArray() {
        // Vector.toString() yields "[Bike1, Bike2]". Dropping the brackets and splitting on ", "
        // gives {"Bike1", "Bike2"}. An empty list gives one empty string, and a name containing
        // "]" or ", " would be cut or split.
        String tmpStr = equipment.toString().substring(1);
        tmpStr = tmpStr.substring(0, tmpStr.indexOf("]"));

        return tmpStr.split(", ");
    }


    //--- methods for limits data handling ---

    /**
     * Load limits data from options file
     */
    public void loadLimits() {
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

        // If the section cannot be read, a default section is appended to the file and the read is
        // retried once. A second failure gives null.
        try {
            limitsData = iniFile.loadSectionAsVector(limitSection);
        }
        catch (Exception e) {
            System.err.println("Error while reading section " + limitSection + " from: "
                    + settingsfile + " Create default.");
            logger.info("Error while reading section " + limitSection + " from: "
                    + settingsfile + " Create default.");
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
        try {
            // A failure is only logged, so the caller cannot tell whether the section was written.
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
        BufferedWriter out = null;

        System.out.println("Automatic creation of " + settingsfile + " ...");
        logger.info("Automatic creation of " + settingsfile + " ...");

        try {
            // FileOutputStream truncates any existing settings file.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(settingsfile)));
            out.write("# Configuration file for DalvaTec.");
            out.newLine();
            out.newLine();
            out.write("[Settings]");
            out.newLine();
            out.write("ccDevName=HAC4");
            out.newLine();

            String serialPortPrefix;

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
            // dataDir is static and must be set through setDataDirectory first. String
            // concatenation writes a null value as the text "null".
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

            // The writer must be closed before the helpers below run, because each helper reads
            // settingsfile again and replaces it with an extended copy.
            out.close();

            // Automatically add some configurations
            addDefaultBikes2SettingsFile(settingsfile);
            // Limit sections are appended one at a time, each in a full read-copy-replace pass.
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
        BufferedWriter out = null;
        BufferedReader in = null;

        String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
        String tmpFile = settingsfile;

        // The temp file uses only the file name of settingsfile, placed in java.io.tmpdir.
        if (tmpFile.lastIndexOf(File.separator) > -1)
            tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator) + 1, tmpFile.length());

        String osName = System.getProperties().getProperty("os.name").toLowerCase();
        // On Windows no separator is added, on the assumption that java.io.tmpdir already ends
        // with one there.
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

            // settings.defEquip lists the equipment names separated by ';'. The name at position i
            // takes its data from key settings.defEquip(i+1), so "A;B" reads settings.defEquip1
            // and settings.defEquip2.
            String[] bikes = local.getBundleStr("settings.defEquip").split(";");

            for (int i = 0; i < bikes.length; i++) {
                // Each data entry needs at least 12 ';'-separated fields. Index 0 is never written
                // here, and index 11 is read for every activity.
                String[] equipDefData =
                        local.getBundleStr("settings.defEquip" + (i + 1)).split(";");

                out.write("[Equipment." + bikes[i] + "]");
                out.newLine();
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

                // Wheel and gear fields are written only for "Bike" equipment, but fields 8 to 10
                // must still be present for other activities so that index 11 can be read.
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
        }
        catch (IOException e) {
            e.printStackTrace();

            String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" +
                    "Error: Writing of default options file  " + settingsfile;
            System.err.println(msg);
            logger.severe(msg);
        }
        finally {
            // The streams are closed before copying, so the copy sees all buffered output. If
            // opening a stream failed, close() throws, this catch logs the error, and settingsfile
            // is not replaced.
            try {
                out.close();
                in.close();

                // The whole existing file is rewritten from the temp copy. This is how the new
                // sections are appended while the earlier content is kept.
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
        BufferedReader in = null;
        // The bundle key is the section name with its first letter lowercased, e.g. "LimitsSpeed"
        // gives "settings.limitsSpeed".
        String bundleKey = "settings." + limitsType.substring(0, 1).toLowerCase() + limitsType.substring(1);
        // The bundle value holds ';'-separated entries, each of the form "first:second"; every
        // entry needs both parts.
        String[] defLimitStr = local.getBundleStr(bundleKey).split(";");
        Color[] iniColors = UIColors.getPieColors();

        String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
        String tmpFile = settingsfile;

        if (tmpFile.lastIndexOf(File.separator) > -1)
            tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator) + 1, tmpFile.length());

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

            // The new section is appended after the copied content, so it always ends up at the
            // end of the file.
            out.write("[" + limitsType + "]");
            out.newLine();

            // Colors are taken by position, so getPieColors() must return at least as many colors
            // as there are default entries. Each line becomes "first;second;color".
            for (int i = 0; i < defLimitStr.length; i++) {
                String[] defLimitDetail = defLimitStr[i].split(":");

                String outStr = defLimitDetail[0] + ";" + defLimitDetail[1] +
                        ";" + Utils.getColorStr(iniColors[i]);

                out.write(outStr);
                out.newLine();
            }

            out.newLine();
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

    public void setDataDirectory(String dataDirectory) {
        dataDir = dataDirectory;
    }

    public void setUserDirectory(String userDirectory) {
        userHome = userDirectory;
    }

}

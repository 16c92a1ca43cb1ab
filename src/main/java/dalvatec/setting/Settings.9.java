package dalvatec.setting;
import dalvatec.device.CCDevice;
import dalvatec.device.CCDeviceManager;
import dalvatec.util.Activity;
import dalvatec.util.Category;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.UIManager;

/**
 * This class reads and writes the dalvaTec settings from
 * to the ini file as well as the history data
 * <p>
 */

public final class Settings {

    private String device = "HAC4";
    private String serialPort = "COM1";
    /**
     * Must stay below the device field, because field initializers run in textual order; placed
     * above it, the lookup would use a null name. The lookup runs for every new Settings.
     */
    private CCDevice ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);
    private boolean createDataYearDir = true;
    /**
     * Static fields are shared by every Settings instance. Their setters assign Settings.x, so a
     * change made through one instance is seen by all the others.
     */
    private static String dataDir;
    private String userHome;
    private static int altThreshold = 3;
    private static String userBrowser = "Default";
    private static boolean activateBackup = false;
    private static int backupInterval = 5;
    private static int startsSinceLastBackup = 0;
    private Vector<Activity> activities = new Vector<>();
    private Vector<Category> categories = new Vector<>();
    private Vector<Color> colors = new Vector<>();
    private String actActivity = "Bike";
    private String actCategory = "Training";
    private int traceLevel = 0;
    private int avsType = 0;
    private String defaultTrainArea = "GA2";
    private static String profileDir;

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
     * Only a value below 400 makes showTabWel force the welcome tab on, so the default never
     * triggers it.
     */
    private int tabWelId = 400;
    private boolean tabWel = true;
    private boolean tabOvw = true;
    private boolean tabTou = true;
    private boolean tabDia = true;
    private boolean tabSta = true;
    private boolean tabTra = true;
    private boolean tabDam = true;
    private boolean tabCal = true;

    private Color diagramBgColor = new Color(110, 110, 110);
    private int diagramLineWidth = 1;
    private boolean diagramColorGradient = true;
    private int diagramType = 1;
    private int diagramUnit = 1;
    private int diagramValue = 1;
    /**
     * Both ends of the diagram year range are kept as strings, and both default to "1900".
     */
    private String diagramYearsFrom = "1900";
    private String diagramYearsTo = "1900";
    private int diagramNo = 1;
    private boolean diagramShowArea = false;
    private boolean diagramShowCat = false;
    private boolean diagramShowEquip = false;

    /**
     * Computed once when the class loads, so later screen changes leave these defaults as they
     * are. On a 1920x1080 screen this gives (960 - 399, 540 - 299) = (561, 241), which puts the
     * 799x599 window 561 pixels from the left and 560 from the right. Integer division drops the
     * odd pixel of an odd width.
     */
    private static Point cdmLocation =
            new Point((screenWidth / 2) - 399, (screenHeight / 2) - 299);
    private static Dimension cdmSize = new Dimension(799, 599);
    private static String cdmImpDir;
    private static String cdmExpDir;
    private static String cdmRawDir;
    private static String cdmImpExt = "cdm";
    private static String cdmExpExt = "cdm";
    private static Point cteLocation =
            new Point((screenWidth / 2) - 399, (screenHeight / 2) - 299);
    private static Dimension cteSize = new Dimension(799, 599);
    /**
     * On a 1920x1080 screen this gives (960 - 499, 540 - 349) = (461, 191) for the 999x699 window.
     */
    private static Point bxpLocation =
            new Point((screenWidth / 2) - 499, (screenHeight / 2) - 349);
    private static Dimension bxpSize = new Dimension(999, 699);
    private static Point gpsLocation =
            new Point((screenWidth / 2) - 250, (screenHeight / 2) - 300);
    private static Dimension gpsSize = new Dimension(500, 600);
    private static Point profileLocation =
            new Point((screenWidth / 2) - 350, (screenHeight / 2) - 250);
    private static Dimension profileSize = new Dimension(700, 500);
    private static Point picLocation =
            new Point((screenWidth / 2) - 400, (screenHeight / 2) - 300);
    private static Dimension picSize = new Dimension(800, 600);
    private static Point settingsDlgLocation =
            new Point((screenWidth / 2) - 299, (screenHeight / 2) - 149);
    private static Dimension settingsDlgSize = new Dimension(749, 549);
    private static int settingsDlgDividerLocation = 200;
    private static Vector<String> settingsDlgExpandedState = new Vector<>();

    private boolean createDefaultIni = false;
    private static String userLanguage = "de";
    private static boolean isSkinLFEnabled = false;
    private static String skinLFThemepack;
    private static String lookAndFeel =
            UIManager.getSystemLookAndFeelClassName();
    private static String iconset = "tangoicons.ini";
    private static String backgroundlogo;

    // HTTP proxy settings
    private static boolean httpProxyUseProxy = false;
    private static String httpProxyHost = "";
    private static String httpProxyPort = "81";
    private static boolean httpProxyAuthentifyAtProxy = false;
    private static String httpProxyUser = "";
    private static String httpProxyPassword = "";

    //GPS 
    private boolean showGPSWaypoints = true;
    private boolean showGPSProfile = true;
    private boolean markerVisible;

    // --------------------------------- SET Methoden --------------------------------------- //
    public void setActivities(Vector<Activity> activities) {
        // Stores a new Vector holding the same Activity objects. Later adds or removes on the
        // caller's vector do not change these settings, but edits to the Activity objects
        // themselves do. A null argument throws NullPointerException.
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

    public void setColors(Vector<Color> colors) {
        // Copies the colour list in the same way as setActivities, but derives nothing from it.
        this.colors = new Vector<>(colors.subList(0, colors.size()));
    }

    public void setActActivity(String actActivity) {
        // The name is not checked against the activity list, so any string, including null, is
        // stored.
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


    public void setCdmLocation(Point cdmLocation) {
        Settings.cdmLocation = cdmLocation;
        // Window geometry and directory setters call saveHistory on every change. The Point is
        // kept by reference, so changing it after this call alters the stored location without
        // another save.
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

    public void setCcDevSerialPort(String serialPort) {
        this.serialPort = serialPort;
    }

    public void setCcDevName(String device) {
        this.device = device;
        // Keeps device and ccDevice in step. setCcDevice below replaces only the object, after
        // which getCcDevName may name a different device than getCcDevice returns.
        this.ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);
    }

    // --------------------------------- GET Methoden --------------------------------------- //
    public String getCcDevName() {
        return this.device;
    }

    public CCDevice getCcDevice() {
        return this.ccDevice;
    }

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

    public Vector<Activity> getActivities() {
        // Returns the stored vector itself, not a copy. Changes made through it bypass
        // setActivities, so actActivity is not re-derived from the default flags.
        return activities;
    }

    public Vector<Category> getCategories() {
        return categories;
    }

    public Vector<String> getActivityNames() {
        // Names come out in list order, with duplicates kept. The result is a fresh vector, so
        // editing it leaves the activities untouched.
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

    public int getHttpProxyPortAsInt() {
        // Throws NumberFormatException when the port is empty or not a decimal integer, for
        // example after setHttpProxyPort(""). The default "81" parses to 81.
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

    public void setStartsSinceLastBackup(int startsSinceLastBackup) {
        Settings.startsSinceLastBackup = startsSinceLastBackup;
        // Only the start counter calls saveHistory. setActivateBackup and setBackupInterval change
        // their shared values without saving.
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

    public void setSettingsDlgExpandedState(Vector<String> settingsDlgExpandedState) {
        // Keeps the caller's vector itself, whereas setActivities copies its list. Later changes
        // to that vector show up here without another saveHistory.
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

    public void setTabWel(boolean visible) {
        this.tabWel = visible;
        // Tab visibility calls saveSettings on every change, as do the diagram and GPS setters
        // below.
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

    public void setUnitHM(boolean visible) {
        // Unit and field visibility setters do not call saveSettings, unlike the tab and diagram
        // setters, so a change here is not written by the setter itself.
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

    public void setMarkerVisible(boolean markerVisible) {

        this.markerVisible = markerVisible;
        // Marker visibility goes through saveHistory, not saveSettings like the other GPS view
        // flags.
        this.saveHistory();
    }


}

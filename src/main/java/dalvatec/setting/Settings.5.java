package dalvatec.setting;

import dalvatec.core.DalvaTec;
import dalvatec.util.IniFileHandler;
import dalvatec.util.Utils;
import dalvatec.util.Version;

import java.awt.Color;
import java.util.Hashtable;
import java.util.logging.Logger;
import javax.swing.UIManager;

public final class Settings {

    private static Version bxpVersion = DalvaTec.VERSION;
    private static boolean isBxpStable = DalvaTec.VERSION.isStable();
    /** HAC4 */
    private String device = "HAC4";
    /** Serial port of the device */
    private String serialPort = "COM1";
    /** Put activities in year directories */
    private boolean createDataYearDir = true;
    /** Default path to data directory. */
    private static String dataDir;
    /** Save settings in data directory */
    private boolean userDir4Settings;
    /** Sensitive threshold */
    private static int altThreshold = 3;
    private static int distThreshold = 0;
    /** User browser to use */
    private static String userBrowser = "Default";
    /** Check Website for update */
    private static boolean checkForUpdate = false;
    /** Switch backup on */
    private static boolean activateBackup = false;
    /** Interval of backup */
    private static int backupInterval = 5;
    // GPS visualization
    private boolean showGPSWaypoints = true;
    private boolean showGPSProfile = true;
    private static String gpsOverlays = "";
    private static boolean showGPSTrackDirections = false;
    /** TabWel Id */
    private int tabWelId = 400;
    // Diagram settings
    private Color diagramBgColor = new Color(110, 110, 110);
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
    // Calendar settings
    private boolean calendarShowDst = true;
    private boolean calendarShowThumb = true;
    private boolean calendarShowTitle = true;
    private boolean calendarShowMaintenance = true;
    private boolean calendarShowPlan = true;
    // Opacity of windows
    private float opacityReport = 0.9F;
    private float opacitySystem = 0.9F;
    private float opacityOthers = 0.9F;
    // Translations ------------------------------------------------------------
    private static String userLanguage = "de";
    // LookAndFeel and skining
    private static boolean isSkinLFEnabled = false;
    private static String skinLFThemepack;
    private static String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
    private static String iconset = "tangoicons.ini";
    private static String backgroundlogo;
    // HTTP Proxy settings
    private static boolean httpProxyUseProxy = false;
    private static String httpProxyHost = "";
    private static String httpProxyPort = "81";
    private static boolean httpProxyAuthentifyAtProxy = false;
    private static String httpProxyUser = "";
    private static String httpProxyPassword = "";
    // Own settings
    private static String lastActComboValue = "";
    // System settings --------------------------------------------------------
    // Settings handling
    private String settingsfile;
    private Hashtable<String, String> settingsData;
    private IniFileHandler iniFile;
    private static Logger logger = Logger.getLogger(Settings.class.getName());

    /** Save current settings */
    public void saveSettings() {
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
        settingsData.put("httpProxyPassword", Utils.xorEncode(httpProxyPassword, 1557506422349153422L));
        settingsData.put("lastActComboValue", lastActComboValue);
        settingsData.put("activateBackup",activateBackup ? "true" : "false");
        settingsData.put("backupInterval", String.valueOf(backupInterval));
        settingsData.put("altThreshold", String.valueOf(altThreshold));
        settingsData.put("distThreshold",String.valueOf(distThreshold));
        settingsData.put("userBrowser",userBrowser);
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

}

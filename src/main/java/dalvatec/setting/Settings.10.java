package dalvatec.setting;

import dalvatec.core.DalvaTec;
import dalvatec.resource.Localizer;
import dalvatec.util.DiagramData;
import dalvatec.util.EquipData;
import dalvatec.util.Version;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the application's settings in two kinds of field. Static fields (GPS viewer, GPS device,
 * gpsbabel, web, keyboard, field lengths, distance threshold, update check) are shared by every
 * Settings object, even though most of their accessors are instance methods. Instance fields
 * (biker data, equipment, limits, diagram, opacity) belong to each object.
 */
public final class Settings
{
    private static String gpsviewerUrl = "http://www.meinedomain.de";

	/**
	 * Both values are read from DalvaTec.VERSION once, when this class is loaded. Later
	 * changes to that object's state are not reflected in isBxpStable.
	 */
	private static Version bxpVersion		= DalvaTec.VERSION;

	private static boolean isBxpStable		= DalvaTec.VERSION.isStable();

	private boolean userDir4Settings;

	private String settingsDir;

    private static int distThreshold = 0;
	
	private static boolean checkForUpdate				= false;

	private Vector<DiagramData> diagramSettings			= new Vector<DiagramData>();

    private static String profileExt = "tur";
    
    private boolean showGPSWaypoints = true;

	private boolean showGPSProfile = true;

	private String settingsfile;

	private Hashtable<String, String> diagramSettingsData;

	private Vector<String> equipment;

	private Vector<EquipData> equipments;

	private int bikerWeight;

	private int bikerHeight;

	private String firstname;

	private String lastname;

	private String birthday;

	private String homelocation;

	private String club;

	private int bikerHfMin;

	private int bikerHfMax;

	private int hfMin;

	private int hfMax;

	private boolean showHF;

	private Vector<String> limitsPulseTrain;

	private Vector<String> limitsPulseStat;

	private Vector<String> limitsSpeed;

	private Vector<String> limitsGrad;

	private Vector<String> limitsPower;

	private String themepacksDir;

	private static Localizer local;


    /**
     * Returns the array itself, not a copy, so a caller's writes change this object's state. It
     * stays null until setSeriesVisible is called.
     */
    public boolean[] getSeriesVisible() {
		return seriesVisible;
	}
    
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

	public void setUserDir4Settings(boolean userDir4Setting)
    {
		userDir4Settings = userDir4Setting;
    }

	public boolean isCheckForUpdate() {
		return checkForUpdate;
	}
	
	/**
	 * Writes a static field, so calling this on any instance changes isCheckForUpdate for all of
	 * them.
	 */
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
	 * Copies the elements into a new Vector, so later changes to the caller's list do not show up
	 * here. A null argument throws NullPointerException. An empty list gives an empty Vector.
	 */
	public void setEquipment(Vector<String> equipment)
    {
		this.equipment = new Vector<String>(equipment.subList(0,
				equipment.size()));
    }

	/**
	 * Unlike setEquipment, this and the other limit setters keep the caller's Vector itself.
	 * Changes the caller makes afterwards are visible through the getters.
	 */
	public void setLimitsPulseStat(Vector<String> limitsPulseStat)
    {
		this.limitsPulseStat = limitsPulseStat;
    }

	public void setLimitsPulseTrain(Vector<String> limitsPulseTrain)
    {
		this.limitsPulseTrain = limitsPulseTrain;
    }

	/**
	 * Stores into limitsSpeed, which getLimitsSpeed returns.
	 */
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

	/**
	 * Writes bikerHfMin, a separate field from hfMin. setHfMin and getHfMin do not touch this
	 * value.
	 */
	public void setBikerPulseMin(int bikerHfMin)
    {
		this.bikerHfMin = bikerHfMin;
    }

	public void setBikerPulseMax(int bikerHfMax)
    {
		this.bikerHfMax = bikerHfMax;
    }

	/**
	 * Stores into club, which getBikerOrg returns.
	 */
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

	/**
	 * Returns the stored Vector directly. Callers that modify it change this object's equipment
	 * without going through setEquipment.
	 */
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

	/**
	 * Copies as setEquipment does: the caller's Vector is not kept, and null throws
	 * NullPointerException.
	 */
	public void setEquipments(Vector<EquipData> equipments)
    {
		this.equipments = new Vector<EquipData>(equipments.subList(0,
				equipments.size()));
    }

	/**
	 * Returns a char, while getEQUIPDST and getCOLOR_SEP return Strings. Code that swaps one for
	 * another has to allow for the type.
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

    /**
     * Instance setter on a static field. Every Settings object sees the new URL, and so does
     * getGpsviewerUrl on any of them.
     */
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
	 * Calls saveHistory right after the assignment, so the new extension is already in place when
	 * it runs. Most other setters here save nothing themselves.
	 */
	public void setGpsImpExt(String gpsimpext) {
		gpsImpExt = gpsimpext;
		saveHistory();
	}
	
	public static int getDistThreshold() {
		return distThreshold;
	}

	public static void setDistThreshold(int distThreshold) {
		Settings.distThreshold = distThreshold;
	}
	
	/**
	 * The own cache wins only when all three hold: the flag is on, the path is non-null and the
	 * path is non-empty. With the flag on but the path "", the tile provider URL is returned. With
	 * the flag off, the provider is returned whatever the path holds.
	 */
	public String getTileProvider() {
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

	/**
	 * Turning this on only takes effect in getTileProvider when gpsviewerOwnCache is also
	 * non-empty.
	 */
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
	 * Assigns first, then calls saveSettings, so the new value is already set when the save runs.
	 * setShowTrackDirections and setLastActComboValue follow the same order.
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
	 * Writes the static showGPSTrackDirections, then calls saveSettings.
	 */
	public void setShowTrackDirections(boolean showTrackDirections) {
		showGPSTrackDirections = showTrackDirections;
		saveSettings();
	}
	
    public String getProfileExt() {
   		return profileExt;
   	}
	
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
	 * The value is static, so the last value set through any instance is the one saveSettings
	 * sees.
	 */
	public void setLastActComboValue(String value) {
		lastActComboValue = value;
		saveSettings();
	}
	
	public float getOpacityReport() {
		return opacityReport;
	}

	/**
	 * The opacity values are per instance, unlike the static GPS viewer settings above. Each
	 * Settings object keeps its own values, starting at 0.9f.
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
	

	

	/**
	 * Defaults for the static GPS viewer settings, applied once at class load. Setters on any
	 * instance replace them for the whole program.
	 */
	private static String gpsviewerIconImage	= "foto.gif";
	
	private static int gpsviewerIconWidth		= 21;
	
	private static int gpsviewerIconHeight		= 17;

	private static String gpsviewerTileProvider	= "http://tile.openstreetmap.org";
	
	private static double gpsviewerHomeLat		= 50.2327;
	
	private static double gpsviewerHomeLon		= 8.45685;
	
	private static Color gpsviewerLineColor		= Color.magenta;
	
	private static Color gpsviewerOverlayColor	= Color.blue;
	
	private static int gpsviewerLineWidth		= 4;
	
	private static Color gpsviewerTrackPtColor	= Color.black;
	
	/**
	 * Used only when gpsviewerOwnCacheOn is true. It is off by default, so getTileProvider returns
	 * gpsviewerTileProvider until the flag is set.
	 */
	private static String gpsviewerOwnCache		= "file:///home/user/tile";
	
	private static boolean gpsviewerOwnCacheOn	= false;
	
    private static String gpsOverlays = "";
	
	private static int gpsdevice = 0;

	private static String gpsbackupdir = "Edge705";

	private static String gpspcdrive = "h:";

	private static String gpstargetformat = "tcx";
	
	private static String gpsEleType 	  = "srtm3";

	private static boolean showGPSTrackDirections = false;
	
	private static String babelPath = "gpsbabel";
	
	private static String babelPort = "/dev/ttyUSB0";

	private static String babelDevice = "garmin";
	
	private static String babelName = "track";

	private static String webDomain					= "http://localhost/bxpportal/";
	private static String webUsername					= "user";
	private static String webPassword					= "user";
	private static String webUploadScript			= "bxpupload.php";
	private static String webDownloadScript			= "showtracklist.php?type=Tracks&username=";
	private static String webToursname				= "export.dat";

	private static String keyboardOff	= "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off";

	private static String keyboardOn	= "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on";
	
	/**
	 * All field lengths start at 0 and are shared by every instance through their static setters.
	 */
	private static int fieldLenNumber 		= 0;
	private static int fieldLenName 			= 0;
	private static int fieldLenAttachment 	= 0;
	private static int fieldLenDate 			= 0;
	private static int fieldLenTM 			= 0;
	private static int fieldLenDST 			= 0;
	private static int fieldLenHM 			= 0;
	private static int fieldLenMaxHM 			= 0;
	private static int fieldLenHF 			= 0;
	private static int fieldLenPower 			= 0;
	private static int fieldLenCadence 		= 0;
	private static int fieldLenArea 			= 0;
	private static int fieldLenEquip 			= 0;
	private static int fieldLenMaxSPD 		= 0;
	private static int fieldLenAVS 			= 0;
	private static int fieldLenSUM 			= 0;
	
	/**
	 * Per-instance diagram defaults: a gray background, RGB 110,110,110, and both year bounds set
	 * to "1900".
	 */
	private Color diagramBgColor			= new Color(110, 110, 110);
	
	private int diagramLineWidth			= 1;
	
	private boolean diagramColorGradient	= true;
	
	private int diagramType					= 1;
	
	private int diagramUnit					= 1;
	
	private int diagramValue				= 1;
	
	private String diagramYearsFrom			= "1900";
	
	private String diagramYearsTo			= "1900";
	
	private int diagramNo					= 1;
	
	private boolean diagramShowArea			= false;
	
	private float opacityReport = 0.9f;
	private float opacitySystem = 0.9f;
	private float opacityOthers = 0.9f;

	private static String gpsImpExt = "tcx";

	private static String lastActComboValue = "";
	
	/**
	 * No initializer, so getSeriesVisible returns null until setSeriesVisible assigns an array.
	 */
	private boolean seriesVisible[];
	
}

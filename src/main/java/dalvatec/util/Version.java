package dalvatec.util;

/**
 * Version number with a little more than
 * only major.minor:
 * e.g. 1.23.4
 */
public final class Version implements Comparable {

    /**
     * Major Version.
     */
    private int major;

    /**
     * Minor version.
     */
    private int minor;  // using 10 positions for every digit

    /**
     * String in beta ?
     */
    private boolean isStable;

    /**
     * Name of the Release.
     */
    private String name;  // optional
    
    /**
     * Date of the Release.
     */
    private String buildDate;  // optional

    /**
     * Version0.
     * @param major
     * @param minor
     */
    public Version(int major, int minor) {
        // Defaults to stable, with no name and no build date.
        this(major, minor, true, null, null);
    }

    /**
     * Version1.
     * @param major
     * @param minor
     * @param isStable
     */
    public Version(int major, int minor, boolean isStable) {
    	this(major, minor, isStable, null, null);
    }

    /**
     * Version2.
     * @param String verStr e.g. 1.23.4
     */
    public Version(String verStr) {
    	// Only a "beta" after at least one character marks the version unstable; a string starting
    	// with "beta" stays stable.
    	boolean isStable = verStr.indexOf("beta") <= 0;
    	int firstPoint, secondPoint;
    	int major  = 1;
    	// These defaults remain if parsing fails.
    	int minor = 11;

    	if (!isStable) {
    		verStr = verStr.replaceFirst("beta", "");
    	}
    	
    	if (verStr.indexOf("rc") > 0) {
    		isStable = false;
    		verStr = verStr.replaceFirst("rc", "");
    	}
    	
    	firstPoint  = verStr.indexOf('.');
    	secondPoint = verStr.lastIndexOf('.');
    	try {
    		major  = Integer.parseInt(verStr.substring(0, firstPoint));
    		// Packs the middle and last numbers as middle*10 + last, e.g. "1.23.4" gives 234.
    		// toString splits with /10 and %10, so only a last number 0..9 round-trips.
    		minor = Integer.parseInt(verStr.substring(firstPoint + 1, secondPoint)) * 10;
    		// If a later part fails, major is already parsed and minor keeps only what was added
    		// so far.
    		minor += Integer.parseInt(verStr.substring(secondPoint + 1));
        } catch (RuntimeException e) {
        	e.printStackTrace();
        	String msg = e.getClass().getName() + ": " + e.getMessage();
            System.err.println(msg);
        }
    	this.major = major;
        this.minor = minor;
        this.isStable = isStable;
        // Stores the string with "beta"/"rc" removed, so toString on a parsed version shows no
        // beta marker.
        name = verStr;
        buildDate = null;
    }

    /**
     * Constructor.
     * @param name - e.g. "Fantastic Version"
     * @param major
     * @param minor
     * @param isStable
     * @param buildDate
     */
    public Version(int major, int minor, boolean isStable, String name, String buildDate) {
        this.major  = major;
        this.minor  = minor;
        this.isStable = isStable;
        this.name = name;
        this.buildDate = buildDate;
    }

    /**
     * toString.
     * @return String
     */
    public String toString() {
        if (name == null) {
            // Only the numeric constructors leave name null.
            return major + "." + (minor / 10) + "." + (minor % 10) + (isStable ? "" : " beta");
        }
        return name;
    }

    /**
     * isStable.
     * @return boolean
     */
    public boolean isStable() {
        return isStable;
    }

    /**
     * getMajor.
     * 
     * @return int
     */
    public int getMajor() {
        return major;
    }

    /**
     * getMinor.
     *
     * @return int
     */
    public int getMinor() {
        return minor;
    }

    /**
     * compareTo.
     * @param Object
     * @return int
     */
    public int compareTo(Object obj) throws ClassCastException {
        Version v = (Version)obj;
        if (major > v.major) return 1;
        if (major < v.major) return -1;
        if (minor > v.minor) return 1;
        if (minor < v.minor) return -1;
        // Equal numbers: a stable version ranks above beta or rc.
        if (isStable && !v.isStable) return 1;
        if (!isStable && v.isStable) return -1;
        return 0;
    }
    
    /**
     * equals.
     * @param Object other
     * @return boolean
     */
    public boolean equals(Object obj) {
    	// Ignores name and buildDate, matching compareTo returning 0.
    	if (obj instanceof Version) {
    		Version ver = (Version)obj;
    		if (this.major == ver.major && this.minor == ver.minor &&
    			this.isStable == ver.isStable) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * hashCode.
     * @return int
     */
    public int hashCode() {
        return (major * 31 + minor) * 2 + (isStable ? 1 : 0);
    }
    
    /**
     * getBuildDate.
     * @return String
     */
    public String getBuildDate() {
      return buildDate;
    }
}

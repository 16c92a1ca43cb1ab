/*
 * Keeps the in-memory tour log as a vector of TourEntry objects ordered by date, together with
 * everything derived from it: per-year monthly totals, best-performance records, weekly
 * training-plan data and a map that links tours to their profile, GPS and text files. readTour
 * reads the collateral file before parsing tour lines, so assignExtensions can attach file links
 * to each entry. saveTour writes the log and also rewrites the collateral file when the target is
 * the main file or a .bak file. Manual edits, file imports, GPS track imports and device reads all
 * go through newEntry or changeEntry, which keep the date order and the sorted year list current.
 * Statistics honour the static selected activity and the category map; createStatistic rebuilds
 * all derived arrays after the year list changes and then notifies listeners.
 */
package dalvatec.datamodel;

import dalvatec.cdm.DataManager;
import dalvatec.core.DalvaTec;
import dalvatec.core.BxpPanel;
import dalvatec.device.CCDeviceHandler;
import dalvatec.device.CCSetting;
import dalvatec.filter.ImportTours;
import dalvatec.gps.Track;
import dalvatec.gps.TrackReader;
import dalvatec.gps.TrackWriter;
import dalvatec.gpsviewer.GPSUtils;
import dalvatec.resource.Localizer;
import dalvatec.rxtx.JOptionPaneSerialPort;
import dalvatec.rxtx.ReadCCDevice;
import dalvatec.setting.Settings;
import dalvatec.tour.Marker;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;
import dalvatec.train.TrainData;
import dalvatec.train.TrainPlanModel;
import dalvatec.ui.BxpProgressBar;
import dalvatec.ui.InfoBox;
import dalvatec.util.EquipData;
import dalvatec.util.IniFileHandler;
import dalvatec.util.TourKey;
import dalvatec.util.Trace;
import dalvatec.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class TourLogsData implements TourLogsDataModel 
{
    /**
     * These three references are static, so every instance shares them and each constructor call
     * overwrites them with its own arguments.
     */
    private static DalvaTec parent;
    private static Settings settings;
    private static Localizer local;
    
    /**
     * This is only the starting size of byteData; importHACDat replaces the buffer with one sized
     * by the configured device's raw data size.
     */
    private static final int byteDataMaxLength = 81930; // buffer for read data
    /**
     * importHACDat passes this array to the device reader, and importCCDevice later passes the
     * same field to the device handler. The two calls therefore share the buffer through this
     * field.
     */
    private byte[] byteData = new byte[byteDataMaxLength];     // buffer for read data
    /**
     * addChangeListener keeps this list free of duplicates; fireStateChanged walks it by index.
     */
    private Vector<TourLogsDataChangeListener> listener = new Vector<TourLogsDataChangeListener>();    
    /**
     * Ascending by date. Several lookups (getLastDate, getTourEntries, getTrainAreaSummary,
     * importTracks) stop scanning once they pass the wanted date, so every insertion must keep
     * this order.
     */
    private Vector<TourEntry> tours = new Vector<TourEntry>();
    /**
     * Year strings kept sorted by String.compareTo, which matches numeric order for four-digit
     * years. Position i here is the year index used by kms, hms, tms, numTs and hmsnum.
     */
    private Vector<String> years = new Vector<String>();
    /**
     * Maps a category name to whether it is selected. showCategory reads it, and getActCategories
     * hands out this live map so callers can change the selection.
     */
    private Map<String, Boolean> actCategories = new HashMap<String, Boolean>();
    /**
     * Keyed by the tour key built from biker name, date and time. updateCollateral and
     * readCollateral fill it, saveCollateral writes it out, and assignExtensions copies it back
     * onto entries.
     */
    private Hashtable<String,CollateralData> colKeys = new Hashtable<String,CollateralData>();
    /**
     * One vector per year index holding twelve monthly distance sums (January first).
     * createStatistic rebuilds it; until then updateVectors leaves the slots null.
     */
    private Vector<Float>[] kms;
    /**
     * Twelve monthly climb sums per year index, built alongside kms.
     */
    private Vector<Integer>[] hms;
    /**
     * Twelve monthly time sums in seconds per year index, built alongside kms.
     */
    private Vector<Integer>[] tms;
    /**
     * Twelve monthly tour counts per year index, built alongside kms.
     */
    private Vector<Integer>[] numTs;
    /**
     * Per year index, the number of tours with a positive climb. getHM increments it as a side
     * effect, and createStatistic divides the year's climb by it to get the average.
     */
    private int[] hmsnum;
    /**
     * Weekly training data with slots 0 to 53. getKWDST puts early-January days of the old year's
     * last week in slot 0 and late-December days of week 1 in slot 53. createStatistic refills
     * every slot with a fresh TrainData before each run.
     */
    private TrainData[] kwdst = new TrainData[55];    
    /**
     * Set while createStatistic rebuilds the per-year vectors and during imports. Cleared at the
     * end of createStatistic and transformHACDat.
     */
    public boolean graphBarrier = false; // lock for Graph access while populate Vectors

    /**
     * The first five constants index kmValues and hmValues, and the last five index mxValues.
     * Values 0 to 4 repeat across the two groups, so a constant must only be used with its own
     * group's arrays.
     */
    public static enum BestValue {
        Unit(0),
        Week(1),
        Month(2),
        Year(3),
        AV(4),
        TM(0),
        AVS(1),
        Pulse(2),
        SPD(3),
        Mountain(4);

        private int val;

        BestValue(int p) {
            val = p;
        }

        public int value() {
            return val;
        }
    }    
           
    /**
     * Static, so the record values are shared by all instances. createStatistic resets it and
     * refills it on each run.
     */
    private static BestPerfData bestperf = new BestPerfData();
    private TrainPlanModel trainModel;
    /**
     * showActivity calls equals on this value, so setActActivity must run before any filtering or
     * statistics.
     */
    private static String actActivity;
    /**
     * Selects how average speed is ranked. With 0 the largest getAVS wins. With another value the
     * smallest getAVS2 wins, and createStatistic and getUnitSummary seed the search with a high
     * starting value when the type is 1.
     */
    private static int actAVSType;
    /**
     * Tolerances for the import duplicate test in newEntry. isNear uses a strict less-than, so
     * distances must differ by under 5 and trip seconds by under 1 to count as the same tour.
     */
    final float DST_OFFS = 5.0f; // distance offset for import duplicates detection
    final int HM_OFFS = 10;      // HM offset for import duplicates detection
    final int TM_OFFS = 1;       // TM offset for import duplicates detection

    /** Max Values index.
        kmValues, hmValues:
        0 - max unit
        1 - week
        2 - month
        3 - year
        4 - average year
        mxValues:
        0 - longest trip
        1 - fastest trip
        2 - highest heartrate
        3 - max speed
        4 - max altitude
    */
    private String[] kmValues = new String[5];
    private String[] hmValues = new String[5];
    private String[] mxValues = new String[5];
    /**
     * Number of filtered tours in the current calendar year, counted by createStatistic.
     */
    private int actualNumber = 0;
    /**
     * Taken once at construction with Monday as first day of the week. It does not advance while
     * the program runs unless setTodayDate replaces it.
     */
    private Calendar todayDate;
    private String todayYear;        // current year
    /**
     * Training area names, split on ';' from the localized "trainAreas" string. Several methods
     * index it by position: transformHACDat uses slot 2 as default area, and getTrainAreaSummary
     * sums into a seven-slot array in this order.
     */
    private String[] areaVal;
    /**
     * saveTour compares its target with this path to decide whether to write the collateral file
     * without a suffix. readTour() recomputes it from the current data directory.
     */
    private String filename;	     // tour filename
    private String backupname;
    private String trainfilename;    // training plan filename
    private Maintenance maintenance; // maintenance logbook

    private static Logger logger =
        Logger.getLogger(TourLogsData.class.getName());    

    /**
     * Month is 1-based, matching getMonthInt. Counts tours that pass the activity and category
     * filters, and scans the whole list without stopping early.
     */
    public int getNumTours(int month, int year) {
        int res = 0;
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = tours.elementAt(i);
            if ((showActivity(tmpEntry.activity)) && (showCategory(tmpEntry.category))
                    && (tmpEntry.getYearInt() == year) && (tmpEntry.getMonthInt() == month)) {
                res++;
            }
        }
        return res;
    }

    /**
     * Stores the shared references, builds the three data file paths inside the data directory and
     * loads the training plan. If the plan file is missing, a one-line default file is created
     * first so TrainPlanModel always gets a file path.
     */
    public TourLogsData(DalvaTec p, Maintenance m, Localizer l, Settings s) {
        parent = p;
        local = l;
        settings = s;
        maintenance = m;
        // Must be set before createStatistic or transformHACDat run, because both index it by
        // position.
        areaVal = local.getBundleStr("trainAreas").split(";");
        todayDate = Calendar.getInstance(Locale.GERMANY);
        todayDate.setFirstDayOfWeek(Calendar.MONDAY);
        todayYear = String.valueOf(todayDate.get(Calendar.YEAR));		
        filename = settings.getDataDirectory() + File.separator + local.getBundleStr("toursfile");        
        backupname = settings.getDataDirectory() + File.separator + local.getBundleStr("backupfile");        
        trainfilename = settings.getDataDirectory() + File.separator + local.getBundleStr("trainfile");        
        // Opening and closing the stream only tests whether the file exists. Any error other than
        // file-not-found is ignored, and loading carries on.
        try {
            FileInputStream in = new FileInputStream(trainfilename);
            in.close();
        } catch (FileNotFoundException f2) { // unknown file - write new one
            createDefaultTrainFile(trainfilename);
        } catch (Exception e) {
        }
        trainModel = new TrainPlanModel(trainfilename, local, areaVal, settings); // read training plan file
    }

    // create default training plan
    private void createDefaultTrainFile(String filename) {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename)));
            out.write("# Train Plan");
            out.newLine();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            String msg = e.getClass().getName() + ": " + e.getMessage() + "\n"
                    + "Error: Writing of default options file  " + filename;
            System.err.println(msg);
        }
    }

    // recalculates statistics and notifies listeners
    public void update() {
        int traceEntry = Trace.entry(2, "TourLogsData.update()", "");
        createStatistic();
        fireStateChanged();
        parent.update();
        Trace.exit(traceEntry);
    }

    // adds a ChangeListener to TourLogsData
    public void addChangeListener(TourLogsDataChangeListener l) {
        int traceEntry = Trace.entry(2, "TourLogsData.addChangeListener()", "");
        if (listener.indexOf(l) < 0) {
            listener.add(l);
        }
        Trace.exit(traceEntry);
    }
	
    // removes a ChangeListener from TourLogsData
    public void removeChangeListener(TourLogsDataChangeListener l) {
        int traceEntry = Trace.entry(2, "TourLogsData.removeChangeListener()", "");
        listener.remove(l);
        Trace.exit(traceEntry);
    }
	
    // fires a state Changed Event
    public void fireStateChanged() {
        int traceEntry = Trace.entry(2, "TourLogsData.fireStateChanged()", "");
        for (int i = 0; i < listener.size(); i++) {
            listener.elementAt(i).valueChanged(new TourLogsDataChangeEvent(this));
        }
        Trace.exit(traceEntry);
    }

    // sets actual selected activity 
    public void setActActivity(String argActivity) {
        actActivity = argActivity;
    }

    // gets actual selected activity
    public String getActActivity() {
        return actActivity;
    }		

    // shows an Activity
    public boolean showActivity(String argActivity) {
        if ((!actActivity.equals(argActivity)) && (!actActivity.equals(local.getBundleStr("reportAllActivities")))) {
            return false;
        } else {
            return true;
        }
    }

    // shows an Activity
    public boolean showActivity(String argActivity, String selAct) {
        if ((!selAct.equals(argActivity)) && (selAct.length() != 0)) {
            return false;
        } else {
            return true;
        }
    }

    // shows an Category
    public boolean showCategory(List<String> category) {
        if (category.size() == 0) {
            return true;
        }
        for (String key : actCategories.keySet()) {
            if ((actCategories.get(key)) && (category.contains(key))) {
                return true;
            }
        }
        return false;
    }

    // shows a year
    public boolean showYear(String argDate, String actYear) {
        if ((argDate.indexOf(actYear) <= 0) && (actYear.length() != 0)
                && (!actYear.equals(local.getBundleStr("reportAllYears")))) {
            return false;
        } else {
            return true;
        }
    }

    // set actual AVSType
    public void setActAVSType(int argAVSType) {
        actAVSType = argAVSType;
    }

    // gets actual AVSType
    public int getActAVSType() {
        return actAVSType;
    }		

    // gets last tour date for one month
    public String getLastDate(int month, int year) {
        TourEntry tmpEntry;
        String res = "";
        for (int i = 0; i < tours.size(); i++) {
            tmpEntry = tours.elementAt(i);
            if ((showActivity(tmpEntry.activity)) && (showCategory(tmpEntry.category))) {
                if ((tmpEntry.getYearInt() > year) || ((tmpEntry.getYearInt() == year) && (tmpEntry.getMonthInt() > month))) {
                    return res;
                } else if (tmpEntry.getYearInt() == year) {
                    res = tmpEntry.date;
                }
            }
        }
        return res;
    }

    // gets the actual number of Tours
    public int getNumTours() {
        int res = 0;		
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = tours.elementAt(i);
            if ((showActivity(tmpEntry.activity)) && (showCategory(tmpEntry.category))) {
                res++;
            }
        }
        return res;
    }

    // gets the KM values for Month 
    public float getKM(int month, int year) {
        float res = 0.0f;
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = tours.elementAt(i);
            if ((showActivity(tmpEntry.activity)) && (showCategory(tmpEntry.category))
                    && (tmpEntry.getYearInt() == year) && (tmpEntry.getMonthInt() == month)) {
                res += tmpEntry.dst;
            }
        }
        return res;
    }

    // gets the HM values
    public int getHM(int month, int year, int yearidx) {
        int res = 0;
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = tours.elementAt(i);
            if ((showActivity(tmpEntry.activity)) && (showCategory(tmpEntry.category))
                    && (tmpEntry.getYearInt() == year) && (tmpEntry.getMonthInt() == month)) {
                res = res + tmpEntry.hm;
                if (tmpEntry.hm > 0) {
                    hmsnum[yearidx]++;
                }
            }
        }
        return res;
    }

    // gets the TM values
    public int getTM(int month, int year) {
        int res = 0;
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = tours.elementAt(i);
            if ((showActivity(tmpEntry.activity)) && (showCategory(tmpEntry.category))
                    && (tmpEntry.getYearInt() == year) && (tmpEntry.getMonthInt() == month)) {
                res = (int) (res + tmpEntry.getTmSecValue());
            }
        }
        return res;
    }

    // check if entry year exists
    public boolean checkYear(String y) {
        return checkYear(y, true);
    }
    
    /**
     * Inserts y before the first larger year string, or appends it, so the list stays sorted.
     * Returns true only for a new year. Example: [2019, 2021] plus "2020" becomes [2019, 2020,
     * 2021] and returns true; an existing year returns false and leaves the parent alone.
     */
    public boolean checkYear(String y, boolean update) {
        boolean inserted = false;
        if (years.indexOf(y) == -1) {
            for (int i = 0; i < years.size(); i++) {
                if (y.compareTo(years.elementAt(i)) < 0) {
                    years.insertElementAt(y, i);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                years.addElement(y);
                inserted = true;
            }
            if (update) {
                parent.setSelectedYear(y);
            }
            return inserted;		
        }
        return inserted;
    }

    // insert new tour entry at the right position
    public boolean newEntry(TourEntry e) {
        return newEntry(e, false);
    }

    // insert new tour entry at the right position
    public boolean newEntry(TourEntry e, boolean importFlag) {
        boolean inserted = false;

        // checkYear is called with updating on, so adding a tour in a new year also switches the
        // parent's selected year.
        if (checkYear(e.getYear())) {
            updateVectors();
        }
        // Calendar.set changes only the date fields; the time fields keep the moment getInstance
        // was called.
        Calendar d2 = Calendar.getInstance();
        d2.setFirstDayOfWeek(Calendar.MONDAY);
        d2.set(e.getYearInt(), e.getMonthInt()-1, e.getDayInt());

        for (int i = 0; i < tours.size(); i++) {
            TourEntry entry = tours.elementAt(i);
            Calendar d1 = Calendar.getInstance();
            d1.setFirstDayOfWeek(Calendar.MONDAY);
            d1.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());
            // During import, a stored tour with the same date string, a distance within DST_OFFS
            // and a time within TM_OFFS counts as the same tour. Same-date entries never become
            // the insertion point because the else branch is skipped for them.
            if (importFlag && entry.date.equals(e.date)) { // check for duplicates if import
                if (isNear(entry.dst, e.dst, DST_OFFS) && isNear(entry.getTmSecValue(), e.getTmSecValue(), TM_OFFS)) {
                    return false;
                }
            } else if (d1.after(d2)) {
                // The collateral key is registered and persistent() is called before insertion,
                // for both the sorted-insert path and the append path.
                updateCollateral(e, null);
                e.persistent();
                tours.insertElementAt(e, i); // inserted at right position
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            updateCollateral(e, null);
            e.persistent();
            tours.addElement(e);
        }
        return true;
    }

    /**
     * Returns true when the absolute difference is strictly below offs. Example: (100, 104.5, 5)
     * is near; (100, 105, 5) is not.
     */
    private boolean isNear(float f1, float f2, float offs) {
        float tmp;
        if (f1 > f2) {
            tmp = f1 - f2;
        } else {
            tmp = f2 - f1;
        }
        if (tmp < offs) {
            return true;
        }
        return false;
    }

    /**
     * Boxed convenience overload.
     */
    public TourEntry getEntryById(Integer id) {
        return getEntryById(id.intValue());
    }
    
    /**
     * Linear search on persid. Never returns null: with no match it returns a new empty TourEntry,
     * so callers must test its fields instead of testing for null.
     */
    public TourEntry getEntryById(int id) {
        for (TourEntry entry : tours) {
            if (entry.persid == id) {
                return entry;
            }
        }
        return new TourEntry(); // empty Tour entry
    }
	
    /**
     * Returns the first tour whose date, name and time strings all match exactly, or a new empty
     * TourEntry.
     */
    public TourEntry getEntry(String name, String date, String tm) {
        for (TourEntry entry : tours) {
            if (entry.date.equals(date) && entry.name.equals(name) && entry.tm.equals(tm)) {
                return entry;
            }
        }
        return new TourEntry(); // empty Tour entry
    }

    /**
     * Same as the three-key lookup but ignores the time, so the earliest matching tour on that
     * date with that name wins.
     */
    public TourEntry getEntry(String name, String date) {
        for (TourEntry entry : tours) {
            if (entry.date.equals(date) && entry.name.equals(name)) {
                return entry;
            }
        }
        return new TourEntry(); // empty Tour entry
    }

    // insert new tour entry at the right position
    public void changeEntry(TourEntry oldE, TourEntry newE) {
        boolean inserted = false;

        updateCollateral(newE, oldE);

        // Callers often pass the same object twice, only to refresh its collateral links; this
        // branch then writes the object back onto itself.
        if (oldE.date.equals(newE.date)) { // no date change
            for (int i=0; i < tours.size(); i++) {
                TourEntry entry = tours.elementAt(i);
                if (entry.persid == oldE.persid) {
                    newE.persid = oldE.persid;
                    tours.setElementAt(newE, i); // replaced
                    return;
                }
            }
            return;
        }

        // A changed date may move the tour into a new year, which needs resized per-year arrays
        // just as in newEntry.
        if (checkYear(newE.getYear())) {
            updateVectors();
        }
        for (int i = 0; i < tours.size(); i++) {
            TourEntry entry = tours.elementAt(i);
            if (entry.persid == oldE.persid) {
                tours.removeElementAt(i);
                break;
            }
        }        
        Calendar d2 = Calendar.getInstance();
        d2.setFirstDayOfWeek(Calendar.MONDAY);
        d2.set(newE.getYearInt(), newE.getMonthInt()-1, newE.getDayInt());

        for (int i = 0; i < tours.size(); i++) {
            TourEntry entry = tours.elementAt(i);
            Calendar d1 = Calendar.getInstance();
            d1.setFirstDayOfWeek(Calendar.MONDAY);
            d1.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());
            if (d1.after(d2)) {
                newE.persid = oldE.persid;
                tours.insertElementAt(newE, i);
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            newE.persid = oldE.persid;
            tours.addElement(newE);
        }
    }

    /**
     * Looks for the first tour on the same date that has no profile yet, with distance within 10
     * (or an incoming distance of 0), climb within 500 and time within 1200 seconds. It copies the
     * profile onto that tour and re-registers its collateral. Example: stored 50 km, 800 m, 7200 s
     * and incoming 0 km, 1100 m, 6600 s match.
     */
    public boolean updateProfil(TourEntry e) {
        Calendar d2 = Calendar.getInstance();
        d2.setFirstDayOfWeek(Calendar.MONDAY);
        d2.set(e.getYearInt(), e.getMonthInt()-1, e.getDayInt());

        for (int i = 0; i < tours.size(); i++) {
            TourEntry entry = tours.elementAt(i);
            Calendar d1 = Calendar.getInstance();
            d1.setFirstDayOfWeek(Calendar.MONDAY);
            d1.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());
            if ((entry.date.equals(e.date)) &&
                ((entry.profile == null) || (entry.profile.length() == 0)) &&
                ((isNear(entry.dst, e.dst, 10)) || (e.dst == 0)) &&
                (isNear(entry.hm, e.hm, 500)) &&
                (isNear(entry.getTmSecValue(), e.getTmSecValue(), 1200))) {
                entry.profile = e.profile; // update entry
                changeEntry(entry, entry);
                return true;
            }
        }
        return false;
    }
    
    // delete Tour entry
    public void deleteEntry(TourEntry e) {
        for (int i=0; i < tours.size(); i++) {
            TourEntry entry = tours.elementAt(i);
            if (entry.persid == e.persid) {
                updateCollateral(null, entry);
                tours.removeElementAt(i);
                break;
            }
        }
    }
    
    /**
     * Keeps the log's date order, not the order of selectedIds. The boxed persid is found through
     * Integer.equals.
     */
    public void saveEntries(String destname, Vector<Integer> selectedIds) {
        Vector<TourEntry> selectedTours = new Vector<TourEntry>();
        for (int i=0; i < tours.size(); i++) {
            TourEntry entry = tours.elementAt(i);
            if (selectedIds.contains(new Integer(entry.persid))) {
                selectedTours.add(entry);
            }
        }
        saveTour(destname, selectedTours);
    }    

    /**
     * Copies the references into a new vector, so saveTour gets a snapshot of the list.
     */
    public void saveAllEntries(String destname) {
        Vector<TourEntry> selectedTours = new Vector<TourEntry>();
        for (int i=0; i < tours.size(); i++) {
            TourEntry entry = tours.elementAt(i);
            selectedTours.add(entry);
        }
        saveTour(destname, selectedTours);
    }    

    /**
     * Clears the tours and the collateral map, but leaves years and the derived vectors as they
     * were. The old vector is emptied before it is replaced, so any caller holding it also sees it
     * empty.
     */
    public void deleteAllTours() {
        tours.removeAllElements();
        tours=new Vector<TourEntry>();
        colKeys.clear();
        colKeys = new Hashtable<String,CollateralData>();
    }
    
    // update Vectors
    public void updateVectors() {
        int vs = years.size();
        kms = new Vector[vs];
        hms = new Vector[vs];
        tms = new Vector[vs];
        numTs = new Vector[vs];
        hmsnum = new int[vs];
    }

    /**
     * Removal comes first on purpose: when both arguments are the same tour, the new key can equal
     * the old one and must survive. A new entry gets a map entry only if it has a profile, GPS
     * track or text, and its colKey field is set only in that case.
     */
    private void updateCollateral(TourEntry argNew, TourEntry argOld) {
        if ((argOld != null) && (argOld.colKey != null) && (argOld.colKey.length() > 0)) {
            colKeys.remove(argOld.colKey);
        }
        if ((argNew != null) &&
           (((argNew.profile != null) && (argNew.profile.length() > 0)) ||
            ((argNew.gpstrack != null) && (argNew.gpstrack.length() > 0)) ||
            ((argNew.text != null) && (argNew.text.length() > 0)))) {
            // The key depends on biker name, date and time. Two tours with the same date and time
            // therefore share a key, and the later put replaces the earlier links.
            String key = TourKey.createTourKey(settings.getBikerFirstname(), settings.getBikerLastname(),
                                               argNew.date, argNew.tm);
            CollateralData colData = new CollateralData();
            if ((argNew.profile != null) && (argNew.profile.length() > 0)) {
                colData.profile = Utils.extractUniversalAddress(argNew.profile);
            }
            if ((argNew.gpstrack != null) && (argNew.gpstrack.length() > 0)) {
                colData.gpstrack = Utils.extractUniversalAddress(argNew.gpstrack);
            }
            if ((argNew.text != null) && (argNew.text.length() > 0)) {
                colData.text = Utils.extractUniversalAddress(argNew.text);
            }
            colKeys.put(key, colData);
            argNew.colKey = key;
        }
    }

    /**
     * Copies all three links from the map, including empty ones, over the tour's own values.
     * readTour calls this for every parsed line after readCollateral has filled the map.
     */
    public void assignExtensions(TourEntry tour) {
        if ((tour.colKey != null) && (tour.colKey.length() > 0)) {
          if (colKeys.containsKey(tour.colKey)) {
              CollateralData colData = colKeys.get(tour.colKey);
              tour.profile = colData.profile;
              tour.gpstrack = colData.gpstrack;
              tour.text = colData.text;
          }
        }
    }

    /**
     * Each INI section other than "Directories" becomes one map entry keyed by the section name,
     * with the relative-path prefix removed and the address normalized. The map is not cleared
     * first, so reading again merges into the current content. Any exception, such as a missing
     * file, is logged, and the sections read so far are kept.
     */
    public void readCollateral() {
        String collateral = settings.getDataDirectory() + File.separator + local.getBundleStr("collateralfile");
        try {
            IniFileHandler iniFile = new IniFileHandler(collateral);
            Vector sections = iniFile.getSections();
            Iterator sIt = sections.iterator();

            while (sIt.hasNext()) {
                String section = sIt.next().toString();
                Hashtable sectionData = iniFile.loadSection(section);

                if (!section.equals("Directories")) {
                    CollateralData colData = new CollateralData();
                    // Reused for each of the three keys; only its last value is used.
                    String collatFilename = "";

                    if (sectionData.containsKey("profile")) {
                        collatFilename = Utils.delRelativePathPrefix(sectionData.get("profile").toString());
                        colData.profile = Utils.extractUniversalAddress(collatFilename);
                    }
                    if (sectionData.containsKey("gpstrack")) {
                        collatFilename = Utils.delRelativePathPrefix(sectionData.get("gpstrack").toString());
                        colData.gpstrack = Utils.extractUniversalAddress(collatFilename);
                    }
                    if (sectionData.containsKey("text")) {
                        collatFilename = Utils.delRelativePathPrefix(sectionData.get("text").toString());
                        colData.text = Utils.extractUniversalAddress(collatFilename);
                    }
                    colKeys.put(section, colData);
                }
            }
        } catch (Exception e) {
        	System.err.println("TourLogsData.readCollateral: not available yet: " + collateral);
                logger.severe("TourLogsData.readCollateral: not available yet: " + collateral);
        }
    }

    public void saveCollateral() {
        saveCollateral("");
    }
    
    /**
     * Writes two comment lines and then one section per key, with each non-empty link made
     * relative to the data directory. extension is appended to the file name, such as ".bak" for
     * backups. Hashtable key order is not defined, so the section order can change between saves.
     * On a write error a partial file can remain.
     */
    public void saveCollateral(String extension) {
        BufferedWriter out = null;
        String collateral = settings.getDataDirectory() + File.separator + local.getBundleStr("collateralfile");
        collateral = collateral + extension;

        try {
            FileOutputStream dest = new FileOutputStream(collateral);
            out = new BufferedWriter(new OutputStreamWriter(dest));

            out.write("# DalvaTec"); out.newLine();
            out.write("# collateral.dat - Additional Tour Informations"); out.newLine();
            out.newLine();

            for (Enumeration e = colKeys.keys(); e.hasMoreElements();) {
                String key = (String)e.nextElement();
                CollateralData colData = colKeys.get(key);
                String datadir = Utils.extractUniversalAddress(settings.getDataDirectory());

                out.write("[" + key + "]"); out.newLine();
                if (colData.profile.length() > 0) {
                    out.write("profile=" + getRelPathName(colData.profile, datadir)); out.newLine();
                }
                if (colData.gpstrack.length() > 0) {
                    out.write("gpstrack=" + getRelPathName(colData.gpstrack, datadir)); out.newLine();
                }
                if (colData.text.length() > 0) {
                    out.write("text=" + getRelPathName(colData.text, datadir)); out.newLine();
                }
                out.newLine();
            }
            out.close();
        } catch(IOException e) {
            System.err.println("TourLogsData.saveCollateral Error: Fehler beim Schreiben von: " + collateral);
            logger.severe("TourLogsData.saveCollateral Error: Fehler beim Schreiben von: " + collateral);
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Removes the directory prefix plus one separator character when name contains the directory
     * and is longer than it. Example: directory "/data" and name "/data/2021/a.tcx" give
     * "2021/a.tcx". A directory ending in "." drops its last two characters first, so "/home/x/."
     * becomes "/home/x". A null name gives "".
     */
    public String getRelPathName(String name, String userdir) {
        // remove home directory from path if possible
        String path = Utils.extractUniversalAddress(userdir);
        if (userdir.lastIndexOf(".") == userdir.length()-1) {
            path = userdir.substring(0, userdir.length()-2);
        }
        if (name == null) {
            return "";
        }
        String result = name;
        int pos = name.indexOf(path);
        if ((pos >= 0) && (path.length() < name.length())) {
            result = name.substring(path.length()+1, name.length());
        }
        return result;
    }    

    /**
     * Constructing an IniFileHandler is only used to test that the file can be opened, and returns
     * true if it can. Otherwise the user can pick a replacement file (0), drop the link (1) or
     * cancel. mode 1 means profile, 2 means GPS track, any other value means text. After the
     * dialog the method always returns false, even when a replacement was chosen.
     */
    public boolean checkCollateral(String name, TourEntry tour, int mode) {
        try {
            new IniFileHandler(name);
            return true; // file exists
        } catch (Exception e) {
            Object[] options = {local.getBundleStr("colFileSearch"),
                    local.getBundleStr("colRelDelete"),
                    local.getBundleStr("colabort")};
            int ret = JOptionPane.showOptionDialog(null, 
                    local.getBundleStr("colError1") + name,
                    "Warning", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null, options, options[0]);
            if (ret == 0) { // Open file chooser
                String datadir = settings.getDataDirectory();
                JFileChooser chooser = new JFileChooser(datadir);

                BxpPanel.createExtChooser(chooser, mode);

                try {
                    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                        // The chosen path is cut relative to the data directory before
                        // getRelPathName runs on it again.
                        String newfile = chooser.getSelectedFile().getCanonicalPath();
                        int pos = newfile.indexOf(datadir);
                        if (pos >= 0 && datadir.length() < newfile.length()) {
                            newfile = newfile.substring(datadir.length()+1, newfile.length());
                        }
                        if (mode == 1) {
                            tour.profile = getRelPathName(newfile, datadir);
                        } else if (mode == 2) {
                            tour.gpstrack = getRelPathName(newfile, datadir);
                        } else {
                            tour.text = getRelPathName(newfile, datadir);
                        }
                        // changeEntry calls updateCollateral once more; this earlier call only
                        // makes sure the old key is gone before the entry is rewritten.
                        updateCollateral(tour, tour);
                        changeEntry(tour, tour);
                        parent.bxpTable.repaint();
                        parent.update();
                    }
                } catch (IOException ex) {
                    // Reached when the canonical path cannot be resolved. The message then depends
                    // on whether the bare file name exists relative to the working directory.
                    File file = new File(chooser.getSelectedFile().getName());
                    if (file.exists()) {
                        System.err.println(local.getBundleStr("errorNotFound") + chooser.getSelectedFile().getName());
                    } else {
                        System.out.println("first start /  missing " + chooser.getSelectedFile().getName());
                    }
                }
            } else if (ret == 1) {
                if (mode == 1) {
                    tour.profile = new String();
                } else if (mode == 2) {
                    tour.gpstrack = new String();
                } else {
                    tour.text = new String();
                }
                // Removes the map entry and clears colKey. When changeEntry then runs
                // updateCollateral, the old key is already gone, and a new key is added only if
                // the tour still has one of its other two links.
                updateCollateral(null, tour);
                tour.colKey = new String();
                changeEntry(tour, tour);
                parent.bxpTable.repaint();
                parent.update();
            }
        }
        return false;
    }

    public String getSelectedYear() {
        return parent.getSelectedYear();
    }
    
    public void editTour(TourEntry last, String key) {
        parent.editTour(last, key);
    }
    
    /**
     * Renames only exact equipment matches; this is not a prefix match.
     */
    public void updateEquip(String oldName, String newName) {
        for (int i = 0; i < tours.size(); i++) {
            if (tours.elementAt(i).equipment.equals(oldName)) {
                tours.elementAt(i).equipment = newName;
            }
        }
    }

    public void updateCategory(String oldName, String newName) {
        for (int i = 0; i < tours.size(); i++) {
            if (tours.elementAt(i).category.contains(oldName)) {
                tours.elementAt(i).category.remove(oldName);
                if (!newName.equals("@DEL")) {
                    tours.elementAt(i).category.add(newName);
                }
            }
        }
    }

    /**
     * Renames the activity on every tour that matches exactly.
     */
    public void updateActivity(String oldName, String newName) {
        for (int i = 0; i < tours.size(); i++) {
            if (tours.elementAt(i).activity.equals(oldName)) {
                tours.elementAt(i).activity = newName;
            }
        }
    }

    /**
     * For filtered tours with a profile name longer than 3 characters, re-reads the profile file
     * and overwrites each selected field whose value differs. It returns an HTML list of changes
     * plus a count, or "" when nothing changed. The first tour whose file cannot be read stops the
     * whole pass, so later tours stay unchanged.
     */
    public String updateFields(BxpProgressBar progressBar, String selYear, String selAct,
            boolean dstSelected, boolean hmSelected, boolean maxhmSelected,
            boolean tmSelected, boolean tempSelected, boolean ccSelected,
            boolean hfSelected, boolean maxhfSelected, boolean avpowerSelected,
            boolean recoveryPulseSelected) {
        String htmlResult = "";
        String innerHTML = "";
        int no = 0;

        if (dstSelected || hmSelected || maxhmSelected || tmSelected ||
            tempSelected || ccSelected || hfSelected || maxhfSelected ||
            avpowerSelected || recoveryPulseSelected) {

            progressBar.setMaximum(tours.size());
            progressBar.setValue(0);

            for (int i = 0; i < tours.size(); i++) {
                TourEntry actEntry = tours.elementAt(i);
                String profilename = actEntry.profile;

                if ((i % 10) == 0) {
                    progressBar.setValue(i);
                    // Integer percentage updated every ten tours. Example: i = 30 of 120 tours
                    // shows "25 %".
                    progressBar.setString(String.valueOf(i*100 / tours.size()) + " %");
                    progressBar.updateGraphic();
                }
                if (showActivity(actEntry.activity, selAct) && showYear(actEntry.date, selYear)) {
                    if ((profilename != null) && (profilename.length() > 3)) {
                        String filename = Utils.buildAbsolutePath(settings.getDataDirectory(), profilename);
                        String change = "";
                        try {
                            Tour tour = null;
                            Track track = null;
                            ImportTours tur = new ImportTours(settings);

                            // lastIndexOf(...) > 0 matches the extension anywhere after the first
                            // character, not only at the end. Names matching none of the four fall
                            // through to the GPS track reader.
                            if ((filename.lastIndexOf(".cdm") > 0) || (filename.lastIndexOf(".CDM") > 0)) {
                                tur.readCdm(filename);
                            } else if ((filename.lastIndexOf(".hrm") > 0) || (filename.lastIndexOf(".HRM") > 0)) {
                                tur.readHrm(filename);
                            } else if (((filename.lastIndexOf(".crp") > 0) || (filename.lastIndexOf(".CRP") > 0))) {
                                tur.readCrp(filename);
                            } else if (((filename.lastIndexOf(".tur") > 0) || (filename.lastIndexOf(".TUR") > 0))) {
                                tur.readTur(filename);
                            } else { // GPS track
                                track = TrackReader.read(filename);
                            }
                            // track stays null when one of the import readers was used, and then
                            // the import is turned into a Tour.
                            if (track == null) {
                                tour = tur.getImportAsTour();
                            } else {
                                tour = GPSUtils.createTourFromTrack(track, new Locale(settings.getUserLanguage()), settings);
                            }

                            // Distance and time ignore a value of 0 from the file, so a file
                            // without them does not clear the stored values. Climb, maximum
                            // altitude and temperature have no such guard.
                            if (dstSelected && (tour.getDist() != 0.0f) &&
                                (tour.getDist() != actEntry.dst)) {
                                actEntry.dst = tour.getDist();
                                change = change + " DST:" + actEntry.dst;
                            }
                            if (hmSelected && (tour.getAltUp() != actEntry.hm)) {
                                actEntry.hm = tour.getAltUp();
                                change = change + " HM:" + actEntry.hm;
                            }
                            if (maxhmSelected && (tour.getAltMax() != actEntry.maxhm)) {
                                actEntry.maxhm = tour.getAltMax();
                                change = change + " MAXHM:" + actEntry.maxhm;
                            }
                            if (tmSelected && (tour.getLengthOfTripInSec() != 0) &&
                                (tour.getLengthOfTripInSec() != actEntry.getTmSecValue())) {
                                actEntry.setTmSecValue(tour.getLengthOfTripInSec());
                                change = change + " TM:" + actEntry.tm;
                            }
                            if (tempSelected && (tour.getTempAvg() != actEntry.temp)) {
                                actEntry.temp = tour.getTempAvg();
                                change = change + " Temp:" + actEntry.temp;
                            }
                            // Only plausible values are taken: cadence above 10, average pulse 21
                            // to 229, maximum pulse 101 to 229, power 1 to 399.
                            if (ccSelected && (tour.getCadenceAvg() > 10) &&
                                (tour.getCadenceAvg() != actEntry.avcc)) {
                                actEntry.avcc = tour.getCadenceAvg();
                                change = change + " CC:" + actEntry.avcc;
                            }
                            if (hfSelected && (tour.getPulseAvg() > 20) &&
                                (tour.getPulseAvg() < 230) && (tour.getPulseAvg() != actEntry.heartrate)) {
                                actEntry.heartrate = tour.getPulseAvg();
                                change = change + " HF:" + actEntry.heartrate;
                            }
                            if (maxhfSelected && (tour.getPulseMax() > 100) &&
                                (tour.getPulseMax() < 230) && (tour.getPulseMax() != actEntry.maxheartrate)) {
                                actEntry.maxheartrate = tour.getPulseMax();
                                change = change + " MAXHF:" + actEntry.maxheartrate;
                            }
                            if (avpowerSelected && (tour.getPowerAvg() > 0) &&
                                (tour.getPowerAvg() < 400) && (tour.getPowerAvg() != actEntry.avPower)) {
                                actEntry.avPower = tour.getPowerAvg();
                                change = change + " AVPOWER:" + actEntry.avPower;
                            }
                            if (recoveryPulseSelected) {
                                // The argument 3 is passed on to Tour as is.
                                int recPulse = tour.getRecoveryPulse(3);
                                if (recPulse != actEntry.recoveryPulse) {
                                    actEntry.recoveryPulse = recPulse;
                                    change = change + " RECOVERY PULSE:" + actEntry.recoveryPulse;
                                }
                            }
                        } catch (Exception e) {
                            File file = new File(filename);
                            if (file.exists()) {
                                System.err.println(local.getBundleStr("errorRead") + ": " + filename);
                            } else {
                                System.out.println("first start /  missing " + filename);
                            }
                            break;
                        }
                        if (change.length() > 0) {
                            innerHTML = innerHTML + "Tour " + actEntry.date + ": " +  change + "<br>";
                            no++;
                            // Removing and reinserting the same object at the same index leaves
                            // the order unchanged.
                            tours.removeElementAt(i);
                            tours.insertElementAt(actEntry, i); // inserted at right position
                        }
                    }
                }
            }
        }
        if (innerHTML.length() != 0) {
            htmlResult = "<html><body>";
            htmlResult = htmlResult + innerHTML;
            htmlResult = htmlResult + "<br>" + String.valueOf(no) + " " + local.getBundleStr("updateResult");
            htmlResult = htmlResult + "</body></html>";
        }
        return htmlResult;
    }

    /**
     * Joins description, name, start point, end point and all marker descriptions with no
     * separators. If reading fails partway, the text built so far is returned.
     */
    public String getProfileDesc(String profilename) {
        String result = "";
        if ((profilename != null) && (profilename.length() > 3)) {
            String filename = Utils.buildAbsolutePath(settings.getDataDirectory(), profilename);
            try {
                ImportTours tur = new ImportTours(settings);
                Tour tour = tur.getTourFromImportFilter(null, filename);
                if (tour.getDesc() != null) {
                    result = result + tour.getDesc();
                }
                if (tour.getName() != null) {
                    result = result + tour.getName();
                }
                if (tour.getStartPoint() != null) {
                    result = result + tour.getStartPoint();
                }
                if (tour.getEndPoint() != null) {
                    result = result + tour.getEndPoint();
                }
                for (Iterator it = tour.getMarker().iterator(); it.hasNext();) {
                    Marker marker = (Marker)it.next();
                    result = result + marker.getDesc();
                }
            } catch (Exception e) {
                System.err.println("Error reading: " + filename);
            }
        }
        return result;
    }

    /**
     * Returns the track name, or "" when the track has none or cannot be read.
     */
    public String getGpsDesc(String textname) {
        String result = "";
        if ((textname != null) && (textname.length() > 3)) {
            String filename = Utils.buildAbsolutePath(settings.getDataDirectory(), textname);
            try {
                Track track = TrackReader.read(filename);

                if ((track.getName() != null) && (track.getName().length() > 0)) {
                    result = track.getName();
                }
            } catch (Exception e) {
                System.err.println("Error reading: " + filename);
            }
        }
        return result;
    }

    /**
     * Reads the file named by the argument, or a URL starting with "http:", and joins all lines
     * without line breaks. On error it returns whatever was read before the failure.
     */
    public String getTextDesc(String gpsfilename) {
        String result = "";
        if ((gpsfilename != null) && (gpsfilename.length() > 3)) {
            String filename = Utils.buildAbsolutePath(settings.getDataDirectory(), gpsfilename);
            try {
                BufferedReader br;
                String str;

                if (filename.startsWith("http:")) {
                    URL url = new URL(filename);
                    URLConnection conn = url.openConnection();
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                } else {
                    FileInputStream source = new FileInputStream(filename);
                    br = new BufferedReader(new InputStreamReader(source));
                }
                while ((str = br.readLine()) != null) {
                    result = result + str;
                }
                br.close();
            } catch (Exception e) {
                System.err.println("Error reading: " + filename);
            }
        }
        return result;
    }

    // creates weekly values
    public double[] getKWData(int unit, int mode) {
        // Uses the parent's selected year and no type filter, so tok can be null.
        return getKWData(getSelectedYear(), unit, mode, TYPE_NO, null);
    }
    
    /**
     * Returns 53 weekly sums for argYear. unit 0 sums distance, 1 sums
     * climb, and any other value sums minutes. mode 4 makes the sums cumulative, so for example
     * [10, 0, 5] becomes [10, 10, 15]. When type is not 0, tok must be non-null. Type 1 matches
     * trainevent, type 2 matches a category, and type 3 matches the equipment name up to its last
     * "/".
     */
    public double[] getKWData(String argYear, int unit, int mode, int type, String tok) {
        double[] result = new double[53];

        for (int i = 0; i < 53; i++) {
            result[i] = 0;
        }
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = tours.elementAt(i);
            if ((showActivity(tmpEntry.activity)) && (showCategory(tmpEntry.category))) {
                // The type filter applies only when tok is non-empty; an empty tok sums all
                // filtered tours.
                if ((type != TYPE_NO) && (tok.length() > 0)) {
                    if (type == TYPE_AREA) {
                        if (!tok.equals(tmpEntry.trainevent)) {
                            continue;
                        }
                    } else if (type == TYPE_CAT) {
                        if (!tmpEntry.category.contains(tok)) {
                            continue;
                        }
                    } else if (type == TYPE_EQUIP) {
                        String name = tmpEntry.equipment;
                        // Equipment is compared without the part after its last '/' when that
                        // slash is not the first character. Example: "Road/2019" compares as
                        // "Road".
                        if (name.lastIndexOf("/") > 0) {
                            name = name.substring(0, name.lastIndexOf("/"));
                        }
                        if (!tok.equals(name)) {
                            continue;
                        }
                    }
                }
                // Monday as first day with at least four days in week 1 gives ISO-style week
                // numbers.
                Calendar actCal = Calendar.getInstance(Locale.GERMAN);
                actCal.setFirstDayOfWeek(Calendar.MONDAY);
                actCal.setMinimalDaysInFirstWeek(4);
                actCal.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt()-1, tmpEntry.getDayInt());
                // A tour counts in the year of its week, so late-December days of week 1 count in
                // the next year. Early-January days of the old year's last week stay in their year.
                if (String.valueOf(Math.max(actCal.getWeekYear(), tmpEntry.getYearInt())).equals(argYear)) {
                    // Zero-based slot. Example: 30.12.2019 is in week 1 of week-year 2020, so for
                    // "2020" it lands in slot 0.
                    int actKW = actCal.get(Calendar.WEEK_OF_YEAR)-1;

                    // Example: 01.01.2021 is in week 53 of week-year 2020. max(2020, 2021) counts
                    // it for 2021, and this check moves it from slot 52 to slot 0.
                    if ((tmpEntry.getMonthInt() == 1) && (actKW > 5)) {
                        actKW = 0;
                    }
                    if (unit == D_DST) {
                        result[actKW] = result[actKW] + tmpEntry.dst;
                    } else if (unit == D_HM) {
                        result[actKW] = result[actKW] + tmpEntry.hm;
                    } else {
                        // Any unit other than distance or climb is time, converted from seconds to
                        // minutes.
                        result[actKW] = result[actKW] + (tmpEntry.getTmSecValue()/60.0f);
                    }
                }
            }
        }
        // Running sum: slot i ends up holding the total of weeks 0 to i.
        if (mode == D_SUMMARY) { // kumulate
            for (int i = 1; i < 53; i++) {
                result[i] = result[i] + result[i-1];
            }
            return result;
        } else {
            return result;
        }
    }
    
    // creates monthly values
    public double[] getMonthData(String argYear, int unit, int mode) {
        return getMonthData(argYear, unit, mode, TYPE_NO, null);
    }

    /**
     * Works like the weekly version, but groups by calendar year and month with no week-year
     * shift, using 12 slots where month 1 goes to slot 0.
     */
    public double[] getMonthData(String argYear, int unit, int mode, int type, String tok) {
        double[] result = new double[12];

        for (int i = 0; i < 12; i++) {
            result[i] = 0;
        }
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = tours.elementAt(i);
            if ((showActivity(tmpEntry.activity)) && (showCategory(tmpEntry.category))) {
                if ((type != TYPE_NO) && (tok.length() > 0)) {
                    if (type == TYPE_AREA) {
                        if (!tok.equals(tmpEntry.trainevent)) {
                            continue;
                        }
                    } else if (type == TYPE_CAT) {
                        if (!tmpEntry.category.contains(tok)) {
                            continue;
                        }
                    } else if (type == TYPE_EQUIP) {
                        String name = tmpEntry.equipment;
                        if (name.lastIndexOf("/") > 0) {
                            name = name.substring(0, name.lastIndexOf("/"));
                        }
                        if (!tok.equals(name)) {
                            continue;
                        }
                    }
                }
                if ((tmpEntry.getYear().equals(argYear))) {
                    if (unit == D_DST) {
                        result[tmpEntry.getMonthInt()-1] += tmpEntry.dst;
                    } else if (unit == D_HM) {
                        result[tmpEntry.getMonthInt()-1] += tmpEntry.hm;
                    } else {
                        result[tmpEntry.getMonthInt()-1] += tmpEntry.getTmSecValue()/60.0f;
                    }
                }
            }
        }
        if (mode == D_SUMMARY) {
            for (int i = 1; i < 12; i++) {
                result[i] += result[i-1];
            }
            return result;
        }
        return result;
    }

    // creates yearly values
    public double[] getYearData(int unit, int mode, String[] selectedYears) {
        return getYearData(unit, mode, selectedYears, TYPE_NO, null);
    }
    
    /**
     * One slot per entry of selectedYears, in the given order, so the cumulative mode sums along
     * that order. The full tour list is scanned once per selected year.
     */
    public double[] getYearData(int unit, int mode, String[] selectedYears, int type, String tok) {
        double[] result = new double[selectedYears.length];

        for (int i = 0; i < selectedYears.length; i++) {
            result[i] = 0;
        }
        for (int y = 0; y < selectedYears.length; y++) {
            for (int i = 0; i < tours.size(); i++) {
                TourEntry tmpEntry = tours.elementAt(i);
                if ((showActivity(tmpEntry.activity)) && (showCategory(tmpEntry.category))) {
                    if ((type != TYPE_NO) && (tok.length() > 0)) {
                        if (type == TYPE_AREA) {
                            if (!tok.equals(tmpEntry.trainevent)) {
                                continue;
                            }
                        } else if (type == TYPE_CAT) {
                            if (!tmpEntry.category.contains(tok)) {
                                continue;
                            }
                        } else if (type == TYPE_EQUIP) {
                            String name = tmpEntry.equipment;
                            if (name.lastIndexOf("/") > 0) {
                                name = name.substring(0, name.lastIndexOf("/"));
                            }
                            if (!tok.equals(name)) {
                                continue;
                            }
                        }
                    }
                    if (tmpEntry.getYear().equals(selectedYears[y])) {
                        if (unit == D_DST) {
                            result[y] = result[y] + tmpEntry.dst;
                        } else if (unit == D_HM) {
                            result[y] = result[y] + tmpEntry.hm;
                        } else {
                            result[y] = result[y] + tmpEntry.getTmSecValue()/60.0f;
                        }
                    }
                }
            }
        }
        if (mode == D_SUMMARY) {
            for (int i = 1; i < selectedYears.length; i++) {
                result[i] += result[i-1];
            }
            return result;
        }
        return result;
    }

    // creates unit summary
    public Hashtable<String,Object> getUnitSummary(Hashtable<String,String> filter) {
        Hashtable<String,Object> result = null;
        String activity = filter.get("activity");
        int avsType;

        if ((activity == null) || (activity.length() == 0)) {
            avsType = getActAVSType();
        } else {
            avsType = settings.getActivityAVSType(activity);
        }
        int hm = 0;
        int num = 0;
        double avgAVS = 0.0;
        double maxAVS = 0.0;
        double maxSpd = 0.0;
        double dst = 0.0;
        double time = 0.0;

        // For type 1 the smallest getAVS2 is searched, starting from 999; if it is still 999 at
        // the end it is reported as 0.
        if (avsType == 1) {
            maxAVS = 999;
        }

        TourEntryEnumeration e = new TourEntryEnumeration(tours, settings);
        e.setSelection(filter);
        while (e.hasMoreElements()) {
            TourEntry tmpEntry = e.nextElement();
            dst = dst + (double)tmpEntry.dst;
            hm += tmpEntry.hm;
            time += tmpEntry.getTmSecValue();
            if (avsType == 0) {
                avgAVS += tmpEntry.getAVS();
                if (maxAVS < tmpEntry.getAVS()) {
                    maxAVS = tmpEntry.getAVS();
                }
            } else {
                avgAVS += tmpEntry.getAVS2();
                if (maxAVS > tmpEntry.getAVS2()) {
                    maxAVS = tmpEntry.getAVS2();
                }
            }
            // The maximum speed is stored as text. A value that is not a number throws
            // NumberFormatException out of this method.
            if (maxSpd < Double.parseDouble(tmpEntry.getMaxSpeed())) {
                maxSpd = Double.parseDouble(tmpEntry.getMaxSpeed());
            }
            num++;
        }
        if ((dst != 0) || (time != 0)) {
            result = new Hashtable<String,Object>();
            if (maxAVS == 999) {
                maxAVS = 0.0;
            }
            result.put("dst", dst);
            result.put("hm", hm);
            result.put("time", time);
            result.put("avgAVS", avgAVS);
            result.put("maxAVS", maxAVS);
            result.put("maxSpd", maxSpd);
            result.put("num", num);
        }
        return result;
    }
    
    // creates a value list for the selected tours
    public Vector<Double> getUnitList(Hashtable<String,String> filter, String name) {
        Vector<Double> result = new Vector<Double>();
        String activity = filter.get("activity");
        int avsType;

        if ((activity == null) || (activity.length() == 0)) {
            avsType = getActAVSType();
        } else {
            avsType = settings.getActivityAVSType(activity);
        }
        TourEntryEnumeration e = new TourEntryEnumeration(tours, settings);
        e.setSelection(filter);
        double lastValue = 0.0;

        while (e.hasMoreElements()) {
            TourEntry tmpEntry = e.nextElement();
            double value = 0.0;

            if (name.equals("avs")) {
                if (avsType == 0) {
                    value = tmpEntry.getAVS();
                } else {
                    value = tmpEntry.getAVS2();
                }
            } else if (name.equals("avcc")) {
                // Cadence below 10 is skipped, as is average pulse below 50 for all three pulse
                // series.
                if (tmpEntry.avcc < 10) {
                    continue;
                }
                value = tmpEntry.avcc;
            } else if (name.equals("temp")) {
                if ((tmpEntry.temp < -30) || (tmpEntry.temp > 50)) {
                    continue;
                }
                // Shifted by 30 so the accepted range -30 to 50 maps to 0 to 80. Example: -5
                // degrees becomes 25.
                value = tmpEntry.temp + 30;
            } else if (name.equals("weight")) {
                value = Double.parseDouble(tmpEntry.getWeight());
            } else if (name.equals("avheartrate")) {
                if (tmpEntry.heartrate < 50) {
                    continue;
                }
                value = tmpEntry.heartrate;
            } else if (name.equals("maxheartrate")) {
                if (tmpEntry.heartrate < 50) {
                    continue;
                }
                // The maximum pulse is used only when it lies between 51 and 229 and is not below
                // the average; otherwise the average stands in.
                if ((tmpEntry.maxheartrate > 50) && (tmpEntry.maxheartrate < 230) &&
                    (tmpEntry.maxheartrate >= tmpEntry.heartrate)) {
                    value = tmpEntry.maxheartrate;
                } else {
                    value = tmpEntry.heartrate;
                }
            } else if (name.equals("minheartrate")) {
                if (tmpEntry.heartrate < 50) {
                    continue;
                }
                if (tmpEntry.minheartrate > 0) {
                    value = tmpEntry.minheartrate;
                    lastValue = value;
                } else {
                    // A tour without a minimum pulse repeats the last value seen, or 0 before any
                    // tour had one.
                    value = lastValue; // else old value
                }
            } else if (name.equals("recoveryPulse")) {
                if (tmpEntry.recoveryPulse <= 0) {
                    continue;
                }
                value = tmpEntry.recoveryPulse;
            }
            result.addElement(value);
        }
        return result;
    }

    /**
     * Builds one table per selected tour holding the requested fields. The checks form separate if
     * statements, so every name is tested against each field, and unknown names add no key. The
     * three "Desc" names open a file for every tour.
     */
    public Vector<Hashtable<String,Object>> getUnitMultiList(Hashtable<String,String> filter, String[] names) {
        Vector<Hashtable<String,Object>> result = new Vector<Hashtable<String,Object>>();
        String activity = filter.get("activity");
        int avsType;

        if ((activity == null) || (activity.length() == 0)) {
            avsType = getActAVSType();
        } else {
            avsType = settings.getActivityAVSType(activity);
        }
        TourEntryEnumeration e = new TourEntryEnumeration(tours, settings);
        e.setSelection(filter);
        while (e.hasMoreElements()) {
            TourEntry tmpEntry = e.nextElement();
            Hashtable<String,Object> resultTable = new Hashtable<String,Object>();

            for (int i = 0; i < names.length; i++) {
                if (names[i].equals("avs")) {
                    if (avsType == 0) {
                        resultTable.put(names[i], tmpEntry.getAVS());
                    } else {
                        resultTable.put(names[i], tmpEntry.getAVS2());
                    }
                } if (names[i].equals("avsstr")) {
                    if (avsType == 0) {
                        resultTable.put(names[i], tmpEntry.getAVSStr());
                    } else {
                        resultTable.put(names[i], tmpEntry.getAVS2Str());
                    }
                } if (names[i].equals("avs2")) {
                    resultTable.put(names[i], tmpEntry.getAVS2());
                } if (names[i].equals("name")) {
                    resultTable.put(names[i], tmpEntry.name);
                } if (names[i].equals("date")) {
                    resultTable.put(names[i], tmpEntry.date);
                } if (names[i].equals("equipment")) {
                    resultTable.put(names[i], tmpEntry.equipment);
                } if (names[i].equals("profile")) {
                    resultTable.put(names[i], tmpEntry.profile);
                } if (names[i].equals("text")) {
                    resultTable.put(names[i], tmpEntry.text);
                } if (names[i].equals("gpstrack")) {
                    resultTable.put(names[i], tmpEntry.gpstrack);
                } if (names[i].equals("profileDesc")) {
                    resultTable.put(names[i], getProfileDesc(tmpEntry.profile));
                } if (names[i].equals("textDesc")) {
                    resultTable.put(names[i], getTextDesc(tmpEntry.text));
                } if (names[i].equals("gpsDesc")) {
                    resultTable.put(names[i], getGpsDesc(tmpEntry.gpstrack));
                } if (names[i].equals("avcc")) {
                    resultTable.put(names[i], tmpEntry.avcc);
                } if (names[i].equals("avPower")) {
                    resultTable.put(names[i], tmpEntry.avPower);
                } if (names[i].equals("temp")) {
                    resultTable.put(names[i], tmpEntry.temp);
                } if (names[i].equals("starthm")) {
                    resultTable.put(names[i], tmpEntry.starthm);
                } if (names[i].equals("maxhm")) {
                    resultTable.put(names[i], tmpEntry.maxhm);
                } if (names[i].equals("weight")) {
                    resultTable.put(names[i], tmpEntry.weight);
                } if (names[i].equals("dst")) {
                    resultTable.put(names[i], tmpEntry.dst);
                } if (names[i].equals("hm")) {
                    resultTable.put(names[i], tmpEntry.hm);
                } if (names[i].equals("maxSpeed")) {
                    resultTable.put(names[i], tmpEntry.maxSpeed);
                } if (names[i].equals("time")) {
                    resultTable.put(names[i], tmpEntry.getTmSecValue());
                } if (names[i].equals("tm")) {
                    resultTable.put(names[i], tmpEntry.tm);
                } if (names[i].equals("activity")) {
                    resultTable.put(names[i], tmpEntry.activity);
                } if (names[i].equals("trainevent")) {
                    resultTable.put(names[i], tmpEntry.trainevent);
                } if (names[i].equals("heartrate")) {
                    resultTable.put(names[i], tmpEntry.heartrate);
                } if (names[i].equals("persid")) {
                    resultTable.put(names[i], tmpEntry.persid);
                } if (names[i].equals("recoveryPulse")) {
                    resultTable.put(names[i], tmpEntry.recoveryPulse);
                }
            }
            result.addElement(resultTable);
        }
        return result;
    }

    // creates a single value for the selected tours
    public double getUnitValue(Hashtable<String,String> filter, String name) {
        double result = 0.0;
        int num = 0;

        if (name.equals("minheartrate")) {
            result = 999.0;
        }
        TourEntryEnumeration e = new TourEntryEnumeration(tours, settings);
        e.setSelection(filter);
        while (e.hasMoreElements()) {
            TourEntry tmpEntry = e.nextElement();
            if (name.equals("maxheartrate")) {
                if ((result < tmpEntry.maxheartrate) && (tmpEntry.maxheartrate < 230)) {
                    result = tmpEntry.maxheartrate;
                }
                if (result < tmpEntry.heartrate) {
                    result = tmpEntry.heartrate;
                }
            } else if (name.equals("minheartrate")) {
                if ((result > tmpEntry.minheartrate) && (tmpEntry.minheartrate > 0)) {
                    result = tmpEntry.minheartrate;
                }
            } else if (name.equals("dst")) {
                result = result + tmpEntry.dst;
            } else if (name.equals("avheartrate") && (tmpEntry.heartrate > 40)) {
                result = result + tmpEntry.heartrate;
                num++;
            }
        }
        if ((result == 999.0) && (!name.equals("dst"))) {
            result = 0.0;
        }
        if (name.equals("avheartrate") && (num > 0)) {
            result = result/num;
        }
        return result;
    }    

    // gets the names of the last tours
    public Vector<String> getLastNames(int num) {
        Vector<String> result = new Vector<String>();

        for (int j = tours.size()-1; j >= 0; j--) { // reverse
            TourEntry entry = tours.elementAt(j);
            if (!result.contains(entry.getName())) {
                result.addElement(entry.getName());
            }
            if (--num <= 0) {
                break;
            }
        }
        return result;
    }
        
    /**
     * The collateral copy gets the ".bak" suffix only when the backup path contains ".bak" after
     * its first character.
     */
    public void saveBackup() {
        saveTour(backupname);
    }

    public void saveTour() {
        saveTour(filename, tours);
    }						

    public void saveTour(String destname) {
        saveTour(destname, tours);
    }						

    /**
     * Writes the entry count on the first line and then one line per entry. A negative result from
     * entry.out stops writing and returns without saving collateral. After an IOException the
     * method still goes on to save collateral for the main or backup file.
     */
    public void saveTour(String destname, Vector<TourEntry> selectedTours) {
        int traceEntry = Trace.entry(2, "TourLogsData.saveTour()", destname);
        BufferedWriter out = null;
        try {
            FileOutputStream dest = new FileOutputStream(destname);
            out = new BufferedWriter(new OutputStreamWriter(dest));
            // readTour uses this count as the progress bar maximum.
            out.write(String.valueOf(selectedTours.size()));
            out.newLine();
            Enumeration<TourEntry> e = selectedTours.elements();
            while (e.hasMoreElements()) {
                TourEntry entry = e.nextElement();
                if (entry.out(out) < 0) {
                    File file = new File(destname);
                    if (file.exists()) {
                        System.err.println(local.getBundleStr("errorWrite") + ": " + destname);
                    } else {
                        System.out.println("first start / missing " + destname);
                    }
                    out.close();
                    return;
                }
                out.newLine();
            }
            out.close();
        } catch (IOException e) {
            File file = new File(destname);
            if (file.exists()) {
                System.err.println(local.getBundleStr("errorWrite") + ": " + destname);
            } else {
                System.out.println("first start / missing " + destname);
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e1) {
            }
        }
        if (destname.equals(filename)) {
            saveCollateral();
        } else if (destname.indexOf(".bak") > 0) {
            saveCollateral(".bak");
        }
        Trace.exit(traceEntry);
    }

	// reads the tours file
    public BxpProgressBar readTour() {
        filename = settings.getDataDirectory() + File.separator + local.getBundleStr("toursfile");
        backupname = settings.getDataDirectory() + File.separator + local.getBundleStr("backupfile");
        return readTour(filename);
    }						

    // reads the tours file
    public BxpProgressBar readTour(String filename) {
        int traceEntry = Trace.entry(2, "TourLogsData.readTour()", filename);
        BxpProgressBar progressBar = new BxpProgressBar(null, 0, 0,
                local.getBundleStr("noticeInit"), local.getBundleStr("noticeLoad"),
                local.getImageURL("bxp-start-logo"),
                400, 165, 350, 15);
        boolean today = false;

        tours = new Vector<TourEntry>(5000);
        years = new Vector<String>(10);

        readCollateral(); // reads collateral.dat

        BufferedReader br = null;
        try {
            String str;

            if (filename.startsWith("http:")) {
                URL url = new URL(filename);
                URLConnection conn = url.openConnection();
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                Trace.out(3, traceEntry, "URLConnection: " + filename);
            } else {
                FileInputStream source = new FileInputStream(filename);
                br = new BufferedReader(new InputStreamReader(source));
                Trace.out(3, traceEntry, "File: " + filename);
            }

            String actYear = "";
            // The first line holds the entry count. Only its parse is used, for the progress bar.
            if ((str = br.readLine()) != null) { //not empty
                int number = Integer.parseInt(str);
                progressBar.setMaximum(number);
                progressBar.setValue(0);
            }								
            int num = 1;
            while ((str = br.readLine()) != null) { //read file
                progressBar.setValue(num++);
                TourEntry tour = new TourEntry(str);
                assignExtensions(tour);
                tour.persistent();
                tours.addElement(tour); //build tour vector		
                String tmpYear = tour.getYear();
                // A year is added only when it differs from the previous line's year, which relies
                // on the file being grouped by year.
                if (!actYear.equals(tmpYear)) { //new?
                    actYear = tmpYear;
                    if (!today) {
                        if (actYear.equals(todayYear)) { //entry?
                            today = true; // found
                        }
                    }
                    checkYear(actYear, false); //years
                }
            }
            br.close();
            if (!today) { //entry?
                // The current year is always added so it can be selected even without tours.
                checkYear(todayYear, false); //selYear
            }
        } catch (FileNotFoundException f) {// unknown file - write new one
            // tours is the new empty vector here, so this writes a file whose only line is "0". It
            // also writes the collateral file when the path equals the main file.
            saveTour(filename);
            if (!today) { //entry?
                checkYear(todayYear, false); //selYear
            }
        } catch (IOException e) { // read error
            System.err.println(local.getBundleStr("errorRead") + ": " + filename);
            System.err.println(e);
            Trace.exit(traceEntry);
            // An unreadable tour file ends the whole program with status 1.
            System.exit(1); // interrupt
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e1) {
            }
        }
        Trace.exit(traceEntry);
        return progressBar;
    }

    /**
     * Counters filled by the import methods. okstatus is set false only when importTracks gets an
     * empty list.
     */
    public class ImportResult {
        public int numImp = 0;
        public int numIgn = 0;
        public int numUpd = 0;
        public boolean wrongFormat = false;
        public boolean okstatus = true;
    }
    
    // imports tour entries from the selected files
    public boolean importTour() {
        int numImp = 0;
        int numIgn = 0;

        JFileChooser chooser = new JFileChooser(settings.getImpDir());
        chooser.setMultiSelectionEnabled(true);
        
        BxpPanel.createExtChooser(chooser, 4,
            settings.getImpExt());

        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            graphBarrier = true;
            try {
                File[] files = chooser.getSelectedFiles();
                for (int i = 0; i < files.length; i++) {
                    String clname = files[i].getCanonicalPath();

                    // The extension tests use indexOf, so the text may appear anywhere in the
                    // canonical path after its first character.
                    if ((clname.indexOf(".txt") > 0) || (clname.indexOf(".TXT") > 0) ||
                        (clname.indexOf(".dat") > 0) || (clname.indexOf(".DAT") > 0) ||
                        (clname.indexOf(".bak") > 0) || (clname.indexOf(".BAK") > 0)) {
                        boolean wrongFormat = false;
                        boolean impFormat = true;

                        if ((clname.indexOf(".dat") > 0) ||
                            (clname.indexOf(".DAT") > 0) ||
                            (clname.indexOf(".bak") > 0) ||
                            (clname.indexOf(".BAK") > 0)) {
                            impFormat = false;
                        }
                        System.out.println("Import own Format: " + clname);
                        settings.setImpDir(clname);
                        ImportResult result = importOwnFormat(clname, impFormat);
                        wrongFormat = result.wrongFormat;
                        numImp += result.numImp;
                        numIgn += result.numIgn;

                        if (!wrongFormat) {
                            continue;
                        }
                    }
                    // Paths of four characters or fewer are skipped.
                    if (clname.length() > 4) {
                        if ((clname.indexOf(".pdb") > 0) || (clname.indexOf(".PDB") > 0)) { //import PDB
                            boolean ret = importPDB(clname);
                            settings.setImpDir(clname);
                            if (i+1 == files.length) { // last element ?
                                return ret;
                            }
                        } else if ((clname.indexOf(".tur") > 0) || (clname.indexOf(".TUR") > 0)
                                || (clname.indexOf(".hrm") > 0) || (clname.indexOf(".HRM") > 0)
                                || (clname.indexOf(".cdm") > 0) || (clname.indexOf(".CDM") > 0)
                                || (clname.indexOf(".crp") > 0) || (clname.indexOf(".CRP") > 0)) { //import HAC4.tur/HRM/CDM
                            boolean ret = importHACTur(clname);
                            settings.setImpDir(clname);
                            if (i+1 == files.length) { // last element ?
                                return ret;
                            }
                        } else if ((clname.indexOf(".dat") > 0) || (clname.indexOf(".DAT") > 0)) { //import cycle DAT
                            boolean ret = importHACDat(clname);
                            settings.setImpDir(clname);
                            if (i+1 == files.length) { // last element ?
                                return ret;
                            }
                        } else if ((clname.indexOf(".xml") > 0) || (clname.indexOf(".XML") > 0)) { // gallery migration
                            migrateGalerie(clname);
                            return true;
                        } else { // GPS track
                            try {
                                Track addTrack = TrackReader.read(clname);
                                TourEntryImport tourImport = new TourEntryImport();
                                String trackname = getRelPathName(clname, settings.getDataDirectory());
                                Tour tour = GPSUtils.createTourFromTrack(addTrack, new Locale(settings.getUserLanguage()), settings);
                                tourImport.importTrack(addTrack, tour, trackname, null, null,
                                                        settings.getEquipments(), settings.getDefaultEquipment(),
                                                        settings.getDefaultTrainArea(), settings.getBikerWeight(),
                                                        settings.getAltThreshold());
                                if (newEntry(tourImport.getEntry(), true)) {
                                    numImp++;
                                } else {
                                    numIgn++;
                                }
                                settings.setImpDir(clname);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(parent, local.getBundleStr("errorNotFound") + chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            InfoBox info = new InfoBox();
            info.setParent(DalvaTec.getFrame());
            info.showInfoBox(String.valueOf(numImp) + " " + local.getBundleStr("noticeNew1") + " (" + numIgn + " " + local.getBundleStr("noticeNew2") + ")");
        } else {
            return false;
        }
        return true;
    }

    // imports own DalvaTec entries
    public ImportResult importOwnFormat(String clname, boolean impFormat) {
        ImportResult result = new ImportResult();
        BufferedReader br = null;

        try {
            FileInputStream source = new FileInputStream(clname);
            br = new BufferedReader(new InputStreamReader(source));
            String str;
            int cnt = 0;

            while ((str = br.readLine()) != null) { //read file
                if (impFormat && (cnt++ == 0) && (str.indexOf("\t") < 0)) {
                    result.wrongFormat = true;
                    break;
                }
                if (str.indexOf(impFormat ? "\t" : ";") < 0) {
                    continue;
                }
                TourEntry tour;

                if (impFormat) {
                    TourEntryImport tourImport = new TourEntryImport();
                    tourImport.importTour(str);
                    tour = tourImport.getEntry();
                } else {
                    tour = new TourEntry(str);
                }
                if (newEntry(tour, true)) {
                    result.numImp++;
                } else {
                    result.numIgn++;
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e1) {
            }
        }
        return result;
    }
    
    /**
     * Each track file name must have six '-'-separated fields: year, month, day, hour, minute and
     * one more. Example: "2021-05-12-08-30-x.fit" gives date "12.05.2021" and time "08:30". The
     * track is stored in the data directory, optionally backed up, and either fills in an existing
     * same-day tour without a track or becomes a new entry.
     */
    public ImportResult importTracks(Vector<String> tracknames) {    	
        ImportResult result = new ImportResult();
        if (tracknames.size() == 0) {
            result.okstatus = false;
            return result;
        }
        for (int e = 0; e < tracknames.size(); e++) {
            String name = tracknames.elementAt(e);
            int pos1 = name.lastIndexOf(File.separator);
            int pos2 = name.lastIndexOf(".");
            // The base name runs from after the last separator to before the last '.'.
            String basename = name.substring(pos1+1, pos2);
            String[] namefields = basename.split("-");

            if (namefields.length == 6) {
                String date = namefields[2] + "." + namefields[1] + "." + namefields[0];
                String time = namefields[3] + ":" + namefields[4];
                Calendar d2 = Calendar.getInstance();
                d2.setFirstDayOfWeek(Calendar.MONDAY);
                // Non-numeric name fields make parseInt throw NumberFormatException, which is not
                // caught here.
                d2.set(Integer.parseInt(namefields[0]), Integer.parseInt(namefields[1])-1, Integer.parseInt(namefields[2]));

                Vector<TourEntry> predefinedTours = new Vector<TourEntry>();
                boolean exactMatch = false;
                for (int i = 0; i < tours.size(); i++) {
                    TourEntry entry = tours.elementAt(i);
                    Calendar d1 = Calendar.getInstance();
                    d1.setFirstDayOfWeek(Calendar.MONDAY);
                    d1.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());
                    // A tour with the same date and start time that already has a track means the
                    // file was imported before, so it is counted as ignored.
                    if (entry.date.equals(date) && entry.starttime.equals(time) && (entry.gpstrack != null) && (entry.gpstrack.length() > 0)) {
                        exactMatch = true;
                        break;
                    }
                    if (entry.date.equals(date) && ((entry.gpstrack == null) || (entry.gpstrack.length() == 0))) {
                        predefinedTours.add(entry);
                    }
                    // Relies on the date order to stop once the scan passes the file's day.
                    if (d1.after(d2) && !entry.date.equals(date)) { // min. one day later
                        break;
                    }
                }
                if (exactMatch) {
                    result.numIgn++;
                    continue;
                }
                Track track = null;
                try {
                    track = TrackReader.read(name);
                } catch (Exception ex) {
                    System.err.println("Error reading GPS file: " + name);
                    ex.printStackTrace();
                    track = null;
                }
                if (track == null) {
                    result.numIgn++;
                    continue;
                }
                String path = settings.getDataDirectory();
                // Optionally a subdirectory named after the year. mkdir creates only one directory
                // level.
                if (settings.isCreateDataYearDir()) {
                    path = path + File.separator;
                    path = path + namefields[0];
                }
                File newPath = new File(path);
                if(!newPath.exists())
                	newPath.mkdir();
                path = path + File.separator;
                path = path + basename;
                path = path + ".";
                // The target extension is the configured format when it has exactly three
                // characters, otherwise "tcx".
                if ((settings.getGpstargetformat() != null) && (settings.getGpstargetformat().length() == 3)) {
                	path = path + settings.getGpstargetformat();
                } else {
                	path = path + "tcx";
                }
                if ((settings.getGpsbackupdir() != null) && (settings.getGpsbackupdir().trim().length() > 0)) {
                	String backupDir = settings.getGpsbackupdir().trim();
                	String origPath = settings.getDataDirectory();
                	origPath = origPath + File.separator;
                	origPath = origPath + backupDir;
                    File originalPath = new File(origPath);
                    if(!originalPath.exists())
                    	originalPath.mkdir();
	                // backupDir was trimmed and checked to be non-empty, so charAt on its last
	                // index is valid.
	                if ((backupDir.charAt(backupDir.length()-1) != '/') &&
	                    (backupDir.charAt(backupDir.length()-1) != '\\')) {
	                    origPath = origPath + File.separator; // only once '\'
	                }
                	origPath = origPath + name.substring(pos1+1, name.length()) ;
                    try {
                        Utils.copyFileBinary(name, origPath);
                    } catch (Exception ex) {
                        System.err.println("Error writing GPS Backup file: " + origPath);
                        ex.printStackTrace();
                    }
                }
                try {
                    // "fit" targets get a byte-for-byte copy; every other format is written by
                    // TrackWriter from the parsed track.
                    if ((settings.getGpstargetformat() != null) && (settings.getGpstargetformat().equals("fit"))) { // GPS file FIT Format ?
                        Utils.copyFileBinary(name, path);
                    } else { // convert and write track
                        TrackWriter.write(track, path);
                    }
                } catch (Exception ex) {
                    System.err.println("Error writing GPS file: " + path);
                    ex.printStackTrace();
                    result.numIgn++;
                    continue;
                }
                TourEntryImport tourImport = new TourEntryImport();
                Tour tour = GPSUtils.createTourFromTrack(track, new Locale(settings.getUserLanguage()), settings);
                tourImport.importTrack(track, tour, path, date, time,
                                        settings.getEquipments(), settings.getDefaultEquipment(),
                                        settings.getDefaultTrainArea(), settings.getBikerWeight(),
                                        settings.getAltThreshold());
                boolean updated = false;
                if (predefinedTours.size() > 0) {
                    for (int i = 0; i < predefinedTours.size(); i++) {
                        TourEntry predefinedTour = predefinedTours.elementAt(i);
                        // The first same-day tour without a track whose distance is within
                        // DST_OFFS gets the start time and the relative track path, so no new
                        // entry is created.
                        if (isNear(predefinedTour.dst, tourImport.getEntry().dst, DST_OFFS)) {
                            predefinedTour.starttime = time;
                            predefinedTour.gpstrack = getRelPathName(Utils.extractUniversalAddress(path), settings.getDataDirectory());
                            changeEntry(predefinedTour, predefinedTour);
                            result.numUpd++;
                            updated = true;
                            break;
                        }                    
                    }
                }
                if (!updated) {
                    // Import flag false: new track tours skip the duplicate test, because an exact
                    // match was already ruled out above.
                    if (newEntry(tourImport.getEntry(), false)) {
                        result.numImp++;
                        continue;
                    } else {
                        result.numIgn++;
                        continue;
                    }
                }
            } else {
                System.err.println("Not a valid Garmin tcx filename: " + name);
                result.numIgn++;
                continue;
            }
        }
        if ((result.numUpd < 0) && (result.numImp < 0)) {
            result.okstatus = false;
            return result;
        }
        return result;
    }    
    
    // imports from Palm .pdb file
    public boolean importPDB(String name) {
        int numImp = 0;
        int numIgn = 0;

        CyclistsLog clogDB = new CyclistsLog(local.getBundleStr("clogActivity"));
        int ret = clogDB.readPDB(name);

        if (ret < 0) {
            if (ret == -1) {
                JOptionPane.showMessageDialog(parent, local.getBundleStr("errorClog") + ": " + name, "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(parent, local.getBundleStr("errorNotFound") + ": " + name, "Error", JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
        settings.setImpDir(name);
        for (int j = 0; j < clogDB.entries.size(); j++) {
            CyclLogRecord rec = clogDB.entries.elementAt(j);
            TourEntryImport tourImport = new TourEntryImport();
            tourImport.importPDB(rec, settings.getDefaultActivity(), settings.getDefaultTrainArea(),
                        settings.getBikerWeight());
            if (newEntry(tourImport.getEntry(), true)) {
                numImp++;
            } else {
                numIgn++;
            }
        }
        JOptionPane.showMessageDialog(parent,
                String.valueOf(numImp) + " " + local.getBundleStr("noticeNew1") + "  (" + numIgn + " " + local.getBundleStr("noticeNew2") + ").",
                                                                        "Info", JOptionPane.INFORMATION_MESSAGE);
        return true;
    }

    // imports one TUR entries
    public boolean importHACTur(String name) {
        ImportTours tur = new ImportTours(settings);

        if ((name.lastIndexOf(".cdm") > 0) || (name.lastIndexOf(".CDM") > 0)) {
            tur.readCdm(name);
        } else if ((name.lastIndexOf(".hrm") > 0) || (name.lastIndexOf(".HRM") > 0)) {
            tur.readHrm(name);
        } else if (((name.lastIndexOf(".crp") > 0) || (name.lastIndexOf(".CRP") > 0))) {
            tur.readCrp(name);
        } else if (((name.lastIndexOf(".tur") > 0) || (name.lastIndexOf(".TUR") > 0))) {
            tur.readTur(name);
        } else { // Fugawi
            tur.readFugawi(name);
        }
        Tour tr = tur.getImportAsTour();
        if (tr == null) {
            JOptionPane.showMessageDialog(parent, local.getBundleStr("errorRead") + ": " + name, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String defaultEquip = "";
        TourEntryImport tourImport = new TourEntryImport();
        if (settings.getEquipment().size() > 0) {
            defaultEquip = (settings.getEquipment()).elementAt(0);
        }
        tr.setExportFileName(name);
        tourImport.importHACTur(tr, defaultEquip, settings.getDefaultTrainArea(),
                settings.getEquipments(), areaVal);

        if (newEntry(tourImport.getEntry(), true)) {
            // Only a newly added tour triggers update(), which rebuilds statistics and refreshes
            // views.
            update();
            JOptionPane.showMessageDialog(parent, local.getBundleStr("noticeImported") + ": "
                    + tourImport.getEntry().name + " (" + tourImport.getEntry().date + ")", "Info",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(parent, local.getBundleStr("errorIgnored") + ": "
                    + tourImport.getEntry().name + " (" + tourImport.getEntry().date + ")", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        settings.setImpDir(name);
        return true;
    }

    // imports HAC4 xxx.dat entries
    public boolean importHACDatSerial() {
        graphBarrier = true;
        String name;
        try {
            new JOptionPaneSerialPort(local);
            name = JOptionPaneSerialPort.showInputDialog(null, "Serial Port Chooser", settings.getCcDevSerialPort());
        } catch (Exception e) { // catch all possible exceptions
            JOptionPane.showMessageDialog(parent, local.getBundleStr("errorJavax"), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if ((name != null) && (name.length() != 0)) {
            return importHACDat(name);
        } else {
            return false;
        }
    }

    // imports HAC4 xxx.dat entries
    public boolean importHACDat(String name) {
        graphBarrier = true;
        try {
            byteData = new byte[settings.getCcDevice().getRawDataSize()];
            ReadCCDevice reader = new ReadCCDevice(parent, settings.getCcDevName(), name,
                    byteData, new Locale(settings.getUserLanguage()));
            reader.start();
        }
        catch (Exception e) { // catch possible exceptions
            JOptionPane.showMessageDialog(parent, local.getBundleStr("errorNoCCDevice") + ": " + e, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    
    /**
     * With a DataManager, its selected tours are imported. Otherwise byteData is decoded with the
     * first configured equipment (or an "Unknown" one) and the biker's weight and height. Any
     * exception is shown to the user and returns false.
     */
    public boolean importCCDevice(DataManager cdm) {
        if (cdm != null) {
            return transformHACDat(cdm.getSelectedTours());
        }
        try {
            EquipData bike = new EquipData("Unknown");
            if (settings.getEquipment().size() > 0) {  //select first active bike
                bike = settings.getEquipment(settings.getEquipment().elementAt(0));
            }
            CCDeviceHandler devCC = new CCDeviceHandler(settings);
            devCC.setBike(bike.getData());
            devCC.setBikerValues(settings.getBikerWeight(), settings.getBikerHeight());
            devCC.setCCData(byteData);

            LinkedHashMap ccSettings = devCC.getCCSettings();
            Iterator sIt = ccSettings.keySet().iterator();
            while (sIt.hasNext()) {
                String key = sIt.next().toString();
                CCSetting setting = (CCSetting)ccSettings.get(key);
            }
            devCC.scanCCData();
            return transformHACDat(devCC.getCCTours());
        } catch (Exception x) {
            x.printStackTrace();
            String msg = x.getClass().getName() + ": " + x.getMessage();
            System.err.println(msg);
            JOptionPane.showMessageDialog(parent, "Error: " + x, "Error", JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }
    
    /**
     * Turns device tours into entries. Each gets the first configured equipment or "Mountainbike",
     * and area slot 2, so areaVal needs at least three names. Counts are shown in an info box, and
     * graphBarrier is cleared at the end.
     */
    public boolean transformHACDat(Vector newEntries) {
        Tour t;
        int ret;
        int numImp = 0;
        int numIgn = 0;    
        boolean updateProfilOnly = false;

        // Profile-only mode is switched on only when the configured first name, a last-name
        // fragment and the birthday match fixed values.
        if (settings.getBikerFirstname().equals("Max") && (settings.getBikerLastname().indexOf("stermann") > 0) &&
            settings.getBikerBirthday().equals("01.01.1970")) { // profile update mode for one specific biker
            updateProfilOnly = true;
        }

        for (int j = 0; j < newEntries.size(); j++) {
            t = (Tour)newEntries.elementAt(j);

            TourEntryImport tourImport = new TourEntryImport();
            String equipDef = "Mountainbike";

            if (settings.getEquipment().size() > 0) {
                equipDef = (settings.getEquipment()).elementAt(0);
            }

            ret = tourImport.importHACDat(t, equipDef, areaVal[2], settings.getEquipments(), areaVal);
            // When the first recorded point has a non-zero latitude and a .cdm profile has no
            // track link yet, the profile file is also linked as the GPS track.
            if ((t.getDataSet().size() > 0) && (t.getDataSet().elementAt(0).getLat() != 0.0)) {
                if ((tourImport.getEntry().profile.lastIndexOf(".cdm") > 0)
                     && ((tourImport.getEntry().gpstrack == null) || (tourImport.getEntry().gpstrack.length() == 0))) { // track onboard
                    tourImport.getEntry().gpstrack = getRelPathName(tourImport.getEntry().profile,
                                                                            settings.getDataDirectory());
                }
            }
            // A result of 1 counts as ignored; results above 1 are skipped without counting.
            // Results of 0 or below are added.
            if (ret >= 1) {
                if (ret == 1) {
                    numIgn++;
                }
            } else {
                // In profile-only mode the exported file is first offered to updateProfil. A new
                // entry is added only if no existing tour matches.
                if (updateProfilOnly && (ret == 0) &&
                    (t.getExportFileName() != null) && (t.getExportFileName().length() > 0)) {
                    tourImport.getEntry().profile = getRelPathName(Utils.extractUniversalAddress(t.getExportFileName()),
                                                                        settings.getDataDirectory());
                    if (updateProfil(tourImport.getEntry())) { // update entry
                        numImp++;
                        continue;
                    }
                }
                if (newEntry(tourImport.getEntry(), true)) {
                    numImp++;
                } else {
                    numIgn++;
                }
            }
        }
        if (updateProfilOnly) {
            InfoBox info = new InfoBox();
            info.setParent(DalvaTec.getFrame());
            info.showInfoBox(String.valueOf(numImp) + " " + local.getBundleStr("noticeUpdate6") + "  (" + numIgn + " " + local.getBundleStr("noticeUpdate7"));
        } else {
            InfoBox info = new InfoBox();
            info.setParent(DalvaTec.getFrame());
            info.showInfoBox(String.valueOf(numImp) + " " + local.getBundleStr("noticeNew1") + " (" + numIgn + " " + local.getBundleStr("noticeNew2") + ")");
        }
        graphBarrier = false;
        return true;
    }
    
    // imports Galerie entries
    private void migrateGalerie(String clname) {
        int pos1 = clname.indexOf(settings.getDataDirectory());
        int pos2 = clname.indexOf("template.xml");
        if ((pos1 >= 0) && (pos2 >= 0)) {
            String dirname = clname.substring(0, pos2);
            // Path of the gallery folder relative to the data directory, without its trailing
            // separator.
            String basename = clname.substring(settings.getDataDirectory().length()+1, pos2-1);
            System.err.println("dirname: " + dirname);
            System.err.println("basename: " + basename);
            try {
                File dir = new File(dirname);
                if (!dir.isDirectory())
                    throw new IOException("Ung\ufffdltiges Verzeichnis: " + dirname);
 
                String[] names = dir.list();

                for (int i=0; i < names.length; i++) {
                    File f = new File(dir, names[i]);
                    if (f.isDirectory()) {
                        String[] xmlnames = f.list();
                        int uc1 = names[i].indexOf("_");
                        int uc2 = names[i].lastIndexOf("_");
                        if ((uc1 >= 0) && (uc2 >= 0)) {                            
                            String date = names[i].substring(uc2+1, names[i].length()) + "."
                                    + names[i].substring(uc1+1, uc2) + "." + names[i].substring(0, uc1);
                            boolean xmlFound = false;
                            boolean entryFound = false;

                            for (int j=0; j < xmlnames.length; j++) {
                                if ((xmlnames[j].indexOf(".xml") > 0) || (xmlnames[j].indexOf(".XML") > 0)) { //collateral xml file ?
                                    xmlFound = true;
            	                    String filename = basename + File.separator + names[i]+ File.separator +xmlnames[j];

                                    for (int z = 0; z < tours.size(); z++) {
                                        TourEntry entry = tours.elementAt(z);
                                        if (entry.date.equals(date)) {
                                            if ((entry.text != null) && (entry.text.length() > 0)) {
                                                System.out.println("  replace old text: " + entry.text);
                                            }
                                            entry.text = filename;
                                            // Re-registers the collateral entry so the new text
                                            // link is saved.
                                            changeEntry(entry, entry);
                                            entryFound = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            if (!xmlFound) {
                                System.out.println("   Error: no xml file found!  ");
                            } else if (!entryFound) {
                                System.out.println("   Error: no Tour entry found!  ");
                            }
                        } else {
                            System.err.println("Skip Invalid Directory: " + names[i]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.err.println("Invalid Import File: " + clname);
        }
    }

    // calls parent.changeView
    public void changeView(String year, String cmd) {
        parent.changeView(year, cmd);
    }

    // create Weekly array (first week begins Monday)
    private void getKWDST() {
        int traceEntry = Trace.entry(2, "TourLogsData.getKWDST()", "");
        bestperf.setMaxKWt(0);  // set to min
        bestperf.maxKmKW = 0;
        bestperf.maxHmKW = 0;
        bestperf.kmWeek = 0;
        bestperf.hmWeek = 0;
        
		String actKmYear = "";
		String actHmYear = "";
        float actKmKW = 0;
        int actHmKW = 0;
        int lastKW = -1;
        int lastYear = 0;
        int actYear = 0;
        int actMonth = 0;
		int actKW = 0;
		int todayKW = getTodayDate().get(Calendar.WEEK_OF_YEAR);
		int todayMonth = getTodayDate().get(Calendar.MONTH) + 1;			
		
        for (int i=0; i < tours.size(); i++) {
            TourEntry tmpEntry = tours.elementAt(i);
            if ((showActivity(tmpEntry.activity)) && (showCategory(tmpEntry.category))) {
                Calendar actCal = Calendar.getInstance(Locale.GERMANY);
                actCal.setMinimalDaysInFirstWeek(4);
                actCal.setFirstDayOfWeek(Calendar.MONDAY);
                actCal.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt()-1, tmpEntry.getDayInt());
                float actVal = tmpEntry.getTmValue();
                // actYear is still 0 on the first tour, so lastYear stays 0 and the first tour
                // always opens a new week with empty sums.
                if (lastYear == 0) {
                    lastYear = actYear; // init first week
                }
                actYear = tmpEntry.getYearInt();
                actMonth = tmpEntry.getMonthInt();
                actKW = actCal.get(Calendar.WEEK_OF_YEAR);

                // A new week starts when the year or week number changes, except when the week
                // number is the same and the tour is in January of the next year. Example: Tue
                // 29.12.2020 and Sat 02.01.2021 are both in week 53, so their sums are combined.
                if (((actYear != lastYear) || (actKW != lastKW)) && // same year or new kW
                     !((actKW == lastKW) && (actYear == lastYear + 1) && (actMonth == 1)) ) { // correct shift to new year
                    if (actKmKW > bestperf.maxKmKW) {
                        bestperf.maxKmKW = actKmKW;
                        kmValues[BestValue.Week.value()] = actKmYear;
                    }
                    if (actHmKW > bestperf.maxHmKW) {
                        bestperf.maxHmKW = actHmKW;
                        hmValues[BestValue.Week.value()] = actHmYear;
                    }
                    actKmKW = 0;
                    actHmKW = 0;
                    lastKW = actKW;
                    lastYear = actYear;
                }
                actKmKW += tmpEntry.dst;
                actKmYear = tmpEntry.date;
                actHmKW += tmpEntry.hm;
                actHmYear = tmpEntry.date;
                // A tour counts toward the current week when its week number equals today's and it
                // is in today's year. It also counts when it is from December of the previous year
                // and today is in January.
                if ((actKW == todayKW) &&
					((actYear == Integer.parseInt(getTodayYear())) || 
					(((actYear + 1) == Integer.parseInt(getTodayYear())) && (actMonth == 12) && (todayMonth == 1)))) {
					bestperf.kmWeek += tmpEntry.dst;
					bestperf.hmWeek += tmpEntry.hm;
				}					
					
                // Remaps the week into kwdst slots: January days in a week above 5 use slot 0,
                // December days in week 1 use slot 53.
                if (tmpEntry.getMonthInt() == 1 && actKW > 5) {
                    actKW = 0;
                }
                if (tmpEntry.getMonthInt() == 12 && actKW == 1) {
                    actKW = 53;
                }				

                if (tmpEntry.getYear().equals(getTodayYear())) { // calculate training plan
                    kwdst[actKW].set(tmpEntry.trainevent, actVal);
                    // Raises the chart maximum in steps of 4 until the week's total divided by 60
                    // is at most the maximum minus 1. Example: total 600 gives 10, so maxKWt goes
                    // 0, 4, 8, 12 and stops at 12.
                    while (kwdst[actKW].total/60.0f > bestperf.getMaxKWt()-1) {
                        bestperf.setMaxKWt(bestperf.getMaxKWt()+4);
                    }
                }				
            }	
        }
        // The last open week is never closed inside the loop, so it is compared here.
        if (actKmKW > bestperf.maxKmKW) {
            bestperf.maxKmKW = actKmKW;
            kmValues[BestValue.Week.value()] = actKmYear;
        }
        if (actHmKW > bestperf.maxHmKW) {
            bestperf.maxHmKW = actHmKW;
            hmValues[BestValue.Week.value()] = actHmYear;
        }
        Trace.exit(traceEntry);
    }

    // creates all statistical values
    public void createStatistic() {
        int traceEntry = Trace.entry(2, "TourLogsData.createStatistic()", "");
        graphBarrier = true;

        updateVectors();
        for (int i = 0; i < 5; i++) {
            kmValues[i] = "";
            hmValues[i] = "";
            mxValues[i] = "";
        }
        TourLogsData.bestperf.resetValues();
        TourLogsData.bestperf.maxKmYear = 0;
        TourLogsData.bestperf.maxKmMon = 0;
        TourLogsData.bestperf.maxHmYear = 0;
        TourLogsData.bestperf.maxHmMon = 0;
        
        for (int i = 0; i < years.size(); i++) {
            String actYear = years.elementAt(i);
            kms[i] = new Vector<Float>(12);
            hms[i] = new Vector<Integer>(12);
            tms[i] = new Vector<Integer>(12);
            numTs[i] = new Vector<Integer>(12);
            float kmYear = 0;
            int hmYear = 0;
            int tmYear = 0;

            for (int m = 1; m <= 12; m++) {
                int num =  getNumTours(m, Integer.parseInt(actYear));
                float kmMonth = getKM(m, Integer.parseInt(actYear));
                // Must run once per month and year index after updateVectors, because it counts
                // tours with climb into hmsnum.
                int hmMonth = getHM(m, Integer.parseInt(actYear), i);
                int tmMonth = getTM(m, Integer.parseInt(actYear));

                kmYear += kmMonth;
                hmYear += hmMonth;
                tmYear += tmMonth;

                if (kmMonth > TourLogsData.bestperf.maxKmMon) {
                    TourLogsData.bestperf.maxKmMon = kmMonth;
                    kmValues[BestValue.Month.value()] = getLastDate(m, Integer.parseInt(actYear));
                }
                if (hmMonth > TourLogsData.bestperf.maxHmMon) {
                    TourLogsData.bestperf.maxHmMon = hmMonth;
                    hmValues[BestValue.Month.value()] = getLastDate(m, Integer.parseInt(actYear));
                }
                kms[i].addElement(new Float(kmMonth));
                hms[i].addElement(new Integer(hmMonth));
                tms[i].addElement(new Integer(tmMonth));
                numTs[i].addElement(new Integer(num));
            }
            if (kmYear > TourLogsData.bestperf.maxKmYear) {
                TourLogsData.bestperf.maxKmYear = kmYear;
                // The record date for a year is the last tour date of that year.
                kmValues[BestValue.Year.value()] = getLastDate(12, Integer.parseInt(actYear));
            }
            if (hmYear > TourLogsData.bestperf.maxHmYear) {
                TourLogsData.bestperf.maxHmYear = hmYear;
                hmValues[BestValue.Year.value()] = getLastDate(12, Integer.parseInt(actYear));
            }
        }
        for (int i = 0; i < 55; i++) {
            kwdst[i] = new TrainData();
        }
        getKWDST();

        TourLogsData.bestperf.resetValues();
        
        // Calendar.MONTH is 0-based, hence the month+1 comparison below.
        int year = getTodayDate().get(Calendar.YEAR);
        int month = getTodayDate().get(Calendar.MONTH);
        actualNumber = 0;
        // For type 1 the smallest getAVS2 is searched, so the record starts at 1000.
        if (getActAVSType() == 1) {
            TourLogsData.bestperf.maxAvs = 1000;
        }

        for (int j = 0; j < tours.size(); j++) {
            TourEntry tmpEntry = tours.elementAt(j);
            if ((showActivity(tmpEntry.activity)) && (showCategory(tmpEntry.category))) {
                if (tmpEntry.heartrate > TourLogsData.bestperf.maxHF) {
                    TourLogsData.bestperf.maxHF = tmpEntry.heartrate;
                    mxValues[BestValue.Pulse.value()] = tmpEntry.date;
                }
                if (tmpEntry.dst > TourLogsData.bestperf.kmMax) {
                    TourLogsData.bestperf.kmMax = tmpEntry.dst;
                    kmValues[BestValue.Unit.value()] = tmpEntry.date;
                }
                if (tmpEntry.hm > TourLogsData.bestperf.hmMax) {
                    TourLogsData.bestperf.hmMax = tmpEntry.hm;
                    hmValues[BestValue.Unit.value()] = tmpEntry.date;
                }
                if (tmpEntry.getTmSecValue() > TourLogsData.bestperf.maxTm) {
                    TourLogsData.bestperf.maxTm = tmpEntry.getTmSecValue();
                    mxValues[BestValue.TM.value()] = tmpEntry.date;
                }
                if (getActAVSType() == 0) {
                    if (tmpEntry.getAVS() > TourLogsData.bestperf.maxAvs) {
                        TourLogsData.bestperf.maxAvs = tmpEntry.getAVS();
                        mxValues[BestValue.AVS.value()] = tmpEntry.date;
                    }
                } else {
                    if (tmpEntry.getAVS2() < TourLogsData.bestperf.maxAvs) {
                        TourLogsData.bestperf.maxAvs = tmpEntry.getAVS2();
                        mxValues[BestValue.AVS.value()] = tmpEntry.date;
                    }						
                }
                TourLogsData.bestperf.kmInsg = TourLogsData.bestperf.kmInsg + tmpEntry.dst;
                TourLogsData.bestperf.hmInsg = TourLogsData.bestperf.hmInsg + tmpEntry.hm;
                if (tmpEntry.maxSpeed > TourLogsData.bestperf.maxSpeed) {
                    TourLogsData.bestperf.maxSpeed = tmpEntry.maxSpeed;
                    mxValues[BestValue.SPD.value()] = tmpEntry.date;
                }
                if (tmpEntry.maxhm > TourLogsData.bestperf.maxMnt) {
                    TourLogsData.bestperf.maxMnt = tmpEntry.maxhm;
                    mxValues[BestValue.Mountain.value()] = tmpEntry.date;
                }
                if (tmpEntry.getYearInt() == year) {
                    actualNumber++;
                    TourLogsData.bestperf.kmYear += tmpEntry.dst;
                    TourLogsData.bestperf.hmYear += tmpEntry.hm;
                    if (tmpEntry.getMonthInt() == month+1) {
                        TourLogsData.bestperf.hmMonth += tmpEntry.hm;
                        TourLogsData.bestperf.kmMonth += tmpEntry.dst;
                    }
                }
            }
        }		
	
        for (int j = 0; j < years.size(); j++) {
            float km = 0;
            int hm = 0;
            int num = 0;
            for (int k = 0; k < kms[j].size(); k++) {
                Float val = kms[j].elementAt(k);
                km = km + val.floatValue();
            }
            for (int h = 0; h < hms[j].size(); h++) {
                Integer val = hms[j].elementAt(h);
                hm = hm + val.intValue();
            }
            for (int v = 0; v < numTs[j].size(); v++) {
                Integer val = numTs[j].elementAt(v);
                num = num + val.intValue();
            }
            if (num > 0) {
                // Average distance per tour of the year, using all filtered tours as the divisor.
                float tmpAVkm = km/num;
                if (tmpAVkm > TourLogsData.bestperf.avKm) {
                    TourLogsData.bestperf.avKm = tmpAVkm;
                    kmValues[BestValue.AV.value()] = getLastDate(12, Integer.parseInt(years.elementAt(j)));
                }
            }
            if (hmsnum[j] > 0) {
                // Both operands are ints, so the average is truncated. Example: 1000 m over 3
                // tours with climb gives 333.
                float tmpAVhm = hm/hmsnum[j];
                if (tmpAVhm > TourLogsData.bestperf.avHm) {
                    TourLogsData.bestperf.avHm = tmpAVhm;
                    hmValues[BestValue.AV.value()] = getLastDate(12, Integer.parseInt(years.elementAt(j)));
                }
            }
        }
        graphBarrier = false;
        fireStateChanged();
        Trace.exit(traceEntry);
    }

    // gets all Tours for one Day
    public String[] getTourEntries(Calendar date) {
        String result = "";

        for (TourEntry tmpEntry : tours) {
            if ((!showActivity(tmpEntry.activity)) || (!showCategory(tmpEntry.category))) {
                continue;
            }
            if (tmpEntry.getYearInt() == date.get(Calendar.YEAR)
                    && tmpEntry.getMonthInt() == (date.get(Calendar.MONTH) + 1)
                    && tmpEntry.getDayInt() == date.get(Calendar.DATE)) {
                result = result + tmpEntry.getName() + ":"
				                + tmpEntry.profile + ":"
				                + tmpEntry.gpstrack + ";";
            }
            if ((tmpEntry.getYearInt() > date.get(Calendar.YEAR))
                    || ((tmpEntry.getYearInt() == date.get(Calendar.YEAR))
                    && (tmpEntry.getMonthInt() > date.get(Calendar.MONTH) + 1))) { // entries are sorted by date
                break;
            }
        }
        return result.split(";");
    }

    // gets a one Day sumary
    public String getTourEntriesSummary(Calendar date) {
        double km = 0;
        int hm = 0;

        for (TourEntry tmpEntry : tours) {
            if ((!showActivity(tmpEntry.activity)) || (!showCategory(tmpEntry.category))) {
                continue;
            }
            if (tmpEntry.getYearInt() == date.get(Calendar.YEAR)
                    && tmpEntry.getMonthInt() == (date.get(Calendar.MONTH) + 1)
                    && tmpEntry.getDayInt() == date.get(Calendar.DATE)) {
                km += tmpEntry.dst;
                hm += tmpEntry.hm;
            }
            if ((tmpEntry.getYearInt() > date.get(Calendar.YEAR))
                    || ((tmpEntry.getYearInt() == date.get(Calendar.YEAR))
                    && (tmpEntry.getMonthInt() > date.get(Calendar.MONTH) + 1))) { //entries are sorted by date
                break;
            }
        }
        if (km == 0) {
            return null;
        } else {
            return String.valueOf((int) km) + " km " + String.valueOf(hm) + " hm";
        }
    }

    // gets the Tour for one Day
    public String[] getTourByDate(Calendar date) {
        String[] result = new String[3];
        result[0] = "";
        result[1] = "";
        result[2] = "";
        double km = 0;
        int hm = 0;

        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = tours.elementAt(i);
            if ((showActivity(tmpEntry.activity)) && (showCategory(tmpEntry.category))) {
                if (tmpEntry.getYearInt() == date.get(Calendar.YEAR)
                        && tmpEntry.getMonthInt() == (date.get(Calendar.MONTH) + 1)
                        && tmpEntry.getDayInt() == date.get(Calendar.DATE)) {
                    km += tmpEntry.dst;
                    hm += tmpEntry.hm;
                    if (tmpEntry.profile != null && tmpEntry.profile.length() > 0) {
                        result[0] = tmpEntry.profile;
                    } else if (tmpEntry.gpstrack != null && tmpEntry.gpstrack.length() > 0) {
                        result[0] = tmpEntry.gpstrack;
                    } else {
                        result[0] = "noProfile";
                    }
                    result[1] = tmpEntry.getName();
                }
                if ((tmpEntry.getYearInt() > date.get(Calendar.YEAR))
                        || ((tmpEntry.getYearInt() == date.get(Calendar.YEAR))
                        && (tmpEntry.getMonthInt() > date.get(Calendar.MONTH) + 1))) {
                    break; // entries are sorted by date
                }
            }
        }
        if (km > 0) {
            result[2] = String.valueOf((int) km) + " km " + String.valueOf(hm) + " hm";
        }
        return result;
    }

    // Warning if active Maintenance MUST Action
    public boolean checkMaintenanceAlarms(Maintenance maintenance) {
        int traceEntry = Trace.entry(3, "TourLogsData.checkAlarms()", "");
        String initDate = "01.01.1900"; // initialise not existing entry

        // This local copy takes the current moment at call time, unlike the todayDate field fixed
        // at construction.
        Calendar todayDate = Calendar.getInstance(Locale.GERMANY);
        todayDate.setFirstDayOfWeek(Calendar.MONDAY);

        for (MaintenanceData m : maintenance.entries) {
            if (m.getType() == 1) {
                Trace.entry(3, "checkAlarms", "check for " + m.equip);
                if ((m.getYearInt() < todayDate.get(Calendar.YEAR))
                        || ((m.getYearInt() == todayDate.get(Calendar.YEAR)) && (m.getMonthInt() < todayDate.get(Calendar.MONTH) + 1))
                        || ((m.getYearInt() == todayDate.get(Calendar.YEAR)) && (m.getMonthInt() == todayDate.get(Calendar.MONTH) + 1) && (m.getDayInt() <= todayDate.get(Calendar.DAY_OF_MONTH))) ) {
                    MtnLogEntry res = summaryLastMaintenanceEntry(maintenance, m, initDate, "-");
                    if (m.getDistance() <= res.getDst()) {
                        Trace.exit(traceEntry);
                        return true;
                    }
                }
            }
        }
        Trace.exit(traceEntry);
        return false;
    }

    // summary of maintenance
    public Vector<MtnLogEntry> summaryMaintenance(Maintenance maintenance, MaintenanceData mtnData, String initDate, String wildcardTok) {
        int traceEntry = Trace.entry(2, "TourLogsData.summaryMaintenance()", "");
        MaintenanceData initEntry;
        Vector<MtnLogEntry> resultTable = new Vector<MtnLogEntry>();
        MtnLogEntry log;

        initEntry = new MaintenanceData(mtnData); // clone
        initEntry.date = initDate;
        initEntry.comment = local.getBundleStr("maintenanceOrig");
        MtnLogEntry last = new MtnLogEntry(initEntry);
        resultTable.addElement(last);

        for (MaintenanceData entry : maintenance.entries) {
            if (entry.getType() == 1) {
                continue;
            }
            if (entry.equip.equals(mtnData.equip) && entry.reason.equals(mtnData.reason)) {
                log = new MtnLogEntry(entry);
                last.setEndDate(log.getFrom());
                last = log;
                log.setInitEntry(false);
                resultTable.addElement(log);
            }
        }

        for (int j = 0; j < tours.size(); j++) {
            TourEntry tmpEntry = tours.elementAt(j);
            // A tour matches when its equipment's resolved name equals the maintenance equipment,
            // or when the maintenance equipment equals wildcardTok, which matches every tour.
            if (mtnData.equip.equals(settings.getName(tmpEntry.equipment)) || mtnData.equip.equals(wildcardTok)) {
                Calendar tmpdate = Calendar.getInstance();
                tmpdate.setFirstDayOfWeek(Calendar.MONDAY);
                tmpdate.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt() - 1, tmpEntry.getDayInt());

                for (int z = 0; z < resultTable.size(); z++) {
                    MtnLogEntry l = resultTable.elementAt(z);
                    if (tmpdate.after(l.getFrom()) && (l.getTo().after(tmpdate) || tmpdate.equals(l.getTo()))) {
                        resultTable.elementAt(z).addValues(tmpEntry.dst, tmpEntry.hm, (int) tmpEntry.getTmSecValue());
                        if (l.getDate().equals(initDate)) {
                            resultTable.elementAt(z).setFrom(tmpdate);
                            resultTable.elementAt(z).setDate(tmpEntry.date);
                            resultTable.elementAt(z).calcDays();
                        }
                        break;
                    }
                }
            }
        }
        Trace.exit(traceEntry);
        return resultTable;
    }

    // summary of the last maintenance
    public MtnLogEntry summaryLastMaintenanceEntry(Maintenance maintenance, MaintenanceData mtnData, String initDate, String wildcardTok) {
        int traceEntry = Trace.entry(2, "TourLogsData.summaryLastMaintenanceEntry()", "");
        MaintenanceData initEntry;

        initEntry = new MaintenanceData(mtnData); // clone
        initEntry.date = initDate;
        initEntry.comment = local.getBundleStr("maintenanceOrig");
        MtnLogEntry result = new MtnLogEntry(initEntry);

        for (MaintenanceData entry : maintenance.entries) {
            if (entry.getType() == 1) {
                continue;
            }
            if (entry.equip.equals(mtnData.equip) && entry.reason.equals(mtnData.reason)) {
                MtnLogEntry log = new MtnLogEntry(entry);
                if (log.getFrom().after(result.getFrom())) {
                    result = log;
                }
                result.setInitEntry(false);
            }
        }

        for (int j = 0; j < tours.size(); j++) {
            TourEntry tmpEntry = tours.elementAt(j);
            if (mtnData.equip.equals(settings.getName(tmpEntry.equipment)) || mtnData.equip.equals(wildcardTok)) {
                Calendar tmpdate = Calendar.getInstance();
                tmpdate.setFirstDayOfWeek(Calendar.MONDAY);
                tmpdate.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt() - 1, tmpEntry.getDayInt());

                if (tmpdate.after(result.getFrom()) && (result.getTo().after(tmpdate) || tmpdate.equals(result.getTo()))) {
                    result.addValues(tmpEntry.dst, tmpEntry.hm, (int) tmpEntry.getTmSecValue());
                    if (result.getDate().equals(initDate)) {          // initial entry ?
                        result.setFrom(tmpdate);    // set to first Tour
                        result.setDate(tmpEntry.date);
                    }
                }
            }
        }
        Trace.exit(traceEntry);
        return result;
    }

    // sums training hours per train area
    public float[] getTrainAreaSummary(String activity, Calendar startDate, Calendar endDate) {
        // Map for all TrainArea values
        float[] hrsI = {0, 0, 0, 0, 0, 0, 0};
        for (int j = 0; j < tours.size(); j++) {
            TourEntry te = tours.elementAt(j);
            Calendar d = Calendar.getInstance();
            d.setFirstDayOfWeek(Calendar.MONDAY);
            d.setMinimalDaysInFirstWeek(4);
            d.set(te.getYearInt(), te.getMonthInt() - 1, te.getDayInt());
            if (d.after(startDate) && d.before(endDate)) {
                if ((activity.length() == 0) || activity.equals(te.activity)) {
                    for (int x = 0; x < getAreaValSize(); x++) {
                        if (te.trainevent.equals(getAreaVal()[x])) {
                            hrsI[x] = hrsI[x] + (te.getTmValue() / 60);
                        }
                    }
                }
            } else if (d.after(endDate)) {
                return hrsI;
            }
        }
        return hrsI;
    }

    // saves Maintenance entries
    public void saveMaintenanceEntries(String filename) {
        maintenance.saveMaintenance(filename, maintenance.entries);
    }

    // synchronizes local and remote .mtn file
    public boolean syncMaintenanceFiles(String filename) {
        int numberNewEntries = 0;
        int numberRemote = 0;
        int numberLocal = 0;

        List<MaintenanceData> remoteEntries = maintenance.readMaintenance(filename);

        if (remoteEntries != null) {
            numberRemote = remoteEntries.size();
            numberLocal = maintenance.entries.size();

            for (MaintenanceData remoteEntry : remoteEntries) {
                boolean avail = false;

                for (MaintenanceData entry : maintenance.entries) {
                    if (remoteEntry.isEqual(entry)) {
                        avail = true;
                        break;
                    }
                }
                if (!avail) {
                    numberNewEntries++;
                    Calendar d1;
                    Calendar d2;

                    d2 = Calendar.getInstance();
                    d2.setFirstDayOfWeek(Calendar.MONDAY);
                    d2.set(remoteEntry.getYearInt(), remoteEntry.getMonthInt()-1, remoteEntry.getDayInt());
                    boolean inserted = false;
                    for (int i=0; i < maintenance.entries.size(); i++) {
                        MaintenanceData tentry = maintenance.entries.get(i);

                        d1 = Calendar.getInstance();
                        d1.setFirstDayOfWeek(Calendar.MONDAY);
                        d1.set(tentry.getYearInt(), tentry.getMonthInt()-1, tentry.getDayInt());
                        if (d1.after(d2)) {
                            maintenance.entries.add(i, remoteEntry);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) {
                        maintenance.entries.add(remoteEntry);
                    }
                }
            }
        }
        maintenance.saveMaintenance();
        if ((numberRemote == numberLocal) && (numberNewEntries == 0)) {
            return false;
        } else {
            return true;
        }
    }
	
    // gets the TrainData for the given date 
    public TrainData getTrainData(String activityFilter, String areaFilter, int lastJ, Calendar date) {
        TrainData result = new TrainData();
        boolean oneHit = false;

        for (int j = lastJ; j < tours.size(); j++) {
            TourEntry tmpEntry = tours.elementAt(j);
            if (activityFilter.length() == 0 || activityFilter.equals(tmpEntry.activity)) {
                Calendar d = Calendar.getInstance();
                d.setFirstDayOfWeek(Calendar.MONDAY);
                d.setMinimalDaysInFirstWeek(4);
                d.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt() - 1, tmpEntry.getDayInt());
                if (d.get(Calendar.WEEK_OF_YEAR) == date.get(Calendar.WEEK_OF_YEAR) &&
                        (d.getWeekYear() == date.getWeekYear()
                        || (d.get(Calendar.WEEK_OF_YEAR) > 50
                        && d.get(Calendar.MONTH) < 1
                        && d.get(Calendar.YEAR) == (date.get(Calendar.YEAR) + 1)))) {
                    for (int z = 0; z < getAreaValSize(); z++) {
                        String actArea = getAreaVal()[z];
                        if (actArea.equals(tmpEntry.trainevent) && (areaFilter.length() == 0 || areaFilter.equals(actArea))) {
                            result.set(actArea, tmpEntry.getTmValue());
                        }
                    }
                    oneHit = true;
                } else {
                    if (oneHit) {
                        result.index = j; // continue position for the next week
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Unfiltered size, unlike getNumTours().
     */
    public int getTotalNumTours() {
        return tours.size();
    }

    public Calendar getTodayDate() {
        return todayDate;
    }

    public void setTodayDate(Calendar todayDate) {
        this.todayDate = todayDate;
    }

    public String getTodayYear() {
        return todayYear;
    }

    public void setTodayYear(String todayYear) {
        this.todayYear = todayYear;
    }

    /**
     * Returns the live array, so changes by the caller affect all area lookups.
     */
    public String[] getAreaVal() {
        return areaVal;
    }

    /**
     * Guards a null array so loops over areas run zero times.
     */
    public int getAreaValSize() {
        if (areaVal == null) {
            return 0;
        } else {
            return areaVal.length;
        }
    }

    public void setAreaVal(String[] areaVal) {
        this.areaVal = areaVal;
    }

    /**
     * Returns the live vector. Changes by the caller affect checkYear and how updateVectors sizes
     * the per-year arrays.
     */
    public Vector<String> getYears() {
        return years;
    }

    public int getYearsSize() {
        if (years == null) {
            return 0;
        } else {
            return years.size();
        }
    }

    public void setYears(Vector<String> years) {
        this.years = years;
    }

    /**
     * Indexed by year position in years, then month minus 1. Filled only by createStatistic.
     */
    public Vector<Float>[] getKms() {
        return kms;
    }

    public void setKms(Vector<Float>[] kms) {
        this.kms = kms;
    }

    public Vector<Integer>[] getHms() {
        return hms;
    }

    public void setHms(Vector<Integer>[] hms) {
        this.hms = hms;
    }

    public void setNumTs(Vector<Integer>[] numTs) {
        this.numTs = numTs;
    }

    public Vector<Integer>[] getNumTs() {
        return numTs;
    }

    public Vector<Integer>[] getTms() {
        return tms;
    }

    public void setTms(Vector<Integer>[] tms) {
        this.tms = tms;
    }

    /**
     * Five record dates indexed by the first group of BestValue constants.
     */
    public String[] getKmValues() {
        return kmValues;
    }

    public void setKmValues(String[] kmValues) {
        this.kmValues = kmValues;
    }

    public String[] getHmValues() {
        return hmValues;
    }

    public void setHmValues(String[] hmValues) {
        this.hmValues = hmValues;
    }

    /**
     * Five record dates indexed by the second group of BestValue constants.
     */
    public String[] getMxValues() {
        return mxValues;
    }

    public void setMxValues(String[] mxValues) {
        this.mxValues = mxValues;
    }

    public BestPerfData getBestperf() {
        return bestperf;
    }

    /**
     * Valid only after createStatistic has run.
     */
    public int getActualNumber() {
        return actualNumber;
    }

    public TrainPlanModel getTrainModel() {
        return trainModel;
    }

    public void setTrainModel(TrainPlanModel trainModel) {
        this.trainModel = trainModel;
    }

    public Map<String, Boolean> getActCategories() {
        return actCategories;
    }

    /**
     * Comma-separated names of the selected categories. HashMap order is not defined, so the order
     * can vary.
     */
    public String getSelectedCategories() {
        String str = "";
        for (String key : actCategories.keySet()) {
            if (actCategories.get(key)) {
                if (str.length() > 0) {
                    str = str + ",";
                }
                str = str + key;
            }
        }
        return str;
    }	

    /**
     * Returns the profile links that contain ".tur" or ".TUR" after the first character, made
     * relative to the data directory, in log order.
     */
    @Override
    public List<String> getProfiles() {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < tours.size(); i++) {
            TourEntry tmpEntry = tours.elementAt(i);
            if ((tmpEntry.profile != null) && (tmpEntry.profile.length() > 0) && (tmpEntry.profile != tmpEntry.gpstrack) && ((tmpEntry.profile.indexOf(".tur") > 0) || (tmpEntry.profile.indexOf(".TUR") > 0))) {
                result.add(getRelPathName(tmpEntry.profile, settings.getDataDirectory()));
            }
        }
        return result;
    }    
}

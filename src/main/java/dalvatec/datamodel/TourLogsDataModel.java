/*
 * Declares the operations of the tour-log store: statistics by year, month and KW, lookups by
 * date, adding, changing and deleting entries, imports and exports, maintenance summaries,
 * training data and filtered unit queries. Two groups of int constants give codes: D_ values
 * number five kinds of data and TYPE_ values four groupings, both counted from zero. Listeners
 * register and unregister through the change-listener methods, and fireStateChanged is the
 * notification entry point. Entries are exchanged as TourEntry objects and looked up by Integer
 * id.
 */
package dalvatec.datamodel;

import dalvatec.train.TrainData;
import dalvatec.train.TrainPlanModel;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface TourLogsDataModel {
	/**
	 * Five distinct codes, 0 to 4, so a kind of data can pass as a single int.
	 */
	public static final int D_DST=0;
	public static final int D_HM=1;
	public static final int D_TM=2;
	public static final int D_SINGLE=3;
	public static final int D_SUMMARY=4;

	/**
	 * Four grouping codes, 0 to 3, with TYPE_NO first.
	 */
	public static final int TYPE_NO=0;
	public static final int TYPE_AREA=1;
	public static final int TYPE_CAT=2;
	public static final int TYPE_EQUIP=3;


	
	public abstract void createStatistic();
	
	public abstract double[] getYearData(int selYear, int dType,String[] act);
	public abstract double[] getYearData(int selYear, int dType,String[] act, int type,String area);
	public abstract double[] getMonthData(String act, int actY, int dType);
	public abstract double[] getMonthData(String act, int actY, int dType,
			int subType, String subname);
	public abstract double[] getKWData(int actY, int actK);
	public abstract double[] getKWData(String year, int actY, int actK, int subType,
			String subname);
	
	public abstract Vector<Float>[] getKms();
	public abstract Vector<Integer>[] getHms();
	public abstract Vector<Integer>[] getTms();
	public abstract Vector<Integer>[] getNumTs();
	public abstract String[] getKmValues();
	public abstract String[] getHmValues();
	public abstract String[] getMxValues();
	public abstract BestPerfData getBestperf();
	public abstract int getActualNumber();
	public abstract int getNumTours();
	public abstract int getActAVSType();
	public abstract String getActActivity();
	public abstract String[] getAreaVal();
	public abstract int getAreaValSize();
	public abstract void changeView(String act, String years);
	public abstract String[] getTourEntries(Calendar cal);
	public abstract String getTourEntriesSummary(Calendar cal);
	public abstract String[] getTourByDate(Calendar cal);
	public abstract Vector<MtnLogEntry> summaryMaintenance(
			Maintenance lastMaint, MaintenanceData mtnData, String act, String equip);
	public MtnLogEntry summaryLastMaintenanceEntry(
			Maintenance lastMaint, MaintenanceData mtnData, String act, String category);
	public abstract boolean syncMaintenanceFiles(String mtnFilePath);
	public abstract void saveMaintenanceEntries(String mtnFilePath);
	public abstract TrainPlanModel getTrainModel();
	public abstract float[] getTrainAreaSummary(String area, Calendar start,
			Calendar end);
	public abstract TrainData getTrainData(String area, String actActivity, int type, Calendar calendar);
	public Vector<String> getLastNames(int numTours);
	/**
	 * Returns a boolean, unlike changeEntry and deleteEntry, which report nothing.
	 */
	public boolean newEntry(TourEntry entry);
	public abstract void changeEntry(TourEntry oldEntry, TourEntry newEntry);
	public abstract void editTour(TourEntry entry, String plotFile);
	public abstract void deleteEntry(TourEntry editEntry);
	public abstract TourEntry getEntryById(Integer editEntryId);
	public abstract boolean checkCollateral(String date, TourEntry entry, int id);
	public boolean importTour();
	/**
	 * Both import methods report through TourLogsData.ImportResult rather than a plain flag like
	 * importTour.
	 */
	public abstract TourLogsData.ImportResult importTracks(Vector<String> impFiles);
	public abstract TourLogsData.ImportResult  importOwnFormat(String htur,
			boolean convertedEntries);
	public abstract void saveEntries(String exportPath, Vector<Integer> checkSet);
	public abstract void saveAllEntries(String exportPath);
	public abstract int getYearsSize();
	public abstract Vector<String> getYears();
	public boolean checkMaintenanceAlarms(Maintenance lastMaint);
	public abstract void saveTour();
	public abstract int getTotalNumTours();
	public abstract List<String> getProfiles();


	public abstract void update();

	/**
	 * Listeners added here are of the type whose valueChanged takes a TourLogsDataChangeEvent.
	 */
	public abstract void addChangeListener(TourLogsDataChangeListener ls);
	public abstract void removeChangeListener(TourLogsDataChangeListener ls);
	public abstract void fireStateChanged();


	public abstract Calendar getTodayDate();
	public abstract String getTodayYear();

	/**
	 * The unit queries share a filter of string keys to string values and return a summary table,
	 * a list for one unit key, a list of tables for several units, or a single value.
	 */
	public abstract Hashtable<String, Object> getUnitSummary(Hashtable<String,String> filter);
	public abstract Vector<Double> getUnitList(Hashtable<String,String>filter,String unitKey);
	public abstract Vector<Hashtable<String, Object>> getUnitMultiList(Hashtable<String,String>filter,String[] unit);
	public abstract double getUnitValue(Hashtable<String,String>filter,String unit);
	
	public abstract String getSelectedYear();
	public abstract Map<String, Boolean> getActCategories();
	public abstract boolean showActivity(String act);
	public abstract String getSelectedCategories();
	

}

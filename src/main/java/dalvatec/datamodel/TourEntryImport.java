/*
 * Fills one TourEntry from one of several sources: a tab-separated text line, a CyclLogRecord, a
 * GPS Track with an optional Tour as fallback, or a Tour. Every import method writes into the
 * single entry held by the instance, which is either created here or handed in, and the caller
 * reads it back with getEntry. The Track and Tour paths finish with updateTrainEvent, which may
 * overwrite the training area from climb, distance and top speed, and then updateCategory, which
 * adds the category of the matching equipment. Numeric text goes through getFloat, which accepts a
 * decimal comma and yields zero for unparsable text.
 */
package dalvatec.datamodel;

import dalvatec.gps.Track;
import dalvatec.tour.Tour;
import dalvatec.util.EquipData;
import dalvatec.util.Trace;
import dalvatec.util.Utils;

import java.util.StringTokenizer;
import java.util.Vector;

public class TourEntryImport {

	/**
	 * Target of every import; each method sets only the fields it handles, and categories are
	 * added rather than replaced, so reusing an instance keeps earlier values elsewhere.
	 */
	private TourEntry entry;

	public TourEntryImport() {
		super();
		this.entry=new TourEntry();
	}

	public TourEntryImport(TourEntry argEntry) {
		super();
		this.entry=argEntry;
	}
	/**
	 * import a tour from a tab separated line
	 */
	public void importTour(String argLine) {
		String tok;
		int num=0;
		// An empty column keeps its slot, so the later values stay in place.
		for (String col : argLine.split("\t", -1)) {
			tok=col.trim();
			// Columns map by position: 0 date, 1 name, 2 distance, 3 time, 4 ignored, then heart
			// rate, event, equipment and further values up to 18, recovery pulse; any column past
			// 18 is reported on stderr and dropped.
			switch (num++) {
			case 0:
				entry.date=Utils.formatDate(tok);
				break;
			case 1:
				tok=tok.replace(';', ',');
				entry.name=tok;
				break;
			case 2:
				entry.dst=getFloat(tok);
				break;
			case 3:
				entry.tm=Utils.formatTm(tok);
				break;
			case 4:
				break;
			case 5:
				// Integer fields truncate the parsed float, so "142,7" becomes 142.7 and then 142.
				entry.heartrate=(int)getFloat(tok);
				break;
			case 6:
				entry.trainevent=tok;
				break;
			case 7:
				entry.equipment=tok;
				break;
			case 8:
				entry.maxSpeed=getFloat(tok);
				break;
			case 9:
				entry.hm=(int)getFloat(tok);
				break;
			case 10:
				entry.maxhm=(int)getFloat(tok);
				break;
			case 11:
				entry.starthm=(int)getFloat(tok);
				break;
			case 12:
				entry.avcc=(int)getFloat(tok);
				break;
			case 13:
				entry.temp=(int)getFloat(tok);
				break;
			case 14:
				entry.maxheartrate=(int)getFloat(tok);
				break;
			case 15:
				entry.weight=(int)getFloat(tok);
				break;
			case 16:
				entry.minheartrate=(int)getFloat(tok);
				break;
			case 17:
				entry.avPower=getFloat(tok);
				break;
			case 18:
				entry.recoveryPulse=(int)getFloat(tok);
				break;
			default:
				System.err.println("read error: "+tok);
				break;
			}
		}

	}
	/**
	 * import a tour from a pdb record
	 */
	public void importPDB(CyclLogRecord argRec,String defAct, String defTrainArea,float argWeight) {
		String tok;
		int num=0;
		// The record keeps day, month and year apart; they are joined with dots and normalised by
		// Utils.formatDate, and hours, minutes and seconds are joined the same way for the time.
		String dStr=argRec.dd+"."+argRec.mm+"."+argRec.yy;
		entry.date=Utils.formatDate(dStr);
		entry.name=argRec.name;
		// The record stores distance in hundredths, so 4523 becomes 45.23; the cast happens before
		// the division, so the fraction is kept.
		entry.dst= (float)argRec.distance/100;
		String tmStr=argRec.tmh+":"+argRec.tmm+":"+argRec.tms;
		entry.tm=Utils.formatTm(tmStr);
		entry.heartrate=argRec.heartrate;
		entry.trainevent=argRec.evtStr;
		// An empty or missing event falls back to the default training area.
		if (entry.trainevent==null || entry.trainevent.length()==0) {
			entry.trainevent=defTrainArea;
		}
		entry.equipment=argRec.equStr;
		// One specific equipment name puts the tour in the Bike2Work category; every other name
		// gets the main category.
		if (entry.equipment.equals("Stevens612")) {
			entry.category.add("Bike2Work");
		}
		else {
			entry.category.add(TourEntry.maincategory);
		}
		// Only the activity "Laufen" is taken from the record; any other value is replaced by
		// defAct.
		if (argRec.actStr.equals("Laufen")) {
			entry.activity=argRec.actStr;
		}
		else {
			entry.activity=defAct;
		}
		entry.weight=argWeight;

		// comment holds further values separated by tabs
		StringTokenizer strTok=new StringTokenizer(argRec.comment,"\t");
		while (strTok.hasMoreTokens()) {
			tok=strTok.nextToken();
			tok=tok.trim();
			// Comment tokens in order are max speed, climb, max altitude, max heart rate, cadence
			// and min heart rate; later tokens are ignored.
			switch (num++) {
			case 0:
				entry.maxSpeed=getFloat(tok);
				break;
			case 1:
				entry.hm=(int)getFloat(tok);
				break;
			case 2:
				entry.maxhm=(int)getFloat(tok);
				break;
			case 3:
				entry.maxheartrate=(int)getFloat(tok);
				break;
			case 4:
				entry.avcc=(int)getFloat(tok);
				break;
			case 5:
				entry.minheartrate=(int)getFloat(tok);
				break;
			default:
				break;
			}
		}
	}
	

	/**
	 * Builds the entry from a GPS track; explicit date and start time win over the first track
	 * point, and the tour, when not null, fills power and top speed that the track leaves at zero.
	 */
	public void importTrack(Track track, Tour tour, String path,
			String date, String starttime, Vector<EquipData> equips,
			String defEquip, String defTrainArea, float argWeight,
			int altThreshold) {
		int traceEntry=Trace.entry(2,
				"TourEntry.importTrack()",path);
		//name
		if (track.getName()!=null && track.getName().length()!=0) {
			entry.name=track.getName();
		}
		else {
			entry.name="GPS Track Import";
		}
		// Semicolons in the name become commas, as in every import path here.
		entry.name=entry.name.replace(';', ',');
		//date
		if (date != null) {
			entry.date=date;
		}
		else if (track.size()>0) {
			entry.date=Utils.formatDate(track.getTrackPt(0).getTpDate());
		}
		else {
			entry.date="01.01.1970";
		}
		//starttime
		if (starttime != null) {
			entry.starttime=starttime;
		}
		else if (track.size()>0) {
			entry.starttime=Utils.formatTime(track.getTrackPt(0).getTpTime());
		}
		else {
			entry.starttime="08:15";
		}
		// The path is stored both as profile and as GPS track.
		entry.profile=path;
		entry.gpstrack=path;
		//distance
		entry.dst=(float)Math.rint(track.getRealDst()/10.0)/100;
		// A zero result falls back to getDstAbs, taken without this scaling.
		if (entry.dst==0) {
			entry.dst=(float)track.getDstAbs();
		}
		//time
		entry.setTmSecValue((float)track.getTm());
		//heart
		entry.heartrate=(int)track.getAVHeartRate();
		entry.trainevent=defTrainArea;
		//category
		entry.category.add(TourEntry.maincategory);
		
		//equipment
		boolean isAvail=false;
		// The first EquipData whose comma-separated assignment list contains the track's activity
		// supplies equipment and activity; both breaks stop the scan at that first match.
		if (track.getActivity()!=null && track.getActivity().length()>0) {
			EquipData actEQ;
			for (int i=0;i<equips.size();i++) {
				actEQ=equips.elementAt(i);
				String[] assignment=actEQ.getAssignment().split(",");
				for (int j=0;j<assignment.length;j++) {
					if (assignment[j].equals(track.getActivity())) {
						entry.equipment=actEQ.getName();
						entry.activity=actEQ.getActivity();
						isAvail=true;
						break;
					}
				}
				if (isAvail) break;
			}
		}
		// Without a match the track's own equipment, or else defEquip, is used with the main
		// activity.
		if (!isAvail) {
			if (track.getEquipment()!=null && track.getEquipment().length()>0) {
				entry.equipment=track.getEquipment();
			}
			else {
				entry.equipment=defEquip;
			}
			entry.activity=TourEntry.mainactivity;
		}
		//track data
		entry.weight=argWeight;
		entry.maxSpeed=(float)track.getMaxSpeed();
		entry.hm=(int)track.getHm(altThreshold);
		entry.maxhm=(int)track.getMaxHm();
		entry.maxheartrate=(int)track.getMaxHeartRate();
		entry.avcc=(int)track.getAVCadence();
		entry.minheartrate=(int)track.getMinHeartRate();
		entry.avPower=(int)track.getAVPower();
		entry.starthm=(int)track.getStartHm();
		entry.temp=(int)track.getAVTemp();
		if (entry.avPower==0 && tour !=null) {
			entry.avPower=tour.getPowerAvg();
		}
		// Likewise the top speed when the track's points carry no speeds.
		if (entry.maxSpeed==0 && tour !=null) {
			entry.maxSpeed=tour.getSpeedMax();
		}
		// Runs after climb, distance, max speed and equipment are set, since both updates read
		// them.
		updateTrainEvent();
		updateCategory(equips);
		Trace.exit(traceEntry);
	}

	public void importHACTur(Tour tr, String defEquip, String areaDef,
			Vector<EquipData> equips,String[] areas) {

		// The status code of importHACDat is dropped here.
		importHACDat(tr, defEquip, areaDef, equips,areas);
	}
	
	/**
	 * @return 2 if the tour has no valid date, otherwise 0
	 */
	public int importHACDat(Tour tr, String defEquip, String defArea,
			Vector<EquipData> equips, String[] areas) {
		//date
		entry.date=Utils.formatDate(tr.getStartDate());
		// Returning early leaves only the date set on the entry.
		if (entry.date.equals("01.01.1970")) {
			return 2;
		}
		//name
		if (tr.getName()!=null && tr.getName().length()!=0) {
			entry.name=tr.getName();
		}
		else {
			entry.name="HAC4 Dat Import";
		}
		entry.name=entry.name.replace(';', ',');

		//distance
		entry.dst=tr.getDist();
		//time
		if (tr.getDist()>0) {
			entry.tm=tr.getLengthOfTrip();
		}
		else {
			entry.tm=tr.getRecTime();
		}
		//heart
		entry.heartrate=tr.getPulseAvg();
		//area
		entry.trainevent=defArea;
		//equipment
		entry.equipment=defEquip;
		entry.weight=tr.getBikerWeight();
		String impEquip=tr.getEquip();
		String impArea=tr.getTrainArea();
		boolean isimpEQavail=false;
		if (impEquip==null) {
			impEquip="Unknown";
		}
		// The tour's own equipment is kept only if a scanned equipment has that name and no
		// assignment list holds the tour's mode; a mode match sets equipment and activity from
		// that EquipData and ends the scan. With neither, the default equipment stays and activity
		// is not set here.
		for (int i=0;i<equips.size();i++) {
			EquipData actEQ=equips.elementAt(i);
			if (impEquip.equals(actEQ.getName())) {
				isimpEQavail=true;
			}
			String[] assignment=actEQ.getAssignment().split(",");
			boolean foundOne=false;
			for (int j=0;j<assignment.length;j++) {
				if (assignment[j].equals(tr.getMode())) {
					isimpEQavail=false;
					entry.equipment=actEQ.getName();
					entry.activity=actEQ.getActivity();
					foundOne=true;
					break;
				}
			}
			if (foundOne) break;
		}
		if (isimpEQavail) {
			entry.equipment=impEquip;
			entry.activity=TourEntry.mainactivity;
		}
		// The imported area replaces the default only when it appears in areas.
		if (impArea !=null && impArea.length()>0) {
			for (int i=0;i<areas.length;i++) {
				if (impArea.equals(areas[i])) {
					entry.trainevent=impArea;
					break;
				}
			}
		}
		//category
		entry.category.add(TourEntry.maincategory);
		entry.maxSpeed=tr.getSpeedMax();
		entry.hm=tr.getAltUp();
		entry.maxhm=tr.getAltMax();
		entry.temp=tr.getTempAvg();
		entry.avcc=tr.getCadenceAvg();
		entry.avPower=tr.getPowerAvg();
		entry.starthm=tr.getStartAlt();
		entry.maxheartrate=tr.getPulseMax();
		entry.profile=Utils.extractUniversalAddress(tr.getExportFileName());
		if (entry.profile==null) {
			entry.profile="";
		}
		entry.gpstrack="";
		entry.text="";
		updateTrainEvent();
		updateCategory(equips);
		//starttime
		int pos1=tr.getStartTime().indexOf(":");
		int pos2=tr.getStartTime().lastIndexOf(":");
		if (pos1==pos2) pos2=tr.getStartTime().length();
		entry.starttime=tr.getStartTime().substring(0, pos2);
		return 0;		
	}

	/**
	 * Refreshes an existing entry from the tour without touching date, start time or profile, and
	 * keeps the old name when the tour has none.
	 */
	public void updateHACTur(Tour tr, Vector<EquipData> equips) {
		if (tr.getName()!=null && tr.getName().length()>0) {
			entry.name=tr.getName();
		}
		entry.name=entry.name.replace(';', ',');
		entry.dst=tr.getDist();
		if (tr.getDist()>0) {
			entry.tm=tr.getLengthOfTrip();
		}
		else {
			entry.tm=tr.getRecTime();
		}
		entry.heartrate=tr.getPulseAvg();
		entry.trainevent=tr.getTrainArea();
		entry.equipment=tr.getEquip();
		entry.maxSpeed=tr.getSpeedMax();
		entry.weight=tr.getBikerWeight();
		entry.hm=tr.getAltUp();
		entry.maxhm=tr.getAltMax();
		entry.temp=tr.getTempAvg();
		entry.avcc=tr.getCadenceAvg();
		entry.starthm=tr.getStartAlt();
		entry.maxheartrate=tr.getPulseMax();
		updateTrainEvent();
		updateCategory(equips);
		
	}

	/**
	 * "12,5" gives 12.5; empty or non-numeric text gives 0.
	 */
	private float getFloat(String tok) {
		tok=tok.replace(',', '.');
		try {
			return Float.parseFloat(tok);
		}
		catch (Exception e) {
			return 0.0f;
		}
	}
	
	/**
	 * The first matching rule wins: climb over 300 gives WSA, else distance over 100 gives GA1,
	 * else max speed over 30 gives SK, else the area is unchanged; climb 350 with distance 120
	 * gives WSA.
	 */
	private void updateTrainEvent() {
		if (entry.hm>300) {
			entry.trainevent="WSA";
		}
		else if (entry.dst>100) {
			entry.trainevent="GA1";
		}
		else if (entry.maxSpeed>30) {
			entry.trainevent="SK";
		}
	}
	/**
	 * Adds the category of the first equipment whose name matches and whose category is non-empty.
	 */
	private void updateCategory(Vector<EquipData> equips) {
		if (entry.equipment==null) return;
		for (EquipData actEQ : equips) {
			if (actEQ.getName().equals(entry.equipment)
					&& actEQ.getCategory()!=null && actEQ.getCategory().length()>0) {
				entry.category.add(actEQ.getCategory());
				break;
			}
		}

	}
	/**
	 * Returns the held entry itself, so later imports on this instance change what callers already
	 * hold.
	 */
	public TourEntry getEntry() {
		return entry;
	}

	public void setEntry(TourEntry entry) {
		this.entry = entry;
	}




}

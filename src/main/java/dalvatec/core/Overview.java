/*
 * Builds a Swing dashboard that shows this year's and all-time distance and altitude totals, best
 * performances with a record button beside each, progress toward the yearly targets, and an area
 * chart covering every year the model knows. The constructor stores the model first, then
 * createLayouts creates the widgets into the field arrays and arranges them. The repaint override
 * rereads the model and the activity settings and refills every widget. It runs when Swing
 * repaints and, after activate has registered the listener, on every data-change event. Clicking a
 * record button sends its text to the model's changeView.
 */
package dalvatec.core;

import dalvatec.datamodel.TourLogsDataChangeEvent;
import dalvatec.datamodel.TourLogsDataChangeListener;
import dalvatec.datamodel.TourLogsDataModel;
import dalvatec.graphic.AreaChart;
import dalvatec.graphic.ChartPanel;
import dalvatec.ui.UIUtils;
import dalvatec.util.Activity;
import dalvatec.util.Trace;
import dalvatec.util.Utils;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * This class deals with the today information. Here you find the distance values
 * for week, month, year and all time tours. Additionally the best performances
 * for unit, week, month, year and per average are described.
 *
 */
public class Overview extends BxpPanel implements TourLogsDataChangeListener {
	// panel layouts
	private static final long serialVersionUID = 3704611164333067690L;
	JPanel panel1, panel2, panel3, panel4;

	// chart objectes
	private ChartPanel chartPanel;

	// array indezies
	static final int WEEK = 0, MONTH = 1, YEAR = 2, SUMMARY = 3, UNIT = 4, AV = 5, NUMBER = 6;
	
	// values for layout
	static final int textW = 60, textH = 20, textOffs = 10, butW = 80, butH = 20;

	// text fields
	private JTextField[] kmValue = new JTextField[4]; // km per: WEEK, MONTH, YEAR, SUMMARY
	/**
	 * Altitude counterpart of kmValue. The four slots match the four rows that createValueField
	 * lays out: week, month, year and total.
	 */
	private JTextField[] hmValue = new JTextField[4]; // hm "
	/**
	 * Five slots, one per row built by createBestField. repaint fills them in the order per unit,
	 * week, month, year, average.
	 */
	private JTextField[] kmBest = new JTextField[5]; // km per: UNIT, WEEK, MONTH, YEAR, average
	private JTextField[] hmBest = new JTextField[5]; // hm "
	/**
	 * Maximum values, indexed as repaint uses them: 0 time, 1 average speed, 2 pulse, 3 speed, 4
	 * mountain.
	 */
	private JTextField[] mxBest = new JTextField[5]; // maximum values
	/**
	 * Each button's text is the record entry returned by the model, or N0Record when there is
	 * none. Clicking a button passes that text to changeView.
	 */
	private JButton[] kmBestBut = new JButton[5]; // km per: UNIT, WEEK, MONTH, YEAR, average
	private JButton[] hmBestBut = new JButton[5]; // hm "
	private JButton[] mxBestBut = new JButton[5]; // maximum values

	/**
	 * Labels are kept as fields, unlike those in createValueField, so that repaint can rewrite
	 * their text and add units.
	 */
	private JLabel [] kmBestLab = new JLabel[5];
	private JLabel [] hmBestLab = new JLabel[5];
	private JLabel [] mxBestLab = new JLabel[5];

	private JTextField[] statValues = new JTextField[2];// progress bar infos
    /**
     * Slots 0 to 2 are distance, altitude and units. Each bar's maximum is the yearly target, and
     * its painted string shows what is still left.
     */
    private JProgressBar[] statProgress = new JProgressBar[3]; // progress bar values
    /**
     * createTextField is static, so these fields can be built in their initializers, before the
     * constructor body calls createLayouts.
     */
    private JTextField numberYear = createTextField(textW, textH); // number of units
    private JTextField numberSumm = createTextField(textW, textH); // overall number of units

	/**
	 * Placeholder text for a record button with no record. changeView ignores any text that
	 * contains an underscore, so clicking this placeholder does nothing.
	 */
	private final String N0Record = "__.__.____";

	// model reference
	private TourLogsDataModel model = null;

	/**
	 * Constructor
	 *
	 * @param argModel
	 */
	public Overview(TourLogsDataModel argModel) {
		super("Overview");
		// The model must be set before createLayouts runs, because createLayouts reads
		// getModel().getTodayYear() for the first separator heading.
		setModel(argModel);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(createLayouts());
	}

	/**
	 * Creates the complete today layout
	 * @return JPanel with the complete today screen
	 */
	public JPanel createLayouts() {

		int traceEntry = Trace.entry(3, "Overview.createLayouts()", "");
		
		// Seven labels are defined, but createValueField only reads the first four (week, month,
		// year, summary).
		String [] labelsValue = {
				local.getBundleStr("view.thisweek"),
				local.getBundleStr("view.thismonth"),
				local.getBundleStr("view.thisyear"),
				local.getBundleStr("view.summary"),
				local.getBundleStr("view.unit"),
				local.getBundleStr("view.avperunit"),
				local.getBundleStr("view.number") + ":"
				};
		
		String [] labelsBest1 = {
				local.getBundleStr("view.perunit"),
				local.getBundleStr("view.perweek"),
				local.getBundleStr("view.permonth"),
				local.getBundleStr("view.peryear"),
				local.getBundleStr("view.avperunit")
				};

		// The order here fixes what mxBestLab indexes 0 to 4 hold. repaint relies on that order
		// when it appends the unit suffixes.
		String [] labelsBest2 = {
				local.getBundleStr("view.tm") ,
				local.getBundleStr("view.avs") ,
				local.getBundleStr("view.avpulse") ,
				local.getBundleStr("view.spd") ,
				local.getBundleStr("view.mountain")};

		// creates the units panel which shows the number of units
		JPanel panel0a = createNumberField(numberYear,
				local.getBundleStr("view.number"),
				local.getBundleStr("view.unitsyear"));
		// The empty title lets the two number panels sit side by side under a single heading.
		JPanel panel0b = createNumberField(numberSumm, "",
				local.getBundleStr("view.unitssummary"));

		// creates the top tour informations
		JPanel panel1 = createValueField(kmValue, local.getBundleStr("view.distance") + " [km]", labelsValue);
		JPanel panel2 = createValueField(hmValue, local.getBundleStr("view.alimeter") + " [m]", labelsValue);
		
		JPanel panel3 = createBestField(kmBest, kmBestBut, kmBestLab, local.getBundleStr("view.distance") + " [km]", labelsBest1);
		JPanel panel4 = createBestField(hmBest, hmBestBut, hmBestLab, local.getBundleStr("view.alimeter") + " [m]", labelsBest1);
		JPanel panel5 = createBestField(mxBest, mxBestBut, mxBestLab, local.getBundleStr("view.maximum"), labelsBest2);
		
		// createStatField fills the statValues and statProgress arrays in place, so repaint can
		// only write to them after this call.
		JPanel panel6 = createStatField(statValues, statProgress);
		panel6.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("viewStat"),
				TitledBorder.LEFT, Color.black));
		
		CellConstraints cc = new CellConstraints();

		// Week - Month - Year
		JPanel mainPanel = new JPanel();
		// The separators sit in rows 2, 6 and 10 and span columns 2 to 4. The sections sit in
		// column 3, in rows 4, 8 and 12. Only row 12 grows, so the chart takes any spare height.
		mainPanel.setLayout(new FormLayout(
				"1dlu, 2dlu, fill:default:grow, 2dlu, 1dlu", // columns
				"5dlu, pref, 3dlu, pref, 5dlu, pref, 3dlu, pref, 5dlu, pref, 5dlu, fill:default:grow, 3dlu"));  // rows

		//----------------------------------------------------------------------------------------------------
		// upper right corner
		JPanel numberpanel = new JPanel();
		numberpanel.setLayout(new BoxLayout(numberpanel, BoxLayout.X_AXIS));
		JPanel rightpanel = new JPanel();
		rightpanel.setLayout(new BoxLayout(rightpanel, BoxLayout.Y_AXIS));
		numberpanel.add(panel0a);
		numberpanel.add(panel0b);

		rightpanel.add(numberpanel);
		rightpanel.add(panel6);

		//----------------------------------------------------------------------------------------------------
		// horizontal value panels and the number/target panel
		FormLayout layout1 = new FormLayout(
				"fill:default:grow, 3dlu, fill:default:grow, 3dlu, fill:default:grow",// columns
				"pref"); // rows
		JPanel section1 = new JPanel(layout1);
		section1.add(panel1, cc.xy(1, 1));
		section1.add(panel2, cc.xy(3, 1));
		// The three columns grow equally, so the distance, altitude and number/target panels share
		// the width evenly.
		section1.add(rightpanel, cc.xy(5, 1));

		//----------------------------------------------------------------------------------------------------
		// horizontal best performance panels
		FormLayout layout2 = new FormLayout(
				"fill:default:grow, 3dlu, fill:default:grow, 3dlu, fill:default:grow",// columns
				"pref"); // rows
		JPanel section2 = new JPanel(layout2);
		section2.add(panel3, cc.xy(1, 1));
		section2.add(panel4, cc.xy(3, 1));
		section2.add(panel5, cc.xy(5, 1));
		
		//----------------------------------------------------------------------------------------------------
		// diagramm view
		chartPanel = new ChartPanel();
		// This gives the chart a starting height of 200 pixels. The growing row in mainPanel can
		// make it taller.
		chartPanel.setPreferredSize(new Dimension(800, 200));
		
		JPanel section3 = new JPanel();
		// A one-cell GridLayout stretches the chart panel over the whole section.
		section3.setLayout(new GridLayout(1, 1));
		section3.add(chartPanel);

		//----------------------------------------------------------------------------------------------------
		// separation labels
		JLabel label1 = UIUtils.createSeparatorLabel(local.getBundleStr("year") + " " + getModel().getTodayYear());
		JLabel label2 = UIUtils.createSeparatorLabel(local.getBundleStr("viewPower"));
		JLabel label3 = UIUtils.createSeparatorLabel(local.getBundleStr("viewDia"));
		
		
		//----------------------------------------------------------------------------------------------------
		// Labels
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(label1), cc.xyw(2, 2, 3));
		mainPanel.add(section1, cc.xy(3, 4));
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(label2), cc.xyw(2, 6, 3));
		mainPanel.add(section2, cc.xy(3, 8));
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(label3), cc.xyw(2, 10, 3));
		mainPanel.add(section3, cc.xy(3, 12));

		Trace.exit(traceEntry);
		return mainPanel;
	}

	/**
	 * implements EventListener
	 * @param e TourLogsDataChangeEvent
	 */
	/* (non-Javadoc)
	 * @see dalvatec.datamodel.TourLogsDataChangeListener#valueChanged(dalvatec.datamodel.TourLogsDataChangeEvent)
	 */
	@Override
	public void valueChanged(TourLogsDataChangeEvent e) {
        int traceEntry = Trace.entry(2, "Overview.valueChanged()", "");
		// The event's content is not inspected. The whole view is rebuilt from the model, through
		// repaint.
		repaint();
		Trace.exit(traceEntry);
	}

	/**
	 * some getter and setter for the controller
	 * @param newModel
	 */
	protected void setModel(TourLogsDataModel newModel) {
        int traceEntry = Trace.entry(2, "Overview.setModel()", "");

		model = newModel;

		Trace.exit(traceEntry);
	}

	public void activate() {
		// The panel receives data-change events only between activate and deactivate. Outside that
		// window it refreshes only when Swing itself calls repaint.
		model.addChangeListener(this);
	}

	public void deactivate() {
		model.removeChangeListener(this);
	}

	protected TourLogsDataModel getModel() {
		return model;
	}

	// ----------------------------------------------------------------------------------
	/**
	 * Update view
	 */
	@Override
	public void repaint() {

        // This override rereads all data and does not call super.repaint(). The child widgets are
        // refreshed through their own setText and setValue calls.
        int traceEntry = Trace.entry(2, "Overview.repaint()", "");

        // --------------------------------
		// check input data
		if (model == null) {
	        // If no model is set yet, the method returns without touching any widget.
	        Trace.out(2, traceEntry, "no Model");
	        Trace.exit(traceEntry);
			return;
		}

		String[] kmFields = model.getKmValues();
		String[] hmFields = model.getHmValues();
		String[] mxFields = model.getMxValues();
		// Each of the three arrays from the model must have at least five entries, because indexes
		// 0 to 4 are read.
		for (int i = 0; i < 5; i++) {
			updateButton(kmBestBut, i, kmFields[i]);
			updateButton(hmBestBut, i, hmFields[i]);
			updateButton(mxBestBut, i, mxFields[i]);
		}

		// The fields run week, month, year, total, matching the labels placed by createValueField.
		kmValue[0].setText(model.getBestperf().getKmWeek());
		kmValue[1].setText(model.getBestperf().getKmMonth());
		kmValue[2].setText(model.getBestperf().getKmYear());
		kmValue[3].setText(model.getBestperf().getKmInsg());

		hmValue[0].setText(model.getBestperf().getHmWeek());
		hmValue[1].setText(model.getBestperf().getHmMonth());
		hmValue[2].setText(model.getBestperf().getHmYear());
		hmValue[3].setText(model.getBestperf().getHmInsg());

		kmBest[0].setText(model.getBestperf().getKmMax());
		kmBest[1].setText(model.getBestperf().getMaxKmWeek());
		kmBest[2].setText(model.getBestperf().getMaxKmMonth());
		kmBest[3].setText(model.getBestperf().getMaxKmYear());
		kmBest[4].setText(model.getBestperf().getAvKm());

		hmBest[0].setText(model.getBestperf().getHmMax());
		hmBest[1].setText(model.getBestperf().getMaxHmWeek());
		hmBest[2].setText(model.getBestperf().getMaxHmMonth());
		hmBest[3].setText(model.getBestperf().getMaxHmYear());
		hmBest[4].setText(model.getBestperf().getAvHm());

		mxBest[0].setText(model.getBestperf().getMaxTm());
		// The average-speed text depends on the current AVS type. The matching label unit is
		// chosen further down.
		mxBest[1].setText(model.getBestperf().getMaxAvs(model.getActAVSType()));

		mxBest[2].setText(model.getBestperf().getMaxHF());
		// With AVS type 0 the model's speed string is shown as is. Any other type shows 60 divided
		// by maxSpeed as a pace, so 30 km/h becomes 2 min/km. A maxSpeed of 0 or less shows 0 and
		// avoids a division by zero.
		mxBest[3].setText(model.getActAVSType() == 0 ? model.getBestperf().getMaxSpeed() : Utils.formatAVS(model.getBestperf().maxSpeed > 0 ? 60 / model.getBestperf().maxSpeed : 0));
		mxBest[4].setText(model.getBestperf().getMaxMnt());

		// repaint runs many times, and this label keeps its text between calls. The check for "["
		// appends " [hh:mm:ss]:" only once; without it, each refresh would add another suffix.
		// WEEK is used here only as index 0, the time row.
		if (mxBestLab[WEEK].getText().indexOf("[") < 0) {
			String text = mxBestLab[WEEK].getText();
			text += " [hh:mm:ss]:";
			mxBestLab[WEEK].setText(text);
		}
		
		// These labels are rebuilt in full on every call, not guarded, because their unit changes
		// whenever the AVS type switches.
		if (model.getActAVSType() == 0)
			mxBestLab[MONTH].setText(
					local.getBundleStr("view.avs") + " [km/h]:");
		else
			mxBestLab[MONTH].setText(
					(new StringBuilder()).append(local.getBundleStr("view.avs"))
							.append(" [min/km]:").toString());

		if (model.getActAVSType() == 0)
			mxBestLab[3].setText(
					local.getBundleStr("view.spd") + " [km/h]:");
		else
			mxBestLab[3].setText(
					(new StringBuilder()).append(local.getBundleStr("view.spd"))
							.append(" [min/km]:").toString());

		// These carry the same append-once guard as the time label, for pulse (index 2) and
		// mountain (index 4).
		if (mxBestLab[2].getText().indexOf("[") < 0) {
			String text = mxBestLab[2].getText();
			text += " [bpm]:";
			mxBestLab[2].setText(text);
		}
		if (mxBestLab[4].getText().indexOf("[") < 0) {
			String text = mxBestLab[4].getText();
			text += " [m]:";
			mxBestLab[4].setText(text);
		}
		
		
		int targetKM = 0;
		int targetHM = 0;

		int targetKMWeek = 0;
		int targetHMWeek = 0;
		
		int targetDistPerYear = 0;
		int targetAltiPerYear = 0;
		int targetUnitPerYear = 0;

		// sum up all activities
		if( model.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
			for( int i=0; i<settings.getActivities().size(); i++ ) {
				Activity activity = settings.getActivities().elementAt(i);
				targetDistPerYear += activity.getTargetDistPerYear();
				targetAltiPerYear += activity.getTargetAltiPerYear();
				targetUnitPerYear += activity.getTargetUnitPerYear();
			}
		}
		else {
			Activity activity = settings.getActivityByName(model.getActActivity());
			targetDistPerYear = activity.getTargetDistPerYear();
			targetAltiPerYear = activity.getTargetAltiPerYear();
			targetUnitPerYear = activity.getTargetUnitPerYear();
		}
		
		// The remaining amount is the target minus what has been done this year. The cast
		// truncates fractional kilometres: a target of 5000 with 3200.7 km done leaves 1800.
		targetKM = targetDistPerYear - (int) model.getBestperf().kmYear;
		targetHM = targetAltiPerYear - model.getBestperf().hmYear;

		//----------------------------------------------------------------------------------
		// number of units
		int targetUnits = targetUnitPerYear - model.getActualNumber();

		// values should never be negative
		if (targetKM < 0) targetKM = 0;
		if (targetHM < 0) targetHM = 0;
		if (targetUnits < 0) targetUnits = 0;

		// get number of remaining weeks of the year
		int numOfWeeks = (366 - model.getTodayDate().get(Calendar.DAY_OF_YEAR)) / 7 + 1;
		
		// This is integer division. 1800 km left over 39 weeks gives 46 km per week.
		if( targetKM > 0 ) {
			if (numOfWeeks != 0)
				targetKMWeek = targetKM / numOfWeeks;
			else
				targetKM = 0;
		}

		if (targetHM > 0) {
			if (numOfWeeks != 0)
				targetHMWeek = targetHM / numOfWeeks;
			else
				targetHM = 0;
		}
		
		// set numbers
		numberYear.setText(String.valueOf(model.getActualNumber()));
		numberSumm.setText(String.valueOf(model.getNumTours()));

		// set infos
		statValues[0].setText(String.valueOf(targetKMWeek));
		statValues[1].setText(String.valueOf(targetHMWeek));

		// set targets left
		statProgress[0].setString(String.valueOf(targetKM));
		statProgress[1].setString(String.valueOf(targetHM));
		statProgress[2].setString(String.valueOf(targetUnits));

		// set max values
		statProgress[0].setMaximum(targetDistPerYear);
		statProgress[1].setMaximum(targetAltiPerYear);
		statProgress[2].setMaximum(targetUnitPerYear);
		
		// set values
		statProgress[0].setValue(targetDistPerYear - targetKM);
		statProgress[1].setValue(targetAltiPerYear - targetHM);
		statProgress[2].setValue(targetUnitPerYear - targetUnits);

	    // diagram drawing
	    try {
	    	// All years are joined with commas and no trailing comma, for example "A,B". The same
	    	// string goes to AreaChart and is split back into an array for each getYearData call.
	    	String selectedYears = "";
	        // add all years
	        for (int y = 0; y < model.getYears().size(); y++) {
	            String actYear = model.getYears().elementAt(y);
	            selectedYears += actYear;
	            if (y != model.getYears().size() - 1)
	                selectedYears+=",";
	        }

	        AreaChart chart = new AreaChart(chartPanel, selectedYears, 0);
	        chart.addValues("KM", "km", Color.red, model.getYearData(TourLogsDataModel.D_DST, TourLogsDataModel.D_SINGLE, selectedYears.split(",")));
	        chart.addValues("HM", "hm", Color.blue, model.getYearData(TourLogsDataModel.D_HM, TourLogsDataModel.D_SINGLE, selectedYears.split(",")));
	        // The TM series comes in minutes and is drawn in hours.
	        double[] tm = model.getYearData(TourLogsDataModel.D_TM, TourLogsDataModel.D_SINGLE, selectedYears.split(","));
	        // A value of 90 becomes 1.5.
	        for (int i = 0; i < tm.length; i++)
	            tm[i] /= 60;
	        chart.addValues("TM", "h", Color.orange, tm);
	        chart.setNote(local.getBundleStr("noticeMouse"));
	        chart.setBgColor(settings.getDiagramBgColor());
	        chart.showColorGradient(settings.getDiagramColorGradient());
	        chartPanel.paint(chart);
		} catch (Exception e) {
		    JOptionPane.showMessageDialog(this,
		            "Exception: " + e,
		            "Error",
		            JOptionPane.ERROR_MESSAGE);
		}
	    
		Trace.exit(traceEntry);
	}

	/**
	 * Creates a number panel to indicate the number of all units
	 * @param valField - value field
	 * @param title - title for the panel
	 * @param label - label of the value field
	 * @return JPanel with title, label and value field
	 */
	public static JPanel createNumberField(JTextField valField, String title, String label) {
		// Columns 1 and 3 hold the title and label. The value field sits in column 5, which grows
		// with the panel.
		FormLayout layout = new FormLayout ("left:pref, 4dlu, right:pref, 1dlu, fill:default:grow, 1dlu",
				"pref, 1dlu");
		layout.setRowGroups( new int[][] { {1} } );
		JPanel panel = new JPanel(layout);
		CellConstraints cc = new CellConstraints();

		
		panel.add(createLabel(title, textOffs), cc.xy(1, 1));
		panel.add(createLabel(label, textOffs), cc.xy(3, 1));
		panel.add(valField, cc.xy(5, 1));
		return panel;
	}

	/**
	 * Creates a value panel to indicate the top values
	 * @param valField - value field
	 * @param title - title for the panel
	 * @param argLabels - label array for the value fields
	 * @return JPanel with title and corresponding value fields
	 */
	private JPanel createValueField(JTextField[] valField, String title, String [] argLabels) {
		// The caller's array is filled in place, which is how kmValue and hmValue get their
		// elements. Exactly four rows are added, so both arrays need at least four entries.
		for (int i = 0; i < valField.length; i++)
			valField[i] = createTextField(textW, textH);

		FormLayout layout = new FormLayout ("right:max(40dlu;p):grow, 1dlu, fill:default:grow, 1dlu",
				"pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 3dlu");
		// Grouping rows 1, 3, 5 and 7 gives the four value rows equal height.
		layout.setRowGroups( new int[][] { {1,3,5,7} } );
		JPanel panel = new JPanel(layout);
		CellConstraints cc = new CellConstraints();

		int row = 1;
		int col = 1;
		panel.add(createLabel(argLabels[0], textOffs), cc.xy(col, row)); col += 2;
		panel.add(valField[0], cc.xy(col, row)); col += 2;
		row += 2;col = 1;
		panel.add(createLabel(argLabels[1], textOffs), cc.xy(col, row)); col += 2;
		panel.add(valField[1], cc.xy(col, row)); col += 2;
		row += 2;col = 1;
		panel.add(createLabel(argLabels[2], textOffs), cc.xy(col, row)); col += 2;
		panel.add(valField[2], cc.xy(col, row)); col += 2;
		row += 2;col = 1;
		panel.add(createLabel(argLabels[3], textOffs), cc.xy(col, row)); col += 2;
		panel.add(valField[3], cc.xy(col, row)); col += 2;
		panel.setBorder(UIUtils.createTitledEtchedBorder(title, TitledBorder.LEFT, Color.black));
		return panel;
	}

	/**
	 * Creates a ProgressBar panel to indicate weekly targets
	 * @param valField - value field
	 * @param progField - progress bar field
	 * @return JPanel with title and corresponding value fields
	 */
	private JPanel createStatField(JTextField[] valField, JProgressBar[] progField) {
		// Each of the first two rows holds a title, a target label, a progress bar, a label for
		// the weekly target and the weekly value field. The units row has no weekly field, so a
		// blank label fills that slot.
		for (int i = 0; i < valField.length; i++)
			valField[i] = createTextField(textW, textH);
		for (int i = 0; i < progField.length; i++)
			progField[i] = createProgressBar(textW, textH);

		FormLayout layout = new FormLayout (
	            "left:80px:grow, 4dlu, right:80px, 1dlu, fill:default:grow, 2dlu, " +
	            "right:70px, 1dlu, fill:default:grow, 3dlu",
				"pref, 1dlu, pref, 1dlu, pref, 3dlu");
		layout.setRowGroups( new int[][] { {1,3,5} } );
		JPanel panel = new JPanel(layout);
		CellConstraints cc = new CellConstraints();
		int row = 1;
		int col = 1;
		panel.add(createLabel(
				local.getBundleStr("view.distance") + " [km]",
				textOffs), cc.xy(col, row)); col += 2;
		panel.add(createLabel( local.getBundleStr("view.target"), textOffs), cc.xy(col, row)); col += 2;
		panel.add(progField[0], cc.xy(col, row)); col += 2;
		panel.add(createLabel(local.getBundleStr("view.viewtarget"), textOffs), cc.xy(col, row)); col += 2;
		panel.add(valField[0], cc.xy(col, row)); col += 2;
		row += 2;col = 1;
		panel.add(createLabel(
				local.getBundleStr("view.alimeter") + " [m]",
				textOffs), cc.xy(col, row)); col += 2;
		panel.add(createLabel(local.getBundleStr("view.target"), textOffs), cc.xy(col, row)); col += 2;
		panel.add(progField[1], cc.xy(col, row)); col += 2;
		panel.add(createLabel(local.getBundleStr("view.viewtarget"), textOffs), cc.xy(col, row)); col += 2;
		panel.add(valField[1], cc.xy(col, row)); col += 2;
		row += 2;col = 1;
		panel.add(createLabel(local.getBundleStr("view.units"), textOffs), cc.xy(col, row)); col += 2;
		panel.add(createLabel(local.getBundleStr("view.number") + ":", textOffs), cc.xy(col, row)); col += 2;
		panel.add(progField[2], cc.xy(col, row)); col += 2;
		panel.add(createLabel("", textOffs), cc.xy(col, row));
		return panel;
	}

	/**
	 * Creates a value panel to indicate the best values
	 * @param valField - value field
	 * @param butField - button field
	 * @param labField - label field
	 * @param title - title for the panel
	 * @param argLabels - label array for the value fields
	 * @return JPanel with title and corresponding value fields
	 */
	private JPanel createBestField(JTextField[] valField, JButton[] butField, JLabel[] labField,
			String title, String [] argLabels) {

		// Buttons start with the N0Record placeholder until repaint supplies record text.
		for (int i = 0; i < valField.length; i++) {
			valField[i] = createTextField(textW, textH);
			butField[i] = createButton(N0Record, butW, butH);
		}

		FormLayout layout = new FormLayout ("right:max(40dlu;p):grow, 1dlu, fill:default:grow, 1dlu, left:pref, 2dlu",
				"pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 3dlu");
		JPanel panel = new JPanel(layout);
		CellConstraints cc = new CellConstraints();
		// The index constants are used here only as positions 0 to 4. labField keeps the labels so
		// repaint can edit them later.
		labField[WEEK] = createLabel(argLabels[WEEK], textOffs);
		labField[MONTH] = createLabel(argLabels[MONTH], textOffs);
		labField[YEAR] = createLabel(argLabels[YEAR], textOffs);
		labField[SUMMARY] = createLabel(argLabels[SUMMARY], textOffs);
		labField[UNIT] = createLabel(argLabels[UNIT], textOffs);
		
		int row = 1;
		int col = 1;
		panel.add(labField[WEEK], cc.xy(col, row)); col += 2;
		panel.add(valField[0], cc.xy(col, row)); col += 2;
		panel.add(butField[0], cc.xy(col, row));
		row += 2;col = 1;
		panel.add(labField[MONTH], cc.xy(col, row)); col += 2;
		panel.add(valField[1], cc.xy(col, row)); col += 2;
		panel.add(butField[1], cc.xy(col, row));
		row += 2;col = 1;
		panel.add(labField[YEAR], cc.xy(col, row)); col += 2;
		panel.add(valField[2], cc.xy(col, row)); col += 2;
		panel.add(butField[2], cc.xy(col, row));
		row += 2;col = 1;
		panel.add(labField[SUMMARY], cc.xy(col, row)); col += 2;
		panel.add(valField[3], cc.xy(col, row)); col += 2;
		panel.add(butField[3], cc.xy(col, row));
		row += 2;col = 1;
		panel.add(labField[UNIT], cc.xy(col, row)); col += 2;
		panel.add(valField[4], cc.xy(col, row)); col += 2;
		panel.add(butField[4], cc.xy(col, row));
		panel.setBorder(UIUtils.createTitledEtchedBorder(title, TitledBorder.LEFT, Color.black));
		return panel;
	}

	private static JTextField createTextField(int w, int h) {
		JTextField result = new JTextField();
		result.setPreferredSize(new Dimension(w, h));
		// For textH 20, the font size is 20 - 10 = 10. The field is read-only because it only
		// displays model values.
		result.setFont(new Font(result.getFont().getName(), result.getFont().getStyle(), h - 10));
		result.setEditable(false);
		return result;
	}

	private static JProgressBar createProgressBar(int w, int h) {
		JProgressBar progressBar = new JProgressBar();
		// For textH 20, the bar is 16 pixels high. Its maximum starts at 0 until repaint sets the
		// yearly target.
		progressBar.setPreferredSize(new Dimension(w, h - 4));
		progressBar.setFont(new Font(progressBar.getFont().getName(), progressBar.getFont().getStyle(), h - 10));
		// String painting must be on, or the remaining amounts that repaint passes to setString
		// would not show.
		progressBar.setStringPainted(true);
		progressBar.setValue(0);
		progressBar.setMaximum(0);
		return progressBar;
	}

	private static JLabel createLabel(String s, int h) {
		JLabel result = new JLabel(s);
		// The second parameter is used as the font size, so textOffs gives 10-point labels.
		result.setFont(new Font(result.getFont().getName(), result.getFont().getStyle(), h));
		return result;
	}

	private JButton createButton(String text, int w, int h) {
		JButton result = new JButton(text);
		// no preferred size for the Aqua look and feel
		if (!settings.getLookAndFeel().equals("apple.laf.AquaLookAndFeel"))
			result.setPreferredSize(new Dimension(w, h));
		result.setFont(new Font(UIManager.getFont("Label.font").getName(), Font.PLAIN, 10));
		// Each button gets its own ButtonAction, which reads the text of the button that fired.
		result.addActionListener( new ButtonAction() );
		result.setForeground(Color.blue);
		// With no border and blue text, the record date looks like a link rather than a button.
		result.setBorder(null);
		return result;
	}

	private void updateButton(JButton[] butFields,int field, String text) {
		boolean isActYear = false;
		String recYear = text;

		// Null or empty text falls back to the placeholder. Otherwise, text that holds today's
		// year at a position after the first character is marked red; all other text is blue.
		if (text != null && text.length() > 0) {
			if (text.indexOf(model.getTodayYear()) > 0)
				isActYear = true;
		} else {
			recYear = N0Record;
		}

		butFields[field].setText(recYear);

		if (isActYear) {
			butFields[field].setForeground(Color.red);
		} else
			butFields[field].setForeground(Color.blue);
	}

	public void changeView(String year, String cmd) {

		// buttons without a record contain underscores
		if (year.indexOf("_") >= 0)
			return;
		model.changeView(year, cmd);
	}

	/**
	 * Button listener
	 */
	class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = -3848034310146362853L;

		ButtonAction() {
			super("Button");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = "";

			JButton b = (JButton) e.getSource();
			// A dot after the first character means date-formatted text, so the command is "DATE".
			// Otherwise the command stays empty. The placeholder also has dots, but changeView
			// drops it.
			if (b.getText().indexOf(".") > 0)
				cmd = "DATE";

			changeView(b.getText(), cmd);
		}
	}
	
}

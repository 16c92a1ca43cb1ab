/*
 * Builds one numbered statistics report over the tour log model as a Swing panel, which userDialog
 * then shows in its own dialog. createReport decides from the report number which filter combos to
 * build and then calls update(), which empties mainpanel and runs the matching report method. Each
 * report method turns the sel* fields into a Hashtable filter through the add*Filter helpers,
 * queries the TourLogsDataModel, and adds a pie chart, line or bar chart, table or label grid.
 * Every combo change goes through ComboAction, which stores the choice and calls update() again,
 * so a report is always rebuilt from scratch. The search report runs its query through a
 * SwingWorker and keeps its inputs in static fields, so they carry over to later Report instances.
 */
package dalvatec.core;

import dalvatec.core.ui.HmComboBox;
import dalvatec.core.ui.KmComboBox;
import dalvatec.core.ui.ModeComboBox;
import dalvatec.datamodel.PowerCalc;
import dalvatec.datamodel.TourEntry;
import dalvatec.datamodel.TourLogsDataChangeEvent;
import dalvatec.datamodel.TourLogsDataChangeListener;
import dalvatec.datamodel.TourLogsDataModel;
import dalvatec.graphic.BarChart;
import dalvatec.graphic.LineChart;
import dalvatec.graphic.WorldMapPanel;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.ui.BxpProgressBar;
import dalvatec.ui.CheckComboRenderer;
import dalvatec.ui.CheckComboStore;
import dalvatec.ui.InputField;
import dalvatec.ui.UIManager;
import dalvatec.ui.UIUtils;
import dalvatec.util.Activity;
import dalvatec.util.Category;
import dalvatec.util.EquipData;
import dalvatec.util.LinkLabel;
import dalvatec.util.RitzelRechner;
import dalvatec.util.Trace;
import dalvatec.util.Utils;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

/**
 * Reportgenerator
 *
 */

public class Report extends BxpPanel implements TourLogsDataChangeListener {
    private static final long serialVersionUID = 3702010164333067690L;
    private Component parent;
    /**
     * Equipment records keyed by their exact name, filled in the constructor; the table and power
     * reports look up each unit's equipment here to feed PowerCalc.
     */
    private Hashtable<String,EquipData> equips;
	/**
	 * Translation source shared by all instances; it is static, yet every constructor call assigns
	 * it again from the settings.
	 */
	private static Localizer local;  // Translation
	/**
	 * Search inputs of report 13. SearchThread.done writes them after each search, and the Reset
	 * button clears them back to empty, false and index 0.
	 */
	private static String searchName = ""; 
	private static boolean searchExt = false;
	private static int searchKm = 0;
	private static int searchHm = 0;
	/**
	 * Gate for createRechercheTable: a query runs only while this is true. The search worker sets
	 * it just before building the result table and done() clears it, so an ordinary rebuild of the
	 * panel never queries again.
	 */
	private static boolean searchPressed = false; 
	/**
	 * Current filter choices, written by ComboAction and the create*Combo methods. An empty string
	 * means no restriction, and the add*Filter helpers then leave the key out of the filter.
	 */
	private String selYear = "";
	/**
	 * Pie value mode: DST, HM and TM pick distance, climb and time; any other text from the mode
	 * combo makes the pie count units instead.
	 */
	private String selValue = "DST";
	private String selArea = "";
	private String selEquipment = "";
	private  String selActivity = "";
	/**
	 * Profile value of the last row clicked in the entry selection table (report 19); callers read
	 * it back through getSelectedEntry after the modal dialog closes.
	 */
	private  String selEntry = "";
    private Dimension comboDim = new Dimension(130, 20);
	/**
	 * Report number that update() dispatches on; set once in createReport and never changed
	 * afterwards.
	 */
	private int no = 0;
	/**
	 * Pace display mode: 0 shows km/h, any other value shows min/km. It starts from the model's
	 * current activity and follows the activity combo.
	 */
	private int avsType = 0;
	/**
	 * Component names that ComboAction compares to tell which combo fired; the bike combo of
	 * report 15 also carries the Bikes name.
	 */
	private final String COMBO_YEARS = "Years";
	private final String COMBO_VALUE = "Value";
	private final String COMBO_AREA = "Area";
	private final String COMBO_ACTIV = "Activ";
	private final String COMBO_BIKES = "Bikes";
	private final String COMBO_CATEG = "Categories";
	private final int PIE_WIN_W = 300;		
	private final int PIE_WIN_H = 300;		
	/**
	 * Maximum number of entries in one pie legend column before the next column is filled.
	 */
	private final int LEGEND_SIZE = 12;		
	/**
	 * Report 13 inputs are fields, not locals, so every rebuild of the panel reuses the same
	 * components along with the text typed into them.
	 */
	private InputField  recherche = new InputField(12);
	private JCheckBox rechercheExt;
	private JLabel rechercheProcess = new JLabel(" ");
	private JButton activateSearch, exitButton;
    private Icon empty,process;
	/**
	 * Race calculator inputs of report 14: an editable distance combo plus pace, speed and
	 * target-time fields. Report14 reads them back on every rebuild.
	 */
	private JComboBox raceDst = new JComboBox();
	private InputField raceAV1mm = new InputField(2);
	private InputField raceAV1ss = new InputField(2);
	private InputField raceAV2 = new InputField(8);
	private InputField raceTMhh = new InputField(2);
	private InputField raceTMmm = new InputField(2);
	private InputField raceTMss = new InputField(2);
    private KmComboBox kmFilter;
	private HmComboBox hmFilter;
	/**
	 * mainpanel is emptied and refilled on every update(); combopanel holds the filter rows and is
	 * built only once, in createReport.
	 */
	private JPanel mainpanel, combopanel = new JPanel();
    private JDialog reportFrame;
	/**
	 * Table of the current table report. Report 13 also treats null here as the sign of its first
	 * build.
	 */
	private JTable reportTable;
	private NoEditModel reportModel;
	private RitzelRechner ritzelRechner;
    /**
     * category starts as an empty combo, so addCategoryFilter yields an empty list in reports that
     * never build the category row; createCategoryCombo replaces it.
     */
    private JComboBox ritzelCombo, category = new JComboBox();
	private Color reportColor = new Color(110,110,110); // Background color
	private final Dimension reportGraphicSize = new Dimension(680, 300); 
    private TourLogsDataModel model = null;
    
	/**
* Constructor
* @param no Report number
*/
    
    Report(Component parentComponent,TourLogsDataModel tourModel,int no) {
        super("Report");
        // Touch-optimised mode gets 24 pixel high combos instead of 20.
        if(touchOptimized)
            comboDim = new Dimension(130, 24);
            
		parent = parentComponent;
		local = Settings.getLocal();
        equips = new Hashtable<String,EquipData>();
		reportColor = settings.getDiagramBgColor();
		kmFilter = new KmComboBox();
		hmFilter = new HmComboBox();
		raceDst.addItem("42.195");
		raceDst.addItem("21.0975");
		raceDst.addItem("10");
		raceDst.addItem("5.6");
		raceDst.addItem("5");
		raceDst.setSelectedIndex(0);
		raceDst.setEditable(true);
		rechercheExt = new JCheckBox(local.getBundleStr("reportRechercheExt"));
		searchPressed = false;
        // The equipment map is filled before createReport, because the first build already runs
        // the report, and the power reports look equipment up here.
        Iterator<EquipData> it = settings.getEquipments().iterator();
        while (it.hasNext()) {
            EquipData equip = it.next();
		   	String actName = equip.getName();
           	equips.put(actName, equip);
        }
        // The model has to be set before its pace type is read and before createReport starts
        // querying it.
        setModel(tourModel);
		avsType = model.getActAVSType();
		// empty reserves the search status label's 33 by 33 place while no search runs; process
		// replaces it while a search is busy.
		empty = (Icon) new EmptyIcon();
		process = new ImageIcon(local.getImageURL("process-small"));
		rechercheProcess.setIcon(empty);
		// Building the report must come last, after the inputs, filters, map and icons it reads
		// are ready.
		createReport(no);
    }
	
	/**
* Create the Panel with all Control Elements
* @param argNo Report number
*/
	private void createReport(int argNo) {
		setLayout(new BorderLayout());
		mainpanel = new JPanel();
		mainpanel.setLayout(new BoxLayout(mainpanel, BoxLayout.Y_AXIS));
		// The exit button disposes reportFrame, which exists only after userDialog has been
		// called.
		exitButton = new JButton(new ImageIcon(local.getImageURL("application-exit-large")));
		exitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					reportFrame.dispose();
					}
		});
		no = argNo;
		combopanel.setLayout(new BoxLayout(combopanel,BoxLayout.Y_AXIS));
		// Rows built per report number: year for all but 7, 9, 14 and 15; mode for 1, 11 and 18;
		// area for 3, 4, 5, 8, 10, 12, 21 and 22; activity for all but 7, 11, 14, 15 and 20;
		// category for all but 7, 14, 15 and 20; equipment for 1 to 6, 8, 10, 12, 18, 21 and 22.
		if (no != 7  && no != 9 && no != 14 && no != 15) {
			combopanel.add(createFilterCombo(1,no));
		}
		if (no == 1 || no == 11 || no == 18) {
			combopanel.add(createFilterCombo(2,no));
		}
		if (no == 3 || no == 4 || no == 5 || no ==  8 || 
				no == 10 || no == 12 || no == 21 || no == 22) {
			combopanel.add(createFilterCombo(3,no));
		}
		if (no != 7 && no != 11 && no != 14 && no != 15 && no != 20) {
			combopanel.add(createFilterCombo(4,no));
		}
		if (no != 7 && no != 14 && no != 15 && no != 20) {
			combopanel.add(createFilterCombo(5,no));
		}
		if (no == 1 || no == 6 || no == 18 || no == 8 ||
			no == 2 || no == 3 || no == 4 || no == 5 ||  
			no == 10|| no == 12  || no == 21 ||  no == 22) {
				combopanel.add(createFilterCombo(6,no));
		}
		// main panel
		update();
		add(mainpanel,BorderLayout.CENTER);
		add(new JLabel(" "), BorderLayout.EAST);
		add(new JLabel(" "), BorderLayout.WEST);
		add(exitButton,BorderLayout.SOUTH);
	}
	
	/**
* Create the filter selection combo box
* @param argNo Type of the combo box
* @param argRep Report number
* @return JPanel Filter combo panel
*/
	private JPanel createFilterCombo(int argNo,int argRep) {
		// Each row is a label, the combo and a spacer in a three-cell grid; an unknown type number
		// leaves only the spacer.
		JPanel textcombo = new JPanel();
		textcombo.setLayout(new GridLayout(1,3));
		switch(argNo) {
			case 1 : // year
				textcombo.add(new JLabel(local.getBundleStr("reportYear")));
				textcombo.add(createYearCombo(argRep));
				break;
			case 2: // mode
				textcombo.add(new JLabel(local.getBundleStr("reportMode")));
				textcombo.add(createValueCombo());
				break;
			case 3: // loc.
				textcombo.add(new JLabel(local.getBundleStr("reportArea")));
				textcombo.add(createAreaCombo());
				break;
			case 4: // activity
				textcombo.add(new JLabel(local.getBundleStr("reportActivity")));
				textcombo.add(createActivityCombo());
				break;
			case 5: // catagories
				textcombo.add(new JLabel(local.getBundleStr("reportCategory")));
				textcombo.add(createCategoryCombo());
				break;
			case 6: // Bikes
				textcombo.add(new JLabel(local.getBundleStr("reportEquipment")));
				textcombo.add(createEquipmentCombo());
				break;
		}
		textcombo.add(new JLabel("   "));
		return textcombo;
	}
	
	/**
 * The Report is an observer of tourmodel, so must implement valuechanged method 	
  * @param e Entrystate change event
 */	
	@Override
	public void valueChanged(TourLogsDataChangeEvent e) {
		// Model changes are only traced here; an open report is not rebuilt when the data changes.
		int traceEntry = Trace.entry(2, "BxpTable.valueChanged()", "");
		Trace.exit(traceEntry);
	}
	
	
	protected void setModel(TourLogsDataModel newModel) {
		int traceEntry = Trace.entry(2, "Report.setModel()", "");
        model = newModel;
		Trace.exit(traceEntry);
	}
	
	protected TourLogsDataModel getModel() {
		return model;
	}
	
	/**
* Create the Main JPanel for the Report
*/
	public void update() {
		// Each call discards everything in mainpanel and builds the report anew from the current
		// selections, so report methods only add components and never remove them.
		int traceEntry = Trace.entry(2, "Report.update()", "");
		mainpanel.removeAll();
		mainpanel.add(new JLabel("  "));
		mainpanel.add(combopanel);
		mainpanel.add(new JLabel("  "));
		// Create the Report
		switch(no) {
			case 1: 
				report1(); 
				break;
			case 2: 
				report2(); 
				break;
			case 3: 
				report3(); 
				break;
			case 4: 
				report4(); 
				break;
			case 5: 
				report5(); 
				break;
			case 6: 
				report6(); 
				break;
			case 7: 
				report7(); 
				break;
			case 8: 
				report8(); 
				break;
			case 9: 
				report9(); 
				break;
			case 10: 
				report10(); 
				break;
			case 11: 
				report11(); 
				break;
			case 12: 
				report12(); 
				break;
			case 13: 
				report13(); 
				break; // Search
			case 14:
				report14();   // Racecalc
				break;
			case 15:
				report15();   // Ritzel
				break;
			case 17:
				report16(); 	// Temperatur
				break; 
			case 18:
				report17();     // Categories 
				break;
			case 19:
				selectEntryDialog();
				break;
			case 20:
				report18();     // Weight 
				break;
			case 21:
				report19();     // Recovery
				break;
			case 22:
				report20();     // WorldMap 
				break;
		}
		Trace.exit(traceEntry);
     }
			
/**
* Create the Report 1
* Equipment distribution (only which equipment was used where is shown)
*/
    public void report1() {
        Vector<String> equipsVec = new Vector<String>();
		Vector<String> equipsAct = new Vector<String>();
		Vector<Color> equipCol = new Vector<Color>();
        DefaultPieDataset dataset = new DefaultPieDataset();
		Color actCol;
        EquipData equip;
        Hashtable<String,String> filter;
        Hashtable<String,Object> result;
        JFreeChart chart;
		JPanel piegraph;
        JPanel legend1,legend2,legend3;
        legend1 = new JPanel();
        legend1.setLayout(new BoxLayout(legend1,BoxLayout.Y_AXIS));
        legend2 = new JPanel();
        legend2.setLayout(new BoxLayout(legend2,BoxLayout.Y_AXIS));
        legend3 = new JPanel();
        legend3.setLayout(new BoxLayout(legend3,BoxLayout.Y_AXIS));
        // The equipment combo stores its 'all' label as the selected text, so that label is mapped
        // back to the empty no-filter value here; most reports repeat this step.
        if (selEquipment.equals(local.getBundleStr("reportAllEquipments"))) {
			 selEquipment = "";
        }
        Iterator<EquipData> it = settings.getEquipments().iterator();
        while (it.hasNext()) {
            equip = it.next();
            String actName;
			// With one equipment chosen, the exact names are kept. Otherwise the names normalised
			// by settings.getName are used, so equipments that share a normalised name merge into
			// one slice. The first equipment of each name supplies the activity checked below.
			if (selEquipment.length() > 0) {
	            actName = equip.getName();    // get Names of equipments (white spaces)
			} else {
				 // get unique names of equipments (lowercase, white spaces are substituted)
	            actName = settings.getName(equip.getName());   
			}
			if (!equipsVec.contains(actName)) {
				equipsVec.add(actName);
				equipsAct.add(equip.getActivity());
			}
        }
        if (equipsVec.size() == 0) {
            mainpanel.add(Report.this.createTitle(local.getBundleStr("errorNoEquip")));
		}
		int legendCnt = 1;
		int colIdx = 0;
        for (int i=0;i<	equipsVec.size();i++) {
            String equipment = equipsVec.elementAt(i);
            boolean skipEquip = false;
			// A skipped equipment steps colIdx back, so the increment at the end of the loop
			// leaves it unchanged and the next shown equipment takes the colour this one would
			// have had.
			if (selActivity.length() > 0 && !selActivity.equals(equipsAct.elementAt(i))) {
				colIdx--;
				skipEquip = true;
			}
			if (!skipEquip) {
				int hm = 0;
				int num = 0;
				double avgAVS = 0;
				double dst = 0;
				double time = 0;
           	 	filter = new Hashtable<String,String>();
				addCategoryFilter(filter);
			    addActivityFilter(filter);
				addYearFilter(filter);
				addEquipmentFilter(filter);
				// equipmentActivity is passed as 'true' when one equipment is chosen and as
				// 'false' otherwise, matching how actName was built above.
				filter.put("equipmentRealname", equipment);
				if (selEquipment.length() > 0) {
					filter.put("equipmentActivity", "true");
				} else {
					filter.put("equipmentActivity", "false");
				}
            	// A null summary adds no slice and no legend entry, but the colour index still
            	// advances at the end of the loop.
            	result = model.getUnitSummary(filter);  
            	if (result != null) {
               	 	dst = (Double)result.get("dst");
               	 	hm  = (Integer)result.get("hm");
               	 	time  = (Double)result.get("time");
               	 	avgAVS = (Double)result.get("avgAVS");
               	 	num = (Integer)result.get("num");
				 	actCol = settings.getColors().elementAt(colIdx);
	                String legendDesc = "<html><body><b>" + equipment + "</b><br><small>";
					// Mode: DST = km, HM = m, TM = h, all other = no
					if (selValue.equals("DST")) {
						dataset.setValue(equipment,dst);
					} else if (selValue.equals("HM")) {
						dataset.setValue(equipment,hm);
					} else if (selValue.equals("TM")) {
						dataset.setValue(equipment,time);
					} else {
						dataset.setValue(equipment,num);
					}
	                // equipCol grows exactly when a new dataset key is added. Since the names in
	                // equipsVec are unique, entry i holds the colour of the i-th slice, which the
	                // section paint loop below relies on.
	                equipCol.add(actCol);	
					// For the legend, the summary's avgAVS is divided by the unit count; with num
					// 0 it is shown as returned.
					if (num > 0) {
						avgAVS = avgAVS / num;
					}
					legendDesc += formatDouble(dst) + "&nbsp;km&nbsp;&nbsp;"; 
					legendDesc += String.valueOf(hm) + "&nbsp;hm&nbsp;&nbsp;"; 
					legendDesc += "\u00f8&nbsp;" + formatDouble(avgAVS) + "&nbsp;";
					if (avsType == 0) {
						legendDesc += "km/h"; 
					} else {
						legendDesc += "min/km"; 
					}
					legendDesc += "<br>&nbsp;</small></body></html>";
					// max. 12 lines at authomatic splitting
					if (legendCnt <= LEGEND_SIZE) { 
						legend1.add(UIUtils.createLegendEntry(actCol,legendDesc,11));
					} else if (legendCnt > LEGEND_SIZE && legendCnt <= LEGEND_SIZE*2){
						legend2.add(UIUtils.createLegendEntry(actCol,legendDesc,11));
					} else {
						legend3.add(UIUtils.createLegendEntry(actCol,legendDesc,11));
					}
					legendCnt++;
				}
			}
            colIdx++;
            if (colIdx >= settings.getColors().size()) {
                colIdx = 0;
            }
        }
		// Without any equipment only the error title is shown, and no chart is built.
		if (equipsVec.size() > 0) {
			chart = ChartFactory.createPieChart3D(null,dataset,false,true,false);
	        chart.setAntiAlias(true);
	        chart.setTextAntiAlias(true);
	        PiePlot3D plot = (PiePlot3D) chart.getPlot();
	        plot.setBackgroundPaint(settings.getDiagramBgColor());
	        plot.setCircular(true,true);
	        plot.setSectionOutlinesVisible(false);
	        plot.setNoDataMessage("No data available");
	        plot.setOutlineVisible(false);
	        plot.setDirection(Rotation.ANTICLOCKWISE);
			// No slice labels are drawn; the HTML legend entries name the slices instead.
			plot.setLabelGenerator(null);
			plot.setStartAngle(0);
	        plot.setInsets(RectangleInsets.ZERO_INSETS);	
			plot.setDarkerSides(true);
			plot.setForegroundAlpha(0.75f);
			for (int i=0;i<dataset.getKeys().size();i++) {
				plot.setSectionPaint((Comparable<?>) dataset.getKey(i),equipCol.elementAt(i));
			}
			JPanel app = new ChartPanel(chart);
			app.setPreferredSize(new Dimension(PIE_WIN_W, PIE_WIN_H));
			piegraph = new JPanel();
			piegraph.setLayout(new BorderLayout(0,5));
			piegraph.add(app,BorderLayout.CENTER);
			piegraph.add(legend1, BorderLayout.EAST);
			piegraph.add(legend2, BorderLayout.WEST);
			piegraph.add(legend3, BorderLayout.SOUTH);
			String ext = "";
			if (selValue.equals("DST")) {
				ext = " [km] ";
			} else if (selValue.equals("HM")) {
				ext = " [m] ";
			} else if (selValue.equals("TM")) {
				ext = " [h] ";
			}
			mainpanel.add(combopanel);
			mainpanel.add(Report.this.createTitle(local.getBundleStr("report1Label") + ext));
			mainpanel.add(piegraph);
		}
    }	
    
	/**
	* Create the Report 2
	* Units / Location
	*/
    public void report2() {
		String xaxisvalues = local.getBundleStr("trainAreas");
		dalvatec.graphic.ChartPanel chartPanel = new dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize(reportGraphicSize);
		if (selEquipment.equals(local.getBundleStr("reportAllEquipments"))) {
			selEquipment = "";
		}
		BarChart chart = new BarChart(chartPanel,xaxisvalues);
		chart.setBgColor(reportColor);
	    chart.showColorGradient(true);
	  	chart.setYAxisFactor10(true);
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportUnits")));
		mainpanel.add(chartPanel);
		// One bar pair and one status row per training area, sized by the model's area count.
		double[] dstval = new double[model.getAreaValSize()];
		double[] hmval = new double[model.getAreaValSize()] ;
        Hashtable<String,String> filter;
        Hashtable<String,Object> result;
		for (int i=0;i<model.getAreaValSize();i++) {
            double dst = 0;
            double hm = 0;
            double maxAVS = 0;
            double maxSpd = 0;
            filter = new Hashtable<String,String>();
			addCategoryFilter(filter);
		  	addActivityFilter(filter);
			addYearFilter(filter);
			addEquipmentFilter(filter);
			// Each area gets its own summary query: the common filters plus the area name.
			filter.put("area",model.getAreaVal()[i]);
            result = model.getUnitSummary(filter);  
            if (result != null) {
               dst = (Double)result.get("dst");
               hm  = (Integer)result.get("hm");
               maxSpd = (Double)result.get("maxSpd");
			   maxAVS = (Double)result.get("maxAVS");
            }
			TitledBorder b = new TitledBorder(new EtchedBorder());
			b.setTitle(model.getAreaVal()[i]);
			b.setTitleColor(Color.black);			
			
			JPanel status = new JPanel();
			status.setBorder(b);
			status.setPreferredSize(new Dimension(560,40));
			status.setLayout(new GridLayout(1,8));
			status.add(Utils.createLabel(local.getBundleStr("DST") + ": ", Color.black));
			status.add(Utils.createLabel(formatDouble(dst) + " km",Color.red));
			status.add(Utils.createLabel(" " + local.getBundleStr("HM") + ": ", Color.black));
			status.add(Utils.createLabel(String.valueOf((int)hm) + " m",Color.blue));
			status.add(Utils.createLabel("  " + local.getBundleStr("bestAVS") + ": ", Color.black));
			if (avsType == 0) {
				status.add(Utils.createLabel(formatDouble(maxAVS)+ " km/h   ",Color.black));
			} else {
				status.add(Utils.createLabel(formatAVS(maxAVS)+ " min/km ",Color.black));
			}	
			status.add(Utils.createLabel(" " + local.getBundleStr("maxSPD"),Color.black));
			if (avsType == 0) {
				status.add(Utils.createLabel(formatDouble(maxSpd)+ " km/h  ",Color.black));
			} else {
				// In pace mode the top speed is turned into min/km as 60 / speed: 12 km/h gives
				// 5.0, which formatAVS prints as 5.00. A speed of zero stays 0.
				status.add(Utils.createLabel(formatAVS(maxSpd > 0 ? 60 / maxSpd : 0)+ " min/km",Color.black));
			}
			mainpanel.add(status);
			dstval[i] = (float)dst;
			// Climb is charted divided by 10 (1200 m plots as 120), to go with the
			// setYAxisFactor10 setting above; distance is charted as is.
			hmval[i] = hm/10;
		}
		chart.addValues("DST [km]","km",Color.red,dstval);
		chart.addValues("HM [m]","m",Color.blue,hmval);
		chartPanel.paint(chart);
    }			
    
	/**
	* Create the Report 3
	* Unit list
	*/
    public void report3() {
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportControl")));
		if (selEquipment.equals(local.getBundleStr("reportAllEquipments"))) {
			selEquipment = "";
		}
		reportModel = new NoEditModel();
		// The last two columns carry the date and the persid key. They are set to zero width and
		// only serve the double-click handler.
		String[] names = {"#",local.getBundleStr("DST"),local.getBundleStr("HM"),
							local.getBundleStr("TM"),local.getBundleStr("AVS"),
							local.getBundleStr("Kcal"),local.getBundleStr("StgAV"),
							local.getBundleStr("reportStg"), local.getBundleStr("reportPow"),"date","key"};
		Object[] data = new Object[names.length];
		for (int i=0;i<	names.length;i++) {
			reportModel.addColumn(names[i]);
		}
        Hashtable<String,String> filter = new Hashtable<String,String>();
		addCategoryFilter(filter);
		addActivityFilter(filter);
		addYearFilter(filter);
		addEquipmentFilter(filter);
		addAreaFilter(filter);
        Hashtable<String,Object>  table;
        PowerCalc power;
        Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter,
            "dst,hm,tm,time,avcc,temp,avs,date,equipment,persid,starthm,maxhm,weight,temp".split(","));
		if (result != null) {
			for (int j=0;j<result.size();j++) {
                table = result.elementAt(j);
				// PowerCalc gets the unit's attribute table, its equipment looked up by name in
				// equips (Hashtable.get gives null for an unknown name) and the settings; calc()
				// fills Kcal, avsStg, powerStg and powerGes, which are read below.
				power = new PowerCalc(table,equips.get(table.get("equipment")),settings);
				power.calc();
				data[0] = String.valueOf(j+1);
				data[1] = formatFloat(((Float) table.get("dst")).floatValue());
				data[2] = String.valueOf(((Integer) table.get("hm")).intValue());
				data[3] = table.get("tm");
				data[4] = formatFloat(((Float) table.get("avs")).floatValue());
				data[5] = formatDouble(power.Kcal);
				data[6] = formatDouble(power.avsStg) + " %";
				data[7] = formatDouble(power.powerStg) + " " + local.getBundleStr("Watt");
				data[8] = formatDouble(power.powerGes) + " " + local.getBundleStr("Watt");
				data[9] = table.get("date");
				data[10] = table.get("persid");
 				// addRow copies the array's values into a new row, which is why one data array can
 				// be reused for every unit.
 				reportModel.addRow(data);
			}
		}
		reportTable = new JTable(reportModel);
		reportTable.getTableHeader().setReorderingAllowed(false);
		reportTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e){
				// Only a plain left double-click opens a unit: the modifiers must equal
				// BUTTON1_MASK exactly, so clicks held with Shift or Ctrl are ignored. The year
				// passed on is the text after the last dot of the date.
				if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
					if(e.getClickCount() > 1) {
						int idx = reportTable.getSelectedRow();
						if (idx < 0 || idx >= reportTable.getRowCount()) {
							return;
						}
                    	// The key comes from the model and the date from the table; both use the
                    	// same row index because the table has no sorter.
                    	Integer key = (Integer)reportModel.getValueAt(idx,10);
						String date = (String)reportTable.getValueAt(idx,9);
						int pos = date.lastIndexOf(".");
						if (pos < 0) {
							return;
						}
						date = date.substring(pos+1,date.length());
						changeViewByKey(date,selActivity,key);
					}
				}
			}
		});
		int columnCount = reportTable.getColumnCount();
		for (int c=0;c<columnCount;c++) {
	       	TableColumn column = reportTable.getColumn(reportTable.getColumnName(c));
		   	switch(c) {
			  	case 0:
                	column.setMaxWidth(30);
					column.setMinWidth(30);
					break;
				case 1:
                	column.setMaxWidth(80);
					column.setMinWidth(60);
					break;
				case 2:
                	column.setMaxWidth(80);
					column.setMinWidth(60);
					break;
				case 3:
                	column.setMaxWidth(100);
					column.setMinWidth(80);
					break;
				case 4:
                	column.setMaxWidth(60);
					column.setMinWidth(50);
					break;
				case 5:
                	column.setMaxWidth(80);
					column.setMinWidth(60);
					break;
				case 6:
                	column.setMaxWidth(80);
					column.setMinWidth(60);
					break;
				// Zero minimum and maximum width hide the date and key columns while keeping them
				// readable through getValueAt.
				case 9:
                	column.setMaxWidth(0);
					column.setMinWidth(0);
					break;
				case 10:
                	column.setMaxWidth(0);
					column.setMinWidth(0);
					break;
				default:
                	column.setMinWidth(80);
					break;
			}
		}
		reportTable.setCellSelectionEnabled(false);
		reportTable.setColumnSelectionAllowed(false);
		reportTable.setRowSelectionAllowed(true);
		reportTable.setShowGrid(true);
		JScrollPane scrollpane = new JScrollPane(reportTable);  // JScrollPane
		scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollpane.setPreferredSize(new Dimension(600,400));		
		mainpanel.add(scrollpane);
    }		
    
	/**
	* Create the Report 4
	* Diagram of Power with averange power of selected activity
	*/
    public void report4() {
		double maxPower = 0;
		boolean showAVPower = false;
		if (selEquipment.equals(local.getBundleStr("reportAllEquipments"))) {
			selEquipment = "";
		}
		dalvatec.graphic.ChartPanel chartPanel = new dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize(reportGraphicSize);
		LineChart chart = new LineChart(chartPanel,new String(""));
		chart.setBgColor(reportColor);
		chart.setShowSymbol(false);
		chart.showLegendAtAxis(false);
		Vector<Double> powerVecStg = new Vector<Double>();
		Vector<Double> powerVecGes = new Vector<Double>();
		Vector<Double> powerVecAV  = new Vector<Double>();
        Hashtable<String,String> filter = new Hashtable<String,String>();
        PowerCalc power;
        Hashtable<String,Object>  table;
		addCategoryFilter(filter);
		addActivityFilter(filter);
		addYearFilter(filter);
		addEquipmentFilter(filter);
		addAreaFilter(filter);
		Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter,
    			"dst,hm,tm,time,avcc,temp,avs,date,equipment,persid,starthm,maxhm,avPower,weight,temp".split(","));		
		if (result != null) {
			for (int j=0;j<result.size();j++) {
                table = result.elementAt(j);
				power = new PowerCalc(table,equips.get((String)table.get("equipment")),settings);
				// The unit's own avs is set on the PowerCalc before calc(), so the power figures
				// use the recorded speed.
				power.avs = ((Float) table.get("avs")).floatValue();
				power.calc();
				if (power.powerGes > maxPower) {
					maxPower = power.powerGes;
				}
				powerVecStg.addElement(new Double(power.powerStg));
				powerVecGes.addElement(new Double(power.powerGes));
				// The measured average power series is drawn only if at least one unit has a value
				// above zero; otherwise only the two computed series appear.
				if (((Float)table.get("avPower")).floatValue() > 0) {
					showAVPower = true;
				}
				powerVecAV.addElement(new Double(((Float)table.get("avPower")).floatValue()));
			}
		}
		chart.addValues(local.getBundleStr("reportStgPow"),"Watt",Color.red,getValues(powerVecStg));
		chart.addValues(local.getBundleStr("reportGesPow"),"Watt",Color.blue,getValues(powerVecGes));
		if (showAVPower) {
			chart.addValues(local.getBundleStr("reportAVPow"),"Watt",Color.orange,getValues(powerVecAV));
		}
		
		chart.setMinTitleOffset(160);  // Y axis + value width
		chartPanel.paint(chart);
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportDiagram")));
		mainpanel.add(chartPanel);
    }		
	
	/**
	* Create the Report 5
	* Diagram of averange speed
	*/
    public void report5() {
		double maxAVS = 0;
		if (selEquipment.equals(local.getBundleStr("reportAllEquipments"))) {
			selEquipment = "";
		}
		dalvatec.graphic.ChartPanel chartPanel = new dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize(reportGraphicSize);
		LineChart chart = new LineChart(chartPanel,new String(""));
		chart.setBgColor(reportColor);
		chart.setShowSymbol(false);
		chart.showLegendAtAxis(false);
        Hashtable<String,String> filter = new Hashtable<String,String>();
		addCategoryFilter(filter);
		addActivityFilter(filter);
		addYearFilter(filter);
		addEquipmentFilter(filter);
		addAreaFilter(filter);
		// getUnitList returns one avs value per unit matching the filter, and the values are
		// plotted in list order.
		Vector<Double> values = model.getUnitList(filter,"avs");
		for (int j=0;j<values.size();j++) { 
			if (values.elementAt(j).doubleValue() > maxAVS) {
				maxAVS = values.elementAt(j).doubleValue();
			}
		}
		String unit = "km/h";
		if (avsType != 0) {
			unit = "min/km";
		}
		chart.addValues("AVS [" + unit + "]",unit,Color.orange,getValues(values));
		chartPanel.paint(chart);
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportAVS")));
		mainpanel.add(chartPanel);
    }		
	
	/**
	* Create the Report 6
	* Top 50
	*/
    public void report6() {
        Top50Entry top = null;
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportTop50")));
		reportModel = new NoEditModel();
		if (selEquipment.equals(local.getBundleStr("reportAllEquipments"))) {
			selEquipment = "";
		}
		String[] names = {"#",local.getBundleStr("Date"),local.getBundleStr("Name"),
							local.getBundleStr("DST"),local.getBundleStr("HM"),
							local.getBundleStr("TM"),local.getBundleStr("AVS"),"key"};
		Object[] data = new Object[names.length];
		for (int i=0;i<	names.length;i++) {
			reportModel.addColumn(names[i]);
		}
		double maxKcal = 0;
		int num = 1;
	   	// The progress bar opens at the program's stored window location, because ranking 50 units
	   	// can take a moment.
	   	BxpProgressBar progressBar = new BxpProgressBar(parent,(int)settings.getBxpLocation().getX(),(int)settings.getBxpLocation().getY(),local.getBundleStr("noticeWait"),"0 %",null,400,60,350,15);	
        progressBar.setMaximum(50);
        progressBar.setValue(0);
		// Every unit is first turned into a Top50Entry with its computed Kcal; the ranking then
		// works on this list of copies.
		Vector<Top50Entry> tmptours = new Vector<Top50Entry>();
        Hashtable<String,String> filter = new Hashtable<String, String>();
        PowerCalc power;
        Hashtable<String,Object> table;
        Top50Entry topentry;
		addCategoryFilter(filter);
		addActivityFilter(filter);
		addYearFilter(filter);
		addEquipmentFilter(filter);
		// Create temp list
		Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter,
            "name,dst,hm,tm,time,avcc,temp,avs,date,equipment,persid,starthm,maxhm,avPower,weight,temp".split(","));
		if (result != null) {
			for (int j=0;j<result.size();j++) {
                table = result.elementAt(j);
				power = new PowerCalc(table,equips.get((String)table.get("equipment")),settings);
				power.calc();
				topentry = new Top50Entry();
				topentry.Kcal = power.Kcal;
				topentry.date = (String)table.get("date");
				topentry.name = (String)table.get("name");
				topentry.dst = formatFloat(((Float) table.get("dst")).floatValue());
				topentry.hm = String.valueOf(((Integer) table.get("hm")).intValue());
				topentry.tm = String.valueOf(table.get("tm"));
				topentry.avs = formatFloat(((Float) table.get("avs")).floatValue());
				topentry.persid = (Integer)table.get("persid");
				tmptours.add(topentry);
			}
		}
		// Selection ranking: each pass scans the remaining entries for the highest Kcal, adds it
		// as the next row and removes it. Strict comparison keeps the first of equal values. The
		// loop stops after 50 rows or when no entry above zero Kcal is left, so units with zero
		// Kcal never appear.
		while (true) {
            maxKcal = 0;
            top = null;
	        for (int j=0;j<tmptours.size();j++) {
				Top50Entry tmpEntry = tmptours.elementAt(j);
	        	if (maxKcal < tmpEntry.Kcal) {
	           		maxKcal = tmpEntry.Kcal;
                    top = tmpEntry;
	           	}
	       	}
			progressBar.setValue(num);
			// Progress is num * 100 / 50 in whole percent, so row 20 shows 40 %.
			progressBar.setString(String.valueOf(num*100/50) + " %");
			progressBar.updateGraphic();
            if (num > 50 || maxKcal == 0)  {
               break;
			}
            if (top == null) {
               continue;
            }
			data[0] = String.valueOf(num);
			data[1] = top.date;
			data[2] = top.name;
			data[3] = top.dst;
			data[4] = top.hm;
			data[5] = top.tm;
			data[6] = top.avs;
			data[7] = top.persid;
 			reportModel.addRow(data);
            tmptours.removeElement(top);
			if (num == 50) {
				break;
			}
			num++;
		}
		progressBar.disposeProgressBar();
		reportTable = new JTable(reportModel);
		reportTable.getTableHeader().setReorderingAllowed(false);
		reportTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e){
				if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
					if(e.getClickCount() > 1) {
						int idx = reportTable.getSelectedRow();
						if (idx < 0 || idx >= reportTable.getRowCount()) {
							return;
						}
                    	// Column 7 is removed from the view below, so the key is read from the
                    	// model. Date column 1 lies before it and has the same index in view and
                    	// model.
                    	Integer key = (Integer)reportModel.getValueAt(idx,7);
						String date = (String)reportTable.getValueAt(idx,1);
						int pos = date.lastIndexOf(".");
						if (pos < 0) {
							return;
						}
						date = date.substring(pos+1,date.length());
						changeViewByKey(date,selActivity,key);
					}
				}
			}
		});
		int columnCount = reportTable.getColumnCount();
		for (int i=0;i<columnCount;i++) {
		   	TableColumn column = reportTable.getColumn(reportTable.getColumnName(i));
			// Every column uses ActYearRenderer, which colours whole rows of the current year.
			column.setCellRenderer(new ActYearRenderer());
		   	switch(i) {
			  	case 0:
					column.setMaxWidth(40);
					column.setMinWidth(30);
					break;
				case 1:
					column.setMaxWidth(100);
					column.setMinWidth(80);
					break;
				case 2:
					column.setMaxWidth(240);
					column.setMinWidth(120);
					break;
				case 3:
					column.setMaxWidth(60);
					column.setMinWidth(60);
					break;
				case 4:
					column.setMaxWidth(60);
					column.setMinWidth(60);
					break;
				case 5:
					column.setMaxWidth(100);
					column.setMinWidth(80);
					break;
				case 6:
					column.setMaxWidth(50);
					column.setMinWidth(50);
					break;
				case 7:
					// removeColumn only hides the key column in the view; the model keeps it for
					// the click handler.
					reportTable.removeColumn(column);
					break;
			}
		}
		reportTable.setCellSelectionEnabled(false);
		reportTable.setColumnSelectionAllowed(false);
		reportTable.setRowSelectionAllowed(true);
		reportTable.setShowGrid(true);
		JScrollPane scrollpane = new JScrollPane(reportTable);  // JScrollPane
		scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollpane.setPreferredSize(new Dimension(580,400));		
		mainpanel.add(scrollpane);
    }		
    
/**
	* Create the Report 7
	* Forecast 
	*/

    public void report7() {
		// Projects this year's totals: the days left are 366 minus today's day of year, and the km
		// and hm so far are extended at their daily rate. Example: 1000 km by day 100 gives 1000 +
		// 10 × 266 = 3660 km.
		float daysPast = (float)model.getTodayDate().get(Calendar.DAY_OF_YEAR);
		float daysFuture = 366 - daysPast;  // ignore leap years
		float kmCalc = model.getBestperf().kmYear + ((model.getBestperf().kmYear / daysPast) * daysFuture);
        float hmCalc = model.getBestperf().hmYear + ((model.getBestperf().hmYear / daysPast) * daysFuture);
		int actMonth = model.getTodayDate().get(Calendar.MONTH) ;
		float kmAV = 0;
		float hmAV = 0;
		float kmMAX = 0;
		float hmMAX  = 0;
		int numYears = model.getYears().size();
		// The AV and MAX forecasts need at least two years in the model and stay 0 otherwise. Both
		// start from this year's totals and add one value for each month after the current one.
		if (numYears >= 2) {
			kmAV += model.getBestperf().kmYear;
            hmAV += model.getBestperf().hmYear;
            kmMAX += model.getBestperf().kmYear;
            hmMAX += model.getBestperf().hmYear;
			// Calendar months are zero-based, so m runs over the months still left in the year.
			for (int m=actMonth+1;m<12;m++) {
				float valueKmAV = 0;
				int valueHmAV = 0;
				float valueKmMAX = 0;
				int valueHmMAX = 0;
				for (int j=0;j<numYears;j++) {
					Float valueF = model.getKms()[j].elementAt(m);
                    Integer valueI = model.getHms()[j].elementAt(m);
                    // For each remaining month the values of all years are summed, and the sum
                    // divided by numYears - 1 goes into AV; the largest single-year value goes
                    // into MAX. Example with three years at 100, 200 and 300 km: AV adds 600 / 2 =
                    // 300, MAX adds 300.
                    valueKmAV += valueF;
                    valueHmAV += valueI;
                    if (valueF > valueKmMAX) {
                        valueKmMAX = valueF;
                    } 
                    if (valueI > valueHmMAX) {
                        valueHmMAX = valueI;
                    }
				}
				kmAV += valueKmAV / (numYears - 1);
				hmAV += (float)valueHmAV / (numYears - 1);
				kmMAX += valueKmMAX;
				hmMAX += (float)valueHmMAX;
			}
		}
		TitledBorder b = new TitledBorder(new EtchedBorder());
		b.setTitleColor(Color.black);			
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportForecast")));
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportActivity") + model.getActActivity()));
		JPanel r1 = new JPanel();
		r1.setBorder(b);
		r1.setLayout(new GridLayout(2,2));
		r1.add(Utils.createLabel("km " + local.getBundleStr("reportCalc") + ": ",Color.black));
		// All forecast values are cut to whole numbers by the int cast, not rounded.
		r1.add(UIUtils.createText(String.valueOf((int)kmCalc) + " km", 10, Color.red));
		r1.add(Utils.createLabel("hm " + local.getBundleStr("reportCalc") + ": ",Color.black));
		r1.add(UIUtils.createText(String.valueOf((int)hmCalc) + " hm", 10, Color.blue));
		JPanel r2 = new JPanel();
		r2.setBorder(b);
		r2.setLayout(new GridLayout(2,2));
		r2.add(Utils.createLabel("km AV: ",Color.black));
		r2.add(UIUtils.createText(String.valueOf((int)kmAV) + " km", 10, Color.red));
		r2.add(Utils.createLabel("hm AV: ",Color.black));
		r2.add(UIUtils.createText(String.valueOf((int)hmAV) + " hm", 10, Color.blue));
		JPanel r3 = new JPanel();
		r3.setBorder(b);
		r3.setLayout(new GridLayout(2,2));
		r3.add(Utils.createLabel("km MAX: ",Color.black));
		r3.add(UIUtils.createText(String.valueOf((int)kmMAX) + " km", 10, Color.red));
		r3.add(Utils.createLabel("hm MAX: ",Color.black));
		r3.add(UIUtils.createText(String.valueOf((int)hmMAX) + " hm", 10, Color.blue));
		mainpanel.add(r1);
		mainpanel.add(r2);
		mainpanel.add(r3);
    }		
	
	/**
	* Create the Report 8
	* Heartrate (max and averange)
	*/
    public void report8() {
		boolean showMinPulse = false;
		if (selEquipment.equals(local.getBundleStr("reportAllEquipments"))) {
			selEquipment = "";
		}
		dalvatec.graphic.ChartPanel chartPanel = new dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize(reportGraphicSize);
		LineChart chart = new LineChart(chartPanel,new String(""));
		chart.setBgColor(reportColor);
		chart.setShowSymbol(false);
		chart.showLegendAtAxis(false);
		chart.setMinTitleOffset(160);  // Y axis + value width
        Hashtable<String,String> filter = new Hashtable<String,String>();
		addCategoryFilter(filter);
		addActivityFilter(filter);
		addYearFilter(filter);
		addEquipmentFilter(filter);
		addAreaFilter(filter);
		Vector<Double> valuesAV = model.getUnitList(filter,"avheartrate");
		Vector<Double> valuesMAX = model.getUnitList(filter,"maxheartrate");
		Vector<Double> valuesMIN = model.getUnitList(filter,"minheartrate");
		// The minimum heart rate series is added only if at least one unit has a value above zero;
		// the scan stops at the first one found.
		for (int z=0; z < valuesMIN.size();z++) {
			if (valuesMIN.elementAt(z).doubleValue() > 0) {
				showMinPulse = true;
				break;
			}
		}
		chart.addValues("AV HF [bpm]","bpm",Color.blue,getValues(valuesAV));
		chart.addValues("max. HF [bpm]","bpm",Color.red,getValues(valuesMAX));
		if (showMinPulse) {
			chart.addValues(local.getBundleStr("settings.UnitSettingsTab.MinHF") + " [bpm]","bpm",Color.orange,getValues(valuesMIN));
		}
		chartPanel.paint(chart);
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportHeartrate")));
		mainpanel.add(chartPanel);
    }		
    
	/**
	* Create the Report 9
	* Heartrate - max, min, averange (actual and complete database)
	*/
    public void report9() {
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportGetMaxHF")));
        Hashtable<String,String>  filter = new Hashtable<String,String>();
		addCategoryFilter(filter);
		addActivityFilter(filter);
        // All-time values come first, while the filter holds only category and activity.
        int maxPuls = (int)model.getUnitValue(filter,"maxheartrate");
        int minPuls = (int)model.getUnitValue(filter,"minheartrate");
        int avPuls =  (int)model.getUnitValue(filter,"avheartrate");
        // Adding the year to the same filter afterwards yields the current-year values, so these
        // two blocks must stay in this order.
        filter.put("year", model.getTodayYear());
        int maxPulsActual = (int)model.getUnitValue(filter,"maxheartrate");
        int minPulsActual = (int)model.getUnitValue(filter,"minheartrate");
        int avPulsActual =  (int)model.getUnitValue(filter,"avheartrate");
		TitledBorder b1 = new TitledBorder(new EtchedBorder(),local.getBundleStr("reportYears"));
		b1.setTitleColor(Color.black);			
		TitledBorder b2 = new TitledBorder(new EtchedBorder(),local.getBundleStr("year") + ": " + model.getTodayYear());
		b2.setTitleColor(Color.black);			

		JPanel puls1 = new JPanel();
		puls1.setBorder(b1);
		puls1.setLayout(new GridLayout(3,2));
		puls1.add(Utils.createLabel(local.getBundleStr("reportMaxHF"),Color.black));
		puls1.add(Utils.createLabel(String.valueOf(maxPuls) + " bpm ",Color.red));
		puls1.add(Utils.createLabel(local.getBundleStr("reportAVHF"),Color.black));
		puls1.add(Utils.createLabel(String.valueOf(avPuls) + " bpm ",Color.red));
		puls1.add(Utils.createLabel(local.getBundleStr("reportMinHF"),Color.black));
		puls1.add(Utils.createLabel(String.valueOf(minPuls) + " bpm ",Color.red));
		
		JPanel puls2 = new JPanel();
		puls2.setBorder(b2);
		puls2.setLayout(new GridLayout(3,2));
		puls2.add(Utils.createLabel(local.getBundleStr("reportMaxHF"),Color.black));
		puls2.add(Utils.createLabel(String.valueOf(maxPulsActual) + " bpm ",Color.red));
		puls2.add(Utils.createLabel(local.getBundleStr("reportAVHF"),Color.black));
		puls2.add(Utils.createLabel(String.valueOf(avPulsActual) + " bpm ",Color.red));
		puls2.add(Utils.createLabel(local.getBundleStr("reportMinHF"),Color.black));
		puls2.add(Utils.createLabel(String.valueOf(minPulsActual) + " bpm ",Color.red));
		
		mainpanel.add(puls1);
		mainpanel.add(puls2);
    }					
    
	/**
	* Create the Report 10
	* Chain speed (Cadence)
	*/
    public void report10() {
		dalvatec.graphic.ChartPanel chartPanel = new dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize(reportGraphicSize);
		if (selEquipment.equals(local.getBundleStr("reportAllEquipments"))) {
			selEquipment = "";
		}
		LineChart chart = new LineChart(chartPanel,new String(""));
		chart.setBgColor(reportColor);
		chart.setShowSymbol(false);
		chart.showLegendAtAxis(false);
        Hashtable<String,String> filter = new Hashtable<String,String>();
		addCategoryFilter(filter);
		addActivityFilter(filter);
		addYearFilter(filter);
		addEquipmentFilter(filter);
		addAreaFilter(filter);
		// One average cadence value per unit, plotted in the order the model returns them.
		Vector<Double> values = model.getUnitList(filter,"avcc");
		chart.addValues("CC [rpm]","rpm",Color.orange,getValues(values));
		chartPanel.paint(chart);
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportCC")));
		mainpanel.add(chartPanel);
    }		
	
	/**
* Create the Report 11
* Activity distribution 
*/
    public void report11() {
        DefaultPieDataset dataset = new DefaultPieDataset();
        JPanel  legend1,legend2;
		Color actCol;
        Hashtable<String,String> filter;
        Hashtable<String,Object> result;
        JFreeChart chart;
        JPanel piegraph;
        
        legend1 = new JPanel();
        legend1.setLayout(new BoxLayout(legend1,BoxLayout.Y_AXIS));
        legend2 = new JPanel();
        legend2.setLayout(new BoxLayout(legend2,BoxLayout.Y_AXIS));
		int legendCnt = 1;
		int colIdx = 0;
		// One slice per configured activity, each summarised with only the category and year
		// filters, since this report builds no activity row.
		for (int i=0; i<settings.getActivities().size();i++) {
			Activity act = settings.getActivities().elementAt(i);
			String activity = act.getName();
			double dst = 0;
			double time = 0;
			int hm = 0;
			int num = 0;
			filter = new Hashtable<String,String>();
			addCategoryFilter(filter);
			addYearFilter(filter);
			filter.put("activity",activity);
			result = model.getUnitSummary(filter);	
			if (result != null) {
				dst = (Double)result.get("dst");
				hm  = (Integer)result.get("hm");
            	time  = (Double)result.get("time");
				num = (Integer)result.get("num");
			}
			// Colour indexes wrap around when there are more activities than palette colours.
			if (colIdx >= settings.getColors().size()) {
                colIdx = 0;
            }
			 actCol = settings.getColors().elementAt(colIdx);
			// Text in Legen
	        String legendDesc = "<html><body><b>" + activity + "</b><br><small>";
			if (selValue.equals("DST")) {
				dataset.setValue(activity,dst);
			} else if (selValue.equals("HM")) {
				dataset.setValue(activity,hm);
			} else if (selValue.equals("TM")) {
				dataset.setValue(activity,time);
			} else {
				dataset.setValue(activity,num);
			}
			legendDesc += formatDouble(dst) + "&nbsp;km&nbsp;"; 
			legendDesc +=  String.valueOf(hm) + "&nbsp;hm<br>"; 
			legendDesc +=  Utils.formatTmSec((int)time) + "&nbsp;h (" + num + ")<br>&nbsp;";
			legendDesc += "</small></body></html>";
            // max. 12 lines at authomatic splitting
			if (legendCnt <= LEGEND_SIZE) {
				legend1.add(UIUtils.createLegendEntry(actCol,legendDesc,11));
			} else if (legendCnt > LEGEND_SIZE && legendCnt <= LEGEND_SIZE*2) {
				legend2.add(UIUtils.createLegendEntry(actCol,legendDesc,11));
			} 
			legendCnt++;
			colIdx++;
			if (colIdx >= settings.getColors().size()) {
                colIdx = 0;
            }
        }
		chart = ChartFactory.createPieChart3D(null,dataset,false,true,false);
	    chart.setAntiAlias(true);
	    chart.setTextAntiAlias(true);
	    PiePlot3D plot = (PiePlot3D) chart.getPlot();
	    plot.setBackgroundPaint(settings.getDiagramBgColor());
	    plot.setCircular(true,true);
	    plot.setSectionOutlinesVisible(false);
	    plot.setNoDataMessage("No data available");
	    plot.setOutlineVisible(false);
		plot.setLabelGenerator(null);
	    plot.setDirection(Rotation.ANTICLOCKWISE);
		plot.setStartAngle(0);
	    plot.setInsets(RectangleInsets.ZERO_INSETS);	
		plot.setDarkerSides(true);
		plot.setForegroundAlpha(0.75f);
		for (int i=0;i<dataset.getKeys().size();i++) {
			// Slice i takes colour i modulo the palette size. This matches the colIdx used for its
			// legend entry, because every activity is added as a slice.
			plot.setSectionPaint((Comparable<?>) dataset.getKey(i),settings.getColors().elementAt(i % settings.getColors().size()));
		}
	    JPanel app = new ChartPanel(chart);
	    app.setPreferredSize(new Dimension(PIE_WIN_W, PIE_WIN_H));
	    piegraph = new JPanel();
	    piegraph.setLayout(new BorderLayout(0,5));
	    piegraph.add(app,BorderLayout.CENTER);
	    piegraph.add(legend1, BorderLayout.EAST);
	    piegraph.add(legend2, BorderLayout.WEST);
		String ext = "";
		if (selValue.equals("DST")) {
			ext = " [km] ";
		} else if (selValue.equals("HM")) {
			ext = " [m] ";
		} else if (selValue.equals("TM")) {
			ext = " [h] ";
		}
		mainpanel.add(Report.this.createTitle(local.getBundleStr("report11Label") + ext));
		mainpanel.add(piegraph);
		
	}			
	    
	/**
	* Create the Report 12
	* Best averange speed over distance
	*/
    public void report12() {
        // 999 marks 'no result yet'. avs2 is compared as a pace, so a lower value is better and
        // any real value replaces the mark.
        double bestAVS05 = 999;
        double bestAVS10 = 999;
        double bestAVS21 = 999;
        double bestAVS42 = 999;
        double bestAVS80 = 999;
		String bestAVS05date = "";
		String bestAVS10date = "";
		String bestAVS21date = "";
		String bestAVS42date = "";
		String bestAVS80date = "";
		int bestAVS05id = 0;
		int bestAVS10id = 0;
		int bestAVS21id = 0;
		int bestAVS42id = 0;
		int bestAVS80id = 0;
		if (selEquipment.equals(local.getBundleStr("reportAllEquipments"))) {
			selEquipment = "";
		}
		double actVal = 0.00;
        Hashtable<String,String> filter = new Hashtable<String,String>();
		addCategoryFilter(filter);
		addActivityFilter(filter);
		addYearFilter(filter);
		addEquipmentFilter(filter);
		addAreaFilter(filter);
        Hashtable<String,Object> table;
		Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter,"dst,date,persid,avs2".split(","));
		if (result != null) {
			for (int j=0;j<result.size();j++) {
                table = result.elementAt(j);
				actVal = ((Float)table.get("avs2"));
				// Units without avs2 are ignored. A unit counts for every distance it reaches: a
				// 25 km unit competes for the 5, 10 and 21 km bests. An equal pace keeps the
				// earlier unit.
				if (actVal > 0) {
                	if (((Float)table.get("dst")).floatValue() >= 5.0F) {
						if (actVal < bestAVS05) {
							bestAVS05 = actVal;
							bestAVS05date = (String)table.get("date");
							bestAVS05id = ((Integer)table.get("persid")).intValue();
						}
					}
                	if (((Float)table.get("dst")).floatValue() >= 10.0F) {
		               	if (actVal < bestAVS10) {
			               	bestAVS10 = actVal;
							bestAVS10date = (String)table.get("date");
							bestAVS10id = ((Integer)table.get("persid")).intValue();
						}
					}
                	if (((Float)table.get("dst")).floatValue() >= 21.0F) {
		               	if (actVal < bestAVS21) {
			               	bestAVS21 = actVal;
							bestAVS21date = (String)table.get("date");
							bestAVS21id = ((Integer)table.get("persid")).intValue();
						}
					}
                	if (((Float)table.get("dst")).floatValue() >= 42.0F) {
		               	if (actVal < bestAVS42) {
			               	bestAVS42 = actVal;
							bestAVS42date  = (String)table.get("date");
							bestAVS42id = ((Integer)table.get("persid")).intValue();
                        }
					}
                	if (((Float)table.get("dst")).floatValue() >= 80.0F) {
		               	if (actVal < bestAVS80) {
			               	bestAVS80 = actVal;
							bestAVS80date = (String)table.get("date");
							bestAVS80id = ((Integer)table.get("persid")).intValue();
						}
					}
				}
			}
        }
        // Distances without a qualifying unit show 0, which formatAVS prints as 0.00 and the time
        // row as zero.
        if (bestAVS05 == 999) {
            bestAVS05 = 0;
        }
        if (bestAVS10 == 999) {
            bestAVS10 = 0;
        }
        if (bestAVS21 == 999) {
            bestAVS21 = 0;
        }
        if (bestAVS42 == 999) {
            bestAVS42 = 0;
        }
        if (bestAVS80 == 999) {
            bestAVS80 = 0;
        }
		TitledBorder b = new TitledBorder(new EtchedBorder());
		b.setTitleColor(Color.black);			
		mainpanel.add(Report.this.createTitle(local.getBundleStr("report12Label")));
		mainpanel.add(Report.this.createTitle(""));

		JButton b1 = new JButton(bestAVS05date);
		JButton b2 = new JButton(bestAVS10date);
		JButton b3 = new JButton(bestAVS21date);
		JButton b4 = new JButton(bestAVS42date);
		JButton b5 = new JButton(bestAVS80date);
		b1.setPreferredSize(new Dimension(100,11));
		b2.setPreferredSize(new Dimension(100,11));
		b3.setPreferredSize(new Dimension(100,11));
		b4.setPreferredSize(new Dimension(100,11));
		b5.setPreferredSize(new Dimension(100,11));
		b1.setFont(new Font(b1.getFont().getName(),0,11));
		b2.setFont(new Font(b2.getFont().getName(),0,11));
		b3.setFont(new Font(b3.getFont().getName(),0,11));
		b4.setFont(new Font(b4.getFont().getName(),0,11));
		b5.setFont(new Font(b5.getFont().getName(),0,11));
		// Only buttons with a date get an action; it opens that unit through ButtonAction's date
		// mode with the unit's persid.
		if (bestAVS05date != null && bestAVS05date.length() > 0) b1.addActionListener(new ButtonAction(bestAVS05date,bestAVS05id));
		if (bestAVS10date != null && bestAVS10date.length() > 0) b2.addActionListener(new ButtonAction(bestAVS10date,bestAVS10id));
		if (bestAVS21date != null && bestAVS21date.length() > 0) b3.addActionListener(new ButtonAction(bestAVS21date,bestAVS21id));
		if (bestAVS42date != null && bestAVS42date.length() > 0) b4.addActionListener(new ButtonAction(bestAVS42date,bestAVS42id));
		if (bestAVS80date != null && bestAVS80date.length() > 0)  b5.addActionListener(new ButtonAction(bestAVS80date,bestAVS80id));
		JPanel r1 = new JPanel();
		r1.setBorder(b);
		r1.setLayout(new GridLayout(1,6));
		r1.add(Utils.createLabel("5 km "+ local.getBundleStr("reportRun"),Color.black));
		r1.add(UIUtils.createText(formatAVS(bestAVS05), 5, Color.black));
		r1.add(Utils.createLabel(" min/km",Color.black));
		// Time is pace × distance × 60 seconds, rounded: 4.5 min/km over 5 km gives 1350 s for
		// Utils.formatTmSec. The marathon row uses 42.195 km.
		r1.add(UIUtils.createText(Utils.formatTmSec((int)Math.round(bestAVS05*5*60)), 5, Color.black));
		r1.add(Utils.createLabel(" h",Color.black));
		r1.add(b1);
		JPanel r2 = new JPanel();
		r2.setBorder(b);
		r2.setLayout(new GridLayout(1,6));
		r2.add(Utils.createLabel("10 km "+ local.getBundleStr("reportRun"),Color.black));
		r2.add(UIUtils.createText(formatAVS(bestAVS10), 5, Color.black));
		r2.add(Utils.createLabel(" min/km",Color.black));
		r2.add(UIUtils.createText(Utils.formatTmSec((int)Math.round(bestAVS10*10*60)), 5, Color.black));
		r2.add(Utils.createLabel(" h",Color.black));
		r2.add(b2);
		JPanel r3 = new JPanel();
		r3.setBorder(b);
		r3.setLayout(new GridLayout(1,6));
		r3.add(Utils.createLabel(local.getBundleStr("reportRun21"),Color.black));
		r3.add(UIUtils.createText(formatAVS(bestAVS21), 5, Color.black));
		r3.add(Utils.createLabel(" min/km",Color.black));
		r3.add(UIUtils.createText(Utils.formatTmSec((int)Math.round(bestAVS21*21*60)), 5, Color.black));
		r3.add(Utils.createLabel(" h",Color.black));
		r3.add(b3);
		JPanel r4 = new JPanel();
		r4.setBorder(b);
		r4.setLayout(new GridLayout(1,6));
		r4.add(Utils.createLabel(local.getBundleStr("reportRun42"),Color.black));
		r4.add(UIUtils.createText(formatAVS(bestAVS42), 5, Color.black));
		r4.add(Utils.createLabel(" min/km",Color.black));
		r4.add(UIUtils.createText(Utils.formatTmSec((int)Math.round(bestAVS42*42.195F*60)), 5, Color.black));
		r4.add(Utils.createLabel(" h",Color.black));
		r4.add(b4);
		JPanel r5 = new JPanel();
		r5.setBorder(b);
		r5.setLayout(new GridLayout(1,6));
		r5.add(Utils.createLabel(local.getBundleStr("reportRun80"),Color.black));
		r5.add(UIUtils.createText(formatAVS(bestAVS80), 5, Color.black));
		r5.add(Utils.createLabel(" min/km",Color.black));
		r5.add(UIUtils.createText(Utils.formatTmSec((int)Math.round(bestAVS80*80*60)), 5, Color.black));
		r5.add(Utils.createLabel(" h",Color.black));
		r5.add(b5);
		mainpanel.add(r1);
		mainpanel.add(r2);
		mainpanel.add(r3);
		mainpanel.add(r4);
		mainpanel.add(r5);
    }			
	
	/**
	* Create the Report 13
	* Search of Units
	*/
	public void report13() {
		TitledBorder b = new TitledBorder(new EtchedBorder());
		b.setTitleColor(Color.black);			
		activateSearch = new JButton(local.getBundleStr("reportRechercheBut"));
		JButton resetButt = new JButton("Reset");
		// ButtonAction 1 starts the search worker; ButtonAction 2 clears the inputs and the stored
		// search state.
		activateSearch.addActionListener(new ButtonAction(1));
		resetButt.addActionListener(new ButtonAction(2));
		// The search inputs are restored from the static fields on the first build, so they
		// survive later Report instances; later rebuilds keep what was typed.
		if (reportTable == null) {
			kmFilter.setSelectedIndex(searchKm);
			hmFilter.setSelectedIndex(searchHm);
			recherche.setText(searchName);
			rechercheExt.setSelected(searchExt);
		}
        // Columns are label, gap, input, gap, unit and margin; rows alternate component rows with
        // small gaps.
        FormLayout layout = new FormLayout("right:160px:grow, 1dlu, fill:120px:grow, 2dlu, left:90px:grow, 10px",
                                           "pref, 1dlu, pref, 5dlu, pref, 1dlu, pref, 5dlu, pref, 1dlu");
        CellConstraints cc = new CellConstraints();
		JPanel panel = new JPanel(layout);
        panel.setBorder(b);
		panel.add(new JLabel(local.getBundleStr("reportRecherche") + ": "), cc.xy(1, 1));
		panel.add(recherche, cc.xy(3, 1));
		panel.add(rechercheExt, cc.xyw(3, 3, 3));
		panel.add(new JLabel(local.getBundleStr("DST") + " > "), cc.xy(1, 5));
		panel.add(kmFilter, cc.xy(3, 5));
		panel.add(new JLabel("km"), cc.xy(5, 5));
		panel.add(new JLabel(local.getBundleStr("HM") + " > "), cc.xy(1, 7));
		panel.add(hmFilter, cc.xy(3, 7));
		panel.add(new JLabel("m"), cc.xy(5, 7));
		panel.add(rechercheProcess, cc.xy(1, 9));
		panel.add(activateSearch, cc.xy(3, 9));
		panel.add(resetButt, cc.xy(5, 9));
		JPanel toppanel = new JPanel();
		toppanel.setLayout(new BoxLayout(toppanel,BoxLayout.Y_AXIS));
		toppanel.add(panel);
		toppanel.add(new JLabel(" "));
		// Only the first build creates the table, with searchPressed cleared so it starts empty.
		// Later builds reuse the table that the search worker left in reportTable.
		if (reportTable == null) {
			searchPressed = false;
			reportTable = createRechercheTable();
		}
		JScrollPane scrollpane = new JScrollPane(reportTable);
		scrollpane.setPreferredSize(new Dimension(472,240));
		scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		toppanel.add(scrollpane);
		mainpanel.add(toppanel);
	}		

	/**
* Create the Report 14
* Calculation AV,TM,km (Race)
*/
    public void report14() {
		// The three buttons share one recomputation: ButtonAction 3 to 5 each check their own
		// input and call update(). The results below are always computed from every field that
		// holds a value.
		JButton butt1 = new JButton(local.getBundleStr("reportRaceButt1"));
		JButton butt2 = new JButton(local.getBundleStr("reportRaceButt1"));
		JButton butt3 = new JButton(local.getBundleStr("reportRaceButt2"));
		butt1.addActionListener(new ButtonAction(3));
		butt2.addActionListener(new ButtonAction(4));
		butt3.addActionListener(new ButtonAction(5));
        butt1.setPreferredSize(new Dimension(120,10));
        butt2.setPreferredSize(new Dimension(120,10));
        butt3.setPreferredSize(new Dimension(120,10));
		TitledBorder b = new TitledBorder(new EtchedBorder());
		b.setTitleColor(Color.black);
		mainpanel.add(Report.this.createTitle(local.getBundleStr("report14Label")));
		mainpanel.add(Report.this.createTitle(""));
		// Import of the params
		String dstStr = (String)raceDst.getSelectedItem();
		String av1mmStr = raceAV1mm.getText();
		String av1ssStr = raceAV1ss.getText();
		String av2Str = raceAV2.getText();
		String tmStrhh = raceTMhh.getText();
		String tmStrmm = raceTMmm.getText();
		String tmStrss = raceTMss.getText();
		double tmav1value = 0;
		double tmav2value = 0;
		double av1valuemm = 0;
        double av1valuess = 0;
		double av2value = 0;
		if (dstStr !=null && dstStr.length() > 0) {
			double dst = 0;
			try {
				// An unparsable distance resets the combo to its first entry and blanks every
				// result for this pass, because each calculation needs dst > 0.
				dst = Float.parseFloat(dstStr);
			} catch (Exception e) {
				dst = 0;
				raceDst.setSelectedIndex(0);
			}
			double inp = 0;
			double mm = 0;
			double ss = 0;
			if (av1mmStr !=null && av1mmStr.length() > 0 && dst > 0) {
				if (av1ssStr ==null || av1ssStr.length() <= 0) {
					av1ssStr = "0";
				}
				try {
					mm = Double.parseDouble(av1mmStr);
					ss = Double.parseDouble(av1ssStr);
				} catch (Exception e) {
					mm = 0;
					ss = 0;
					raceAV1mm.setText("00");
					raceAV1ss.setText("00");
				}
				if (mm > 0) {
					// Pace to finish time is (mm × 60 + ss) × dst seconds: 5:30 min/km over 10 km
					// gives 330 × 10 = 3300 s.
					tmav1value = (mm * 60.0 + ss) * dst;
				}
			} 
			if (av2Str !=null && av2Str.length() > 0 && dst > 0) {
				try {
					inp = Double.parseDouble(av2Str);
				} catch (Exception e) {
					inp = 0;
					raceAV2.setText("0.0");
				}
				if (inp > 0) {
					// Speed to finish time is dst / speed hours × 3600: 10 km at 12 km/h gives
					// 3000 s.
					tmav2value = (dst/inp) * 60.0 * 60.0;
				}
			}	
			// Empty time parts count as 00, so entering only minutes is enough.
			if (tmStrhh ==null || tmStrhh.length() <= 0) {
				tmStrhh = "00";
			}
			if (tmStrmm ==null || tmStrmm.length() <= 0) {
				tmStrmm = "00";
			}
			if (tmStrss ==null || tmStrss.length() <= 0) {
				tmStrss = "00";
			}
			if (dst > 0) {
				double fh;
				double fm;
				double fs;
				try {
					fh = Double.parseDouble(tmStrhh);
					fm = Double.parseDouble(tmStrmm);
					fs = Double.parseDouble(tmStrss);
					inp = (fh * 3600.0) + (fm * 60.0) + fs;
				} catch (Exception e) {
					inp = 0;
					raceTMhh.setText("00");
					raceTMmm.setText("00");
					raceTMss.setText("00");
				}
				// Target time to pace and speed: 3:00:00 over 42.195 km is 10800 s; 180 / 42.195 =
				// 4.266 min/km, whose fraction becomes 15 seconds (shown 4:15); 42.195 / 10800 ×
				// 3600 = 14.065 km/h, shown as 14.0.
				if (inp > 0)  {
					av1valuemm = (inp / 60.0) / dst;
					av1valuess  = av1valuemm % (int)av1valuemm;
					// The same 0.001 nudge as in formatAVS keeps a fraction stored just below a
					// whole second from losing that second.
					av1valuess = (av1valuess * 100) + 0.001; // Round Problem
					av1valuess  = (av1valuess * 60) / 100;
					av2value = (dst/inp) * 3600;
				}
			}	
		}
		JPanel r1 = new JPanel();
		r1.setBorder(b);
		r1.setLayout(new GridLayout(1,3));
		r1.add(Utils.createLabel(local.getBundleStr("reportRaceDst"),Color.black));
		r1.add(raceDst);
		r1.add(Utils.createLabel(" km",Color.black));

		JPanel av1panel = new JPanel();
		av1panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		av1panel.add(Utils.createLabel("AV [mm:ss]:",Color.black));
		av1panel.add(raceAV1mm);
		av1panel.add(new JLabel(":"));
		av1panel.add(raceAV1ss);
		av1panel.add(Utils.createLabel(" min/km",Color.black));

		JPanel tmvalue1panel = new JPanel();
		tmvalue1panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		tmvalue1panel.add(Utils.createLabel("  ",Color.black));
		tmvalue1panel.add(UIUtils.createText(Utils.formatTmSec((int)tmav1value), 8, Color.black));
		tmvalue1panel.add(Utils.createLabel(" h",Color.black));
		
		JPanel r2 = new JPanel();
		r2.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("reportRaceAV1")));
		r2.setLayout(new GridLayout(1,3));
		r2.add(av1panel);
		r2.add(butt1);
		r2.add(tmvalue1panel);
		
		JPanel av2panel = new JPanel();
		av2panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		av2panel.add(Utils.createLabel("AV [km.m]:",Color.black));
		av2panel.add(raceAV2);
		av2panel.add(Utils.createLabel(" km/h",Color.black));
		
		JPanel tmvalue2panel = new JPanel();
		tmvalue2panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		tmvalue2panel.add(Utils.createLabel("  ",Color.black));
		tmvalue2panel.add(UIUtils.createText(Utils.formatTmSec((int)tmav2value), 8, Color.black));
		tmvalue2panel.add(Utils.createLabel(" h",Color.black));
		
		JPanel r3 = new JPanel();
		r3.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("reportRaceAV2")));
		r3.setLayout(new GridLayout(1,3));
		r3.add(av2panel);
		r3.add(butt2);
		r3.add(tmvalue2panel);
		
		JPanel av1valpanel = new JPanel();
		av1valpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		av1valpanel.add(Utils.createLabel("  ",Color.black));
		av1valpanel.add(UIUtils.createText(String.valueOf((int)av1valuemm),2, Color.black));
		av1valpanel.add(new JLabel(":"));
		av1valpanel.add(UIUtils.createText(String.valueOf((int)av1valuess), 2, Color.black));
		av1valpanel.add(Utils.createLabel(" min/km",Color.black));
        
 		JPanel av2valpanel = new JPanel();
		av2valpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		av2valpanel.add(Utils.createLabel("  ",Color.black));
		av2valpanel.add(UIUtils.createText(formatDouble(av2value), 8, Color.black));
		av2valpanel.add(Utils.createLabel(" km/h",Color.black));
        
        JPanel tmpanel = new JPanel();
		tmpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		tmpanel.add(Utils.createLabel(local.getBundleStr("reportRaceTM"),Color.black));
		tmpanel.add(raceTMhh);
		tmpanel.add(new JLabel(":"));
		tmpanel.add(raceTMmm);
		tmpanel.add(new JLabel(":"));
		tmpanel.add(raceTMss);
		tmpanel.add(Utils.createLabel(" h",Color.black));
		
		// A 2 by 3 grid: the computed pace sits in the last cell of the first row, above the
		// computed speed, and the time inputs and button fill the second row.
		JPanel r4 = new JPanel();
		r4.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("reportRaceDefTM")));
		r4.setLayout(new GridLayout(2,3));
		r4.add(Utils.createLabel("  ",Color.black));
		r4.add(Utils.createLabel("  ",Color.black));
		r4.add(av1valpanel);
		r4.add(tmpanel);
		r4.add(butt3);
		r4.add(av2valpanel);
		mainpanel.add(r1);
		mainpanel.add(Utils.createLabel(" ",Color.black));
		mainpanel.add(r2);
		mainpanel.add(Utils.createLabel(" ",Color.black));
		mainpanel.add(r3);
		mainpanel.add(Utils.createLabel(" ",Color.black));
		mainpanel.add(r4);
    }			

    /**
* Create the Report 15
* Ritzelrechner 
*/
    public void report15() {
        EquipData eqd;
		JPanel bpanel = new JPanel();
		bpanel.setLayout(new BorderLayout());
        JPanel controlpanel = new JPanel();
		controlpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		ImageIcon ico = new ImageIcon(local.getImageURL("information-large"));
        JButton but = new JButton(ico);
		but.addActionListener(new ButtonAction(6));
		but.setMargin(new Insets(1,1,1,1));
		ImageIcon ico2 = new ImageIcon(local.getImageURL("save-file-large"));
		JButton but2 = new JButton(ico2);
		but2.addActionListener(new ButtonAction(7));
		but2.setMargin(new Insets(1,1,1,1));
		ritzelCombo = new JComboBox();
		// Show only specific activity
		for (int e = 0; e < settings.getEquipment().size(); e++) {
            eqd =  settings.getEquipment(settings.getEquipment().elementAt(e));
            if (eqd.getActivity().equals(settings.getActActivity())) {
		    	ritzelCombo.addItem(eqd.getName());
            }
		}
		if (ritzelCombo.getItemCount() > 0) {
			ritzelCombo.setSelectedIndex(0);
		}
		// Named Bikes so ComboAction sends its changes to the calculator instead of the equipment
		// filter.
		ritzelCombo.setName("Bikes");			
        eqd = null;
        if (ritzelCombo.getItemCount() > 0) {
            eqd = settings.getEquipment((String)ritzelCombo.getSelectedItem());
        }

        controlpanel.add(ritzelCombo);
		controlpanel.add(Box.createHorizontalStrut(30));
		controlpanel.add(but2);
		controlpanel.add(but);
 		bpanel.add(Report.this.createTitle(local.getBundleStr("report15Label")),BorderLayout.WEST);
		bpanel.add(controlpanel,BorderLayout.EAST);
		mainpanel.add(bpanel);
		mainpanel.add(Report.this.createTitle(""));
		// A new calculator is made on every rebuild; setParams gets the query-style string from
		// getKBString, together with the equipment's wheel diameter.
		ritzelRechner=new RitzelRechner(local);
		ritzelCombo.addActionListener(new ComboAction());
		ritzelRechner.setModeApplet(false);
		ritzelRechner.start();
		if (eqd != null) {
			ritzelRechner.setParams(getKBString(eqd));
			ritzelRechner.setWheeldiameter(eqd.getWheeldiameter());
		}
		JPanel ritzPan = new JPanel();
		ritzPan.add(ritzelRechner);
		mainpanel.add(ritzelRechner);
    }			

	/**
* Create the Report 16
* Temperatur
*/
    public void report16() {
		dalvatec.graphic.ChartPanel chartPanel = new dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize(reportGraphicSize);
		LineChart chart = new LineChart(chartPanel,new String(""));
		chart.setBgColor(reportColor);
		chart.setShowSymbol(false);
		chart.showLegendAtAxis(false);
		// No equipment filter is applied here; area applies only when an area row set selArea.
		chart.setTemperatureMode(true,30);
        Hashtable<String,String> filter = new Hashtable<String,String>();
		addCategoryFilter(filter);
		addActivityFilter(filter);
		addYearFilter(filter);
		addAreaFilter(filter);
		Vector<Double> values = model.getUnitList(filter,"temp");
		String unit = "\u00B0C";
		chart.addValues("Temperatur [" + unit + "]",unit,Color.orange,getValues(values));
		chart.setMaxY(70);
		chartPanel.paint(chart);
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportTemp")));
		mainpanel.add(chartPanel);
    }		
	
	/**
* Create the Report 17
* Distribution of categories
*/
 public void report17() {
		Color actCol;
        JFreeChart chart;
        Hashtable<String,String> filter;
        Hashtable<String,Object> result;
        DefaultPieDataset dataset = new DefaultPieDataset();
        JPanel piegraph;
        JPanel legend1,legend2;
		
        legend1 = new JPanel();
        legend1.setLayout(new BoxLayout(legend1,BoxLayout.Y_AXIS));
        legend2 = new JPanel();
        legend2.setLayout(new BoxLayout(legend2,BoxLayout.Y_AXIS));
		int legendCnt = 1;
		if (selEquipment.equals(local.getBundleStr("reportAllEquipments"))) {
			 selEquipment = "";
        }
		int colIdx = 0;
		for (int i=0; i<settings.getCategories().size();i++) {
			Category cat = settings.getCategories().elementAt(i);
			String categorystr = cat.getName();
			boolean skip = false;
			// A category whose check is cleared in the category combo gets no slice and no legend
			// entry.
			for(int c=0; c < category.getItemCount(); c++) {
				if (!((CheckComboStore) category.getItemAt(c)).getState() && 
					  (((CheckComboStore) category.getItemAt(c)).getId().equals(categorystr))) {
					skip = true;
					break;
				}
			}
			if (!skip) {
				double dst = 0;
				double time = 0;
				int hm = 0;
				int num = 0;
				filter = new Hashtable<String,String>();
				addActivityFilter(filter);
				addYearFilter(filter);
				addEquipmentFilter(filter);
				// All checked ids are added first, and then the category key is overwritten with
				// this single name, so each slice sums exactly one category.
				addCategoryFilter(filter);
				filter.put("category",categorystr);
				result = model.getUnitSummary(filter);  
				if (result != null) {
	               	dst = (Double)result.get("dst");
	               	hm  = (Integer)result.get("hm");
            		time  = (Double)result.get("time");
	               	num = (Integer)result.get("num");
				}
				if (colIdx >= settings.getColors().size()) {
    	            colIdx = 0;
        	    }
				 actCol = settings.getColors().elementAt(colIdx);
				// Text in Legen
		        String legendDesc = "<html><body><b>" + categorystr  + "</b><br><small>";
				if (selValue.equals("DST")) {
					dataset.setValue(categorystr,dst);
				} else if (selValue.equals("HM")) {
					dataset.setValue(categorystr,hm);
				} else if (selValue.equals("TM")) {
					dataset.setValue(categorystr,time);
				} else {
					dataset.setValue(categorystr,num);
				}
				legendDesc += formatDouble(dst) + "&nbsp;km&nbsp;"; 
				legendDesc +=  String.valueOf(hm) + "&nbsp;hm<br>"; 
				legendDesc += Utils.formatTmSec((int)time) + "&nbsp;h (" + num + ")<br>&nbsp;";
				legendDesc += "</small></body></html>";
				// max. 12 lines at authomatic splitting
				
				if (legendCnt <= LEGEND_SIZE) {
					legend1.add(UIUtils.createLegendEntry(actCol,legendDesc,11));
				} else if (legendCnt > LEGEND_SIZE && legendCnt <= LEGEND_SIZE*2) {
					legend2.add(UIUtils.createLegendEntry(actCol,legendDesc,11));
				}
				legendCnt++;
				colIdx++;
				if (colIdx >= settings.getColors().size()) {
     			   colIdx = 0;
        		}
			}
        }
		chart = ChartFactory.createPieChart3D(null,dataset,false,true,false);
		chart.setAntiAlias(true);
		chart.setTextAntiAlias(true);
		PiePlot3D plot = (PiePlot3D) chart.getPlot();
		plot.setBackgroundPaint(settings.getDiagramBgColor());
		plot.setCircular(true,true);
		plot.setSectionOutlinesVisible(false);
		plot.setNoDataMessage("No data available");
		plot.setOutlineVisible(false);
		plot.setDirection(Rotation.ANTICLOCKWISE);
		plot.setLabelGenerator(null);
		plot.setStartAngle(0);
		plot.setInsets(RectangleInsets.ZERO_INSETS);	
		plot.setDarkerSides(true);
		plot.setForegroundAlpha(0.75f);
		// Colouring by key position matches the legend's colIdx, because both count only the
		// categories that were added.
		for (int p=0;p<dataset.getKeys().size();p++) {
			plot.setSectionPaint((Comparable<?>) dataset.getKey(p),settings.getColors().elementAt(p % settings.getColors().size()));
		}
		JPanel app = new ChartPanel(chart);
		app.setPreferredSize(new Dimension(PIE_WIN_W, PIE_WIN_H));
		piegraph = new JPanel();
		piegraph.setLayout(new BorderLayout(0,5));
		piegraph.add(app,BorderLayout.CENTER);
		piegraph.add(legend1, BorderLayout.EAST);
		piegraph.add(legend2, BorderLayout.WEST);
		String ext = "";
		if (selValue.equals("DST")) {
			ext = " [km] ";
		} else if (selValue.equals("HM")) {
			ext = " [m] ";
		} else if (selValue.equals("TM")) {
			ext = " [h] ";
		}
		mainpanel.add(Report.this.createTitle(local.getBundleStr("report18Label") + ext));
		mainpanel.add(piegraph);
    }		

	/**
	* Create the Report 18
	* Weight of the Athlete
	*/
    public void report18() {
		dalvatec.graphic.ChartPanel chartPanel = new dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize(reportGraphicSize);
		LineChart chart = new LineChart(chartPanel,new String(""));
		chart.setBgColor(reportColor);
		chart.setShowSymbol(false);
		chart.showLegendAtAxis(false);
        Hashtable<String,String> filter = new Hashtable<String,String>();
		addYearFilter(filter);
		// The category key lists every configured category, comma-joined, whatever the combo
		// shows; report number 20 has no category row.
		filter.put("category", String.join(",", settings.getCategoryNames()));
		Vector<Double> values = model.getUnitList(filter,"weight");
		String unit = "kg";
		chart.addValues(local.getBundleStr("reportWeightName") + " [" + unit + "]",unit,Color.orange,getValues(values));
		chartPanel.paint(chart);
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportWeight")));
		mainpanel.add(chartPanel);
    }			
	
	/**
	* Create the Report 19
	* Recovery Pulse
	*/
    public void report19() {
		dalvatec.graphic.ChartPanel chartPanel = new dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize(reportGraphicSize);
		LineChart chart = new LineChart(chartPanel,new String(""));
		chart.setBgColor(reportColor);
		chart.setShowSymbol(false);
		chart.showLegendAtAxis(false);
        Hashtable<String,String> filter = new Hashtable<String,String>();
		addYearFilter(filter);
		addCategoryFilter(filter);
		addActivityFilter(filter);
		addAreaFilter(filter);
		// One recovery pulse value per unit, filtered by year, category, activity and area.
		Vector<Double> values = model.getUnitList(filter,"recoveryPulse");
		String unit = "bpm";
		chart.addValues(local.getBundleStr("report20Label") + " [" + unit + "]",unit,Color.blue,getValues(values));
		chartPanel.paint(chart);
		mainpanel.add(Report.this.createTitle(local.getBundleStr("report20Label")));
		mainpanel.add(chartPanel);
    }			
	/**
* Create the Report 20
* World Map 
*/
    public void report20() {
	    ImageIcon map = new ImageIcon(local.getURL("resources/OSMWorld600.png"));
	    ImageIcon bullet1 = new ImageIcon(local.getImageURL("bullet1-small"));
	    ImageIcon bullet2 = new ImageIcon(local.getImageURL("bullet2-small"));
        Hashtable<String,String> filter = new Hashtable<String,String>();
		if (selEquipment.equals(local.getBundleStr("reportAllEquipments"))) {
			 selEquipment = "";
        }
		WorldMapPanel mapPanel = new WorldMapPanel(map,bullet1,bullet2,local.getBundleStr("reportActualWay"),local.getBundleStr("reportTotalWay"));
		mapPanel.setPreferredSize(new Dimension(600,440));
		addYearFilter(filter);
		addCategoryFilter(filter);
		addActivityFilter(filter);
		addEquipmentFilter(filter);
		addAreaFilter(filter);
		// The summed distance of the filtered units, cut to whole km, is handed to the map panel
		// as the actual way.
		mapPanel.setKmActual((int)model.getUnitValue(filter,"dst"));
		mainpanel.add(Report.this.createTitle(local.getBundleStr("report21Label")));
		mainpanel.add(mapPanel);
		
    }			
	
	/**
	* Create the table of search (Report 13)
	*/
	public JTable createRechercheTable() {
		reportModel = new NoEditModel();
		String[] names = {"#",local.getBundleStr("Name"),local.getBundleStr("Date"),local.getBundleStr("DST"),local.getBundleStr("HM"),local.getBundleStr("TM"),"KEY","activity"};
		Object[] data = new Object[names.length];
		for (int i=0;i<	names.length;i++) {
			reportModel.addColumn(names[i]);
		}
		// The km and hm combos hold number strings, which Integer.parseInt turns into the
		// thresholds.
		int kmVal = Integer.parseInt((String)kmFilter.getSelectedItem());
		int hmVal = Integer.parseInt((String)hmFilter.getSelectedItem());
		boolean createIt = false;
		String nameVal = recherche.getText();
		if (nameVal == null) {
			nameVal = "";
		}
		// A query needs a name or a km or hm value above zero, and runs only while searchPressed
		// is set by the search worker; otherwise the table is built empty, with headers only.
		if (nameVal.length() > 0 || kmVal > 0 || hmVal > 0) {
			createIt = true;
		}
		int num = 1;
		if (createIt && searchPressed) {
        	Hashtable<String,String> filter = new Hashtable<String,String>();
			addCategoryFilter(filter);
			addActivityFilter(filter);
			addYearFilter(filter);
			// The km and hm values go in as the dst and hm filter entries, which the panel labels
			// present with a '>' sign.
			filter.put("dst",String.valueOf(kmVal));
			filter.put("hm",String.valueOf(hmVal));
			String attrList = "dst,name,date,dst,hm,tm,persid,activity";
			// The description attributes are requested only for an extended search that has a
			// name.
			if (rechercheExt.isSelected() && nameVal.length() > 0) {
                attrList += ",profileDesc,textDesc,gpsDesc"; // Names of attributes
			}
        	Hashtable<String,Object> table;
        	Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter,attrList.split(","));
			if (result != null) {
				for (int j=0;j<result.size();j++) {
                    table = result.elementAt(j);
                    // Name
                    String[] cmptoks = nameVal.split(" ");
					String cmp = ((String)table.get("name")).toUpperCase(new Locale(settings.getUserLanguage()));  
					// the description attributes are only requested when a name is given
					if (rechercheExt.isSelected() && nameVal.length() > 0) {
						cmp += ((String)table.get("profileDesc")).toUpperCase(new Locale(settings.getUserLanguage()));        	
						cmp += ((String)table.get("textDesc")).toUpperCase(new Locale(settings.getUserLanguage()));        	
						cmp += ((String)table.get("gpsDesc")).toUpperCase(new Locale(settings.getUserLanguage()));        	
					}
					boolean skip = false;
					for (int t=0;t<cmptoks.length;t++) {
						String cmpT = cmptoks[t].toUpperCase(new Locale(settings.getUserLanguage()));
						if (cmpT.length() == 0) {
							continue;
						}
						if (cmp.indexOf(cmpT) < 0) {
							skip = true;
							break;
						}
					}
					if (skip) {
						continue;
					}
					// num counts only matching rows, so the numbering has no gaps.
					data[0] = String.valueOf(num++);
					data[1] = (String)table.get("name");
					data[2] = (String)table.get("date");
					data[3] = formatFloat(((Float) table.get("dst")).floatValue());
					data[4] = String.valueOf(((Integer) table.get("hm")).intValue());
					data[5] = (String)table.get("tm");
					data[6] = (Integer)table.get("persid");
					data[7] = (String)table.get("activity");
 					reportModel.addRow(data);
				}
			}
		}	
		reportTable = new JTable(reportModel);
		reportTable.getTableHeader().setReorderingAllowed(false);
		reportTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e){
				if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
					if(e.getClickCount() > 1) {
						// get Id not Name
						int idx = reportTable.getSelectedRow();
						if (idx < 0 || idx >= reportTable.getRowCount()) {
							return;
						}
                    	// Hidden columns 6 and 7 hold the key and the activity, so a unit opens in
                    	// its own activity rather than in the filter's.
                    	Integer key = (Integer)reportModel.getValueAt(idx,6);
						String actAct = (String)reportTable.getValueAt(idx,7);
						String date = (String)reportTable.getValueAt(idx,2);
						int pos = date.lastIndexOf(".");
						if (pos < 0 || actAct == null) {
							return;
						}
						date = date.substring(pos+1,date.length());
						changeViewByKey(date,actAct,key);
					}
				}
			}
		});
		int columnCount = reportTable.getColumnCount();
		for (int i=0;i<columnCount;i++) {
		   	TableColumn column = reportTable.getColumn(reportTable.getColumnName(i));
		   	switch(i) {
			  	case 0:
					column.setMaxWidth(50);
					column.setMinWidth(40);
					break;
					case 1:
					column.setMaxWidth(600);
					column.setMinWidth(140);
					break;
				case 2:
					column.setMaxWidth(120);
					column.setMinWidth(100);
					break;
				case 3:
					column.setMaxWidth(100);
					column.setMinWidth(70);
					break;
				case 4:
					column.setMaxWidth(100);
					column.setMinWidth(70);
					break;
				case 5:
					column.setMaxWidth(100);
					column.setMinWidth(70);
					break;
				// Key and activity columns get zero width but stay in the view, where the click
				// handler and the search worker read them.
				case 6:
				case 7:
					column.setMinWidth(0);
					column.setMaxWidth(0);
					break;
			}
		}
		reportTable.setCellSelectionEnabled(false);
		reportTable.setColumnSelectionAllowed(false);
		reportTable.setRowSelectionAllowed(true);
		reportTable.setShowGrid(true);
		return reportTable;
	}	
	
	/**
	 * True when a year is selected and the entry's year differs; with no year selected nothing is
	 * excluded. selYear holds a year from the combo, parsed as an int.
	 */
	public boolean isNotSelectedYear(TourEntry tmpEntry) {
		boolean result = false;
		if (selYear.length() > 0 && tmpEntry.getYearInt() != Integer.parseInt(selYear)) {
			result = true;  
		}
		return result;
	}
	
	/**
	 * Compares the entry's trainevent with the chosen area; an empty area excludes nothing.
	 */
	public boolean isNotSelectedArea(TourEntry tmpEntry) {
		boolean result = false;
		if (selArea.length() > 0 && !tmpEntry.trainevent.equals(selArea)) {
			result = true;  
		}
		return result;
	}
	
	/**
	 * An empty activity choice excludes nothing; otherwise the names must match exactly.
	 */
	public boolean isNotSelectedActivity(TourEntry tmpEntry) {
		boolean result = false;
		if (selActivity.length() > 0 && !tmpEntry.activity.equals(selActivity)) {
			result = true;  
		}
		return result;
	}
	
	/**
	 * The entry is kept when its category text contains the id of any checked item; with nothing
	 * checked, every entry is excluded. Matching uses contains, so an id that is part of a longer
	 * category name also matches.
	 */
	public boolean isNotSelectedCategory(TourEntry tmpEntry) {
		boolean allDeselected = true;
		for(int c=0; c < category.getItemCount(); c++) {
			if (((CheckComboStore) category.getItemAt(c)).getState()) {
		       allDeselected = false;
			   if (tmpEntry.category.contains(((CheckComboStore) category.getItemAt(c)).getId())) {
                   return false;
               }
           }
       }
		return true; 
	}
	
	/**
	 * Compares normalised equipment names, since the equipment combo lists names normalised the
	 * same way.
	 */
	public boolean isNotSelectedEquipment(TourEntry tmpEntry) {
		boolean result = false;
		if (selEquipment.length() > 0 && !selEquipment.equals(settings.getName(tmpEntry.equipment))) {
			result = true;
		}
		return result;
	}
	
	/**
	* Add filter for categories
	*/
	private void addCategoryFilter(Hashtable<String,String> filter) {
		// Always puts a category key: the comma-joined ids of the checked items, including the
		// 'all' entry's label when that is checked. Checked all, A and B gives '<all label>,A,B';
		// nothing checked gives an empty string.
		String str = "";
		for(int c=0; c < category.getItemCount(); c++) {
			if (((CheckComboStore) category.getItemAt(c)).getState()) {
				if (str.length() > 0) {
					str += ",";
			 	}
				str += ((CheckComboStore) category.getItemAt(c)).getId();
			}
		}
		filter.put("category",str);
	}

	/**
	* Add filter for activity
	*/
	private void addActivityFilter(Hashtable<String,String> filter) {
		// Activity, year, equipment and area helpers add their key only when a choice is set, so
		// the model sees no key for 'all'.
		if (selActivity.length() > 0) {
			filter.put("activity",selActivity);
	   	}
	}
	
	/**
	* Add filter for year
	*/
	private void addYearFilter(Hashtable<String,String> filter) {
		if (selYear.length() > 0) {
			filter.put("year",selYear);
		}
	}
	
	/**
	* Add filter for equipment
	*/
	private void addEquipmentFilter(Hashtable<String,String> filter) {
		if (selEquipment.length() > 0) {
			filter.put("equipment",selEquipment);
		}
	}
	
	/**
	* Add filter for area
	*/
	private void addAreaFilter(Hashtable<String,String> filter) {
		if (selArea.length() > 0) {
			filter.put("area",selArea);
		}
	}
	
	/**
	 * Cuts the decimal form to one digit after the point without rounding: 12.37 gives '12.3', and
	 * 5.0 stays '5.0'.
	 */
	private String formatFloat(float val) {
		String tmpStr = String.valueOf(val);
		int pos = tmpStr.indexOf(".");
		if (pos != -1 && pos+2 < tmpStr.length()) {
        	tmpStr = tmpStr.substring(0,pos+2);
		}
		return tmpStr;
	}
	
	/**
	 * Prints a pace in decimal minutes as minutes.seconds: 4.5 gives '4.30'. The seconds are the
	 * fraction times 60, cut to an int and padded to two digits. For 0 the modulo gives NaN, which
	 * casts to 0, so the result is '0.00'.
	 */
	public String formatAVS(double val) {
		double avs2mm  = val;
		double avs2ss  = avs2mm % (int)avs2mm;
		// 4.05 % 4 computes as 0.0499999…; times 100 plus 0.001 gives 5.0009…, so the result is 3
		// seconds rather than 2.
		avs2ss = (avs2ss * 100) + 0.001; // Round Problem
		avs2ss  = (avs2ss * 60) / 100;
		String ssStr = String.valueOf((int)avs2ss);
		String tmpStr = String.valueOf((int)avs2mm) + ".";
		if (ssStr.length() == 1) {
			tmpStr += "0";
		}
		tmpStr += ssStr; 
		return tmpStr;
	}
	
	/**
	 * Same one-decimal truncation as formatFloat, for doubles: 14.065 gives '14.0'.
	 */
	private String formatDouble(double val) {
		String tmpStr = String.valueOf(val);
		int pos = tmpStr.indexOf(".");
		if (pos != -1 && pos+2 < tmpStr.length()) {
        	tmpStr = tmpStr.substring(0,pos+2);
		}
		return tmpStr;
	}
	
	/**
	 * Table model whose cells all refuse editing, so a double-click reaches the row handlers
	 * instead of starting a cell editor.
	 */
	class NoEditModel extends DefaultTableModel {
		private static final long serialVersionUID = 6532531466986542618L;

		public NoEditModel() {
			super();
		}
		
		@Override
		public boolean isCellEditable(int row,int col) {
			return false;
		}		
	}
	
	/**
	 * Converting an vector of doubles into an array
	 * @param argVec
	 * @return Double Array
	 */
	private double[] getValues(Vector<Double> argVec) {
		// Unboxes the list in order into a new array; an empty list gives an empty array.
		double[] result = new double[argVec.size()];
		for (int i=0;i<argVec.size();i++) {
			result[i] = argVec.elementAt(i).doubleValue();
		}
		return result;
	}
    
	/**
	* Background worker that runs the search (Report 13)
	*/
    class SearchThread extends SwingWorker {
        /**
         * doInBackground does no query work off the event thread: it hands both steps to the event
         * thread with invokeAndWait and waits for each one to finish.
         */
        @Override
        protected Object doInBackground() {
        	try {
        		// The first step shows the busy icon and disables the search button, so a second
        		// search cannot start meanwhile.
        		EventQueue.invokeAndWait(new Runnable() {
        			public void run() {
        		rechercheProcess.setIcon(process);
        		rechercheProcess.repaint();
				activateSearch.setEnabled(false);
				activateSearch.repaint();
					}
				});
				// The second step builds the result table with searchPressed set, so
				// createRechercheTable actually queries; a table UI refresh is queued to run after
				// it.
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
				searchPressed = true;
				reportTable = createRechercheTable();
				EventQueue.invokeLater(new Runnable() { 
			    	public void run() {
						reportTable.updateUI();
					}
				});  
					}
				});
        	} catch (Exception e) {
        		System.err.println("Error: search terminated ... ");
        		EventQueue.invokeLater(new Runnable() {
        			public void run() {
        				JOptionPane.showMessageDialog(parent, "Error: search terminated ... ", "Error", JOptionPane.ERROR_MESSAGE);
        			}
        		});
            }
            return null;
        }
 
        @Override
        protected void done() {
            // done() runs on the event thread after the work. It clears the busy state and
            // searchPressed, stores the inputs in the static fields for later instances, and
            // rebuilds the panel; report13 keeps the new reportTable because it is no longer null.
            try {
        		rechercheProcess.setIcon(empty);
				activateSearch.setEnabled(true);
				searchPressed = false;
				deselectAll();
				searchName = recherche.getText();
				searchExt = rechercheExt.isSelected();
				searchKm = kmFilter.getSelectedIndex();
				searchHm = hmFilter.getSelectedIndex();
				update();
				updateUI();
				int pos;
				String date;
				// Every result row is then passed to selectByKey with its year, activity and key;
				// a row whose date has no dot, or that has no activity, ends the loop early.
				for (int i=0;i<reportTable.getRowCount();i++) {
					Integer key = (Integer)reportModel.getValueAt(i,6);
					String actAct = (String)reportTable.getValueAt(i,7);
					date = (String)reportTable.getValueAt(i,2);
					pos = date.lastIndexOf(".");
					if (pos < 0 || actAct == null) {
						return;
					}
					date = date.substring(pos+1,date.length());
					selectByKey(date,actAct,key);
				}	
        	} catch (Exception e) {
        		System.err.println("updateUI Exception!"); 	
        		JOptionPane.showMessageDialog(parent, "updateUI Exception!", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
	* Create an empty Icon
	*/
    class EmptyIcon implements Icon {
        /**
         * A 33 by 33 placeholder icon whose paintIcon draws nothing.
         */
        @Override
        public int getIconHeight() {
            return 33;
        }
 
        @Override
        public int getIconWidth() {
            return 33;
        }
 
        @Override
        public void paintIcon(Component comp,Graphics g,int x,int y) {
        }
    
    }
	
	/**
	 * mark actual year in the report red
	 */
	class ActYearRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -346315959404778418L;

		@Override
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
		  // Model column 1 is the date. A row turns red when its date contains a dot followed by
		  // the current year (at an index above 0) and the year filter is not already that year;
		  // every other row is white.
		  String actDate = (String)table.getModel().getValueAt(row,1);
		  if (actDate.indexOf("." + model.getTodayYear()) > 0 && !model.getTodayYear().equals(selYear)) {
			  setForeground(Color.black);
			  setBackground(Color.red);
		  } else {  
			  setForeground(Color.black);
			  setBackground(Color.white);
		  }
		  return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
		}
	}	
	
	/**
	 * The first item is the 'years' label, which ComboAction maps to no year filter. Every report
	 * but number 6 preselects the model's selected year and copies it to selYear, unless the model
	 * shows all years; report 6 always starts over all years.
	 */
	private JComboBox createYearCombo(int argNo) {
		JComboBox years = new JComboBox();
		years.setName(COMBO_YEARS);
		years.setPreferredSize(comboDim);
	 	years.addItem(local.getBundleStr("reportYears"));
		for (int i=0;i<model.getYears().size();i++) {
			years.addItem(model.getYears().elementAt(i));
		}
		if (argNo != 6 && !model.getSelectedYear().equals(local.getBundleStr("reportAllYears"))) {
			selYear = model.getSelectedYear();
			years.setSelectedItem(selYear);
		}
		years.addActionListener(new ComboAction());
		return years;
	}
	
	/**
	 * The 'all units' entry is appended last and preselected, and selArea is reset, so a new area
	 * row never carries an old choice.
	 */
	private JComboBox createAreaCombo() {
		JComboBox area = new JComboBox();
		area.setName(COMBO_AREA);
		area.setPreferredSize(comboDim);
		for (int i=0;i<model.getAreaValSize();i++) {
			area.addItem(model.getAreaVal()[i]);
		}
		area.addItem(local.getBundleStr("reportAllUnits"));
		area.setSelectedItem(local.getBundleStr("reportAllUnits"));
		selArea = "";
		area.addActionListener(new ComboAction());
		return area;
	}		
	
	/**
	 * selActivity follows the model's current activity unless the model shows all activities; that
	 * label is appended last as the 'all' choice.
	 */
	private JComboBox createActivityCombo() {
		JComboBox activ = new JComboBox();
		activ.setName(COMBO_ACTIV);
		activ.setPreferredSize(comboDim);
		if (!model.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
			selActivity = model.getActActivity();
		} else {
			selActivity = "";
		}
		for (int i=0;i<settings.getActivities().size();i++) {
			Activity act = settings.getActivities().elementAt(i);
			activ.addItem(act.getName());
		}
		activ.addItem(local.getBundleStr("reportAllActivities"));
		if (model.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
			activ.setSelectedItem(local.getBundleStr("reportAllActivities"));
		} else {
			activ.setSelectedItem(selActivity);
		}
		activ.addActionListener(new ComboAction());
		return activ;
	}		
	
	private JComboBox createCategoryCombo() {
		// Replaces the empty placeholder held in the category field. Every item, including the
		// leading 'all' entry, starts checked, so by default every category passes the filters.
		category = new JComboBox();
		category.setName(COMBO_CATEG);
		category.setPreferredSize(comboDim);
		category.addItem(new CheckComboStore(local.getBundleStr("reportAllCategories"), true));
		for (int i=0;i<settings.getCategories().size();i++) {
			Category cat = settings.getCategories().elementAt(i);
			category.addItem(new CheckComboStore(cat.getName(), true));
		}
		category.setSelectedIndex(0);
		category.addActionListener(new ComboAction());
		category.setRenderer(new CheckComboRenderer());
		return category;
	}		
	
	/**
	 * Lists each normalised equipment name once, then the 'all' label, which is preselected;
	 * selEquipment is reset to no filter.
	 */
	private JComboBox createEquipmentCombo() {
		JComboBox equip = new JComboBox();
		equip.setName(COMBO_BIKES);
		equip.setPreferredSize(comboDim);
		selEquipment = "";
        EquipData eqt;
		String actEquip;
        Vector<String> equipsList = new Vector<String>();
        Iterator<EquipData> it = settings.getEquipments().iterator();
        while (it.hasNext()) {
            eqt = it.next();
			actEquip = settings.getName(eqt.getName());
			if (!equipsList.contains(actEquip)) {
				 equipsList.add(actEquip); 
			}
		}
		for (int i=0;i<equipsList.size();i++) {
			equip.addItem(equipsList.elementAt(i));
		}
		equip.addItem(local.getBundleStr("reportAllEquipments"));
		equip.setSelectedItem(local.getBundleStr("reportAllEquipments"));
		equip.addActionListener(new ComboAction());
		return equip;
	}			
	
	private JComboBox createValueCombo() {
		// ModeComboBox gets the ComboAction and the size when it is built; the unit-count entry is
		// added here, and selValue is reset to DST before the selection is set.
		JComboBox value = new ModeComboBox(new ComboAction(), comboDim);
		value.setName(COMBO_VALUE);
		selValue = "DST";
		value.addItem(local.getBundleStr("view.number"));
		value.setSelectedItem(selValue);
		return value;
	}		
	
	public String getKBString(EquipData eqd) {
		// Builds the calculator's parameter string. Each list is appended only if it has a comma
		// after its first character, that is, at least two values: chainwheels '50,34' and
		// sprockets '11' give '?KB=50,34&RZ='.
		String cmdStr = "?KB=";
		if (eqd.getChainwheels() != null && eqd.getChainwheels().indexOf(",") > 0) {
		   	cmdStr += eqd.getChainwheels();
		}
		cmdStr +=  "&RZ=";
		if (eqd.getSprockets() != null && eqd.getSprockets().indexOf(",") > 0) {
			cmdStr +=  eqd.getSprockets();
		}
		return cmdStr;
	}
	
	class ComboAction extends AbstractAction { 
		private static final long serialVersionUID = 9206773923124539125L;

		ComboAction() {
			super("Combo");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The combos are told apart by component name. Once the choice is stored, the whole
			// report is rebuilt by update(); only the report 15 bike combo returns without a
			// rebuild.
			JComboBox jComboBox = (JComboBox) e.getSource();
            if (jComboBox.getName().equals(COMBO_YEARS)) {
				selYear = jComboBox.getSelectedItem().toString();
				if (selYear.equals(local.getBundleStr("reportYears"))) {
					selYear = "";
                }
			} else if (jComboBox.getName().equals(COMBO_VALUE)) {
				selValue = jComboBox.getSelectedItem().toString();
			} else if (jComboBox.getName().equals(COMBO_AREA)) {
				selArea = jComboBox.getSelectedItem().toString();
				if (selArea.equals(local.getBundleStr("reportAllUnits"))) {
					selArea = "";
                }
			} else if (jComboBox.getName().equals(COMBO_ACTIV)) {
				selActivity = jComboBox.getSelectedItem().toString();
				if (selActivity.equals(local.getBundleStr("reportAllActivities"))) {
					// Choosing 'all activities' falls back to the model's pace type; a specific
					// activity uses its own type from the settings.
					avsType = model.getActAVSType();
                    selActivity = "";
                } else {
					avsType = settings.getActivityAVSType(selActivity);
                }
			} else if (jComboBox.getName().equals(COMBO_CATEG)) {
				// A click on an item toggles it. Toggling the 'all' entry sets every item to the
				// new state. Unchecking one item while 'all' is checked keeps only the clicked
				// item checked. Otherwise the item flips, and 'all' turns off when any item is
				// unchecked and back on when the last unchecked item is checked.
				CheckComboStore store = (CheckComboStore) jComboBox.getSelectedItem();
				CheckComboRenderer ccr = (CheckComboRenderer) jComboBox.getRenderer();
				JCheckBox checkBox = ccr.getCheckBox();
				CheckComboStore allStore = null;
				// falseCount counts unchecked items other than 'all' before the toggle, so it
				// includes the clicked item when that item is being checked.
				int falseCount = 0;
				boolean state = !store.getState();
				for(int i=0; i < jComboBox.getItemCount(); i++) {
					if (store.getId().equals(local.getBundleStr("reportAllCategories"))) {
						((CheckComboStore) jComboBox.getItemAt(i)).setState(state);
					} else if(((CheckComboStore) jComboBox.getItemAt(i)).getId().equals(local.getBundleStr("reportAllCategories"))) { 
						allStore = (CheckComboStore) jComboBox.getItemAt(i);
					} else if (!((CheckComboStore) jComboBox.getItemAt(i)).getState()) {
						falseCount++;
					}
				}
				// Example with A, B and C all checked: clicking B leaves only B checked; clicking
				// A then gives A and B; clicking C (falseCount 1) checks 'all' again.
				if (allStore != null && allStore.getState() && 
						!store.getId().equals(local.getBundleStr("reportAllCategories")) && !state)  {
					// deselect "ALL" if only one flag was set
					for(int i=0; i < jComboBox.getItemCount(); i++) {
						boolean tmpState = false;
						if (((CheckComboStore) jComboBox.getItemAt(i)).getId().equals(store.getId())) {
							tmpState = true;
						}
						((CheckComboStore) jComboBox.getItemAt(i)).setState(tmpState);
					}
					// checkBox is the renderer's shared checkbox; it is set to show the clicked
					// item's new state.
					checkBox.setSelected(true);
				} else {
					if (!store.getId().equals(local.getBundleStr("reportAllCategories"))) {
						// reset "ALL" if on all flags were deselected
						if (allStore != null) {
							if ((state && falseCount <= 1) || !state) {
								allStore.setState(state);
							}
						}
						store.setState(state);
					}
					checkBox.setSelected(state);
	   			}
			} else if (jComboBox.getName().equals(COMBO_BIKES)) {
				// With the calculator present (report 15), the bike combo only reloads the
				// calculator's gear data and returns without a rebuild; in other reports the
				// choice becomes the equipment filter.
				EquipData eqd = settings.getEquipment((String)jComboBox.getSelectedItem());
				if (ritzelRechner != null) {
		        	ritzelRechner.setParams(getKBString(eqd));
					ritzelRechner.setWheeldiameter(eqd.getWheeldiameter());
        			return;
			  	} else {
					selEquipment = (String)jComboBox.getSelectedItem();
	            }
			}
			update();
			updateUI();
		}	
	}
	
	/**
	* Class that handles Button events (Report12 - best AVS, Report13 - Search, Report14 - Race, Report15 - Ritzel)
	*/
	class ButtonAction extends AbstractAction { 
		private static final long serialVersionUID = 6259563538534859066L;
		/**
		 * no is the action number in mode 0 and the unit's persid in mode 1; year is the text
		 * after the last dot of the date and stays null when the date has no dot.
		 */
		private int no;
		private int mode;
		private String year;
		
		ButtonAction(int argNo) {
			super("Button");
			no = argNo;
			mode = 0;
		}
		
		ButtonAction(String argDate,int argNo) {
			super("Button");
			no = argNo;
			mode = 1;
			int pos = argDate.lastIndexOf(".");
			if (pos < 0) {
				return;
			}
			year = argDate.substring(pos+1,argDate.length());
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Date mode opens the unit in the currently selected activity and skips the numbered
			// actions.
			if (mode == 1) {
				// only for Max AVS
				changeViewByKey(year,selActivity,no);
				return;
			} 
			switch(no) {
			case 1: // Report 13 search
				new SearchThread().execute();
				break;
			case 2: // Report 13 search Reset
				searchName = "";
				searchExt = false;
				searchKm = 0;
				searchHm = 0;
				kmFilter.setSelectedIndex(searchKm);
				hmFilter.setSelectedIndex(searchHm);
				recherche.setText(searchName);
				rechercheExt.setSelected(searchExt);
				break;
			case 3: // Race calc 1
			case 4: // Race calc 2
			case 5: // Race calc 3
				// All three race buttons need a distance; each then checks its own input (pace
				// minutes, speed, or at least one time part) and shows an error instead of
				// recomputing.
				if (raceDst.getSelectedItem() == null || 
						((String)raceDst.getSelectedItem()).length() <= 0) {
   					JOptionPane.showMessageDialog(parent,local.getBundleStr("reportErrorDst"),"Error",JOptionPane.ERROR_MESSAGE);
					break;
				}
				if (no == 3 && (raceAV1mm.getText() == null || raceAV1mm.getText().length() <= 0))  {
   					JOptionPane.showMessageDialog(parent,local.getBundleStr("reportErrorAV1"),"Error",JOptionPane.ERROR_MESSAGE);
					break;
				} 
				if (no == 4 && (raceAV2.getText() == null || raceAV2.getText().length() <= 0))  {
   					JOptionPane.showMessageDialog(parent,local.getBundleStr("reportErrorAV2"),"Error",JOptionPane.ERROR_MESSAGE);
					break;
				}
				if (no == 5 && (raceTMhh.getText() == null || raceTMhh.getText().length() <= 0) &&
								(raceTMmm.getText() == null || raceTMmm.getText().length() <= 0) &&
								(raceTMss.getText() == null || raceTMss.getText().length() <= 0))  {
   					JOptionPane.showMessageDialog(parent,local.getBundleStr("reportErrorTM"),"Error",JOptionPane.ERROR_MESSAGE);
					break;
				}
				update();
				updateUI();
				break;
			case 6: // Ritzelcalc  Infos		
				// An info dialog with a text and a clickable link label, followed by a repaint of
				// the panel.
				Object[] message = new Object[2];
				message[0] =  new JLabel(local.getBundleStr("reportRitzelCalc"));
				message[1] = new LinkLabel("http://ritzelrechner.de", "http://www.ritzelrechner.de", Color.blue);
				JOptionPane.showMessageDialog(parent,
											  message,
											  "Info",
											  JOptionPane.INFORMATION_MESSAGE);
				updateUI();
				break;
			case 7: // Ritzelcalc  Save Data		
				// Writes the calculator's wheel diameter and gear lists into the equipment chosen
				// in the report 15 combo, saves it through the settings and confirms with the
				// equipment's name.
				EquipData eqd = settings.getEquipment((String)ritzelCombo.getSelectedItem());
				eqd.setWheeldiameter(ritzelRechner.getWheeldiameter());
				eqd.setChainwheels(ritzelRechner.getKBlatt());
				eqd.setSprockets(ritzelRechner.getRitzel());
				settings.saveEquipment(eqd);
   				JOptionPane.showMessageDialog(parent,local.getBundleStr("optionsEquipSave") + (String)ritzelCombo.getSelectedItem(),"Info",JOptionPane.INFORMATION_MESSAGE);
				updateUI();
				break;
			}
		}
	}
	
	

    /**
	* Create titel of the report
	*
	* @param labstr Titel text
	* @return JPanel with Label (JLabel)
	*/
    private JPanel createTitle(String labstr) {
		// A bold 14 point label at the west of a BorderLayout panel stays left-aligned inside the
		// vertical box.
		JLabel label = new JLabel(labstr);
		label.setForeground(Color.black);
		label.setFont(new Font(label.getFont().getFontName(),Font.BOLD,14));
		JPanel result = new JPanel();
		result.setLayout(new BorderLayout());
		result.add(label,BorderLayout.WEST);
		return result;
    }
	
	/**
	* Return the selected track entry within the selectionEntryDialog
	* @return String
	*/
	public String getSelectedEntry() {
		// Empty until a row of the selection table has been clicked.
		return selEntry;
	}
		
	
	/**
	* Open the dialog
	*
	*/
    public void userDialog() {
        //Icons auf der Title-Bar
        reportFrame = new JDialog();
		ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
		reportFrame.setIconImage(logo.getImage());
		// Each call wraps this panel in a new dialog; the exit button disposes that dialog.
		reportFrame.add(this);
		reportFrame.setTitle(local.getBundleStr("reportLabel"));
		// Report 13 gets a fixed 600 by 600 dialog. Others are packed and centred on the main
		// frame: x = frame x + frame width / 2 - dialog width / 2, so 100 + 1000 / 2 - 400 / 2 =
		// 400.
		if (no == 13) {
			reportFrame.setBounds(0,0,600,600);
			reportFrame.setLocation(this.getX() + 50,this.getY() + 100);
        } else {
	        reportFrame.pack();
	        reportFrame.setLocation(DalvaTec.getFrame().getX() + DalvaTec.getFrame().getWidth()/2 - reportFrame.getWidth()/2, DalvaTec.getFrame().getY() + DalvaTec.getFrame().getHeight()/2 - reportFrame.getHeight()/2);
        }
        UIManager.setOpacity(reportFrame,settings.getOpacityReport());
        // Any exception from setAlwaysOnTop is ignored, and the dialog still opens.
        try {
            reportFrame.setAlwaysOnTop(true);
        }catch (Exception e1){
            // nothing to do...
        }
        // Only the entry selection (19) is modal, so setVisible blocks until the dialog closes and
        // the caller can then read getSelectedEntry.
        reportFrame.setModal(no == 19);
        reportFrame.setVisible(true);
        reportFrame.addWindowListener(new WindowAdapter() {
			@Override
            public void windowClosing(WindowEvent e) {
            }
        });
    }
    
	/**
     * Open the selectionEntry dialog
	 *
     */
    
    private void selectEntryDialog() {
		// Cleared first, so a dialog closed without a click yields an empty selection. The panel's
		// own layout becomes a vertical box, and createReport, which adds its border components
		// after update(), then stacks them.
		selEntry = "";
		
		TitledBorder b = new TitledBorder(new EtchedBorder());
		b.setTitleColor(Color.black);			
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(b);
		JScrollPane scrollpane = new JScrollPane(createSelectionEntries());
		scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		mainpanel.add(Report.this.createTitle(local.getBundleStr("reportCompareUnit")));
		mainpanel.add(scrollpane);
    }
    
 	/**
* Create the table Report19 (selection of an entry)
*/
	private JTable createSelectionEntries() {
		// A local model; the reportModel field is left untouched by the entry selection.
		NoEditModel reportModel = new NoEditModel();
		String[] names = {"#",local.getBundleStr("Name"),local.getBundleStr("Date"),local.getBundleStr("DST"),local.getBundleStr("HM"),local.getBundleStr("TM"),"KEY","activity","profile"};
		Object[] data = new Object[names.length];
		for (int i=0;i<	names.length;i++) {
			reportModel.addColumn(names[i]);
		}
		int num = 1;
        Hashtable<String,String> filter = new Hashtable<String,String>();
		addCategoryFilter(filter);
		addActivityFilter(filter);
		addYearFilter(filter);
        Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter,
             "name,date,dst,hm,tm,persid,activity,profile".split(","));
		Hashtable<String,Object>  table;
		if (result != null) {
			for (int j=0;j<result.size();j++) {
                table = result.elementAt(j);
				// Only units with a non-empty profile are listed, since the profile is what a
				// click hands back.
				if (table.get("profile") == null || ((String)table.get("profile")).length() == 0) {
					continue;
				}	
				data[0] = String.valueOf(num++);
				data[1] = (String)table.get("name");
				data[2] = (String)table.get("date");
				data[3] = formatFloat(((Float) table.get("dst")).floatValue());
				data[4] = String.valueOf(((Integer) table.get("hm")).intValue());
				data[5] = (String)table.get("tm");
				data[6] = (Integer)table.get("persid");
				data[7] = (String)table.get("activity");
				data[8] = (String)table.get("profile");
 				reportModel.addRow(data);
			}
		}
		reportTable = new JTable(reportModel);
		reportTable.getTableHeader().setReorderingAllowed(false);
		reportTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e){
				// Any plain left click, single or double, stores the row's profile from column 8
				// in selEntry.
				if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
					int idx = reportTable.getSelectedRow();
					if (idx < 0 || idx >= reportTable.getRowCount()) {
						return;
					}
					selEntry = (String)reportTable.getValueAt(idx,8);
				} 
			}
		});
		int columnCount = reportTable.getColumnCount();
		for (int i=0;i<columnCount;i++) {
		   	TableColumn column = reportTable.getColumn(reportTable.getColumnName(i));
			switch(i) {
			  	case 0:
					column.setMaxWidth(30);
					column.setMinWidth(30);
					break;
				case 1:
					column.setMaxWidth(240);
					column.setMinWidth(140);
					break;
				case 2:
					column.setMaxWidth(80);
					column.setMinWidth(80);
					break;
				case 3:
					column.setMaxWidth(70);
					column.setMinWidth(70);
					break;
				case 4:
					column.setMaxWidth(70);
					column.setMinWidth(70);
					break;
				case 5:
					column.setMaxWidth(70);
					column.setMinWidth(70);
					break;
			}
		}
		reportTable.setCellSelectionEnabled(false);
		reportTable.setColumnSelectionAllowed(false);
		reportTable.setRowSelectionAllowed(true);
		// Single selection, so exactly one row marks the chosen entry.
		reportTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		reportTable.setShowGrid(true);
		return reportTable;
    }
    
	/**
* Workstruct for the result of the Top50 report
*/
	public class Top50Entry {
		public String dst = "";
		public String date = "";
		public String name = "";
		public String hm = "";
		public String tm = "";
		public String avs = "";
		public Integer persid;
		public double Kcal = 0;
	}
	
}

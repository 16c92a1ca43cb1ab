/*
 * Keeps a list of maintenance records in `maintenance.entries` and lets the user view, edit and
 * report on them through modal `JOptionPane` dialogs. The constructor fills a `JList` from
 * `maintenance.entries` and runs `checkAlarms`. `getUserInput` then shows the list with a row of
 * buttons whose `ButtonAction` objects call `editEntry`, `report`, a row removal or the date
 * chooser. `editEntry` reads the shared date fields and combo boxes, checks the date, removes the
 * edited row's record if there is one, inserts the new record in date order and redraws the list
 * through `updateListData`. Reports ask `TourLogsDataModel` for summaries and show them as rows of
 * values, a 3D pie chart with a legend split into columns, or one line per maintenance type. The
 * static fields `local`, `maintenance`, `settings` and `dialogDate` are shared by every instance
 * and overwritten by each construction or `setDate` call.
 */
package dalvatec.core;

import dalvatec.datamodel.Maintenance;
import dalvatec.datamodel.MaintenanceData;
import dalvatec.datamodel.MtnLogEntry;
import dalvatec.datamodel.TourLogsDataModel;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.ui.InputField;
import dalvatec.ui.UIUtils;
import dalvatec.util.EquipData;
import dalvatec.util.JDateChooser;
import dalvatec.util.Trace;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.time.Year;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

/**
 * Acts as its own `FocusListener`: focused text fields get their text selected, and in touch mode
 * an external keyboard script is switched on and off.
 */
class MaintenanceDialog implements FocusListener
{
	/**
	 * Day, month and year of the date being edited. `setDate` writes them and `editEntry` reads
	 * them back after the dialog closes, so both must see the same three fields.
	 */
	InputField dayTF = new InputField(), monthTF = new InputField(), yearTF = new InputField();
    /**
     * Set again by each `editEntry` call and read after its dialog closes; `report` builds its own
     * local combo boxes with the same names instead.
     */
    JComboBox equipCB, typeCB;
    InputField commentTF, distanceTF;
    /**
     * Holds one display string per record, in the same order as `maintenance.entries`, because the
     * selected index is used directly as an index into that list; every change to the records must
     * be followed by `updateListData`.
     */
    JList entries = null;

    final String initDate = "01.01.1900";
    /**
     * Starting date for the calendar chooser; `setDate` replaces it with the last date written
     * into the date fields.
     */
    private static Calendar dialogDate = Calendar.getInstance();

    /**
     * Static, so a new dialog replaces the localizer, maintenance store and settings seen by every
     * other instance.
     */
    private static Localizer local;
    /**
     * Number of legend rows per column in the pie report: entries 1 to 12 go to the first column,
     * 13 to 24 to the second, the rest to the third.
     */
    private final int LEGEND_SIZE = 12;
    private final int VisibleRows = 20;

    private static Maintenance maintenance = null; 
    private static Settings settings = null;
    private TourLogsDataModel model = null;
    /**
     * True when the operating system description contains the marker checked in the constructor;
     * gates the keyboard script calls in the focus handlers.
     */
    private boolean touchOptimized = false;

    private ImageIcon toolIcon;
    private ImageIcon alarmIcon;
    /**
     * These codes serve both as button actions for `ButtonAction` and as modes for `editEntry`;
     * code 0, not listed here, is the calendar button.
     */
    private final int ActionNew = 1;
    private final int ActionModify = 2;
    private final int ActionDelete = 3;
    private final int ActionReport = 4;
    private final int ActionAlarm = 5;

	/**
	 * Stores the shared references, builds and fills the list, then runs `checkAlarms`, which can
	 * show modal alarm dialogs before `getUserInput` is ever called.
	 */
	MaintenanceDialog(Localizer localizer, Maintenance maintenanceArg, Settings settingsArg, TourLogsDataModel modelArg)
	{
        local = localizer;
        maintenance = maintenanceArg;
        settings = settingsArg;
        model = modelArg;

        String version = System.getProperty("os.name") + " "+ System.getProperty("os.version")+" "+System.getProperty("os.arch");
        // `indexOf` greater than 0 means the marker must be found after the first character of the
        // string; a match at index 0 leaves touch mode off.
        if(version.toLowerCase().indexOf("wetab") > 0) {
            touchOptimized = true;
        }

        entries = new JList();
        toolIcon = new ImageIcon(local.getImageURL("tool-small"));
        alarmIcon = new ImageIcon(local.getImageURL("warning-small"));
        // The renderer picks the alarm or tool icon per row from the text built by
        // `updateListData`.
        entries.setCellRenderer(new LogoCellRenderer());
        entries.setVisibleRowCount(VisibleRows);   
        // The list is filled before `checkAlarms` so it is ready when alarm dialogs appear.
        updateListData(maintenance.entries);
        entries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        checkAlarms(maintenance.entries);
	}

    /**
     * Shows the record list with its action buttons. The buttons change `maintenance.entries` in
     * memory while the dialog is open; only closing with OK calls `saveMaintenance`. Returns false
     * on every path.
     */
    public boolean getUserInput() 
    {
    	Object[] message = new Object[2];
    	JPanel panel1 = new JPanel();
        panel1.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceList")));
    	panel1.setLayout(new GridLayout(1,1)); 
        JScrollPane scrollpane = new JScrollPane(entries);
    	panel1.add(scrollpane);
 
    	JPanel panel2 = new JPanel();
        panel2.setBorder(new TitledBorder(new EtchedBorder()));
        // `GridLayout` with a fixed row count adds columns as needed, so all five buttons fit in
        // one row despite the column count of 4.
        panel2.setLayout(new GridLayout(1,4));

        JButton newMaint = new JButton(local.getBundleStr("maintenanceNew"), new ImageIcon(local.getImageURL("new-file-small")));
        JButton repMaint = new JButton(local.getBundleStr("maintenanceRep"), new ImageIcon(local.getImageURL("report-file-small")));
        JButton delMaint = new JButton(local.getBundleStr("maintenanceDel"), new ImageIcon(local.getImageURL("delete-file-small")));
        JButton edtMaint = new JButton(local.getBundleStr("maintenanceEdt"), new ImageIcon(local.getImageURL("edit-file-small")));
        JButton warMaint = new JButton(local.getBundleStr("maintenanceWar"), new ImageIcon(local.getImageURL("warning-small")));

        newMaint.addActionListener(new ButtonAction(ActionNew)); 
        edtMaint.addActionListener(new ButtonAction(ActionModify));
        // The report button gets the `ActionDelete` code, whose case in `ButtonAction` opens
        // `report()`. The delete button gets `ActionReport`, whose case removes the selected
        // record.
        repMaint.addActionListener(new ButtonAction(ActionDelete)); 
        delMaint.addActionListener(new ButtonAction(ActionReport)); 
        warMaint.addActionListener(new ButtonAction(ActionAlarm));
        panel2.add(newMaint);
        panel2.add(warMaint);
        panel2.add(edtMaint);
        panel2.add(delMaint);
        panel2.add(repMaint);

        message[0] = panel1;
        message[1] = panel2;

        // `DEFAULT_OPTION` shows a single OK button; closing the window returns `CLOSED_OPTION`,
        // which skips the save.
        int ret = JOptionPane.showConfirmDialog(null, message, local.getBundleStr("maintenanceTitle"), JOptionPane.DEFAULT_OPTION);
        if (ret == JOptionPane.OK_OPTION)
        {
            try{
                 // A failed save only shows an error message; the in-memory changes remain and the
                 // method still returns false.
                 maintenance.saveMaintenance();}
            catch(Exception ex){
                 JOptionPane.showMessageDialog(null, local.getBundleStr("maintenanceError1"), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        return false;
    }

    /**
     * In touch mode, runs the external script that turns the on-screen keyboard off; any exception
     * from starting the process is ignored.
     */
    public void focusLost(FocusEvent focusEvent)
    {
        if(touchOptimized) {
            try { Runtime.getRuntime().exec("/usr/bin/tiitoo-keyboard-toggle-daemon.sh off"); } catch(Exception e){};
        }
    }

    /**
     * Selects the whole text of a focused field so typing replaces it, and in touch mode runs the
     * script that turns the keyboard on.
     */
    public void focusGained(FocusEvent focusEvent)
    {
        // Components that are a JTextField, including subclasses, get their text selected.
        if(focusEvent.getSource() instanceof JTextField){
            JTextField jComp = (JTextField) focusEvent.getSource();
            jComp.selectAll();
        }

        if(touchOptimized) {
            try { Runtime.getRuntime().exec("/usr/bin/tiitoo-keyboard-toggle-daemon.sh on"); } catch(Exception e){};
        }
    }
    
    /**
     * Asks for equipment and maintenance type, then offers report kinds read from the
     * comma-separated `maintenanceSelect` bundle string. Choices 0 and 1 lead to
     * `reportTableAndGraph` and choice 2 to `reportOverview`. That string needs at least three
     * entries, because `options[2]` is read as the overview title.
     */
    public void report()
    {
    	Object[] inpMessage = new Object[1];
        JPanel valuepanel = new JPanel();
        valuepanel.setLayout(new GridLayout(2,2));
        valuepanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceRepInp")));
        // Starts as an empty record; when a row is selected its record is used to preselect both
        // combo boxes.
        MaintenanceData selElem = new MaintenanceData();
        if(entries.getSelectedIndex() >= 0) {
            selElem = maintenance.entries.get(entries.getSelectedIndex());
        }

        final JComboBox equipCB = new JComboBox();
        MaintenanceData dummy = new MaintenanceData();
        // Mode false keeps rejected equipment in the choice. Code 0 with an empty record selects
        // the first item; `fillEquipCB` also appends `"-"` at the end.
        fillEquipCB(equipCB, 0, dummy, false);
        valuepanel.add(new JLabel(local.getBundleStr("Equip") + ":"));
        valuepanel.add(equipCB);
    	if(entries.getSelectedIndex() >= 0) {
            equipCB.setSelectedItem(selElem.equip);
        }

        final JComboBox typeCB = new JComboBox();
        // Code 0 is not `ActionNew`, so `fillTypeCB` selects the dummy record's reason rather than
        // index 0; the selected row's reason may replace it below.
        fillTypeCB(typeCB, 0, dummy);
        typeCB.setEditable(false);
        valuepanel.add(new JLabel(local.getBundleStr("maintenanceType")+":"));
        valuepanel.add(typeCB);
    	if(entries.getSelectedIndex() >= 0) {
            typeCB.setSelectedItem(selElem.reason);
        }
        inpMessage[0] = valuepanel;
        final  Object[] options = local.getBundleStr("maintenanceSelect").split(",");
        int ret = JOptionPane.showOptionDialog(null, inpMessage, local.getBundleStr("maintenanceRep"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, 
                                               null, options, options[0]);
    
        // Closing the option dialog returns -1 and option indexes above 2 are ignored, so neither
        // produces a report.
        if (ret == 0 || ret == 1 || ret == 2)
        {
            // A fresh record carries only the chosen equipment and type into the report methods.
            MaintenanceData entry = new MaintenanceData();
            entry.equip = (String) equipCB.getSelectedItem();
            entry.reason = (String) typeCB.getSelectedItem();

            if(ret == 0 || ret == 1) {
                reportTableAndGraph(ret, entry);
            }
            else {
                reportOverview(entry, (String) options[2]);
            }
        }
    }

    /**
     * `ret` 0 lays out one bordered row of km, hm and time values per summary entry; `ret` 1
     * builds a 3D pie chart of distances with a colour legend.
     */
    public void reportTableAndGraph(int ret, MaintenanceData entry)
    {
        JPanel result = new JPanel();
        result.setLayout(new GridLayout(2,2));
        result.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceChoice")));
        InputField tf1 = new InputField(entry.equip);
        InputField tf2 = new InputField(entry.reason);
        tf1.setEditable(false); tf1.setBackground(Color.white); tf1.setForeground(Color.black);
        tf2.setEditable(false); tf2.setBackground(Color.white); tf2.setForeground(Color.black);
        result.add(new JLabel(local.getBundleStr("maintenanceReport1")));
        result.add(tf1);
        result.add(new JLabel(local.getBundleStr("maintenanceReport2")));
        result.add(tf2);
        // The summary entries come back in order; the first is labelled with the "from" text and
        // the later ones with the "at" text.
        Vector<MtnLogEntry> resultTable = model.summaryMaintenance(maintenance, entry, "01.01.1900", "-");

        MtnLogEntry logEntry = null;
        final int maxnum = resultTable.size();
        JPanel resultList = new JPanel();
        resultList.setLayout(new BoxLayout(resultList, BoxLayout.Y_AXIS));
        final DefaultPieDataset dataset = new DefaultPieDataset();
        JPanel legend1 = null; 
        JPanel legend2 = null; 
        JPanel legend3 = null;
        // Legend columns exist only in pie mode; in table mode they stay null and are never used.
        if(ret == 1) {
            legend1 = new JPanel();
            legend1.setLayout(new BoxLayout(legend1, BoxLayout.Y_AXIS));

            legend2 = new JPanel();
            legend2.setLayout(new BoxLayout(legend2, BoxLayout.Y_AXIS));

            legend3 = new JPanel();
            legend3.setLayout(new BoxLayout(legend3, BoxLayout.Y_AXIS));
        }
        int legendCnt = 1;
        int colIdx = 0;
        for(int z = 0; z < maxnum; z++) 
        {
            logEntry = resultTable.elementAt(z);
            JPanel tmpres = new JPanel();

            // Splits the day count into 365-day years and remaining days. For example, 400 days
            // gives 400/365 = 1 year and 400%365 = 35 days; leap days are not counted.
            int aYears = logEntry.getDays() / 365;
            int aDays = logEntry.getDays() % 365;
            String aYearsStr = "";
            String aDaysStr = aDays+" ";
            String aFrom = local.getBundleStr("maintenanceAt");
            if(z == 0)  aFrom = local.getBundleStr("maintenanceFrom");
            // Exactly 1 uses the singular bundle word; 0 years adds no year text, while 0 days
            // still shows "0" with the plural word.
            if(aYears == 1)  aYearsStr = aYears+" "+local.getBundleStr("Year")+" ";
            else if(aYears > 1)  aYearsStr = aYears+" "+local.getBundleStr("Years")+" ";
            if(aDays == 1)  aDaysStr += local.getBundleStr("Day");
            else aDaysStr += local.getBundleStr("Days");
            String titleStr = aFrom + " " + logEntry.getDate();
            if(ret == 0){
                tmpres.setLayout(new GridLayout(1,6));
                tmpres.setBorder(UIUtils.createTitledEtchedBorder(titleStr+" [" + local.getBundleStr("maintenancePastStr") + aYearsStr+aDaysStr+"] "+logEntry.getComment()));
                // The distance is cast to int, so any fraction is dropped from the displayed km.
                InputField tf3 = new InputField(String.valueOf((int)logEntry.getDst())); 
                tf3.setEditable(false); tf3.setBackground(Color.white); tf3.setForeground(Color.black);
                InputField tf4 = new InputField(String.valueOf(logEntry.getHm())); 
                tf4.setEditable(false); tf4.setBackground(Color.white);tf4.setForeground(Color.black);
                InputField tf5 = new InputField(Utils.formatTmSec(logEntry.getTm()), 8);
                tf5.setEditable(false); tf5.setBackground(Color.white);tf5.setForeground(Color.black);
                tmpres.add(tf3);
                tmpres.add(new JLabel(" km "));
                tmpres.add(tf4);
                tmpres.add(new JLabel(" hm "));
                tmpres.add(tf5);
                tmpres.add(new JLabel(" h "));
                resultList.add(tmpres);
            }
            else
            {
                // Colours are taken in turn from the settings palette and start again at index 0
                // when the palette runs out.
                Color actCol = settings.getColors().elementAt(colIdx);
                String comment = "";
                // Only a non-empty comment is added to the legend text, in square brackets.
                if(logEntry.getComment() != null && logEntry.getComment().length()>0) comment = " ["+logEntry.getComment()+"]";
                String legendDesc = "<html><body><b>"+titleStr+"</b>"+comment+"<br><small>";
                legendDesc = legendDesc+ String.valueOf((int)logEntry.getDst())+"&nbsp;km"+"&nbsp;&nbsp;";
                legendDesc = legendDesc+ String.valueOf(logEntry.getHm())+"&nbsp;hm"+"&nbsp;&nbsp;";
                legendDesc = legendDesc+ Utils.formatTmSec(logEntry.getTm())+"&nbsp;h";
                legendDesc = legendDesc+"<br>&nbsp;</small></body></html>";
                // `legendCnt` starts at 1, so with a size of 12 entries 1 to 12 go to `legend1`,
                // 13 to 24 to `legend2` and all later ones to `legend3`.
                if(legendCnt<= LEGEND_SIZE) {
                    legend1.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
                }
                else if(legendCnt > LEGEND_SIZE && legendCnt <= LEGEND_SIZE*2) {
                    legend2.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
                }
                else {
                    legend3.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
                }
                legendCnt++;
                // Slices are keyed by the title text; `DefaultPieDataset` replaces the value when
                // a key is set again, so two entries with the same title give one slice.
                dataset.setValue(titleStr, logEntry.getDst());
                colIdx++;
                if(colIdx >= settings.getColors().size()) colIdx = 0;
            }
        }
        if(ret == 1)
        {
            // No title, no built-in legend, tooltips on and no URLs; the legend panels built above
            // take the legend's place.
            final JFreeChart chart = ChartFactory.createPieChart3D(null, dataset, false, true, false);

            final PiePlot3D plot = (PiePlot3D) chart.getPlot();
            plot.setCircular(true,true);
            plot.setSectionOutlinesVisible(false);
            plot.setNoDataMessage("No data available");
            plot.setOutlineVisible(false);
            plot.setDirection(Rotation.ANTICLOCKWISE);
            // A null label generator removes the slice labels, leaving colour as the only link to
            // the legend rows.
            plot.setLabelGenerator(null);
            plot.setStartAngle(0.);
            plot.setInsets(RectangleInsets.ZERO_INSETS);
            plot.setDarkerSides(true);
            // Slice i gets palette colour i modulo the palette size, the same cycle the legend
            // loop used.
            for(int i=0; i<dataset.getKeys().size(); i++) {
                // colors repeat the same way as in the legend
                plot.setSectionPaint(dataset.getKey(i), settings.getColors().elementAt(i % settings.getColors().size()));
            }
            final JPanel app = new ChartPanel(chart);
            app.setPreferredSize(new Dimension(300, 300));
            JPanel piegraph = new JPanel();
            plot.setBackgroundPaint(settings.getDiagramBgColor());
            piegraph.setLayout(new BorderLayout(0, 5));
            piegraph.add(app, BorderLayout.CENTER);
            // With `BorderLayout`, `legend1` sits to the right of the chart, `legend2` to the left
            // and `legend3` below it; empty columns take no space.
            piegraph.add(legend1, BorderLayout.EAST);
            piegraph.add(legend2, BorderLayout.WEST);
            piegraph.add(legend3, BorderLayout.SOUTH);
            resultList.add(piegraph);
        }

        Object[] message = new Object[2];
        message[0] = result;
        // Only table mode with 10 or more rows gets a fixed 460×400 scroll pane; the pie view is
        // always added directly.
        if(maxnum >= 10 && ret == 0){
            JScrollPane sp = new JScrollPane(resultList);
            sp.setPreferredSize(new Dimension(460, 400));
            sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            message[1] = sp;
        }
        else{
           message[1] = resultList;
        }
        
        JOptionPane.showConfirmDialog(null, message, local.getBundleStr("maintenanceRep"), JOptionPane.DEFAULT_OPTION);
    }
    
    /**
     * Shows, for each maintenance type, the last maintenance of the chosen equipment as a date
     * with km, hm and time since then. `entry.reason` is overwritten for each type, so the
     * caller's record holds the last type name afterwards.
     */
    public void reportOverview(MaintenanceData entry, String title)
    {
        JPanel result = new JPanel();
        result.setLayout(new GridLayout(1,2));
        result.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceChoice")));
        InputField tf1 = new InputField(entry.equip);
        tf1.setEditable(false); tf1.setBackground(Color.white); tf1.setForeground(Color.black);
        result.add(new JLabel(local.getBundleStr("maintenanceReport1")));
        result.add(tf1);

        // Type names are the comma-separated bundle types followed by every other reason found in
        // the records, in first-seen order, with duplicates skipped by `equals`.
        Vector typenames = new Vector();
        StringTokenizer strTok = new StringTokenizer(local.getBundleStr("maintenanceTypes"), ",");
        while(strTok.hasMoreTokens()){
            typenames.add(strTok.nextToken());
        }
        for(int i=0; i<maintenance.entries.size(); i++){
            MaintenanceData mtnEntry = maintenance.entries.get(i);
            if(typenames.contains(mtnEntry.reason) == false){
                typenames.add(mtnEntry.reason);
            }
        }

        MtnLogEntry res = null;
        JPanel resultList = new JPanel();
        resultList.setLayout(new BoxLayout(resultList, BoxLayout.Y_AXIS));
        for(int j=0; j<typenames.size(); j++){
            entry.reason = (String)typenames.get(j);
            // One summary query runs per type name, so the number of queries grows with the number
            // of distinct reasons.
            res = model.summaryLastMaintenanceEntry(maintenance, entry, "01.01.1900", "-");
            JPanel entrypanel = new JPanel();
            entrypanel.setLayout(new GridLayout(1,5));
            String aFrom = local.getBundleStr("maintenanceAt");
            // An initial entry is labelled with the "from" text instead of the "at" text.
            if(res.isInitEntry())  aFrom = local.getBundleStr("maintenanceFrom");
            aFrom = aFrom + " " + res.getDate();
            entrypanel.add(new JLabel(entry.reason+": "));
            entrypanel.add(new JLabel(aFrom));
            entrypanel.add(Utils.createValueField(String.valueOf((int)res.getDst()), " km"));
            entrypanel.add(Utils.createValueField(String.valueOf(res.getHm()), " hm"));
            entrypanel.add(Utils.createValueField(Utils.formatTmSec(res.getTm()), " h"));
            resultList.add(entrypanel);
        }
        Object[] message = new Object[2];
        message[0] = result;
        // 25 or more types put the rows into a scroll pane; fewer are added directly.
        if(typenames.size() >= 25){
            JScrollPane sp = new JScrollPane(resultList);
            sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            message[1] = sp;
        }
        else{
            message[1] = resultList;
        }
        JOptionPane.showConfirmDialog(null, message, local.getBundleStr("maintenanceRep"), JOptionPane.DEFAULT_OPTION);
    }

    public void errorMessage() {
        JOptionPane.showMessageDialog(null, local.getBundleStr("maintenanceError2"), "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Opens the editor in new-entry mode, which starts at today's date and an empty comment.
     */
    public String newEntry()
    {
        return editEntry(new MaintenanceData(), ActionNew);
    }

    /**
     * Builds a day.month.year string from the calendar before formatting; `Calendar.MONTH` is
     * zero-based, hence the +1. Modify mode then makes `editEntry` start from this date instead of
     * today.
     */
    public String newEntry(Calendar date)
    {
        MaintenanceData mtndate = new MaintenanceData();
        String datestr = Utils.formatDate(String.valueOf(date.get(Calendar.DATE))+"."+
                                          String.valueOf(date.get(Calendar.MONTH)+1)+"."+
                                          String.valueOf(date.get(Calendar.YEAR)));
        mtndate.date = datestr;
        // No row stays selected, so the modify path removes nothing from the list.
        entries.clearSelection();
        return editEntry(mtndate, ActionModify);
    }

    /**
     * Looks for the first record with the same day, month and year as `date` and a reason equal to
     * `name`. It selects that record's row so the edit replaces it, and returns the saved reason,
     * or null when no record matches or the edit is cancelled.
     */
    public String editEntry(String name, Calendar date)
    {
        for(int i=0; i<maintenance.entries.size(); i++){
            MaintenanceData entry = maintenance.entries.get(i);
            Calendar entryDate = Calendar.getInstance();
            entryDate.setFirstDayOfWeek(Calendar.MONDAY);
            // Only the year, month and day are set, and only those fields are compared below, so
            // the time of day does not affect the match.
            entryDate.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());
            if(entryDate.get(Calendar.DATE) == date.get(Calendar.DATE) && 
               entryDate.get(Calendar.MONTH) == date.get(Calendar.MONTH) && 
               entryDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && 
               entry.reason.equals(name)){
                entries.setSelectedIndex(i);
                return editEntry(entry, ActionModify);
            }
        }
        return null;
    }

    /**
     * Shows the entry form and, on OK, stores a new record. `changeData.getType() == 1` or
     * `ActionAlarm` marks an alarm record that also carries a distance. Returns the stored reason,
     * or null on cancel, when no equipment exists or when the date is invalid.
     */
    public String editEntry(MaintenanceData changeData, int no) 
    {
    	Object[] message = new Object[1];
        JPanel valuepanel = new JPanel();
        // Alarm forms need a fifth row for the distance field, so the grid and title change with
        // the record type.
        if(changeData.getType() != 1 && no != ActionAlarm) {
            valuepanel.setLayout(new GridLayout(4,2));
            valuepanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceEntry")));
        }
        else {
            valuepanel.setLayout(new GridLayout(5,2));
            valuepanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceAlarmTitle")));
        }
        // New and alarm entries start at the model's today date; modify starts at the record's
        // stored date string, which `setDate(String)` splits at its dots.
        if(no == ActionNew || no == ActionAlarm) {
            setDate(model.getTodayDate());
        }
        else {
            setDate(changeData.date);
        }
        JPanel datePanel = new JPanel();
        datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
        datePanel.add(dayTF); 
        datePanel.add(new JLabel(".")); 
        datePanel.add(monthTF); 
        datePanel.add(new JLabel(".")); 
        datePanel.add(yearTF);
        // The date fields cannot be typed into; only the calendar button (`ButtonAction` code 0)
        // changes them through `setDate`.
        dayTF.setEditable(false); 
        monthTF.setEditable(false); 
        yearTF.setEditable(false); 
        JRadioButton but0 = Utils.createRadioButton(local.getImageString("calendar-small"), new ButtonAction(0));
        datePanel.add(but0);
        valuepanel.add(new JLabel(local.getBundleStr("Date")+":"));
        valuepanel.add(datePanel);

        equipCB = new JComboBox();
        // The returned count excludes the trailing `"-"` item; with no equipment the method shows
        // an error and returns before the form appears.
        int num = fillEquipCB(equipCB, no, changeData, true);
        if(num == 0) {
            JOptionPane.showMessageDialog(null, local.getBundleStr("maintenanceError3"), "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        valuepanel.add(new JLabel(local.getBundleStr("Equip")+":"));
        valuepanel.add(equipCB);

        typeCB = new JComboBox();
        fillTypeCB(typeCB, no, changeData);
        // An editable type box lets the user type a new type. Its editor is a `JTextField` among
        // the box's children, so the focus listener is attached to that field for select-all and
        // keyboard toggling.
        typeCB.setEditable(true);
        Component[] components = typeCB.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JTextField) {
                JTextField textField = (JTextField) components[i];
                textField.addFocusListener((FocusListener) this);
            }
        }
        valuepanel.add(new JLabel(local.getBundleStr("maintenanceType")+":"));
        valuepanel.add(typeCB);

        valuepanel.add(new JLabel(local.getBundleStr("maintenanceComment")+":"));
        commentTF = new InputField();
        valuepanel.add(commentTF);
        // New entries start with an empty comment; every other mode shows the stored comment.
        if(no != ActionNew) {
            commentTF.setText(changeData.comment);
        }
        if(no == ActionAlarm || changeData.getType() == 1) {
            valuepanel.add(new JLabel(local.getBundleStr("maintenanceDistance")+" [km]:"));
            // A new alarm starts at 2000 km; an existing alarm record shows its stored distance
            // instead.
            distanceTF = new InputField("2000");
            valuepanel.add(distanceTF);
            if(no != ActionAlarm) {
                distanceTF.setText(String.valueOf(changeData.getDistance()));
            }
        }

        message[0] = valuepanel;
        String title;
        if(no == ActionNew) title = local.getBundleStr("maintenanceInput");
        else if(no == ActionAlarm) title = local.getBundleStr("maintenanceAlarm");
        else title = local.getBundleStr("maintenanceModify");
        int ret = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION);
        if (ret == JOptionPane.OK_OPTION)
        {
            MaintenanceData mtnData = new MaintenanceData();
            // Assembled from the raw field text here and replaced by the formatted date only if
            // validation passes below.
            mtnData.date = dayTF.getText()+"."+monthTF.getText()+"."+yearTF.getText();
            mtnData.equip = (String) equipCB.getSelectedItem();
            mtnData.reason = (String)typeCB.getSelectedItem();
            mtnData.comment = commentTF.getText();
            if(no == ActionAlarm || changeData.getType() == 1) {
                mtnData.setType(1);
                // A distance that is not an integer is stored as 0 without an error.
                try{mtnData.setDistance(Integer.parseInt(distanceTF.getText()));}
                catch(NumberFormatException e) { mtnData.setDistance(0); }
            }
            // Semicolons in comment and reason become commas, so no `;` reaches these stored
            // fields; an empty or null value becomes an empty string.
            if(mtnData.comment != null && mtnData.comment.length()>0) {
                if(mtnData.comment.indexOf(";")>=0){
                    mtnData.comment = mtnData.comment.replace(';',',');
                }
            }
            else {
                mtnData.comment = "";
            }
            if(mtnData.reason != null && mtnData.reason.length()>0) {
                if(mtnData.reason.indexOf(";")>=0){
                    mtnData.reason = mtnData.reason.replace(';',',');
                }
            }
            else {
                mtnData.reason = "";
            }

            // Accepts month 1–12, year 1970–2200 and a day from 1 up to the month's length.
            // February allows day 29 only when `Year.isLeap(yy)` is true, so 29 in month 2 passes
            // for a leap year and fails otherwise.
            boolean isError = true;
            int mm = 1;
            int dd = 0;
            int yy = 0;
            if(dayTF.getText().length() > 0 && monthTF.getText().length() > 0 && yearTF.getText().length() > 0)
            {
                mm = Integer.parseInt(monthTF.getText());
                dd = Integer.parseInt(dayTF.getText());
                yy = Integer.parseInt(yearTF.getText());
                if ( (mm >= 1 && mm <= 12) && (dd >= 1) && (yy >= 1970 && yy <= 2200) &&
                     (mm==1&&dd <= 31 || mm==2&&dd <= (Year.isLeap(yy) ? 29 : 28) || mm==3&&dd <= 31 || mm==4&&dd <= 30 || mm==5&&dd <= 31 ||
                    mm==6&&dd <= 30 || mm==7&&dd <= 31 || mm==8&&dd <= 31 || mm==9&&dd <= 30 || 
                    mm==10&&dd <= 31 || mm==11&&dd <= 30 || mm==12&&dd <= 31) )
                {
                    mtnData.date = mtnData.formatDate(dayTF.getText()+"."+monthTF.getText()+"."+yearTF.getText());
                    isError = false;
                }
            }
            if (isError == true)
            {
                JOptionPane.showMessageDialog(null, local.getBundleStr("tourDialog14"), "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }

            // In modify mode the selected record is removed first, and the edited copy is inserted
            // below as if it were new. If no row is selected, as after `newEntry(Calendar)`,
            // nothing is removed.
            if(no != ActionNew && no != ActionAlarm) {
                if(entries.getSelectedIndex() >= 0) {
                    maintenance.entries.remove(entries.getSelectedIndex());
                }
            }

            // keep the entries sorted by date
            Calendar newDate = Calendar.getInstance();
            newDate.setFirstDayOfWeek(Calendar.MONDAY);
            newDate.set(yy, mm-1, dd);
            MaintenanceData entry = new MaintenanceData();
            boolean inserted = false;
            for(int i=0; i<maintenance.entries.size(); i++){
                entry = maintenance.entries.get(i);
                Calendar entryDate = Calendar.getInstance();
                entryDate.setFirstDayOfWeek(Calendar.MONDAY);
                entryDate.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());
                if(entryDate.after(newDate)){
                    maintenance.entries.add(i, mtnData);
                    inserted = true;
                    break;
                }
            }
            if(inserted == false) {
                maintenance.entries.add(mtnData);
            }
            // The list is rebuilt so row indexes match `maintenance.entries` again after the
            // removal and insertion.
            updateListData(maintenance.entries);

            return mtnData.reason;
        }
        return null;
    }

    /**
     * Runs the action selected by its code when a button fires. New and modify fall through to
     * `editEntry`; the other cases return after handling themselves.
     */
    public class ButtonAction extends AbstractAction
	{
        private static final long serialVersionUID = -5848654569637185911L;
        private int no;

        ButtonAction(int argNo) {
            super("Button");
            no = argNo;
        }
        public void actionPerformed(ActionEvent e) 
        {
            MaintenanceData changeData = new MaintenanceData();
            switch(no)
            {
                // Opens the chooser at `dialogDate` and writes the chosen date into the fields;
                // `setDate` also makes it the chooser's next start date.
                case 0: { 
                            JDateChooser cc = new JDateChooser(dialogDate, local);
                            cc.setWindowTitle(local.getBundleStr("maintenanceDate"));
                            JDateChooser.showDialog(cc);
                            setDate(cc.getSelection());
                        }
                        return;
                case ActionNew: 
                        break;
                // Passes the stored record itself; `editEntry` builds a new record and removes the
                // selected one, so this object is not changed.
                case ActionModify: 
                        if(entries.getSelectedIndex() >= 0) {
                            changeData = maintenance.entries.get(entries.getSelectedIndex());
                        }
                        else {
                            // Without a selected row, modify shows an error and opens no editor.
                            errorMessage();
                            return;
                        }
                        break;
                // The `ActionDelete` code opens the report dialog.
                case ActionDelete: 
                        report();
                        return;
                // The `ActionReport` code removes the selected record and redraws the list;
                // without a selection it shows the same error as modify.
                case ActionReport:                  
                        if(entries.getSelectedIndex() >= 0) {
                            maintenance.entries.remove(entries.getSelectedIndex());
                            updateListData(maintenance.entries);
                        }
                        else {
                            errorMessage();
                        }
                        return;
                // Alarm mode starts from an empty record dated today, with the default distance.
                case ActionAlarm: 
                        editEntry(changeData, no);
                        return;
                default: return;
            }
      	    editEntry(changeData, no);
        }
	}

	/**
	 * Writes day, month (the zero-based month + 1) and year into the fields. It keeps a copy of
	 * the calendar in `dialogDate`, so later changes to the argument do not move the chooser's
	 * start date.
	 */
	public void setDate(Calendar date)
	{
	    dayTF.setText(String.valueOf(date.get(Calendar.DATE)));
	    monthTF.setText(String.valueOf(date.get(Calendar.MONTH)+1));
	    yearTF.setText(String.valueOf(date.get(Calendar.YEAR)));
        dialogDate = (Calendar)date.clone();
	}
	
    /**
     * Expects day, month and year separated by dots. For `"01.01.1900"`, `fp` is 2 and `lp` is 5,
     * giving day `"01"`, month `"01"` and year `"1900"`; a string with one dot or none gives wrong
     * or out-of-range substrings.
     */
    public void setDate(String argTok)
    {
        int fp = argTok.indexOf(".");
        int lp = argTok.lastIndexOf(".");
        dayTF.setText(argTok.substring(0, fp));  
        monthTF.setText(argTok.substring(fp+1, lp));
        yearTF.setText(argTok.substring(lp+1, argTok.length()));
        // `dialogDate` is rebuilt from the parsed fields with `Integer.parseInt`, which throws
        // `NumberFormatException` for non-numeric parts.
        dialogDate = Calendar.getInstance();
        dialogDate.set(Calendar.YEAR, Integer.parseInt(yearTF.getText()));
        dialogDate.set(Calendar.MONTH, Integer.parseInt(monthTF.getText())-1);
        dialogDate.set(Calendar.DATE, Integer.parseInt(dayTF.getText())); 
    }

    /**
     * Checks each alarm record (type 1) dated today or earlier. It asks the model for the distance
     * since the last maintenance of that equipment and reason, and shows a warning when the stored
     * distance is at most that value. Picking option index 1 in a warning stops the remaining
     * checks.
     */
    public void checkAlarms(List<MaintenanceData> mtnVec)
    {
        int traceEntry = Trace.entry(3, "MaintenanceDialog.checkAlarms()", "");

        MaintenanceData mtn;
        MtnLogEntry res = null;
        Calendar todayDate = java.util.Calendar.getInstance(Locale.GERMANY);
        todayDate.setFirstDayOfWeek(Calendar.MONDAY);
        
        for (MaintenanceData element : mtnVec)
        {
            mtn = element;
            if(mtn.getType()!=1) {
                continue;
            }
            Trace.entry(3, "checkAlarms", "check for "+mtn.equip);
            // Compares year, then month, then day of month; a record dated today counts as due,
            // while any later date is skipped.
            if(mtn.getYearInt() < todayDate.get(Calendar.YEAR) || 
               (mtn.getYearInt() == todayDate.get(Calendar.YEAR) && mtn.getMonthInt() < todayDate.get(Calendar.MONTH)+1) || 
               (mtn.getYearInt() == todayDate.get(Calendar.YEAR) && mtn.getMonthInt() == todayDate.get(Calendar.MONTH)+1 && mtn.getDayInt() <= todayDate.get(Calendar.DAY_OF_MONTH))
            )
            {
                 res = model.summaryLastMaintenanceEntry(maintenance, mtn, "01.01.1900", "-");
                 // The alarm distance is the threshold in km: a stored 2000 triggers once 2000 or
                 // more km are summed since the last maintenance.
                 if(mtn.getDistance() <= res.getDst())
                 {
                      final  Object[] options = local.getBundleStr("maintenanceAlarmSelect").split(",");
                      Object[] message = new Object[1];
                      String htmlMessage = "<html><body><img src='"+local.getImageURL("warning-small")+"'>&nbsp;"+
                                           "<b>" + local.getBundleStr("maintenanceAlarmMessage") + "</b><br><br>" +
                                           "<b>" + local.getBundleStr("maintenanceType") + ":</b>&nbsp;" + mtn.reason+"&nbsp;<br>"+
                                           "<b>" + local.getBundleStr("Equip") + ":</b>&nbsp;" + mtn.equip+"&nbsp;<br>"+
                                           "<b>" + local.getBundleStr("diagramLabelDST") + ":</b>&nbsp;" + String.valueOf((int)res.getDst()) + " km" + "&nbsp;<br><br>"+
                                           "</body></html>";
                      message[0] = new JLabel(htmlMessage);
                      int ret = JOptionPane.showOptionDialog(null, message, local.getBundleStr("maintenanceAlarmTitle"), JOptionPane.DEFAULT_OPTION,
                                                             JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                      // Option indexes come from the comma-separated `maintenanceAlarmSelect`
                      // string; index 1 breaks out of the loop, any other choice continues with
                      // the next record.
                      if(ret == 1) break;
                 }
            }
        }
        Trace.exit(traceEntry);
    }

	/**
	 * Rebuilds the list rows as date, equipment and reason, then a comment in parentheses when it
	 * is non-empty, then the distance in square brackets for alarm records. The trailing bracket
	 * is what `LogoCellRenderer` tests for.
	 */
	private void updateListData(List<MaintenanceData> mtnVec) 
    {
        int traceEntry = Trace.entry(3, "MaintenanceDialog.updateListData()", "");
        String elemStr;
        Vector<String> tmp = new Vector();

        for(MaintenanceData mtn: mtnVec) {
            elemStr = mtn.date+" "+mtn.equip+" "+mtn.reason;
            Trace.out(3, traceEntry, elemStr);
            if(mtn.comment != null && mtn.comment.length()>0) {
                elemStr = elemStr+" ("+mtn.comment+")";
            }
            if(mtn.getType() == 1) {
                elemStr = elemStr+" ["+String.valueOf(mtn.getDistance())+"]";
            }
            tmp.add(elemStr);
        }
        entries.setListData(tmp);
        // `updateUI` reapplies the look and feel to the list after its data is replaced.
        entries.updateUI();

        Trace.exit(traceEntry);        
	}

    /**
     * Fills the type box with the bundle types and then every other reason from the records,
     * duplicates skipped. New mode selects the first type; other modes select the record's reason,
     * or type it as the editor's text when the box is editable.
     */
    void fillTypeCB(JComboBox typeCB, int no, MaintenanceData changeData)
    {
        List<String> typenames = new ArrayList();
        MaintenanceData mtnEntry = new MaintenanceData();
        StringTokenizer strTok = new StringTokenizer(local.getBundleStr("maintenanceTypes"), ",");
        while(strTok.hasMoreTokens()){
            typenames.add(strTok.nextToken());
        }
        for(int i=0; i<maintenance.entries.size(); i++){
            mtnEntry = maintenance.entries.get(i);
            if(typenames.contains(mtnEntry.reason) == false){
                typenames.add(mtnEntry.reason);
            }
        }

        for(int j=0; j<typenames.size(); j++){
            typeCB.addItem(typenames.get(j));
        }
        if(no == ActionNew) {
            typeCB.setSelectedIndex(0);
        }
        else {
            typeCB.setSelectedItem(changeData.reason);
        }
    }

    /**
     * Lists the display names of the equipment in settings, skipping repeated names and, when
     * `mode` is true, rejected equipment. The record's own equipment is added if it is missing, so
     * an edit keeps it. A `"-"` item always comes last, and the returned count leaves it out.
     */
    int fillEquipCB(JComboBox equipCB, int no, MaintenanceData changeData, boolean mode)
    {
        List<String> equips = new ArrayList<String>();
        Iterator<EquipData> it = settings.getEquipments().iterator();
        while(it.hasNext()){
            EquipData equip = it.next();
            String actEquip = settings.getName(equip.getName());
            if( (equip.isRejected() && mode) || equips.contains(actEquip) ){
                continue;
            }
            equips.add(actEquip);
        }
        // Appended only when non-empty and missing, so no duplicate item is created.
        if(changeData.equip != null && changeData.equip.length()>0 && equips.contains(changeData.equip) == false){
            equips.add(changeData.equip);
        }
        for(int i=0; i<equips.size(); i++){
            equipCB.addItem(equips.get(i));
        }
        equipCB.addItem("-");

        // New entries and entries without equipment start at the first equipment; otherwise the
        // entry's own equipment is selected.
        if(no == ActionNew || changeData.equip == null) {
            equipCB.setSelectedIndex(0);
        }
        else {
            equipCB.setSelectedItem(changeData.equip);
        }
        return equips.size();
    }

    /**
     * Gives rows that end in `]` and contain `[` after their first character the alarm icon, and
     * every other string row the tool icon. This matches the distance suffix `updateListData` adds
     * for alarm records.
     */
    private class LogoCellRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                        if (value instanceof String) {
                             String strValue = (String)value;
                             // Comments end in `)`, so a plain record whose text contains brackets
                             // still gets the tool icon unless its last character is `]`.
                             if(strValue.indexOf("[") > 0 && strValue.indexOf("]") == strValue.length()-1){
                                  setIcon(alarmIcon);
                             }
                             else {
                                  setIcon(toolIcon);
                             }
                        }
                        return ret;
		}
	}

}

package dalvatec.core;

import dalvatec.core.ui.HmComboBox;
import dalvatec.core.ui.KmComboBox;
import dalvatec.core.ui.ModeComboBox;
import dalvatec.core.ui.TourPreview;
import dalvatec.datamodel.PowerCalc;
import dalvatec.datamodel.TourEntry;
import dalvatec.datamodel.TourLogsDataChangeEvent;
import dalvatec.datamodel.TourLogsDataChangeListener;
import dalvatec.datamodel.TourLogsDataModel;
import dalvatec.pictureviewer.PictureManager;
import dalvatec.ui.BxpFileChooser;
import dalvatec.ui.InputField;
import dalvatec.ui.UIUtils;
import dalvatec.util.EquipData;
import dalvatec.util.SimpleHTMLViewer;
import dalvatec.util.Trace;
import dalvatec.util.Utils;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * Registers itself as a change listener on the model in setModel, and as the Printable of the
 * print job started by printTable. The fields parent, textH, userinput and supressUpdate are
 * static, so all instances share them and the most recent constructor call sets parent.
 */
public class BxpTable extends BxpPanel implements Printable, TourLogsDataChangeListener {
    private static final long serialVersionUID = 1277441503685025322L;

    /**
     * Width in pixels left for the table when the preview is open: changeEntry uses it as the
     * divider location, resizeSplitPane as the scroll pane's minimum width and subtracts it from
     * the split width to size the preview.
     */
    private static final int MiniTableSize = 222;

    /**
     * View side of the table; its row indices follow the sorter, so they must be converted with
     * convertRowIndexToModel before reading dataModel.
     */
    JTable tableView;
    /**
     * Holds one row per listed tour as built by repaint, with its columns indexed by BxpTableCols.
     */
    SpecialEditModel dataModel;
    /**
     * Sorts rows when a header is clicked; how values compare follows the classes returned by
     * SpecialEditModel.getColumnClass.
     */
    private TableRowSorter<SpecialEditModel> sorter;
    /**
     * Set on the first calculateTableCols call only, so the per-repaint calls do not stack up
     * further width listeners.
     */
    private TableColumnModelListener widthListener;
    JScrollPane scrollpane;
    private TourPreview tourPreview;
    private JSplitPane splitPane;

    JPanel controlPanel;
    JPanel buttonPanel;
    /**
     * Item 0 is a label item meaning no area filter; createFilter turns it into an empty filter
     * string.
     */
    JComboBox areaFilter;
    /**
     * Filled by createEquipValues; item 0 is the label item meaning no equipment filter.
     */
    JComboBox equipFilter;
    KmComboBox kmFilter;
    HmComboBox hmFilter;
    ModeComboBox sumMode;
    /**
     * One icon per combination of profile (1), GPS track (2) and text (3) attachments; repaint
     * picks the one matching which of the three fields are non-empty.
     */
    ImageIcon att1, att2, att3, att12, att13, att23, att123;
    ImageIcon noAttachment;

    private static Component parent;

    /**
     * Column indices of the table; each value equals the constant's position and indexes both
     * names and the row array built in repaint, so all three must keep the same order. Key, Track
     * and Profile are hidden data columns.
     */
    private enum BxpTableCols {
        Number(0), 
        Name(1), 
        Attachment(2), 
        Date(3), 
        TM(4), 
        DST(5), 
        HM(6),
        MaxHM(7), 
        HF(8), 
        Power(9), 
        Cadence(10),
        Area(11), 
        Equip(12), 
        MaxSPD(13), 
        AVS(14), 
        SUM(15),
        Key(16), 
        Track(17), 
        Profile(18);

        private final int value;

        private BxpTableCols(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    /**
     * Static, so shared by all instances; while true, ComboAction and the find and clear buttons
     * skip the rebuild. createEquipValues sets it around its combo changes, and repaint clears it
     * on entry.
     */
    private static boolean supressUpdate = false;

    /**
     * Eleven FormLayout columns: row 1 puts the funnel button, equipment filter, area filter, sum
     * label, sum mode combo and toolbar in columns 2, 4, 6, 8, 9 and 11; row 3 puts the km filter
     * in columns 4 to 5, the hm filter in 6 to 8 and the text filter in 9 to 11.
     */
    private final String FUNNEL_COLUMNS = "1dlu, 12dlu, 1dlu, 80dlu, 1dlu, 60dlu, 4dlu, 30dlu, 40dlu, 18dlu, left:default:grow";

    /**
     * Second filter row shown, after a 1 dlu gap.
     */
    private final String FUNNEL_ROWS_ON = "16dlu, 1dlu, 16dlu";

    /**
     * The gap and the second row get zero height, which hides the km, hm and text filters while
     * the funnel is collapsed.
     */
    private final String FUNNEL_ROWS_OFF = "16dlu, 0dlu, 0dlu";

    private JPanel filterPanel;
    private JPanel kmFilterPanel;
    private JPanel hmFilterPanel;
    private JPanel textFilterPanel;

    private JRadioButton funnelButton;
    private ImageIcon funnelPlus, funnelMinus;

    static final int textW = 60;
    /**
     * Static and raised to 24 by any touch-optimized instance; the status labels are created with
     * a height derived from it (textH - 10).
     */
    static int textH = 20;
    static final int textOffs = 10;

    /**
     * Height of the filter combos and the text field; raised to 24 in touch mode.
     */
    private int comboHeight = 22;

    /**
     * Combo editors for the Area and Equip cells; unlike the filter combos they have no label
     * item, so every choice is a real value that updateEntry can store.
     */
    JComboBox areaCell;
    JComboBox equipCell;

    /**
     * Static switch read by MTBTableModelListener: only while true are table model changes passed
     * to updateEntry.
     */
    static boolean userinput = false;

    /**
     * Shown on a right click in the table or in the empty scroll area; its items use the same
     * ButtonAction codes as the toolbar.
     */
    private JPopupMenu tablesub = new JPopupMenu(); // Pop-Up-Menu

    /**
     * Status fields filled at the end of repaint: the max fields hold the largest value among the
     * listed tours (the lowest pace for AVS type 1), the av fields the averages.
     */
    private InputField maxHM;
    private InputField maxDST;
    private InputField maxAVS;
    private InputField maxTM;
    private InputField maxSPD;
    private InputField maxMTN;
    private InputField avHM;
    private InputField avDST;
    private InputField avTM;
    private InputField avHF;

    /**
     * Tour name search text; it is read only when repaint runs, which the find and clear buttons
     * trigger.
     */
    private InputField textFilter;

    /**
     * Last filter values taken from the combos; an empty string means no filter, and a combo with
     * no selection leaves the previous value in place.
     */
    private String areaFilterStr = "";
    private String equipFilterStr = "";

    final int FONTSIZE = 16;

    // data model
    private TourLogsDataModel model = null;

    // action constants
    private final int ActionNew = 1;
    /**
     * Compile-time constants, so they work as case labels in ButtonAction. changeEntry reuses some
     * of them as mode codes with their own meaning there: ActionNew is a double click, ActionCopy
     * a single click, ActionInfo the preview, ActionDel profile editing, ActionEdit opening an
     * attachment and ActionPrint a profile comparison.
     */
    private final int ActionEdit = 2;
    private final int ActionDel = 3;
    private final int ActionPrint = 4;
    private final int ActionCopy = 5;
    private final int ActionInfo = 6;
    private final int ActionAlt = 7;
    private final int ActionGps = 8;
    private final int ActionDoc = 9;
    private final int ActionAltEdt = 10;
    private final int ActionSearch = 11;
    private final int ActionComp = 12;
    private final int ActionImp = 13;
    private final int ActionFilter = 14;
    private final int ActionTxtClr = 15;
    private final int ActionTxtSta = 16;
    private final int ActionPow = 17;
    private final int ActionExp = 18;

    // table columns
    final static String[] names = {
            "#", local.getBundleStr("Tour"), "@", local.getBundleStr("Date"), local.getBundleStr("TM"),
            local.getBundleStr("DST"), local.getBundleStr("HM"), local.getBundleStr("tablemaxHM"),
            local.getBundleStr("AVHF"), local.getBundleStr("AVPOW"), local.getBundleStr("AVCAD"),
            local.getBundleStr("tableFilterArea"), local.getBundleStr("Equip"), local.getBundleStr("MAX"),
            local.getBundleStr("AVS"), local.getBundleStr("SUM"),
            // sum based on km, hm, tm
            "key", "gpstrack", "profile" };

    // logger

    private static Logger logger = Logger.getLogger(BxpTable.class.getName());

    /**
     * Builds the widgets, the table and the split pane. The order matters: the model must be set
     * first because the area and equipment lists come from it, and the status panel must exist
     * before the first repaint because repaint writes into its fields.
     */
    public BxpTable(Component argParent, TourLogsDataModel mdl) { // constructor / panel to display
                                                                  // data from given
                                                                  // model

        super("BxpTable");

        // Static: dialogs from every instance use the parent passed to the most recently built
        // table.
        parent = argParent;

        setLayout(new BorderLayout());
        // Also registers this table as a change listener of the model, so model changes call
        // valueChanged.
        setModel(mdl);

        // touchOptimized comes from BxpPanel; because textH is static, touch mode here also
        // affects the status label height of instances built afterwards.
        if (touchOptimized) {
            textH = 24;
            comboHeight = 24;
        }

        buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        areaFilter = new JComboBox();
        areaCell = new JComboBox();
        // Only the filter gets the label item, so area i sits at index i in areaCell and at index
        // i + 1 in areaFilter.
        areaFilter.addItem(local.getBundleStr("tableFilterArea"));
        for (int i = 0; i < model.getAreaValSize(); i++) {
            areaFilter.addItem(model.getAreaVal()[i]);
            areaCell.addItem(model.getAreaVal()[i]);
        }
        areaFilter.setSelectedIndex(0);
        // Needs at least one area value, as JComboBox.setSelectedIndex(0) throws
        // IllegalArgumentException on an empty combo.
        areaCell.setSelectedIndex(0);

        equipFilter = new JComboBox();
        equipCell = new JComboBox();

        // The combos are filled before the ComboAction listener is attached, so filling them does
        // not start a table rebuild.
        createEquipValues();
        equipFilter.addActionListener(new ComboAction());

        kmFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        hmFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        textFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // Each of these combos is handed its own ComboAction. repaint reads sumMode's index for
        // the SUM column and createFilter reads the selected km and hm items.
        sumMode = new ModeComboBox(new ComboAction(), new Dimension(80, comboHeight));
        kmFilter = new KmComboBox(new ComboAction(), new Dimension(60, comboHeight));
        hmFilter = new HmComboBox(new ComboAction(), new Dimension(70, comboHeight));

        kmFilterPanel.add(new JLabel("DST >"));
        kmFilterPanel.add(kmFilter);
        kmFilterPanel.add(new JLabel("[km]"));

        hmFilterPanel.add(new JLabel("HM >"));
        hmFilterPanel.add(hmFilter);
        hmFilterPanel.add(new JLabel("[m]"));

        textFilter = new InputField();
        textFilter.setPreferredSize(new Dimension(90, comboHeight));
        textFilter.setMargin(new Insets(0, 0, 0, 0));

        ImageIcon findIcon = local.getImageIcon("find-file-small");
        ImageIcon deleteIcon = local.getImageIcon("delete-file-small");

        textFilterPanel.add(new JLabel(local.getBundleStr("Tour") + ": "));
        textFilterPanel.add(textFilter);
        // Find reruns repaint with the current text; clear empties the field first and then does
        // the same.
        textFilterPanel.add(Utils.createRadioButton(findIcon, null, new ButtonAction(ActionTxtSta)));
        textFilterPanel.add(Utils.createRadioButton(deleteIcon, null, new ButtonAction(ActionTxtClr)));

        areaFilter.setPreferredSize(new Dimension(100, comboHeight));
        equipFilter.setPreferredSize(new Dimension(120, comboHeight));

        // attachment icons
        att1 = new ImageIcon(local.getImageURL("ext1-small"));
        att2 = new ImageIcon(local.getImageURL("ext2-small"));
        att3 = new ImageIcon(local.getImageURL("ext3-small"));
        att12 = new ImageIcon(local.getImageURL("ext12-small"));
        att13 = new ImageIcon(local.getImageURL("ext13-small"));
        att23 = new ImageIcon(local.getImageURL("ext23-small"));
        att123 = new ImageIcon(local.getImageURL("ext123-small"));
        // Used when none of profile, GPS track and text is set on a tour.
        noAttachment = new ImageIcon(local.getImageURL("noAttachment-small"));

        // buttons
        ImageIcon newFileIcon = local.getImageIcon("new-file-small");
        ImageIcon editFileIcon = local.getImageIcon("edit-file-small");
        ImageIcon copyFileIcon = local.getImageIcon("copy-file-small");
        ImageIcon profileInfoIcon = local.getImageIcon("profile-info-small");
        ImageIcon importFileIcon = local.getImageIcon("import-file-small");
        ImageIcon exportFileIcon = local.getImageIcon("export-file-small");
        ImageIcon deleteFileIcon = local.getImageIcon("delete-file-small");
        ImageIcon printFileIcon = local.getImageIcon("print-file-small");
        ImageIcon altitudeProfileIcon = local.getImageIcon("altitude-profile-small");
        ImageIcon editProfileIcon = local.getImageIcon("edit-profile-small");
        ImageIcon compareFileIcon = local.getImageIcon("compare-file-small");
        ImageIcon gpsIcon = local.getImageIcon("gps-icon-small");
        ImageIcon pictureIcon = local.getImageIcon("picture-viewer-small");
        ImageIcon findFileIcon = local.getImageIcon("find-file-small");
        ImageIcon powerCalcIcon = local.getImageIcon("information-small");

        // Each button carries a ButtonAction with its action code; the popup items below get the
        // same codes, so toolbar and menu behave alike.
        buttonPanel.add(Utils.createRadioButton(newFileIcon, "tableNew", new ButtonAction(ActionNew)));
        buttonPanel.add(Utils.createRadioButton(editFileIcon, "tableChange", new ButtonAction(ActionEdit)));
        buttonPanel.add(Utils.createRadioButton(copyFileIcon, "tableCopy", new ButtonAction(ActionCopy)));
        buttonPanel.add(Utils.createRadioButton(deleteFileIcon, "tableDel", new ButtonAction(ActionDel)));
        buttonPanel.add(Box.createHorizontalStrut(20));
        buttonPanel.add(Utils.createRadioButton(profileInfoIcon, "tableWrk", new ButtonAction(ActionInfo)));
        buttonPanel.add(Utils.createRadioButton(powerCalcIcon, "tablePow", new ButtonAction(ActionPow)));
        buttonPanel.add(Box.createHorizontalStrut(20));
        buttonPanel.add(Utils.createRadioButton(altitudeProfileIcon, "tableAttach1", new ButtonAction(ActionAlt)));
        buttonPanel.add(Utils.createRadioButton(editProfileIcon, "tableAttach1edit", new ButtonAction(ActionAltEdt)));
        buttonPanel.add(Utils.createRadioButton(compareFileIcon, "tableCompare", new ButtonAction(ActionComp)));
        buttonPanel.add(Utils.createRadioButton(gpsIcon, "tableAttach2", new ButtonAction(ActionGps)));
        buttonPanel.add(Utils.createRadioButton(pictureIcon, "tableAttach3", new ButtonAction(ActionDoc)));
        buttonPanel.add(Box.createHorizontalStrut(20));
        buttonPanel.add(Utils.createRadioButton(importFileIcon, "tableImport", new ButtonAction(ActionImp)));
        buttonPanel.add(Utils.createRadioButton(exportFileIcon, "tableExport", new ButtonAction(ActionExp)));
        buttonPanel.add(Utils.createRadioButton(printFileIcon, "tablePrint", new ButtonAction(ActionPrint)));
        buttonPanel.add(Box.createHorizontalStrut(20));
        buttonPanel.add(Utils.createRadioButton(findFileIcon, "tableFind", new ButtonAction(ActionSearch)));

        JMenuItem sub0 = new JMenuItem(local.getBundleStr("tableNew"), newFileIcon);
        JMenuItem sub1 = new JMenuItem(local.getBundleStr("tableChange"), editFileIcon);
        JMenuItem sub2 = new JMenuItem(local.getBundleStr("tableAttach1"), altitudeProfileIcon);
        JMenuItem sub4 = new JMenuItem(local.getBundleStr("tableAttach2"), gpsIcon);
        JMenuItem sub5 = new JMenuItem(local.getBundleStr("tableAttach3"), pictureIcon);
        JMenuItem sub3 = new JMenuItem(local.getBundleStr("tableWrk"), profileInfoIcon);
        JMenuItem sub6 = new JMenuItem(local.getBundleStr("tableAttach1edit"), editProfileIcon);
        JMenuItem sub7 = new JMenuItem(local.getBundleStr("tableDel"), deleteFileIcon);
        JMenuItem sub8 = new JMenuItem(local.getBundleStr("tableFind"), findFileIcon);
        JMenuItem sub9 = new JMenuItem(local.getBundleStr("tableCompare"), compareFileIcon);
        JMenuItem sub10 = new JMenuItem(local.getBundleStr("tableImport"), importFileIcon);
        JMenuItem sub11 = new JMenuItem(local.getBundleStr("tableCopy"), copyFileIcon);
        JMenuItem sub12 = new JMenuItem(local.getBundleStr("tablePow"), powerCalcIcon);
        JMenuItem sub13 = new JMenuItem(local.getBundleStr("tablePrint"), printFileIcon);
        JMenuItem sub14 = new JMenuItem(local.getBundleStr("tableExport"), exportFileIcon);

        sub0.addActionListener(new ButtonAction(ActionNew));
        sub1.addActionListener(new ButtonAction(ActionEdit));
        sub2.addActionListener(new ButtonAction(ActionAlt));
        sub3.addActionListener(new ButtonAction(ActionInfo));
        sub4.addActionListener(new ButtonAction(ActionGps));
        sub5.addActionListener(new ButtonAction(ActionDoc));
        sub6.addActionListener(new ButtonAction(ActionAltEdt));
        sub7.addActionListener(new ButtonAction(ActionDel));
        sub8.addActionListener(new ButtonAction(ActionSearch));
        sub9.addActionListener(new ButtonAction(ActionComp));
        sub10.addActionListener(new ButtonAction(ActionImp));
        sub11.addActionListener(new ButtonAction(ActionCopy));
        sub12.addActionListener(new ButtonAction(ActionPow));
        sub13.addActionListener(new ButtonAction(ActionPrint));
        sub14.addActionListener(new ButtonAction(ActionExp));

        // Popup order follows the toolbar groups, with separators where the toolbar has struts.
        tablesub.add(sub0);
        tablesub.add(sub1);
        tablesub.add(sub11);
        tablesub.add(sub7);
        tablesub.addSeparator();
        tablesub.add(sub3);
        tablesub.add(sub12);
        tablesub.addSeparator();
        tablesub.add(sub2);
        tablesub.add(sub6);
        tablesub.add(sub9);
        tablesub.add(sub4);
        tablesub.add(sub5);
        tablesub.addSeparator();
        tablesub.add(sub10); // Import
        tablesub.add(sub14); // Export
        tablesub.add(sub13);
        tablesub.addSeparator();
        tablesub.add(sub8); // Search

        // Filter components in one line + plus/minus funnel button

        CellConstraints cc = new CellConstraints();
        // Starts collapsed with FUNNEL_ROWS_OFF; the km, hm and text panels are put into row 3
        // each time the funnel is opened.
        filterPanel = new JPanel(new FormLayout(FUNNEL_COLUMNS, FUNNEL_ROWS_OFF));

        funnelPlus = local.getImageIcon("funnel-plus-small");
        funnelMinus = local.getImageIcon("funnel-minus-small");

        // The button's current icon also records the funnel state: ActionFilter compares it with
        // funnelMinus to decide whether to collapse or expand.
        funnelButton = Utils.createRadioButton(funnelPlus, "tableFunnel", new ButtonAction(ActionFilter));

        filterPanel.add(funnelButton, cc.xy(2, 1));

        filterPanel.add(equipFilter, cc.xy(4, 1));
        filterPanel.add(areaFilter, cc.xy(6, 1));
        filterPanel.add(new JLabel(local.getBundleStr("SUM") + ":"), cc.xy(8, 1));
        filterPanel.add(sumMode, cc.xy(9, 1));
        filterPanel.add(buttonPanel, cc.xy(11, 1));

        controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        add(filterPanel, BorderLayout.NORTH);

        // The listener forwards model changes to updateEntry, but only while userinput is true.
        dataModel = new SpecialEditModel();
        dataModel.addTableModelListener(new MTBTableModelListener());

        // One column per entry of names; the header strings become the column identifiers that
        // calculateTableCols uses to look columns up.
        for (int i = 0; i < names.length; i++) {
            dataModel.addColumn(names[i]);
        }

        tableView = new JTable(dataModel);
        // With reordering off, view column i is always model column i, which the BxpTableCols
        // checks on getSelectedColumn and the print loop rely on.
        tableView.getTableHeader().setReorderingAllowed(false);
        tableView.setDragEnabled(true);

        calculateTableCols();

        tableView.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseReleased(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            public void mouseClicked(MouseEvent e) {
                // Modifier value 16 is InputEvent.BUTTON1_MASK and 4 is BUTTON3_MASK; the tests
                // use equality, so a click with a modifier key held does nothing here. Swing
                // reports a click count of 1 before the count of 2, so a double click first
                // updates the preview and then opens the attachment or the edit dialog.
                if ((e.getModifiers() == 16) && (e.getClickCount() > 1)) {
                    changeEntry(ActionNew, e.getX());
                } else if ((e.getModifiers() == 16) && (e.getClickCount() == 1)) {
                    changeEntry(ActionCopy, e.getX());
                } else if (e.getModifiers() == 4) {
                    tablesub.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        // sorting
        sorter = new TableRowSorter<SpecialEditModel>();
        // From here on, view rows can differ from dataModel rows, which is why every action
        // converts indices.
        tableView.setRowSorter(sorter);
        sorter.setModel(dataModel);

        // Enables write-back of cell edits; repaint below clears it while refilling and sets it
        // again at the end.
        userinput = true;

        // status panel below
        add(createStatusPanel(), BorderLayout.SOUTH);

        // First fill of the table; scrollpane and splitPane do not exist yet, which
        // resizeSplitPane covers with its null check.
        repaint();

        scrollpane = new JScrollPane(tableView);

        tourPreview = new TourPreview(settings, local, 1, touchOptimized);

        // define split pane containing table and preview panel
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollpane, tourPreview);
        splitPane.setOneTouchExpandable(true);
        // A resize weight of 1.0 gives all extra width to the table side of the split.
        splitPane.setResizeWeight(1.0);
        splitPane.setLastDividerLocation(MiniTableSize);
        splitPane.addComponentListener(new ComponentListener() {

            @Override
            public void componentHidden(ComponentEvent e) {
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }

            // Each resize collapses the preview again, because resizeSplitPane moves the divider
            // to the full width.
            @Override
            public void componentResized(ComponentEvent e) {
                resizeSplitPane(true);
            }

        });

        add(splitPane, BorderLayout.CENTER);

        // Right clicks below the last row land on the scroll pane, not the table, so the popup is
        // offered there too.
        scrollpane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getModifiers() == 4) {
                    tablesub.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        // Attached last, so an area selection cannot start a rebuild before all widgets exist.
        areaFilter.addActionListener(new ComboAction());

    } // Konstruktor Ende

    /**
     * Gives the preview a preferred width of the split width minus MiniTableSize, sets minimum
     * heights from the stored window size, and then puts the divider at the full width, which
     * collapses the preview. Example: a split pane 1000 wide gives the preview a preferred width
     * of 778. It runs after each repaint and each split pane resize; the null check covers the
     * first repaint from the constructor.
     */
    private void resizeSplitPane(boolean resize) {
        if ((scrollpane == null) || (splitPane == null)) {
            return;
        }

        tourPreview.setPreferredSize(new Dimension(splitPane.getSize().width - MiniTableSize, getHeight()));
        tourPreview.setMinimumSize(new Dimension(splitPane.getSize().width - MiniTableSize, (int) settings.getBxpSize()
                .getHeight()));
        scrollpane.setMinimumSize(new Dimension(MiniTableSize, (int) settings.getBxpSize().getHeight()));
        splitPane.setDividerLocation(splitPane.getSize().width);

    }

    /**
     * Creates the ten status fields and lays them out as five label and field pairs: row 1 holds
     * the maxima, row 3 the averages and the maxMTN field. The fields stay empty until repaint
     * fills them.
     */
    private JPanel createStatusPanel() {

        CellConstraints cc = new CellConstraints();

        int fieldSize = 6;

        maxHM = new InputField("", fieldSize);
        maxDST = new InputField("", fieldSize);
        maxAVS = new InputField("", fieldSize);
        maxTM = new InputField("", fieldSize);
        maxSPD = new InputField("", fieldSize);
        maxMTN = new InputField("", fieldSize);
        avDST = new InputField("", fieldSize);
        avHM = new InputField("", fieldSize);
        avHF = new InputField("", fieldSize);
        avTM = new InputField("", fieldSize);

        // Five groups of label, gap, field and gap make 20 columns, so the fields sit in columns
        // 3, 7, 11, 15 and 19.
        FormLayout layout = new FormLayout("right:default:grow, 1dlu, fill:default:grow, 3dlu,"
                + "right:default:grow, 1dlu, fill:default:grow, 3dlu,"
                + "right:default:grow, 1dlu, fill:default:grow, 3dlu,"
                + "right:default:grow, 1dlu, fill:default:grow, 3dlu,"
                + "right:default:grow, 1dlu, fill:default:grow, 3dlu", "pref, 1dlu, pref, 1dlu");

        JPanel status = new JPanel(layout);

        status.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("tableRecord")));

        // maximum values
        status.add(Utils.createLabel(" " + local.getBundleStr("maxDST"), Color.black, 0, textH - 10),
                cc.xy(1, 1));
        status.add(maxDST, cc.xy(3, 1));
        status.add(Utils.createLabel(" " + local.getBundleStr("maxHM"), Color.black, 0, textH - 10),
                cc.xy(5, 1));
        status.add(maxHM, cc.xy(7, 1));
        status.add(Utils.createLabel(" " + local.getBundleStr("maxTM"), Color.black, 0, textH - 10),
                cc.xy(9, 1));
        status.add(maxTM, cc.xy(11, 1));
        status.add(Utils.createLabel(" " + local.getBundleStr("maxSPD"), Color.black, 0, textH - 10),
                cc.xy(13, 1));
        status.add(maxSPD, cc.xy(15, 1));
        status.add(
                Utils.createLabel(" " + local.getBundleStr("tablebestAVS"), Color.black, 0,
                        textH - 10), cc.xy(17, 1));
        status.add(maxAVS, cc.xy(19, 1));

        // avarage values
        status.add(Utils.createLabel(" " + local.getBundleStr("avDST"), Color.black, 0, textH - 10),
                cc.xy(1, 3));
        status.add(avDST, cc.xy(3, 3));
        status.add(Utils.createLabel("  " + local.getBundleStr("avHM"), Color.black, 0, textH - 10),
                cc.xy(5, 3));
        status.add(avHM, cc.xy(7, 3));
        status.add(Utils.createLabel("  " + local.getBundleStr("avTM"), Color.black, 0, textH - 10),
                cc.xy(9, 3));
        status.add(avTM, cc.xy(11, 3));
        status.add(Utils.createLabel("  " + local.getBundleStr("avHF"), Color.black, 0, textH - 10),
                cc.xy(13, 3));
        status.add(avHF, cc.xy(15, 3));
        status.add(
                Utils.createLabel("  " + local.getBundleStr("tableMnt"), Color.black, 0, textH - 10),
                cc.xy(17, 3));
        status.add(maxMTN, cc.xy(19, 3));

        return (status);

    }

    /**
     * Reapplies renderers, editors, widths and visibility for every column from the settings; it
     * runs from the constructor and on each repaint, so changed unit settings take effect. A
     * stored width becomes the preferred width only when positive, and the min and max clamp it.
     * An optional column whose unit is switched off gets min and max 0 and vanishes.
     */
    private void calculateTableCols() {

        DefaultTableCellRenderer colRenArea = new DefaultTableCellRenderer();
        DefaultTableCellRenderer colRenEquip = new DefaultTableCellRenderer();

        // set sizes for tables
        int columnCount = tableView.getColumnCount();
        for (int i = 0; i < columnCount; i++) {

            // Columns are looked up by header name, so the names must be unique.
            TableColumn column = tableView.getColumn(tableView.getColumnName(i));

            // define renderer for table columns
            if ((i != BxpTableCols.Attachment.getValue()) && (i != BxpTableCols.Area.getValue())
                    && (i != BxpTableCols.Equip.getValue())) {
                column.setCellRenderer(new RowRenderer());
            }

            if (i == BxpTableCols.Number.getValue()) {
                if (settings.getFieldLenNumber() > 0) {
                    column.setPreferredWidth(settings.getFieldLenNumber());
                }
                column.setMinWidth(40);
                column.setMaxWidth(60);
            } else if (i == BxpTableCols.Name.getValue()) {
                if (settings.getFieldLenName() > 0) {
                    column.setPreferredWidth(settings.getFieldLenName());
                }
                column.setMinWidth(120);
                column.setMaxWidth(260);
            } else if (i == BxpTableCols.Attachment.getValue()) {
                if (settings.getFieldLenAttachment() > 0) {
                    column.setPreferredWidth(settings.getFieldLenAttachment());
                }
                column.setMinWidth(50);
                column.setMaxWidth(50);
            } else if (i == BxpTableCols.Date.getValue()) {
                column.setMinWidth(60);
                column.setMaxWidth(120);
                if (settings.getFieldLenDate() > 0) {
                    column.setPreferredWidth(settings.getFieldLenDate());
                }
            } else if (i == BxpTableCols.TM.getValue()) {
                if (settings.getFieldLenTM() > 0) {
                    column.setPreferredWidth(settings.getFieldLenTM());
                }
                column.setMinWidth(60);
                column.setMaxWidth(160);
            } else if (i == BxpTableCols.DST.getValue()) {
                if (settings.getFieldLenDST() > 0) {
                    column.setPreferredWidth(settings.getFieldLenDST());
                }
                column.setMaxWidth(80);
                column.setMinWidth(50);
            } else if (i == BxpTableCols.HM.getValue()) {
                if (!settings.showUnitHM()) {
                    column.setMinWidth(0);
                    column.setMaxWidth(0);
                } else {
                    if (settings.getFieldLenHM() > 0) {
                        column.setPreferredWidth(settings.getFieldLenHM());
                    }
                    column.setMaxWidth(80);
                    column.setMinWidth(50);
                }
            } else if (i == BxpTableCols.MaxHM.getValue()) {
                if (!settings.showUnitMaxHM()) {
                    column.setMinWidth(0);
                    column.setMaxWidth(0);
                } else {
                    if (settings.getFieldLenMaxHM() > 0) {
                        column.setPreferredWidth(settings.getFieldLenMaxHM());
                    }
                    column.setMaxWidth(90);
                    column.setMinWidth(60);
                }
            } else if (i == BxpTableCols.HF.getValue()) {
                if (!settings.showUnitHF()) {
                    column.setMinWidth(0);
                    column.setMaxWidth(0);
                } else {
                    if (settings.getFieldLenHF() > 0) {
                        column.setPreferredWidth(settings.getFieldLenHF());
                    }
                    column.setMaxWidth(90);
                    column.setMinWidth(60);
                }
            } else if (i == BxpTableCols.Cadence.getValue()) {
                if (!settings.showUnitCC()) {
                    column.setMinWidth(0);
                    column.setMaxWidth(0);
                } else {
                    if (settings.getFieldLenCadence() > 0) {
                        column.setPreferredWidth(settings.getFieldLenCadence());
                    }
                    column.setMinWidth(40);
                    column.setMaxWidth(80);
                }
            } else if (i == BxpTableCols.Power.getValue()) {
                if (!settings.showUnitAVPow()) {
                    column.setMinWidth(0);
                    column.setMaxWidth(0);
                } else {
                    if (settings.getFieldLenPower() > 0) {
                        column.setPreferredWidth(settings.getFieldLenPower());
                    }
                    column.setMinWidth(40);
                    column.setMaxWidth(80);
                }
            } else if (i == BxpTableCols.Area.getValue()) {
                column.setCellEditor(new DefaultCellEditor(areaCell));
                column.setCellRenderer(colRenArea);
                if (settings.getFieldLenArea() > 0) {
                    column.setPreferredWidth(settings.getFieldLenArea());
                }
                column.setMaxWidth(70);
                column.setMinWidth(50);
            } else if (i == BxpTableCols.Equip.getValue()) {
                column.setCellEditor(new DefaultCellEditor(equipCell));
                column.setCellRenderer(colRenEquip);
                if (settings.getFieldLenEquip() > 0) {
                    column.setPreferredWidth(settings.getFieldLenEquip());
                }
                column.setMinWidth(70);
                column.setMaxWidth(160);
            } else if (i == BxpTableCols.MaxSPD.getValue()) {
                if (!settings.showUnitMaxSPD()) {
                    column.setMinWidth(0);
                    column.setMaxWidth(0);
                } else {
                    if (settings.getFieldLenMaxSPD() > 0) {
                        column.setPreferredWidth(settings.getFieldLenMaxSPD());
                    }
                    column.setMaxWidth(70);
                    column.setMinWidth(50);
                }
            } else if (i == BxpTableCols.AVS.getValue()) {
                if (settings.getFieldLenAVS() > 0) {
                    column.setPreferredWidth(settings.getFieldLenAVS());
                }
                column.setMinWidth(50);
                column.setMaxWidth(80);
            } else if (i == BxpTableCols.SUM.getValue()) {
                if (settings.getFieldLenSUM() > 0) {
                    column.setPreferredWidth(settings.getFieldLenSUM());
                }
                column.setMinWidth(60);
                column.setMaxWidth(80);
            } else {
                // Key, Track and Profile end up here and get zero width; they only carry data for
                // the actions.
                column.setMinWidth(0);
                column.setMaxWidth(0);
            }
        }

        // store column width
        TableColumnModelListener tableColumnModelListener = new TableColumnModelListener() {

            @Override
            public void columnAdded(TableColumnModelEvent e) {
            }

            // Runs on every column width change: it stores the width of each visible column in
            // settings and saves them all at once. Zero-width columns are skipped, so a hidden
            // column keeps its last stored width.
            @Override
            public void columnMarginChanged(ChangeEvent e) {
                int columnCount = tableView.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    TableColumn column = tableView.getColumn(tableView.getColumnName(i));
                    if (column.getWidth() == 0)
                        continue;

                    if (i == BxpTableCols.Number.getValue()) {
                        settings.setFieldLenNumber(column.getWidth());
                    } else if (i == BxpTableCols.Name.getValue()) {
                        settings.setFieldLenName(column.getWidth());
                    } else if (i == BxpTableCols.Attachment.getValue()) {
                        settings.setFieldLenAttachment(column.getWidth());
                    } else if (i == BxpTableCols.Date.getValue()) {
                        settings.setFieldLenDate(column.getWidth());
                    } else if (i == BxpTableCols.TM.getValue()) {
                        settings.setFieldLenTM(column.getWidth());
                    } else if (i == BxpTableCols.DST.getValue()) {
                        settings.setFieldLenDST(column.getWidth());
                    } else if (i == BxpTableCols.HM.getValue()) {
                        settings.setFieldLenHM(column.getWidth());
                    } else if (i == BxpTableCols.MaxHM.getValue()) {
                        settings.setFieldLenMaxHM(column.getWidth());
                    } else if (i == BxpTableCols.HF.getValue()) {
                        settings.setFieldLenHF(column.getWidth());
                    } else if (i == BxpTableCols.Cadence.getValue()) {
                        settings.setFieldLenCadence(column.getWidth());
                    } else if (i == BxpTableCols.Power.getValue()) {
                        settings.setFieldLenPower(column.getWidth());
                    } else if (i == BxpTableCols.Area.getValue()) {
                        settings.setFieldLenArea(column.getWidth());
                    } else if (i == BxpTableCols.Equip.getValue()) {
                        settings.setFieldLenEquip(column.getWidth());
                    } else if (i == BxpTableCols.MaxSPD.getValue()) {
                        settings.setFieldLenMaxSPD(column.getWidth());
                    } else if (i == BxpTableCols.AVS.getValue()) {
                        settings.setFieldLenAVS(column.getWidth());
                    } else if (i == BxpTableCols.SUM.getValue()) {
                        settings.setFieldLenSUM(column.getWidth());
                    }
                }

                settings.saveFieldLengths();
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }

        };

        // register width listener and allow row selection only
        TableColumnModel columnModel = tableView.getColumnModel();
        // Only the first call registers; later calls build a new listener and then drop it.
        if (widthListener == null) {
            widthListener = tableColumnModelListener;
            columnModel.addColumnModelListener(widthListener);
        }
        // Selections always cover whole rows, which the actions read through getSelectedRow and
        // getSelectedRows.
        tableView.setCellSelectionEnabled(false);
        tableView.setColumnSelectionAllowed(false);
        tableView.setRowSelectionAllowed(true);

    }

    /**
     * Refills the equipment filter with the distinct display names of all equipment whose activity
     * the model shows, and the Equip cell editor with the names of those that are not rejected.
     * Updates are suppressed meanwhile, because item changes fire the filter's ComboAction, and
     * re-enabled at the end.
     */
    public void createEquipValues() {
        suppressUpdate();

        boolean noFound = true;

        equipFilter.addItem(local.getBundleStr("tableFilterEquip"));
        equipFilter.removeAllItems();
        equipFilter.addItem(local.getBundleStr("tableFilterEquip"));
        equipCell.addItem(local.getBundleStr("tableFilterEquip"));
        equipCell.removeAllItems();

        Vector<String> equips = new Vector<String>(); // list

        Iterator<EquipData> it = settings.getEquipments().iterator();
        while (it.hasNext()) {

            EquipData equip = it.next();
            String actEquip = settings.getName(equip.getName());
            String tmpAct = equip.getActivity();

            // Equipment of activities the model does not show is left out of both lists.
            if (!model.showActivity(tmpAct))
                continue;

            // Rejected equipment still appears in the filter list but is not offered in the cell
            // editor.
            if (!equip.isRejected()) {
                equipCell.addItem(equip.getName());
                noFound = false;
            }

            // build list
            if (!equips.contains(actEquip)) {
                equips.add(actEquip);
            }

        }

        for (int i = 0; i < equips.size(); i++) {
            equipFilter.addItem(equips.elementAt(i));
        }

        // A placeholder keeps the cell combo non-empty, since setSelectedIndex(0) below throws on
        // an empty combo.
        if (noFound) {
            equipCell.addItem(new String("-"));
        }

        // Index 0 puts the filter back on its label item, meaning no equipment filter.
        equipFilter.setSelectedIndex(0);
        equipFilter.updateUI();
        equipCell.setSelectedIndex(0);
        equipCell.updateUI();

        unSuppressUpdate();

    }

    /**
     * Opens the entry dialog for a new tour on the given date and offers names from
     * model.getLastNames(20). If the dialog returns a non-empty name, the tour is added to the
     * model and that name is returned; otherwise nothing is stored and null is returned.
     */
    public String newEntry(Calendar date) {
        // The static TourEntry defaults are set before new TourEntry() is built for the dialog.
        TourEntry.mainactivity = model.getActActivity();
        TourEntry.maincategory = settings.getActCategory();
        TourEntryDialog dialog = new TourEntryDialog(new TourEntry(), this, model.getAreaVal(), settings);
        dialog.setDate(date); // tag setzen

        Vector<String> lastNames = model.getLastNames(20);
        for (int i = 0; i < lastNames.size(); i++) {
            dialog.addName(lastNames.elementAt(i));
        }

        TourEntry ret = dialog.getUserInput(this);
        // An empty name is taken as no input.
        if (ret.name.length() > 0) {
            model.newEntry(ret);
            model.update();

            return (ret.name);
        }

        return (null);
    }

    /**
     * Same as newEntry(Calendar), using the model's current date.
     */
    public String newEntry() {
        return (newEntry(model.getTodayDate()));
    }

    // ----------------------------------------------------------------------

    void updateEntry() {
        // Writes an Area or Equip cell edit back to the model. It reads the new value from the
        // edited row, compares it with the stored tour and calls changeEntry and update only when
        // they differ. It runs from MTBTableModelListener for every table model change while
        // userinput is true.
        int col, idx;

        if ((tableView.getSelectedRow() < 0) || (tableView.getSelectedRow() >= tableView.getRowCount())) {
            return;
        }

        idx = tableView.convertRowIndexToModel(tableView.getSelectedRow());
        col = tableView.getSelectedColumn();

        if ((idx < 0) || (idx >= tableView.getRowCount())) {
            return;
        }

        // The hidden Key column holds the tour id; the copy lets changeEntry receive both the old
        // and the new version.
        TourEntry lastEntry = model.getEntryById((Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue()));
        TourEntry actEntry = new TourEntry(lastEntry);

        String compareStr = "";
        String valueStr;
        // Any column other than Area is treated as Equip, since those are the only editable
        // columns.
        if (col == BxpTableCols.Area.getValue()) {
            valueStr = (String) dataModel.getValueAt(idx, BxpTableCols.Area.getValue());
            compareStr = actEntry.trainevent;
            actEntry.trainevent = valueStr;
        } else {
            valueStr = (String) dataModel.getValueAt(idx, BxpTableCols.Equip.getValue());
            compareStr = actEntry.equipment;
            actEntry.equipment = valueStr;

            // An equipment change is allowed only when the new equipment has no activity or the
            // same activity as the tour; an unknown name is logged and nothing is stored.
            if (!compareStr.equals(valueStr)) {
                EquipData eqd = settings.getEquipment(valueStr);
                if (eqd == null) {
                    System.err.println("MTBTable.updateEntry(): Equipment not found: " + valueStr);
                    logger.severe("MTBTable.updateEntry(): Equipment not found: " + valueStr);
                    return;
                }

                if ((eqd.getActivity() != null) && !eqd.getActivity().equals(lastEntry.activity)) {
                    // Puts the old value back into the cell. This fires the listener again, but
                    // that second run finds the cell equal to the stored tour and stores nothing.
                    dataModel.setValueAt(compareStr, idx, col);
                    return;
                }
            }

        }

        if (!compareStr.equals(valueStr)) {

            model.changeEntry(lastEntry, actEntry);
            model.update();
        }

    }

    // ----------------------------------------------------------------------

    void changeEntry(int argProfile, int mouseX) {
        // Handles most actions on the selected tour; argProfile is a mode code and mouseX the
        // click x in table coordinates, or a fixed offset from the toolbar. ActionCopy updates the
        // preview for one row, ActionInfo fills the preview from the selection, ActionDel edits
        // the profile, and ActionEdit, ActionPrint and a double click on the attachment column
        // open an attachment. Any other code, such as 0 or a double click elsewhere, opens the
        // edit dialog.
        int actionprofile = argProfile;
        int col, idx, x;

        // Only the first selected row is used, except by ActionInfo.
        if ((tableView.getSelectedRow() < 0) || (tableView.getSelectedRow() >= tableView.getRowCount())) {
            errorMessage(1);
            return;
        }

        idx = tableView.convertRowIndexToModel(tableView.getSelectedRow());
        col = tableView.getSelectedColumn();
        x = mouseX;

        String collatFilename = "";

        // Single and double clicks on Area or Equip are left to the cell combo editors.
        if (((actionprofile == ActionNew) || (actionprofile == ActionCopy))
                && ((col == BxpTableCols.Area.getValue()) || (col == BxpTableCols.Equip.getValue()))) {
            return;
        }

        if ((idx < 0) || (idx >= tableView.getRowCount())) {
            errorMessage(1);
            return;
        }

        int tourkey = (Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
        boolean skipDialog = false;

        TourEntry lastEntry = model.getEntryById(tourkey);

        // t1, t2 and t3 tell whether the tour has a profile, a GPS track and a text attachment.
        boolean t1 = (lastEntry.profile != null) && (lastEntry.profile.length() > 0);
        boolean t2 = (lastEntry.gpstrack != null) && (lastEntry.gpstrack.length() > 0);
        boolean t3 = (lastEntry.text != null) && (lastEntry.text.length() > 0);

        // from column preview
        if ((actionprofile == ActionCopy) && (tourPreview != null)) {

            // A divider within 50 pixels of the right edge means the preview is collapsed; the
            // preview is then cleared instead of loading the tour.
            if (splitPane.getDividerLocation() >= splitPane.getSize().width - 50) {
                tourPreview.resetTour();
            } else {
                tourPreview.showTour(lastEntry.profile, lastEntry.gpstrack, lastEntry.text, lastEntry.name, 20);
            }

            // A single click never goes on to the dialog.
            skipDialog = true;
        }
        // from preview
        else if ((actionprofile == ActionInfo) && (tourPreview != null)) {

            // Opens the preview so the table is MiniTableSize wide if it was collapsed.
            if (splitPane.getDividerLocation() >= splitPane.getSize().width - 50) {
                splitPane.setDividerLocation(MiniTableSize);
            }

            int[] selrows = tableView.getSelectedRows();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            for (int i = 0; i < selrows.length; i++) {

                int modelRow = tableView.convertRowIndexToModel(selrows[i]);
                if ((modelRow < 0) || (modelRow >= tableView.getRowCount())) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    errorMessage(1);
                    return;
                }

                TourEntry e = model.getEntryById((Integer) dataModel.getValueAt(modelRow, BxpTableCols.Key.getValue()));

                // lastEntry is the first selected row, so with one row selected the first pass
                // shows that tour and returns; with several rows each tour is added and all are
                // shown together after the loop.
                if (selrows.length == 1) {
                    tourPreview.showTour(lastEntry.profile, lastEntry.gpstrack, lastEntry.text, lastEntry.name, 20);
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    return;
                }

                tourPreview.addTour(e.profile, e.gpstrack, e.text, e.name, 20);
            }

            tourPreview.showTour();

            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;

        }
        // Profil editieren
        else if (actionprofile == ActionDel) {

            // In this mode the tour's profile is edited; a non-null key from editProfile is passed
            // to model.editTour.
            if (!t1) {
                errorMessage(3);
                return;
            }

            collatFilename = Utils.buildAbsolutePath(settings.getDataDirectory(), lastEntry.profile);
            if (model.checkCollateral(collatFilename, lastEntry, 1)) {
                String key = BxpPanel.editProfile(parent, collatFilename, local);
                if (key != null) {
                    model.editTour(lastEntry, key);
                }
            }

            return;
        }

        // attachment column clicked or attachment button pressed
        if ((((col == BxpTableCols.Attachment.getValue()) && (actionprofile == ActionNew))
                || (actionprofile == ActionEdit) || (actionprofile == ActionPrint))) {

            // For a double click the cell's left edge is subtracted so x is relative to the
            // attachment cell. Example: a click at table x 350 in a cell starting at 330 gives x
            // 20, the GPS band. Toolbar calls pass 0, 20 or 40 directly.
            if ((actionprofile == ActionNew) || (actionprofile == ActionCopy)) {
                Rectangle cellRect = tableView.getCellRect(idx, col, true);
                int xOffset = (int) cellRect.getX();
                x -= xOffset;
            }

            if (!t1 && !t2 && !t3) { // keine vorhanden
                errorMessage(2);
                return;
            }

            // The attachment cell is split into bands by x: below 17 the profile, 17 to 33 the GPS
            // track, 34 and above the text; the toolbar's 0, 20 and 40 pick one band each.
            if (x < 17) { // Profil

                if (!t1) { // Profil nicht vorhanden
                    errorMessage(3);
                    return;
                }

                try { // Profil-Button

                    collatFilename = Utils.buildAbsolutePath(settings.getDataDirectory(), lastEntry.profile);

                    // The profile opens only if checkCollateral accepts the file for this tour
                    // with type 1; the GPS band uses type 2.
                    if (!model.checkCollateral(Utils.extractUniversalAddress(collatFilename), lastEntry, 1)) {
                        return;
                    }

                    // ActionPrint compares this profile with one the user picks in a Report
                    // dialog; other codes just show the profile.
                    if (actionprofile != ActionPrint) {
                        showProfile(parent, Utils.extractLocalAddress(collatFilename), local);
                    } else { // Print Compare

                        Report rep = new Report(parent, model, 19);
                        rep.userDialog(); // user compare profile
                        String profile = rep.getSelectedEntry();

                        if ((profile == null) || (profile.length() == 0)) {
                            errorMessage(1); // no selection
                            return;
                        }

                        String cmpProfile = Utils.buildAbsolutePath(settings.getDataDirectory(), profile);

                        try {
                            showProfile(parent, Utils.extractLocalAddress(collatFilename),
                                    Utils.extractLocalAddress(cmpProfile), local);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }

            else if (x < 34) { // GPS

                if (!t2) { // no GPS available
                    errorMessage(4);
                    return;
                }

                collatFilename = Utils.buildAbsolutePath(settings.getDataDirectory(), lastEntry.gpstrack);
                String picFileName = null;
                // A text attachment containing .xml or .XML after its first character is also
                // handed to the GPS view as the picture file; otherwise null is passed.
                if ((lastEntry.text != null)
                        && ((lastEntry.text.lastIndexOf(".xml") > 0) || (lastEntry.text.lastIndexOf(".XML") > 0))) {
                    picFileName = Utils.buildAbsolutePath(
                            Utils.extractUniversalAddress(settings.getDataDirectory()),
                            Utils.extractUniversalAddress(lastEntry.text));
                }

                if (model.checkCollateral(Utils.extractUniversalAddress(collatFilename), lastEntry, 2)) {

                    String tmpProfile = "";
                    if ((lastEntry.profile != null) && (lastEntry.profile.length() > 0))
                        tmpProfile = Utils.extractLocalAddress(lastEntry.profile);

                    try {

                        showGPSTracks(parent, Utils.extractLocalAddress(collatFilename),
                                Utils.extractLocalAddress(picFileName), tmpProfile, local);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            else { // TEXT Viewer

                if (!t3) { // no Text, Picture available
                    errorMessage(5);
                    return;
                }

                String filename = "";

                try {

                    URL url;

                    // Text without http: is treated as a local file under the data directory and
                    // gets a file: URL; other text is passed through buildAbsolutePath without
                    // that prefix.
                    if (lastEntry.text.toLowerCase().lastIndexOf("http:") < 0) { // lokales text file

                        filename = "file:";
                        filename += Utils.buildAbsolutePath(settings.getDataDirectory(), lastEntry.text);

                        System.out.println("filename: " + filename);

                        url = new URL(filename);

                    } else { // remote text file

                        filename += Utils.buildAbsolutePath(settings.getDataDirectory(), lastEntry.text);

                        System.out.println("http-name: " + filename);

                        url = new URL(filename);

                    }

                    // Names containing .xml open the picture viewer on the local path; everything
                    // else is shown as HTML in an 800 by 600 viewer.
                    if ((filename.indexOf(".xml") > 0) || (filename.indexOf(".XML") > 0)) {
                        filename = Utils.buildAbsolutePath(settings.getDataDirectory(), lastEntry.text);

                        PictureManager mainProg = new PictureManager(local, settings,
                                Utils.extractLocalAddress(filename), touchOptimized);

                        mainProg.setVisible(true);
                    } else {

                        try {
                            SimpleHTMLViewer viewer = new SimpleHTMLViewer("Text", url, local, settings, true);
                            viewer.setSize(800, 600);
                            viewer.setVisible(true);

                        } catch (Exception ex) { // Syntex-Fehler

                            System.err.println("MTBTable.changeEntry Error: HTML Syntax in file: " + filename);
                            logger.severe("MTBTable.changeEntry Error: HTML Syntax in file: " + filename);
                        }

                    }

                } catch (Exception ex) { // Syntex-Fehler

                    System.err.println("MTBTable.changeEntry Error: HTML Syntax in file: " + filename);
                    logger.severe("MTBTable.changeEntry Error: HTML Syntax in file: " + filename);
                }

            }

            return;
        }

        // Reached for ActionCopy after the preview was updated.
        if (skipDialog) {
            return;
        }

        // The dialog starts from the stored tour, but its fields are set from the row cells, so
        // the casts must match what repaint stores, for example DST as Float and HM as Integer.
        TourEntryDialog dialog = new TourEntryDialog(lastEntry, this, model.getAreaVal(), settings);
        dialog.setName((String) dataModel.getValueAt(idx, BxpTableCols.Name.getValue()));
        dialog.setDate((String) dataModel.getValueAt(idx, BxpTableCols.Date.getValue()));
        dialog.setTm((String) dataModel.getValueAt(idx, BxpTableCols.TM.getValue()));
        dialog.setDst(String.valueOf((Float) dataModel.getValueAt(idx, BxpTableCols.DST.getValue())));
        dialog.setHm(String.valueOf((Integer) dataModel.getValueAt(idx, BxpTableCols.HM.getValue())));
        dialog.setMaxhm(String.valueOf((Integer) dataModel.getValueAt(idx, BxpTableCols.MaxHM.getValue())));
        dialog.setHeartrate(String.valueOf((Integer) dataModel.getValueAt(idx, BxpTableCols.HF.getValue())));
        dialog.setAVPower(String.valueOf((Float) dataModel.getValueAt(idx, BxpTableCols.Power.getValue())));
        dialog.setCadence(String.valueOf((Integer) dataModel.getValueAt(idx, BxpTableCols.Cadence.getValue())));
        dialog.setTrainevent((String) dataModel.getValueAt(idx, BxpTableCols.Area.getValue()));
        dialog.setEquipment((String) dataModel.getValueAt(idx, BxpTableCols.Equip.getValue()));

        dialog.setMaxSpeed(String.valueOf((Float) dataModel.getValueAt(idx, BxpTableCols.MaxSPD.getValue())));

        Vector<String> lastNames = model.getLastNames(20);
        for (int i = 0; i < lastNames.size(); i++) {
            dialog.addName(lastNames.elementAt(i));
        }

        // A non-empty name replaces the stored tour with the dialog result.
        TourEntry ret = dialog.getUserInput(this);
        if (ret.name.length() > 0) {

            model.changeEntry(lastEntry, ret);
            model.update();
        }

    }

    // ----------------------------------------------------------------------

    void importEntry() {
        // Sets the static TourEntry defaults from settings before the model imports, and calls
        // update only if importTour returns true.
        TourEntry.mainactivity = settings.getActActivity();
        TourEntry.maincategory = settings.getActCategory();

        if (model.importTour()) {
            model.update();
        }
    }

    /**
     * Asks for a file name, defaulting to export.dat in the data directory, and passes the keys of
     * all selected tours to model.saveEntries. It stops with an error message when nothing is
     * selected, and silently when the dialog is cancelled, the path cannot be resolved or it is
     * blank.
     */
    void exportEntry() {
        Vector<Integer> selectedTours = new Vector<Integer>();
        String name = "export.dat";
        int idx;

        int[] selrows = tableView.getSelectedRows();

        if (selrows.length == 0) {

            JOptionPane.showMessageDialog(parent, local.getBundleStr("exportNoSelection"), "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The selected rows were already copied into selrows, so clearing the selection does not
        // change which tours are exported.
        tableView.clearSelection();

        // Save Dialog
        BxpFileChooser chooser = new BxpFileChooser(settings.getDataDirectory());
        chooser.setSelectedFile(new File(name));
        if (chooser.showSaveDialog(this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
            try {
                name = chooser.getSelectedFile().getCanonicalPath();
            } catch (Exception e) {
                return;
            }
        } else
            return;

        // A blank path stops the export.
        if ((name == null) || (name.trim().length() == 0))
            return;

        for (int i = 0; i < selrows.length; i++) {

            idx = tableView.convertRowIndexToModel(selrows[i]);
            Integer persId = (Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
            selectedTours.add(persId);
        }

        model.saveEntries(name, selectedTours);
    }

    /**
     * Asks for confirmation, naming the date of the single selected tour or the dates of the first
     * and last selected, then deletes each selected tour and calls update once.
     */
    void deleteEntry() {
        Object[] options = new Object[1];

        if ((tableView.getSelectedRow() < 0) || (tableView.getSelectedRow() >= tableView.getRowCount())) {
            errorMessage(1);
            return;
        }

        int[] selrows = tableView.getSelectedRows();

        // ask for confirmation before deleting
        if (selrows.length == 1) {
            options[0] = new JLabel(
                    local.getBundleStr("tableQuestion1")
                            + dataModel.getValueAt(tableView.convertRowIndexToModel(selrows[0]), BxpTableCols.Date
                                    .getValue()) + " " + local.getBundleStr("tableQuestion2"));
        } else {
            options[0] = new JLabel(local.getBundleStr("tableQuestion1a")
                    + dataModel.getValueAt(tableView.convertRowIndexToModel(selrows[0]), BxpTableCols.Date.getValue())
                    + " " + local.getBundleStr("tableQuestion1b")
                    + " "
                    + dataModel.getValueAt(tableView.convertRowIndexToModel(selrows[selrows.length - 1]),
                            BxpTableCols.Date.getValue()) + " " + local.getBundleStr("tableQuestion2"));
        }

        int ret = JOptionPane.showConfirmDialog(this, options, "Question", JOptionPane.OK_CANCEL_OPTION);

        if (ret == JOptionPane.OK_OPTION) {

            tableView.clearSelection();

            for (int i = 0; i < selrows.length; i++) {
                int idx = tableView.convertRowIndexToModel(selrows[i]);

                // The entry passed to deleteEntry holds only name, date, time, height metres and
                // key read from the row.
                TourEntry entry = new TourEntry();
                entry.name = (String) dataModel.getValueAt(idx, BxpTableCols.Name.getValue());
                entry.date = (String) dataModel.getValueAt(idx, BxpTableCols.Date.getValue());
                entry.tm = (String) dataModel.getValueAt(idx, BxpTableCols.TM.getValue());
                entry.hm = (Integer) dataModel.getValueAt(idx, BxpTableCols.HM.getValue());
                Integer persId = (Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
                entry.persid = persId;

                model.deleteEntry(entry);
            }

            model.update();
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

    void copyEntry() {
        // Opens the dialog prefilled from the selected tour but dated today, and saves a non-empty
        // result as a new tour, leaving the original unchanged; only name, time, distance, the two
        // height values, area and equipment are set from the row.
        int idx;

        if ((tableView.getSelectedRow() < 0) || (tableView.getSelectedRow() >= tableView.getRowCount())) {
            errorMessage(1);
            return;
        }

        idx = tableView.convertRowIndexToModel(tableView.getSelectedRow());

        if ((idx < 0) || (idx >= tableView.getRowCount())) {
            errorMessage(1);
            return;
        }

        TourEntry lastEntry = model.getEntryById((Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue()));
        TourEntryDialog dialog = new TourEntryDialog(lastEntry, this, model.getAreaVal(), settings);

        dialog.setName((String) dataModel.getValueAt(idx, BxpTableCols.Name.getValue()));
        dialog.setTm((String) dataModel.getValueAt(idx, BxpTableCols.TM.getValue()));
        dialog.setDate(model.getTodayDate());
        dialog.setDst((String.valueOf((Float) dataModel.getValueAt(idx, BxpTableCols.DST.getValue()))));
        dialog.setHm(String.valueOf((Integer) dataModel.getValueAt(idx, BxpTableCols.HM.getValue())));
        dialog.setMaxhm(String.valueOf((Integer) dataModel.getValueAt(idx, BxpTableCols.MaxHM.getValue())));
        dialog.setTrainevent((String) dataModel.getValueAt(idx, BxpTableCols.Area.getValue()));
        dialog.setEquipment((String) dataModel.getValueAt(idx, BxpTableCols.Equip.getValue()));

        TourEntry ret = dialog.getUserInput(this);
        if (ret.name.length() > 0) {

            model.newEntry(ret);
            model.update();
        }

    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

    void errorMessage(int num) {
        // Maps error codes to bundle texts: 1 for no row selected, 2 for no attachment at all, 3
        // for no profile, 4 for no GPS track, and any other code, as 5 is used, for no text
        // attachment.
        String text;

        if (num == 1) {
            text = local.getBundleStr("tableNotice1");
        } else if (num == 2) {
            text = local.getBundleStr("tableNotice7");
        } else if (num == 3) {
            text = local.getBundleStr("tableNotice8");
        } else if (num == 4) {
            text = local.getBundleStr("tableNotice9");
        } else {
            text = local.getBundleStr("tableNotice10");
        }

        JOptionPane.showMessageDialog(parent, text, "Error", JOptionPane.ERROR_MESSAGE);

    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void calcEntry() {
        // Adds distance, height metres and time of all selected tours into one TourEntry, runs
        // PowerCalc on it with the equipment of the first selected tour, and shows the inputs and
        // results in a message dialog.
        TourEntry actEntry;
        EquipData actEquip = null;
        // Left padding placed before each value label.
        String SEP = "           ";

        if ((tableView.getSelectedRow() < 0) || (tableView.getSelectedRow() >= tableView.getRowCount())) {
            errorMessage(1);
            return;
        }

        actEntry = new TourEntry();

        int[] selrows = tableView.getSelectedRows();

        for (int i = 0; i < selrows.length; i++) {
            int idx = tableView.convertRowIndexToModel(selrows[i]);

            TourEntry tmpEntry = model
                    .getEntryById((Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue()));

            // Only the first tour's equipment is used, even when the selection mixes equipment.
            if (actEquip == null)
                actEquip = settings.getEquipment(tmpEntry.equipment);

            if (selrows.length == 1)
                actEntry.name = tmpEntry.name;
            else
                actEntry.name = String.valueOf(selrows.length) + " " + local.getBundleStr("reportUnits");

            actEntry.dst += tmpEntry.dst;
            actEntry.hm += tmpEntry.hm;

            // Time is summed in seconds through the entry's time accessors. Example: tours of 3600
            // and 1800 seconds give 5400.
            actEntry.setTmSecValue(tmpEntry.getTmSecValue() + actEntry.getTmSecValue());

        }

        PowerCalc power = new PowerCalc(actEntry, actEquip, settings);
        power.calc();

        JPanel namePanel = new JPanel();
        namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
        namePanel.setBorder(new EtchedBorder());
        namePanel.add(Utils.createLabel(local.getBundleStr("tableNotice2") + actEntry.name, Color.black));

        JPanel valuePanel = new JPanel();
        valuePanel.setLayout(new GridLayout(3, 3));
        valuePanel.setBorder(new EtchedBorder());

        valuePanel.add(new JLabel(local.getBundleStr("TM") + ":"));
        valuePanel.add(Utils.createLabel(SEP + actEntry.tm, Color.black));
        valuePanel.add(new JLabel("h"));
        valuePanel.add(new JLabel(local.getBundleStr("DST") + ":"));
        valuePanel.add(Utils.createLabel(SEP + Utils.formatFloat(actEntry.dst), Color.black));
        valuePanel.add(new JLabel("km"));
        valuePanel.add(new JLabel(local.getBundleStr("HM") + ":"));
        valuePanel.add(Utils.createLabel(SEP + String.valueOf(actEntry.hm), Color.black));
        valuePanel.add(new JLabel("m"));

        JPanel resultPanel = new JPanel();
        resultPanel.setLayout(new GridLayout(10, 3));
        resultPanel.setBorder(new EtchedBorder());

        // add all power data
        resultPanel.add(new JLabel(local.getBundleStr("AVS") + ":"));

        // AVS type 0 shows speed in km/h, any other type a pace in min/km.
        if (model.getActAVSType() == 0) {
            resultPanel.add(Utils.createLabel(SEP + actEntry.getAVSStr(), Color.black));
            resultPanel.add(new JLabel("km/h"));
        } else {
            resultPanel.add(Utils.createLabel(SEP + actEntry.getAVS2Str(), Color.black));
            resultPanel.add(new JLabel("min/km"));
        }

        resultPanel.add(new JLabel(local.getBundleStr("tableLabel0")));
        resultPanel.add(Utils.createLabel(SEP + Utils.formatFloat((float) power.avsStg), Color.black));
        resultPanel.add(new JLabel("%"));
        resultPanel.add(new JLabel(local.getBundleStr("tableLabel1")));
        resultPanel.add(Utils.createLabel(SEP + Utils.formatFloat((float) power.powerStg), Color.black));
        resultPanel.add(new JLabel(local.getBundleStr("Watt")));
        resultPanel.add(new JLabel(local.getBundleStr("tableLabel2")));
        resultPanel.add(Utils.createLabel(SEP + Utils.formatFloat((float) power.powerAir), Color.black));
        resultPanel.add(new JLabel(local.getBundleStr("Watt")));
        resultPanel.add(new JLabel(local.getBundleStr("tableLabel3")));
        resultPanel.add(Utils.createLabel(SEP + Utils.formatFloat((float) power.powerRoll), Color.black));
        resultPanel.add(new JLabel(local.getBundleStr("Watt")));
        resultPanel.add(new JLabel(local.getBundleStr("tableLabel4")));
        resultPanel.add(Utils.createLabel(SEP + Utils.formatFloat((float) power.powerGes), Color.black));
        resultPanel.add(new JLabel(local.getBundleStr("Watt")));

        // Power per kilogram is shown only for a single tour; with several tours a blank row takes
        // its place.
        if (selrows.length == 1) {
            resultPanel.add(new JLabel(local.getBundleStr("tableLabel5")));
            resultPanel.add(Utils.createLabel(SEP + Utils.formatFloat((float) (power.powerKg)), Color.black));
            resultPanel.add(new JLabel(local.getBundleStr("Watt")));
            resultPanel.add(new JLabel(local.getBundleStr("tableLabel7A")));
            resultPanel.add(new JLabel(local.getBundleStr("tableLabel7B")));
            resultPanel.add(new JLabel(local.getBundleStr("tableLabel7C")));
        } else {
            resultPanel.add(new JLabel(" "));
            resultPanel.add(new JLabel(" "));
            resultPanel.add(new JLabel(" "));
        }

        resultPanel.add(new JLabel(local.getBundleStr("tableLabel6")));
        resultPanel.add(Utils.createLabel(SEP + Utils.formatFloat((float) power.Kcal), Color.black));
        resultPanel.add(new JLabel(local.getBundleStr("Kcal")));
        resultPanel.add(new JLabel(" "));
        resultPanel.add(Utils.createLabel(SEP + Utils.formatFloat((float) power.KJ), Color.black));
        resultPanel.add(new JLabel(local.getBundleStr("KJ")));

        Object[] message = new Object[3];
        message[0] = namePanel;
        message[1] = valuePanel;
        message[2] = resultPanel;

        JOptionPane.showMessageDialog(parent, message, local.getBundleStr("tableNotice3"),
                JOptionPane.INFORMATION_MESSAGE);

    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------

    // Print-Method

    void printTable() {
        // Prints through print() once the user confirms the print dialog; print errors only go to
        // the console.
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(this);
        boolean pDialogState = printJob.printDialog();
        if (pDialogState) {
            try {
                printJob.print();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    // print all lines regardless of pageformat
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
        // Draws the title with the selected year, a page 1/1 footer, the column headers and one
        // line per table row. Only page index 0 exists, so every row is drawn onto that single
        // page regardless of its height.
        if (pi >= 1) {
            return (Printable.NO_SUCH_PAGE);
        }

        Graphics2D g2d = (Graphics2D) g;

        int fsize = 6;
        int x0, x, y, offs;
        float sumkm = 0;
        float sumhm = 0;

        Font oldFont = g2d.getFont();
        g2d.setFont(new Font(oldFont.getName(), Font.BOLD, fsize * 3));

        g2d.drawString(local.getBundleStr("Title") + " " + local.getBundleStr("tableNotice4") + " "
                + model.getSelectedYear(), (int) pf.getImageableX() + 1, (int) pf.getImageableY() + fsize * 3 + 2);
        g2d.drawLine((int) pf.getImageableX() + 1, (int) pf.getImageableY() + (fsize * 5),
                (int) (pf.getImageableX() + pf.getImageableWidth()), (int) pf.getImageableY() + (fsize * 5));

        g2d.setFont(new Font(oldFont.getName(), Font.PLAIN, 10));
        g2d.drawString(local.getBundleStr("tablePage") + " " + "1" + "/" + "1",
                (int) (pf.getImageableX() + pf.getImageableWidth() - 50),
                (int) (pf.getImageableY() + pf.getImageableHeight()));
        g2d.drawLine((int) pf.getImageableX() + 1, (int) (pf.getImageableY() + pf.getImageableHeight() - fsize * 2.5),
                (int) (pf.getImageableX() + pf.getImageableWidth()),
                (int) (pf.getImageableY() + pf.getImageableHeight() - fsize * 2.5));

        x0 = x = (int) (pf.getImageableX() + 1);
        y = (int) (pf.getImageableY() + 70);
        // Width split into 18 steps, one per printed column. Example: an imageable width of 468
        // gives offs 26, so # takes 13, the tour name 52 and most columns 26.
        offs = (int) pf.getImageableWidth() / (names.length - 1);
        g2d.setFont(new Font(oldFont.getName(), Font.PLAIN, fsize));

        // Column 2 (attachment) prints nothing but still takes its space; Profile, the last entry
        // of names, is not printed.
        for (int j = 0; j < names.length - 1; j++) {
            if (j != 2)
                g2d.drawString(names[j], x, y);
            // Number, HM, HF and Area get half a step, the tour name two steps and Cadence one and
            // a half.
            switch (j) {
            case 0:
                x += offs / 2;
                break;
            case 1:
                x += offs * 2;
                break;
            case 6:
            case 8:
            case 11:
                x += offs / 2;
                break;
            case 10:
                x += offs + (offs / 2);
                break;
            default:
                x += offs;
                break;
            }
        }

        y += 5;
        g2d.drawLine(x0, y, (int) pf.getImageableWidth() + x0 - 20, y);
        y += fsize;

        // Values come from tableView, so rows print in the current sort order.
        for (int i = 0; i < tableView.getRowCount(); i++) {
            x = x0;

            for (int j = 0; j < names.length - 1; j++) {
                if (j != 2)
                    g2d.drawString(String.valueOf(tableView.getValueAt(i, j)), x, y);
                switch (j) {
                case 0:
                    x += offs / 2;
                    break;
                case 1:
                    x += offs * 2;
                    break;
                // DST is added to the km total and then falls through to the default full step; HM
                // is added to the hm total and falls through to the half step it shares with HF
                // and Area.
                case 5:
                    sumkm += Float.parseFloat(String.valueOf(tableView.getValueAt(i, j)));
                default:
                    x += offs;
                    break;
                case 6:
                    sumhm += Float.parseFloat(String.valueOf(tableView.getValueAt(i, j)));
                case 8:
                case 11:
                    x += offs / 2;
                    break;
                case 10:
                    x += offs + (offs / 2);
                    break;
                }
            }

            y += fsize;
        }

        g2d.drawLine(x0, y, (int) pf.getImageableWidth() + x0 - 20, y);
        y += fsize;
        x = x0;

        // Totals are cut to whole numbers. Example: 10.5 and 20.7 km print as 31 km.
        g2d.drawString(local.getBundleStr("tableNotice5") + String.valueOf(tableView.getRowCount())
                + local.getBundleStr("tableNotice6") + String.valueOf((int) sumkm) + " km, "
                + String.valueOf((int) sumhm) + " hm.", x, y);

        g2d.setFont(oldFont);
        return (Printable.PAGE_EXISTS);

    }

    /**
     * Sets the static flag, so suppression affects every instance.
     */
    public void suppressUpdate() {
        supressUpdate = true;
    }

    public void unSuppressUpdate() {
        supressUpdate = false;
    }

    public boolean isSuppressUpdate() {
        return supressUpdate;
    }

    /**
     * Each model change rebuilds the whole table through the overridden repaint.
     */
    @Override
    public void valueChanged(TourLogsDataChangeEvent e) {
        int traceEntry = Trace.entry(2, "BxpTable.valueChanged()", "");
        repaint();
        Trace.exit(traceEntry);
    }

    /**
     * Also registers this table as a change listener on the new model.
     */
    protected void setModel(TourLogsDataModel newModel) {
        int traceEntry = Trace.entry(2, "BxpTable.setModel()", "");
        model = newModel;
        model.addChangeListener(this);
        Trace.exit(traceEntry);
    }

    protected TourLogsDataModel getModel() {
        return model;
    }

    /**
     * Builds the filter map for getUnitMultiList from the current widget state. Keys: year unless
     * all years is selected, equipment and area unless at their label items, activity unless all
     * activities is selected, category every time, dst and hm when those combos have a selection,
     * and name when the search text is not blank.
     */
    private Hashtable<String, String> createFilter() {
        Hashtable<String, String> filter = new Hashtable<String, String>();

        String actYear = model.getSelectedYear();

        // Index 0 is the label item and clears the filter; index -1 keeps the previous string.
        if (areaFilter.getSelectedIndex() >= 0) {
            if (areaFilter.getSelectedIndex() == 0)
                areaFilterStr = "";
            else
                areaFilterStr = (String) areaFilter.getSelectedItem();
        }

        if (equipFilter.getSelectedIndex() >= 0) {
            if (equipFilter.getSelectedIndex() == 0)
                equipFilterStr = "";
            else
                equipFilterStr = (String) equipFilter.getSelectedItem();
        }

        if (!actYear.equals(local.getBundleStr("reportAllYears")))
            filter.put("year", actYear);

        if (equipFilterStr.length() > 0)
            filter.put("equipment", equipFilterStr);
        if (areaFilterStr.length() > 0)
            filter.put("area", areaFilterStr);

        if (!model.getActActivity().equals(local.getBundleStr("reportAllActivities")))
            filter.put("activity", model.getActActivity());
        filter.put("category", model.getSelectedCategories());

        if (kmFilter.getSelectedIndex() >= 0)
            filter.put("dst", (String) kmFilter.getSelectedItem());

        if (hmFilter.getSelectedIndex() >= 0)
            filter.put("hm", (String) hmFilter.getSelectedItem());

        // The text is trimmed, so a text of spaces sets no name filter.
        if ((textFilter.getText() != null) && (textFilter.getText().trim().length() > 0))
            filter.put("name", textFilter.getText().trim());

        return (filter);
    }

    /**
     * Rebuilds the whole table instead of just scheduling a paint: it fetches the filtered tours,
     * recreates every row, recomputes the status fields and colours them against the best
     * performances, then queues a table UI refresh.
     */
    @Override
    public void repaint() {
        int traceEntry = Trace.entry(2, "BxpTable.repaint()", "");

        if (model == null) {
            Trace.out(2, traceEntry, "no Model");
            Trace.exit(traceEntry);
            return;
        }

        // Clears any suppression left set, so the next combo change rebuilds again.
        unSuppressUpdate();

        float maxDSTval = 0;
        float maxSPDval = 0;
        float maxTMval = 0;
        float sumTMval = 0;
        double maxAVSval = 0;
        int maxHMval = 0;
        int maxMTNval = 0;
        int sumHMval = 0;
        int sumHFval = 0;
        String maxTMstr = "00:00:00";
        // For pace (type 1) the best value is the lowest, so the search starts at 999; if no tour
        // lowers it, it is reset to 0 before display.
        if (model.getActAVSType() == 1) {
            maxAVSval = 999;
        }
        userinput = false; // ignore table model events while refilling

        // Runs on every rebuild so changed unit settings show or hide columns.
        calculateTableCols(); // recalculate table columns

        // delete all rows
        for (int i = dataModel.getRowCount() - 1; i >= 0; i--) {
            // Removing from the last row down keeps the remaining indices valid.
            dataModel.removeRow(i);
        }

        // One array is refilled for each tour; DefaultTableModel.addRow copies it into a new row
        // vector, so rows do not share values.
        Object data[] = new Object[names.length];

        float gesKm = 0;
        float gesHm = 0;
        double gesTm = 0;
        int anz = 0;
        int sumHManz = 0;
        int sumHFanz = 0;

        // These are the keys read from each result map below; the trailing comma adds no empty
        // field because split drops trailing empty strings.
        Vector<Hashtable<String, Object>> result = model.getUnitMultiList(createFilter(), ("name,date,dst,hm,tm,time,"
                + "maxSpeed,maxhm,heartrate,avPower,avcc,profile,text,gpstrack,avs,avsstr,equipment,trainevent,persid,").split(","));

        if (result != null) { // got data

            for (int j = 0; j < result.size(); j++) {
                Hashtable<String, Object> table = result.elementAt(j);

                // gesKm, gesHm and gesTm are running totals, so each row's SUM cell holds the
                // total up to and including that row in result order. Example: tours of 10.5 and
                // 20.7 km show 10 km and 31 km.
                gesKm += (Float) table.get("dst");
                gesHm += (float) (Integer) table.get("hm");
                gesTm += (double) (Float) table.get("time");

                // Only tours with positive height metres or heart rate count toward those
                // averages, while the distance and time averages divide by all tours.
                if ((Integer) table.get("hm") > 0) {
                    sumHMval += (Integer) table.get("hm");
                    sumHManz++;
                }

                if ((Integer) table.get("heartrate") > 0) {
                    sumHFval += (Integer) table.get("heartrate");
                    sumHFanz++;
                }

                // for avg and max
                sumTMval += (Float) table.get("time");

                if (maxDSTval < (Float) table.get("dst")) {
                    maxDSTval = (Float) table.get("dst");
                }

                if (maxSPDval < (Float) table.get("maxSpeed")) {
                    maxSPDval = (Float) table.get("maxSpeed");
                }

                if (maxHMval < (Integer) table.get("hm")) {
                    maxHMval = (Integer) table.get("hm");
                }

                if (maxMTNval < (Integer) table.get("maxhm")) {
                    maxMTNval = (Integer) table.get("maxhm");
                }

                // Type 0 keeps the highest speed, other types the lowest pace.
                if (model.getActAVSType() == 0) {
                    if (maxAVSval < (Float) table.get("avs")) {
                        maxAVSval = (Float) table.get("avs");
                    }
                } else if (maxAVSval > (Float) table.get("avs")) {
                    maxAVSval = (Float) table.get("avs");
                }

                // maxTMstr keeps the time text of the longest tour for display.
                if (maxTMval < (Float) table.get("time")) {
                    maxTMval = (Float) table.get("time");
                    maxTMstr = (String) table.get("tm");
                }

                int numberCol = BxpTableCols.Number.getValue();
                anz++;
                // The # column numbers rows in result order starting at 1; sorting moves the
                // numbers along with their rows.
                data[numberCol] = anz;

                data[BxpTableCols.Name.getValue()] = (String) table.get("name");

                boolean t1 = (table.get("profile") != null) && (((String) table.get("profile")).length() > 0);
                boolean t2 = (table.get("gpstrack") != null) && (((String) table.get("gpstrack")).length() > 0);
                boolean t3 = (table.get("text") != null) && (((String) table.get("text")).length() > 0);

                int attachmentCol = BxpTableCols.Attachment.getValue();
                // The attachment icon is picked from which of profile, GPS track and text are
                // non-empty.
                if (t1 && t2 && t3) {
                    data[attachmentCol] = att123;
                } else if (t1 && t2) {
                    data[attachmentCol] = att12;
                }

                else if (t1 && t3) {
                    data[attachmentCol] = att13;
                } else if (t2 && t3) {
                    data[attachmentCol] = att23;
                } else if (t1) {
                    data[attachmentCol] = att1;
                } else if (t2) {
                    data[attachmentCol] = att2;
                } else if (t3) {
                    data[attachmentCol] = att3;
                } else {
                    data[attachmentCol] = noAttachment;
                }

                data[BxpTableCols.Date.getValue()] = (String) table.get("date");
                data[BxpTableCols.TM.getValue()] = (String) table.get("tm");
                data[BxpTableCols.DST.getValue()] = (Float) table.get("dst");
                data[BxpTableCols.HM.getValue()] = (Integer) table.get("hm");
                data[BxpTableCols.MaxHM.getValue()] = (Integer) table.get("maxhm");
                data[BxpTableCols.HF.getValue()] = (Integer) table.get("heartrate");
                data[BxpTableCols.Power.getValue()] = (Float) table.get("avPower");
                data[BxpTableCols.Cadence.getValue()] = (Integer) table.get("avcc");
                data[BxpTableCols.Area.getValue()] = (String) table.get("trainevent");
                data[BxpTableCols.Equip.getValue()] = (String) table.get("equipment");

                data[BxpTableCols.MaxSPD.getValue()] = (Float) table.get("maxSpeed");

                if (model.getActAVSType() == 0) {
                    data[BxpTableCols.AVS.getValue()] = (String) table.get("avsstr") + " km/h";
                } else {
                    data[BxpTableCols.AVS.getValue()] = (String) table.get("avsstr") + " min/km";
                }

                // Sum mode 0 shows km, 1 metres, and any other index the summed time.
                switch (sumMode.getSelectedIndex()) {
                case 0:
                    // sum based on km
                    data[BxpTableCols.SUM.getValue()] = String.valueOf((int) gesKm) + " km";
                    break;
                case 1:
                    // sum based on hm
                    data[BxpTableCols.SUM.getValue()] = String.valueOf((int) gesHm) + " m";
                    break;
                default:
                    // sum based on tm sec
                    data[BxpTableCols.SUM.getValue()] = Utils.formatTmSec((int) gesTm) + " h";
                    break;
                }

                data[BxpTableCols.Key.getValue()] = (Integer) table.get("persid");
                data[BxpTableCols.Track.getValue()] = (String) table.get("gpstrack");
                data[BxpTableCols.Profile.getValue()] = (String) table.get("profile");

                // Fires a table model event; userinput is false here, so nothing is written back.
                dataModel.addRow(data);

            }

        } // result != null

        // Collapses the preview after each rebuild.
        resizeSplitPane(false);

        maxHM.setText(String.valueOf(maxHMval) + " m");
        maxDST.setText(Utils.formatFloat(maxDSTval) + " km");
        if (maxAVSval == 999) {
            maxAVSval = 0;
        }
        if (model.getActAVSType() == 0) {
            maxAVS.setText(Utils.formatDouble(maxAVSval) + " km/h");
        } else {
            maxAVS.setText(Utils.formatAVS(maxAVSval) + " min/km");
        }
        maxTM.setText(maxTMstr + " h");
        maxSPD.setText(Utils.formatFloat(maxSPDval) + " km/h");
        maxMTN.setText(String.valueOf(maxMTNval) + " m");

        float tmpAvDST = 0;
        float tmpAvHM = 0;
        float tmpAvTM = 0;
        // With no tours the averages stay 0 instead of dividing by zero.
        if (anz > 0) {
            tmpAvDST = gesKm / anz;
            tmpAvTM = sumTMval / anz;
        }

        avDST.setText(Utils.formatFloat(tmpAvDST) + " km");
        avTM.setText(Utils.formatTmSec((int) tmpAvTM) + " h");
        if (sumHFanz > 0) {
            // Integer division: 140 and 145 bpm average to 142.
            avHF.setText(String.valueOf(sumHFval / sumHFanz) + " bpm");
        } else {
            avHF.setText(String.valueOf(0) + " bpm");
        }

        if (sumHManz > 0) {
            // Integer division before conversion to float: 250 and 301 m give 275, shown as 275.0
            // m.
            tmpAvHM = sumHMval / sumHManz;
        }
        avHM.setText(String.valueOf(tmpAvHM) + " m");

        // Fields that reach the stored best performance turn red through highlight; the pace uses
        // highlightInv because lower is better there.
        if (model.getBestperf() != null) {

            maxTM.setForeground(highlight(maxTMval, model.getBestperf().maxTm));
            maxHM.setForeground(highlight(maxHMval, model.getBestperf().hmMax));
            maxDST.setForeground(highlight(maxDSTval, model.getBestperf().kmMax));

            // maxMnt und maxSpeed
            maxSPD.setForeground(highlight(maxSPDval, model.getBestperf().maxSpeed));
            maxMTN.setForeground(highlight(maxMTNval, model.getBestperf().maxMnt));

            maxMTN.setForeground(highlight(maxMTNval, model.getBestperf().maxMnt));
            if (model.getActAVSType() == 0) {
                maxAVS.setForeground(highlight((float) maxAVSval, model.getBestperf().maxAvs));
            } else {
                maxAVS.setForeground(highlightInv((float) maxAVSval, model.getBestperf().maxAvs));
            }

            avDST.setForeground(highlight(tmpAvDST, model.getBestperf().avKm));
            avHM.setForeground(highlight(tmpAvHM, model.getBestperf().avHm));

        }

        // From here on, user edits are written back again.
        userinput = true;

        // The table UI refresh is queued on the event thread to run after the current work.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                tableView.updateUI();
            }
        });

        Trace.exit(traceEntry);

    }

    /**
     * Selects the last view row, which depends on the current sort.
     */
    public void moveSelectionToBottom() {

        tableView.changeSelection(tableView.getRowCount() - 1, 0, false, false);

    }

    /**
     * Scans model rows in order and returns the view index of the first whose value in col reaches
     * value within 0.01 (see toBeSelect). It returns 0, the first view row, when nothing matches,
     * when the column class is not String, Integer or Float, or when a String cell fails to parse.
     */
    private int getSelRowByValue(int col, float value) {
        int row = 0;

        for (int i = 0; i < tableView.getRowCount(); i++) {
            try {

                float f1;

                // String columns are converted by parseCellValue: AVS through the tour's speed,
                // others as a time in seconds.
                if (dataModel.getColumnClass(col) == String.class) {
                    f1 = parseCellValue(col, i);
                } else if (dataModel.getColumnClass(col) == Integer.class) {
                    f1 = (Integer) dataModel.getValueAt(i, col);
                } else if (dataModel.getColumnClass(col) == Float.class) {
                    f1 = (Float) dataModel.getValueAt(i, col);
                } else {
                    return row;
                }

                if (toBeSelect(f1, value)) {
                    row = tableView.convertRowIndexToView(i);
                    break;
                }

            } catch (NumberFormatException e) {
                break;
            }
        }

        return row;
    }

    /**
     * Matches a text value against the first word of each cell. When the value has spaces, it is
     * cut to the part between its first and last space, and each cell is cut at its first space.
     * Example: a value x 42 y matches a cell 42 km. Returns 0 when nothing matches.
     */
    private int getSelRowByValue(int col, String value) {
        String tmpVal1, tmpVal2;
        int row = 0;

        int pos1 = value.indexOf(" ");
        int pos2 = value.lastIndexOf(" ");

        tmpVal1 = value;

        if ((pos1 > 0) && (pos2 > 0))
            tmpVal1 = value.substring(pos1 + 1, pos2);

        for (int i = 0; i < tableView.getRowCount(); i++) {

            if (dataModel.getColumnClass(col) == String.class) {
                tmpVal2 = (String) dataModel.getValueAt(i, col);
            } else if (dataModel.getColumnClass(col) == Integer.class) {
                tmpVal2 = String.valueOf((Integer) dataModel.getValueAt(i, col));
            } else if (dataModel.getColumnClass(col) == Float.class) {
                tmpVal2 = String.valueOf((Float) dataModel.getValueAt(i, col));
            } else {
                return row;
            }

            int pos3 = tmpVal2.indexOf(" ");
            if (pos3 > 0)
                tmpVal2 = tmpVal2.substring(0, pos3);

            if (tmpVal2.equals(tmpVal1)) {
                row = tableView.convertRowIndexToView(i);
                break;
            }

        }

        return row;
    }

    /**
     * Finds the view row of the tour with the given key; returns 0 when the key is absent, so
     * callers then select the first row.
     */
    private int getSelRowByKey(int key) {
        int row = 0;
        Integer tmpVal2;

        for (int i = 0; i < tableView.getRowCount(); i++) {

            tmpVal2 = (Integer) dataModel.getValueAt(i, BxpTableCols.Key.getValue());
            if (tmpVal2.intValue() == key) {
                row = tableView.convertRowIndexToView(i);
                break;
            }

        }

        return row;
    }

    /**
     * Toggles that row within the current selection instead of replacing it, as changeSelection is
     * called with toggle true.
     */
    public void selectItem(int key) {
        int no = getSelRowByKey(key);

        if ((no >= 0) && (no < tableView.getRowCount())) {

            tableView.changeSelection(no, 0, true, false);
        }
    }

    public void selectAll() {

        tableView.selectAll();

    }

    public void deselectAll() {

        tableView.clearSelection();

    }

    public boolean isNothingSelected() {

        if (tableView.getSelectedRowCount() == 0)
            return (true);

        return (false);

    }

    /**
     * Adds or removes a category on every selected tour, each through changeEntry with a copy, and
     * calls update once at the end. The selection is read before it is cleared. Adding a category
     * already present or removing one that is absent leaves the list unchanged.
     */
    public void changeSelectionCategory(String category, boolean addCategory) {

        int[] selrows = tableView.getSelectedRows();
        tableView.clearSelection();

        for (int i = 0; i < selrows.length; i++) {

            int idx = tableView.convertRowIndexToModel(selrows[i]);

            Integer persId = (Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue());

            TourEntry oldEntry = model.getEntryById(persId);

            TourEntry newEntry = new TourEntry(oldEntry);
            if (addCategory) {
                if (!newEntry.category.contains(category))
                    newEntry.category.add(category);
            } else {
                if (newEntry.category.contains(category))
                    newEntry.category.remove(category);
            }

            model.changeEntry(oldEntry, newEntry);
        }

        model.update();

    }

    /**
     * Same pattern as changeSelectionCategory, setting the activity of each selected tour.
     */
    public void moveSelectionToActivity(String activity) {

        int[] selrows = tableView.getSelectedRows();
        tableView.clearSelection();

        for (int i = 0; i < selrows.length; i++) {
            int idx = tableView.convertRowIndexToModel(selrows[i]);

            Integer persId = (Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue());

            TourEntry oldEntry = model.getEntryById(persId);

            TourEntry newEntry = new TourEntry(oldEntry);

            newEntry.activity = activity;

            model.changeEntry(oldEntry, newEntry);
        }

        model.update();

    }

    /**
     * Replaces the selection with the row of the given key.
     */
    public void moveToSelection(int key) {
        int no;

        no = getSelRowByKey(key);

        if ((no >= 0) && (no < tableView.getRowCount())) {

            tableView.changeSelection(no, 0, false, false);

        }

    }

    /**
     * Selects the first row that reaches the stored best value named by cmd, or for DATE the row
     * whose date matches value; an unknown command selects view row 0.
     */
    public void moveToSelection(String cmd, String value) {
        int no = 0;

        if (cmd == "TM") {
            no = getSelRowByValue(BxpTableCols.TM.getValue(), model.getBestperf().maxTm);
        } else if (cmd == "AVS") {
            // With pace (type 1) maxAvs is the best min/km, which is 60 / km/h.
            float avs = model.getBestperf().maxAvs;
            no = getSelRowByValue(BxpTableCols.AVS.getValue(), (model.getActAVSType() == 0) ? avs : 60 / avs);
        } else if (cmd == "PULSE") {
            no = getSelRowByValue(BxpTableCols.HF.getValue(), model.getBestperf().maxHF);
        } else if (cmd == "DST") {
            no = getSelRowByValue(BxpTableCols.DST.getValue(), model.getBestperf().kmMax);
        } else if (cmd == "HM") {
            no = getSelRowByValue(BxpTableCols.HM.getValue(), model.getBestperf().hmMax);
        } else if (cmd == "SPD") {
            no = getSelRowByValue(BxpTableCols.MaxSPD.getValue(), model.getBestperf().maxSpeed);
        } else if (cmd == "MAXHM") {
            no = getSelRowByValue(BxpTableCols.MaxHM.getValue(), model.getBestperf().maxMnt);
        } else if (cmd == "DATE") {
            no = getSelRowByValue(BxpTableCols.Date.getValue(), value);
        }

        if ((no >= 0) && (no < tableView.getRowCount())) {

            tableView.changeSelection(no, 0, false, false);
        }
    }

    /**
     * True when val1 is at least val2 minus 0.01. Example: 85.295 against 85.3 gives 85.305 >=
     * 85.3, so true.
     */
    private boolean toBeSelect(float val1, float val2) {

        if ((val1 + 0.01f) >= val2)
            return (true);

        return (false);

    }

    /**
     * Red when val1 reaches val2 within 0.01, else black.
     */
    private Color highlight(float val1, float val2) {

        if ((val1 + 0.01f) >= val2)
            return (Color.red);

        return (Color.black);

    }

    /**
     * For values where lower is better: red when val1 is below val2 plus 0.01. Example: 4.50
     * against a best of 4.50 is red, 4.52 is black.
     */
    private Color highlightInv(float val1, float val2) {

        if (val1 < val2 + 0.01f)
            return (Color.red);

        return (Color.black);

    }

    /**
     * Turns a String cell into a number for getSelRowByValue.
     */
    private float parseCellValue(int col, int row) {
        // The AVS cell shows the speed cut to one decimal or as pace, so the tour's own km/h is
        // compared.
        if (col == BxpTableCols.AVS.getValue()) {
            return model.getEntryById((Integer) dataModel.getValueAt(row, BxpTableCols.Key.getValue())).getAVS();
        }
        // Other String cells are read as a time and converted to seconds by
        // TourEntry.getTmSecValue.
        TourEntry tmpT = new TourEntry();
        tmpT.tm = (String) dataModel.getValueAt(row, col);
        return tmpT.getTmSecValue();
    }

    /**
     * Changes the filter panel's rows by building a new FormLayout with the same columns and
     * copying over each component's constraints, so every component keeps its cell.
     */
    private void setFilterLayout(String rows) {
        FormLayout oldLayout = (FormLayout) filterPanel.getLayout();
        FormLayout newLayout = new FormLayout(FUNNEL_COLUMNS, rows);
        for (Component c : filterPanel.getComponents()) {
            newLayout.setConstraints(c, oldLayout.getConstraints(c));
        }
        filterPanel.setLayout(newLayout);
    }

    /**
     * Rebuilds the table on any combo action unless updates are suppressed.
     */
    class ComboAction extends AbstractAction {
        private static final long serialVersionUID = 3093974924571445077L;

        ComboAction() {
            super("Combo");
        }

        public void actionPerformed(ActionEvent e) {
            if (!isSuppressUpdate())
                repaint();
        }

    }

    /**
     * Runs the action for one code and translates toolbar codes into changeEntry modes: ActionAlt
     * becomes ActionEdit with x 0 (profile band), ActionGps ActionEdit with 20, ActionDoc
     * ActionEdit with 40, ActionAltEdt becomes ActionDel, and ActionComp becomes ActionPrint.
     */
    class ButtonAction extends AbstractAction {
        private static final long serialVersionUID = 6097351956331941854L;

        private int no;

        ButtonAction(int argNo) {
            super("Button");
            no = argNo;
        }

        public void actionPerformed(ActionEvent e) {

            switch (no) {
            case ActionNew:
                newEntry();
                break;
            case ActionEdit:
                // Code 0 matches no mode in changeEntry, so it goes straight to the edit dialog.
                changeEntry(0, 0);
                break;
            case ActionDel:
                deleteEntry();
                break;
            case ActionPrint:
                printTable();
                break;
            case ActionCopy:
                copyEntry();
                break;
            case ActionInfo:
                changeEntry(ActionInfo, 0);

                break;
            case ActionAlt:
                changeEntry(ActionEdit, 0);

                break;
            case ActionAltEdt:
                changeEntry(ActionDel, 0);

                break;
            case ActionGps:
                changeEntry(ActionEdit, 20);

                break;
            case ActionDoc:
                changeEntry(ActionEdit, 40);

                break;
            case ActionSearch:

                Report rep = new Report(parent, model, 13);
                rep.userDialog();
                break;

            case ActionComp:
                changeEntry(ActionPrint, 0);

                break;
            case ActionImp:
                importEntry();
                break;
            case ActionPow:
                calcEntry();
                break;
            case ActionExp:
                exportEntry();
                break;
            case ActionFilter:

                // The current icon gives the state: funnelMinus means the second row is open.
                if (funnelButton.getIcon() == funnelMinus) {
                    funnelButton.setIcon(funnelPlus);
                    funnelButton.setPressedIcon(funnelPlus);
                    funnelButton.setSelectedIcon(funnelPlus);
                    funnelButton.setRolloverIcon(funnelPlus);

                    setFilterLayout(FUNNEL_ROWS_OFF);
                } else {
                    funnelButton.setIcon(funnelMinus);
                    funnelButton.setPressedIcon(funnelMinus);
                    funnelButton.setSelectedIcon(funnelMinus);
                    funnelButton.setRolloverIcon(funnelMinus);
                    setFilterLayout(FUNNEL_ROWS_ON);

                    CellConstraints cc = new CellConstraints();
                    // The three filter panels go into row 3; Container.add first removes a
                    // component from its current parent, so re-adding does not create a second
                    // copy.
                    filterPanel.add(kmFilterPanel, cc.xyw(4, 3, 2));
                    filterPanel.add(hmFilterPanel, cc.xyw(6, 3, 3));
                    filterPanel.add(textFilterPanel, cc.xyw(9, 3, 3));
                }

                filterPanel.updateUI();
                break;
            case ActionTxtClr:
                // Clearing the text falls through to the find case, so the table is rebuilt
                // without a name filter.
                textFilter.setText("");
            case ActionTxtSta:
                if (!isSuppressUpdate())
                    repaint();
                break;
            }

            // deselect the pressed button
            try {
                // Resets the radio button so it acts like a push button; menu item sources fail
                // the cast, and the exception is ignored.
                JRadioButton but = (JRadioButton) e.getSource();
                if (but != null)
                    but.setSelected(false);
            } catch (Exception ex) {
            }

        }

    }

    /**
     * Sets a cell's colour and then delegates to DefaultTableCellRenderer: # and SUM blue, record
     * columns red when they reach the best performance, AVS blue otherwise, everything else black.
     * Every path sets a colour, because the one renderer component is reused for all cells.
     */
    class RowRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 8058029095657219261L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

            boolean isRecord = false;

            if (column == BxpTableCols.Number.getValue()) {
                setForeground(Color.blue);
            } else if ((column == BxpTableCols.TM.getValue()) || (column == BxpTableCols.DST.getValue())
                    || (column == BxpTableCols.HM.getValue()) || (column == BxpTableCols.MaxHM.getValue())
                    || (column == BxpTableCols.MaxSPD.getValue()) || (column == BxpTableCols.AVS.getValue())) {

                double fval;

                if (column == BxpTableCols.TM.getValue()) {
                    TourEntry tmpT = new TourEntry();
                    tmpT.tm = (String) value;
                    fval = tmpT.getTmSecValue();

                } else if (column == BxpTableCols.AVS.getValue()) {
                    // AVS cells carry a unit after a space: 12.3 km/h becomes 12.3, and a pace of
                    // 4:30 min/km becomes 4 + 30/60 = 4.5.
                    String sval = (String) value;
                    String tmpval = sval.substring(0, sval.indexOf(" "));
                    if (tmpval.indexOf(":") > 0) {
                        String mmval = tmpval.substring(0, tmpval.indexOf(":"));
                        String ssval = tmpval.substring(tmpval.indexOf(":") + 1, tmpval.length());
                        fval = Double.parseDouble(mmval) + (Double.parseDouble(ssval) / 60.0);
                    } else {
                        fval = Double.parseDouble(tmpval);
                    }

                } else if ((column == BxpTableCols.HM.getValue()) || (column == BxpTableCols.MaxHM.getValue())) {
                    Integer intVal = (Integer) value;
                    fval = intVal.doubleValue();
                } else {
                    Float floatVal = (Float) value;
                    fval = floatVal.doubleValue();
                }

                // Compare with record
                if ((column == BxpTableCols.TM.getValue()) && (fval >= model.getBestperf().maxTm)) {
                    isRecord = true;
                } else if ((column == BxpTableCols.DST.getValue()) && (fval >= model.getBestperf().kmMax)) {
                    isRecord = true;
                } else if ((column == BxpTableCols.HM.getValue()) && (fval >= model.getBestperf().hmMax)) {
                    isRecord = true;
                } else if ((column == BxpTableCols.MaxHM.getValue()) && ((int) fval >= model.getBestperf().maxMnt)) {
                    isRecord = true;
                } else if ((column == BxpTableCols.MaxSPD.getValue()) && (fval >= model.getBestperf().maxSpeed)) {
                    isRecord = true;
                }

                else if (column == BxpTableCols.AVS.getValue()) {
                    // A 0.09 tolerance counts a value shown cut to one decimal as the record.
                    // Example: with a best of 30.25 km/h, a cell of 30.2 passes 30.2 >= 30.16 and
                    // turns red; for pace a cell is red when below the best plus 0.09.
                    if (model.getActAVSType() == 0) {
                        if (fval >= model.getBestperf().maxAvs - 0.09) {
                            isRecord = true;
                        }
                    } else {
                        if (fval < model.getBestperf().maxAvs + 0.09) {
                            isRecord = true;
                        }

                    }
                }

                if (isRecord) {
                    setForeground(Color.red);
                } else {
                    if (column == BxpTableCols.AVS.getValue()) {
                        setForeground(Color.blue);
                    } else {
                        setForeground(Color.black);
                    }
                }
            }

            else if (column == BxpTableCols.SUM.getValue()) {
                setForeground(Color.blue);
            } else {
                setForeground(Color.black);
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    //
    // special editing model
    //
    class SpecialEditModel extends DefaultTableModel {
        private static final long serialVersionUID = 92519060456926197L;

        public SpecialEditModel() {
        }

        /**
         * Only Area and Equip accept edits, through the combo editors set in calculateTableCols.
         */
        public boolean isCellEditable(int row, int col) {

            if ((col == BxpTableCols.Area.getValue()) || (col == BxpTableCols.Equip.getValue()))
                return (true);

            return (false);
        }

        /**
         * Drives sorting and default rendering: TableRowSorter compares Integer and Float columns
         * numerically and strings as text, and the Attachment column's ImageIcon class selects the
         * icon renderer. getSelRowByValue also branches on these classes.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public Class getColumnClass(int c) {

            if ((c == BxpTableCols.Number.getValue()) || (c == BxpTableCols.HM.getValue())
                    || (c == BxpTableCols.MaxHM.getValue()) || (c == BxpTableCols.Key.getValue())
                    || (c == BxpTableCols.HF.getValue()) || (c == BxpTableCols.Power.getValue())
                    || (c == BxpTableCols.Cadence.getValue())) {

                return Integer.class;

            } else if ((c == BxpTableCols.DST.getValue()) || (c == BxpTableCols.MaxSPD.getValue()))
                return Float.class;
            else if (c == BxpTableCols.Attachment.getValue())
                return ImageIcon.class;
            else
                return String.class;

        }

    }

    //
    // own table model listener class
    //
    public class MTBTableModelListener implements TableModelListener {
        MTBTableModelListener() {
        }

        /**
         * Every model change arrives here, including row additions and removals; the userinput
         * check limits write-back to user edits.
         */
        public void tableChanged(TableModelEvent e) {
            if (userinput) {
                updateEntry();
            }
        }
    } // Klasse MTBModelListener Ende

}

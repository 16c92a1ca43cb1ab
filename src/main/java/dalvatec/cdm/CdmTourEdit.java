/*
 * Edits one Tour in place and shows its statistics. The constructor builds header fields for tour
 * table columns 1 to 17, a track-point table and four tabs, then calls update() to fill them.
 * After a track-point cell edit, an UPDATE event recalculates the tour's statistics and calls
 * update() again, which rebuilds the chart and refreshes the header, evaluation and analysis.
 * takeFields() copies name, equipment and description into the tour on Enter, on focus loss,
 * before every menu action and on closing. Save goes through DataManager.saveCdm, and close stores
 * the window's location and size in the settings before disposing.
 */
package dalvatec.cdm;

import dalvatec.core.DalvaTec;
import dalvatec.graphic.TourChart;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;
import dalvatec.util.BxpCdmEvent;
import dalvatec.util.BxpCdmEventService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Tour editor window: the tour's header values (name, equipment and description editable), its
 * track points (altitude, cadence, temperature, names and markers editable), the profile chart,
 * the evaluation and the analysis. Transfer hands the tour to the log as event 1001.
 */
public class CdmTourEdit extends JFrame {
	private static final long serialVersionUID = -1781633963906386315L;
	private static Logger logger = Logger.getLogger(CdmTourEdit.class.getName());

	/** Columns of the tour table (and its header titles) shown as header fields. */
	private static final int NAME = 1, EQUIP = 16, DESC = 17;

	private Settings settings;
	private Localizer local;
	private Tour tour;
	/**
	 * Sized DESC + 1 so that an index equals its tour table column; index 0 stays null and is
	 * never touched.
	 */
	private JTextField[] fields = new JTextField[DESC + 1];
	private JTableTrackPoints jTableTP;
	private TourChart chart;
	private TourEvaluation evaluation;
	private TourAnalysis analysis;
	/**
	 * Tab 0 holds the profile panel whose chart update() swaps, so it must stay first.
	 */
	private JTabbedPane tabs = new JTabbedPane();
	private JMenuItem miSave, miTransfer, miClose;
	private JCheckBoxMenuItem miDist, miMarks;

	/**
	 * The parent only places the window; with null the last saved location is used.
	 */
	public CdmTourEdit(Tour tour, Component parent) {
		this.tour = tour;
		settings = DalvaTec.getSettings();
		local = Settings.getLocal();
		setTitle(local.getBundleStr("cte.title") + " - " + tour.getName());

		// header: title and value of each tour table column
		String[] header = local.getBundleStr("tourTableHeader").split(";");
		// Six columns hold three label/field pairs per row, so the 17 pairs of columns 1 to 17
		// fill six rows, the last with two pairs.
		JPanel head = new JPanel(new GridLayout(0, 6, 5, 2));
		CdmTourEdit_actionAdapter actionAdapter = new CdmTourEdit_actionAdapter(this);
		CdmTourEdit_focusAdapter focusAdapter = new CdmTourEdit_focusAdapter(this);
		for (int i = NAME; i <= DESC; i++) {
			// The header must have at least DESC + 1 = 18 entries; the label is the text after the
			// last colon, or the whole entry if it has none.
			head.add(new JLabel(header[i].substring(header[i].lastIndexOf(":") + 1) + ":", JLabel.RIGHT));
			head.add(fields[i] = new JTextField());
			// Only the same three columns DataManager edits in place are editable; the others are
			// statistics that update() rewrites.
			boolean edit = i == NAME || i == EQUIP || i == DESC;
			fields[i].setEditable(edit);
			if (edit) {
				fields[i].addActionListener(actionAdapter);
				fields[i].addFocusListener(focusAdapter);
			}
		}

		jTableTP = new JTableTrackPoints(local);
		jTableTP.setModel(new TourTPDataModel(tour, local.getBundleStr("tourDataSetTableHeader").split(";")));
		jTableTP.setDefaultRenderer(Object.class, new JTableTPCellRenderer(tour));
		jTableTP.addMouseListener(new CdmTourEdit_jTableTP_mouseAdapter(this));
		jTableTP.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Only UPDATE events react, so the delete and insert events the model fires while
				// it rebuilds its rows are ignored.
				if (e.getType() == TableModelEvent.UPDATE) {
					CdmTourEdit.this.tour.recalcStatistics();
					update();
				}
			}
		});

		evaluation = new TourEvaluation(settings, local, tour);
		analysis = new TourAnalysis(settings, local, tour);
		// An empty placeholder; update() puts the chart into it.
		tabs.addTab(local.getBundleStr("gps.profilLabel"), new JPanel(new BorderLayout()));
		tabs.addTab(local.getBundleStr("cte.trackPoints"), new JScrollPane(jTableTP));
		tabs.addTab(local.getBundleStr("table.statisticLabel"), evaluation);
		tabs.addTab(local.getBundleStr("table.analysisLabel"), analysis);

		CdmTourEdit_menuActionAdapter menuAdapter = new CdmTourEdit_menuActionAdapter(this);
		JMenu file = new JMenu(local.getBundleStr("cte.menuFile"));
		file.add(miSave = new JMenuItem(local.getBundleStr("cdm.save")));
		file.add(miTransfer = new JMenuItem(local.getBundleStr("cdm.transfer")));
		file.addSeparator();
		file.add(miClose = new JMenuItem(local.getBundleStr("cte.close")));
		JMenu view = new JMenu(local.getBundleStr("cte.menuView"));
		view.add(miDist = new JCheckBoxMenuItem(local.getBundleStr("cte.distAxis")));
		view.add(miMarks = new JCheckBoxMenuItem(local.getBundleStr("cte.markers")));
		for (JMenuItem mi : new JMenuItem[] { miSave, miTransfer, miClose, miDist, miMarks })
			mi.addActionListener(menuAdapter);
		JMenuBar bar = new JMenuBar();
		bar.add(file);
		bar.add(view);
		setJMenuBar(bar);

		getContentPane().add(head, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		// Must run after the menu and tabs exist, since update() reads miMarks and tab 0.
		update();

		// Closing goes through close() so the header text and window geometry are kept; dispose()
		// then fires windowClosed, on which DataManager refreshes its rows.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		setSize(settings.getCdmSize());
		if (parent != null) setLocationRelativeTo(parent);
		else setLocation(settings.getCdmLocation());
		setVisible(true);
	}

	/**
	 * Shows the tour's values in the header, the chart and the evaluations again.
	 */
	private void update() {
		// Only columns 1 to 17 are read, so the row number passed is irrelevant.
		Object[] row = DataManager.tourRow(tour, 0);
		for (int i = NAME; i <= DESC; i++) fields[i].setText(String.valueOf(row[i]));

		boolean first = chart == null;
		chart = new TourChart(tour, this, true, settings.getHfMin(), settings.getHfMax());
		// The first chart keeps its own marker default; each later chart takes the state of the
		// view menu, so a toggle survives the rebuild after an edit.
		chart.setDisplayMarks(first ? chart.isDisplayMarks() : miMarks.isSelected());
		// the first chart sets the view menu, later ones follow it
		if (first) {
			miDist.setSelected(chart.isDisplayDist());
			miMarks.setSelected(chart.isDisplayMarks());
		} else {
			// Distance display is set only when it differs from the new chart's default.
			if (chart.isDisplayDist() != miDist.isSelected()) chart.setDisplayDist(miDist.isSelected());
		}
		JPanel profile = (JPanel) tabs.getComponentAt(0);
		// The old chart is removed before the new one is added, so the panel holds just one;
		// revalidate lays it out again.
		profile.removeAll();
		profile.add(chart);
		profile.revalidate();
		evaluation.update();
		analysis.update();
		jTableTP.repaint();
	}

	public Tour getTour() {
		return tour;
	}

	/**
	 * Enter in a header field takes its value into the tour.
	 */
	void actionPerformed(ActionEvent e) {
		takeFields();
	}

	void focusLost(FocusEvent e) {
		takeFields();
	}

	void focusGained(FocusEvent e) {
		((JTextField) e.getSource()).selectAll();
	}

	/**
	 * The three header values are trimmed before they are stored, and the title follows the new
	 * name.
	 */
	private void takeFields() {
		tour.setName(fields[NAME].getText().trim());
		tour.setEquip(fields[EQUIP].getText().trim());
		tour.setDesc(fields[DESC].getText().trim());
		setTitle(local.getBundleStr("cte.title") + " - " + tour.getName());
	}

	/**
	 * A click on a track point puts the chart's crosshair on it.
	 */
	void jTableTP_mouseClicked(MouseEvent e) {
		int row = jTableTP.getSelectedRow();
		// No selection gives -1, which returns here, as does a row past the end of the data set.
		if (row < 0 || row >= tour.getDataSet().size()) return;
		TrackPoint tp = tour.getDataSet().get(row);
		// On a distance axis the point's metres become km (12500 becomes 12.5); on a time axis its
		// seconds become milliseconds (90 becomes 90000).
		chart.setDomainCrosshairValue(chart.isDisplayDist() ? tp.getDist() / 1000.0 : tp.getTime() * 1000.0);
	}

	void menuActionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// Runs first so that save and transfer see text still being typed in a focused field.
		takeFields();
		if (src == miSave) {
			// saveCdm returns null when writing fails, which shows the error dialog.
			File f = DataManager.saveCdm(settings, tour);
			if (f != null) JOptionPane.showMessageDialog(this, local.getBundleStr("cdm.saved") + " " + f, "Info",
					JOptionPane.INFORMATION_MESSAGE);
			else JOptionPane.showMessageDialog(this, local.getBundleStr("errorWrite"), "Error", JOptionPane.ERROR_MESSAGE);
		} else if (src == miTransfer) {
			logger.info("Transfer of tour " + tour.getKey());
			// Fired with this window as source and id 1001; DataManager's transfer of selected
			// tours uses 1002.
			BxpCdmEventService.getEventService().fireBxpCdmEvent(new BxpCdmEvent(DalvaTec.getInstance(), 1001, this, "Trans2bXp"));
		} else if (src == miClose) {
			close();
		} else if (src == miDist) {
			// The toggles act on the current chart at once; update() carries them over to later
			// charts.
			chart.setDisplayDist(miDist.isSelected());
		} else if (src == miMarks) {
			chart.setDisplayMarks(miMarks.isSelected());
		}
	}

	private void close() {
		// The header is taken before dispose so that the windowClosed listeners see the final
		// values.
		takeFields();
		settings.setCdmLocation(getLocation());
		settings.setCdmSize(getSize());
		dispose();
	}
}

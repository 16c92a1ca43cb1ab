package dalvatec.cdm;

import dalvatec.core.DalvaTec;
import dalvatec.device.CCDeviceHandler;
import dalvatec.filter.ImportTours;
import dalvatec.resource.Localizer;
import dalvatec.rxtx.JOptionPaneSerialPort;
import dalvatec.rxtx.ReadCCDevice;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.ui.BxpFileChooser;
import dalvatec.util.BxpCdmEvent;
import dalvatec.util.BxpCdmEventService;
import dalvatec.util.EquipData;
import dalvatec.util.PgmFileFilter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

/**
 * Data manager tab: a table of tours read from tour files or the cycle computer. Tours can be
 * edited (double click), saved as .cdm files into the export directory and transferred to the
 * log. Model column 18 holds the Tour; columns 1, 16 and 17 (name, equipment, description) are
 * edited in place.
 */
public class DataManager extends JPanel {
	private static final long serialVersionUID = 8722063917342254917L;
	private static Logger logger = Logger.getLogger(DataManager.class.getName());

	/** Tour table columns: 0 number ... 17 description, 18 the Tour. */
	static final int COL_TOUR = 18;

	private Settings settings;
	private Localizer local;
	private boolean touchOptimized;
	private JTableTours jTabTours;
	private DefaultTableModel model;
	private JPopupMenu popup = new JPopupMenu();
	private JMenuItem pmOpen, pmRead, pmEdit, pmSave, pmTrans2bXp, pmRemove, pmSelectAll;

	public DataManager(boolean touchOptimized) {
		this.touchOptimized = touchOptimized;
		settings = DalvaTec.getSettings();
		local = Settings.getLocal();

		String[] header = local.getBundleStr("tourTableHeader").split(";");
		model = new DefaultTableModel() {
			private static final long serialVersionUID = -1139270271506950658L;

			@Override
			public boolean isCellEditable(int row, int col) {
				return col == 1 || col == 16 || col == 17;
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
				super.setValueAt(value, row, col);
				Tour tour = (Tour) getValueAt(row, COL_TOUR);
				if (col == 1) tour.setName(value.toString());
				else if (col == 16) tour.setEquip(value.toString());
				else if (col == 17) tour.setDesc(value.toString());
			}
		};
		for (int i = 0; i < COL_TOUR; i++) model.addColumn(header[i].substring(header[i].lastIndexOf(":") + 1));
		model.addColumn("Tour");
		jTabTours = new JTableTours(local);
		jTabTours.setModel(model);
		// the Tour column stays in the model only
		jTabTours.removeColumn(jTabTours.getColumnModel().getColumn(COL_TOUR));
		jTabTours.setDefaultRenderer(Object.class, new JTableTourCellRenderer());
		if (touchOptimized) jTabTours.setRowHeight(32);
		jTabTours.addMouseListener(new DataManager_jTabTours_mouseAdapter(this));
		jTabTours.addKeyListener(new DataManager_keyAdapter(this));

		DataManager_popupMenuActionAdapter popupAdapter = new DataManager_popupMenuActionAdapter(this);
		popup.add(pmOpen = new JMenuItem(local.getBundleStr("cdm.open")));
		popup.add(pmRead = new JMenuItem(local.getBundleStr("cdm.readCC")));
		popup.addSeparator();
		popup.add(pmEdit = new JMenuItem(local.getBundleStr("cdm.edit")));
		popup.add(pmSave = new JMenuItem(local.getBundleStr("cdm.save")));
		popup.add(pmTrans2bXp = new JMenuItem(local.getBundleStr("cdm.transfer")));
		popup.addSeparator();
		popup.add(pmRemove = new JMenuItem(local.getBundleStr("cdm.remove")));
		popup.add(pmSelectAll = new JMenuItem(local.getBundleStr("cdm.selectAll")));
		for (JMenuItem mi : new JMenuItem[] { pmOpen, pmRead, pmEdit, pmSave, pmRemove, pmSelectAll })
			mi.addActionListener(popupAdapter);
		pmTrans2bXp.addActionListener(new DataManager_pMenuTrans2bXpActionAdapter(this));

		JScrollPane sp = new JScrollPane(jTabTours);
		jTabTours.setComponentPopupMenu(popup);
		sp.setComponentPopupMenu(popup);
		setLayout(new BorderLayout());
		add(sp, BorderLayout.CENTER);
	}

	/**
	 * The tour table row of a tour; number is shown in column 0.
	 */
	static Object[] tourRow(Tour t, int number) {
		return new Object[] { String.valueOf(number), t.getName(), t.getStartDate(), t.getStartTime(), t.getRecTime(),
				t.getLengthOfTrip(), String.format(Locale.US, "%.2f", t.getDist()), String.valueOf(t.getAltUp()),
				String.valueOf(t.getAltDown()), String.valueOf(t.getAltMax()), String.valueOf(t.getPulseAvg()),
				String.valueOf(t.getPulseMax()), String.format(Locale.US, "%.1f", t.getSpeedAvg()),
				String.format(Locale.US, "%.1f", t.getSpeedMax()), String.valueOf(t.getCadenceAvg()), t.getTrainArea(),
				t.getEquip(), t.getDesc(), t };
	}

	/**
	 * Adds tours to the table.
	 */
	private void addTours(Vector<Tour> tours) {
		for (Tour t : tours) model.addRow(tourRow(t, model.getRowCount() + 1));
	}

	/**
	 * Saves the tour as .cdm file into the export directory, named after its start, and keeps
	 * that name as the tour's export file name. Returns the file, null on failure.
	 */
	static File saveCdm(Settings settings, Tour tour) {
		File file = new File(settings.getCdmExpDir(), new SimpleDateFormat("yyyyMMdd_HHmmss").format(tour.getDateTour())
				+ "." + settings.getCdmExpExt());
		try {
			file.getParentFile().mkdirs();
			ImportTours.writeCdm(tour, file);
			tour.setExportFileName(file.getPath());
			logger.info("Tour saved: " + file);
			return file;
		} catch (Exception e) {
			logger.severe("Tour not saved: " + file + ": " + e);
			return null;
		}
	}

	/**
	 * The tours of the selected rows.
	 */
	public Vector<Tour> getSelectedTours() {
		Vector<Tour> tours = new Vector<Tour>();
		for (int row : jTabTours.getSelectedRows())
			tours.add((Tour) model.getValueAt(row, COL_TOUR));
		return tours;
	}

	/**
	 * Chooses tour files in the import directory and lists their tours.
	 */
	public void fileOpenAction() {
		BxpFileChooser chooser = new BxpFileChooser(settings.getCdmImpDir());
		PgmFileFilter filter = new PgmFileFilter();
		for (String ext : new String[] { "cdm", "tur", "hrm", "crp", "txt" }) filter.addExtension(ext);
		filter.setDescription(local.getBundleStr("cdm.fileFilter"));
		chooser.addChoosableFileFilter(filter);
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(this, touchOptimized) != JFileChooser.APPROVE_OPTION) return;
		Vector<Tour> tours = new Vector<Tour>();
		for (File f : chooser.getSelectedFiles()) {
			try {
				Tour tour = new ImportTours(settings).getTourFromImportFilter(null, f.getPath());
				if (tour == null) throw new IOException("no tour");
				tours.add(tour);
			} catch (Exception e) {
				logger.severe("Error while reading " + f + ": " + e);
				JOptionPane.showMessageDialog(this, local.getBundleStr("errorRead") + ": " + f, "Error",
						JOptionPane.ERROR_MESSAGE);
			}
			settings.setCdmImpDir(f.getParent());
		}
		addTours(tours);
	}

	public void jMenuItemFileOpen_actionPerformed(ActionEvent e) {
		fileOpenAction();
	}

	/**
	 * Saves the selected tours as .cdm files.
	 */
	public void jMenuItemSaveTours_actionPerformed(ActionEvent e) {
		Vector<Tour> tours = getSelectedTours();
		if (tours.isEmpty()) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("cdm.noSelection"), "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		int saved = 0;
		for (Tour t : tours)
			if (saveCdm(settings, t) != null) saved++;
		JOptionPane.showMessageDialog(this, local.getBundleStr("cdm.saved") + " " + saved + " (" + settings.getCdmExpDir() + ")",
				"Info", saved == tours.size() ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Reads the cycle computer on a chosen serial port and lists its tours.
	 */
	public void jMenuItemSyncCC_actionPerformed(ActionEvent e) {
		String port;
		try {
			new JOptionPaneSerialPort(local);
			port = JOptionPaneSerialPort.showInputDialog(this, local.getBundleStr("cdm.readCC"), settings.getCcDevSerialPort());
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorJavax"), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (port != null && port.length() > 0) readCC(port);
	}

	/**
	 * Reads the device memory from the port (or a raw dump file) on a thread and lists the tours
	 * parsed from it.
	 */
	private void readCC(String port) {
		final byte[] data = new byte[settings.getCcDevice().getRawDataSize()];
		new ReadCCDevice(DalvaTec.getInstance(), settings.getCcDevName(), port, data, new Locale(settings.getUserLanguage())) {
			@Override
			protected void transfer() {
				CCDeviceHandler handler = new CCDeviceHandler(settings);
				EquipData bike = new EquipData("Unknown");
				// the first bike, as TourLogsData.importCCDevice takes it
				if (settings.getEquipment().size() > 0) bike = settings.getEquipment(settings.getEquipment().elementAt(0));
				handler.setBike(bike.getData());
				handler.setBikerValues(settings.getBikerWeight(), settings.getBikerHeight());
				handler.setCCData(data);
				handler.scanCCData();
				addTours(handler.getCCTours());
			}
		}.start();
	}

	void jTabTours_mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2 && jTabTours.getSelectedRow() >= 0) editSelected();
	}

	/**
	 * Delete removes the selected tours from the list.
	 */
	void keyActionPerformed(KeyEvent e) {
		if (e.getKeyChar() == KeyEvent.VK_DELETE) removeSelected();
	}

	void popupMenuActionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == pmOpen) fileOpenAction();
		else if (src == pmRead) jMenuItemSyncCC_actionPerformed(e);
		else if (src == pmEdit) editSelected();
		else if (src == pmSave) jMenuItemSaveTours_actionPerformed(e);
		else if (src == pmRemove) removeSelected();
		else if (src == pmSelectAll) jTabTours.selectAll();
	}

	/**
	 * Hands the selected tours to the log: DalvaTec answers the event with importCCDevice, which
	 * takes getSelectedTours().
	 */
	void pMenuTrans2bXpActionPerformed(ActionEvent e) {
		if (getSelectedTours().isEmpty()) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("cdm.noSelection"), "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		BxpCdmEventService.getEventService().fireBxpCdmEvent(new BxpCdmEvent(DalvaTec.getInstance(), 1002, this, "Trans2bXp"));
	}

	private void editSelected() {
		for (Tour t : getSelectedTours()) {
			// the table shows what the editor changed once it is closed
			new CdmTourEdit(t, this).addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					for (int row = 0; row < model.getRowCount(); row++) {
						Object[] values = tourRow((Tour) model.getValueAt(row, COL_TOUR), row + 1);
						for (int col = 1; col < COL_TOUR; col++) model.setValueAt(values[col], row, col);
					}
				}
			});
		}
	}

	private void removeSelected() {
		int[] rows = jTabTours.getSelectedRows();
		for (int i = rows.length - 1; i >= 0; i--) model.removeRow(rows[i]);
		for (int row = 0; row < model.getRowCount(); row++) model.setValueAt(String.valueOf(row + 1), row, 0);
	}
}

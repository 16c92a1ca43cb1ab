package dalvatec.ui;

import dalvatec.datamodel.TourEntry;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.util.IniFileHandler;
import dalvatec.util.Utils;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Window with the tours of the data directory's log by year, each with its attachments. A row
 * dragged away carries the tour as a tab-separated line in the tour table's column order: field
 * 1 the name, field 17 the file (the track, or the attachment dragged), field 18 the profile.
 */
public class TourTree extends JFrame {
	private static final long serialVersionUID = -6005433216283127563L;
	private static Logger logger = Logger.getLogger(TourTree.class.getName());

	private JTree tree;

	public TourTree(String dataDir, Localizer local, Settings settings, boolean touchOptimized) {
		this(dataDir, local, settings, local.getBundleStr("tourTree.title"), true, true, true, touchOptimized);
	}

	/**
	 * @param showProfiles, showTracks, showTexts which attachments are listed; a tour without a
	 *            listed attachment is left out unless all three are listed
	 */
	public TourTree(String dataDir, Localizer local, Settings settings, String title, boolean showProfiles,
			boolean showTracks, boolean showTexts, boolean touchOptimized) {
		super(title);
		boolean all = showProfiles && showTracks && showTexts;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(dataDir);
		TreeMap<String, DefaultMutableTreeNode> years = new TreeMap<String, DefaultMutableTreeNode>();
		// the attachments stand in the collateral file under the tour's key
		Hashtable<String, Hashtable<String, String>> collateral = new Hashtable<String, Hashtable<String, String>>();
		try {
			IniFileHandler ini = new IniFileHandler(dataDir + File.separator + local.getBundleStr("collateralfile"));
			for (String section : ini.getSections()) collateral.put(section, ini.loadSection(section));
		} catch (Exception e) {
			logger.info("No attachments: " + e);
		}
		String toursFile = dataDir + File.separator + local.getBundleStr("toursfile");
		try (BufferedReader br = new BufferedReader(new FileReader(toursFile))) {
			br.readLine(); // number of tours
			String line;
			while ((line = br.readLine()) != null) {
				TourEntry entry;
				try {
					entry = new TourEntry(line);
				} catch (Exception e) {
					logger.warning("Skipped line of " + toursFile + ": " + line);
					continue;
				}
				Hashtable<String, String> col = collateral.get(entry.colKey);
				if (col != null) {
					entry.profile = path(col.get("profile"));
					entry.gpstrack = path(col.get("gpstrack"));
					entry.text = path(col.get("text"));
				}
				DefaultMutableTreeNode tour = new DefaultMutableTreeNode(new Item(entry, null));
				if (showProfiles) addFile(tour, entry, entry.profile);
				if (showTracks) addFile(tour, entry, entry.gpstrack);
				if (showTexts) addFile(tour, entry, entry.text);
				if (!all && tour.getChildCount() == 0) continue;
				DefaultMutableTreeNode year = years.get(entry.getYear());
				if (year == null) years.put(entry.getYear(), year = new DefaultMutableTreeNode(entry.getYear()));
				year.add(tour);
			}
			br.close();
		} catch (Exception e) {
			logger.severe("Error while reading " + toursFile + ": " + e);
		}
		for (DefaultMutableTreeNode year : years.values()) root.add(year);

		tree = new JTree(root);
		if (touchOptimized) tree.setRowHeight(32);
		tree.setDragEnabled(true);
		tree.setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1460735563311808712L;

			@Override
			public int getSourceActions(JComponent c) {
				return COPY;
			}

			@Override
			protected Transferable createTransferable(JComponent c) {
				Object node = tree.getLastSelectedPathComponent();
				if (node == null || !(((DefaultMutableTreeNode) node).getUserObject() instanceof Item)) return null;
				return new StringSelection(((Item) ((DefaultMutableTreeNode) node).getUserObject()).row());
			}
		});
		getContentPane().add(new JScrollPane(tree));
		setSize(400, 600);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private static String path(String name) {
		return name == null ? "" : Utils.extractUniversalAddress(Utils.delRelativePathPrefix(name));
	}

	private void addFile(DefaultMutableTreeNode tour, TourEntry entry, String file) {
		if (file != null && file.trim().length() > 0) tour.add(new DefaultMutableTreeNode(new Item(entry, file)));
	}

	/**
	 * A tour (file null) or one of its attachment files.
	 */
	static class Item {
		TourEntry entry;
		String file;

		Item(TourEntry entry, String file) {
			this.entry = entry;
			this.file = file;
		}

		/** The tour as a tour table row; field 17 holds the file, or the track for a tour. */
		String row() {
			TourEntry e = entry;
			String[] f = { "", e.name, "", e.date, e.tm, String.valueOf(e.dst), String.valueOf(e.hm),
					String.valueOf(e.maxhm), String.valueOf(e.heartrate), String.valueOf(e.avPower),
					String.valueOf(e.avcc), e.trainevent, e.equipment, String.valueOf(e.maxSpeed), "", "", e.colKey,
					file != null ? file : e.gpstrack, e.profile };
			return String.join("\t", f);
		}

		@Override
		public String toString() {
			return file != null ? new File(file).getName() : entry.date + "  " + entry.name;
		}
	}
}

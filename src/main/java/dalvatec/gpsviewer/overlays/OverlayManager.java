package dalvatec.gpsviewer.overlays;

import dalvatec.core.BxpPanel;
import dalvatec.gps.Track;
import dalvatec.gpsviewer.GPSViewer;
import dalvatec.gpsviewer.MapPanel;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.ui.BxpFileChooser;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Overlay tracks shown on the map beside the main track, by name. The overlay window lists them:
 * a click on the check box switches one on or off, a double click (or dragging the name onto the
 * viewer) opens it as the main track.
 */
public class OverlayManager {

	private static Logger logger = Logger.getLogger(OverlayManager.class.getName());

	private GPSViewer viewer;
	private MapPanel map;
	private boolean touchOptimized;
	private Settings settings;
	private Localizer local;
	private Map<String, Track> overlays = new LinkedHashMap<String, Track>();
	private DefaultListModel<String> names = new DefaultListModel<String>();
	private JFrame window = null;

	public OverlayManager(GPSViewer argViewer, MapPanel argMap, boolean argTouchOptimized, Settings argSettings,
			Localizer argLocal) {
		viewer = argViewer;
		map = argMap;
		touchOptimized = argTouchOptimized;
		settings = argSettings;
		local = argLocal;
		map.setOverlays(overlays);
	}

	/**
	 * Reads a track file as overlay; a name in use gets a number appended.
	 */
	public void addOverlay(String name, String filename, boolean visible) {
		Track track = viewer.trackManager.readTrackFromFile(filename, true);
		if (track == null || track.size() == 0) {
			logger.severe(local.getBundleStr("errorKoord") + filename);
			JOptionPane.showMessageDialog(viewer, local.getBundleStr("errorKoord") + filename, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		track.setFilename(filename);
		track.setVisible(visible);
		String key = name;
		for (int n = 2; overlays.containsKey(key); n++) {
			key = name + " (" + n + ")";
		}
		overlays.put(key, track);
		names.addElement(key);
		// without a main track the map goes to the overlay, which may lie outside the view
		if (viewer.getTrack().size() == 0) {
			map.gotoPosition(track.getTrackPt(0).getLat(), track.getTrackPt(0).getLon());
		}
		map.repaint();
	}

	public Map<String, Track> getOverlays() {
		return overlays;
	}

	/**
	 * The file of an overlay, or of an existing file named by the node (absolute or relative to
	 * the data directory); null if neither.
	 */
	public String getFilenameByNode(String node) {
		if (overlays.containsKey(node)) {
			return overlays.get(node).getFilename();
		}
		File f = new File(node);
		if (!f.isAbsolute() && settings != null) {
			f = new File(settings.getDataDirectory(), node);
		}
		return f.isFile() ? f.getPath() : null;
	}

	/**
	 * Lets the user choose track files and adds them as overlays.
	 */
	public void openTrack() {
		BxpFileChooser chooser = new BxpFileChooser(settings.getImpGpsDir());
		BxpPanel.createExtChooser(chooser, 2, settings.getGpsImpExt());
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(viewer, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			for (File f : chooser.getSelectedFiles()) {
				settings.setImpGpsDir(f.getPath());
				addOverlay(f.getName(), f.getPath(), true);
			}
		}
	}

	/**
	 * Opens the overlay window.
	 */
	public void manageOverlays() {
		if (window == null) {
			final JList<String> list = new JList<String>(names);
			list.setDragEnabled(true);
			list.setCellRenderer((l, value, index, selected, focus) -> {
				JCheckBox box = new JCheckBox(value, overlays.get(value).isVisible());
				box.setBackground(selected ? l.getSelectionBackground() : l.getBackground());
				return box;
			});
			list.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					int i = list.locationToIndex(e.getPoint());
					if (i < 0) {
						return;
					}
					Track track = overlays.get(names.get(i));
					if (e.getClickCount() > 1) {
						viewer.readTrack(track.getFilename());
					} else if (e.getX() < 20) {
						track.setVisible(!track.isVisible());
						list.repaint();
						map.repaint();
					}
				}
			});
			JButton load = new JButton(local.getBundleStr("gps.loadOverlayLabel"), local.getImageIcon("new-file-small"));
			load.addActionListener(e -> openTrack());
			JButton remove = new JButton(local.getBundleStr("wayPtDelete"), local.getImageIcon("delete-file-small"));
			remove.addActionListener(e -> {
				for (String name : list.getSelectedValuesList()) {
					overlays.remove(name);
					names.removeElement(name);
				}
				map.repaint();
			});
			JPanel buttons = new JPanel();
			buttons.add(load);
			buttons.add(remove);
			window = new JFrame(local.getBundleStr("gps.overlayLabel"));
			window.setIconImage(viewer.getIconImage());
			window.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
			window.getContentPane().add(buttons, BorderLayout.SOUTH);
			window.setSize(350, 300);
			window.setLocationRelativeTo(viewer);
			window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}
		window.setVisible(true);
	}

	public void closeWindow() {
		if (window != null) {
			window.dispose();
			window = null;
		}
	}
}

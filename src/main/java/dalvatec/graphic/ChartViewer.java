package dalvatec.graphic;

import dalvatec.core.DalvaTec;
import dalvatec.filter.ImportTours;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The profile window around a TourPanel, for a tour or a profile file, optionally with a
 * comparison profile. Its position and size are kept in the settings.
 */
public class ChartViewer extends JFrame {

	private static final long serialVersionUID = 2708412390254016517L;

	private TourPanel jTourPanel;

	/**
	 * @param tour the tour to show
	 * @param show make the window visible at once
	 */
	public ChartViewer(Tour tour, boolean show) {
		this(tour, null, show);
	}

	public ChartViewer(String filename, boolean show) {
		this(readTour(filename), null, show);
	}

	public ChartViewer(String filename, String cmpFilename, boolean show) {
		this(readTour(filename), readTour(cmpFilename), show);
	}

	private ChartViewer(Tour tour, Tour cmpTour, boolean show) {
		final Settings settings = DalvaTec.getSettings();
		Localizer local = Settings.getLocal();
		setTitle(local.getBundleStr("gps.profilLabel") + " - " + tour.getName()
				+ (cmpTour != null ? " / " + cmpTour.getName() : ""));
		setIconImage(new ImageIcon(local.getImageURL("bxp-logo-large")).getImage());
		jTourPanel = new TourPanel(tour, cmpTour);
		getContentPane().add(jTourPanel);
		setLocation(settings.getProfileLocation());
		setSize(settings.getProfileSize());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				settings.setProfileLocation(getLocation());
				settings.setProfileSize(getSize());
			}
		});
		setVisible(show);
	}

	/**
	 * Reads a profile file through the import filters; an unreadable file is reported and ends the
	 * construction with an exception.
	 */
	private static Tour readTour(String filename) {
		Tour tour = new ImportTours(DalvaTec.getSettings()).getTourFromImportFilter(null, filename);
		if (tour == null) {
			String msg = Settings.getLocal().getBundleStr("errorRead") + " " + filename;
			JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
			throw new IllegalArgumentException(msg);
		}
		return tour;
	}

	public TourPanel getJTourPanel() {
		return jTourPanel;
	}
}

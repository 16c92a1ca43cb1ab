/*
 * Builds the form for a map and track viewer: a tile server choice, a cache directory with an
 * on/off box, a home latitude and longitude, and the track's line width and three colors. It then
 * writes the edited values back into the shared Settings object. createSettingsPanel must run
 * before saveSettings, because saveSettings reads the widgets that createSettingsPanel creates.
 * The Settings and Localizer fields are static, so each new instance replaces them for every
 * instance. The three color buttons share one inner action class, which picks the square to edit
 * by a number from 1 to 3.
 */
package dalvatec.setting;

import dalvatec.resource.Localizer;
import dalvatec.ui.InputField;
import dalvatec.ui.UIUtils;
import dalvatec.util.ColoredSquare;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * This fragment of {@link Settings} manages all GPSViewer settings
 */


public class GPSViewerSettingsTab implements SettingsTab {

	/**
	 * Static and set by the constructor; a later construction overwrites it for every existing
	 * tab.
	 */
	private static Localizer local;
	private static Settings settings;

	/**
	 * The box is editable, so the selected item saved later may be typed text rather than one of
	 * the listed servers.
	 */
	private JComboBox tileProvider;
	private JSpinner trackWidth;
	
	private JRadioButton trackColorButton;
	private JRadioButton overlayColorButton;
	private JRadioButton pointColorButton;

	private InputField latField;
	private InputField lonField;
	private InputField ownCache;
	JCheckBox ownCacheOn;

	/**
	 * These squares hold the colors being edited and serve as the icons of the radio buttons;
	 * saveSettings reads the colors from them, not from the buttons.
	 */
	private ColoredSquare trackColor;
	private ColoredSquare pointColor;
	private ColoredSquare overlayColor;

	private JPanel mainPanel;

	public GPSViewerSettingsTab(Settings settings) {
		GPSViewerSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	@Override
	public JPanel createSettingsPanel() {

		// creating the form-layout
		final FormLayout layout = new FormLayout(
				"5dlu, pref, 24dlu, fill:default:grow, 3dlu, pref, 100dlu", // cols
				"pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, " +
				"pref, 5dlu, pref, 15dlu, pref, 5dlu, pref, 15dlu, pref, 5dlu, pref, 5dlu, " +
				"pref"); // rows
		// Constraints are (column, row). Odd rows hold content and even rows are gaps; column 2
		// holds labels, the narrow column 3 holds the spinner and color buttons, and column 4
		// holds the growing fields. xyw(1, r, 7) spans all seven columns for section headings.
		final CellConstraints cc = new CellConstraints();

		// configuring the panel
		mainPanel = new JPanel(layout);
		mainPanel.setBorder(Borders.DIALOG_BORDER);
		
		//get actual values form Settings file
		String actTileProvider = settings.getGpsviewerTileProvider();
		
		tileProvider = new JComboBox();
		// The fixed servers come from one semicolon-separated bundle string. If the stored server
		// is not among them, it is appended and selected: for the list "A;B" and the stored value
		// "C", the items are A, B, C and idx becomes 2. If the stored value occurs twice, the last
		// match wins.
		String[] fixTileProviders = local.getBundleStr("gps.tileserver").split(";");
		int idx = -1;
		for(int i=0; i<fixTileProviders.length; i++) {
			if (fixTileProviders[i].equals(actTileProvider)) {
				idx = i;
			}
			tileProvider.addItem(fixTileProviders[i]);
		}
		if (idx < 0) {
			tileProvider.addItem(actTileProvider);
			idx = fixTileProviders.length;
		}
		tileProvider.setSelectedIndex(idx);
		tileProvider.setEditable(true);
		
		ownCache = new InputField(settings.getGpsviewerOwnCache());
		ownCacheOn = new JCheckBox(local.getBundleStr("settings.GPSViewer.ownCacheOn"));
		ownCacheOn.setSelected(settings.isGpsviewerOwnCacheOn());

		
		// building the panel
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.GPSViewer.title"))), //$NON-NLS-1$
				cc.xyw(1, 1, 7));
		
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.provider") + ":"), cc.xy(2, 3));
		mainPanel.add(tileProvider, cc.xy(4, 3));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.ownCache") + ":"), cc.xy(2, 5));
		mainPanel.add(ownCache, cc.xy(4, 5));
		mainPanel.add(ownCacheOn, cc.xy(4, 7));
				
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.GPSViewer.home"))), //$NON-NLS-1$
				cc.xyw(1, 9, 7));
		
		// The coordinates are shown as plain Double text, for example "50.2327", and are parsed
		// back in saveSettings.
		latField = new InputField(String.valueOf(settings.getGpsviewerHomeLat()));
		lonField = new InputField(String.valueOf(settings.getGpsviewerHomeLon()));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.lat") + ":"), cc.xy(2, 11));
		mainPanel.add(latField, cc.xy(4, 11));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.lon") + ":"), cc.xy(2, 13));
		mainPanel.add(lonField, cc.xy(4, 13));
		
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.GPSViewer.track"))), //$NON-NLS-1$
				cc.xyw(1, 15, 7));
		
		// Allows widths from 1 to 9 in steps of 1. SpinnerNumberModel throws
		// IllegalArgumentException if the stored width lies outside that range.
		SpinnerModel spmodel = new SpinnerNumberModel(
				settings.getGpsviewerLineWidth(), 1, 9, 1);
		trackWidth = new JSpinner(spmodel);

		trackColor = new ColoredSquare(settings.getGpsviewerLineColor());
		pointColor = new ColoredSquare(settings.getGpsviewerTrackPtColor());
		overlayColor = new ColoredSquare(settings.getGpsviewerOverlayColor());
		
		// Empty text makes each button show only its colored square; clicking a button opens the
		// color chooser through ButtonAction.
		trackColorButton = UIUtils.createRadioButton("", trackColor, false);
		pointColorButton = UIUtils.createRadioButton("", pointColor, false);
		overlayColorButton = UIUtils.createRadioButton("", overlayColor, false);
			
		// 1 edits the track color, 2 the point color, and 3 the overlay color. Any number other
		// than 1 or 2 falls through to the overlay color.
		trackColorButton.addActionListener(new ButtonAction(1));
		pointColorButton.addActionListener(new ButtonAction(2));
		overlayColorButton.addActionListener(new ButtonAction(3));

		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.trackWidth") + ":"), 
				cc.xy(2, 17));
		mainPanel.add(trackWidth, 
				cc.xy(3, 17));
		
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.trackColor") + ":"),
				cc.xy(2, 19));
		mainPanel.add(trackColorButton,
				cc.xy(3, 19));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.overlayColor") + ":"),
				cc.xy(2, 21));
		mainPanel.add(overlayColorButton,
				cc.xy(3, 21));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GPSViewer.pointColor") + ":"),
				cc.xy(2, 23));
		mainPanel.add(pointColorButton,
				cc.xy(3, 23));

		return mainPanel;

	}

	@Override
	public void saveSettings() {
		settings.setGpsviewerTileProvider((String) tileProvider.getSelectedItem());

		// default values; the home position is only stored when a value was parsed
		double latVal = 50.2327;
		double lonVal = 8.45685;
		boolean latOk = false;
		boolean lonOk = false;
		
		// Latitude and longitude are parsed independently. An unparsable longitude still lets a
		// valid latitude be saved, and a blank or non-numeric field keeps the value already
		// stored.
		try {
			latVal = Double.valueOf(latField.getText());
			latOk = true;
		}
		catch (Exception e) {
			System.err.println("Number format Exception: Latitude");
		}
		try {
			lonVal = Double.valueOf(lonField.getText());
			lonOk = true;
		}
		catch (Exception e) {
			System.err.println("Number format Exception: Longitude");
		}
		if (latOk) {
			settings.setGpsviewerHomeLat(latVal);
		}
		if (lonOk) {
			settings.setGpsviewerHomeLon(lonVal);
		}

		// The model was built from ints, so its value is an Integer.
		settings.setGpsviewerLineWidth((Integer) trackWidth.getModel().getValue());
		settings.setGpsviewerLineColor(trackColor.getColor());
		settings.setGpsviewerTrackPtColor(pointColor.getColor());
		settings.setGpsviewerOverlayColor(overlayColor.getColor());
		
		settings.setGpsviewerOwnCache(ownCache.getText());
		settings.setGpsviewerOwnCacheOn(ownCacheOn.isSelected());
		
		// Runs last, after every setter has updated the Settings object.
		settings.saveGPSViewer();
	}

	@Override
	public Icon getIcon() {
		// Returns no icon for this tab.
		return null;
	}

	@Override
	public String getTitle() {
		return local.getBundleStr("settings.GPSViewer.title"); //$NON-NLS-1$
	}

	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}

	/**
	 * Responsible for colorChooser
	 */
	public class ButtonAction extends AbstractAction{
		private static final long serialVersionUID = 2883193250916592640L;
	
		/**
		 * Selects the target square: 1 is the track, 2 the point, and anything else the overlay.
		 */
		private int no;
		
		ButtonAction(int no) {
			super("Button");
			this.no = no;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The initial white is overwritten in every branch below.
			Color selcol = Color.white;

			if (this.no == 1) {
				selcol = trackColor.getColor();
			} else if (this.no == 2) {
				selcol = pointColor.getColor();
			} else {
				selcol = overlayColor.getColor();
			}
			// showDialog returns null when the dialog is cancelled, which leaves selcol at the
			// current color, so cancelling changes nothing.
			Color ret = JColorChooser.showDialog(null, local.getBundleStr("settings.ColorSettingsTab.selectColor"), selcol);
			if (ret != null) {
				selcol = ret;
			}
			
			if (this.no == 1) {
				trackColor.setColor(selcol);
				// Clicking a radio button selects it, so it is cleared again to act as a push
				// button. updateUI then refreshes the button so that its icon is drawn in the new
				// color.
				trackColorButton.setSelected(false);
				trackColorButton.updateUI();
			} else if (this.no == 2) {
				pointColor.setColor(selcol);
				pointColorButton.setSelected(false);
				pointColorButton.updateUI();
			} else {
				overlayColor.setColor(selcol);
				overlayColorButton.setSelected(false);
				overlayColorButton.updateUI();
			}
		}
	}
}

/*
 * Builds the device page of the settings window, which offers a device combo box with icons, a
 * serial-port chooser and spinners for the altitude and distance thresholds, and writes the chosen
 * values back into Settings. The constructor stores Settings and its localizer in static fields,
 * which createSettingsPanel and the static createImageIcon read. createSettingsPanel fills the
 * parallel arrays deviceStrings and images. The inner renderer and saveSettings both index these
 * arrays by position. saveSettings reads widgets that exist only after createSettingsPanel has
 * run, so it must be called after the panel is built.
 */
package dalvatec.setting;

import dalvatec.device.CCDevice;
import dalvatec.device.CCDeviceManager;
import dalvatec.resource.Localizer;
import dalvatec.ui.SpinnerPanel;
import dalvatec.ui.UIUtils;
import dalvatec.util.Utils;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * One Tab in the Settings window for handling the device related settings.
 */
public class DeviceSettingsTab implements SettingsTab {

	/**
	 * Static, so every instance shares these, and each constructor call replaces the values the
	 * earlier instances see.
	 */
	private static Localizer local;
	private static Settings settings;

	private JComboBox devices;
	private JComboBox comPort;

	/**
	 * Parallel to deviceStrings and indexed by the Integer items of the combo box; an entry is
	 * null when its gif could not be found.
	 */
	protected ImageIcon[] images;
	protected String[] deviceStrings;

	private SpinnerPanel altThreshold;
	private SpinnerPanel distThreshold;

	public DeviceSettingsTab(Settings settings) {
		DeviceSettingsTab.settings = settings;
		DeviceSettingsTab.local = Settings.getLocal();
	}

	@Override
	public JPanel createSettingsPanel() {

		// main panel
		JPanel mainPanel = new JPanel();
		// Column 1 is an indent, columns 2 and 3 grow with the dialog, and column 4 is a right
		// margin; odd rows hold content, and even rows are gaps of 3dlu inside a section and 15dlu
		// between sections.
		mainPanel.setLayout(new FormLayout("5dlu, fill:50dlu:grow, fill:50dlu:grow, 10dlu",
				"pref, 3dlu, pref, 15dlu, pref, 3dlu, pref, 3dlu, pref, 15dlu, pref, 3dlu, pref, 15dlu, pref, 3dlu, pref"));
		mainPanel.setBorder(Borders.DIALOG_BORDER);

		CellConstraints cc = new CellConstraints();
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.DeviceSettingsTab.device"))),
				cc.xyw(1, 1, 3));

		/*
		 * device settings
		 */
		// fill available devices into the combo box
		HashMap<String, CCDevice> ccDeviceList = CCDeviceManager.getCCDeviceList();
		// One slot per map key, so the arrays and the combo items all share the map's iteration
		// order.
		deviceStrings = new String[ccDeviceList.size()];
		images = new ImageIcon[deviceStrings.length];
		// The combo box holds positions rather than labels, so the renderer can fetch both the
		// text and the icon with one index.
		Integer intArray[] = new Integer[deviceStrings.length];
		Iterator<String> it = ccDeviceList.keySet().iterator();
		String tmpKey;
		// myidx stays 0 when the stored device name matches no key, so the first device in
		// iteration order is then selected.
		int idx = 0, myidx = 0;
		while (it.hasNext()) {
			tmpKey = it.next();
			// Label format is "key - manufacturer"; saveSettings recovers the key by cutting at
			// the first space, e.g. "ABC - Maker" gives back "ABC".
			deviceStrings[idx] = tmpKey + " - " + ccDeviceList.get(tmpKey).getCcDeviceManufacturer();

			intArray[idx] = Integer.valueOf(idx);

			// The icon path comes from the key, e.g. key "ABC" looks up "resources/ABC.gif".
			images[idx] = createImageIcon("resources/" + tmpKey + ".gif");
			if (settings.getCcDevName().equals(tmpKey))
				myidx = idx;

			idx++;
		}
		ComboBoxRenderer renderer = new ComboBoxRenderer();

		// Fixes every rendered cell at 26 by 26 pixels.
		renderer.setPreferredSize(new Dimension(26, 26));

		devices = new JComboBox(intArray);
		devices.setRenderer(renderer);

		// select the current device
		devices.setSelectedIndex(myidx);

		mainPanel.add(devices, cc.xy(2, 3));

		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.DeviceSettingsTab.port"))),
				cc.xyw(1, 5, 3));

		// The help text spans columns 2 to 4 and uses the right margin column as well.
		mainPanel.add(UIUtils
				.createHelpTextArea(local.getBundleStr("settings.DeviceSettingsTab.portInfo")),
				cc.xyw(2, 7, 3));

		// get available serial ports
		comPort = new JComboBox();
		Vector<String> spNames = null;
		// If listing the ports throws, the list becomes one localized info entry, and saveSettings
		// stores that entry as "null".
		try {
			spNames = Utils.serialPorts();
		} catch (Exception e) {
			spNames = new Vector<String>();
			spNames.add(local.getBundleStr("settings.DeviceSettingsTab.portNoCommAPI"));
		}

		String serialPortName;
		// Defaults to the first listed port. In the loop, the last entry whose first word equals
		// the stored port name wins.
		String preselectSerialPort = spNames.firstElement().toString();
		for (int i = 0; i < spNames.size(); i++) {
			serialPortName = spNames.get(i).toString();
			// First-word test, because only the part before the first space is saved.
			if (serialPortName.equals(settings.getCcDevSerialPort())
					|| serialPortName.startsWith(settings.getCcDevSerialPort() + " "))
				preselectSerialPort = serialPortName;
			// Every port is listed, whether or not it matched the stored name.
			comPort.addItem(serialPortName);
		}

		comPort.setSelectedItem(preselectSerialPort);

		mainPanel.add(comPort, cc.xy(2, 9));

		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.DeviceSettingsTab.altThreshold"))),
				cc.xyw(1, 11, 3));

		// Starts from the stored altitude threshold; 0, 9 and the Settings object are passed on to
		// SpinnerPanel.
		altThreshold = new SpinnerPanel(
				local.getBundleStr("settings.DeviceSettingsTab.altThresholdLabel"),
				settings.getAltThreshold(), 0, 9, settings);

		// Wrapping the spinner in a pref-sized panel keeps it at its natural width instead of
		// stretching across the growing fill column.
		JPanel altThresPanel = new JPanel(new FormLayout("pref", "pref"));
		altThresPanel.add(altThreshold, cc.xy(1, 1));

		mainPanel.add(altThresPanel, cc.xy(2, 13));

		/*
		 * Distance title
		 */
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
			UIUtils.createSeparatorLabel(local.getBundleStr("settings.DeviceSettingsTab.distThreshold"))),
			cc.xyw(1, 15, 3));

		// distance threshold
		distThreshold = new SpinnerPanel(
				local.getBundleStr("settings.DeviceSettingsTab.distThresholdLabel"),
				Settings.getDistThreshold(), 0, 9, settings);

		JPanel distThresPanel = new JPanel(new FormLayout("pref", "pref"));
		distThresPanel.add(distThreshold, cc.xy(1, 1));

		mainPanel.add(distThresPanel, cc.xy(2, 17));

		return mainPanel;
	}

	/**
	 * Resolves the path through the localizer; when nothing is found it prints to stderr and
	 * returns null, so that device shows text only, because JLabel.setIcon(null) shows no icon.
	 */
	protected static ImageIcon createImageIcon(String path) {
		URL imgURL = local.getURL(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}
	
	@Override
	public void saveSettings() {

		// convert to string for settings file
		String tmpCcDevName = deviceStrings[devices.getSelectedIndex()];
		settings.setCcDevName(tmpCcDevName.substring(0, tmpCcDevName.indexOf(' ')));

		// The selection is either a real port or one of two localized info strings, which are
		// checked next.
		String tmpCcDevSerialPort = comPort.getSelectedItem().toString();
		// plausi for serial ports
		// we get here the port or an info string
		if (tmpCcDevSerialPort.equals(local.getBundleStr("settings.DeviceSettingsTab.portNotfound"))
				| tmpCcDevSerialPort
						.equals(local.getBundleStr("settings.DeviceSettingsTab.portNoCommAPI"))) {
			// The literal text "null" is stored, not a null reference.
			settings.setCcDevSerialPort("null");
		}
		else {
			// Keeps only the first word, e.g. "COM3 (USB)" becomes "COM3", which matches the
			// first-word test used when the port is preselected.
			settings.setCcDevSerialPort(tmpCcDevSerialPort.substring(0,
				tmpCcDevSerialPort.indexOf(' ')));
		}

		settings.setAltThreshold(altThreshold.getValue());
		Settings.setDistThreshold(distThreshold.getValue());
		
		// Persists only after every field has been set on the shared Settings object.
		settings.saveSettings();
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		return local.getBundleStr("settings.DeviceSettingsTab.title");
	}

	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}

	/**
	 * One JLabel is reused for every cell and reconfigured on each call; it reads the outer tab's
	 * deviceStrings and images.
	 */
	class ComboBoxRenderer extends JLabel implements ListCellRenderer {
		private static final long serialVersionUID = 83206478423565279L;

		public ComboBoxRenderer() {
			setOpaque(true);
			setHorizontalAlignment(LEFT);
			setVerticalAlignment(CENTER);
		}

		/*
		 * This method finds the image and text corresponding to the selected
		 * value and returns the label, set up to display the text and image.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// Get the selected index. (The index param isn't
			// always valid, so just use the value.)
			int selectedIndex = ((Integer) value).intValue();

			// Copies the list's own colours so a selected row looks like a normal selected list
			// entry.
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Set the icon and text.
			ImageIcon icon = images[selectedIndex];
			// The text and icon come from the same position, so a missing icon still leaves the
			// label text in place.
			String dev = deviceStrings[selectedIndex];
			setIcon(icon);
			setText(dev);

			// Returning the same label for every cell works because Swing only paints it, once per
			// cell.
			return this;
		}
	}
}

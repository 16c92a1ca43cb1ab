package dalvatec.rxtx;

import dalvatec.resource.Localizer;

import gnu.io.CommPortIdentifier;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Asks for the serial port of the cycle computer. The list holds the serial ports RXTX knows;
 * a port or a dump file can also be typed in.
 */
public class JOptionPaneSerialPort {
	private static Localizer local;

	public JOptionPaneSerialPort(Localizer argLocal) {
		local = argLocal;
	}

	/**
	 * Returns the chosen port, or null when cancelled. A missing native RXTX library is thrown as
	 * an Exception.
	 */
	public static String showInputDialog(Component parent, String title, String defaultPort) throws Exception {
		Vector<String> ports = new Vector<String>();
		try {
			for (Enumeration<?> e = CommPortIdentifier.getPortIdentifiers(); e.hasMoreElements();) {
				CommPortIdentifier id = (CommPortIdentifier) e.nextElement();
				if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					ports.add(id.getName());
				}
			}
		} catch (LinkageError e) {
			throw new Exception("RXTX not available: " + e, e);
		}
		if (defaultPort == null || defaultPort.equals("null")) { // "null": no port stored
			defaultPort = ports.isEmpty() ? "" : ports.get(0);
		} else if (!ports.contains(defaultPort)) {
			ports.add(0, defaultPort);
		}
		JComboBox<String> combo = new JComboBox<String>(ports);
		combo.setEditable(true);
		combo.setSelectedItem(defaultPort);
		Object[] message = { local.getBundleStr("settings.DeviceSettingsTab.port"), combo };
		if (JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION
				|| combo.getSelectedItem() == null) {
			return null;
		}
		return combo.getSelectedItem().toString().trim();
	}
}

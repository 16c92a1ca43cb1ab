/*
 * Renders combo entries by reusing one check box for every row.
 */
package dalvatec.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws each CheckComboStore of a combo box as a check box with its name.
 */
public class CheckComboRenderer implements ListCellRenderer {

	/**
	 * Because this check box is shared, every call must reset its text, tick state and colours.
	 */
	private JCheckBox checkBox = new JCheckBox();

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// A null value gives an empty, unticked box.
		CheckComboStore store = (CheckComboStore) value;
		checkBox.setText(store == null ? "" : store.getId());
		checkBox.setSelected(store != null && store.getState());
		checkBox.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		checkBox.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return checkBox;
	}

	public JCheckBox getCheckBox() {
		return checkBox;
	}
}

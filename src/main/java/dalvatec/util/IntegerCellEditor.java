/*
 * Table cell editor for whole numbers in a fixed range. The table asks it for the text field, and
 * stopCellEditing checks the text before it lets editing end. getCellEditorValue then turns the
 * checked text into an Integer.
 */
package dalvatec.util;

import dalvatec.setting.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Edits an Integer cell. Editing only ends on a whole number within min..max; otherwise the field
 * gets a red frame and keeps the focus.
 */
public class IntegerCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = -5339158760524853541L;
	private static final Border ERROR = BorderFactory.createLineBorder(Color.red);
	private static final Border OK = BorderFactory.createLineBorder(Color.black);
	private int min, max;

	public IntegerCellEditor(Settings settings, int min, int max) {
		super(new JTextField());
		this.min = min;
		this.max = max;
		((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// Each new edit starts with the black frame, so a red frame left by an earlier rejected
		// entry does not carry over.
		field.setBorder(OK);
		return field;
	}

	@Override
	public Object getCellEditorValue() {
		// JTable reads the value when editing stops, and stopCellEditing allows that only for
		// valid text.
		return Integer.valueOf(((JTextField) getComponent()).getText().trim());
	}

	@Override
	public boolean stopCellEditing() {
		JTextField field = (JTextField) getComponent();
		try {
			int value = Integer.parseInt(field.getText().trim());
			// Both bounds count: with min 1 and max 10, "10" ends editing, while "11" or "1.5"
			// does not.
			if (value >= min && value <= max) return super.stopCellEditing();
		} catch (NumberFormatException e) {
			// not a whole number
		}
		field.setBorder(ERROR);
		Toolkit.getDefaultToolkit().beep();
		return false;
	}
}

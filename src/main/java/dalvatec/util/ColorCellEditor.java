/*
 * Edits a Color table cell through a borderless button. The table takes the button from
 * getTableCellEditorComponent, a click opens the colour chooser, and getCellEditorValue hands back
 * the chosen or kept colour.
 */
package dalvatec.util;

import dalvatec.resource.Localizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Color cell: a click on the cell opens the colour chooser. Cancelling it keeps the
 * colour.
 */
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final long serialVersionUID = 3164573218520364197L;
	private JButton button = new JButton();
	private Color color;
	private Localizer local;

	public ColorCellEditor(Localizer local) {
		this.local = local;
		button.setBorderPainted(false);
		button.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		Color chosen = JColorChooser.showDialog(button,
				local.getBundleStr("settings.ColorSettingsTab.selectColor"), color);
		// showDialog returns null on cancel, so the old colour stays; editing still stops and the
		// cell keeps its value.
		if (chosen != null) color = chosen;
		fireEditingStopped();
	}

	public Object getCellEditorValue() {
		return color;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		// The cell's colour is kept here so that a cancel returns it unchanged and the chooser
		// starts from it.
		color = (Color) value;
		button.setBackground(color);
		return button;
	}
}

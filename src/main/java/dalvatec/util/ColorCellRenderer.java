/*
 * Renders a Color cell by painting one reused opaque label in that colour, with an RGB tooltip.
 */
package dalvatec.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Color cell as a filled area, optionally framed in the table's (selection) background.
 */
public class ColorCellRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = -7207284011722939283L;
	private boolean bordered;

	public ColorCellRenderer(boolean bordered) {
		this.bordered = bordered;
		// Without opacity a JLabel paints no background, so the colour would not show.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Color color = (Color) value;
		setBackground(color);
		if (bordered) {
			// The frame is 2 px top and bottom and 5 px left and right, in the row's background,
			// so the colour looks inset while the selection stays visible.
			setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5,
					isSelected ? table.getSelectionBackground() : table.getBackground()));
		}
		if (color != null) {
			setToolTipText("RGB " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
		} else {
			setToolTipText(null);
		}
		return this;
	}
}

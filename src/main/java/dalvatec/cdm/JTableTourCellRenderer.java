/*
 * Gives the tours table per-column text alignment, and sets the edit background on columns 1, 16
 * and 17, before DefaultTableCellRenderer produces the component. Columns 1 to 5 and 15 to 17 are
 * left aligned, and columns 0 and 6 to 14 are right aligned.
 */
package dalvatec.cdm;

import dalvatec.graphic.UIColors;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Enables cell-wise colored JtableTours
 * @see JTableTours.java
 */

class JTableTourCellRenderer extends DefaultTableCellRenderer
{
	private static final long	 serialVersionUID	= -8515164935552556901L;

	/**
	 * Only alignment and, for three columns, the unselected background are set here; text, font
	 * and selection colours come from the superclass call.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		switch (column)
		{
		case 0:
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 1:
			// setBackground on this renderer stores the unselected colour, which the superclass
			// applies to cells that are not selected.
			setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 2:
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 3:
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 4:
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 5:
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 6:
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 7:
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 8:
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 9:
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 10:
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 11:
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 12:
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 13:
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 14:
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 15:
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 16:
			setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 17:
			setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		}

		// Returns this same renderer instance, configured for the current cell, as
		// DefaultTableCellRenderer always does.
		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	}
}

/*
 * Renders track-point table cells with a per-column background and alignment, highlighting values
 * that reach the tour's maxima. For each cell it parses the cell text and compares it with the
 * held Tour's maximum altitude, rise, speed, power, cadence or temperature, or sorts pulse into
 * three bands. The DefaultTableCellRenderer superclass then fills in the text and selection state.
 * One renderer component is reused for every cell, so each handled column sets its own background
 * and alignment before delegating.
 */
package dalvatec.cdm;

import dalvatec.graphic.UIColors;
import dalvatec.tour.Tour;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Enables cell-wise colored JtableTP
 * @see JTableTrackPoints.java
 */
class JTableTPCellRenderer extends DefaultTableCellRenderer
{
	private static final long	 serialVersionUID = 3489916086168458133L;
	/**
	 * Read on every render call for the comparisons, so it must be non-null and refer to the tour
	 * whose points are shown.
	 */
	Tour tour;

	/**
	 * Constructor, gets reference to tour to evaluate
	 * @param tour
	 *            current tour
	 */
	JTableTPCellRenderer(Tour tour)
	{
		this.tour = tour;
	}

	/**
	 * Chooses the colour for the column, then delegates; columns with no case change nothing here.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		int intVal = 0;
		float floatVal = 0f;

		switch (column)
		{
		case 0:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 1:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 2:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 3:
			// Integer.parseInt throws NumberFormatException on text such as "12.5" or an empty
			// string; only columns 4 and 6 catch parse failures.
			intVal = Integer.parseInt(value.toString());
			if (intVal >= tour.getAltMax()) setBackground(UIColors.ColorGold);
			else setBackground(UIColors.ColorEdit);

			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 4:
			try
			{
				// Adding 0.05 lets values that would round up reach the maximum: with a rise
				// maximum of 8.0, "7.96" becomes 8.01 and is highlighted, while "7.94" becomes
				// 7.99 and is not.
				floatVal = Float.parseFloat(value.toString()) + 0.05f; // round up
			} catch (NumberFormatException e)
			{
				// Unparsable text counts as 0, so it is highlighted only when the maximum is 0 or
				// less.
				floatVal = 0;
			}
			if (floatVal >= tour.getRiseMax()) setBackground(UIColors.ColorGold);
			else setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 5:
			intVal = Integer.parseInt(value.toString());
			// Three bands against the tour's pulse bounds: with min 120 and max 160, 119 is low,
			// 120 to 159 is mid, and 160 or more is high.
			if (intVal < tour.getBikerPulseMin()) setBackground(UIColors.ColorBackgroundLow);
			else if (intVal >= tour.getBikerPulseMin()
					& intVal < tour.getBikerPulseMax()) setBackground(UIColors.ColorBackgroundMid);
			else if (intVal >= tour.getBikerPulseMax()) setBackground(UIColors.ColorBackgroundHigh);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 6:
			try
			{
				floatVal = Float.parseFloat(value.toString());
			} catch (NumberFormatException e)
			{
				floatVal = 0;
			}
			if (floatVal >= tour.getSpeedMax()) setBackground(UIColors.ColorGold);
			else setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 7:
			intVal = Integer.parseInt(value.toString());
			if (intVal >= tour.getPowerMax()) setBackground(UIColors.ColorGold);
			else setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 8:
			intVal = Integer.parseInt(value.toString());
			// A cadence of 0 is never highlighted, even when the maximum is 0.
			if (intVal >= tour.getCadenceMax() && intVal != 0)
				setBackground(UIColors.ColorGold);
			else setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 9:
			intVal = Integer.parseInt(value.toString());
			// As with cadence, a temperature of 0 is never highlighted; both operands of & are
			// plain comparisons, so it acts like &&.
			if (intVal >= tour.getTempMax() & intVal != 0)
				setBackground(UIColors.ColorGold);
			else setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 10:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 11:
			setBackground(SystemColor.control);
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		case 12:
			setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case 13:
			setBackground(UIColors.ColorEdit);
			setHorizontalAlignment(SwingConstants.LEFT);
			break;
		}

		// DefaultTableCellRenderer.setBackground stores the unselected colour; the super call
		// applies it, or the table's selection colour when isSelected is true.
		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	}
}

/*
 * Track-point table that shows the localized "toolTipEdit" text as the cell tooltip on model
 * columns 3, 12 and 13. Its header tooltips come from the semicolon-separated
 * "tourDataSetTableHeader" string. The constructor stores the Localizer and loads these header
 * texts, and both tooltip methods rely on them.
 */
package dalvatec.cdm;

import dalvatec.resource.Localizer;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * JtableTrackPoints: * <li>Provides tooltips for table cells <li>Provides
 * tooltips for table column headers
 */
public class JTableTrackPoints extends JTable
{
	private static final long	 serialVersionUID	= 8158719362313713480L;
	/**
	 * Static, so the most recently constructed table's Localizer serves every instance.
	 */
	private static Localizer local;
	private String[]		 colToolTip;

	/**
	 * Constructor, creates tootip data
	 */
	public JTableTrackPoints(Localizer local)
	{
		super();
		this.local = local;

		// load column header tooltips
		colToolTip = local.getBundleStr("tourDataSetTableHeader").split(";");
	}

	// Implement table cell tooltips
	@Override
	public String getToolTipText(MouseEvent e)
	{
		String tip = null;
		Point p = e.getPoint();
		// The row result is discarded; only the column decides the tooltip.
		rowAtPoint(p);
		int colIndex = columnAtPoint(p);
		// Model index, so a column keeps its tooltip after being dragged elsewhere.
		int realColumnIndex = convertColumnIndexToModel(colIndex);

		switch (realColumnIndex)
		{
		case 3:
			tip = local.getBundleStr("toolTipEdit");
			break;
		case 12:
			tip = local.getBundleStr("toolTipEdit");
			break;
		case 13:
			tip = local.getBundleStr("toolTipEdit");
			break;
		}
		return tip;
	}

	// Implement table header tooltips
	@Override
	protected JTableHeader createDefaultTableHeader()
	{
		return new JTableHeader(columnModel)
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			public String getToolTipText(MouseEvent e)
			{
				java.awt.Point p = e.getPoint();
				int index = columnModel.getColumnIndexAtX(p.x);
				int realIndex = columnModel.getColumn(index).getModelIndex();
				// Text up to the last colon of the model column's entry, wrapped in HTML; an entry
				// with no colon makes substring throw.
				return ("<html><body>" + colToolTip[realIndex].substring(0,
						colToolTip[realIndex].lastIndexOf(":")) + "</body></html>");
			}
		};
	}
}

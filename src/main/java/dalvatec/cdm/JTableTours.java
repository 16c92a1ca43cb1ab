/*
 * Tours table that supplies its own tooltips. Cell tooltips come from a localized template filled
 * with data from the Tour object kept in the model. Header tooltips come from a
 * semicolon-separated localized string with one entry per model column. The constructor must run
 * first, because it stores the Localizer and loads colToolTip, which both tooltip methods read.
 */
package dalvatec.cdm;

import dalvatec.resource.Localizer;
import dalvatec.tour.Tour;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.regex.Matcher;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * JtableTours: * <li>Provides tooltips for table cells <li>Provides tooltips
 * for table column headers
 */
public class JTableTours extends JTable
{
	private static final long	 serialVersionUID	= 4290563008885769501L;
	/**
	 * Static, so each new table replaces the Localizer that every instance uses.
	 */
	private static Localizer	 local;
	/**
	 * Header tooltip texts indexed by model column; each entry must contain a colon, because the
	 * header tooltip cuts the text at the last one.
	 */
	private String[]		     colToolTip;

	/**
	 * One fraction digit for the average speed in the cell tooltip, so 23.46 is shown as 23.5,
	 * with the default locale's separator.
	 */
	private NumberFormat nf = NumberFormat.getNumberInstance();

	/**
	 * Constructor, creates tootip data
	 * @param local
	 *            Localizer instance
	 */
	public JTableTours(Localizer local)
	{
		super();
		this.local = local;

		// load column header tooltips
		colToolTip = local.getBundleStr("tourTableHeader").split(";");

		nf.setMaximumFractionDigits(1);
	}

	// Implement table cell tooltips
	@Override
	public String getToolTipText(MouseEvent e)
	{
		String tip = null;
		Point p = e.getPoint();
		int rowIndex = rowAtPoint(p);
		int colIndex = columnAtPoint(p);
		// Tooltips are keyed by model column, so they follow their data when the user drags
		// columns into a new order.
		int realColumnIndex = convertColumnIndexToModel(colIndex);

		switch (realColumnIndex)
		{
		case 0:
			JTableTours tabTours = (JTableTours) e.getComponent();
			// Reads the Tour from the model's COL_TOUR column of the same row; each replaceFirst
			// fills one @-placeholder in the template.
			Tour tour = (Tour) tabTours.getModel().getValueAt(rowIndex, DataManager.COL_TOUR);
			tip = local.getBundleStr("toolTipTour");
			// quoteReplacement keeps a '$' or '\' in a name or key from being read as a regex
			// group reference.
			tip = tip.replaceFirst("@Name", Matcher.quoteReplacement(tour.getName()));
			tip = tip.replaceFirst("@Key", Matcher.quoteReplacement(tour.getKey()));
			tip = tip.replaceFirst("@Speed", nf.format(tour.getSpeedAvg()));
			tip = tip.replaceFirst("@Power", String.valueOf(tour.getPowerAvg()));
			tip = tip.replaceFirst("@Interval",
					String.valueOf(tour.getInterval()));
			break;
		case 1:
			tip = local.getBundleStr("toolTipEdit");
			break;
		case 16:
			tip = local.getBundleStr("toolTipEdit");
			break;
		case 17:
			tip = local.getBundleStr("toolTipEdit");
			break;
		}
		// Null for any other column, so Swing shows no tooltip there.
		return tip;
	}

	// Implement table header tooltips
	@Override
	protected JTableHeader createDefaultTableHeader()
	{
		return new JTableHeader(columnModel)
		{
			private static final long	serialVersionUID	= 5744676106344385435L;

			@Override
			public String getToolTipText(MouseEvent e)
			{
				java.awt.Point p = e.getPoint();
				int index = columnModel.getColumnIndexAtX(p.x);
				int realIndex = columnModel.getColumn(index).getModelIndex();
				// Shows the entry's text before its last colon, wrapped in HTML; an entry without
				// a colon makes lastIndexOf return -1 and substring throw.
				return ("<html><body>" + colToolTip[realIndex].substring(0,
						colToolTip[realIndex].lastIndexOf(":")) + "</body></html>");
			}
		};
	}
}

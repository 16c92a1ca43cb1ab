package dalvatec.ui;

import java.util.ArrayList;

import org.jfree.data.general.Series;

/**
 * A series whose items carry two x values (e.g. time and distance) and one y value.
 */
public class X2YSeries extends Series {

	private static final long serialVersionUID = 2315764628337590117L;

	private ArrayList<double[]> items = new ArrayList<double[]>();
	private boolean autoSort;

	/**
	 * @param key series key
	 * @param autoSort keep the items sorted by x1
	 */
	public X2YSeries(Comparable<?> key, boolean autoSort) {
		super(key);
		this.autoSort = autoSort;
	}

	public void add(double x1, double x2, double y) {
		int pos = items.size();
		while (autoSort && pos > 0 && items.get(pos - 1)[0] > x1) {
			pos--;
		}
		items.add(pos, new double[] { x1, x2, y });
		fireSeriesChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public double getX1(int item) {
		return items.get(item)[0];
	}

	public double getX2(int item) {
		return items.get(item)[1];
	}

	public double getY(int item) {
		return items.get(item)[2];
	}
}

package dalvatec.ui;

import org.jfree.data.xy.AbstractXYDataset;

/**
 * XY view of one X2YSeries: x is x1 or x2 as chosen by setUseX1, shifted by a translation.
 */
public class X2YDataset extends AbstractXYDataset {

	private static final long serialVersionUID = -4521667803287426135L;

	private X2YSeries series;
	private boolean useX1 = false;
	private double translate = 0.0;

	public X2YDataset(X2YSeries series) {
		this.series = series;
	}

	public void setUseX1(boolean useX1) {
		this.useX1 = useX1;
		fireDatasetChanged();
	}

	public void setTranslate(double translate) {
		this.translate = translate;
		fireDatasetChanged();
	}

	@Override
	public int getSeriesCount() {
		return 1;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Comparable getSeriesKey(int s) {
		return series.getKey();
	}

	@Override
	public int getItemCount(int s) {
		return series.getItemCount();
	}

	@Override
	public Number getX(int s, int item) {
		return (useX1 ? series.getX1(item) : series.getX2(item)) + translate;
	}

	@Override
	public Number getY(int s, int item) {
		return series.getY(item);
	}

	/**
	 * x2 at the given x1, interpolated between the neighbouring items.
	 */
	public double x1ToX2(int s, double x1) {
		return convert(x1, true);
	}

	/**
	 * x1 at the given x2, interpolated between the neighbouring items.
	 */
	public double x2ToX1(int s, double x2) {
		return convert(x2, false);
	}

	private double convert(double v, boolean fromX1) {
		int n = series.getItemCount();
		if (n == 0) {
			return 0.0;
		}
		for (int i = 1; i < n; i++) {
			double a = fromX1 ? series.getX1(i) : series.getX2(i);
			if (a >= v) {
				double a0 = fromX1 ? series.getX1(i - 1) : series.getX2(i - 1);
				double b0 = fromX1 ? series.getX2(i - 1) : series.getX1(i - 1);
				double b = fromX1 ? series.getX2(i) : series.getX1(i);
				return a == a0 ? b0 : b0 + (b - b0) * (v - a0) / (a - a0);
			}
		}
		return fromX1 ? series.getX2(n - 1) : series.getX1(n - 1);
	}
}

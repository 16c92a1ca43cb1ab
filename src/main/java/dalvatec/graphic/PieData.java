package dalvatec.graphic;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/** Describes the data for a pie chart.
 *  <p>
 */
public class PieData {
  private double degree;
  private double value;
  private Color color;

  /** Constructor.
   * @param v - value
   * @param c - color
  */
  public PieData (double v, Color c) {
    value = v;
    color = c;
    degree = 0.0;
  }

  protected void setDegree (double d) {
    degree = d;
  }

  public double getDegree() {
    return degree;
  }

  public double getValue() {
    return value;
  }

  public Color getColor () {
    return color;
  }

   /** Calculates the value in degree of the value in percantage of the sum.
    *@param data raw data
   */
  public static void calc (Vector <PieData> data) {
    double sum = 0;
    for (Enumeration<PieData> l = data.elements(); l.hasMoreElements();) {
      PieData pd = l.nextElement();
      sum += pd.getValue();
    }
    // An empty or all-zero vector would divide by zero, so the degrees keep their previous values
    // (0 for new entries).
    if (sum == 0.0) return;
    for (int i = 0; i < data.size(); i++) {
      PieData pd = data.elementAt(i);
      // The *100 and /100 cancel, so the degree is 360 * value / sum. For example, values 1 and 3
      // give 90 and 270.
      data.elementAt(i).setDegree(360 * pd.getValue() * 100.0 / sum / 100.0);
    }
  }
}

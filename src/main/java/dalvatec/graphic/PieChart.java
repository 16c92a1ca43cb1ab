package dalvatec.graphic;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

/** Describes a graphical display of relative values
 *  <p>
 *
 *  @see PieData
 */
public class PieChart extends JPanel {
  /** Implements serializable  */
  private static final long serialVersionUID = -7658180244018024809L;
  /** The data to chart */
  private Vector <PieData> data;
  /** The diameter of the chart */
  private int diam = 150;
  /** The offset for drawing */
  private int offs = 2;
  /* The location offset */
  private int locOffset = 20;

  /**
   * Constructor.
   * @param d - the data chart vector
   */
  public PieChart (Vector <PieData> d) {
    this(d, 150);
  }

  /**
   * Constructor.
   * @param d - the data chart vector
   * @param diameter - a diameter of the chart
   */
  public PieChart (Vector <PieData> d, int diameter) {
    data = d;
    diam = diameter;
    // This writes the degrees into the PieData objects of the passed vector itself, so the
    // caller's entries change too.
    PieData.calc(data);
    // The panel is twice the diameter so the centred disk and its shadow fit with a margin.
    setSize(diam * 2, diam * 2);
    setLocation(diam + locOffset, diam + locOffset);
  }

  /**
   * Paints the chart.
   *
   */
  @Override
  public void paint (Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    Arc2D pieArc = new Arc2D.Float(Arc2D.PIE);
    g2.setRenderingHint(
      RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);
    Rectangle rec = getBounds();

    // This centres the disk in the bounds. For example, width 300 and diam 150 give x = 150 - 75 =
    // 75.
    int x = (rec.width / 2) - (diam / 2),
        y = (rec.height / 2) - (diam / 2);

    g2.setColor(Color.gray);
    pieArc.setAngleStart(0);
    pieArc.setAngleExtent(360);
    // The full gray disk, shifted by offs pixels, is painted first as a shadow. The slices then
    // cover all of it except the shifted edge.
    pieArc.setFrame(x + offs, y + offs, diam, diam);
    g2.fill(pieArc);

    double oldvalue = 0;
    PieData pd;
    pieArc.setFrame(x, y, diam, diam);
    for (Enumeration <PieData> l = data.elements(); l.hasMoreElements();) {
      pd = l.nextElement();
      // Each slice starts where the previous one ended, counterclockwise from 0 degrees. The
      // slices close the circle only if calc saw a nonzero sum.
      pieArc.setAngleStart(oldvalue);
      pieArc.setAngleExtent(pd.getDegree());
      oldvalue += pd.getDegree();
      g2.setColor(pd.getColor());
      g2.fill(pieArc);
    }
  }

  /**
   * Sets the chart data.
   * @param data - the new data chart entries
   */
  public void setData(Vector<PieData> data) {
    // This only recomputes the degrees; the caller must repaint to show the new data.
    this.data = data;
    PieData.calc(this.data);
  }

  /**
   * Returns the data chart vector.
   * @return the data chart vector
   */
  public Vector<PieData> getData() {
    return data;
  }
}

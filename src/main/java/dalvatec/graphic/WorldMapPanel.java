/*
 * Shows a map image with a fixed round trip through ten cities and animates how far along that
 * loop a distance has come. A Swing Timer raises the shown kilometre value by a fixed step toward
 * the value set through setKmActual and asks the inner map label to repaint. Each repaint first
 * walks the route to draw white legs and names and to total the loop length, then walks it again
 * to draw red covered legs, reached cities, a progress bar and a cursor.
 */
package dalvatec.graphic;

import dalvatec.gps.GeoUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class WorldMapPanel extends JPanel {
  /** Implements serializable */
  private static final long serialVersionUID = -18080184020504809L;
  /**
   * Inner label that draws the image and the overlay; it reads this panel's cities, bullets,
   * labels and kmToGo.
   */
  private IconMapPanel map;
  /**
   * bullet1 marks reached cities and the cursor, bullet2 marks every city in the base pass; when
   * either is null, filled circles are drawn instead.
   */
  private ImageIcon bullet1, bullet2;
  private String label1, label2;
  /**
   * Order matters: legs join consecutive entries and the last entry joins back to the first.
   */
  private Vector <City> cities = new Vector <City>();
  private final int CircumrefOfEarth = 40000;
  /**
   * Replaced with the computed loop length on every repaint before it is read, so this start value
   * is never used for drawing.
   */
  private int kmToGo = 75000;
  private int kmActual = 0;
  private int kmActualScreen = 0;
  private Font font = new Font("Arial", Font.BOLD, 12);
  private ActionListener alarmListener;
  private Timer alarmTimer;
  private final int TimerValue = 12; // ms
  private final int StepInKm = 1000;

  /**
   * Constructor.
   * @param argMap
   * @param argBullet1
   * @param argBullet2
   * @param argLabel1
   * @param argLabel2
   */
  public WorldMapPanel (ImageIcon argMap,
                        ImageIcon argBullet1,
                        ImageIcon argBullet2,
                        String argLabel1,
                        String argLabel2) {
    super();
    bullet1 = argBullet1;
    bullet2 = argBullet2;
    label1 = argLabel1;
    label2 = argLabel2;
    cities.addElement(new City("Berlin", 324, 198, 0, 12));
    cities.addElement(new City("Paris", 308, 208, 0, 12));
    cities.addElement(new City("Lissabon", 290, 230, 0, 12));
    cities.addElement(new City("New York", 180, 225, 0, -5));
    cities.addElement(new City("Los Angeles", 100, 235, -40, -8));
    cities.addElement(new City("Rio de Janeiro", 230, 340, 0, - 3));
    cities.addElement(new City("Kapstadt", 336, 362, 0, -4));
    cities.addElement(new City("Sydney", 555, 364, -20, 12));
    cities.addElement(new City("Shanghai", 506, 245, 0, 0));
    cities.addElement(new City("Moskau", 370, 185, 0, -4));

    alarmListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        // The timer is stopped on each tick and restarted only while the shown value is below
        // kmActual, so it runs until it catches up and then stays stopped.
        alarmTimer.stop();
        // Example: at 74500 with a target of 75000 the step gives 75500, which is clamped to 75000
        // so the last frame lands exactly on the target.
        if ((kmActualScreen = kmActualScreen + StepInKm) > kmActual) {
          kmActualScreen = kmActual;
        }

        map.setActualValue(kmActualScreen);
        map.repaint();
        if (kmActualScreen < kmActual) {
          alarmTimer.start();
        }
      }
    };

    map = new IconMapPanel (argMap);
    alarmTimer = new Timer(TimerValue, alarmListener);
    alarmTimer.start();
    add(map);
    setSize(600, 420);
  }

  /**
   * Implements a city structure
   *
   */
  class City {
    private int x, y, xoffs, yoffs;
    private String name;

    /**
     * x and y are pixel positions on the map image; the offsets move only the name label relative
     * to that point.
     */
    public City(String argName, int argX, int argY, int argXoffs, int argYoffs) {
      name = argName;
      x = argX;
      y = argY;
      xoffs = argXoffs;
      yoffs = argYoffs;
    }

    public int getXoffs() {
      return xoffs;
    }

    public void setXoffs(int xoffs) {
      this.xoffs = xoffs;
    }

    public int getYoffs() {
      return yoffs;
    }

    public void setYoffs(int yoffs) {
      this.yoffs = yoffs;
    }

    public int getX() {
      return x;
    }

    public void setX(int x) {
      this.x = x;
    }

    public int getY() {
      return y;
    }

    public void setY(int y) {
      this.y = y;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }
  }

  /**
   * Implements the map
   *
   */
  class IconMapPanel extends JLabel {
    /** Implements serializable */
    private static final long serialVersionUID = 3702010167733067690L;
    private int actualValue = 0;

    public IconMapPanel (ImageIcon argIcon) {
      super(argIcon);
    }

    public void setActualValue(int value) {
      actualValue = value;
    }

    @Override
    protected void paintComponent (Graphics g) {
      super.paintComponent(g);

      Graphics2D g2 = (Graphics2D)g;
      Rectangle rec = getBounds();

      // The base pass draws white legs, names and white bullets and returns the loop length in km,
      // which sets the scale of the bar and the right-hand total.
      kmToGo = (int)drawCities(g2, rec.width, 0, false);

      g2.setColor(Color.lightGray);
      g2.fill3DRect(0, 0, rec.width, 10, true);
      // Multiplied and divided in int arithmetic, so the fraction is truncated before widening;
      // for example 20000 km on a 600 px wide label with a 60000 km loop gives 200 px.
      double actualSize = (actualValue * rec.width) / kmToGo;
      if (actualSize > rec.width) actualSize = rec.width;
      g2.setColor(Color.gray);
      g2.fill3DRect(0, 0, (int)actualSize, 10, true);
      drawCities(g2, rec.width, actualValue, true);
      g2.setColor(Color.black);
      g2.drawString(label1, 15, 25);
      g2.drawString(label2, rec.width - 110, 25);
      g2.drawString(String.valueOf(actualValue) + " km", 15, 40);
      g2.drawString(String.valueOf(kmToGo) + " km", rec.width - 110, 40);
    }

    /**
     * Paints the cities and relation lines.
     * @param g2
     * @param screenWidth
     * @param actualkm
     * @param userMode - true: user is running, false: calculation only of the cities
     * @return - total distance
     */
    private double drawCities (Graphics2D g2, double screenWidth, double actualkm, boolean userMode) {
      // Walks the cities in order, adding each leg's pixel length converted to km by
      // GeoUtils.getKmValue with the label width and the circumference constant. In progress mode
      // it stops at the first leg whose running total passes actualkm and draws only the covered
      // part of it.
      double distance = 0.0;
      float lineWidth = 1;
      int oldX = -1, oldY = -1, startX = -1, startY = -1;

      Font oldFont = g2.getFont();
      g2.setFont(font);

      if (userMode) lineWidth = 2;

      int loopCount = 0;

      Stroke oldStyle = g2.getStroke();
      BasicStroke stroke = new BasicStroke(lineWidth,  BasicStroke.CAP_ROUND,  BasicStroke.JOIN_ROUND);
      g2.setRenderingHint(
          RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);

      g2.setStroke(stroke);

      Point finalPoint = new Point(0, 0);

      // Draws the lines
      for (City city : cities) {
        if (userMode == false) {
          // Draws the shadowed name
          g2.setColor(Color.black);
          g2.drawString(city.getName(), city.getX() + 5 + city.getXoffs(), city.getY() + 3 + city.getYoffs());
          g2.setColor(Color.white);
          g2.drawString(city.getName(), city.getX() + 4 +city.getXoffs(), city.getY() + 2 +city.getYoffs());
        } else {
          loopCount++;
        }

        // oldX starts at -1, so the first city only records the start point; this relies on every
        // city having an x above zero.
        if (oldX > 0) {
          Point from = new Point(oldX, oldY);
          Point to = new Point(city.getX(), city.getY());
          double actWay = GeoUtils.getKmValue(
            GeoUtils.getDistanceGeom(oldX, oldY, city.getX(), city.getY()),
            screenWidth,
            CircumrefOfEarth);
          distance += actWay;

          if (userMode == false) {
            g2.setColor(Color.white);
          } else {
            g2.setColor(Color.red);
            // The leg overshoots actualkm, so the line is cut at the km covered within this leg;
            // for example a 2000 km leg ending the total at 5000 with actualkm 4200 ends 1200 km
            // along the leg, and that point becomes the cursor.
            if (distance > actualkm) {
              // Calculates the new actual point on the line
              to = GeoUtils.getNewCoordinates(from, to,
                actWay - (distance - actualkm),
                screenWidth,
                CircumrefOfEarth);

              finalPoint = new Point(to.x, to.y);
            }
          }

          // Draws the line
          g2.drawLine(from.x, from.y, to.x, to.y);

          // Stops after the partial leg so later legs and the closing leg stay undrawn.
          if (userMode == true && distance > actualkm) break;
        }
        else {
          startX = city.getX();
          startY = city.getY();
        }

        oldX = city.getX();
        oldY = city.getY();
      }

      // Closing leg from the last city back to the first: always drawn in the base pass, but in
      // progress mode only if every earlier leg was fully covered.
      if (startX > 0 && (userMode == false || distance <= actualkm)) {
        Point from = new Point(oldX, oldY);
        Point to = new Point(startX, startY);

        double actWay = GeoUtils.getKmValue(
          GeoUtils.getDistanceGeom(oldX, oldY, startX, startY),
          screenWidth,
          CircumrefOfEarth);

        distance += actWay;

        if (userMode == false) {
          g2.setColor(Color.white);
        } else {
          g2.setColor(Color.red);
          if (distance > actualkm) {
            to = GeoUtils.getNewCoordinates(from, to,
              actWay - (distance - actualkm),
              screenWidth,
              CircumrefOfEarth);
            finalPoint = new Point(to.x, to.y);
          }
        }
        g2.drawLine(from.x, from.y, to.x, to.y);
      }

      // Draws the bullets
      for (City city : cities) {
        if (userMode == false) {
          if (bullet2 != null) {
            g2.drawImage(
              bullet2.getImage(),
              city.getX() - bullet2.getIconWidth() / 2,
              city.getY() - bullet2.getIconHeight() / 2,
              bullet2.getIconWidth(),
              bullet2.getIconHeight(),
              this);
          } else {
            g2.setColor(Color.white);
            g2.fillArc(city.getX() - 3, city.getY() -3, 7, 7, 0, 360);
          }
        } else {
          // Decrementing first means bullets go only on the cities before the one where the walk
          // stopped; after a full walk of ten cities the first nine get one.
          --loopCount;
          if (loopCount <= 0) break;

          if (bullet1 != null) {
            g2.drawImage(
              bullet1.getImage(),
              city.getX() - bullet1.getIconWidth() / 2,
              city.getY() - bullet1.getIconHeight() / 2,
              bullet1.getIconWidth(),
              bullet1.getIconHeight(),
              this);
          } else {
            g2.setColor(Color.red);
            g2.fillArc(city.getX() - 5, city.getY() -5, 9, 9, 0, 360);
          }
        }
      }

      // finalPoint stays at 0,0 unless a partial leg was computed, so the cursor appears only
      // mid-leg and only when bullet1 is set.
      if (userMode == true && finalPoint.getX() != 0.0 && bullet1 != null) {
        // Draws the user cursor on the route
        g2.drawImage(
          bullet1.getImage(),
          finalPoint.x - bullet1.getIconWidth() / 2,
          finalPoint.y - bullet1.getIconHeight() / 2,
          bullet1.getIconWidth(),
          bullet1.getIconHeight(),
          this);
      }


      // Stroke and font are restored for the caller; the antialiasing hint set above stays on.
      g2.setStroke(oldStyle);
      g2.setFont(oldFont);
      return distance;
    }
  }

  /**
   * Returns the actual kms to be displayed.
   * @return kms
   */
  public int getKmActual() {
    return kmActual;
  }

  /**
   * Sets the actual value to be displayed.
   * @param kmActual - the kms to be displayed
   */
  public void setKmActual(int kmActual) {
    // The timer callback reads this as the target that the shown value moves toward.
    this.kmActual = kmActual;
  }
}

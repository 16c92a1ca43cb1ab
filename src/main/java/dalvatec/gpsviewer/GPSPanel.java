package dalvatec.gpsviewer;

import dalvatec.gps.GeoUtils;
import dalvatec.gps.Track;
import dalvatec.resource.Localizer;
import dalvatec.tour.TrackPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * GPSPanel class
 * 
 */
public class GPSPanel extends JPanel implements Printable 
{
  //-----------------------------------------------------------------------------------------
  // Constants
  //-----------------------------------------------------------------------------------------
  private static final long serialVersionUID = 3052144107877566950L;
  
  //-----------------------------------------------------------------------------------------
  // Attributes
  //-----------------------------------------------------------------------------------------
  private double XYdiff;
  /**
   * Bounds are in scaled units: signed latitude times LAT_FACTOR and signed longitude times
   * LON_FACTOR.
   */
  private double pointMinY, pointMaxY;
  private double pointMinX, pointMaxX;
  /**
   * Margins as fractions of width and height, set by init.
   */
  private double xfac, yfac;
  private double dst = 0;
  private double hm = 0;
  private int width, height;

  final int fontsize = 12;
  /**
   * Mode flags for paintTracks. PRINT selects a gray background and PAINT a gradient.
   */
  final int PRINT = 0, PAINT = 1;
  final int LAT_FACTOR = 180000;
  final int LON_FACTOR = 100000;

  // language object
  private static Localizer local;

  // calling window for MessageBoxes
  private Component parent;

  private Track track = null;
  private Track waypoints = new Track();
  private Vector<TrackPoint> pictures;
  private boolean showWayPts = true;
  private ImageIcon photosym;
  private TrackPoint highlight = null;

  /*-------------------------------------------------------+
   | GPSPanel                                              |
   | Constructor for the drawing canvas                    |
   +-------------------------------------------------------*/
  public GPSPanel (Component p, ImageIcon sym, Localizer local) 
  {
    // The field is static, so every panel uses the Localizer of the most recently constructed one.
    this.local = local;
    photosym = sym;
    parent = p;
    pictures = new Vector<TrackPoint>();
    init(null);
  }

  /*-------------------------------------------------------+
   | GPSPanel                                              |
   | Constructor for the drawing canvas                    |
   +-------------------------------------------------------*/
  public GPSPanel (String name, Component p, ImageIcon sym, Localizer local, Track argTrack) 
  {
    this.local = local;
    photosym = sym;
    parent = p;
    pictures = new Vector<TrackPoint>();
    track = argTrack;
    init(track);
  }

  /*-------------------------------------------------------+
   | GPSPanel                                              |
   | Constructor for the drawing canvas                    |
   +-------------------------------------------------------*/
  public GPSPanel (String name, Component p, ImageIcon sym, Localizer local, Track argTrack, Track argTp) 
  {
    this.local = local;
    photosym = sym;
    parent = p;
    pictures = new Vector<TrackPoint>();
    track = argTrack;
    waypoints = argTp;

    init(track);
  }

  /*-------------------------------------------------------+
   | GPSPanel                                              |
   | Initialization of the panel                           |
   +-------------------------------------------------------*/
  public void init (Track t) 
  {
    // check if track is available
    track = t;
    // With fewer than two points the bounds and factors of the previous track are kept, and
    // paintTracks draws only the background.
    if (track == null || track.size() < 2)
      return;

    // Maxima start at the lowest and minima at the highest double, so the first point replaces
    // both.
    pointMaxY = -Double.MAX_VALUE;
    pointMinY = Double.MAX_VALUE;
    pointMaxX = -Double.MAX_VALUE;
    pointMinX = Double.MAX_VALUE;

    // Search minimum and maximum of array
    for (int i = 0 ; i < track.size() ; i++) 
    {
      // Bounds are taken on signed scaled values, and getX and getY use the same signed values, so
      // the bounds and the mapping agree.
      double lat = track.getTrackPt(i).getLat() * LAT_FACTOR;
      double lon = track.getTrackPt(i).getLon() * LON_FACTOR;

      if (lon > pointMaxX)
        pointMaxX = lon;
      if (lon < pointMinX)
        pointMinX = lon;
      if (lat > pointMaxY)
        pointMaxY = lat;
      if (lat < pointMinY)
        pointMinY = lat;
    }

    // Correct X / Y ratio, so that Y only (is corrected by 10 Percent)
    double Xdiff, Ydiff, diff, diffproz;
    Xdiff = pointMaxX - pointMinX;
    Ydiff = pointMaxY - pointMinY;
    // Example: Xdiff 1000 and Ydiff 600 give diff 400 and XYdiff 1200. Then diffproz is 33.3, so
    // xfac stays 0.1 and yfac becomes 0.1 + 0.167 = 0.267, moving the narrower axis toward the
    // centre.
    diff = Math.max(Xdiff, Ydiff) - Math.min(Xdiff, Ydiff);
    XYdiff = Math.max(Xdiff, Ydiff);
    // Both axes are divided by this one span, so the aspect ratio is kept. The extra 20% means the
    // track fills at most 1/1.2, about 83%, of each axis beyond the margin.
    XYdiff = XYdiff + 0.2 * XYdiff;

    // Calculate ratio, at least 10%
    diffproz = diff * 100 / XYdiff;
    // The floor of 10 gives the narrower axis a margin factor of at least 0.15.
    if (diffproz < 10)
      diffproz = 10;

    if (Xdiff > Ydiff) 
    {
      xfac = 0.100;
      yfac = 0.100 + (diffproz / 2) / 100;
    }
    else 
    {
      yfac = 0.100;
      xfac = 0.100 + (diffproz / 2) / 100;
    }

    repaint();
  }

  /*-------------------------------------------------------+
   | highlight                                             |
   | Highlight a specific trackpoint                       |
   +-------------------------------------------------------*/
  public void highlight (TrackPoint tp) 
  {
    highlight = tp;
    repaint();
  }

  /*-------------------------------------------------------+
   | paint                                                 |
   | Draw a GPS track on a canvas                          |
   +-------------------------------------------------------*/
  public void paint (Graphics g) 
  {
    Dimension frameSize = this.getSize();
    Graphics2D g2 = (Graphics2D) g;

    paintTracks(frameSize.width, frameSize.height, g2, PAINT);
  }

  /*-------------------------------------------------------+
   | print                                                 |
   | Print a GPS track                                     |
   +-------------------------------------------------------*/
  public int print (Graphics g, PageFormat pf, int pi) throws PrinterException 
  {
    // The print height is the panel height plus 100.
    int HOFFS = 100;

    // Only page index 0 exists.
    if (pi >= 1) 
    {
      return Printable.NO_SUCH_PAGE;
    }

    Graphics2D g2d = (Graphics2D) g;
    Dimension d = getSize();

    // The origin moves to the page centre, is scaled down if needed, then moves back by half the
    // drawing size, so the drawing ends up centred. A 600x400 panel on a 700x500 area gives
    // min(1.17, 1.0) = 1.0 and prints at full size; an 800x400 panel gives 0.875. Scale is never
    // raised above 1.
    g2d.translate(pf.getImageableX(), pf.getImageableY());
    g2d.translate(pf.getImageableWidth() / 2.0, pf.getImageableHeight() / 2.0);

    // scale so the whole drawing fits on the page
    double scale = Math.min(pf.getImageableWidth() / d.width, pf.getImageableHeight() / (d.height + HOFFS));

    if (scale < 1.0) 
    {
      g2d.scale(scale, scale);
    }

    g2d.translate(-d.width / 2.0, -(d.height + HOFFS) / 2.0);

    paintTracks(d.width, d.height + HOFFS, g2d, PRINT);

    return Printable.PAGE_EXISTS;
  }

  /*-------------------------------------------------------+
   | paintTracks                                           |
   | Paint tracks (for both printing and drawing)          |
   +-------------------------------------------------------*/
  public void paintTracks (int w, int h, Graphics2D g2, int mode) 
  {
    // anti aliasing
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    if (mode == PAINT) 
    {
      // In PAINT mode the gradient runs from dark green at the top to light green at height h.
      // Print mode uses plain light gray.
      Paint gp = new GradientPaint((float) 0, (float) 0, new Color(20, 100, 20), (float) 0, h, new Color(160, 230, 116));
      g2.setPaint(gp);
    }
    else 
    {
      g2.setColor(Color.lightGray);
    }

    // getX and getY read the width and height stored here. getUserPtX and getUserPtY therefore
    // reflect the last paint or print size.
    width = w;
    height = h;

    g2.fillRect(0, 0, width, height);

    if (track == null || track.size() < 2)
      return;

    // Totals are rebuilt on every paint, so getDst and getHm return 0 until a paint with at least
    // two points. Climb counts only rises: altitudes 100, 120, 110, 130 give 40.
    dst = 0;
    hm = 0;
    // Lines are drawn first, so dots, route points, pictures, start marker and highlight land on
    // top of them, in that order.
    for (int i = 1 ; i < track.size() ; i++) 
    {
      drawLine(g2, track.getTrackPt(i - 1), track.getTrackPt(i));
      dst = dst + GeoUtils.getDist(track.getTrackPt(i - 1), track.getTrackPt(i));

      // calculate and set elevation up
      if (track.getTrackPt(i).getAlt() > track.getTrackPt(i - 1).getAlt()) 
      {
        hm += (track.getTrackPt(i).getAlt() - track.getTrackPt(i - 1).getAlt());
      }
    }

    // The summed getDist values are divided by 1000 and labelled km.
    dst = dst / 1000;

    // draw red dots on trackpoints (skipping first one, which will get a special start dot)
    for (int i = 1 ; i < track.size() ; i++) 
      drawTrackPt(g2, track.getTrackPt(i), 5);

    // draw the route points if enabled
    if (showWayPts && waypoints != null) 
    {
      for (int wpt = 0 ; wpt < waypoints.size() ; wpt++) 
      {
        drawUserTrackPt(g2, waypoints.getTrackPt(wpt));
      }
    }

    // Draw the pictures
    for (int pix = 0 ; pix < pictures.size() ; pix++) 
    {
      drawPicTrackPt(g2, pictures.get(pix));
    }

    // draw start dot
    drawStartTrackPt(g2, track.getTrackPt(0));

    // Highlight point if any selected ...
    if (highlight != null) 
      drawHighlightTrackPt(g2, highlight);

    // draw distance and elevation up string + radar info
    int rx = 1;
    int ry = 1;

    // Each label is drawn twice, white and then gray shifted by one pixel, which gives a shadow.
    g2.setColor(Color.white);
    g2.drawString(local.getBundleStr("noticeDst") + formatDouble(dst) + " km", 12 + rx, 12 + ry);
    // Climb is shown only when positive, truncated to an integer.
    if (hm > 0) 
      g2.drawString(String.valueOf((int) hm) + " hm", 141 + rx, 12);
    g2.drawString(local.getBundleStr("noticeRadar"), width - 90 + rx, height - 12);

    g2.setColor(Color.gray);
    g2.drawString(local.getBundleStr("noticeDst") + formatDouble(dst) + " km", 12, 12);
    if (hm > 0) 
      g2.drawString(String.valueOf((int) hm) + " hm", 141, 12 + ry);
    g2.drawString(local.getBundleStr("noticeRadar"), width - 90, height - 12 + ry);
  }

  /*-------------------------------------------------------+
   | drawUserTrackPt                                       |
   | Draw a routepoint on a graphics context               |
   +-------------------------------------------------------*/
  private void drawUserTrackPt (Graphics2D g, TrackPoint p) 
  {
    final int offs = 3;

    double lat = p.getLat() * LAT_FACTOR;
    double lon = p.getLon() * LON_FACTOR;

    // skip routepoints outside of the view
    int y = getY(lat);
    int x = getX(lon);
    // Only route points are clipped to the canvas. Track dots, pictures and markers are drawn
    // wherever they map.
    if (x < 0 || x > width || y < 0 || y > height) 
    {
      return;
    }

    g.setColor(Color.white);
    // For offs 3, offs/2+1 is 2, so the name sits 2 pixels right of and above the point.
    g.drawString(p.getName(), x + (offs / 2 + 1), y - (offs / 2 + 1));

    drawTrackPt(g, p, offs);
  }

  /*-------------------------------------------------------+
   | drawTrackPt                                           |
   | Draw a red rectangle on a graphics context            |
   +-------------------------------------------------------*/
  private void drawTrackPt (Graphics2D g, TrackPoint p, int offs) 
  {
    double lat = p.getLat() * LAT_FACTOR;
    double lon = p.getLon() * LON_FACTOR;

    int y = getY(lat);
    int x = getX(lon);

    // draw red dot from trackpoints
    g.setColor(Color.red);
    // Integer division centres the square: offs 5 covers x-2 to x+2.
    g.fill3DRect(x - offs / 2, y - offs / 2, offs, offs, true);
  }

  /*-------------------------------------------------------+
   | drawPicTrackPt                                        |
   | Draw a camera icon on a graphics context              |
   +-------------------------------------------------------*/
  private void drawPicTrackPt (Graphics2D g, TrackPoint p) 
  {
    // The 16x13 icon is drawn with its top-left corner at the point, not centred on it.
    double lat = p.getLat() * LAT_FACTOR;
    double lon = p.getLon() * LON_FACTOR;

    int y = getY(lat);
    int x = getX(lon);

    // draw the icon image
    g.drawImage(photosym.getImage(), x, y, 16, 13, parent);
  }

  /*-------------------------------------------------------+
   | getUserPtX                                            |
   | Returns the x coordinate of the trackpoint            |
   +-------------------------------------------------------*/
  public int getUserPtX (TrackPoint p) 
  {
    int x;

    double lon = p.getLon() * LON_FACTOR;

    x = getX(lon);

    return x;
  }

  /*-------------------------------------------------------+
   | getUserPtY                                            |
   | Returns the y coordinate of the trackpoint            |
   +-------------------------------------------------------*/
  public int getUserPtY (TrackPoint p) 
  {
    int y;

    double lat = p.getLat() * LAT_FACTOR;

    y = getY(lat);

    return y;
  }

  /*-------------------------------------------------------+
   | drawStartTrackPt                                      |
   | Draw a yellow / red rectangle on a graphics context   |
   +-------------------------------------------------------*/
  private void drawStartTrackPt (Graphics2D g, TrackPoint p) 
  {
    double lat = p.getLat() * LAT_FACTOR;
    double lon = p.getLon() * LON_FACTOR;

    // draw yellow square with red dot for start point
    int y = getY(lat);
    int x = getX(lon);
    g.setColor(Color.yellow);
    // The 9-pixel square starting at x-4 and the 5-pixel square starting at x-2 are both centred
    // on the point.
    g.fill3DRect(x - 4, y - 4, 9, 9, true);
    g.setColor(Color.red);
    g.fill3DRect(x - 2, y - 2, 5, 5, true);
  }

  /*-------------------------------------------------------+
   | drawHighlightTrackPt                                  |
   | Highlights a selected trackpoint with a white square  |
   +-------------------------------------------------------*/
  private void drawHighlightTrackPt (Graphics2D g, TrackPoint p) 
  {
    double lat = p.getLat() * LAT_FACTOR;
    double lon = p.getLon() * LON_FACTOR;

    // draw white square with red dot
    int y = getY(lat);
    int x = getX(lon);
    g.setColor(Color.white);
    g.fill3DRect(x - 4, y - 4, 9, 9, true);
    g.setColor(Color.red);
    g.fill3DRect(x - 2, y - 2, 5, 5, true);
  }

  /*-------------------------------------------------------+
   | drawLine                                              |
   | Draw a graphic line between two trackpoints           |
   +-------------------------------------------------------*/
  public void drawLine (Graphics g, TrackPoint p1, TrackPoint p2) 
  {
    double lat1 = p1.getLat() * LAT_FACTOR;
    double lat2 = p2.getLat() * LAT_FACTOR;
    double lon1 = p1.getLon() * LON_FACTOR;
    double lon2 = p2.getLon() * LON_FACTOR;

    int y1 = getY(lat1);
    int y2 = getY(lat2);
    int x1 = getX(lon1);
    int x2 = getX(lon2);

    g.setColor(Color.black);
    for (int i = 0 ; i < 1 ; i++)
      g.drawLine(x1 + i, y1 + i, x2 + i, y2 + i);
  }

  /*-------------------------------------------------------+
   | getX                                                  |
   | Plausibilize x coordinates so they fit the canvas     |
   +-------------------------------------------------------*/
  public int getX (double x) 
  {
    // Example: pointMinX 1,000,000, XYdiff 1200, width 600, xfac 0.1 and x 1,000,600 give offset
    // 600, which is 50 percent, so 300 pixels, plus margin 60, for 360.
    double ret = 0;
    double margin = width * xfac;

    // should not be negative ...
    double offset = x - pointMinX;

    ret = offset * 100 / XYdiff;
    ret = ret * width;
    ret = ret / 100;

    return (int) (ret + margin);
  }

  /*-------------------------------------------------------+
   | getY                                                  |
   | Plausibilize y coordinates so they fit the canvas     |
   +-------------------------------------------------------*/
  public int getY (double y) 
  {
    // Same scaling as getX but with height and yfac, then flipped because screen y grows downward,
    // so larger scaled values appear higher up.
    double ret = 0;
    double margin = height * yfac;

    // should not be negative ...
    double offset = y - pointMinY;

    ret = offset * 100 / XYdiff;

    ret = ret * height;
    ret = ret / 100;

    // Y is upside down!
    return height - (int) (ret + margin);
  }

  /*-------------------------------------------------------+
   | formatDouble                                          |
   | Format a double value to a string (one decimal digit) |
   +-------------------------------------------------------*/
  private String formatDouble (double val) 
  {
    // Truncates rather than rounds: 12.789 gives "12.7", and "12.0" is kept as is.
    String tmpStr = String.valueOf(val);
    int pos = tmpStr.indexOf(".");

    if ((pos != -1) && ((pos + 2) < tmpStr.length())) 
    {
      tmpStr = tmpStr.substring(0, (pos + 2));
    }

    return tmpStr;
  }

  /*-------------------------------------------------------+
   | setWaypoints                                          |
   +-------------------------------------------------------*/
  public void setWaypoints (Track argTrack) 
  {
    waypoints = argTrack;
  }

  /*-------------------------------------------------------+
   | addPic                                                |
   | Adds a new picture to the list                        |
   +-------------------------------------------------------*/
  public void addPic (TrackPoint tp) 
  {
    pictures.addElement(tp);
  }

  /*-------------------------------------------------------+
   | getPic                                                |
   +-------------------------------------------------------*/
  public TrackPoint getPic (int idx) 
  {
    return pictures.get(idx);
  }

  /*-------------------------------------------------------+
   | getPicturesSize                                       |
   | Returns the size of the picture list                  |
   +-------------------------------------------------------*/
  public int getPicturesSize () 
  {
    return pictures.size();
  }

  /*-------------------------------------------------------+
   | removeAllWayPts                                       |
   | removes all routepoints                               |
   +-------------------------------------------------------*/
  public void removeAllWayPts () 
  {
    // Null is allowed here because paintTracks checks for it. setWaypoints brings route points
    // back.
    waypoints = null;
  }

  /*-------------------------------------------------------+
   | removeAllPictures                                     |
   | removes all pictures                                  |
   +-------------------------------------------------------*/
  public void removeAllPictures () 
  {
    pictures.clear();
  }

  /*-------------------------------------------------------+
   | showWaypoints                                         |
   | Sets showWayPts to true                               |
   +-------------------------------------------------------*/
  public void showWaypoints () 
  {
    showWayPts = true;
  }

  /*-------------------------------------------------------+
   | hideWaypoints                                         |
   | hides all waypoints                                   |
   +-------------------------------------------------------*/
  public void hideWaypoints () 
  {
    showWayPts = false;
  }

  /*-------------------------------------------------------+
   | getShowWayPts                                         |
   | Returns showWayPts                                    |
   +-------------------------------------------------------*/
  public boolean getShowWayPts () 
  {
    return showWayPts;
  }

  /*-------------------------------------------------------+
   | getDst                                                |
   | returns distance                                      |
   +-------------------------------------------------------*/
  public double getDst () 
  {
    return dst;
  }

  /*-------------------------------------------------------+
   | getHm                                                 |
   | return height meters                                  |
   +-------------------------------------------------------*/
  public double getHm () 
  {
    return hm;
  }
}

/*
 * Holds shared colors as public static fields, assigned once in a static initializer when the
 * class is first loaded, and builds a palette for pie charts on request. The fields are not final,
 * so any code can reassign them and every later reader sees the change.
 */
package dalvatec.graphic;

import java.awt.Color;
import java.awt.SystemColor;

public class UIColors {
  public static Color ColorEdit, ColorAqua, ColorGold, ColorTableSelectionBackground,
                      ColorBackgroundLow, ColorBackgroundMid, ColorBackgroundHigh,
                      ColorSkyLow, ColorSkyHigh, ColorBorderShadow, ColorEarth, ColorEarth128,
                      ColorEarthAlpha192, ColorPeakAlpha192, ColorEarthAlpha128, ColorPeakAlpha128,
                      ColorGray86, ColorDiagPulse, ColorDiagBackgroundHFZone, ColorDiagAxis, ColorDiagMark, ColorDiagCmpTour,
                      ColorDiagTour, ColorDiagLabel, ColorDiagText, ColorDiagBackgroundText, ColorDarkGreen;
  public static Color ColorBackgroundPanel;

  static {
    ColorEdit = new Color(255, 255, 255);
    ColorAqua = new Color(0, 121, 189);

    ColorGold = new Color(255, 204, 0);

    ColorTableSelectionBackground = new Color (241, 241, 160);

    ColorBackgroundLow = new Color(153, 255, 51);
    ColorBackgroundMid = new Color(255, 255, 102);
    ColorBackgroundHigh = new Color(255, 153, 51);

    ColorBorderShadow = new Color(165, 163, 151);

    ColorSkyHigh = new Color(68, 119, 187);
    ColorSkyLow = new Color(221, 238, 255);

    ColorEarth = new Color(255, 153, 0);
    // Where a fourth constructor argument is given it is the alpha value, so 128 and 192 make
    // these colors partly transparent while the others are opaque.
    ColorEarth128 = new Color(255, 153, 0, 128);
    ColorEarthAlpha192 = new Color(255, 153, 0, 192);
    ColorPeakAlpha192 = new Color(255, 255, 255, 192);
    ColorEarthAlpha128 = new Color(92, 192, 0, 128);
    ColorPeakAlpha128 = new Color(221, 255, 221, 128);

    ColorGray86 = new Color(221, 221, 221);
    ColorDiagPulse = Color.red;
    ColorDiagBackgroundHFZone = Color.lightGray;
    ColorDiagAxis = Color.darkGray;
    ColorDiagMark = Color.darkGray;
    ColorDiagCmpTour = Color.magenta;
    ColorDiagTour = Color.gray;
    ColorDiagLabel = Color.darkGray;
    ColorDiagText = Color.blue;
    // Taken from the platform's system colors, so it follows the desktop's control color rather
    // than a fixed value.
    ColorDiagBackgroundText = SystemColor.control;

    ColorDarkGreen = new Color(0, 192, 0);

    ColorBackgroundPanel = new Color (224, 223, 227);
  }

  /**
   * Computes an color array for pie charts
   * @return the pie chart colors
   */
  public static Color[] getPieColors() {
    // A new array is built on each call, so a caller can change its copy without affecting others;
    // it has nine entries, so a chart with more slices must repeat or add colors itself.
    Color [] colors = {
      new Color(153, 51, 102),
      new Color(170, 0, 0),
      new Color(204, 102, 0),
      new Color(255, 153, 0),
      new Color(255, 238, 34),
      new Color(204, 0, 0),
      new Color(237, 203, 152),
      new Color(55, 153, 0),
      new Color(255, 0, 255)
    };

    return colors;
  }
}

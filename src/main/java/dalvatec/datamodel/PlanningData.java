/*
 * Holds one plan entry (date text, name, comment, track path) and derives day, month and year from
 * the date by splitting at its first and last dot, caching the numbers.
 */
package dalvatec.datamodel;

/**
* Dateneintrag in einer Tourenplanung
*/
public class PlanningData {
  private String date;      // Format dd.mm.yyyy
  private String name;
  private String gpstrack;
  private String comment;
  /**
   * Cached date parts; 0 means not yet parsed, and setDate resets all three.
   */
  private int year=0;
  private int month=0;
  private int day=0;

  public PlanningData() {
    this.date = "";
    this.name = "";
    this.gpstrack = "";
    this.comment = "";
  }

  /**
   * Copies the four texts but not the cached numbers, so the copy parses its date again on first
   * use.
   */
  public PlanningData(PlanningData d) {
    this.date = d.date;
    this.name = d.name;
    this.gpstrack = d.gpstrack;
    this.comment = d.comment;
  }

  public String getYear() {
    return date.substring(date.lastIndexOf(".")+1,date.length());
  }

  public int getYearInt() {
    // Integer.valueOf throws NumberFormatException on non-numeric text, e.g. an empty date gives
    // "" here.
    if (year == 0) {
      Integer i = Integer.valueOf(getYear());
      year = i.intValue();
    }
    return year;
  }

  public String getMonth() {
    // Needs two dots: with one, as in "1.2", the start index passes the end and substring throws.
    return date.substring(date.indexOf(".")+1,date.lastIndexOf("."));
  }

  public int getMonthInt() {
    if (month == 0) {
      Integer i = Integer.valueOf(getMonth());
      month = i.intValue();
    }
    return month;
  }

  public String getDay() {
    return date.substring(0,date.indexOf("."));
  }

  public int getDayInt() {
    if (day == 0) {
      Integer i = Integer.valueOf(getDay());
      day = i.intValue();
    }
    return day;
  }

  /**
   * Pads without touching the stored date, e.g. "1.2.05" gives "01.02.2005" and "3.4.85" gives
   * "03.04.1985"; any 10-character input is returned unchanged.
   */
  public String formatDate(String d) {
    if (d.length() == 10) return d;
    String day = d.substring(0,d.indexOf("."));
    String mon = d.substring(d.indexOf(".")+1,d.lastIndexOf("."));
    String year = d.substring(d.lastIndexOf(".")+1,d.length());
    if (day.length() == 1) day = "0"+day;
    if (mon.length() == 1) mon = "0"+mon;
    if (year.length() == 2) {
      if (Integer.parseInt(year) < 40) year = "20"+year;
      else year = "19"+year;
    }
    return day +"."+mon+"."+year;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getGpstrack() {
    return gpstrack;
  }

  public void setGpstrack(String gpstrack) {
    this.gpstrack = gpstrack;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
    this.year = 0;
    this.month = 0;
    this.day = 0;
  }
}

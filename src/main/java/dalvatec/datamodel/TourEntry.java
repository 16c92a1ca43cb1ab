/*
 * Holds one recorded tour in public fields and converts it to and from a line of 22
 * semicolon-separated fields: the String constructor reads them in the order out(BufferedWriter)
 * writes them. It also derives date parts, time in seconds or minutes, average speed and pace from
 * the stored text. The static fields are defaults shared by all entries: bikerWeight and
 * mainactivity are copied into weight and activity when an entry is created, and persidCount
 * numbers entries when persistent() is called.
 */
package dalvatec.datamodel;

import dalvatec.util.Utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TourEntry {
  /**
   * Shared counter, starting at 1 and advanced only by persistent().
   */
  public static int persidCount=1;
  public int persid = 0;
  public static float bikerWeight = 0f;

  public String name = "";
  public String date = "";
  public String starttime = "08:00";
  public String tm = "";
  public float dst = 0;
  public float maxSpeed = 0;
  /**
   * Copied from bikerWeight when the entry is created; later changes to bikerWeight leave existing
   * entries unchanged.
   */
  public float weight = bikerWeight;
  public float avPower = 0;
  public int maxhm = 0;
  public int hm = 0;
  public int heartrate = 0;
  public String equipment = "";
  public String trainevent = "";
  public int starthm = 0;
  public int avcc = 0;
  public int temp = 18;
  public int maxheartrate = 0;
  public int minheartrate = 0;
  public int recoveryPulse = 0;
  public String profile = "";
  public String gpstrack = "";
  public String text = "";
  public String colKey = "";
  public static String mainactivity = "";
  public static String maincategory = "";
  /**
   * Copied from mainactivity when the entry is created, like weight.
   */
  public String activity  = TourEntry.mainactivity;
  public List <String>category = new ArrayList<String>();
  /**
   * Cached date parts; 0 means not yet parsed.
   */
  private int year=0;
  private int month=0;
  private int day=0;

  public TourEntry() {
  }

  public TourEntry(TourEntry argEntry) {
    persid = argEntry.persid; 
    name = argEntry.name;
    // Semicolons in the name become commas so the copy can be written with out() without adding a
    // field.
    name = name.replace(';', ',');
    date = argEntry.date;
    starttime = argEntry.starttime;
    tm = argEntry.tm;
    dst = argEntry.dst;
    maxSpeed = argEntry.maxSpeed;
    weight   = argEntry.weight;
    maxhm = argEntry.maxhm;
    hm = argEntry.hm;
    heartrate = argEntry.heartrate;
    equipment = argEntry.equipment;
    trainevent = argEntry.trainevent;
    avcc       = argEntry.avcc;
    temp       = argEntry.temp;
    maxheartrate = argEntry.maxheartrate;
    minheartrate = argEntry.minheartrate;
    recoveryPulse= argEntry.recoveryPulse;
    avPower    = argEntry.avPower;
    starthm    = argEntry.starthm;
    profile    = argEntry.profile;
    gpstrack   = argEntry.gpstrack;
    text       = argEntry.text;
    colKey     = argEntry.colKey;
    activity   = argEntry.activity;
    String str;
    // Blank categories are dropped; the rest go into this entry's own new list.
    for (Iterator <String>it=argEntry.category.iterator(); it.hasNext();) {
      if ((str=it.next()).trim().length() > 0) this.category.add(str);
    }
    year       = argEntry.year;
    month      = argEntry.month;
    day        = argEntry.day;
  }

  /**
   * Reads fields by position 0 to 21, in the order out() writes them. Extra fields are printed to
   * stderr and skipped. An empty field reads as an empty text and keeps its position. Number
   * fields throw NumberFormatException on bad text.
   */
  public TourEntry(String argLine) {
    // Fields past the end of a short line keep their initial values, e.g. a line of 18 fields
    // leaves weight at bikerWeight and temp at 18.
    Iterator<String> strTok = Arrays.asList(argLine.split(";", -1)).iterator();
    int num = 0;
    while (strTok.hasNext()) {
      switch (num++) {
      case 0:  date    = strTok.next(); break;
      case 1:  name    = strTok.next(); break;
      case 2:  tm      = strTok.next(); break;
      case 3:  dst     = Float.parseFloat(strTok.next()); break;
      case 4:  hm      = Integer.parseInt(strTok.next()); break;
      case 5:  maxhm   = Integer.parseInt(strTok.next()); break;
      case 6:  maxSpeed= Float.parseFloat(strTok.next()); break;
      case 7:  heartrate=Integer.parseInt(strTok.next());  break;
      case 8:  equipment=strTok.next();   break;
      case 9:  trainevent=strTok.next();  break;
      case 10: starthm=Integer.parseInt(strTok.next()); break;
      case 11: avcc=Integer.parseInt(strTok.next());  break;
      case 12: temp=Integer.parseInt(strTok.next());  break;
      case 13: maxheartrate = Integer.parseInt(strTok.next()); break;
      case 14: colKey  = strTok.next();   break;
      case 15: starttime = strTok.next(); break;
      case 16: activity= strTok.next();   break;
      case 17: {
        // Blank categories, such as the " " that out() writes for an empty list, are dropped; the
        // others are kept untrimmed.
        String [] myCategories = strTok.next().split(",");
        for (int i=0; i < myCategories.length; i++)
          if (myCategories[i].trim().length() > 0) category.add(myCategories[i]);
      }
      break;
      case 18: weight  = Float.parseFloat(strTok.next()); break;
      case 19: minheartrate = Integer.parseInt(strTok.next()); break;
      case 20: avPower = Float.parseFloat(strTok.next()); break;
      case 21: recoveryPulse= Integer.parseInt(strTok.next()); break;
      // The token is consumed here too, so the loop always advances.
      default: System.err.println("read error: " + strTok.next());
      }
    }
  }

  /**
   * Each call assigns a new number, so calling it twice changes persid.
   */
  public void persistent() {
    persid = persidCount++;
  }

  /**
   * Writes one line without a line separator, so the caller adds line breaks. Returns 0, or -1
   * after an IOException, when part of the line may already be written. Semicolons in name are
   * replaced in the field itself, not only in the output.
   */
  public int out(BufferedWriter o) {
    try {
      boolean isFirst = true;
      if (name.indexOf(';') >= 0)
        name=name.replace(';', ',');
      o.write(Utils.formatDate(date));
      o.write(";");
      o.write(name);
      o.write(";");
      o.write(Utils.formatTm(tm));
      o.write(";");
      o.write(String.valueOf(dst));
      o.write(";");
      o.write(String.valueOf(hm));
      o.write(";");
      o.write(String.valueOf(maxhm));
      o.write(";");
      o.write(String.valueOf(maxSpeed));
      o.write(";");
      o.write(String.valueOf(heartrate));
      o.write(";");
      o.write(equipment);
      o.write(";");
      o.write(trainevent);
      o.write(";");
      o.write(String.valueOf(starthm));
      o.write(";");
      o.write(String.valueOf(avcc));
      o.write(";");
      o.write(String.valueOf(temp));
      o.write(";");
      o.write(String.valueOf(maxheartrate));
      o.write(";");
      // An empty colKey is written as " ", and the String constructor reads it back as " ", not
      // "".
      if (colKey != null && colKey.length() > 0) o.write(colKey);
      else o.write(" ");
      o.write(";");
      o.write(starttime);
      o.write(";");
      o.write(activity);
      o.write(";");
      for (Iterator it=category.iterator(); it.hasNext(); ) {
        String str = (String)it.next();
        if (isFirst) isFirst=false;
        else o.write(",");
        o.write(str);
      }
      // An empty category list is written as " " so the field is never empty.
      if (isFirst) o.write(" ");
      o.write(";");
      o.write(String.valueOf(weight));
      o.write(";");
      o.write(String.valueOf(minheartrate));
      o.write(";");
      o.write(String.valueOf(avPower));
      o.write(";");
      o.write(String.valueOf(recoveryPulse));
    } catch (IOException e) {
      return -1;
    }
    return 0;
  }

  /**
   * Prints a short summary to standard output and always returns 0.
   */
  public int out() {
    System.out.println("Tour vom " + date + " TM="+tm + " DST="+dst+" HM="+hm);
    return 0;
  }

  public String getName() {
    return name;
  }

  public String getYear() {
    return date.substring(date.lastIndexOf(".")+1,date.length());
  }

  /**
   * Non-numeric year text gives 1970; the month and day methods have no such fallback and throw.
   */
  public int getYearInt() {
    try {
      if (year == 0) {
        Integer i = Integer.valueOf(getYear());
        year = i.intValue();
      }
    } catch (NumberFormatException n) {
      year = 1970;
    }
    return year;
  }

  public String getMonth() {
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

  public String getDate() {
    return date;
  }

  /**
   * Reads "h:m:s", e.g. "1:30:15" gives 3600 + 1800 + 15 = 5415; text without a colon gives 0, and
   * with one colon the empty middle part makes parseFloat throw.
   */
  public float getTmSecValue() {
    int fp = tm.indexOf(":");
    int lp = tm.lastIndexOf(":");
    if (fp >= 0 && lp >= 0) {
      float fh = Float.parseFloat(tm.substring(0,fp));
      float fm = Float.parseFloat(tm.substring(fp+1,lp));
      float fs = Float.parseFloat(tm.substring(lp+1,tm.length()));
      return ((fh * 3600) + (fm * 60) + fs);
    }
    else return 0;
  }

  /**
   * E.g. 5415 s: 5415 / 3600 = 1.5 gives 1 hour, 1815 / 60 = 30.25 gives 30 minutes, 1815 % 60 =
   * 15 seconds, so "1:30:15" goes to Utils.formatTm.
   */
  public void setTmSecValue(float s) {
    float fh = s / 3600;
    float fm = (s % 3600)/60;
    float fs = (s % 3600)%60;
    tm = Utils.formatTm(String.valueOf((int)fh) + ":" + String.valueOf((int)fm) + ":" +String.valueOf((int)fs));
  }

  /**
   * Minutes with the seconds dropped, e.g. "1:30:15" gives 90; needs two colons or substring
   * throws.
   */
  public float getTmValue() {
    int fp = tm.indexOf(":");
    int lp = tm.lastIndexOf(":");
    float fh = Float.parseFloat(tm.substring(0,fp));
    float fm = Float.parseFloat(tm.substring(fp+1,lp));
    return ((fh * 60) + fm);
  }

  public String getTm() {
    return tm;
  }

  public String getHm() {
    return String.valueOf(hm);
  }

  public String getDst() {
    return String.valueOf(dst);
  }

  public String getMaxSpeed() {
    return String.valueOf(maxSpeed);
  }

  public String getWeight() {
    return String.valueOf(weight);
  }

  public String getMaxhm() {
    return String.valueOf(maxhm);
  }

  public String getEquipment() {
    return equipment;
  }

  public String getTrainevent() {
    return trainevent;
  }

  public String getHeartrate() {
    return String.valueOf(heartrate);
  }

  /**
   * Speed per hour, e.g. 50 km in 5415 s gives about 33.24.
   */
  public float getAVS() {
    return dst/getTmSecValue()*3600;
  }

  public float getAVS2() {
    // Minutes per distance unit, e.g. 90.25 minutes over 50 km gives 1.805; zero distance gives 0.
    if (dst > 0) return (getTmSecValue() / 60) / dst;
    else return 0;
  }

  public String getAVSStr() {
    String tmpStr = String.valueOf(getAVS());
    int pos = tmpStr.indexOf(".");
    // Cuts to one decimal without rounding, e.g. "33.24" becomes "33.2".
    if (pos != -1 && (pos+2) < tmpStr.length()) {
      tmpStr = tmpStr.substring(0,pos+2);
    }
    return tmpStr;
  }

  public String getAVS2Str() {
    double avs2mm     = getAVS2();
    // The fraction of the minutes becomes seconds: 1.805 % 1 = 0.805, * 100 + .001 = 80.501, then
    // * 60 / 100 = 48.3, so the result is "1:48".
    double avs2ss     = ((avs2mm % (int)avs2mm) * 100)+.001; // compensate rounding fault
    avs2ss            = (avs2ss * 60) / 100;
    String ssStr      = String.valueOf((int)avs2ss);
    String tmpStr     = String.valueOf((int)avs2mm) + ":";
    // Single-digit seconds are padded, e.g. 5 gives "1:05".
    if (ssStr.length() == 1) tmpStr += "0";
    tmpStr += ssStr;
    return tmpStr;
  }
}

/*
 * Computes power, energy and climb figures for one tour. Tour values come from a TourEntry or from
 * a Hashtable keyed by field names, and rider and bike values from EquipData and Settings. calc()
 * hands them to BikePower and stores the results in the public fields. calc needs the equipment
 * data set by one of the two constructors that take tour values.
 */
package dalvatec.datamodel;

import dalvatec.setting.Settings;
import dalvatec.tour.BikePower;
import dalvatec.util.EquipData;

import java.util.Hashtable;

/**
 * Berechnung der Leistungswerte
 */
public class PowerCalc {
  public double km                   = 0, hm                 = 0, sec                = 0, avsStg             = 0;
  public double avs                  = 0;
  public double Kcal                 = 0, KJ                 = 0;
  public double powerStg             = 0, powerGes           = 0, powerKg            = 0;
  public double powerAir             = 0, powerRoll          = 0, gewBiker           = 0;
  public int    alt                  = 0, cadence            = 0, temp               = 0;
  private Hashtable data;
  /**
   * Cadence used when the tour has none (0 or less).
   */
  private final int CADENCE = 90;

  private Settings settings;

  public PowerCalc(Settings argSettings) {
    settings = argSettings;
  }

  public PowerCalc(TourEntry argEntry, EquipData e, Settings argSettings) {
    if (e == null) {
      System.err.println("PowerCalc: no Equipment found!");
      // Without equipment a "Default" EquipData is used and a notice goes to stderr.
      e = new EquipData("Default");
    }
    data = e.getData();
    settings = argSettings;
    km      = argEntry.dst;
    hm      = argEntry.hm;
    sec     = argEntry.getTmSecValue();
    cadence = argEntry.avcc;
    if (cadence <= 0) cadence = this.CADENCE;
    temp    = argEntry.temp;
    alt     = argEntry.starthm;
    // Altitude falls back to the maximum height when the start height is 0 or less.
    if (alt <= 0) alt = argEntry.maxhm;
    gewBiker = argEntry.weight;
  }

  public PowerCalc(Hashtable<String,Object> argTable, EquipData e, Settings argSettings) {
    if (e == null) {
      System.err.println("PowerCalc: no Equipment found!");
      e = new EquipData("Default");
    }
    data   = e.getData();
    settings = argSettings;
    // Each key must hold exactly the boxed type cast here: Float for dst, time and weight, Integer
    // for the rest; a missing key fails on unboxing.
    km     = ((Float)argTable.get("dst")).floatValue();
    hm     = ((Integer)argTable.get("hm")).intValue();
    sec    = ((Float)argTable.get("time")).floatValue();
    cadence= ((Integer)argTable.get("avcc")).intValue();
    if (cadence <= 0) cadence = this.CADENCE;
    temp   = ((Integer)argTable.get("temp")).intValue();
    alt    = ((Integer)argTable.get("starthm")).intValue();
    if (alt <= 0) alt = ((Integer)argTable.get("maxhm")).intValue();
    gewBiker=((Float)argTable.get("weight")).floatValue();
  }

  public void calc() {
    // Equipment weight of 12 is used when the equipment data has no "weight" key.
    double gewEquip = 12;
    if (data.containsKey("weight"))
      gewEquip = Double.parseDouble(data.get("weight").toString());
    BikePower actPow = new BikePower(data, gewBiker+gewEquip,
                                     (double)settings.getBikerHeight()/100);
    powerGes  = actPow.calcPower(alt, temp, cadence, sec, km*1000, hm);
    powerStg  = actPow.getClimbPower();
    powerRoll = actPow.getRollResPower();
    powerAir  = actPow.getAirResPower();
    // Work in joules divided by 4186.8 J per kcal and then by 0.23, e.g. 200 W for 3600 s: 720000
    // / 4186.8 = 172.0, / 0.23 = about 748.
    Kcal      = ((powerGes * sec)/4186.7998f)/0.23f ;
    // Uses 4.1868 kJ per kcal, so KJ carries the same 0.23 factor as Kcal.
    KJ        = Kcal * 4.1868f;
    // Per kilogram of rider weight only, without equipment.
    powerKg   = powerGes / gewBiker;
    // E.g. hm 500 and km 50: 100 * 500 / 25 = 2000, / 1000 = 2.
    avsStg    = (100 * hm / (km/2)) / 1000;
  }
}

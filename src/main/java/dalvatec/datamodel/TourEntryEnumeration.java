/*
 * Enumerates the TourEntry objects of a Vector, optionally only those matching a selection table.
 * hasMoreElements moves the shared index to the next matching entry, and nextElement returns the
 * entry at that index and steps past it. Filtering thus applies only when each nextElement follows
 * a hasMoreElements; calling nextElement alone returns entries unchecked.
 */
package dalvatec.datamodel;

import dalvatec.setting.Settings;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

class TourEntryEnumeration implements Enumeration<TourEntry> {
  private int idx = 0;
  private final Vector <TourEntry>vector;
  private final Settings settings;
  private Hashtable <String,String>selection = null;

  public TourEntryEnumeration(Object obj, Settings settings) {
    // The object must be a Vector; its elements are used as TourEntry.
    this.vector = (Vector<TourEntry>)obj;
    this.settings = settings;
  }

  /**
   * A null or empty table lets every entry match.
   */
  public void setSelection(Hashtable <String,String>s) {
    selection = s;
  }

  /**
   * Starts at the current index and leaves it on the match; when none is left the index ends at
   * the vector size.
   */
  private boolean skipToNext() {
    do {
      if (matches(vector.elementAt(idx))) return true;
    } while (++idx < vector.size());
    return false;
  }
  
  private boolean matches(TourEntry obj) {
    if (selection != null && selection.size() != 0) {
      String tmpStr;
      String [] tmpArr;
      tmpStr = selection.get("year");
      if (tmpStr != null && tmpStr.length() > 0) {
        // Compared as text against the part after the last dot of the date, e.g. "2005".
        if (!tmpStr.equals(obj.getYear())) return false;
      }
      tmpStr = selection.get("activity");
      if (tmpStr != null && tmpStr.length() > 0) {
        if (!tmpStr.equals(obj.activity)) return false;
      }
      // Applies only to entries with categories: such an entry is rejected when the selection has
      // no category, and passes when it holds any of the listed ones, e.g. "a,b".
      if (obj.category.size() > 0) {
        boolean oneFound=false;
        tmpStr = selection.get("category");
        if (tmpStr != null && tmpStr.length() > 0) {
          tmpArr = tmpStr.split(",");
          for (int i = 0; i < tmpArr.length; i++)
            if (obj.category.contains(tmpArr[i])) {
              oneFound = true;
              break;
            }
          if (!oneFound) return false;
        }
        else return false;
      }
      tmpStr = selection.get("area");
      if (tmpStr != null && tmpStr.length() > 0) {
        if (!tmpStr.equals(obj.trainevent)) return false;
      }
      tmpStr = selection.get("equipment");
      if (tmpStr != null && tmpStr.length() > 0) {
        // Compared with the name Settings maps the entry's equipment to, not the stored value.
        if (!tmpStr.equals(settings.getName(obj.equipment))) return false;
      }
      String realname = selection.get("equipmentRealname");
      String Activity = selection.get("equipmentActivity");
      if (realname != null && realname.length() > 0) {
        // When equipmentActivity is "true" the stored equipment value is compared directly,
        // otherwise the mapped name.
        if (Activity != null && Activity.equals("true")) {
          if (!realname.equals(obj.equipment)) return false;
        }
        else if (!realname.equals(settings.getName(obj.equipment))) return false;
      }
      tmpStr = selection.get("dst");
      if (tmpStr != null && tmpStr.length() > 0) {
        // dst and hm are minimums: e.g. dst "50" rejects 49.9; non-numeric text throws
        // NumberFormatException.
        if (Float.parseFloat(tmpStr) > obj.dst ) return false;
      }
      tmpStr = selection.get("hm");
      if (tmpStr != null && tmpStr.length() > 0) {
        if (Integer.parseInt(tmpStr) > obj.hm ) return false;
      }
      tmpStr = selection.get("name");
      if (tmpStr != null && tmpStr.length() > 0) {
        // Every space-separated word must occur in the name as a case-sensitive substring.
        tmpArr = tmpStr.split(" ");
        for (int i = 0; i < tmpArr.length; i++)
          if (obj.name.indexOf(tmpArr[i]) < 0) return false;
      }
    }
    return true;
  }

  public boolean hasMoreElements() {
    // Repeated calls keep the index on the same match, since skipToNext first tests the current
    // entry.
    if (idx < vector.size()) return skipToNext();
    else return false;
  }

  public TourEntry nextElement() {
    if (idx >= vector.size())
      throw new NoSuchElementException("Index " +idx + " >= " + vector.size());
    return vector.elementAt(idx++);
  }
}

/*
 * Keeps the reader registry in one static list shared by every instance; instances add entries,
 * and the static getters let TrackReader.read scan them by index in registration order.
 */
package dalvatec.gps;

import java.util.Vector;

public class TrackReaderAdapter {
     private static final long serialVersionUID = 6155511222471545265L;

     //
     // interface list
     //
     private static Vector<TrackReaderInterface> interfaces = new Vector<TrackReaderInterface>();

     //
     // add interface
     //
     public void addInterface(TrackReaderInterface aInterface) {
              interfaces.add(aInterface);
     }

     //
     // is interface initialized
     //
     public boolean isInitialized() {
            if (interfaces.size()==0)
               return false;
            return true;
     }

     //
     // get interface num
     //
     public static int getInterfaceNum() {
            return interfaces.size();
     }

     //
     // get interface
     //
     public static TrackReaderInterface getInterface(int idx) {
            // The index must be below getInterfaceNum(), or elementAt throws
            // ArrayIndexOutOfBoundsException.
            return interfaces.elementAt(idx);
     }

     //
     // show interfaces
     //
     public void showInterfaces() {
            for (int i=0;i < interfaces.size();i++) {
                 System.out.println("Interface: "+interfaces.elementAt(i).getExtension());
            }

     }

}

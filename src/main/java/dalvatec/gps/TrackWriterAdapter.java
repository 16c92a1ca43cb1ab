/*
 * Keeps the writer registry in one static list shared by every instance, filled through
 * addInterface and read by index in registration order through the static getters.
 */
package dalvatec.gps;

import java.util.Vector;

public class TrackWriterAdapter {
     private static final long serialVersionUID = 6158275344561545265L;

     //
     // interface list
     //
     private static Vector interfaces = new Vector();

     //
     // add interface
     //
     public void addInterface(TrackWriterInterface aInterface) {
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
     public static TrackWriterInterface getInterface(int idx) {
            return (TrackWriterInterface)interfaces.elementAt(idx);
     }

     //
     // show interfaces
     //
     public void showInterfaces() {
            for (int i=0;i < interfaces.size();i++) {
                 System.out.println("Interface: "+((TrackWriterInterface)interfaces.elementAt(i)).getExtension());
            }

     }

}

/*
 * Forwards mouse clicks to DataManager.jTabTours_mouseClicked; every other mouse event keeps
 * MouseAdapter's do-nothing behaviour.
 */
package dalvatec.cdm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DataManager_jTabTours_mouseAdapter extends MouseAdapter
{
	DataManager adaptee;

	DataManager_jTabTours_mouseAdapter(DataManager adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseClicked(MouseEvent e)
	{
		adaptee.jTabTours_mouseClicked(e);
	}
}

/*
 * Passes mouse clicks on to CdmTourEdit.jTableTP_mouseClicked; other mouse events keep
 * MouseAdapter's empty default handling.
 */
package dalvatec.cdm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CdmTourEdit_jTableTP_mouseAdapter extends MouseAdapter
{
	CdmTourEdit adaptee;

	CdmTourEdit_jTableTP_mouseAdapter(CdmTourEdit adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseClicked(MouseEvent e)
	{
		adaptee.jTableTP_mouseClicked(e);
	}
}

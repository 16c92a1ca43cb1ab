/*
 * Routes action events to CdmTourEdit.menuActionPerformed, keeping them apart from the editor's
 * separate actionPerformed handler.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CdmTourEdit_menuActionAdapter implements ActionListener
{
	private CdmTourEdit adaptee;

	CdmTourEdit_menuActionAdapter(CdmTourEdit adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		adaptee.menuActionPerformed(actionEvent);
	}
}

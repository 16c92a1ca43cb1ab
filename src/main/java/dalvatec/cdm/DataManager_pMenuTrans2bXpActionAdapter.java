/*
 * Forwards every action event to DataManager.pMenuTrans2bXpActionPerformed, a handler separate
 * from popupMenuActionPerformed, which the other action adapter calls.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataManager_pMenuTrans2bXpActionAdapter implements ActionListener
{
	private DataManager adaptee;

	DataManager_pMenuTrans2bXpActionAdapter(DataManager adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		adaptee.pMenuTrans2bXpActionPerformed(actionEvent);
	}
}

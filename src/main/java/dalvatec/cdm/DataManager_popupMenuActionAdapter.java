/*
 * Forwards every action event it receives to DataManager.popupMenuActionPerformed, holding only
 * the DataManager reference given at construction.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataManager_popupMenuActionAdapter implements ActionListener
{
	private DataManager adaptee;

	DataManager_popupMenuActionAdapter(DataManager adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		adaptee.popupMenuActionPerformed(actionEvent);
	}
}

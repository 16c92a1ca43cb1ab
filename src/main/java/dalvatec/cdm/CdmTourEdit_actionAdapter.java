/*
 * Forwards every action event it receives to the actionPerformed method of the CdmTourEdit
 * instance passed to the constructor.
 */
package dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CdmTourEdit_actionAdapter implements ActionListener
{
	private CdmTourEdit adaptee;

	CdmTourEdit_actionAdapter(CdmTourEdit adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		adaptee.actionPerformed(actionEvent);
	}
}

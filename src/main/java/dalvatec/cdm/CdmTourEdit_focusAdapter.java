/*
 * Relays both focus-lost and focus-gained events to the matching methods of the CdmTourEdit it
 * holds, so that editor handles all focus changes.
 */
package dalvatec.cdm;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class CdmTourEdit_focusAdapter extends FocusAdapter
{
	private CdmTourEdit adaptee;

	CdmTourEdit_focusAdapter(CdmTourEdit adaptee)
	{
		this.adaptee = adaptee;
	}

	public void focusLost(FocusEvent focusEvent)
	{
		adaptee.focusLost(focusEvent);
	}

	public void focusGained(FocusEvent focusEvent)
	{
		adaptee.focusGained(focusEvent);
	}
}

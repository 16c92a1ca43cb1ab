/*
 * Hands only key-typed events to DataManager.keyActionPerformed; key presses and releases are
 * ignored.
 */
package dalvatec.cdm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DataManager_keyAdapter extends KeyAdapter
{
	DataManager adaptee;

	DataManager_keyAdapter(DataManager adaptee)
	{
		this.adaptee = adaptee;
	}

	public void keyTyped(KeyEvent e)
	{
		adaptee.keyActionPerformed(e);
	}
}

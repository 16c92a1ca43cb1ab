package dalvatec.util;

import java.util.EventListener;

/**
 * Receives the events of the BxpCdmEventService.
 */
public interface BxpCdmEventListener extends EventListener {
	public void bXpCdmEventOccurred(BxpCdmEvent e);
}

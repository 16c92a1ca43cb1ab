package dalvatec.util;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The one event bus between the data manager, the web sync and the main program. Listeners are
 * called on the Swing thread; a publisher on another thread waits until they are done.
 */
public final class BxpCdmEventService {
	private static Logger logger = Logger.getLogger(BxpCdmEventService.class.getName());
	private static final BxpCdmEventService service = new BxpCdmEventService();

	private final List<BxpCdmEventListener> listeners = new CopyOnWriteArrayList<BxpCdmEventListener>();

	private BxpCdmEventService() {
	}

	public static BxpCdmEventService getEventService() {
		return service;
	}

	public void addBxpCdmEventListener(BxpCdmEventListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void fireBxpCdmEvent(final BxpCdmEvent event) {
		Runnable deliver = new Runnable() {
			public void run() {
				for (BxpCdmEventListener l : listeners) l.bXpCdmEventOccurred(event);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			deliver.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(deliver);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			logger.severe("Event " + event.paramString() + " not delivered: " + e);
		} catch (InvocationTargetException e) {
			logger.severe("Event " + event.paramString() + " not delivered: " + e);
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new RuntimeException(cause);
		}
	}
}

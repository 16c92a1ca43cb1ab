/*
 * Callback through which a TourLogsDataModel notifies registered listeners of changes.
 */
package dalvatec.datamodel;

import java.util.EventListener;

public interface TourLogsDataChangeListener extends EventListener {

	public void valueChanged(TourLogsDataChangeEvent event);

}

/*
 * Event sent to TourLogsDataChangeListener, carrying only the object that fired the change.
 */
package dalvatec.datamodel;

import java.util.EventObject;

public class TourLogsDataChangeEvent  extends EventObject {

	private static final long serialVersionUID = -2913040078061022335L;

	public TourLogsDataChangeEvent(Object source) {
		super(source);
		}
	@Override
	public Object getSource() {
		return source;
	}

}

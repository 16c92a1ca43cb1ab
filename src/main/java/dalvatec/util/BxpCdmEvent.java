package dalvatec.util;

import java.awt.AWTEvent;

/**
 * An event between the data manager or web sync and the main program: its ID tells what
 * happened, the publisher carries the data (a Tour, or the tour editor), the command names the
 * action.
 */
public class BxpCdmEvent extends AWTEvent {
	private static final long serialVersionUID = -6290380924580553617L;

	private final transient Object publisher;
	private final String command;

	public BxpCdmEvent(Object source, int id, Object publisher, String command) {
		super(source, id);
		this.publisher = publisher;
		this.command = command;
	}

	public Object getPublisher() {
		return publisher;
	}

	@Override
	public String paramString() {
		return "id=" + getID() + ",command=" + command + ",publisher=" + publisher;
	}
}

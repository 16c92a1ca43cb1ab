package dalvatec.util;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * The log window: System.out and System.err are written into it (and still to the console). It
 * is shown and hidden through the menu item, which is unselected when the window is closed.
 */
public class RedirectSystemOutput extends JFrame {
	private static final long serialVersionUID = 4310733617530455431L;
	/** Characters kept in the window; older text is dropped. */
	private static final int MAX_CHARS = 200000;

	private final JTextArea area = new JTextArea();

	public RedirectSystemOutput(String title, final JMenuItem menuItem) {
		super(title);
		area.setEditable(false);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		getContentPane().add(new JScrollPane(area));
		setSize(700, 400);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (menuItem != null) menuItem.setSelected(false);
			}
		});
		System.setOut(new PrintStream(new AreaStream(System.out), true));
		System.setErr(new PrintStream(new AreaStream(System.err), true));
	}

	private void append(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				area.append(text);
				try {
					int over = area.getDocument().getLength() - MAX_CHARS;
					if (over > 0) area.getDocument().remove(0, over);
				} catch (BadLocationException e) {
					// cannot happen: the range lies inside the document
				}
				area.setCaretPosition(area.getDocument().getLength());
			}
		});
	}

	/** Passes everything to the former stream and hands the text to the window on flush. */
	private class AreaStream extends OutputStream {
		private final PrintStream console;
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		AreaStream(PrintStream console) {
			this.console = console;
		}

		@Override
		public synchronized void write(int b) {
			console.write(b);
			buffer.write(b);
		}

		@Override
		public synchronized void write(byte[] b, int off, int len) {
			console.write(b, off, len);
			buffer.write(b, off, len);
		}

		@Override
		public synchronized void flush() throws IOException {
			console.flush();
			if (buffer.size() > 0) {
				append(buffer.toString());
				buffer.reset();
			}
		}
	}
}

/*
 * Month calendar whose grid update rebuilds after each change. The arrow buttons move the shown
 * month or year, a day button calls select, and showDialog wraps the panel in a modal window that
 * select disposes. Two calendars are kept: view is the month on screen and selection is the picked
 * date. Both start as copies of the given date, so the caller's calendar is not changed.
 */
package dalvatec.util;

import dalvatec.resource.Localizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog.ModalityType;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A month calendar to pick a day. showDialog opens it in a modal window that closes on the
 * picked day; closing the window keeps the date it started with. The time of day is kept.
 */
public class JDateChooser extends JPanel {

	private static final long serialVersionUID = -4071236012497834210L;

	private Calendar selection;
	private Calendar view;
	private Locale locale;
	private JLabel month = new JLabel("", JLabel.CENTER);
	private JPanel days = new JPanel(new GridLayout(0, 7, 1, 1));
	private String title = "";
	private JDialog dialog;

	public JDateChooser(Calendar date, Localizer local) {
		super(new BorderLayout(0, 5));
		selection = (Calendar) date.clone();
		view = (Calendar) date.clone();
		locale = local.getLoc();
		JPanel head = new JPanel(new BorderLayout());
		JPanel back = new JPanel(new GridLayout(1, 2));
		back.add(navButton("<<", Calendar.YEAR, -1));
		back.add(navButton("<", Calendar.MONTH, -1));
		JPanel forward = new JPanel(new GridLayout(1, 2));
		forward.add(navButton(">", Calendar.MONTH, 1));
		forward.add(navButton(">>", Calendar.YEAR, 1));
		head.add(back, BorderLayout.WEST);
		head.add(month, BorderLayout.CENTER);
		head.add(forward, BorderLayout.EAST);
		add(head, BorderLayout.NORTH);
		add(days, BorderLayout.CENTER);
		update();
	}

	private JButton navButton(String text, final int field, final int amount) {
		JButton b = new JButton(text);
		b.setMargin(new Insets(1, 3, 1, 3));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Calendar.add carries over into the year, so one month back from January shows
				// December of the year before.
				view.add(field, amount);
				update();
			}
		});
		return b;
	}

	private void update() {
		DateFormatSymbols symbols = new DateFormatSymbols(locale);
		month.setText(symbols.getMonths()[view.get(Calendar.MONTH)] + " " + view.get(Calendar.YEAR));
		days.removeAll();
		int first = view.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			// getShortWeekdays is indexed by the Calendar constants 1 (Sunday) to 7. For a week
			// starting on Monday (2), i = 6 gives (1 + 6) % 7 + 1 = 1, so Sunday is the last
			// column.
			days.add(new JLabel(symbols.getShortWeekdays()[(first - 1 + i) % 7 + 1], JLabel.CENTER));
		}
		Calendar c = (Calendar) view.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// These are the empty cells before day 1: a month starting on Sunday (1) with weeks
		// starting on Monday (2) needs (1 - 2 + 7) % 7 = 6.
		for (int i = (c.get(Calendar.DAY_OF_WEEK) - first + 7) % 7; i > 0; i--) {
			days.add(new JLabel());
		}
		for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			final int day = d;
			JButton b = new JButton(String.valueOf(d));
			b.setMargin(new Insets(1, 1, 1, 1));
			// The picked day is bold only in its own month and year.
			if (d == selection.get(Calendar.DAY_OF_MONTH) && view.get(Calendar.MONTH) == selection.get(Calendar.MONTH)
					&& view.get(Calendar.YEAR) == selection.get(Calendar.YEAR)) {
				b.setFont(b.getFont().deriveFont(Font.BOLD));
			}
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					select(day);
				}
			});
			days.add(b);
		}
		// The grid's children were replaced, so the layout must be redone and painted again.
		days.revalidate();
		days.repaint();
	}

	private void select(int day) {
		selection = (Calendar) view.clone();
		selection.set(Calendar.DAY_OF_MONTH, day);
		// In a dialog, disposing it ends the blocking setVisible in showDialog; as a plain panel,
		// the grid is redrawn to move the bold day.
		if (dialog != null) dialog.dispose();
		else update();
	}

	public Calendar getSelection() {
		return selection;
	}

	public void setWindowTitle(String title) {
		this.title = title;
	}

	public static void showDialog(JDateChooser chooser) {
		showDialog(chooser, null);
	}

	/**
	 * Shows the chooser modal over the window of parent (may be null) until a day is picked or
	 * the window is closed.
	 */
	public static void showDialog(JDateChooser chooser, Component parent) {
		Window owner = (parent == null || parent instanceof Window) ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		chooser.dialog = new JDialog(owner, chooser.title, ModalityType.APPLICATION_MODAL);
		chooser.dialog.add(chooser);
		chooser.dialog.pack();
		chooser.dialog.setLocationRelativeTo(parent);
		chooser.dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Blocks until the dialog is disposed, either by a picked day or by closing it, which
		// leaves selection as it was.
		chooser.dialog.setVisible(true);
		// Taking the panel out and clearing dialog lets the same chooser be shown again or used as
		// a plain panel.
		chooser.dialog.getContentPane().remove(chooser);
		chooser.dialog = null;
	}
}

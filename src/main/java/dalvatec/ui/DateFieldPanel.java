/*
 * Builds a row of label, editable date field and picker button. Pressing the button opens a
 * calendar chooser that starts at the field's date, or at the current date when the text is not a
 * strict dd.MM.yyyy date. The chooser's selection is then written back into the field in that same
 * format. getText returns the raw text without checking it, so a typed value may still be no date.
 */
package dalvatec.ui;

import dalvatec.resource.Localizer;
import dalvatec.util.JDateChooser;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label with a date field "dd.MM.yyyy" and a button that picks the date from a calendar.
 */
public class DateFieldPanel extends JPanel {

	private static final long serialVersionUID = 7263481002953384675L;

	private InputField field;

	public DateFieldPanel(String label, String date, final Localizer local) {
		// Columns: label, gap, a field at least 40dlu wide that takes the spare width, gap,
		// button.
		super(new FormLayout("pref, 3dlu, fill:40dlu:grow, 2dlu, pref", "pref"));
		CellConstraints cc = new CellConstraints();
		field = new InputField(date);
		ImageIcon icon = local.getImageIcon("calendar-small");
		// Without the icon resource the button still works, labelled "...".
		JButton pick = (icon != null) ? new JButton(icon) : new JButton("...");
		pick.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
				// Strict parsing, so day 31 of a 30-day month fails instead of rolling over into
				// the next month.
				format.setLenient(false);
				Calendar date = Calendar.getInstance();
				try {
					date.setTime(format.parse(field.getText().trim()));
				} catch (ParseException pe) {
					// not a date yet: start at today
				}
				JDateChooser chooser = new JDateChooser(date, local);
				JDateChooser.showDialog(chooser, DateFieldPanel.this);
				field.setText(format.format(chooser.getSelection().getTime()));
			}
		});
		add(new JLabel(label), cc.xy(1, 1));
		add(field, cc.xy(3, 1));
		add(pick, cc.xy(5, 1));
	}

	public String getText() {
		return field.getText();
	}
}

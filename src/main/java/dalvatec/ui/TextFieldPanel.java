package dalvatec.ui;

import dalvatec.setting.Settings;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A label with a text field. In a checked mode the field turns pink while its text does not fit
 * the mode: 1 whole number, 2 decimal number, 3 list of whole numbers separated by ',' or ';'
 * (e.g. chainwheels "39,53"). An empty field always fits.
 */
public class TextFieldPanel extends JPanel {

	private static final long serialVersionUID = -4567203346128460941L;
	private static final String[] PATTERNS = { ".*", "-?\\d+", "-?\\d+(\\.\\d+)?", "\\d+([,;]\\d+)*" };

	private InputField field;

	public TextFieldPanel(String label, String text) {
		this(label, 0, text, null, 0);
	}

	public TextFieldPanel(String label, String text, Settings settings, int mode) {
		this(label, 0, text, settings, mode);
	}

	public TextFieldPanel(String label, int labelWidth, String text) {
		this(label, labelWidth, text, null, 0);
	}

	/**
	 * @param labelWidth width of the label in dialog units, 0 for its own width
	 * @param mode 0 any text, 1 whole number, 2 decimal number, 3 list of whole numbers
	 */
	public TextFieldPanel(String label, int labelWidth, String text, Settings settings, final int mode) {
		super(new FormLayout((labelWidth > 0 ? labelWidth + "dlu" : "pref") + ", 3dlu, fill:40dlu:grow", "pref"));
		CellConstraints cc = new CellConstraints();
		field = new InputField(text);
		add(new JLabel(label), cc.xy(1, 1));
		add(field, cc.xy(3, 1));
		if (mode > 0 && mode < PATTERNS.length) {
			field.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					check(mode);
				}

				public void removeUpdate(DocumentEvent e) {
					check(mode);
				}

				public void changedUpdate(DocumentEvent e) {
				}
			});
			check(mode);
		}
	}

	private void check(int mode) {
		String text = field.getText().trim();
		boolean ok = text.length() == 0 || text.matches(PATTERNS[mode]);
		field.setBackground(ok ? UIManager.getColor("TextField.background") : Color.pink);
	}

	public String getText() {
		return field.getText();
	}

	public void setText(String text) {
		field.setText(text);
	}
}

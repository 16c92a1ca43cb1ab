package dalvatec.gps;

import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal choice of the CSV column of each known field. The result is the read parameter list of
 * TextReader/CSVReader: entry i names the field of column i+1 ("" for a column not used).
 */
public class FieldSelector {

	/** Highest column number offered. */
	private static final int MaxColumn = 20;

	private String title;
	private String[] fields;
	private String[] fieldsOut;
	private JComboBox<String>[] columns;

	/**
	 * @param title dialog title
	 * @param fields field names shown to the user
	 * @param fieldNo preset column number of each field (0 = not in the file)
	 * @param fieldsOut field names as the reader knows them (lat, lon, alt, date, time ...)
	 */
	@SuppressWarnings("unchecked")
	public FieldSelector(String title, String[] fields, String[] fieldNo, String[] fieldsOut) {
		this.title = title;
		this.fields = fields;
		this.fieldsOut = fieldsOut;
		columns = new JComboBox[fieldsOut.length];
		String[] choice = new String[MaxColumn + 1];
		choice[0] = "-";
		for (int c = 1; c <= MaxColumn; c++) {
			choice[c] = String.valueOf(c);
		}
		for (int i = 0; i < fieldsOut.length; i++) {
			columns[i] = new JComboBox<String>(choice);
			try {
				columns[i].setSelectedIndex(Integer.parseInt(fieldNo[i].trim()));
			} catch (RuntimeException e) {
				columns[i].setSelectedIndex(0);
			}
		}
	}

	/**
	 * Shows the modal dialog with the preset columns for the user to change.
	 */
	public void getUserInput() {
		JPanel panel = new JPanel(new GridLayout(fieldsOut.length, 2, 5, 2));
		for (int i = 0; i < fieldsOut.length; i++) {
			panel.add(new JLabel(i < fields.length ? fields[i] : fieldsOut[i]));
			panel.add(columns[i]);
		}
		JOptionPane.showMessageDialog(null, panel, title, JOptionPane.QUESTION_MESSAGE);
	}

	public String[] getSelectedFields() {
		int max = 0;
		for (JComboBox<String> c : columns) {
			max = Math.max(max, c.getSelectedIndex());
		}
		String[] params = new String[max];
		Arrays.fill(params, "");
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getSelectedIndex() > 0) {
				params[columns[i].getSelectedIndex() - 1] = fieldsOut[i];
			}
		}
		return params;
	}
}

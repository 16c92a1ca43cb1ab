package dalvatec.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label with a combo box. The selected value is handed out as its text; an entry whose text
 * is "name;details" (an Activity) shows only the name.
 */
public class ComboBoxPanel extends JPanel {

	private static final long serialVersionUID = -1829960155309251874L;

	private JComboBox combo;

	/**
	 * @param labelWidth width of the label in dialog units
	 * @param selected index preselected; an index outside the list selects the first entry
	 */
	public ComboBoxPanel(String label, int labelWidth, Vector<?> items, int selected) {
		super(new FormLayout(labelWidth + "dlu, 3dlu, fill:40dlu:grow", "pref"));
		CellConstraints cc = new CellConstraints();
		combo = new JComboBox(new Vector<Object>(items));
		if (selected >= 0 && selected < items.size()) combo.setSelectedIndex(selected);
		combo.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				String text = (value == null) ? "" : value.toString().split(";")[0];
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		add(new JLabel(label), cc.xy(1, 1));
		add(combo, cc.xy(3, 1));
	}

	/**
	 * @return the text of the selected entry (typed text in an editable box), "" if none
	 */
	public String getSelectedValue() {
		Object item = combo.getSelectedItem();
		return (item == null) ? "" : item.toString();
	}

	public void setEditable(boolean editable) {
		combo.setEditable(editable);
	}

	public void setSelectedIndex(int index) {
		combo.setSelectedIndex(index);
	}
}

/*
 * Keeps a tree of group and page nodes whose selection drives showPage, which builds a page once
 * through buildPage and caches it. Each SettingsTab whose panel builds joins the built list, which
 * typing reorders; ok() saves the tabs in that order. ok() stops at the first tab that throws,
 * shows that tab's page and leaves the dialog open. Otherwise it saves the equipment (only if its
 * page was opened), then the settings, then the geometry and open groups, and sets confirmed. The
 * SettingsTab objects are all created up front; only their panels are built lazily.
 */
package dalvatec.ui;

import dalvatec.resource.Localizer;
import dalvatec.setting.DeviceSettingsTab;
import dalvatec.setting.DirectoriesSettingsTab;
import dalvatec.setting.GPSViewerSettingsTab;
import dalvatec.setting.GeneralSettingsTab;
import dalvatec.setting.LookAndFeelSettingsTab;
import dalvatec.setting.PersonalSettingsTab;
import dalvatec.setting.ProfileSettingsTab;
import dalvatec.setting.Settings;
import dalvatec.setting.SettingsTab;
import dalvatec.setting.TrainzoneSettingsTab;
import dalvatec.setting.UnitSettingsTab;
import dalvatec.util.EquipData;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The modal settings dialog: a tree of pages in four groups on the left, the chosen page on the
 * right. A page is built when it is first shown. OK saves every built page, the equipment list,
 * the settings file and the dialog's size, position and open groups; Cancel, Escape or closing
 * the window changes nothing.
 */
class SettingsDialog extends JDialog implements WindowClosingOnEsc {

	private static final long serialVersionUID = -5713628294637129034L;
	private static Logger logger = Logger.getLogger(SettingsDialog.class.getName());
	/**
	 * Marks the equipment page: it is both the leaf's user object, which buildPage compares with
	 * equals, and the leaf's bundle key suffix.
	 */
	private static final String EQUIPMENT = "EquipmentSettings";

	private Settings settings;
	private Localizer local;
	private JTree tree;
	private JSplitPane split;
	private JPanel page = new JPanel(new BorderLayout());
	/**
	 * The four group nodes in tree order, used to restore and store the expanded state and to find
	 * the leaf of a tab that failed to save.
	 */
	private Vector<Node> groups = new Vector<Node>();
	/**
	 * One page component per node, so edits on a page survive switching away and back; a selected
	 * group node gets a page with only its heading.
	 */
	private Hashtable<Node, JComponent> pages = new Hashtable<Node, JComponent>();
	/**
	 * Tabs in save order; a tab whose panel threw is never added, so it is never saved.
	 */
	private Vector<SettingsTab> built = new Vector<SettingsTab>();
	/**
	 * Stays null until the equipment page is shown; ok() uses this to skip saving equipment.
	 */
	private JList equipList;
	/**
	 * Names as they were when the equipment page was built, compared on save to find deleted
	 * entries.
	 */
	private Vector<String> oldEquipNames = new Vector<String>();
	/**
	 * Set only at the end of a successful ok(), so Cancel, Escape, closing the window or a failed
	 * save leave it false.
	 */
	private boolean confirmed;

	/**
	 * @param tab tree label (settings.Item.* text) of the page to show first, null for the first
	 */
	SettingsDialog(Window owner, Settings settings, String tab) {
		// While the dialog is visible, it blocks input to every other window of the application.
		super(owner, ModalityType.APPLICATION_MODAL);
		this.settings = settings;
		local = Settings.getLocal();
		setTitle(local.getBundleStr("optionsLabel"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// group key first, then its pages; the keys match the stored expanded state
		Object[][] content = {
				{ "GeneralTab", new GeneralSettingsTab(settings), new PersonalSettingsTab(settings), new UnitSettingsTab(settings) },
				{ "EquipmentTab", EQUIPMENT, new ProfileSettingsTab(settings), new TrainzoneSettingsTab(settings) },
				{ "ClientTab", new LookAndFeelSettingsTab(settings), new GPSViewerSettingsTab(settings) },
				{ "TechnicalTab", new DeviceSettingsTab(settings), new DirectoriesSettingsTab(settings) } };
		// Each content row gives the group key first and then its pages.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		Node first = null, select = null;
		for (Object[] group : content) {
			Node groupNode = new Node((String) group[0], null);
			groups.add(groupNode);
			root.add(groupNode);
			for (int i = 1; i < group.length; i++) {
				// The equipment leaf is keyed by its marker string; a tab is keyed by its class's
				// simple name, so GeneralSettingsTab is labelled with
				// settings.Item.GeneralSettingsTab.
				Node leaf = new Node(group[i] instanceof String ? (String) group[i] : group[i].getClass().getSimpleName(), group[i]);
				groupNode.add(leaf);
				if (first == null) first = leaf;
				// The match is against the translated label from Node.toString, so callers pass
				// translated text; a null or unknown tab leaves select null and the first leaf is
				// shown.
				if (leaf.toString().equals(tab)) select = leaf;
			}
		}
		tree = new JTree(root);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		for (Node groupNode : groups) {
			// Group keys are compared in quotes, the same form ok() stores them in.
			if (settings.getSettingsDlgExpandedState().contains("\"" + groupNode.key + "\"")) {
				tree.expandPath(new TreePath(groupNode.getPath()));
			}
		}
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// When the selection is cleared the event has no node, and the current page stays
				// shown.
				if (tree.getLastSelectedPathComponent() != null) showPage((Node) tree.getLastSelectedPathComponent());
			}
		});

		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), page);
		split.setDividerLocation(settings.getSettingsDlgDividerLocation());
		JButton ok = new JButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		JButton cancel = new JButton(javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		JPanel main = new JPanel(new BorderLayout(0, 5));
		main.setBorder(Borders.DIALOG_BORDER);
		main.add(split, BorderLayout.CENTER);
		main.add(ButtonBarFactory.buildOKCancelBar(ok, cancel), BorderLayout.SOUTH);
		setContentPane(main);
		UIUtils.registerForClosing(this);
		setSize(settings.getSettingsDlgSize());
		setLocation(settings.getSettingsDlgLocation());
		// Selecting a node fires the listener added above, which builds and shows the first page;
		// the listener must be registered before this line.
		tree.setSelectionPath(new TreePath((select != null ? select : first).getPath()));
	}

	boolean isConfirmed() {
		return confirmed;
	}

	private void showPage(Node node) {
		JComponent comp = pages.get(node);
		if (comp == null) {
			comp = buildPage(node);
			pages.put(node, comp);
		}
		// Swap the single child of the right panel; revalidate lays out the new component and
		// repaint clears the old one.
		page.removeAll();
		page.add(comp, BorderLayout.CENTER);
		page.revalidate();
		page.repaint();
	}

	/**
	 * A heading and the page's panel. A page whose panel fails to build is left out of saving.
	 */
	private JComponent buildPage(Node node) {
		Object content = node.getUserObject();
		// Used as the heading for group nodes and the equipment page; a tab's own title and icon
		// replace it below.
		JLabel head = new JLabel(node.toString());
		JPanel panel = null;
		if (content instanceof SettingsTab) {
			SettingsTab tab = (SettingsTab) content;
			head = new JLabel(tab.getTitle(), tab.getIcon(), JLabel.LEADING);
			try {
				panel = tab.createSettingsPanel();
				built.add(0, tab);
				// The listeners are attached only after createSettingsPanel returns, so text
				// filled in while the panel is built does not reorder the tabs.
				saveLastWhenTyped(panel, tab);
			} catch (RuntimeException e) {
				// The page is still shown, with only its heading.
				logger.log(Level.WARNING, "Settings page " + node.key + " could not be built", e);
			}
		} else if (EQUIPMENT.equals(content)) {
			panel = createEquipmentPanel();
		}
		// Heading in bold, 4 points larger than the label font.
		head.setFont(head.getFont().deriveFont(Font.BOLD, head.getFont().getSize2D() + 4));
		head.setBorder(BorderFactory.createEmptyBorder(2, 5, 8, 5));
		JPanel result = new JPanel(new BorderLayout());
		result.add(head, BorderLayout.NORTH);
		if (panel != null) result.add(panel, BorderLayout.CENTER);
		return result;
	}

	/**
	 * A new page is saved first, one whose text changes moves to the end of the save order, so
	 * where two pages hold the same value (the heart rates of Personal data and Training zones)
	 * the one typed last is saved.
	 */
	private void saveLastWhenTyped(Component c, final SettingsTab tab) {
		// A text component is handled before the Container branch, so its own children are not
		// visited; other components are ignored.
		if (c instanceof JTextComponent) {
			((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					// Moves the tab to the end of the list. Example: A built, then B, gives [B,
					// A]; typing in B gives [A, B], so B is saved last and its value wins.
					built.remove(tab);
					built.add(tab);
				}

				public void removeUpdate(DocumentEvent e) {
					// Deleting text counts as typing; attribute changes are ignored.
					insertUpdate(e);
				}

				public void changedUpdate(DocumentEvent e) {
				}
			});
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) saveLastWhenTyped(child, tab);
		}
	}

	/**
	 * The equipment list works on copies, so Cancel leaves the settings' equipment untouched. The
	 * first entry is the default equipment.
	 */
	private JPanel createEquipmentPanel() {
		Vector<EquipData> equips = new Vector<EquipData>();
		for (EquipData equip : settings.getEquipments()) {
			// Edits act on clones, and the list receives them only at OK.
			equips.add((EquipData) equip.clone());
			oldEquipNames.add(equip.getName());
		}
		equipList = new JList(equips);
		equipList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		equipList.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				String name = ((EquipData) value).getName();
				// The suffix is display only; position 0 is what makes an entry the default, in
				// saveEquipments.
				if (index == 0) name += " (" + local.getBundleStr("settings.EquipmentTab.default") + ")";
				return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
			}
		});
		// Preselect the first entry so that edit, delete and default work at once.
		if (!equips.isEmpty()) equipList.setSelectedIndex(0);
		equipList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) equipmentAction("edit");
			}
		});
		JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 5));
		for (final String key : new String[] { "new", "edit", "delete", "default" }) {
			JButton button = new JButton(local.getBundleStr("settings.EquipmentTab." + key));
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					equipmentAction(key);
				}
			});
			buttons.add(button);
		}
		JPanel east = new JPanel(new BorderLayout());
		east.add(buttons, BorderLayout.NORTH);
		JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.setBorder(Borders.DIALOG_BORDER);
		panel.add(new JScrollPane(equipList), BorderLayout.CENTER);
		panel.add(east, BorderLayout.EAST);
		return panel;
	}

	/**
	 * Returns a new Vector, so changing it leaves the list untouched until setListData is called.
	 */
	private Vector<EquipData> listedEquipments() {
		Vector<EquipData> equips = new Vector<EquipData>();
		ListModel model = equipList.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			equips.add((EquipData) model.getElementAt(i));
		}
		return equips;
	}

	/**
	 * new and edit open the equipment dialog on the (new) selected entry; delete removes it,
	 * default moves it to the top.
	 */
	private void equipmentAction(String key) {
		Vector<EquipData> equips = listedEquipments();
		int idx = equipList.getSelectedIndex();
		// new works without a selection; the added entry is selected so the dialog opens on it.
		if (key.equals("new")) {
			equips.add(new EquipData(local.getBundleStr("settings.EquipmentTab.newName")));
			equipList.setListData(equips);
			equipList.setSelectedIndex(equips.size() - 1);
		} else if (idx < 0) {
			return;
		} else if (key.equals("delete")) {
			equips.remove(idx);
			equipList.setListData(equips);
			// Keeps the selection at the same position or on the new last entry; for example,
			// deleting index 2 of 3 selects index 1.
			equipList.setSelectedIndex(Math.min(idx, equips.size() - 1));
			return;
		} else if (key.equals("default")) {
			// Moves the entry to the top: [A, B, C] with C selected becomes [C, A, B].
			equips.add(0, equips.remove(idx));
			equipList.setListData(equips);
			equipList.setSelectedIndex(0);
			return;
		}
		// Only new and edit reach this point.
		EquipmentSettings dialog = new EquipmentSettings(this, equipList, key.equals("new"), settings.getEQUIPSEP(), settings);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	private void saveEquipments() {
		Vector<EquipData> equips = listedEquipments();
		Vector<String> names = new Vector<String>();
		for (int i = 0; i < equips.size(); i++) {
			// The default flag follows the list order, so only the top entry is marked.
			equips.get(i).setDefaultEquip(i == 0);
			names.add(equips.get(i).getName());
		}
		for (String old : oldEquipNames) {
			// A renamed entry no longer has its old name in the list, so the equipment is deleted
			// under the old name.
			if (!names.contains(old)) settings.deleteEquipment(old);
		}
		settings.setEquipment(names);
		settings.setEquipments(equips);
		settings.saveEquipments();
	}

	private void ok() {
		// Saves the tabs in the order of built, so the tab typed in last is saved last.
		for (SettingsTab tab : built) {
			try {
				tab.saveSettings();
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "Saving " + tab.getClass().getSimpleName() + " failed", e);
				// Selects the failed tab's leaf, which shows its page. Tabs earlier in the loop
				// have already run saveSettings; the equipment and the settings file are not
				// saved.
				for (Node groupNode : groups) {
					for (int i = 0; i < groupNode.getChildCount(); i++) {
						Node leaf = (Node) groupNode.getChildAt(i);
						if (leaf.getUserObject() == tab) tree.setSelectionPath(new TreePath(leaf.getPath()));
					}
				}
				return;
			}
		}
		if (equipList != null) saveEquipments();
		settings.saveSettings();
		settings.setSettingsDlgLocation(getLocation());
		settings.setSettingsDlgSize(getSize());
		settings.setSettingsDlgDividerLocation(split.getDividerLocation());
		Vector<String> expanded = new Vector<String>();
		for (Node groupNode : groups) {
			// Groups are stored in the same quoted form that the constructor looks for.
			if (tree.isExpanded(new TreePath(groupNode.getPath()))) expanded.add("\"" + groupNode.key + "\"");
		}
		settings.setSettingsDlgExpandedState(expanded);
		// Set before dispose, so a caller checking isConfirmed after the modal dialog returns sees
		// true.
		confirmed = true;
		dispose();
	}

	public void close() {
		dispose();
	}

	/**
	 * Tree entry labelled by the bundle key settings.Item.<key>; it holds a SettingsTab, the
	 * equipment marker or, for a group, nothing.
	 */
	private class Node extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1L;
		private String key;

		Node(String key, Object content) {
			super(content);
			this.key = key;
		}

		@Override
		public String toString() {
			// Looked up on every call, so both the tree text and the tab match in the constructor
			// use the current bundle.
			return local.getBundleStr("settings.Item." + key);
		}
	}
}

/*
 * Builds the directories page: a data-folder chooser, a year-folder option, a backup switch with
 * an interval from 1 to 10, and an update-check option, all written into Settings on save.
 * createSettingsPanel must run before saveSettings, because saving reads its widgets and the data
 * folder captured while the panel was built. On save the chosen folder is created if it is
 * missing, a restart notice is shown when it differs from the captured folder, and the same
 * absolute path is written to the data directory and to the import, export, raw and profile
 * directory settings. The backup checkbox controls whether the interval box is enabled, through
 * updateEnabled.
 */
package dalvatec.setting;

import dalvatec.core.DalvaTec;
import dalvatec.resource.Localizer;
import dalvatec.ui.InputField;
import dalvatec.ui.UIUtils;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DirectoriesSettingsTab implements SettingsTab {

	/**
	 * Static and shared across instances; each constructor call replaces them.
	 */
	private static Localizer local;
	private static Settings settings;
	
	// data dir settings
	private String currentDataDir;
	/**
	 * Holds the path as the user typed or picked it; saveSettings reads its text directly.
	 */
	private DirectoryChooserPanel dirChooser;

	// data backup
	private JCheckBox jCBcreateYearDir;
	private JCheckBox jCBactivateBackup;
	private JCheckBox jCBactivateCheckUpate;
	private JPanel intPanel;
	private JPanel tabPanel;
	private JComboBox jCBInterval;

	private static Logger logger = Logger.getLogger(DirectoriesSettingsTab.class.getName());

	public DirectoriesSettingsTab(Settings settings) {
		DirectoriesSettingsTab.settings = settings;
		DirectoriesSettingsTab.local = Settings.getLocal();
	}

	@Override
	public JPanel createSettingsPanel() {
		// main panels
		tabPanel = new JPanel();
		// Column 1 is an indent and column 2 grows; content sits on odd rows, with 3dlu or 5dlu
		// gaps inside a section and 9dlu gaps between sections.
		tabPanel.setLayout(new FormLayout("5dlu, fill:150dlu:grow",
				"pref, 5dlu, pref, 3dlu, pref, 3dlu, pref, 9dlu, pref, 3dlu, pref, 3dlu, pref, 9dlu, pref, 3dlu, pref"));
		tabPanel.setBorder(Borders.DIALOG_BORDER);

		// Rerun on every click of the backup checkbox so the interval box follows its state.
		ActionListener updateEnabledListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				DirectoriesSettingsTab.this.updateEnabled();
			}
		};

		CellConstraints cc = new CellConstraints();

		/*
		 * user defined folders
		 */
		tabPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.DirSettingsTab.userDefinedFolders"))),
				cc.xyw(1, 1, 2));
		tabPanel.add(UIUtils.createHelpTextArea(local.getBundleStr("settings.DirSettingsTab.chooseFolder")), cc
				.xy(2, 3));

		String msg = local.getBundleStr("settings.DirSettingsTab.datadir");
		String title = local.getBundleStr("settings.DirSettingsTab.chooserTitle");
		// Captured when the panel is built; saveSettings compares the new choice against this
		// value to decide whether to show the restart notice.
		currentDataDir = settings.getDataDirectory();
		dirChooser = new DirectoryChooserPanel(title, msg, currentDataDir);
		tabPanel.add(dirChooser, cc.xy(2, 5));
		
		// store trip data in year folder
		jCBcreateYearDir = new JCheckBox(local.getBundleStr("settings.DirSettingsTab.createDataYearDir"));
		jCBcreateYearDir.setSelected(settings.isCreateDataYearDir());
		tabPanel.add(jCBcreateYearDir, cc.xy(2, 7));

		/*
		 * data backup
		 */
		tabPanel.add(DefaultComponentFactory.getInstance().createSeparator(
			UIUtils.createSeparatorLabel(local.getBundleStr("settings.DirSettingsTab.backup"))),	cc.xyw(1, 9, 2));
		
		jCBactivateBackup = new JCheckBox(local
				.getBundleStr("settings.DirSettingsTab.activateBackup"));
		jCBactivateBackup.setSelected(settings.isActivateBackup());
		jCBactivateBackup.addActionListener(updateEnabledListener);

		tabPanel.add(jCBactivateBackup, cc.xy(2, 11));
		
		String[] intervals = { "1", "2", "3", "4", "5",	"6", "7", "8", "9", "10"	};
		jCBInterval = new JComboBox(intervals);
		// A stored interval n selects index n-1, e.g. 3 selects index 2, which shows "3";
		// saveSettings adds the 1 back.
		jCBInterval.setSelectedIndex(settings.getBackupInterval() - 1);

		intPanel = new JPanel(new FormLayout("10dlu, pref, 3dlu, pref", "pref"));
		intPanel.add(new JLabel(local.getBundleStr("settings.DirSettingsTab.interval")),
				cc.xy(2, 1));
		intPanel.add(jCBInterval, cc.xy(4, 1));
		tabPanel.add(intPanel, cc.xy(2, 13));

		// Runs once after both the checkbox and the interval box exist, so the starting enabled
		// state matches the stored backup flag.
		updateEnabled();
		
		/*
		 * check for update
		 */
		tabPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local
						.getBundleStr("settings.DirSettingsTab.checkUpdate"))), cc.xyw(1, 15, 2));

		jCBactivateCheckUpate = new JCheckBox(local
				.getBundleStr("settings.DirSettingsTab.activateUpdate"));
		jCBactivateCheckUpate.setSelected(settings.isCheckForUpdate());
		tabPanel.add(jCBactivateCheckUpate, cc.xy(2, 17));
	
		return tabPanel;
	}
	
	/**
	 * With backup switched off, the interval box is greyed out, but its value is still saved.
	 */
	private void updateEnabled() {
		jCBInterval.setEnabled(jCBactivateBackup.isSelected());
	}

	@Override
	public void saveSettings() {

		// Built from the folder captured at panel creation, not read afresh from Settings.
		File currentDir = new File(currentDataDir);
		File newDir = new File(dirChooser.getText());
		boolean bXpUpdate = false;

		// Creates the chosen folder, and any missing parent folders, before its path is stored.
		if (!newDir.exists())
			newDir.mkdirs();

		// we have a new root folder for data files (new, imported or exported)
		if (!currentDir.equals(newDir)) {

			/*
			 * inform the user to restart dalvaTec to make the setting
			 * active
			 */
			try {
				// File.equals compares path names rather than folders on disk, so a relative and
				// an absolute path to the same folder still count as a change; the notice only
				// informs, and the new folder is stored either way.
				JOptionPane.showMessageDialog(UIUtils.getBestDialogParent(tabPanel),
						local.getBundleStr("settings.RestartInfo"), "Info",
						JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) {
				// A failure to show the notice is only logged, and saving continues.
				e.printStackTrace();
				String msg = e.getClass().getName() + ": " + e.getMessage() +
						"\nError while setting the new tour data location!"; 
				System.err.println(msg);
				logger.info(msg);
			}
		}

		/* Done for now. New tours will be stored in the new location */
		settings.setDataDirectory(newDir.getAbsolutePath());
		// Every import, export, raw and profile folder is reset to the data folder, replacing any
		// separate value it held.
		settings.setCdmExpDir(settings.getDataDirectory());
		settings.setCdmImpDir(settings.getDataDirectory());
		
		settings.setCdmRawDir(settings.getDataDirectory());
		settings.setImpDir(settings.getDataDirectory());
		settings.setProfileDir(settings.getDataDirectory());
		
		/*
		 * Data backup options
		 */
		settings.setCreateDataYearDir(jCBcreateYearDir.isSelected());
		settings.setActivateBackup(jCBactivateBackup.isSelected());
		// Turns the 0-based combo index back into the 1-to-10 interval.
		settings.setBackupInterval(jCBInterval.getSelectedIndex() + 1);
		
		/*
		 * Update options
		 */
		settings.setCheckForUpdate(jCBactivateCheckUpate.isSelected());

		// Persists only after all fields are set.
		settings.saveSettings();

		if (bXpUpdate) {
			DalvaTec bXpInst = DalvaTec.getInstance();
			bXpInst.reload();
		}
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		return local.getBundleStr("settings.DirSettingsTab.title");
	}

	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}

	/**
	 * A directory chooser widget for the preference dialog.
	 * 
	 */
	private class DirectoryChooserPanel extends JPanel {

		private static final long serialVersionUID = 3840149034667073693L;
		private InputField jTFDir;
		private JButton jBChange;
		private JLabel jLDir;

		/**
		 * chooserTitle titles the file dialog, title is the label text, and text is the starting
		 * path.
		 */
		public DirectoryChooserPanel(String chooserTitle, String title, String text) {

			// Copied into a final local so the anonymous listener can read it.
			final String dlgTitle = chooserTitle;

			// Label on the left, text field in the centre and button on the right, with 7 pixels
			// between them.
			setLayout(new BorderLayout(7, 0));

			jLDir = new JLabel(title);
			add(jLDir, BorderLayout.WEST);

			jTFDir = new InputField(text);
			add(jTFDir, BorderLayout.CENTER);

			jBChange = new JButton(local.getBundleStr("settings.DirSettingsTab.change"));
			jBChange.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {

					JFileChooser fc = new JFileChooser();
					fc.setDialogTitle(dlgTitle);
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					fc.setApproveButtonText("Ok");
					// current dir
					fc.setCurrentDirectory(new File(jTFDir.getText()));
					// open dialog
					int retVal = fc.showOpenDialog(DirectoryChooserPanel.this.getParent());
					// On cancel, the field keeps its current text.
					if (retVal == JFileChooser.APPROVE_OPTION) {
						File f = fc.getSelectedFile();
						jTFDir.setText(f.getAbsolutePath());
					}
				}
			});
			add(jBChange, BorderLayout.EAST);
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.JComponent#setEnabled(boolean)
		 */
		public void setEnabled(boolean enabled) {
			// Passes the state on to the label, the field and the button, because disabling a
			// JPanel alone does not disable its children.
			super.setEnabled(enabled);
			jTFDir.setEnabled(enabled);
			jBChange.setEnabled(enabled);
			jLDir.setEnabled(enabled);
		}

		/**
		 * Returns the field text as it stands, whether it was typed or picked in the dialog;
		 * saveSettings uses it unchecked.
		 */
		public String getText() {
			return jTFDir.getText();
		}
	}

}

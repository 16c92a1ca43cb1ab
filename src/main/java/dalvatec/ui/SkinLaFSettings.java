/*
 * Lists the .zip files in the themepacks folder, sorted by name, and preselects the stored pack by
 * its file name. Import copies a chosen zip into that folder, then lists and selects it. OK
 * test-loads the selected pack and stores its absolute path only if loading succeeds. If loading
 * fails, an error is shown and the dialog stays open. With nothing selected, OK simply closes.
 */
package dalvatec.ui;

import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.util.IOFileHandler;
import dalvatec.util.PgmFileFilter;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal choice of the skin theme pack: the zip files in the themepacks folder of the settings,
 * plus import of a pack from elsewhere into that folder. OK keeps the choice in the settings
 * (saved with the look and feel tab); a pack that does not load is refused.
 */
public class SkinLaFSettings extends JDialog implements WindowClosingOnEsc {

	private static final long serialVersionUID = 5520391834226047861L;

	private Settings settings;
	private Localizer local;
	private File dir;
	private DefaultListModel packs = new DefaultListModel();
	private JList list = new JList(packs);

	public SkinLaFSettings(JDialog parent, Settings settings, Localizer local) {
		super(parent, local.getBundleStr("settings.SkinL&F.title"), true);
		this.settings = settings;
		this.local = local;
		dir = new File(settings.getThemepacksDir());
		// Null when the folder is missing or unreadable, which leaves the list empty.
		String[] names = dir.list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				// The extension is matched case-insensitively, so "Pack.ZIP" is listed too.
				if (name.toLowerCase().endsWith(".zip")) packs.addElement(name);
			}
		}
		// Compares by file name only; if the stored pack is not in this folder, nothing is
		// selected.
		list.setSelectedValue(new File(settings.getSkinLFThemepack()).getName(), true);
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(300, 200));

		JButton importButton = new JButton(local.getBundleStr("settings.SkinL&F.import"));
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importPack();
			}
		});
		JButton ok = new JButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});
		JButton cancel = new JButton(javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		ButtonBarBuilder bar = new ButtonBarBuilder();
		bar.addGridded(importButton);
		bar.addGlue();
		bar.addGriddedButtons(new JButton[] { ok, cancel });

		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(bar.getPanel(), BorderLayout.SOUTH);
		setContentPane(panel);
		UIUtils.registerForClosing(this);
		pack();
	}

	private void importPack() {
		JFileChooser fc = new JFileChooser();
		PgmFileFilter filter = new PgmFileFilter();
		filter.addExtension("zip");
		filter.setDescription(getTitle());
		fc.setFileFilter(filter);
		if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File source = fc.getSelectedFile();
		try {
			// The copy keeps the source's file name, so a pack with the same name lands on the
			// existing file.
			IOFileHandler.copyFile(source.getPath(), new File(dir, source.getName()).getPath());
			// Prevents a second list entry when that name is already shown.
			if (!packs.contains(source.getName())) packs.addElement(source.getName());
			list.setSelectedValue(source.getName(), true);
		} catch (IOException e) {
			CreateMessages.createErrorMessage(this, getTitle(), e.getMessage());
		}
	}

	private void apply() {
		// With no selection, OK closes without changing the settings.
		if (list.getSelectedValue() != null) {
			String path = new File(dir, list.getSelectedValue().toString()).getAbsolutePath();
			try {
				// Loading is a test, and any exception counts as refusal.
				SkinLookAndFeel.loadThemePack(path);
			} catch (Exception e) {
				CreateMessages.createErrorMessage(this, getTitle(), local.getBundleStr("settings.SkinL&F.notLoad")
						.replaceFirst("@themepack", Matcher.quoteReplacement(path)));
				return;
			}
			settings.setSkinLFThemepack(path);
		}
		close();
	}

	public void close() {
		dispose();
	}
}

/*
 * Edits one gallery XML in a window. A Viewer reads the gallery into the shared PictureData and
 * lists it, the text field below edits the selected picture's description, and the buttons add JPG
 * files, save or close. Every edit or addition sets the changed flag, and only saving clears it.
 * Closing asks to save when the flag is set, then stores the window's position and size in the
 * settings.
 */
package dalvatec.pictureviewer;

import dalvatec.picture.Picture;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.ui.BxpFileChooser;
import dalvatec.util.PgmFileFilter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Picture window on a gallery XML: shows its pictures, lets pictures be added and described and
 * saves the gallery.
 */
public class PictureManager extends JFrame implements ActionListener {
	private static final long serialVersionUID = 5275480914212843716L;
	private static Logger logger = Logger.getLogger(PictureManager.class.getName());

	private Localizer local;
	private Settings settings;
	private boolean touchOptimized;
	private PictureData data = new PictureData();
	private Viewer viewer;
	private JTextField desc = new JTextField(40);
	private JButton add, save, close;
	private boolean changed = false;
	/** Set while the field shows another picture's description, so that is no edit. */
	private boolean loading = false;

	public PictureManager(Localizer local, Settings settings, String galleryXml, boolean touchOptimized) {
		super(local.getBundleStr("pictureViewer") + " - " + galleryXml);
		this.local = local;
		this.settings = settings;
		this.touchOptimized = touchOptimized;

		// The Viewer reads galleryXml into data in its own constructor, so data is filled from
		// here on, and saveGallery writes back this same object.
		viewer = new Viewer(galleryXml, local, data, 600, 400, touchOptimized);
		viewer.getList().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				showDescription();
			}
		});
		desc.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { describe(); }
			public void removeUpdate(DocumentEvent e) { describe(); }
			public void changedUpdate(DocumentEvent e) { describe(); }
		});
		// Fills the field for the picture the Viewer selected in its first refresh; the loading
		// flag keeps this from counting as an edit.
		showDescription();

		JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
		south.add(new JLabel(local.getBundleStr("pictureviewer.desc")));
		south.add(desc);
		south.add(add = new JButton(local.getBundleStr("pictureviewer.add")));
		south.add(save = new JButton(local.getBundleStr("pictureviewer.save")));
		south.add(close = new JButton(local.getBundleStr("pictureviewer.close")));
		add.addActionListener(this);
		save.addActionListener(this);
		close.addActionListener(this);

		getContentPane().add(viewer, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// Closing from the title bar runs closeWindow just like the close button, so the save
		// question and the stored bounds are not skipped.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeWindow();
			}
		});
		setLocation(settings.getPicLocation());
		setSize(settings.getPicSize());
	}

	private void showDescription() {
		Picture pic = viewer.getSelected();
		// setText fires the document listener (a remove, then an insert), which would otherwise
		// reach describe and mark the gallery changed.
		loading = true;
		desc.setText(pic == null ? "" : pic.getImageDesc());
		loading = false;
	}

	private void describe() {
		Picture pic = viewer.getSelected();
		// Each keystroke writes straight into the Picture and redraws the caption; with nothing
		// selected the text is not stored.
		if (loading || pic == null) return;
		pic.setImageDesc(desc.getText());
		changed = true;
		viewer.showSelected();
	}

	private void saveGallery() {
		data.write();
		changed = false;
		logger.info("Gallery saved: " + data.getFile());
	}

	private void addPictures() {
		BxpFileChooser chooser = new BxpFileChooser(new File(data.getFile()).getAbsoluteFile().getParent());
		PgmFileFilter filter = new PgmFileFilter();
		filter.addExtension("jpg");
		filter.addExtension("jpeg");
		filter.setDescription("JPG");
		chooser.addChoosableFileFilter(filter);
		chooser.setMultiSelectionEnabled(true);
		// Cancelling leaves the gallery and the changed flag as they were.
		if (chooser.showOpenDialog(this, touchOptimized) != JFileChooser.APPROVE_OPTION) return;
		// Each file is named relative to the gallery directory, so a file outside it gets a path
		// with '..' parts.
		for (File f : chooser.getSelectedFiles()) data.add(f);
		changed = true;
		// Rebuilds the list from data while keeping the selected index.
		viewer.refresh();
	}

	private void closeWindow() {
		// Answering No leaves the edits unsaved; the window closes either way.
		if (changed && JOptionPane.showConfirmDialog(this, local.getBundleStr("fileChooserSaveChanges"), "Warning",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) saveGallery();
		settings.setPicLocation(getLocation());
		settings.setPicSize(getSize());
		dispose();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == add) addPictures();
		else if (e.getSource() == save) saveGallery();
		else if (e.getSource() == close) closeWindow();
	}
}

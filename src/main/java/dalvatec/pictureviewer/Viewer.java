/*
 * Lists the pictures of a PictureData as named thumbnails and shows the selected one, shrunk to
 * fit width x height, above a caption of name, description and EXIF details. The constructor reads
 * the gallery into the data object the caller shares. refresh rebuilds the list from that object
 * after pictures are added. showSelected runs on every settled selection change and can be called
 * again after a description changes.
 */
package dalvatec.pictureviewer;

import dalvatec.picture.EXIFData;
import dalvatec.picture.Picture;
import dalvatec.resource.Localizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the pictures of a gallery: thumbnails on the left, the selected picture scaled into
 * width x height, below it its name, description and EXIF data.
 */
public class Viewer extends JPanel {
	private static final long serialVersionUID = -2853372116419651082L;

	private Localizer local;
	private PictureData data;
	private int width;
	private int height;
	private DefaultListModel<Picture> model = new DefaultListModel<Picture>();
	private JList<Picture> list = new JList<Picture>(model);
	private JLabel image = new JLabel("", SwingConstants.CENTER);
	private JLabel caption = new JLabel();

	/**
	 * @param name gallery XML, read into data
	 */
	public Viewer(String name, Localizer local, PictureData data, int width, int height, boolean touchOptimized) {
		this.local = local;
		this.data = data;
		this.width = width;
		this.height = height;
		// This clears and refills the shared data before refresh first builds the list at the end
		// of the constructor.
		data.read(name);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 4131877245563203417L;

			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean sel, boolean focus) {
				Picture pic = (Picture) value;
				// The superclass renders the picture's name as the text, and the thumbnail becomes
				// the icon above it.
				super.getListCellRendererComponent(l, pic.getImageName(), index, sel, focus);
				setIcon(pic.getThumb());
				setVerticalTextPosition(SwingConstants.BOTTOM);
				setHorizontalTextPosition(SwingConstants.CENTER);
				return this;
			}
		});
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while the selection is still moving, so the full
				// picture is loaded and scaled only once it settles.
				if (!e.getValueIsAdjusting()) showSelected();
			}
		});
		JScrollPane sp = new JScrollPane(list);
		// Wider scrollbar for fingers.
		if (touchOptimized) sp.getVerticalScrollBar().setPreferredSize(new Dimension(30, 0));
		image.setPreferredSize(new Dimension(width, height));

		setLayout(new BorderLayout(5, 5));
		add(sp, BorderLayout.WEST);
		add(image, BorderLayout.CENTER);
		add(caption, BorderLayout.SOUTH);
		refresh();
	}

	/**
	 * Lists the pictures of the data again and selects the first (or keeps the selection).
	 */
	public void refresh() {
		// With no selection getSelectedIndex gives -1, which becomes 0, so the first picture is
		// selected. The index is read before clear(), because clear() drops the selection.
		int sel = Math.max(list.getSelectedIndex(), 0);
		model.clear();
		for (Picture pic : data.getPictures()) model.addElement(pic);
		// If the list has shrunk below the old index or is empty, nothing is selected, and
		// showSelected blanks the view.
		if (sel < model.size()) list.setSelectedIndex(sel);
		showSelected();
	}

	public JList<Picture> getList() {
		return list;
	}

	public Picture getSelected() {
		return list.getSelectedValue();
	}

	/**
	 * Shows the selected picture, scaled down to fit, and its caption.
	 */
	public void showSelected() {
		Picture pic = getSelected();
		if (pic == null) {
			image.setIcon(null);
			caption.setText(" ");
			return;
		}
		ImageIcon icon = pic.getImage();
		int w = icon.getIconWidth(), h = icon.getIconHeight();
		// f is the largest scale at which both sides fit, capped at 1 so small pictures are never
		// enlarged. Example: a 1200 x 600 picture in 600 x 400 gives min(0.5, 0.667) = 0.5 and is
		// shown at 600 x 300. Max(..., 1) keeps a zero or negative icon size from dividing by
		// zero.
		double f = Math.min(1.0, Math.min((double) width / Math.max(w, 1), (double) height / Math.max(h, 1)));
		image.setIcon(f < 1.0 ? new ImageIcon(icon.getImage().getScaledInstance((int) (w * f), (int) (h * f), Image.SCALE_SMOOTH)) : icon);

		StringBuilder txt = new StringBuilder("<html><b>" + pic.getImageName() + "</b><br>" + pic.getImageDesc());
		EXIFData exif = pic.getExifData();
		// time stays 0 unless the file carries a date taken
		if (exif != null && exif.getTime() > 0)
			txt.append("<br>" + local.getBundleStr("pictureviewer.date") + " " + exif.getDateAndTime());
		if (exif != null && exif.isAvailable())
			txt.append("<br>" + local.getBundleStr("pictureviewer.camera") + " " + exif.getMake() + " " + exif.getModel()
					+ ", " + exif.getExposure() + ", " + exif.getFnum());
		// The caption is HTML so that the name, description and EXIF parts each sit on their own
		// line.
		caption.setText(txt.append("</html>").toString());
	}
}

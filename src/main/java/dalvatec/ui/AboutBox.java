package dalvatec.ui;

import dalvatec.core.DalvaTec;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The modal About window: logo, program version, copyright, the given description and where the
 * settings and data are kept. It shows itself on construction.
 */
public class AboutBox extends JDialog implements WindowClosingOnEsc {

	private static final long serialVersionUID = -1170598730264470611L;

	/**
	 * @param desc HTML fragment describing the program
	 * @param settings may be null, then the locations are left out
	 */
	public AboutBox(Component parent, String desc, Settings settings) {
		super(UIUtils.getBestDialogParent(parent), ModalityType.APPLICATION_MODAL);
		Localizer local = Settings.getLocal();
		setTitle(local.getBundleStr("ui.about"));
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		URL logo = local.getImageURL("bxp-logo-large");
		// Without a logo image the top area is simply left empty.
		if (logo != null) panel.add(new JLabel(new ImageIcon(logo)), BorderLayout.NORTH);
		// desc is put into the HTML as it is, so its markup is rendered.
		StringBuilder text = new StringBuilder("<html><b>").append(local.getBundleStr("progname")).append(' ')
				.append(DalvaTec.VERSION).append("</b> (").append(DalvaTec.VERSION.getBuildDate()).append(")<br>")
				.append(Settings.getCopyright()).append("<br><br>").append(desc).append("<br><br>Java ")
				.append(System.getProperty("java.version")).append(", ").append(System.getProperty("os.name"));
		if (settings != null) {
			text.append("<br>").append(local.getBundleStr("ui.about.settingsFile")).append(": ")
					.append(settings.getSettingsfile()).append("<br>").append(local.getBundleStr("ui.about.dataDir"))
					.append(": ").append(settings.getDataDirectory());
		}
		// The closing tag is added only here, after the optional settings lines.
		panel.add(new JLabel(text.append("</html>").toString()), BorderLayout.CENTER);
		JButton ok = new JButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		panel.add(ButtonBarFactory.buildCenteredBar(ok), BorderLayout.SOUTH);
		setContentPane(panel);
		// As default button, OK is triggered by Enter.
		getRootPane().setDefaultButton(ok);
		UIUtils.registerForClosing(this);
		// pack comes before the placement, so centering on the parent uses the final size.
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
		// Blocks here until the dialog is disposed.
		setVisible(true);
	}

	public void close() {
		dispose();
	}
}

/*
 * Paints the chart last handed to paint(Chart) over the whole panel on each repaint, and forwards
 * mouse clicks to that chart's clicked().
 */
package dalvatec.graphic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * A panel that paints one self-drawn chart: the one last given to paint(Chart).
 */
public class ChartPanel extends JPanel {
	private static final long serialVersionUID = 5218720146349830516L;
	private Chart chart;

	public ChartPanel() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (chart != null)
					chart.clicked();
			}
		});
	}

	public void paint(Chart c) {
		chart = c;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (chart != null) {
			// Drawing on a copy keeps the chart's rendering hints, font, stroke and paint out of
			// the Graphics Swing passes on to other components.
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				chart.draw(g2, getWidth(), getHeight());
			} finally {
				g2.dispose();
			}
		}
	}
}

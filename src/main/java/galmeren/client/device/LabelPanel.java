/*
 * Draws one string in a chosen colour and font on a see-through panel; each setter stores its
 * value and asks for a repaint, and paintComponent draws the text from the left edge.
 */
package galmeren.client.device;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import javax.swing.JPanel;

/**
 * A small transparent label of the device panel, such as a port number.
 */
class LabelPanel extends JPanel {
	private String labelText = "";
	private Color labelColor = Color.black;
	private Font labelFont = new Font("Arial", Font.PLAIN, 9);

	public LabelPanel() {
		// Not opaque, so the parent's background shows around the text and super.paintComponent
		// fills nothing.
		setOpaque(false);
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
		repaint();
	}

	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
		repaint();
	}

	public void setLabelFont(Font labelFont) {
		this.labelFont = labelFont;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(labelColor);
		g.setFont(labelFont);
		// The baseline sits one pixel above the bottom edge, so the text is aligned bottom-left at
		// x 0.
		g.drawString(labelText, 0, getHeight() - 1);
	}
}

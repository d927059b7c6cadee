/*
 * Draws a device node on a map with a Graphics context, using an image loaded from a classpath
 * resource next to this class. Each draw call reads Category, Modified, Status, XPos, YPos, Name
 * and IP from the passed MObject and skips anything that is not a Device or has Modified 3. The
 * colour, position, size and label visibility are kept in fields that draw overwrites on every
 * call, so one instance carries state from one drawn object to the next.
 */
package galmeren.client.network;

import galmeren.common.MObject;

import java.awt.Color;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;

public class DeviceIcon
		implements GenIcon {
	private int width;
	private int height;
	private int xPos = 20;
	private int yPos = 20;
	private int m_Size;
	private Color m_Color;
	private boolean isVisible;
	private ImageIcon imageIcon;

	public DeviceIcon(String strFile) {
		width = 32;
		height = 32;
		m_Color = Color.green;
		m_Size = 100;
		isVisible = true;
		URL newUrl = getClass().getResource(strFile);
		// When strFile is not found, the resource tcpip.gif is loaded instead.
		if (newUrl == null) {
			imageIcon = new ImageIcon(getClass().getResource("tcpip.gif"));
		}
		else {
			imageIcon = new ImageIcon(newUrl);
		}
	}

	public ImageIcon getIcon() {
		return imageIcon;
	}

	/**
	 * change the size of an Icon. The size is the percent of 100.
	 *
	 * @param newSize int
	 */
	public void changeSize(int newSize) {
		m_Size = newSize;
	}

	/**
	 * Draw the icon of Device
	 *
	 * @param g      Graphics
	 * @param obInfo Object
	 */
	public void draw(Graphics g, Object obInfo) {
		MObject mob = (MObject) obInfo;
		// Determine whether the category is device or not.
		String category = (String) mob.get("Category");
		if (!category.equals("Device")) {
			return;
		}

		// Label visibility is recomputed from the scale on every draw, so a value set through
		// setLabelVisible lasts only until the next draw.
		if (m_Size != 100) {
			isVisible = false;
		}
		else {
			isVisible = true;
		}

		// Objects in modified state 3 are not drawn.
		int modified = ( (Integer) mob.get("Modified")).intValue();
		if (modified == 3) {
			return;
		}

		// Sets the color of current node object.
		int status = ( (Integer) mob.get("Status")).intValue();
		// A Status other than 1, 6, 0 or 4 keeps the colour left by the previous draw.
		if (status == 1) {
			m_Color = Color.green;
		}
		else if (status == 6) {
			m_Color = Color.magenta;
		}
		else if (status == 0) {
			m_Color = Color.red;
		}
		else if (status == 4) {
			m_Color = Color.lightGray;
		}

		// Scaled by percent: with m_Size 50, XPos 40 becomes 20 and a 32-pixel image becomes 16
		// wide.
		xPos = ( (Integer) mob.get("XPos")).intValue() * m_Size / 100;
		yPos = ( (Integer) mob.get("YPos")).intValue() * m_Size / 100;
		width = m_Size * imageIcon.getIconWidth() / 100;
		height = m_Size * imageIcon.getIconHeight() / 100;
		g.setColor(m_Color);
		if (width > height) {
			g.fillRect(xPos + 1, yPos + height * 4 / 10 - 1, width * 9 / 10,
					   height * 6 / 10);
		}
		else {
			g.fillRect(xPos + 1, yPos + height * 2 / 10 - 1, width * 9 / 10,
					   height * 8 / 10);
		}

		if (modified == 101) {
			g.setColor(Color.orange);
			g.drawRect(xPos, yPos, width, height);
			g.drawRect(xPos - 1, yPos - 1, width + 2, height + 2);
			// At full size the orange frame is four pixels thick, otherwise two.
			if (m_Size == 100) {
				g.drawRect(xPos - 2, yPos - 2, width + 4, height + 4);
				g.drawRect(xPos - 3, yPos - 3, width + 6, height + 6);
			}
		}
		g.drawImage(imageIcon.getImage(), xPos, yPos, width, height, null);

		if (isVisible) {
			g.setColor(Color.blue);
			g.drawString( (String) mob.get("Name"), xPos, yPos + height + 12);
			g.drawString( (String) mob.get("IP"), xPos, yPos + height + 20);
		}
	}

	public void setLabelVisible(boolean bVisible) {
		isVisible = bVisible;
	}
}

/*
 * Paints one map object whose Category is "Submap": an oval coloured by status behind a scaled
 * icon, an optional orange frame, and the object's name below. draw reads Category, Modified,
 * Status, XPos, YPos and Name from the MObject. It scales position and size by the percentage last
 * passed to changeSize, so changeSize must come before draw to take effect.
 */
package galmeren.client.network;

import galmeren.common.MObject;

import java.awt.Color;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Submap Icon
 */

public class SubmapIcon implements GenIcon
{
  private int width, height;
  private int xPos = 20, yPos = 20;
  private int m_Size;
  private Color m_Color;
  private boolean isVisible;

  public ImageIcon imageIcon;

  public SubmapIcon(String strFile)
  {
    width = 32;
    height = 32;

    m_Color = Color.green;
    m_Size = 100;
    isVisible = true;

    // If strFile cannot be found next to this class, the icon falls back to ipdevice.gif from the
    // same package.
    URL newUrl = this.getClass().getResource(strFile);
    if (newUrl == null)
      imageIcon = new ImageIcon(getClass().getResource("ipdevice.gif"));
    else
      imageIcon = new ImageIcon(newUrl);
  }

  public ImageIcon getIcon()
  {
    return imageIcon;
  }

  public void changeSize(int newSize)
  {
    m_Size = newSize;
  }

  public void draw(Graphics g, Object obInfo)
  {
    MObject mob = (MObject)obInfo;

    String category = (String)mob.get("Category");
    if (!category.equals("Submap")) return;

    // The label flag is recomputed on every draw, so a value from setLabelVisible holds only until
    // the next draw, and the name shows only at size 100.
    if (m_Size != 100)
      isVisible = false;
    else
      isVisible = true;

    int modified = ((Integer)mob.get("Modified")).intValue();
    if (modified == 3)
      return;

    int status = ((Integer)mob.get("Status")).intValue();
    // Any other status keeps the colour from the previous draw.
    if (status == 1)
      m_Color = Color.green;
    else if (status == 6)
      m_Color = Color.magenta;
    else if (status == 0)
      m_Color = Color.red;
    else if (status == 4)
      m_Color = Color.lightGray;

    xPos = ((Integer)mob.get("XPos")).intValue() * m_Size / 100;
    yPos = ((Integer)mob.get("YPos")).intValue() * m_Size / 100;
    width = m_Size * imageIcon.getIconWidth() / 100;
    height = m_Size * imageIcon.getIconHeight() / 100;

    // The oval is 1.4 times the icon and starts a fifth of it up and left. For a 32-pixel icon at
    // size 100, 32*2/10 gives offset 6 and 32*14/10 gives width 44, leaving 6 pixels on each side.
    int xPos1 = xPos - (width * 2 / 10);
    int yPos1 = yPos - (height * 2 / 10);
    int width1 = width * 14 / 10;
    int height1 = height * 14 / 10;
    g.setColor(m_Color);
    g.fillOval(xPos1, yPos1, width1, height1);

    if (modified == 101)
    {
      g.setColor(Color.orange);
      g.drawRect(xPos1, yPos1, width1, height1);
      g.drawRect(xPos1 - 1, yPos1 - 1, width1 + 2, height1 + 2);
      if (m_Size == 100)
      {
        g.drawRect(xPos1 - 2, yPos1 - 2, width1 + 4, height1 + 4);
        g.drawRect(xPos1 - 3, yPos1 - 3, width1 + 6, height1 + 6);
      }
    }

    g.drawImage(imageIcon.getImage(), xPos, yPos, width, height, null);

    if (isVisible)
    {
      g.setColor(Color.blue);
      g.drawString((String)mob.get("Name"), xPos, yPos + height + 12);
    }
  }

  public void setLabelVisible(boolean bVisible)
  {
    isVisible = bVisible;
  }


}

/*
 * Draws a link MObject as a line between the positions of its start and end objects, scaled by a
 * zoom percentage. The line colour reflects the link and endpoint status. At 100% zoom, port
 * numbers are written near each end, and links whose Modified value is 101 get a wider grey line
 * underneath. Position, width and colour are kept in fields and recomputed on each draw call, and
 * changeSize sets the zoom that later draws use.
 */
package galmeren.client.network;

import galmeren.common.MObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;

public class LinkIcon implements GenIcon {

    private int diameter;
    private int xPos;
    private int yPos;
    private int xendPos;
    private int yendPos;
    private Color m_Color;
    /**
     * Zoom as a percent. 100 is unscaled and is the only value that shows port labels and gives
     * the 2-pixel line.
     */
    int zoomSize = 100;
    private boolean isVisible;

    LinkIcon() {
        diameter = 2;
        m_Color =Color.black;
        isVisible = true;
    }

    public ImageIcon getIcon() {
        return null;
    }

    public void changeSize(int newSize) {
        zoomSize = newSize;
    }

    public void draw(Graphics g, Object obInfo) {
        MObject mob = (MObject)obInfo;
        String category = (String)mob.get("Category");
        if (!category.equals("Link")){ return; }
        int modified = ((Integer)mob.get("Modified")).intValue();
        if (modified == 3) { return; }
        MObject startmob = (MObject)mob.get("StartMObject");
        MObject endmob = (MObject)mob.get("EndMObject");
        int status = ((Integer)mob.get("Status")).intValue();
        // When both endpoints are at status 0, the link is forced to 0 (red) whatever its own
        // status. Any status other than 1, 0 or 4 sets no colour, so the colour left in m_Color by
        // the previous draw is reused.
        if (((Integer)startmob.get("Status")).intValue() == 0 &&
            ((Integer)endmob.get("Status")).intValue() == 0) {
            status = 0;
        }
        if (status == 1) { m_Color = Color.green; }
        else if (status == 0) { m_Color = Color.red; }
        else if (status == 4) { m_Color = Color.lightGray; }
        if (zoomSize == 100) { diameter = 2; }
        else { diameter = 1; }
        // Scales model coordinates by the zoom percent with integer division; for example, XPos
        // 205 at zoom 50 gives 10250 / 100 = 102.
        xPos = (zoomSize *
                    ((Integer) startmob.get("XPos")).intValue())/100;
        yPos = (zoomSize *
                    ((Integer)startmob.get("YPos")).intValue())/100;
        xendPos = (zoomSize *
                    ((Integer) endmob.get("XPos")).intValue())/100;
        yendPos = (zoomSize *
                    ((Integer)endmob.get("YPos")).intValue())/100;

        g.setColor(Color.blue);
        if (zoomSize == 100) {
            int startport = ((Integer)mob.get("StartPort")).intValue();
            int endport = ((Integer)mob.get("EndPort")).intValue();
            if (startport != 0) {
                // The start label sits 3/8 of the way along the line and the end label 3/4 of the
                // way. For x running from 0 to 80 they land at 240 / 8 = 30 and 240 / 4 = 60. A
                // port of 0 gets no label.
                g.drawString("Port" + startport,
                             (5 * xPos + 3 * xendPos) / 8,
                             (5 * yPos + 3 * yendPos) / 8);
            }
            if (endport != 0) {
                g.drawString("Port" + endport,
                             (xPos + 3 * xendPos) / 4,
                             (yPos + 3 * yendPos) / 4);
            }
        }
        Graphics2D g2D = (Graphics2D)g;
        // Offset added to every endpoint and scaled with zoom: 10 at 100%, 5 at 50%.
        int dis = 10*zoomSize/100;
        if (modified == 101) {
            g2D.setColor(Color.gray);
            if (zoomSize == 100) {
                // The grey line is drawn first and wider (6 against 2 at 100%, 2 against 1
                // otherwise), so the coloured line on top leaves a grey edge.
                g2D.setStroke(new BasicStroke(diameter + 4));
            } else {
                g2D.setStroke(new BasicStroke(diameter + 1));
            }
            g2D.drawLine(xPos + dis,
                         yPos + dis,
                         xendPos + dis,
                         yendPos + dis);
        }
        g2D.setColor(m_Color);
        g2D.setStroke(new BasicStroke(diameter));
        g2D.drawLine(xPos + dis, yPos + dis, xendPos + dis, yendPos + dis);
        // Resets the stroke so later drawing on the same Graphics is not left at the link width.
        g2D.setStroke(new BasicStroke(1));
    }

    public void setLabelVisible(boolean bVisible) {
        isVisible = bVisible;
    }

}

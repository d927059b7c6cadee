/*
 * Draws a shrunken overview of the topology map shown in a TopologyPanel and lets the user move
 * around that map from here. Data arrives through update, which stores the observed
 * MObjectDataManager and repaints. paintComponent scales the panel's off-screen size to a
 * percentage, draws links and then devices into an off-screen image, and centres that image. A
 * blue rectangle marks the panel's visible area. Dragging moves only the rectangle, and releasing
 * the mouse scrolls the panel to match. The paint and mouse code share viewsize, scrollrect and
 * zoomSize, and isdrag tells the next paint to keep a dragged rectangle.
 */
package galmeren.client.network;

import galmeren.client.ui.MWorkspace;
import galmeren.common.MObject;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

public class TopologyView extends JPanel implements Observer {
	private MObjectDataManager deviceManage = null;
	private TopologyPanel topopanel = null;
	private Map nodeIconMap = null;

	private Image offscreen;
	private Graphics2D offgraphics;
	/**
	 * Scale of the thumbnail in percent of the map; recomputed on every paint once the panel has a
	 * size.
	 */
	private int zoomSize = 20;
	private Dimension viewsize = new Dimension();
	/**
	 * Visible part of the panel, in thumbnail pixels measured from the image's top-left corner,
	 * not the component's.
	 */
	private Rectangle scrollrect = new Rectangle();
	/**
	 * Set by a drag so the next paint keeps scrollrect instead of rebuilding it from the panel;
	 * that paint clears it again.
	 */
	private boolean isdrag = false;

	public TopologyView() {
		// The icon objects are shared through TopologyPanel's map, which is why every draw below
		// first sets their size.
		nodeIconMap = TopologyPanel.nodeIconMap;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTopologyPanel(TopologyPanel topopanel) {
		this.topopanel = topopanel;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Drawn once the panel has a size. A map smaller than the panel both ways is shown at 100.
		if (topopanel != null && topopanel.getOffScreenSize() != null && getHeight() > 0 && getWidth() > 0) {
			// Integer ratios of map size to panel size; the larger one picks the percentage. For a
			// 1800x1200 map in a 300x300 panel, hnum is 4 and wnum is 6, so zoomSize is 100/6 = 16
			// and viewsize becomes 288x192.
			int hnum = topopanel.getOffScreenSize().height / getSize().height;
			int wnum = topopanel.getOffScreenSize().width / getSize().width;
			zoomSize = 100 / Math.max(1, Math.max(hnum, wnum));
			int tw = viewsize.width;
			int th = viewsize.height;
			viewsize.width = (topopanel.getOffScreenSize().width * zoomSize) / 100;
			viewsize.height = (topopanel.getOffScreenSize().height * zoomSize) / 100;
			// The image is rebuilt only on the first paint or when the thumbnail size has changed,
			// so ordinary repaints reuse it.
			if (offscreen == null || viewsize.getWidth() != tw || viewsize.getHeight() != th) {
				if (offgraphics != null) {
					offgraphics.dispose();
				}
				offscreen = createImage(viewsize.width, viewsize.height);
			}
			// Outside a drag the rectangle follows the panel: a visible area at (600,300) of
			// 900x600 at zoom 16 becomes (96,48) of 144x96.
			if (!isdrag) {
				Rectangle vd = topopanel.getVisibleRect();
				scrollrect.setBounds((vd.getLocation().x * zoomSize) / 100, (vd.getLocation().y * zoomSize) / 100,
						(vd.width * zoomSize) / 100, (vd.height * zoomSize) / 100);
			}
		}
		if (isdrag)
			isdrag = false;
		// Until there is a sized panel and a TopologyPanel, no image exists and nothing is drawn.
		if (offscreen == null)
			return;
		// A new Graphics is taken on each paint and disposed after the copy below, so none is held
		// between paints.
		offgraphics = (Graphics2D) offscreen.getGraphics();
		offgraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		offgraphics.setColor(Color.white);
		offgraphics.fillRect(0, 0, viewsize.width, viewsize.height);
		offgraphics.setColor(Color.gray);
        offgraphics.drawRect(0, 0, viewsize.width, viewsize.height);
        offgraphics.setColor(Color.blue);
        offgraphics.drawRect(scrollrect.x, scrollrect.y, scrollrect.width, scrollrect.height);
		// View曲线视图
		Iterator iNodes = null;
		MObject info = null;
		if (deviceManage != null) {
			// Links are drawn before devices so that device icons sit on top of the lines.
			iNodes = deviceManage.getMObjectList("Link").iterator();
			while (iNodes.hasNext()) {
				info = (MObject) iNodes.next();
				// The icon is chosen by the object's Type, and objects with no icon for their type
				// are skipped.
				GenIcon icon = (GenIcon) nodeIconMap.get(info.get("Type"));
				if (icon != null) {
					icon.changeSize(zoomSize);
					icon.draw(offgraphics, info);
				}
			}
		}
		// View节点视图
		if (deviceManage != null) {
			iNodes = deviceManage.getMObjectList("Device").iterator();
			while (iNodes.hasNext()) {
				info = (MObject) iNodes.next();
				GenIcon icon = (GenIcon) nodeIconMap.get(info.get("Type"));
				if (icon != null) {
					icon.changeSize(zoomSize);
					icon.draw(offgraphics, info);
				}
			}
		}
		// The image is centred, and the mouse handlers subtract the same offsets to turn event
		// points into thumbnail coordinates.
		g.drawImage(offscreen, (getSize().width - viewsize.width) / 2, (getSize().height - viewsize.height) / 2, null);
		offgraphics.dispose();
	}

	public void update(Observable o, Object arg) {
		// The observed object must be an MObjectDataManager or the cast throws; later paints read
		// its Link and Device lists.
		deviceManage = (MObjectDataManager) o;
		repaint();

	}

	private void jbInit() throws Exception {
		this.addMouseListener(new TopoViewMouseListener());
		this.addMouseMotionListener(new TopoViewMouseMotionListener());
	}
	void this_mouseClicked(MouseEvent e) {
	}
	class TopoViewMouseMotionListener extends MouseMotionAdapter {
		@Override
		public void mouseMoved(MouseEvent e) {
			int h = (getSize().height - viewsize.height) / 2;
			int w = (getSize().width - viewsize.width) / 2;
			// The point is shifted into image coordinates, and the hand cursor shows only while it
			// lies inside the rectangle.
			if (!scrollrect.contains(e.getPoint().x - w, e.getPoint().y - h)) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		        return;
		    }
			setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
		@Override
		public void mouseDragged(MouseEvent e) {
		}
	}
	/**
	 * Added as a motion listener only between press and release, so its mouseDragged runs only
	 * while a button is held after a press on this view.
	 */
	class TopoViewMouseListener extends MouseInputAdapter {
		@Override
		public void mouseMoved(MouseEvent e) {
		}
		@Override
		public void mousePressed(MouseEvent e) {
			addMouseMotionListener(this);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			removeMouseMotionListener(this);
			
			int h = (getSize().height - viewsize.height) / 2;
			int w = (getSize().width - viewsize.width) / 2;
			int x = e.getX() - w;
			int y = e.getY() - h;
			// A release outside the image leaves everything as it was.
			if (x < 0 || x > viewsize.width || y < 0 || y > viewsize.height) {
				return;
			}
			// Centres the rectangle on the point but pins it at the edges. With a thumbnail width
			// of 288 and a rectangle width of 144, x = 250 exceeds 216, so the rectangle's x
			// becomes 144; x = 40 gives 0.
			if (x > (viewsize.width - scrollrect.width / 2)) {
				scrollrect.x = viewsize.width - scrollrect.width;
				scrollrect.y = y - scrollrect.height / 2;
			} else if (x < (scrollrect.width / 2)) {
				scrollrect.x = 0;
				scrollrect.y = y - scrollrect.height / 2;
			} else {
				scrollrect.x = x - scrollrect.width / 2;
				scrollrect.y = y - scrollrect.height / 2;
			}
			// The vertical clamp keeps the x just set above.
			if (y > (viewsize.height - scrollrect.height / 2)) {
				scrollrect.y = viewsize.height - scrollrect.height;
			} else if (y < (scrollrect.height / 2)) {
				scrollrect.y = 0;
			} else {
				scrollrect.y = y - scrollrect.height / 2;
			}

			// With no panel attached, the topology frame is opened and given the manager's submap
			// before scrolling. The rectangle's position is saved first and scaled back to map
			// pixels; for example, x 144 at zoom 16 gives 900.
			if (topopanel == null) {
				int tx = scrollrect.x, ty = scrollrect.y;
				MWorkspace.getMWorkspace().addInternalFrame("网络拓扑",
						"galmeren.client.network.TopologyFrame");
				TopologyFrame topoFrame = (TopologyFrame) MWorkspace.getMWorkspace()
						.getPluginInternalFrame("网络拓扑");
				topoFrame.openSubmap(deviceManage.getSubmap());
				topopanel.scrollTopologyView((tx * 100) / zoomSize, (ty * 100) / zoomSize);
			} else {
				MWorkspace.getMWorkspace().addInternalFrame("网络拓扑",
						"galmeren.client.network.TopologyFrame");
				// The thumbnail position is scaled back to map pixels. The repaint then runs with
				// isdrag false, so the rectangle is rebuilt from where the panel actually
				// scrolled.
				topopanel.scrollTopologyView((scrollrect.x * 100) / zoomSize,
						(scrollrect.y * 100) / zoomSize);
				TopologyView.this.repaint();
			}
			e.consume();
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			int h = (getSize().height - viewsize.height) / 2;
			int w = (getSize().width - viewsize.width) / 2;
			int x = e.getX() - w;
			int y = e.getY() - h;
			if (x < 0 || x > viewsize.width || y < 0 || y > viewsize.height) {
				return;
			}
			// A drag moves the rectangle only while the pointer is inside it.
			if (!scrollrect.contains(e.getPoint().x - w, e.getPoint().y - h)) {
		        return;
		    }
			if (x > (viewsize.width - scrollrect.width / 2)) {
				scrollrect.x = viewsize.width - scrollrect.width;
				scrollrect.y = y - scrollrect.height / 2;
			} else if (x < (scrollrect.width / 2)) {
				scrollrect.x = 0;
				scrollrect.y = y - scrollrect.height / 2;
			} else {
				scrollrect.x = x - scrollrect.width / 2;
				scrollrect.y = y - scrollrect.height / 2;
			}
			// The vertical clamp keeps the x just set above.
			if (y > (viewsize.height - scrollrect.height / 2)) {
				scrollrect.y = viewsize.height - scrollrect.height;
			} else if (y < (scrollrect.height / 2)) {
				scrollrect.y = 0;
			} else {
				scrollrect.y = y - scrollrect.height / 2;
			}
			// The panel is not scrolled during a drag. The flag keeps this rectangle through the
			// next paint, and the release then scrolls the panel.
			isdrag = true;
			repaint();
			e.consume();
		}
	}
}

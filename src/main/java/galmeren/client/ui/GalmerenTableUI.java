package galmeren.client.ui;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * The tables' UI delegate that MClient installs as "TableUI".
 */
public class GalmerenTableUI extends BasicTableUI {
	public static ComponentUI createUI(JComponent c) {
		return new GalmerenTableUI();
	}
}

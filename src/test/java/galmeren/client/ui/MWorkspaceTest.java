/*
 * Builds the workspace through the static fixture and checks what the shipped plugin descriptors
 * put on screen: the menu titles and entries, the top tree nodes and the message tabs. It then
 * checks that the topology frame opens by itself and that the menus can close and reopen it.
 */
package galmeren.client.ui;

import static galmeren.StandInFixture.*;
import static org.junit.Assert.*;

import galmeren.client.network.TopologyFrame;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.Test;

public class MWorkspaceTest {
	/**
	 * JMenu.getItem gives null for a separator, so separators are skipped. A submenu counts as one
	 * entry under its own text, and its entries are not read.
	 */
	private static List texts(JMenu menu) {
		List texts = new ArrayList();
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i) != null)
				texts.add(menu.getItem(i).getText());
		return texts;
	}

	@Test
	public void opensTheWholeWorkspaceFromTheDescriptors() throws Exception {
		MWorkspace workspace = workspace();
		JMenuBar bar = workspace.getJMenuBar();
		List menus = new ArrayList();
		List items = new ArrayList();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			menus.add(bar.getMenu(i).getText());
			items.addAll(texts(bar.getMenu(i)));
		}
		// containsAll allows extra menus and ignores order, unlike the tab check below, which
		// wants exactly these three tabs in this order.
		assertTrue(menus.containsAll(List.of("系统(S)", "网络(N)", "设备(D)", "采集(G)", "配置(C)", "日志(L)", "报表(R)", "帮助(H)")));
		assertTrue("menus of two plugins with one Name are merged", items.containsAll(List.of("告警通知设置", "Trap事件类型", "监控类型")));
		assertTrue(items.containsAll(List.of("用户管理", "自动发现设置", "事件查询", "设备状态监控设置", "接口流量", "系统性能",
				"应用服务", "日志处理设置", "日志查询", "日志报表", "事件报表", "关于", "退出", "关闭网络拓扑")));

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) workspace.getMTree().getModel().getRoot();
		List nodes = new ArrayList();
		for (int i = 0; i < root.getChildCount(); i++)
			nodes.add(root.getChildAt(i).toString());
		assertTrue(nodes.containsAll(List.of("网络拓扑", "设备管理", "数据采集", "报表", "Syslog")));

		MMessagePane tabs = workspace.getMMessagePane();
		List titles = new ArrayList();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(tabs.getTitleAt(i));
		assertEquals(List.of("实时告警", "网络状况", "网络历史"), titles);

		// The frame may appear only after workspace() returns, so this polls every 50 ms and gives
		// up after 100 tries, about 5 seconds.
		for (int i = 0; i < 100 && workspace.getPluginInternalFrame("网络拓扑") == null; i++)
			Thread.sleep(50);
		assertTrue("the topology opens at start", workspace.getPluginInternalFrame("网络拓扑") instanceof TopologyFrame);

		click(menuItem("关闭网络拓扑"));
		assertNull(workspace.getPluginInternalFrame("网络拓扑"));
		click(menuItem("网络拓扑"));
		assertTrue(workspace.getPluginInternalFrame("网络拓扑") instanceof TopologyFrame);
	}
}

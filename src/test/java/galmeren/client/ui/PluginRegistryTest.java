/*
 * Loads the descriptors found under the working directory's mclient folder and checks the action
 * elements built from them. It then checks that a descriptor which is not valid XML is passed over
 * without stopping the rest.
 */
package galmeren.client.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class PluginRegistryTest {
	/**
	 * Returns the first element with that name, or null, so a missing entry shows up as a
	 * NullPointerException on the next call.
	 */
	private static ActionElement named(List elements, String name) {
		for (Object e : elements)
			if (name.equals(((ActionElement) e).getName()))
				return (ActionElement) e;
		return null;
	}

	@Test
	public void readsTheShippedDescriptorsIntoActionElements() throws Exception {
		PluginRegistry registry = new PluginRegistry();
		registry.initPluginRegistry();
		ArrayList tree = registry.getPluginActionElement("MTree");
		assertEquals("the network plugin comes first", "网络拓扑", ((ActionElement) tree.get(0)).getName());
		assertEquals("galmeren.client.network.TopologyPluginAction", ((ActionElement) tree.get(0)).getClassName());

		ActionElement system = named(registry.getPluginActionElement("Menu"), "system");
		assertEquals("Group", system.getType());
		assertEquals('S', system.getMnemonic());
		ActionElement exit = named(system.getChildren(), "exit");
		assertEquals("galmeren.client.ui.ExitPluginAction", exit.getClassName());
		assertEquals("确认退出系统吗？", exit.getCommand());
		assertTrue("a Group reads its children", named(system.getChildren(), "laf").getChildren().size() >= 2);
		assertTrue("a plain entry has no children", exit.getChildren().isEmpty());
		assertNotNull("a separator", named(system.getChildren(), "-"));

		assertTrue("a section no descriptor has is empty", registry.getPluginActionElement("MObjectPopMenu").isEmpty());
		// initPluginRegistry also sets JVM system properties, and this check reads one of them
		// back.
		assertEquals("System properties name the external programs", "xdg-open", System.getProperty("Web"));
		assertEquals(7, PluginRegistry.getPluginURLs().length);
	}

	@Test
	public void aDescriptorThatDoesNotParseIsSkipped() throws Exception {
		File dir = new File("mclient/zz-broken");
		dir.mkdir();
		try {
			// Cut-off XML that cannot be parsed.
			Files.write(new File(dir, "mclient_linux.xml").toPath(), "<plugin Name=".getBytes("UTF-8"));
			PluginRegistry registry = new PluginRegistry();
			registry.initPluginRegistry();
			assertEquals("网络拓扑", ((ActionElement) registry.getPluginActionElement("MTree").get(0)).getName());
		} finally {
			new File(dir, "mclient_linux.xml").delete();
			dir.delete();
			// Loads again after the broken folder is gone, so that static state such as
			// getPluginURLs reflects only the shipped descriptors for later tests.
			new PluginRegistry().initPluginRegistry();
		}
	}
}

package galmeren;

import galmeren.client.MClient;
import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginRegistry;
import galmeren.common.MConstants;
import galmeren.common.MGlobal;
import galmeren.standin.StandIn;
import galmeren.standin.StandInData;
import galmeren.standin.StandInServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.Assert;

/**
 * Starts the stand-in server in this JVM, points the client's connector at it,
 * and builds the workspace as MClient does; helpers answer the dialogs the client opens.
 */
public class StandInFixture {
	private static StandIn standin;
	private static MWorkspace workspace;
	private static final ExecutorService background = Executors.newCachedThreadPool();

	public static synchronized StandIn standin() throws Exception {
		if (standin == null) {
			// The login dialog connects to MConstants.MPORT, so the stand-in listens there.
			int port = Integer.getInteger("standin.port", MConstants.MPORT);
			standin = new StandIn(StandInData.load("stubs/standin-data.xml"));
			new StandInServer(standin).start(port);
			MGlobal.set("MComProxyClient", "galmeren.connector.RmiMComProxyClient");
			MGlobal.setProperty("MComProxyURL", "127.0.0.1:" + port);
			MGlobal.setProperty("UserName", "admin");
			MGlobal.setProperty("UserPassword", "galmeren");
		}
		return standin;
	}

	/** Points the client at a port where no server listens, or back at the stand-in. */
	public static void offline(boolean off) {
		MGlobal.setProperty("MComProxyURL", "127.0.0.1:" + (off ? 1 : Integer.getInteger("standin.port", MConstants.MPORT)));
	}

	/**
	 * Runs the call on a thread of its own while no server can be reached, checks that the user is
	 * told so, and returns what the call returns.
	 */
	public static <T> T unreachable(Callable<T> call) throws Exception {
		offline(true);
		try {
			Future<T> result = inBackground(call);
			Assert.assertEquals("无法正常访问管理服务器，请确认网络连接正常!", answer(JOptionPane.OK_OPTION));
			return result.get();
		} finally {
			offline(false);
		}
	}

	/** The workspace as MClient opens it after the log-on: type tables, registry, frame. */
	public static synchronized MWorkspace workspace() throws Exception {
		standin();
		if (workspace == null) {
			Method config = MClient.class.getDeclaredMethod("intSystemConfig");
			config.setAccessible(true);
			if (!((Boolean) config.invoke(new MClient())).booleanValue())
				throw new IllegalStateException("type tables not loaded");
			new PluginRegistry().initPluginRegistry();
			SwingUtilities.invokeAndWait(() -> {
				workspace = new MWorkspace();
				workspace.setVisible(true);
			});
		}
		return workspace;
	}

	public static <T> Future<T> inBackground(Callable<T> call) {
		return background.submit(call);
	}

	public static Future<?> inBackground(Runnable run) {
		return background.submit(run);
	}

	public static Object field(Object owner, String name) throws Exception {
		Class c = owner.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null)
					throw e;
			}
		}
	}

	public static void setField(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	/** Types into the text fields of a showing dialog, by field name, on the event thread. */
	public static <T extends Window> T fill(Class<T> type, String... namesAndTexts) throws Exception {
		T dialog = window(type);
		onEdt(() -> {
			try {
				for (int i = 0; i < namesAndTexts.length; i += 2)
					((javax.swing.text.JTextComponent) field(dialog, namesAndTexts[i])).setText(namesAndTexts[i + 1]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return dialog;
	}

	/** Clicks the dialog's button of this field name without waiting for what it opens. */
	public static void press(Object owner, String button) throws Exception {
		Object b = field(owner, button);
		inBackground(() -> {
			click(b);
			return null;
		});
	}

	/** The showing window of this class, waited for up to ten seconds. */
	public static <T extends Window> T window(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + type.getName());
	}

	/** Answers the next option pane with the given option and returns its message. */
	public static String answer(int option) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class) : null;
				if (pane != null) {
					String message = String.valueOf(pane.getMessage());
					SwingUtilities.invokeAndWait(() -> {
						pane.setValue(Integer.valueOf(option));
						w.dispose();
					});
					return message;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no option pane");
	}

	public static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The workspace's menu item of this text. */
	public static JMenuItem menuItem(String text) {
		JMenuBar bar = workspace.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
				if (bar.getMenu(i).getItem(j) != null && text.equals(bar.getMenu(i).getItem(j).getText()))
					return bar.getMenu(i).getItem(j);
		return null;
	}

	public static void click(Object button) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) button).doClick());
	}

	public static void onEdt(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}
}

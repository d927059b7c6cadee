/*
 * Drives the flow, performance and service task windows through their Swing fields and buttons,
 * then checks what the collection and performance engines of standin() hold. Each window test
 * calls workspace() and builds a config frame for a device taken from the topology. It fills the
 * task dialog, presses OK and then polls the engine every 50 ms, up to 100 times, because the
 * saved task can show up after press returns. editStartStopDelete is shared by the three task
 * kinds and needs the task already stored under its name. The other tests cover the alert-grade
 * cells of both table models, the live chart and the day report.
 */
package galmeren.client.flow;

import static galmeren.StandInFixture.*;
import static org.junit.Assert.*;

import galmeren.common.MObject;
import galmeren.standin.Tasks;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.Test;

public class CollectionJobsTest {
	/**
	 * Returns clone() of the first topology device whose Name matches, or null when none does;
	 * callers set IP and Name on the result before building a frame.
	 */
	private static MObject device(String name) throws Exception {
		for (Object mob : standin().topology.getAllDeviceMObjects())
			if (name.equals(((MObject) mob).get("Name")))
				return (MObject) ((MObject) mob).clone();
		return null;
	}

	/**
	 * Matches on the Name entry only and returns null once no task has that name, which the delete
	 * loops wait for.
	 */
	private static Map task(Tasks engine, String name) {
		for (Object task : engine.getCollectTasks().values())
			if (name.equals(((Map) task).get("Name")))
				return (Map) task;
		return null;
	}

	private static void select(Object owner, String combo, Object item) throws Exception {
		JComboBox box = (JComboBox) field(owner, combo);
		onEdt(() -> box.setSelectedItem(item));
	}

	/** Ticks the first n check boxes of a picker panel. */
	private static void tick(JPanel panel, int n) throws Exception {
		// The panel's first n children must be JCheckBoxes; with fewer than n components
		// getComponent throws.
		onEdt(() -> {
			for (int i = 0; i < n; i++)
				((JCheckBox) panel.getComponent(i)).setSelected(true);
		});
	}

	/** Edits, starts, stops and deletes the frame's task as its buttons do. */
	private static void editStartStopDelete(Object frame, Class dialog, Tasks engine, String name) throws Exception {
		// setTask is found by reflection because frame is typed Object and the three frame classes
		// share only the method name. It receives a new HashMap holding the stored entries, so the
		// edit has to reach the engine through the frame's own buttons.
		frame.getClass().getMethod("setTask", Map.class).invoke(frame, new HashMap(task(engine, name)));
		press(frame, "editButton");
		// fill sets colInterval on the open dialog of the given class, and OK is pressed on the
		// dialog it returns.
		press(fill(dialog, "colInterval", "10"), "okButton");
		// Waits up to 100 × 50 ms = 5 s for the engine to store the interval as the string "10".
		for (int i = 0; i < 100 && !"10".equals(task(engine, name).get("CollectInterval")); i++)
			Thread.sleep(50);
		assertEquals("the edit reaches the engine", "10", task(engine, name).get("CollectInterval"));
		click(field(frame, "startTask"));
		assertEquals("true", task(engine, name).get("Enable"));
		// A running task answers with more than one current value and a stopped one with exactly
		// one; the asserts use this to tell the two states apart.
		double[] now = engine.getCollectCurrentValue((String) task(engine, name).get("ID"));
		assertTrue("a started task has values", now.length > 1);
		click(field(frame, "stopTask"));
		assertEquals("false", task(engine, name).get("Enable"));
		assertEquals(1, engine.getCollectCurrentValue((String) task(engine, name).get("ID")).length);
		// deleteTask asks for confirmation; answer presses OK on it, then the loop waits up to 5 s
		// for the task to leave the engine.
		press(frame, "deleteTask");
		answer(JOptionPane.OK_OPTION);
		for (int i = 0; i < 100 && task(engine, name) != null; i++)
			Thread.sleep(50);
		assertNull(task(engine, name));
	}

	@Test
	public void interfaceTrafficTasks() throws Exception {
		workspace();
		FlowConfigFrame frame = new FlowConfigFrame(device("core-switch"));
		press(frame, "addTask");
		TaskFrame dialog = fill(TaskFrame.class, "taskName", "核心流量", "colInterval", "5", "saveTime", "1");
		// With 接口流量 chosen, selButton opens the InterfaceDialog whose portList holds the interface
		// check boxes.
		select(dialog, "collectData", "接口流量");
		press(dialog, "selButton");
		InterfaceDialog picker = window(InterfaceDialog.class);
		JPanel ports = (JPanel) field(picker, "portList");
		// Each check box reads 索引：<index>  描述：<description>; the second is index 2.
		assertEquals("索引：2  描述：GigabitEthernet0/2", ((JCheckBox) ports.getComponent(1)).getText());
		// Ticking the first two ports makes the picker write their indexes joined by ; into the
		// dialog's ifIndex field, which the loop waits for as "1;2".
		tick(ports, 2);
		press(picker, "okButton");
		for (int i = 0; i < 100 && !"1;2".equals(dialog.ifIndex.getText()); i++)
			Thread.sleep(50);
		press(dialog, "okButton");
		for (int i = 0; i < 100 && task(standin().collection, "核心流量") == null; i++)
			Thread.sleep(50);
		Map task = task(standin().collection, "核心流量");
		assertEquals("1;2", task.get("IfIndex"));
		assertEquals("1.3.6.1.2.1.2.2.1.10;1.3.6.1.2.1.2.2.1.16", task.get("Oid"));
		assertEquals("127.0.0.2", task.get("IP"));
		editStartStopDelete(frame, TaskFrame.class, standin().collection, "核心流量");
	}

	@Test
	public void theDownThresholdShowsItsOwnGrade() {
		// Only the down threshold is set, so its grade can come from DownGrade alone; grade 2 is
		// expected as AlertGradeLabel[1], one below the grade.
		Map task = new HashMap();
		task.put("UpThreshold", "");
		task.put("UpGrade", "");
		task.put("DownThreshold", "100");
		task.put("DownGrade", "2");
		TaskTableModel flow = new TaskTableModel();
		flow.setTask(task);
		// The down grade sits in row 12 of TaskTableModel but row 11 of PerfTaskTableModel, with
		// the value in column 1.
		assertEquals(FlowConfigFrame.AlertGradeLabel[1], flow.getValueAt(12, 1));
		PerfTaskTableModel perf = new PerfTaskTableModel();
		perf.setTask(task);
		assertEquals(FlowConfigFrame.AlertGradeLabel[1], perf.getValueAt(11, 1));
	}

	@Test
	public void systemPerformanceTasks() throws Exception {
		workspace();
		MObject host = device("core-switch");
		host.set("IP", "127.0.0.5");
		host.set("Name", "app-server");
		PerformanceConfigFrame perf = new PerformanceConfigFrame(host);
		press(perf, "addTask");
		PerfTaskFrame dialog = fill(PerfTaskFrame.class, "taskName", "CPU", "colInterval", "5", "saveTime", "1");
		select(dialog, "collectData", "CPU利用率");
		// fetchButton fills monitorPanel with check boxes read from the device; the loop waits up
		// to 5 s for at least two.
		press(dialog, "fetchButton");
		JPanel items = (JPanel) field(dialog, "monitorPanel");
		for (int i = 0; i < 100 && items.getComponentCount() < 2; i++)
			Thread.sleep(50);
		assertTrue(((JCheckBox) items.getComponent(1)).getText().endsWith("描述：CPU 1"));
		tick(items, 2);
		press(dialog, "okButton");
		for (int i = 0; i < 100 && task(standin().performance, "CPU") == null; i++)
			Thread.sleep(50);
		// Each ticked item adds the same base OID with its own instance suffix, the two joined by
		// ;.
		assertEquals("1.3.6.1.2.1.25.3.3.1.2.196608;1.3.6.1.2.1.25.3.3.1.2.196609",
				task(standin().performance, "CPU").get("Oid"));
		editStartStopDelete(perf, PerfTaskFrame.class, standin().performance, "CPU");
	}

	@Test
	public void anItemFetchedForAnotherTypeIsNotSaved() throws Exception {
		workspace();
		MObject host = device("core-switch");
		host.set("IP", "127.0.0.5");
		PerformanceConfigFrame perf = new PerformanceConfigFrame(host);
		press(perf, "addTask");
		PerfTaskFrame dialog = fill(PerfTaskFrame.class, "taskName", "负载", "colInterval", "5", "saveTime", "1");
		select(dialog, "collectData", "CPU负载(5分钟)");
		// The OID is typed by hand after choosing the type; fetching it yields a single item, as
		// the message answered below says.
		fill(PerfTaskFrame.class, "collectOid", "1.3.6.1.4.1.9.2.1.58.0");
		press(dialog, "fetchButton");
		assertEquals("OID：1.3.6.1.4.1.9.2.1.58.0没有子节点，采用此OID作为监控项。", answer(JOptionPane.OK_OPTION));
		// The type is switched after the fetch; the saved Oid differs from the fetched one, so the
		// fetched item is not kept.
		select(dialog, "collectData", "空闲内存(KB)");
		press(dialog, "okButton");
		for (int i = 0; i < 100 && task(standin().performance, "负载") == null; i++)
			Thread.sleep(50);
		assertEquals("1.3.6.1.4.1.9.9.48.1.1.1.5", task(standin().performance, "负载").get("Oid"));
	}

	/** Presses OK on the frame's new task dialog with no name, then closes it from its title bar. */
	private static void closeAfterAFailedCheck(Object frame, Class dialog) throws Exception {
		press(frame, "addTask");
		Window shown = window(dialog);
		press(shown, "okButton");
		assertEquals("请输入任务名称！", answer(JOptionPane.OK_OPTION));
		// WINDOW_CLOSING is dispatched as the title bar's close button would; the empty onEdt
		// after it waits until the events queued by the close have run.
		onEdt(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
		onEdt(() -> {});
	}

	@Test
	public void aTaskDialogClosedAfterAFailedCheckAddsNoTask() throws Exception {
		workspace();
		// Each count is taken before its frame is used; a service task is kept by the performance
		// engine and a flow task by the collection engine.
		int services = standin().performance.getCollectTasks().size();
		closeAfterAFailedCheck(new ServiceConfigFrame(device("core-switch")), ServiceTaskFrame.class);
		int flows = standin().collection.getCollectTasks().size();
		closeAfterAFailedCheck(new FlowConfigFrame(device("core-switch")), TaskFrame.class);
		// The 300 ms pause lets any late save land before the counts are compared.
		Thread.sleep(300);
		assertEquals(services, standin().performance.getCollectTasks().size());
		assertEquals(flows, standin().collection.getCollectTasks().size());
	}

	@Test
	public void applicationServiceTasksAndTheirTest() throws Exception {
		workspace();
		ServiceConfigFrame frame;
		// Binds a free loopback port with a backlog of 1; the port is typed into the dialog so its
		// HTTP check connects here.
		try (ServerSocket service = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Accepts one connection, reads up to 1024 bytes of the request and replies with an
			// HTTP/1.0 200 status line and no headers.
			Future<?> answering = inBackground(() -> {
				try (Socket s = service.accept()) {
					s.getInputStream().read(new byte[1024]);
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes("UTF-8"));
				}
				return null;
			});
			MObject local = device("core-switch");
			local.set("IP", "127.0.0.1");
			frame = new ServiceConfigFrame(local);
			press(frame, "addTask");
			ServiceTaskFrame dialog = fill(ServiceTaskFrame.class, "taskName", "Web服务", "colInterval", "5", "saveTime", "1");
			select(dialog, "collectData", "HTTP");
			fill(ServiceTaskFrame.class, "servicePort", String.valueOf(service.getLocalPort()), "timeoutText", "2000");
			press(dialog, "fetchButton");
			// The success message quotes the reply, so it starts with the status line written
			// above.
			assertTrue(answer(JOptionPane.OK_OPTION).startsWith("测试成功，返回数据：HTTP/1.0 200 OK"));
			// get() rethrows any failure of the answering side, wrapped in an ExecutionException,
			// before the task is saved.
			answering.get();
			press(dialog, "okButton");
		}
		for (int i = 0; i < 100 && task(standin().performance, "Web服务") == null; i++)
			Thread.sleep(50);
		// A service task is stored in the performance engine with Type 应用服务.
		assertEquals("应用服务", task(standin().performance, "Web服务").get("Type"));
		editStartStopDelete(frame, ServiceTaskFrame.class, standin().performance, "Web服务");
	}

	/** A started interface traffic task of core-switch, as TaskFrame stores it. */
	private static Map startedTask(String name) throws Exception {
		// Puts an enabled task straight into the collection engine with ID and Name both set to
		// name, skipping the dialogs.
		Map task = new HashMap();
		task.put("ID", name);
		task.put("Name", name);
		task.put("IP", "127.0.0.2");
		task.put("CommunityGet", "public");
		task.put("CollectInterval", "5");
		task.put("Oid", "1.3.6.1.2.1.2.2.1.10;1.3.6.1.2.1.2.2.1.16");
		task.put("IfIndex", "1;2");
		task.put("ValueType", "3");
		task.put("ValueBase", "1");
		task.put("CollectType", "接口流量");
		task.put("Enable", "true");
		standin().collection.addCollectTask(task);
		return task;
	}

	@Test
	public void theLiveViewPlotsHistoryAndNewValues() throws Exception {
		workspace();
		TaskView view = new TaskView();
		view.createChart(startedTask("live"));
		// Series 0 of the chart's dataset holds received bytes, already loaded with history by
		// createChart.
		TimeSeries received = ((TimeSeriesCollection) field(view, "dataset")).getSeries(0);
		int history = received.getItemCount();
		assertTrue("24 hours of history", history > 100);
		assertTrue(((javax.swing.JTextArea) field(view, "dateText")).getText().contains("接口1接收总字节数"));
		// Sleeps just over a second before calling the private updateChart, so the point it adds
		// carries a later time than the last plotted one and the series grows by one.
		Thread.sleep(1100);
		java.lang.reflect.Method update = TaskView.class.getDeclaredMethod("updateChart");
		update.setAccessible(true);
		update.invoke(view);
		assertEquals(history + 1, received.getItemCount());
		assertTrue("a rate of bytes a second", received.getValue(history).doubleValue() > 100000);
		view.freeChart();
	}

	@Test
	public void theDayReportWritesTheChartAndPageAndOpensIt() throws Exception {
		workspace();
		File dir = Files.createTempDirectory("report").toFile();
		File opened = new File("target/opened.txt");
		opened.delete();
		String web = System.getProperty("Web");
		System.setProperty("Web", "echo > " + opened.getAbsolutePath());
		try {
			ReportFrame frame = new ReportFrame(startedTask("report"));
			((JTextField) field(frame, "reportDir")).setText(dir.getPath());
			JFormattedTextField from = (JFormattedTextField) field(frame, "reportTime");
			long shown = ((Date) from.getValue()).getTime();
			// The handler is called directly with a null event; afterwards reportTime must still
			// show the same date.
			frame.makeButton_actionPerformed(null);
			assertEquals("the next report starts at the date shown", shown, ((Date) from.getValue()).getTime());
		} finally {
			System.setProperty("Web", web);
		}
		File[] files = dir.listFiles();
		// Exactly two files are written, a chart and a page; the page is whichever ends in .htm.
		assertEquals(2, files.length);
		File page = files[0].getName().endsWith(".htm") ? files[0] : files[1];
		assertTrue(page.getName().startsWith("日报表-") && page.getName().endsWith("-report.htm"));
		String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
		// The page refers to the chart by its own base name with .jpg.
		assertTrue(html.contains(page.getName().replace(".htm", ".jpg")));
		assertTrue("a series for each interface", html.contains("接口2发送总字节数"));
		// Waits up to 5 s for the open command to create the file, then 100 ms more so the echo
		// has finished writing it.
		for (int i = 0; i < 100 && !opened.exists(); i++)
			Thread.sleep(50);
		Thread.sleep(100);
		assertEquals(page.getPath(), new String(Files.readAllBytes(opened.toPath()), "UTF-8").trim());
	}
}

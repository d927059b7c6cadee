/*
 * Checks that MBeanViewPanel's invoke button refuses to run while a parameter field is empty,
 * naming the empty field by its prompt.
 */
package galmeren.client.ui;

import static galmeren.StandInFixture.*;
import static org.junit.Assert.*;

import java.util.concurrent.Future;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import org.junit.Test;

public class MBeanViewPanelTest {
	@Test
	public void theInvokeButtonChecksForEmptyFields() throws Exception {
		// The two arrays match by index: a field's type and its prompt; the last two arguments are
		// a return type and the button text.
		MBeanViewPanel panel = new MBeanViewPanel(new String[] { "java.lang.String", "int" },
				new String[] { "请输入设备地址", "请输入端口" }, "java.lang.String", "执行");
		JButton invoke = find(panel, JButton.class);
		assertEquals("执行", invoke.getText());
		((JTextField) ((Object[]) field(panel, "parameterInput"))[0]).setText("127.0.0.2");
		// The message is modal, so the click runs in the background; the first field is filled, so
		// the second one's prompt is shown.
		Future<?> click = inBackground(() -> invoke.doClick());
		assertEquals("请输入端口", answer(JOptionPane.OK_OPTION));
		click.get();
	}
}

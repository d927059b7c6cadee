/*
 * Builds an internal frame for managing performance collection tasks, with a task tree on the left
 * and, on the right, a table for the selected task plus buttons to start, stop, view live data and
 * make a report. At construction the layout is built first, then the task list is fetched from
 * "PerformanceEngin" through a "Local" MComProxy and optionally narrowed to one device and its
 * interfaces. Clicking a tree node calls setTask, which loads that task into taskmodel and sets
 * the button states. Every later action reads the current task back from taskmodel, changes the
 * tree or the task map locally, and sends the change to the engine through a proxy that is opened
 * and closed for that one call.
 */
package galmeren.client.flow;

import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginInternalFrame;
import galmeren.common.MConstants;
import galmeren.common.MObject;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class PerformanceConfigFrame extends PluginInternalFrame {
    private JToolBar jToolBar1 = new JToolBar();
    private JButton addTask = new JButton();
    private JButton deleteTask = new JButton();
    private JButton editButton = new JButton();
    /**
     * Holds the currently selected task; start, stop, edit, delete, live view and report all read
     * it from here, and a null task means nothing is selected.
     */
    private PerfTaskTableModel taskmodel = new PerfTaskTableModel();
    private JTable jTable1 = new JTable(taskmodel);
    private PerformanceTree taskTree = null;
    private JSplitPane jSplitPane1 = new JSplitPane();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JTabbedPane jTabbedPane1 = new JTabbedPane();
    private JButton makeReport = new JButton();
    private JPanel jPanel1 = new JPanel();
    private JButton viewData = new JButton();
    private JButton startTask = new JButton();
    private JButton stopTask = new JButton();
    private JPanel jPanel2 = new JPanel();
    private JScrollPane jScrollPane2 = new JScrollPane();
    private BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Map returned by getCollectTasks; only its values are used, each a per-task Map with keys
     * such as "Name", "ID", "IP", "OidType" and "Enable".
     */
    private Map tasks = null;
    /**
     * Device whose tasks are shown; null means every task is listed and the title carries no
     * device name.
     */
    private MObject mobject = null;

    /**
     * mobject is assigned before jbInit because both the title in jbInit and the device filter in
     * initTaskTree read it; any exception is only printed, so the frame can end up partly built.
     */
    public PerformanceConfigFrame(MObject mobject) {
        this.mobject = mobject;
        try {
            jbInit();
            initTaskTree();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves mobject null, so the tree lists all tasks.
     */
    public PerformanceConfigFrame() throws HeadlessException {
        try {
            jbInit();
            initTaskTree();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 控件布局代码
     * @throws Exception
     */
    private void jbInit() throws Exception {
        // Icons are looked up next to this class in its package via getResource.
        ImageIcon imageAdd = new ImageIcon(this.getClass().getResource("add.gif"));
        ImageIcon imageEdit = new ImageIcon(this.getClass().getResource("edit.gif"));
        ImageIcon imageDelete = new ImageIcon(this.getClass().getResource("delete.gif"));
        if(mobject == null) {
            this.setTitle("系统性能监控");
            this.setName("performance");
        } else {
            this.setTitle("系统性能监控 - " + mobject.get("Name"));
            // The frame name is derived from the device's "Name", so frames for different devices
            // get different names.
            this.setName("mobject:performance:name=" + mobject.get("Name"));
        }
        // Must come after setTitle: the tree's constructor uses this frame's title as its root
        // label.
        taskTree = new PerformanceTree(this);
        addTask.setMnemonic('N');
        addTask.setText("新建(N)");
        addTask.setIcon(imageAdd);
        addTask.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addTask_actionPerformed(e);
            }
        });
        deleteTask.setMnemonic('D');
        deleteTask.setText("删除(D)");
        deleteTask.setIcon(imageDelete);
        deleteTask.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteTask_actionPerformed(e);
            }
        });
        editButton.setMnemonic('E');
        editButton.setText("编辑(E)");
        editButton.setIcon(imageEdit);
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editButton_actionPerformed(e);
            }
        });
        jSplitPane1.setDividerSize(5);
        jSplitPane1.setLastDividerLocation(200);
        jSplitPane1.setBorder(null);
        makeReport.setBounds(new Rectangle(18, 212, 117, 26));
        // The four task buttons start disabled and are only enabled once setTask runs for a
        // selected task.
        makeReport.setEnabled(false);
        makeReport.setMnemonic('R');
        makeReport.setText("生成报表(R)");
        makeReport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                makeReport_actionPerformed(e);
            }
        });
        jPanel1.setLayout(borderLayout1);
        viewData.setBounds(new Rectangle(18, 156, 119, 26));
        viewData.setEnabled(false);
        viewData.setMnemonic('V');
        viewData.setText("实时数据(V)");
        viewData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewData_actionPerformed(e);
            }
        });
        startTask.setBounds(new Rectangle(18, 44, 116, 26));
        startTask.setEnabled(false);
        startTask.setMnemonic('S');
        startTask.setText("启动监控(S)");
        startTask.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startTask_actionPerformed(e);
            }
        });
        stopTask.setBounds(new Rectangle(18, 100, 117, 26));
        stopTask.setEnabled(false);
        stopTask.setMnemonic('T');
        stopTask.setText("停止监控(T)");
        stopTask.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopTask_actionPerformed(e);
            }
        });
        jPanel2.setPreferredSize(new Dimension(150, 10));
        // With a null layout, the setBounds calls above place the buttons: start, stop, view and
        // report are stacked at y 44, 100, 156 and 212, inside a column 150 px wide that
        // BorderLayout.EAST keeps at its preferred width.
        jPanel2.setLayout(null);
        jTabbedPane1.setTabPlacement(JTabbedPane.BOTTOM);
        this.getContentPane().add(jToolBar1, BorderLayout.NORTH);
        jToolBar1.add(addTask, null);
        jToolBar1.add(editButton, null);
        jToolBar1.add(deleteTask, null);
        jToolBar1.addSeparator();
        this.getContentPane().add(jSplitPane1, BorderLayout.CENTER);
        jSplitPane1.add(jScrollPane1, JSplitPane.LEFT);
        jSplitPane1.add(jTabbedPane1, JSplitPane.RIGHT);
        jTabbedPane1.add(jPanel1, "配置");
        jPanel2.add(startTask, null);
        jPanel2.add(stopTask, null);
        jPanel2.add(viewData, null);
        jPanel2.add(makeReport, null);
        jPanel1.add(jScrollPane2, BorderLayout.CENTER);
        jScrollPane2.setBorder(BorderFactory.createEmptyBorder());
        jScrollPane2.getViewport().add(jTable1, null);
        jPanel1.add(jPanel2, BorderLayout.EAST);
        jScrollPane1.getViewport().add(taskTree, null);
        // Set after the children are added, giving the tree 200 px on the left.
        jSplitPane1.setDividerLocation(200);
    }

    /**
     * 初始化监控任务树。
     */
    private void initTaskTree() {
        try {
            MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
            // A null argument list and null type list call the engine method with no parameters.
            tasks = (Map)proxy.invoke("PerformanceEngin", "getCollectTasks", null, null);
            proxy.close();
        } catch(MComProxyException e) {
            e.printStackTrace();
            // If the proxy call fails, a message is shown and the method returns, leaving the tree
            // empty.
            JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
            return;
        } catch(IOException e) {
            e.printStackTrace();
        }
        //遍历collection下的所有任务并将其放到treemodel中。
        Iterator itasks = tasks.values().iterator();
        while(itasks.hasNext()) {
            Map task = (Map)itasks.next();
            // Tasks without an "OidType" are never shown.
            if(task.get("OidType") == null) continue;
            //如果指定了设备,那么只列出该设备及其接口上监控的task
            if(mobject != null) {
                String ip = (String)task.get("IP");
                if(ip.equals(mobject.get("IP"))) taskTree.addTask(task);
                else {
                    List inters = (List)mobject.get("Interfaces");
                    Iterator iinters = inters.iterator();
                    while(iinters.hasNext()) {
                        MObject inter = (MObject)iinters.next();
                        if(ip.equals(inter.get("IP"))) taskTree.addTask(task);
                    }
                }
            } else taskTree.addTask(task);
        }
    }

    /**
     * 触发添加任务动作
     */
    public void addTask() {
        PerfTaskFrame taskframe = new PerfTaskFrame();
        // Being modal, setVisible blocks until the dialog closes, so getTask below reads what the
        // user entered; a null result leaves the tree and the engine unchanged.
        taskframe.setModal(true);
        if(mobject != null) taskframe.setMObject(mobject);
        taskframe.setVisible(true);
        Map task = taskframe.getTask();
        if(task != null) {
            // The node is added before the engine call, and engine errors are only printed, so the
            // tree keeps the node either way.
            taskTree.addTask(task);
            invokeAddTask(task);
        }
    }

    /**
     * 根据选择的任务,设置相应的参数。
     * @param task,选中的任务
     */
    public void setTask(Map task) {
        taskmodel.setTask(task);
        taskmodel.fireTableDataChanged();
        // Only the exact string "true" counts as running: it enables stop and live view; any other
        // value enables start instead.
        String enable = (String)task.get("Enable");
        if(enable.equals("true")) {
            startTask.setEnabled(false);
            stopTask.setEnabled(true);
            viewData.setEnabled(true);
        } else {
            startTask.setEnabled(true);
            stopTask.setEnabled(false);
            viewData.setEnabled(false);
        }
        // The report is available for any selected task, running or not.
        makeReport.setEnabled(true);
    }

    /**
     * 显示选中的性能监控任务的实时数据
     */
    public void showTaskDataView() {
        Map task = taskmodel.getTask();
        if(task != null) {
            // The window title doubles as a lookup key: for a task named "CPU", an open frame
            // titled "实时监控数据 - CPU" is brought forward instead of a second one being created.
            String title = "实时监控数据 - " + (String)task.get("Name");
            Object frame = MWorkspace.getMWorkspace().getPluginInternalFrame(title);
            if(frame != null) {
                MWorkspace.getMWorkspace().activeInterFrame(title);
            } else {
                TaskView taskview = new TaskView();
                taskview.setCollectionEngin("PerformanceEngin");
                taskview.createChart(task);
                MWorkspace.getMWorkspace().addInternalFrame(taskview);
            }
        }
    }

    /**
     * 触发生成报表动作
     */
    private void makeReport() {
        ReportFrame frame = new ReportFrame(taskmodel.getTask());
        MWorkspace.getMWorkspace().addInternalFrame(frame);
    }

    /**
     * 触发删除任务动作
     */
    public void deleteTask() {
        //如果当前选择的任务不为空
        Map task = taskmodel.getTask();
        if(task != null) {
            // Any answer other than OK, including closing the dialog, cancels the delete.
            int re = JOptionPane.showConfirmDialog(this, "您确定删除监控任务" + task.get("Name") + "?", "监控任务", JOptionPane.OK_CANCEL_OPTION);
            if(re != JOptionPane.OK_OPTION) return;
            String id = (String)task.get("ID");
            // The engine is told first, then the node with the same "ID" is removed from the tree,
            // and the table model is cleared so later actions see no selection.
            invokeDeleteTask(id);
            taskTree.deleteTask(id);
            taskmodel.setTask(null);
            taskmodel.fireTableDataChanged();
        } else JOptionPane.showMessageDialog(this, "请选择一个监控任务。");
    }

    /**
     * 触发修改任务动作
     */
    public void updateTask() {
        Map task = taskmodel.getTask();
        if(task != null) {
            PerfTaskFrame taskframe = new PerfTaskFrame();
            taskframe.setModal(true);
            // The dialog is filled with the selected task; only a non-null result after it closes
            // is sent to the engine.
            taskframe.setTask(task);
            taskframe.setVisible(true);
            if(taskframe.getTask() != null) invokeUpdateTask(taskframe.getTask());
        } else JOptionPane.showMessageDialog(this, "请选择一个监控任务。");
    }

    /**
     * 调用COLLECTIONENGIN的添加任务方法
     * @param task,一个任务
     */
    private void invokeAddTask(Map task) {
        // Each engine call looks up its own "Local" proxy and closes it afterwards; errors are
        // printed and not reported to the user.
        try {
            MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
            // names[i] gives the declared parameter type of values[i], which the proxy uses to
            // pick the engine method's signature.
            String[] names = new String[] {"java.util.Map"};
            Object[] values = new Object[] {task};
            proxy.invoke("PerformanceEngin", "addCollectTask", values, names);
            proxy.close();
        } catch(MComProxyException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用COLLECTIONENGIN的删除任务方法
     * @param id，任务的ID
     */
    private void invokeDeleteTask(String id) {
        try {
            MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
            // The single argument is declared as a String, the task's "ID".
            String[] names = new String[] {"java.lang.String"};
            Object[] values = new Object[] {id};
            proxy.invoke("PerformanceEngin", "deleteCollectTask", values, names);
            proxy.close();
        } catch(MComProxyException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用COLLECTIONENGIN的修改任务方法
     * @param task
     */
    private void invokeUpdateTask(Map task) {
        try {
            MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
            // The whole task map is sent; start and stop also use this call after changing
            // "Enable".
            String[] names = new String[] {"java.util.Map"};
            Object[] values = new Object[] {task};
            proxy.invoke("PerformanceEngin", "updateCollectTask", values, names);
            proxy.close();
        } catch(MComProxyException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    void addTask_actionPerformed(ActionEvent e) {
        addTask();
    }

    void viewData_actionPerformed(ActionEvent e) {
        showTaskDataView();
    }

    void makeReport_actionPerformed(ActionEvent e) {
        makeReport();
    }

    void deleteTask_actionPerformed(ActionEvent e) {
        deleteTask();
    }

    void startTask_actionPerformed(ActionEvent e) {
        // The selected task map is changed in place to "Enable"="true" and sent in full; the
        // button states then match what setTask sets for a running task.
        Map task = taskmodel.getTask();
        if(task != null) {
            task.put("Enable", "true");
            invokeUpdateTask(task);
            taskmodel.fireTableDataChanged();
            startTask.setEnabled(false);
            viewData.setEnabled(true);
            stopTask.setEnabled(true);
        } else JOptionPane.showMessageDialog(this, "请选择一个监控任务。");
    }

    void editButton_actionPerformed(ActionEvent e) {
        updateTask();
    }

    void stopTask_actionPerformed(ActionEvent e) {
        // Mirrors starting: sets "Enable" to "false", sends the task, and switches the buttons to
        // the stopped state.
        Map task = taskmodel.getTask();
        if(task != null) {
            task.put("Enable", "false");
            invokeUpdateTask(task);
            taskmodel.fireTableDataChanged();
            startTask.setEnabled(true);
            viewData.setEnabled(false);
            stopTask.setEnabled(false);
        } else JOptionPane.showMessageDialog(this, "请选择一个监控任务。");
    }
}

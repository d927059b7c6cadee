/*
 * Builds a monitoring window whose left pane is a tree of collection tasks and whose right pane
 * shows the selected task in a table, with buttons to start, stop, view live data or make a
 * report. At construction the tasks are fetched from the CollectionEngin component through a local
 * proxy. When a managed object is given, only tasks on its IP or on one of its interface IPs are
 * kept. The task held by the table model is the shared selection that the delete, edit, start,
 * stop, view and report actions all read. Add, edit, delete, start and stop each send the change
 * to the engine through its own short-lived proxy.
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

/**
 * 接口流量监控界面
 */
public class FlowConfigFrame extends PluginInternalFrame {
  /**
   * Grade labels ordered so that a stored grade string "1" to "4" maps to index grade minus one,
   * as the table model does.
   */
  public static final String[] AlertGradeLabel = {"致命","严重","警告","通知"};
  private JToolBar jToolBar1 = new JToolBar();
  private JButton addTask = new JButton();
  private JButton deleteTask = new JButton();
  private JButton editButton = new JButton();
  private TaskTableModel taskmodel = new TaskTableModel();
  private JTable jTable1 = new JTable(taskmodel);
  private TaskTree taskTree = null;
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
   * Map returned by getCollectTasks; its values are the per-task maps that are added to the tree.
   */
  private Map tasks = null;
  /**
   * Managed object this window is limited to; null means all tasks are shown.
   */
  private MObject mobject = null;

  /**
   * jbInit must run before initTaskTree, because the tree that initTaskTree fills is created in
   * jbInit. Any failure is only printed, so the frame may be left partly built.
   */
  public FlowConfigFrame(MObject mobject) {
    this.mobject = mobject;
    try  {
      jbInit();
      initTaskTree();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Leaves mobject null, so the window uses the general title and lists every task.
   */
  public FlowConfigFrame() throws HeadlessException {
    try  {
      jbInit();
      initTaskTree();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    ImageIcon imageAdd = new ImageIcon(getClass().getResource("add.gif"));
    ImageIcon imageEdit = new ImageIcon(getClass().getResource("edit.gif"));
    ImageIcon imageDelete = new ImageIcon(getClass().getResource("delete.gif"));

    // The window name carries the object's Name after a fixed prefix, so each managed object gets
    // its own name and the general window keeps "interface".
    if (mobject == null) {
      setTitle("接口流量监控");
      this.setName("interface");
    }
    else {
      setTitle("接口流量监控 - " + mobject.get("Name"));
      this.setName("mobject:interface:name=" + mobject.get("Name"));
    }
    // The tree gets a reference to this frame and is created before initTaskTree adds tasks to it.
    this.taskTree = new TaskTree(this);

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
    // jPanel2 uses a null layout, so these bounds place the side buttons absolutely inside its
    // 150-pixel-wide area.
    makeReport.setBounds(new Rectangle(18, 212, 117, 26));
    // The four side buttons stay disabled until setTask loads a task and turns on the ones that
    // fit its state.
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
    // Set after the panes are added, so the tree pane starts 200 pixels wide.
    jSplitPane1.setDividerLocation(200);
  }

  /**
   * A proxy error shows the server-unreachable message and returns, so the tree stays empty.
   */
  private void initTaskTree() {
    try {
      MComProxy mcp = MComProxyConnector.lookupMComProxy("Local");
      tasks = (Map)mcp.invoke("CollectionEngin","getCollectTasks",null,null);
      mcp.close();
    }
    catch (MComProxyException e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
      return;
    } catch (IOException e) {
      e.printStackTrace();
    }

    // 有管理对象时只显示其IP或其接口IP上的任务
    Iterator itasks = tasks.values().iterator();
    while (itasks.hasNext()) {
      Map task = (Map)itasks.next();
      if (this.mobject != null) {
        String ip = (String)task.get("IP");
        // When the task is on the object's own IP, the interface list is not checked.
        if (ip.equals(this.mobject.get("IP"))) {
          taskTree.addTask(task);
        }
        else {
          // Interfaces is read as a list of MObject, and each one is compared by its IP entry.
          Iterator iinters = ((List)this.mobject.get("Interfaces")).iterator();
          while (iinters.hasNext()) {
            MObject inter = (MObject)iinters.next();
            if (ip.equals(inter.get("IP"))) {
              taskTree.addTask(task);
            }
          }
        }
      }
      else {
        taskTree.addTask(task);
      }
    }
  }

  /**
   * The modal dialog blocks at setVisible until it closes, and a null task from it adds nothing.
   * The tree is updated before the engine call, and an engine failure is only printed.
   */
  public void addTask() {
    TaskFrame taskframe = new TaskFrame();
    taskframe.setModal(true);
    if (this.mobject != null) {
      taskframe.setMObject(mobject);
    }
    taskframe.setVisible(true);
    Map task = taskframe.getTask();
    if (task != null) {
      taskTree.addTask(task);
      invokeAddTask(task);
    }
  }

  /**
   * Enable "true" means running, so start is disabled and stop and view are enabled. Any other
   * value gives the reverse. Report is enabled in both cases.
   */
  public void setTask(Map task) {
    taskmodel.setTask(task);
    taskmodel.fireTableDataChanged();
    String enable = (String)task.get("Enable");
    if (enable.equals("true")) {
      this.startTask.setEnabled(false);
      this.stopTask.setEnabled(true);
      this.viewData.setEnabled(true);
    }
    else {
      this.startTask.setEnabled(true);
      this.stopTask.setEnabled(false);
      this.viewData.setEnabled(false);
    }
    this.makeReport.setEnabled(true);
  }

  /**
   * The title made from the task name is the key used to find an open view, so a second request
   * activates the existing frame instead of opening another.
   */
  public void showTaskDataView() {
    Map task = taskmodel.getTask();
    if (task != null) {
      String title = "实时监控数据 - " + (String)task.get("Name");
      Object frame = MWorkspace.getMWorkspace().getPluginInternalFrame(title);
      if (frame != null) {
        MWorkspace.getMWorkspace().activeInterFrame(title);
      }
      else {
        TaskView taskview = new TaskView();
        taskview.createChart(task);
        MWorkspace.getMWorkspace().addInternalFrame(taskview);
      }
    }
  }

  private void makeReport() {
    ReportFrame frame = new ReportFrame(taskmodel.getTask());
    MWorkspace.getMWorkspace().addInternalFrame(frame);
  }

  /**
   * The task is removed from the engine first, then from the tree, and then the selection is
   * cleared so later actions find no task.
   */
  public void deleteTask() {
      Map task = taskmodel.getTask();
      if (task != null) {
        // Cancel or closing the dialog returns without deleting anything.
        int re = JOptionPane.showConfirmDialog(this,"您确定删除监控任务" + task.get("Name") + "?","监控任务",JOptionPane.OK_CANCEL_OPTION);
        if (re != JOptionPane.OK_OPTION) {
          return;
        }
        String id = (String)task.get("ID");
        invokeDeleteTask(id);
        taskTree.deleteTask(id);
        taskmodel.setTask(null);
        taskmodel.fireTableDataChanged();
      }
      else {
        JOptionPane.showMessageDialog(this, "请选择一个监控任务。");
      }
  }

  /**
   * The edited task from the dialog is only sent to the engine; the tree and the table are not
   * refreshed here.
   */
  public void updateTask() {
    Map task = taskmodel.getTask();
    if (task != null) {
      TaskFrame taskframe = new TaskFrame();
      taskframe.setModal(true);
      taskframe.setTask(task);
      taskframe.setVisible(true);
      if (taskframe.getTask()!=null) {
        invokeUpdateTask(taskframe.getTask());
      }
    }
    else {
      JOptionPane.showMessageDialog(this, "请选择一个监控任务。");
    }
  }

  /**
   * The names array gives the parameter type for each entry of values, in the same order, so the
   * engine can match addCollectTask. Errors are printed and not passed to the caller.
   */
  private void invokeAddTask(Map task) {
    try {
      MComProxy mcp = MComProxyConnector.lookupMComProxy("Local");
      String[] names = new String[] {"java.util.Map"};
      Object[] values = new Object[] {task};
      mcp.invoke("CollectionEngin","addCollectTask",values,names);
      mcp.close();
    } catch (MComProxyException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * The task ID is passed as a single String parameter to deleteCollectTask; failures are printed
   * only.
   */
  private void invokeDeleteTask(String id) {
    try {
      MComProxy mcp = MComProxyConnector.lookupMComProxy("Local");
      String[] names = new String[] {"java.lang.String"};
      Object[] values = new Object[] {id};
      mcp.invoke("CollectionEngin","deleteCollectTask",values,names);
      mcp.close();
    } catch (MComProxyException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Used by edit, start and stop alike; the whole task map is sent, and failures are printed only.
   */
  private void invokeUpdateTask(Map task) {
    try {
      MComProxy mcp = MComProxyConnector.lookupMComProxy("Local");
      String[] names = new String[] {"java.util.Map"};
      Object[] values = new Object[] {task};
      mcp.invoke("CollectionEngin","updateCollectTask",values,names);
      mcp.close();
    } catch (MComProxyException e) {
      e.printStackTrace();
    } catch (IOException e) {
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

  /**
   * Writes Enable on the selected task map before sending it to the engine. The table is then
   * refreshed and the buttons are set to match the running case in setTask.
   */
  void startTask_actionPerformed(ActionEvent e) {
    Map task = taskmodel.getTask();
    if (task != null) {
      task.put("Enable","true");
      invokeUpdateTask(task);
      taskmodel.fireTableDataChanged();
      this.startTask.setEnabled(false);
      this.viewData.setEnabled(true);
      this.stopTask.setEnabled(true);
    }
    else {
      JOptionPane.showMessageDialog(this, "请选择一个监控任务。");
    }
  }

  void editButton_actionPerformed(ActionEvent e) {
    updateTask();
  }

  /**
   * Mirror of start: Enable becomes "false", and only start stays enabled of the three buttons.
   */
  void stopTask_actionPerformed(ActionEvent e) {
    Map task = taskmodel.getTask();
    if (task != null) {
      task.put("Enable","false");
      invokeUpdateTask(task);
      taskmodel.fireTableDataChanged();
      this.startTask.setEnabled(true);
      this.viewData.setEnabled(false);
      this.stopTask.setEnabled(false);
    }
    else {
      JOptionPane.showMessageDialog(this, "请选择一个监控任务。");
    }
  }
}

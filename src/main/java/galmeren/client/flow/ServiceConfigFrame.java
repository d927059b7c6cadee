/*
 * Manages service-monitoring collect tasks in an internal frame: the constructor builds a toolbar,
 * a split pane with a ServiceTree on the left and a two-column property table on the right, then
 * loads tasks from the "PerformanceEngin" component through a "Local" MComProxy. Clicking a tree
 * node calls setTask, which puts that task's map into the table model and enables the matching
 * buttons. Every toolbar and side button then acts on the map the table model holds. Add, edit,
 * delete, start and stop each send the change to the engine through a short-lived proxy and adjust
 * the tree or table locally. When an MObject is given, only tasks whose IP matches the object or
 * one of its interfaces are listed.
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

public class ServiceConfigFrame extends PluginInternalFrame 
{
    private JToolBar jToolBar1 = new JToolBar();
    private JButton addTask = new JButton();
    private JButton deleteTask = new JButton();
    private JButton editButton = new JButton();
    /**
     * Holds the currently selected task map; every button handler reads its target from here, so a
     * null task means nothing is selected.
     */
    private ServiceTaskTableModel taskmodel = new ServiceTaskTableModel();
    private JTable jTable1 = new JTable(taskmodel);
    private ServiceTree taskTree = null;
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
     * Result of getCollectTasks; only its values are read, and each value is one task's property
     * map.
     */
    private Map tasks = null;
    /**
     * Managed object used to name the frame and filter the listed tasks; null means every service
     * task is shown.
     */
    private MObject mobject = null;
    
    /**
     * Errors from building the UI or loading tasks are printed and swallowed, so the frame is
     * still created when an icon or the engine lookup fails.
     */
    public ServiceConfigFrame(MObject mobject) 
    {
        this.mobject = mobject;
        try 
        {
            jbInit();
            initTaskTree();            
        }catch(Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Leaves mobject null, so the title carries no object name and every task with a ServiceType
     * is listed.
     */
    public ServiceConfigFrame() throws HeadlessException 
    {
        try 
        {
            jbInit();
            initTaskTree();
        }catch(Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    private void jbInit() throws Exception 
    {
        // Icons are resolved relative to this class's package on the classpath.
        ImageIcon imageAdd = new ImageIcon(getClass().getResource("add.gif"));
        ImageIcon imageEdit = new ImageIcon(getClass().getResource("edit.gif"));       
        ImageIcon imageDelete = new ImageIcon(getClass().getResource("delete.gif"));  
       
        // The title must be set before the ServiceTree below is created, because the tree labels
        // its root node with parent.getTitle().
        if(mobject == null )
        {
            this.setTitle("应用服务监控");
            this.setName("performance"); 
        }
        else 
        {
            this.setTitle("应用服务监控 - " + mobject.get("Name"));
            this.setName("mobject:performance:name=" + mobject.get("Name"));
        }
        
        // Passing this frame lets the tree call back setTask on a single click and updateTask on a
        // double click.
        taskTree = new ServiceTree(this);        
        addTask.setMnemonic('N');
        addTask.setText("新建(N)");
        addTask.setIcon(imageAdd);
        addTask.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent e) {
                addTask_actionPerformed(e);
            }
        });
        deleteTask.setMnemonic('D');
        deleteTask.setText("删除(D)");
        deleteTask.setIcon(imageDelete);
        deleteTask.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent e) {
                deleteTask_actionPerformed(e);
            }
        });
        editButton.setMnemonic('E');
        editButton.setText("编辑(E)");
        editButton.setIcon(imageEdit);
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editButton_actionPerformed(e);
            }
        });
        
        jSplitPane1.setDividerSize(5);
        jSplitPane1.setLastDividerLocation(200);
        jSplitPane1.setBorder(null);
        makeReport.setBounds(new Rectangle(18, 212, 117, 26));
        // The four side buttons start disabled; setTask enables them once a task is chosen.
        makeReport.setEnabled(false);
        makeReport.setMnemonic('R');
        makeReport.setText("生成报表(R)");
        makeReport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                makeReport_actionPerformed(e);
            }
        });
        jPanel1.setLayout(borderLayout1);
        viewData.setBounds(new Rectangle(18, 156, 119, 26));
        viewData.setEnabled(false);
        viewData.setMnemonic('V');
        viewData.setText("实时数据(V)");
        viewData.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                viewData_actionPerformed(e);
            }
        });
        startTask.setBounds(new Rectangle(18, 44, 116, 26));
        startTask.setEnabled(false);
        startTask.setMnemonic('S');
        startTask.setText("启动监控(S)");
        startTask.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startTask_actionPerformed(e);
            }
        });
        stopTask.setBounds(new Rectangle(18, 100, 117, 26));
        stopTask.setEnabled(false);
        stopTask.setMnemonic('T');
        stopTask.setText("停止监控(T)");
        stopTask.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopTask_actionPerformed(e);
            }
        });
        jPanel2.setPreferredSize(new Dimension(150, 10));
        // With a null layout the setBounds rectangles place the side buttons at fixed spots in one
        // column, and the preferred width of 150 reserves room for them on the east edge.
        jPanel2.setLayout(null);
        jTabbedPane1.setTabPlacement(JTabbedPane.BOTTOM);
        this.getContentPane().add(jToolBar1, BorderLayout.NORTH);
        jToolBar1.add(addTask, null);
        jToolBar1.add(editButton, null);
        jToolBar1.add(deleteTask, null);        
        jToolBar1.addSeparator();
        this.getContentPane().add(jSplitPane1, BorderLayout.CENTER);
        jSplitPane1.add(jScrollPane1,JSplitPane.LEFT);
        jSplitPane1.add(jTabbedPane1,JSplitPane.RIGHT);
        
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
        
        // Set after all children are added, so the tree pane opens 200 pixels wide.
        jSplitPane1.setDividerLocation(200);
    }
    
    /**
     * Fetches every collect task from the engine once and adds the matching ones to the tree; it
     * runs after jbInit, because it needs taskTree to exist.
     */
    private void initTaskTree() 
    {
        try
        {
            MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
            // Null values and types call getCollectTasks with no arguments; the result is cast to
            // a Map whose values are task maps.
            tasks = (Map)proxy.invoke("PerformanceEngin", "getCollectTasks", null, null);
            proxy.close();
        }catch(MComProxyException e)
        {
            e.printStackTrace();
            // When the server cannot be reached, the user is told and the tree keeps only its
            // root.
            JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
            return;
        }catch(java.io.IOException e)
        {
            e.printStackTrace();
        }
        Iterator itasks = tasks.values().iterator();
        while(itasks.hasNext())
        {
            Map task = (Map)itasks.next();
            // Tasks without a ServiceType are skipped, so only service tasks appear here.
            if(task.get("ServiceType") == null ) continue;
            if( mobject != null )
            {
                String ip = (String)task.get("IP");
                // A task whose IP equals the object's own IP is added directly; otherwise each
                // entry of the object's Interfaces list is checked, and each interface whose IP
                // matches adds the task.
                if( ip.equals(mobject.get("IP")) )
                {
                    taskTree.addTask(task);
                }else
                {
                    Iterator iinters = ((List)mobject.get("Interfaces")).iterator();
                    while( iinters.hasNext())
                    {
                        MObject inter = (MObject)iinters.next();
                        if( ip.equals(inter.get("IP")))
                        {
                            taskTree.addTask(task);
                        }
                    }
                }
            }
            else 
            {
                taskTree.addTask(task);
            }
        }
        
    }
    /**
     * The modal dialog blocks until it is closed; a null getTask result means it was cancelled and
     * nothing changes. The node is added to the tree before the task is sent to the engine.
     */
    public void addTask()
    {
        ServiceTaskFrame taskframe = new ServiceTaskFrame();
        taskframe.setModal(true);
        if( mobject != null ) taskframe.setMObject(mobject);        
        taskframe.setVisible(true);
        Map task = taskframe.getTask();
        if(task != null)
        {
            taskTree.addTask(task);
            invokeAddTask(task);
        }
    }
    
    /**
     * Expects the map to contain "Enable". For "true", start is disabled while stop and live data
     * are enabled; any other value reverses this. The report button is enabled in both cases.
     */
    public void setTask(Map task) 
    {
        taskmodel.setTask(task);
        taskmodel.fireTableDataChanged();
        
        String enable = (String)task.get("Enable");
        if( enable.equals("true") )
        {
            startTask.setEnabled(false);
            stopTask.setEnabled(true);
            viewData.setEnabled(true);
        }
        else 
        {
            startTask.setEnabled(true);
            stopTask.setEnabled(false);
            viewData.setEnabled(false);
        }
        makeReport.setEnabled(true);
    }
    
    /**
     * The data window is keyed by a title built from the task name, so a second request brings the
     * existing window forward instead of opening a duplicate.
     */
    public void showTaskDataView()
    {
        Map task = taskmodel.getTask();
        if( task != null )
        {
           String title = "实时监控数据 - " + (String)task.get("Name");
           Object frame = MWorkspace.getMWorkspace().getPluginInternalFrame(title);
           if( frame != null)
           {
               MWorkspace.getMWorkspace().activeInterFrame(title);
           }else
           {
               TaskView taskview = new TaskView();
               taskview.setCollectionEngin("PerformanceEngin");
               taskview.createChart(task);
               MWorkspace.getMWorkspace().addInternalFrame(taskview);
           }
           
        }
    }
    
    /**
     * Reads the selection without a null check; it is reached only from the report button, which
     * stays disabled until setTask runs.
     */
    private void makeReport()
    {
        ReportFrame frame = new ReportFrame(taskmodel.getTask());
        MWorkspace.getMWorkspace().addInternalFrame(frame);
    }
    /**
     * After confirmation the engine deletes the task by its "ID", then the tree node with that ID
     * is removed and the table is cleared.
     */
    public void deleteTask()
    {
        Map task = taskmodel.getTask();
        if( task != null )
        {
            int re = JOptionPane.showConfirmDialog(this,
                    "您确定删除监控任务" + task.get("Name") + "?", "监控任务", 
                    JOptionPane.OK_CANCEL_OPTION);
            if( re != JOptionPane.OK_OPTION ) return;
            String id = (String)task.get("ID");
            invokeDeleteTask(id);
            
            taskTree.deleteTask(id);    
            // A null task makes getRowCount return 0, which empties the table.
            taskmodel.setTask(null);    
            taskmodel.fireTableDataChanged();
        }else
        {
            JOptionPane.showMessageDialog(this, "请选择一个监控任务。");
        }
    }
    
    /**
     * Opens the edit dialog preloaded with the selected map and sends the dialog's result through
     * updateCollectTask; a null result counts as cancel. The tree and table are not touched here.
     */
    public void updateTask()
    {
        Map task = taskmodel.getTask();
        
        if( task != null )
        {
            ServiceTaskFrame taskframe = new ServiceTaskFrame();
            taskframe.setModal(true);
            taskframe.setTask(task);
            taskframe.setVisible(true);
            if(taskframe.getTask() != null)            {
                invokeUpdateTask(taskframe.getTask());
            }            
        }else
        {
            JOptionPane.showMessageDialog(this, "请选择一个监控任务。");
        }
    }
    
    /**
     * paramT names each argument's class by position in paramV, which lets the proxy pick the
     * remote method signature; errors are only printed.
     */
    private void invokeAddTask(Map task)
    {
        try
        {
            MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
            String paramT[] = {
                    "java.util.Map"
            };
                        
            Object paramV[] = {
                    task
            };
            
            proxy.invoke("PerformanceEngin", "addCollectTask", 
                    paramV, paramT);
            proxy.close();
        }catch(MComProxyException e)
        {
            e.printStackTrace();
        }catch(java.io.IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Same call pattern as invokeAddTask, but sends the task ID as a single java.lang.String
     * argument to deleteCollectTask.
     */
    private void invokeDeleteTask(String id)
    {
        try
        {
            MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
            String paramT[] = {
                    "java.lang.String"
            };
                        
            Object paramV[] = {
                    id
            };
            
            proxy.invoke("PerformanceEngin", "deleteCollectTask", 
                    paramV, paramT);
            proxy.close();
        }catch(MComProxyException e)
        {
            e.printStackTrace();
        }catch(java.io.IOException e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Shared by edit, start and stop, which all send the whole task map to updateCollectTask.
     */
    private void invokeUpdateTask(Map task)
    {
        try
        {
            MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
            String paramT[] = {
                    "java.util.Map"
            };
                        
            Object paramV[] = {
                    task
            };
            
            proxy.invoke("PerformanceEngin", "updateCollectTask", 
                    paramV, paramT);
            proxy.close();
        }catch(MComProxyException e)
        {
            e.printStackTrace();
        }catch(java.io.IOException e)
        {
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
     * Writes "Enable" into the selected map itself; the tree node holds this same map object, so
     * both views see the new state. fireTableDataChanged redraws the status row, and the buttons
     * follow setTask's rule for "true".
     */
    void startTask_actionPerformed(ActionEvent e) 
    {
        Map task = taskmodel.getTask();
        
        if( task != null )
        {
            task.put("Enable", "true");
            invokeUpdateTask(task);
            taskmodel.fireTableDataChanged();
            startTask.setEnabled(false);
            viewData.setEnabled(true);
            stopTask.setEnabled(true);
        }else
        {
            JOptionPane.showMessageDialog(this, "请选择一个监控任务。");
        }
    }

    void editButton_actionPerformed(ActionEvent e) {
        updateTask();
    }

    /**
     * Mirror of start: sets "Enable" to "false" in the shared map, sends it and reverses the
     * button states.
     */
    void stopTask_actionPerformed(ActionEvent e) 
    {
        Map task = taskmodel.getTask();
        
        if( task != null )
        {
            task.put("Enable", "false");
            invokeUpdateTask(task);
            taskmodel.fireTableDataChanged();
            startTask.setEnabled(true);
            viewData.setEnabled(false);
            stopTask.setEnabled(false);
        }else
        {
            JOptionPane.showMessageDialog(this, "请选择一个监控任务。");
        }
    }

}

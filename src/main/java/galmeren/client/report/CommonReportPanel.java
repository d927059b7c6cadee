/*
 * Shows a statistics table whose report settings come from a fixed filter string chosen by the
 * panel's component name, and lets the user jump from a selected row to related views. initPanel
 * must run after the name is set: it parses the matching REPORT_FILTERS entry into key/value pairs
 * and gives them to a new ReportDataModel bound to the table. updatePanel and the popup's refresh
 * item then ask that model for its data. A double-click or the popup items open either an alert
 * console filtered by the row's address, level and type, or the topology frame searching for the
 * row's address.
 */
package galmeren.client.report;

import galmeren.client.network.AlertConsoleFrame;
import galmeren.client.network.TopologyFrame;
import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginPanel;
import galmeren.common.MConstants;
import galmeren.connector.MComProxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTable;

public class CommonReportPanel extends PluginPanel {

    /**
     * Keys are panel names; each value is an '&'-joined list of key=value settings that initPanel
     * parses. The long variants add interval=86400000, which is 24 hours in milliseconds, and keep
     * the same name value as their short forms.
     */
    public static HashMap REPORT_FILTERS = new HashMap();
    static {
        REPORT_FILTERS.put("devicestatus",
                           "name=devicestatus&title=设备状态&type=count&iptype=2&count=1000&text=设备名称,设备地址,最近1小时不响应次数&format=状态=不响应&statnum=3&stat1=%N(20)hostname%&stat2=%H(20)host%&stat3=%C(20)count%&sortindex=count&model=report/eventmodel.htm");
        REPORT_FILTERS.put("alert",
                           "name=alert&title=设备告警&type=count&iptype=2&count=1000&text=设备名称,设备地址,事件等级,事件类型,最近1小时统计次数&statnum=5&stat1=%N(20)hostname%&stat2=%H(20)host%&stat3=%P(2)priority%&stat4=%T(10)type%&stat5=%C(20)count%&sortindex=count&model=report/eventmodel.htm");
        REPORT_FILTERS.put("longdevicestatus",
                           "name=devicestatus&title=设备状态&interval=86400000&type=count&iptype=2&count=1000&text=设备名称,设备地址,24小时不响应次数&format=状态=不响应&statnum=3&stat1=%N(20)hostname%&stat2=%H(20)host%&stat3=%C(20)count%&sortindex=count&model=report/eventmodel.htm");
        REPORT_FILTERS.put("longalert",
                           "name=alert&title=设备告警&interval=86400000&type=count&iptype=2&count=1000&text=设备名称,设备地址,事件等级,事件类型,24小时统计次数&statnum=5&stat1=%N(20)hostname%&stat2=%H(20)host%&stat3=%P(2)priority%&stat4=%T(10)type%&stat5=%C(20)count%&sortindex=count&model=report/eventmodel.htm");
    }

    private int size = 300;

    private ReportDataModel eventModel;

    private JXTable eventTable;
    private MComProxy client;
    private MWorkspace mainFrame;
    private BorderLayout borderLayout1 = new BorderLayout();

    private JPopupMenu popup = new JPopupMenu();
    private JMenuItem devSearch = new JMenuItem("查找源设备...");
    private JMenuItem eventSearch = new JMenuItem("查询相关事件...");
    private JMenuItem refresh = new JMenuItem("刷新");

    private MComProxy clientAdaptor = null;

    /**
     * Holds the settings parsed from this panel's REPORT_FILTERS entry. The map is reused, so a
     * second initPanel call overwrites the same keys rather than starting empty.
     */
    private HashMap filter=new HashMap();

    public CommonReportPanel() {
        mainFrame = MWorkspace.getMWorkspace();
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initPanel() {
        String filterstr=(String)REPORT_FILTERS.get(this.getName());
        // A name with no entry leaves eventModel null, so updatePanel needs a panel whose name is
        // a key of REPORT_FILTERS.
        if(filterstr==null) {
          return;
        }
        String filters[] = filterstr.split("&");
        for(int i=0;i<filters.length;i++) {
          // The split is at the first '=', so 'format=A=B' stores 'A=B' under format; pieces
          // without '=' are skipped.
          int start = filters[i].indexOf("=");
          if (start>-1) {
            filter.put(filters[i].substring(0,start)
                          ,filters[i].substring(start+1,filters[i].length()));
          }
        }
        eventModel = new ReportDataModel();
        eventModel.setFilter(filter);
        eventTable.setModel(eventModel);
    }

    public void updatePanel() {
        eventModel.getData();
    }

    private void jbInit() throws Exception {


        devSearch.setToolTipText("查找源管理对象");
        devSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                devSearch_actionPerformed();
            }
        });
        eventSearch.setToolTipText("查询相关事件");
        eventSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                eventSearch_actionPerformed();
            }
        });
        refresh.setToolTipText("刷新");
        refresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updatePanel();
            }
        });
        popup.add(eventSearch);
        popup.add(devSearch);
        popup.addSeparator();
        popup.add(refresh);
        popup.addSeparator();

        eventTable = new JXTable();
        eventTable.setShowHorizontalLines(true);
        eventTable.setShowVerticalLines(true);
        JScrollPane scrollPane = new JScrollPane(eventTable);

        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        this.setLayout(new BorderLayout());
        eventTable.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                // A double-click does the same as the related-events menu item.
                if (e.getClickCount() == 2) {
                    eventSearch_actionPerformed();
                }
            }

            public void mousePressed(MouseEvent e) {
                // The popup is tried on both press and release because platforms differ in which
                // of the two reports isPopupTrigger.
                if (e.isPopupTrigger()) {
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mouseDragged(MouseEvent e) {
            }
        });

        this.add(scrollPane, BorderLayout.CENTER);
    }


    public void devSearch_actionPerformed() {
        int i = eventTable.getSelectedRow();
        if (i == -1) {
            JOptionPane.showMessageDialog(this, "请选择相关统计项！");
            return;
        }
        // Column 1 of the selected row, the device address, is passed to the topology search.
        String sourceIP = (String) eventTable.getValueAt(i, 1);
        // The frame is added under a title and class name and then looked up by that same title,
        // so both title strings must stay identical.
        MWorkspace.getMWorkspace().addInternalFrame("网络拓扑",
            "galmeren.client.network.TopologyFrame");
        TopologyFrame topoframe = (TopologyFrame)
            MWorkspace.getMWorkspace().getPluginInternalFrame("网络拓扑");
        if (topoframe != null) {
            topoframe.searchDevice(sourceIP);
        }
    }

    public void eventSearch_actionPerformed() {
        int sel = eventTable.getSelectedRow();
        if (sel == -1) {
            JOptionPane.showMessageDialog(this, "请选择相关统计项！");
            return;
        }

        HashMap eventFilter = new HashMap();
        // The event window ends now and starts timeInterval milliseconds earlier, as read from the
        // model. The two currentTimeMillis calls may differ by a few milliseconds.
        eventFilter.put("StartTime", new Long(System.currentTimeMillis()-eventModel.timeInterval));
        eventFilter.put("EndTime", new Long(System.currentTimeMillis()));
        eventFilter.put("SourceIP", (String) eventTable.getValueAt(sel, 1));
        // Any name containing 'alert', longalert included, takes level and type from columns 2 and
        // 3, matching the level and type positions in those filters' text lists. Other panels
        // query severity 1 with a fixed type.
        if (getName().indexOf("alert")!=-1) {
          for(int i=0;i<MConstants.EVENT_PRIORITY_TEXT.length;i++) {
            // Severity is the 1-based position of the cell text in EVENT_PRIORITY_TEXT, so a match
            // at index 0 gives 1. If nothing matches, no Severity key is set.
            if (MConstants.EVENT_PRIORITY_TEXT[i].equals((String) eventTable.getValueAt(sel, 2))) {
              eventFilter.put("Severity", new Integer(i+1));
            }
          }
          eventFilter.put("Type", (String) eventTable.getValueAt(sel, 3));
        }
        else{
          eventFilter.put("Severity", new Integer(1));
          eventFilter.put("Type", "状态");
        }

        AlertConsoleFrame frame = new AlertConsoleFrame();
        MWorkspace.getMWorkspace().addInternalFrame(frame,true);
        frame.setFilter(eventFilter);
    }



}

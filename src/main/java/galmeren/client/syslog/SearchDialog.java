/*
 * Builds a form for choosing syslog query conditions. It offers checkbox lists of priorities,
 * facilities and programs loaded from the SyslogHandleConfig service through the "Local"
 * MComProxy, plus free-text message matching, a time range and a source IP. The constructor lays
 * out the widgets and then fills the lists, and the two custom buttons append typed entries to the
 * facility and program lists. On OK the inputs are checked and packed into a HashMap, and the
 * dialog closes; cancel clears that map. Callers read the result with getSearchFilter once the
 * dialog is gone.
 */
package galmeren.client.syslog;

import galmeren.client.ui.PluginDialog;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * <p>Title: 日志查询对话框</p>
 *
 * <p>Description: 设置日志查询条件</p>
 *
 */

public class SearchDialog extends PluginDialog {

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JPanel facilityList = new JPanel();
    JLabel jLabel4 = new JLabel();
    /**
     * Starts with an Integer value, but the custom-facility handler reads only its raw text, so
     * the typed string is what gets used.
     */
    JFormattedTextField facilityText = new JFormattedTextField(new Integer(0));
    JTextField programText = new JTextField();
    JPanel jPanel4 = new JPanel();
    JButton addFacilityButton = new JButton();
    JLabel jLabel7 = new JLabel();
    JScrollPane jScrollPane5 = new JScrollPane();
    JPanel priorityList = new JPanel();
    JScrollPane jScrollPane4 = new JScrollPane();
    JLabel jLabel6 = new JLabel();
    JPanel programList = new JPanel();
    JTextArea msgTextArea = new JTextArea();
    JScrollPane jScrollPane3 = new JScrollPane();
    JButton addProgramButton = new JButton();
    JScrollPane jScrollPane2 = new JScrollPane();
    JLabel jLabel5 = new JLabel();
    JLabel jLabel1 = new JLabel();
    /**
     * Both time fields parse with the pattern yyyyMMdd HH:mm:ss, so a value such as 20240101
     * 08:30:00 is accepted; the text becomes the field's Date value only when commitEdit runs on
     * OK.
     */
    JFormattedTextField startTime = new JFormattedTextField(new SimpleDateFormat("yyyyMMdd HH:mm:ss"));
    JLabel jLabel2 = new JLabel();
    JFormattedTextField endTime = new JFormattedTextField(new SimpleDateFormat("yyyyMMdd HH:mm:ss"));
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JLabel jLabel3 = new JLabel();
    JTextField sourceIP = new JTextField();

    /**
     * Result of the dialog: null until OK passes validation, set back to null by cancel.
     */
    private HashMap filter = null;
    /**
     * Each of these three lists holds HashMaps with "Name" and "Text" entries, one per checkbox in
     * the matching panel and in the same order.
     */
    private ArrayList priorities = null;
    private ArrayList facilities = null;
    private ArrayList programs = null;

    /**
     * Any exception from building the UI or loading the lists is printed, and the dialog is still
     * constructed.
     */
    public SearchDialog() throws HeadlessException {
        try {
            jbInit();
            initSyslogConfig();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses absolute bounds inside the centre panel, so every widget position is fixed in pixels.
     */
    private void jbInit() throws Exception {
        this.setTitle("日志查询条件");
        this.setSize(600, 480);
        this.getContentPane().setLayout(borderLayout1);
        jPanel1.setPreferredSize(new Dimension(10, 50));
        jLabel4.setText("日志等级");
        jLabel4.setBounds(new Rectangle(15, 12, 78, 23));
        facilityText.setToolTipText("");
        facilityText.setText("");
        facilityText.setBounds(new Rectangle(276, 39, 202, 25));
        programText.setText("");
        programText.setBounds(new Rectangle(277, 191, 206, 25));
        // A null layout makes the setBounds calls on the children take effect.
        jPanel4.setLayout(null);
        addFacilityButton.setBounds(new Rectangle(495, 39, 83, 29));
        addFacilityButton.setText("自定义");
        addFacilityButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addFacilityButton_actionPerformed(e);
            }
        });
        jLabel7.setText("日志内容匹配(多个可用逗号,隔开)");
        jLabel7.setBounds(new Rectangle(18, 164, 234, 22));
        jScrollPane5.setBounds(new Rectangle(19, 192, 234, 121));
        jScrollPane4.setBounds(new Rectangle(276, 229, 206, 84));
        jLabel6.setText("日志program");
        jLabel6.setBounds(new Rectangle(276, 161, 111, 26));
        msgTextArea.setToolTipText("");
        msgTextArea.setText("");
        jScrollPane3.setBounds(new Rectangle(276, 76, 203, 81));
        addProgramButton.setBounds(new Rectangle(498, 192, 83, 29));
        addProgramButton.setText("自定义");
        addProgramButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addProgramButton_actionPerformed(e);
            }
        });
        jScrollPane2.setBounds(new Rectangle(19, 39, 233, 117));
        jLabel5.setText("日志facility");
        jLabel5.setBounds(new Rectangle(276, 13, 117, 20));
        jLabel1.setText("起始时间");
        jLabel1.setBounds(new Rectangle(19, 323, 74, 25));
        startTime.setText("");
        startTime.setBounds(new Rectangle(96, 323, 141, 25));
        jLabel2.setText("结束时间");
        jLabel2.setBounds(new Rectangle(257, 325, 79, 25));
        endTime.setText("");
        endTime.setBounds(new Rectangle(342, 323, 141, 25));
        okButton.setMnemonic('O');
        okButton.setText("确定(O)");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });
        cancelButton.setMnemonic('C');
        cancelButton.setText("取消(C)");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        jLabel3.setText("日志源IP");
        jLabel3.setBounds(new Rectangle(19, 357, 73, 22));
        sourceIP.setText("");
        sourceIP.setBounds(new Rectangle(96, 358, 386, 25));
        // The OK and Cancel buttons sit in the south panel; every other widget goes into the
        // centre panel.
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(okButton, null);
        jPanel1.add(cancelButton, null);
        this.getContentPane().add(jPanel4, BorderLayout.CENTER);
        jPanel4.add(jScrollPane3, null);
        jPanel4.add(jLabel5, null);
        jPanel4.add(facilityText, null);
        jPanel4.add(jScrollPane2, null);
        jPanel4.add(jLabel4, null);
        jPanel4.add(addFacilityButton, null);
        jPanel4.add(jScrollPane5, null);
        jPanel4.add(jScrollPane4, null);
        jPanel4.add(jLabel7, null);
        jPanel4.add(jLabel6, null);
        jPanel4.add(addProgramButton, null);
        jPanel4.add(programText, null);
        jPanel4.add(jLabel1, null);
        jPanel4.add(startTime, null);
        jPanel4.add(jLabel2, null);
        jPanel4.add(endTime, null);
        jPanel4.add(sourceIP, null);
        jPanel4.add(jLabel3, null);
        // Each checkbox panel is placed in a scroll pane, so long lists scroll instead of growing
        // the window.
        jScrollPane4.getViewport().add(programList, null);
        jScrollPane5.getViewport().add(msgTextArea, null);
        jScrollPane2.getViewport().add(priorityList, null);
        jScrollPane3.getViewport().add(facilityList, null);
        // Default range: from midnight today until now
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd 00:00:00");
        this.startTime.setText(formatter.format(new Date()));
        // endTime gets a Date value directly, while startTime gets only text, which is parsed into
        // a value by commitEdit on OK.
        this.endTime.setValue(new Date());
    }

    /**
     * Fetches the three option lists in one proxy session, then builds one column of checkboxes
     * per list; the loops below read the size of each list.
     */
    public void initSyslogConfig() {
        MComProxy proxy = null;
        try {

            // Each invoke call names a service and a method with no arguments, and its result is
            // cast to ArrayList.
            proxy = MComProxyConnector.lookupMComProxy("Local");
            priorities = (ArrayList) proxy.invoke("SyslogHandleConfig",
                                                  "getSyslogPriorityType", null, null);
            facilities = (ArrayList) proxy.invoke("SyslogHandleConfig",
                                                  "getSyslogFacilityType", null, null);
            programs = (ArrayList) proxy.invoke("SyslogHandleConfig",
                                                "getSyslogProgramType", null, null);
            proxy.close();

        }
        catch (MComProxyException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            MComProxyConnector.close(proxy);
        }

        // A GridLayout with one row per entry and one column stacks the checkboxes vertically.
        priorityList.setLayout(new GridLayout(priorities.size(), 1));
        for (int i = 0; i < priorities.size(); i++) {
            JCheckBox check = new JCheckBox();
            check.setPreferredSize(new Dimension(120, 20));
            HashMap priority = (HashMap) priorities.get(i);
            // The action command carries the Name, which later builds the filter string, while the
            // visible label carries the Text.
            check.setActionCommand((String)priority.get("Name"));
            check.setText((String)priority.get("Text"));
            priorityList.add(check);
        }

        facilityList.setLayout(new GridLayout(facilities.size(), 1));
        for (int i = 0; i < facilities.size(); i++) {
            JCheckBox check = new JCheckBox();
            check.setPreferredSize(new Dimension(120, 20));
            HashMap facility = (HashMap) facilities.get(i);
            check.setActionCommand((String)facility.get("Name"));
            // Facility labels show both parts, so an entry with Text A and Name 3 reads A:3.
            check.setText((String)facility.get("Text") + ":" +
                          (String)facility.get("Name"));

            facilityList.add(check);
        }
        programList.setLayout(new GridLayout(programs.size(), 1));
        for (int i = 0; i < programs.size(); i++) {
            JCheckBox check = new JCheckBox();
            check.setPreferredSize(new Dimension(120, 20));
            HashMap program = (HashMap) programs.get(i);
            check.setActionCommand((String)program.get("Name"));
            check.setText((String)program.get("Text"));
            programList.add(check);
        }
    }

    /**
     * Returns null if the dialog was cancelled or OK never succeeded; otherwise it returns the map
     * filled by the OK handler.
     */
    public HashMap getSearchFilter() {
        return filter;
    }


    void addFacilityButton_actionPerformed(ActionEvent e) {
        // The text is not trimmed here, unlike the program field, so surrounding spaces stay in
        // the command.
        String facilityStr = facilityText.getText();
        if (facilityStr.equals("")) {
            JOptionPane.showMessageDialog(this, "请输入自定义的日志facility！");
            return;
        }
        // The row count is taken before the new map is added, so size + 1 equals the new checkbox
        // count; keeping the list and the panel in step keeps the grid sized right.
        facilityList.setLayout(new GridLayout(facilities.size() + 1, 1));
        JCheckBox check = new JCheckBox();
        check.setPreferredSize(new Dimension(120, 20));
        check.setActionCommand(facilityStr);
        check.setText("自定义" +":" +facilityStr);
        HashMap facility = new HashMap();
        facility.put("Name", facilityStr);
        facility.put("Text", facilityStr);
        // Nothing checks for duplicates, so adding the same value twice gives two checkboxes with
        // the same command.
        facilities.add(facility);
        facilityList.add(check);
        facilityList.updateUI();
    }

    void addProgramButton_actionPerformed(ActionEvent e) {
        // Trimmed input means a field holding only spaces counts as empty and triggers the
        // warning.
        String programStr = programText.getText().trim();
        if (programStr.equals("")) {
            JOptionPane.showMessageDialog(this, "请输入自定义的日志program！");
            return;
        }
        programList.setLayout(new GridLayout(programs.size() + 1, 1));
        JCheckBox check = new JCheckBox();
        check.setPreferredSize(new Dimension(120, 20));
        check.setActionCommand(programStr);
        check.setText(programStr);
        HashMap program = new HashMap();
        program.put("Name", programStr);
        program.put("Text", programStr);
        programs.add(program);
        programList.add(check);
        programList.updateUI();

    }

    /**
     * Validates both times before touching the filter, so a rejected input leaves any earlier
     * filter as it was and keeps the dialog open.
     */
    void okButton_actionPerformed(ActionEvent e) {
        try {
            // commitEdit parses the text with the field's date format and throws ParseException on
            // bad input, for example 2024-01-01.
            startTime.commitEdit();
        }
        catch (ParseException ex1) {
            JOptionPane.showMessageDialog(this, "请输入合法的时间格式：yyyymmdd hh:mm:ss!");
            return;
        }
        try {
            endTime.commitEdit();
        }
        catch (ParseException ex) {
            JOptionPane.showMessageDialog(this, "请输入合法的时间格式：yyyymmdd hh:mm:ss!");
            return;
        }

        // After a successful commit the value is a Date; a null value means no time was given.
        Date starttimestr = (Date)startTime.getValue();
        if (starttimestr == null) {
            JOptionPane.showMessageDialog(this, "请输入起始时间！");
            return;
        }
        java.util.Date endtimestr = (Date)endTime.getValue();
        if (endtimestr == null) {
            JOptionPane.showMessageDialog(this, "请输入结束时间！");
            return;
        }
        // An existing map is reused, so keys set by an earlier OK and not overwritten now stay in
        // it.
        if (filter == null) {
            filter = new HashMap();
        }

        // Times are stored as epoch milliseconds in Long objects.
        filter.put("starttime",new Long(starttimestr.getTime()));
        filter.put("endtime",new Long(endtimestr.getTime()));

        String prioritystr = null;
        // Joins the action commands of checked boxes in panel order with commas, e.g. checked
        // commands 3 and 5 give "3,5"; with none checked the string stays null.
        for (int k = 0; k < priorityList.getComponentCount(); k++) {
            JCheckBox box = (JCheckBox) priorityList.getComponent(k);
            if (box.isSelected()) {
                if (prioritystr == null) {
                    prioritystr = box.getActionCommand();
                }
                else {
                    prioritystr = prioritystr + "," + box.getActionCommand();
                }
            }
        }
        // The priority key is added only when at least one box is checked, so no selection means
        // no key.
        if (prioritystr != null)
            filter.put("priority", prioritystr);

        String facilitystr = null;
        for (int k = 0; k < facilityList.getComponentCount(); k++) {
            JCheckBox box = (JCheckBox) facilityList.getComponent(k);
            if (box.isSelected()) {
                if (facilitystr == null) {
                    facilitystr = box.getActionCommand();
                }
                else {
                    facilitystr = facilitystr + "," + box.getActionCommand();
                }
            }
        }
        if (facilitystr != null)
            filter.put("facility", facilitystr);

        String programstr = null;
        for (int k = 0; k < programList.getComponentCount(); k++) {
            JCheckBox box = (JCheckBox) programList.getComponent(k);
            if (box.isSelected()) {
                if (programstr == null) {
                    programstr = box.getActionCommand();
                }
                else {
                    programstr = programstr + "," + box.getActionCommand();
                }
            }
        }
        if (programstr != null)
            filter.put("program", programstr);
        // The message text goes in whole; any commas the user typed to separate several patterns
        // are left in the string for the receiver to handle.
        String msg = msgTextArea.getText();
        if (!msg.equals(""))
            filter.put("msg",msg);
        // The source IP is not trimmed or validated; any non-empty text is stored under host.
        String sourceIPstr = this.sourceIP.getText();
        if (!sourceIPstr.equals(""))
          filter.put("host",sourceIPstr);
        // Closing the dialog returns control to the caller, which then reads getSearchFilter.
        dispose();
    }

    /**
     * Clearing the map makes getSearchFilter return null, so the caller can tell a cancel from a
     * search.
     */
    void cancelButton_actionPerformed(ActionEvent e) {
        filter = null;
        dispose();
    }

}

/*
 * Modal form for creating or editing one monitor type, held as a Map of string entries. A caller
 * either passes an existing map through setMonitorType, which fills the fields, or leaves it null
 * for a new entry; the caller then shows the dialog and reads getMonitorType afterwards. OK
 * validates the fields, writes them into the map and disposes the dialog, while Cancel sets the
 * map to null, so a null result means nothing was accepted. The combo box indexes and the stored
 * Type and ValueType strings map onto each other, so the order of the addItem calls matters.
 */
package galmeren.client.monitor;

import galmeren.client.ui.PluginDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class MonitorTypeDialog extends PluginDialog{
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private JPanel jPanel3 = new JPanel();
    private TitledBorder titledBorder1;
    private TitledBorder titledBorder2;
    private JLabel jLabel2 = new JLabel();
    private JTextField nameText = new JTextField();
    private JLabel jLabel3 = new JLabel();
    private JTextField baseText = new JTextField();
    private JLabel jLabel4 = new JLabel();
    private JTextField oidText = new JTextField();
    private JLabel jLabel5 = new JLabel();
    private JComboBox valueType = new JComboBox();
    /**
     * Null until setMonitorType is called or OK creates a fresh map; Cancel resets it to null.
     */
    private Map monitorType=null;
    private JLabel jLabel1 = new JLabel();
    private JComboBox monitorCategory = new JComboBox();

    /**
     * Exceptions from building the components are only printed, so construction still returns a
     * dialog.
     */
    public MonitorTypeDialog() throws HeadlessException {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(412, 344));
        this.setTitle("监控类型");
        this.setModal(true);
        titledBorder1 = new TitledBorder("");
        titledBorder2 = new TitledBorder("");
        this.getContentPane().setLayout(borderLayout1);
        jPanel1.setPreferredSize(new Dimension(10, 50));
        okButton.setMnemonic('O');
        okButton.setText("确定(O)");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });
        cancelButton.setMnemonic('C');
        cancelButton.setText("取消(C)");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        // With null layouts here and in jPanel3, each child is placed only by its setBounds
        // rectangle, so the order of the add calls below does not affect position.
        jPanel2.setLayout(null);
        jPanel3.setBorder(titledBorder2);
        jPanel3.setBounds(new Rectangle(12, 14, 377, 251));
        jPanel3.setLayout(null);
        jLabel2.setText("监控名称");
        jLabel2.setBounds(new Rectangle(19, 78, 70, 19));
        nameText.setText("");
        nameText.setBounds(new Rectangle(108, 73, 239, 29));
        jLabel3.setText("监控Oid");
        jLabel3.setBounds(new Rectangle(19, 120, 83, 27));
        baseText.setText("1");
        baseText.setBounds(new Rectangle(108, 161, 239, 29));
        jLabel4.setText("基准值");
        jLabel4.setBounds(new Rectangle(19, 161, 83, 30));
        oidText.setToolTipText("");
        oidText.setText("");
        oidText.setBounds(new Rectangle(108, 118, 239, 29));
        jLabel5.setText("数值类型");
        jLabel5.setBounds(new Rectangle(19, 211, 65, 21));
        valueType.setBounds(new Rectangle(108, 208, 239, 29));
        jLabel1.setText("监控分类");
        jLabel1.setBounds(new Rectangle(20, 24, 77, 35));
        monitorCategory.setBounds(new Rectangle(108, 28, 239, 29));
        // Item order fixes the indexes. ValueType is stored as the index plus one, so the three
        // entries become "1", "2" and "3". The two category entries match the two Type strings
        // used in setMonitorType and the OK handler.
        valueType.addItem("绝对值");
        valueType.addItem("差值");
        valueType.addItem("速率");
        monitorCategory.addItem("系统性能监控");
        monitorCategory.addItem("接口数据监控");
        this.getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);
        jPanel1.add(okButton, null);
        jPanel1.add(cancelButton, null);
        this.getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);
        jPanel2.add(jPanel3, null);
        jPanel3.add(baseText, null);
        jPanel3.add(jLabel2, null);
        jPanel3.add(nameText, null);
        jPanel3.add(jLabel3, null);
        jPanel3.add(oidText, null);
        jPanel3.add(jLabel4, null);
        jPanel3.add(jLabel5, null);
        jPanel3.add(valueType, null);
        jPanel3.add(jLabel1, null);
        jPanel3.add(monitorCategory, null);
    }

    public Map getMonitorType() {
        return monitorType;
    }

    /**
     * Expects Type, Name, Oid, ValueBase and ValueType entries held as strings, and ValueType must
     * parse to 1 through 3; for example, "2" selects index 1. Any Type other than the first
     * category string selects the second category. Name is made read-only once an existing entry
     * is loaded.
     */
    public void setMonitorType(Map monitorType) {
        this.monitorType = monitorType;
        this.nameText.setEditable(false);
        if (monitorType.get("Type").equals("系统性能")){
            this.monitorCategory.setSelectedIndex(0);
        }else{
            this.monitorCategory.setSelectedIndex(1);
        }
        this.nameText.setText((String)monitorType.get("Name"));
        this.oidText.setText((String)monitorType.get("Oid"));
        this.baseText.setText((String)monitorType.get("ValueBase"));
        int sel=Integer.parseInt((String)monitorType.get("ValueType"));
        this.valueType.setSelectedIndex(sel-1);
    }

    void okButton_actionPerformed(ActionEvent e) {
        // A missing map means a new entry, marked with ConfType "1".
        if (monitorType==null){
            monitorType=new HashMap();
            monitorType.put("ConfType","1");
        }
        // Each value is put into the map as soon as its check passes, so a failed check returns
        // with earlier keys already updated and the dialog still open. Only an exactly empty
        // string is rejected; spaces pass.
        if (this.monitorCategory.getSelectedIndex()==0){
            monitorType.put("Type","系统性能");
        }else{
            monitorType.put("Type","接口流量");
        }
        String namestr=this.nameText.getText();
        if (namestr.equals("")){
            JOptionPane.showMessageDialog(this,"请输入监控类型名称！");
            return;
        }
        monitorType.put("Name",namestr);
        String oidstr=this.oidText.getText();
        if (oidstr.equals("")){
            JOptionPane.showMessageDialog(this,"请输入监控类型Oid！");
            return;
        }
        monitorType.put("Oid",oidstr);
        String basestr=this.baseText.getText();
        if (basestr.equals("")){
            JOptionPane.showMessageDialog(this,"请输入基准数值！");
            return;
        }
        monitorType.put("ValueBase",basestr);
        // Reverses the parse in setMonitorType: the third item, at index 2, is stored as "3".
        monitorType.put("ValueType",String.valueOf(this.valueType.getSelectedIndex()+1));
        dispose();
    }

    void cancelButton_actionPerformed(ActionEvent e) {
        // Clearing the map is what lets the caller tell a cancel from an accepted edit.
        monitorType=null;
        dispose();
    }
}

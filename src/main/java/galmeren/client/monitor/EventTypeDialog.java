/*
 * Modal Swing dialog that edits one SNMP trap definition held as a string-keyed Map. A caller
 * either passes an existing map to setSnmpTrap, which fills the fields, or passes none to create a
 * new trap. After the dialog closes, getSnmpTrap returns the map as OK wrote it, or null after
 * Cancel. Item listeners on the version and generic combo boxes keep Trap Specific in step: they
 * enable it for enterpriseSpecific(6) and otherwise disable it and force "0", and V2C also
 * disables the generic box. Generic and severity travel through the map as decimal strings of
 * combo indexes, with severity shifted by one.
 */
package galmeren.client.monitor;

import galmeren.client.ui.PluginDialog;
import galmeren.common.MConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class EventTypeDialog extends PluginDialog
{
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  private JPanel jPanel3 = new JPanel();
  private TitledBorder titledBorder1;
  private TitledBorder titledBorder2;
  private JLabel jLabel1 = new JLabel();
  private JComboBox snmpVersion = new JComboBox();
  private JLabel jLabel2 = new JLabel();
  private JTextField nameText = new JTextField();
  private JLabel jLabel3 = new JLabel();
  private JTextField specificText = new JTextField();
  private JLabel jLabel4 = new JLabel();
  private JTextField oidText = new JTextField();
  private JLabel jLabel5 = new JLabel();
  private JTextField descrText = new JTextField();
  private JLabel jLabel6 = new JLabel();
  private JComboBox alertSeverity = new JComboBox();
  /**
   * Map being edited; null until setSnmpTrap or a successful OK supplies one, and reset to null by
   * Cancel so callers can tell a cancelled dialog apart.
   */
  private Map snmpTrap = null;
  JLabel jLabel7 = new JLabel();
  JComboBox genericText = new JComboBox();
  private JLabel jLabel8;
  private JComboBox alertTypeBox;

  /**
   * Any exception from jbInit is only printed, so a failure leaves a partly built dialog rather
   * than failing construction.
   */
  public EventTypeDialog()
    throws HeadlessException
  {
    try {
      jbInit();
    }
    catch (Exception e) {
    	e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    this.setSize(412, 489);
    this.setTitle("SnmpTrap类型");
    // Being modal, setVisible(true) blocks the caller until OK or Cancel disposes the dialog, and
    // getSnmpTrap is read after that.
    this.setModal(true);
    this.titledBorder1 = new TitledBorder("");
    this.titledBorder2 = new TitledBorder("");
    this.getContentPane().setLayout(this.borderLayout1);
    this.jPanel1.setPreferredSize(new Dimension(10, 50));
    this.okButton.setMnemonic('O');
    this.okButton.setText("确定(O)");
    this.okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        EventTypeDialog.this.okButton_actionPerformed(e);
      }
    });
    this.cancelButton.setMnemonic('C');
    this.cancelButton.setText("取消(C)");
    this.cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        EventTypeDialog.this.cancelButton_actionPerformed(e);
      }
    });
    // The inner panels use no layout manager, so each control's place and size come only from its
    // setBounds call, and moving or adding a control means editing those rectangles by hand.
    this.jPanel2.setLayout(null);
    this.jPanel3.setBorder(this.titledBorder2);
    this.jPanel3.setBounds(new Rectangle(12, 14, 377, 383));
    this.jPanel3.setLayout(null);
    this.jLabel1.setText("Snmp版本");
    this.jLabel1.setBounds(new Rectangle(17, 25, 78, 24));
    this.snmpVersion.setActionCommand("comboBoxChanged");
    this.snmpVersion.setBounds(new Rectangle(106, 22, 239, 29));
    // Registered before any item is added, so the first addItem further down already triggers it.
    this.snmpVersion.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e) {
        EventTypeDialog.this.snmpVersion_itemStateChanged(e);
      }
    });
    this.jLabel2.setText("Trap名称");
    this.jLabel2.setBounds(new Rectangle(17, 70, 70, 19));
    this.nameText.setText("");
    this.nameText.setBounds(new Rectangle(106, 65, 239, 29));
    this.jLabel3.setText("Trap Specific");
    this.jLabel3.setBounds(new Rectangle(17, 161, 83, 27));
    this.specificText.setText("");
    this.specificText.setBounds(new Rectangle(105, 158, 239, 29));
    this.jLabel4.setText("Trap Oid");
    this.jLabel4.setBounds(new Rectangle(17, 202, 83, 30));
    this.oidText.setToolTipText("");
    this.oidText.setText("");
    this.oidText.setBounds(new Rectangle(106, 202, 239, 29));
    this.jLabel5.setText("Trap 描述");
    this.jLabel5.setBounds(new Rectangle(17, 252, 65, 21));
    this.descrText.setText("");
    this.descrText.setBounds(new Rectangle(106, 245, 239, 29));
    this.jLabel6.setBounds(18, 342, 65, 21);
    this.jLabel6.setText("告警等级");
    this.alertSeverity.setBounds(106, 337, 239, 29);
    this.jLabel7.setText("Trap Generic");
    this.jLabel7.setBounds(new Rectangle(15, 110, 93, 31));
    this.genericText.setActionCommand("comboBoxChanged");
    this.genericText.setBounds(new Rectangle(104, 113, 239, 29));
    this.genericText.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e) {
        EventTypeDialog.this.genericText_itemStateChanged(e);
      }
    });
    // Adding the first item selects it and fires genericText's listener, which disables Trap
    // Specific and writes "0" into it. Item order fixes the index, and each index equals the
    // number in its label, which is the value stored under Generic.
    this.genericText.addItem("coldStart(0)");
    this.genericText.addItem("warmStart(1)");
    this.genericText.addItem("linkDown(2)");
    this.genericText.addItem("linkUp(3)");
    this.genericText.addItem("authenticationFailure(4)");
    this.genericText.addItem("egpNeighborLoss(5)");
    this.genericText.addItem("enterpriseSpecific(6)");
    this.getContentPane().add(this.jPanel1, "South");
    this.jPanel1.add(this.okButton, null);
    this.jPanel1.add(this.cancelButton, null);
    this.getContentPane().add(this.jPanel2, "Center");
    this.jPanel2.add(this.jPanel3, null);
    this.jPanel3.add(this.jLabel1, null);
    this.jPanel3.add(this.snmpVersion, null);
    this.jPanel3.add(this.nameText, null);
    this.jPanel3.add(this.jLabel2, null);
    this.jPanel3.add(this.alertSeverity, null);
    this.jPanel3.add(this.jLabel3, null);
    this.jPanel3.add(this.specificText, null);
    this.jPanel3.add(this.jLabel4, null);
    this.jPanel3.add(this.oidText, null);
    this.jPanel3.add(this.jLabel5, null);
    this.jPanel3.add(this.descrText, null);
    this.jPanel3.add(this.jLabel6, null);
    this.jPanel3.add(this.jLabel7, null);
    this.jPanel3.add(this.genericText, null);
    // alertTypeBox is created here through its lazy getter; setSnmpTrap and OK read the field
    // directly, so this must run before either.
    this.jPanel3.add(getJLabel8());
    this.jPanel3.add(getAlertTypeBox());
    // Selecting SNMP V1 here fires snmpVersion's listener, which leaves Trap Specific disabled,
    // holding "0", while the generic is not enterpriseSpecific(6).
    this.snmpVersion.addItem("SNMP V1");
    this.snmpVersion.addItem("SNMP V2C");
    // Index 0..3 here maps to the stored Severity "1".."4" in setSnmpTrap and OK.
    this.alertSeverity.addItem("致命");
    this.alertSeverity.addItem("严重");
    this.alertSeverity.addItem("警告");
    this.alertSeverity.addItem("通知");
  }

  public Map getSnmpTrap()
  {
    return this.snmpTrap;
  }

  /**
   * The name becomes read-only so an existing trap keeps its Name. Selecting the version may reset
   * Specific to "0" before the stored Specific is written, and selecting the generic afterwards
   * may reset it again: Generic "2" (linkDown) changes the selection from index 0, fires the
   * listener and ends with Specific "0" whatever the map held.
   */
  public void setSnmpTrap(Map snmpTrap)
  {
    this.snmpTrap = snmpTrap;
    this.nameText.setEditable(false);

    if ("snmpv1".equals(snmpTrap.get("Version"))) {
      this.snmpVersion.setSelectedIndex(0);
    }
    else {
      this.snmpVersion.setSelectedIndex(1);
    }
    this.nameText.setText((String)snmpTrap.get("Name"));
    this.oidText.setText((String)snmpTrap.get("Oid"));
    this.specificText.setText((String)snmpTrap.get("Specific"));
    this.descrText.setText((String)snmpTrap.get("Description"));

    // Generic must be a decimal string 0..6; a non-numeric value makes parseInt throw and an index
    // past the last item makes setSelectedIndex throw, leaving severity and type unfilled.
    int generic = Integer.parseInt((String)snmpTrap.get("Generic"));
    this.genericText.setSelectedIndex(generic);

    int severity = Integer.parseInt((String)snmpTrap.get("Severity"));
    // Stored severity is 1-based: "1" selects index 0 and "4" selects index 3.
    this.alertSeverity.setSelectedIndex(severity - 1);

    this.alertTypeBox.setSelectedItem((String)snmpTrap.get("Type"));
  }

  void okButton_actionPerformed(ActionEvent e)
  {
    // Each failed check returns with the dialog still open, so the user can correct the input.
    // Nothing is written to the map until every check has passed.
    String namestr = this.nameText.getText();
    if (namestr.equals("")) {
      JOptionPane.showMessageDialog(this, "请输入Trap名称！");
      return;
    }

    String oidstr = this.oidText.getText();
    if (oidstr.equals("")) {
      JOptionPane.showMessageDialog(this, "请输入Trap Oid！");
      return;
    }

    String specificstr = this.specificText.getText();
    // A disabled Specific field already holds "0" from the listeners, so only an enabled one is
    // checked for being empty.
    if ((this.specificText.isEnabled()) && (specificstr.equals(""))) {
      JOptionPane.showMessageDialog(this, "请输入Trap Specific！");
      return;
    }
    // A new map is made only for a new trap and marked Custom "true"; a map passed to setSnmpTrap
    // is updated in place, so the caller's own reference sees the edits.
    if (this.snmpTrap == null) {
      this.snmpTrap = new HashMap();
      this.snmpTrap.put("Custom", "true");
    }

    if (this.snmpVersion.getSelectedIndex() == 0) {
      this.snmpTrap.put("Version", "snmpv1");
    }
    else {
      this.snmpTrap.put("Version", "snmpv2c");
    }
    this.snmpTrap.put("Name", namestr);
    this.snmpTrap.put("Oid", oidstr);
    // Both Generic and Severity are stored as index strings: linkUp(3) gives "3", and the severity
    // at index 2 gives "3" after the shift by one.
    this.snmpTrap.put("Generic", String.valueOf(this.genericText.getSelectedIndex()));
    this.snmpTrap.put("Specific", specificstr);
    this.snmpTrap.put("Description", this.descrText.getText());
    this.snmpTrap.put("Type", this.alertTypeBox.getSelectedItem());
    this.snmpTrap.put("Severity", String.valueOf(this.alertSeverity.getSelectedIndex() + 1));
    dispose();
  }

  /**
   * Dropping the map makes getSnmpTrap return null, the caller's sign of cancel; a map passed to
   * setSnmpTrap is unchanged, because fields are copied into it only on OK.
   */
  void cancelButton_actionPerformed(ActionEvent e) {
    this.snmpTrap = null;
    dispose();
  }

  /**
   * Runs for both the deselect and the select event of a change; each time it reads the current
   * selection, so the outcome follows the newly chosen item.
   */
  void genericText_itemStateChanged(ItemEvent e) {
    if (this.genericText.getSelectedIndex() == 6) {
      this.specificText.setEnabled(true);
    }
    else {
      this.specificText.setEnabled(false);
      this.specificText.setText("0");
    }
  }

  /**
   * Under V2C the generic selection itself is left as it was, and OK still stores its index.
   */
  void snmpVersion_itemStateChanged(ItemEvent e) {
    if (this.snmpVersion.getSelectedIndex() == 0) {
      // Under V1 only enterpriseSpecific(6) takes a specific code, as genericText's listener sets.
      this.genericText.setEnabled(true);
      this.specificText.setEnabled(this.genericText.getSelectedIndex() == 6);
    } else {
      this.genericText.setEnabled(false);
      this.specificText.setEnabled(false);
      this.specificText.setText("0");
    }
  }

	/**
	 * Each lazy getter builds its control on the first call and returns the same instance
	 * afterwards; jbInit calls both once.
	 */
	private JLabel getJLabel8() {
		if(jLabel8 == null) {
			jLabel8 = new JLabel();
			jLabel8.setText("告警类型");
			jLabel8.setBounds(18, 291, 60, 30);
		}
		return jLabel8;
	}

	private JComboBox getAlertTypeBox() {
		if(alertTypeBox == null) {
			ComboBoxModel alertTypeBoxModel = 
					new DefaultComboBoxModel(
							MConstants.EVENT_TYPE_LABELS);
			alertTypeBox = new JComboBox();
			alertTypeBox.setModel(alertTypeBoxModel);
			alertTypeBox.setBounds(105, 290, 239, 28);
		}
		return alertTypeBox;
	}
}

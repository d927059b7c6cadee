/*
 * Dialog for editing one link MObject's name, end ports and type, with the two connected devices
 * shown read-only. The caller passes the full link list and the link to edit through setLink,
 * which loads the fields. OK checks the name against the other links, writes the edited values
 * back into the same MObject and sets the flag that getOperation returns. Link types come from the
 * global linktype map, whose values are maps that fill the combo box and whose keys are looked up
 * by a link's Type. Cancel disposes without touching the link.
 */
package galmeren.client.network;

import galmeren.common.MGlobal;
import galmeren.common.MObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class LinkDescrib extends JDialog {

    private MObject link;
    /**
     * True only after OK has written the edits; Cancel or closing the window leaves it false.
     */
    private boolean isOk = false;
    /**
     * All links, used only for the duplicate-name check; the edited link is itself in the list and
     * is skipped by identity.
     */
    private List linkList;

    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private JButton jOkButton = new JButton();
    private JButton jCancelButton = new JButton();
    private TitledBorder titledBorder1;
    private GridLayout gridLayout1 = new GridLayout();
    private JLabel jLabel1 = new JLabel();
    private JTextField linkName = new JTextField();
    private JLabel jLabel2 = new JLabel();
    private JTextField sDevice = new JTextField();
    private JLabel jLabel3 = new JLabel();
    private JTextField eDevice = new JTextField();
    private JLabel jLabel4 = new JLabel();
    private JComboBox linkType = new JComboBox();
    private JLabel jLabel6 = new JLabel();
    /**
     * Giving the field an Integer initial value gives it an integer formatter, so setLink can pass
     * the Integer port numbers to setValue.
     */
    private JFormattedTextField sPort = new JFormattedTextField(new Integer(0));
    private JLabel jLabel7 = new JLabel();
    private JFormattedTextField ePort = new JFormattedTextField(new Integer(0));

    public LinkDescrib(Frame owner) {
        super(owner);
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        titledBorder1 = new TitledBorder("连接属性");
        this.setSize(250, 280);
        this.setTitle("连接属性");
        jPanel1.setPreferredSize(new Dimension(300, 45));
        jOkButton.setMnemonic('O');
        jOkButton.setText("确定(O)");
        jOkButton.addActionListener( new
            ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jOkButton_actionPerformed(e);
                }
            });
        jCancelButton.setMnemonic('C');
        jCancelButton.setText("取消(C)");
        jCancelButton.addActionListener(new
            ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCancelButton_actionPerformed(e);
                }
            });
        jPanel2.setBorder(titledBorder1);
        // Six rows by two columns, filled row by row by the adds below as label and field pairs.
        // The order of the adds sets the layout: name, start device, start port, end device, end
        // port, type.
        jPanel2.setLayout(gridLayout1);
        gridLayout1.setColumns(2);
        gridLayout1.setHgap(4);
        gridLayout1.setRows(6);
        gridLayout1.setVgap(4);
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("链路名称：");
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText("连接设备：");
        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText("连接设备：");
        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText("链路类型：");
        sDevice.setEditable(false);
        eDevice.setEditable(false);
        // Each value of the linktype map is itself a Map and is added as a combo item; setLink
        // later selects among these same map values.
        Iterator iLinks = ((Map)MGlobal.get("linktype")).values().iterator();
        while (iLinks.hasNext()) {
            Map link = (Map)iLinks.next();
            linkType.addItem(link);
        }
        linkType.addItemListener(new
            ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    linkType_itemStateChanged(e);
                }
            });
        jLabel6.setText("连接端口：");
        jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel7.setText("连接端口：");
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jOkButton, null);
        jPanel1.add(jCancelButton, null);
        this.getContentPane().add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(jLabel1, null);
        jPanel2.add(linkName, null);
        jPanel2.add(jLabel2, null);
        jPanel2.add(sDevice, null);
        jPanel2.add(jLabel6, null);
        jPanel2.add(sPort, null);
        jPanel2.add(jLabel3, null);
        jPanel2.add(eDevice, null);
        jPanel2.add(jLabel7, null);
        jPanel2.add(ePort, null);
        jPanel2.add(jLabel4, null);
        jPanel2.add(linkType, null);
        // Called last so it centres by the 250x280 size set above. On a 1920x1080 screen that puts
        // the corner at x = 960 - 125 = 835, y = 540 - 140 = 400.
        centerDialog();
    }

    /**
     * Must be called before OK is pressed, since OK reads both link and linkList. The link must
     * hold a Name, StartMObject and EndMObject (each with a Name), Integer StartPort and EndPort,
     * and a Type used as a key into the linktype map.
     */
    public void setLink(List linkList, MObject link) {
        this.link = link;
        this.linkList = linkList;
        linkName.setText((String)link.get("Name"));
        sDevice.setText((String) ((MObject) link.get("StartMObject")).get("Name"));
        sPort.setValue((Integer)link.get("StartPort"));
        eDevice.setText((String) ((MObject) link.get("EndMObject")).get("Name"));
        ePort.setValue((Integer)link.get("EndPort"));
        // The linktype entry for the link's Type is one of the combo items, so the combo item
        // equal to it becomes selected.
        Map sType = (Map)((Map) MGlobal.get("linktype")).get(link.get("Type"));
        linkType.setSelectedItem(sType);
    }

    /**
     * Returns the same MObject passed to setLink; OK edits it in place rather than making a copy.
     */
    public MObject getLink() {
        return link;
    }

    public boolean getOperation() {
        return isOk;
    }

    void jOkButton_actionPerformed(ActionEvent e) {
        String name = linkName.getText();
        Iterator iLink = linkList.iterator();
        while (iLink.hasNext()) {
            MObject link1 = (MObject)iLink.next();
            // link1 != link compares identity, so the edited link never clashes with its own name.
            // A clash shows a message and returns with the dialog still open and nothing written
            // to the link.
            if (link1 != link && name.equals(link1.get("Name"))) {
                JOptionPane.showMessageDialog(this, name + "名称已经存在！");
                return;
            }
        }
        // Ports are parsed from the field text rather than getValue(), so an uncommitted edit is
        // still used. The field shows 1000 as 1,000, so the grouping separator is dropped first.
        // Any other text that is not a plain integer throws NumberFormatException here.
        String grouping = String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator());
        link.set("Name",name);
        link.set("StartPort",new Integer(sPort.getText().replace(grouping, "")));
        link.set("EndPort",new Integer(ePort.getText().replace(grouping, "")));
        // Category is set to Link, the value LinkIcon.draw requires before it draws anything.
        link.set("Category","Link");
        // Stores the chosen map's Type entry rather than the map itself.
        link.set("Type",((Map)linkType.getSelectedItem()).get("Type"));
        isOk = true;
        dispose();
    }

    void jCancelButton_actionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Half the screen minus half the dialog's current size, so it depends on setSize having run
     * first.
     */
    protected void centerDialog() {
    Dimension screenSize = this.getToolkit().getScreenSize();
    Dimension size = this.getSize();
    screenSize.height = screenSize.height / 2;
    screenSize.width = screenSize.width / 2;
    size.height = size.height / 2;
    size.width = size.width / 2;
    int y = screenSize.height - size.height;
    int x = screenSize.width - size.width;
    this.setLocation(x, y);
    }

    void linkType_itemStateChanged(ItemEvent e) {
        Map link = (Map)linkType.getSelectedItem();
        if (link == null) { return; }
    }
}

/*
 * Internal frame showing a fixed heading line and a read-only notice text in a scrollable area,
 * closed by a single button that disposes the frame. All content is built once in jbInit from
 * constant strings. The components are positioned with absolute bounds on a panel that has no
 * layout manager.
 */
package galmeren.client.network;

import galmeren.client.ui.PluginInternalFrame;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AboutFrame extends PluginInternalFrame {
    JPanel jPanel1 = new JPanel();
    JLabel imageLabel = new JLabel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTextArea copyrightText = new JTextArea();
    JButton closeButton = new JButton();

    /**
     * Any exception while building the components is printed, and the frame is still returned.
     */
    public AboutFrame() {
        try {
            jbInit();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
      this.setSize(600,450);
      this.setTitle("关于...");
        // With no layout manager, each child keeps the rectangle from its setBounds call, sized to
        // fit inside the 600 by 450 frame.
        jPanel1.setLayout(null);
        imageLabel.setFont(new Font("Dialog", Font.BOLD, 16));
        imageLabel.setToolTipText("");
        imageLabel.setText(
          "Copyright(c) 2004-2005 Sample Soft,All Rights Reserved.");
        imageLabel.setBounds(new Rectangle(22, 24, 483, 36));
        jScrollPane1.setBounds(new Rectangle(20, 80, 551, 290));
        copyrightText.setEditable(false);
        // Wrapping breaks long lines at the scroll pane's width instead of widening the text.
        copyrightText.setLineWrap(true);
        copyrightText.append(
          "Copyright(c) 2004 Sample Soft,All Rights Reserved。\r\n");
        copyrightText.append("Sample Soft 版权所有。\r\n");
        copyrightText.append("如果有问题或者错误，欢迎及时告知。请联系：\r\n");
        copyrightText.append("contact@mail.example\r\n");
        copyrightText.append("谢谢您的使用！\r\n");
        copyrightText.append("\r\n");
        copyrightText.append("声明：\r\n");
        copyrightText.append("本软件使用了The Westhawk Java SNMP Stack。\r\n");
        // These two appends have no line break between them, so they form a single line of text.
        copyrightText.append("本软件使用了jakarta-commons项目中的commons-beanutils.jar，commons-collections.jar，commons-digester.jar,");
        copyrightText.append("commons-logging.jar,commons-logging-api.jar,commons-modeler.jar。\r\n");
        copyrightText.append("本软件使用了JMX规范的参考实现。\r\n");
        copyrightText.append("本软件使用了jdom.jar。\r\n");
        copyrightText.append("本软件使用了log4j-1.2.8.jar。\r\n");
        copyrightText.append("本软件使用了l2fprod-common-all.jar。\r\n");
        copyrightText.append("本软件使用了PgsLookAndFeel。\r\n");
        copyrightText.append("本软件使用了JFreeChart。\r\n");
        closeButton.setBounds(new Rectangle(244, 381, 110, 27));
        closeButton.setMnemonic('C');
        closeButton.setText("关闭(C)");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeButton_actionPerformed(e);
            }
        });
        this.getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
        jPanel1.add(imageLabel, null);
        jPanel1.add(jScrollPane1, null);
        jPanel1.add(closeButton, null);
        // The text area becomes the viewport's view, which is what makes it scroll inside
        // jScrollPane1.
        jScrollPane1.getViewport().add(copyrightText, null);
    }

    void closeButton_actionPerformed(ActionEvent e) {
        dispose();
    }

}

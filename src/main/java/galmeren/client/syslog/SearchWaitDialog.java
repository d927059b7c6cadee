/*
 * Shows a small waiting dialog while a log query runs, with one cancel button. Because dispose is
 * overridden to set the flag, pressing cancel or closing the dialog by other means both make
 * isCancel return true, which code running the query can poll.
 */
package galmeren.client.syslog;

import galmeren.client.ui.PluginDialog;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;

public class SearchWaitDialog extends PluginDialog {

    private JLabel jLabel1 = new JLabel();
    private JButton cancelButton = new JButton();
    /**
     * Starts false and is only ever set to true, by dispose.
     */
    private boolean iscancel = false;
    public SearchWaitDialog() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception {
        jLabel1.setText("正在查询日志，请耐心等候！");
        this.setTitle("查询日志");
        this.setSize(new Dimension(320, 140));
        this.setResizable(false);
        jLabel1.setBounds(new Rectangle(30, 25, 270, 27));
        this.getContentPane().setLayout(null);
        cancelButton.setBounds(new Rectangle(111, 68, 89, 24));
        cancelButton.setMnemonic('C');
        cancelButton.setText("取消(C)");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        this.getContentPane().add(jLabel1, null);
        this.getContentPane().add(cancelButton, null);
    }
    // Any closing of the dialog counts as a cancel
    @Override
    public void dispose() {
        iscancel = true;
        super.dispose();
    }

    /**
     * Returns true once the dialog has been disposed for any reason, not only by the cancel
     * button.
     */
    public boolean isCancel() {
        return iscancel;
    }

    /**
     * Goes through dispose, so the flag is set on the same path as any other close.
     */
    void cancelButton_actionPerformed(ActionEvent e) {
        dispose();
    }
}

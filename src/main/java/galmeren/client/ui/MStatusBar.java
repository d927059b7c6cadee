/*
 * A status bar with a description label filling the centre and a message label on the right, each
 * set through its own setter.
 */
package galmeren.client.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MStatusBar extends JPanel {
    BorderLayout borderLayout = new BorderLayout();
    JLabel messageLabel = new JLabel();
    JLabel descrLabel = new JLabel();

    public MStatusBar() {
        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setDescriptionTip(String tip) {
        descrLabel.setText(tip);
    }
    
    public void setMessageTip(String tip) {
        messageLabel.setText(tip);
    }
    
    private void jbInit() throws Exception {
        this.setLayout(borderLayout);
        messageLabel.setBorder(null);
        // BorderLayout keeps the east label at its preferred width of 250 pixels, so the
        // description takes the rest of the row.
        messageLabel.setPreferredSize(new Dimension(250, 30));
        messageLabel.setText("");
        descrLabel.setText("");
        add(messageLabel, BorderLayout.EAST);
        add(descrLabel, BorderLayout.CENTER);
    }
}

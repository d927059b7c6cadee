/*
 * Builds a form from parallel arrays of parameter type names and descriptions. Each parameter gets
 * a label and a text field in a grid at the top of a vertical split, followed by an invoke button
 * labelled with the return description, with a read-only result area below. The constructor stores
 * the arrays and then builds the layout. initValueTypes must run before createInputComponent,
 * because it decides which fields can be edited. Pressing the button checks that every field is
 * filled and converts each text to its declared type through getObject.
 */
package galmeren.client.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MBeanViewPanel extends JPanel {
    private JSplitPane mbeanSplitPane = new JSplitPane();
    /**
     * Type names that accept input; any other type gets a read-only field.
     */
    private ArrayList valuetypes = new ArrayList();
    private JTextArea resultTextArea = new JTextArea();
    /**
     * Parameter type names, one per input row; parameterDescr must line up with it index by index.
     */
    private String[] parameterType = null;
    private String[] parameterDescr = null;
    private String reType = null;
    private String reDescr = null;
    
    private JComponent[] parameterInput = null;
    private JComponent[] parameterLabel = null;
    
    public MBeanViewPanel(String[] parameterType, String[] parameterDescr,
                          String reType, String reDescr) {
        // Any exception while building is printed, and the panel is left as far as it got.
        try {
            this.parameterType = parameterType;
            this.parameterDescr = parameterDescr;
            this.reType = reType;
            this.reDescr = reDescr;
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    private void jbInit() throws Exception {
        this.setLayout(new BorderLayout());
        mbeanSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        this.add(mbeanSplitPane, BorderLayout.CENTER);
        
        initPanel();
    }
    
    private void initValueTypes(){
        valuetypes.clear();
        valuetypes.add("java.lang.String");
        valuetypes.add("java.lang.Integer");
        valuetypes.add("java.lang.Long");
        valuetypes.add("java.lang.Float");
        valuetypes.add("java.lang.Double");
        
        valuetypes.add("int");
        valuetypes.add("long");
        valuetypes.add("float");
        valuetypes.add("double");
    }
    
    private void createInputComponent(String[] parameterType){
        if (parameterType == null) return;
        
        // One field per type in the same order, so index i in parameterInput, parameterLabel and
        // parameterType all refer to the same parameter.
        parameterInput = new JComponent[parameterType.length];
        for(int i=0; i<parameterType.length; i++){
            if (valuetypes.contains(parameterType[i])){
                JTextField valuetext =  new JTextField();
                valuetext.setText("");
                valuetext.setPreferredSize(new Dimension(120, 24));
                parameterInput[i] = valuetext;
            }else{
                JTextField valuetext =  new JTextField();
                // Unsupported types show fixed placeholder text that cannot be edited; because it
                // is not empty, it passes the empty check in invoke_actionPerformed, and getObject
                // turns it into null.
                valuetext.setText("Not supported type");
                valuetext.setEditable(false);
                valuetext.setPreferredSize(new Dimension(120, 24));
                parameterInput[i] = valuetext;
            }
        }
    }
    
    private void createInputLabel(String[] labels){
        if (parameterType == null) return;
        
        // Sized by parameterType rather than by labels, so labels needs at least as many entries
        // as there are types.
        parameterLabel = new JComponent[parameterType.length];
        for(int i=0; i<parameterType.length; i++){
            JLabel valuetext =  new JLabel();
            valuetext.setText(labels[i]);
            valuetext.setPreferredSize(new Dimension(120, 24));
            parameterLabel[i] = valuetext;
        }
    }
    
    private void initPanel(){
        initValueTypes();
        
        createInputLabel(parameterDescr);
        createInputComponent(parameterType);
        
        JPanel valuePanel = new JPanel();
        // The rows are one blank row, one row per parameter and one button row, n+2 in all, so one
        // row of the n+3 stays empty. With 2 parameters the grid is 5 by 2.
        GridLayout gridLayout = new GridLayout(parameterInput.length+3,2);
        valuePanel.setLayout(gridLayout);
        valuePanel.add(new JLabel(""));
        valuePanel.add(new JLabel(""));
        
        for(int i=0; i<parameterInput.length; i++){
            valuePanel.add(parameterLabel[i]);
            valuePanel.add(parameterInput[i]);
        }
        JButton invokeButton = new JButton();
        invokeButton.setText(reDescr);
        invokeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                invoke_actionPerformed(e);
            }
        });
        
        valuePanel.add(new JLabel(""));
        valuePanel.add(invokeButton);
        mbeanSplitPane.setTopComponent(valuePanel);
        // Allows 24 pixels per row, matching the field height; with 2 parameters the divider sits
        // at 120.
        mbeanSplitPane.setDividerLocation((parameterInput.length+3)*24);
        JScrollPane scrollPane = new JScrollPane();
        mbeanSplitPane.setBottomComponent(scrollPane);
        scrollPane.getViewport().add(resultTextArea);
        resultTextArea.setEditable(false);
    }

    private void invoke_actionPerformed(ActionEvent e) {
        Object[] parameterValue = new Object[parameterInput.length];
        
        for(int i=0; i<parameterInput.length; i++){
            JTextField textField = (JTextField)parameterInput[i];
            String textStr = textField.getText();
            // An empty field stops the call and shows that parameter's description as the prompt,
            // so the user sees which value is missing.
            if (textStr.equals("")){
                JOptionPane.showMessageDialog(this, parameterDescr[i]);
                return;
            }
            // Text that does not parse as the declared number type makes getObject throw
            // NumberFormatException, which leaves this listener.
            parameterValue[i] = getObject(parameterType[i], textStr);
        }
        
        resultTextArea.setText("");
    }
    
    private void viewResult(Object reObject) {
        // A map prints each key followed by a colon and then its value, a collection prints each
        // element in turn, and anything else prints its toString followed by CRLF. For {a=[1, 2]}
        // the output is "a:1", a newline, "2", a newline. Nested values must be non-null.
        if (reObject instanceof Map) {
            Map map = (Map)reObject;
            Iterator keyIterator = map.keySet().iterator();
            while (keyIterator.hasNext()) {
                Object key = keyIterator.next();
                resultTextArea.append(key.toString()+ ":");
                viewResult(map.get(key));
            }   
        } else if (reObject instanceof Collection) {
            Collection collection = (Collection)reObject;
            Iterator keyIterator = collection.iterator();
            while (keyIterator.hasNext()) {
                Object key = keyIterator.next();
                viewResult(key);
            }   
        } else {
            resultTextArea.append(reObject.toString()+"\r\n");
        }
    }
    
    
    /**
     * A wrapper name and its primitive name give the same wrapper object, so "int" with "12"
     * yields Integer 12; types outside valuetypes give null.
     */
    private Object getObject(String type, String text){
        if (type.equals("java.lang.String")){
            return text;
        }else if (type.equals("java.lang.Integer") || type.equals("int")){
            return Integer.valueOf(text);
        }else if (type.equals("java.lang.Long") || type.equals("long")){
            return Long.valueOf(text);
        }else if (type.equals("java.lang.Float") || type.equals("float")){
            return Float.valueOf(text);
        }else if (type.equals("java.lang.Double") || type.equals("double")){
            return Double.valueOf(text);
        }else{
            return null;
        }
    
    }    
}

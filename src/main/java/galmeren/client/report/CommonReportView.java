/*
 * Renders a list of statistics rows into an HTML report from a template file and a filter map, and
 * lets the user save the result. The constructor stores both inputs and builds the toolbar and
 * pane. makeSyslogReport then trims the rows to the filter's count, fills the template's
 * placeholders and row marker, writes the page to tmp/syslogtmp.htm and loads it into the pane.
 * The save button writes the pane's current document to a user-chosen .htm file and remembers its
 * location in a static field shared by all views.
 */
package galmeren.client.report;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.common.MConstants;
import galmeren.common.StatObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

public class CommonReportView extends PluginInternalFrame
{
    /**
     * Holds the full path of the last saved file, not a folder. JFileChooser.setCurrentDirectory
     * uses the parent of a non-directory, so the next dialog opens beside that file.
     */
    private static String exportDir = null;

    private HashMap filter=null;
    private ArrayList value=null;

    private JScrollPane jScrollPane1 = new JScrollPane();
    private JEditorPane reportPane = new JEditorPane();
    private JButton exportButton = new JButton();
    private SimpleDateFormat timeformat=new SimpleDateFormat("yyyyMMdd HH:mm:ss");

    public CommonReportView(HashMap filter,ArrayList values) {
      this.filter=filter;
      this.value=values;
      try {
        jbInit();
        makeSyslogReport();
      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }

    private void jbInit() throws Exception {
        ImageIcon imagesave = new ImageIcon(getClass().getResource(
            "save.gif"));

        this.setTitle((String) filter.get("title"));
        reportPane.setEditable(false);
        reportPane.setContentType("text/html");
        JToolBar toolbar=new JToolBar();

        exportButton.setMnemonic('S');
        exportButton.setText("保存(S)");
        exportButton.setIcon(imagesave);
        exportButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            exportButton_actionPerformed(e);
          }
        });
        this.getContentPane().add(toolbar, BorderLayout.NORTH);
        toolbar.add(exportButton, null);
        this.getContentPane().add(jScrollPane1,  BorderLayout.CENTER);
        this.jScrollPane1.getViewport().add(reportPane, null);
    }

    private Object[] getSyslogReportValue() {
      if(value==null) {
        return null;
      }
      // With count=1000 and 30 rows, num becomes 30; without count every row is used. A null list
      // returns null, and then no page is made.
      String numstr=(String)filter.get("count");
      int num=0;
      if(numstr!=null) {
        num=Integer.parseInt(numstr);
      }
      else {
        num=value.size();
      }
      if(num>value.size()) {
        num=value.size();
      }
      Object revalues[]=new Object[num];
      for(int i=0;i<num;i++) {
        revalues[i]=value.get(i);
      }
      return revalues;
    }

    private void makeSyslogReport() {
      try {
        Object values[]=getSyslogReportValue();

        if(values==null)
          return;

        int iptype=0;
        String ipstr=(String)filter.get("iptype");
        if(ipstr!=null) {
          iptype=Integer.parseInt(ipstr);
        }

        // The text setting is required and gives the header cells. Its order must match the rows'
        // names arrays so that the priority column lines up.
        String text[]=((String)filter.get("text")).split(",");

        // The template path comes from the model setting, such as report/eventmodel.htm, and a
        // relative path resolves against the working directory.
        File hfile=new File((String)filter.get("model"));
        BufferedReader in=new BufferedReader(new FileReader(hfile));
        StringBuffer modelbuffer=new StringBuffer();
        String readstr;
        while((readstr=in.readLine())!=null) {
          // The checks are exclusive per line, so a line holding both %title% and a time
          // placeholder gets only its title replaced. replaceFirst changes only the first
          // occurrence on the line.
          if(readstr.indexOf("%title%")>-1) {
            readstr=readstr.replaceFirst("%title%",(String)filter.get("title"));
          }
          else if(readstr.indexOf("syslogvalue")>-1) {
            modelbuffer.append("<td>序号</td>");
            int prioritycol=-1;
            for(int i=0;i<text.length;i++) {
              modelbuffer.append("<td>"+text[i]+"</td>");
              if (text[i].equals("事件等级")) {
                prioritycol=i;
              }
            }
            modelbuffer.append("</tr><tr>");
            for(int i=0;i<values.length;i++) {
              modelbuffer.append("<td>"+String.valueOf(i+1)+"</td>");
              StatObject value=(StatObject)values[i];
              for(int j=0;j<value.names.length;j++) {
                String namestr=value.names[j];
                // In the priority column the name holds a 1-based level, so '2' is shown as
                // EVENT_PRIORITY_TEXT[1].
                if(prioritycol==j) {
                  namestr=MConstants.EVENT_PRIORITY_TEXT[Integer.parseInt(namestr)-1];
                }
                modelbuffer.append("<td>"+namestr+"</td>");
              }
              for(int j=0;j<value.values.length;j++) {
                  modelbuffer.append("<td>"+value.values[j]+"</td>");
              }
              modelbuffer.append("</tr><tr>");
            }
          }
          else if(readstr.indexOf("starttime")>-1) {
            // starttime and endtime must be millisecond counts held as strings; they are formatted
            // with timeformat.
            readstr=readstr.replaceFirst("%starttime%"
                ,timeformat.format(new Date(Long.parseLong((String)filter.get("starttime")))));
            readstr=readstr.replaceFirst("%endtime%"
                ,timeformat.format(new Date(Long.parseLong((String)filter.get("endtime")))));
          }
          else if(readstr.indexOf("maketime")>-1) {
            readstr=readstr.replaceFirst("%maketime%"
                            ,timeformat.format(new Date()));
          }
          modelbuffer.append(readstr);

        }
        in.close();
        // Every view writes to the same relative tmp/syslogtmp.htm and overwrites the previous
        // report. The tmp folder must already exist for FileWriter to open the file.
        File outfile=new File("tmp/syslogtmp.htm");
        BufferedWriter out=new BufferedWriter(new FileWriter(outfile));
        out.write(modelbuffer.toString());
        out.flush();
        out.close();
        reportPane.setPage(outfile.toURL());

      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }

    private String intToIP(int ip) {
      int iparray[] = new int[32];
      int temp = ip;
      for (int i = 0; i < 32; i++) {
        iparray[31 - i] = temp % 2;
        temp = temp / 2;
      }
      String ipstr = "";
      for (int i = 0; i < 4; i++) {
        int ipf = 0;
        for (int j = 0; j < 8; j++) {
          ipf += iparray[i * 8 + j] * Math.pow(2, 7 - j);
        }
        if (ipf<0)
          ipf += 255;
        ipstr += ipf;
        if (i != 3) {
          ipstr += ".";
        }
      }
      System.out.println("");
      return ipstr;
    }


  private class ReportFilter extends FileFilter {
    ReportFilter() {
    }
    public String getDescription() {
      return "*.htm/*html";
    }

    public boolean accept(File f) {
      // Directories are accepted so the chooser can still navigate; other files pass only when the
      // name ends in .htm or .html.
      if (f.isDirectory()) {
        return true;
      }
      if (f.getName().endsWith(".htm")
          || f.getName().endsWith(".html")) {
        return true;
      }
      else {
        return false;
      }
    }
  }

  private void saveReportFile() {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileFilter(new ReportFilter());
    if (exportDir != null) {
      chooser.setCurrentDirectory(new File(exportDir));
    }
    chooser.setDialogTitle("保存报表");
    int returnVal = chooser.showDialog(null, "确定");
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      exportDir = chooser.getSelectedFile().getAbsolutePath();
      // A name without .htm or .html gets .htm added, so 'report' is saved as 'report.htm'. An
      // existing file of that name is overwritten without asking.
      if (!exportDir.endsWith(".htm")
          && !exportDir.endsWith(".html")) {
        exportDir += ".htm";
      }
      File sel = new File(exportDir);
      try {
        FileWriter selwriter = new FileWriter(sel);
        // The pane's current document is written through its HTML editor kit, so the saved file
        // holds the filled report, not the template.
        reportPane.write(selwriter);
        selwriter.flush();
        selwriter.close();
      }
      catch (IOException e) {
        JOptionPane.showMessageDialog(this, "保存文件错误：" + e.getMessage());
      }
      chooser.setCurrentDirectory(sel);
    }
  }

    void exportButton_actionPerformed(ActionEvent e) {
      saveReportFile();
    }

}

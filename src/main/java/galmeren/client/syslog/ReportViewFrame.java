/*
 * Shows a list of audit results as an HTML report inside an internal frame and lets the user save
 * that report to disk. The constructor builds the toolbar and editor pane, then fills the pane
 * with makeSyslogReport. That method reads a template file line by line, puts values from the
 * filter map into its placeholders, and expands one marker line into a table of at most "count"
 * results. It writes the finished page to a temporary file and loads that file into the pane.
 * Saving writes the pane's current document to a .htm/.html file chosen by the user, and the last
 * path chosen is kept in a static field that every frame shares.
 */
package galmeren.client.syslog;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.common.MSyslogConstants;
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

public class ReportViewFrame extends PluginInternalFrame {
    
    /**
     * Last save path the user chose, held as a static field, so every report frame shares it; the
     * file chooser opens from it next time.
     */
    private static String exportDir=null;
    /**
     * Every key in this map is read as a String: title, count, iptype, text, starttime and
     * endtime.
     */
    private HashMap filter=null;
	/**
	 * Results, each cast to StatObject when rendered; they are shown in list order and cut to
	 * "count" entries.
	 */
	private ArrayList value=null;
   
    private javax.swing.JScrollPane jScrollPane1 = new JScrollPane();
    private javax.swing.JEditorPane reportPane = new JEditorPane();
    private javax.swing.JButton exportButton = new JButton();
    private SimpleDateFormat timeformat=new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    
    public ReportViewFrame(HashMap filter,ArrayList value) {
		super();
        this.filter=filter;
		this.value = value;
		try {
			// jbInit must run first, because it sets the title and configures reportPane, which
			// the report is loaded into; an exception from either step is only printed, so the
			// frame can still appear empty.
			jbInit();
			makeSyslogReport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void jbInit() throws Exception {
        ImageIcon imagesave = new ImageIcon(this.getClass().getResource("save.gif"));
        this.setTitle((String)filter.get("title"));
        reportPane.setEditable(false);
        // HTML content type makes the pane render the generated table, and it makes write() in
        // saveReportFile emit HTML.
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
        this.getContentPane().add(toolbar,BorderLayout.NORTH);
        toolbar.add(exportButton,null);
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(reportPane, null);
    }   
       
    /**
     * Returns the first min(count, size) results. For example, a count of "50" with 20 results
     * gives 20 rows, and an absent count gives all of them; a null list returns null, which makes
     * makeSyslogReport stop without loading a page.
     */
    private Object[] getSyslogReportValue() {
		if (value == null)
			return null;
        
		String numstr=(String)filter.get("count");
        int num=0;
        if(numstr!=null) {
           num=Integer.parseInt(numstr);
        } else {
           num=value.size();
        }
        if(num>value.size())
               num=value.size();
        Object[] revalues=new Object[num];
        for(int i=0;i<num;i++) {
            revalues[i]=value.get(i);
        }
		return revalues;
	}
    
    private void makeSyslogReport() {
        try {
            Object[] values=getSyslogReportValue();
            if(values==null)
                return;
            int iptype=0;
            String ipstr=(String)filter.get("iptype");
            if(ipstr!=null)
               iptype=Integer.parseInt(ipstr);
            // Comma-separated header labels. Their positions also mark which name column holds a
            // numeric facility code ("日志来源") or priority code ("日志等级") that must be turned into a
            // name.
            String[] text=((String)filter.get("text")).split(",");
            File hfile=new File("report/syslogmodel.htm");
            BufferedReader in=new BufferedReader(new FileReader(hfile));
            StringBuffer modelbuffer=new StringBuffer();
            String readstr;
            String namestr;
            // Each template line is copied after substitution; readLine drops line breaks, so the
            // output has none. For the marker line, the generated cells are appended before the
            // marker line itself.
            for(;;) {
               readstr=in.readLine();
               if(readstr==null)
                 break;
               // replaceFirst replaces only the first placeholder on a line, and its replacement
               // argument is read as a regex replacement string.
               if(readstr.indexOf("%title%")>-1) {
                  readstr=readstr.replaceFirst("%title%",(String)filter.get("title"));
               } else if(readstr.indexOf("syslogvalue")>-1) {
                  // Header row: a 1-based sequence column, then one cell per label. The rows end
                  // with "</tr><tr>", so the template must open a row before the marker and close
                  // one after it.
                  modelbuffer.append("<td>序号</td>");
                  int facilitycol=-1;
                  int prioritycol=-1;
                  for(int i=0;i<text.length;i++) {
                    modelbuffer.append("<td>"+text[i]+"</td>");
                    if(text[i].equals("日志来源")) {
                      facilitycol=i;
                    } else if(text[i].equals("日志等级")) {
                      prioritycol=i;
                    }
                  }
                  modelbuffer.append("</tr><tr>");
                  // Each data row gives its 1-based index, then the name cells, then the value
                  // cells. For example, with text "日志来源,主机" and names {"3","h1"}, facilitycol is
                  // 0, so cell one becomes getFacilityName(3).
                  for(int i=0;i<values.length;i++) {
                    modelbuffer.append("<td>"+String.valueOf(i+1)+"</td>");
                    StatObject value=(StatObject)values[i];
                    for(int j=0;j<value.names.length;j++) {
                      namestr=value.names[j];
                      // j counts name columns only, which line up with header positions because
                      // the labels list name columns first.
                      if(facilitycol==j) {
                          namestr=MSyslogConstants.getFacilityName(
                              Integer.parseInt(namestr));
                      } else if(prioritycol==j) {
                          namestr=MSyslogConstants.getPriorityName(
                              Integer.parseInt(namestr));
                      }
                              
                      // Escaping keeps a value containing < or & from breaking the table markup.
                      modelbuffer.append("<td>"+escapeHtml(namestr)+"</td>");
                    }
                    for(int j=0;j<value.values.length;j++) {
                      modelbuffer.append("<td>"+escapeHtml(String.valueOf(value.values[j]))+"</td>");
                    }
                    modelbuffer.append("</tr><tr>");
                 }
            } else if(readstr.indexOf("starttime")>-1) {
                  readstr=readstr.replaceFirst("%starttime%",
                      timeformat.format(new Date(Long.parseLong((String)filter.get("starttime")))));
                  readstr=readstr.replaceFirst("%endtime%",
                      timeformat.format(new Date(Long.parseLong((String)filter.get("endtime")))));
            } else if(readstr.indexOf("maketime")>-1) {
                  // maketime is the moment the report was generated.
                  readstr=readstr.replaceFirst("%maketime%",timeformat.format(new Date()));
            }
            modelbuffer.append(readstr);
          }
          in.close();
          // Paths are relative to the working directory; every report overwrites the same
          // temporary file before setPage loads it by URL.
          File outfile=new File("tmp/syslogtmp.htm");
          BufferedWriter out=new BufferedWriter(new FileWriter(outfile));
          out.write(modelbuffer.toString());
          out.flush();
          out.close();
          reportPane.setPage(outfile.toURL());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Escapes the five HTML-special characters, e.g. "a<b & c" becomes "a&lt;b &amp; c". Null
     * input returns null.
     */
    private static String escapeHtml(String s) {
        if(s==null)
            return null;
        StringBuffer sb=new StringBuffer(s.length());
        for(int i=0;i<s.length();i++) {
            char c=s.charAt(i);
            switch(c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private String intToIP(int ip) {
        int[] iparray=new int[32];
        int temp=ip;
        for(int i=0;i<32;i++) {
            iparray[31-i]=temp%2;
            temp=temp/2;
        }
        String ipstr="";
        for(int i=0;i<4;i++) {
          int ipf=0;
          for(int j=0;j< 8;j++) {
              ipf=ipf+iparray[i*8+j]*(int)Math.pow(2,7-j);
          }
          if(ipf<0)
            ipf+=255;
          ipstr=ipstr+ipf;
          if(i!=3)
             ipstr=ipstr+".";
        }
        System.out.println("");
        return ipstr;
    }

    /**
     * Directories are accepted so the user can navigate; the suffix check is case-sensitive, so
     * names such as "A.HTM" are hidden.
     */
    private class ReportFilter extends FileFilter {

      public String getDescription() {
          return "*.htm/*html";
      }

      public boolean accept(File f) {
          if(f.isDirectory())
             return true;
          if(f.getName().endsWith(".htm")||f.getName().endsWith(".html"))
             return true;
          else
             return false;
      }
    }

    private void saveReportFile() {
         //保存文档
        JFileChooser chooser = new JFileChooser();
        //设置过滤类型
        chooser.setFileFilter(new ReportFilter());
        // Starts the chooser at the last saved path, if there is one.
        if(exportDir!=null)
          chooser.setCurrentDirectory(new File(exportDir));
                
        chooser.setDialogTitle("保存报表");
        int returnVal = chooser.showDialog(null, "确定");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Appends .htm when no suffix matches, so "report" becomes "report.htm"; because the
            // check is case-sensitive, "a.HTML" becomes "a.HTML.htm".
            exportDir = chooser.getSelectedFile().getAbsolutePath();
            if(!(exportDir.endsWith(".htm")||(exportDir.endsWith(".html"))))
              exportDir = exportDir +".htm";
            File sel=new File(exportDir);
            try {
              FileWriter selwriter=new FileWriter(sel);
              // Writes the pane's loaded document, meaning the filled report and not the raw
              // template.
              this.reportPane.write(selwriter);
              selwriter.flush();
              selwriter.close();
            } catch(IOException e) {
              // Only an IOException is reported to the user, as a message dialog showing its text.
              JOptionPane.showMessageDialog(this,
                  "保存文件错误："+e.getMessage());
            }
            chooser.setCurrentDirectory(sel);
        }
    }
                         
    /**
     * Handler for the toolbar save button; it delegates to saveReportFile.
     */
    void exportButton_actionPerformed(ActionEvent e) {
        saveReportFile();
    }
}

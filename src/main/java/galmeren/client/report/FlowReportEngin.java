/*
 * Turns sampled series into a report. createDataset converts the rows into JFreeChart time series
 * and builds an HTML statistics table. makeReport renders the chart as a JPEG in the report
 * directory and writes a copy of an HTML template beside it, with the image name and the table
 * filled in. showReport opens that page through MGlobal's Web extension. setEnvironment must be
 * called first, since these methods read ReportDir and IntervalTime from the shared map, and the
 * table string is passed from createDataset to makeReport through a field.
 */
package galmeren.client.report;

import galmeren.common.MGlobal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class FlowReportEngin
{
  /**
   * FileReader resolves this path against the working directory.
   */
  private String modelname = "report/flowreport.htm";
  private Map environment = null;
  private String totalvaluestr = null;
  private static String stattable =
      "<table width='75%' border='1' cellpadding='0'cellspacing='0' align='center'>" +
      "<tr><td width='40%'>名称</td><td width='20%'>最大值</td><td width='20%'>最小值</td><td width='20%'>平均值</td></tr>";
  private NumberFormat valueformat = NumberFormat.getNumberInstance();

  public FlowReportEngin()
  {
    // Grouping is off and at most four fraction digits are kept, so 1234.56789 prints as 1234.5679
    // in the statistics table.
    valueformat.setGroupingUsed(false);
    valueformat.setMaximumFractionDigits(4);
  }

  public void setEnvironment(Map environment)
  {
    this.environment = environment;
  }

  public void makeReport(String name, String[] labels, ArrayList values) throws
      IOException
  {
    String dirname = (String) environment.get("ReportDir");
    if (dirname == null)
    {
      throw new IOException("Report dir is null!");
    }

    XYDataset dataset = createDataset(labels, values);

    //创建JfreeChart图形

    JFreeChart chart = ChartFactory.createTimeSeriesChart(
        name, // Title
        "时间", // X-Axis label
        "数值", // Y-Axis label
        dataset, // Dataset
        true, // Show legend
        false,
        false
        );

    // The chart size defaults to 800 by 400 pixels; Height and Width override it as decimal
    // strings, and a non-numeric one makes parseInt throw.
    int h = 400;
    int w = 800;
    String hstr = (String) environment.get("Height");
    String wstr = (String) environment.get("Width");
    if (hstr != null)
    {
      h = Integer.parseInt(hstr);
    }
    if (wstr != null)
    {
      w = Integer.parseInt(wstr);
    }
    //输出为jpg图片
    File fos_jpg = new File(dirname + File.separator + name + ".jpg");
    ChartUtilities.saveChartAsJPEG(fos_jpg, 1.0f, chart, w, h, null);

    //创建html报表
    BufferedReader in = new BufferedReader(new FileReader(modelname));
    StringBuffer modelbuffer = new StringBuffer();
    //读入模型
    for (; ; )
    {
      String readstr = in.readLine();
      if (readstr == null)
      {
        break;
      }
      // Only the first marker on a line becomes the image file name, and the whole statistics
      // table is appended right after that line; a template with no marker gets no table.
      if (readstr.indexOf("%ReportChart%") != -1)
      {
        readstr = readstr.replaceFirst("%ReportChart%", name + ".jpg");
        modelbuffer.append(readstr).append(totalvaluestr);
      }
      else
      {
        modelbuffer.append(readstr);
      }
      modelbuffer.append("\n");
    }
    in.close();
    //输出到文件
    String outfile = dirname + File.separator + name + ".htm";
    BufferedWriter out = new BufferedWriter(new FileWriter(outfile));
    out.write(modelbuffer.toString());
    out.close();
  }

  public void showReport(String name) throws IOException
  {
    String dirname = (String) environment.get("ReportDir");
    if (dirname == null)
    {
      throw new IOException("Report dir is null!");
    }
    String outfile = dirname + File.separator + name + ".htm";
    MGlobal.loadExtension("Web", "\"" + outfile + "\"", null);
  }

  private XYDataset createDataset(String[] labels, ArrayList values)
  {
    TimeSeriesCollection dataset = new TimeSeriesCollection();
    // IntervalTime must be a Long holding the milliseconds between samples; it decides where gaps
    // are filled with zeros.
    long interval = ( (Long) environment.get("IntervalTime")).longValue();
    totalvaluestr = "<p align='center'>统计数据</p>\n" + stattable;

    for (int i = 0; i < labels.length; i++)
    {
      double min = 0.0;
      double max = 0.0;
      double stat = 0.0;
      long lasttime = 0;
      // Each row in values is a double array whose element 0 is a timestamp in milliseconds and
      // whose element i+1 is the sample for labels[i]. Points are keyed by second and TimeSeries
      // rejects a period that is already present, so timestamps must fall in different seconds.
      TimeSeries s1 = new TimeSeries(labels[i], Second.class);
      for (int k = 0; k < values.size(); k++)
      {
        double[] value = (double[]) values.get(k);
        // Zero points go in one interval apart while the gap is more than two intervals: with
        // interval 60000, a point at 0 and the next at 300000, zeros are added at 60000, 120000
        // and 180000, and the loop stops once the gap is 120000.
        while (k > 0 && value[0] - lasttime > 2 * interval)
        {
          //如果与上一点相隔超过两个间隔，补0流量
          lasttime += interval;
          Date valuetime = new Date(lasttime);
          s1.add(new Second(valuetime), 0.0);
        }
        Date valuetime = new Date( (long) value[0]);
        s1.add(new Second(valuetime), value[i + 1]);
        lasttime = (long) value[0];
        // Min, max and the sum use only real samples, not the inserted zeros.
        if(k==0)
        {
          min=value[i+1];
          max=value[i+1];
          stat=value[i+1];
        }
        else
        {
          if(min>value[i+1])
          {
            min=value[i+1];
          }
          if (max < value[i + 1])
          {
            max = value[i + 1];
          }
          stat = stat + value[i + 1];
        }
      }
      // The mean divides by the number of real samples; with no rows, min, max and mean all stay
      // 0.0.
      if (values.size() > 0)
      {
        stat = stat / values.size();
      }
      dataset.addSeries(s1);
      totalvaluestr +=
          "<tr><td width='40%'>" + labels[i] + "</td><td width='20%'>" +
          valueformat.format(max) +
          "</td><td width='20%'>" + valueformat.format(min) +
          "</td><td width='20%'>" + valueformat.format(stat) + "</td></tr>";
    }
    totalvaluestr += "</table>";
    dataset.setDomainIsPointsInTime(true);
    return dataset;
  }
}

/*
 * Displays live monitoring data for one task in two time-series charts, one for the last 24 hours
 * and one for the last seven days, each beside a text area of per-series average, maximum and
 * minimum. createChart must run first: it reads the task map, builds one label per OID and
 * interface pair, fetches both history windows through the local proxy, fills series and
 * statistics with initDataset and starts a TimerThread. On each collection interval the thread
 * runs updateChart, which fetches the current sample and appends it to both charts and both
 * statistics.
 */
package galmeren.client.flow;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class TaskView extends PluginInternalFrame
{
	public static final String TITLE_TEXT="实时监控数据 - ";
	private Map task=null;
    private JFreeChart chart=null;
	private TimeSeriesCollection dataset = null;
	private JFreeChart weekchart=null;
	private TimeSeriesCollection weekdataset = null;
    /**
     * Loop flag for TimerThread; createChart sets it and freeChart clears it, and the thread reads
     * it only at the top of each loop.
     */
    private boolean isStarted=true;
    private long lasttime=0;
    /**
     * Collection interval in minutes, read from the task's "CollectInterval"; it sets both the
     * timer period and the gap threshold in initDataset.
     */
    private int colinterval=5;
    private int valuenum=2;
	private String taskID=null;
	private String collectengin="CollectionEngin";
		
	private GridLayout gridLayout1 = new GridLayout();
	private BorderLayout borderLayout1 = new BorderLayout();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JTextArea weekText = new JTextArea();
	private JScrollPane jScrollPane2 = new JScrollPane();
	private JTextArea dateText = new JTextArea();
	private JPanel weekPanel = new JPanel();
	private JPanel datePanel = new JPanel();
	private String[] labels=null;
	/**
	 * Rows 0, 1 and 2 hold each series' running average, maximum and minimum, indexed by label
	 * position; weekvalues has the same shape for the seven-day chart.
	 */
	private double[][] datevalues=null;
	private double[][] weekvalues=null;
	private String[] ifIndexs=null;
	private TitledBorder titledBorder4;
	private TitledBorder titledBorder6;
	private NumberFormat valueformat=NumberFormat.getNumberInstance();

    private class TimerThread extends Thread
    {
        public TimerThread()
        {
		}

        public void run()
        {
	        long curr=0;
    	    while(isStarted)
        	{
            	try
        		{
            	    // The sleep is the interval less the time the previous update took, which
            	    // keeps ticks near the period: with colinterval 5 and a 700 ms update, the
            	    // next sleep is 299300 ms. The first pass sleeps the full period.
            	    sleep(colinterval*60000-curr);
            	}
				catch(InterruptedException e)
				{}
        		curr=System.currentTimeMillis();
				// The series and text areas are changed on the event thread, where the chart
				// paints them.
				try
				{
					// invokeAndWait blocks this thread until updateChart finishes, so the time
					// measured below includes the remote call and the redraw.
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							updateChart();
						}
					});
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				curr=System.currentTimeMillis()-curr;
        	}
		}
    }

    public TaskView()
    {
      try
      {
        jbInit();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    private void jbInit() throws Exception {
	    TitledBorder titledBorder1 = new TitledBorder("最近7日监控数据");
	    TitledBorder titledBorder2=new TitledBorder("最近24小时监控数据"); 
	    weekPanel.setBorder(titledBorder1);	    
	    datePanel.setBorder(titledBorder2);	    
	    titledBorder4 = new TitledBorder("");
	    titledBorder6 = new TitledBorder("");
        gridLayout1.setRows(2);
        this.setSize(600,450);
        this.getContentPane().setLayout(gridLayout1);
        valueformat.setMaximumFractionDigits(3);
        valueformat.setGroupingUsed(false);
	    weekPanel.setLayout(borderLayout1);
	    datePanel.setLayout(borderLayout2);
        jScrollPane1.setPreferredSize(new Dimension(180, 2));
        jScrollPane1.setBorder(titledBorder6);
        jScrollPane2.setPreferredSize(new Dimension(180, 2));
        jScrollPane2.setBorder(titledBorder4);
        weekText.setBackground(UIManager.getColor("Panel.background"));
        weekText.setEditable(false);
        dateText.setBackground(UIManager.getColor("Panel.background"));
        dateText.setEditable(false);
        this.getContentPane().add(weekPanel);
        weekPanel.add(jScrollPane1, BorderLayout.EAST);
        jScrollPane1.getViewport().add(weekText);
        this.getContentPane().add(datePanel);
        datePanel.add(jScrollPane2, BorderLayout.EAST);
        jScrollPane2.getViewport().add(dateText);
    }

    public void createChart(Map task)
    {
    	this.task=task;
    	// parseInt throws NumberFormatException if "CollectInterval" is missing or not an integer,
    	// before anything is built.
    	colinterval=Integer.parseInt((String)task.get("CollectInterval"));

		taskID=(String)task.get("ID");    	
		String oid=(String)task.get("Oid");
		String yLabel="数值";
		// Service tasks take their value list from "ServicePort" and use a different y-axis label.
		if(task.get("ServiceType") != null)
		{
			oid=(String)task.get("ServicePort");
			yLabel="响应时间(毫秒)";
		}
		String[] oids=oid.split(";");
		String ifIndex=(String)task.get("IfIndex");
		String coltypestr=(String)task.get("CollectType");
		int coltype=0;
		if(coltypestr!=null)
		{
			if(coltypestr.indexOf("接口利用率")>-1)
				coltype=2;
			else if(coltypestr.indexOf("接口流量")>-1)
				coltype=1;
		}
		// There is one series per OID and interface pair: 2 OIDs and interfaces "1;3;7" give
		// valuenum 6. Without an interface list, a one-element array with a null entry makes the
		// label loop run once per OID.
		if(ifIndex!=null)
		{
			ifIndexs=ifIndex.split(";");
			valuenum=oids.length*ifIndexs.length;
		}
		else
		{
			ifIndexs=new String[1];
			valuenum=oids.length;
		}

		long currenttime=System.currentTimeMillis();
		
    	String name=(String)task.get("Name");
    	String IP=(String)task.get("IP");
		setTitle(TITLE_TEXT+name);
    	labels=new String[valuenum];
    	for(int i=0;i<ifIndexs.length;i++)
    	{
			for(int j=0;j<oids.length;j++)
			{
				// A label's index is i*oids.length+j, grouped by interface. For OIDs containing
				// either listed prefix, coltype picks the wording, with even indexes taking the
				// first form of each pair and odd indexes the second; otherwise the OID and
				// interface are joined with a dot.
				if(oids[j].indexOf("1.3.6.1.2.1.2.2.1.10")>-1||oids[j].indexOf("1.3.6.1.2.1.2.2.1.16")>-1)
				{
					if(coltype==1&&((i*oids.length+j)%2==0))
						labels[i*oids.length+j]="接口"+ifIndexs[i]+"接收总字节数";
					else if(coltype==1)
						labels[i*oids.length+j]="接口"+ifIndexs[i]+"发送总字节数";
					else if(coltype==2&&((i*oids.length+j)%2==0))
						labels[i*oids.length+j]="接口"+ifIndexs[i]+"接收利用率";
					else if(coltype==2)
						labels[i*oids.length+j]="接口"+ifIndexs[i]+"发送利用率";
					else
						labels[i*oids.length+j]=oids[j]+"."+ifIndexs[i];
				}
				else
					labels[i*oids.length+j]=oids[j];
			}
		}
    	weekdataset = new TimeSeriesCollection();
        weekchart=ChartFactory.createTimeSeriesChart(name,
							             "时间",  
							              yLabel,  
							              weekdataset,  
							              true,  
							              false,  
							              false);
        weekchart.setTitle("7日数据 - "+name);
        XYPlot weekplot = weekchart.getXYPlot();
		ValueAxis weekxaxis=weekplot.getDomainAxis();
   		ValueAxis weekyaxis=weekplot.getRangeAxis();
		weekxaxis.setAutoRange(true);
		weekyaxis.setAutoRange(true);
		// The fixed auto range keeps a 604800000 ms window on the time axis; the 24-hour chart
		// below uses 86400000 ms.
		weekxaxis.setFixedAutoRange(7*24*3600000.0);
        weekchart.setBackgroundPaint(UIManager.getColor("Panel.background"));
		ChartPanel weekchartPanel = new ChartPanel(weekchart);
		weekPanel.add(weekchartPanel, BorderLayout.CENTER);

	
    	dataset = new TimeSeriesCollection();
        chart=ChartFactory.createTimeSeriesChart(name,
							             "时间",  
							              yLabel,  
							              dataset,  
							              true,  
							              false,  
							              false);
        chart.setTitle("24小时数据 - "+name);
        XYPlot plot = chart.getXYPlot();
		ValueAxis xaxis=plot.getDomainAxis();
   		ValueAxis yaxis=plot.getRangeAxis();
		xaxis.setAutoRange(true);
		yaxis.setAutoRange(true);
		xaxis.setFixedAutoRange(24*3600000.0);
        chart.setBackgroundPaint(UIManager.getColor("Panel.background"));
		ChartPanel chartPanel = new ChartPanel(chart);
		datePanel.add(chartPanel, BorderLayout.CENTER);

		try
		{
			MComProxy proxy=MComProxyConnector.lookupMComProxy("Local");
   			String[] names={"java.lang.String","long","long","int","int"};
   			// The arguments are the task ID, window start and end in milliseconds, the interval in
   			// milliseconds and the series count, matching the type names above; the seven-day call
   			// moves only the start back.
   			Object[] values={taskID,new Long(currenttime-24*3600000L),new Long(currenttime),new Integer(colinterval*60000),new Integer(valuenum)};
   			ArrayList logs=(ArrayList)proxy.invoke("LogAnalysisEngin","getLogValue",values,names);    
			values=new Object[]{taskID,new Long(currenttime-7*24*3600000L),new Long(currenttime),new Integer(colinterval*60000),new Integer(valuenum)};
   			ArrayList weeklogs=(ArrayList)proxy.invoke("LogAnalysisEngin","getLogValue",values,names);    
   			proxy.close();

			datevalues=new double[3][labels.length];
			weekvalues=new double[3][labels.length];
			initDataset(dataset,labels,logs,dateText,datevalues);
			initDataset(weekdataset,labels,weeklogs,weekText,weekvalues);

        	// The timer starts only when both history calls succeed; on a proxy or IO error the
        	// charts stay empty and no live updates run.
        	isStarted=true;
        	TimerThread timer=new TimerThread();
        	timer.start();
		}
		catch (MComProxyException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
    }
    
    public void setCollectionEngin(String colname)
    {
    	// updateChart looks this name up on every tick, so a change takes effect at the next
    	// update.
    	collectengin=colname;
	}

	private void updateChart()
	{
		if(dataset==null)
			return;
		double[] value=(double[])null;
	 	try
		{
	   		MComProxy proxy=MComProxyConnector.lookupMComProxy("Local");
	   		String[] names={"java.lang.String"};
	   		Object[] values={taskID};
   			// value[0] is the sample time in milliseconds and value[i+1] the value for label i,
   			// the same layout as each history record.
   			value=(double[])proxy.invoke(collectengin,"getCollectCurrentValue",values,names);
	   		proxy.close();
			// A one-element result holds no series values and is skipped; on a proxy or IO error
			// value stays null and the check below returns.
			if(value.length==1)
				return;
		}
		catch (MComProxyException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if(value==null)
			return;
	    // Points are keyed by second, so a sample in the same second as the last one is dropped: a
	    // lasttime of 12500 and a new time of 12900 both give second 12.
	    if(lasttime/1000>=(long)(value[0]/1000))
	    	return;
	    lasttime=(long)value[0];
		
	    StringBuffer datestr=new StringBuffer();
        int i=0;
        Iterator idatas=dataset.getSeries().iterator();
        // The series are walked in the order initDataset added them, which is label order, so i
        // indexes labels, values and statistics alike.
        while(idatas.hasNext())
        {
        	datestr.append(String.valueOf(i+1)+"）"+labels[i]+"\n");
	        TimeSeries s1 = (TimeSeries)idatas.next();
	        Date valuetime=new Date(lasttime);
	        s1.add(new Second(valuetime),value[i+1]);
			// Each new value is averaged with the old average, so recent values weigh more: 10, 20
			// and 30 give 15 and then 22.5.
			datevalues[0][i]=(value[i+1]+datevalues[0][i])/2;
			if(datevalues[1][i]<value[i+1])
				datevalues[1][i]=value[i+1];
			if(datevalues[2][i]>value[i+1])
				datevalues[2][i]=value[i+1];
			datestr.append("  平均："+valueformat.format(datevalues[0][i])+"\n");
			datestr.append("  最大："+valueformat.format(datevalues[1][i])+"\n");
			datestr.append("  最小："+valueformat.format(datevalues[2][i])+"\n");
        	i++;
        }
        dateText.setText(datestr.toString());
		
	    i=0;
	    StringBuffer weekstr=new StringBuffer();
        idatas=weekdataset.getSeries().iterator();
        while(idatas.hasNext())
        {
        	weekstr.append(String.valueOf(i+1)+"）"+labels[i]+"\n");
	        TimeSeries s1 = (TimeSeries)idatas.next();
	        Date valuetime=new Date(lasttime);
	        s1.add(new Second(valuetime),value[i+1]);
			weekvalues[0][i]=(value[i+1]+weekvalues[0][i])/2;
			if(weekvalues[1][i]<value[i+1])
				weekvalues[1][i]=value[i+1];
			if(weekvalues[2][i]>value[i+1])
				weekvalues[2][i]=value[i+1];
			weekstr.append("  平均："+valueformat.format(weekvalues[0][i])+"\n");
			weekstr.append("  最大："+valueformat.format(weekvalues[1][i])+"\n");
			weekstr.append("  最小："+valueformat.format(weekvalues[2][i])+"\n");
        	i++;
        }
        weekText.setText(weekstr.toString());
	}
	
    public void freeChart()
    {
        isStarted=false;
        chart=null;
    }

    public void dispose()
    {
       	freeChart();
        super.dispose();
    }

	private void initDataset(TimeSeriesCollection dataset,String[] labels,ArrayList values,JTextArea valueText,double[][] statvalues)
	{
		StringBuffer text=new StringBuffer();
		long interval=colinterval*60000;
        for(int i=0;i<labels.length;i++)
        {
        	text.append(String.valueOf(i+1)+"）"+labels[i]+"\n");
	        TimeSeries s1 = new TimeSeries(labels[i], Second.class);
	        long lasttime=0;
	        // k advances by two, so only records 0, 2, 4 and so on are plotted and counted. The
	        // local lasttime is separate from the field.
	        for(int k=0;k<values.size();k++,k++)
	        {
	        	double[] value=(double[])values.get(k);
	        	// fill gaps longer than two intervals with zero values
	        	while(k>0&&value[0]-lasttime>2*interval)
	        	{
	        		// With a 300000 ms interval, a previous point at 600000 and a later record at
	        		// 1800000, zeros go in at 900000 and 1200000. The loop then stops, since the
	        		// remaining 600000 gap no longer exceeds two intervals.
	        		lasttime+=interval;
	        		Date valuetime=new Date(lasttime);
		        	s1.add(new Second(valuetime),0);
	        	}
	        	Date valuetime=new Date((long)value[0]);
		        s1.add(new Second(valuetime),value[i+1]);
		        lasttime=(long)value[0];
				// The first record seeds the average, maximum and minimum; an empty list leaves
				// all three at 0.
				if(k==0)
				{
					statvalues[0][i]=value[i+1];
					statvalues[1][i]=value[i+1];
					statvalues[2][i]=value[i+1];
				}
				else
				{
					statvalues[0][i]=(value[i+1]+statvalues[0][i])/2;
					if(statvalues[1][i]<value[i+1])
						statvalues[1][i]=value[i+1];
					if(statvalues[2][i]>value[i+1])
						statvalues[2][i]=value[i+1];
				}
	        }
			text.append("  平均："+valueformat.format(statvalues[0][i])+"\n");
			text.append("  最大："+valueformat.format(statvalues[1][i])+"\n");
			text.append("  最小："+valueformat.format(statvalues[2][i])+"\n");
	        dataset.addSeries(s1);
        }
        valueText.setText(text.toString());
        dataset.setDomainIsPointsInTime(true);
	}
}

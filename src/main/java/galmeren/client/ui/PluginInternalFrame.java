/*
 * Panel used as an internal frame. It holds a title, under which the workspace's desktop pane
 * tracks it, and the command string it was opened with. getContentPane returns the panel itself,
 * and dispose asks the workspace to close the document with this title.
 */
package galmeren.client.ui;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JPanel;

public class PluginInternalFrame extends JPanel{
	private String title = null;
	private String command = null;
	
	public PluginInternalFrame(){
		super();
		this.setLayout(new BorderLayout());
	}
	
	public void setTitle(String title){
		this.title=title;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void dispose(){
		 MWorkspace.getMWorkspace().closeInterFrame(title);
	}
	
	public Container getContentPane(){
		return this;
	}
	
	protected MWorkspace getMWorkspace(){
		return MWorkspace.getMWorkspace();
	}

	/**
	 * @return Returns the command.
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @param command The command to set.
	 */
	public void setCommand(String command) {
		this.command = command;
	}
}

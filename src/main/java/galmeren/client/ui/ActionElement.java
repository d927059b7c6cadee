/*
 * Holds one parsed descriptor entry as plain properties with getters and setters. A Group keeps
 * its sub-entries in children, which starts as an empty list, so getChildren returns an empty list
 * rather than null until setChildren replaces it.
 */
package galmeren.client.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a descriptor section: a menu, toolbar, tree, tab or popup entry, a "Group" of
 * them (children), or a separator (Name "-").
 */
public class ActionElement {
	private String name;
	private String type;
	private String text;
	private String toolTip;
	private String icon;
	private String command;
	private String className;
	private char mnemonic;
	private List children = new ArrayList();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public char getMnemonic() {
		return mnemonic;
	}

	public void setMnemonic(char mnemonic) {
		this.mnemonic = mnemonic;
	}

	/**
	 * Returns the held list itself, not a copy, so adding to it changes this entry's children.
	 */
	public List getChildren() {
		return children;
	}

	public void setChildren(ArrayList children) {
		this.children = children;
	}
}

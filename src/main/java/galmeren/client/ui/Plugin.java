package galmeren.client.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * One plugin descriptor: its name, description, version and the entries of each section
 * ("Menu", "ToolBar", "MTree", "MessagePane", "MObjectPopMenu").
 */
public class Plugin {
	private String name;
	private String description;
	private String version;
	private HashMap actionElements = new HashMap();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setActionElements(String section, ArrayList elements) {
		actionElements.put(section, elements);
	}

	/**
	 * The section's entries; empty for a section the descriptor lacks.
	 */
	public Collection getActionElements(String section) {
		Collection elements = (Collection) actionElements.get(section);
		return elements == null ? new ArrayList() : elements;
	}
}

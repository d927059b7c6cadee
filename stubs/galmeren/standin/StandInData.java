/*
 * Stand-in for the management server, not the server itself: reads standin-data.xml, the
 * pretended network and the settings the stand-in starts from.
 */
package galmeren.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class StandInData {
	/** The named lists and maps of the data file: a map's attributes, a list's maps. */
	public final HashMap values = new HashMap();
	/** The devices of the pretended network. */
	public final List devices = new ArrayList();

	public static StandInData load(String path) throws Exception {
		StandInData data = new StandInData();
		Element root = new SAXBuilder().build(new File(path)).getRootElement();
		for (Iterator i = root.getChildren().iterator(); i.hasNext();) {
			Element e = (Element) i.next();
			if (e.getName().equals("network")) {
				for (Iterator d = e.getChildren("device").iterator(); d.hasNext();)
					data.devices.add(new Device((Element) d.next()));
			} else {
				Object value = parse(e);
				if (value instanceof HashMap)
					((HashMap) value).remove("Name");
				data.values.put(e.getAttributeValue("Name"), value);
			}
		}
		return data;
	}

	/**
	 * A map element gives a HashMap of its attributes and of its child lists by Name; a list
	 * element gives an ArrayList of its maps.
	 */
	static Object parse(Element e) {
		if (e.getName().equals("list")) {
			ArrayList list = new ArrayList();
			for (Iterator i = e.getChildren().iterator(); i.hasNext();)
				list.add(parse((Element) i.next()));
			return list;
		}
		HashMap map = new HashMap();
		for (Iterator i = e.getAttributes().iterator(); i.hasNext();) {
			org.jdom.Attribute a = (org.jdom.Attribute) i.next();
			map.put(a.getName(), a.getValue());
		}
		for (Iterator i = e.getChildren("list").iterator(); i.hasNext();) {
			Element child = (Element) i.next();
			map.put(child.getAttributeValue("Name"), parse(child));
		}
		return map;
	}

	public Device device(String ip) {
		for (Iterator i = devices.iterator(); i.hasNext();) {
			Device d = (Device) i.next();
			if (d.ip.equals(ip))
				return d;
		}
		return null;
	}
}

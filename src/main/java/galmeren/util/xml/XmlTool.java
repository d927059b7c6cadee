package galmeren.util.xml;

import java.io.File;
import java.io.IOException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads an XML file into a JDOM document.
 */
public class XmlTool {
	private Document document = null;

	/**
	 * Reads the file; false when it does not exist or cannot be read.
	 */
	public boolean read(String path) throws JDOMException {
		File file = new File(path);
		if (!file.isFile())
			return false;
		try {
			document = new SAXBuilder().build(file);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public Element getRootElement() {
		return document.getRootElement();
	}
}

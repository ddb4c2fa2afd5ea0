// Stand-in for proXML's XMLInOut (not served by any registry):
// a small working replacement written from the sketch's calls only.
// loadElement() reads the file where the sketch finds its other files and
// hands the root element to the sketch's xmlEvent(XMLElement).
package proxml;

import javax.xml.parsers.DocumentBuilderFactory;

import processing.core.PApplet;

public class XMLInOut {

	PApplet parent;

	public XMLInOut(PApplet parent) {
		this.parent = parent;
	}

	public void loadElement(String name) {
		try {
			XMLElement root = new XMLElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(parent.createInput(name)).getDocumentElement());
			parent.getClass().getMethod("xmlEvent", XMLElement.class).invoke(parent, root);
		} catch (Exception e) {
			throw new RuntimeException("loading " + name, e);
		}
	}
}

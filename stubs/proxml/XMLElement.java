// Stand-in for proXML's XMLElement (not served by any registry):
// a small working replacement written from the sketch's calls only.
// Its children are the child elements and the text; the white space between tags is no child.
package proxml;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLElement {

	Node node;
	ArrayList<XMLElement> children = new ArrayList<XMLElement>();

	XMLElement(Node node) {
		this.node = node;
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			boolean text = child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE;
			if (child.getNodeType() == Node.ELEMENT_NODE || (text && child.getNodeValue().trim().length() > 0))
				children.add(new XMLElement(child));
		}
	}

	public int countChildren() {
		return children.size();
	}

	public XMLElement getChild(int i) {
		return children.get(i);
	}

	public String getName() {
		return node.getNodeName();
	}

	// "" where the element lacks the attribute
	public String getAttribute(String name) {
		return node instanceof Element ? ((Element) node).getAttribute(name) : "";
	}

	// the text of a text child
	public String toString() {
		return node.getTextContent();
	}
}

/*
 * Parses the config file once, at construction, into a DOM root, then answers queries over that
 * root's direct child elements. xmlReadFirstTag lists their tag names, and getLastChildElement
 * gathers the names and texts of the children under each element with a given tag. Both go through
 * childElements, which keeps only element nodes, so whitespace, text and comments between tags
 * never appear in the results.
 */
package mata.common.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a forum config: the root's child elements, each holding xpath, replace, pattern, format or
 * attribute elements.
 */
public class XmlParser {

	private final Element root;

	public XmlParser(String cfgFile) {
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(cfgFile))
					.getDocumentElement();
		} catch (Exception e) {
			// Any failure, whether a missing file or malformed XML, is rethrown unchecked with its
			// cause, so a constructed parser always has a root.
			throw new IllegalArgumentException("cannot read config " + cfgFile, e);
		}
	}

	public ArrayList<String> xmlReadFirstTag() {
		ArrayList<String> names = new ArrayList<String>();
		for (Element element : childElements(root)) {
			names.add(element.getTagName());
		}
		return names;
	}

	// "node" and "value" hold the names and texts of the children of the root's element tag.
	public Map<String, ArrayList<String>> getLastChildElement(String tag) {
		ArrayList<String> nodes = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		for (Element element : childElements(root)) {
			// When several root children share the tag, all their children go into the same two
			// lists in document order. For example, <a><x>1</x></a><a><y>2</y></a> read for "a"
			// gives node [x, y] and value [1, 2]. A tag that is absent gives two empty lists, not
			// null.
			if (element.getTagName().equals(tag)) {
				for (Element child : childElements(element)) {
					nodes.add(child.getTagName());
					values.add(child.getTextContent());
				}
			}
		}
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		map.put("node", nodes);
		map.put("value", values);
		return map;
	}

	private static ArrayList<Element> childElements(Element parent) {
		ArrayList<Element> elements = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				elements.add((Element) node);
			}
		}
		return elements;
	}
}

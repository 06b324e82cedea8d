package com.torbedex.commons.detect.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Properties read from an XML file. A name such as "a.b.c" is the element a/b/c below the
 * document's root element.
 */
public class XMLProperties {
	private Element root = null;

	/**
	 * A missing, unreadable or malformed file is an IOException.
	 */
	public XMLProperties(String path) throws IOException {
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot read " + path + ": " + e);
		}
	}

	/**
	 * @return the trimmed text of the named element; <b>null</b> if any part of the name is missing.
	 */
	public String getProperty(String name) {
		Element element = find(name);
		return element == null ? null : element.getTextContent().trim();
	}

	/**
	 * @return the names of the child elements of the named element; an empty array if it is missing.
	 */
	public String[] getChildrenProperties(String name) {
		List names = new ArrayList();
		Element element = find(name);
		for (Node n = element == null ? null : element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				names.add(n.getNodeName());
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	private Element find(String name) {
		Element element = root;
		String[] parts = name.split("\\.");
		for (int i = 0; i < parts.length && element != null; i++) {
			Node n = element.getFirstChild();
			while (n != null && !(n instanceof Element && n.getNodeName().equals(parts[i]))) {
				n = n.getNextSibling();
			}
			element = (Element) n;
		}
		return element;
	}
}

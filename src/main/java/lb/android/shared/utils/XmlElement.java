package lb.android.shared.utils;

import java.util.ArrayList;

/*
 * A node of the tree that SaxXmlParser builds
 */
public class XmlElement {
	public String name;
	public String value;
	public ArrayList<XmlElement> children = new ArrayList<XmlElement>();

	public XmlElement(String name, String value) {
		this.name = name;
		this.value = value;
	}
}

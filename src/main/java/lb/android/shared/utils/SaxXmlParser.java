/*
 * Builds an in-memory tree of XmlElement nodes from a UTF-8 SAX stream. startDocument seeds a
 * stack with a synthetic "root" element. Each start tag pushes an element named by its upper-cased
 * local name, and each end tag pops it, stores the collected text and appends it to the element
 * beneath. parse returns that root, or null after printing any exception.
 */
package lb.android.shared.utils;

import android.util.Xml;

import java.io.InputStream;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Simple DOM like parser based on the SAX xml parser
 */
public class SaxXmlParser extends DefaultHandler {
	private String currentElementValue = "";
	private InputStream xdata;
	private XmlElement dataRoot;
	private Stack<XmlElement> elements;

	public SaxXmlParser(InputStream xmlData) {
		this.xdata = xmlData;
		elements = new Stack<XmlElement>();
	}

	public XmlElement parse() {
		try {
			Xml.parse(xdata, Xml.Encoding.UTF_8, this);
			return dataRoot;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void startDocument() throws SAXException {
		currentElementValue = "";
		dataRoot = new XmlElement("root", "");
		elements.clear();
		elements.add(dataRoot);
	}

	public void endDocument() throws SAXException {

	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
   
		elements.add(new XmlElement(localName.toUpperCase(), ""));
		// Clearing here means a value keeps only the text seen after the element's last child
		// closed.
		currentElementValue = "";
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		XmlElement el = elements.pop();
		el.value = currentElementValue;
		currentElementValue = "";
		XmlElement parent = elements.lastElement();
		if (parent != null)
			parent.children.add(el);

	}

	public void characters(char[] ch, int start, int length) {
		// SAX may split one text run across several calls, so chunks are appended.
		currentElementValue += new String(ch, start, length);
	}
}

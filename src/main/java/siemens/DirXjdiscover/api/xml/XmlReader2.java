/*
 * SAX handler that builds a generic XmlElement tree from a stream without any class mapping.
 * startElement links each new element to the one on top of the stack and pushes it. characters
 * appends text to the top element, and endElement pops it. read returns the root from slot 0, held
 * in the fresh array that startDocument creates for each parse.
 */
package siemens.DirXjdiscover.api.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlReader2
	extends DefaultHandler {
	private int 									topOfStack = 0;
	private XmlElement[] 							elementStack;
	
	public XmlReader2() {
	}
	
	public XmlElement read(InputStream is) 
		throws IOException, SAXException, ParserConfigurationException {
		SAXParserFactory	spf;
		SAXParser			saxParser;
		XMLReader			xmlReader;
		
		spf = SAXParserFactory.newInstance();
		/*
		 * Do not resolve external entities or load external DTDs.
		 */
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		saxParser = spf.newSAXParser();
		xmlReader = saxParser.getXMLReader();
		xmlReader.setContentHandler(this);
		
		xmlReader.parse(new InputSource(is));
		
		// The result is null only when startDocument never ran.
		return elementStack != null ? elementStack[0] : null;
	}
	
	public void startDocument()
		throws SAXException {
		topOfStack = 0;
		elementStack = new XmlElement[200];
}  
	  
	public void endDocument()
		throws SAXException {
		topOfStack = 0;
	}
	  
	public void startElement(String namespaceURI,
			String localName,
			String qName,
			Attributes atts)
		throws SAXException {
		// An empty stack means this is the root element, which gets no parent.
		XmlElement parent = topOfStack > 0 ? elementStack[topOfStack - 1] : null;
		XmlElement element = new XmlElement(parent, qName , atts);
		
		if (parent != null) {
			parent.addChild(element);
		}
		
		// The 200-slot array from startDocument bounds the nesting depth.
		elementStack[topOfStack++] = element;
	}
	
	public void endElement(String namespaceURI,
			String localName,
			String qName) 
		throws SAXException {
		topOfStack--;	
	}
	
	public void characters(char[] ch,
			int start,
			int length)
		throws SAXException{
		// SAX may deliver one text run in several calls, so the pieces are concatenated;
		// whitespace between child tags is appended to the parent's value too.
		XmlElement element = elementStack[topOfStack - 1];
		
		String value = element.getValue();
		String newValue = new String(ch, start, length);
		
		if (value != null) {
			newValue = value.concat(newValue);
		}
		
		element.setValue(newValue);
	}	
}

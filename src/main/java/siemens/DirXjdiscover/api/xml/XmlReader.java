/*
 * SAX handler that turns an XML document into application objects. Before read, the caller must
 * register the root's name-to-class map with setChildElements. startElement looks up each element
 * name, instantiates the mapped class through its no-arg constructor, pushes it and calls its
 * readObject. During readObject the object can query the current name, attributes and parent, and
 * register the map for its own children. endElement pops, and read returns the root object from
 * stack slot 0; text content is ignored.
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

public class XmlReader
	extends DefaultHandler {
	/**
	 * Index of the next free slot in elementStack; during readObject the current object sits at
	 * topOfStack - 1.
	 */
	private int 									topOfStack = 0;
	private Object[] 								elementStack;
	/**
	 * One map per depth: slot d holds {name, Class} pairs allowed for elements at depth d, stored
	 * by setChildElements.
	 */
	private Object[][][] 							name2classMapStack;
	private String 									curName;
	private Attributes 								curAttributes;
	
	public XmlReader() {
		topOfStack = 0;
		// The fixed size bounds nesting at 200 levels.
		elementStack = new Object[200];
		name2classMapStack = new Object[200][][];
	}
	
	public Object read(InputStream is) 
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
		
		// endDocument has reset topOfStack, but slot 0 still holds the object created for the root
		// element.
		return elementStack[0];
	}
	
	/**
	 * Throws when the current element's parent object is not an instance of parentClass; it relies
	 * on getParent, so it is meant for use inside readObject.
	 */
	public void checkParent(Class parentClass) {
		if (!parentClass.isInstance(getParent()))
			throw new RuntimeException("XmlReader: unexpected parent class \"" 
					+ getParent().getClass().getName()
					+ "\" (expected \"" + parentClass.getName() + "\").");
	}
	
	public void checkElementName(String name) {
		if (!name.equals(getName()))
			throw new RuntimeException("XmlReader: unexpected element <" 
					+ getName() + "> (expected <" + name + ">).");
	}
	
	/**
	 * Inside readObject the current object is at topOfStack - 1, so its parent is one below; for
	 * the root this index is -1 and throws ArrayIndexOutOfBoundsException.
	 */
	public Object getParent() {
		return elementStack[topOfStack - 2];
	}
	
	/**
	 * Valid only from startElement through readObject, because endElement clears it to null.
	 */
	public String getName() {
		return curName;
	}
	
	public String getAttribute(String name) {
		return getAttribute(name, null);
	}
	
	public String getAttribute(String name, 
			String defaultValue) {
		if (curAttributes != null) {
			String value = curAttributes.getValue(name);
			if (value != null) {
				return value;
			}
		}
		
		return defaultValue;
	}
	
	public int getAttribute(String name,
			int defaultValue) {
		if (curAttributes != null) {
			String value = curAttributes.getValue(name);
			if (value != null) {
				return Integer.parseInt(value);
			}
		}
		
		return defaultValue;
	}
	
	public boolean getAttribute(String name, 
			boolean defaultValue) {
		if (curAttributes != null) {
			String value = curAttributes.getValue(name);
			if (value != null) {
				// Case-insensitive: "TRUE" gives true, and any other present value, such as "1",
				// gives false.
				return value.equalsIgnoreCase("true");
			}
		}
		
		return defaultValue;
	}
	
	/**
	 * Translates the attribute text through mappings; a name absent from mappings also yields
	 * defaultValue.
	 */
	public int getAttribute(String name,
			int defaultValue,
			XmlMapping.Int[] mappings) {
		if (curAttributes != null) {
			String value = curAttributes.getValue(name);
			if (value != null) {
				return XmlMapping.string2int(value, defaultValue, mappings);
			}
		}
		
		return defaultValue;
	}
	
	/**
	 * Stores into the slot above the current object, which startElement cleared on push, and the
	 * element's children are looked up there. Called before read, at depth 0, it sets the map for
	 * the root element.
	 */
	public void setChildElements(Object[][] name2classMap) {
		name2classMapStack[topOfStack] = name2classMap;
	}
	
	public void startDocument()
		throws SAXException {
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
		/*
		 * Keep the name and attributes.
		 */
		
		curName = qName.intern();
		curAttributes = atts;
		
		/*
		 * Look for the class.
		 */
		
		Class cls = null;
		Object obj;
		// The map set for this depth by the parent's readObject, or by the caller for the root.
		Object[][] name2classMap = name2classMapStack[topOfStack];
		
		if (name2classMap == null) {
			throw new IllegalStateException(
					"XmlReader: name2classMap is null for element <" + qName + ">.");
		}
	
		for (int i = 0; i < name2classMap.length; ++i) {
			// Reference comparison works because curName is interned and string-literal keys are
			// interned too; keys built at runtime without intern() would not match.
			if (name2classMap[i][0] == curName) {
				cls = (Class)name2classMap[i][1];
				break;
			}
		}
		
		if (cls == null) {
			throw new IllegalStateException(
					"XmlRader: unknown element <" + qName + ">");
		}
		
		/*
		 * Allocate an object.
		 */
		
		try {
			// Needs an accessible no-argument constructor; any failure is wrapped in a
			// SAXException, which aborts the parse.
			obj = cls.newInstance();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			
			throw new SAXException(ex);
		}
		
		if (!(obj instanceof XmlSerializable)) {
			throw new IllegalStateException(
					"XmlReader: object for element <" + qName + "> does not implement the interface XmlSerializable.");
		}
		
		/*
		 * Push it.
		 */
		
		elementStack[topOfStack] = obj;
		topOfStack++;
		// Clears the child-map slot so an element that never calls setChildElements rejects any
		// child with IllegalStateException instead of reusing a map left by an earlier sibling.
		name2classMapStack[topOfStack] = null;
		
		/*
		 * Read the new element.
		 */
		
		((XmlSerializable)obj).readObject(this);
	}
	
	public void endElement(String namespaceURI,
			String localName,
			String qName) 
		throws SAXException {
		// Clearing the name and attributes makes them null for anything that reads them after the
		// element ends.
		curName = null;
		curAttributes = null;
		
		topOfStack--;	
	}
	
	/**
	 * Character data is dropped, so objects get their data only from attributes.
	 */
	public void characters(char[] ch,
			int start,
			int length)
		throws SAXException{
	}	
}

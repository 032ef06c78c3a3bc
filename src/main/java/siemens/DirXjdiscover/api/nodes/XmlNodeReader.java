/*
 * Builds a tree of Node objects from XML, with this handler receiving SAX callbacks. Each start
 * tag creates a node instance, fills its properties from the tag's attributes and appends it under
 * the innermost open node. Each end tag moves back to that node's parent. readNodes resets the
 * shared root and curNode state before every parse, so a parse depends on that state and not on
 * earlier ones.
 */
package siemens.DirXjdiscover.api.nodes;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.PropertyUtil;
import siemens.DirXjdiscover.api.util.UrlUtil;

/**
 * Object that can be used to restore the hierarchy of Nodes to be built
 * from the XML input. It uses SAX parser to parse the input.
 */
public class XmlNodeReader extends DefaultHandler {
  /**
   * Loader for node classes: the TopManager system loader when one is available, otherwise the
   * loader of this class.
   */
  private ClassLoader classLoader;
  /**
   * Maps element names to fully qualified node class names and is consulted only when a tag has no
   * "class" attribute.
   */
  private HashMap element2nodeMap;
  private Node root;
  private Node curNode;
  
  public XmlNodeReader() {
    this(new HashMap());
  }
  
  public XmlNodeReader(HashMap element2nodeMap) {
    this.element2nodeMap = element2nodeMap;
    
    if (TopManager.isTopManagerAvailable()) {
      classLoader = TopManager.getDefault().systemClassLoader();
    } 
    else {
      classLoader = getClass().getClassLoader();
    }
  }
  
  public void registerXmlElementName(String elementName, String nodeClassName) {
    element2nodeMap.put(elementName, nodeClassName);
  }
  
  public void registerXmlElementNames(String[][] map) {
    for (int i = 0; i < map.length; i++) {
      element2nodeMap.put(map[i][0], map[i][1]);
    }
  }
  
  public void unregisterXmlElementName(String elementName) {
    element2nodeMap.remove(elementName);
  }
  
  public String getXmlElementClassName(String elementName) {
    return (String)element2nodeMap.get(elementName);
  }
  
  public Node readNodes(String url)
        throws IOException, SAXException, ParserConfigurationException {
    URL _url = UrlUtil.getURLforURI(url);
    InputStream is = _url.openStream();
    try {
      return readNodes(is);
    }
    finally {
      // Closed in finally, so the stream is released even when parsing throws.
      is.close();
    }
  }
  
  public Node readNodes(InputStream is)
        throws IOException, SAXException, ParserConfigurationException {
    // Placeholder parent for the document element. For example, <menubar><menu/></menubar> yields
    // placeholder → menubar → menu, and readNodes returns menubar.
    this.root = new AbstractNode();
    this.curNode = root;
    
    SAXParserFactory spf = SAXParserFactory.newInstance();
    // do not resolve external entities or DTDs
    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    SAXParser saxParser = spf.newSAXParser();
    XMLReader xmlReader = saxParser.getXMLReader();
    xmlReader.setContentHandler(this);
    xmlReader.parse(new InputSource(is));
    
    Node realRoot = root.getChildAt(0);
    root.removeAllChildren(); // to ensure that root will not be destroyed
    return realRoot;
  }
  
  public void startElement (String namespaceUri, String localName, String qName, Attributes attributes)  throws SAXException {
    // Class lookup order: the tag's "class" attribute, then the registered mapping for the tag
    // name, then AbstractNode.
    String className = attributes.getValue("class");
    if (className == null) {
      className = (String)element2nodeMap.get(qName);
    }
    if (className == null) {
      className = "siemens.DirXjdiscover.api.nodes.AbstractNode";
    }
    
    try {
      // A class that is not a Node fails in asSubclass with ClassCastException, which is handled
      // by the generic catch below.
      Class cls = Class.forName(className, false, classLoader).asSubclass(Node.class);
      Node newNode = (Node)cls.newInstance();
      newNode.setName(qName);
      
      for (int i = 0; i < attributes.getLength(); i++) {
        String aname = attributes.getQName(i);
        String value = attributes.getValue(i);
        // The "class" attribute only selects the type and is never set as a property.
        if (!aname.equals("class")) {
          try {
            NodePropertyDescriptor pd = newNode.getPropertyDescriptor(aname);
            // Descriptor with methods: the value is set from its string form. Descriptor without
            // methods: the value is converted to a setter argument first. No descriptor: the raw
            // string is passed to setProperty.
            if (pd != null && pd.hasMethods())
                PropertyUtil.setPropertyFromString(newNode, pd,aname, value);
            else if (pd != null)
            {
                Object setterArg = PropertyUtil.getSetterArg(pd,value);
                newNode.setProperty(aname, setterArg);
            }
            else newNode.setProperty(aname, value);
          }
          catch (Exception ex) {
            String msg = "Setting property \"" + aname + "\" failed.";
            ErrorLogger.warning(msg, ex);
            throw new SAXException(msg, ex);
          }
        }
      }
      // Cleared after all attributes are applied, so a freshly loaded node does not count as
      // modified.
      newNode.setModified(false);
      curNode.addChild(newNode);
      curNode = newNode;
    }
    catch (ClassNotFoundException ex) {
      String msg = "Can't find class \"" + className + "\".";
      ErrorLogger.warning(msg, ex);
      throw new SAXException(msg, ex);
    }
    catch (Exception ex) {
      // Property failures thrown above also end up here, where they are logged and wrapped a
      // second time.
      String msg = "Can't create node with class \"" + className + "\".";
      ErrorLogger.warning(msg, ex);
      throw new SAXException(msg, ex);
    }
  }
  
  public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
    // Pops one level. This pairs with the descent in startElement, so after the document element
    // closes, curNode is back at the placeholder.
    curNode = curNode.getParent();
  }
}

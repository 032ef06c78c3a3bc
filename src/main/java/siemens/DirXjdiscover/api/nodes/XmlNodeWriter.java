package siemens.DirXjdiscover.api.nodes;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.PropertyUtil;

/**
 * Object used for saving hierarchy of nodes to an XML document.
 */
public class XmlNodeWriter {
    
    /**
     * Shared state that writeNodes overwrites, so writes must not run concurrently.
     */
    private static HashMap node2elementMap;
    
    public static Document writeNodes(Node root, HashMap element2nodeMap) {
        // building opposite Map for easier usage
        node2elementMap = new HashMap();
        Set keySet = element2nodeMap.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            Object value = element2nodeMap.get(key);
            // If two elements map to the same class, whichever HashMap iteration reaches last
            // wins.
            node2elementMap.put(value,key);
        }
        
        // Creating new Document according to registered mappings
        
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            // The Document serves as both the owner and the parent of the top element.
            addNodeToDOMTree(doc,doc,root);
            return doc;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure yields null; callers must check.
            return null;
        }
    }
    
    private static void addNodeToDOMTree(Document doc, org.w3c.dom.Node domNode,  Node dxjNode) {
        // find out, which tag should be used for translating this node
        String tag = (String)node2elementMap.get(dxjNode.getClass().getName());
        
        // tag == null -> the node class has no registered element
        if (null == tag) {
            // A node class without a registered element is skipped together with its whole
            // subtree.
            return;
        }
        
        Element elem = doc.createElement(tag);
        NodePropertyDescriptor[] descs = dxjNode.getPropertyDescriptors();
        
        for (int i = 0; i < descs.length; i++) {
            try {
                String property = XmlNodeWriter.getPropertyAsString(dxjNode,descs[i]);
                
                // A null value writes no attribute. A failing property is logged and skipped, and
                // the rest of the node is still written.
                if (null != property) {
                    elem.setAttribute(descs[i].getName(),property);
                }
            } catch (Exception ex) {
                ex.printStackTrace(System.err);
                ErrorLogger.exception("Exception in XmlNodeWriter",ex);
            }
        }
        
        // append created element to the domNode
        domNode.appendChild(elem);
        // and call yourself recursively on all children
        Node[] children = dxjNode.getChildren();
        for (int i = 0; (null != children) && (i < children.length); i++) {
            addNodeToDOMTree(doc,elem,children[i]);
        }
    }
    
    private static String getPropertyAsString(Node node,
                                              NodePropertyDescriptor pd ) throws IllegalAccessException,
    IllegalArgumentException,
    InvocationTargetException {
        String name = pd.getName();
        if (pd != null && pd.hasMethods())
        return PropertyUtil.getPropertyAsString(node,pd,name);
        else if (pd != null)
       {
           // Without string accessors, the property editor's text is tried first and toString is
           // the last resort.
           Object value = node.getProperty(name);
           // no string accessors: try the property editor to get the value as text
           
           Class pec= pd.getPropertyEditorClass();
           if (pec != null)
           {
               try
       {
                   // The editor needs a public no-argument constructor; any failure falls through
                   // to toString.
                   PropertyEditor pe = (PropertyEditor) pec.newInstance();
                   pe.setValue(value);
                   
                   return pe.getAsText();
               }
               catch(Exception ex)
       {
                   ex.printStackTrace();
               }
       }
           
           //if there isn't any way to do it -> let's try to call toString();
           return (null == value) ? null : value.toString();
       }
        
       return
      node.getProperty(name).toString();
    }
    
    /**
     * Reads system/menubar.xml of the home folder with three element mappings and writes it back;
     * the resulting Document is discarded.
     */
    public static void main(String[] args) {
        XmlNodeReader reader;
        String url;
        Node root;
        
        HashMap element2nodeMap = new HashMap();
        element2nodeMap.put("menubar","siemens.DirXjdiscover.api.windows.nodes.MenuBarNode");
        element2nodeMap.put("menu","siemens.DirXjdiscover.api.windows.nodes.MenuNode");
        element2nodeMap.put("menuitem","siemens.DirXjdiscover.api.windows.nodes.MenuItemNode");
        
        url = System.getProperty("dirxjdiscover.home") + "/system/menubar.xml";
        
        reader = new XmlNodeReader(element2nodeMap);
        
        try {
            root = reader.readNodes(url);
        }
        catch (Exception ex){
            ex.printStackTrace();
            return;
        }
        writeNodes(root,element2nodeMap);
    }
}

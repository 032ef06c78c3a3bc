/*
 * In-memory XML element tree: each node keeps its interned name, accumulated text value, parent
 * link, a growable child array and parallel attribute name and value arrays. XmlReader2 builds the
 * tree through the package-private setValue and addChild. Callers then read it with typed
 * accessors that fall back to a default when a value, attribute or child is absent. Interning
 * names lets getChild compare them with == instead of equals.
 */
package siemens.DirXjdiscover.api.xml;

import org.xml.sax.Attributes;

public class XmlElement {
	private String 								name;
	private String 								value;

	private XmlElement 							parent;
	private XmlElement[] 						children;
	private int 								childrenCount;
	
	private String[] 							attrNames;
	private String[] 							attrValues;
	
	public XmlElement(XmlElement parent, 
			String name, 
			Attributes atts) {
		this.parent = parent;
		// Interned so getChild can match names by reference; a null name throws
		// NullPointerException.
		this.name = name.intern();
		
		/*
		 * Attributes.
		 */
		
		int attrCount = atts.getLength();
		
		// With no attributes both arrays stay null, and the attribute getters treat that as no
		// match.
		if (attrCount > 0) {
			/*
			 * At least one attribute. Read the attributes.
			 */
			
			attrNames = new String[attrCount];
			attrValues = new String[attrCount];
			
			for (int i = 0; i < attrCount; ++i) {
				// Stores the qualified name, so getAttribute must be called with the prefixed form
				// for namespaced attributes.
				attrNames[i] = atts.getQName(i);
				attrValues[i] = atts.getValue(i);
			}
		}
	}
	
	/*
	 * Value.
	 */
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}

	public String getValue(String defaultValue) {
		return value != null ? value : defaultValue;
	}

	/**
	 * Parses the text as-is, without trimming; "12" gives 12, while non-numeric text throws
	 * NumberFormatException.
	 */
	public int getValue(int defaultValue) {
		return value != null ? Integer.parseInt(value) : defaultValue;
	}

	/**
	 * Boolean.valueOf is true only for "true" in any letter case; any other text, such as "yes",
	 * gives false.
	 */
	public boolean getValue(boolean defaultValue) {
		return value != null ? Boolean.valueOf(value).booleanValue() : defaultValue;
	}
	
	void setValue(String value) {
		this.value = value;
	}
	
	/*
	 * Tree.
	 */
	
	public XmlElement getParent() {
		return parent;
	}
	
	public int getChildCount() {
		return childrenCount;
	}

	/**
	 * Returns a copy trimmed to childrenCount, so spare capacity is not exposed; the result is
	 * null, not an empty array, when no child was ever added.
	 */
	public XmlElement[] getChildren() {
		if (children != null) {
			XmlElement[] c = new XmlElement[childrenCount];
			System.arraycopy(children, 0, c, 0, childrenCount);
			
			return c;
		}
		else {
			return null;
		}
	}
	
	public XmlElement getChild(int index) {
		if (index >= 0 && index < childrenCount) {
			return children[index];
		}
		else {
			throw new IndexOutOfBoundsException(
					"Index: " + index + ", Size: " + childrenCount);
		}
	}
	
	/**
	 * Returns the first child with the name, or null; name.intern() makes the == test match the
	 * names interned in the constructor.
	 */
	public XmlElement getChild(String name) {
		if (children == null) {
			return null;
		}
		
		String internName = name.intern();
		
		for (int i = 0; i < childrenCount; ++i) {
			if (children[i].name == internName) {
				return children[i];
			}
		}
		
		return null;
	}
	
	/**
	 * Creates 20 slots on first use, then grows to length*3/2+1 when the next add would fill the
	 * array: with length 20 and 19 children the array becomes 31 slots, so a free slot always
	 * remains after an add.
	 */
	void addChild(XmlElement child) {
		if (children == null) {
			children = new XmlElement[20];
		}
		else {
			if (childrenCount + 1 >= children.length) {
				int newCapacity = (children.length * 3) / 2 + 1;
				XmlElement[] children2 = new XmlElement[newCapacity];
				
				System.arraycopy(children, 0, children2, 0, children.length);

				children = children2;
			}
		}
		
		children[childrenCount++] = child;
	}
	
	/*
	 * Attributes.
	 */

	public String[] getAttributeNames() {
		// Returns a copy, or an empty array when there are no attributes, so callers cannot change
		// the stored names.
		return attrNames != null ? attrNames.clone() : new String[0];
	}

	public String getAttribute(String name) {
		if (attrNames == null) {
			return null;
		}
		
		// Linear, case-sensitive scan; with duplicate names the first one wins.
		for (int i = 0; i < attrNames.length; ++i) {
			if (name.equals(attrNames[i])) {
				return attrValues[i];
			}
		}
		
		return null;
	}
	
	public String getAttribute(String name, 
			String defaultValue) {
		String value = getAttribute(name);
		
		return value != null ? value : defaultValue;
	}
	
	public int getAttribute(String name,
			int defaultValue) {
		String value = getAttribute(name);
		
		return value != null ? Integer.parseInt(value) : defaultValue;
	}
	
	public boolean getAttribute(String name, 
			boolean defaultValue) {
		String value = getAttribute(name);
		
		return value != null ? Boolean.valueOf(value).booleanValue() : defaultValue;
	}

	/*
	 * Miscellaneous.
	 */
	
	public String getChildValue(String childName) {
		// Null when the child is missing or has no text; the overloads below apply the default in
		// both cases.
		XmlElement child = getChild(childName);
		
		return child != null ? child.getValue() : null;
	}

	public String getChildValue(String childName, String defaultValue) {
		XmlElement child = getChild(childName);
		
		return child != null ? child.getValue(defaultValue) : defaultValue;
	}
	
	public int getChildValue(String childName, int defaultValue) {
		XmlElement child = getChild(childName);
		
		return child != null ? child.getValue(defaultValue) : defaultValue;
	}
	
	public boolean getChildValue(String childName, boolean defaultValue) {
		XmlElement child = getChild(childName);
		
		return (child != null) ? child.getValue(defaultValue) : defaultValue;
	}
}

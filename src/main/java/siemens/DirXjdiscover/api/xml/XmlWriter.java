/*
 * PrintWriter that emits indented UTF-8 XML. startTag and endTag write block elements and move the
 * shared indent level. openTag, printAttribute, then closeTag or endTag() write tags with
 * attributes, and printElement writes a whole element on one line. Escaping goes through
 * getEscaped, which escapes quotes in attribute values but not in text. Each call that raises
 * indent needs one that lowers it, or later lines are misindented.
 */
package siemens.DirXjdiscover.api.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class XmlWriter
	extends PrintWriter {
	private static final String				XML_VERSION
												= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * Number of tabs written before each tag line; raised after a tag opens and lowered before its
	 * closing tag.
	 */
	private int 								indent
												= 0;
	
	/**
	 * Writes the XML declaration at once and starts at indent 0.
	 */
	public XmlWriter(OutputStream out)
		throws UnsupportedEncodingException {
		// "UTF8" is the Java charset alias for UTF-8; an unknown name would throw
		// UnsupportedEncodingException.
		super(new OutputStreamWriter(out, "UTF8"));

		println(XML_VERSION);
	}
	
	/**
	 * Writes no declaration and starts at the given indent level.
	 */
	public XmlWriter(OutputStream out, int indent)
		throws UnsupportedEncodingException {
		super(new OutputStreamWriter(out, "UTF8"));
		
		this.indent = indent;
	}
	
	public void startTag(String name) {
		startTag(name, true);
	}
	
	/**
	 * With bNewLine false the value follows on the same line, as printElement needs.
	 */
	private void startTag(String name, boolean bNewLine) {
		printIndent();
		print("<");
		print(name);
		print(">");
		if (bNewLine) { 
			println();
		}
		indent++;
	}
	
	public void endTag(String name) {
		endTag(name, true, true);
	}
	
	private void endTag(String name, boolean bNewLine, boolean bIndent) {
		// Lowered before indenting so the closing tag lines up with its opening tag.
		indent--;
		
		// bIndent false is used after an inline value, where output is not at the start of a line.
		if (bIndent) {
			printIndent();
		}
		print("</");
		print(name);
		print(">");
		
		if (bNewLine) {
			println();
		}
	}
	
	/**
	 * Start tag, value and end tag on one line, e.g. <name>a &amp; b</name>; quotes in the value
	 * are left as they are.
	 */
	public void printElement(String name, String value) {
		startTag(name, false);
		printValue(value);
		endTag(name, true, false);
	}
	
	/**
	 * attributes holds name/value pairs at even and odd indices, so {"id","7"} prints id="7" and
	 * an odd length throws ArrayIndexOutOfBoundsException. The indent raised by openTag is lowered
	 * again by endTag.
	 */
	public void printElement(String name, String value, String[] attributes) {
		openTag(name);
		for (int i = 0; i < attributes.length; i += 2) {
			printAttribute(attributes[i], attributes[i + 1]);
		}
		print(">");
		printValue(value);
		endTag(name, true, false);		
	}
	
	public void printValue(String value) {
		print(getEscaped(value, false));
	}
	
	/**
	 * Leaves the tag open for attributes and raises indent. Finish with closeTag, after which
	 * children are indented and endTag(name) must follow, or with endTag() for an empty element.
	 */
	public void openTag(String name) {
		printIndent();
		print("<");
		print(name);
		
		indent++;
	}
	
	/**
	 * Keeps the indent raised by openTag; the matching endTag(name) lowers it.
	 */
	public void closeTag() {
		println(">");
	}
	
	public void endTag() {
		indent--;
		
		println("/>");
	}
	
	public void printAttribute(String name, String value) {
		printAttribute(name, value, null);
	}
	
	public void printAttribute(String name, String value, String defaultValue) {
		// Omitted when null or equal to the default, so only non-default values are written; a
		// null default never matches a non-null value.
		if (value != null && !value.equals(defaultValue)) { 
			printAttributeStart(name);
			print(getEscaped(value));
			printAttributeEnd();
		}
	}
	
	public void printAttribute(String name, int value, int defaultValue) {
		if (value != defaultValue) {
			printAttributeStart(name);
			print(value);
			printAttributeEnd();
		}
	}
	
	public void printAttribute(String name, boolean value, boolean defaultValue) {
		if (value != defaultValue) {
			printAttributeStart(name);
			print(value);
			printAttributeEnd();
		}
	}
	
	/**
	 * The mapped name is written without escaping.
	 */
	public void printAttribute(String name, int value, int defaultValue, XmlMapping.Int[] mappings) {
		if (value != defaultValue) {
			printAttributeStart(name);
			print(XmlMapping.int2string(value, mappings));
			printAttributeEnd();
		}
	}
	
	private void printAttributeStart(String name) {
		print(' ');
		print(name);
		print("=\"");
	}
	
	private void printAttributeEnd() {
		print("\"");
	}
	
	private void printIndent() {
		for (int i = 0; i < indent; ++i) {
			print('\t');
		}
	}
	
	/*
	 * Escapes a string.
	 * 
	 * @param	s			String to escape.
	 * 
	 * @return	Escaped string.
	 */
	
	public static String getEscaped(String s) {
		return getEscaped(s, true);
	}
	
	/*
	 * Escapes a string
	 * 
	 * @param	s			String to escape.
	 * @param	forAttrValue	true = this is for an attribute value. 
	 * 							false = this is for a value between tags. 
	 * 
	 * @return Escaped string.
	 */
	
	public static String getEscaped(String s, boolean forAttrValue) {
		/*
		 * Trivial cases.
		 */
		
		if (s == null || s.length() == 0) {
			// Null and empty strings come back unchanged.
			return s;
		}
		
		/*
		 * Does the string have to be replaced?
		 */
		
		int len = s.length(); 
		// A first scan lets strings that need no escaping be returned as the same instance without
		// building a copy.
		boolean replace = false;
		
		for (int i = 0; i < len; ++i) {
			if (mustReplace(s.charAt(i), forAttrValue)) {
				replace = true;
				break;
			}
		}
		
		if (!replace) {
			return s;
		}
		else {
			/*
			 * Replace characters.
			 */
			
			StringBuilder 		buf;
			String				replacement;
			
			// The ten extra characters are only an initial capacity, and the builder grows as
			// replacements add length; for example "a<b" becomes "a&lt;b".
			buf = new StringBuilder(len + 10); 
			
			for (int i = 0; i < len; ++i) {
				char ch = s.charAt(i);
				
				if ((replacement = getReplacement(ch, forAttrValue)) != null) {
					buf.append(replacement);
				}
				else {
					buf.append(ch);
				}
			}
			
			return buf.toString();
		}
	}
		
	/**
	 * Must agree with getReplacement: any character flagged here needs a non-null replacement for
	 * the same forAttrValue.
	 */
	private static boolean mustReplace(char ch, boolean forAttrValue) {
		switch (ch) {
		case '&':
		case '<':
		case '>':
			return true;
		case '"':
		case '\'':
			return forAttrValue;
		default:
			return false;	
		}
	}
	
	private static String getReplacement(char ch, boolean forAttrValue) {
		switch (ch) {
		case '&':
			return "&amp;";
		case '<':
			return "&lt;";
		case '>':
			return "&gt;";
		case '"':
			// Quotes are replaced only for attribute values, which printAttribute wraps in double
			// quotes; in text they stay as they are.
			return forAttrValue ? "&quot;" : null;
		case '\'':
			return forAttrValue ? "&apos;" : null;
		default:
			return null;	
		}
	}
}

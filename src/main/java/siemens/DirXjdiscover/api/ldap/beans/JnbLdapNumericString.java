package siemens.DirXjdiscover.api.ldap.beans;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.nodes.Node;

/**
 * A string containing a sequence of numbers. 
 * 
 * @see JnbTextField
 */
public class JnbLdapNumericString extends JnbTextField {

	/**
	 * Gets the value in LDAP syntax
	 *
	 * @return The LDAP value
	 */
	public String getLdapValue()
	{
	    return getText();
	}

	/**
	 * Sets the LDAP syntax value, no validations will be made for the given value
	 *
	 *  @param s The raw LDAP numeric string to be represented.
	 */
	public void setLdapValue(String s)
	{
	    // Text still passes through the document filter, so only digits and spaces reach the
	    // field.
	    setText(s);
	}

	/**
	 * Creates a new node bound bean support
	 * 
	 * @return A new node bound bean support
	 */
	@Override
	protected TextFieldNodeBoundBeanSupport createNodeBoundBeanSupport()
	{
		return new LdapNumericStringNodeBoundBeanSupport();
	}

	/**
	 * Creates a document model to prevent invalid input
	 * 
	 * @return A new plain document
	 */
	@Override
	protected Document createDefaultModel()
	{
		return new LdapNumericStringDocument();
	}

	/**
	 * The LDAP string specific node bound bean support
	 */
	protected class LdapNumericStringNodeBoundBeanSupport extends TextFieldNodeBoundBeanSupport
	{
	    /**
	     * Updates the component with the original node property value
	     *
	     * @param node The node
	     * @param nodePropName The node property name
	     */
		@Override
		protected void updateComponent(Node node, String nodePropName) throws Exception
	    {
	        Object value = getPropertySingleValue(node, nodePropName);
	        // A missing node value empties the field.
	        setLdapValue(value != null ? value.toString() : null);
	    }

	    /**
	     * Updates the node with the given node property name
	     *
	     * @param node The node
	     * @param nodePropName The node property name
	     */
		@Override
	    protected void updateNode(Node node, String nodePropName) throws Exception
	    {
	        String value = getLdapValue();
	        setPropertySingleValue(node, nodePropName, value);
	    }
	}

	/**
	 * It allows only numbers and spaces within a string and it is used by the text component
	 */
	protected class LdapNumericStringDocument extends PlainDocument
	{
		/**
		 * Override to prevent any invalid input
		 */
		@Override
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
		{
            if (text == null)
                return;

            char[] chars = text.toCharArray();
            StringBuffer buf = new StringBuffer(chars.length);

            for (int i = 0; i < chars.length; i++)
            {
                // Only ASCII digits and spaces pass; "12-34 56" inserts "1234 56".
                if (('0' <= chars[i] && '9' >= chars[i]) || chars[i] == ' ') 
                    buf.append(chars[i]);
            }

            // Input made up only of rejected characters inserts nothing.
            if (buf.length() > 0)
                super.insertString(offs, buf.toString(), attributes);
		}
	}

	/**
	 * Sets the value
	 *
	 * @param value The value to be set
	 */
	@Override
	public void setValue(Object value)
	{
		setLdapValue(value != null ? value.toString() : null);
	}

	/**
	 * Gets the value
	 *
	 * @return The value
	 */
	@Override
	public Object getValue()
	{
		return getLdapValue();
	}
}

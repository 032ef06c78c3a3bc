package siemens.DirXjdiscover.api.ldap.beans;

import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import siemens.DirXjdiscover.api.beans.JnbIntegerField;
import siemens.DirXjdiscover.api.nodes.Node;

/**
 * A value like "1234" - an integer constrained by 0 and 4294967295.
 */
public class JnbLdapInteger extends JnbIntegerField {

	/**
	 * The range is that of an unsigned 32-bit value, 2^32 - 1 = 4294967295, which does not fit in
	 * an int, hence long.
	 */
	public static final long MINIMUM_VALUE = 0;
	public static final long MAXIMUM_VALUE = 4294967295L;
	
	private long minValue = MINIMUM_VALUE;
	private long maxValue = MAXIMUM_VALUE;
	private boolean defaultValueSet;
	/**
	 * -1 lies outside the legal range and only marks "no default"; check isDefaultValueSet rather
	 * than this value.
	 */
	private long defaultValue = -1;
	private boolean allowEmptyValue;
	
	/**
	 * Gets the value in LDAP syntax
	 * 
	 * @return The LDAP value
	 */
	public String getLdapValue()
	{
		// Text is trimmed. Blank text becomes null only when empty values are allowed; otherwise
		// "" is returned.
		String s = getText().trim();
		if (allowEmptyValue)
			return (s.length() > 0) ? s : null;
		return s;
	}
	
	/**
	 * Sets the LDAP syntax value, no validations will be made for the given value
	 *
	 *  @param s The raw LDAP Integer formatted value
	 *
	 */
	public void setLdapValue(String s)
	{
		// setText goes through the document's insertString, so non-digits are dropped here too,
		// e.g. "-5" becomes "5".
		setText(s);
		checkValue(getLdapValue());
	}

	/**
	 * Gets the minimum value
	 * 
	 * @return minValue The minimum value
	 */
	public long getMinimumValue()
	{
		return minValue;
	}
	
	/**
	 * Sets the minimum value
	 * 
	 * @param min The desired minimum value
	 */
	public void setMinimumValue(long min) throws IllegalArgumentException
	{
		// The new minimum may not exceed the current maximum, so raising both bounds requires
		// setting the maximum first.
		if ((min<MINIMUM_VALUE) || (min>MAXIMUM_VALUE) || (min>maxValue))
			throw new IllegalArgumentException("Value out of range!");
		minValue = min;
	}
	
	/**
	 * Gets the maximum value
	 * 
	 * @return maxValue The maximum value
	 */
	public long getMaximumValue()
	{
		return maxValue;
	}
	
	/**
	 * Sets the maximum value
	 * 
	 * @param max The desired maximum value
	 */
	public void setMaximumValue(long max) throws IllegalArgumentException
	{
		if ((max<MINIMUM_VALUE) || (max>MAXIMUM_VALUE) || (max<minValue))
			throw new IllegalArgumentException("Value out of range!");
		maxValue = max;
	}	
	
	/**
	 * Gets the default value
	 * @return defaultValue The default value
	 */
	public long getDefaultValue()
	{
		return defaultValue;
	}
	
	/**
	 * Sets a default value
	 */
	public void setDefaultValue(long val)
	{
		defaultValue = val;
		defaultValueSet = true;
	}
	
	/**
	 * Detects if the default value has been set
	 * 
	 * @return True if the default value has been set
	 */
	public boolean isDefaultValueSet()
	{
		return defaultValueSet;
	}
	
	/**
	 * Clears any default value previously set
	 */
	public void clearDefaultValue()
	{
		defaultValueSet = false;
		defaultValue = -1;
	}	

	/**
	 * Allows empty value
	 * 
	 * @return boolean Whether an empty value is allowed or not
	 */
	public boolean isAllowEmptyValue()
	{
		return allowEmptyValue;
	}
	
	/**
	 * Sets whether an empty value is allowed or not
	 *  
	 * @param flag A boolean flag indicating whether an empty value is allowed or not
	 */
	public void setAllowEmptyValue(boolean flag)
	{
		allowEmptyValue = flag;
	}	
		
	/**
	 * Creates a new node bound bean support
	 * 
	 * @return A new node bound bean support
	 */
	@Override
	protected TextFieldNodeBoundBeanSupport createNodeBoundBeanSupport()
	{
		return new LdapIntegerNodeBoundBeanSupport();
	}
	
	/**
	 * Creates a document model to constrains the input
	 * 
	 * @return A new plain document
	 */
	@Override
	protected Document createDefaultModel()
	{
		return new LdapIntegerDocument();
	}

	/**
	 * Checks the value whether it is in the legal number range
	 *  
	 * @param strValue A string with Integer representation
	 */
	protected void checkValue(String strValue)
	{
		boolean outOfRange = false;

		// When empty is not allowed, null or blank text fails to parse and is flagged. Digit
		// strings too long for a long also fail and are flagged.
		if (!allowEmptyValue || (strValue != null && strValue.trim().length() > 0))
		{
			try
			{
				long val = Long.parseLong(strValue);

				outOfRange = val < minValue || val > maxValue;
			} 
			catch (NumberFormatException ignored)
			{
				// not a parsable number
				outOfRange = true;
			}
		}
		
		// Error bit 0x01 is set or cleared on every check, so a valid value removes an earlier
		// range error.
		getNodeBoundBeanSupport().setError(0x01, outOfRange);
	}		
		
	/**
	 * The LDAP integer specific node bound bean support
	 */
	protected class LdapIntegerNodeBoundBeanSupport extends TextFieldNodeBoundBeanSupport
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
	        // A missing node value shows the default when one is set, otherwise an empty field.
	        setLdapValue(value != null ? value.toString() : defaultValueSet ? Long.toString(defaultValue) : null);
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
	        // When the node has no value and the field still shows the default, nothing is
	        // written, so the default is not stored on the node.
	        if (defaultValueSet)
	        {
	            Object oldValue = getPropertySingleValue(node, nodePropName);
	            if ((oldValue == null) && 
	                (getLong() == defaultValue))
	            {
	                return;
	            }
	        }
	        
	        String value = getLdapValue();
			setPropertySingleValue(node, nodePropName, value);
	    }
	}

	/**
	 * Shows the default value in the normal foreground color
	 */
	@Override
	protected void updateColors()
	{
		super.updateColors();
		// Without errors, a default value is shown in the normal foreground color.
		if (defaultValueSet && !getNodeBoundBeanSupport().hasErrors() && getLong() == defaultValue)
			setForeground(UIManager.getColor("foreground"));
	}
	
	/**
	 * It allows digit input only
	 */
	protected class LdapIntegerDocument extends PlainDocument 
	{
		/**
		 * Override to prevent invalid input
		 */
		@Override
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
		{
			if (text == null)
				return;
			
            char[] chars = text.toCharArray();
            StringBuilder sb = new StringBuilder(chars.length);
                
            for (char c : chars)
            {
                // Only ASCII digits pass. Pasting "1,234" inserts "1234", and a minus sign is
                // dropped, so negative numbers cannot be typed.
                if ('0' <= c && '9' >= c)
                    sb.append(c);			    
            }

            // The value is rechecked only when at least one digit was inserted.
            if (sb.length() > 0)
            {
                super.insertString(offs, sb.toString(), attributes);
                checkValue(getLdapValue());
            }
		}

		@Override
		protected void postRemoveUpdate(AbstractDocument.DefaultDocumentEvent chng)
		{
			super.postRemoveUpdate(chng);
			// Deletions are checked too, so clearing the field can raise or clear the range error.
			checkValue(getLdapValue());
		}
	}

	/**
	 * Overridden so it can reset any invalid or default value color
	 */
	@Override
	protected void textChanged()
	{
		super.textChanged();
		updateColors();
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
	 */
	@Override
	public Object getValue()
	{
		return getLdapValue();
	}	
}

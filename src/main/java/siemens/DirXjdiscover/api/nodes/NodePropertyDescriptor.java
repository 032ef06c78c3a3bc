package siemens.DirXjdiscover.api.nodes;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Represents a property of a node. The property descriptor has some String attributes (all
 * inherited) and some object or class attribute.
 *
 * @see java.beans.PropertyDescriptor
 */
public class NodePropertyDescriptor extends PropertyDescriptor implements Cloneable {
	/**
	 * True means getter/setter methods are used.
	 */
	private boolean hasMethods;

	/**
	 * Class of the property value. Used only when hasMethods is false.
	 */
	private Class<?> propertyType;

	/**
	 * Is this property readonly.
	 */
	private boolean readOnly = false;

	/**
	 * Is this property mandatory.
	 */
	private boolean mandatory = false;

	/**
	 * True if the property value is an array of objects of <code>propertyType</code>.
	 */
	private boolean multiValue = false;

	/**
	 * Bean to modify simple values.
	 */
	private Class<?> editorBeanClass;

	/**
	 * Some editor for multi value properties.
	 */
	private Class<?> multiValuePropertyEditorClass;

	/**
	 * Renderer of simple values.
	 */
	private Class<?> propertyRendererClass;

	/**
	 * Renderer of multi (list) values.
	 */
	private Class<?> listPropertyRendererClass;

	/**
	 * List of predefined values
	 */
	private String[] tags;

	/**
	 * A class that can give dynamic list of tags for this property
	 */
	private Class<?> tagProviderClass;

	/**
	 * Constructs NodePropertyDescriptor for the given pair of getter and setter methods.
	 *
	 * @param propertyName the programmatical name of the property that is being described
	 * @param nodeClass the class the property belongs to (i.e. which supplies <code>getter</code>
	 * and <code>setter</code>)
	 * @exception IntrospectionException if introspection of the property fails
	 */
	public NodePropertyDescriptor(String propertyName, Class<?> nodeClass)
			throws IntrospectionException {
		// The superclass looks up the getter and setter on nodeClass and throws
		// IntrospectionException if they are missing.
		super(propertyName, nodeClass);
		hasMethods = true;
		// Only this constructor reads bundle texts; the method-less constructors keep the
		// superclass defaults.
		initFromBundle(propertyName, nodeClass);
	}

	/**
	 * Constructs NodePropertyDescriptor without any methods.
	 */
	public NodePropertyDescriptor(String propertyName) throws IntrospectionException {
		// No read or write methods. The value type defaults to String and is kept in the
		// propertyType field.
		super(propertyName, null, null);
		hasMethods = false;
		propertyType = String.class;
	}

	/**
	 * Constructs NodePropertyDescriptor without any methods.
	 */
	public NodePropertyDescriptor(Class<?> propertyType, String propertyName)
			throws IntrospectionException {
		super(propertyName, null, null);
		hasMethods = false;
		this.propertyType = propertyType;
	}

	/**
	 * True means getter/setter methods are used.
	 */
	public boolean hasMethods() {
		return hasMethods;
	}

	/**
	 * Is this property readonly.
	 */
	public boolean isReadOnly() {
		return this.readOnly;
	}

	/**
	 * Set value for readonly.
	 */
	public void setReadOnly(boolean val) {
		this.readOnly = val;
	}

	/**
	 * Is this property mandatory.
	 */
	public boolean isMandatory() {
		return this.mandatory;
	}

	/**
	 * Set value for mandatory.
	 */
	public void setMandatory(boolean val) {
		this.mandatory = val;
	}

	/**
	 * Should this property be a multivalued (taken as an array).
	 */
	public boolean isMultiValue() {
		return this.multiValue;
	}

	/**
	 * Set value for multivalued.
	 */
	public void setMultiValue(boolean val) {
		this.multiValue = val;
	}

	/**
	 * Get the class responsible for editing of simple values.
	 */
	public Class<?> getEditorBeanClass() {
		return this.editorBeanClass;
	}

	/**
	 * Set class responsible for editing of simple values.
	 */
	public void setEditorBeanClass(Class<?> val) {
		this.editorBeanClass = val;
	}

	public void setMultiValuePropertyEditorClass(Class<?> c) {
		multiValuePropertyEditorClass = c;
	}

	public Class<?> getMultiValuePropertyEditorClass() {
		return multiValuePropertyEditorClass;
	}

	/**
	 * Type of the property's value.
	 */
	@Override
	public Class<?> getPropertyType() {
		// With methods the type comes from the getter or setter, so setPropertyType then has no
		// visible effect.
		return hasMethods ? super.getPropertyType() : propertyType;
	}

	/**
	 * Sets the type of the property's value; used when there are no getter/setter methods.
	 */
	public void setPropertyType(Class<?> propertyType) {
		this.propertyType = propertyType;
	}

	/**
	 * Get class providing table cell renderer.
	 */
	public Class<?> getPropertyRendererClass() {
		return this.propertyRendererClass;
	}

	/**
	 * Set class providing table cell renderer.
	 */
	public void setPropertyRendererClass(Class<?> val) {
		this.propertyRendererClass = val;
	}

	/**
	 * Get class providing table cell renderer. Use for multiValues.
	 */
	public Class<?> getListPropertyRendererClass() {
		return this.listPropertyRendererClass;
	}

	/**
	 * Set class providing table cell renderer for multiValues.
	 */
	public void setListPropertyRendererClass(Class<?> val) {
		this.listPropertyRendererClass = val;
	}

	/**
	 * Gets the tags - values for this property to choose from.
	 */
	public String[] getTags() {
		return tags;
	}

	/**
	 * Sets the tags - values for this property to choose from.
	 */
	public void setTags(String[] v) {
		tags = v;
	}

	/**
	 * Gets the tag provider class.
	 *
	 * @return provider class to be used or null, when no provider is set
	 */
	public Class<?> getTagProviderClass() {
		return tagProviderClass;
	}

	/**
	 * Set a provider class for list of tags.
	 *
	 * @param provider Provider class
	 */
	public void setTagProviderClass(Class<?> provider) {
		this.tagProviderClass = provider;
	}

	/**
	 * Init display name and short description from the resource bundle of the node class, using
	 * the key "SimpleClassName.propertyName".
	 */
	public void initFromBundle(String propertyName, Class<?> nodeClass) {
		// A MissingResourceException leaves the display name and description as they were.
		try {
			ResourceBundle bundle = BundleUtil.getBundle(nodeClass);
			String className = nodeClass.getName();
			String baseKey;
			// Drops the package. For class a.b.Folder and property size the key is "Folder.size".
			int lastIndex = className.lastIndexOf('.');
			if (lastIndex >= 0) {
				baseKey = className.substring(lastIndex + 1);
			} else {
				baseKey = className;
			}
			baseKey += "." + propertyName;
			String str;
			// The display name uses an empty third argument and the description uses ".Desc". A
			// null result keeps the current value.
			if ((str = BundleUtil.getString(bundle, baseKey, "")) != null) {
				setDisplayName(str);
			}
			if ((str = BundleUtil.getString(bundle, baseKey, ".Desc")) != null) {
				setShortDescription(str);
			}
		} catch (MissingResourceException e) {
			// no translation found...
		}
	}

	@Override
	public Object clone() {
		try {
			// This is a shallow copy: the tags array and the class references are shared with the
			// clone.
			NodePropertyDescriptor pd = (NodePropertyDescriptor)super.clone();
			return pd;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	@Override
	public String toString() {
		return super.toString() + "[Name=" + this.getName() + "]";
	}

}

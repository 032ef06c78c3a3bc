package siemens.DirXjdiscover.api.nodes;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * Support for a node in an access tree.
 * Properties without get and set methods are kept in a property table
 * held by this node.
 */
public class AbstractNode extends Node
{
    /** The property table */
    private Hashtable propTable; // Hashtable<String, Object>

    /**
     * Create a node with an empty children array.
     */
    public AbstractNode() {
        // Each node gets its own new NodeChildrenArray, so default-constructed nodes never share
        // children.
        this(new NodeChildrenArray());
    }

    /**
     * Create a node with the specified children.  The specified {@link NodeChildren}
     * instance contains the children under this node.
     *
     * @param children the actual node children
     * @throws IllegalStateException
     */
    public AbstractNode(NodeChildren children) throws IllegalStateException {
        super(children);
    }

    /**
     * Returns the value of a node property.
     * <p/>
     * If a NodePropertyDescriptor exists and if this property has get and set methods defined, the
     * {@link Node#getProperty(NodePropertyDescriptor,java.lang.String)} method is called. If not, the
     * property value is searched for in the properties table defined by this class and returned.
     *
     * @param propName The property name
     * @return The property value or <code>null</code> if this property is not defined
     *
     */
    @Override
    public Object getProperty(String propName) {
        // @see Node#getProperty
        NodePropertyDescriptor pd = getPropertyDescriptor(propName);

        // Only descriptors with accessor methods go to Node. Names with no descriptor, or with a
        // descriptor lacking methods, use the table.
        if (pd != null && pd.hasMethods()) {
            // has get and set method: call super method
            return super.getProperty(pd, propName);
        } else {
            // no get and set method: use prop Table
            if (propTable == null)
                return null;
            else
                return propTable.get(propName);
        }
    }

    /**
     * Sets a new value for a node property.
     * <p>
     * If a NodePropertyDescriptor exists and if this property has get and set methods defined, the
     * {@link Node#setProperty(java.lang.String,Object)} method is called. If not, the
     * property value is stored in the properties table defined by this class, a property
     * descriptor is registered if there is none yet, and a property change is fired.
     *
     * @param propName the property name
     * @param propValue the new property value
     * @throws UnknownPropertyException if the node doesn't have the property
     *             handled by this node property descriptor
     * @throws IllegalAccessException if the underlying setter is inaccesible
     *             (for example inaccessible because of security settings)
     * @throws IllegalArgumentException if the property value has an invalid
     *             type (for example <code>Integer</code> instead of
     *             <code>String</code> <code>Time</code> property type
     * @exception InvocationTargetException if the setter method throws an
     *             exception
     */
    @Override
    public void setProperty(String propName, Object propValue) throws UnknownPropertyException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // @see Node#setProperty
        NodePropertyDescriptor pd = getPropertyDescriptor(propName);
        if (pd != null && pd.hasMethods()) {
            // has get and set method: call super method
            super.setProperty(propName, propValue);
        } else {
            // no get and set method: use prop Table
            if (propTable == null)
                propTable = new Hashtable();
            // The old value is read before the table changes so the change event carries it; it is
            // null if the property was never set.
            Object oldValue = propTable.get(propName);

            // Hashtable cannot hold null values, so null removes the entry, and a later get
            // returns null just as for an unset property.
            if (propValue != null)
                propTable.put(propName, propValue);
            else
                propTable.remove(propName);

            // The descriptor is registered on the first table write only. If that fails, the value
            // stays stored and the event still fires.
            if (pd == null) {
                // not registered yet here: add PropertyDescriptor
                try {
                    pd = new NodePropertyDescriptor(propName);
                    pd.initFromBundle(propName,getClass());
                    addPropertyDescriptor(propName, pd);
                } catch (IntrospectionException e) {
                    // descriptor could not be created: property stays unregistered
                }
            }

            // The event fires after the table update, so listeners that call getProperty see the
            // new value.
            firePropertyChange(propName, oldValue, propValue);
            // Every table write, removals included, marks the node as modified.
            setModified(true);
        }
    }
}

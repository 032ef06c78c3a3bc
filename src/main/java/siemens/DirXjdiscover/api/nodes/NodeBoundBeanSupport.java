package siemens.DirXjdiscover.api.nodes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.UIManager;

import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizer;
import siemens.DirXjdiscover.api.nodes.customizer.NodePropertyPage;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.HtmlUtilities;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.PropertyUtil;
import siemens.DirXjdiscover.api.util.Trace;

/**
 * Helps adapting Swing Components to nodes and node properties.
 *
 *  This class takes care of the following:
 * <UL>
 * <LI>hold a node property descriptor showing the properties of the associated property value</LI>
 * <LI>hold a node and a node property name and keep the component and the node property
 * in sync</LI>
 * <LI>calculates a display representation for a property value (currently as a String)</LI>
 * <LI>convert between different property descriptor types and the display format</LI>
 * </UL>
 *
 *
 */
public abstract class NodeBoundBeanSupport extends NodeAdapter implements PropertyChangeListener
{
    /**
     * Specifies that value is not entered (is empty). Used in conjunction with the
     * {@link #isMandatory() mandatory} feature by {@link #updateMandatory}.
     *
     * @see #setMandatory
     */
    public static final int ERROR_MANDATORY = 0;

    /**
     * Specifies that value is out of range. Useful for numeric fields. This constant is not
     * implicitly used, but has to be passed to {@link #setError} in the subclasses.
     */
    public static final int ERROR_VALUE_OUT_OF_RANGE = 1;

    /**
     * Specifies that the entered value is invalid. Useful for formatted fields.
     * This constant is not implicitly used, but has to be passed to {@link
     * #setError} in the subclasses.
     */
    public static final int ERROR_INVALID_FORMAT = 2;

    /** smallest used error type value, constant */
    public static final int ERROR_FIRST = 0;

    /** biggest used error type value, constant */
    public static final int ERROR_LAST  = 31;

    /**
     * Determines the first error Type which can be defined by the user.
     * Values below this constant could be used internally for pre-defined error descriptions.
     */
    public static final int ERROR_FIRST_USER_DEF = 16;

    /**
     * Background color for editor indicating an error. Useful for fields
     * containing invalid data.
     */
    public static final Color DEFAULT_ERROR_BACKGROUND = UIManager.getColor("errorBackground");

    /**
     * Foreground color for editor indicating an error. Useful for fields
     * containing invalid data.
     */
    public static final Color DEFAULT_ERROR_FOREGROUND = UIManager.getColor("errorForeground");

    /** Name of property used for marking this field as mandatory */
    public static final String PROP_MANDATORY = "mandatory"; // NOI18N

    /** Name of property used for marking this field as erroneous */
    public static final String PROP_ERROR = "error"; // NOI18N

    /**
     * Resolve the hierarchy of components looking for node property editors
     * to determine whether this node property editor is read-only or not
     * @param comp the initial component to check for editability
     * @return true if this nodes property is editable
     */
    public static boolean isNodeContainerEditable(Component comp) {
        // Only the nearest page or customizer decides editability.
        Container c = getNodeContainer(comp);
        if (c != null) {
            if (c instanceof NodePropertyPage)
                return ((NodePropertyPage)c).isEditable();
            else if (c instanceof NodeCustomizer)
                return ((NodeCustomizer)c).isEditable();
        }
        // A component outside any property page or customizer counts as editable.
        return true;
    }

    /**
     * Resolve the hierarchy of components looking for a node property page or
     * NodeCustomizer. Search is started at the parent of the initial component
     * @param comp initial component
     * @return the first container containing the initial component which is either a NodePropertyPage
     * or a NodeCustomizer, or null if there is no such component in the hierarchy
     */
    public static Container getNodeContainer(Component comp){
        // The search starts at the parent, so comp itself is never returned even if it is a page
        // or customizer.
        for (Container c=comp.getParent(); c!=null; c=c.getParent())
            if (c instanceof NodeCustomizer || c instanceof NodePropertyPage)
                return c;
        return null;
    }

    /** The node with the property */
    private Node node;
    /** The name of the node's property */
    private String nodePropName;
    /** The Node property descriptor */
    private NodePropertyDescriptor nodePropDesc;
    /** Determines if this field is mandatory (The user has to fill in a value, so the field can't be empty). */
    private boolean mandatory = false;
    /** Flag used to prevent infinite recursion when updating node property after the editor has changed */
    private boolean inUpdateNode = false;
    /** Flag used to prevent infinite recursion when reloading editor after the node property has changed */
    private boolean inUpdateComponent = false;
    /** What the last {@link #updateNode} threw, passed on by {@link #save}. */
    private Exception updateNodeFailure;
    /** The ErrorManager which handles possible errors */
    private ErrorManager errorManager;
    /** A bit field with different flags for the different error types. The meanings are determined by the different ERROR_ constants */
    private long errorFlags = 0;
    /** The descriptions of the different errors */
    private String[] errorDescriptions;

    /**
     * Returns true if both a node and a node property name are set.
     */
    public boolean isBound() {
        // Listeners are attached only while this is true.
        return node != null && nodePropName != null;
    }

    // Bound property getter/setter

    /** Get the node property name. */
    public String getNodePropertyName() {
        return this.nodePropName;
    }

    /** Set the name of the node property to use with this component. */
    public void setNodePropertyName(String nodePropName) {
        // The old name is still in this.nodePropName here. Listeners are added only when a name
        // appears and removed when it goes to null. Changing from one name to another keeps the
        // existing listeners.
        if (node != null) {
            if (nodePropName == null) {
                node.removePropertyChangeListener(this);
                node.removeNodeListener(this);
            } else if (this.nodePropName == null) {
                node.addPropertyChangeListener(this);
                node.addNodeListener(this);
            }
        }

        this.nodePropName = nodePropName;
        // The order matters: descriptor first, then the editor reload, then the mandatory check,
        // which reads both the descriptor and isEmpty().
        updatePropertyDescriptor();
        callUpdateComponent();
        updateMandatory();
    }

    /** Get the node to be used with this component. */
    public Node getNode() {
        return this.node;
    }

     /**
     * Set the node to be used with this node property editor.
      * When the node property value changes, the editor is updated, and when the value
      * of the editor changes, the node property is updated.
      * @param node the node
     */
    public void setNode(Node node) {
        // This must run before this.node is replaced, or the old node would keep notifying this
        // bean.
        if (isBound()) {
            this.node.removePropertyChangeListener(this);
            this.node.removeNodeListener(this);
        }

        this.node = node;
        updatePropertyDescriptor();
        callUpdateComponent();
        updateMandatory();

        // Registration follows the same rule as in setNodePropertyName: only when both node and
        // name are set.
        if (isBound()) {
            node.addPropertyChangeListener(this);
            node.addNodeListener(this);
        }
    }

    /** Get the node property descriptor. */
    public NodePropertyDescriptor getPropertyDescriptor() {
        return this.nodePropDesc;
    }

    /**
     * Set a new node property descriptor and notify {@link #propertyDescriptorChanged}.
     */
    public void setPropertyDescriptor(NodePropertyDescriptor nodePropDesc) {
        this.nodePropDesc = nodePropDesc;
        // Subclasses adapt to the new descriptor before updateMandatory() reads isEmpty() and the
        // descriptor flags.
        propertyDescriptorChanged(nodePropDesc);
        updateMandatory();
    }

    /**
     * Save current editor value into the node property.
     */
    public void save() throws SaveFailedException {
        // This writes even while errors are set; only a missing node or name, read-only state or a
        // running component update prevent it. A failed write is passed on, so the edit is not
        // taken as saved.
        updateNodeFailure = null;
        callUpdateNode();
        if (updateNodeFailure != null)
            throw new SaveFailedException(updateNodeFailure);
    }

    /**
     * Restore node property value into the editor.
     * Warning, unsaved changes will be lost.
     */
    public void reset() {
        callUpdateComponent();
    }

    // Bound property utility

    /**
     * Updates the NodePropertyDescriptor after the node property name or the node has been changed.
     */
    private void updatePropertyDescriptor() {
        NodePropertyDescriptor pd = null;

        // When unbound, the descriptor becomes null, so read-only, mandatory and multi-value all
        // report false.
        if (isBound())
            pd = node.getPropertyDescriptor(nodePropName);
        setPropertyDescriptor(pd);
    }

    // Mandatory property (marker for fields that have to be filled in by the user)

    /**
     * Returns if this field is mandatory (is used for fields that have to be filled in).
     * @see #setMandatory
     */
    public boolean isMandatory() { return mandatory; }

    /**
     * Sets if the field is mandatory (is used for fields that have to be filled in).
     * Set this to true, if the field should <em>always</em> be mandatory.
     * A field is also treated as mandatory if its node property descriptor is marked
     * as mandatory.
     * @return original value of the mandatory flag
     * @see #isMandatory
     * @see #updateMandatory
     */
    public boolean setMandatory(boolean mandatory) {
        boolean oldMandatory = this.mandatory;
        this.mandatory = mandatory;
        updateMandatory();
        return oldMandatory;
    }

    /**
     * Updates the mandatory error after the node property name, the node, the node property descriptor
     * or the <code>mandatory</code> field was changed. The default
     * implementation calls {@link #setError} with {@link #ERROR_MANDATORY} if the field is
     * mandatory and empty.
     * @see #isMandatory
     * @see #setMandatory
     */
    public void updateMandatory() {
        // With the default isEmpty() returning false, the mandatory error is never set unless a
        // subclass overrides it.
        setError(ERROR_MANDATORY, (isMandatory() || isDescMandatory()) && isEmpty());
    }

    /**
     * Returns true if the node property of node is read-only.
     */
    public boolean isDescReadOnly() {
        return nodePropDesc != null && nodePropDesc.isReadOnly();
    }

    /**
     * Returns true if the node property of node is marked as mandatory.
     */
    public boolean isDescMandatory() {
        return nodePropDesc != null && nodePropDesc.isMandatory();
    }

    /**
     * Returns true if the node property of node can handle
     * multiple values.
     */
    public boolean isMultiValue() {
        return nodePropDesc != null && nodePropDesc.isMultiValue();
    }

    // Helper methods

    /**
     * Common code for calling {@link #updateComponent}, or {@link #resetComponent} if no
     * node property name is set.
     * Does nothing if there is no node or if we are currently in
     * a {@link #updateNode}. In that case either a component update
     * will follow the node update, or the component was changed
     * from the outside.
     * Exceptions that occur are caught and printed.
     *
     * @see #updateComponent
     * @see #callUpdateNode
     */
    private void callUpdateComponent() {
        // updateNode() writes the property, which fires propertyChange. Skipping here keeps the
        // editor from being reloaded with the value it just wrote.
        if (node == null || inUpdateNode)
            return;

        // The previous value is restored rather than reset to false, so nested calls leave an
        // outer call's flag in place.
        boolean oldInUpdateComponent = inUpdateComponent;
        inUpdateComponent = true;

        try {
            if (nodePropName != null) {
                if (Trace.isEnabled("beans.nbbs.updateComponent")) // NOI18N
                    Trace.printlnNC("beans.nbbs.updateComponent", "updateComponent( " + nodePropName + " )"); // NOI18N
                updateComponent(node, nodePropName);
            } else {
                if (Trace.isEnabled("beans.nbbs.resetComponent")) // NOI18N
                    Trace.printlnNC("beans.nbbs.resetComponent", "resetComponent()"); // NOI18N
                resetComponent();
            }
        } catch (Exception ex) {
            // Failures are only printed; callers of save(), reset() and the setters get no
            // exception.
            ex.printStackTrace();
        } finally {
            inUpdateComponent = oldInUpdateComponent;
        }
    }

    /**
     * Common code to call {@link #updateNode}.
     * Calls {@link #updateNode} only if the component is bound, the property is not
     * read-only and we are currently not in a {@link #updateComponent}. In that case
     * we don't want to trigger the node update.
     * Exceptions that occur are caught and printed; {@link #save} passes them on.
     *
     * @see #updateNode
     * @see #callUpdateComponent
     */
    public void callUpdateNode() {
        // Loading the editor may raise editor change events that end up here; the
        // inUpdateComponent check keeps those from being written back to the node.
        if (node == null || nodePropName == null || inUpdateComponent || isDescReadOnly())
            return;

        boolean oldInUpdateNode = inUpdateNode;
        inUpdateNode = true;

        try {
            if (Trace.isEnabled("beans.nbbs.updateNode")) // NOI18N
                Trace.printlnNC("beans.nbbs.updateNode", "updateNode( " + nodePropName + " )"); // NOI18N
            updateNode(node, nodePropName);
        } catch (Exception ex) {
            ex.printStackTrace();
            updateNodeFailure = ex;
        } finally {
            // The finally block restores the flag even when updateNode() throws, so later updates
            // are not blocked.
            inUpdateNode = oldInUpdateNode;
        }
    }

    // Methods to overwrite

    /**
     * This method is called when the node property descriptor is changed by setting
     * node or nodePropertyName. It can be used to adapt the editor to the new node
     * property descriptor. Empty implementation.
     * @param pd the new node property descriptor
     */
    protected void propertyDescriptorChanged(NodePropertyDescriptor pd) {}

    /**
     * Tests if the editor is empty from the user's perspective. Used in the {@link #isMandatory mandatory}
     * feature to decide, if the value entered by the user can be accepted.
     * The default implementation returns always false and should be overwritten, if
     * the {@link #isMandatory mandatory} feature is used.
     * @see #isMandatory
     */
    protected boolean isEmpty() {
        return false;
    }

    /**
     * Called by {@link #callUpdateComponent} when a node is set but no node property name.
     */
    protected abstract void resetComponent();

    /**
     * Copies the value of the node property into the editor.
     * Called by {@link #callUpdateComponent}.
     *
     * @param node The node containing the node property.
     * @param nodePropName The node property to copy into the editor.
     * @see #callUpdateComponent
     * @see #callUpdateNode
     * @see #updateNode
     */
    protected abstract void updateComponent(Node node, String nodePropName) throws Exception;

    /**
     * Copies the editor value into the node property.
     * Called by {@link #callUpdateNode}.
     *
     * @param node The node containing the node property.
     * @param nodePropName The node property to copy the editor value into.
     * @see #callUpdateComponent
     * @see #callUpdateNode
     * @see #updateComponent
     */
    protected abstract void updateNode(Node node, String nodePropName) throws Exception;

    // Property editor helper methods

    /**
     * Returns a single property value. Looks if the property is a multi-value
     * property and returns the first value then, otherwise the value itself is returned.
     */
    public Object getPropertySingleValue(Node node, String nodePropName){
        Object value = node.getProperty(nodePropName);
        if (isMultiValue()){
            if (value instanceof Object[]) {
                Object[] array = (Object[]) value;
                return array.length > 0 ? array[0] : null;
            } else {
                // multiple values expected, but single value given
                return value;
            }
        } else {
            return value;
        }
    }

    /**
     * Sets a single property value. Looks if the property is a multi-value
     * property and sets just the first value if so.
     */
    public void setPropertySingleValue(Node node, String nodePropName, Object value) throws Exception {
        if (!isMultiValue()) {
            node.setProperty(nodePropName, value);
        }else {
            Object oldValue = node.getProperty(nodePropName);
            if (oldValue instanceof Object[]) {
                // retrieve an array copy from the node and update the first value in the array
                Object[] array2 = Arrays.copyOf((Object[]) oldValue, Math.max(1, ((Object[]) oldValue).length));
                array2[0] = value;
                node.setProperty(nodePropName, array2);
            } else {
                // A non-array value is replaced by the single value.
                node.setProperty(nodePropName, value);
            }
        }
    }

    /**
     * Converts the property value to string in order for it to be displayed by
     * an editor.
     * Uses the method {@link Object#toString toString} for conversion.
     * Can be overwritten to do a different conversion. Must handle null pointers.
     *
     * @param value The property value to be put into the editor.
     */
    public String getValueAsString(Object value){
        // Null stays null rather than becoming "null".
        if (value == null)
            return null;
        else if (value instanceof String)
            return (String)value;
        else
            return value.toString();
    }

    /**
     * Converts the output of the editor into the property format for setting a property value.
     * For null or &quot;&quot; the output value is null.
     * Uses method {@link PropertyUtil#getSetterArg} for conversion.
     *
     * @param value The editor value to be converted to a property value.
     */
    public Object getValueAsObject(String value) throws IllegalArgumentException{
        // Clearing the editor text clears the property.
        if (value == null || "".equals(value))
            return null;

        NodePropertyDescriptor pd = getPropertyDescriptor();
        if (pd != null) {
            Class<?> type = pd.getPropertyType();
            // String and Object properties take the text as is; other types go through
            // getSetterArg.
            if (type != null && type != String.class && type != Object.class )
                return PropertyUtil.getSetterArg(type, value);
        }

        return value;
    }

    // Error handling

    /**
     * Get the error manager to be used with this component.
     * @see #setErrorManager
     */
    public ErrorManager getErrorManager() {
        return this.errorManager;
    }

    /**
     * Set the error manager to be used with this component. Errors currently set are
     * removed from the old manager and added to the new one.
     * @see #getErrorManager
     */
    public void setErrorManager(ErrorManager errorManager) {
        // However many error bits are set, this bean accounts for exactly one addError() on a
        // manager, and moving to a new manager transfers that one count.
        if (this.errorManager != null && errorFlags != 0)
            this.errorManager.removeError();

        this.errorManager = errorManager;

        if (errorManager != null && errorFlags != 0)
            this.errorManager.addError();
    }

    /**
     * Indicates whether any error is set.
     * @see #setErrorManager
     */
    public boolean hasErrors() {
        return errorFlags != 0;
    }

    /**
     * This method checks the error type.
     * @param errorType The error type
     */
    private void checkErrorType(int errorType) {
        // Valid types are 0..31, so each has its own bit in the long field.
        if (errorType < ERROR_FIRST || errorType > ERROR_LAST)
            throw new IllegalArgumentException("errorType out of range");
    }

    /**
     * Converts an error type into the appropriate bit mask.
     * This method calls {@link #checkErrorType}.
     * @return bit mask for this error type
     */
    public long errorType2Mask(int errorType) {
        checkErrorType(errorType);
        // The shift uses 1L because 1 << 31 on an int would be negative; type 2 gives mask 4.
        return 1L << errorType;
    }

    /** Indicates whether an error of type <code>errorType</code> was set */
    public boolean getError(int errorType) {
        return (errorFlags & errorType2Mask(errorType)) != 0;
    }

    /**
     * Indicates whether an error of a certain type occured or not.
     * In the default implementation, that calls {@link #setErrors}.
     */
    public void setError(int errorType, boolean err) {
        setErrors(errorType2Mask(errorType), err);
    }

    /**
     * Indicates whether errors of types included in <code>errorFlags</code> occured or not.
     * Calls {@link #errorStateChanged} if the error state of this object has changed.
     * Calls {@link #callUpdateNode} if all errors have been fixed.
     *
     * @param errorMask bit mask to determine for which error types the error state should be changed
     * @param err set an error if <code>true</code> or remove a set error if <code>false</code>
     */
    public void setErrors(long errorMask, boolean err) {
        long oldErrorFlags = errorFlags;
        // The mask may cover several types at once.
        if (!err) {
            errorFlags &= ~errorMask;
        } else {
            errorFlags |= errorMask;
        }
        // Only the change between no errors and some errors notifies the manager and subclasses.
        // Going from mask 1 to mask 5 calls nothing; clearing to 0 also writes the editor value
        // into the node.
        if (errorFlags == 0 && oldErrorFlags != 0 ||
            errorFlags != 0 && oldErrorFlags == 0) {
            if(errorManager != null) {
                if(errorFlags != 0)
                    errorManager.addError();
                else
                    errorManager.removeError();
            }
            //Inform subclasses of error state changes
            errorStateChanged(errorFlags != 0);

            //Update the node if there are no errors any more
            if (errorFlags == 0)
                callUpdateNode();
        }
    }

    /**
     * Called if the error state (see {@link #hasErrors}) changes.
     * This function is called by {@link #setErrors}.
     * The default implementation does nothing.
     * @param hasErrors the new error state
     * @see #setError
     * @see #setErrors
     */
    protected void errorStateChanged(boolean hasErrors) {}

    /**
     * Returns the descriptions of all set errors.
     * They will be concatenated to one string and separated by HTML breakes.
     * @return the descriptions of all set errors or null if there are no errors.
     */
    public String getErrorDescriptions(){
        // This returns null, not an empty string, when there are no errors.
        if (errorFlags == 0)
            return null;

        boolean html = false;
        StringBuilder sb = new StringBuilder(100);
        // Descriptions appear in ascending type order, predefined types before user-defined ones.
        for (int i = ERROR_FIRST; i <= ERROR_LAST; ++i) {
            if ((errorType2Mask(i) & errorFlags) != 0) {
                String s = getErrorDescription(i);
                if (s != null) {
                    if (sb.length() > 0) {
                        // Output switches to HTML only when a second description arrives. The
                        // plain text gathered so far is escaped once here, so "<br>" can separate
                        // the entries.
                        if (!html) {
                            // Change the string builder to an HTML string builder,
                            // i.e. escape all special characters.
                            sb = new StringBuilder(HtmlUtilities.escapeSpecialCharacters(sb.toString()));
                        }
                        sb.append("<br>"); // NOI18N
                        html = true;
                    }
                    // Six and seven are the lengths of "<html>" and "</html>". The inner markup is
                    // kept as is and forces HTML mode.
                    if (s.startsWith("<html>") && s.endsWith("</html>")) {
                        sb.append(s, 6, s.length() - 7);
                        html = true;
                    } else if (html) {
                        // Escape special characters
                        sb.append(HtmlUtilities.escapeSpecialCharacters(s));
                    } else {
                        sb.append(s);
                    }
                }
            }
        }
        // Only HTML output is wrapped in the tooltip font prefix and suffix; a single plain
        // description is returned unchanged.
        if (html) {
            // Surround with HTML tags
            sb.insert(0, HtmlUtilities.getToolTipFontPrefix());
            sb.append(HtmlUtilities.getFontSuffix());
        }
        return sb.toString();

    }

    /**
     * Returns the description of the specified error type.
     * A description set by {@link #setErrorDescription} takes precedence over
     * the predefined ones.
     *
     * @param errorType The error type
     * @return The description of this error or null if there is none.
     */
    protected String getErrorDescription(int errorType){
        checkErrorType(errorType);

        // A description set for a type overrides the bundle text. Types with neither, including
        // unset user-defined ones, return null.
        if (errorDescriptions != null && errorDescriptions[errorType] != null)
            return errorDescriptions[errorType];

        String s;
        switch (errorType) {
            case ERROR_MANDATORY:
                s = BundleUtil.getString(NodeBoundBeanSupport.class, "ERROR_MANDATORY", null);  // NOI18N
                break;
            case ERROR_VALUE_OUT_OF_RANGE:
                s = BundleUtil.getString(NodeBoundBeanSupport.class, "ERROR_VALUE_OUT_OF_RANGE", null);  // NOI18N
                break;
            case ERROR_INVALID_FORMAT:
                s = BundleUtil.getString(NodeBoundBeanSupport.class, "ERROR_INVALID_FORMAT", null);  // NOI18N
                break;
            default:
                s = null;
                break;
        }
        return s;
    }

    /**
     * Sets the description for the specified error type.
     * Can be used to set user defined error descriptions. Uses {@link #checkErrorType}
     * to check the error type.
     *
     * @param errorType The errorType (like by {@link #setError}), for which the
     *                  description is set
     * @param description The new description
     */
    public void setErrorDescription(int errorType, String description){
        // The check runs before any array access, so a bad type throws IllegalArgumentException.
        checkErrorType(errorType);

        // Do not allocate errorDescriptions array if no description may be set
        if (errorDescriptions == null && description==null)
            return;

        // allocate errorDescriptions if necessary
        if (errorDescriptions == null)
            errorDescriptions = new String[ERROR_LAST+1];

        // The array has one slot per type, 32 in all; storing null removes the override.
        errorDescriptions[errorType] = description;
    }

    // User properties

    /* User defined error values */

    /**
     * Indicates whether an user defined error of type <code>errorType</code> was set.
     *
     * @param errorType The errorType of the user defined error,
     *                  only values from <code>0</code> to <code>ERROR_LAST - ERROR_FIRST_USER_DEF</code>
     *                  are allowed
     * @see #setUserDefError
     */
    public boolean getUserDefError(int errorType) {
        // User type n maps to internal type n + 16, so valid n are 0..15; user type 3 uses mask 1L
        // << 19.
        return getError(errorType + ERROR_FIRST_USER_DEF);
    }

    /**
     * Indicates whether an user defined error of a certain type occured or not.
     *
     * @param errorType The errorType of the new user defined error,
     *                  only values from <code>0</code> to <code>ERROR_LAST - ERROR_FIRST_USER_DEF</code>
     *                  are allowed
     * @see #getUserDefError
     */
    public void setUserDefError(int errorType, boolean err) {
        setError(errorType + ERROR_FIRST_USER_DEF, err);
    }

    /**
     *  Returns the description of the specified user defined error type,
     *  as returned by {@link #getErrorDescription}.
     *
     *  @param errorType The errorType of the user defined description,
     *                  only values from <code>0</code> to <code>ERROR_LAST - ERROR_FIRST_USER_DEF</code>
     *                  are allowed
     *  @return The description of this error or null if there is none.
     */
    public String getUserDefErrorDescription(int errorType){
        return getErrorDescription(errorType + ERROR_FIRST_USER_DEF);
    }

    /**
     * Sets the description for the specified user defined error type.
     *
     * @param errorType The errorType of the user defined description,
     *                  only values from <code>0</code> to <code>ERROR_LAST - ERROR_FIRST_USER_DEF</code>
     *                  are allowed
     * @param description The new description
     */
    public void setUserDefErrorDescription(int errorType, String description){
        setErrorDescription(errorType + ERROR_FIRST_USER_DEF, description);
    }

    // Handling of events

    /**
     * Listens to changes of the node property for the editor, {@link
     * #getNodePropertyName} and node, {@link #getNode}. It keeps the editor
     * in sync with the current node property value by updating the editor whenever
     * the property, or all properties (null property name), of the node change.
     *
     * @param e the propertyChange event
     * @see #updateComponent
     */
     public void propertyChange(java.beans.PropertyChangeEvent e) {
        // Events caused by this bean's own node write are ignored.
        if (inUpdateNode || node == null || nodePropName == null)
            return;

        String name = e.getPropertyName();
        // A null property name means all properties may have changed, so the editor is reloaded
        // then as well.
        if (nodePropName.equals(name) || name == null) {
            callUpdateComponent();
        }
    }
}

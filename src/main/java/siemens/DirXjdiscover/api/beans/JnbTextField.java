package siemens.DirXjdiscover.api.beans;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.PopupUtilities;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.datatransfer.ExClipboard;

/**
 * A text component field.
 * <P>The JnbTextField is implemented as extension of a JTextField:
 * <P><IMG src="doc-files/img2_jntextfield.gif">
 * @see JTextField
*/
public class JnbTextField extends JTextField implements NodeBoundBean, NodeEditorBean, DisableWhenNotEditing
{
    /**
     * Bound property name indicating the mandatory state.
     * @see #setMandatory
     * @see #isMandatory
     */
    public static final String PROP_MANDATORY = "mandatory";

    /**
     * Bound property name indicating the error state.
     * @see #hasErrors
     */
    public static final String PROP_ERROR     = "error";

	/**
	 * Created through the overridable createNodeBoundBeanSupport() in the constructor. A subclass
	 * override therefore runs before that subclass's own field initializers.
	 */
	private final transient TextFieldNodeBoundBeanSupport				nbSupport;

    /** Are the mandatory errors handled, if the text field is not editable? */
    private boolean handleMandatoryIfNotEditable	= false;
    
    /**
     * When true, typing while the field has focus does not post. The node is written on focus loss
     * instead.
     */
    private boolean postOnFocusLost = true;
    
    /**
     * Only stored and returned here; this class never reads it itself.
     */
    private boolean disableWhenNotEditing     = true;
    


    /**
     * Creates a new empty JntextField.
     */
    public JnbTextField()
    {
        this(null, 0);
    }

    /**
     * Creates a new empty JntextField.
     * <br>
     * The default text is set.
     */
    public JnbTextField(String text)
    {
        this(text, 0);
    }

    /**
     * Creates a new empty JntextField with the given number of columns.
     * <br>
     * A width (number of columns) is set.
     */
    public JnbTextField(int columns)
    {
        this(null, columns);
    }

    /**
     * Creates a new empty JntextField with the given number of columns and the
     * default text.
     */
    public JnbTextField(String text, int columns)
    {
        super(text, columns);

        // Must run before any listener registration below, because both listeners and the document
        // hookup use this instance.
        nbSupport = createNodeBoundBeanSupport();

        // Delegates to the overridable instance method so subclasses can replace the popup menu
        // content.
        addMouseListener(new PopupMouseListener(this)
        {
            protected ActionGroup getPopupActions()
            {
                return JnbTextField.this.getPopupActions();
            }
        });
        addFocusListener(nbSupport);
        // The document installed while super() ran was set before nbSupport existed, so the
        // listener is attached explicitly here.
        getDocument().addDocumentListener(nbSupport);
    }

    /**
     * Returns the standard actions for the popup menu.
     *
     * @param c where the menu is to be shown
     * @return popup menu actions
     */
    static ActionGroup getPopupActions(JTextComponent c)
    {
        // New actions are built for every popup, so the enabled states reflect the component's
        // state at the moment the menu opens.
        SystemAction cutAction    = new BeanActions.CutValueAction(c);
        SystemAction copyAction   = new BeanActions.CopyValueAction(c);
        SystemAction pasteAction  = new BeanActions.PasteValueAction(c);
        SystemAction selectAllAction = new BeanActions.SelectAllAction(c);

        // JPasswordField doesn't allow access to the contained information
        // i.e. it is not possible to cut, copy, or paste data.
        cutAction.setEnabled(c.isEnabled() && c.isEditable()         &&
                             c.getSelectionStart() != c.getSelectionEnd() &&
                             !(c instanceof JPasswordField));
        // Copy needs no editable state, only a non-empty selection. Password fields never allow
        // it.
        copyAction.setEnabled(c.getSelectionStart() != c.getSelectionEnd()
       		 && !(c instanceof JPasswordField));
        // Paste is offered only if the clipboard currently holds text.
        pasteAction.setEnabled(c.isEnabled() && c.isEditable() &&
        ExClipboard.getDefault().isDataFlavorAvailable(DataFlavor.stringFlavor));
    	selectAllAction.setEnabled(c.getDocument().getLength() > 0);
       
		// The clipboard actions and select-all are kept as two nested groups, in that order.
		ActionGroup popupActions = new ActionGroup();
		ActionGroup clipboardActions = new ActionGroup();
		clipboardActions.addAction(cutAction);
		clipboardActions.addAction(copyAction);
		clipboardActions.addAction(pasteAction);
		
		final ActionGroup selectActions = new ActionGroup();
		selectActions.addAction(selectAllAction);
		
		popupActions.addAction(clipboardActions);
		popupActions.addAction(selectActions);
		
		return popupActions;
    }

    /**
     * Associates the editor with a text document.
     * @param doc  the new document to be set
     */
    public void setDocument(Document doc)
    {
        // Moves the listener from the old document to the new one, so edits in a replaced document
        // no longer reach the node.
        if (getDocument() != null)
        {
        	getDocument().removeDocumentListener(nbSupport);
        }

        doc.addDocumentListener(nbSupport);
        super.setDocument(doc);
    }

    /**
     * Factory method for creating the node bound bean support.
     *
     * @return a node bound bean support
     */
    protected TextFieldNodeBoundBeanSupport createNodeBoundBeanSupport()
    {
        return new TextFieldNodeBoundBeanSupport();
    }

    /**
     * Access for the node bound bean support.
     *
     * @return the node bound bean support
     */
    protected TextFieldNodeBoundBeanSupport getNodeBoundBeanSupport()
    {
        return nbSupport;
    }

    /**
     * Set the property of the node to which the bean is showing information.
     * @param nodePropName the property name.
     */
    public void setNodePropertyName(final String nodePropName)
    {
        nbSupport.setNodePropertyName(nodePropName);
    }
    
    /**
     * A read-only property descriptor keeps the field non-editable even when disable is false.
     */
    public void disableForNotEditing(boolean disable)
    {
        boolean enabled = !disable && !nbSupport.isDescReadOnly();
        
        setEditable(enabled);
        // Also made unfocusable, so a non-editable field cannot take focus and later post on focus
        // loss.
        setFocusable(enabled);
    }

    /**
     * Returns the property of the node to which this bean is showing information.
     * @return the node property name
     */
    public String getNodePropertyName()
    {
        return nbSupport.getNodePropertyName();
    }
    
    public boolean getDisableWhenNotEditing()
    {
        return disableWhenNotEditing;
    }

    /**
     * The editor is bound to the node referenced by this node handle. The
     * editor gets updated if the node or this handle changes (e.g. another node
     * is inserted) and the editor updates the node, if the editors text changes.
     * @param node the node to bind
     */
    public void setNode(Node node)
    {
        nbSupport.setNode(node);
    }

    public void setDisableWhenNotEditing(boolean disableWhenNotEditing)
    {
        this.disableWhenNotEditing = disableWhenNotEditing;
    }

    /**
     * Returns the node that is bound to this node editor.
     *
     * @return the node if there is any bound node, otherwise null
     *
     * @see #setNode
     */
    public Node getNode()
    {
        return nbSupport.getNode();
    }

    /**
     * Identifies if the field is post on focus lost.
     * @return true if the field is post on focus lost, false otherwise
     * @see #setPostOnFocusLost
     */
    public boolean isPostOnFocusLost()
    {
        return postOnFocusLost;
    }

    /**
     * Set the property descriptor of the node property which gets edited.
     * Called for JNNodeEditors before the node is set.
     */
    public void setPropertyDescriptor(NodePropertyDescriptor pd)
    {
        nbSupport.setPropertyDescriptor(pd);
    }

    /**
     * Defines if the <code>JnbTextField</code> has the post on focus lost
     * behaviour. If this property is false, the behaviour is the same as posting
     * every single character. If set to true (default), nodes are updated
     * when the focus is lost.
     * 
     * @param postOnFocusLost if the focus lost should be used as signal for
     * posting.
     */
    public void setPostOnFocusLost(boolean postOnFocusLost)
    {
        this.postOnFocusLost = postOnFocusLost;
    }

    /**
     * Get the property descriptor of the node property which gets edited.
     *
     * @return null if a default property descriptor is used
     *
     * @see #getPropertyDescriptor
     */
    public NodePropertyDescriptor getPropertyDescriptor()
    {
        return nbSupport.getPropertyDescriptor();
    }

    /**
     * Identifies if the field is mandatory or not.
     * <p>
     * It is guaranteed that the node bound bean is always mandatory if the
     * referenced property in the resource manager is marked as mandatory and
     * it can't be changed using <code>setMandatory()</code>.
     * Only if the node bound bean is not editable the effective mandatory
     * state is also <code>false</code>, even if the property used has changed
     * its mandatory state. The property field handles the switch of editable
     * automatically if the underlying node changed or the property used in
     * resource manager has changed its stat.
     *
     * @return true if the field is mandatory, false otherwise
     *
     * @see #setMandatory
     */
    public boolean isMandatory()
    {
        return nbSupport.isMandatory();
    }

    /**
     * Sets the text field value. Overwrites the old value (e.g. if the user has
     * written a new value, it is lost)
     */
    public void setValue(Object value)
    {

        String strValue = nbSupport.getValueAsString(value);

        setText(strValue);
    }

    /**
     * Sets the mandatory state of the field.
     * <p>
     * Note that this may have no effect, for instance if the field is not
     * editable. In this cases you get the old mandatory state if you read it.
     * The mandatory state has only an effect if a field is editable, or the
     * <code>JnbTextField</code> is specified to handle mandatory errors even if it
     * is not editable.
     *
     * @param mandatory
     *            if true, the field is mandatory
     *
     * @see #isMandatory
     */
    public void setMandatory(boolean mandatory)
    {
        // nbSupport returns the previous state. A property change is fired only if that differs
        // from the requested value.
        boolean oldMandatory = nbSupport.setMandatory(mandatory);
        if (oldMandatory != mandatory)
        {
            firePropertyChange(PROP_MANDATORY, oldMandatory, mandatory);
        }
    }

    /**
     * Returns the value of the text field.
     */
    public Object getValue()
    {
    	final String text = getText();
    	
    	return nbSupport.getValueAsObject(text);	
    }

    /**
     * If set, then the handling of mandatory violations continues if the bean
     * is disabled or not editable.
     * <p>
     * This has no effect, if the bean is just disabled. If an enabled, not
     * editable bean has a mandatory error, then this error remains until it is
     * corrected in the GUI or if the constraint is changed.
     * <p>
     * Disabled fields have always no mandatory constraint checking.
     */
    public boolean isHandleMandatoryIfNotEditable()
    {
    	return handleMandatoryIfNotEditable;
    }

    /**
     * Defines if mandatory violations continue to be handled if a bean
     * gets not editable.
     * <p>
     * If set, then the handling continues even when the bean is not
     * editable (but not when disabled). If an enabled, not editable bean has a
     * mandatory error, then this error remains until it is corrected in the GUI
     * or if the constraint is changed. If the constraint is changed, the bean
     * colors are set to disabled color immediately. As soon as the error is
     * corrected, the colors are set to the enabled color.
     * <p>
     * Set this option for beans with long mandatory texts - this looks better
     * if the beans are disabled. Do not set this option for integer fields, so
     * the 0 is still shown in a normal color.
     *
     * @param handleMandatoryIfNotEditable
     *            use this value for mandatory handling if not editable
     *
     * @see #isHandleMandatoryIfNotEditable
     */
    public void setHandleMandatoryIfNotEditable(
    							final boolean handleMandatoryIfNotEditable)
    {
    	// The flag must be set before updateMandatory(), because the emptiness check in nbSupport
    	// reads it.
    	this.handleMandatoryIfNotEditable = handleMandatoryIfNotEditable;
        nbSupport.updateMandatory();
        updateColors();
    }

    /**
     * Identifies if the field has some errors.
     *
     * @return true if the field has some errors, false otherwise
     *
     * @see #setError
     */
    public boolean hasErrors()
    {
        return nbSupport.hasErrors();
    }

    /**
     * Return the error state of the field for the user defined error type.
     *
     * @param errorType the type of error to be examined
     * @return true if field has an error, false otherwise
     *
     * @see #setError(int,boolean)
     */
    public boolean getError(final int errorType)
    {
        return nbSupport.getUserDefError(errorType);
    }

    /**
     * Sets the error state of the field for the user defined error type.
     *
     * @param errorType the type of error to be set
     * @param err true if field has an error, false otherwise
     *
     * @see #getError(int)
     */
    public void setError(int errorType, boolean err)
    {
        nbSupport.setUserDefError(errorType, err);
    }

    /**
     * Return the error description for a user defined error type.
     * @param errorType the type of error
     * @see #setErrorDescription
     */
    public String getErrorDescription(int errorType)
    {
        return nbSupport.getUserDefErrorDescription(errorType);
    }


    /**
     * Set the error description for the user defined error type. If errorType
     * is not a user defined one, an error index could be thrown.
     * @param errorType the type of error
     * @param description the description for the specified error type
     * @see #getErrorDescription
     */
    public void setErrorDescription(int errorType, String description)
    {
        nbSupport.setUserDefErrorDescription(errorType, description);

        // sets the new tool tip
        setToolTipText(nbSupport.getErrorDescriptions());
    }

    /**
     * Enable or disable the bean. If a bean gets enabled again, then it does
     * not behave as NORMAL, since it is may get some constraints from the node
     * it is bound (mandatory).
     */
    public void setEnabled(boolean on)
    {
        // Super first, so the mandatory check and the colors see the new enabled state.
        super.setEnabled(on);
        nbSupport.updateMandatory();
        updateColors();
    }

    public void addNotify()
    {
        super.addNotify();

        // The error manager is looked up from the component hierarchy, so it can only be found
        // once the field is added. It is cleared again in removeNotify.
        nbSupport.setErrorManager(ErrorManager.findErrorManager(this));
    }

    /**
     * Updates Colors. Colors are only visible for mandatory and wrong entries.
     * For a not editable bean, no colors are set, except if it is bound to a
     * node and has a mandatory or another error.
     */
    protected void updateColors()
    {
    	// nbSupport may still be null when this runs before construction has finished.
    	final boolean hasErrors = nbSupport != null && nbSupport.hasErrors();
        boolean showDisabled = !isEditable() || !isEnabled();

        // Errors override the disabled look only if mandatory handling is kept for non-editable
        // fields.
        if (hasErrors && handleMandatoryIfNotEditable)
        {
        	showDisabled = false;
        }

        // Normal look is the default when the field is active and has no errors.
        Color background = UIManager.getColor("TextField.background");
        Color foreground = UIManager.getColor("TextField.foreground");

        if (showDisabled)
        {
            background = UIManager.getColor("TextField.inactiveBackground");
            foreground = UIManager.getColor("TextField.inactiveForeground");
            // Falls back to the generic control color when the look and feel defines no inactive
            // text field color.
            if (background == null)
                background = UIManager.getColor("control");
            if (foreground == null)
                foreground = UIManager.getColor("TextField.foreground");
        }
        else if (hasErrors)
        {
            background = UIManager.getColor("TextField.errorBackground");
            foreground = UIManager.getColor("TextField.errorForeground");
            // Built-in error colors are used when the look and feel defines none.
            if (background == null)
                background = NodeBoundBeanSupport.DEFAULT_ERROR_BACKGROUND;
            if (foreground == null)
                foreground = NodeBoundBeanSupport.DEFAULT_ERROR_FOREGROUND;
        }

        setBackground(background);
        setForeground(foreground);
    }

    /**
     * This is a callback method that is notified when the text of this text
     * field changes. Implementations can use this to do some optimizations.
     */
    protected void textChanged()
    {
    }

    /**
     * Returns the actions to be displayed in the popup menu.
     * @return the actions for the popup menu
     */
    protected ActionGroup getPopupActions()
    {
        return getPopupActions(this);
    }

    public void removeNotify()
    {
        super.removeNotify();
        nbSupport.setErrorManager(null);
    }

    public void setEditable(boolean on)
    {
        super.setEditable(on);
        // Guards calls made before nbSupport is assigned in the constructor.
        if (nbSupport != null)
        {
            nbSupport.updateMandatory();
        }
        updateColors();
    }

    abstract static class PopupMouseListener extends MouseAdapter
    {
        private final JTextComponent c;

        protected PopupMouseListener(final JTextComponent c)
        {
            this.c = c;
        }

        protected abstract ActionGroup getPopupActions();

        /**
         * Only a single right click opens the menu, on release.
         */
        public void mouseReleased(final MouseEvent e)
        {
            // Right click - show popup menu if anything available
            if (SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1)
            {
                final Point pt = e.getPoint();

                ActionGroup actions = getPopupActions();
                // Without actions, no menu is shown and focus is left unchanged.
                if (actions == null)
                {
                    return;
                }
                // Focus is taken before the menu is shown, so the actions work on this component.
                c.requestFocus();
                final JPopupMenu popup = SystemAction.createPopupMenu(actions);
                if (popup != null)
                {
                    PopupUtilities.showPopupOnScreen(popup, c, pt.x, pt.y);
                }
            }
        }
    }

    protected class TextFieldNodeBoundBeanSupport extends
			NodeBoundBeanSupport implements FocusListener, DocumentListener
    {
		/**
		 * The text last read from or written to the node. updateNode compares against it to skip
		 * redundant writes.
		 */
		private String	lastStringValue;

		/**
		 * This gets called when the property descriptor has changed.
		 * Descendants may overwrite this method to do some special things.
		 *
		 * @param pd
		 *            the new property descriptor
		 */
		protected void propertyDescriptorChanged(NodePropertyDescriptor pd)
		{
		    // do not make readonly text fields editable even if there are no constraints
		    if (isDescReadOnly())
		    {
		        JnbTextField.this.disableForNotEditing(true);
		    }
		}

		/**
		 * An empty field counts as empty only while enabled, and either editable or when mandatory
		 * handling is kept for non-editable fields. A disabled, empty field is therefore never
		 * reported as empty.
		 */
		protected boolean isEmpty()
		{
			return JnbTextField.this.isEnabled()
					&& (JnbTextField.this.isEditable()
					|| JnbTextField.this.handleMandatoryIfNotEditable)
					&& JnbTextField.this.getDocument().getLength() <= 0;
		}

		protected void resetComponent()
		{
			JnbTextField.this.setText(null);
			// Cleared to null, so the next updateNode writes whatever the field holds, even empty
			// text.
			lastStringValue = null;
		}

		protected void updateComponent(Node node, String nodePropName) throws Exception
		{
			final Object value = JnbTextField.this.nbSupport.getPropertySingleValue(node, nodePropName);

	        final String strValue = getValueAsString(value);

	        JnbTextField.this.setText(strValue);

	        // Recorded so that updateNode does not write the value just read back to the node.
	        this.lastStringValue = strValue;
		}

		protected void updateNode(Node node, String nodePropName) throws Exception
		{
			// check, if we need to write the value
			// If it is still the same, then we don't need to write.
			final String text = JnbTextField.this.getText();
			// For example, text "abc" with lastStringValue "abc" causes no write.
			if (text.equals(this.lastStringValue)) {
				return ;
			}

			this.lastStringValue = text;

			final Object value = getValueAsObject(text);

			JnbTextField.this.nbSupport.setPropertySingleValue(node, nodePropName, value);
		}

		/**
		 * This notifies when the error state of this bean has changed.
		 * Implementations should render in error colors if {@code true}.
		 * 
		 * @param hasErrors
		 *            {@code true} if this bean has errors, which means it
		 *            should be rendered with error colors
		 */
		protected void errorStateChanged(boolean hasErrors)
		{
		    JnbTextField.this.updateColors();

		    // sets the new tool tip
		    JnbTextField.this.setToolTipText(getErrorDescriptions());

		    // The old value passed is the negation of the new one, so the event is never
		    // suppressed as unchanged.
		    JnbTextField.this.firePropertyChange(JnbTextField.PROP_ERROR, !hasErrors, hasErrors);
		}

		/**
		 * This method is invoked by AWT when this <code>JnbTextField</code>
		 * gains the input focus.
		 * 
		 * @param e the focus event
		 */
		public void focusGained(FocusEvent e)
		{

		}

		/**
		 * This is the method of the <code>FocusListener</code> interface.
		 * It gets called if the focus is lost (deactivated) and saves the
		 * values which were inserted in the text field
		 * @param e the focus event
		 */
		public void focusLost(FocusEvent e)
		{
		    // Posts only when focus-loss posting is on and the field can be edited.
		    if (JnbTextField.this.postOnFocusLost && JnbTextField.this.isEditable()
		        && JnbTextField.this.isEnabled())
		    {
		        callUpdateNode();
		    }
		}
		
		private void onTextUpdate()
		{
			// The mandatory state is refreshed on every change, before subclasses are notified.
			updateMandatory();
	        JnbTextField.this.textChanged();
	        
	        // if the focus lost should be used as signal for posting changes to
	        // node, do not update the node now
	        if (!JnbTextField.this.postOnFocusLost ||
	        		!JnbTextField.this.hasFocus())
	        {
	        	callUpdateNode();
	        }
		}

		/**
		 * Implementation of the <code>DocumentListener</code> interface.
		 * Called if the text in document is changed.
		 * @param e the document event
		 */
		public void insertUpdate(DocumentEvent e)
		{
		    // Insert, remove and attribute changes are all treated the same way.
		    onTextUpdate();
		}

		/**
		 * Implementation of the <code>DocumentListener</code> interface.
		 * Called if the text in document is changed.
		 * @param e the document event
		 */
		public void removeUpdate(DocumentEvent e)
		{
			onTextUpdate();
		}

		/**
		 * Implementation of the <code>DocumentListener</code> interface.
		 * Called if the text in document is changed.
		 * @param e the document event
		 */
		public void changedUpdate(DocumentEvent e)
		{
			onTextUpdate();
		}
	}

}

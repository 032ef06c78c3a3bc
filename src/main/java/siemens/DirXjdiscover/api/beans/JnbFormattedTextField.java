package siemens.DirXjdiscover.api.beans;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;

/**
 * A enhanced version of the {@link JFormattedTextField} that can be bound to a {@link Node}.
 * In addition to JnbTextField, this component can also handle format.
 * <p><b>Note</b>: for correct format handle, it is better to define a NodePropertyDescriptor 
 * for the bound node property. 
 * <br>
 * The Jnb features provided by this component are provided by the {@link FormattedTextFieldNodeBoundBeanSupport}
 * class. This support class can be overriden in order to derivate classes to change {@link FormattedTextFieldNodeBoundBeanSupport}
 * behaviour.
 */
public class JnbFormattedTextField extends JFormattedTextField implements NodeBoundBean, NodeEditorBean, DisableWhenNotEditing
{
  /** "mandatory" property */
  public static final String PROP_MANDATORY = "mandatory";
  public static final String PROP_ERROR = "error";

  /**
   * Assigned in the constructor body, after the superclass constructor has already installed a
   * document.
   */
  private FormattedTextFieldNodeBoundBeanSupport nbSupport;
  private boolean  disableWhenNotEditing = true;
  private boolean  postOnFocusLost       = true;
 
  
  /**
   * Constructs an empty {@link JnbFormattedTextField}.
   */
  public JnbFormattedTextField()
  {
    nbSupport = createNodeBoundBeanSupport();
    // Delegates to the overridable getPopupActions so subclasses can change the popup menu.
    addMouseListener(new JnbTextField.PopupMouseListener(this)
    {
      protected ActionGroup getPopupActions()
      {
        return JnbFormattedTextField.this.getPopupActions();
      }
    });
    addFocusListener(nbSupport);
    // The document installed during superclass construction was set up while nbSupport was still
    // null, so the support is registered on it here.
    getDocument().addDocumentListener(nbSupport);
  }
  
  
  public void setDocument(Document doc)
  {
    // Moves the listener from the old document to the new one so edits keep reaching the support.
    // The old document is null on the first call from the superclass constructor.
    if (getDocument() != null)
      getDocument().removeDocumentListener(nbSupport);
    
    doc.addDocumentListener(nbSupport);
    
    super.setDocument(doc);
  }
  
  
  /**
   * Creates an instance of {@link FormattedTextFieldNodeBoundBeanSupport}. This method
   * can be overriden by derived components to create derivded {@link FormattedTextFieldNodeBoundBeanSupport}.
   * @return a {@link FormattedTextFieldNodeBoundBeanSupport} object
   */
  protected FormattedTextFieldNodeBoundBeanSupport createNodeBoundBeanSupport()
  {
    return new FormattedTextFieldNodeBoundBeanSupport();    
  }
  
  
  //-------------------------------------------------------------------------------
  //		NODEBOUNDBEAN PART
  //-------------------------------------------------------------------------------
  
  
  /**
   * Gets the {@link siemens.DirXjdiscover.api.beans.JnbFormattedTextField.FormattedTextFieldNodeBoundBeanSupport}
   * instance. This method can be called by derivated components in order to get the
   * derived {@link siemens.DirXjdiscover.api.beans.JnbFormattedTextField.FormattedTextFieldNodeBoundBeanSupport}
   * @return a {@link siemens.DirXjdiscover.api.beans.JnbFormattedTextField.FormattedTextFieldNodeBoundBeanSupport} object
   */
  protected FormattedTextFieldNodeBoundBeanSupport getNodeBoundBeanSupport()
  {
    return nbSupport;
  }
  
  
  /**
   * {@inheritDoc }
   */
  public void setNodePropertyName(String nodePropName)
  {
    nbSupport.setNodePropertyName(nodePropName);
  }
  

  /**
   * {@inheritDoc }
   */
  public String getNodePropertyName()
  {
    return nbSupport.getNodePropertyName();
  }

  
  /**
   * {@inheritDoc }
   */
  public void setNode(Node node)
  {
    nbSupport.setNode(node);
  }


  /**
   * {@inheritDoc }
   */
  public Node getNode()
  {
    return nbSupport.getNode();
  }

  
  /**
   * {@inheritDoc }
   */
  public void setPropertyDescriptor(NodePropertyDescriptor pd)
  {
    nbSupport.setPropertyDescriptor(pd);
  }
  
  
  /**
   * {@inheritDoc }
   */
  public NodePropertyDescriptor getPropertyDescriptor()
  {
    return nbSupport.getPropertyDescriptor();
  }

  
  /**
   * {@inheritDoc }
   */
  public void setValue(Object value)
  {    
    // Converted through the support so the text uses the same format used when reading it back in
    // getValue.
    String strValue = nbSupport.getValueAsString(value);
    setText(strValue);
  }
  
  
  /**
   * {@inheritDoc }
   */
  public Object getValue()
  {
    String text = getText();
    return nbSupport.getValueAsObject(text);
  }


  /**
   * Called to make the component editable or not editable depending on whether the node is being
   * edited. If <code>disable</code> is true, the text field must not be editable.
   *<br>
   * <b>beaninfo:</b>
   * <br>expert: true
   */
  public void disableForNotEditing(boolean disable)
  {
    // Toggles editability rather than the enabled state; a read-only descriptor keeps the field
    // non-editable.
    setEditable(!disable && !nbSupport.isDescReadOnly());
  }
  
  
  /** 
   * Accessor to the `disable when not editing' property. 
   * @see #setDisableWhenNotEditing
   */
  public boolean getDisableWhenNotEditing()
  {
    return disableWhenNotEditing;
  }


  /**
   * Accesor to the "disableWhenNotEditing" property. Default is <code>true</code>.<br>
   * If <code>edit</code> is <code>true</code>, then the component will be disabled
   * when the node is not in editing mode.<br>
   *<br>
   * <b>beaninfo:</b>
   * <br>expert: true
   *
   * @param  edit is <code>true</code> to disable the component when the node is not in editing
   *   mode.
   */
  public void setDisableWhenNotEditing(boolean edit)
  {
    disableWhenNotEditing = edit;
  }
  
  //-------------------------------------------------------------------------------
  //		CHANGE VALUE PART
  //-------------------------------------------------------------------------------
  
  
  /**
   * Returns whether a node update is performed when the text field loses focus.
   * To prevent a node update when the text field loses focus, set this value to <code>false</code>.
   * @return boolean true if a node update is performed when the text field loses focus.
   * <br>
   * <b>beaninfo:</b>
   * <br>hidden: true
   */
   public boolean isPostOnFocusLost()
   {
     return postOnFocusLost;
   }
   
   
   /**
    * Performs a node update when the text field loses focus.
    * To prevent a node update when the text field loses focus, set this value to <code>false</code>.
    * @param focusLost boolean true to perform a node update when the text field loses focus.
    * <br>
    * <b>beaninfo:</b>
    * <br>hidden: true
    */
   public void setPostOnFocusLost(boolean focusLost)
   {
     postOnFocusLost = focusLost;
   }
  
  //-------------------------------------------------------------------------------
  //		ERROR PART
  //-------------------------------------------------------------------------------
  
  /**
   * Returns true if the JnbFormattedTextField is a mandatory field.
   * A mandatory field is invalid and highlighted if not completed.
   *
   * @return                  <code>true</code> if the JnbFormattedTextField is a mandatory field.
   */
  public boolean isMandatory()
  {
    return nbSupport.isMandatory();
  }


  /**
   * Sets whether the JnbFormattedTextField is a mandatory field.
   * A mandatory field is invalid and highlighted if the user doesn't edit it.
   * Mandatory fields are active only when the node can be edited.
   *<br>
   * <b>beaninfo:</b>
   * <br>bound: true
   * <br>expert: false
   * <br>preferred: true
   *
   * @param mandatory <code>true</code> to make the field mandatory
   */
  public void setMandatory(boolean mandatory)
  {
    // The support's setter returns the previous flag, used to fire the event only on a real
    // change.
    boolean oldMandatory = nbSupport.setMandatory(mandatory);
    if (oldMandatory != mandatory)
      firePropertyChange(PROP_MANDATORY, oldMandatory, mandatory);
  }

  
  /**
   * Returns <code>true</code> if the text field has errors.
   * @return <code>true</code> if the text field has errors
   */  
  public boolean hasErrors()
  {
    return nbSupport.hasErrors();
  }
  
  
  /**
   * Gets the user defined error state for the given error type.
   * @param errorType the error type
   * @return <code>true</code> if the error is set
   */
  public boolean getError(int errorType)
  {
    return nbSupport.getUserDefError(errorType);
  }
  
  
  /**
   * Sets the user defined error state for the given error type.
   * @param errorType the error type
   * @param err <code>true</code> to set the error
   */
  public void setError(int errorType, boolean err)
  {
    nbSupport.setUserDefError(errorType, err);
  }
  

  /**
   * Gets the description of the user defined error of the given type.
   * @param errorType the error type
   * @return the error description
   */
  public String getErrorDescription(int errorType)
  {
    return nbSupport.getUserDefErrorDescription(errorType);
  }
    
  
  /**
   * Sets the description of the user defined error of the given type
   * and updates the tooltip with the error descriptions.
   * @param errorType the error type
   * @param description the error description
   */
  public void setErrorDescription(int errorType, String description)
  {
    nbSupport.setUserDefErrorDescription(errorType, description);
    setToolTipText(nbSupport.getErrorDescriptions());
  }

  //-------------------------------------------------------------------------------
  //		DOCUMENT LISTENER
  //-------------------------------------------------------------------------------  

  /**
   * Called when the text field value is changed.
   */
  protected void textChanged()
  {
    // does nothing
  }


  //-------------------------------------------------------------------------------
  //		JN UI OVERRIDE
  //-------------------------------------------------------------------------------  

  
  
  /**
   * Sets the enabled UI state.
   * It is feasible to disable this component if a drawback forces this component 
   * to be disabled. This can be for example the fact the node can't be edited.
   *<br>
   * <b>beaninfo:</b>
   * <br>expert: true
   */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // The support's emptiness check depends on the enabled and editable states, so mandatory state
    // is refreshed here.
    nbSupport.updateMandatory();
    updateColors();
  }

  
  /** 
   * Sets the edit mode for this field. Uneditable fields use the inactive colors.
   * <p><b>Note:</b> a disabled field can't be edited and a node won't be updated if the user changes 
   * the text.
   *<br>
   * <b>beaninfo:</b>
   * <br>expert: true
   * 
   * @param  edit is True to allow user edition.
   */
  public void setEditable(boolean edit)
  {
    super.setEditable(edit);
    // Guarded for calls made before nbSupport is assigned in the constructor.
    if (nbSupport != null)
      nbSupport.updateMandatory();
    updateColors();
  }

  
  /**
   * Set the text field colors. 
   */
  protected void updateColors()
  {
    Color bg, fg;

     // if the text field is disabled
    if (!isEditable() || !isEnabled())
    {
      bg = UIManager.getColor("TextField.inactiveBackground");
      fg = UIManager.getColor("TextField.inactiveForeground");
      if (bg == null) bg = UIManager.getColor("control");
      if (fg == null) fg = UIManager.getColor("TextField.foreground");
    }
     // if the text field is editable
    else
    {
      // if there are errors
      if ((nbSupport != null) && (nbSupport.hasErrors()))
      {
        bg = UIManager.getColor("TextField.errorBackground");
        fg = UIManager.getColor("TextField.errorForeground");
        if (bg == null)
          bg = NodeBoundBeanSupport.DEFAULT_ERROR_BACKGROUND;
        if (fg == null)
          fg = NodeBoundBeanSupport.DEFAULT_ERROR_FOREGROUND;
      }
      else
      {
        bg = UIManager.getColor("TextField.background");
        fg = UIManager.getColor("TextField.foreground");
      }
    }
    setBackground(bg);
    setForeground(fg);
  }

  
  /**
   * Gets the actions to be used to create the popup menu associated to this JnbFormattedTextField
   * @return an ActionGroup object, default is the JnbTextField popup actions for this field
   */
  protected ActionGroup getPopupActions()
  {
    return JnbTextField.getPopupActions(this);
  }

  
  //-------------------------------------------------------------------------------
  //    NOTIFICATION PART 
  //-------------------------------------------------------------------------------


  public void addNotify()
  {
    super.addNotify();
    nbSupport.setErrorManager(ErrorManager.findErrorManager(this));
  }


  public void removeNotify()
  {
    super.removeNotify();
    nbSupport.setErrorManager(null);
  }

  
  //-------------------------------------------------------------------------------
  //		INNER CLASS
  //-------------------------------------------------------------------------------
  
  /**
   * An inner class derived from {@link NodeBoundBeanSupport} in order to implement 
   * {@link JnbFormattedTextField} specific methods that resolve node binding.
   */
  protected class FormattedTextFieldNodeBoundBeanSupport extends NodeBoundBeanSupport implements FocusListener, DocumentListener
  {
    /**
     * Last text exchanged with the node; lets updateNode skip posting unchanged text.
     */
    private String lastStringValue;
    
    
    /**
     * {@inheritDoc }
     */
    protected void propertyDescriptorChanged(NodePropertyDescriptor pd)
    {
      if (isDescReadOnly())
        JnbFormattedTextField.this.disableForNotEditing(true);
    }
    
    
    /**
     * {@inheritDoc }
     * Returns <code>true</code> if the text field is editable, enabled and empty.
     * If the text field is not editable or disabled, it can't be directly edited
     * by the user so this method returns always false.
     */
    protected boolean isEmpty()
    {
      // A non-editable or disabled field never counts as empty, so it cannot trigger a mandatory
      // error.
      return JnbFormattedTextField.this.isEditable() && JnbFormattedTextField.this.isEnabled()
          && (JnbFormattedTextField.this.getDocument().getLength() <= 0);
    }

    
    /**
     * {@inheritDoc }
     */
    protected void resetComponent()
    {
      JnbFormattedTextField.this.setText(null);
      // Cleared so that the next updateNode always posts, since no text equals null.
      lastStringValue = null;
    }

    
    /**
     * {@inheritDoc }
     */
    protected void updateComponent(Node node, String nodePropName) throws Exception
    {
      Object value = nbSupport.getPropertySingleValue(node, nodePropName);
      String strValue = getValueAsString(value);
      
      JnbFormattedTextField.this.setText(strValue);
      // Recorded after setText, so the text just loaded from the node is not written back
      // unchanged.
      lastStringValue = strValue;
    }

    
    /**
     * {@inheritDoc }
     */
    protected void updateNode(Node node, String nodePropName) throws Exception
    {
      // updates node
      String text = JnbFormattedTextField.this.getText();
      // Example: the node holds "42" and the user retypes "42"; nothing is posted.
      if (text.equals(lastStringValue))
        // node update unnecessary
        return;
      
      // Recorded before conversion and posting, so if posting throws, the same text is not posted
      // again until it changes.
      lastStringValue = text;
      Object value = getValueAsObject(text);    
      
      nbSupport.setPropertySingleValue(node, nodePropName, value);
    }

    
    /**
     * {@inheritDoc }
     */
    protected void errorStateChanged(boolean hasErrors)
    {
      JnbFormattedTextField.this.updateColors();
      JnbFormattedTextField.this.setToolTipText(getErrorDescriptions());
      JnbFormattedTextField.this.firePropertyChange(PROP_ERROR, !hasErrors, hasErrors);
    }

    
    //-------------------------------------------------------------------------------
    //		FOCUS LISTENER
    //-------------------------------------------------------------------------------  
    
    /**
     * Called to handle focus events.
     */
    public void focusGained(FocusEvent e)
    {
      // does nothing
    }
  
  
    /**
     * Called to handle focus events by updating the node if the property `post on focus lost`
     * is set to true.
     * @param e the focus event object
     */
    public void focusLost(FocusEvent e)
    {
      // Only a field the user can actually edit posts its text on focus loss.
      if (postOnFocusLost && JnbFormattedTextField.this.isEditable() && JnbFormattedTextField.this.isEnabled())
        callUpdateNode();
    }
    
    //-------------------------------------------------------------------------------
    //		DOCUMENT	LISTENER
    //-------------------------------------------------------------------------------
    

    /**
     *
     * Called when a text inserted into the text field.
     * @param e the document event object
     */
    public void insertUpdate(DocumentEvent e)
    {
      updateMandatory();
      JnbFormattedTextField.this.textChanged();
      // While focused with postOnFocusLost set, posting waits for focusLost. Otherwise every
      // change posts at once, including setText calls made while the field has no focus.
      if (!postOnFocusLost || !JnbFormattedTextField.this.hasFocus())
        callUpdateNode();
    }
  
  
    /**
     * Called when a text is removed from the text field.
     * @param e the document event object
     */
    public void removeUpdate(DocumentEvent e)
    {
      updateMandatory();
      JnbFormattedTextField.this.textChanged();
      if (!postOnFocusLost || !JnbFormattedTextField.this.hasFocus())
        callUpdateNode();
    }
  
  
    /**
     *
     * Called when a text is changed in the text field.
     * @param e the document event object
     */
    public void changedUpdate(DocumentEvent e)
    {
      updateMandatory();
      JnbFormattedTextField.this.textChanged();
      if (!postOnFocusLost || !JnbFormattedTextField.this.hasFocus())
        callUpdateNode();
    }
  }  
}

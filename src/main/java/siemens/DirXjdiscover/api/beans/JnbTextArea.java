package siemens.DirXjdiscover.api.beans;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;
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
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;

/**
 * Like {@link JTextArea} but usable in the context of nodes. This means, it is a {@link NodeBoundBean}.
 * There is a separate category for mandatory and enhanced visual
 * feedback on layout of the bean in case of error or disabled state.
 *
 */
public class JnbTextArea extends JTextArea implements NodeBoundBean, NodeEditorBean, DisableWhenNotEditing
{
  /**
   * Property Name for Mandatory Fields.
   */
  public static final String PROP_MANDATORY = "mandatory"; //$NON-NLS-1$
  
  /**
   * Property Name for Fields with Errors.
   */
  public static final String PROP_ERROR = "error"; //$NON-NLS-1$

  /** The node bound bean support. */
  private final TextAreaNodeBoundBeanSupport nodeBoundBeanSupport;
  
  /** indicates whether node bound bean shall be disabled for not editing */
  private boolean disableWhenNotEditing = true;
  
  /**
   * indicates whether text is posted on focus lost or stepwise on every change. Default is <code>true</code>.
   */
  private boolean postOnFocusLost = true;
  
  /**
   * indicates whether red marking of mandatory text field is kept, even if the field is not editable.
   * This flag is only used, if {@link #nodeBoundBeanSupport} is bound to a mandatory property.
   */
  private boolean handleMandatoryIfNotEditable = false;
  
  // Constructors
  // =======================================================================

  /**
   * Instantiates a new text area with a null document, null text, null
   * columns, and 0 rows.
   */
  public JnbTextArea()
  {
    // Every constructor delegates to the four-argument one, where the support and all listeners
    // are installed.
    this(null, null, 0, 0);
  }

  /**
   * Instantiates a new text area with the specified document, null text, and
   * 0 rows and columns
   *
   * @param  doc  the document
   */
  public JnbTextArea(Document doc)
  {
    this(doc, null, 0, 0);
  }

  /**
   * Instantiates a new text area with null document, the specified text,
   * columns, and rows value.
   *
   * @param   text   the text to be displayed, or null
   */
  public JnbTextArea(String text)
  {
    this(null, text, 0, 0);
  }

  /**
   * Instantiates a new text area with a null document, null text and the
   * specified number of rows and columns.
   *
   * @param rows the number of rows >= 0
   * @param columns the number of columns >= 0
   * @exception IllegalArgumentException if the rows or columns
   *	arguments are negative.
   */
  public JnbTextArea(int rows, int columns)
  {
    this(null, null, rows, columns);
  }

  /**
   * Instantiates a new text area with the specified text and number of
   * rows and columns
   *
   * @param text   the text to be displayed, or null
   * @param  rows the number of rows >= 0
   * @param  columns the number of columns >= 0
   * @exception IllegalArgumentException if the rows or columns
   *	arguments are negative.
   */
  public JnbTextArea(String text, int rows, int columns)
  {
    this(null, text, rows, columns);
  }

  /**
   * Instantiates a new text area with the specified document, the specified text,
   * and the specified number of rows and columns. All area initializations go through this
   * constructor.
   *
   * @param  doc  the document
   * @param  text the text to be displayed, or null
   * @param  rows the number of rows >= 0
   * @param  columns the number of columns >= 0
   * @exception IllegalArgumentException if the rows or columns
   *	arguments are negative.
   */
  public JnbTextArea(Document doc, String text, int rows, int columns)
  {
    // The superclass constructor installs a document, a default one when doc is null, before the
    // support field below is assigned.
    super(doc, text, rows, columns);
    // Called during construction, so an overriding createNodeBoundBeanSupport() runs before
    // subclass fields are initialized.
    nodeBoundBeanSupport = createNodeBoundBeanSupport();
    // add popup menu mouse listener for several actions:
    addMouseListener(new JnbTextField.PopupMouseListener(this)
    {
      // Routes through this instance so that subclass overrides of getPopupActions() take effect.
      protected ActionGroup getPopupActions()
      {
        return JnbTextArea.this.getPopupActions();
      }
    });
    // let to node bound bean support react on focus lost and on content of editor:
    addFocusListener(nodeBoundBeanSupport);
    // Attaches to the document installed by the superclass constructor. Later replacements are
    // handled in setDocument.
    getDocument().addDocumentListener(nodeBoundBeanSupport);
  }

  /**
   * Associates the editor with a text document.
   * The currently registered factory is used to build a view for
   * the document, which gets displayed by the editor after
   * the revalidation gets executed.
   *
   * @see JTextArea#setDocument(javax.swing.text.Document)
   * @param doc the document to display/edit
   * @beaninfo
   *  description: the document model
   *        bound: true
   *    expert: true
   */
  @Override
  public void setDocument(Document doc)
  {
    // The listener moves from the old document to the new one, so edits in the new document reach
    // the support and the old document stops calling it.
    if (getDocument() != null)
      getDocument().removeDocumentListener(nodeBoundBeanSupport);
    doc.addDocumentListener(nodeBoundBeanSupport);
    super.setDocument(doc);
  }

  /**
   * Detaches the error manager when the text area is removed.
   */
   @Override
  public void removeNotify()
   {
     super.removeNotify();
     // Pairs with addNotify: the manager is looked up again each time the area is added.
     nodeBoundBeanSupport.setErrorManager(null);
   }
  
  /**
   * Overrides {JTextArea.setEditable(boolean)} to do updates of background
   * if the red marking of mandatory fields is set dependent to the editable
   * state.
   *
   * @param b indicates to set field editable (or not).
   */
  @Override
  public void setEditable(boolean b)
  {
    super.setEditable(b);
    // The support is null until the constructor assigns it; this guard lets setEditable run before
    // that.
    if (nodeBoundBeanSupport != null)
    {
      // isEmpty depends on the editable state, so the mandatory check must run again before the
      // colors are computed.
      nodeBoundBeanSupport.updateMandatory();
    }
    updateColors();
  }

  /**
   * Creates the {@link NodeBoundBeanSupport} for this bean.
   * If a special subclass of {@link NodeBoundBeanSupport} should be installed,
   * this means to be overridden.
   *
   * @return  the new instance of {@link NodeBoundBeanSupport}
   */
  protected TextAreaNodeBoundBeanSupport createNodeBoundBeanSupport()
  {
    return new TextAreaNodeBoundBeanSupport();
  }
  
  /**
   * Sets the name of the bound node property.
   * 
   * @param nodePropName name of the bound node property.
   */
  @Override
  public void setNodePropertyName(String nodePropName)
  {
    nodeBoundBeanSupport.setNodePropertyName(nodePropName);
  }

  /**
   * Gets the {@link NodeBoundBeanSupport} for this bean.
   * If a special subclass of {@link NodeBoundBeanSupport} is installed,
   * this is the receiver of this operation.
   *
   * @return  the {@link TextAreaNodeBoundBeanSupport} instance bound to this bean
   */
  protected TextAreaNodeBoundBeanSupport getNodeBoundBeanSupport()
  {
    return nodeBoundBeanSupport;
  }

  /**
   * Gets the name of the bound node property.
   * 
   * @return name of the bound node property.
   */
  @Override
  public String getNodePropertyName()
  {
    return nodeBoundBeanSupport.getNodePropertyName();
  }
  
  /**
   * Switches editing and focusability of this text area off/on.
   *
   * @param disable indicates, if the text area shall be disabled or enabled
   */
  @Override
  public void disableForNotEditing(boolean disable)
  {
    // A read-only descriptor keeps the area non-editable and unfocusable even when disable is
    // false.
    boolean canBeInteractedWith = !disable && !nodeBoundBeanSupport.isDescReadOnly();
    setEditable(canBeInteractedWith);
    // only interactive, if node is editable:
    setFocusable(canBeInteractedWith);
  }

  /**
   * Sets the node bound to this bean.
   * 
   * @param node the node bound to this bean.
   */
  @Override
  public void setNode(Node node)
  {
    nodeBoundBeanSupport.setNode(node);
  }

  /**
   * Queries the flag that indicates whether this node bound bean shall be disabled and to prevent
   * editing, if the node is not editing (i.e. not persistent) currently. If <code>false</code>, the node
   * bound bean is always enabled and the content is just readable.
   * @return the flag that indicates whether this node bound bean shall be disabled and to prevent
   *         editing, if the node is not persistent currently.
   * @see #setDisableWhenNotEditing
   */
  @Override
  public boolean getDisableWhenNotEditing()
  {
    return disableWhenNotEditing;
  }

  /**
   * Gets the node bound to this bean.
   * 
   * @return the node bound to this bean.
   */
  @Override
  public Node getNode()
  {
    return nodeBoundBeanSupport.getNode();
  }

  /**
   * Sets the flag that indicates whether this node bound bean shall be disabled and to prevent
   * editing, if the node is not persistent currently. If <code>false</code>, the node bound bean
   * is always enabled and the content is just readable.
   * @param disableWhenNotEditing set to <code>true</code>, if the node is not persistent currently.
   * @see #getDisableWhenNotEditing
   */
  @Override
  public void setDisableWhenNotEditing(boolean disableWhenNotEditing)
  {
    this.disableWhenNotEditing = disableWhenNotEditing;
  }

  /**
   * Sets the property descriptor and associates the component with it.
   * 
   * @param pd the descriptor of the bound property.
   */
  @Override
  public void setPropertyDescriptor(NodePropertyDescriptor pd)
  {
    nodeBoundBeanSupport.setPropertyDescriptor(pd);
  }

  /**
   * Queries, if the content is posted to the node on focus lost or after every change in the component's content.
   * 
   * @return <code>true</code>, if content is posted to the node on focus lost.
   * @see #setPostOnFocusLost
   */
  public boolean isPostOnFocusLost()
  {
    return postOnFocusLost;
  }
  
  /**
   * Gets the property descriptor of the property bound to this bean.
   * 
   * @return the property descriptor set last or <code>null</code>.
   * @see #setPropertyDescriptor
   */
   @Override
  public NodePropertyDescriptor getPropertyDescriptor()
  {
    return nodeBoundBeanSupport.getPropertyDescriptor();
  }
  
  /**
   * Sets, if the content should be posted to the node on focus lost or after every change in the component's content.
   * 
   * @param postOnFocusLost set to <code>true</code>, if content should be posted to node on focus lost.
   * @see #isPostOnFocusLost
   */
  public void setPostOnFocusLost(boolean postOnFocusLost)
  {
    this.postOnFocusLost = postOnFocusLost;
  }

  /**
   * Sets the value of the component.
   *
   * @param value object representing the value of the component
   * @beaninfo
   *    expert:  true
   */
  @Override
  public void setValue(Object value)
  {
    // A null value leaves the current text unchanged.
    if (value == null)
    {
      return;
    }
    if (value instanceof String)
    {
      String strValue = (String) (value);
      setText(strValue);
    }
    else
    if (nodeBoundBeanSupport.isMultiValue() && (value instanceof String[]))
    {
      String[] strArray = (String[]) value;
      setText(String.join("\n", strArray));
    }
    else
    {
      setText(value.toString());
    }
  }

  /**
   * Returns, whether this text field is used for mandatory fields.
   * If set to <code>true</code>, fields are marked to have a background color red, if this field is empty
   * OR AN ERROR HAS BEEN SET. If the text area contains text and no error is set, the background has the
   * normal color.
   *
   * @return <code>true</code>, if field is handled as mandatory field.
   * @see #setError(int, boolean)
   */
  public boolean isMandatory()
  {
    return nodeBoundBeanSupport.isMandatory();
  }

   /**
   * Returns the current value of the component.
   *
   * @return object representing the value of the component
   */
   @Override
  public Object getValue()
   {
     String str = getText();
     // A multi-valued property splits the text at line breaks, e.g. "a\nb" becomes {"a","b"}. A
     // single element is returned as a plain String, not as an array.
     if (nodeBoundBeanSupport.isMultiValue())
     {
       String[] arr = Utilities.string2array(str, "\n"); //$NON-NLS-1$
       return (arr != null && arr.length == 1) ? arr[0] : arr;
     }
     return str;
   }

   /**
    * Sets this text area to be a mandatory input field.
    * Such a field is marked to have a red background unless it is filled.
    *
    * @param bMandatory boolean indicating to make this text area a mandatory field
    * @see #isMandatory()
    * @beaninfo
    *    expert:  true
    */
   public void setMandatory(boolean bMandatory)
   {
     // The support returns the previous flag, so PROP_MANDATORY fires only on an actual change.
     boolean oldMandatory = nodeBoundBeanSupport.setMandatory(bMandatory);
     if (oldMandatory != bMandatory)
     {
       firePropertyChange(PROP_MANDATORY, oldMandatory, bMandatory);
     }
   }

   /**
    * Queries, whether mandatory input field mode is switched on, even if the text area is disabled.
    * 
    * @return <code>true</code>, if mandatory input field is marked, even if text area is disabled.
    */
   public boolean isHandleMandatoryIfNotEditable()
   {
     return handleMandatoryIfNotEditable;
   }
   
   /**
    * Sets, whether mandatory input field mode is switched on, even if the text area is disabled.
    * The default is <code>false</code>, mandatory input fields are only marked, if editable.
    * 
    * @param handleMandatoryIfNotEditable set to <code>true</code> to mark mandatory input fields even if
    *             text area is disabled.
    */
   public void setHandleMandatoryIfNotEditable(boolean handleMandatoryIfNotEditable)
   {
     this.handleMandatoryIfNotEditable = handleMandatoryIfNotEditable;
     // isEmpty reads this flag, so the mandatory state and colors must be recomputed at once.
     nodeBoundBeanSupport.updateMandatory();
     updateColors();
   }

   /**
    * Checks if there are errors that have been set.
    *
    * @return <code>true</code> if there are errors in this text field
    * @see #setError(int, boolean)
    */
   public boolean hasErrors()
   {
     return nodeBoundBeanSupport.hasErrors();
   }

  /**
   * Retrieves the state of a user defined error (e.g. composed by contents, as long as {@link TextAreaNodeBoundBeanSupport nodeBoundBeanSupport} has no error state.
   *
   * @param errorType user defined error number >= 0  (0 = no error)
   * @return state of the user defined error
   */
  public boolean getError(int errorType)
  {
    return nodeBoundBeanSupport.getUserDefError(errorType);
  }

  /**
   * Sets a user defined error (e.g. composed by contents).
   * Note that manually setting another type than 0 makes the text area red, as long as the type
   * is not cleared (set to 0).
   *
   * @param errorType user defined error number >= 0 (0 = no error)
   * @param err indicator for error found
   * @see #setErrorDescription(int, String)
   * @beaninfo
   *   expert: true
   */
  public void setError(int errorType, boolean err)
  {
    nodeBoundBeanSupport.setUserDefError(errorType, err);
  }
  
  /**
   * Gets the user-defined error description for an error type.
   *
   * @param errorType user defined error number >= 0  (0 = no error)
   * @return user-defined error description for requested error type.
   * @see #setErrorDescription(int, String)
   */
  public String getErrorDescription(int errorType)
  {
    return nodeBoundBeanSupport.getUserDefErrorDescription(errorType);
  }
  
  /**
   * Sets an error description text for a specific error type.
   * This description is used to provide a tooltip for this type.
   *
   * @param errorType user defined error number >= 0  (0 = no error)
   * @param description error description
   * @see ErrorManager
   * @beaninfo
   *   expert: true
   */
  public void setErrorDescription(int errorType, String description)
  {
    nodeBoundBeanSupport.setUserDefErrorDescription(errorType, description);
    // The tooltip is rebuilt from all error descriptions, not only the one just set.
    setToolTipText(nodeBoundBeanSupport.getErrorDescriptions());
  }
   
   /**
    * Sets the enabled state of the text area.
    *
    * @param enabled boolean indicating enabled state of this text area
    * @see javax.swing.text.JTextComponent#setEnabled(boolean)
    */
    @Override
    public void setEnabled(boolean enabled)
    {
      super.setEnabled(enabled);
      // The mandatory state depends on the enabled state through isEmpty, so it is refreshed
      // before the colors.
      nodeBoundBeanSupport.updateMandatory();
      updateColors();
    }

   /**
    * Attaches the error manager found for this text area when it is added to a container.
    */
    @Override
   public void addNotify()
   {
     super.addNotify();
     // Looked up each time the area is added, so a re-added area uses the manager found at that
     // point.
     nodeBoundBeanSupport.setErrorManager(ErrorManager.findErrorManager(this));
   }

   /**
    * Updates the background and foreground colors.
    */
    private void updateColors()
    {
      // Also called from setEditable, which may run before the support is assigned.
      boolean hasErrors = (nodeBoundBeanSupport != null) && nodeBoundBeanSupport.hasErrors();
      // The disabled look wins over the error look, unless errors are present and
      // handleMandatoryIfNotEditable is set.
      boolean showDisabled = (! (isEditable() && isEnabled()));
      if (hasErrors && handleMandatoryIfNotEditable)
        showDisabled = false;
      
      Color bg = UIManager.getColor("TextArea.background"); //$NON-NLS-1$
      Color fg = UIManager.getColor("TextArea.foreground"); //$NON-NLS-1$
      if (showDisabled)
      {
        bg = UIManager.getColor("TextArea.inactiveBackground"); //$NON-NLS-1$
        fg = UIManager.getColor("TextArea.inactiveForeground"); //$NON-NLS-1$
        // Not every look and feel defines the inactive keys, so "control" and the normal
        // foreground serve as fallbacks.
        if (null == bg) bg = UIManager.getColor("control"); //$NON-NLS-1$
        if (null == fg) fg = UIManager.getColor("TextArea.foreground"); //$NON-NLS-1$
      } 
      else if (hasErrors)
      {
        bg = UIManager.getColor("TextArea.errorBackground"); //$NON-NLS-1$
        fg = UIManager.getColor("TextArea.errorForeground"); //$NON-NLS-1$
        // Falls back to the support's default error colors when the look and feel has none.
        if (null == bg) bg = NodeBoundBeanSupport.DEFAULT_ERROR_BACKGROUND;
        if (null == fg) fg = NodeBoundBeanSupport.DEFAULT_ERROR_FOREGROUND;
      }
      setBackground(bg);
      setForeground(fg);
    }
 
   // Node Bean Support Stuff
   // =======================================================================
   
   /**
    * Hook method for subclasses and specialized editors that support to be called, when
    * the text in the text area has changed. By default, the method is empty, i.e. it does nothing.
    */
   protected void textChanged()
   {
   }
   
   /**
    * Gets the popup menu actions enabled for this text field. It delivers the result of
    * {@link JnbTextField#getPopupActions(JTextComponent)} immediately.
    *
    * @return action group for all operations enabled in the popup menu opened on a right button event
    */
   protected ActionGroup getPopupActions()
   {
     return JnbTextField.getPopupActions(this);
   }

   /**
   * NodeBoundBeanSupport implementation for the JnbTextArea
   */
  protected class TextAreaNodeBoundBeanSupport extends NodeBoundBeanSupport implements FocusListener, DocumentListener
  {

    /**
     * Called, if the property descriptor of the bound property is changed.
     * This {@link JnbTextArea} reacts just on a change of its editable state.
     * The default sets this text area disabled, if the property is read-only.
     *
     * @param pd the new property descriptor being used (may be <code>null</code>)
     */
    @Override
    protected void propertyDescriptorChanged(NodePropertyDescriptor pd)
    {
      if (isDescReadOnly())
      {
        JnbTextArea.this.disableForNotEditing(true);
      }
   }

    /**
     * Calculates, whether the component counts as empty, i.e. it has no text and is editable and
     * enabled or marks mandatory fields even if not editable.
     */
    @Override
    protected boolean isEmpty()
    {
      // An area that is not editable or not enabled never counts as empty unless
      // handleMandatoryIfNotEditable is set, so a read-only area gets no mandatory mark.
      return ((JnbTextArea.this.isEditable() && JnbTextArea.this.isEnabled() || handleMandatoryIfNotEditable)
              && (JnbTextArea.this.getDocument().getLength() <= 0));
    }
    
    /**
     * Resets the content of the component.
     */
    @Override
    protected void resetComponent()
    {
      JnbTextArea.this.setText("");
    }

    /**
     * updates the component with the bound node property of the node.
     */
    @Override
    protected void updateComponent(Node node, String nodePropName) throws Exception
    {
      Object value = node.getProperty(nodePropName);
      // Goes through setValue, so a null property leaves the old text in place.
      JnbTextArea.this.setValue(value);
    }

    /**
     * updates the bound node property of the node with the component's content.
     */
    @Override
    protected void updateNode(Node node, String nodePropName) throws Exception
    {
       Object value = JnbTextArea.this.getValue();
       node.setProperty(nodePropName, value);
    }

    /**
     * Overrides <code>NodeBoundBeanSupport.errorStateChanged</code>
     * to react on changes in the error state.
     * @param hasErrors indicator for errors present/not present
     */
    @Override
    protected void errorStateChanged(boolean hasErrors)
    {
      JnbTextArea.this.updateColors();  // Update colors, there may be errors from other sources!
      JnbTextArea.this.setToolTipText(getErrorDescriptions());
      // The old value is passed as the negation of the new one, so listeners always see a change
      // whenever this hook is called.
      JnbTextArea.this.firePropertyChange(PROP_ERROR, ! hasErrors, hasErrors);
    }

    // implements <code>FocusListener</code>
    public void focusGained(FocusEvent e)
    {}

    // implements <code>FocusListener</code> for posting the content of the editor
    public void focusLost(FocusEvent e)
    {
      // Text in a read-only or disabled area is never posted on focus loss.
      if (postOnFocusLost && JnbTextArea.this.isEditable() && JnbTextArea.this.isEnabled())
      	callUpdateNode();
    }
    
    // interface members of DocumentListener
    public void insertUpdate(DocumentEvent e)
    {
      updateDocument();
    }
    public void removeUpdate(DocumentEvent e)
    {
      updateDocument();
    }
    public void changedUpdate(DocumentEvent e)
    {
      updateDocument();
    }
    
    /**
     * Runs on every document change: refreshes the mandatory state, calls the textChanged hook,
     * then decides whether to post.
     */
    private void updateDocument()
    {
      // Has the mandatory status changed?
      updateMandatory();
      // signal, text has changed:
      JnbTextArea.this.textChanged();
      // Changes made while the area has no focus, such as setValue from updateComponent, would
      // never reach focusLost, so they are posted right away.
      if (!postOnFocusLost || ! JnbTextArea.this.hasFocus())
        callUpdateNode();
    }
   
  }  // End of inner class TextAreaNodeBoundBeanSupport


}

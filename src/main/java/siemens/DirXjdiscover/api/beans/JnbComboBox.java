package siemens.DirXjdiscover.api.beans;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.JxComboBox;

/**
 * A enhanced version of the {@link javax.swing.JComboBox} that can be bound to a {@link Node}.
 * This version can be marked as mandatory (no object selected is an error). 
 * 
 * Can also automatically set its items from the tags of the property descriptor.
 */
public class JnbComboBox extends JxComboBox implements NodeBoundBean, NodeEditorBean, DisableWhenNotEditing
{
  /** "mandatory" property */
  public static final String PROP_MANDATORY = "mandatory";
  public static final String PROP_ERROR = "error";
  
  /**
   * Created in init() after the superclass constructor returns. Code reached from JComboBox
   * constructors therefore sees null here, which is why some methods check for it.
   */
  private ComboBoxNodeBoundBeanSupport nbSupport;
  private boolean  disableWhenNotEditing = true;
  private boolean  useTags = false;
  /**
   * Value inserted at index 0 to show a current value that is not among the model items. Null when
   * there is no such item. While non-null, it is an element of the current model.
   */
  private Object   extraItem;
  
  /**
   * Constructs an empty {@link JnbComboBox}.
   */
  public JnbComboBox()
  {
    // Registers the support as item listener, so every selection change is pushed to the bound
    // node.
    init();
  }
  
  /**
   * Creates a {@link JnbComboBox} that takes it's items from an existing ComboBoxModel.
   *
   * @param aModel  The ComboBoxModel that provides the displayed list of items
   */
  public JnbComboBox(ComboBoxModel aModel)
  {
    super(aModel);
    init();
  }


  /**
   * Creates a {@link JnbComboBox} that contains the elements in the specified array.
   * By default the first item in the array (and therefore the data model) becomes 
   * selected.
   *
   * @param items  An array of objects to insert into the combo box
   */
  public JnbComboBox(Object[] items)
  {
    super(items);
    init();
  }


  /**
   * Creates a {@link JnbComboBox} that contains the elements in the
   * specified Vector.  By default the first item in the vector
   * (and therefore the data model) becomes selected.
   *
   * @param vector  An array of objects to insert into the combo box
   */
  public JnbComboBox(Vector vector)
  {
    super(vector);
    init();
  }
  
  /**
   * Initializes the combo box.
   */
  private void init()
  {
    // Obtained through the overridable factory, so subclasses can plug in a derived support class.
    nbSupport = createNodeBoundBeanSupport();
    addItemListener(nbSupport);
  }


  /**
   * Sets the data model that the <code>JComboBox</code> uses to obtain
   * the list of items.
   * <b>Warning:</b> this removes the extra item that is
   * normally displayed to display the current value.
   *<br>
   * <b>beaninfo:</b>
   * <br>expert: true
   *
   * @param aModel the <code>ComboBoxModel</code> that provides the
   *		displayed list of items
   */
  public void setModel(ComboBoxModel aModel) 
  {
    // removes the current extra item 
    // to support super.setModel() that save the currently 
    // selected value
    extraItem = null;
    
    // JComboBox constructors call setModel before init() has run, so nbSupport can still be null
    // on the next line.
    super.setModel(aModel);
    
    if (nbSupport != null)
      nbSupport.updateMandatory();
  }


  /**
   * Sets whether or not this combo box is editable.
   *<br>
   * <b>beaninfo:</b>
   * <br>bound: true
   * <br>preferred: true
   * <br>description: If true, the combo box text field is editable.
   *
   * @param aFlag a boolean value, where true indicates that
   * 		the combo box field is editable
   */
  public void setEditable(boolean aFlag)
  {
    // set the edit mode and the background and foreground colors
    super.setEditable(aFlag);
    // The support's mandatory flag depends on editability, so it is recomputed before colors are
    // chosen from the error state.
    updateNbMandatory();
    updateColors();
  }


  /**
   * {@inheritDoc }
   * Additionnaly, this method removes the additional value in the 
   * combo box that is sometimes added to display a value outside the
   * list of available values
   */
  public void setSelectedIndex(int anIndex)
  {
    super.setSelectedIndex(anIndex);
    // The extra item survives only if it is still the selected item after the index change.
    removeExtraItem();
  }
  
  /**
   * Sets the enabled state of the combo box
   *<br>
   * <b>beaninfo:</b>
   * <br>expert: true
   * 
   */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // The support's emptiness check depends on the enabled state, so mandatory state is refreshed
    // on every enable change.
    nbSupport.updateMandatory();
    updateColors();
  }

  
  /**
   * Creates an instance of {@link NodeBoundBeanSupport}. This method
   * can be overriden by derived components to create derivded {@link NodeBoundBeanSupport}.
   * @return a {@link ComboBoxNodeBoundBeanSupport} object
   */
  protected ComboBoxNodeBoundBeanSupport createNodeBoundBeanSupport()
  {
    // Called from init() during construction, so an override must not rely on subclass fields
    // being initialized.
    return new ComboBoxNodeBoundBeanSupport();    
  }
  
  
  //-------------------------------------------------------------------------------
  //		NODEBOUNDBEAN PART
  //-------------------------------------------------------------------------------
  
  /**
   * {@inheritDoc }
   */
  public void setNodePropertyName(String nodePropName)
  {
    getNodeBoundBeanSupport().setNodePropertyName(nodePropName);
  }
  
  
  /**
   * Gets the {@link ComboBoxNodeBoundBeanSupport} instance used by this combo box.
   * @return a {@link ComboBoxNodeBoundBeanSupport} object
   */
  protected ComboBoxNodeBoundBeanSupport getNodeBoundBeanSupport()
  {
    return nbSupport;
  }
  
  
  /**
   * Removes the extra item inserted in the combo box.
   */
  private void removeExtraItem()
  {
    // An extra item that is still selected is kept, otherwise the displayed value would vanish
    // from the list.
    if (extraItem != null && !extraItem.equals(getSelectedItem()))
    {
      removeItem(extraItem);
      extraItem = null;
    }     
  }
  
  
  /**
   * {@inheritDoc }
   */
  public String getNodePropertyName()
  {
    return getNodeBoundBeanSupport().getNodePropertyName();  
  }


  /**
   * Called to disable or enabled the component is the node has no enabling/disabling property or 
   * if it has one. If <code>disable</code> is true, the combo box must be disabled.
   *<br>
   * <b>beaninfo:</b>
   * <br>expert: true
   */
  public void disableForNotEditing(boolean disable)
  {
    // A read-only descriptor keeps the box disabled even when the node is being edited.
    setEnabled(!disable && !nbSupport.isDescReadOnly());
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
   * {@inheritDoc }
   */
  public void setNode(Node node)
  {
    getNodeBoundBeanSupport().setNode(node);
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
  

  /**
   * {@inheritDoc }
   */
  public void setMandatory(boolean mandatory)
  {
    // Read before the superclass changes it, so the property change fires only on a real
    // transition.
    boolean oldMandatory = isMandatory();

    // sets the mandatory flag
    super.setMandatory(mandatory);
    
    // updates NodeBoundBeanSupport mandatory flag
    updateNbMandatory();
    updateColors();
    
    if (oldMandatory != mandatory)
      firePropertyChange(PROP_MANDATORY, oldMandatory, mandatory);
  }

  
  /**
   * {@inheritDoc }
   */
  public Node getNode()
  {
    return getNodeBoundBeanSupport().getNode();
  }

  
  /**
   * {@inheritDoc }
   */  
  public boolean hasErrors()
  {
    return nbSupport.hasErrors();
  }


  /** Update the NodeBoundBeanSupport mandatory flag */
  private void updateNbMandatory()
  {
    if (nbSupport == null)
      return;
    
    // NodeBoundBeanSupport is in "mandatory" mandatory mode if the 
    // combobox is mandatory and if it is not editable
    // ie: that the user can't enter it's value
    boolean nbMandatory = !isEditable() && isMandatory();
    // Example: mandatory and editable gives false, so a typed value is not checked as a required
    // selection. The comparison avoids redundant calls into the support.
    if (nbSupport.isMandatory() != nbMandatory)
      nbSupport.setMandatory(nbMandatory);
  }
    
  
  /**
   * {@inheritDoc }
   */
  public void setPropertyDescriptor(NodePropertyDescriptor pd)
  {
    nbSupport.setPropertyDescriptor(pd);
  }
  
  
  /**
   * Accesor to the "useTags" property. Default is <code>false</code>.<br>
   * If set to <code>true</code> then the combo box items will be set automaticaly
   * from the tags of the property descriptor.<br>
   *<br>
   * <b>beaninfo:</b>
   * <br>expert: true
   *
   * @return <code>true</code> if the combo box items are taken from the property descriptor tags.
   */
  public boolean getUseTags()
  {
    return useTags;
  }

  
  /**
   * Accesor to the "useTags" property. Default is <code>false</code>.<br>
   * If set to <code>true</code> then the combo box items will be set automaticaly
   * from the tags of the property descriptor.<br>
   *<br>
   * <b>beaninfo:</b>
   * <br>expert: true
   *
   * @param  useTags is <code>true</code> to take the combo box items from the property
   *   descriptor tags.
   */
  public void setUseTags(boolean useTags)
  {
    this.useTags = useTags;
  }
  
  
  /**
   * {@inheritDoc }
   */
  public NodePropertyDescriptor getPropertyDescriptor()
  {
    return nbSupport.getPropertyDescriptor();
  }

  
  /**
   * Gets the index of an object in the combo box model.
   * @param anObject the object to look for, may be null
   * @return the index of the object, or -1 if it is not in the model
   */
  public int getIndexOf(Object anObject)
  {
    ComboBoxModel model = getModel();
    int size = model.getSize();
    
    // Non-null values are matched with equals; null is matched separately to avoid calling equals
    // on null.
    if (anObject != null)
    {
      for (int i = 0; i < size; i++)
        if (anObject.equals(model.getElementAt(i)))
          return i;
    }
    else
    {
      for (int i = 0; i < size; i++)
        if (model.getElementAt(i) == null)
          return i;
    }
    
    return -1;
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
   * {@inheritDoc }
   */
  public void setValue(Object value)
  {
    // A non-editable JComboBox ignores setSelectedItem for a non-null object that is not in its
    // list. Such a value must therefore be inserted as an item first.
    if (!isEditable())
    {
      // the combo box is not editable so we have to choose the current value
      // if the value does not belong to the possible values, we have to insert
      // an extra value
      
      int index = getIndexOf(value);
      // Only one extra item exists at a time: a previous one is removed before the new value is
      // considered.
      if (index < 0)
      {
        // if previously an extra value was added, then replace it with the new value
        if (extraItem != null)
        {
          removeItem(extraItem);
          extraItem = null;
        }
        
        // creates a new extra item
        if (value != null)
        {
          // Inserting at index 0 shifts every other item's index by one while the extra item is
          // present. A null value is never inserted.
          insertItemAt(value, 0);
          extraItem = value;
        }
      }
    }
    
    // selects the value
    setSelectedItem(value);
    
    // if after the selection it appears that the selected item is not the extra item
    // then it is not necessary to keep the extra item
    removeExtraItem();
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
  //		ERROR
  //-------------------------------------------------------------------------------
  
  /**
   * Updates the component colors foreground and background depending on the 
   * enabled state and the error state.
   */
  protected void updateColors()
  {
    // if the combo box is disabled
    if (!isEnabled())
    {
      // Disabled colors take precedence over error colors, so a disabled box is never shown in
      // error colors.
      setBackground(getDisabledBackground());
      setForeground(getDisabledForeground());
    }
    // if the combo box is enabled
    else
    {      
      // if there are errors
      if ((nbSupport != null) && (nbSupport.hasErrors()))
      {
        setBackground(getErrorBackground());
        setForeground(getErrorForeground());
        // Returns so the default colors below do not overwrite the error colors.
        return;
      }
      
      setBackground(getDefaultBackground());
      setForeground(getDefaultForeground());
    }
  }


  //-------------------------------------------------------------------------------
  //		VALUE METHODS
  //-------------------------------------------------------------------------------
  
  
  /**
   * Accessor to the selected value.
   * @return if the combo box is editable, then returns the text of the
   *         combo box from its text editor component, otherwise
   *         returns the selected item from it's list.
   */
  public Object getValue()
  {
    if (isEditable())
    {
      // Text is read only when the editor component is a JnbTextField; any other editor yields
      // null.
      Component cp = this.getEditor().getEditorComponent();
      String s = (cp instanceof JnbTextField) ?
          ((JnbTextField) cp).getText() : null;
          // Empty text is reported as null, so an empty editable box counts as having no value.
          return ((s != null) && !s.isEmpty()) ? s : null;
    }
    else
      return getSelectedItem();
  }


  //-------------------------------------------------------------------------------
  //		COLOR
  //-------------------------------------------------------------------------------
  
  /**
   * Gets the default foreground color.
   * @return the default foreground color.
   */
  protected Color getDefaultForeground() 
  {
    return UIManager.getColor("ComboBox.foreground");    
  }
  

  /**
   * Gets the default background color.
   * @return the default background color.
   */
  protected Color getDefaultBackground() 
  {
    return UIManager.getColor("ComboBox.background");    
  }
  

  /**
   * Gets the disable foreground color.
   * @return the disable foreground color.
   */
  protected Color getDisabledForeground() 
  {
    // Falls back to the normal foreground when the look and feel defines no inactive color.
    Color c = UIManager.getColor("ComboBox.inactiveForeground");    
    if (c == null)
      c = UIManager.getColor("ComboBox.foreground");
    return c;
  }
  

  /**
   * Gets the disable background color.
   * @return the disable background color.
   */
  protected Color getDisabledBackground() 
  {
    Color c = UIManager.getColor("ComboBox.inactiveBackground");
    if (c == null)
      c = UIManager.getColor("control");
    return c;
  }
  

  /**
   * Gets the error foreground color.
   * @return the error foreground color.
   */
  protected Color getErrorForeground() 
  {
    Color c = UIManager.getColor("ComboBox.errorForeground");
    if (c == null)
      c = NodeBoundBeanSupport.DEFAULT_ERROR_FOREGROUND;
    return c;
  }
  

  /**
   * Gets the error background color.
   * @return the error background color.
   */
  protected Color getErrorBackground() 
  {
    Color c = UIManager.getColor("ComboBox.errorBackground");
    if (c == null)
      c = NodeBoundBeanSupport.DEFAULT_ERROR_BACKGROUND;
    return c;
  }
  
  
  //-------------------------------------------------------------------------------
  //    NOTIFICATION PART 
  //-------------------------------------------------------------------------------


  public void addNotify()
  {
    super.addNotify();
    // The error manager is looked up from the component hierarchy, which exists only once the box
    // is added; it is dropped again on removal.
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
   * {@link JnbComboBox} specific methods that resolve node binding.
   */
  protected class ComboBoxNodeBoundBeanSupport extends NodeBoundBeanSupport implements ItemListener
  {    
    /**
     * {@inheritDoc }
     */
    protected void propertyDescriptorChanged(NodePropertyDescriptor pd)
    {
      // A read-only descriptor disables the box as soon as it is set.
      if (isDescReadOnly())
        JnbComboBox.this.disableForNotEditing(true);

      // The current value is read before the model is replaced, because setModel drops the items
      // and the extra item.
      if (useTags)
      {
        // keeps selected value and removes extra item that may have been 
        // created to display the last value
        Object value = JnbComboBox.this.getValue();
        
        // gets descriptor tags and build a new combo box model
        DefaultComboBoxModel model = null;
        if (pd != null)
        {
          String[] tags = pd.getTags();
          // A descriptor without tags, or no descriptor at all, produces an empty model.
          if (tags != null)
            model = new DefaultComboBoxModel(tags);
        }
        if (model == null)
          model = new DefaultComboBoxModel();
        
        // After the model swap, setValue re-adds the old value as an extra item when it is not
        // among the tags.
        JnbComboBox.this.setModel(model);
        
        // restores selected value
        JnbComboBox.this.setValue(value);
      }
    }
    
    
    /**
     * {@inheritDoc }
     * Returns <code>true</code> if the combo box is enabled and has no value.
     */
    protected boolean isEmpty()
    {
      // A disabled box never counts as empty, so a disabled mandatory box is not flagged.
      return JnbComboBox.this.isEnabled() && (JnbComboBox.this.getValue() == null);
    }

    
    /**
     * {@inheritDoc }
     */
    protected void resetComponent()
    {
      // Setting null clears the selection and removes any extra item.
      JnbComboBox.this.setValue(null);
    }

    
    /**
     * {@inheritDoc }
     */
    protected void updateComponent(Node node, String nodePropName) throws Exception
    {
      Object value = nbSupport.getPropertySingleValue(node, nodePropName);
      
      JnbComboBox.this.setValue(value);
    }

    
    /**
     * {@inheritDoc }
     */
    protected void updateNode(Node node, String nodePropName) throws Exception
    {
      // updates node
      Object value = JnbComboBox.this.getValue();
      
      nbSupport.setPropertySingleValue(node, nodePropName, value);
    }

    
    /**
     * {@inheritDoc }
     */
    protected void errorStateChanged(boolean hasErrors)
    {
      JnbComboBox.this.updateColors();
      JnbComboBox.this.setToolTipText(getErrorDescriptions());
      // The previous error state is taken to be the opposite of the new one.
      JnbComboBox.this.firePropertyChange(PROP_ERROR, !hasErrors, hasErrors);
    }


    /**
     * Called to handle item selection events.
     */
    public void itemStateChanged(ItemEvent e)
    {
      // Mandatory state is refreshed before the node update, so the new selection is judged before
      // it is posted.
      updateMandatory();
      callUpdateNode();
    }
  }
}

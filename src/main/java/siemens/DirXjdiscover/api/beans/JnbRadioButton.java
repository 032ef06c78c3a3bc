package siemens.DirXjdiscover.api.beans;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.JxRadioButton;
import siemens.DirXjdiscover.api.util.Utilities;

/**
 * Like {@link JxRadioButton} but binds itself to a property of a node or some property value.
 * This bean can be inserted to a button group, if it is used not to bind to a property of the
 * node, but just to bind to some property value to
 * set some property. In this case the group must have one of the JnBean members bound. As soon as a new
 * {@link Node} is set, this member is able to retrieve the actual property value from this node.
 * This will "change" the selected state of this member, if the property value differs from the specified
 * property value. Additionally, if there is no member that may be select with the new property value,
 * the default member will be selected instead and this default member will update the node.
 *
 */
public class JnbRadioButton extends JxRadioButton implements NodeBoundBean, DisableWhenNotEditing
{
  /** The node bound bean support. */
  private RadioButtonNodeBoundBeanSupport nbSupport;

  /** indicates whether node bound bean shall be disabled for not editing */
  private boolean disableWhenNotEditing = true;
  
  /** the value to assume when the node's property has this value. */
  private Object nodePropertyValue;
  /** indicates, if the {@link #nodePropertyValue} comparison is case-insensitive. */
  private boolean nodePropertyIgnoreCase = true;
  /** Only used, if the button group of this radio button is non-<code>null</code>.
   * Indicates, if this radio button is the default button of the group, i.e. it is selected, if no other
   * button of the group may be selected according to the current node value.
   */
  private boolean nodePropertyIsDefault = false;

  /**
   * Instantiates a blank radio button with no text or icon assigned and without a
   * specified selection state.
   */
  public JnbRadioButton()
  {
  	// Delegates to the three-argument constructor so that init() runs exactly once.
  	this(null, null, false);
  }

  /**
   * Instantiates a radio button where properties are taken from the action.
   * These properties are for example listed in {@link ActionKeys}.
   *
   * @param a  the action
   */
  public JnbRadioButton(Action a)
  {
    // Cannot delegate to this(...) because the action must reach the superclass constructor, so
    // init() is called separately.
    super(a);
    init();
  }

  /**
   * Instantiates a radio button with an image, but no text, and without a selection specified.
   *
   * @param icon  the image to display on the button
   */
  public JnbRadioButton(Icon icon)
  {
  	this(null, icon, false);
  }

  /**
   * Instantiates a radio button with an image and a specified selection state, but no text.
   *
   * @param icon      the image to display on the button
   * @param selected  if true, the button is initially selected;
   *                  otherwise, the button is initially unselected
   */
  public JnbRadioButton(Icon icon, boolean selected)
  {
  	this(null, icon, selected);
  }

  /**
   * Instantiates a radio button with text, but no image and no specified selection.
   *
   * @param text  the text of the button
   */
  public JnbRadioButton(String text)
  {
  	this(text, null, false);
  }

  /**
   * Instantiates a radio button with text and a specified selection state, but no image.
   *
   * @param text  the text of the button
   * @param selected  if true, the button is initially selected;
   *                  otherwise, the button is initially unselected
   */
  public JnbRadioButton(String text, boolean selected)
  {
  	this(text, null, selected);
  }

  /**
   * Instantiates a radio button that has the specified text and image
   * and that is not selected.
   *
   * @param text  the text of the button
   * @param icon  the image that the button should display
   */
  public JnbRadioButton(String text, Icon icon)
  {
  	this(text, icon, false);
  }

  /**
   * Instantiates a radio button with the specified text, image, and
   * selection state.
   *
   * @param text      the text of the button
   * @param icon      the image that the button should display
   * @param selected  if true, the button is initially selected;
   *                  otherwise, the button is initially unselected
   */
  public JnbRadioButton(String text, Icon icon, boolean selected)
  {
    super(text, icon, selected);
    init();
  }
  
  /**
   * Initializes internal data/listeners after construction.
   */
  private void init()
  {
    // Runs during construction, so an overriding createNodeBoundBeanSupport() executes before
    // subclass fields are initialized.
    nbSupport = createNodeBoundBeanSupport();
    // The support writes to the node only from itemStateChanged, so every selection, including
    // programmatic ones, reaches the node through this listener.
    addItemListener(nbSupport);
  }

  /**
   * Creates the {@link NodeBoundBeanSupport} for this bean.
   * If a special subclass of {@link NodeBoundBeanSupport} should be installed,
   * this means to be overridden.
   *
   * @return  the new instance of {@link NodeBoundBeanSupport}
   */
  protected RadioButtonNodeBoundBeanSupport createNodeBoundBeanSupport()
  {
    // Override hook; called once from init() while the bean is still being constructed.
    return new RadioButtonNodeBoundBeanSupport();
  }
  
  /**
   * Gets the {@link NodeBoundBeanSupport} for this bean.
   * If a special subclass of {@link NodeBoundBeanSupport} is installed,
   * this is the receiver of this operation.
   *
   * @return  the {@link RadioButtonNodeBoundBeanSupport} instance bound to this bean
   */
  protected RadioButtonNodeBoundBeanSupport getNodeBoundBeanSupport()
  {
    return nbSupport;
  }

  /**
   * Sets the name of the bound node property.
   * 
   * @param nodePropName name of the bound node property.
   */
  public void setNodePropertyName(String nodePropName)
  {
    getNodeBoundBeanSupport().setNodePropertyName(nodePropName);
  }

  /**
   * Gets the name of the bound node property.
   * 
   * @return name of the bound node property.
   */
  public String getNodePropertyName()
  {
    return getNodeBoundBeanSupport().getNodePropertyName();
  }

  /**
   * Sets the node bound to this bean.
   * 
   * @param node the node bound to this bean.
   */
  @Override
  public void setNode(Node node)
  {
    getNodeBoundBeanSupport().setNode(node);
  }

  /**
   * Gets the node bound to this bean.
   * 
   * @return the node bound to this bean.
   */
  @Override
  public Node getNode()
  {
    return getNodeBoundBeanSupport().getNode();
  }
  
  /** Enables or disables this radio button; it stays disabled, if the bound property is read-only.
   * @param disable indicates, if the component shall be disabled
   */
  @Override
  public void disableForNotEditing(boolean disable)
  {
    // A read-only descriptor keeps the button disabled even when disable is false.
    setEnabled(! disable && ! nbSupport.isDescReadOnly());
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
  
  public Object getNodePropertyValue()
  {
    return nodePropertyValue;
  }
  
  public void setNodePropertyValue(Object nodePropertyValue)
  {
    this.nodePropertyValue = nodePropertyValue;
  }

  public String getNodePropertyValueStr()
  {
    // Throws ClassCastException if a non-String value was set through setNodePropertyValue.
    return (String) nodePropertyValue;
  }
  
  public void setNodePropertyValueStr(String nodePropertyValue)
  {
    this.nodePropertyValue = nodePropertyValue;
  }

  public boolean getNodePropertyIgnoreCase()
  {
    return nodePropertyIgnoreCase;
  }
  
  public void setNodePropertyIgnoreCase(boolean nodePropertyIgnoreCase)
  {
    this.nodePropertyIgnoreCase = nodePropertyIgnoreCase;
  }
  
  public boolean getNodePropertyIsDefault()
  {
    return nodePropertyIsDefault;
  }
  
  public void setNodePropertyIsDefault(boolean nodePropertyIsDefault)
  {
    this.nodePropertyIsDefault = nodePropertyIsDefault;
  }

  /**
   * Decides whether a node value matches this button's value. The case-insensitive compare applies
   * only when both sides are Strings, e.g. "Yes" matches "YES" while the flag is true; any other
   * pair goes through Utilities.safeEquals.
   */
  private boolean shouldSelect(Object value)
  {
    if (nodePropertyIgnoreCase && (nodePropertyValue instanceof String) && (value instanceof String))
      return ((String) nodePropertyValue).equalsIgnoreCase((String) value);
    return Utilities.safeEquals(nodePropertyValue, value);
  }

  /**
   * Node bound bean support for {@link JnbRadioButton}.
   */
  protected class RadioButtonNodeBoundBeanSupport extends NodeBoundBeanSupport implements ItemListener
  {
    /**
     * Called, if the property descriptor of the bound property is changed.
     * This {@link JnbRadioButton} reacts just on a change of its editable state.
     * The default sets this radio button disabled, if the property is read-only.
     *
     * @param pd the new property descriptor being used (may be <code>null</code>)
     */
    protected void propertyDescriptorChanged(NodePropertyDescriptor pd)
    {
      // This hook only ever disables; enabling again goes through disableForNotEditing(false).
      if (isDescReadOnly())
      {
        JnbRadioButton.this.disableForNotEditing(true);
      }
    }
    
    /**
     * Resets the content of the component.
     */
    @Override
    protected void resetComponent()
    {
      JnbRadioButton.this.setSelected(false);
    }

    /**
     * Selects this button if the node value matches its own value. A default button that does not
     * match is selected anyway when no other JnbRadioButton in its group matches.
     */
    @Override
    protected void updateComponent(Node node, String nodePropName) throws Exception
    {
      // A button with no value that is not the default never follows the node; its selection is
      // left as it is.
      if (JnbRadioButton.this.nodePropertyValue != null || JnbRadioButton.this.nodePropertyIsDefault)
      {
        Object nodeValue = node.getProperty(nodePropName);
        // Selecting fires an item event, and itemStateChanged then posts this button's value back
        // to the node.
        JnbRadioButton.this.setSelected(JnbRadioButton.this.shouldSelect(nodeValue));
        if (JnbRadioButton.this.nodePropertyIsDefault && ! JnbRadioButton.this.isSelected())
        {
          // The model must be a DefaultButtonModel, because the group is read from it.
          ButtonGroup group = ((DefaultButtonModel) JnbRadioButton.this.getModel()).getGroup();
          // Without a group, a default button that does not match stays unselected.
          if (group != null)
          {
            boolean foundSelected = false;
            Enumeration buttons = group.getElements();
            while (buttons.hasMoreElements())
            {
              AbstractButton button = (AbstractButton) buttons.nextElement();
              // Only other JnbRadioButtons are compared; plain buttons in the group never count as
              // a match.
              if (button != JnbRadioButton.this)
                if (button instanceof JnbRadioButton)
                {
                  if (((JnbRadioButton) button).shouldSelect(nodeValue))
                  {
                    foundSelected = true;
                    break;
                  }
                }
            }
            // Forcing the default on fires SELECTED, so the default's value is written back to the
            // node.
            if (! foundSelected)
              JnbRadioButton.this.setSelected(true);
          }
        }
      }
    }

    /**
     * updates the bound node property of the node with the component's content.
     */
    @Override
    protected void updateNode(Node node, String nodePropName) throws Exception
    {
      // Writes this button's value, not a selection flag. A null value is written as is.
      node.setProperty(nodePropName, JnbRadioButton.this.nodePropertyValue);
    }

    public void itemStateChanged(ItemEvent e)
    {
      // Deselection writes nothing; the button that becomes selected in the group posts its own
      // value instead.
      if (ItemEvent.SELECTED == e.getStateChange())
      {
        callUpdateNode();
      }
    }
  }
}

package siemens.DirXjdiscover.api.beans;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.Icon;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.JxCheckBox;

/**
 * A node-bound check box that displays data using <code>JxCheckBox</code>.
 * @see JxCheckBox
 * @see siemens.DirXjdiscover.api.nodes.NodeBoundBean
 * @see siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport
 * @see javax.swing.JCheckBox
 */

public class JnbCheckBox
	extends JxCheckBox
	implements NodeBoundBean, NodeEditorBean, DisableWhenNotEditing
{
	/**
	 * Created by init() in every constructor and registered as an item listener, so selection
	 * changes are written back to the node.
	 */
	private CheckBoxNodeBoundBeanSupport nbSupport;
	/**
	 * Defaults to true, so the box is disabled when not editing unless a caller changes this.
	 */
	private boolean disableWhenNotEditing = true;
	/**
	 * Instantiates a Swing JxCheckBox that implements the
	 * <code>NodeBoundBean</code> interface.
	 * The check box's icon, text and state are set to
	 * default values.
	 */
	public JnbCheckBox() {
		// Every constructor except the Action one delegates to the three-argument constructor.
		// Each path calls init() exactly once.
		this(null, null, false);
	}

	/**
	 * Instantiates a JxCheckBox that implements the
	 * <code>NodeBoundBean</code> interface.
	 * The check box's properties are set
	 * according to the <code>Action</code> supplied.
	 * @param a the <code>Action</code> on which to base the properties of
	 * the <code>JCheckBox</code>
	 */
	public JnbCheckBox(Action a) {
		super(a);
		init();
	}

	/**
	 * Instantiates an unselected JxCheckBox that implements the
	 * <code>NodeBoundBean</code> interface, without text.
	 *
	 * @param icon  the image that the JxCheckBox should display
	 */
	public JnbCheckBox(Icon icon) {
		this(null, icon, false);
	}

	/**
	 * Instantiates a JxCheckBox that implements the
	 * <code>NodeBoundBean</code> interface, without text.
	 *
	 * @param icon  the image that the JxCheckBox should display
	 * @param selected The state of the checkbox, TRUE if it is checked.
	 */
	public JnbCheckBox(Icon icon, boolean selected) {
		this(null, icon, selected);
	}

	/**
	 * Instantiates a JxCheckBox that implements the
	 * <code>NodeBoundBean</code> interface.
	 * With text and its state set to unselected
	 *
	 * @param text  the text of the JxCheckBox
	 */
	public JnbCheckBox(String text) {
		this(text, null, false);
	}

	/**
	 * Instantiates a JxCheckBox that implements the
	 * <code>NodeBoundBean</code> interface.
	 * With text and the given selection state
	 *
	 * @param text  the button's text
	 * @param selected the check box's state, TRUE if the check box is selected.
	 */
	public JnbCheckBox(String text, boolean selected) {
		this(text, null, selected);
	}

	/**
	 * Instantiates a JxCheckBox that implements the
	 * <code>NodeBoundBean</code> interface.
	 * With the specified text and an icon, and its initial state
	 * set to unselected
	 *
	 * @param text  the text of the checkbox.
	 * @param icon  the image that the checkbox should display
	 */
	public JnbCheckBox(String text, Icon icon) {
		this(text, icon, false);
	}

	/**
	 * Instantiates a JxCheckBox that implements the
	 * <code>NodeBoundBean</code> interface.
	 * With the specified text, icon, and selection state.
	 *
	 * @param text  the text of the checkbox.
	 * @param icon  the image that the checkbox should display
	 * @param selected The state of the checkbox, TRUE if it is checked.
	 */
	public JnbCheckBox(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		init();
	}
	
	private void init() {
		// This overridable method is called during construction, so an override runs before the
		// subclass's own field initializers.
		this.nbSupport = createNodeBoundBeanSupport();
		// Any change of the selected state fires itemStateChanged, whether it comes from the user
		// or from setValue while loading from the node.
		addItemListener(nbSupport);
	}

	/**
	 * Create node-bound bean support instance.
	 * Subclasses may override this to provide their own support.
	 * @return the node-bound bean support instance created
	 */
	protected CheckBoxNodeBoundBeanSupport createNodeBoundBeanSupport() {
		return new CheckBoxNodeBoundBeanSupport();
	}
	
	
	protected CheckBoxNodeBoundBeanSupport getNodeBoundBeanSupport() {
		return nbSupport;
	}
	
	
	
	/**
	 * Sets the node property name that this node-bound bean
	 * stands for.
	 * @param nodePropName the node property name to set
	 */
	public void setNodePropertyName(String nodePropName) {
		getNodeBoundBeanSupport().setNodePropertyName(nodePropName);
	}
	
	/**
	 * Get the node property name this node-bound bean is related to.
	 * @return the node property name
	 */
	public String getNodePropertyName() {
		return getNodeBoundBeanSupport().getNodePropertyName();
	}

	/**
	 * Sets the node from which this bean displays/receives
	 * its data.
	 * @param node the node from which this bean takes its data
	 */
	public void setNode(Node node) {
		getNodeBoundBeanSupport().setNode(node);
	}

	/**
	 * Get the node to which this node-bound bean is related.
	 * @return the node related to this node-bound bean
	 */
	public Node getNode() {
		return getNodeBoundBeanSupport().getNode();
	}

	public void setPropertyDescriptor(NodePropertyDescriptor pd)
  {
      nbSupport.setPropertyDescriptor(pd);
  }

	public NodePropertyDescriptor getPropertyDescriptor()
    {
            return nbSupport.getPropertyDescriptor();
    }

	public void setValue(Object value) {
		// Mapping: null gives false, and a Boolean is used as is. Anything else selects the box
		// only if toString() equals "true" ignoring case, so "TRUE" selects while "yes" or 1
		// leaves it unselected.
		boolean selected = false;
		
		if (value != null) {
			if (value instanceof Boolean)
				selected = (Boolean) value;
			else
				selected = value.toString().equalsIgnoreCase("true");
		}
		setSelected(selected);
	}
	
	public Object getValue() {
		// Always a Boolean, so the node property receives a Boolean whatever type it held before.
		return isSelected();
	}
	
	public void disableForNotEditing(boolean disable) {
		// A read-only descriptor keeps the box disabled even when disable is false.
		this.setEnabled(!disable && !nbSupport.isDescReadOnly());
	}

	public boolean getDisableWhenNotEditing() {
		return disableWhenNotEditing;
	}
	
	public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
		this.disableWhenNotEditing = disableWhenNotEditing;
	}
	
    /**
     * Check box specific node-bound bean support.
     */
    protected class CheckBoxNodeBoundBeanSupport
        extends NodeBoundBeanSupport
        implements ItemListener {

        protected void propertyDescriptorChanged(NodePropertyDescriptor pd) {
            // This only disables; a descriptor that is not read-only does not re-enable the box
            // here.
            if (isDescReadOnly())
                JnbCheckBox.this.disableForNotEditing(true);
        }

        protected void resetComponent() {
            // Resetting shows the box unselected, because setValue maps null to false.
            JnbCheckBox.this.setValue(null);
        }

        protected void updateComponent(Node node, String nodePropName) throws Exception
        {
            Object value = node.getProperty(nodePropName);
            JnbCheckBox.this.setValue(value);
        }

        protected void updateNode(Node node, String nodePropName) throws Exception
        {
            Object value = JnbCheckBox.this.getValue();
            node.setProperty(nodePropName, value);
        }

        public void itemStateChanged(ItemEvent event) {
            // Writes back on every item event, both select and deselect.
            callUpdateNode();
        }
    }
}

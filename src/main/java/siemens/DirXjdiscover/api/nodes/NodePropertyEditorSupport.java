package siemens.DirXjdiscover.api.nodes;

import java.beans.PropertyEditorSupport;

/**
 * Stores the node and descriptor in plain fields. startEditing does nothing until a subclass
 * overrides it.
 */
public class NodePropertyEditorSupport extends PropertyEditorSupport
		implements NodePropertyEditor {
	private Node node;

	private NodePropertyDescriptor pd;

	protected NodePropertyEditorSupport() {
		super();
	}

	/**
	 * @param source the source used for property change events
	 */
	protected NodePropertyEditorSupport(Object source) {
		// Property change events fired by the superclass carry this source instead of the editor.
		super(source);
	}

	/**
	 * Gets the node being edited.
	 */
	@Override
	public Node getNode() {
		return node;
	}

	/**
	 * Sets the node being edited.
	 */
	@Override
	public void setNode(Node node) {
		this.node = node;
	}

	/**
	 * Gets the property descriptor describing the property being edited.
	 */
	@Override
	public NodePropertyDescriptor getPropertyDescriptor() {
		return pd;
	}

	/**
	 * Sets the property descriptor describing the property being edited.
	 */
	@Override
	public void setPropertyDescriptor(NodePropertyDescriptor pd) {
		this.pd = pd;
	}

	/**
	 * Called when editing starts.
	 */
	@Override
	public void startEditing() {
	}

	/**
	 * Gets the property value as a string; "null" if there is no value.
	 */
	@Override
	public String getAsText() {
		// With no value the text is the literal "null", and the superclass is not consulted.
		return getValue() != null ? super.getAsText() : "null";
	}

}

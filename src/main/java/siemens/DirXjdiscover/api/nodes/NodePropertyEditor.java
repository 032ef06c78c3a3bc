package siemens.DirXjdiscover.api.nodes;

import java.beans.PropertyEditor;

/**
 * A PropertyEditor that is also given the node and descriptor of the property it edits, plus a
 * start-of-editing hook.
 */
public interface NodePropertyEditor extends PropertyEditor {
	/**
	 * Sets the node being edited.
	 */
	void setNode(Node node);

	/**
	 * Gets the node being edited.
	 */
	Node getNode();

	/**
	 * Sets the property descriptor describing the property being edited.
	 */
	void setPropertyDescriptor(NodePropertyDescriptor pd);

	/**
	 * Gets the property descriptor describing the property being edited.
	 */
	NodePropertyDescriptor getPropertyDescriptor();

	/**
	 * Called when editing starts.
	 */
	void startEditing();

}

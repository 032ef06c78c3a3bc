package siemens.DirXjdiscover.api.nodes;

/**
 * Interface for components that are bound to a property of a node.
 * Prior to working with such a component, {@link #setNode} and
 * {@link #setNodePropertyName} must be called.
 *
 */

public interface NodeBoundBean
{
    /**
     * Associate this component with a node property by name.
     */
    public abstract void setNodePropertyName(String nodePropName);

    /** Get the node property name. */
    public abstract String getNodePropertyName();

    /** Associate this component with a node. */
    public abstract void setNode(Node node);

    /** Get the node associated with this component (or null). */
    public abstract Node getNode();

}

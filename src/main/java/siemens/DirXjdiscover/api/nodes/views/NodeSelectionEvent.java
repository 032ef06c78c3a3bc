package siemens.DirXjdiscover.api.nodes.views;

import java.util.EventObject;

import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Event carrying the selected nodes. The array is stored and returned as given, without copying.
 */
public class NodeSelectionEvent extends EventObject {

    /** The selected nodes. */
    private Node[] nodes;

    /**
     * Creates an event.
     *
     * @param source the source
     * @param nodes the selected nodes
     */
    public NodeSelectionEvent(Object source, Node[] nodes) {
        super(source);
        this.nodes = nodes;
    }

    /**
     * Gets the selected nodes.
     *
     * @return the selected nodes
     */
    public Node[] getNodes() {
        return nodes;
    }
}

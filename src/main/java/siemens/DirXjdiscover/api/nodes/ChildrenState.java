package siemens.DirXjdiscover.api.nodes;

/**
 * Loading state of the children of a node.
 *
 */
public enum ChildrenState {

    /**
     * Declaration order sets ordinal() and compareTo(); reordering changes both.
     */
    CHILDREN_NOT_LOADED,
    CHILDREN_LOADING,
    CHILDREN_LOADED,
    CHILDREN_ERROR,
    CHILDREN_CONNECT_CANCELED;

}

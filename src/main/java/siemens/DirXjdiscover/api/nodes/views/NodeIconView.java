package siemens.DirXjdiscover.api.nodes.views;

/**
 * The component displays nodes along with their icons only.
 */
public class NodeIconView extends NodeListView {
    
    /** Creates new NodeIconView. */
    public NodeIconView() {
        // false makes the renderer ask for 32x32 icons and use the large-icon layout.
        getJList().setCellRenderer(new NodeListCellRenderer(false));
    }
    
}

package siemens.DirXjdiscover.api.nodes.views;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractListModel;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeChildrenEvent;
import siemens.DirXjdiscover.api.nodes.NodeEvent;
import siemens.DirXjdiscover.api.nodes.NodeListener;
import siemens.DirXjdiscover.api.nodes.NodeReorderEvent;
import siemens.DirXjdiscover.api.nodes.VetoException;
import siemens.DirXjdiscover.api.util.ErrorLogger;

/**
 * A list model which delegates to the children of an associated node.
 * <code>NodeListModel</code> listens to the nodes changes made and fires
 * {@link ListDataEvent} to all registered listeners.
 *
 * <p>Only the changes in <code>root</code>'s children are handled by the model.
 * Only veto for the root node is handled. Other nodes' vetoes are ignored.</p>
 *
 * @see Node
 * @see NodeListener
 * @see ListModel
 *
 */
public class NodeListModel extends AbstractListModel<Node> implements NodeListUtilModel {
  /**
   * One listener instance is kept so that setRoot removes exactly what it added.
   */
  private final NodeListener nodeListener;

  private Node root;

  /**
   * The constructor.
   * Creates a ListNodeModel.
   */
  public  NodeListModel() {
    nodeListener = new MyNodeListener();
  }

  /** Returns Node that acts as a root. */
  public Node getRoot() {
    return root;
  }

  /** Sets the root to be associated with a given model. */
  public void setRoot(Node root) {
    // Setting the same root again fires no events and does not register the listeners twice.
    if (this.root == root) return;

    // remove the old
    if (this.root != null) {
      this.root.removeNodeListener(nodeListener);
      this.root.removeChildrenNodeListener(nodeListener);
      this.root.removeChildrenPropertyChangeListener(nodeListener);
      // The size is read before root is cleared, because getSize returns 0 once root is null.
      int size = getSize();
      Node oldRoot = this.root;
      // Root is cleared before firing, so listeners see an empty model. Children are unloaded only
      // after our listener is removed, so its veto does not block the unload.
      this.root = null;
      if (size > 0) fireIntervalRemoved(this, 0, size - 1);
      oldRoot.tryToUnloadChildren();
    }

    // add the new
    this.root = root;
    if (this.root != null) {
      // The add event is fired before listening starts, so the initial children are announced
      // once.
      if (getSize() > 0) fireIntervalAdded(this, 0, getSize() - 1);
      this.root.addNodeListener(nodeListener);
      this.root.addChildrenNodeListener(nodeListener);
      this.root.addChildrenPropertyChangeListener(nodeListener);
    }
  }


  /* implementation of NodeListUtilModel */
  public int getNodeCount() {
    return getSize();
  }

  /* implementation of NodeListUtilModel */
  public Node getNodeAt(int i) {
    return getElementAt(i);
  }

  /**
   * Returns the length of the array of nodes.
   *
   * @return  the length of the array of nodes.
   */
  public int getSize() {
    return (root != null) ? root.getChildCount() : 0;
  }

  /**
   * Returns the element at the specified position in the array. The elements
   * are the children of the <code>Node root</code> associated with this model.
   *
   * @param index  the requested index
   * @return   the element at the specified position in the array
   */
  public Node getElementAt(int index) {
    return (root != null) ? root.getChildAt(index) : null;
  }

  /**
   * Listens on the <code>root</code> node and its children nodes.
   * <p>Handles only the display name, icon, cut and highlight property changes of the children Nodes.
   * <p>This class delegates its <code> ...Indices</code> callbacks into the
   * corresponding <code>JListModel</code> notify methods.
   *
   * @see javax.swing.JList
   * @see javax.swing.event.ListDataListener
   */
  private class MyNodeListener extends NodeAdapter {

    /**
     * PropertyChangeListener
     */
    public void propertyChange(PropertyChangeEvent e) {
      checkDispatchThread();

      Node node = (Node)e.getSource();
      // Only direct children of root count. Property changes on root itself or deeper nodes are
      // ignored.
      if (node.getParent() != root) return;

      String property = e.getPropertyName();
      // A null property name is treated as relevant, so the row is repainted.
      if (property != null && !property.equals("displayName")
              && !property.equals("icon")
              && !property.equals("cut")
              && !property.equals("highlight")) return;

      // This is a linear search, so each property change costs a scan over all of root's children.
      int index = NodeListUtil.getIndexOfNode(NodeListModel.this, node);
      if (index >= 0) notifyChanged(index, index);
    }

            /**
             * NodeListener method.
             *
             * @param e NodeEvent
             *
             * @see NodeListener#childrenAdded
             */
            public void childrenAdded(NodeChildrenEvent e) {
              checkDispatchThread();

              Node node = e.getNode();

              if (node != root) return;

              // Indices are ascending, so firing each insertion in turn matches the positions
              // after the earlier inserts.
              int[] deltaIndices = e.getSortedDeltaIndices();

              for (int i = 0; i < deltaIndices.length; i++) {
                int index = deltaIndices[i];
                notifyAdd(index, index);
              }
            }

    public void childrenRemoved(NodeChildrenEvent e) {
      checkDispatchThread();

      Node node = e.getNode();

      if (node != root) return;

      int[] deltaIndices = e.getSortedDeltaIndices();

      // Removals fire from the highest index down, so earlier events do not shift the indices
      // still to be reported.
      for (int i = deltaIndices.length-1; i >= 0; i--) {
        int index = deltaIndices[i];

        notifyRemove(index, index);
      }

    }

    public void childrenReordered(NodeReorderEvent e) {
      checkDispatchThread();

      Node node = e.getNode();

      if (node != root) return;

      int firstIndex = e.getFirstIndex();
      int lastIndex = e.getLastIndex();

      notifyChanged(firstIndex, lastIndex);
    }

    public void vetoableUnloadChildren(NodeEvent ev) throws VetoException {
      // While the model shows root, its children cannot be unloaded. Vetoes for other nodes are
      // not raised.
      if (ev.getNode() == root) throw new VetoException();
    }

    /** Fires an event to indicate a change at range index0, index1. */
    private void notifyChanged(int index0, int index1) {
      fireContentsChanged(this, index0, index1);
    }

    /** Fires an event to indicate an insertion at range index0, index1. */
    private void notifyAdd(int index0, int index1) {
      fireIntervalAdded(this, index0, index1);
    }

    /** Fires an event to indicate a remove at range index0, index1. */
    private void notifyRemove(int index0, int index1) {
      fireIntervalRemoved(this, index0, index1);
    }

    /** Reports an error if called outside the AWT event dispatch thread. */
    private void checkDispatchThread() {
      // Events off the dispatch thread are logged and reported, but still processed.
      if (!EventQueue.isDispatchThread()) {
          final String message = "Event not fired in AWT-EventDispatch thread."; // TODO: param mit Name der Klasse und EventType
          ErrorLogger.error(message);
          TopManager.getDefault().notifyException(new IllegalStateException(message));
      }
    }

  } // end inner-class - MyNodeListener
}

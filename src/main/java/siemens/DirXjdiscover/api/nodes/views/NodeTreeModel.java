package siemens.DirXjdiscover.api.nodes.views;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import siemens.DirXjdiscover.api.nodes.EmptyNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeChildrenEvent;
import siemens.DirXjdiscover.api.nodes.NodeListener;

/**
 * A tree model over a root node and its children.
 * <code>NodeTreeModel</code> listens to the changes of the nodes below the root
 * and fires {@link TreeModelEvent}s to all registered listeners.
 * <p>
 * Reordered children are not handled here; the view calls
 * {@link #nodeStructureChanged} for them, keeping its selection.
 * When a path is collapsed the model tries to unload the children of its last node.
 *
 * @see NodeTreeView
 */
public class NodeTreeModel implements TreeModel {
  /**
   * One listener instance is kept, so setRoot removes exactly what it added.
   * Nodes hold their listeners weakly, so this field also keeps it alive.
   */
  private final NodeListener nodeListener = new MyNodeListener();

  private final EventListenerList listenerList = new EventListenerList();

  private Node root;

  /**
   * Creates a model with an empty root node.
   */
  public NodeTreeModel() {
    setRoot(new EmptyNode());
  }

  /** Returns the root node. */
  public Object getRoot() {
    return root;
  }

  /**
   * Sets the root node and fires a structure change.
   *
   * @param root the new root; null is replaced by an empty node
   */
  public void setRoot(Node root) {
    if (root == null) root = new EmptyNode();
    if (this.root == root) return;

    if (this.root != null) {
      this.root.removeNodeListener(nodeListener);
      this.root.removeChildrenNodeListener(nodeListener);
    }

    this.root = root;
    // The root's own events reach the node listener, those of the nodes below it the
    // children node listener; both carry the changes of the nodes' own properties.
    root.addNodeListener(nodeListener);
    root.addChildrenNodeListener(nodeListener);

    fireTreeStructureChanged(new TreeModelEvent(this, new Object[] { root }));
  }

  public Object getChild(Object parent, int index) {
    return ((Node)parent).getChildAt(index);
  }

  public int getChildCount(Object parent) {
    return ((Node)parent).getChildCount();
  }

  public boolean isLeaf(Object node) {
    return ((Node)node).isLeaf();
  }

  public int getIndexOfChild(Object parent, Object child) {
    if (parent == null || child == null) return -1;
    return ((Node)parent).getIndexOfChild((Node)child);
  }

  /**
   * Nodes are not edited in the tree, so this does nothing.
   */
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  public void addTreeModelListener(TreeModelListener l) {
    listenerList.add(TreeModelListener.class, l);
  }

  public void removeTreeModelListener(TreeModelListener l) {
    listenerList.remove(TreeModelListener.class, l);
  }

  /**
   * Returns the nodes from the root down to the given node.
   *
   * @param node the node
   * @return the path, starting with the root, or null if the node is not below the root
   */
  public Node[] getPathToRoot(Node node) {
    ArrayList<Node> path = new ArrayList<>();
    for (Node n = node; n != null; n = n.getParent()) {
      path.add(0, n);
      if (n == root) return path.toArray(new Node[path.size()]);
    }
    return null;
  }

  /**
   * Tells the listeners that the children of the node changed completely.
   *
   * @param node the node
   */
  public void nodeStructureChanged(Node node) {
    Node[] path = getPathToRoot(node);
    if (path == null) return;
    fireTreeStructureChanged(new TreeModelEvent(this, path));
  }

  /**
   * Tells the listeners that the node itself changed, e.g. its name or icon.
   *
   * @param node the node
   */
  public void nodeChanged(Node node) {
    Node[] path = getPathToRoot(node);
    if (path == null) return;
    if (node == root) {
      fireTreeNodesChanged(new TreeModelEvent(this, path, null, null));
      return;
    }
    Node parent = node.getParent();
    int index = parent.getIndexOfChild(node);
    if (index < 0) return;
    Node[] parentPath = new Node[path.length - 1];
    System.arraycopy(path, 0, parentPath, 0, parentPath.length);
    fireTreeNodesChanged(new TreeModelEvent(this, parentPath, new int[] { index }, new Object[] { node }));
  }

  /**
   * Called by the view when a path was collapsed. The children of the collapsed
   * node are unloaded, unless a listener vetoes.
   *
   * @param path the collapsed path
   */
  public void treeCollapsed(TreePath path) {
    Node node = (Node)path.getLastPathComponent();
    node.tryToUnloadChildren();
  }

  private void fireTreeNodesChanged(TreeModelEvent e) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2)
      if (listeners[i] == TreeModelListener.class)
        ((TreeModelListener)listeners[i + 1]).treeNodesChanged(e);
  }

  private void fireTreeNodesInserted(TreeModelEvent e) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2)
      if (listeners[i] == TreeModelListener.class)
        ((TreeModelListener)listeners[i + 1]).treeNodesInserted(e);
  }

  private void fireTreeNodesRemoved(TreeModelEvent e) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2)
      if (listeners[i] == TreeModelListener.class)
        ((TreeModelListener)listeners[i + 1]).treeNodesRemoved(e);
  }

  private void fireTreeStructureChanged(TreeModelEvent e) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2)
      if (listeners[i] == TreeModelListener.class)
        ((TreeModelListener)listeners[i + 1]).treeStructureChanged(e);
  }

  /**
   * Listens on the root node and all nodes below it and translates their
   * events into tree model events.
   */
  private class MyNodeListener extends NodeAdapter {

    /**
     * Handles the changes of a node's display: name, icon, cut, highlight,
     * disabled and leaf. A null property name counts as a change of all.
     */
    public void propertyChange(PropertyChangeEvent e) {
      if (!(e.getSource() instanceof Node)) return;
      Node node = (Node)e.getSource();
      String property = e.getPropertyName();

      if (Node.PROP_LEAF.equals(property)) {
        nodeStructureChanged(node);
        return;
      }
      if (property != null && !property.equals(Node.PROP_NAME)
              && !property.equals(Node.PROP_DISPLAY_NAME)
              && !property.equals(Node.PROP_ICON)
              && !property.equals(Node.PROP_CUT)
              && !property.equals(Node.PROP_HIGHLIGHT)
              && !property.equals(Node.PROP_DISABLED)) return;

      nodeChanged(node);
    }

    public void childrenAdded(NodeChildrenEvent e) {
      Node[] path = getPathToRoot(e.getNode());
      if (path == null) return;
      if (isStale(e)) {
        fireTreeStructureChanged(new TreeModelEvent(NodeTreeModel.this, path));
        return;
      }
      fireTreeNodesInserted(new TreeModelEvent(NodeTreeModel.this, path,
              e.getSortedDeltaIndices(), e.getSortedDelta()));
    }

    public void childrenRemoved(NodeChildrenEvent e) {
      Node[] path = getPathToRoot(e.getNode());
      if (path == null) return;
      // A node emptied (unloaded, or logged out) is reloaded as a whole: the tree then forgets that
      // it was expanded and paints its handle without asking for the children, which would load
      // them (and connect) again.
      if (isStale(e) || e.getNode().getLoadedChildCount() == 0) {
        fireTreeStructureChanged(new TreeModelEvent(NodeTreeModel.this, path));
        return;
      }
      fireTreeNodesRemoved(new TreeModelEvent(NodeTreeModel.this, path,
              e.getSortedDeltaIndices(), e.getSortedDelta()));
    }

    /**
     * An asynchronous result may reach a node whose children were unloaded (collapsed) or reloaded
     * meanwhile; its delta then no longer matches the children, and the tree reloads the node.
     */
    private boolean isStale(NodeChildrenEvent e) {
      try {
        e.getSortedDeltaIndices();
        return false;
      } catch (IllegalStateException ex) {
        return true;
      }
    }
  }
}

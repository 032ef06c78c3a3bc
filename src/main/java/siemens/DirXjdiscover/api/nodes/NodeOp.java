package siemens.DirXjdiscover.api.nodes;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import siemens.DirXjdiscover.api.actions.PropertiesAction;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.NodeAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.actions.ViewGroupAction;
import siemens.DirXjdiscover.api.views.ViewGroup;

/**
 * Utility operations on nodes.
 */
public class NodeOp {

	/**
	 * Callback receiving a single node.
	 */
	public interface NodeRunnable {
		void run(Node node);
	}

	/**
	 * Callback receiving an array of nodes.
	 */
	public interface NodesRunnable {
		void run(Node[] nodes);
	}

	/**
	 * Marker value in isIncest's map for nodes of the array itself. Ancestors are stored with
	 * themselves as the value, so an identity check tells the two apart.
	 */
	private static final Object ORIGINAL = new Object();

	/**
	 * The actual default actions.
	 */
	private static volatile SystemAction[] defaultActions;

	/**
	 * Get the default set of system actions for nodes. Useful if constructing a menu for a node.
	 *
	 * @return the default system actions used in constructing actions for nodes
	 * @see Node#getActions
	 */
	public static SystemAction[] getDefaultActions() {
		// Built lazily, once, under the class lock. The second check stops two callers that passed
		// the first check from both creating the array.
		if (defaultActions == null) {
			synchronized (NodeOp.class) {
				if (defaultActions == null) {
					defaultActions = new SystemAction[]{
							SystemAction.getSingleton(PropertiesAction.class)
					};
				}
			}
		}
		return defaultActions;
	}

	/**
	 * Creates a popup menu for the given array of nodes.
	 * May return <code>null</code> if actions cannot be determined.
	 *
	 * @param nodes the nodes the menu is created for
	 * @return the popup menu containing the actions common to all nodes
	 */
	public static JPopupMenu createContextMenu(Node[] nodes) {
		// An empty selection, or any node returning null actions, yields no menu at all.
		if (nodes.length == 0) {
			return null;
		}
		SystemAction[] actions0 = nodes[0].getActions();
		if (actions0 == null) {
			return null;
		}
		/* Get actions for all the selected nodes */
		HashMap<SystemAction, Integer> map = new HashMap<SystemAction, Integer>();
		// Counts how often each action appears over all nodes' lists. Null entries are separators
		// and are not counted.
		for (int i = 0; i < nodes.length; i++) {
			SystemAction[] actions = (i == 0 ? actions0 : nodes[i].getActions());
			if (actions == null) {
				return null;
			}
			for (SystemAction action : actions) {
				if (action == null)    // separator
				{
					continue;
				}
				Integer cntInt = map.get(action);
				int cnt = (cntInt != null ? cntInt.intValue() : 0);
				map.put(action, cnt + 1);
			}
		}
		if (map.isEmpty()) {
			return null;
		}
		/* create the actions array */
		ArrayList<SystemAction> actionsArray = new ArrayList<SystemAction>(actions0.length);
		boolean canSep = false;
		// Menu order follows the first node's actions. An action is kept only when its count
		// equals the number of nodes, that is, when every node offers it.
		for (SystemAction systemAction : actions0) {
			// A separator, or an action not shared by all nodes, ends the current group. canSep
			// keeps consecutive groups to one null between them and puts none before the first
			// kept action.
			boolean addSep = true;
			SystemAction action = systemAction;
			if (action != null) {
				Integer cntInt = map.get(action);
				int cnt = (cntInt != null ? cntInt.intValue() : 0);
				if (cnt == nodes.length) {
					addSep = false;
					canSep = true;
					if (action instanceof NodeAction) {
						// The shared instance is cloned before binding it to these nodes, so the
						// action returned by getActions is not changed.
						NodeAction nodeAction = (NodeAction)((NodeAction)action).clone();
						nodeAction.setActivatedNodes(nodes);
						action = nodeAction;
					} else if (action instanceof ViewGroupAction) {
						ViewGroupAction viewGroupAction = (ViewGroupAction)((ViewGroupAction)action)
								.clone();
						// Only a single selected ViewGroup becomes the active view group; any
						// other selection sets null.
						viewGroupAction.setActiveViewGroup(
								(nodes.length == 1 && nodes[0] instanceof ViewGroup) ? (ViewGroup)nodes[0] : null);
						action = viewGroupAction;
					}
					actionsArray.add(action);
				}
			}
			if (addSep && canSep) {
				canSep = false;
				actionsArray.add(null);
			}
		}
		SystemAction[] actions = actionsArray.toArray(SystemAction.EMPTY_ARRAY);
		/* create the menu */
		return SystemAction.createPopupMenu(actions);
	}

	/**
	 * Performs the default action for the given array of nodes.
	 *
	 * @param source the origin of the performed action
	 * @param nodes the action nodes
	 */
	public static void performDefaultAction(Object source, Node[] nodes) {
		performDefaultAction(null, source, nodes);
	}

	/**
	 * Performs the default or a specified action for the given array of nodes.
	 *
	 * @param defaultAction the action to be performed; if <code>null</code>
	 *                      the default action of the only node in the <code>nodes</code>
	 *                      array is taken
	 * @param source        the origin of the performed action
	 * @param nodes         the action nodes
	 */
	public static void performDefaultAction(SystemAction defaultAction, Object source, Node[] nodes) {
		// Without an explicit action, only a one-node selection has a default action; for any
		// other count nothing happens.
		if (defaultAction == null) {
			if (nodes.length != 1) {
				return;
			}
			defaultAction = nodes[0].getDefaultAction();
		}

		if (defaultAction != null && defaultAction.isEnabled()) {
			if (defaultAction instanceof NodeAction) {
				// Cloned for the same reason as in createContextMenu: the shared action stays
				// unbound.
				NodeAction nodeAction = (NodeAction)((NodeAction)defaultAction).clone();
				nodeAction.setActivatedNodes(nodes);
				defaultAction = nodeAction;
			}
			// The value under ACTION_COMMAND_KEY must be a String or null, or this cast throws.
			defaultAction.actionPerformed(
					new ActionEvent(source, ActionEvent.ACTION_PERFORMED,
							(String)defaultAction.getValue(Action.ACTION_COMMAND_KEY)));
		}
	}

	/**
	 * Find a node in the currently loaded tree. If the node is found its complete path is returned
	 * starting with root. If there are several possible paths, which one is returned is undefined.
	 *
	 * @param root The node to start search from.
	 * @param findNode The node to be found.
	 * @return the already loaded path to the findNode starting from the root node or <CODE>null
	 * </CODE> if findNode is not a loaded child of root
	 */
	public static Node[] findLoadedNodeAndGetPath(Node root, Node findNode) {
		if (findNode == root) {
			return new Node[]{findNode};
		} else {
			return findPath(root, findNode, 0);
		}
	}

	/**
	 * Only children already loaded are searched. A node whose getLoadedChildren is null ends that
	 * branch.
	 */
	private static Node[] findPath(Node node, Node findNode, int depth) {
		Node[] nodes = node.getLoadedChildren();
		if (nodes == null) {
			return null;
		}
		for (Node value : nodes) {
			if (value == findNode) {
				Node[] retNodes = new Node[depth + 2];
				retNodes[depth] = node;
				retNodes[depth + 1] = findNode;
				return retNodes;
			}
		}
		// All direct children are compared before any subtree is searched.
		depth++;
		for (Node value : nodes) {
			Node[] retNodes = findPath(value, findNode, depth);
			if (retNodes != null) {
				retNodes[depth - 1] = node;
				return retNodes;
			}
		}
		return null;
	}

	/**
	 * Test whether node <code>parent</code> is an ancestor of <code>descendant</code>.
	 *
	 * @param parent The potential ancestor.
	 * @param descendant The potential descendant.
	 * @return true if and only if parent is found among the ancestors of descendant
	 */
	public static boolean isDescendant(Node parent, Node descendant) {
		// Starts at the parent of descendant, so a node is never reported as its own descendant.
		for (Node node = descendant.getParent(); node != null; node = node.getParent()) {
			if (node == parent) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines if the nodes array contains nodes whose ancestor-descendant covering relationship
	 * is incestuous.
	 *
	 * @param nodes An array of nodes; usually selected nodes.
	 * @return true if and only if the array contains some node twice or some node and its ancestor
	 */
	public static boolean isIncest(Node[] nodes) {
		if (nodes.length <= 1) {
			return false;
		}
		HashMap<Node, Object> map = new HashMap<Node, Object>(nodes.length * 2);
		for (Node value : nodes) {
			Node node = value;
			// A previous value means this node is a duplicate, or it was reached as an ancestor of
			// an earlier node.
			if (map.put(node, ORIGINAL) != null) {
				return true;
			}
			for (node = node.getParent(); node != null; node = node.getParent()) {
				Object old = map.put(node, node);
				// An ancestor walk reached a node that is itself in the array.
				if (old == ORIGINAL) {
					return true;
				}
				// The rest of this ancestor chain was already walked from an earlier node, so
				// walking it again cannot find anything new.
				if (old != null) {
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Converts path in a name node to a node (using equality by name).
	 */
	public static Node path2node(NodeNamePath path, Node root) {
		return path2node(path, root, null);
	}

	/**
	 * Converts path in a name node to a node using equality by name and specified comparator.
	 */
	public static Node path2node(NodeNamePath path, Node root, Comparator c) {
		String[] names = path.getNamePath();
		int[] hashCodes = path.getHashPath();
		// The path must hold at least one name, and names[0] must match the root's name. hashCodes
		// runs parallel to names.
		if (!Utilities.safeEquals(names[0], root.getName(), c)) {
			return null;
		}
		Node node = root;
		for (int i = 1; i < names.length; i++) {
			node = findNode(node, names[i], hashCodes[i], c);
			if (node == null) {
				return null;
			}
		}
		return node;
	}

	/**
	 * Find the child node in node's children, loading the children of an async node first.
	 */
	private static Node findNode(Node parent, String name, int hashCode, Comparator<String> c) {
		// An async parent is asked to load its children before getChildren is read.
		if (parent instanceof AsyncNode) {
			((AsyncNode)parent).loadChildren(false);
		}
		Node[] nodes = parent.getChildren();
		return findNode(parent, nodes, name, hashCode, c);
	}

	/**
	 * Find the child node in a given list of nodes
	 */
	private static Node findNode(Node parent, Node[] nodes, String name, int hashCode,
								 Comparator<String> c) {
		if (nodes == null) {
			return null;
		}
		// A hash of 0 skips the hash pass. A hash match still requires a name match. If no child
		// matches by hash, all children are compared by name alone, and as a last resort the
		// parent loads the child by name.
		if (hashCode != 0) {
			for (Node node : nodes) {
				if (hashCode == node.hashCode() && Utilities.safeEquals(name, node.getName(), c)) {
					return node;
				}
			}
		}
		for (Node node : nodes) {
			if (Utilities.safeEquals(name, node.getName(), c)) {
				return node;
			}
		}
		return parent.loadChildByName(name);
	}

	/**
	 * Converts path in a name node to a node (using equality by name). Expands all unexpanded nodes
	 * along the path.
	 */
	public static void path2nodeAsync(NodeNamePath path, Node root, NodeRunnable runnable) {
		path2nodeAsync(path, root, null, runnable);
	}

	/**
	 * Converts path in a name node to a node using equality by name and specified comparator.
	 * Expands all unexpanded nodes along the path.
	 */
	public static void path2nodeAsync(NodeNamePath path, Node root, Comparator<String> c,
									  NodeRunnable runnable) {
		String[] names = path.getNamePath();
		int[] hashCodes = path.getHashPath();
		if (!Utilities.safeEquals(names[0], root.getName(), c)) {
			runnable.run(null);
			return;
		}
		path2nodeAsyncIterate(root, c, runnable, names, hashCodes, 1);
	}

	private static void path2nodeAsyncIterate(final Node node, final Comparator<String> c,
											  final NodeRunnable runnable, final String[] names, final int[] hashCodes,
											  final int i) {
		// Each step continues from a callback, so the chain may finish after this method returns.
		// runnable receives null as soon as one name is not found.
		if (i >= names.length) {
			runnable.run(node);
			return;
		}
		findNodeAsync(node, names[i], hashCodes[i], c, new NodeRunnable() {
			@Override
			public void run(Node node) {
				if (node == null) {
					runnable.run(null);
				} else {
					path2nodeAsyncIterate(node, c, runnable, names, hashCodes, i + 1);
				}
			}
		});
	}

	/**
	 * Find the child node in node's children. If the children are still loading asynchronously,
	 * the search is done once loading has finished.
	 */
	private static void findNodeAsync(final Node parent, final String name, final int hashCode,
									  final Comparator<String> c, final NodeRunnable runnable) {
		Node[] nodes = parent.getChildren();
		if (nodes == null) {
			runnable.run(null);
		} else if (parent instanceof AsyncNode && ((AsyncNode)parent).isAsyncLoadingChildren()) {
			// The children are still loading. Wait until the "asyncThread" property becomes null,
			// then remove the listener and search the loaded children once.
			parent.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent e) {
					if ("asyncThread".equals(e.getPropertyName())
							&& e.getNewValue() == null) {
						// The loading-finished event is expected on the event dispatch thread.
						assert EventQueue.isDispatchThread();
						parent.removePropertyChangeListener(this);
						Node[] nodes = parent.getLoadedChildren();
						runnable.run(findNode(parent, nodes, name, hashCode, c));
					}
				}
			});
		} else {
			runnable.run(findNode(parent, nodes, name, hashCode, c));
		}
	}

	/**
	 * Removes null values from an array of nodes.
	 */
	public static Node[] removeNulls(Node[] nodes) {
		int nullCount = 0;
		for (Node node : nodes) {
			if (node == null) {
				nullCount++;
			}
		}
		// Returns the same array when nothing is null, and the shared empty array when everything
		// is null.
		if (nullCount == 0) {
			return nodes;
		} else if (nullCount == nodes.length) {
			return Node.EMPTY_ARRAY;
		} else {
			Node[] newNodes = new Node[nodes.length - nullCount];
			int j = 0;
			for (Node node : nodes) {
				if (node != null) {
					newNodes[j++] = node;
				}
			}
			return newNodes;
		}
	}

}

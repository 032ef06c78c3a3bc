/*
 * Keeps a back/forward history of single nodes selected in panes that record history, and performs
 * the shared back, forward and home actions. The registry's activated-nodes events reach
 * propertyChange, which appends an entry after the current index and drops any forward entries. go
 * moves the index and reselects the node while the navigating flag keeps that selection from being
 * recorded. update enables back and forward from the index, and home selects the root of the first
 * tree panel found under the view root.
 */
package siemens.DirXjdiscover.core;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import siemens.DirXjdiscover.api.actions.GoBackAction;
import siemens.DirXjdiscover.api.actions.GoForwardAction;
import siemens.DirXjdiscover.api.actions.GoHomeAction;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.actions.ActionPerformer;
import siemens.DirXjdiscover.api.util.actions.CallbackSystemAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.TopComponentContainer;
import siemens.DirXjdiscover.api.windows.TopComponentRegistry;
import siemens.DirXjdiscover.core.panels.TreePanel;
import siemens.DirXjdiscover.core.panels.ViewRootPanel;

/**
 * History of the nodes selected in panes that record history; performs back, forward and home.
 */
public class Navigation implements ActionPerformer, PropertyChangeListener
{
	/** One history entry: the pane and the node selected in it. */
	private static class Entry
	{
		final TopComponent topComponent;

		final Node node;

		Entry(TopComponent topComponent, Node node)
		{
			this.topComponent = topComponent;
			this.node = node;
		}
	}

	private final ViewRootPanel viewRoot;

	private final ArrayList<Entry> history = new ArrayList<>();

	/**
	 * Position of the current entry in history; -1 means empty, so back is enabled only from index
	 * 1 and forward only while entries lie after it.
	 */
	private int index = -1;

	/** True while going back or forward, so the selection made is not recorded again. */
	private boolean navigating = false;

	private final CallbackSystemAction backAction = (CallbackSystemAction) SystemAction.getSingleton(GoBackAction.class);

	private final CallbackSystemAction forwardAction = (CallbackSystemAction) SystemAction.getSingleton(GoForwardAction.class);

	private final CallbackSystemAction homeAction = (CallbackSystemAction) SystemAction.getSingleton(GoHomeAction.class);

	public Navigation(ViewRootPanel viewRoot)
	{
		this.viewRoot = viewRoot;
		backAction.setActionPerformer(this);
		forwardAction.setActionPerformer(this);
		homeAction.setActionPerformer(this);
		TopComponent.getRegistry().addPropertyChangeListener(this);
		update();
	}

	/**
	 * Forgets the whole history.
	 */
	public void clear()
	{
		history.clear();
		index = -1;
		update();
	}

	/**
	 * Records a single node selected in the active pane if that pane records history.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent ev)
	{
		if (navigating || !TopComponentRegistry.PROP_ACTIVATED_NODES.equals(ev.getPropertyName()))
			return;
		TopComponent tc = TopComponent.getRegistry().getActivated();
		Node[] nodes = (Node[]) ev.getNewValue();
		if (tc == null || !tc.getRecordInHistory() || nodes == null || nodes.length != 1)
			return;
		// Selecting the current node again adds no duplicate entry; nodes are compared by
		// identity.
		if (index >= 0 && history.get(index).node == nodes[0])
			return;
		// A new selection made after going back discards the forward entries: with three entries
		// and index 0, entries 1 and 2 are removed before the new one becomes index 1.
		while (history.size() > index + 1)
			history.remove(history.size() - 1);
		history.add(new Entry(tc, nodes[0]));
		index++;
		update();
	}

	@Override
	public void performAction(ActionEvent ev, SystemAction action)
	{
		// Requests outside the history are ignored, such as back at index 0 or forward at the last
		// entry.
		if (action == backAction && index > 0)
			go(index - 1);
		else if (action == forwardAction && index < history.size() - 1)
			go(index + 1);
		else if (action == homeAction)
		{
			TreePanel tree = findTreePanel(viewRoot);
			if (tree != null && tree.getRoot() != null)
			{
				tree.selectNode(tree.getRoot());
				tree.requestFocus();
			}
		}
	}

	/**
	 * Selects the node of the given history entry again in the pane that recorded it.
	 */
	private void go(int newIndex)
	{
		index = newIndex;
		Entry entry = history.get(index);
		// The flag is set before selecting and reset in finally, so the selection events that
		// selectNode raises are not recorded as new history, even if selecting throws.
		navigating = true;
		try
		{
			if (entry.topComponent instanceof TreePanel)
				((TreePanel) entry.topComponent).selectNode(entry.node);
			entry.topComponent.requestFocus();
		}
		finally
		{
			navigating = false;
		}
		update();
	}

	private void update()
	{
		backAction.setEnabled(index > 0);
		forwardAction.setEnabled(index < history.size() - 1);
	}

	/**
	 * Searches depth-first through nested containers and returns the first tree panel met, or null
	 * if there is none.
	 */
	private static TreePanel findTreePanel(TopComponent tc)
	{
		if (tc instanceof TreePanel)
			return (TreePanel) tc;
		if (tc instanceof TopComponentContainer)
		{
			for (TopComponent child : ((TopComponentContainer) tc).getTopComponents())
			{
				TreePanel tree = findTreePanel(child);
				if (tree != null)
					return tree;
			}
		}
		return null;
	}
}

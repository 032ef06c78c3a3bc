package siemens.DirXjdiscover.api.nodes.views;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeTransferSupport;
import siemens.DirXjdiscover.api.swing.PopupUtilities;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.datatransfer.ExClipboard;

import sun.awt.dnd.SunDragSourceContextPeer;

/**
 * Utility class for a high-level <code>java.awt.datatransfer</code> interface to a <code>NodeView</code>.
 * <p>
 * A component's drag and drop or clipboard interface may be implemented in two steps:
 * <ol>
 * <li>In the constructor, an instance of <code>NodeViewTransferHandler</code> is created that manages the
 * <code>java.awt.datatransfer</code> interface of the <code>NodeView</code>.
 * <li>The abstract protected methods are implemented according to the specific needs of the component.
 * </ol>
 * The handler supports dragging of multiple selected nodes, dropping onto a node, autoscrolling while dragging over
 * the component and the cut/copy/paste actions of the component's action map.
 */
public abstract class NodeViewTransferHandler
{
	/**
	 * Read once when the class loads; every recognizer uses it as a pixel distance.
	 */
	private static int motionThreshold = getMotionThreshold();

	/**
	 * true while a drag started with the right mouse button is in progress
	 */
	private static boolean rightClickDrag = false;

	/**
	 * The drag source for this component.
	 */
	private DragSource dragSource;

	/**
	 * The recognizer for <code>JComponent</code> specific gestures.
	 */
	private DragGestureRecognizer dragRecognizer;

	/**
	 * The handler for dragging.
	 */
	private DragHandler dragHandler;

	/**
	 * The drop target for this component.
	 */
	private DropTarget dropTarget;

	/**
	 * The handler for dropping.
	 */
	private DropHandler dropHandler;

	/**
	 * Constructor for subclasses.
	 */
	public NodeViewTransferHandler(JComponent c)
	{
		// remove auto drop management
		c.setTransferHandler(null);
		// drag attributes
		dragSource = new DragSource();
		// Both handlers must exist before the recognizer and the drop target are built, and
		// isDragging reads both of them.
		dragHandler = new DragHandler();
		dragRecognizer = new MouseDragGestureRecognizer(dragSource, c, DnDConstants.ACTION_COPY_OR_MOVE, dragHandler);
		// drop attributes
		dropHandler = new DropHandler();
		dropTarget = new DropTarget(c, dropHandler);
		// intercept cut/copy/paste
		ActionMap actionMap = c.getActionMap();
		// These names must match the names TransferAction compares against, or the action does
		// nothing.
		actionMap.put("cut", new TransferAction("cut"));
		actionMap.put("copy", new TransferAction("copy"));
		actionMap.put("paste", new TransferAction("paste"));
	}

	public boolean isDragging()
	{
		// True while this component is the source of a drag or while a drag is over it.
		return dragHandler.isDragging || dropHandler.isDragging;
	}

	/**
	 * Returns the selected nodes of the node view.
	 * @return the selected nodes
	 */
	protected abstract Node[] getSelectedNodes();

	/**
	 * When a user gesture is detected, determine the nodes that are participating in the operation.
	 * @param position the position of the user gesture
	 * @return the nodes which are being dragged
	 */
	protected abstract Node[] getDragSourceNodes(Point position);

	/**
	 * Save any state about the drag source on entry.
	 */
	protected abstract void saveDragState();

	/**
	 * Restore state about the drag source we saved on entry.
	 */
	protected abstract void restoreDragState();

	/**
	 * Save any state about the drop target on entry.
	 */
	protected abstract void saveDropState();

	/**
	 * Restore state about the drop target we saved on entry.
	 */
	protected abstract void restoreDropState();

	/**
	 * Updates the drop insertion feedback that should be rendered when dragging over the <code>NodeView</code>.
	 * Only the implementation class knows what should be drawn via this method.
	 * @param location the location for which to show the feedback. If <code>null</code> is passed, no drop position
	 *            is indicated.
	 */
	protected abstract void updateDropInsertionLocation(Point location);

	/**
	 * Returns the node under the given mouse location.
	 * @param location the location where to search for the node
	 * @return the node, or <code>null</code> if no such node can be determined
	 */
	protected abstract Node getDropTargetNode(Point location);

	//
	// Drag and drop support
	//
	/**
	 * Hook called when the mouse is pressed on the component; does nothing by default.
	 */
	protected void handleMousePressed(MouseEvent e)
	{}

	/**
	 * Hook called when the mouse is released on the component; does nothing by default.
	 */
	protected void handleMouseReleased(MouseEvent e)
	{}

	/**
	 * Drag gesture recognizer for <code>JComponent</code>s.
	 */
	private class MouseDragGestureRecognizer extends DragGestureRecognizer implements MouseListener, MouseMotionListener
	{
		/**
		 * Construct a new instance with the specified parameters.
		 * @param ds the <code>DragSource</code> to use
		 * @param c the target <code>Component</code>
		 * @param actions The permissible source actions for a <code>Drag</code> started with this recognizer.
		 * @param dgl the <code>NodeViewTransferHandler.DragHandler</code>
		 */
		public MouseDragGestureRecognizer(DragSource ds, Component c, int actions, DragGestureListener dgl)
		{
			super(ds, c, actions, dgl);
		}

		/**
		 * Register this recognizer in front of all existing mouse listeners of the component.
		 */
		@Override
		protected void registerListeners()
		{
			// Moves this recognizer in front of the listeners already on the component, so it sees
			// each mouse event first and can consume it before the component's own listeners, such
			// as selection handling, react.
			MouseListener[] mouseListeners = component.getMouseListeners();
			MouseMotionListener[] mouseMotionListeners = component.getMouseMotionListeners();

			// remove
			for (int i = 0; i < mouseListeners.length; i++)
			{
				component.removeMouseListener(mouseListeners[i]);
			}
			for (int i = 0; i < mouseMotionListeners.length; i++)
			{
				component.removeMouseMotionListener(mouseMotionListeners[i]);
			}

			// add one
			component.addMouseListener(this);
			component.addMouseMotionListener(this);

			// add old ones again
			for (int i = 0; i < mouseListeners.length; i++)
			{
				component.addMouseListener(mouseListeners[i]);
			}
			for (int i = 0; i < mouseMotionListeners.length; i++)
			{
				component.addMouseMotionListener(mouseMotionListeners[i]);
			}
		}

		/**
		 * Unregister yourself.
		 */
		@Override
		protected void unregisterListeners()
		{
			component.removeMouseListener(this);
			component.removeMouseMotionListener(this);
		}

		@Override
		public void mouseClicked(MouseEvent e)
		{}

		/**
		 * Forget a previous <code>mousePressed</code> and remember the event if a drag is possible from here.
		 */
		@Override
		public void mousePressed(MouseEvent e)
		{
			// The first stored event becomes the trigger event, so a new press discards the one
			// before it.
			events.clear();
			if (mapDragOperationFromModifiers(e) != DnDConstants.ACTION_NONE)
			{
				appendEvent(e);
				// The press is consumed only when a drag can start from it; the hook below runs
				// for every press.
				e.consume();
			}
			handleMousePressed(e);
		}

		/**
		 * Forget a previous <code>mousePressed</code>.
		 */
		@Override
		public void mouseReleased(MouseEvent e)
		{
			events.clear();
			handleMouseReleased(e);
		}

		/**
		 * Fire <code>dragGestureRecognized</code> once the mouse has moved further than the motion threshold from the
		 * position where it was pressed.
		 */
		@Override
		public void mouseDragged(MouseEvent e)
		{
			// The events list is empty when the press could not start a drag, after a release, or
			// once a gesture has been fired, so only a press that allowed a drag leads to
			// recognition.
			if (!events.isEmpty())
			{
				e.consume();
				int action = mapDragOperationFromModifiers(e);
				if (action == DnDConstants.ACTION_NONE)
				{
					return;
				}
				MouseEvent triggerEvent = (MouseEvent) getTriggerEvent();
				// The distance is measured from the press event, which is the first stored event.
				// With a threshold of 5 and a press at (10,10), a drag to (16,12) fires because dx
				// is 6; a drag to (14,13) is only recorded.
				int dx = Math.abs(e.getX() - triggerEvent.getX());
				int dy = Math.abs(e.getY() - triggerEvent.getY());
				// Moved enough? Fire dragGestureRecognized.
				if (dx > motionThreshold || dy > motionThreshold)
				{
					// The drag origin is the press point, so getDragSourceNodes sees the node that
					// was pressed, not the node under the current pointer.
					fireDragGestureRecognized(action, triggerEvent.getPoint());
				}
				else
				{
					appendEvent(e);
				}
			}
			else if (isDragging())
			{
				// eat the event to avoid startup scroll-effect
				e.consume();
			}
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{}

		@Override
		public void mouseExited(MouseEvent e)
		{}

		@Override
		public void mouseMoved(MouseEvent e)
		{}

		/**
		 * Determine the drag operation from the modifiers.
		 * @param e The event that you receive from the mouse listener methods.
		 * @return the drag operation
		 */
		protected int mapDragOperationFromModifiers(MouseEvent e)
		{
			int mods = e.getModifiersEx();
			// Only the left or the right button can start a drag.
			if ((mods & InputEvent.BUTTON1_DOWN_MASK) != InputEvent.BUTTON1_DOWN_MASK
					&& (mods & InputEvent.BUTTON3_DOWN_MASK) != InputEvent.BUTTON3_DOWN_MASK)
			{
				return DnDConstants.ACTION_NONE;
			}
			int sourceActions = NodeTransferSupport.getSourceActions(getDragSourceNodes(e.getPoint()));
			if (sourceActions == DnDConstants.ACTION_NONE)
			{
				return DnDConstants.ACTION_NONE;
			}
			// Maps modifier keys to a drop action within the actions the nodes support.
			return SunDragSourceContextPeer.convertModifiersToDropAction(mods, sourceActions);
		}
	}

	/**
	 * Used as drag gesture listener and drag source listener.
	 */
	private class DragHandler implements DragGestureListener, DragSourceListener
	{
		private boolean isDragging = false;
		private boolean componentStateSaved = false;
		private boolean autoscrolls = false;
		/**
		 * Set from gesture recognition until cleanup; the drop handler reads it for its cycle
		 * check.
		 */
		private Node[] sourceNodes;

		/**
		 * A drag gesture has been recognized; start the drag if the source nodes support any action and can be
		 * transferred.
		 *
		 * @param e the <code>DragGestureEvent</code> instance delivered by the drag gesture recognizer
		 */
		@Override
		public void dragGestureRecognized(DragGestureEvent e)
		{
			JComponent c = (JComponent) e.getComponent();
			sourceNodes = getDragSourceNodes(e.getDragOrigin());
			int sourceActions = NodeTransferSupport.getSourceActions(sourceNodes);
			if (sourceActions != DnDConstants.ACTION_NONE)
			{
				// set supported actions
				e.getSourceAsDragGestureRecognizer().setSourceActions(sourceActions);
				Transferable t = NodeTransferSupport.createTransferable(sourceNodes);
				if (t == null)
				{
					cleanup();
					return;
				}
				isDragging = true;
				// disable selection
				saveComponentState();
				// Static, so the drop handler of any NodeViewTransferHandler can tell that the
				// drop ends a right-button drag.
				rightClickDrag = e.getTriggerEvent() instanceof MouseEvent
						&& SwingUtilities.isRightMouseButton((MouseEvent) e.getTriggerEvent());
				// highlight nodes
				for (int i = 0; i < sourceNodes.length; i++)
				{
					sourceNodes[i].setHighlight(true);
				}
				// disable autoscrolling
				autoscrolls = c.getAutoscrolls();
				c.setAutoscrolls(false);
				try
				{
					// start
					e.startDrag(null, t, this);
				}
				catch (RuntimeException ex)
				{
					cleanup();
					// When startDrag throws, the drag has not started, so state is reset and
					// autoscrolling restored here.
					c.setAutoscrolls(autoscrolls);
				}
			}
			else // no, drag not allowed
			{
				cleanup();
			}
		}

		@Override
		public void dragEnter(DragSourceDragEvent e)
		{}

		@Override
		public void dragOver(DragSourceDragEvent e)
		{}

		@Override
		public void dropActionChanged(DragSourceDragEvent e)
		{}

		@Override
		public void dragExit(DragSourceEvent e)
		{}

		/**
		 * Reset highlights, and null references.
		 * @param e the <code>DragSourceDropEvent</code> instance delivered by the drag source
		 */
		@Override
		public void dragDropEnd(DragSourceDropEvent e)
		{
			DragSourceContext context = e.getDragSourceContext();
			if (e.getDropSuccess())
			{
				// On success the source gets the transferable and the action actually performed;
				// on failure it gets null and ACTION_NONE.
				NodeTransferSupport.exportDone(sourceNodes, context.getTransferable(), e.getDropAction(), false);
			}
			else
			{
				NodeTransferSupport.exportDone(sourceNodes, null, DnDConstants.ACTION_NONE, false);
			}
			// reenable default selection and cleanup
			cleanup();
			// reenable autoscrolling
			JComponent c = (JComponent) context.getComponent();
			c.setAutoscrolls(autoscrolls);
		}

		/**
		 * Clean up highlighting. Finish the drag operation by resetting fields. Reenable default selection.
		 */
		private void cleanup()
		{
			if (sourceNodes != null)
			{
				for (int i = 0; i < sourceNodes.length; i++)
				{
					sourceNodes[i].setHighlight(false);
				}
			}
			sourceNodes = null;
			restoreComponentState();
			isDragging = false;
			// Clears the shared flag so the next drop is not handled as a right-button drop.
			rightClickDrag = false;
		}

		/**
		 * Save the component state on entry and disable default selection.
		 */
		private void saveComponentState()
		{
			// save state only if this is the first time
			if (!componentStateSaved)
			{
				// The flag pairs saveDragState and restoreDragState: each runs at most once per
				// drag, and a restore without a save does nothing.
				componentStateSaved = true;
				saveDragState();
			}
		}

		/**
		 * Restore state on exit.
		 */
		private void restoreComponentState()
		{
			if (componentStateSaved)
			{
				componentStateSaved = false;
				restoreDragState();
			}
		}
	}

	/**
	 * Handles the drop target events of the component and autoscrolls it while dragging over it.
	 */
	private class DropHandler implements DropTargetListener, ActionListener
	{
		private boolean isDragging = false;
		private boolean componentStateSaved = false;

		// cache info on last node entered
		private boolean lastCanImport = false;
		private int lastAction = DnDConstants.ACTION_NONE;
		private Point lastCanImportLocation;
		private Node lastNode;
		private Timer timer;

		// autoscroll stuff
		private Point lastPosition;
		// outer constraint for autoscrolling
		private Rectangle outer = new Rectangle();
		// inner constraint for autoscrolling
		private Rectangle inner = new Rectangle();
		// hysteresis for synthetic scroll events
		private int hysteresis = 10;
		/**
		 * Set on dragEnter and cleared by cleanup; timer ticks scroll this component.
		 */
		private JComponent component;

		@Override
		public void dragEnter(DropTargetDragEvent e)
		{
			isDragging = true;
			// set stuff
			component = (JComponent) e.getDropTargetContext().getComponent();
			lastPosition = e.getLocation();
			// initialize timer and hystersis
			initPropertiesIfNecessary();
			// save state before any drop arrow is painted
			saveComponentState();
			int dropAction = e.getDropAction();
			if (actionSupported(dropAction) && canImport(e))
			{
				e.acceptDrag(dropAction);
			}
			else
			{
				e.rejectDrag();
			}
		}

		@Override
		public void dragOver(DropTargetDragEvent e)
		{
			int dropAction = e.getDropAction();
			Point p = e.getLocation();
			if (actionSupported(dropAction) && canImport(e))
			{
				// Shows the insertion point only where a drop would be accepted; null clears it.
				updateDropInsertionLocation(p);
				e.acceptDrag(dropAction);
			}
			else // no, not okay
			{
				updateDropInsertionLocation(null);
				e.rejectDrag();
			}

			// here comes the autoscrolling code
			synchronized (this)
			{
				// Autoscrolling runs only while the pointer stays nearly still. With hysteresis 10
				// and a previous position of (100,50), a move to (105,58) starts the timer, while
				// a move to (115,50) stops it. Each event is compared with the previous one, not
				// with where the pointer first stopped.
				if (Math.abs(p.x - lastPosition.x) <= hysteresis && Math.abs(p.y - lastPosition.y) <= hysteresis)
				{
					if (!timer.isRunning())
					{
						timer.start();
					}
				}
				else
				{
					if (timer.isRunning())
					{
						timer.stop();
					}
				}
				lastPosition = p;
			}
		}

		@Override
		public void dropActionChanged(DropTargetDragEvent e)
		{}

		@Override
		public void dragExit(DropTargetEvent e)
		{
			// Leaving the component resets the cache, stops the timer and restores the saved drop
			// state.
			cleanup();
		}

		// we are definitely trying to import something
		@Override
		public void drop(DropTargetDropEvent e)
		{
			int dropAction = e.getDropAction();
			Transferable t = e.getTransferable();

			// A drag started with the right button asks the user for the action. The chosen entry
			// replaces the drop action, and cancelling leaves ACTION_NONE, which rejects the drop
			// below.
			if (rightClickDrag)
			{
				// find valid actons
				int sourceActions = e.getSourceActions();

				DropPopupAction moveAction = new DropPopupAction("NodeViewTransferHandler.popupMoveAction"); //$NON-NLS-1$
				DropPopupAction copyAction = new DropPopupAction("NodeViewTransferHandler.popupCopyAction"); //$NON-NLS-1$
				DropPopupAction cancelAction = new DropPopupAction("NodeViewTransferHandler.popupCancelAction"); //$NON-NLS-1$

				ActionGroup actions = new ActionGroup();
				ActionGroup moveCopyActions = new ActionGroup();
				// Move and copy are offered only if the source allows the action and the last node
				// under the pointer accepts the data for it.
				if ((sourceActions & DnDConstants.ACTION_MOVE) != 0
						&& NodeTransferSupport.canImport(lastNode, e.getCurrentDataFlavors(), DnDConstants.ACTION_MOVE))
				{
					moveCopyActions.addAction(moveAction);
				}
				if ((sourceActions & DnDConstants.ACTION_COPY) != 0
						&& NodeTransferSupport.canImport(lastNode, e.getCurrentDataFlavors(), DnDConstants.ACTION_COPY))
				{
					moveCopyActions.addAction(copyAction);
				}
				if (moveCopyActions.getActionCount() > 0)
				{
					actions.addAction(moveCopyActions);
				}
				ActionGroup dropActions = NodeTransferSupport.getDropActions(lastNode, t);
				if (dropActions != null)
				{
					actions.addAction(dropActions);
				}
				actions.addAction(cancelAction);

				JPopupMenu popup = SystemAction.createPopupMenu(actions);
				Point pt = e.getLocation();
				// The popup is modal, so the performed flags can be read as soon as it returns.
				PopupUtilities.showPopupOnScreenModal(popup, e.getDropTargetContext().getComponent(), pt.x, pt.y);

				if (moveAction.isPerformed())
				{
					dropAction = DnDConstants.ACTION_MOVE;
				}
				else if (copyAction.isPerformed())
				{
					dropAction = DnDConstants.ACTION_COPY;
				}
				else
				{
					dropAction = DnDConstants.ACTION_NONE;
				}

			}

			// import if the action is supported and the target accepts the data
			if (actionSupported(dropAction) && lastCanImport)
			{
				e.acceptDrop(dropAction);
				try
				{
					e.dropComplete(NodeTransferSupport.importData(lastNode, t, dropAction));
				}
				catch (RuntimeException ex)
				{
					// An exception from the import is reported as a failed drop, so the drag
					// source's dragDropEnd sees getDropSuccess false.
					e.dropComplete(false);
				}
			}
			else
			{
				e.rejectDrop();
			}
			// Runs after every drop, whether it was accepted or rejected.
			cleanup();
		}

		/**
		 * Reset states and fields.
		 */
		private void cleanup()
		{
			lastCanImport = false;
			lastAction = DnDConstants.ACTION_NONE;
			lastCanImportLocation = null;
			lastNode = null;
			// autoscroll stuff
			if (timer != null)
			{
				timer.stop();
			}
			component = null;
			lastPosition = null;
			// restore state
			restoreComponentState();
			isDragging = false;
		}

		/**
		 * Return true if the action is <code>ACTION_COPY_OR_MOVE</code>, <code>ACTION_MOVE</code>, or
		 * <code>ACTION_COPY</code>.
		 */
		private boolean actionSupported(int action)
		{
			// Tests bits. ACTION_COPY, ACTION_MOVE or both pass; ACTION_NONE or ACTION_LINK alone
			// do not.
			return (action & DnDConstants.ACTION_COPY_OR_MOVE) != 0;
		}

		/**
		 * Check whether the dragged data can be imported into the node at the drag location. The result is cached
		 * for the last action, location and node.
		 */
		private boolean canImport(DropTargetDragEvent e)
		{
			int action = e.getDropAction();
			Point p = e.getLocation();
			// Results are cached per drop action and pointer location; an unchanged location and
			// action returns the cached answer without asking the node again.
			if ((action != lastAction) || !p.equals(lastCanImportLocation))
			{
				boolean sameAction = action == lastAction;
				lastAction = action;
				lastCanImportLocation = p;
				Node node = getDropTargetNode(p);
				if (node == null)
				{
					// No node under the pointer means the drop is refused there; lastNode keeps
					// its previous value.
					return lastCanImport = false;
				}
				if (lastNode == node && sameAction && lastCanImport)
				{
					return lastCanImport;
				}
				lastNode = node;

				// cycle check
				if (dragHandler.sourceNodes != null)
				{
					Node[] sourceNodes = dragHandler.sourceNodes;
					for (int i = 0; i < sourceNodes.length; i++)
					{
						if (node == sourceNodes[i])
						{
							return lastCanImport = false;
						}
					}
				}
				// can import into the target node
				return lastCanImport = NodeTransferSupport.canImport(node, e.getCurrentDataFlavors(), action);
			}
			else
			{
				return lastCanImport;
			}
		}

		/**
		 * Save the component state on entry and disable default drop feedback.
		 */
		private void saveComponentState()
		{
			if (!componentStateSaved)
			{
				componentStateSaved = true;
				// Same pairing as for the drag side, so repeated dragEnter events save the drop
				// state only once.
				saveDropState();
			}
		}

		/**
		 * Restore state on exit.
		 */
		private void restoreComponentState()
		{
			if (componentStateSaved)
			{
				componentStateSaved = false;
				restoreDropState();
			}
		}

		/**
		 * Compute the outer and inner autoscroll regions of the component.
		 */
		private void updateAutoscrollRegion(JComponent c)
		{
			// compute the outer limits
			Rectangle visible = c.getVisibleRect();
			outer.setBounds(visible.x, visible.y, visible.width, visible.height);

			// compute the insets to calculate inner bounds
			Insets i = new Insets(0, 0, 0, 0);
			if (c instanceof Scrollable)
			{
				Scrollable s = (Scrollable) c;
				i.left = s.getScrollableUnitIncrement(visible, SwingConstants.HORIZONTAL, 1);
				i.top = s.getScrollableUnitIncrement(visible, SwingConstants.VERTICAL, 1);
				i.right = s.getScrollableUnitIncrement(visible, SwingConstants.HORIZONTAL, -1);
				i.bottom = s.getScrollableUnitIncrement(visible, SwingConstants.VERTICAL, -1);
			}
			// Each side is inset by one scroll unit. A visible rectangle of (0,0,200,100) with
			// units of 16 gives an inner rectangle of (16,16,168,68).
			inner.setBounds(visible.x + i.left, visible.y + i.top, visible.width - (i.left + i.right),
					visible.height - (i.top + i.bottom));
		}

		/**
		 * Scroll the component by one unit towards the side of the inner region that pos lies beyond.
		 */
		private void autoscroll(JComponent c, Point pos)
		{
			if (c instanceof Scrollable)
			{
				Scrollable s = (Scrollable) c;
				if (pos.y < inner.y)
				{
					// scroll upwards
					int dy = s.getScrollableUnitIncrement(outer, SwingConstants.VERTICAL, 1);
					// A rectangle one unit tall just above the visible area; making it visible
					// scrolls by that unit.
					Rectangle r = new Rectangle(inner.x, outer.y - dy, inner.width, dy);
					c.scrollRectToVisible(r);
				}
				else if (pos.y > inner.y + inner.height)
				{
					// scroll downwards
					int dy = s.getScrollableUnitIncrement(outer, SwingConstants.VERTICAL, -1);
					// A rectangle one unit tall just below the visible area.
					Rectangle r = new Rectangle(inner.x, outer.y + outer.height, inner.width, dy);
					c.scrollRectToVisible(r);
				}
				if (pos.x < inner.x)
				{
					// scroll left
					int dx = s.getScrollableUnitIncrement(outer, SwingConstants.HORIZONTAL, 1);
					// A rectangle one unit wide just left of the visible area.
					Rectangle r = new Rectangle(outer.x - dx, inner.y, dx, inner.height);
					c.scrollRectToVisible(r);
				}
				else if (pos.x > inner.x + inner.width)
				{
					// scroll right
					int dx = s.getScrollableUnitIncrement(outer, SwingConstants.HORIZONTAL, -1);
					// A rectangle one unit wide just right of the visible area.
					Rectangle r = new Rectangle(outer.x + outer.width, inner.y, dx, inner.height);
					c.scrollRectToVisible(r);
				}
			}
		}

		private void initPropertiesIfNecessary()
		{
			// The timer is created once per handler and reused for later drags.
			if (timer == null)
			{
				Toolkit t = Toolkit.getDefaultToolkit();
				Integer initial = Integer.valueOf(100);
				Integer interval = Integer.valueOf(100);
				try
				{
					initial = (Integer) t.getDesktopProperty("DnD.Autoscroll.initialDelay"); //$NON-NLS-1$
				}
				catch (Exception e)
				{}
				try
				{
					interval = (Integer) t.getDesktopProperty("DnD.Autoscroll.interval"); //$NON-NLS-1$
				}
				catch (Exception e)
				{}
				timer = new Timer(interval.intValue(), this);
				// Coalescing merges ticks that pile up, so slow scrolling does not leave a
				// backlog.
				timer.setCoalesce(true);
				timer.setInitialDelay(initial.intValue());
				try
				{
					// Stays 10 pixels if the property is missing or is not an Integer.
					hysteresis = ((Integer) t.getDesktopProperty("DnD.Autoscroll.cursorHysteresis")).intValue(); //$NON-NLS-1$
				}
				catch (Exception e)
				{}
			}
		}

		/**
		 * Synchronized on the same monitor as the autoscroll block in dragOver, so lastPosition
		 * and the timer are not read while they change.
		 */
		@Override
		public synchronized void actionPerformed(ActionEvent e)
		{
			// here comes the autoscrolling code
			updateAutoscrollRegion(component);

			// restriction to outer outer rectangle
			if (outer.contains(lastPosition) && (!inner.contains(lastPosition)))
			{
				autoscroll(component, lastPosition);
			}
		}
	}

	/**
	 * Action performing cut, copy or paste on the selected nodes.
	 */
	private class TransferAction extends AbstractAction
	{
		TransferAction(String name)
		{
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			Node[] nodes = getSelectedNodes();
			// no selection
			if (nodes.length == 0)
			{
				return;
			}
			String name = (String) getValue(Action.NAME);
			if ("cut".equals(name))
			{
				NodeTransferSupport.exportToClipboard(nodes, DnDConstants.ACTION_MOVE);
			}
			else if ("copy".equals(name))
			{
				NodeTransferSupport.exportToClipboard(nodes, DnDConstants.ACTION_COPY);
			}
			else if ("paste".equals(name))
			{
				// need a unique node for import
				if (nodes.length != 1)
				{
					return;
				}
				Transferable t = ExClipboard.getDefault().getContents(null);
				if (t == null)
				{
					return;
				}
				NodeTransferSupport.importData(nodes[0], t, NodeTransferSupport.getActionFromTransferable(t));
			}
		}
	}

	/**
	 * Returns the motionThreshold, the DnD.gestureMotionThreshold value of the default toolkit if provided,
	 * 5 otherwise.
	 * 
	 * @return the motionThreshold
	 */
	static private int getMotionThreshold()
	{
		try
		{
			// A missing or non-Integer property throws here, and the value falls back to 5 pixels.
			return ((Integer) Toolkit.getDefaultToolkit().getDesktopProperty(
					"DnD.gestureMotionThreshold")).intValue(); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			return 5;
		}
	}

	/**
	 * simple SystemAction to implement popup menu for DnD right-mouse-button
	 */
	private static class DropPopupAction extends SystemAction
	{
		private boolean performed = false;

		public DropPopupAction(String bundleBaseKey)
		{
			initFromBundle(bundleBaseKey);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Set when the user picks this entry in the popup and read after the modal popup
			// returns.
			performed = true;
		}

		public boolean isPerformed()
		{
			return performed;
		}

	}

}

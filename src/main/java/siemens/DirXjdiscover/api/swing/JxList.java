/*
 * List that selects a contiguous range while the left button is dragged without modifiers, and
 * sizes its scroll viewport against up to two opposite lists. A drag handler is placed in front of
 * the look-and-feel mouse handler at construction and consumes the drags it handles. The viewport
 * width starts from the list's own preferred width, is raised to the preferred width of any
 * visible opposite list, and is capped when the list sits in nested scroll panes.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicListUI;

public class JxList
	extends JList
{
	private JList oppositeList1; // two possible opposite
	private JList oppositeList2; // lists to respect

	public JxList(ListModel dataModel)
	{
		super(dataModel);
		init();
	}

	public JxList(Object[] listData)
	{
		super(listData);
		init();
	}

	public JxList(Vector listData)
	{
		super(listData);
		init();
	}

	public JxList()
	{
		super();
		init();
	}

	private void init()
	{
		// Re-add the mouse motion listeners so that our drag handler runs before the
		// L&F's list mouse handler.
		MouseMotionListener[] listeners = getMouseMotionListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			removeMouseMotionListener(listeners[i]);
		}
		// The drag handler is inserted just before a matching look-and-feel listener; if none
		// matches, no drag handler is added at all.
		for (int i = 0; i < listeners.length; i++)
		{
			if (listeners[i] instanceof BasicListUI.MouseInputHandler
					|| listeners[i].getClass().getName().equals(
					"javax.swing.plaf.basic.BasicListUI$Handler"))
			{
				addMouseMotionListener(new ExMouseInputHandler());
			}
			addMouseMotionListener(listeners[i]);
		}

		KeyboardSelector.install(this);
	}

	public JList getOppositeList1()
	{
		return oppositeList1;
	}

	public void setOppositeList1(JList oppositeList1)
	{
		this.oppositeList1 = oppositeList1;
	}

	public JList getOpposite2()
	{
		return oppositeList2;
	}

	public void setOppositeList2(JList oppositeList2)
	{
		this.oppositeList2 = oppositeList2;
	}

	/**
	 * Widens the viewport to the preferred width of the visible opposite lists; limits the width
	 * to 100 when the list's scroll pane is nested in another scroll pane.
	 */
	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		Dimension size =
				new Dimension(super.getPreferredScrollableViewportSize());
		// Example: an empty list starts at 100, a visible opposite list of width 140 raises it to
		// 140, and a nested scroll pane caps it back at 100.
		if (getModel().getSize() == 0)
		{ // fixed width for an empty list
			size.width = 100;
		}

		if (oppositeList1 != null
				&& oppositeList1.isVisible())
		{
			int oppositeWidth = oppositeList1.getPreferredSize().width;
			if (size.width < oppositeWidth)
			{
				size.width = oppositeWidth;
			}
		}
		if (oppositeList2 != null
				&& oppositeList2.isVisible())
		{
			int oppositeWidth = oppositeList2.getPreferredSize().width;
			if (size.width < oppositeWidth)
			{
				size.width = oppositeWidth;
			}
		}

		Component viewport = getParent();
		if (viewport instanceof JViewport)
		{
			Component scrollpane = viewport.getParent();
			if (scrollpane instanceof JScrollPane
					&& SwingUtilities.getAncestorOfClass(JScrollPane.class, scrollpane) != null)
			{
				size.width = Math.min(size.width, 100);
			}
		}

		return size;
	}

	private class ExMouseInputHandler
		extends MouseMotionAdapter
	{
		@Override
		public void mouseDragged(MouseEvent e)
		{
			// Shift or Control drags, other buttons and already consumed events are left to the
			// look-and-feel handler.
			if (!e.isConsumed()
					&& !e.isShiftDown()
					&& !e.isControlDown()
					&& SwingUtilities.isLeftMouseButton(e)
					&& isEnabled())
			{
				// The event is consumed before the look-and-feel handler, which runs next,
				// receives it.
				e.consume();
				int row = locationToIndex(e.getPoint());
				if (row != -1)
				{
					Rectangle cellBounds = getCellBounds(row, row);
					if (cellBounds != null)
					{
						scrollRectToVisible(cellBounds);
						int anchorIndex = getAnchorSelectionIndex();
						// Selects from the anchor to the row under the mouse, e.g. anchor 2
						// dragged onto row 5 selects 2 to 5; without an anchor only that row is
						// selected.
						setSelectionInterval(anchorIndex >= 0 ? anchorIndex : row, row);
					}
				}
			}
		}
	}
}

/*
 * Shows a wait cursor on windows, counting nested show and hide calls per window so the default
 * cursor returns only once the count falls to zero. The counting methods must run on the event
 * dispatch thread.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

public class WaitCursor
{
	// maps all windows with a wait cursor to integers (show counter)
	private static final WeakHashMap<Window,Integer> map = new WeakHashMap<Window,Integer>();

	public static void show(Window w)
	{
		if (!EventQueue.isDispatchThread())
		{
			throw new IllegalStateException("Not called from the event dispatcher thread.");
		}

		if (w == null)
		{
			return;
		}

		Integer cntInt = map.get(w);
		int cnt = (cntInt!=null) ? cntInt.intValue() : 0;
		cnt++;
		map.put(w, cnt);
		w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void show(Component c)
	{
		Window w = SwingUtilities.windowForComponent(c);

		if (w == null)
		{
			return;
		}

		show(w);
	}

	/**
	 * Returns the focused window it used so the caller can later hide that same window, or null
	 * when no window has focus.
	 */
	public static Window show()
	{
		Window focusedWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
		if (focusedWindow != null)
		{
			show(focusedWindow);
			return focusedWindow;
		}
		return null;
	}

	public static void hide(Window w)
	{
		if (!EventQueue.isDispatchThread())
		{
			throw new IllegalStateException("Not called from the event dispatcher thread.");
		}

		if (w == null)
		{
			return;
		}

		Integer cntInt = map.get(w);
		int cnt = (cntInt!=null) ? cntInt.intValue() : 0;
		// Two shows give 2; one hide leaves 1 and keeps the wait cursor; the second gives 0, drops
		// the entry and restores the default cursor. A hide without a show gives -1, treated like
		// 0.
		cnt--;
		if (cnt <= 0)
		{
			map.remove(w);
		}
		else
		{
			map.put(w, cnt);
		}

		// show the default cursor when last referenced is removed...
		if (cnt <= 0)
		{
			w.setCursor(Cursor.getDefaultCursor());
		}
	}

	public static void hide(Component c)
	{
		Window w = SwingUtilities.windowForComponent(c);

		if (w == null)
		{
			return;
		}

		hide(w);
	}

}

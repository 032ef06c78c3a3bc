/*
 * Refreshes a showing Swing tooltip when the user presses or releases a modifier key, for
 * components registered with a chosen modifier. The first registration installs one global AWT key
 * listener. Each key event for Shift, Ctrl, Alt or Meta is checked against the union of registered
 * modifiers; on a match, the shared ToolTipManager's private state is read by reflection and its
 * last mouse event is replayed through mouseMoved.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

public class ToolTipManagerEx
{
	/**
	 * Weak keys keep registration from holding a component reachable; each value is the mask that
	 * must match a key event exactly.
	 */
	private static WeakHashMap<JComponent, Integer> registeredComponents;
	private static AWTEventListener eventListener;
	/**
	 * Union of every mask ever registered; unregistering does not shrink it, and it only filters
	 * key events before the per-component check.
	 */
	private static int modifierMask;

	// --------------------------------------------------------------------------------
	// public static methods

	public static void registerComponent(JComponent c)
	{
		registerComponent(c, InputEvent.SHIFT_MASK);
	}

	public static void registerComponent(JComponent c, int modifiers)
	{
		initialize();

		registeredComponents.put(c, modifiers);
		modifierMask |= modifiers;
	}

	public static void unregisterComponent(JComponent c)
	{
		registeredComponents.remove(c);
	}

	// --------------------------------------------------------------------------------
	// private methods

	private static void initialize()
	{
		if (registeredComponents != null)
		{
			// ok, already initialized
			return;
		}

		registeredComponents = new WeakHashMap<>();
		eventListener =
			new AWTEventListener()
			{
				@Override
				public void eventDispatched(AWTEvent event)
				{
					if (event instanceof KeyEvent)
					{
						keyEventDispatched((KeyEvent)event);
					}
				}
			};

		Toolkit.getDefaultToolkit().addAWTEventListener(eventListener, AWTEvent.KEY_EVENT_MASK);
	}

	private static void keyEventDispatched(KeyEvent event)
	{
		int   keyCode = event.getKeyCode();
		int   modifiers = 0;
		// Only the four modifier keys set a bit; any other key leaves modifiers at 0, which always
		// fails the mask test below.
		if (keyCode == KeyEvent.VK_SHIFT)
		{
			modifiers |= InputEvent.SHIFT_MASK;
		}
		else if (keyCode == KeyEvent.VK_CONTROL)
		{
			modifiers |= InputEvent.CTRL_MASK;
		}
		else if (keyCode == KeyEvent.VK_ALT)
		{
			modifiers |= InputEvent.ALT_MASK;
		}
		else if (keyCode == KeyEvent.VK_META)
		{
			modifiers |= InputEvent.META_MASK;
		}

		if ((modifierMask & modifiers) == 0)
		{
			// no interesting modifier mask
			return;
		}

		updateToolTip(modifiers);
	}

	private static void updateToolTip(int modifiers)
	{
		if (registeredComponents.isEmpty())
		{
			// no component registered
			return;
		}

		ToolTipManager ttm = ToolTipManager.sharedInstance();
		try
		{
			// Reflection failures, such as a missing private field or refused access, are
			// swallowed by the catch below, so the refresh quietly does nothing.
			Field tipShowingField = ttm.getClass().getDeclaredField("tipShowing");
			tipShowingField.setAccessible(true);
			if (!tipShowingField.getBoolean(ttm))
			{
				// no tooltip is showing
				return;
			}

			Field insideComponentField = ttm.getClass().getDeclaredField("insideComponent");
			insideComponentField.setAccessible(true);
			Object insideComponent = insideComponentField.get(ttm);
			Integer registeredModifiers = registeredComponents.get(insideComponent);
			// Exact comparison: with SHIFT_MASK registered, pressing Shift yields SHIFT_MASK and
			// matches, but SHIFT_MASK | CTRL_MASK never matches, since one key event sets one bit.
			if (registeredModifiers == null || modifiers != registeredModifiers)
			{
				// component is not registered or modifier does not match
				return;
			}

			// update the tooltip
			Field mouseEventField = ttm.getClass().getDeclaredField("mouseEvent");
			mouseEventField.setAccessible(true);
			Object mouseEvent = mouseEventField.get(ttm);
			if (mouseEvent instanceof MouseEvent)
			{
				ttm.mouseMoved((MouseEvent)mouseEvent);
			}
		}
		catch (Throwable th) { /* ignore */}
	}
}

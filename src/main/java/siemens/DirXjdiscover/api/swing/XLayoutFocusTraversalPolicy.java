/*
 * Focus traversal policy that skips non-editable text components and scroll bars and otherwise
 * follows LayoutFocusTraversalPolicy.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Component;

import javax.swing.JScrollBar;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.text.JTextComponent;

/**
 * Special x - layout traversal policy
 */
public class XLayoutFocusTraversalPolicy extends LayoutFocusTraversalPolicy
{
	/**
	 * Shared instance used only by testAccept, which lets package code check the acceptance rule
	 * statically without creating a policy.
	 */
	private static final XLayoutFocusTraversalPolicy testPolicy = new XLayoutFocusTraversalPolicy();

	/**
	 * @see javax.swing.SortingFocusTraversalPolicy#accept(java.awt.Component)
	 */
	protected boolean accept(Component aComponent)
	{
		if (aComponent instanceof JTextComponent && ! ((JTextComponent) aComponent).isEditable())
		{
			// do not focus non-editable text components.
			return false;
		}
		if (aComponent instanceof JScrollBar)
		{
			// do not focus JScrollBars.
			return false;
		}
		return super.accept(aComponent);
	}
	static boolean testAccept(Component aComponent)
	{
		return testPolicy.accept(aComponent);
	}
}

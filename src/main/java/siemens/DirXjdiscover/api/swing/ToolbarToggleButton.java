/*
 * Toggle button for toolbars that installs its own UI under the Windows look and feel:
 * ToolbarButtonUI before Java 1.4, otherwise a shared UI that paints a crosshatch image over a
 * pressed, non-rollover button.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToggleButtonUI;

import siemens.DirXjdiscover.api.util.JavaVersion;

/**
 * A JToggleButton for use in JToolbars that need to look the same under all
 * Look and Feels
 */
public class ToolbarToggleButton extends JToggleButton
{
	/**
	 *
	 * @param icon
	 *            icon for the button.
	 */
	public ToolbarToggleButton(Icon icon)
	{
		this(icon, false);
	}

	public ToolbarToggleButton(Icon icon, boolean selected)
	{
		super(icon, selected);
		setMargin(new Insets(2, 1, 1, 1));
	}

	public void updateUI()
	{
		if (UIManager.getLookAndFeel().getName().equals("Windows")) //$NON-NLS-1$
		{
			if (JavaVersion.getVersion() < JavaVersion.JAVA_1_4)
				setUI(ToolbarButtonUI.createUI(this));
			else
				setUI(MyWindowsToggleButtonUI.createUI(this));
		}
		else
			super.updateUI();
	}

	public boolean isFocusTraversable()
	{
		return false;
	}

	private static class MyWindowsToggleButtonUI extends BasicToggleButtonUI
	{
		/**
		 * createUI ignores its argument and returns this one instance, so all such buttons share
		 * it and it must hold no per-button state.
		 */
		private static final MyWindowsToggleButtonUI myWindowsToggleButtonUI = new MyWindowsToggleButtonUI();
		private static ImageIcon brush;

		public static ComponentUI createUI(JComponent b)
		{
			return myWindowsToggleButtonUI;
		}

		protected void paintButtonPressed(Graphics g, AbstractButton b)
		{
			super.paintButtonPressed(g, b);

			if (b.isContentAreaFilled())
			{
				ButtonModel model = b.getModel();
				if (! model.isRollover())
				{
					Dimension size = b.getSize();
					// Clipping one pixel in from each edge keeps the image off the border; the
					// clip is then widened back to the whole button for later painting.
					g.setClip(1, 1, size.width-2, size.height-2);
					getBrush().paintIcon(b, g, 0, 0);
					g.setClip(0, 0, size.width, size.height);
				}
			}
		}

		private ImageIcon getBrush()
		{
			// Loaded on first paint and then shared by every button, since the field is static.
			if (brush == null)
				brush = new ImageIcon(getClass()
					.getResource("/siemens/DirXjdiscover/api/resources/plaf/crosshatch.gif")); //$NON-NLS-1$
			return brush;
		}
	}
}

package siemens.DirXjdiscover.api.swing;

import com.formdev.flatlaf.ui.FlatButtonUI;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.util.JavaVersion;

import solutions.dirx.common.ui.themes.Theme;

/**
 * A JButton for use in JToolbars that need to look the same under
 * all Look and Feels
 */
public class ToolbarButton extends JButton
{
	/**
	 *
	 * @param icon icon for the button.
	 */
	public ToolbarButton(Icon icon)
	{
		super(null, icon);

		// Under non-flat themes the button gets a narrow margin and is non-opaque. Under a flat
		// theme, the UI set in updateUI decides these.
		if (!Theme.isFlat())
		{
			setMargin(new Insets(2, 1, 1, 1));
			setOpaque(false);
		}
	}

	public void updateUI()
	{
		if (Theme.isFlat())
		{
			// Each button gets its own UI instance, because installDefaults stores colors in
			// instance fields.
			setUI(new FlatToolbarButtonUI(false));
		}
		else
		{
			// force this UI for the Windows look and feel on Java versions before 1.4
			if ((JavaVersion.getVersion() < JavaVersion.JAVA_1_4) &&
				UIManager.getLookAndFeel().getName().equals("Windows")) //$NON-NLS-1$
				setUI(ToolbarButtonUI.createUI(this));
			else
				super.updateUI();
		}
	}

	/**
	 * Toolbar buttons never take keyboard focus.
	 */
	public boolean isFocusable()
	{
		return false;
	}

	private static class FlatToolbarButtonUI extends FlatButtonUI
	{

		protected FlatToolbarButtonUI(boolean shared)
		{
			super(shared);
		}

		@Override
		protected void installDefaults(AbstractButton b)
		{
			super.installDefaults(b);
			// Toolbar colors replace the base button colors after the defaults are installed. A
			// missing key yields null.
			background = UIManager.getColor("Button.toolbar.background"); //$NON-NLS-1$
			foreground = UIManager.getColor("Button.toolbar.foreground"); //$NON-NLS-1$
			disabledBackground = UIManager.getColor("Button.toolbar.disabledBackground"); //$NON-NLS-1$
			disabledText = UIManager.getColor("Button.toolbar.disabledForeground"); //$NON-NLS-1$
		}
	}

}

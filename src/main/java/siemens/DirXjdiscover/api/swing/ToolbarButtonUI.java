package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button UI for tool bar buttons: the button shows no border until the mouse is over it, then a
 * thin raised frame, and a lowered frame while it is pressed or selected. One instance is shared
 * by all buttons.
 */
public class ToolbarButtonUI extends BasicButtonUI
{
	private static final ToolbarButtonUI sharedInstance = new ToolbarButtonUI();

	public static ComponentUI createUI(JComponent c)
	{
		return sharedInstance;
	}

	@Override
	protected void installDefaults(AbstractButton b)
	{
		super.installDefaults(b);
		b.setRolloverEnabled(true);
		b.setBorderPainted(false);
		b.setOpaque(false);
	}

	@Override
	public void paint(Graphics g, JComponent c)
	{
		AbstractButton button = (AbstractButton) c;
		ButtonModel model = button.getModel();
		boolean lowered = model.isPressed() && model.isArmed() || model.isSelected();
		if (button.isEnabled() && (lowered || model.isRollover()))
		{
			Color light = UIManager.getColor("controlLtHighlight");
			Color dark = UIManager.getColor("controlShadow");
			Color oldColor = g.getColor();
			int w = c.getWidth() - 1;
			int h = c.getHeight() - 1;
			g.setColor(lowered ? dark : light);
			g.drawLine(0, 0, w, 0);
			g.drawLine(0, 0, 0, h);
			g.setColor(lowered ? light : dark);
			g.drawLine(0, h, w, h);
			g.drawLine(w, 0, w, h);
			g.setColor(oldColor);
		}
		super.paint(g, c);
	}
}

package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

import solutions.dirx.common.ui.color.DefaultColor;

/**
 * Button which changes its colors, when hovered with the mouse-pointer. The
 * colors are read from <code>UIManager</code>'s entries
 * <code>Button.hoverForeground</code> and <code>Button.hoverBackground</code>.
 * If <code>Button.hoverForeground</code> is undefined, the color
 * <code>DefaultColor.BLUE</code> is used instead; if
 * <code>Button.hoverBackground</code> is undefined, the regular background
 * color is used.
 * 
 * @see DefaultColor
 */
public class JHoverButton extends JButton {
	private Color normalForeground;
	private Color normalBackground;
	private Color hoverForeground;
	private Color hoverBackground;

	/**
	 * see {@link JButton#JButton()}
	 */
	public JHoverButton() {
		super();
		initColors();
	}

	/**
	 * see {@link JButton#JButton(Icon)}
	 */
	public JHoverButton(Icon icon) {
		super(icon);
		initColors();
	}

	/**
	 * see {@link JButton#JButton(Action)}
	 */
	public JHoverButton(Action a) {
		super(a);
		initColors();
	}

	/**
	 * see {@link JButton#JButton(String)}
	 */
	public JHoverButton(String text) {
		super(text);
		initColors();
	}

	/**
	 * see {@link JButton#JButton(String,Icon)}
	 */
	public JHoverButton(String text, Icon icon) {
		super(text, icon);
		initColors();
	}

	private void initColors() {
		// The normal colors are read again each time the pointer enters, and every mouse exit
		// restores them, so a color the caller sets later is kept.
		normalForeground = getForeground();
		normalBackground = getBackground();
		hoverForeground = UIManager.getColor("Button.hoverForeground");
		hoverBackground = UIManager.getColor("Button.hoverBackground");
		if (hoverForeground == null) {
			hoverForeground = DefaultColor.BLUE;
		}
		// Falling back to the normal background leaves the background unchanged on hover.
		if (hoverBackground == null)
			hoverBackground = normalBackground;
		// Each constructor calls initColors exactly once, so every button has exactly one hover
		// listener.
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				normalForeground = getForeground();
				normalBackground = getBackground();
				setForeground(hoverForeground);
				setBackground(hoverBackground);
			}

			public void mouseExited(MouseEvent e) {
				setForeground(normalForeground);
				setBackground(normalBackground);
			}
		});
	}

}

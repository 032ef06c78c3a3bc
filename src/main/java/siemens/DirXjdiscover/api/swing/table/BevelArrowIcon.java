package siemens.DirXjdiscover.api.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Sort arrow for table headers: a small triangle drawn with 3D edges, pointing up (direction 0)
 * or down (direction 1). When a sort index is set, the 1-based sort position follows the arrow,
 * so several sorted columns show their priority.
 */
public class BevelArrowIcon implements Icon {

	private static final int ARROW_SIZE = 8;
	private static final int DIGIT_WIDTH = 6;

	private final int direction;
	private final Color edge1;
	private final Color edge2;
	private final Color fill;
	private int index = -1;

	/**
	 * @param direction 0 for an arrow pointing up, 1 for an arrow pointing down
	 * @param isRaisedView true for a raised look (light edge left, dark edge right), false for a
	 * 	flatter look with a softer shadow
	 * @param isPressedView true to swap light and dark edges, as for a pressed header
	 */
	public BevelArrowIcon(int direction, boolean isRaisedView, boolean isPressedView) {
		this.direction = direction;
		Color light = UIManager.getColor("controlLtHighlight");
		Color dark = isRaisedView ? UIManager.getColor("controlDkShadow") : UIManager.getColor("controlShadow");
		if (light == null)
			light = Color.WHITE;
		if (dark == null)
			dark = Color.GRAY;
		this.edge1 = isPressedView ? dark : light;
		this.edge2 = isPressedView ? light : dark;
		Color control = UIManager.getColor("controlShadow");
		this.fill = control != null ? control : Color.GRAY;
	}

	/**
	 * @param index the 0-based sort position to show after the arrow, or -1 to show none
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color oldColor = g.getColor();
		int size = ARROW_SIZE;
		int half = size / 2;
		int top = y + (getIconHeight() - half) / 2;
		int[] xs = { x, x + size, x + half };
		int[] ys = direction == 0
				? new int[] { top + half, top + half, top }
				: new int[] { top, top, top + half };

		g.setColor(fill);
		g.fillPolygon(xs, ys, 3);
		// left edge and the flat edge in the first color, the right edge in the second
		g.setColor(edge1);
		g.drawLine(xs[0], ys[0], xs[2], ys[2]);
		g.drawLine(xs[0], ys[0], xs[1], ys[1]);
		g.setColor(edge2);
		g.drawLine(xs[1], ys[1], xs[2], ys[2]);

		if (index >= 0) {
			Font oldFont = g.getFont();
			Font font = c != null ? c.getFont() : oldFont;
			g.setFont(font.deriveFont(9f));
			g.setColor(c != null ? c.getForeground() : oldColor);
			g.drawString(Integer.toString(index + 1), x + size + 2, y + getIconHeight() - 2);
			g.setFont(oldFont);
		}
		g.setColor(oldColor);
	}

	@Override
	public int getIconWidth() {
		if (index < 0)
			return ARROW_SIZE + 1;
		return ARROW_SIZE + 2 + DIGIT_WIDTH * Integer.toString(index + 1).length();
	}

	@Override
	public int getIconHeight() {
		return ARROW_SIZE + 1;
	}
}

/*
 * Shows the panel's tooltip only while the pointer is over a titled border's title, and can apply
 * a custom tooltip dismiss delay while the pointer is inside the panel. getToolTipText finds the
 * border through getTitledBorder and tests the pointer against a rectangle sized from the title
 * text; without such a border it uses the default per-event tooltip.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class JTitleTooltipPanel extends JPanel {
	private static final long	serialVersionUID		= -5338424181782545844L;

	private static final int	ADD_WIDTH				= 20;
	private static final int	ADD_HEIGHT				= 10;

	@Override
	public String getToolTipText(MouseEvent me) {
		TitledBorder titledBorder = getTitledBorder(getBorder());

		if (titledBorder != null) {
			Font titleFont = titledBorder.getTitleFont();
			if (titleFont == null) {
				titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
			}

			// the tooltip is only shown when the mouse is over the title area
			FontMetrics metrics = getFontMetrics(titleFont);
			int raWidth = metrics.stringWidth(titledBorder.getTitle()) + ADD_WIDTH;
			// The rectangle is anchored at the panel's top-left corner and padded by ADD_WIDTH and
			// ADD_HEIGHT; an 80-pixel title with a 16-pixel font height gives 100 by 26, so a
			// point at (50, 10) gets the tooltip and (120, 10) gets null.
			Rectangle reactionArea = new Rectangle(0, 0, raWidth, metrics.getHeight() + ADD_HEIGHT);
			return reactionArea.contains(me.getPoint()) ? super.getToolTipText() : null;
		}
		else {
			return super.getToolTipText(me);
		}
	}

	public void setToolTipTextWithTimeout(String tooltiptext, final int timeoutseconds) {
		super.setToolTipText(tooltiptext);

		addMouseListener(new MouseAdapter() {

			// Captured when this call creates the listener; entering sets the shared delay to
			// timeoutseconds converted to milliseconds, and exiting restores this captured value.
			final int	originalTimeout	= ToolTipManager.sharedInstance().getDismissDelay();

			@Override
			public void mouseEntered(MouseEvent me) {
				ToolTipManager.sharedInstance().setDismissDelay(timeoutseconds * 1000);
			}

			@Override
			public void mouseExited(MouseEvent me) {
				ToolTipManager.sharedInstance().setDismissDelay(originalTimeout);
			}
		});
	}

	/**
	 * Checks a CompoundBorder's outside half before its inside half, one level deep; any other
	 * border yields null.
	 */
	private javax.swing.border.TitledBorder getTitledBorder(Border border) {

		javax.swing.border.TitledBorder returnVal = null;

		if (border instanceof javax.swing.border.TitledBorder) {
			returnVal = (javax.swing.border.TitledBorder) border;
		}
		else if (border instanceof javax.swing.border.CompoundBorder) {
			javax.swing.border.CompoundBorder compBorder = (javax.swing.border.CompoundBorder) border;

			if (compBorder.getOutsideBorder() instanceof javax.swing.border.TitledBorder) {
				returnVal = (javax.swing.border.TitledBorder) compBorder.getOutsideBorder();
			}
			else if (compBorder.getInsideBorder() instanceof javax.swing.border.TitledBorder) {
				returnVal = (javax.swing.border.TitledBorder) compBorder.getInsideBorder();
			}
		}
		else {
			returnVal = null;
		}

		return returnVal;
	}
}

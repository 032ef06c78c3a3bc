/*
 * Forwards a single left-button release on a disabled table to the component inside the clicked
 * cell's renderer. It prepares the renderer for the hit cell and places it at the cell's bounds in
 * a temporary CellRendererPane added to the table. It then finds the deepest child under the point
 * and dispatches a synthetic press, a click and finally the converted release to that child.
 * Afterwards the pane is removed and the cell repainted, so any change the child made becomes
 * visible.
 */
package siemens.DirXjdiscover.api.swing.table;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

public class TableRendererClicker extends MouseAdapter {
	private JTable table;
	
	public TableRendererClicker(JTable table) {
		this.table = table;
	}
	
	public void mouseReleased(MouseEvent e) {
		// Enabled tables, consumed events, other buttons and multi-clicks are ignored.
		if (table.isEnabled() || e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 1)
			return;
		Point p = e.getPoint();
		int hitColumnIndex = table.columnAtPoint(p);
		int hitRowIndex = table.rowAtPoint(p);
		if (hitColumnIndex != -1 && hitRowIndex != -1) {
			TableCellRenderer renderer = table.getCellRenderer(hitRowIndex, hitColumnIndex);
			Component rendererComponent = table.prepareRenderer(renderer, hitRowIndex, hitColumnIndex);
			Rectangle cellRect = table.getCellRect(hitRowIndex, hitColumnIndex, false);
			CellRendererPane cellRendererPane = new CellRendererPane();
			cellRendererPane.setVisible(true);
			cellRendererPane.add(rendererComponent);
			table.add(cellRendererPane);
			rendererComponent.setBounds(cellRect);
			// The point is made relative to the cell, matching the renderer component's own
			// coordinates for the deepest-component lookup.
			p.translate(-cellRect.x, -cellRect.y);
			Component dispatchComponent = SwingUtilities.getDeepestComponentAt(rendererComponent, p.x, p.y);
			if (dispatchComponent != null) {
				MouseEvent e2 = SwingUtilities.convertMouseEvent(table, e, dispatchComponent);
				MouseEvent e2pressed = new MouseEvent((Component) e2.getSource(), MouseEvent.MOUSE_PRESSED, e2.getWhen(), e2.getModifiers(), e2.getX(), e2.getY(), e2.getClickCount(), e2.isPopupTrigger(), e2.getButton());
				MouseEvent e2clicked = new MouseEvent((Component) e2.getSource(), MouseEvent.MOUSE_CLICKED, e2.getWhen(), e2.getModifiers(), e2.getX(), e2.getY(), e2.getClickCount(), e2.isPopupTrigger(), e2.getButton());
				dispatchComponent.dispatchEvent(e2pressed);
				dispatchComponent.dispatchEvent(e2clicked);
				dispatchComponent.dispatchEvent(e2);
			}
			table.remove(cellRendererPane);
			cellRendererPane.remove(rendererComponent);
			table.repaint(cellRect);
		}
	}
}

/*
 * A scroll pane with two extras. Its viewport draws an optional message when the view has no
 * height. With wheel scrolling disabled, it passes wheel events to its parent, so an enclosing
 * scroll pane scrolls instead.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseWheelEvent;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * <em>JxScrollPane</em> is similar to {@link javax.swing.JScrollPane JScrollPane} but
 * <ul>
 *     <li>with scroll wheel disable possibility,</li>
 *     <li>with some dummy text possibility in case of empty viewport.</li>
 * </ul>
 */
public class JxScrollPane extends JScrollPane {

    private String viewportText;

    public JxScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
    }

    public JxScrollPane(Component view) {
        super(view);
    }

    public JxScrollPane(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
    }

    public JxScrollPane() {
        super();
    }

    public Object getViewportText() {
        return viewportText;
    }

    public void setViewportText(String viewportText) {
        this.viewportText = viewportText;
        // Repaints so the viewport's paint override shows or removes the message.
        repaint();
    }

    @Override
    protected JViewport createViewport() {
        return new JViewport() {
            @Override
            public void paint(Graphics g) {
                // The view paints first, so the message lands on top of it.
                super.paint(g);
                if (viewportText != null) {
                    // only, if view is empty
                    Dimension dim = getViewSize();
                    if (dim.getHeight() == 0) {
                        // Drawn three pixels from the left, with its baseline one font line below
                        // the top.
                        g.drawString(viewportText, 3, g.getFontMetrics().getHeight());
                    }
                }
            }
        };
    }

    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e) {
        if (!isWheelScrollingEnabled()) {
            if(getParent() != null) {
                // The event is converted into the parent's coordinates before being redispatched.
                // With no parent, the event is dropped.
                getParent().dispatchEvent(SwingUtilities.convertMouseEvent(this, e, getParent()));
            }
        } else {
            super.processMouseWheelEvent(e);
        }
    }
}

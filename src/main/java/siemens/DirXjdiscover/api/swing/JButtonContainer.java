package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This is a pre-configured JComponent that can hold a variable number of dialog push
 * buttons. The layout is always ButtonContainerLayout.
 *
 * <p>
 * JButtonContainer passes a focus request on to its first focusable
 * component.
 */
public class JButtonContainer extends JComponent implements SwingConstants {
    public JButtonContainer() {
        // Calls super because this class's setLayout() always throws.
        super.setLayout(new ButtonContainerLayout());
    }

    /**
     * Overrides Container.add() to add the component at the center position.
     *
     * @param component component to be added
     *
     * @return component
     */
    public Component add(Component component) {
        // A plain add() puts the component in the "Center" slot; buttons and separators need the
        // "Button" constraint.
        return add("Center", component);
    }

    /**
     * Adds a button to the container.
     *
     * @param component button to be added
     */
    public void addButton(Component component) {
        add("Button", component);
    }

    /**
     * Removes a button from the container.
     *
     * @param component button to be removed
     */
    public void removeButton(Component component) {
        remove(component);
    }

    /**
     * Returns the buttons of the layout as an array.
     *
     * @return array containing the buttons
     */
    public Component[] getButtons() {
        // This cast cannot fail, because setLayout() refuses every other layout.
        return ((ButtonContainerLayout) getLayout()).getButtons();
    }

    /**
     * Creates a new button separator, adds it to the container, and
     * returns it.
     *
     * @return button separator for use with this container
     */
    public Component addSeparator() {
        Component component;

        // The separator is an empty label added as a button, so it takes a button slot and appears
        // in getButtons().
        component = new JLabel();
        add("Button", component);
        return component;
    }

    /**
     * Removes a button separator from the container.
     *
     * @param component button separator to remove from the container
     */
    public void removeSeparator(Component component) {
        remove(component);
    }

    /**
     * Returns a code indicating where to place buttons: start of line, end of
     * line, etc.
     *
     * @return button placement code, such as ButtonContainerLayout.LEADING
     */
    public int getButtonPlacement() {
        return ((ButtonContainerLayout) getLayout()).getPlacement();
    }

    /**
     * Sets the placement for this container. The container will be asked
     * to redisplay itself.
     *
     * @param placement one of ButtonContainerLayout.TRAILING, LEADING,
     *        BLOCK or CENTER
     */
    public void setButtonPlacement(int placement) {
        ((ButtonContainerLayout) getLayout()).setPlacement(placement);
        // The layout object changes in place, so revalidate() is needed to lay the buttons out
        // again.
        revalidate();
    }

    /**
     * Returns a code indicating where to position buttons within their blocks: start of line, end of
     * line, etc.
     *
     * @return button alignment code, such as ButtonContainerLayout.LEFT
     */
    public int getButtonAlignment() {
        return ((ButtonContainerLayout) getLayout()).getAlignment();
    }

    /**
     * Sets the alignment for this container. The container will be asked
     * to redisplay itself.
     *
     * @param alignment one of ButtonContainerLayout.LEFT, RIGHT,
     *        TOP or BOTTOM
     */
    public void setButtonAlignment(int alignment) {
        ((ButtonContainerLayout) getLayout()).setAlignment(alignment);
        revalidate();
    }

    /**
     * Returns the orientation value of the buttons; it is read from the
     * layout's orientation.
     *
     * @return the layout's orientation value
     */
    public int getButtonOrientation() {
        return ((ButtonContainerLayout) getLayout()).getOrientation();
    }

    /**
     * Sets the orientation for this container. The container will be asked
     * to redisplay itself.
     *
     * @param orientation one of ButtonContainerLayout.HORIZONTAL or VERTICAL
     */
    public void setButtonOrientation(int orientation) {
        ((ButtonContainerLayout) getLayout()).setOrientation(orientation);
        revalidate();
    }

    /**
     * Returns the button spacing.
     *
     * @return button spacing
     */
    public int getButtonSpacing() {
        return ((ButtonContainerLayout) getLayout()).getSpacing();
    }

    /**
     * Returns whether the automatic orientation switch is on or off.
     *
     * @return the autoOrientation
     */
    public boolean getButtonAutoOrientation() {
        return ((ButtonContainerLayout) getLayout()).getAutoOrientation();
    }

    /**
     * Switch automatic orientation on or off.
     *
     * @param autoOrientation the autoOrientation to set
     */
    public void setButtonAutoOrientation(boolean autoOrientation) {
        ((ButtonContainerLayout) getLayout()).setAutoOrientation(autoOrientation);
        revalidate();
    }

    /**
     * Sets the button spacing in pixels. The container will be instructed
     * to redisplay itself.
     *
     * @param spacing pixels
     */
    public void setButtonSpacing(int spacing) {
        ((ButtonContainerLayout) getLayout()).setSpacing(spacing);
        revalidate();
    }

    /**
     * Overrides JComponent.setLayout() to disallow setting a layout,
     * since the ButtonContainerLayout is supplied in the constructor.
     */
    public void setLayout(LayoutManager manager) {
        // Any replacement layout would break the casts in the getters and setters above.
        throw new IllegalArgumentException("setLayout() not allowed");
    }

    /**
     * Overrides Component.requestFocus() to give focus to the first focusable
     * component, rather than to the JButtonContainer itself.
     */
    public void requestFocus() {
        Component toFocus = DialogUtilities.getFirstFocusable(this);
        if (toFocus != null) {
            toFocus.requestFocus();
        } else {
            // Falls back to the container itself when it has no focusable child.
            super.requestFocus();
        }
    }

    /**
     * Paints this component's background if the component is
     * opaque, and then calls the inherited paintComponent method.
     *
     * @param g the graphics context in which to draw the component
     */
    protected void paintComponent(Graphics g) {
        // A plain JComponent has no UI delegate to paint its background, so an opaque container
        // fills it here.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }

    public String getToolTipText(MouseEvent e) {
        String tip = null;
        // The tooltip of the deepest child under the mouse is preferred; the container's own
        // tooltip is used only when that child has none.
        Component c = SwingUtilities.getDeepestComponentAt(this, e.getX(), e.getY());
        if (c instanceof JComponent) {
            tip = ((JComponent) c).getToolTipText();
        }
        if (tip == null) {
            tip = super.getToolTipText(e);
        }
        return tip;
    }
}

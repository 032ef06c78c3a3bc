package siemens.DirXjdiscover.api.swing;

import java.awt.LayoutManager;

import javax.swing.border.EmptyBorder;

/**
 * This is a general-purpose button-bar panel laid out by a ButtonAreaLayout.
 */
public class JButtonPanel extends JBasePanel {

    // CONSTRUCTORS

    /**
     * Default constructor.
     */
    public JButtonPanel() {
        super(new ButtonAreaLayout());
        // No top gap, and 12 pixels on the left, right and bottom.
        setBorder(new EmptyBorder(0, 12, 12, 12));
    }

    /**
     * Overrides Container.setLayout() to accept only a ButtonAreaLayout;
     * other layouts are ignored.
     */
    public void setLayout(LayoutManager layout) {
        // Any other layout is silently ignored rather than rejected, so the ButtonAreaLayout
        // cannot be replaced.
        if (layout instanceof ButtonAreaLayout)
            super.setLayout(layout);
    }

}

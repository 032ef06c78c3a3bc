package siemens.DirXjdiscover.api.swing;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * This is a special JButton that does not get focus and is 23x23 pixels.
 *
 * @see javax.swing.JButton
 */
public class JBeanButton extends JButton {
    /**
     * Construct a JBeanButton.
     */
    public JBeanButton() {
        super();

        // Fix the button size to 23x23 pixels.
        Dimension dim = new Dimension(23, 23);

        // Preferred, minimum and maximum are all 23x23, so no layout can stretch or shrink the
        // button.
        setPreferredSize(dim);
        setMaximumSize(dim);
        setMinimumSize(dim);
        // A mouse click does not take focus away from the current component.
        setRequestFocusEnabled(false);
    }

    /**
     * Returns false. This method is used as part of determining whether the
     * component can get focus.
     */
    public boolean isFocusTraversable() {
        return false;
    }

    /**
     * Overrides setAction() to drop the text and mnemonic of the action
     * when the button shows an icon.
     */
    public void setAction(Action a) {
        super.setAction(a);

        // The action has just supplied its text and mnemonic. With an icon present they are
        // cleared so the fixed 23x23 button shows the icon only.
        if (getIcon() != null) {
            setText(null);
            setMnemonic(0);
        }
    }
}

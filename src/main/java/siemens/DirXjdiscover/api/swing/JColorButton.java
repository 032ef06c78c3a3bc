package siemens.DirXjdiscover.api.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * The <code>JColorButton</code> displays a color and lets the user pick a new one.
 *
 * @see javax.swing.JButton
 */
public class JColorButton extends JButton implements ActionListener {

	/**
	 * Default color the icon will use (background color of tree panels).
	 */
	private static final Color DEFAULT_COLOR = UIManager.getColor("treePanel.background");

    /**
     * The color of this button.
     */
    private Color pickedColor;

    /**
     * The dialog title of the color editor dialog.
     */
    private String editorTitle;

    /**
     * Constructor.
     */
    public JColorButton() {
    	/*
    	 * Configure margin.
    	 */
    	setMargin(new Insets(2, 4, 2, 4));

    	/*
    	 * Set icon.
    	 */
        setIcon(new ColorIcon());

        /*
         * Add action listener.
         */
        addActionListener(this);
    }

    /**
     * Returns the current picked color of this button.
     *
     * @return the picked color
     */
    public Color getPickedColor() {
        return pickedColor;
    }

    /**
     * Sets the color of this button.
     *
     * @param pickedColor
     *                new color
     */
    public void setPickedColor(Color pickedColor) {
        // null means no picked color; the button then displays DEFAULT_COLOR.
        this.pickedColor = pickedColor;

        /*
         * Update tool tip text and repaint color display.
         */
        Color c = getColorOrDefault();
        // The tool tip shows the RGB components of the displayed color, such as "255, 128, 0".
        // With no color picked it shows the default color's values, and none when that is null
        // too.
        setToolTipText(c != null ? c.getRed() + ", " + c.getGreen() + ", " + c.getBlue() : null);
        repaint();
    }

    /**
     * Sets the dialog title of the color editor dialog.
     *
     * @param editorTitle
     *                new editor title
     */
    public void setEditorTitle(String editorTitle) {
        this.editorTitle = editorTitle;
    }

    /**
     * Listener for pressing the ColorButton.
     *
     * @param e
     *                the event
     */
    public void actionPerformed(ActionEvent e) {
    	/*
		 * Open the color chooser dialog.
		 */
        ColorChooserDialog dialog = new ColorChooserDialog(this);
        // The dialog is modal, so this returns only after it has closed.
        dialog.show();
    }

    /**
     * Returns a color for this button. If no color has been set, {@link #DEFAULT_COLOR} will be returned.
     *
     * @return the color for this button
     */
	private Color getColorOrDefault() {
		return pickedColor != null ? pickedColor : DEFAULT_COLOR;
	}

	/**
     * The <code>ColorIcon</code> implements the Icon for displaying a
     * color on a JColorButton
     */
    private class ColorIcon implements Icon {

        /**
         * @see javax.swing.Icon#paintIcon(java.awt.Component,
         *      java.awt.Graphics, int, int)
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            int width = getIconWidth();
            int height = getIconHeight();
			g.setColor(getColorOrDefault());
            // A one-pixel margin is left: the 24x12 icon is filled as a 22x10 rectangle.
            g.fillRect(x + 1, y + 1, width - 2, height - 2);
        }

        /**
         * @see javax.swing.Icon#getIconWidth()
         */
        public int getIconWidth() {
            return 24;
        }

        /**
         * @see javax.swing.Icon#getIconHeight()
         */
        public int getIconHeight() {
            return 12;
        }
    }

    /**
     * The <code>ColorChooserDialog</code> displays a modal dialog
     * that allows the user to change the displayed color
     */
    private class ColorChooserDialog extends JBaseDialog {

    	/**
         * The color chooser.
         */
        private JColorChooser colorChooser;

        /**
         * Constructor.
         *
         * @param owner
         */
        ColorChooserDialog(Component owner) {
            super(owner, true);

            // The title is read at construction, so a later setEditorTitle affects only later
            // dialogs.
            setTitle(editorTitle);
        }

        /**
         * Initialize the dialog's GUI
         */
        void initDialog() {
            super.initDialog();

            /*
             * Create chooser and adapt the background of its components.
             */
            colorChooser = new JColorChooser(getColorOrDefault());
            // Direct children other than the tabbed pane take the main panel's background.
            for (Component c : colorChooser.getComponents()) {
                if (!(c instanceof JTabbedPane)) {
                    c.setBackground(mainPanel.getBackground());
                }
            }

            /*
             * Set border.
             */
            mainPanel.setBorder(new EmptyBorder(new Insets(12, 12, 12, 12)));

            /*
             * Set content.
             */
            mainPanel.remove(contentPanel);
            contentPanel = null;
            // The chooser takes the place of the standard content panel.
            mainPanel.add(colorChooser, BorderLayout.CENTER);

            /*
             * Add a default button to restore the standard color.
             */
            JxButton defaultButton = new JxButton();
            defaultButton.setText(BundleUtil.getString(JColorButton.class, "JColorButton.defaultButton.text"));
            // This button clears the picked color instead of choosing one, so the button returns
            // to DEFAULT_COLOR.
            defaultButton.addActionListener(l -> defaultButtonActionPerformed());
            buttonPanel.add(defaultButton);
        }

        /**
         * @see JBaseDialog#okButtonActionPerformed(ActionEvent)
         */
        protected void okButtonActionPerformed(ActionEvent e) {
            /*
             * Set new color.
             */
            setPickedColor(colorChooser.getColor());
            // The chosen color is stored before the base handler runs. It is non-null even when it
            // equals the default.
            super.okButtonActionPerformed(e);
        }

        /**
         * The listener for the default button.
         */
		private void defaultButtonActionPerformed() {
			// null clears the picked color, so getPickedColor returns null afterward.
			setPickedColor(null);
			doClose(1);
		}
	}
}

// EOF

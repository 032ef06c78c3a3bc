package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * The base panel component. Uses the "BasePanel.background" UI color as
 * background.
 */
public class JBasePanel extends ErrorHandlerPanel
{
    /** Default constructor */
    public JBasePanel()
    {
        // Every constructor applies the UI colour; a missing "BasePanel.background" key gives
        // null, and the panel then inherits its parent's background.
        initColor();
    }

    /**
     * Creates a new <code>JBasePanel</code> with the specified buffering strategy. If
     * <code>isDoubleBuffered</code> is <code>true</code>, the
     * <code>JBasePanel</code> will use a double buffer.
     * 
     * @param isDoubleBuffered
     *            a boolean, true for double-buffering, which uses additional
     *            memory space to achieve fast, flicker-free updates
     */
    public JBasePanel(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
        initColor();
    }

    /**
     * Create a new JBasePanel with the specified layout manager
     * 
     * @param layout
     *            the LayoutManager to use
     */
    public JBasePanel(LayoutManager layout)
    {
        super(layout);
        initColor();
    }
    
    /**
     * Creates a new JBasePanel with the specified layout manager and
     * buffering strategy.
     * <p>
     * If <code>isDoubleBuffered</code> is <code>true</code>, the
     * JPanel will use a double buffer.
     *
     * @param layout  the LayoutManager to use
     * @param isDoubleBuffered  a boolean, true for double-buffering, which
     *        uses additional memory space to achieve fast, flicker-free
     *        updates
     */
    public JBasePanel(LayoutManager layout, boolean isDoubleBuffered) {
    	super(layout, isDoubleBuffered);
        initColor();
    }
    

    /**
     * Sets the background color of this panel.
     */
    private void initColor()
    {
        Color background = UIManager.getColor("BasePanel.background");
        setBackground(background);
    }

    /**
     * Applies the "BasePanel.buttonBackground" UI color to added buttons when
     * it equals this panel's background.
     */
    protected void addImpl(Component comp, Object constraints, int index)
    {
        // All add() overloads go through addImpl, so every added JButton is checked.
        if (comp instanceof JButton)
        {
            Color buttonBackground = UIManager.getColor("BasePanel.buttonBackground");
            // The button gets the colour only when the "BasePanel.buttonBackground" UI colour is
            // set and equals this panel's background.
            if (buttonBackground != null && buttonBackground.equals(getBackground()))
                comp.setBackground(buttonBackground);
        }

        super.addImpl(comp, constraints, index);
    }


}

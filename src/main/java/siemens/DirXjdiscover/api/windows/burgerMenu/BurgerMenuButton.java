/*
 * Abstract button that toggles a BurgerMenuPopup under its right edge and binds the popup's action
 * shortcuts to the whole window. A click hides a visible popup after forcing it closable.
 * Otherwise it installs a fresh global AWT listener that flips the popup's closable flag from
 * mouse activity, then shows the popup. Accelerators go into the WHEN_IN_FOCUSED_WINDOW input map,
 * keyed by each action's toString. enableActions adds or removes only those key bindings; the
 * action map entries stay.
 */
package siemens.DirXjdiscover.api.windows.burgerMenu;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import siemens.DirXjdiscover.api.util.actions.SystemAction;

public abstract class BurgerMenuButton extends JButton implements ActionManager
{
    /**
     * Every action whose accelerator was bound by addActionKeys, in the order added; enableActions
     * walks this list to rebind or unbind them.
     */
    private final ArrayList<SystemAction> actions = new ArrayList<>();
    private final BurgerMenuPopup menu;
    /**
     * Most recently installed global listener, null until the first show; Toolkit ignores a null
     * listener on removal, so the first removal is harmless.
     */
    private AWTEventListener closeListener;

    /**
     * Creates a new instance and initialize all listeners
     */
    protected BurgerMenuButton(BurgerMenuPopup menu)
    {
        this(menu, null);
    }

    protected BurgerMenuButton(BurgerMenuPopup menu, Icon icon)
    {
        // The popup must be assigned before the init calls below, since both the click handler and
        // the key binding read it.
        this.menu = menu;
        initPopupMenu();
        setIcon(icon);
        setFocusable(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        initActionKeys();
    }

    /**
     * Installs a global AWT listener that blocks closing while the mouse is inside or clicking.
     * Closing is allowed again on exit, a press elsewhere or a wheel event. The listener is
     * removed on a key event, and each show replaces the previously installed one.
     */
    private void makeMenuClosableByDoubleClick()
    {
        Toolkit.getDefaultToolkit().removeAWTEventListener(closeListener);
        closeListener = new AWTEventListener()
        {
            @Override
            public void eventDispatched(AWTEvent event)
            {
                // Wheel events are MouseEvent subclasses and land in this branch; only key events
                // reach the else branch.
                if (event instanceof MouseEvent m)
                {
                    if (m.getID() == MouseEvent.MOUSE_CLICKED || m.getID() == MouseEvent.MOUSE_ENTERED)
                        menu.setClosable(false);

                    // Since && binds tighter than ||, the source check applies only to presses: a
                    // press on this button itself does not re-enable closing.
                    if (m.getID() == MouseEvent.MOUSE_EXITED ||
                            m.getID() == MouseEvent.MOUSE_PRESSED && m.getSource() != BurgerMenuButton.this ||
                            m.getID() == MouseEvent.MOUSE_WHEEL)
                        menu.setClosable(true);
                }
                else
                {
                    // a key event closes the menu normally and ends this listener
                    menu.setClosable(true);
                    Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(closeListener,
                AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    private void initPopupMenu()
    {
        addActionListener(new ActionListener()
        {
            private boolean notShowed = true;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The popup ignores setVisible(false) while not closable, so the flag is forced
                // true first or the second click would leave it open.
                if (menu.isVisible()) {
                    menu.setClosable(true);
                    menu.setVisible(false);
                } else {
                    // On the first click the popup is shown twice, so the second show computes its
                    // x offset from the width the popup has after being displayed once.
                    if (notShowed) {
                        notShowed = false;
                        makeMenuClosableByDoubleClick();
                        // x = button width minus popup width right-aligns the two, for example a
                        // 30 px button and a 200 px popup give x = -170; y = button height places
                        // it just below.
                        menu.show(BurgerMenuButton.this, getWidth() - menu.getWidth(), getHeight());
                    }
                    makeMenuClosableByDoubleClick();
                    menu.show(BurgerMenuButton.this, getWidth() - menu.getWidth(), getHeight());
                }
            }

        });
    }

    private void initActionKeys()
    {
        addActionKeys(menu);
    }

    /**
     * The button is not focusable, so the bindings use the focused-window input map to make
     * shortcuts work anywhere in the window. Calling this again with the same popup adds the
     * actions to the list a second time.
     */
    public void addActionKeys(BurgerMenuPopup burgerMenuPopup)
    {
        for (SystemAction action: burgerMenuPopup.getActions()) {
            actions.add(action);
            addActionToInputMap(action);
            getActionMap().put(getActionName(action), action);
        }
    }

    public JPopupMenu getPopupMenu()
    {
        return menu;
    }

    private String getActionName(SystemAction action)
    {
        return action.toString();
    }

    private KeyStroke getActionKeyStroke(SystemAction action)
    {
        return action.getPopupPresenter().getAccelerator();
    }

    private void addActionToInputMap(SystemAction action)
    {
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(getActionKeyStroke(action), getActionName(action));
    }

    private void removeActionFromInputMap(SystemAction action)
    {
        getInputMap(WHEN_IN_FOCUSED_WINDOW).remove(getActionKeyStroke(action));
    }

    /**
     * Disabling removes only the keystroke from the input map; the action map keeps the action, so
     * enabling again restores the same binding.
     */
    @Override
    public void enableActions(boolean b)
    {
        for (SystemAction action: actions) {
            if (b)
                addActionToInputMap(action);
            else
                removeActionFromInputMap(action);
        }
    }
}

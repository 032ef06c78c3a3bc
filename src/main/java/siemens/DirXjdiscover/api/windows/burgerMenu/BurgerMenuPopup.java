/*
 * Popup menu that records the action behind each item added through addAction and can refuse to
 * hide. While closable is false, setVisible(false) does nothing, but showing always works.
 */
package siemens.DirXjdiscover.api.windows.burgerMenu;

import java.util.ArrayList;

import javax.swing.JMenuItem;

import siemens.DirXjdiscover.api.swing.JxPopupMenu;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class BurgerMenuPopup extends JxPopupMenu
{
    private final ArrayList<SystemAction> actions = new ArrayList<>();
    private boolean isClosable = true;

    public void addAction(JMenuItem menuItem, SystemAction action)
    {
        this.add(menuItem);
        actions.add(action);
    }

    public ArrayList<SystemAction> getActions()
    {
        return actions;
    }

    public void setClosable(boolean b)
    {
        isClosable = b;
    }

    @Override
    public void setVisible(boolean b)
    {
        // Hide requests made by Swing itself also pass through here, so clearing the closable flag
        // keeps the menu open against them too.
        if (b)
            super.setVisible(true);
        else if (isClosable)
            super.setVisible(false);
    }
}

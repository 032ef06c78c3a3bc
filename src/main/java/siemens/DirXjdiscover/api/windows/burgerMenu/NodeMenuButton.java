/*
 * Burger menu button for the node menu, with the nodeMenu icon and a fixed tooltip.
 */
package siemens.DirXjdiscover.api.windows.burgerMenu;

import siemens.DirXjdiscover.api.swing.icons.NodeMenuIcon;

public class NodeMenuButton extends BurgerMenuButton
{
    public NodeMenuButton(BurgerMenuPopup menu)
    {
        super(menu, new NodeMenuIcon("nodeMenu").getIcon());
        setToolTipText("Node Menu");
    }
}

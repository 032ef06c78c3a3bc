package siemens.DirXjdiscover.api.windows.burgerMenu;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Toolbar strip for node actions, laid out as one GridBagLayout row: the node action panel, then
 * the tree action panel, then the burger button. Each action is shown through its toolbar
 * presenter with an empty border and tracked in components, so setBackground can recolour every
 * button. Tree actions added later go both into the button's popup and into the tree panel.
 * Enabling or disabling actions is delegated to the button's keyboard bindings.
 */
public class NodeMenuPanel extends JPanel implements ActionManager
{
    private final BurgerMenuButton button;
    private final JPanel treeActionPanel = new JPanel(new GridBagLayout());
    private final JPanel nodeActionPanel = new JPanel(new GridBagLayout());
    private final List<JComponent> components = new ArrayList<>();
    /**
     * One shared constraints object serves all three add calls; its default relative gridx places
     * each child to the right of the previous one, with a 1 px left inset.
     */
    private final GridBagConstraints c = new GridBagConstraints();

    public NodeMenuPanel(BurgerMenuPopup popupMenu, BurgerMenuButton button)
    {
        super();
        c.insets = new Insets(0, 1, 0, 0);
        this.button = button;
        setLayout(new GridBagLayout());
        add(nodeActionPanel, c);
        add(treeActionPanel, c);

        initNodeActions(popupMenu);
        // Runs after the two panels were added, so the burger button ends up rightmost in the row.
        initBurgerMenu(button);
    }

    /**
     * Every presenter passed through here is recorded, so later background changes reach it as
     * well.
     */
    JComponent getActionComponent(SystemAction action)
    {
        JComponent c =  action.getToolbarPresenter();
        c.setBorder(BorderFactory.createEmptyBorder());
        components.add(c);
        return c;
    }

    private void initBurgerMenu(BurgerMenuButton button)
    {
        button.setBorder(BorderFactory.createEmptyBorder());
        components.add(button);
        add(button, c);
    }

    private void initNodeActions(BurgerMenuPopup popupMenu)
    {
        for (SystemAction action: popupMenu.getActions())
            nodeActionPanel.add(getActionComponent(action));
    }

    /**
     * Each call appends another separator to the popup, then every action as a menu item there and
     * as a toolbar button in the tree panel.
     */
    public void addTreeActions(List<SystemAction> actions)
    {
        button.getPopupMenu().addSeparator();
        for (SystemAction action : actions) {
            button.getPopupMenu().add(action.getMenuPresenter());
            treeActionPanel.add(getActionComponent(action));
        }
    }

    @Override
    public void setBackground(Color bg)
    {
        super.setBackground(bg);
        // may be called by the super constructor before the fields are initialized
        if (components != null) {
            for (JComponent c: components)
                c.setBackground(bg);
        }
    }

    @Override
    public void enableActions(boolean enabled)
    {
        button.enableActions(enabled);
    }

}

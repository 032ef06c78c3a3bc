/*
 * Application menu button whose icon shows the connection state, choosing among three icons loaded
 * once per instance.
 */
package siemens.DirXjdiscover.api.windows.burgerMenu;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.swing.icons.PersonalMenuIcon;

public class PersonalMenuButton extends BurgerMenuButton
{
    /**
     * Field initializers run after super(menu) returns; the superclass call to setIcon with a null
     * Icon resolves to the JButton overload, and the icons exist before the constructor selects
     * one.
     */
    private final Icon disconnectedIcon = new PersonalMenuIcon("personalMenu").getIcon();
    private final Icon connectedSslIcon = new PersonalMenuIcon("personalMenuSSL").getIcon();
    private final Icon connnectedNoSslIcon = new PersonalMenuIcon("personalMenuNoSSL").getIcon();

    public enum IconType
    {
        DISCONNECTED,
        CONNECTED_SSL,
        CONNECTED_NO_SSL
    }

    public PersonalMenuButton(BurgerMenuPopup menu)
    {
        super(menu);
        setIcon(IconType.DISCONNECTED);
        setToolTipText("Application Menu");
    }

    public void setIcon(IconType iconType)
    {
        Icon icon;
        switch(iconType)
        {
            case DISCONNECTED : icon = disconnectedIcon; break;
            case CONNECTED_SSL: icon = connectedSslIcon; break;
            case CONNECTED_NO_SSL: icon = connnectedNoSslIcon; break;
            // No IconType constant reaches this branch; a null iconType already fails with a
            // NullPointerException at the switch.
            default: throw new IncompatibleClassChangeError();
        }
        setIcon(icon);
    }
}

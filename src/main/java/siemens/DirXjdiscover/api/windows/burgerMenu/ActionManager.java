/*
 * Single switch for enabling or disabling a component's actions together.
 */
package siemens.DirXjdiscover.api.windows.burgerMenu;

public interface ActionManager
{
    void enableActions(boolean enabled);
}

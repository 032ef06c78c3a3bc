/*
 * Only passes two fixed string arguments to the LdapDisplayNameRenderer constructor, which does
 * all of the rendering.
 */
package siemens.DirXjdiscover.api.ldap.editors;

public class LdapSupportedControlRenderer extends LdapDisplayNameRenderer{

    public LdapSupportedControlRenderer() {
        super("config.LdapSupportedControlNames","siemens.DirXjdiscover.api.ldap.SupportedControlNames");
    }

}

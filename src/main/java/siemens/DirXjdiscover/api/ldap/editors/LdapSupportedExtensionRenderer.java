/*
 * Only passes two fixed string arguments to the LdapDisplayNameRenderer constructor, which does
 * all of the rendering.
 */
package siemens.DirXjdiscover.api.ldap.editors;

public class LdapSupportedExtensionRenderer extends LdapDisplayNameRenderer{

    public LdapSupportedExtensionRenderer() {
        super("config.LdapSupportedExtensionNames","siemens.DirXjdiscover.api.ldap.SupportedExtensionNames");
    }

}

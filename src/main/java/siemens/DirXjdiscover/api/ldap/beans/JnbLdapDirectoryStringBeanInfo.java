package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

/**
 * A BeanInfo describing the visual appearance of {@code JnbLdapDirectoryString} components in the GUI editor.
 *
 */
public class JnbLdapDirectoryStringBeanInfo extends IconBeanInfo {
    /**
     * Constructor.
     */
    public JnbLdapDirectoryStringBeanInfo() {
        // Base name of the icon images shown for this bean in the GUI editor.
        super("beaninfo/images/JnbLdapDirectoryString");
    }
}

package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

/**
 * A BeanInfo describing the visual appearance of {@code JnbLdapFacsimileTelephoneNumber} components in the GUI editor.
 *
 */
public class JnbLdapFacsimileTelephoneNumberBeanInfo extends IconBeanInfo {

    /**
     * Constructor.
     */
    public JnbLdapFacsimileTelephoneNumberBeanInfo() {
        // Base name of the icon images shown for this bean in the GUI editor.
        super("beaninfo/images/JnbLdapFacsimileTelephoneNumber");
    }
}

package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

/**
 * Icons for {@link JnbLdapBoolean}.
 */
public class JnbLdapBooleanBeanInfo extends IconBeanInfo {

    /**
     * Creates a new instance of {@code JnbLdapBooleanBeanInfo}
     */
    public JnbLdapBooleanBeanInfo() {
        // Base path of the icon resources for this bean.
        super("beaninfo/images/JnbLdapBooleanBeanInfo");
    }
}

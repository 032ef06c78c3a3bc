package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

/**
 * The BeanInfo for the LdapNumericString JavaBean descending from JnbTextField 
 * 
 * @see siemens.DirXjdiscover.api.beans.JnbTextField
 * @see siemens.DirXjdiscover.api.ldap.beans.JnbLdapNumericString
 */
public class JnbLdapNumericStringBeanInfo extends IconBeanInfo
{
	/**
	 * Default constructor
	 */
    public JnbLdapNumericStringBeanInfo()
    {
        // Base name handed to IconBeanInfo; like the integer one, it ends in BeanInfo.
        super("beaninfo/images/JnbLdapNumericStringBeanInfo");
    }
}

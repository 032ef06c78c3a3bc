package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

/** 
 * The BeanInfo for the LdapJPEG editor.
 */
public class JnbLdapJPEGBeanInfo extends IconBeanInfo
{
	/**
	 * A default constructor
	 */
    public JnbLdapJPEGBeanInfo()
    {
        // Base name handed to IconBeanInfo for the JPEG editor's icons.
        super("beaninfo/images/JnbLdapJPEG");
    }
}

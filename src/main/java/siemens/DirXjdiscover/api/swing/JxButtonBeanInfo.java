/*
 * Bean info for JxButton, giving IconBeanInfo a fixed image resource path.
 */
package siemens.DirXjdiscover.api.swing;

import siemens.DirXjdiscover.api.beans.IconBeanInfo;

/**
 * Bean info for JxButton.
 */
public class JxButtonBeanInfo extends IconBeanInfo {
	public JxButtonBeanInfo(){
		super("beaninfo/images/JxButton");
	}
}

/*
 * Gives JnbCheckBox its bean icons from the JnbCheckBox image base.
 */
package siemens.DirXjdiscover.api.beans;

public class JnbCheckBoxBeanInfo extends IconBeanInfo {

	public JnbCheckBoxBeanInfo()
	{
		super("beaninfo/images/JnbCheckBox");
	}

}

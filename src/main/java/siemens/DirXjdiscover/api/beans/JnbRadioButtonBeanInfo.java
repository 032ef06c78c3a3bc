package siemens.DirXjdiscover.api.beans;

/**
 * BeanInfo for {@link JnbRadioButton} beans.
 */
public class JnbRadioButtonBeanInfo extends IconBeanInfo 
{
	/**
	 * Instantiates a new bean info for {@link JnbRadioButton} beans.
	 */
	public JnbRadioButtonBeanInfo() 
	{
	  // Passes the image base name for this bean to IconBeanInfo.
	  super("beaninfo/images/JnbRadioButton");
	}
}

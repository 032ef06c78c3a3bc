package siemens.DirXjdiscover.api.beans;

/**
 * BeanInfo for {@link JnbTextArea} beans.
 */
public class JnbTextAreaBeanInfo extends IconBeanInfo 
{
	/**
	 * Instantiates a new bean info for {@link JnbTextArea} beans.
	 */
	public JnbTextAreaBeanInfo() 
	{
	  // Passes the image base name for this bean to IconBeanInfo.
	  super("beaninfo/images/JnbTextArea");
	}
}

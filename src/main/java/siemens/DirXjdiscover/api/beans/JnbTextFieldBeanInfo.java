package siemens.DirXjdiscover.api.beans;

/**
 * BeanInfo for a text field bean.
 * @see JnbTextField
 */
public class JnbTextFieldBeanInfo extends IconBeanInfo
{
    /**
     * Constructor for the JnbTextField BeanInfo.
     */
    public JnbTextFieldBeanInfo()
    {
        // Icon resource base name for this bean, resolved by IconBeanInfo.
        super("beaninfo/images/JnbTextField");
    }

}

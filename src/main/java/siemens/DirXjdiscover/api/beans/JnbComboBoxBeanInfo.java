package siemens.DirXjdiscover.api.beans;

/**
 * The BeanInfo for the <code>JnbComboBox</code> component.
 * @see JnbComboBox
 */
public class JnbComboBoxBeanInfo extends IconBeanInfo
{

  /**
   * Creates the <code>BeanInfo</code> for <code>JnbComboBox</code>.
   */
  public JnbComboBoxBeanInfo()
  {
      // Passes the image path for this component to IconBeanInfo.
      super("beaninfo/images/JnbComboBox");
  }
}

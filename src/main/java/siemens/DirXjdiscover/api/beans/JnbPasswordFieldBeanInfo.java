/*
 * Describes the JnbPasswordField bean by handing IconBeanInfo the image path
 * beaninfo/images/JnbPasswordField.
 */
package siemens.DirXjdiscover.api.beans;

/**
 * IconBeanInfo for JPasswordField.
 */
public class JnbPasswordFieldBeanInfo extends IconBeanInfo {
    public JnbPasswordFieldBeanInfo() {
        super("beaninfo/images/JnbPasswordField");
    }
}

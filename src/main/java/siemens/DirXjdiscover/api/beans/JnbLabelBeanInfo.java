/*
 * Passes JnbLabel's bean icon image path to IconBeanInfo.
 */
package siemens.DirXjdiscover.api.beans;

public class JnbLabelBeanInfo extends IconBeanInfo {
    public JnbLabelBeanInfo() {
        super("beaninfo/images/JnbLabel"); //NOI18N
    }
}

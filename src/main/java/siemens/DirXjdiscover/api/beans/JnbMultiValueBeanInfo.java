/*
 * Passes JnbMultiValue's bean icon image path to IconBeanInfo.
 */
package siemens.DirXjdiscover.api.beans;

public class JnbMultiValueBeanInfo extends IconBeanInfo {
    public JnbMultiValueBeanInfo() {
        super("beaninfo/images/JnbMultiValue"); //NOI18N
    }
}

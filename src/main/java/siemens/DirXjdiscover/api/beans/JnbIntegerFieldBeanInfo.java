/*
 * Passes JnbIntegerField's bean icon image path to IconBeanInfo.
 */
package siemens.DirXjdiscover.api.beans;

public class JnbIntegerFieldBeanInfo extends IconBeanInfo {
    public JnbIntegerFieldBeanInfo() {
        super("beaninfo/images/JnbIntegerField"); //NOI18N
    }
}

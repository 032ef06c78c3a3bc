/*
 * Passes JnbList's bean icon image path to IconBeanInfo.
 */
package siemens.DirXjdiscover.api.beans;

public class JnbListBeanInfo extends IconBeanInfo {
    public JnbListBeanInfo() {
        super("beaninfo/images/JnbList"); //NOI18N
    }
}

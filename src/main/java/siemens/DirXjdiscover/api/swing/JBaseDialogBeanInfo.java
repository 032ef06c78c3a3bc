/*
 * Supplies bean metadata so visual builders treat JBaseDialog as a container.
 */
package siemens.DirXjdiscover.api.swing;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class JBaseDialogBeanInfo extends SimpleBeanInfo
{
    public BeanDescriptor getBeanDescriptor()
    {
        System.out.println("asdfsda");
        BeanDescriptor bd= new BeanDescriptor(JBaseDialog.class);
        // Builders add dropped children to the panel from getContentPanel instead of the dialog
        // itself.
        bd.setValue("containerDelegate", "getContentPanel");
        bd.setValue("isContainer", Boolean.TRUE);
        return bd;
    }
}

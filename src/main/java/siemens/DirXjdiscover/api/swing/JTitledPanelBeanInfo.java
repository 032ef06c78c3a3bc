/*
 * Describes JTitledPanel to bean tools, marking it as a container so GUI builders accept child
 * components.
 */
package siemens.DirXjdiscover.api.swing;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class JTitledPanelBeanInfo extends SimpleBeanInfo {

	public JTitledPanelBeanInfo() {
	}

	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(JTitledPanel.class);
		bd.setValue("isContainer", Boolean.TRUE);
		return bd;
	}

}

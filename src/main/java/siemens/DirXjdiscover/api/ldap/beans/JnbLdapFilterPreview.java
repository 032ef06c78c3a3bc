/*
 * Shows a node property's LDAP filter as a read-only preview with an edit button that opens an
 * advanced filter dialog. The inner support class moves the value between the bound node property
 * and the preview, and reacts to error-state changes by recoloring the preview and setting a
 * tooltip. The edit action seeds the dialog with the configured filter attributes, server support,
 * labels and current value. If the user confirms, it writes the result back to the preview and
 * then to the node. Every value setter re-evaluates the mandatory state. The error manager is
 * looked up when the component joins a hierarchy and released when it leaves.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.UIManager;

import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapFilterAdvancedDialog;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilter;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterAttribute;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class JnbLdapFilterPreview extends JButtonContainer implements
		NodeBoundBean, NodeEditorBean, DisableWhenNotEditing {
	/**
	 * Binds the preview to a node property; a null preview value counts as empty, and resetting
	 * clears the preview to null.
	 */
	protected class LdapFilterPreviewNodeBoundBeanSupport extends
			NodeBoundBeanSupport {
		@Override
		protected boolean isEmpty() {
			return getValue() == null;
		}

		@Override
		protected void resetComponent() {
			setValue(null);
		}

		@Override
		protected void updateComponent(Node node, String nodePropName)
				throws Exception {
			setValue(getPropertySingleValue(node, nodePropName));
		}

		@Override
		protected void updateNode(Node node, String nodePropName)
				throws Exception {
			setPropertySingleValue(node, nodePropName, getLdapValue());
		}

		@Override
		protected void errorStateChanged(boolean hasErrors) {
			updateColors();
			setToolTipText(getErrorDescriptions());
		}
	}

	private class EditAction extends SystemAction {
		public EditAction() {
			initFromBundle("JnbLdapFilterPreview.EditAction"); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			// Builds and runs the dialog on each click, so changes to attributes, labels or server
			// support made after construction are picked up.
			LdapFilterAttribute[] filterAttrs = getFilterAttributeses();
			LdapServerSupport serverSupport = getLdapServerSupport();
			// An explicitly set server support wins; only when none is set is it taken from the
			// bound node, and then only if that node provides one.
			if (serverSupport == null) {
				Node node = getNode();
				if (node instanceof ILdapServerSupportNode) {
					ILdapServerSupportNode ldapServerSupportNode = (ILdapServerSupportNode) node;
					serverSupport = ldapServerSupportNode
							.getLdapServerSupport();
				}
			}
			Window owner = getSourceWindow(e);
			LdapFilterAdvancedDialog dlg = LdapFilterAdvancedDialog
					.newDialog(owner);
			// The dialog treats the filter as required if either mandatory flag of the support is
			// set.
			dlg.setMandatory(nodeBoundBeanSupport.isMandatory()
					|| nodeBoundBeanSupport.isDescMandatory());
			dlg.setFilterAttributeses(filterAttrs);
			dlg.setLdapServerSupport(serverSupport);
			// Each label overrides the dialog's own label only when it has been set here.
			if (attrLabel != null) {
				dlg.setAttributeLabel(attrLabel);
			}
			if (operatorLabel != null) {
				dlg.setOperatorLabel(operatorLabel);
			}
			if (valueLabel != null) {
				dlg.setValueLabel(valueLabel);
			}
			dlg.setLdapValue(getLdapValue());
			dlg.show();
			// 1 = dialog confirmed
			if (dlg.getReturnStatus() == 1) {
				// On confirm the preview is updated first, so that callUpdateNode writes the
				// dialog's value to the node; on any other status, neither the preview nor the
				// node changes.
				setLdapValue(dlg.getLdapValue());
				nodeBoundBeanSupport.callUpdateNode();
			}
		}
	}

	/**
	 * Created through the overridable hook at the end of the constructor, so subclasses can supply
	 * their own support class.
	 */
	private final LdapFilterPreviewNodeBoundBeanSupport nodeBoundBeanSupport;
	private final JLdapFilterPreview preview = new JLdapFilterPreview();

	private final JBeanButton editButton;
	private final EditAction editAction;

	private boolean disableWhenNotEditing = true;
	private LdapServerSupport ldapServerSupport;
	private LdapFilterAttribute[] filterAttributes;
	private String attrLabel;
	private String operatorLabel;
	private String valueLabel;

	public JnbLdapFilterPreview() {
		add(preview);
		setButtonAutoOrientation(true);
		editAction = new EditAction();
		editButton = new JBeanButton();
		editButton.setAction(editAction);
		addButton(editButton);
		// Assigned last, after the edit action and button exist.
		nodeBoundBeanSupport = createNodeBoundBeanSupport();
	}

	/**
	 * Hook to allow subclasses to use their own support class
	 * 
	 * @return the NodeBoundBeanSupport
	 */
	protected LdapFilterPreviewNodeBoundBeanSupport createNodeBoundBeanSupport() {
		return new LdapFilterPreviewNodeBoundBeanSupport();
	}

	protected LdapFilterPreviewNodeBoundBeanSupport getNodeBoundBeanSupport() {
		return nodeBoundBeanSupport;
	}

	@Override
	public void disableForNotEditing(boolean disable) {
		// Disabling for non-editing simply inverts into setEnabled, so the button action and
		// mandatory state follow as well.
		setEnabled(!disable);
	}

	@Override
	public boolean getDisableWhenNotEditing() {
		return disableWhenNotEditing;
	}

	@Override
	public void setNodePropertyName(String nodePropName) {
		getNodeBoundBeanSupport().setNodePropertyName(nodePropName);
	}

	@Override
	public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
		this.disableWhenNotEditing = disableWhenNotEditing;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The edit button is driven by its action, so the action must be disabled too, or the
		// dialog could still be opened.
		editAction.setEnabled(enabled);
		nodeBoundBeanSupport.updateMandatory();
	}

	@Override
	public String getNodePropertyName() {
		return getNodeBoundBeanSupport().getNodePropertyName();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// The error manager is found from the component's place in the hierarchy, so it can only
		// be resolved once the component has been added.
		nodeBoundBeanSupport.setErrorManager(ErrorManager
				.findErrorManager(this));
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		nodeBoundBeanSupport.setErrorManager(null);
	}

	@Override
	public void setNode(final Node node) {
		getNodeBoundBeanSupport().setNode(node);
	}

	public String getLdapValue() {
		return preview.getLdapValue();
	}

	public void setLdapValue(final String ldapValue) {
		preview.setLdapValue(ldapValue);
		// Mandatory state depends on whether a value is present, so it is re-evaluated after each
		// change of the preview value.
		nodeBoundBeanSupport.updateMandatory();
	}

	public Node getNode() {
		return getNodeBoundBeanSupport().getNode();
	}

	public LdapFilter.Filter getLdapFilter() {
		return preview.getLdapFilter();
	}

	public void setLdapFilter(final LdapFilter.Filter filter) {
		preview.setLdapFilter(filter);
		nodeBoundBeanSupport.updateMandatory();
	}

	@Override
	public void setPropertyDescriptor(NodePropertyDescriptor pd) {
		nodeBoundBeanSupport.setPropertyDescriptor(pd);
	}

	public LdapServerSupport getLdapServerSupport() {
		return ldapServerSupport;
	}

	public void setLdapServerSupport(LdapServerSupport ldapServerSupport) {
		this.ldapServerSupport = ldapServerSupport;
	}

	@Override
	public NodePropertyDescriptor getPropertyDescriptor() {
		return nodeBoundBeanSupport.getPropertyDescriptor();
	}

	public LdapFilterAttribute[] getFilterAttributeses() {
		return filterAttributes;
	}

	public void setFilterAttributeses(LdapFilterAttribute[] filterAttributes) {
		this.filterAttributes = filterAttributes;
	}

	public String getAttributeLabel() {
		return attrLabel;
	}

	public void setAttributeLabel(String text) {
		this.attrLabel = text;
	}

	public String getOperatorLabel() {
		return operatorLabel;
	}

	public void setOperatorLabel(String text) {
		this.operatorLabel = text;
	}

	@Override
	public Object getValue() {
		return preview.getValue();
	}

	public String getValueLabel() {
		return valueLabel;
	}

	public void setValueLabel(String text) {
		this.valueLabel = text;
	}

	@Override
	public void setValue(Object value) {
		preview.setValue(value);
		nodeBoundBeanSupport.updateMandatory();
	}

	public boolean isMandatory() {
		return nodeBoundBeanSupport.isMandatory();
	}

	public void setMandatory(boolean mandatory) {
		nodeBoundBeanSupport.setMandatory(mandatory);
	}

	protected void updateColors() {
		// Starts from the inactive text-field colors; error colors replace them only while the
		// support reports errors, with library defaults if the look and feel has no error color
		// keys.
		Color background = UIManager.getColor("TextField.inactiveBackground"); //$NON-NLS-1$
		Color foreground = UIManager.getColor("TextField.inactiveForeground");//$NON-NLS-1$
		if (nodeBoundBeanSupport != null && nodeBoundBeanSupport.hasErrors()) {
			background = UIManager.getColor("TextField.errorBackground"); //$NON-NLS-1$
			foreground = UIManager.getColor("TextField.errorForeground"); //$NON-NLS-1$
			if (background == null) {
				background = NodeBoundBeanSupport.DEFAULT_ERROR_BACKGROUND;
			}
			if (foreground == null) {
				foreground = NodeBoundBeanSupport.DEFAULT_ERROR_FOREGROUND;
			}
		}
		preview.setBackground(background);
		preview.setForeground(foreground);
	}
}

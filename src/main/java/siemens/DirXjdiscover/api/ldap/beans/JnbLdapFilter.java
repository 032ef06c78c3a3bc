package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapFilterPanel;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeBoundPageBean;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.util.ErrorLogger;

/**
 * Bean for entering an LDAP filter including search base.
 * <p>
 * It allows selecting a server to search on and entering the search base and the filter.
 * It can be bound to a node showing the properties
 * <i>server</i>, <i>searchBase</i>, <i>searchFilter</i> and <i>filterSettings</i> on the node.
 * <p>
 * It can also be disabled when not editing using the <i>disableWhenNotEditing</i> property.
 * Name of the properties holding search base and search filter can be set by the properties
 * searchBasePropertyName and filterPropertyName.
 *
 */
public class JnbLdapFilter extends LdapFilterPanel implements NodeBoundBean, DisableWhenNotEditing, NodeBoundPageBean {

    private final LdapFilterNodeBoundBeanSupport nodeBoundBeanSupport;
    private boolean disableWhenNotEditing = true;
    private String searchBasePropertyName = "searchBase";
    private String filterPropertyName = "searchFilter";

    /**
     * Constructor.
     */
    public JnbLdapFilter() {
        nodeBoundBeanSupport = createNodeBoundBeanSupport();
        // Placeholder name. setNodePropertyName ignores changes, so it is never replaced. The real
        // data goes to the server, search base, filter and filterSettings properties.
        nodeBoundBeanSupport.setNodePropertyName("Dummy");
    }

    /**
     * Get name of search base property on node.
     * <p>
     * By default it is <code>searchBase</code>.
     * @return Name of node property.
     * @see #setSearchBasePropertyName(String)
     */
    public String getSearchBasePropertyName() {
        return searchBasePropertyName;
    }

    /**
     * Set name of search base property on node.
     * <p>
     * By default it is <code>searchBase</code>.
     * @param searchBasePropertyName Name of node property.
     * @see #getSearchBasePropertyName()
     */
    public void setSearchBasePropertyName(String searchBasePropertyName) {
        this.searchBasePropertyName = searchBasePropertyName;
    }

    /**
     * Get name of search filter property on node.
     * <p>
     * By default it is <code>searchFilter</code>.
     * @return Name of node property.
     * @see #setFilterPropertyName(String)
     */
    public String getFilterPropertyName() {
        return filterPropertyName;
    }

    /**
     * Set name of search filter property on node.
     * <p>
     * By default it is <code>searchFilter</code>.
     * @param filterPropertyName Name of node property.
     * @see #getFilterPropertyName()
     */
    public void setFilterPropertyName(String filterPropertyName) {
        this.filterPropertyName = filterPropertyName;
    }

    /////////////////////////////////////////////////////////////////////////
    // Implementation of siemens.DirXjdiscover.api.beans.DisableWhenNotEditing

    @Override
    public void disableForNotEditing(boolean disable) {
        // A read-only property descriptor keeps the panel disabled even when disabling is not
        // requested.
        setEnabled(!disable && !nodeBoundBeanSupport.isDescReadOnly());
    }

    /////////////////////////////////////////////////////////////////////////
    // NodeBoundBean implementation

    @Override
    public Node getNode() {
        return nodeBoundBeanSupport.getNode();
    }

    /**
     * @see #setDisableWhenNotEditing(boolean)
     * @return value of the flag
     */
    @Override
    public boolean getDisableWhenNotEditing() {
        return disableWhenNotEditing;
    }

    @Override
    public void setNode(Node node) {
        nodeBoundBeanSupport.setNode(node);
    }

    /**
     * Defines if the bean should be disabled when the current node is set read-only.
     * <p>
     * When set to <code>true</code> (default) the bean will be disabled automatically if the
     * current node is set read-only. This property can be changed if the bean should behave
     * independent of the read-only state of the current node.
     *
     * @param disableWhenNotEditing <code>true</code> or <code>false</code>.
     * @see #getDisableWhenNotEditing()
     */
    @Override
    public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
        this.disableWhenNotEditing = disableWhenNotEditing;
    }

    /**
     * Always returns <code>null</code>.
     */
    @Override
    public String getNodePropertyName() {
        // The bean spans several node properties, so there is no single name to report.
        return null;
    }

    /**
     * Applies any value changes in the bean to the node properties.
     */
    @Override
    public void save() throws SaveFailedException {
        nodeBoundBeanSupport.save();
    }

    @Override
    public void setNodePropertyName(String nodePropertyName) {
        // Ignored
    }

    /**
     * Resets the state of the bean by clearing the component itself,
     * not the content of the node.
     */
    @Override
    public void reset() {
        nodeBoundBeanSupport.reset();
    }

    /**
     * Creates the {@code NodeBoundBeanSupport}-based instance used to implement the {@code NodeBoundBean}
     * interface.
     * 
     * @return the new {@code NodeBoundBeanSupport}-instance
     */
    protected LdapFilterNodeBoundBeanSupport createNodeBoundBeanSupport() {
        return new LdapFilterNodeBoundBeanSupport();
    }

    /////////////////////////////////////////////////////////////////////////

    /**
     * Returns the {@link NodeBoundBeanSupport} instance used to implement
     * the {@link NodeBoundBean} interface.
     * 
     * @return the {@code NodeBoundBeanSupport}-instance
     */
    protected LdapFilterNodeBoundBeanSupport getNodeBoundBeanSupport() {
        return nodeBoundBeanSupport;
    }

    /////////////////////////////////////////////////////////////////////////
    protected class LdapFilterNodeBoundBeanSupport extends NodeBoundBeanSupport {

        @Override
        protected void resetComponent() {
            // Clears only the panel. The node's properties are left untouched.
            JnbLdapFilter.this.clear();
        }

        @Override
        protected void updateComponent(Node node, String nodePropName) throws Exception {
            // Failures are logged, not rethrown. Steps that already ran before the failure stay
            // applied.
            try {
                JnbLdapFilter.this.setSelectedServer(node.getPropertyString("server"));
                JnbLdapFilter.this.getLdapSearchBaseComponent().setBaseDN(node.getPropertyString(JnbLdapFilter.this.searchBasePropertyName));
                Settings settings = new Settings();
                String filterSettings = node.getPropertyString("filterSettings");
                // Without stored filterSettings, restoreState is skipped and the filter part keeps
                // its previous state.
                if (null != filterSettings) {
                    settings.load(filterSettings);
                    // The second argument must match the one saveState uses in updateNode.
                    JnbLdapFilter.this.restoreState(settings, 1);
                }
            }
            catch (Exception ex) {
                ErrorLogger.exception("Can not read search Properties in JnbLdapFilter.LdapFilterNodeBoundBeanSupport.updateComponent()", ex);
            }
        }

        @Override
        protected void updateNode(Node node, String nodePropName) throws Exception {
            try {
                // Written in this order: server first, then search base and filter. If reading the
                // server fails, no property is set yet. Errors are logged and passed on.
                node.setProperty("server", JnbLdapFilter.this.getLdapFilterServer().getName());
                node.setProperty(JnbLdapFilter.this.searchBasePropertyName, JnbLdapFilter.this.getBaseDN());
                node.setProperty(JnbLdapFilter.this.filterPropertyName, JnbLdapFilter.this.getLdapFilter());

                Settings settings = new Settings();
                // The second argument must match the one restoreState uses in updateComponent.
                JnbLdapFilter.this.saveState(settings, 1);
                node.setProperty("filterSettings", settings.store());

            }
            catch (Exception ex) {
                ErrorLogger.exception("Can not set search Properties in JnbLdapFilter.LdapFilterNodeBoundBeanSupport.updateNode()", ex);
                throw ex;
            }
        }
    }
}

/*
 * Lets the user copy one or more selected directory entries to a new place on the same LDAP
 * server. enable accepts a selection only when every node is an LdapEntryNode other than the root,
 * the nodes resolve to one server support, and that server is not read-only. performAction
 * connects, builds a tree of the server for a chooser dialog, and lets the user pick a destination
 * and whether children are copied too. A validation hook rejects destinations equal to or below a
 * source entry, but the dialog applies that hook only while the children checkbox is ticked. The
 * confirmed copy then runs as an LdapTransferTask through a TaskRunner.
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import netscape.ldap.util.DN;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.beans.JnbCheckBox;
import siemens.DirXjdiscover.api.dialogs.NodeTreeChooserDialog;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapServerNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapTransferTask;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.ldap.dialogs.DNAllowedHook;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapTreeChooserDialog;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.TaskRunner;
import siemens.DirXjdiscover.api.util.actions.NodeAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class LdapCopyToAction extends NodeAction
{
    /**
     * Set from the first activated node when the action runs, and cleared once a confirmed copy
     * has been handed to its task runner.
     */
    private LdapServerSupport ldapServerSupport;

    public LdapCopyToAction()
    {
        initFromBundle("LdapCopyToAction");
    }

    public HelpCtx getHelpCtx()
    {
        return new HelpCtx( LdapCopyToAction.class );
    }

    protected boolean enable( Node activatedNodes[] )
    {
        // An empty selection cannot be copied; this check also guarantees that activatedNodes[0]
        // exists when performAction reads it.
        if ( activatedNodes.length < 1 )
        {
            return false;
        }

        // A null result disables the action, so the later steps can work with one server support
        // for the whole selection.
        LdapServerSupport ldapServerSupport = 
            LdapServerSupportAction.getUniqueServerSupportFromNodes( activatedNodes );
        if ( null == ldapServerSupport )
        {
            return false;
        }
        
        // if the server is read-only => no copy
        if ( ldapServerSupport.isReadOnly() )
        {
            return false;
        }

        // if a node is no LdapEntryNode or is the root => no copy
        for ( int i = 0; i < activatedNodes.length; i++ )
        {
            // The instanceof test guards the cast in the same condition, and it is what lets
            // performAction and MyValidationHook cast every activated node to LdapEntryNode
            // without further checks.
            if ( ( ! ( activatedNodes[i] instanceof LdapEntryNode ) ) ||
                 ( ! canCopy( (LdapEntryNode) activatedNodes[i] ) ) )
            {
                return false;
            }
        }
        return true;
    }

    protected void performAction( ActionEvent e, Node[] activatedNodes )
    {
        // The server support of the first node stands for the whole selection, which enable has
        // already resolved to one support; if the connection cannot be made, the action does
        // nothing.
        ldapServerSupport = ((LdapEntryNode) activatedNodes[0]).getLdapServerSupport();
        if ( ! ldapServerSupport.connect() )
        {
            return;
        }

        Window owner = SystemAction.getSourceWindow( e );

        // create root directory node for the dialog
        Node rootNode;
        // For server types 1 and 2 the chooser shows the whole server with its naming contexts;
        // for any other type it is rooted at a naming-context node built from the server support's
        // base DN.
        int serverType = ldapServerSupport.getLdapServerProfile().getServer().getType();
        if ( ( serverType == 1 ) ||
             ( serverType == 2 ) )
        {
            rootNode = new LdapServerNode( ldapServerSupport );
        }
        else
        {
            rootNode = LdapUtil.createNamingContextNode( ldapServerSupport,
                ldapServerSupport.getBaseDN() );
        }

        // get resource strings
        ResourceBundle bundle = BundleUtil.getBundle( LdapCopyToAction.class );

        // initialize the dialog
        boolean withChildren = false;
        // The hook keeps the selected nodes so that each candidate destination can be compared
        // with every source entry.
        MyValidationHook validationHook = new MyValidationHook();
        validationHook.setActivatedNodes( activatedNodes );

        MyLdapTreeChooserDialog dlg = (MyLdapTreeChooserDialog) MyLdapTreeChooserDialog.newDialog( owner );
        dlg.setRootNode( rootNode );

        // Set attributes in case of the root node is the server node
        if ( rootNode instanceof LdapServerNode )
        {
            // The server node itself is hidden and root handles are shown, so the naming contexts
            // appear as top-level entries that can be expanded.
            dlg.getNodeTreeView().setRootVisible( false );
            dlg.getNodeTreeView().setShowsRootHandles( true );

            // If we have only one naming context, expand the node
            if ( rootNode.getChildCount() == 1 )
            {
                rootNode.getChildAt(0).fireExpandNode();
            }

            // otherwise expand the subtree in which we have selected nodes
            else if ( rootNode.getChildCount() > 1 )
            {
                // Only the first selected entry's DN decides which naming context opens: the loop
                // expands the first child for which LdapDN.isDescendantOrEqual(sourceDN, childDN)
                // holds, then stops.
                String sourceDN = ((LdapEntryNode) activatedNodes[0]).getDN();
                Node[] nodes = rootNode.getChildren( LdapEntryNode.class );
                for ( int i = 0; i < nodes.length; i++ )
                {
                    if ( LdapDN.isDescendantOrEqual( sourceDN,
                        ((LdapEntryNode) nodes[i]).getDN() ) )
                    {
                        nodes[i].fireExpandNode();
                        break;
                    }
                }
            }
        }

        dlg.setTitle( bundle.getString("LdapCopyToAction.newDestinationDialog.title") );
        // withChildren is still false here, so the checkbox starts unticked and setDNAllowedHook
        // only stores the hook without applying it; the destination checks take effect once the
        // user ticks the box.
        dlg.setWithChildren( withChildren );
        dlg.setDNAllowedHook( validationHook );
        dlg.show();

        // Only a dialog return status of 1 leads to a copy; any other status leaves the directory
        // unchanged.
        if ( dlg.getReturnStatus() == 1 )
        {
            String destination = dlg.getDestination();
            withChildren = dlg.isWithChildren();

            // Source DNs are collected in selection order; the casts hold because enable admitted
            // only LdapEntryNode instances.
            String[] sourceDNs =
                new String[ activatedNodes.length ];
            for ( int i = 0; i < activatedNodes.length; i++ )
            {
                sourceDNs[i] =
                    ((LdapEntryNode) activatedNodes[i]).getDN();
            }

            // use task for independent thread
            LdapTransferTask copyToTask =
                new LdapTransferTask( 1,
                    ldapServerSupport, sourceDNs, ldapServerSupport, destination, withChildren );
            // The task is given its runner before execute so that it can report through it. A
            // failure thrown out of execute is shown in an error box instead of propagating, and
            // the task's status text goes to the status bar in both cases.
            TaskRunner copyToTaskRunner = new TaskRunner( owner, null, copyToTask );
            copyToTask.setTaskRunner( copyToTaskRunner  );
            try
            {
                copyToTaskRunner.execute();
            }
            catch ( Exception ex )
            {
                String message = ex.getLocalizedMessage();
                JMessageBox.showErrorDialog( null,
                    "Copy failed: " + message );
            }
            TopManager.getDefault().setStatusText( copyToTask.getStatusText() );
            ldapServerSupport = null;
        }
    }

    /**
     * Only the root DN is excluded here; whether a destination is acceptable is decided later by
     * MyValidationHook.
     */
    private boolean canCopy( LdapEntryNode node )
    {
        // The root entry can't be copied
        return ( ! LdapDN.isRoot( node.getDN() ) );
    }

    /**
     * Special LdapTreeChooserDialog with the possibility to copy data to a
     * destination with or without the children of the node.
     * <P>
     * In case of copy without the children, cycle and descendant tests can
     * be skipped.
     */
    private static class MyLdapTreeChooserDialog extends LdapTreeChooserDialog
    {
        private JnbCheckBox withChildrenCheckBox;
        private DNAllowedHook dnAllowedHook;

        /**
         * The owner is first resolved to its window; a Dialog owner gets the Dialog constructor,
         * and any other owner is cast to Frame.
         */
        public static NodeTreeChooserDialog newDialog( Component parent )
        {
            LdapTreeChooserDialog dlg = null;
            parent = ownerWindowForComponent( parent );
            if ( parent instanceof Dialog )
            {
                dlg = new MyLdapTreeChooserDialog( (Dialog) parent );
            }
            else
            {
                dlg = new MyLdapTreeChooserDialog( (Frame) parent );
            }
            return dlg;
        }

        public MyLdapTreeChooserDialog( Frame parent )
        {
            super( parent );
        }

        public MyLdapTreeChooserDialog( Dialog parent )
        {
            super( parent );
        }

        public void setWithChildren( boolean withChildren )
        {
            withChildrenCheckBox.setSelected( withChildren );
        }

        public boolean isWithChildren()
        {
            return withChildrenCheckBox.isSelected();
        }

        /**
         * The hook is always kept in dnAllowedHook, but it is passed to the base dialog only while
         * the children checkbox is ticked, so copies without children skip the equality and
         * descendant checks.
         */
        public void setDNAllowedHook( DNAllowedHook dnAllowedHook )
        {
            this.dnAllowedHook = dnAllowedHook;
            if ( withChildrenCheckBox.isSelected() )
            {
                super.setDNAllowedHook( dnAllowedHook );
            }
        }

        protected void initComponents()
        {
            super.initComponents();

            ResourceBundle bundle = BundleUtil.getBundle( LdapCopyToAction.class );

            // create "copy with children" checkbox
            withChildrenCheckBox = new JnbCheckBox();
            withChildrenCheckBox.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    handleWithChildrenCheckBoxStateChange();
                }
            } );
            withChildrenCheckBox.setTextWithMnemonic(
                bundle.getString("LdapCopyToAction.withChildren"));
            // The checkbox starts ticked here, but performAction calls setWithChildren afterwards,
            // so the value set there is the one the user sees.
            withChildrenCheckBox.setSelected( true );

            // Placed in row 2 of the base dialog's labelPanel, spanning two columns and anchored
            // to the left.
            labelPanel.add( withChildrenCheckBox,
                new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets( 3, 3, 3, 3 ), 0, 0 ) );
        }

        /**
         * Runs on every click of the checkbox: ticking it applies the stored hook, and unticking
         * it replaces the hook with null so that any destination is accepted.
         */
        private void handleWithChildrenCheckBoxStateChange()
        {
            if ( withChildrenCheckBox.isSelected() )
            {
                super.setDNAllowedHook( dnAllowedHook );
            }
            else
            {
                super.setDNAllowedHook( null );
            }
        }
    }

    private class MyValidationHook implements DNAllowedHook
    {
        private Node[] activatedNodes;
        private String lastErrorMessage;

        // constants for method isDescendentOrEqualActivatedNodes
        private static final int DN_IS_EQUAL = 0;
        private static final int DN_IS_DESCENDENT = 1;
        private static final int DN_IS_INDEPENDENT = 2;

        public boolean dnAllowed( String dn )
        {
            ResourceBundle bundle = BundleUtil.getBundle( LdapCopyToAction.class );

            // Null or non-DN input is accepted. lastErrorMessage is written only when a DN is
            // rejected, so after an accepted DN it still holds the previous message.
            if ( null != dn && LdapDN.isDN( dn ) )
            {
                // Example: with source cn=a,o=x, the destination cn=a,o=x is rejected with the
                // equal error and cn=b,cn=a,o=x with the descendant error, while o=x is accepted.
                switch ( isDescendentOrEqualActivatedNodes( dn ) )
                {
                case DN_IS_EQUAL:
                    lastErrorMessage = BundleUtil.getString( bundle,
                        "LdapCopyToAction.DNAllowedHook.equalError" );
                    return false;

                case DN_IS_DESCENDENT:
                    lastErrorMessage = BundleUtil.getString( bundle,
                        "LdapCopyToAction.DNAllowedHook.descendantOfError" );
                    return false;
                }
            }
            return true;
        }
        public String getLastErrorMessage()
        {
            return lastErrorMessage;
        }

        /**
         * Needed for following descendent and cycle tests
         * @param activatedNodes Array of activated nodes
         */
        public void setActivatedNodes( Node[] activatedNodes )
        {
            this.activatedNodes = activatedNodes;
        }

        /**
         * Returns if nodeDN is equal to or a descendent of one of the
         * activated nodes.
         * <P>
         * <DL>
         *   The cases are:
         *     <LI>The nodes are equal
         *     <LI>DN (nodeDN) descendent of an activated node.
         *     <LI>they are not equal or descendent together.
         * </DL>
         *
         * @param nodeDN DN to which the activated DN are compared
         * @return DN_IS_EQUAL nodeDN equals an activated node.
         * @return DN_IS_DESCENDENT nodeDN is a descendent of an activated node
         * @return DN_IS_INDEPENDENT nodes are not related together.
         */
        private int isDescendentOrEqualActivatedNodes( String nodeDN )
        {
            // For each activated node the descendant test runs before the equality test, and the
            // first node that matches decides the result; when no activated nodes were set, or
            // none match, the DN counts as independent.
            if ( null != nodeDN )
            {
                DN nodeDNObject = new DN( nodeDN );
                LdapEntryNode ldapActivatedEntryNode;
                DN activatedEntryNodeDNObject;

                if ( null == activatedNodes )
                {
                    return DN_IS_INDEPENDENT;
                }

                for ( int i = 0; i < activatedNodes.length; i++ )
                {
                    // The cast relies on enable having admitted only LdapEntryNode instances.
                    ldapActivatedEntryNode = (LdapEntryNode) activatedNodes[i];
                    activatedEntryNodeDNObject = new DN( ldapActivatedEntryNode.getDN());

                    if ( nodeDNObject.isDescendantOf( activatedEntryNodeDNObject ) )
                    {
                        return DN_IS_DESCENDENT;
                    }
                    if ( nodeDNObject.equals( activatedEntryNodeDNObject ) )
                    {
                        return DN_IS_EQUAL;
                    }
                }
            }
            return DN_IS_INDEPENDENT;
        }
    }
}

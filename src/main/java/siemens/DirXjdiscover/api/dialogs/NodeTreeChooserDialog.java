package siemens.DirXjdiscover.api.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeTreeView;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Dialog with a <code>NodeTreeChooserPanel</code> for entry purposes.
 *
 */
public class NodeTreeChooserDialog extends JBaseDialog {

  /**
   * Create a modal dialog.
   * @param owner Component that creates this dialog.
   */
  public static NodeTreeChooserDialog newDialog(Component owner) {
    owner = ownerWindowForComponent(owner);
    
    NodeTreeChooserDialog dlg = null;
    if (owner instanceof Dialog) {
      dlg = new NodeTreeChooserDialog((Dialog) owner);
    } else {
      dlg = new NodeTreeChooserDialog((Frame) owner);
    }
    return dlg;
  }

  private NodeTreeChooserPanel nodeTreeChooserPanel;

  /**
   * Creates a modal dialog.
   * @param owner Frame for the dialog
   */
  public NodeTreeChooserDialog(Frame owner) {
    super(owner, true);
  }

  /**
   * Creates a modal dialog.
   * @param owner Dialog for the dialog
   */
  public NodeTreeChooserDialog(Dialog owner) {
    super(owner, true);
  }

  /**
   * Returns the label for the <code>NodeTree</code>.
   * @return The tree label
   */
  public String getTreeLabel() {
    return nodeTreeChooserPanel.getTreeLabel();
  }

  /**
   * Sets the label for the <code>NodeTree</code>.
   * @param label The tree label
   */
  public void setTreeLabel(String label) {
    nodeTreeChooserPanel.setTreeLabel(label);
  }

  /**
   * Returns the selection mode for the <code>NodeTree</code>.
   * @return <code>NodeTreeView.SINGLE_TREE_SELECTION</code>
   *   or <code>NodeTreeView.DISCONTIGOUS_TREE_SELECTION</code>
   */
  public int getSelectionMode() {
    return nodeTreeChooserPanel.getSelectionMode();
  }

  /**
   * Sets the selection mode for the <code>NodeTree</code>.
   * @param mode <code>NodeTreeView.SINGLE_TREE_SELECTION</code>
   *   or <code>NodeTreeView.DISCONTIGOUS_TREE_SELECTION</code>
   */
  public void setSelectionMode(int mode) {
    nodeTreeChooserPanel.setSelectionMode(mode);
  }

  /**
   * Returns the instance of NodesAllowedHook.
   * @return <code>NodesAllowedHook</code> instance
   */
  public NodesAllowedHook getNodesAllowedHook() {
    return nodeTreeChooserPanel.getNodesAllowedHook();
  }

  /**
   * Sets the new <code>NodesAllowedHook</code> instance.
   * @param nodesAllowedHook new <code>NodesAllowedHook</code> instance
   */
  public void setNodesAllowedHook(NodesAllowedHook nodesAllowedHook) {
    nodeTreeChooserPanel.setNodesAllowedHook(nodesAllowedHook);
  }

  /**
   * Returns root node for <code>NodeTree</code>.
   * @return The root node
   */
  public Node getRootNode() {
    return nodeTreeChooserPanel.getRootNode();
  }

  /**
   * Sets root node for <code>NodeTree</code>.
   * @param root The new root node
   */
  public void setRootNode(Node root) {
    nodeTreeChooserPanel.setRootNode(root);
  }
    
  /**
   * Returns <code>NodeTreeView</code> instance.
   * @return the <code>NodeTreeView</code> instance
   */
  public NodeTreeView getNodeTreeView() {
    return nodeTreeChooserPanel.getNodeTreeView();
  }

  /**
   * Returns the currently selected nodes
   * @return nodes selected in the <code>NodeTree</code>
   */
  public Node[] getSelectedNodes() {
    return nodeTreeChooserPanel.getSelectedNodes();
  }

  /**
   * Returns external errror message
   * @return message or <code>null</code>
   */
  protected String getExternalErrorMessage() {
    return nodeTreeChooserPanel.getExternalErrorMessage();
  }

  /**
   * Sets external errror message for dialog. Validation of selected nodes is
   * deactivated for a message other than <code>null</code>.
   * 
   * @param externalErrorMessage message or <code>null</code>
   */
  protected void setExternalErrorMessage(String externalErrorMessage) {
    nodeTreeChooserPanel.setExternalErrorMessage(externalErrorMessage);
  }
  
  // implementation of JBaseDialog
  protected void initComponents() {
    ResourceBundle bundle = BundleUtil.getBundle(NodeTreeChooserDialog.class);
    setSizePersistence(true);
    setTitle(bundle.getString("NodeTreeChooserDialog.Form.title"));
    
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        nodeTreeChooserPanel.scrollSelectionToVisible();
      }
    });
    
    // create components
    nodeTreeChooserPanel = new NodeTreeChooserPanel();
    nodeTreeChooserPanel.setPreferredSize(new Dimension(400, 400));
    nodeTreeChooserPanel.getNodeTreeView().setDefaultAction(getClickOKAction());
    
    // layout dialog
    contentPanel.setLayout(new BorderLayout());
    contentPanel.add(nodeTreeChooserPanel, BorderLayout.CENTER);
  }

}

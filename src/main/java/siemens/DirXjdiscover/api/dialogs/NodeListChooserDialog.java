package siemens.DirXjdiscover.api.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeListView;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * This Dialog can be used to choose one or more nodes from a node list. A check 
 * routine can be set to restrict the allowed nodes.
 */
@SuppressWarnings("serial")
public class NodeListChooserDialog extends JBaseDialog {
  /**
   * Null means no hook, and then exactly one selected node is required.
   */
  private transient NodesAllowedHook nodesAllowedHook;

  // GUI-Elements 
  private JnbLabel nodeListLabel;

  private NodeListView nodeListView;

  private JLabel errorLabel;

  /**
   * Starts true to match the initial state, in which this dialog has registered no error with the
   * ErrorManager.
   */
  private boolean selectionStateOK = true;

  /**
   * Creates new NodeListChooserDialog.
   *
   * @param owner
   *            the parent frame
   */
  public NodeListChooserDialog(Frame owner) {
    super(owner, true);
  }

  /**
   * Creates new NodeListChooserDialog.
   *
   * @param owner
   *            the parent dialog
   */
  public NodeListChooserDialog(Dialog owner) {
    super(owner, true);
  }
  
  /**
   * Creates a new NodeListChooserDialog for the given parent component.
   * 
   * @param  owner    the parent component of the newly created dialog
   * @return the new NodeListChooserDialog
   */
  public static NodeListChooserDialog newDialog(Component owner) {
    owner = ownerWindowForComponent(owner);
    // A resolved window that is not a Dialog is cast to Frame and must be one.
    if(owner instanceof Dialog dialog) {
      return new NodeListChooserDialog(dialog);
    } else {
      return new NodeListChooserDialog((Frame)owner);
    }
  }

  /**
   * The text on the label on top of the node list.
   * 
   * @return the current text on the label, localized 
   */
  public String getListLabel() {
    return nodeListLabel.getText();
  }

  /**
   * Sets the text of the label on top of the node list.
   * 
   * @param label the text of the label
   */
  public void setListLabel(String label) {
    nodeListLabel.setText(label);
  }

  /**
   * Returns the selection mode of the list.
   * 
   * @return the selection mode of the list
   */
  public int getSelectionMode() {
    return nodeListView.getSelectionMode();
  }

  /**
   * Sets the selection mode of the list.
   * 
   * @param mode the new selection mode
   */
  public void setSelectionMode(int mode) {
    nodeListView.setSelectionMode(mode);
  }

  /**
   * Sets the hook, that can restrict the allowed nodes and return error messages if not allowed.
   * 
   * @param nodesAllowedHook the hook
   */
  public void setNodesAllowedHook(NodesAllowedHook nodesAllowedHook) {
    this.nodesAllowedHook = nodesAllowedHook;
    // Re-checks against the current selection. Without a hook this marks the state as not OK until
    // exactly one node is chosen.
    updateSelectionState(nodeListView.getSelectedNodes());
  }

  /**
   * Set the root node of the selection list.
   * 
   * @param root the new root node
   */
  public void setRootNode(Node root) {
    nodeListView.setRoot(root);
    updateSelectionState(Node.EMPTY_ARRAY);
  }

  /**
   * Get the view on the nodes.
   * 
   * @return the node list view
   */
  public NodeListView getNodeListView() {
    return nodeListView;
  }

  /**
   * Returns the view's selection as is, whether or not the hook accepted it.
   */
  public Node[] getSelectedNodes() {
    return nodeListView.getSelectedNodes();
  }

  /**
   * Needs errorLabel and mainPanel to exist already, because both are dereferenced here.
   */
  private void updateSelectionState(Node[] nodes) {
    boolean oldSelectionStateOK = selectionStateOK;
    String errorMessage = null;

    if (nodesAllowedHook != null) {
      selectionStateOK = nodesAllowedHook.nodesAllowed(nodes);
      if (!selectionStateOK) {
        errorMessage = nodesAllowedHook.getLastErrorMessage();
      }
    }
    else {
      // Without a hook only a single node is accepted, so an empty or multiple selection fails.
      selectionStateOK = (nodes.length == 1);
    }

    // Null clears the label. A rejection without a hook shows no message.
    errorLabel.setText(errorMessage);

    // The ErrorManager is called only when the state flips, so this dialog contributes at most one
    // error at a time. Adding on every failed check would leave the count unbalanced.
    if (oldSelectionStateOK != selectionStateOK) {
      ErrorManager errorManager = mainPanel.getErrorManager();
      if (!selectionStateOK) {
        errorManager.addError();
      }
      else {
        errorManager.removeError();
      }
    }
  }

  @Override
  protected void initComponents() {
    ResourceBundle bundle = BundleUtil.getBundle(NodeListChooserDialog.class);

    nodeListLabel = new JnbLabel();
    nodeListView = new NodeListView();
    errorLabel = new JLabel();

    setSizePersistence(true);
    setTitle(bundle.getString("NodeListChooserDialog.Form.title"));

    nodeListLabel.setLabelFor(nodeListView);
    nodeListLabel.setTextWithMnemonic(bundle.getString("NodeListChooserDialog.nodeListLabel.text"));

    // node list
    nodeListView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Every selection change re-runs the check with the new selection.
    nodeListView.addNodeSelectionListener(e -> updateSelectionState(e.getNodes()));
    // Activating a node in the list runs the same action as clicking OK.
    nodeListView.setDefaultAction(getClickOKAction());

    GridBagConstraints c = new GridBagConstraints();
    c.insets = DEFAULT_INSETS;
    c.anchor = GridBagConstraints.NORTHWEST;
    contentPanel.add(nodeListLabel, c);

    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 1;
    c.fill = GridBagConstraints.BOTH;
    c.insets = DEFAULT_INSETS;
    c.weightx = 1.0;
    c.weighty = 1.0;
    // The list takes all extra space in both directions, while the label above and the error line
    // below keep their preferred heights.
    contentPanel.add(nodeListView, c);

    errorLabel.setForeground(UIManager.getColor("errorTextColor"));
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 2;
    c.insets = DEFAULT_INSETS;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTHWEST;
    contentPanel.add(errorLabel, c);

    // Help
    setHelpCtx(new HelpCtx(NodeListChooserDialog.class));
  }

}

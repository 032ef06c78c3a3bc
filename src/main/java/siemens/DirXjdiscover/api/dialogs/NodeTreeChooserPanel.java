package siemens.DirXjdiscover.api.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.nodes.AsyncNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeTreeView;
import siemens.DirXjdiscover.api.swing.ErrorHandlerPanel;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Panel for selecting a <code>NodeTree</code> for entry purposes.
 * External error message holds an optional message that overwrites the
 * validation routine of selected nodes and states it is always wrong.
 * Can be used to implement application dependant selection rules.
 */
public class NodeTreeChooserPanel extends ErrorHandlerPanel {

  private JnbLabel nodeTreeLabel;
  private NodeTreeView nodeTreeView;
  private JLabel errorLabel;
  private JBeanButton stopButton;
  private boolean selectionStateOK = true;
  private NodesAllowedHook nodesAllowedHook;
  private AsyncListener asyncListener = new AsyncListener();
  private String externalErrorMessage;

  /**
   * Default constructor.
   */
  public NodeTreeChooserPanel() {
    initComponents();
  }

  private void initComponents() {
    ResourceBundle bundle = BundleUtil.getBundle(NodeTreeChooserPanel.class);
    
    // create components
    nodeTreeLabel = new JnbLabel();
    nodeTreeView = new NodeTreeView(Boolean.FALSE) {
      protected void selectionChanged(Node[] nodes) {
        updateSelectionState(nodes);
      }
    };
    errorLabel = new JLabel();
    stopButton = new JBeanButton();
    
    // layout panel
    setLayout(new GridBagLayout());
    int gridy = 0;

    nodeTreeLabel.setLabelFor(nodeTreeView);
    nodeTreeLabel.setTextWithMnemonic(bundle.getString("NodeTreeChooserPanel.nodeTreeLabel.text"));
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = JBaseDialog.DEFAULT_INSETS;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    add(nodeTreeLabel, gbc);

    stopButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/actions/stop.gif"));
    stopButton.setText(null);
    stopButton.setToolTipText(bundle.getString("NodeTreeChooserPanel.stopButton.toolTip"));
    stopButton.setVisible(false);
    stopButton.addActionListener(asyncListener);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.insets = new Insets(0, 3, -3, 3);
    gbc.anchor = GridBagConstraints.EAST;
    add(stopButton, gbc);

    gridy++;
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = gridy;
    gbc.gridwidth = 2;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = JBaseDialog.DEFAULT_INSETS;
    gbc.weightx = 1;
    gbc.weighty = 1;
    add(nodeTreeView, gbc);

    gridy++;
    errorLabel.setForeground(UIManager.getColor("errorTextColor"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = gridy;
    gbc.gridwidth = 2;
    gbc.insets = JBaseDialog.DEFAULT_INSETS;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    add(errorLabel, gbc);
  }

  /**
   * Returns the label for the <code>NodeTreeView</code>.
   * @return The tree label
   */
  public String getTreeLabel() {
    return nodeTreeLabel.getText();
  }

  /**
   * Sets the label for the <code>NodeTreeView</code>.
   * @param label The tree label
   */
  public void setTreeLabel(String label) {
    nodeTreeLabel.setText(label);
  }

  /**
   * Returns the selection mode for the <code>NodeTreeView</code>.
   * @return <code>NodeTreeView.SINGLE_TREE_SELECTION</code>
   *   or <code>NodeTreeView.DISCONTIGOUS_TREE_SELECTION</code>
   */
  public int getSelectionMode() {
    return nodeTreeView.getSelectionMode();
  }

  /**
   * Sets the selection mode for the <code>NodeTreeView</code>.
   * @param mode <code>NodeTreeView.SINGLE_TREE_SELECTION</code>
   *   or <code>NodeTreeView.DISCONTIGOUS_TREE_SELECTION</code>
   */
  public void setSelectionMode(int mode) {
    nodeTreeView.setSelectionMode(mode);
  }

  /**
   * Scrolls the last selection into view.
   */
  public void scrollSelectionToVisible() {
    nodeTreeView.scrollSelectionToVisible();
  }
  
  /**
   * Returns the instance of NodesAllowedHook.
   * @return <code>NodesAllowedHook</code> instance
   */
  public NodesAllowedHook getNodesAllowedHook() {
    return nodesAllowedHook;
  }

  /**
   * Sets a new <code>NodesAllowedHook</code> instance.
   * @param nodesAllowedHook new <code>NodesAllowedHook</code> instance
   */
  public void setNodesAllowedHook(NodesAllowedHook nodesAllowedHook) {
    this.nodesAllowedHook = nodesAllowedHook;
    updateSelectionState(getSelectedNodes());
  }

  /**
   * Returns root node for <code>NodeTreeView</code>.
   * @return The root node
   */
  public Node getRootNode() {
    return nodeTreeView.getRoot();
  }

  /**
   * Sets root node for <code>NodeTreeView</code>.
   * @param root The new root node
   */
  public void setRootNode(Node root) {
    Node oldRoot = nodeTreeView.getRoot();
    if (oldRoot != null) {
      oldRoot.removePropertyChangeListener(asyncListener);
      oldRoot.removeChildrenPropertyChangeListener(asyncListener);
    }
    if (root != null) {
      root.addPropertyChangeListener(asyncListener);
      root.addChildrenPropertyChangeListener(asyncListener);
    }
    nodeTreeView.setRoot(root);
    updateSelectionState(Node.EMPTY_ARRAY);
  }
    
  /**
   * Returns <code>NodeTreeView</code> instance.
   * @return the <code>NodeTreeView</code> instance
   */
  public NodeTreeView getNodeTreeView() {
    return nodeTreeView;
  }
  
  /**
   * Returns the currently selected nodes
   * @return nodes selected in the <code>NodeTree</code>
   */
  public Node[] getSelectedNodes() {
    return nodeTreeView.getSelectedNodes();
  }

  /**
   * Returns external errror
   * @return message or <code>null</code>
   */
  public String getExternalErrorMessage() {
    return externalErrorMessage;
  }

  /**
   * Sets external errror message for dialog. Validation of selected nodes is
   * deactivated for a message other than <code>null</code>.
   * 
   * @param externalErrorMessage message or <code>null</code>
   */
  public void setExternalErrorMessage(String externalErrorMessage) {
    this.externalErrorMessage = externalErrorMessage;
    if (externalErrorMessage != null) {
      updateSelectionState(false, externalErrorMessage);
    } else {
      updateSelectionState(getSelectedNodes());
    }
  }

  private void updateSelectionState(Node[] nodes) {
    if (externalErrorMessage != null) {
      return;
    }

    boolean nodeSelected = nodes.length > 0;
    boolean newSelectionStateOK = nodeSelected;
    String errorMessage = null;

    if (nodeSelected && nodesAllowedHook != null) {
      newSelectionStateOK = nodesAllowedHook.nodesAllowed(nodes);
      if (!newSelectionStateOK) {
        errorMessage = nodesAllowedHook.getLastErrorMessage();
      }
    }
    updateSelectionState(newSelectionStateOK, errorMessage);
  }

  private void updateSelectionState(boolean newSelectionStateOK, String errorMessage) {
    errorLabel.setText(errorMessage);
    if (selectionStateOK != newSelectionStateOK) {
      selectionStateOK = newSelectionStateOK;
      ErrorManager errorManager = getErrorManager();
      if (!selectionStateOK) {
        errorManager.addError();
      } else {
        errorManager.removeError();
      }
    }
  }

  private class AsyncListener implements PropertyChangeListener, ActionListener {
    private ArrayList asyncArray = new ArrayList();

    // implementation of PropertyChangeListener
    public void propertyChange(PropertyChangeEvent e) {
      if ("asyncThread".equals(e.getPropertyName())) {
        Node node = (Node) e.getSource();
        if (e.getNewValue() != null) {
          if (!asyncArray.contains(node)) {
            asyncArray.add(node);
          }
        } else {
          asyncArray.remove(node);
        }
        stopButton.setVisible(!asyncArray.isEmpty());
      }
    }

    // implementation of ActionListener
    public void actionPerformed(ActionEvent e) {
      Node[] nodes = (Node[]) asyncArray.toArray(new Node[asyncArray.size()]);
      for (int i = 0; i < nodes.length; i++) {
        if (nodes[i] instanceof AsyncNode) {
          ((AsyncNode) nodes[i]).stopAsyncLoadingChildren();
        }
      }
    }
  }

}

package siemens.DirXjdiscover.api.nodes.views;

import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Minimal interface required by {@link NodeListUtil node utility}
 */

public interface NodeListUtilModel {
  /**
   * This lets NodeListUtil search any indexed set of nodes without requiring a Swing ListModel.
   */
  public int getNodeCount();
  public Node getNodeAt(int i);
}

/*
 * Listener interface whose implementations receive NodeSelectionEvent objects when a node
 * selection changes.
 */
package siemens.DirXjdiscover.api.nodes.views;

import java.util.EventListener;

public interface NodeSelectionListener extends EventListener {

  /**
   * Called with an event whose getNodes() returns the selected nodes.
   */
  void valueChanged (NodeSelectionEvent ev);

}

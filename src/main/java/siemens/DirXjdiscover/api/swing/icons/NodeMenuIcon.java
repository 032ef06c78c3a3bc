package siemens.DirXjdiscover.api.swing.icons;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Size and color come from the nodeMenu UIManager keys on every call. isOpen is always false.
 */
public class NodeMenuIcon extends GenericIcon {
  // ------------------------------------------------------------------------
  // C O N S T R U C T O R
  // ------------------------------------------------------------------------
  public NodeMenuIcon(String path) {
    super(path);
  }

  // ------------------------------------------------------------------------
  // M E T H O D S
  // ------------------------------------------------------------------------
  @Override
  public int getSize() {
    return UIManager.getInt("nodeMenu.icon.size");
  }

  @Override
  public Color getColor() {
    return UIManager.getColor("nodeMenu.icon.color");
  }
}

package siemens.DirXjdiscover.api.swing.icons;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Size and color come from the personalMenu UIManager keys on every call. isOpen is always false.
 */
public class PersonalMenuIcon extends GenericIcon {
  // ------------------------------------------------------------------------
  // C O N S T R U C T O R
  // ------------------------------------------------------------------------
  
  public PersonalMenuIcon(String path) {
    super(path);
  }

  // ------------------------------------------------------------------------
  // M E T H O D S
  // ------------------------------------------------------------------------
  
  @Override
  public int getSize() {
    return UIManager.getInt("personalMenu.icon.size");
  }

  @Override
  public Color getColor() {
    return UIManager.getColor("personalMenu.icon.color");
  }
}

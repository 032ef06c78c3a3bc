package siemens.DirXjdiscover.api.swing.icons;

import java.awt.Color;

import javax.swing.UIManager;

public class DiagramIcon extends AbstractIcon {
  private final IconState iconState;

  /**
   * Creates a new diagram icon
   * 
   * @param iconPath The path to the icon
   * @param iconState The state of the icon
   */
  public DiagramIcon(String iconPath, IconState iconState) {
    super(iconPath);
    this.iconState = iconState;
  }

  /**
   * Gets the size of the icon
   * 
   * @return The size of the icon
   */
  public int getSize() {
    return UIManager.getInt("diagram.icon.size");
  }

  /**
   * Gets the color of the icon
   * 
   * @return The color of the icon
   */
  public Color getColor() {
    Color color;
    // Each state reads its own UIManager color key. GRAYED and INACTIVE share the grayed color,
    // and any other state falls back to the normal color.
    switch (iconState) {
      case SELECTED:
        color = UIManager.getColor("diagram.icon.selectedColor");
        break;
      case RUNNING:
        color = UIManager.getColor("diagram.icon.runningColor");
        break;
      case COMPLETED:
        color = UIManager.getColor("diagram.icon.completedColor");
        break;
      case FAILED:
        color = UIManager.getColor("diagram.icon.failedColor");
        break;
      case GRAYED:
      case INACTIVE:
        color = UIManager.getColor("diagram.icon.grayedColor");
        break;
      default:
        color = UIManager.getColor("diagram.icon.normalColor");
        break;
    }
    return color;
  }

  @Override
  public String getCacheKey() {
    // The state is appended so each state of one icon gets its own cache entry. For example, name
    // "run" in state FAILED gives "runFAILED".
    return getName() + iconState;
  }

  @Override
  public String getBase() {
    return super.getBase() + iconState.toString();
  }
}

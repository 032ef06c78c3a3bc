package siemens.DirXjdiscover.api.swing.icons;

public abstract class GenericIcon extends AbstractIcon {
  protected final boolean isOpen;

  protected GenericIcon(String path, boolean isOpen) {
    super(path);
    this.isOpen = isOpen;
  }

  /**
   * Creates a new generic icon
   * 
   * @param path The path to the icon
   */
  protected GenericIcon(String path) {
    this(path, false);
  }

  @Override
  public String getCacheKey() {
    // Size is not part of the key. Icons with equal name, open state and color share a cache entry
    // even if their sizes differ.
    return getName() + isOpen + getColor();
  }
}

package siemens.DirXjdiscover.api.swing.icons;

public enum IconFormat {
  /**
   * Extensions keep their leading dot, the same form IconUtils.getFormat returns, for example
   * ".svg" rather than "svg".
   */
  GIF(".gif"),
  SVG(".svg"),
  PNG(".png");

  final String extension;

  /** Private enum Ctor */
  private IconFormat(String extension) {
    this.extension = extension;
  }

  /**
   * Returns the default icon format
   * 
   * @return The default icon format
   */
  public static IconFormat getDefault() {
    return GIF;
  }

  /**
   * Returns the extension string equivalent
   * 
   * @return The extension string equivalent
   */
  public String getExtension() {
    return extension;
  }
}

package siemens.DirXjdiscover.api.swing.icons;

/**
 * The states a {@link DiagramIcon} can be drawn in. Each state selects its own icon color.
 */
public enum IconState {
  SELECTED,
  RUNNING,
  COMPLETED,
  FAILED,
  GRAYED,
  INACTIVE
}

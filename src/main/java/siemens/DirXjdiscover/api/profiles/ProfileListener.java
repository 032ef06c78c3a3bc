/*
 * Callbacks that ProfileManager.setActiveProfile fires when the active profile changes.
 */
package siemens.DirXjdiscover.api.profiles;

import java.util.EventListener;

public interface
        ProfileListener extends EventListener {
  public void profileOpened(ProfileEvent ev);

  public void profileClosed(ProfileEvent ev);
}

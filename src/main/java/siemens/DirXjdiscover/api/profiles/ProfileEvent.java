/*
 * Event passed to ProfileListener when a profile becomes active or stops being active; the source
 * is always the ProfileManager that fired it.
 */
package siemens.DirXjdiscover.api.profiles;

import java.util.EventObject;

public class
        ProfileEvent extends EventObject {
  /**
   * The profile being opened or closed; for a close this is the profile being replaced.
   */
  private Profile profile;

//-----------------------------------------------------------------------------

  public
  ProfileEvent(ProfileManager source, Profile profile)
  {
    super(source);
    this.profile = profile;
  }

//-----------------------------------------------------------------------------

  public Profile
  getProfile()
  {
    return profile;
  }
}

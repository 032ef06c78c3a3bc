/*
 * Root node of a profile tree, built from a "profile" XML element by ProfileManager. It finds its
 * Servers and Views children by class and serves as the parent for new ViewGroup nodes. The
 * application name, icon name and window title are bound properties: each setter fires a change
 * event, and initStaticPropertyDescriptors registers all three. The file name is set by
 * ProfileManager.readProfile to the resolved path and is neither bound nor registered. The node
 * also prepends New and Rename to the inherited actions.
 */
package siemens.DirXjdiscover.api.profiles;

import java.beans.IntrospectionException;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.actions.NewAction;
import siemens.DirXjdiscover.api.actions.RenameAction;
import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeNewType;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.datatransfer.NewType;
import siemens.DirXjdiscover.api.views.ViewGroup;
import siemens.DirXjdiscover.api.views.Views;

public class
        Profile extends AbstractNode {

  /**
   * These names appear both in the change events below and in initStaticPropertyDescriptors, so
   * each must stay the same in both places.
   */
  public static final String PROP_APP_NAME = "appName";
  public static final String PROP_APP_ICON_NAME = "appIconName";
  public static final String PROP_WINDOW_TITLE = "windowTitle";


  /***************************************************
   * Returns the active profile of application
   ***************************************************/

  public static Profile
  getActive()
  {
    // Delegates to the profile manager, whose field is null until a profile is set active, so
    // callers may get null.
    return TopManager.getDefault()
            .getProfileManager()
            .getActiveProfile();
  }

  public Servers
  getServers()
  {
    // The lookup is by child class, not by name.
    return (Servers) getChild(Servers.class);
  }

  public Node getServer(String serverName)
  {
    // A profile without a servers child yields null here instead of throwing.
    Servers servers = getServers();
    if(servers == null)
      return null;
    return servers.getChild(serverName);
  }

  public Views
  getViews()
  {
    return (Views) getChild(Views.class);
  }

//-----------------------------------------------------------------------------

  private String appName;
  private String appIconName;
  private String windowTitle;
  /**
   * Holds the path that readProfile resolved, for example "<home>/profiles/default.xml", not the
   * name the caller passed.
   */
  private String fileName;

  public String
  getAppName()
  {
    return appName;
  }

  public void
  setAppName(String appName)
  {
    // The old value is read before the assignment so listeners receive both the old and the new
    // value.
    String oldAppName = this.appName;
    this.appName = appName;
    firePropertyChange(PROP_APP_NAME, oldAppName, appName);
  }

  public String
  getAppIconName()
  {
    return appIconName;
  }

  public void
  setAppIconName(String appIconName)
  {
    String oldAppIconName = this.appIconName;
    this.appIconName = appIconName;
    firePropertyChange(PROP_APP_ICON_NAME, oldAppIconName, appIconName);
  }

  public String
  getWindowTitle()
  {
    return windowTitle;
  }

  public void
  setWindowTitle(String windowTitle)
  {
    String oldWindowTitle = this.windowTitle;
    this.windowTitle = windowTitle;
    firePropertyChange(PROP_WINDOW_TITLE, oldWindowTitle, windowTitle);
  }

  public String
  getFileName()
  {
    return fileName;
  }

  public void
  setFileName(String fileName)
  {
    // Unlike the other setters, this fires no property change, so listeners never learn of a new
    // file name.
    this.fileName = fileName;
  }

//-----------------------------------------------------------------------------

  protected SystemAction[]
  createActions()
  {
    // The New and Rename actions are listed ahead of the actions from the superclass.
    return SystemAction.concatActions(new SystemAction[] {
              SystemAction.getSingleton(NewAction.class),
              SystemAction.getSingleton(RenameAction.class),
            },
            super.createActions(),
            true);
  }

//-----------------------------------------------------------------------------

  public NewType[]
  getNewTypes()
  {
    // Offers one type: a ViewGroup created under this profile's Views child, labelled from the
    // resource key "Profile.ViewGroup".
    return new NewType[] {
              new NodeNewType(getViews(), ViewGroup.class,
                      BundleUtil.getString(Profile.class, "Profile.ViewGroup", null), null),
            };
  }

//-----------------------------------------------------------------------------

  public HelpCtx
  getHelpCtx()
  {
    return new HelpCtx(Profile.class);
  }

//-----------------------------------------------------------------------------

  protected void
  initStaticPropertyDescriptors() throws IntrospectionException
  {
    // The superclass descriptors are added first, then one for each of the three bound properties.
    super.initStaticPropertyDescriptors();

    addNewStaticPropertyDescriptor(PROP_APP_NAME);
    addNewStaticPropertyDescriptor(PROP_APP_ICON_NAME);
    addNewStaticPropertyDescriptor(PROP_WINDOW_TITLE);
  }

//-----------------------------------------------------------------------------
}

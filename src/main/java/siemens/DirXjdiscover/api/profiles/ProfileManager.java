/*
 * Turns profile XML files into node trees and tracks the single active profile. A static table
 * maps XML element names to node class names. Every XmlNodeReader receives that table, and
 * createXmlElementNode builds nodes from it, falling back to AbstractNode. readProfile resolves a
 * bare file name against the profiles directory under the "dirxjdiscover.home" system property and
 * accepts only a Profile root; openProfile then makes that profile active. setActiveProfile
 * notifies listeners that the old profile closed before the switch and that the new one opened
 * after it, and records the new name in SettingsManager.
 */
package siemens.DirXjdiscover.api.profiles;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.EventListenerList;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.XmlNodeReader;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.ErrorLogger;

/**
 * Manages profiles.
 */

public abstract class
        ProfileManager {

  /**
   * Static and shared by all managers; each reader gets this same map, so a registration affects
   * every later parse.
   */
  private static HashMap element2nodeMap = new HashMap(64);

  static {

    element2nodeMap.put("profile", "siemens.DirXjdiscover.api.profiles.Profile");
    element2nodeMap.put("servers", "siemens.DirXjdiscover.api.profiles.Servers");
    element2nodeMap.put("views", "siemens.DirXjdiscover.api.views.Views");
    element2nodeMap.put("viewgroup", "siemens.DirXjdiscover.api.views.ViewGroup");
    element2nodeMap.put("view", "siemens.DirXjdiscover.api.views.View");

    element2nodeMap.put("borderpane", "siemens.DirXjdiscover.core.panels.nodes.BorderPanelNode");
    element2nodeMap.put("htmlpane", "siemens.DirXjdiscover.core.panels.nodes.HtmlPanelNode");
    element2nodeMap.put("iconpane", "siemens.DirXjdiscover.core.panels.nodes.IconPanelNode");
    element2nodeMap.put("listpane", "siemens.DirXjdiscover.core.panels.nodes.ListPanelNode");
    element2nodeMap.put("propertiespane", "siemens.DirXjdiscover.core.panels.nodes.PropertiesPanelNode");
    element2nodeMap.put("simplelistpane", "siemens.DirXjdiscover.core.panels.nodes.SimpleListPanelNode");
    element2nodeMap.put("splitpane", "siemens.DirXjdiscover.core.panels.nodes.SplitPanelNode");
    element2nodeMap.put("tabbedpane", "siemens.DirXjdiscover.core.panels.nodes.TabbedPanelNode");
    element2nodeMap.put("titledpane", "siemens.DirXjdiscover.core.panels.nodes.TitledPanelNode");
    element2nodeMap.put("treepane", "siemens.DirXjdiscover.core.panels.nodes.TreePanelNode");

    // The "panel" spellings map to the same classes as the "pane" entries above, so either element
    // name yields the same node type.
    element2nodeMap.put("borderpanel", "siemens.DirXjdiscover.core.panels.nodes.BorderPanelNode");
    element2nodeMap.put("htmlpanel", "siemens.DirXjdiscover.core.panels.nodes.HtmlPanelNode");
    element2nodeMap.put("iconpanel", "siemens.DirXjdiscover.core.panels.nodes.IconPanelNode");
    element2nodeMap.put("listpanel", "siemens.DirXjdiscover.core.panels.nodes.ListPanelNode");
    element2nodeMap.put("propertiespanel", "siemens.DirXjdiscover.core.panels.nodes.PropertiesPanelNode");
    element2nodeMap.put("simplelistpanel", "siemens.DirXjdiscover.core.panels.nodes.SimpleListPanelNode");
    element2nodeMap.put("splitpanel", "siemens.DirXjdiscover.core.panels.nodes.SplitPanelNode");
    element2nodeMap.put("tabbedpanel", "siemens.DirXjdiscover.core.panels.nodes.TabbedPanelNode");
    element2nodeMap.put("titledpanel", "siemens.DirXjdiscover.core.panels.nodes.TitledPanelNode");
    element2nodeMap.put("treepanel", "siemens.DirXjdiscover.core.panels.nodes.TreePanelNode");

    element2nodeMap.put("ldapbasenode", "siemens.DirXjdiscover.api.ldap.LdapBaseNode");
    element2nodeMap.put("ldapservernode", "siemens.DirXjdiscover.api.ldap.LdapServerNode");
    element2nodeMap.put("ldapserverfolder", "siemens.DirXjdiscover.api.ldap.LdapServerFolder");
    element2nodeMap.put("ldapqueryfolder", "siemens.DirXjdiscover.api.ldap.LdapQueryFolder");

    element2nodeMap.put("listconfig", "siemens.DirXjdiscover.api.nodes.views.NodeTableListConfig");
    element2nodeMap.put("column", "siemens.DirXjdiscover.api.nodes.views.NodeTableColumn");

    element2nodeMap.put("toolbar", "siemens.DirXjdiscover.api.windows.nodes.ToolBarNode");
    element2nodeMap.put("toolbaritem", "siemens.DirXjdiscover.api.windows.nodes.ToolBarItemNode");
  }

//-----------------------------------------------------------------------------

  public static void
  registerXmlElementName(String elementName, String nodeClassName)
  {
    // Replaces any existing entry, so a module can override a built-in element name such as
    // "view".
    element2nodeMap.put(elementName, nodeClassName);
  }

  public static void
  unregisterXmlElementName(String elementName)
  {
    // After removal, createXmlElementNode builds a plain AbstractNode for that element name.
    element2nodeMap.remove(elementName);
  }

//-----------------------------------------------------------------------------

  public static String
  getXmlElementClassName(String elementName)
  {
    // Returns null for any name that is not registered.
    return (String) element2nodeMap.get(elementName);
  }

//-----------------------------------------------------------------------------

  public static Node
  createXmlElementNode(String elementName)
  {
    String className = getXmlElementClassName(elementName);
    // An unknown element still yields a node, as a plain AbstractNode, instead of failing.
    if(className == null) {
      className = "siemens.DirXjdiscover.api.nodes.AbstractNode";
    }

    try {
      // The class is loaded and initialized through the application's system class loader rather
      // than this class's own loader.
      Class cls = Class.forName(className, true, TopManager.getDefault().systemClassLoader());
      // Needs a public no-argument constructor; a class that is not a Node fails at the cast and
      // is handled by the general catch below.
      Node newNode = (Node)cls.newInstance();
      // The node takes the element name as its name, so "view" yields a View node named "view".
      newNode.setName(elementName);
      return newNode;
    }
    catch(ClassNotFoundException ex) {
      String msg = "Can't find class \"" + className + "\".";
      ErrorLogger.warning(msg, ex);
      // Both failure paths log a warning and return null, so callers must check for null.
      return null;
    }
    catch(Exception ex) {
      String msg = "Can't create node with class \"" + className + "\".";
      ErrorLogger.warning(msg, ex);
      return null;
    }
  }

//-----------------------------------------------------------------------------

  private Profile activeProfile;

  public Profile getActiveProfile()
  {
    return activeProfile;
  }

  public void setActiveProfile(Profile profile)
  {
    // Setting the same instance again, including null over null, fires no events.
    if(profile == activeProfile)
      return;

    if(activeProfile != null) {
      // The close event is fired while the old profile is still active, so listeners can still
      // reach it through getActiveProfile.
      fireProfileChanged(false, activeProfile);
    }

    // Only when one profile replaces another: the old reference is dropped and a collection is
    // requested before the new one is stored. Switching A to B fires closed(A), requests
    // collection, stores B, records "B" and fires opened(B); switching A to null fires closed(A),
    // records null and fires no open event.
    if(activeProfile != null && profile != null) {
      activeProfile = null;
      System.gc();
    }

    activeProfile = profile;

    // The settings layer receives the profile's node name, or null when no profile is active.
    SettingsManager.setActiveProfile(activeProfile != null ? activeProfile.getName() : null);

    if(activeProfile != null) {
      fireProfileChanged(true, activeProfile);
    }
  }

//-----------------------------------------------------------------------------

  public Profile openProfile(String uri) throws IOException
  {
    // A file whose root is not a Profile returns null and leaves the active profile unchanged.
    Profile profile = readProfile(uri);
    if(profile == null)
      return null;

    setActiveProfile(profile);
    return profile;
  }

  public Profile readProfile(String uri) throws IOException
  {
    // A string with no ':', '/' or platform separator is treated as a bare file name; for example
    // "default.xml" becomes "<home>/profiles/default.xml".
    if(uri.indexOf(':') < 0 && uri.indexOf('/') < 0 && uri.indexOf(File.separatorChar) < 0) {
      uri = System.getProperty("dirxjdiscover.home") + "/profiles/" + uri;
    }
    Node root = parseProfileFile(uri);
    // Any other root type is discarded and null is returned.
    if(root != null && root instanceof Profile) {
      Profile profile = (Profile)root;
      profile.setFileName(uri);
      return profile;
    }
    return null;
  }

  public Node parseProfileFile(String uri) throws IOException
  {
    // Each call builds a new reader over the shared element table.
    XmlNodeReader reader = new XmlNodeReader(element2nodeMap);
    try {
      return reader.readNodes(uri);
    }
    catch(Exception ex) {
      // An IOException is rethrown unchanged; any other exception is wrapped in a new IOException
      // that carries only its message.
      if(ex instanceof IOException)
        throw (IOException)ex;
      throw new IOException(ex.getMessage());
    }
  }

  public Node parseProfileFile(InputStream is) throws IOException
  {
    // Same as the URI variant, but reads from a stream the caller supplies, so no path is
    // resolved.
    XmlNodeReader reader = new XmlNodeReader(element2nodeMap);
    try {
      return reader.readNodes(is);
    }
    catch(Exception ex) {
      if(ex instanceof IOException)
        throw (IOException)ex;
      throw new IOException(ex.getMessage());
    }
  }

//-----------------------------------------------------------------------------

  public String[] getAllProfiles()
  {
    // Returns bare file names, not paths, so each result can be passed to readProfile, which
    // resolves it back into this directory.
    File profileDir = new File(getProfileDirName());
    File[] files = profileDir.listFiles();
    // listFiles returns null when the directory is missing or cannot be read; this returns an
    // empty array in that case.
    if (files == null)
      return new String[0];
    ArrayList arr = new ArrayList(files.length);
    for(int i = 0; i < files.length; i++) {
      // The extension match ignores case, so "Default.XML" is included; no other filter is
      // applied.
      if(files[i].getName().toLowerCase().endsWith(".xml")) {
        arr.add(files[i].getName());
      }
    }
    return (String[])arr.toArray(new String[arr.size()]);
  }

  private String getProfileDirName()
  {
    return System.getProperty("dirxjdiscover.home") + File.separatorChar + "profiles";
  }

//-----------------------------------------------------------------------------

  private transient EventListenerList listenerList = new EventListenerList();

  public final void
  addProfileListener(ProfileListener l)
  {
    listenerList.add(ProfileListener.class, l);
  }

  public final void
  removeProfileListener(ProfileListener l)
  {
    listenerList.remove(ProfileListener.class, l);
  }

  private final void
  fireProfileChanged(boolean opened, Profile profile)
  {
    ProfileEvent ev = null;
    Object[] listeners = listenerList.getListenerList();
    // Walks the pairs from last to first, so the most recently added listener is notified first.
    for(int i = listeners.length - 2; i >= 0; i -= 2) {
      if(listeners[i] == ProfileListener.class) {
        // One event is built lazily, only when at least one listener exists, and every listener
        // receives that same event.
        if(ev == null) {
          ev = new ProfileEvent(this, profile);
        }
        if(opened)
          ((ProfileListener)listeners[i + 1]).profileOpened(ev);
        else
          ((ProfileListener)listeners[i + 1]).profileClosed(ev);
      }
    }
  }

//-----------------------------------------------------------------------------
}

package siemens.DirXjdiscover.api.ldap.filter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileEvent;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileListener;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.util.DirectoryUtilities;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.WeakEventListenerList;
import siemens.DirXjdiscover.api.xml.XmlElement;
import siemens.DirXjdiscover.api.xml.XmlReader2;
import siemens.DirXjdiscover.api.xml.XmlWriter;

/**
 * Helper class to manage all LDAP filter profiles.
 */
public class LdapFilterProfileManager {

    /**
     * File suffix of search profiles, i.e., ".search".
     */
    public static final String SUFFIX = ".search"; //$NON-NLS-1$

    /**
     * The default instance of this class.
     */
    private static LdapFilterProfileManager defaultProfileManager;

    /**
     * Directory of all search profiles, i.e., &lt;user dir&gt;/searchprofiles.
     */
    private final File dir;

    /**
     * A cache for all profiles on a server, mapping from the server profile name
     * to its filter profiles. If a profile is removed or added, the change is immediately
     * applied to the cache.
     */
    private final Map<String, List<LdapFilterProfile>> filterProfileCache = new HashMap<>();

    /**
     * List of all LdapFilterProfileListeners, which are informed on changes to any profile.
     */
    private final WeakEventListenerList listenerList = new WeakEventListenerList();

    /**
     * Listener that informs us on changes to server profiles. We are responsible to provide the
     * search profiles then.
     */
    private final ServerProfileListener serverProfileListener;

    /**
     * Private constructor.
     */
    private LdapFilterProfileManager() {
        // Search profiles live under the user directory; one file per server profile is created
        // there on first save.
        dir = new File(DirectoryUtilities.getUserDir(), "searchprofiles"); //$NON-NLS-1$
        serverProfileListener = new ServerProfileListener();
        // Registering here means that creating the default instance also subscribes it to renames
        // and removals of server profiles.
        LdapServerProfileManager.getDefault().addLdapServerProfileListener(serverProfileListener);
    }

    /**
     * Returns the default instance of this class.
     * @return The default instance of this class; never <code>null</code>.
     */
    public static LdapFilterProfileManager getDefault() {
        // Created lazily on first call; later calls return the same instance.
        if (defaultProfileManager == null) {
            defaultProfileManager = new LdapFilterProfileManager();
        }
        return defaultProfileManager;
    }

    /**
     * Returns the LdapFilterProfile with the given name.
     * @param serverProfileName The name of the server profile whose filter profiles are to be searched; never <code>null</code>.
     * @param filterProfileName The name of the filter profile to be loaded; never <code>null</code>.
     * @return The filter profile with the given name, or <code>null</code> if not found.
     */
    public LdapFilterProfile getFilterProfile(String serverProfileName, String filterProfileName) {
        if (serverProfileName == null) {
            return null;
        }

        // Returns the cached list itself, so a successful load from disk happens at most once per
        // server name; after a read failure it is tried again.
        List<LdapFilterProfile> filterProfiles = getOrLoadFilterProfiles(serverProfileName);

        for (LdapFilterProfile filterProfile : filterProfiles) {
            // Matches by display name; the first profile with that name wins if several share it.
            if (filterProfileName.equals(filterProfile.getDisplayName())) {
                return filterProfile;
            }
        }
        return null;
    }

    /**
     * Returns the list of all filter profiles of the given server.
     * @param serverProfileName The name of the server profile whose filter profiles are to be returned; never <code>null</code>.
     * @return The array of all filter profiles; never <code>null</code>, length may be zero.
     */
    public LdapFilterProfile[] getFilterProfiles(String serverProfileName) {
        if (serverProfileName == null) {
            return new LdapFilterProfile[0];
        }
        List<LdapFilterProfile> filterProfiles = getOrLoadFilterProfiles(serverProfileName);
        // Returns a copy as an array, so callers cannot change the cached list through it.
        return filterProfiles.toArray(new LdapFilterProfile[0]);
    }

    /**
     * Returns the filter profiles of the server with the given name. The profiles may be taken
     * from the cache or loading the profiles into the cache, if not already present.
     * @param serverProfileName The name of the server whose filter profiles are to be returned; never <code>null</code>.
     * @return The filter profiles of the server; never <code>null</code>.
     */
    private List<LdapFilterProfile> getOrLoadFilterProfiles(String serverProfileName) {
        List<LdapFilterProfile> filterProfiles = filterProfileCache.get(serverProfileName);
        // A null entry means not loaded yet; an empty list means loaded with no profiles.
        if (filterProfiles == null) {
            try {
                filterProfiles = load(serverProfileName);
            } catch (IOException ex) {
                ErrorLogger.exception("Failed to load search profiles from \"" + getFilterProfileFile(serverProfileName) + "\"", ex); //$NON-NLS-1$ //$NON-NLS-2$
                // Not cached, so the existing file is not overwritten and loading is tried again later.
                return new ArrayList<>();
            }
            // A missing file or a wrong root element ends up as an empty cached list. The next
            // store then writes only the profiles added to that list.
            if (filterProfiles == null) {
                filterProfiles = new ArrayList<>();
            }
            filterProfileCache.put(serverProfileName, filterProfiles);
        }
        return filterProfiles;
    }

    /**
     * Stores the given filter profile into the manager and saves it to the file system.
     * @param serverProfileName The name of the server whose filter profiles are to be stored; never <code>null</code>.
     * @param filterProfile The filter profile to be stored; never <code>null</code>. Not stored if the existing file could not be read.
     */
    public void storeFilterProfile(String serverProfileName, LdapFilterProfile filterProfile) {
        if (serverProfileName == null) {
            return;
        }
        List<LdapFilterProfile> filterProfiles = getOrLoadFilterProfiles(serverProfileName);

        // Uses equals of LdapFilterProfile to decide between add and change, and the event sent
        // depends on it.
        boolean newProfile = !filterProfiles.contains(filterProfile);
        if (newProfile) {
            filterProfiles.add(filterProfile);
        }
        // The file is written before listeners are told. A failed write is only logged, and the
        // event is still sent. Nothing is written if the existing file could not be read.
        if (filterProfileCache.get(serverProfileName) == filterProfiles) {
            store(serverProfileName, filterProfiles);
        } else {
            ErrorLogger.exception("Search profiles not saved, \"" + getFilterProfileFile(serverProfileName) + "\" could not be read"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (newProfile) {
            fireLdapFilterProfileAdded(serverProfileName, filterProfile);
        } else {
            fireLdapFilterProfileChanged(serverProfileName, filterProfile);
        }
    }

    /**
     * Deletes the given filter profile form the manager and from the file system,
     * if it exists. Nothing happens, if the filter profile does not exist.
     * @param serverProfileName The name of the server from which the filter profile is to be deleted; never <code>null</code>.
     * @param filterProfile The filter profile to be deleted; never <code>null</code>.
     */
    public void deleteFilterProfile(String serverProfileName, LdapFilterProfile filterProfile) {
        if (serverProfileName == null) {
            return;
        }

        // Only consults the cache; if this server's profiles were never loaded, nothing is removed
        // or written.
        List<LdapFilterProfile> filterProfiles = filterProfileCache.get(serverProfileName);
        if (filterProfiles == null) {
            return;
        }
        // Nothing is saved and no event is sent when the profile was not in the list.
        if (!filterProfiles.remove(filterProfile)) {
            return;
        }
        store(serverProfileName, filterProfiles);
        fireLdapFilterProfileRemoved(serverProfileName, filterProfile);
    }

    /**
     * The XML file containing all profiles of the given server.
     * @param serverProfileName The name of the server whose filter profiles are to be
     *                          located; never <code>null</code>.
     * @return The file; never <code>null</code>.
     */
    private Path getFilterProfileFile(String serverProfileName) {
        // For example, server profile "Corp" maps to <dir>/Corp.search.
        return new File(dir, serverProfileName.concat(SUFFIX)).toPath();
    }

    /**
     * Loads all filter profiles from the XML file for the given server.
     * @param serverProfileName The name of the server whose filter profiles are to be loaded; never <code>null</code>.
     * @return The new list of profiles, or <code>null</code> if the file does not exist or holds no profile list.
     * @throws IOException I/O failure.
     */
    private List<LdapFilterProfile> load(String serverProfileName) throws IOException {
        final Path file = getFilterProfileFile(serverProfileName);
        if (!Files.exists(file)) {
            return null;
        }

        XmlReader2 xmlReader = new XmlReader2();
        // The stream is closed even when parsing throws or an early return is taken.
        try (InputStream is = Files.newInputStream(file)) {
            XmlElement root = xmlReader.read(is);

            // A file whose root is not "searchprofiles" counts as holding no profile list.
            if (!"searchprofiles".equals(root.getName())) { //$NON-NLS-1$
                return null;
            }
            XmlElement[] children = root.getChildren();
            if (children == null) {
                return null;
            }
            List<LdapFilterProfile> profiles = new ArrayList<>(children.length);
            // Children with other element names are skipped, so the list may be shorter than the
            // child count.
            for (XmlElement child : children) {
                if ("searchprofile".equals(child.getName())) { //$NON-NLS-1$
                    LdapFilterProfile profile = new LdapFilterProfile();
                    profile.readObject(child);
                    profiles.add(profile);
                }
            }
            return profiles;
        } catch (SAXException | ParserConfigurationException ex) {
            // Parser errors are turned into IOException so callers handle one failure type.
            throw new IOException(ex.toString());
        }
    }

    /**
     * Stores all filter profiles to its corresponding XML file.
     * If the profiles cannot be saved, an error message is logged and this method does not throw an exception.
     * @param serverProfileName The name of the server whose filter profiles are to stored; never <code>null</code>.
     * @param filterProfiles New list of filter profiles to be stored; never <code>null</code>.
     */
    private void store(String serverProfileName, List<LdapFilterProfile> filterProfiles) {
        try {
            // A snapshot array is written, so the list itself is not iterated while writing.
            store(serverProfileName, filterProfiles.toArray(new LdapFilterProfile[0]));
        } catch (IOException ex) {
            ErrorLogger.exception("Failed to save search profiles to \"" + getFilterProfileFile(serverProfileName) + "\"", ex); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Stores all filter profiles to its corresponding XML file.
     * @param serverProfileName The name of the server whose filter profiles are to stored; never <code>null</code>.
     * @param filterProfiles New array of filter profiles to be stored; never <code>null</code>.
     * @throws IOException I/O failure.
     */
    private void store(String serverProfileName, LdapFilterProfile[] filterProfiles) throws IOException {
        final Path file = getFilterProfileFile(serverProfileName);
        // Creates the searchprofiles directory on first save. Opening the output stream with
        // default options truncates any existing file.
        Files.createDirectories(file.getParent());
        // Closing the writer closes the buffered and file streams underneath it.
        try (XmlWriter xmlWriter = new XmlWriter(new BufferedOutputStream(Files.newOutputStream(file)))) {
            xmlWriter.startTag("searchprofiles"); //$NON-NLS-1$
            for (LdapFilterProfile filterProfile : filterProfiles) {
                filterProfile.writeObject(xmlWriter);
            }
            xmlWriter.endTag("searchprofiles"); //$NON-NLS-1$
        }
    }

    /**
     * Adds a {@link LdapFilterProfileListener} to this manager.
     * @param l The new {@link LdapFilterProfileListener}; never <code>null</code>.
     */
    public void addLdapFilterProfileListener(LdapFilterProfileListener l) {
        listenerList.add(LdapFilterProfileListener.class, l);
    }

    /**
     * Removes a {@link LdapFilterProfileListener} from this manager.
     * @param l The {@link LdapFilterProfileListener} to be removed; never <code>null</code>.
     */
    public void removeLdapFilterProfileListener(LdapFilterProfileListener l) {
        listenerList.remove(LdapFilterProfileListener.class, l);
    }

    /**
     * Informs all of the adding of a search profile.
     * @param serverProfileName The name of the server whose filter profile was added; never <code>null</code>.
     * @param filterProfile The filter profile that was added; never <code>null</code>.
     */
    private void fireLdapFilterProfileAdded(String serverProfileName, LdapFilterProfile filterProfile) {
        fireLdapFilterProfileEvent(0, serverProfileName, filterProfile);
    }

    /**
     * Informs all of the removal of a search profile.
     * @param serverProfileName The name of the server whose filter profile was removed; never <code>null</code>.
     * @param filterProfile The filter profile that was removed; never <code>null</code>.
     */
    private void fireLdapFilterProfileRemoved(String serverProfileName, LdapFilterProfile filterProfile) {
        fireLdapFilterProfileEvent(1, serverProfileName, filterProfile);
    }

    /**
     * Informs all of an update of the data of a filter profile.
     * @param serverProfileName The name of the server whose filter profile changed; never <code>null</code>.
     * @param filterProfile The filter profile that changed; never <code>null</code>.
     */
    private void fireLdapFilterProfileChanged(String serverProfileName, LdapFilterProfile filterProfile) {
        fireLdapFilterProfileEvent(2, serverProfileName, filterProfile);
    }

    /**
     * Informs all listeners of an event.
     * @param what What has happened  (0=added, 1=removed, 2=changed).
     * @param serverProfileName The name of the server whose profile has changed; never <code>null</code>.
     * @param filterProfile The filter profile that has been modified for a server; never <code>null</code>.
     */
    private void fireLdapFilterProfileEvent(int what, String serverProfileName, LdapFilterProfile filterProfile) {
        LdapFilterProfileEvent ev = null;

        // The array holds pairs of listener class and listener, so i steps by 2 and the listener
        // sits at i + 1. Walking backwards notifies the most recently added listener first.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == LdapFilterProfileListener.class) {

                // One event object is created lazily and shared by all listeners; none is created
                // when no listener is registered.
                if (ev == null) {
                    ev = new LdapFilterProfileEvent(serverProfileName, filterProfile);
                }

                // Any value of what other than 0, 1 or 2 notifies no one.
                switch (what) {
                    case 0: ((LdapFilterProfileListener) listeners[i + 1]).ldapFilterProfileAdded(ev);
                        break;
                    case 1: ((LdapFilterProfileListener) listeners[i + 1]).ldapFilterProfileRemoved(ev);
                        break;
                    case 2: ((LdapFilterProfileListener) listeners[i + 1]).ldapFilterProfileChanged(ev);
                        break;
                }
            }
        }
    }

    /**
     * Inner class informs us on modifications of LDAP server profiles.
     */
    private class ServerProfileListener implements LdapServerProfileListener {

        @Override
        public void ldapServerProfileAdded(LdapServerProfileEvent e) {
            // A null old name means a plain new server profile, which starts with no search
            // profiles.
            String oldServerProfileName = e.getOldServerProfileName();
            if (oldServerProfileName == null) {
                return;
            }

            String serverProfileName = e.getLdapServerProfile().getName();

            // Only the file is copied; the cache for the new name is filled from the copy on first
            // access. Files.copy fails and logs if the target file already exists.
            final Path oldFile = getFilterProfileFile(oldServerProfileName);
            if (Files.exists(oldFile)) {
                final Path file = getFilterProfileFile(serverProfileName);
                try {
                    Files.copy(oldFile, file);
                } catch (IOException ex) {
                    ErrorLogger.exception("Failed to copy \"" + oldFile + "\" to \"" + file + "\"", ex); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }

        @Override
        public void ldapServerProfileRemoved(LdapServerProfileEvent e) {
            // Drops the cached profiles before deleting the file. A missing file makes
            // Files.delete fail, which is only logged.
            String serverProfileName = e.getLdapServerProfile().getName();
            filterProfileCache.remove(serverProfileName);
            final Path file = getFilterProfileFile(serverProfileName);
            try {
                Files.delete(file);
            } catch (IOException exception) {
                ErrorLogger.exception("Failed to delete \"" + file + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        @Override
        public void ldapServerProfileChanged(LdapServerProfileEvent e) {
            // A null old name means the server profile was not renamed, so the file and cache stay
            // where they are.
            String oldServerProfileName = e.getOldServerProfileName();
            if (oldServerProfileName == null) {
                return;
            }

            String serverProfileName = e.getLdapServerProfile().getName();

            // The cached list moves to the new name, keeping profile instances that callers
            // already hold.
            List<LdapFilterProfile> filterProfiles = filterProfileCache.remove(oldServerProfileName);
            if (filterProfiles != null) {
                filterProfileCache.put(serverProfileName, filterProfiles);
            }

            final Path oldFile = getFilterProfileFile(oldServerProfileName);
            if (Files.exists(oldFile)) {
                final Path file = getFilterProfileFile(serverProfileName);
                try {
                    // Files.move fails and logs if a file for the new name already exists, but the
                    // cache has already moved by then.
                    Files.move(oldFile, file);
                } catch (IOException ex) {
                    ErrorLogger.exception("Failed to rename \"" + oldFile + "\" to \"" + file + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }
}

package siemens.DirXjdiscover.api.ldap.profiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.DirectoryUtilities;
import siemens.DirXjdiscover.api.xml.XmlReader;
import siemens.DirXjdiscover.api.xml.XmlWriter;

/**
 * A server profile provider that stores and retrieves 
 * server profiles as XML files in an directory.
 */
public class FileLdapServerProfileProvider implements LdapServerProfileProvider
{
	/** Identifier for the global provider. */
	public static final String GLOBAL_PROVIDER = "global";
	/** Identifier for the user specific provider. */
	public static final String USER_PROVIDER   = "user";
	
	/** Suffix for storing server profiles as files. */
	public static final String SUFFIX = ".server";

	/** The user displayable name of this provider.*/
	private final String displayName;
	/** The root folder of this provider.*/
	private final File   dir;

	/** The provider internal name.*/
	private final String name;
	
	public FileLdapServerProfileProvider(String name, String displayName, File dir)
	{
		this.name        = name;
		this.displayName = displayName;
		this.dir         = dir;

		// The result of mkdirs is not checked. If the directory still does not exist, listFiles
		// returns null and getServerProfileInfos yields an empty array.
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	
	// ======== LdapServerProfileProvider interface ======================== //

	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public String getDisplayName()
	{
		return displayName;
	}
		
	@Override
	public String getDescription()
	{
		return dir.getAbsolutePath();
	}

	@Override
	public boolean isReadOnly()
	{
		// The provider's read-only state follows the directory's write permission. Individual
		// files are checked separately in FileServerProfileInfo.isReadOnly.
		return !dir.canWrite();
	}
	
	/**
	 * Returns a list of all server profile infos that are provided
	 * by this provider.
	 */
	@Override
	public LdapServerProfileInfo[] getServerProfileInfos()
	{
		File[] files = dir.listFiles(new ServerFilenameFilter());
		// listFiles returns null when dir is not a directory or cannot be read.
		if (files == null) {
			return new LdapServerProfileInfo[0];
		}
		
		LdapServerProfileInfo[] infos = new LdapServerProfileInfo[files.length];
		for (int i=0; i<files.length; i++) {
			infos[i] = getServerProfileInfo(files[i]);
		}
		
		return infos;
	}

	/**
	 * Returns the server profile info for the given server profile name.
	 */
	@Override
	public LdapServerProfileInfo getServerProfileInfo(String profileName)
	{
		// check if file exists
		File file = new File(dir, profileName + SUFFIX);
		if (!file.exists()) {
			return null;
		}

		// build info
		return getServerProfileInfo(file);
	}
	
	/**
	 * Builds a server profile info for a given file. 
	 */
	private LdapServerProfileInfo getServerProfileInfo(File file)
	{
		// get name
		String name = file.getName();
		// The filter guarantees the suffix is present, e.g. "ldap1.server" becomes the profile
		// name "ldap1".
		name = name.substring(0, name.length()-SUFFIX.length());
		
		// build
		return new FileServerProfileInfo(name, file.lastModified());
	}
	
	/**
	 * Loads a server profile from the profile info.
	 */
	@Override
	public LdapServerProfile loadServerProfile(LdapServerProfileInfo profileInfo) throws IOException
	{
		// build filename
		String     profileName = profileInfo.getName();
		// A profile name maps one-to-one to a file name in dir.
		File       file        = new File(dir, profileName + SUFFIX);
		
		// read server profile
		XmlReader xmlReader = new XmlReader();
		xmlReader.setChildElements(new Object[][] {
			{"serverprofile", LdapServerProfile.class},
		});
		
		// read server profile file
		try {
			Object o = xmlReader.read(new FileInputStream(file));
			((FileServerProfileInfo)profileInfo).setLastModified(file.lastModified());
			return (LdapServerProfile)o;
		} catch (SAXException ex) {
			// Parser failures are reported as IOException so callers handle a single exception
			// type.
			throw new IOException(ex.toString());
		} catch (ParserConfigurationException ex) {
			throw new IOException(ex.toString());
		} catch (IllegalStateException ex) {
			throw new IOException(ex.toString());
		}
	}

	/**
	 * Stores a server profile.
	 */
	@Override
	public LdapServerProfileInfo storeServerProfile(LdapServerProfileInfo profileInfo,
    	LdapServerProfile serverProfile) throws IOException
    {
		// Same cast rule as in loadServerProfile; a null info passes the cast.
		FileServerProfileInfo fileProfileInfo = (FileServerProfileInfo)profileInfo;
		
		// create new file name, if no info is passed
		if (fileProfileInfo == null) {
			// buildNewFileName already creates the empty file, so the new name is reserved before
			// it is written.
			String profileName = buildNewFileName(serverProfile);
			fileProfileInfo = new FileServerProfileInfo(profileName, 0);
		}
		
		// build filename
		String     profileName = fileProfileInfo.getName();
		File       file        = new File(dir, profileName + SUFFIX);
		
		// write server profile
		XmlWriter xmlWriter = new XmlWriter(new FileOutputStream(file));
		try {
			serverProfile.writeObject(xmlWriter, "serverprofile");
			fileProfileInfo.setLastModified(file.lastModified());
		} finally {
			xmlWriter.close();
		}
		
		return fileProfileInfo;
    }
	
	/**
	 * Deletes a server profile info.
	 */
	@Override
	public void deleteServerProfile(LdapServerProfileInfo profileInfo) throws IOException
	{
		// build filename
		File file = new File(dir, profileInfo.getName() + SUFFIX);
		
		// delete file
		if (!file.delete()) {
			throw new IOException("Failed to delete \"" + file.getAbsolutePath() + "\".");
		}
	}
	
	/**
	 * Build a new file name for the given server profile.
	 */
    private String buildNewFileName(LdapServerProfile serverProfile) throws IOException
	{
		// get base filename
		String name = serverProfile.getDisplayName();
		// Fallback order is display name, then server host, then "server". getServer() must not
		// return null when there is no display name.
		if (name == null) {
			name = serverProfile.getServer().getHost();
		}
		if (name == null) {
			name = "server";
		}
		
		// trim
		name = name.trim();
		
		// cleanup name
		char[] chars = name.toCharArray();
		for (int i=0; i<chars.length; i++) {
			// Every character other than a letter, digit or '_' becomes '_', e.g. "My Server.1"
			// becomes "My_Server_1". Non-ASCII letters are kept.
			if (!Character.isLetterOrDigit(chars[i]) && (chars[i] != '_')) {
				chars[i] = '_';
			}
		}
		name = new String(chars);
		
		// build filename with unique name
		String  profileName = name;
		File    file;
		int     counter = 1;
		// createNewFile reserves a name atomically. The loop tries name, name1 … name99 (100
		// attempts); counter only exceeds 100 when all of them exist.
		do {
			file = new File(dir, profileName + SUFFIX);
			if (file.createNewFile()) {
				break;
			}
			profileName = name + counter++;
		} while (counter <= 100);
		
		// fallback create of temporary file
		if (counter > 100) {
			// File.createTempFile rejects prefixes shorter than three characters.
			if (name.length() < 3) {
				name += "__";
			}
			
			file = File.createTempFile(name, SUFFIX, dir);
			profileName = file.getName();
			// The temp file name is prefix + generated part + SUFFIX; stripping SUFFIX gives the
			// profile name.
			profileName = profileName.substring(0, profileName.length()-SUFFIX.length());
		}
		
		return profileName;
	}
	
	
	// ======== static methods ============================================= //

	/**
	 * Creates the global provider. The provider loads and stores LDAP server profile
	 * files a installation specific location:
	 * <installDir>/profiles
	 */
	public static FileLdapServerProfileProvider createGlobalProvider()
	{
		String displayNmae = BundleUtil.getString(FileLdapServerProfileProvider.class,
			"FileLdapServerProfileProvider.globalProvider");
		File dir = new File(DirectoryUtilities.getInstallDir(), "profiles");

		return new FileLdapServerProfileProvider(GLOBAL_PROVIDER, displayNmae, dir);
	}

	/**
	 * Creates the user provider. The provider loads and stores LDAP server profile
	 * files a user specific location:
	 * <userDir>/profiles
	 */
	public static FileLdapServerProfileProvider createUserProvider()
	{
		String displayName = BundleUtil.getString(FileLdapServerProfileProvider.class,
			"FileLdapServerProfileProvider.userProvider");
		File dir = new File(DirectoryUtilities.getUserDir(), "profiles");

		return new FileLdapServerProfileProvider(USER_PROVIDER, displayName, dir);
	}

	
	//-----------------------------------------------------------------------------
	
	private class FileServerProfileInfo extends LdapServerProfileInfo
	{
		/**
		 * This is an inner class because isReadOnly needs the enclosing provider's dir, so an info
		 * is bound to the provider that created it.
		 */
		private final String name;
		private       long   lastModified;
		
		private FileServerProfileInfo(String name, long lastModified)
        {
	        this.name         = name;
	        this.lastModified = lastModified;
        }

		@Override
        public String getName()
        {
	        return name;
        }
		
		@Override
		public boolean isReadOnly()
		{
			File file = new File(dir, name + SUFFIX);
			// Per-file writability, independent of the directory check in the provider's
			// isReadOnly.
			return !file.canWrite();
		}
		
		long getLastModified()
		{
			return lastModified;
		}
		
		void setLastModified(long lastModified)
		{
			this.lastModified = lastModified;
		}
	}

	private static class ServerFilenameFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String name)
		{
			// The suffix match is case-sensitive.
			return name.endsWith(SUFFIX);
		}
	}
}

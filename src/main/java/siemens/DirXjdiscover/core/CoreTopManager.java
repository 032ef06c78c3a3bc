package siemens.DirXjdiscover.core;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.AboutDialogListener;
import siemens.DirXjdiscover.api.ExitHook;
import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.modules.ModuleDescription;
import siemens.DirXjdiscover.api.modules.ModuleInstall;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.profiles.ProfileManager;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.views.ViewGroup;
import siemens.DirXjdiscover.api.views.Views;

/**
 * The program's TopManager: profiles, help, windows, modules and exit.
 */
public class CoreTopManager extends TopManager
{
	/** System property that keeps exit() from ending the JVM (used by tests). */
	public static final String NO_EXIT_PROPERTY = "dirxjdiscover.noexit";

	private final ClassLoader classLoader = CoreTopManager.class.getClassLoader();

	private final ProfileManager profileManager = new ProfileManager() {};

	private final ArrayList<ExitHook> exitHooks = new ArrayList<>();

	private final ArrayList<AboutDialogListener> aboutDialogListeners = new ArrayList<>();

	private final ArrayList<ModuleInstall> modules = new ArrayList<>();

	private final CoreJavaHelp javaHelp;

	private final CoreWindowManager windowManager;

	private final Navigation navigation;

	/**
	 * Installs this manager as the default one, then creates help, windows and navigation.
	 */
	public CoreTopManager()
	{
		setDefault(this);
		javaHelp = new CoreJavaHelp(classLoader);
		windowManager = new CoreWindowManager();
		navigation = new Navigation(windowManager.getViewRoot());
	}

	@Override
	public String getAppName()
	{
		Profile profile = profileManager.getActiveProfile();
		return profile != null ? profile.getAppName() : null;
	}

	@Override
	public ImageIcon getAppIcon()
	{
		Profile profile = profileManager.getActiveProfile();
		if (profile == null || profile.getAppIconName() == null)
			return null;
		return IconCache.getUncachedIcon(profile.getAppIconName());
	}

	@Override
	public void setStatusText(String message)
	{
		windowManager.getStatusBar().setText(message);
	}

	@Override
	public CoreWindowManager getWindowManager()
	{
		return windowManager;
	}

	@Override
	public ProfileManager getProfileManager()
	{
		return profileManager;
	}

	@Override
	public JavaHelp getJavaHelp()
	{
		return javaHelp;
	}

	/**
	 * Asks every exit hook and module; a veto keeps the program running.
	 */
	@Override
	public void exit() throws IllegalStateException
	{
		ExitHook[] hooks = exitHooks.toArray(new ExitHook[0]);
		for (ExitHook hook : hooks)
			if (!hook.canExit())
				return;
		for (ModuleInstall module : modules)
			if (!module.closing())
				return;
		for (ExitHook hook : hooks)
			hook.exitNotify();
		windowManager.getMainWindow().dispose();
		for (ModuleInstall module : modules)
			module.close();
		SettingsManager.saveAll();
		halt();
	}

	/**
	 * Ends the JVM, unless the system property {@link #NO_EXIT_PROPERTY} is true.
	 */
	protected void halt()
	{
		if (!Boolean.getBoolean(NO_EXIT_PROPERTY))
			System.exit(0);
	}

	@Override
	public void addExitHook(ExitHook hook)
	{
		exitHooks.add(hook);
	}

	@Override
	public void removeExitHook(ExitHook hook)
	{
		exitHooks.remove(hook);
	}

	@Override
	public void addAboutDialogListener(AboutDialogListener listener)
	{
		aboutDialogListeners.add(listener);
	}

	@Override
	public void removeAboutDialogListener(AboutDialogListener listener)
	{
		aboutDialogListeners.remove(listener);
	}

	/**
	 * Hands the about dialog's tabbed pane to every listener.
	 */
	void fireAboutDialogCreated(JTabbedPane aboutTab)
	{
		for (AboutDialogListener listener : aboutDialogListeners.toArray(new AboutDialogListener[0]))
			listener.aboutDialogCreated(aboutTab);
	}

	@Override
	public ClassLoader systemClassLoader()
	{
		return classLoader;
	}

	@Override
	public void notifyException(final Throwable t)
	{
		ErrorLogger.exception("Exception occurred", t);
		final String message = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.toString();
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				JMessageBox.showErrorDialog(getDialogOwner(), message);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	@Override
	public boolean isDirXmanager()
	{
		return false;
	}

	/**
	 * Installs or restores the modules found in the manifests of the class path and adds their help sets.
	 */
	public void installModules()
	{
		installModules(classLoader);
	}

	/**
	 * Installs or restores the modules found in the manifests that the given class loader sees and adds their help sets.
	 */
	public void installModules(ClassLoader loader)
	{
		Settings settings = SettingsManager.getUserSettings("Modules", false);
		try
		{
			Enumeration<URL> urls = loader.getResources("META-INF/MANIFEST.MF");
			while (urls.hasMoreElements())
			{
				URL url = urls.nextElement();
				Attributes attributes;
				try (InputStream in = url.openStream())
				{
					attributes = new Manifest(in).getMainAttributes();
				}
				if (attributes.getValue(ModuleDescription.TAG_MAGIC) == null)
					continue;
				String install = attributes.getValue(ModuleDescription.TAG_MAIN);
				if (install != null)
				{
					try
					{
						String className = install.replace(".class", "").replace('/', '.');
						ModuleInstall module = (ModuleInstall) Class.forName(className, true, loader)
								.getDeclaredConstructor().newInstance();
						String name = attributes.getValue(ModuleDescription.TAG_NAME);
						String key = "installed." + (name != null ? name : className);
						if (settings.getBoolean(key))
							module.restored();
						else
						{
							module.installed();
							settings.setBoolean(key, true);
						}
						modules.add(module);
					}
					catch (Exception ex)
					{
						ErrorLogger.exception("Module install \"" + install + "\" failed.", ex);
					}
				}
				String helpSet = attributes.getValue(ModuleDescription.TAG_HELP_SET);
				if (helpSet != null)
					javaHelp.addHelpSet(helpSet, loader);
			}
		}
		catch (IOException ex)
		{
			ErrorLogger.exception("Reading module manifests failed.", ex);
		}
	}

	/**
	 * Reads the given profile and, once it is read, removes the panes of the old profile, opens the
	 * new one and shows its active view. A file that is not a profile leaves the old one open.
	 * 
	 * @param name profile file name in the profiles folder, e.g. "default.xml"
	 */
	public Profile switchProfile(String name) throws IOException, PropertyVetoException
	{
		Profile profile = profileManager.readProfile(name);
		if (profile == null)
			throw new IOException("\"" + name + "\" is not a profile.");
		windowManager.getViewRoot().clear();
		navigation.clear();
		profileManager.setActiveProfile(profile);
		Views views = profile.getViews();
		ViewGroup group = views.getInitialActiveViewGroup();
		views.setActiveViewGroup(group != null ? group : (ViewGroup) views.getChildAt(0));
		windowManager.getMainWindow().setTitle(profile.getWindowTitle());
		windowManager.getViewRoot().showView(views.getActiveView());
		return profile;
	}
}

package siemens.DirXjdiscover.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.util.DirectoryUtilities;

/**
 * The program as a user starts it, once per test JVM: the local LDAP server on free ports, a copy of
 * the home folder whose server profiles point at it, a fresh user folder, and Main.start.
 */
public final class TestProgram
{
	public static final File WORK_DIR = new File(System.getProperty("test.workDir", "target/test-run")).getAbsoluteFile();

	private static LocalLdapServer server;
	private static JFrame mainWindow;

	private TestProgram()
	{
	}

	/** Starts the local LDAP server and the program once; returns the main window. */
	public static synchronized JFrame start() throws Exception
	{
		if (mainWindow != null)
			return mainWindow;
		delete(WORK_DIR.toPath());
		server = LocalLdapServer.start(0, 0, new File(WORK_DIR, "ldap"));
		File home = new File(WORK_DIR, "home");
		copy(new File("home").toPath(), home.toPath());
		for (String name : new String[] { "Local.server", "LocalSSL.server" })
		{
			Path file = new File(home, "profiles/" + name).toPath();
			String text = Files.readString(file)
				.replace("port=\"10389\"", "port=\"" + server.getPort() + "\"")
				.replace("sslPort=\"10636\"", "sslPort=\"" + server.getLdapsPort() + "\"")
				.replace("target/localldap/client.p12", server.getClientKeyStore().getPath());
			Files.writeString(file, text);
		}
		File userDir = new File(WORK_DIR, "user");
		// the LDAP servers folder of the default profile lists the local server
		File folderSettings = new File(userDir, "default/LdapServerFolder.settings");
		folderSettings.getParentFile().mkdirs();
		Files.writeString(folderSettings.toPath(), "default.Count=1\ndefault.1=global.Local\n");
		System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", server.getTrustStorePassword());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("dirxjdiscover.home", home.getPath());
		System.setProperty(CoreTopManager.NO_EXIT_PROPERTY, "true");
		DirectoryUtilities.setUserDir(userDir);
		mainWindow = Main.start(new String[0]);
		return mainWindow;
	}

	public static LocalLdapServer server()
	{
		return server;
	}

	/** Runs the call on the event dispatch thread and returns its result. */
	public static <T> T onEdt(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<>(call);
		if (SwingUtilities.isEventDispatchThread())
			task.run();
		else
			SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Runs the action on the event dispatch thread and waits for it. */
	public static void onEdt(Runnable action) throws Exception
	{
		onEdt(() -> {
			action.run();
			return null;
		});
	}

	/** Waits up to 20 seconds for the condition, checked on the event dispatch thread. */
	public static void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition::getAsBoolean))
		{
			if (System.currentTimeMillis() > end)
			{
				// the threads' stacks tell what the program was busy with
				Thread.getAllStackTraces().forEach((t, stack) -> {
					System.err.println("\"" + t.getName() + "\" " + t.getState());
					for (StackTraceElement e : stack)
						System.err.println("\tat " + e);
				});
				// and the texts of the windows shown what it was waiting on
				for (Window w : Window.getWindows())
					if (w.isShowing())
						for (javax.swing.text.JTextComponent t : findAll(w, javax.swing.text.JTextComponent.class))
							System.err.println("window " + w.getName() + ": " + t.getText());
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Waits for a showing window of the given type that matches the predicate. */
	public static <W extends Window> W waitForWindow(Class<W> type, Predicate<W> predicate) throws Exception
	{
		Object[] found = new Object[1];
		waitFor("a window " + type.getSimpleName(), () -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && predicate.test(type.cast(w)))
				{
					found[0] = w;
					return true;
				}
			return false;
		});
		return type.cast(found[0]);
	}

	/** The first component below the container of the given type that matches the predicate, or null. */
	public static <C extends Component> C find(Container container, Class<C> type, Predicate<C> predicate)
	{
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c) && predicate.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container)
			{
				C inner = find((Container) c, type, predicate);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	private static <C extends Component> java.util.List<C> findAll(Container container, Class<C> type)
	{
		java.util.List<C> all = new java.util.ArrayList<>();
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
				all.add(type.cast(c));
			if (c instanceof Container)
				all.addAll(findAll((Container) c, type));
		}
		return all;
	}

	private static void copy(Path from, Path to) throws Exception
	{
		try (Stream<Path> paths = Files.walk(from))
		{
			for (Path p : (Iterable<Path>) paths::iterator)
			{
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target);
			}
		}
	}

	private static void delete(Path dir) throws Exception
	{
		if (!Files.exists(dir))
			return;
		try (Stream<Path> paths = Files.walk(dir))
		{
			paths.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
		}
	}
}

/*
 * Builds real module jars at test time and hands each to the core's module installer through its
 * own class loader. moduleJar compiles a small ModuleInstall subclass with the system Java
 * compiler, then packs its class, a help set with its map and page, and a manifest carrying the
 * module tags. calls reads the static CALLS list of that class back through the same loader, and
 * helpSetTitles opens the help viewer to list the merged help sets. The second test installs one
 * jar through two loaders, then a jar whose main tag names a class the jar does not hold.
 */
package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.ldap.LdapTestSupport;
import siemens.DirXjdiscover.api.modules.ModuleDescription;

/** A module jar with the module manifest tags gets its ModuleInstall called and its help set added. */
class ModuleTest
{
	/**
	 * Jar path of the help set entry, used both as the manifest's help set tag and as the entry
	 * name in moduleJar, so the two always match; the map and page entries sit beside it in
	 * shellmodule/.
	 */
	private static final String HELP_SET = "shellmodule/module.hs";

	@Test
	void moduleJarIsInstalledAndItsHelpSetAdded() throws Exception
	{
		TestProgram.start();
		// A unique name per run keeps this module apart from any module earlier tests installed in
		// the same program.
		String name = LdapTestSupport.unique("ShellModule");
		File jar = moduleJar(name, "shellmodule/Install.class", name + " help");
		CoreTopManager tm = (CoreTopManager) TopManager.getDefault();
		// The parent loader is the program's system class loader, so the compiled Install resolves
		// ModuleInstall from the program's own classes; try-with-resources closes the jar after
		// the checks.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, tm.systemClassLoader()))
		{
			TestProgram.onEdt(() -> tm.installModules(loader));
			// calls loads shellmodule.Install through this same loader, so it reads the CALLS list
			// of the class defined from this jar; exactly one installed() call is expected.
			assertEquals(List.of("installed"), calls(loader));
			assertTrue(helpSetTitles().contains(name + " help"));
		}
	}

	/** A module seen again is restored, not installed; an install class that is missing is logged and its help set still added. */
	@Test
	void knownModuleIsRestoredAndMissingInstallIsLogged() throws Exception
	{
		TestProgram.start();
		CoreTopManager tm = (CoreTopManager) TopManager.getDefault();
		String name = LdapTestSupport.unique("ShellModule");
		File jar = moduleJar(name, "shellmodule/Install.class", name + " help");
		// Two loaders over the same jar define two distinct Install classes, each with its own
		// empty CALLS list, so calls(second) shows only what the second pass did.
		try (URLClassLoader first = new URLClassLoader(new URL[] { jar.toURI().toURL() }, tm.systemClassLoader());
			URLClassLoader second = new URLClassLoader(new URL[] { jar.toURI().toURL() }, tm.systemClassLoader()))
		{
			TestProgram.onEdt(() -> tm.installModules(first));
			TestProgram.onEdt(() -> tm.installModules(second));
			// Expecting only restored, with no installed before it, checks that the name recorded
			// by the first pass sends the second pass down the restore path.
			assertEquals(List.of("restored"), calls(second));
		}

		String broken = LdapTestSupport.unique("BrokenModule");
		// The manifest's main tag names shellmodule/Missing.class while the jar holds only
		// shellmodule/Install.class, so the install class cannot be found.
		File brokenJar = moduleJar(broken, "shellmodule/Missing.class", broken + " help");
		File log = new File(System.getProperty("dirxjdiscover.home"), "system/dirxjdiscover.log");
		try (URLClassLoader loader = new URLClassLoader(new URL[] { brokenJar.toURI().toURL() }, tm.systemClassLoader()))
		{
			TestProgram.onEdt(() -> tm.installModules(loader));
		}
		// The loader is already closed here; the check looks for the missing class's entry name
		// anywhere in the log file.
		assertTrue(Files.readString(log.toPath()).contains("shellmodule/Missing.class"));
		assertTrue(helpSetTitles().contains(broken + " help"));
	}

	@SuppressWarnings("unchecked")
	private static List<String> calls(ClassLoader loader) throws Exception
	{
		// forName with initialize true runs the static initializer, so CALLS is set before it is
		// read; getField(...).get(null) reads the static field, and the raw cast needs the
		// unchecked suppression.
		return (List<String>) Class.forName("shellmodule.Install", true, loader).getField("CALLS").get(null);
	}

	/** The titles of the help sets merged into the help set that the help viewer (Help > Help) shows. */
	private static List<String> helpSetTitles() throws Exception
	{
		// The viewer is recognized as the first window that contains a JHelp component.
		LdapTestSupport.clickLater(LdapTestSupport.menuItem("help"));
		Window viewer = TestProgram.waitForWindow(Window.class, w -> TestProgram.find(w, JHelp.class, h -> true) != null);
		return TestProgram.onEdt(() -> {
			List<String> titles = new ArrayList<>();
			// getHelpSets enumerates the help sets merged into the viewer's master help set; each
			// title is the title element that moduleJar wrote.
			Enumeration<?> e = TestProgram.find(viewer, JHelp.class, h -> true).getModel().getHelpSet().getHelpSets();
			while (e.hasMoreElements())
				titles.add(((HelpSet) e.nextElement()).getTitle());
			viewer.setVisible(false);
			return titles;
		});
	}

	/** A module jar: a ModuleInstall compiled here that records its calls, a help set, and the module manifest. */
	private static File moduleJar(String name, String install, String helpTitle) throws Exception
	{
		// Each jar gets its own temp directory under the test work directory, so two calls in one
		// test never overwrite each other's source, classes or jar.
		File dir = Files.createTempDirectory(TestProgram.WORK_DIR.toPath(), "module").toFile();
		File src = new File(dir, "src/shellmodule/Install.java");
		src.getParentFile().mkdirs();
		// The source is always shellmodule/Install.java whatever the install argument says; only
		// the manifest's main tag differs between jars.
		Files.writeString(src.toPath(), "package shellmodule;\n"
			+ "public class Install extends siemens.DirXjdiscover.api.modules.ModuleInstall {\n"
			+ "  public static final java.util.List<String> CALLS = new java.util.ArrayList<>();\n"
			+ "  public void installed() { CALLS.add(\"installed\"); }\n"
			+ "  public void restored() { CALLS.add(\"restored\"); }\n"
			+ "}\n");
		File classes = new File(dir, "classes");
		classes.mkdirs();
		// Compiles against the test's own class path so ModuleInstall resolves; the null streams
		// send compiler output to the standard streams, and a nonzero result means the compile
		// failed.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
			"-d", classes.getPath(), src.getPath()));
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The magic, name, main and help set tags mark the jar as a module: main is the jar entry
		// path of the install class and help set the jar path of the .hs file.
		main.put(ModuleDescription.TAG_MAGIC, "1");
		main.put(ModuleDescription.TAG_NAME, name);
		main.put(ModuleDescription.TAG_MAIN, install);
		main.put(ModuleDescription.TAG_HELP_SET, HELP_SET);
		File jar = new File(dir, name + ".jar");
		// Passing the manifest to the constructor makes JarOutputStream write it as the first
		// entry, ahead of the entries below.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest))
		{
			put(out, "shellmodule/Install.class", Files.readAllBytes(new File(classes, "shellmodule/Install.class").toPath()));
			// The mapref is relative to the .hs file, so map.jhm must sit in shellmodule/ beside
			// it; its module id points at module.html there, the page named by homeID.
			put(out, HELP_SET, ("<?xml version=\"1.0\"?>\n<helpset version=\"2.0\"><title>" + helpTitle + "</title>"
				+ "<maps><homeID>module</homeID><mapref location=\"map.jhm\"/></maps></helpset>\n").getBytes("UTF-8"));
			put(out, "shellmodule/map.jhm", "<?xml version=\"1.0\"?>\n<map version=\"2.0\"><mapID target=\"module\" url=\"module.html\"/></map>\n"
				.getBytes("UTF-8"));
			put(out, "shellmodule/module.html", "<html><body>Module</body></html>".getBytes("UTF-8"));
		}
		return jar;
	}

	/**
	 * Opens one entry, writes all its bytes and closes it, so the next entry can follow.
	 */
	private static void put(JarOutputStream out, String name, byte[] data) throws Exception
	{
		out.putNextEntry(new JarEntry(name));
		out.write(data);
		out.closeEntry();
	}
}

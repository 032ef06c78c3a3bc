package siemens.DirXjdiscover.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.FutureTask;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import com.formdev.flatlaf.FlatLightLaf;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.util.Trace;
import siemens.DirXjdiscover.api.util.TraceInFile;
import siemens.DirXjdiscover.api.windows.FlatMenuManager;

/**
 * Starts the program: home folder, look and feel, TopManager, modules, the default profile and
 * the main window.
 * <p>
 * The flat theme (FlatLaf) is chosen with the program argument <code>--flat</code> or the system
 * property <code>dirxjdiscover.flat=true</code>; otherwise the classic (cross-platform) look and
 * feel is installed.
 * <p>
 * The system property <code>dirxjdiscover.trace</code> names the trace keywords to enable,
 * separated by commas (e.g. <code>ldap,ldapconnection</code>); their lines go to the rotating files
 * trace.000.log, trace.001.log, ... in the home folder's system folder.
 */
public class Main
{
	/** Program argument that selects the flat theme. */
	public static final String FLAT_ARGUMENT = "--flat";

	/** System property that selects the flat theme. */
	public static final String FLAT_PROPERTY = "dirxjdiscover.flat";

	/** System property that names the trace keywords to enable, separated by commas. */
	public static final String TRACE_PROPERTY = "dirxjdiscover.trace";

	/** Name of the profile opened at start. */
	public static final String DEFAULT_PROFILE = "default.xml";

	public static void main(String[] args)
	{
		try
		{
			start(args);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Starts the program and returns the main window once it is shown. A second call returns the
	 * main window of the first start.
	 */
	public static JFrame start(String[] args) throws Exception
	{
		if (System.getProperty("dirxjdiscover.home") == null)
			System.setProperty("dirxjdiscover.home", new File("home").getAbsolutePath());
		boolean flat = Boolean.getBoolean(FLAT_PROPERTY);
		for (String arg : args)
			if (FLAT_ARGUMENT.equals(arg))
				flat = true;
		final boolean flatTheme = flat;
		FutureTask<JFrame> task = new FutureTask<>(() -> createAndShow(flatTheme));
		if (SwingUtilities.isEventDispatchThread())
			task.run();
		else
			SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	private static JFrame createAndShow(boolean flat) throws Exception
	{
		if (TopManager.isTopManagerAvailable())
			return TopManager.getDefault().getWindowManager().getMainWindow();

		installLookAndFeel(flat);
		startTrace();

		CoreTopManager topManager = new CoreTopManager();
		topManager.installModules();

		CoreWindowManager windowManager = topManager.getWindowManager();
		JFrame frame = windowManager.getMainWindow();
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				TopManager.getDefault().exit();
			}
		});
		Container content = frame.getContentPane();
		content.add(windowManager.getViewRoot(), BorderLayout.CENTER);

		topManager.switchProfile(DEFAULT_PROFILE);

		if (flat)
		{
			FlatMenuManager flatMenuManager = windowManager.getFlatMenuManager();
			JPanel header = new JPanel(new BorderLayout());
			header.add(flatMenuManager.getNodeMenuPanel(), BorderLayout.WEST);
			header.add(windowManager.getStatusBar().getFlatStatusBar(), BorderLayout.CENTER);
			header.add(flatMenuManager.getPersonalMenuButton(), BorderLayout.EAST);
			content.add(header, BorderLayout.NORTH);
		}
		else
		{
			frame.setJMenuBar(windowManager.getMenuBarManager().getMenuBar());
			JPanel toolBars = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			for (JToolBar toolBar : windowManager.getToolBarManager().getToolBars())
				toolBars.add(toolBar);
			content.add(toolBars, BorderLayout.NORTH);
			content.add(windowManager.getStatusBar(), BorderLayout.SOUTH);
		}

		if (frame.getWidth() == 0)
			frame.setBounds(100, 50, 1000, 700);
		frame.setVisible(true);
		windowManager.getViewRoot().requestFocus();
		return frame;
	}

	/**
	 * Enables the keywords of the trace property and writes their lines into rotating files of at
	 * most 1 MB in the home folder's system folder.
	 * 
	 * @return the trace file listener, or null when the property is not set
	 */
	static TraceInFile startTrace()
	{
		String keywords = System.getProperty(TRACE_PROPERTY);
		if (keywords == null || keywords.isBlank())
			return null;
		TraceInFile trace = new TraceInFile(new File(System.getProperty("dirxjdiscover.home"), "system/trace").getPath(), 1024, 0, true, true);
		Trace.addTraceListener(trace);
		for (String keyword : keywords.split(","))
			Trace.addKeyWord(keyword.trim());
		Trace.setEnabled(true);
		return trace;
	}

	/**
	 * Installs FlatLaf (flat) or the cross-platform look and feel (classic) and defines the
	 * program's own UIManager keys that the look and feel lacks.
	 */
	private static void installLookAndFeel(boolean flat) throws Exception
	{
		if (flat)
			UIManager.setLookAndFeel(new FlatLightLaf());
		else
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

		Color control = UIManager.getColor("control");
		Color dark = new Color(64, 64, 64);
		Color gray = new Color(128, 128, 128);
		Color blue = new Color(0, 90, 160);
		Color red = new Color(200, 0, 0);
		Color white = Color.WHITE;
		define("standardIcon.size", 16);
		define("standardIcon.color", dark);
		define("standardIcon.inactiveColor", gray);
		define("outlookIcon.size", 24);
		define("outlookIcon.color", dark);
		define("outlookBar.selectionForeground", blue);
		define("logoIcon.expanded.size", 32);
		define("logoIcon.collapsed.size", 24);
		define("logoIcon.color", blue);
		define("nodeMenu.icon.size", 16);
		define("nodeMenu.icon.color", dark);
		define("personalMenu.icon.size", 24);
		define("personalMenu.icon.color", dark);
		define("expandButton.icon.size", 12);
		define("expandButton.icon.color", dark);
		define("diagram.icon.size", 16);
		define("diagram.icon.normalColor", dark);
		define("diagram.icon.selectedColor", blue);
		define("diagram.icon.runningColor", new Color(230, 150, 0));
		define("diagram.icon.completedColor", new Color(0, 140, 0));
		define("diagram.icon.failedColor", red);
		define("diagram.icon.grayedColor", gray);
		define("errorBackground", new Color(255, 220, 220));
		define("errorForeground", red);
		define("errorTextColor", red);
		define("BasePanel.background", control);
		define("BasePanel.buttonBackground", control);
		define("BasePanel.contentBorder", BorderFactory.createEmptyBorder());
		define("Alternate.background", new Color(242, 242, 242));
		define("TelephoneNumber.formatErrorBackground", new Color(255, 220, 220));
		define("TelephoneNumber.formatErrorForeground", red);
		define("datePicker.borderColor", gray);
		define("datePicker.calendar.weekDays.background", control);
		define("datePicker.calendar.weekNumbers.background", control);
		define("accentColor", blue);
		define("highlightColor", new Color(255, 255, 160));
		define("inactiveColor", gray);
		define("foreground", Color.BLACK);
		define("classicBevelBorder", BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		define("treePanel.background", white);
		define("TopComponent.activeBorder", blue);
		define("TopComponent.inactiveBorder", gray);
		define("codeEditor.defaultTheme", "dirx-light");
		// the switch widget's icon is a FlatLaf check box icon: its colours for the classic theme
		define("CheckBox.icon.borderColor", gray);
		define("CheckBox.icon.background", white);
		define("CheckBox.icon.selectedBorderColor", blue);
		define("CheckBox.icon.selectedBackground", white);
		define("CheckBox.icon.checkmarkColor", blue);
		define("CheckBox.icon.disabledBorderColor", gray);
		define("CheckBox.icon.disabledBackground", control);
		define("CheckBox.icon.disabledCheckmarkColor", gray);
	}

	/** Puts a UIManager value unless the look and feel already has one. */
	private static void define(String key, Object value)
	{
		if (UIManager.get(key) == null)
			UIManager.put(key, value);
	}
}

/*
 * Provides the Swing base panel for the application's views: each instance wraps a
 * ContentAndGlassPanel, can show a title bar with a tool bar, and keeps per-instance settings in
 * the "TopComponents" user settings. createFromNode builds a subclass by reflection from a
 * configuration node, and setConfigNode names it, builds the title bar and tool bar, loads its
 * settings and calls restoreState. init then walks child containers depth first and wires each
 * component's "listento" links. A static keyboard focus listener activates the TopComponent that
 * owns the focused component, and it vetoes focus moves away from the one component that is
 * editing. One shared registry and one shared status bar label serve all instances, and
 * removeNotify writes state and settings back.
 */
package siemens.DirXjdiscover.api.windows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.ActionToolBar;
import siemens.DirXjdiscover.api.swing.ContentAndGlassPanel;
import siemens.DirXjdiscover.api.swing.DialogUtilities;
import siemens.DirXjdiscover.api.swing.HSLColor;
import siemens.DirXjdiscover.api.swing.HtmlUtilities;
import siemens.DirXjdiscover.api.swing.JGradientPanel;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.RunnableQueue;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.Views;
import siemens.DirXjdiscover.api.windows.nodes.ToolBarNode;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

import solutions.dirx.common.ui.color.DefaultColor;
import solutions.dirx.common.ui.themes.Theme;

/**
 * Children belong in getContentPane(); once the constructor has installed the content and glass
 * panel, calling add or setLayout directly on this component throws an Error.
 */
public class TopComponent extends JComponent
{
	/**
	 * Property names passed to firePropertyChange by setRoot, setActivated, setActivatedNodes and
	 * setTitle; ListenToListener listens for the activated and activatedNodes events.
	 */
	public static final String PROP_ROOT = "root";

	public static final String PROP_ACTIVATED = "activated";

	public static final String PROP_ACTIVATED_NODES = "activatedNodes";

	public static final String PROP_TITLE = "title";

	/**
	 * Type codes kept in the final type field; the int overloads of findTopComponent and
	 * findNearestTopComponent match them through TypeComparator, and the constructors without a
	 * type use TYPE_OTHER.
	 */
	public static final int TYPE_OTHER = 0;

	public static final int TYPE_TREE = 1;

	public static final int TYPE_LIST = 2;

	public static final int TYPE_PROP = 3;

	public static final int TYPE_SPLIT = 4;

	public static final int TYPE_TABBED = 5;

	public static final int TYPE_TITLED = 6;

	public static final int TYPE_VIEW_ROOT = 7;

	public static final int TYPE_ICON = 8;

	public static final TopComponent[] EMPTY_ARRAY = new TopComponent[0];

	/**
	 * Shared by every instance and created on first use in getRegistry.
	 */
	private static TopComponentRegistry registry;

	/**
	 * Non-null only between setInvokeLaterEnabled(true) and setInvokeLaterEnabled(false); while
	 * set, invokeLater adds runnables here instead of running them at once.
	 */
	private static RunnableQueue invokeLaterQueue;

	/**
	 * Built once from the resource bundle on the first setDisabledForEditing(true) call and then
	 * reused.
	 */
	private static String disabledForEditingToolTipText;

	/**
	 * Rank and width passed to StatusBar.addNewPart when the shared status label is first created.
	 */
	private static final int STATUS_RANK = 1100;

	private static final int STATUS_WIDTH = 150;

	/**
	 * One label shared by all instances; it stays null until initializeStatusBar runs, and the
	 * static status methods do nothing while it is null.
	 */
	private static JLabel statusLabel;

	/**
	 * Registers one listener for both change and veto events of permanentFocusOwner, so each focus
	 * move can activate the owning TopComponent and can be refused while another component is
	 * editing.
	 */
	static
	{
		KeyboardFocusManager focusMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		KeyboardFocusListener l = new KeyboardFocusListener();
		focusMgr.addPropertyChangeListener("permanentFocusOwner", l);
		focusMgr.addVetoableChangeListener("permanentFocusOwner", l);
	}

	private final int type;

	/**
	 * When true and the theme is not flat, setActivated swaps between activeBorder and
	 * inactiveBorder.
	 */
	private final boolean showActiveBorder;

	/**
	 * Placed in BorderLayout.CENTER; the optional title panel goes to BorderLayout.NORTH beside
	 * it.
	 */
	private final ContentAndGlassPanel contentAndGlassPanel;

	private String title;

	private boolean recordInHistory = false;

	/**
	 * Set by setConfigNode; getSettings and getNameInSettings throw while it is null, and
	 * removeNotify saves only when it is set.
	 */
	private transient Node configNode;

	private transient Node root;

	/**
	 * setActivatedNodes replaces null with the empty array, so listeners never receive null from
	 * it.
	 */
	private transient Node[] activatedNodes = Node.EMPTY_ARRAY;

	/**
	 * Holds only this instance's entries, with the name prefix stripped; loadSettings fills it and
	 * saveSettings writes it back.
	 */
	private transient Settings settings;

	/**
	 * Both borders stay null under the flat theme or when showActiveBorder is false; setActivated
	 * then sets a null border.
	 */
	private transient Border inactiveBorder;

	private transient Border activeBorder;

	private transient ListenToListener listentoListener;

	/**
	 * Stays null until setListenToTopComponents or addListentoTopComponent creates it.
	 */
	private List<TopComponent> listenToTopComponents;

	/**
	 * Component whose nodes were last handed to listentoChanged; it is null when the empty array
	 * was handed over.
	 */
	private TopComponent lastListenToTC;

	private JGradientPanel titlePanel;

	private JLabel titleLabel;

	private ActionToolBar toolBar;

	/**
	 * False while the constructor calls setLayout and adds the panel; addImpl and setLayout check
	 * it.
	 */
	private boolean contentAndGlassPanelPaneCheckingEnabled = false;

	private String statusText;

	private String statusTooltipText;

	public TopComponent()
	{
		this(TYPE_OTHER, true);
	}

	public TopComponent(int type)
	{
		this(type, true);
	}

	public TopComponent(boolean showActiveBorder)
	{
		this(TYPE_OTHER, showActiveBorder);
	}

	/**
	 * Inactive border colour falls back from "TopComponent.inactiveBorder" to
	 * "BasePanel.background" and then to "control"; the active colour falls back to
	 * DefaultColor.BLUE.
	 */
	public TopComponent(int type, boolean showActiveBorder)
	{
		this.type = type;
		this.showActiveBorder = showActiveBorder;
		setLayout(new BorderLayout());
		contentAndGlassPanel = new ContentAndGlassPanel();
		add(contentAndGlassPanel, BorderLayout.CENTER);
		// From here on, add and setLayout on this component throw; callers must go through
		// getContentPane().
		setContentAndGlassPanelPaneCheckingEnabled(true);
		if (!Theme.isFlat() && this.showActiveBorder)
		{
			Container contentPane = getContentPane();
			if (contentPane instanceof JComponent)
			{
				Color inactiveBorderColor = UIManager.getColor("TopComponent.inactiveBorder");
				Color activeBorderColor = UIManager.getColor("TopComponent.activeBorder");
				if (inactiveBorderColor == null)
				{
					inactiveBorderColor = UIManager.getColor("BasePanel.background");
					if (inactiveBorderColor == null)
						inactiveBorderColor = UIManager.getColor("control");
				}
				if (activeBorderColor == null)
					activeBorderColor = DefaultColor.BLUE;
				inactiveBorder = new LineBorder(inactiveBorderColor);
				activeBorder = new LineBorder(activeBorderColor);
				setBorder(inactiveBorder);
			}
		}
		// getHelpCtx runs during construction, so an override sees subclass fields that are not
		// yet initialized.
		JavaHelp.setHelpID(this, getHelpCtx());
	}

	/**
	 * Appends the hash code in hex, for example name "tree" and hash code 255 give "tree@ff".
	 */
	static String getDebugName(Object obj, String name)
	{
		return name + "@" + Integer.toHexString(obj.hashCode());
	}

	/**
	 * SwingUtilities.isDescendingFrom also returns true when a and b are the same component.
	 */
	public static boolean isDescendingFrom(TopComponent a, TopComponent b)
	{
		return SwingUtilities.isDescendingFrom(a, b);
	}

	public static TopComponent findTopComponent(TopComponent start, String name)
	{
		return findTopComponentRec(start, null, new NameComparator(name));
	}

	public static TopComponent findTopComponent(TopComponent start, int type)
	{
		return findTopComponentRec(start, null, new TypeComparator(type));
	}

	/**
	 * The comparator is used only through its equals override as a match test on a TopComponent.
	 * The search checks start first, then each child in getTopComponents order, going down into a
	 * container before its next sibling. The ignore child and its whole subtree are skipped, and
	 * the first match found wins.
	 */
	private static TopComponent findTopComponentRec(TopComponent start, TopComponent ignore, Comparator c)
	{
		if (c.equals(start))
			return start;
		else if (start instanceof TopComponentContainer)
		{
			TopComponentContainer topComponentContainer = (TopComponentContainer) start;
			for (TopComponent tc : topComponentContainer.getTopComponents()) {
                if (tc != ignore) {
                    if (c.equals(tc))
                        return tc;
                    if (tc instanceof TopComponentContainer) {
                        tc = findTopComponentRec(tc, ignore, c);
                        if (tc != null)
                            return tc;
                    }
                }
            }
		}
		return null;
	}

	public static TopComponent findNearestTopComponent(TopComponent start, String name)
	{
		return findNearestTopComponentRec(start, null, new NameComparator(name));
	}

	public static TopComponent findNearestTopComponent(TopComponent start, int type)
	{
		return findNearestTopComponentRec(start, null, new TypeComparator(type));
	}

	/**
	 * Searches start's subtree, then moves up to the parent container and passes start as ignore,
	 * so that subtree is not searched twice. Example: leaf A in container S inside root R searches
	 * A, then S without A, then R without S, and returns null above R. Parent containers are cast
	 * to TopComponent.
	 */
	private static TopComponent findNearestTopComponentRec(TopComponent start, TopComponent ignore, Comparator c)
	{
		TopComponent tc = findTopComponentRec(start, ignore, c);
		if (tc != null)
			return tc;
		TopComponentContainer tcc = start.getParentTopComponentContainer();
		if (tcc != null)
			return findNearestTopComponentRec((TopComponent) tcc, start, c);
		return null;
	}

	/**
	 * Walks up from the component itself, so the innermost enclosing TopComponent is returned, or
	 * the component when it is one.
	 */
	public static TopComponent topComponentForComponent(Component component)
	{
		for (Component c = component; c != null; c = c.getParent())
			if (c instanceof TopComponent)
				return (TopComponent) c;
		return null;
	}

	/**
	 * Double-checked creation under a lock on TopComponentRegistry.class, so concurrent first
	 * callers share one registry.
	 */
	public static TopComponentRegistry getRegistry()
	{
		if (registry == null)
			synchronized (TopComponentRegistry.class) {
				if (registry == null)
					registry = new TopComponentRegistry();
			}
		return registry;
	}

	/**
	 * With the queue disabled, the runnable runs at once on the calling thread.
	 */
	protected static void invokeLater(Runnable runnable)
	{
		if (invokeLaterQueue != null)
			invokeLaterQueue.addRunnable(runnable);
		else
			runnable.run();
	}

	protected static boolean isInvokeLaterEnabled()
	{
		return invokeLaterQueue != null;
	}

	/**
	 * Disabling detaches the queue before posting it as a Runnable to the event dispatch thread;
	 * runnables passed in after that run at once instead of joining the posted queue.
	 */
	protected static void setInvokeLaterEnabled(boolean b)
	{
		if (b)
		{
			if (invokeLaterQueue == null)
				invokeLaterQueue = new RunnableQueue();
		}
		else if (invokeLaterQueue != null)
		{
			RunnableQueue queue = invokeLaterQueue;
			invokeLaterQueue = null;
			EventQueue.invokeLater(queue);
		}
	}

	public static JLabel getStatusLabel()
	{
		initializeStatusBar();
		return statusLabel;
	}

	public static void clearStatusLabel()
	{
		if (statusLabel == null)
			return;
		statusLabel.setText(null);
		statusLabel.setToolTipText(null);
		statusLabel.setIcon(null);
	}

	/**
	 * Returns an opaque snapshot for setStatusLabelState, or null when the label was never
	 * created.
	 */
	public static Object getStatusLabelState()
	{
		if (statusLabel == null)
			return null;
		StatusLabelInfo sli = new StatusLabelInfo();
		sli.text = statusLabel.getText();
		sli.toolTipText = statusLabel.getToolTipText();
		sli.icon = statusLabel.getIcon();
		return sli;
	}

	/**
	 * Ignores anything that did not come from getStatusLabelState, including null.
	 */
	public static void setStatusLabelState(Object o)
	{
		if (statusLabel == null || !(o instanceof StatusLabelInfo))
			return;
		StatusLabelInfo sli = (StatusLabelInfo) o;
		statusLabel.setText(sli.text);
		statusLabel.setToolTipText(sli.toolTipText);
		statusLabel.setIcon(sli.icon);
	}

	/**
	 * Creates the status bar part only once; later calls keep the same label.
	 */
	private static void initializeStatusBar()
	{
		if (statusLabel != null)
			return;
		StatusBar statusBar = TopManager.getDefault().getWindowManager().getStatusBar();
		statusLabel = statusBar.addNewPart(STATUS_RANK, STATUS_WIDTH);
	}

	/**
	 * Loads the class named by the node's "componentClass" property through the system class
	 * loader and calls its no-argument constructor. Any failure, including a missing property, a
	 * missing class or a constructor that throws, is logged and replaced by an error panel, so a
	 * TopComponent is always returned with its config node set. init is not called here.
	 */
	public static TopComponent createFromNode(Node node)
	{
		String componentClassName = node.getPropertyString("componentClass");
		TopComponent tc;
		try
		{
			Class componentClass = Class.forName(componentClassName, true, TopManager.getDefault()
					.systemClassLoader());
			tc = (TopComponent) componentClass.getDeclaredConstructor().newInstance();
		}
		catch (Exception ex)
		{
			ErrorLogger.error("Creating top component \"" + componentClassName + "\" in view \"" + node.getName()
					+ "\" failed.", ex);
			tc = createFromException(node, componentClassName, ex);
		}
		tc.setConfigNode(node);
		return tc;
	}

	/**
	 * init needs the config node, which createFromNode has already set; children are initialized
	 * before this component's own listento links.
	 */
	public static TopComponent createFromNodeAndInit(Node node)
	{
		TopComponent tc = createFromNode(node);
		tc.init();
		return tc;
	}

	/**
	 * Builds a plain panel without active borders that lists the view name, the class name and the
	 * exception message in the error colour.
	 */
	private static TopComponent createFromException(Node node, String componentClassName, Exception ex)
	{
		Box box = Box.createVerticalBox();
		Color errorColor = UIManager.getColor("errorTextColor");
		JLabel l;
		l = new JLabel("ERROR:");
		l.setForeground(errorColor);
		box.add(l);
		l = new JLabel("  Cannot create view \"" + node.getName() + "\".");
		l.setForeground(errorColor);
		box.add(l);
		l = new JLabel("  componentClass=\"" + componentClassName + "\".");
		l.setForeground(errorColor);
		box.add(l);
		l = new JLabel("  exception=\"" + ex.getLocalizedMessage() + "\".");
		l.setForeground(errorColor);
		box.add(l);
		TopComponent tc = new TopComponent(false/* showActiveBorder */);
		tc.getContentPane().add(box);
		if (Theme.isFlat())
			tc.getContentPane().setBackground(UIManager.getColor("treePanel.background"));
		return tc;
	}

	public final int getType()
	{
		return type;
	}

	public final boolean getShowActiveBorder()
	{
		return showActiveBorder;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Component.firePropertyChange sends nothing when the old and new titles are equal and
	 * non-null.
	 */
	public void setTitle(String title)
	{
		String oldValue = this.title;
		this.title = title;
		if (titleLabel != null)
			titleLabel.setText(title);
		firePropertyChange(PROP_TITLE, oldValue, title);
	}

	public boolean isTitleVisible()
	{
		return titlePanel != null && titlePanel.isVisible();
	}

	/**
	 * Under the flat theme both gradient colours are the panel background; otherwise the tone is
	 * raised by 10 and the shade by 20. Hiding removes the panel together with any tool bar in it,
	 * and showing again builds a fresh panel without the tool bar, which only initToolBar adds.
	 */
	public void setTitleVisible(boolean visible)
	{
		if (visible == isTitleVisible())
			return;
		if (visible)
		{
			HSLColor hslBackground = new HSLColor(UIManager.getColor("BasePanel.background"));
			titlePanel = Theme.isFlat() ? new JGradientPanel(new BorderLayout(), hslBackground.getRGB(), // color1
					hslBackground.getRGB()) : new JGradientPanel(new BorderLayout(), hslBackground.adjustTone(10.0f), // color1
					hslBackground.adjustShade(20.0f)); // color2
			titlePanel.setDirection(1);
			titlePanel.setPaintTopBorder(true);
			titlePanel.setBorder(new MatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow")));
			titlePanel.setPreferredSize(new Dimension(24, 24));
			titleLabel = new JLabel(getTitle());
			titleLabel.setBorder(new EmptyBorder(3, 6, 1, 2));
			titlePanel.add(titleLabel, BorderLayout.CENTER);
			// the title panel is added beside the content pane, so the add check is lifted temporarily
			boolean oldCheckingEnabled = isContentAndGlassPanelPaneCheckingEnabled();
			setContentAndGlassPanelPaneCheckingEnabled(false);
			add(titlePanel, BorderLayout.NORTH);
			setContentAndGlassPanelPaneCheckingEnabled(oldCheckingEnabled);
		}
		else
		{
			remove(titlePanel);
			titlePanel = null;
			titleLabel = null;
		}
	}

	/**
	 * Returns without a tool bar when there is no config node, no ToolBarNode child or no action
	 * group.
	 */
	private void initToolBar()
	{
		if (configNode == null)
			return;
		ToolBarNode toolBarNode = (ToolBarNode) configNode.getChild(ToolBarNode.class);
		if (toolBarNode == null)
			return;
		ActionGroup toolBarActions = ToolBarManager.createActionGroup(toolBarNode, this);
		if (toolBarActions == null)
			return;
		toolBar = new ActionToolBar(toolBarActions);
		toolBar.setBorder(null);
		// Needs titlePanel, which setConfigNode creates beforehand when the node asks for a
		// visible title; otherwise it is created here to hold the tool bar.
		if (titlePanel == null)
			setTitleVisible(true);
		titlePanel.add(toolBar, BorderLayout.EAST);
	}

	public boolean getRecordInHistory()
	{
		return recordInHistory;
	}

	public void setRecordInHistory(boolean recordInHistory)
	{
		this.recordInHistory = recordInHistory;
	}

	public Node getConfigNode()
	{
		return configNode;
	}

	/**
	 * The order matters: the title panel is created before initToolBar so the tool bar goes into
	 * it, and loadSettings needs the node path before restoreState receives the freshly loaded
	 * settings. The node must not be null.
	 */
	public void setConfigNode(Node configNode)
	{
		this.configNode = configNode;
		setName(configNode.getName());
		setTitle(configNode.getDisplayName());
		if (configNode instanceof TopComponentNode)
		{
			TopComponentNode tcNode = (TopComponentNode) configNode;
			setRecordInHistory(tcNode.getRecordInHistory());
			if (tcNode.isTitleVisible())
				setTitleVisible(true);
		}
		initToolBar();
		loadSettings();
		restoreState(settings);
	}

	/**
	 * Returns the nearest View, starting with the config node itself; it is used only to name the
	 * view in a log message.
	 */
	private View getViewNode()
	{
		for (Node n = configNode; n != null; n = n.getParent())
		{
			if (n instanceof View)
			{
				return (View) n;
			}
		}
		return null;
	}

	public Node getRoot()
	{
		return root;
	}

	public void setRoot(Node root)
	{
		Node oldRoot = this.root;
		this.root = root;
		firePropertyChange(PROP_ROOT, oldRoot, root);
	}

	public Container getContentPane()
	{
		return contentAndGlassPanel.getContentPane();
	}

	public void setContentPane(Container contentPane)
	{
		contentAndGlassPanel.setContentPane(contentPane);
	}

	public Component getGlassPane()
	{
		return contentAndGlassPanel.getGlassPane();
	}

	public void setGlassPane(Component glassPane)
	{
		contentAndGlassPanel.setGlassPane(glassPane);
	}

	public ContentAndGlassPanel getContentAndGlassPanel()
	{
		return contentAndGlassPanel;
	}

	public Settings getSettings()
	{
		if (getConfigNode() == null)
			throw new IllegalStateException("configNode is null.");
		return settings;
	}

	/**
	 * Hook called at the end of setConfigNode with the loaded settings; saveState is called from
	 * removeNotify just before saveSettings writes them.
	 */
	protected void restoreState(Settings settings)
	{}

	protected void saveState(Settings settings)
	{}

	/**
	 * Copies each user setting whose key starts with the name prefix, stripping it; for example,
	 * with prefix "browser_tree." the key "browser_tree.width" becomes "width".
	 */
	private void loadSettings()
	{
		String nameInSettings = getNameInSettings() + ".";
		Settings tcsSettings = SettingsManager.getUserSettings("TopComponents", true);
		settings = new Settings();
		for (Enumeration enumeration = tcsSettings.propertyNames(); enumeration.hasMoreElements();)
		{
			String s = (String) enumeration.nextElement();
			if (s.startsWith(nameInSettings))
			{
				String v = tcsSettings.getString(s);
				settings.setString(s.substring(nameInSettings.length()), v);
			}
		}
	}

	/**
	 * First sets every existing key under the prefix to null, then writes each current entry back
	 * with the prefix added.
	 */
	private void saveSettings()
	{
		String nameInSettings = getNameInSettings() + ".";
		Settings tcsSettings = SettingsManager.getUserSettings("TopComponents", true);
		for (Enumeration enumeration = tcsSettings.propertyNames(); enumeration.hasMoreElements();)
		{
			String s = (String) enumeration.nextElement();
			if (s.startsWith(nameInSettings))
			{
				tcsSettings.setString(s, null);
			}
		}
		for (Enumeration enumeration = settings.propertyNames(); enumeration.hasMoreElements();)
		{
			String s = (String) enumeration.nextElement();
			String v = settings.getString(s);
			tcsSettings.setString(nameInSettings + s, v);
		}
	}

	/**
	 * Joins node names with '_' from just below the nearest Views ancestor down to the config
	 * node. For example, Views > browser > left > tree gives "browser_left_tree"; without a Views
	 * ancestor the path runs to the tree root.
	 */
	private String getNameInSettings()
	{
		Node configNode = getConfigNode();
		if (configNode == null)
			throw new IllegalStateException("configNode is null.");
		StringBuilder name = new StringBuilder();
		for (Node n = configNode; n != null; n = n.getParent())
		{
			if (n instanceof Views)
				break;
			if (name.length() > 0)
				name.insert(0, '_');
			name.insert(0, n.getName());
		}
		return name.toString();
	}

	public HelpCtx getHelpCtx()
	{
		return HelpCtx.DEFAULT_HELP;
	}

	/**
	 * Recurses depth first, so every child wires its listento links before its parent. Each
	 * component in the tree needs a config node, because initListenTo reads from it.
	 */
	protected void init()
	{
		if (this instanceof TopComponentContainer)
		{
			TopComponentContainer tcc = (TopComponentContainer) this;
			TopComponent[] tcs = tcc.getTopComponents();
			for (TopComponent tc : tcs) {
				tc.init();
			}
		}
		initListenTo();
	}

	String getDebugName()
	{
		return getDebugName(this, getName());
	}

	/**
	 * Collects every descendant of the root container in depth-first order, without the root
	 * itself; it returns the empty array when no container encloses this component.
	 */
	public TopComponent[] getRelatedTopComponents()
	{
		TopComponentContainer tcc = getRootTopComponentContainer();
		if (tcc == null)
			return EMPTY_ARRAY;
		List<TopComponent> arr = new ArrayList<>();
		getRelatedTopComponentsRec(arr, tcc);
		return arr.toArray(new TopComponent[0]);
    }

	private void getRelatedTopComponentsRec(List<TopComponent> arr, TopComponentContainer tcc)
	{
		TopComponent[] tcs = tcc.getTopComponents();
		for (TopComponent tc : tcs)
        {
            arr.add(tc);
			if (tc instanceof TopComponentContainer) {
                TopComponentContainer tcc2 = (TopComponentContainer) tc;
                getRelatedTopComponentsRec(arr, tcc2);
            }
		}
	}

	public TopComponentContainer getParentTopComponentContainer()
	{
		for (Container c = getParent(); c != null; c = c.getParent())
			if (c instanceof TopComponentContainer)
				return (TopComponentContainer) c;
		return null;
	}

	@Deprecated
	public TopComponentContainer getTopComponentContainer()
	{
		return getParentTopComponentContainer();
	}

	public TopComponent getParentTopComponent()
	{
		return (TopComponent) getParentTopComponentContainer();
	}

	/**
	 * Starts from this component if it is a container, else from its parent container, then climbs
	 * until no parent container is left; it returns null when neither exists.
	 */
	public TopComponentContainer getRootTopComponentContainer()
	{
		TopComponentContainer tcc = this instanceof TopComponentContainer ? (TopComponentContainer) this
				: getParentTopComponentContainer();
		for (TopComponentContainer tcc2 = tcc; tcc2 != null; tcc2 = ((TopComponent) tcc)
				.getParentTopComponentContainer())
			tcc = tcc2;
		return tcc;
	}

	/**
	 * Passes focus to the first focusable descendant and does nothing when there is none.
	 */
	@Override
	public void requestFocus()
	{
		Component toFocus = DialogUtilities.getFirstFocusable(this);
		if (toFocus != null)
			toFocus.requestFocus();
	}

	@Override
	public void addNotify()
	{
		getRegistry().addTopComponent(this);
		super.addNotify();
	}

	/**
	 * State and settings are written before unregistering and only for components built from a
	 * config node.
	 */
	@Override
	public void removeNotify()
	{
		if (getConfigNode() != null)
		{
			saveState(settings);
			saveSettings();
		}
		getRegistry().removeTopComponent(this);
		super.removeNotify();
	}

	public boolean isActivated()
	{
		return getRegistry().getActivated() == this;
	}

	/**
	 * Swaps the border, then walks up the ancestor containers and selects this component's branch
	 * in each one. A container that refuses the selection with IllegalArgumentException is skipped
	 * and the walk continues upward. Because the old value is always the opposite of the new one,
	 * the activated event always fires.
	 */
	void setActivated(boolean activated)
	{
		if (showActiveBorder)
		{
			Container contentPane = getContentPane();
			if (contentPane instanceof JComponent)
			{
				setBorder(activated ? activeBorder : inactiveBorder);
			}
		}
		if (activated)
		{
			TopComponent tc = this;
			for (TopComponentContainer tcc; (tcc = tc.getParentTopComponentContainer()) != null; tc = (TopComponent) tcc)
				try
				{
					if (tcc.getSelectedTopComponent() != tc)
						tcc.setSelectedTopComponent(tc);
				}
				catch (IllegalArgumentException ignored)
				{}
		}
		if (activated)
			componentActivated();
		else
			componentDeactivated();
		firePropertyChange(PROP_ACTIVATED, !activated, activated);
	}

	public final Node[] getActivatedNodes()
	{
		return activatedNodes != null ? activatedNodes : Node.EMPTY_ARRAY;
	}

	/**
	 * null counts as the empty array, and no event fires when Utilities.arrayEquals finds the
	 * arrays equal.
	 */
	public final void setActivatedNodes(Node[] nodes)
	{
		if (nodes == null)
			nodes = Node.EMPTY_ARRAY;
		if (Utilities.arrayEquals(activatedNodes, nodes))
			return;
		Node[] oldActivatedNodes = activatedNodes;
		activatedNodes = nodes;
		firePropertyChange(PROP_ACTIVATED_NODES, oldActivatedNodes, activatedNodes);
	}

	protected void componentActivated()
	{}

	protected void componentDeactivated()
	{}

	public boolean isEditing()
	{
		return getRegistry().getEditingTopComponent() == this;
	}

	/**
	 * Only one component in the registry may be editing; if another one already is, this call does
	 * nothing. It makes this component a focus cycle root and moves focus inside unless the
	 * permanent focus owner is already a descendant.
	 */
	protected void editingStarted()
	{
		TopComponentRegistry registry = getRegistry();
		if (registry.getEditingTopComponent() != null)
			return;
		setFocusCycleRoot(true);
		registry.setEditingTopComponent(this);
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (focusOwner == null || !SwingUtilities.isDescendingFrom(focusOwner, this))
			requestFocus();
	}

	/**
	 * Only the registered editing component can stop editing; calls from any other component are
	 * ignored.
	 */
	protected void editingStopped()
	{
		TopComponentRegistry registry = getRegistry();
		if (registry.getEditingTopComponent() != this)
			return;
		setFocusCycleRoot(false);
		registry.setEditingTopComponent(null);
	}

	protected boolean canStartEditing()
	{
		return getRegistry().getEditingTopComponent() == null;
	}

	public boolean canStopEditing()
	{
		return true;
	}

	/**
	 * Does nothing for the editing component itself. Disabling sets the cached tool tip on the
	 * glass pane when the pane is a JComponent and makes it intercept mouse input with the
	 * registry's can-stop-editing runnable.
	 */
	protected void setDisabledForEditing(boolean disabled)
	{
		if (this == getRegistry().getEditingTopComponent())
			return;
		if (disabled)
		{
			if (contentAndGlassPanel.getGlassPane() instanceof JComponent)
			{
				JComponent jComponent = (JComponent) contentAndGlassPanel.getGlassPane();
				if (disabledForEditingToolTipText == null)
					disabledForEditingToolTipText = HtmlUtilities.buildToolTipText(BundleUtil.getString(
						TopComponent.class, "TopComponent.disabledForEditingToolTipText"));
				jComponent.setToolTipText(disabledForEditingToolTipText);
			}
			contentAndGlassPanel.enableMouseInterception(getRegistry().getCanStopEditingRunnable());
		}
		else
		{
			contentAndGlassPanel.disableMouseInterception();
		}
	}

	/**
	 * Applies setDisabledForEditing to every descendant; a descendant that is the editing
	 * component is left out together with its whole subtree.
	 */
	protected void setDisabledForEditingOnChildren(boolean disabled)
	{
		if (this == getRegistry().getEditingTopComponent())
			return;
		if (this instanceof TopComponentContainer)
		{
			TopComponentContainer tcc = (TopComponentContainer) this;
			TopComponent[] tcs = tcc.getTopComponents();
			for (TopComponent tc : tcs) {
				tc.setDisabledForEditing(disabled);
				tc.setDisabledForEditingOnChildren(disabled);
			}
		}
	}

	/**
	 * Each name in the "listento" property is resolved with findNearestTopComponent; names not
	 * found are logged and skipped. Without the property, no links are made and the list stays
	 * null.
	 */
	private void initListenTo()
	{
		String[] listenTo = getConfigNode().getPropertyStringArray("listento");
		if (listenTo != null)
		{
			List<TopComponent> topComponents = new ArrayList<>(listenTo.length);
			for (String s : listenTo) {
                TopComponent tc = findNearestTopComponent(this, s);
                if (tc != null) {
                    topComponents.add(tc);
                } else {
                    View view = getViewNode();
                    ErrorLogger.config("ListenTo pane \"" + s + "\" not found in view \"" + (view != null ? view.getName() : "null") + "\".");
                }
            }
			setListenToTopComponents(topComponents);
		}
	}

	/**
	 * Picks the source of nodes in three steps: the active component if it is in the list;
	 * otherwise the first listed component with at least one activated node; otherwise null with
	 * the empty array. Example: list [A, B] with C active, A has no nodes and B has two, so B's
	 * two nodes are passed on.
	 */
	private void callListenToChanged()
	{
		if (listenToTopComponents.isEmpty())
		{
			internalListentoChanged(null, Node.EMPTY_ARRAY);
			return;
		}
		TopComponent tc = getRegistry().getActivated();
		if (!listenToTopComponents.contains(tc))
		{
			boolean called = false;
			for (TopComponent listenToTopComponent : listenToTopComponents) {
				Node[] nodes = listenToTopComponent.getActivatedNodes();
				if (nodes.length > 0) {
					internalListentoChanged(listenToTopComponent, nodes);
					called = true;
					break;
				}
			}
			if (!called)
				internalListentoChanged(null, Node.EMPTY_ARRAY);
			return;
		}
		else
		{
			internalListentoChanged(tc, tc.getActivatedNodes());
			return;
		}
	}

	public TopComponent[] getListenToTopComponents()
	{
		return listenToTopComponents.toArray(new TopComponent[0]);
	}

	/**
	 * Detaches the listener from the previous components before attaching it to the new ones, then
	 * picks the source again.
	 */
	public void setListenToTopComponents(List<TopComponent> listenToTCs)
	{
		if (listentoListener == null)
			listentoListener = new ListenToListener();
		if (listenToTopComponents == null)
			listenToTopComponents = new ArrayList<>();
		for (TopComponent listenToTopComponent : listenToTopComponents) {
			listenToTopComponent.removePropertyChangeListener(PROP_ACTIVATED, listentoListener);
			listenToTopComponent.removePropertyChangeListener(PROP_ACTIVATED_NODES, listentoListener);
		}

		listenToTopComponents.clear();
		for (TopComponent tc : listenToTCs) {
			tc.addPropertyChangeListener(PROP_ACTIVATED, listentoListener);
			tc.addPropertyChangeListener(PROP_ACTIVATED_NODES, listentoListener);
			listenToTopComponents.add(tc);
		}

		callListenToChanged();
	}

	/**
	 * Ignores duplicates; it picks a source again only when there is none, so an existing source
	 * is kept.
	 */
	public void addListentoTopComponent(TopComponent tc)
	{
		if (listentoListener == null)
			listentoListener = new ListenToListener();
		if (listenToTopComponents == null)
			listenToTopComponents = new ArrayList<>();
		if (listenToTopComponents.contains(tc))
			return;
		listenToTopComponents.add(tc);
		tc.addPropertyChangeListener(PROP_ACTIVATED, listentoListener);
		tc.addPropertyChangeListener(PROP_ACTIVATED_NODES, listentoListener);
		if (getLastListentoTopComponent() == null)
			callListenToChanged();
	}

	/**
	 * Picks a source again only when the removed component was the current one.
	 */
	public void removeListentoTopComponent(TopComponent tc)
	{
		if (listenToTopComponents == null || !listenToTopComponents.contains(tc))
			return;
		listenToTopComponents.remove(tc);
		tc.removePropertyChangeListener(PROP_ACTIVATED, listentoListener);
		tc.removePropertyChangeListener(PROP_ACTIVATED_NODES, listentoListener);
		if (getLastListentoTopComponent() == tc)
			callListenToChanged();
	}

	public TopComponent getLastListentoTopComponent()
	{
		return lastListenToTC;
	}

	@SuppressWarnings("unused")
	protected void listentoChanged(TopComponent tc, Node[] nodes)
	{}

	/**
	 * Records the source before calling the hook, so an override can read it through
	 * getLastListentoTopComponent.
	 */
	private void internalListentoChanged(TopComponent tc, Node[] nodes)
	{
		lastListenToTC = tc;
		listentoChanged(tc, nodes);
	}

	@SuppressWarnings({"rawtypes", "unused"}) // overridden by subclasses that return a Cookie
	public Cookie getCookie(Class cookieClass)
	{
		return null;
	}

	public String getStatusText()
	{
		return statusText;
	}

	public void setStatusText(String text)
	{
		statusText = text;
		updateStatusBar();
	}

	public String getStatusTooltipText()
	{
		return statusTooltipText;
	}

	public void setStatusTooltipText(String text)
	{
		statusTooltipText = text;
		updateStatusBar();
	}

	/**
	 * Writes this component's texts only when it shares a window with the status label and it is
	 * active, nothing is active, or the active component has no status text. Example: A is active
	 * with its own text, so a later setStatusText on B leaves the label showing A's text.
	 */
	private void updateStatusBar()
	{
		initializeStatusBar();
		if (SwingUtilities.windowForComponent(this) != SwingUtilities.windowForComponent(statusLabel))
			return; // not my window
		TopComponent activeTC = getRegistry().getActivated();
		if (activeTC == this || activeTC == null || activeTC.getStatusText() == null)
		{
			statusLabel.setText(getStatusText());
			statusLabel.setToolTipText(getStatusTooltipText());
		}
	}

	private boolean isContentAndGlassPanelPaneCheckingEnabled()
	{
		return contentAndGlassPanelPaneCheckingEnabled;
	}

	private void setContentAndGlassPanelPaneCheckingEnabled(boolean b)
	{
		contentAndGlassPanelPaneCheckingEnabled = b;
	}

	/**
	 * For class x.Foo and op "add" the message reads "Do not use x.Foo.add() use
	 * x.Foo.getContentPane().add() instead".
	 */
	private Error createContentAndGlassPanelException(String op)
	{
		String type = getClass().getName();
		return new Error("Do not use " + type + "." + op + "() use " + type + ".getContentPane()." + op
				+ "() instead");
	}

	/**
	 * All Container.add overloads pass through addImpl, so this one check covers each of them.
	 */
	@Override
	protected void addImpl(Component comp, Object constraints, int index)
	{
		if (isContentAndGlassPanelPaneCheckingEnabled())
			throw createContentAndGlassPanelException("add");
		else
			super.addImpl(comp, constraints, index);
	}

	/**
	 * If the component was not a direct child, the child count stays the same and the component is
	 * removed from the content pane instead.
	 */
	@Override
	public void remove(Component comp)
	{
		int oldCount = getComponentCount();
		super.remove(comp);
		if (oldCount == getComponentCount())
			getContentPane().remove(comp);

	}

	@Override
	public void setLayout(LayoutManager manager)
	{
		if (isContentAndGlassPanelPaneCheckingEnabled())
			throw createContentAndGlassPanelException("setLayout");
		else
			super.setLayout(manager);
	}

	/**
	 * Focus moving to null or to a component outside any TopComponent leaves activation unchanged.
	 */
	private static class KeyboardFocusListener implements PropertyChangeListener, VetoableChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent e)
		{
			if ("permanentFocusOwner".equals(e.getPropertyName()))
			{
				Component focusOwner = (Component) e.getNewValue();
				TopComponent tc;
				if (focusOwner != null && (tc = TopComponent.topComponentForComponent(focusOwner)) != null)
					TopComponent.getRegistry().setActivated(tc);
			}
		}

		@Override
		public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException
		{
			// While a component is editing, a focus move is allowed only to a component whose
			// innermost TopComponent is the editing one, or to one in another window with no
			// enclosing TopComponent. A move to null is not checked. For example, a field in a
			// dialog may take focus, but a field in a sibling view of the same frame, or in a
			// TopComponent nested inside the editing one, is vetoed.
			if ("permanentFocusOwner".equals(e.getPropertyName()))
			{
				TopComponent editingTC = TopComponent.getRegistry().getEditingTopComponent();
				if (editingTC != null)
				{
					Component newFocusOwner = (Component) e.getNewValue();
					if (newFocusOwner != null)
					{
						TopComponent tc = TopComponent.topComponentForComponent(newFocusOwner);
						if ((tc == null || tc == editingTC)
								&& (SwingUtilities.isDescendingFrom(newFocusOwner, editingTC) || SwingUtilities
								.windowForComponent(newFocusOwner) != SwingUtilities.windowForComponent(editingTC)))
							return;
						throw new PropertyVetoException("can't leave editing top component", e);
					}
				}
			}
		}
	}

	/**
	 * Serves only as a match test through equals on a TopComponent's type; compare always returns
	 * 0.
	 */
	private static class TypeComparator implements Comparator
	{
		private final int type;

		public TypeComparator(int type)
		{
			this.type = type;
		}

		@Override
		public boolean equals(Object obj)
		{
			return type == ((TopComponent) obj).getType();
		}

		@Override
		public int compare(Object o1, Object o2)
		{
			return 0;
		}
	}

	/**
	 * Matches the component name that setConfigNode copies from the node name; compare always
	 * returns 0.
	 */
	private static class NameComparator implements Comparator
	{
		private final String name;

		public NameComparator(String name)
		{
			this.name = name;
		}

		@Override
		public boolean equals(Object obj)
		{
			return name.equals(((TopComponent) obj).getName());
		}

		@Override
		public int compare(Object o1, Object o2)
		{
			return 0;
		}
	}

	/**
	 * Snapshot of the shared label's text, tool tip and icon, handed out as an opaque object.
	 */
	private static class StatusLabelInfo
	{
		String text;

		String toolTipText;

		Icon icon;
	}

	/**
	 * An activation makes a listened component the source with its current nodes; deactivations,
	 * and activations of the component that is already the source, are ignored. A node change is
	 * ignored while a different listened component is active, which keeps the active one first.
	 * Example: listening to A and B with B active, A's node change is dropped; if unlisted C is
	 * active instead, A becomes the source.
	 */
	private class ListenToListener implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent e)
		{
			TopComponent tc = (TopComponent) e.getSource();
			String propName = e.getPropertyName();
			if (PROP_ACTIVATED.equals(propName))
			{
				if (!Boolean.TRUE.equals(e.getNewValue()) || tc == getLastListentoTopComponent())
					return;
				Node[] nodes = tc.getActivatedNodes();
				internalListentoChanged(tc, nodes);
			}
			else if (PROP_ACTIVATED_NODES.equals(propName))
			{
				TopComponent activeTC = TopComponent.getRegistry().getActivated();
				if (tc != activeTC && listenToTopComponents.contains(activeTC))
					return;
				Node[] nodes = (Node[]) e.getNewValue();
				internalListentoChanged(tc, nodes);
			}
		}
	}
}

package siemens.DirXjdiscover.api.swing;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import siemens.DirXjdiscover.api.ExitHook;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;

/**
 * Basic frame implementation, can be used as a base class for frames.
 */
public class JBaseFrame extends JFrame implements ExitHook
{
    /**
     * Suffix for the preference key which stores the frame's bounds (size and
     * location)
     */
    private static final String BOUNDS_SETTINGS_KEY = "Bounds";

    /**
     * Suffix for the preference key which stores the frame's maximized state.
     */
    private static final String MAXIMIZED_SETTINGS_KEY = "Maximized";

    /**
     * Preference key prefix to use. It is the name of the actual frame class by
     * default, constructed in {@link #init(String)}, and automatically followed
     * by a dot.
     */
    private String settingsKeyPrefix;

    /**
     * Last normal (not maximized) bounds, used for restoring window from
     * preferences. We don't want to save a maximized size.
     */
    private Rectangle lastNormalBounds = null;

    /** Helper variable which indicates if bounds restoration was made. */
    private boolean boundsRestored = false;

    /**
     * Default constructor, uses the default settings key prefix.
     */
    public JBaseFrame()
    {
        // A null prefix means the simple class name plus a dot.
        this(null);
    }

    /**
     * Constructs this frame, initialize it.
     * 
     * @param settingsKeyPrefix
     *            settings key prefix to use, used as is. If <code>null</code>
     *            then the simple class name is used with a dot appended.
     * @see #init(java.lang.String)
     */
    public JBaseFrame(String settingsKeyPrefix)
    {
        // Runs from the constructor, so getClass() already gives the subclass name for the default
        // prefix.
        init(settingsKeyPrefix);
    }

    /**
     * Constructs this frame, with the given title, initialize it.
     * 
     * @see #JBaseFrame(String)
     * @see JFrame#JFrame(java.lang.String)
     */
    public JBaseFrame(String settingsKeyPrefix, String title)
    {
        super(title);
        init(settingsKeyPrefix);
    }

    /**
     * Initializes this frame - restores the bounds from the settings, adds
     * listeners to keep track of the frame's bounds and to save the state on
     * closing, and registers this frame as exit hook.
     * 
     * @param settingsKeyPrefix
     *            settings key prefix to use, used as is. If <code>null</code>
     *            then the simple class name is used with a dot appended.
     */
    private void init(String settingsKeyPrefix)
    {
        if (settingsKeyPrefix == null)
        {
            settingsKeyPrefix = getClass().getName();
            int index = settingsKeyPrefix.lastIndexOf('.');
            if (index > 0)
            {
                settingsKeyPrefix = settingsKeyPrefix.substring(index + 1);
            }
        	// add a dot
            settingsKeyPrefix += '.'; 
        }
        this.settingsKeyPrefix = settingsKeyPrefix;

        // get the real bounds
        lastNormalBounds = getSettings().getRectangle(
            settingsKeyPrefix + BOUNDS_SETTINGS_KEY);
        // Without a stored value the frame keeps its default bounds and boundsRestored stays
        // false.
        if (lastNormalBounds != null)
        {
            // check that the bounds are visible (in case the user changed
            // resolution of his desktop)
            if (!getRealDisplayArea().contains(lastNormalBounds))
            {
                // reset the bounds
                lastNormalBounds = new Rectangle(100, 50, 900, 600);
            }
            // Applied in the constructor, before the first show.
            setBounds(lastNormalBounds);
            boundsRestored = true;
        }

        // Add listener to keep track of current (normal) bounds
        addComponentListener(new ComponentAdapter()
        {
            /** Remember last normal bounds */
            public void componentResized(ComponentEvent e)
            {
                // Only bounds in the NORMAL state are kept, so a maximized size is never stored as
                // the normal bounds.
                if (JBaseFrame.this.getExtendedState() == Frame.NORMAL)
                {
                    lastNormalBounds = JBaseFrame.this.getBounds();
                }
            }

            /** Remember last normal bounds */
            public void componentMoved(ComponentEvent e)
            {
                if (JBaseFrame.this.getExtendedState() == Frame.NORMAL)
                {
                    lastNormalBounds = JBaseFrame.this.getBounds();
                }
            }
        });

        // Save state upon closing
        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                if (TopManager.isTopManagerAvailable())
                {
                    // Removed first so that exitNotify does not save a frame that is already
                    // closed.
                    TopManager.getDefault().removeExitHook(JBaseFrame.this);
                }
                JBaseFrame.this.saveState();
            }
        });

        if (TopManager.isTopManagerAvailable())
        {
            // On application exit exitNotify saves the state of frames that are still open.
            TopManager.getDefault().addExitHook(this);
            TopManager.getDefault().setIconImages(this);
        }
    }

    /**
     * Modified <code>show()</code> method - calls
     * {@link #restoreState(Settings)} before calling super's method and
     * maximizes the frame afterwards if it was maximized when last saved.
     */
    public void show()
    {
        restoreState(getSettings());
        super.show();

        // Maximizing only after the frame is shown keeps the restored normal bounds for later
        // un-maximizing.
        if (getSettings().getBoolean(settingsKeyPrefix + MAXIMIZED_SETTINGS_KEY))
        {
            setExtendedState(MAXIMIZED_BOTH);
        }
    }

    /**
     * Returns if bounds were restored from the settings upon construction.
     * 
     * @return <code>true</code> means that the bounds were restored,
     *         <code>false</code> otherwise
     */
    protected boolean getBoundsRestored()
    {
        return boundsRestored;
    }

    /** Gets the settings where this frame stores preferences. */
    public Settings getSettings()
    {
        return SettingsManager.getUserGeneralSettings();
    }

    /** Gets the key prefix used for storing settings entries of this frame. */
    public String getSettingsKeyPrefix()
    {
        return settingsKeyPrefix;
    }

    /**
     * Restores frame state from the passed user settings. This default
     * implementation do nothing.
     * 
     * @param settings
     *            user settings where the frame might have stored it's state
     */
    protected void restoreState(Settings settings)
    {
        // does nothing by default
    }

    /**
     * Saves the frame state in given user settings.
     * 
     * @param settings
     *            user settings where the frame should store it's state
     */
    protected void saveState(Settings settings)
    {
        // does nothing by default
    }

    /**
     * Saves the frame bounds and calls {@link #saveState(Settings)} to allow
     * subclasses to save related data.
     */
    private void saveState()
    {
        Settings settings = getSettings();
        // the lastNormalBounds is set to the bounds when we are in NORMAL window state
        settings.setRectangle(settingsKeyPrefix + BOUNDS_SETTINGS_KEY,
            lastNormalBounds != null ? lastNormalBounds : getBounds());
        // Stored separately from the bounds, which always hold the normal size.
        settings.setBoolean(settingsKeyPrefix + MAXIMIZED_SETTINGS_KEY,
            getExtendedState() == MAXIMIZED_BOTH);

        saveState(settings);
        settings.flush();
    }

    /**
     * Overrides {@link ExitHook#canExit()} to always return <code>true</code>.
     */
    public boolean canExit()
    {
        return true;
    }

    /**
     * Overrides {@link ExitHook#exitNotify()} to save the frame state. Calls
     * {@link #saveState()}.
     */
    public void exitNotify()
    {
        // Saves without closing; a frame closed later saves again from windowClosed.
        saveState();
    }

    /**
     * Returns the total area covered by all screen devices.
     */
    private Rectangle getRealDisplayArea()
    {
        // calculate union of the default configuration bounds of all
        // screen devices of the local GraphicsEnvironment
        Rectangle bounds = new Rectangle(0, 0, 0, 0);
        // Starts at (0,0,0,0), so the union always includes the origin. Example: one 1920x1080
        // screen at (1920,0) gives (0,0,3840,1080).
        GraphicsDevice[] displays = GraphicsEnvironment
            .getLocalGraphicsEnvironment().getScreenDevices();
        GraphicsDevice gd;
        for (int i = 0; i < displays.length; i++)
        {
            gd = displays[i];
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            bounds.add(gc.getBounds());
        }

        return bounds;
    }

}

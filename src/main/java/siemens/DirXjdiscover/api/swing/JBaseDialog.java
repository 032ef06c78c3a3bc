package siemens.DirXjdiscover.api.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * The base dialog class, should be used as base for all custom modal dialogs.
 * <P>
 * Methods to override:<BR>
 * {@link #initVariables()}<BR>
 * {@link #initComponents()}<BR>
 * {@link #focusDefaultComponent()}<BR>
 * {@link #restoreState(Settings)}<BR>
 * {@link #saveState(Settings)}
 * 
 * @see ErrorManager
 */
public class JBaseDialog extends JDialog
{
    /** Returned return status if dialog was disposed */
    public static final int RET_DISPOSED = -1;

    /** Returned return status if canceled before (X or cancel button) */
    public static final int RET_CANCEL = 0;

    /** Returned return status if OK button pressed */
    public static final int RET_OK = 1;

    /** Default Insets for fields and the like. */
    public static final Insets DEFAULT_INSETS = new Insets(3, 3, 3, 3);

    /** Default Insets for radio buttons. */
    public static final Insets DEFAULT_RADIO_INSETS = new Insets(0, 3, 0, 3);

    /**
     * Suffix for the preference key which stores the dialog size.
     */
    private static final String SIZE_SETTINGS_KEY = "Size";

    /**
     * Suffix for the preference key which stores the dialog bounds (size and
     * location).
     */
    private static final String BOUNDS_SETTINGS_KEY = "Bounds";

    /** Main panel, directly in the JDialog */
    protected JBasePanel mainPanel;

    /** Content panel, inside of the mainPanel */
    protected JPanel contentPanel;

    /** Button panel */
    protected JButtonPanel buttonPanel;

    /** OK button */
    protected JxButton okButton;

    /** Cancel button */
    protected JxButton cancelButton;

    /** Close button */
    protected JxButton closeButton;

    /** Help button */
    protected JxButton helpButton;

    /** Help context */
    private HelpCtx helpCtx;

    /** The returnStatus of this dialog. */
    private int returnStatus = RET_DISPOSED;

    /**
     * The system action which fires OK button clicked event.
     * 
     * @see #getClickOKAction
     */
    private SystemAction clickOKAction;

    /** This action listener overrides the default OK Action. */
    private ActionListener okListener;

    /** This action listener overrides the default Cancel Action. */
    private ActionListener cancelListener;

    /**
     * Zero by default, so getPreferredSize enlarges nothing until a minimum is set.
     */
    private int minimumWidth;

    private int minimumHeight;

    /**
     * Preference key prefix to use. It is the name of the actual dialog class
     * by default, constructed in {@link #dialogInit()}, and automatically
     * appended with a dot.
     */
    private String settingsKeyPrefix;

    /**
     * Tells whether the size shall be persisted. It is <code>false</code> by
     * default. If it is <code>true</code>, the dialog size will be restored
     * from the prefs, and saved to the prefs when closing the dialog.
     */
    private boolean sizePersistence;

    /**
     * Tells whether the bounds shall be persisted. It is <code>false</code>
     * by default. If it is <code>true</code>, the dialog bounds (size and
     * location) will be restored from the prefs, and saved to the prefs when
     * closing the dialog.
     */
    private boolean boundsPersistence;

    /**
     * Helper variable which indicates if size or bounds restoration was made by
     * this dialog. If the restore was made, this flag will be <code>true</code>.
     */
    private boolean sizeOrBoundsRestored;

    /** Creates new dialog without parent and non modal. */
    public JBaseDialog()
    {
    }

    /**
     * Creates new non-modal dialog with the specified frame as parent.
     * 
     * @param owner
     *            the owner frame of this dialog
     */
    public JBaseDialog(Frame owner)
    {
        super(owner);
    }

    /**
     * Creates new dialog with the specified frame as parent.
     * 
     * @param owner
     *            the owner frame of this dialog
     * @param modal
     *            determines whether the dialog is to be modal
     */
    public JBaseDialog(Frame owner, boolean modal)
    {
        super(owner, modal);
    }

    /**
     * Creates new non-modal dialog with the specified dialog as parent.
     * 
     * @param owner
     *            the owner dialog of this dialog
     */
    public JBaseDialog(Dialog owner)
    {
        super(owner);
    }

    /**
     * Creates new dialog with the specified dialog as parent.
     * 
     * @param owner
     *            the owner dialog of this dialog
     * @param modal
     *            determines whether the dialog is to be modal
     */
    public JBaseDialog(Dialog owner, boolean modal)
    {
        super(owner, modal);
    }

    /**
     * Creates new dialog with the specified window as parent.
     * 
     * @param owner
     *            the owner window of this dialog
     * @param modal
     *            determines whether the dialog is to be modal
     */
    public JBaseDialog(Window owner, boolean modal)
    {
        super(owner, modal ? DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
    }

    /**
     * Creates new dialog with the window of the specified component as parent.
     * 
     * @param c
     *            the component whose window is the owner window of this dialog,
     *            could be a {@link Window} itself; if <code>null</code>, then
     *            {@link TopManager#getDialogOwner()} will be used
     * @param modal
     *            determines whether the dialog is to be modal
     */
    public JBaseDialog(Component c, boolean modal)
    {
        super(ownerWindowForComponent(c),
            modal ? DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
    }

    /**
     * Gets the <code>Window</code> which owns the specified component. If the
     * component is itself a <code>Window</code>, it is returned as is. If
     * <code>c</code> is <code>null</code>, then
     * {@link TopManager#getDialogOwner()} will be used.
     * 
     * @param c
     *            component to get owner window for
     * @return the owner window for the specified component
     */
    public static Window ownerWindowForComponent(Component c)
    {
        // A null component falls back to the application's default dialog owner; a Window is
        // returned as is and any other component is mapped to its window.
        if (c == null)
        {
            // No owner component given, use the default dialog owner
            c = TopManager.getDialogOwner();
        }
        else if (!(c instanceof Window))
        {
            c = SwingUtilities.windowForComponent(c);
        }

        // May be null when the component is not yet inside a window, which gives an ownerless
        // dialog.
        return (Window) c;
    }

    /*
     * Initializes variables, should be overridden by subclasses to initialize
     * most important variables, like model and selected enums.
     */
    protected void initVariables()
    {
    }

    /**
     * Initializes components, should be overridden by subclasses to initialize
     * internal component state, enable / disable state.
     */
    protected void initComponents()
    {
    }

    /** Custom initialization done here */
    @Override
    protected void dialogInit()
    {
        // Make variables available from init method, which is called by super
        initVariables();

        // This method runs from inside the JDialog constructor, before subclass field
        // initializers; a subclass field with an explicit initializer overwrites whatever
        // initVariables assigned to it.
        super.dialogInit();

    	// The default prefix is the class name without its package plus a dot, e.g. "a.b.MyDialog"
    	// gives "MyDialog." and a nested "a.b.Outer$Inner" gives "Outer$Inner."; with no package
    	// the whole name is kept.
    	settingsKeyPrefix = getClass().getName();
    	int index = settingsKeyPrefix.lastIndexOf('.');
    	if (index > 0)
    	{
    		settingsKeyPrefix = settingsKeyPrefix.substring(index+1);
    	}      
    	// add a dot
        settingsKeyPrefix += '.'; 

        // Must come before the lines below, which use mainPanel, okButton and helpButton created
        // there.
        initDialog();

        ErrorManager errorManager = mainPanel.getErrorManager();
        errorManager.registerComponentForDisabling(okButton);

        // Enter in any field triggers the OK button.
        getRootPane().setDefaultButton(okButton);

        /* Handle ESC key (default cancel) */
        ((JComponent) getContentPane()).registerKeyboardAction(new ActionListener()
        {
            // Registered on the content pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so ESC works
            // wherever focus is inside the dialog, but only while a cancel or close button is
            // usable.
            public void actionPerformed(ActionEvent e)
            {
                if (canCancel())
                {
                    cancelButtonActionPerformed(e);
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        /*
         * If help instances available, enable help button and F1 keystroke for
         * dialog
         */
        if (TopManager.isTopManagerAvailable())
        {
            // Help starts as NO_HELP_AVAILABLE; setHelpCtx later assigns the real help ID.
            JavaHelp javaHelp = TopManager.getDefault().getJavaHelp();
            javaHelp.enableHelpKey(getRootPane(), HelpCtx.NO_HELP_AVAILABLE);
            javaHelp.enableHelpOnButton(helpButton, HelpCtx.NO_HELP_AVAILABLE);
        }

        // Runs after all standard components exist, so overrides may reconfigure the buttons. The
        // persistence setters read settingsKeyPrefix, which is only set above, so they must be
        // called from here rather than from initVariables.
        initComponents(); // call custom init last

        // An owner frame without an icon gets the application icons.
        if (getOwner() instanceof Frame)
        {
            Frame frame = (Frame) getOwner();
            if (frame.getIconImage() == null && TopManager.isTopManagerAvailable())
            {
                TopManager.getDefault().setIconImages(frame);
            }
        }

        // When initComponents restored a saved size or bounds, packing would discard it; otherwise
        // the dialog is packed to its preferred size and centred on the owner.
        if (!sizeOrBoundsRestored)
        {
            pack();
            setLocationRelativeTo(getOwner());
        }
    }

    /** Attempt to avoid having the dialog exactly over the owner window. */
    @Override
    public void setLocationRelativeTo(Component c)
    {
        // Centring a dialog of the owner's size lands on the owner's origin; it is then shifted,
        // e.g. owner at (200,100) gives the dialog (210,120), so the owner stays visible beneath
        // it.
        super.setLocationRelativeTo(c);

        if (c != null)
        {
            Point pt = getLocation();
            if (pt.equals(c.getLocation()))
            {
                pt.translate(10, 20);
                setLocation(pt);
            }
        }
    }

    /**
     * Builds the dialog layout: main panel, content panel and button panel.
     */
    void initDialog()
    {
        ResourceBundle bundle = BundleUtil.getBundle(JBaseDialog.class);

        getContentPane().setLayout(new BorderLayout());

        // The close box must not hide the window directly; it goes through closeDialog, which
        // honours canCancel and the cancel listener.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
                focusDefaultComponent();
            }

            @Override
            public void windowClosing(WindowEvent e)
            {
                // Closing the window via the title bar follows the same route as the Cancel
                // button.
                closeDialog(e);
            }
            @Override
            public void windowClosed(WindowEvent e)
            {
            		// Fires after dispose(), e.g. from doClose; a dialog that is only hidden never
            		// saves its state.
            		saveState();
            }
        });

        mainPanel = new JBasePanel();
        mainPanel.setLayout(new BorderLayout());
        // 12 pixels of empty space outside the look-and-feel border named
        // "BasePanel.contentBorder".
        mainPanel.setBorder(new CompoundBorder(new EmptyBorder(new Insets(12,
            12, 12, 12)), UIManager.getBorder("BasePanel.contentBorder")));

        contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        contentPanel.setBorder(new EmptyBorder(new Insets(9, 9, 9, 9)));

        mainPanel.add(contentPanel, BorderLayout.CENTER);

        // Buttons appear in the order added: OK, Cancel, and Help only once a help context is set.
        buttonPanel = new JButtonPanel();
        // Build button panel
        okButton = new JxButton();
        okButton.setText(bundle.getString("okButton.text"));
        okButton.addActionListener(createOKButtonActionListener());
        buttonPanel.add(okButton);

        cancelButton = new JxButton();
        cancelButton.setText(bundle.getString("cancelButton.text"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonActionPerformed(e);
            }
        });
        buttonPanel.add(cancelButton);

        // Created but not added to the button panel; a subclass adds it when needed. It ends the
        // dialog the same way as Cancel.
        closeButton = new JxButton();
        closeButton.setText(bundle.getString("closeButton.text"));
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonActionPerformed(e);
            }
        });

        helpButton = new JxButton();
        helpButton.setTextWithMnemonic(bundle.getString("helpButton.text"));

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Factory for the OK listener; it always routes through okButtonActionPerformed so an
     * overriding method or an OK listener takes effect.
     */
    ActionListener createOKButtonActionListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okButtonActionPerformed(e);
            }
        };
    }

    /**
     * Modified show method - calls restoreState method before calling super's
     * <code>show()</code> method.
     * 
     * @see #restoreState(Settings)
     */
    @Override
    public void show()
    {
        // setVisible(true) also reaches this override through Component.show(boolean), so subclass
        // state is restored before the dialog becomes visible.
        restoreState(this.getSettings());
        super.show();
    }

    /** Returns true if we can cancel. */
    private boolean canCancel()
    {
        // && binds tighter than ||: cancelling is allowed when either the cancel or the close
        // button is both visible and enabled.
        return cancelButton.isVisible() && cancelButton.isEnabled() ||
            closeButton.isVisible() && closeButton.isEnabled();
    }

    /**
     * Called when the dialog is opened to focus the default component.
     * <p>
     * Default implementation is empty one, subclasses may override it
     */
    protected void focusDefaultComponent()
    {
    }

    /**
     * Returns the content panel of the JBaseDialog.
     * 
     * @return the content panel component.
     */
    public JPanel getContentPanel()
    {
        return contentPanel;
    }

    /*
     * Overridden to present minimum width/height settings.
     * 
     * @return the preferred size of the window
     */
    @Override
    public Dimension getPreferredSize()
    {
        // pack() sizes the dialog from this value.
        Dimension size = super.getPreferredSize();
        if (size.width < minimumWidth || size.height < minimumHeight)
        {
            // Copied before changing so the object handed back by the superclass is never altered.
            // Example: preferred 300x150 with minimum 400x0 gives 400x150.
            size = new Dimension(size);
            if (size.width < minimumWidth) size.width = minimumWidth;
            if (size.height < minimumHeight) size.height = minimumHeight;
        }
        return size;
    }

    /** Gets the minimum width of the dialog */
    public int getMinimumWidth()
    {
        return minimumWidth;
    }

    /** Sets the minimum width of the dialog. */
    public void setMinimumWidth(int minimumWidth)
    {
        this.minimumWidth = minimumWidth;
    }

    /** Gets the minimum height of the dialog */
    public int getMinimumHeight()
    {
        return minimumHeight;
    }

    /** Sets the minimum height of the dialog. */
    public void setMinimumHeight(int minimumHeight)
    {
        this.minimumHeight = minimumHeight;
    }

    /** Gets help context */
    public HelpCtx getHelpCtx()
    {
        return helpCtx;
    }

    /**
     * Sets help context. If help context available, help button is shown,
     * otherwise it is removed.
     */
    public void setHelpCtx(HelpCtx helpCtx)
    {
        this.helpCtx = helpCtx;
        // The parent check keeps the help button from being added twice when the context is set
        // repeatedly.
        if (helpCtx != null)
        {
            if (helpButton.getParent() == null)
            {
                buttonPanel.add(helpButton);
            }
        }
        else
        {
            // Removing a button that is not in the panel leaves the panel unchanged.
            buttonPanel.remove(helpButton);
        }
        // Also called with null, which clears the help IDs.
        JavaHelp.setHelpID(getRootPane(), helpCtx);
        JavaHelp.setHelpID(helpButton, helpCtx);
    }

    /**
     * Returns the return status of this dialog - one of RET_OK, RET_CANCEL or
     * RET_DISPOSED.
     * 
     * @return the return status of this dialog
     */
    public int getReturnStatus()
    {
        return returnStatus;
    }

    /**
     * Returns the system action which fires OK button clicked event. Could be
     * used by subclasses if additional OK action components (like menu items)
     * want to be connected to the OK action of the dialog - using this special
     * action rather than the OK button.
     */
    public SystemAction getClickOKAction()
    {
        // Created lazily and then reused, so all callers share one action instance.
        if (clickOKAction == null)
        {
            clickOKAction = new SystemAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                	 // Clicks the real button, so the same listeners fire as for a mouse click.
                	 JBaseDialog.this.okButton.doClick();
                }
            };
        }
        return clickOKAction;
    }

    /**
     * Returns the action listener replacing the default OK button action -
     * closing the dialog with an OK status.
     */
    public ActionListener getOKActionListener()
    {
        return okListener;
    }

    /**
     * Sets the OK action listener - this overrides the default behaviour of
     * the OK button action, which closes the dialog.
     */
    public void setOKActionListener(ActionListener l)
    {
        okListener = l;
    }

    /**
     * Returns the cancel action listener.
     * 
     * @see #getOKActionListener()
     */
    public ActionListener getCancelActionListener()
    {
        return cancelListener;
    }

    /**
     * Sets the cancel action listener.
     * 
     * @see #setOKActionListener(java.awt.event.ActionListener)
     */
    public void setCancelActionListener(ActionListener l)
    {
        cancelListener = l;
    }

    // Listeners

    /**
     * OK button action - either by default closes the dialog with return status
     * {@link #RET_OK}, or it calls the action listener set with
     * {@link #setOKActionListener(java.awt.event.ActionListener)} if non-null.
     */
    protected void okButtonActionPerformed(ActionEvent e)
    {
        // The new event always has the OK button as source, even when the call came from the click
        // action.
        if (okListener != null)
        {
            // With a listener set, the dialog stays open; the listener must call doClose itself to
            // end it.
            okListener.actionPerformed(new ActionEvent(okButton,
                ActionEvent.ACTION_PERFORMED, okButton.getActionCommand()));
        }
        else
        {
            doClose(RET_OK);
        }
    }

    /**
     * Cancel button action - either by default closes the dialog with return
     * status {@link #RET_CANCEL}, or it calls the action listener set with
     * {@link #setCancelActionListener(java.awt.event.ActionListener)} if
     * non-null.
     */
    protected void cancelButtonActionPerformed(ActionEvent e)
    {
        if (cancelListener != null)
        {
            // The event source is always the cancel button, even when the close button, ESC or the
            // close box started it.
            cancelListener.actionPerformed(new ActionEvent(cancelButton,
                ActionEvent.ACTION_PERFORMED, cancelButton.getActionCommand()));
        }
        else
        {
            doClose(RET_CANCEL);
        }
    }

    /**
     * Initiates close of the dialog by pressing the X button. Default
     * implementation calls
     * {@link #cancelButtonActionPerformed(ActionEvent e)} if
     * {@link #canCancel()} returns <code>true</code>.
     */
    protected void closeDialog(WindowEvent e)
    {
        // When neither cancel nor close is usable, the close box does nothing and the dialog stays
        // open.
        if (canCancel())
        {
            cancelButtonActionPerformed(new ActionEvent(cancelButton,
                ActionEvent.ACTION_PERFORMED, cancelButton.getActionCommand()));
        }
    }

    /**
     * Saves the return status and closes the dialog.
     * 
     * @param returnStatus
     *            return status to be remembered
     */
    public void doClose(int returnStatus)
    {
        // Set before hiding so a caller blocked in a modal show() reads the final status once it
        // returns.
        this.returnStatus = returnStatus;
        setVisible(false);
        // Dispose fires windowClosed, which saves size or bounds and the subclass state.
        dispose();
    }

    // Attribute properties

    /**
     * Gets the size persistence. If <code>true</code>, the dialog will restore
     * it's size from and save it's size to preferences.
     * 
     * @return <code>true</code> means that this dialog will restore and save
     *         it's size; <code>false</code> will prevent this
     * @see #setSizePersistence(boolean)
     */
    public boolean getSizePersistence()
    {
        return sizePersistence;
    }

    /**
     * Sets the size persistence. If <code>true</code>, the dialog will restore
     * it's size from and save it's size to preferences.
     * <p>
     * Notes:<br>
     * 1. If both {@link #setSizePersistence(boolean)} and
     * {@link #setBoundsPersistence(boolean)} are <code>true</code>, then size
     * persistence will win!<br>
     * 2. If the size is restored, the dialog will be located relative to it's
     * owner window.<br>
     * 3. Dialog size will be accessible in the general user settings
     * ({@link #getSettings()}).
     * 
     * @param sizePersistence
     *            <code>true</code> means that this dialog will restore and
     *            save the size; <code>false</code> prevents this
     */
    public void setSizePersistence(boolean sizePersistence)
    {
        // Turning persistence off neither undoes a restore already done nor deletes the stored
        // value.
        this.sizePersistence = sizePersistence;
        if (sizePersistence)
        {
            restoreBounds();
        }
    }

    /**
     * Gets the bounds persistence. If <code>true</code>, the dialog will
     * restore it's bounds (size and location) from and save it's bounds to
     * preferences.
     * 
     * @return <code>true</code> means that this dialog will restore and save
     *         it's bounds; <code>false</code> will prevent this
     * @see #setBoundsPersistence(boolean)
     */
    public boolean getBoundsPersistence()
    {
        return boundsPersistence;
    }

    /**
     * Sets the bounds persistence. If <code>true</code>, the dialog will
     * restore it's bounds (size and location) from and save it's bounds to
     * preferences.
     * <p>
     * Notes:<br>
     * 1. If both {@link #setBoundsPersistence(boolean)} and
     * {@link #setSizePersistence(boolean)} are <code>true</code>, then size
     * persistence will win!<br>
     * 2. Dialog bounds will be accessible in the general user settings
     * ({@link #getSettings()}).
     * 
     * @param boundsPersistence
     *            <code>true</code> means that this dialog will restore and
     *            save the bounds; <code>false</code> prevents this
     */
    public void setBoundsPersistence(boolean boundsPersistence)
    {
        this.boundsPersistence = boundsPersistence;
        if (boundsPersistence)
        {
            restoreBounds();
        }
    }

    /**
     * Restores the bounds from prefs, if requested. Size always "wins"!
     * 
     * @see #setSizePersistence(boolean)
     * @see #setBoundsPersistence(boolean)
     */
    private void restoreBounds()
    {
        // Size wins over bounds: when both flags are set only the size is restored and saved.
        if (sizePersistence)
        {
            Dimension size = getSettings().getDimension(
                getSettingsKeyPrefix() + SIZE_SETTINGS_KEY);
            if (size != null)
            {
                // Only the stored size is applied; the location comes from centring on the owner.
                setSize(size);
                setLocationRelativeTo(getOwner());
                sizeOrBoundsRestored = true;
            }
        }
        else if (boundsPersistence)
        {
            Rectangle bounds = getSettings().getRectangle(
                getSettingsKeyPrefix() + BOUNDS_SETTINGS_KEY);
            // Nothing is applied and the flag stays false when no value is stored yet, so
            // dialogInit will pack and centre.
            if (bounds != null)
            {
                setBounds(bounds);
                sizeOrBoundsRestored = true;
            }
        }
    }

    /**
     * Returns if the size or the bounds were restored or not.
     * 
     * @return <code>true</code> means that the size or bounds were restored,
     *         <code>false</code> otherwise
     */
    protected boolean getSizeOrBoundsRestored()
    {
        return sizeOrBoundsRestored;
    }

    /** Gets the settings where this dialog stores preferences. */
    public Settings getSettings()
    {
        return SettingsManager.getUserGeneralSettings();
    }

    /** Returns the key prefix used for storing settings entries for this dialog. */
    public String getSettingsKeyPrefix()
    {
        return settingsKeyPrefix;
    }

    /**
     * Defines the key prefix used for storing settings entries for this dialog.
     * 
     * @param settingsKeyPrefix
     *            dialog level key prefix, used as is
     */
    public void setSettingsKeyPrefix(String settingsKeyPrefix)
    {
        // Keys are built as prefix plus suffix with no separator added, so a custom prefix needs
        // its own trailing dot, e.g. "Search." gives "Search.Size".
        this.settingsKeyPrefix = settingsKeyPrefix;
    }

    /**
     * Restores dialog's state from passed user settings. This implementation
     * does nothing, and subclasses should override.
     * 
     * @param settings
     *            user settings where the dialog might have saved it's state
     */
    protected void restoreState(Settings settings)
    {
        // does nothing by default
    }

    /**
     * Saves the dialog's state to passed user settings. This implementation
     * does nothing, and subclasses should override.
     * 
     * @see #getSettingsKeyPrefix()
     * @param settings
     *            user settings where the dialog might store it's state
     */
    protected void saveState(Settings settings)
    {
        // does nothing by default
    }

    /**
     * Saves the state: dialog size or bounds (if persistence is used), and
     * calls {@link #saveState(Settings)} to allow subclasses to save their
     * state.
     * 
     * @see #setSizePersistence(boolean)
     * @see #setBoundsPersistence(boolean)
     */
    private void saveState()
    {
        Settings settings = getSettings();
        // Mirrors restoreBounds: size takes precedence over bounds.
        if (getSizePersistence())
        {
            settings.setDimension(settingsKeyPrefix + SIZE_SETTINGS_KEY,
                getSize());
        }
        else if (getBoundsPersistence())
        {
            settings.setRectangle(settingsKeyPrefix + BOUNDS_SETTINGS_KEY,
                getBounds());
        }
        // Subclass state is saved even when neither persistence flag is set.
        saveState(settings);
        // Writes the collected changes of this close out at once.
        settings.flush();
    }

    public static GridBagConstraints newLabelConstraints(int gridx, int gridy)
    {
        return newLabelConstraints(gridx, gridy, 1, 1);
    }

    public static GridBagConstraints newLabelConstraints(int gridx, int gridy,
        int gridwidth, int gridheight)
    {
        // Label cell: no horizontal weight, no fill, anchored to the left.
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, 0,
            0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            DEFAULT_INSETS, 0, 0);
    }

    public static GridBagConstraints newFieldConstraints(int gridx, int gridy)
    {
        return newFieldConstraints(gridx, gridy, 1, 1);
    }

    public static GridBagConstraints newFieldConstraints(int gridx, int gridy,
        int gridwidth, int gridheight)
    {
        // Field cell: weightx 1 lets it take the extra width and fill it horizontally.
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, 1,
            0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            DEFAULT_INSETS, 0, 0);
    }

    public static GridBagConstraints newRadioConstraints(int gridx, int gridy,
        boolean right)
    {
        return newRadioConstraints(gridx, gridy, 1, 1, right);
    }

    public static GridBagConstraints newRadioConstraints(int gridx, int gridy,
        int gridwidth, int gridheight, boolean right)
    {
        // With right set, weightx 1 gives this cell the remaining width, so the buttons before it
        // stay packed to the left.
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
            right ? 1 : 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, DEFAULT_RADIO_INSETS, 0, 0);
    }

}

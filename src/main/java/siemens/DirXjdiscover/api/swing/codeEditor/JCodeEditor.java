/*
 * Wraps a JEditorPane in a scroll pane, with a top panel for add-on controls and a status bar, and
 * drives it through a CodeEditorKit chosen by a type string. Content arrives through setText or
 * setPage; setText may load on a background TextLoader thread, and getText and setEditable wait
 * for that thread before reading or switching mode. Each caret move rewrites the row/column status
 * text and, for a CodeDocument, looks for a block delimiter just left of the caret and highlights
 * the matching pair. A right-click popup and a key handler lead to undo/redo, clipboard,
 * find/replace, block resolution and add-on entries. The new-window command opens a second
 * instance in a JDialog that shares the same Document and follows the main editor's editable
 * property.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.Position;
import javax.swing.text.TextAction;

import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.ErrorLogger;

import solutions.dirx.common.ui.color.DefaultColor;
import solutions.dirx.common.ui.themes.Theme;

/**
 * Registers itself as caret listener on its own pane in init, so caretUpdate runs for every caret
 * move in the embedded editor.
 */
public class JCodeEditor extends CodeEditor implements CaretListener {

    private static final long serialVersionUID = -3782389062017265809L;

    /**
     * Orders {delimiter, block name} rows by descending delimiter length, so caretUpdate tests
     * longer delimiters before their shorter suffixes; e.g. a row with "</" (length 2) sorts ahead
     * of one with ">" (length 1). A null row compares equal to anything.
     */
    private static class LengthComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            String[] s1 = (String[]) o1;
            String[] s2 = (String[]) o2;
            if (s1 == null || s2 == null) {
                return 0;
            }
            // s2 is passed first, which reverses the natural order and puts the longest delimiter
            // first.
            return Integer.compare(s2[0].length(), s1[0].length());
        }
    }

    /**
     * Holds components supplied by add-ons; installAddOn empties it and shows it only when
     * showTopPanel(true) was recorded and it has children.
     */
    private final JPanel m_topPanel = new JPanel();
    private final MyEditorPane m_editor = new MyEditorPane();
    private final JScrollPane m_scr = new JScrollPane(m_editor);
    private final JLabel m_statBar = new JLabel("Code Editor");
    private final MessageFormat m_statFormat = new MessageFormat("Row: {0} , Column: {1}");
    /**
     * Created lazily by the first findReplace call and then reused; disposed on Escape, when the
     * editor turns read-only and in removeNotify.
     */
    private FindReplaceDialog m_dlg = null;
    /**
     * Localized labels and settings read from a classpath resource in init; the popup menu, window
     * titles and the window size factor all come from here.
     */
    private final Properties m_props = new Properties();
    /**
     * Language add-on rebuilt by installAddOn on every kit change; null when the language names no
     * add-on class.
     */
    private EditorAddOn m_addOn = null;
    /**
     * Add-on kept across kit changes and rebound to this editor in installAddOn; new windows
     * inherit it from the main editor.
     */
    private EditorAddOn m_addOnNationalization = null;
    /**
     * Non-null only for an editor hosted in a dialog; it decides whether the popup offers "new
     * window" or "close".
     */
    private JDialog m_frame = null;
    private String m_title = "";
    /**
     * Counter appended to titles of dialogs opened from this editor; pre-incremented, so the first
     * window gets 1.
     */
    private int m_winCount = 0;
    private boolean m_showTopPanel = false;
    /**
     * Rows of {delimiter, block name} covering both prefix and suffix of every block, sorted
     * longest delimiter first; empty until a CodeEditorKit is installed.
     */
    private String[][] m_blockEnds = new String[0][2];
    /**
     * Matched pair found by the last caretUpdate, or null when none; jumpToOppositeBlockEnd
     * scrolls between them.
     */
    private Position m_lower = null;
    private Position m_upper = null;
    /**
     * Highlighter tags kept so the next caret move can remove them; the popup enables the
     * block-end jump only while both are set.
     */
    private Object m_lowerHighlight = null;
    private Object m_upperHighlight = null;
    private Color m_blockEndHighlight;
    /**
     * The most recent background loader; getText and setEditable join it, and removeNotify cancels
     * it.
     */
    private Thread m_load = null;

    /**
     * User setting key for the line-number margin, read in init with a default of true and written
     * when the popup toggles it.
     */
    private static final String KEY_SHOW_LINE_NUMBERS = JCodeEditor.class.getSimpleName() + ".showLineNumbers";

    /**
     * The new instance attaches a listener to main so it reacts when main stops being editable.
     */
    public JCodeEditor(JDialog host, JCodeEditor main, String title) {
        init(host, main, title);
    }

    // constructor to be used for editor instances in separate dialogs
    private JCodeEditor(JDialog host, JCodeEditor main) {
        // Must be set before init, because init installs the kit and installAddOn then binds this
        // add-on to the new editor.
        m_addOnNationalization = main.getM_addOnNationalization();
        init(host, main, "");
    }

    public JCodeEditor(String title) {
        init(null, null, title);
    }

    public JCodeEditor() {
        init(null, null, "");
    }

    public JCodeEditor(EditorAddOn addOnNationalization) {
        m_addOnNationalization = addOnNationalization;
        init(null, null, "");
    }

    private void init(JDialog host, JCodeEditor main, String title) {
        m_frame = host;
        m_title = title;
        if (main != null) {
            // When main becomes read-only this editor clears its status text and counter; its
            // dialog is disposed only when main was editable before and the dialog is visible. The
            // Boolean casts expect the values fired by setEditable and removeNotify.
            PropertyChangeListener editableListener = evt -> {
                if (evt.getSource() == main && evt.getPropertyName().equals(PROP_EDITABLE)) {
                    boolean oldVal = (Boolean) evt.getOldValue();
                    boolean newVal = (Boolean) evt.getNewValue();
                    if (!newVal) {
                        m_statBar.setText(" ");
                        m_winCount = 0;
                        if (oldVal && m_frame != null && m_frame.isVisible()) {
                            m_frame.dispose();
                        }
                    }
                }
            };
            main.addPropertyChangeListener(editableListener);
            if (host != null) {
                host.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowOpened(WindowEvent e) {
                        // Removing before adding keeps a single registration even if the dialog is
                        // opened again.
                        main.removePropertyChangeListener(editableListener);
                        main.addPropertyChangeListener(editableListener);
                    }

                    @Override
                    public void windowClosed(WindowEvent e) {
                        // Detaches from main once the dialog closes, so later editable changes of
                        // main no longer reach this editor.
                        main.removePropertyChangeListener(editableListener);
                    }
                });
            }
        }
        // Stays hidden until installAddOn decides whether it has content worth showing.
        m_topPanel.setVisible(false);
        try {
            String path = "siemens/DirXjdiscover/api/swing/codeEditor/configuration/Editor.properties";
            // If the resource is missing, getResourceAsStream yields null and Properties.load
            // throws; the exception is logged and m_props stays empty, so labels come back null.
            try (java.io.InputStream in = this.getClass().getClassLoader().getResourceAsStream(path)) {
                m_props.load(in);
            }
        } catch (Exception e) {
            ErrorLogger.exception("JCodeEditor.init()", e);
        }
        // A plain text kit is installed up front, so m_blockEnds and the add-ons are consistent
        // before any text or caret event arrives.
        installKitAndAddOn("TXT");
        setLayout(new GridBagLayout());
        if (SettingsManager.getUserGeneralSettings().getBoolean(KEY_SHOW_LINE_NUMBERS, true)) {
            SelectionMarginPanel.install(m_scr, m_editor);
        }
        m_topPanel.setLayout(new GridBagLayout());
        // Grid rows: 0 is the top panel, 1 the scroll pane, which takes all spare height (weighty
        // 1), and 2 the status bar; all stretch horizontally.
        add(m_topPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(m_scr, new GridBagConstraints(0, 1, 1, 1, 1, 1,
                GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(m_statBar, new GridBagConstraints(0, 2, 1, 1, 1, 0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 3), 0, 0));

        // On resize the editor is sized to the viewport and the previously visible rectangle is
        // scrolled back into view, so the user keeps the same region; listening on the vertical
        // scroll bar also covers its appearing or disappearing.
        ComponentAdapter ca = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                Rectangle rect = m_editor.getVisibleRect();
                m_editor.setSize(m_scr.getViewport().getSize());
                m_editor.scrollRectToVisible(rect);
            }
        };
        m_scr.addComponentListener(ca);
        m_scr.getVerticalScrollBar().addComponentListener(ca);

        // Selection and block-end highlight colors depend on whether a flat theme is active.
        if (Theme.isFlat()) {
            m_editor.setSelectionColor(UIManager.getColor("TabbedPane.inactiveUnderlineColor"));
            m_blockEndHighlight = UIManager.getColor("accentColor");
        } else {
            m_editor.setSelectionColor(DefaultColor.NAVY);
            m_blockEndHighlight = DefaultColor.of(0xFF, 0xC0, 0xC0);
        }
        m_editor.addCaretListener(this);
        m_editor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // The default caret stays hidden in a non-editable text component, so it is made
                // visible explicitly to keep the position and status bar usable in read-only mode.
                if (!m_editor.isEditable()) {
                    m_editor.getCaret().setVisible(true);
                }
            }
        });

        m_editor.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Exact equality means the popup opens only for the right button with no keyboard
                // modifier or other button held.
                if (e.getModifiersEx() == MouseEvent.BUTTON3_DOWN_MASK) {
                    m_editor.requestFocus();
                    Document doc = m_editor.getDocument();
                    ActionMap actionMap = m_editor.getActionMap();
                    JPopupMenu popup = new JPopupMenu();
                    // Only the editor not hosted in a dialog offers opening another window.
                    if (m_frame == null) {
                        JMenuItem item = new JMenuItem(m_props.getProperty("CMD_NEWWINDOW"));
                        item.addActionListener(ev -> openNewWindow());
                        popup.add(item);
                        popup.add(new JSeparator());
                    }

                    // undo/redo
                    if (doc instanceof CodeDocument codeDoc) {
                        Action undoAction = actionMap.get("undo");
                        if (undoAction != null) {
                            JMenuItem item = popup.add(undoAction);
                            item.setText(m_props.getProperty("CMD_UNDO"));
                            item.setEnabled(codeDoc.getUndoManager().canUndo());
                        }

                        Action redoAction = actionMap.get("redo");
                        if (redoAction != null) {
                            JMenuItem item = popup.add(redoAction);
                            item.setText(m_props.getProperty("CMD_REDO"));
                            item.setEnabled(codeDoc.getUndoManager().canRedo());
                        }
                        if (undoAction != null || redoAction != null) {
                            popup.add(new JSeparator());
                        }
                    }

                    // edit
                    String osName = System.getProperty("os.name");
                    Action cutAction = actionMap.get("cut-to-clipboard");
                    if (cutAction != null) {
                        JMenuItem item = popup.add(cutAction);
                        item.setText(m_props.getProperty("CMD_CUT"));
                        // Accelerator labels depend on os.name: Ctrl shortcuts on Windows, and
                        // Ctrl+Insert / Shift+Insert for copy and paste on SunOS.
                        if (osName.startsWith("Windows")) {
                            item.setAccelerator(KeyStroke.getKeyStroke('X', InputEvent.CTRL_DOWN_MASK));
                        }
                        // Cut needs an editable pane and a non-empty selection, while copy needs
                        // only the selection.
                        item.setEnabled(isEditable() && m_editor.getSelectedText() != null && m_editor.getSelectedText().length() > 0);
                    }
                    Action copyAction = actionMap.get("copy-to-clipboard");
                    if (copyAction != null) {
                        JMenuItem item = popup.add(copyAction);
                        item.setText(m_props.getProperty("CMD_COPY"));
                        if (osName.startsWith("Windows")) {
                            item.setAccelerator(KeyStroke.getKeyStroke('C', InputEvent.CTRL_DOWN_MASK));
                        }
                        if (osName.startsWith("SunOS")) {
                            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK));
                        }
                        item.setEnabled(m_editor.getSelectedText() != null && m_editor.getSelectedText().length() > 0);
                    }
                    Action pasteAction = actionMap.get("paste-from-clipboard");
                    if (pasteAction != null) {
                        JMenuItem item = popup.add(pasteAction);
                        item.setText(m_props.getProperty("CMD_PASTE"));
                        if (osName.startsWith("Windows")) {
                            item.setAccelerator(KeyStroke.getKeyStroke('V', InputEvent.CTRL_DOWN_MASK));
                        }
                        if (osName.startsWith("SunOS")) {
                            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK));
                        }
                        // Paste needs an editable pane and text on the system clipboard.
                        item.setEnabled(isEditable() && clipboardContainsText());
                    }
                    popup.add(new JSeparator());

                    // open find dialog
                    JMenuItem item = new JMenuItem(m_props.getProperty("CMD_FIND"));
                    item.setAccelerator(KeyStroke.getKeyStroke('F', InputEvent.CTRL_DOWN_MASK));
                    // Mode 0 opens find and mode 1 opens replace; replace is enabled only while
                    // editable.
                    item.addActionListener(ev -> findReplace(0));
                    popup.add(item);
                    item = new JMenuItem(m_props.getProperty("CMD_REPLACE"));
                    item.setAccelerator(KeyStroke.getKeyStroke('R', InputEvent.CTRL_DOWN_MASK));
                    item.addActionListener(ev -> findReplace(1));
                    item.setEnabled(isEditable());
                    popup.add(item);
                    item = new JMenuItem(m_props.getProperty("CMD_GOTOINSERTIONPOINT"));
                    item.setAccelerator(KeyStroke.getKeyStroke('T', InputEvent.CTRL_DOWN_MASK));
                    item.addActionListener(ev -> scrollToCaret());
                    popup.add(item);
                    item = new JMenuItem(m_props.getProperty("CMD_FINDOTHERBLOCKEND"));
                    item.setAccelerator(KeyStroke.getKeyStroke('B', InputEvent.CTRL_DOWN_MASK));
                    item.addActionListener(ev -> jumpToOppositeBlockEnd());
                    // Enabled only while caretUpdate has highlighted a matched pair.
                    item.setEnabled(m_lowerHighlight != null && m_upperHighlight != null);
                    popup.add(item);

                    // select all
                    Action selectAllAction = actionMap.get("select-all");
                    if (selectAllAction != null) {
                        item = popup.add(selectAllAction);
                        item.setText(m_props.getProperty("CMD_SELECTALL"));
                        item.setAccelerator(KeyStroke.getKeyStroke('A', InputEvent.CTRL_DOWN_MASK));
                        // Select all is disabled for an empty document.
                        item.setEnabled(m_editor.getDocument().getLength() > 0);
                    }
                    popup.add(new JSeparator());

                    // set/unset line numbers
                    item = new JCheckBoxMenuItem(m_props.getProperty("CMS_LINE_NUMBERS"));
                    item.setSelected(isSelMarginVisible());
                    item.addActionListener(ev -> setSelMarginVisible(!isSelMarginVisible()));
                    popup.add(item);

                    // block resolution
                    if (doc instanceof CodeDocument codeDoc) {
                        // A resolved document offers a single item that toggles resolution back;
                        // otherwise a submenu appears only when resolvable blocks exist.
                        if (codeDoc.isResolved()) {
                            popup.add(new JSeparator());
                            Action unresolveAction = actionMap.get("toggle-block-resolution");
                            if (unresolveAction != null) {
                                item = new JMenuItem(unresolveAction);
                                item.setText(m_props.getProperty("CMD_UNRESOLVE"));
                                popup.add(item);
                            }
                        } else if (codeDoc.containsResolveableBlocks()) {
                            popup.add(new JSeparator());
                            JMenu sub = new JMenu(m_props.getProperty("CMD_RESOLVE"));
                            Action resolveAction = actionMap.get("toggle-block-resolution");
                            if (resolveAction != null) {
                                item = new JMenuItem(resolveAction);
                                item.setText(m_props.getProperty("CMD_ALL"));
                                sub.add(item);
                            }
                            // A fresh action carries the current caret position as block-position,
                            // so "this block" acts where the popup was opened without touching the
                            // shared action.
                            TextAction sbrAction = new CodeEditorKit.ToggleBlockResolutionAction();
                            sbrAction.putValue("block-position", m_editor.getCaretPosition());
                            item = new JMenuItem(sbrAction);
                            item.setText(m_props.getProperty("CMD_THIS"));
                            // Resolving "this" block is enabled only when the caret lies inside a
                            // resolvable block.
                            item.setEnabled(codeDoc.isWithinResolveableBlock(m_editor.getCaretPosition()));
                            sub.add(item);
                            item = new JMenuItem(m_props.getProperty("CMD_CLEARREFOBS"));
                            item.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    codeDoc.resetCodeResolvers();
                                }
                            });
                            sub.add(item);
                            sub.setEnabled(isBlockResolutionSupported());
                            popup.add(sub);
                        }
                    }

                    // language-specific menue extension
                    if (m_addOn != null) {
                        m_addOn.installEditMenuExtension(popup);
                    }

                    // nationalization menue extension
                    if (m_addOnNationalization != null) {
                        m_addOnNationalization.installEditMenuExtension(popup);
                    }

                    // only for editors shown in a separate dialog
                    if (m_frame != null) {
                        popup.add(new JSeparator());
                        item = new JMenuItem(m_props.getProperty("CMD_CLOSE"));
                        item.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                closeMe();
                            }
                        });
                        popup.add(item);
                    }
                    // The popup is packed once all optional entries are added, then shown at the
                    // click point.
                    popup.pack();
                    popup.show(m_editor, e.getX(), e.getY());
                }
            }
        });

        m_editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                int keyChar = e.getKeyChar();
                if (keyCode == KeyEvent.VK_CONTROL) { // ignore the control key alone
                    return;
                }
                if (keyCode == KeyEvent.VK_F1) {  // pass context sensitive help request to underlying actions
                    Action[] actions = m_editor.getActions();
                    // Relies on the action at index 4 of getActions being a TextAction; its
                    // get-word-at-pos value is reset before it is invoked.
                    TextAction actOnWord = (TextAction) actions[4];
                    actOnWord.putValue("get-word-at-pos", "");
                    actOnWord.actionPerformed(new ActionEvent(m_editor, 0, "act-on-word"));
                } else if (keyCode == KeyEvent.VK_F3) {         // find next
                    Action[] actions = m_editor.getActions();
                    // Relies on the action at index 2 of getActions being the TextAction that
                    // performs the repeated search.
                    TextAction find = (TextAction) actions[2];
                    find.actionPerformed(new ActionEvent(m_editor, 0, "find"));
                } else if (keyCode == KeyEvent.VK_ESCAPE && m_dlg != null) {
                    m_dlg.dispose();
                } else if (e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK) {  // catch cmd keys
                    if (keyChar == 0x02) {      // <ctrl>b
                        jumpToOppositeBlockEnd();
                    } else if (keyChar == 0x14) { // <ctrl>t
                        scrollToCaret();
                    } else if (keyChar == 0x06) { // <ctrl>f
                        findReplace(0);
                    } else if (keyChar == 0x12) { // <ctrl>r
                        findReplace(1);
                    }
                }
            }
        });
    }

    private boolean isSelMarginVisible() {
        // Visibility is not stored in a field; it is whatever SelectionMarginPanel reports for the
        // scroll pane.
        return SelectionMarginPanel.isInstalled(m_scr);
    }

    private void setSelMarginVisible(boolean visible) {
        // Returns early when nothing changes, so the setting is written only on a real toggle.
        if (visible == isSelMarginVisible()) {
            return;
        }
        if (visible) {
            SelectionMarginPanel.install(m_scr, m_editor);
        } else {
            SelectionMarginPanel.uninstall(m_scr);
        }
        SettingsManager.getUserGeneralSettings().setBoolean(KEY_SHOW_LINE_NUMBERS, visible, true);
    }

    @Override
    public EditorAddOn getEditorAddOn() {
        return m_addOn;
    }

    /**
     * True only for a CodeDocument that is already resolved or contains resolvable blocks.
     */
    private boolean isBlockResolutionSupported() {
        Document doc = m_editor.getDocument();
        if (doc instanceof CodeDocument cd) {
            return cd.isResolved() || cd.containsResolveableBlocks();
        }
        return false;
    }

    private void scrollToCaret() {
        // The magic caret position can be null, for example before any vertical caret movement;
        // then the top-left corner is used.
        Point caretPos = m_editor.getCaret().getMagicCaretPosition();
        if (caretPos == null) {
            caretPos = new Point(0, 0);
        }
        Rectangle rect = m_editor.getVisibleRect();
        // scroll half a view beyond the caret, depending on the current scroll direction
        m_editor.scrollRectToVisible(new Rectangle(caretPos.x,
                Math.max(0, ((rect.y < caretPos.y) ? (caretPos.y + m_editor.getVisibleRect().height / 2) : (caretPos.y - m_editor.getVisibleRect().height / 2))),
                1, 1));
    }

    /**
     * Row comes from the root element's line index plus one and column from the offset within that
     * line, both derived from the dot. Example: text "ab\ncd" with dot 4 gives line index 1
     * starting at 3, so "Row: 2 , Column: 1".
     */
    @Override
    public void caretUpdate(CaretEvent e) {
        Document doc = m_editor.getDocument();
        Element root = doc.getDefaultRootElement();
        int pos = e.getDot();
        int row = root.getElementIndex(pos);
        int col = pos - root.getElement(row).getStartOffset();
        row++;
        m_statBar.setText(m_statFormat.format(new Object[]{Integer.valueOf(row), Integer.valueOf(col)}));
        if (doc instanceof CodeDocument cd) {
            // Old highlights and positions are cleared on every move, so a stale pair never stays
            // marked.
            Highlighter h = m_editor.getHighlighter();
            if (m_lowerHighlight != null) {
                h.removeHighlight(m_lowerHighlight);
                m_lowerHighlight = null;
            }
            if (m_upperHighlight != null) {
                h.removeHighlight(m_upperHighlight);
                m_upperHighlight = null;
            }
            m_lower = null;
            m_upper = null;
            // Matching runs only in editable mode and never at offset 0, where there is no text to
            // the left.
            if (isEditable() && pos > 0) {
                try {
                    // The whole text left of the caret is tested against each delimiter, longest
                    // first; the first one that yields a matched pair wins and ends the method.
                    String left = cd.getText(0, pos);
                    boolean matched = false;
                    for (int i = 0; i < m_blockEnds.length; i++) {
                        String blockEnd = m_blockEnds[i][0];
                        if (left.endsWith(blockEnd)) {
                            matched = true;
                            String blockName = m_blockEnds[i][1];
                            CodeEditorKit kit = (CodeEditorKit) m_editor.getEditorKit();
                            Language.Block block = kit.getLanguage().getBlock(blockName);
                            String prefix = block.getPrefix();
                            String suffix = block.getSuffix();
                            if (prefix.equals("\n") || suffix.equals("\n")) { // blocks delimited by a line end are not highlighted
                                return;
                            }
                            ActionEvent event = new ActionEvent(m_editor, 0, "block-ends");
                            // Relies on the action at index 6 of getActions; it receives block
                            // name and position and returns the pair as lower-block-end and
                            // upper-block-end Positions.
                            TextAction action = (TextAction) m_editor.getActions()[6];
                            action.putValue("block-name", blockName);
                            // One is subtracted when the delimiter is a suffix, or when prefix and
                            // suffix are equal and the count of that term to the left is even (a
                            // closing one). Example with a symmetric quote: left text ending in
                            // one quote gives an odd count and pos stays; two quotes give an even
                            // count and pos-1 is used.
                            int blockPos = pos - ((!blockEnd.equals(prefix) || (prefix.equals(suffix) && (countTerms(left, prefix) % 2 != 1))) ? 1 : 0);
                            action.putValue("block-position", blockPos);
                            action.actionPerformed(event);
                            m_lower = (Position) action.getValue("lower-block-end");
                            m_upper = (Position) action.getValue("upper-block-end");
                            if (m_lower != null && m_upper != null) {
                                int lowerPos = (m_lower != null) ? m_lower.getOffset() : -1;
                                int upperPos = (m_upper != null) ? m_upper.getOffset() : -1;
                                Highlighter.HighlightPainter p = new DefaultHighlighter.DefaultHighlightPainter(m_blockEndHighlight);
                                // The lower mark covers the prefix starting at lowerPos; the upper
                                // mark ends one past upperPos and covers the suffix length, e.g.
                                // suffix length 2 at upperPos 20 marks 19 to 21.
                                m_lowerHighlight = h.addHighlight(lowerPos, lowerPos + prefix.length(), p);
                                m_upperHighlight = h.addHighlight(upperPos - suffix.length() + 1, upperPos + 1, p);
                                return;
                            }
                        }
                    }
                    // A delimiter matched but no pair was found, so the user hears a beep and the
                    // status text gets a no-match note.
                    if (matched) {
                        Toolkit.getDefaultToolkit().beep();
                        m_statBar.setText(m_statBar.getText() + "   " + m_props.getProperty("MSG_NOMATCHFOUND"));
                    }
                } catch (Exception ex) {
                    ErrorLogger.exception("JCodeEditor.caretUpdate()", ex);
                }
            }
        }
    }

    /**
     * Counts non-overlapping occurrences from left to right by cutting the string after each hit;
     * e.g. "aaaa" with "aa" gives 2.
     */
    private int countTerms(String string, String term) {
        int result = 0;
        do {
            int offset = string.indexOf(term);
            if (offset >= 0) {
                string = string.substring(offset + term.length());
                result++;
            } else {
                string = null;
            }
        } while (string != null);
        return result;
    }

    /**
     * Returns the live Properties object, so changes affect labels built later.
     */
    public Properties getLocalizationProperties() {
        return m_props;
    }

    @Override
    public JEditorPane getEditorPane() {
        return m_editor;
    }

    private Color getTextPaneBackground() {
        return m_editor.getBackground();
    }

    @Override
    public void setTextPaneBackground(Color bg) {
        m_editor.setBackground(bg);
    }

    /**
     * Property fired by setEditable and removeNotify; editors in separate dialogs listen for it on
     * their main editor.
     */
    private static final String PROP_EDITABLE = "editable";

    @Override
    public boolean isEditable() {
        return m_editor.isEditable();
    }

    @Override
    public void setEditable(boolean editable) {
        try {
            // Waits for a running background load, unless called from the loader itself, which
            // would deadlock; the switch happens in finally, so it applies even if the join fails.
            if (m_load != null && m_load.isAlive() && Thread.currentThread() != m_load) {
                m_load.join();
            }
        } catch (Exception e) {
            ErrorLogger.exception("JCodeEditor.setEditable()", e);
        } finally {
            boolean oldEditable = m_editor.isEditable();
            m_editor.setEditable(editable);
            // Turning read-only disposes the find dialog, since replacing would no longer be
            // allowed.
            if (!editable && m_dlg != null) {
                m_dlg.dispose();
            }
            // Listeners in child dialogs close their windows when this goes from true to false.
            firePropertyChange(PROP_EDITABLE, oldEditable, editable);
        }
    }

    @Override
    public void showTopPanel(boolean b) {
        m_showTopPanel = b;
    }

    private void closeMe() {
        // Reachable only from the popup entry that exists when m_frame is set.
        m_frame.dispose();
    }

    private boolean clipboardContainsText() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // True when the system clipboard offers the string flavor.
        return (clipboard != null && clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor));
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Fires true to false regardless of the actual mode, so every child dialog tracking this
        // editor disposes itself when this one leaves the hierarchy.
        firePropertyChange(PROP_EDITABLE, true, false);
        if (m_dlg != null) {
            m_dlg.dispose();
        }
        if (m_load != null && m_load.isAlive()) {
            ((TextLoader) m_load).stopLoading();
        }
        EditorKit kit = m_editor.getEditorKit();
        // Each block resolver of the current language gets its finalize call when the editor is
        // removed.
        if (kit instanceof CodeEditorKit) {
            Language language = ((CodeEditorKit) kit).getLanguage();
            String[] blockNames = language.getBlockNames();
            for (String blockName : blockNames) {
                Language.Block block = language.getBlock(blockName);
                if (block.getResolver() != null) {
                    block.getResolver().finalize();
                }
            }
        }
    }

    private void openNewWindow() {
        Window win = SwingUtilities.windowForComponent(this);
        JDialog host = null;
        if (win instanceof Dialog) {
            // Owner is this component's window, either a Dialog or a Frame; the title is m_title,
            // or the localized default when empty, plus the counter.
            host = new JDialog((Dialog) win, (m_title != null && m_title.length() != 0 ? m_title : m_props.getProperty("TITLE_EDITOR")) + " " + (++m_winCount));
        }
        if (win instanceof Frame) {
            host = new JDialog((Frame) win, (m_title != null && m_title.length() != 0 ? m_title : m_props.getProperty("TITLE_EDITOR")) + " " + (++m_winCount));
        }
        // The private constructor gives the new editor this editor as its main and passes on the
        // nationalization add-on.
        JCodeEditor editor = new JCodeEditor(host, this);
        editor.showTopPanel(m_topPanel.isVisible());
        editor.setEditable(isEditable());
        editor.setTextPaneBackground(getTextPaneBackground());
        // Handing over the same Document instance makes edits in either window appear in both.
        editor.getEditorPane().setDocument(m_editor.getDocument());
        host.getContentPane().add(editor);
        host.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        String factorString = m_props.getProperty("Window_SizeFactor");
        // Window size is a percentage of the screen, 80 when unset; e.g. a 1920x1080 screen at 80
        // gives 1536x864.
        int factor = factorString != null ? Integer.parseInt(factorString) : 80;
        host.setSize(new Dimension(screenSize.width * factor / 100, screenSize.height * factor / 100));
        host.setVisible(true);
        invalidate();
        repaint();
    }

    public JPanel getTopPanel() {
        return m_topPanel;
    }

    private void findReplace(int mode) {
        if (m_dlg == null) {
            // The first call creates the dialog owned by the top-level Dialog or Frame; later
            // calls only switch its mode.
            Container cont = getTopLevelAncestor();
            if (cont instanceof Dialog) {
                m_dlg = new FindReplaceDialog((Dialog) cont, this, mode);
            } else {
                m_dlg = new FindReplaceDialog((Frame) cont, this, mode);
            }
        } else {
            m_dlg.setMode(mode);
        }
        // Places the dialog half its width left of the editor's screen x, clamped at 0, and
        // centers it vertically on the editor; e.g. editor at (300,100), height 600, dialog
        // 400x200 gives (100,300).
        m_dlg.setLocation(Math.max(0, getLocationOnScreen().x - m_dlg.getWidth() / 2), (getHeight() - m_dlg.getHeight()) / 2 + getLocationOnScreen().y);
        m_dlg.show();
    }

    private void jumpToOppositeBlockEnd() {
        try {
            if (m_lower != null && m_upper != null) {
                Rectangle lower = m_editor.getUI().modelToView(m_editor, m_lower.getOffset());
                Rectangle upper = m_editor.getUI().modelToView(m_editor, m_upper.getOffset());
                // Scrolls only when exactly one end of the pair is visible; with both or neither
                // visible nothing moves.
                if (m_editor.getVisibleRect().contains(lower) && !m_editor.getVisibleRect().contains(upper)) {
                    m_editor.scrollRectToVisible(upper);
                } else if (!m_editor.getVisibleRect().contains(lower) && m_editor.getVisibleRect().contains(upper)) {
                    m_editor.scrollRectToVisible(lower);
                }
            }
        } catch (Exception e) {
            ErrorLogger.exception("JCodeEditor.jumpToOppositeBlockEnd()", e);
        }
    }

    @Override
    public String getText() {
        try {
            Document doc = m_editor.getDocument();
            // Waits for a background load so the returned text is complete, except when called on
            // the loader thread itself.
            if (m_load != null && m_load.isAlive() && Thread.currentThread() != m_load) {
                m_load.join();
            }
            // Block resolution is switched off before reading; on any failure the error is logged
            // and null is returned.
            if (doc instanceof CodeDocument codeDoc && codeDoc.isResolved()) {
                codeDoc.setBlockResolved(false, -1);
            }
            return doc.getText(0, doc.getLength());
        } catch (Exception e) {
            ErrorLogger.exception("JCodeEditor.getText()", e);
            return null;
        }
    }

    /**
     * Reads a string into a given document through the editor's current kit on its own thread, at
     * the document's asynchronous load priority.
     */
    private class TextLoader extends Thread {

        private final Document m_doc;
        private final String m_text;
        private StringReader m_reader = null;

        public TextLoader(Document doc, String text) {
            m_doc = doc;
            m_text = text;
            if (m_doc instanceof AbstractDocument) {
                setPriority(((AbstractDocument) m_doc).getAsynchronousLoadPriority());
            }
        }

        @Override
        public void run() {
            try {
                // Null text loads nothing and the thread ends at once.
                if (m_text == null) {
                    return;
                }
                m_reader = new StringReader(m_text);
                // Inserts at offset 0 of a document freshly created by the kit installation in
                // setText.
                m_editor.getEditorKit().read(m_reader, m_doc, 0);
            } catch (Exception e) {
                if (e instanceof IOException) { // reading is cancelled by calling stopLoading(), no exception protocol necessary
                    return;
                }
                ErrorLogger.exception("JCodeEditor.TextLoader.run()", e);
            }
        }

        public void stopLoading() {
            // A reader closed mid-read throws IOException on the next read, which run treats as a
            // silent stop; before run starts the reader is null and nothing happens.
            if (m_reader != null) {
                m_reader.close();
            }
        }
    } // TextLoader

    @Override
    public void setText(String text, String type) {
        // Stores the type on the pane, which uses it when it has to create a default kit.
        m_editor.setType(type);
        Document doc = m_editor.getDocument();
        try {
            String content = doc.getText(0, doc.getLength());
            // Identical content returns early, without installing a new kit or add-ons.
            if (content != null && content.equals(text)) {
                return;
            }
        } catch (Exception e) {
            ErrorLogger.exception("JCodeEditor.setText()", e);
        }
        // Installing a kit replaces the pane's document, so the document is fetched again
        // afterwards.
        installKitAndAddOn(type);
        doc = m_editor.getDocument();
        if (doc instanceof AbstractDocument adoc) {
            int p = adoc.getAsynchronousLoadPriority();
            // A negative priority means the document does not load asynchronously; otherwise a
            // TextLoader thread is started and the method returns before the text is in place.
            if (p >= 0) {
                synchronized (this) {
                    m_load = new TextLoader(doc, text);
                    m_load.start();
                }
                return;
            }
        }

        // load synchronously
        m_editor.setText(text);
        m_editor.requestFocus();
    }

    /**
     * Every call builds a new kit for the type, and installAddOn then rebuilds the block table and
     * add-ons for its language.
     */
    private void installKitAndAddOn(String type) {
        CodeEditorKit kit = new CodeEditorKit(type);
        m_editor.setEditorKit(kit);
        installAddOn();
    }

    private void installAddOn() {
        // Resets the language add-on and the top panel first, so nothing from the previous
        // language survives.
        m_addOn = null;
        m_topPanel.removeAll();

        if (!(m_editor.getEditorKit() instanceof CodeEditorKit)) {
            return;
        }

        // initialize ends of code blocks
        CodeEditorKit kit = (CodeEditorKit) m_editor.getEditorKit();
        Language language = kit.getLanguage();
        String[] blockNames = language.getBlockNames();
        // Holds 2n rows for n blocks: rows 0..n-1 hold prefixes and rows n..2n-1 suffixes, each
        // with its block name, before the length sort.
        m_blockEnds = new String[blockNames.length * 2][2];
        for (int i = 0; i < blockNames.length; i++) {
            Language.Block block = language.getBlock(blockNames[i]);
            m_blockEnds[i][0] = block.getPrefix();
            m_blockEnds[i][1] = blockNames[i];
            m_blockEnds[i + blockNames.length][0] = block.getSuffix();
            m_blockEnds[i + blockNames.length][1] = blockNames[i];
        }
        Arrays.sort(m_blockEnds, new LengthComparator());

        // create language addon
        String addOnPath = kit.getLanguage().getAddOnPath();
        try {
            if (addOnPath != null) {
                // The add-on class named by the language is created reflectively with its no-arg
                // constructor and bound to this editor; a failure is logged.
                m_addOn = (EditorAddOn) Class.forName(addOnPath).newInstance();
                m_addOn.setEditor(this);
            } else {
                m_addOn = null;
            }
        } catch (Exception e) {
            ErrorLogger.exception("JCodeEditor.installKitAndAddOn()", e);
        }
        
        // set language addon extension for nationalization
        if (m_addOnNationalization != null) {
            m_addOnNationalization.setEditor(this);
        }

        // toggle visibility of top panel
        m_topPanel.setVisible(m_showTopPanel & m_topPanel.getComponentCount() > 0);
    }

    @Override
    public void setPage(URL url) throws IOException {
        // The type is the text after the last dot of the URL's file part, e.g. "notes.xml" gives
        // "xml"; without a dot it is "txt".
        String fileName = url.getFile();
        int offset = fileName.lastIndexOf('.');
        String type = offset >= 0 ? fileName.substring(offset + 1) : "txt";
        installKitAndAddOn(type);
        m_editor.setType(type);
        m_editor.setPage(url);
        m_editor.requestFocus();
    }

    @Override
    public void requestFocus() {
        m_editor.requestFocus();
    }

    /**
     * Editor pane whose default kit follows a stored type string and which maps HTML content to an
     * XML-language kit.
     */
    private static class MyEditorPane extends JEditorPane {

        private static final long serialVersionUID = -181277980808517366L;
        private String m_type = null;

        @Override
        protected EditorKit createDefaultEditorKit() {
            // Without a stored type the kit gets a language built from a null type.
            if (m_type == null) {
                return new CodeEditorKit(new Language(null, null));
            } else {
                return new CodeEditorKit(new Language(m_type, null));
            }
        }

        @Override
        public EditorKit getEditorKitForContentType(String type) {
            if (type.equals("text/html")) {
                return new CodeEditorKit(new Language("xml", null));
            } else {
                return createDefaultEditorKit();
            }
        }

        /**
         * Only affects kits created afterwards through createDefaultEditorKit.
         */
        public void setType(String type) {
            m_type = type;
        }
    } // MyEditorPane

    /**
     * Read by the private constructor so editors in separate dialogs share the main editor's
     * nationalization add-on.
     */
    public EditorAddOn getM_addOnNationalization() {
        return m_addOnNationalization;
    }
} // JCodeEditor

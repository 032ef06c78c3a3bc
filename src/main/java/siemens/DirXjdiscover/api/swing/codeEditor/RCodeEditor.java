/*
 * A Swing code editor built on RSyntaxTextArea: the text area sits in a scroll pane inside a
 * collapsible panel that shows at most one bar at a time (find, replace or appearance
 * customization), with a status row of search result text and caret position below. Popup menu
 * entries and menu-shortcut keys open the bars; the find and replace bars report their requests
 * back through searchEvent, which runs the SearchEngine on the text area and writes a message to
 * the status row. The customization bar loads syntax themes from resource folders, keeps theme and
 * font choices in the shared Appearance settings and applies them to the text area. Text is loaded
 * either with an explicit type or from a file whose extension picks the syntax style, always on
 * the event dispatch thread.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import com.siemens.dirxcommon.logging.LogSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;

import org.fife.rsta.ui.CollapsibleSectionPanel;
import org.fife.rsta.ui.GoToDialog;
import org.fife.rsta.ui.search.FindToolBar;
import org.fife.rsta.ui.search.ReplaceToolBar;
import org.fife.rsta.ui.search.SearchEvent;
import org.fife.rsta.ui.search.SearchListener;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextAreaEditorKit;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextAreaEditorKit;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;
import org.fife.ui.rtextarea.SearchResult;

import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.FontsComboBox;
import siemens.DirXjdiscover.api.swing.JxPopupMenu;
import siemens.DirXjdiscover.api.swing.icons.StandardIcon;

import solutions.dirx.common.ui.loader.ResourceLoader;
import solutions.dirx.common.ui.themes.Theme;

/**
 * Acts as the SearchListener of its own find and replace bars, so every button press in them ends
 * up in searchEvent.
 */
public class RCodeEditor extends CodeEditor implements SearchListener {

    public static final LogSupport logger = LogSupport.forName(RCodeEditor.class);

    /**
     * Static, so every editor instance reads and writes the same Appearance settings and a font or
     * theme chosen in one editor is stored for all.
     */
    private static final Settings APPEARANCE_SETTINGS = SettingsManager.getUserSettings("Appearance", false);

    private final RSyntaxTextArea textArea = new RSTAX();
    private final RTextScrollPane scrollPane = new RTextScrollPane(textArea);
    private final CollapsibleSectionPanel csp = new RSTAXCSP();
    private final JLabel caretInfo = new JLabel();
    private final JLabel actionInfo = new JLabel();
    private final GoToDialog goToDialog = new GoToDialog((Frame)this.getTopLevelAncestor());
    /**
     * Both bars get this editor as their listener, which routes their find and replace requests to
     * searchEvent.
     */
    private final MyFindToolBar findToolBar = new MyFindToolBar(this);
    private final MyReplaceToolBar replaceToolBar = new MyReplaceToolBar(this);
    private final CustomizationToolbar customizationToolbar = new CustomizationToolbar();
    /**
     * Kept in a field, not only in the popup menu, so that setEditable can enable or disable
     * replacing.
     */
    private final Action replaceBarAction = new ReplaceBarAction();
    /**
     * One context is shared by the find bar, the replace bar and RSTAXCSP, so search text and
     * options carry over between bars and a selection can seed it before a bar opens.
     */
    private final SearchContext searchContext = new org.fife.ui.rtextarea.SearchContext();

    /**
     * Creates a new
     * <code>RCodeEditor</code>
     */
    public RCodeEditor() {
        this.setLayout(new BorderLayout());
        // The scroll pane becomes the panel's main content; the bars are registered with the same
        // panel later by initSearchContext.
        this.csp.add(this.scrollPane);
        this.add(this.csp, BorderLayout.CENTER);
        this.initActions();
        this.initSearchContext();
        this.initStatusBar();
    }

    private void initStatusBar() {
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BorderLayout());
        // The left label shows the message of the last search action and the right label shows the
        // caret position.
        statusPanel.add(this.actionInfo, BorderLayout.WEST);
        statusPanel.add(this.caretInfo, BorderLayout.EAST);
        statusPanel.setBorder(new EmptyBorder(0, 3, 3, 3));
        this.add(statusPanel, BorderLayout.SOUTH);

        // Both values are zero-based as returned, so one is added to show them from 1, as the
        // go-to-line dialog counts.
        this.textArea.addCaretListener((e) -> {
            int line = this.textArea.getCaretLineNumber() + 1;
            int column = this.textArea.getCaretOffsetFromLineStart() + 1;
            this.caretInfo.setText("Line: " + line + ", Column: " + column);                    
        });        
    }

    private void initSearchContext() {
        // With wrapping on, a find continues from the other end of the text; searchEvent still
        // gives error feedback when a result has wrapped.
        this.searchContext.setSearchWrap(true);
        this.textArea.setMarkAllOnOccurrenceSearches(true);
        this.findToolBar.setSearchContext(this.searchContext);
        this.replaceToolBar.setSearchContext(this.searchContext);
        // Registering the bars does not show them; RSTAXCSP.showBottomComponent puts one on screen
        // when its action runs.
        this.csp.addBottomComponent(this.findToolBar);
        this.csp.addBottomComponent(this.replaceToolBar);
        this.csp.addBottomComponent(this.customizationToolbar);
    }

    private void initActions() {
        // The popup comes from RSTAX.createPopupMenu, so these entries are appended after the
        // standard editing items, grouped by separators.
        JPopupMenu menu = this.textArea.getPopupMenu();
        menu.addSeparator();
        this.addAction(new GoToLineAction());
        menu.addSeparator();
        this.addAction(new FindBarAction());
        this.addAction(this.replaceBarAction);
        menu.addSeparator();
        this.addAction(new CustomizationBarAction());
    }

    /**
     * Each action's constructor has already bound its keyboard shortcut, so this only adds the
     * visible menu entry, which shows that shortcut from the action's accelerator value.
     */
    private void addAction(Action action) {
        JMenuItem item = new JMenuItem(action);
        this.textArea.getPopupMenu().add(item);
    }

    @Override
    public String getText() {
        return textArea.getText();
    }

    /**
     * Maps a file extension, ignoring case, to a syntax style: "XML" gives the XML style and
     * "json" or "txt" give no highlighting. The type must not be null, since toLowerCase is called
     * on it.
     */
    private String getSyntaxStyle(String type) {
        String s;
        switch (type.toLowerCase()) {
            case "ini":
                s = SyntaxConstants.SYNTAX_STYLE_INI;
                break;
            case "java":
                s = SyntaxConstants.SYNTAX_STYLE_JAVA;
                break;
            case "js":
                s = SyntaxConstants.SYNTAX_STYLE_JAVASCRIPT;
                break;
            case "tcl":
                s = SyntaxConstants.SYNTAX_STYLE_TCL;
                break;
            case "xml":
                s = SyntaxConstants.SYNTAX_STYLE_XML;
                break;
            default:// txt or other
                s = SyntaxConstants.SYNTAX_STYLE_NONE;
                break;
        }
        return s;
    }

    @Override
    public void setText(String text, String type) {
        // The update is queued on the event dispatch thread, so this returns before the text is in
        // place and a getText call made right after can still see the old text.
        EventQueue.invokeLater(() -> {
            textArea.setText(text);
            // Clearing the undo history here keeps undo from going back into the previously loaded
            // text.
            textArea.discardAllEdits();
            textArea.setSyntaxEditingStyle(getSyntaxStyle(type));
            if (textArea.getLineCount() > 0) {
                // Moves the caret to the start so a newly loaded document opens scrolled to its
                // top.
                textArea.setCaretPosition(0);
            }
        });
    }

    @Override
    public void setText(Path path) {
        try {
            String fileName = path.getFileName().toString();
            // The type is whatever follows the last dot: "run.tcl" gives "tcl", "a.tar.gz" gives
            // "gz" (no highlighting), and a name without a dot falls back to "txt".
            int offset = fileName.lastIndexOf('.');
            String type = offset >= 0 ? fileName.substring(offset + 1) : "txt";
            // Files.readString decodes as UTF-8; undecodable content raises an IOException, so
            // such a file is only logged below and the editor keeps its current text.
            String text = Files.readString(path);
            setText(text, type);
        }
        catch (IOException e) {
            logger.log(Level.WARNING, e);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        // The old value is read before changing it so the property change event can carry both
        // values; firePropertyChange sends nothing when they are equal.
        boolean oldEditable = this.isEditable();
        this.textArea.setEditable(editable);
        // In read-only mode replacing is disabled, and any open bar is hidden, which also clears
        // search highlights and the status message.
        this.replaceBarAction.setEnabled(editable);

        if (!editable) {
            this.csp.hideBottomComponent();
        }

        firePropertyChange("editable", oldEditable, editable);
    }

    @Override
    public boolean isEditable() {
        return this.textArea.isEditable();
    }

    /**
     * Called by the find and replace bars and by RSTAXCSP.showBottomComponent, which sends a
     * MARK_ALL event each time a bar opens.
     */
    public void searchEvent(SearchEvent e) {
        SearchEvent.Type type = e.getType();
        SearchContext context = e.getSearchContext();
        // Starts with an empty result so that an event type not listed below counts as not found
        // and leaves the status message blank.
        SearchResult result = new SearchResult();
        switch (type) {
            default-> {

            }
            case MARK_ALL -> {
                result = SearchEngine.markAll(this.textArea, context);
            }
            case FIND -> {
                result = SearchEngine.find(this.textArea, context);
            }
            case REPLACE -> {
                result = SearchEngine.replace(this.textArea, context);
            }
            case REPLACE_ALL -> {
                result = SearchEngine.replaceAll(this.textArea, context);
            }
        }

        // MARK_ALL is excluded because it also runs whenever a bar opens; for the other types, a
        // miss or a search that wrapped past the end triggers the look and feel's error feedback.
        if (type != SearchEvent.Type.MARK_ALL && (!result.wasFound() || result.isWrapped())) {
            UIManager.getLookAndFeel().provideErrorFeedback(this.textArea);
        }

        this.showSearchResult(type, result);
    }

    /**
     * Builds the status message from the event type and result; e.g. REPLACE_ALL with a count of 3
     * shows "Occurrences replaced: 3".
     */
    private void showSearchResult(SearchEvent.Type type, SearchResult result) {
        String text = "";
        switch (type) {
            default-> {

            }
            case MARK_ALL -> {
                if (result.getMarkedCount() > 0) {
                    text = "Occurrences marked: " + result.getMarkedCount();
                }
                else if ((searchContext.getSearchFor() != null) && (!searchContext.getSearchFor().isEmpty())) {
                    text = "No occurrence found";
                }
            }
            case FIND -> {
                if (result.wasFound()) {
                    text = "Occurrence found";
                }
                else {
                    text = "Occurrence not found";
                }
            }
            case REPLACE -> {
                if (result.wasFound()) {
                    text = "Occurrence replaced";
                }
                else {
                    text = "Occurrence not found";
                }
            }
            case REPLACE_ALL -> {
                if (result.getCount() > 0) {
                    text = "Occurrences replaced: " + result.getCount();
                }
                else {
                    text = "No occurrence replaced";
                }
            }
        }
        this.actionInfo.setText(text);
    }

    /**
     * Returns null when nothing is selected, as JTextComponent does.
     */
    public String getSelectedText() {
        return this.textArea.getSelectedText();
    }

    private class GoToLineAction extends RCodeEditor.RSTAXAction {
        public GoToLineAction() {
            super("Go To Line...", KeyEvent.VK_L);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Limits the dialog to the current line count; the number is read right after
            // setVisible returns, so the value chosen there is only picked up once the dialog has
            // been closed.
            goToDialog.setMaxLineNumberAllowed(textArea.getLineCount());
            goToDialog.setVisible(true);
            int line = goToDialog.getLineNumber();
            // Values of 0 or below are ignored, which leaves the caret where it was.
            if (line > 0) {
                try {
                    // The dialog counts lines from 1 while getLineStartOffset counts from 0, so
                    // entering 5 moves the caret to the start of line index 4.
                    textArea.setCaretPosition(textArea.getLineStartOffset(line - 1));
                }
                catch (BadLocationException ex) {
                    logger.log(Level.WARNING, ex);
                }
            }            
        }
    }

    private class FindBarAction extends RCodeEditor.RSTAXAction {

        public FindBarAction() {
            super("Find", KeyEvent.VK_F);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The panel seeds the search text from the selection and marks all matches as it shows
            // the bar.
            csp.showBottomComponent(findToolBar);
        }
    }

    private class ReplaceBarAction extends RCodeEditor.RSTAXAction {

        public ReplaceBarAction() {
            super("Replace", KeyEvent.VK_R);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            csp.showBottomComponent(replaceToolBar);
        }
    }

    private class CustomizationBarAction extends RCodeEditor.RSTAXAction {

        public CustomizationBarAction() {
            super("Customize", KeyEvent.VK_M);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            csp.showBottomComponent(customizationToolbar);
        }
    }

    /**
     * Base for the popup actions that also binds a menu-shortcut key on the editor itself.
     */
    private abstract class RSTAXAction extends AbstractAction {

        public RSTAXAction(String name, int keyEvent) {
            this(name, null, keyEvent);
        }

        public RSTAXAction(String name, Icon icon, int keyEvent) {
            super(name, icon);
            // Uses the platform's menu shortcut modifier, so e.g. Find is that modifier plus F.
            KeyStroke ks = KeyStroke.getKeyStroke(keyEvent, getToolkit().getMenuShortcutKeyMaskEx());
            // This is the standard accelerator key of an Action, which menu items built from the
            // action display next to their text.
            this.putValue("AcceleratorKey", ks);
            // The keystroke itself serves as the key in both maps; the ancestor condition makes
            // the shortcut work while focus is in the text area or in an open bar.
            RCodeEditor.this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, ks);
            RCodeEditor.this.getActionMap().put(ks, this);
        }

    }

    private class RSTAX extends RSyntaxTextArea {

        /**
         * Chooses an icon from the type of the item's action; cut and copy share one action class
         * and are told apart by the action name.
         */
        private void addActionIcon(JMenuItem item) {
            Action action = item.getAction();

            if (action instanceof RTextAreaEditorKit.UndoAction) {
                item.setIcon(new StandardIcon("siemens/DirXjdiscover/api/resources/actions/undo").getIcon());
            }
            else if (action instanceof RTextAreaEditorKit.RedoAction) {
                item.setIcon(new StandardIcon("siemens/DirXjdiscover/api/resources/actions/redo").getIcon());
            }
            else if (action instanceof RSyntaxTextAreaEditorKit.CopyCutAsStyledTextAction copyCutAction) {

                if (copyCutAction.getName().equals("Cut")) {
                    item.setIcon(new StandardIcon("siemens/DirXjdiscover/api/resources/actions/cut").getIcon());
                }
                else {
                    item.setIcon(new StandardIcon("siemens/DirXjdiscover/api/resources/actions/copy").getIcon());
                }                
            }
            else if (action instanceof RTextAreaEditorKit.PasteAction) {
                item.setIcon(new StandardIcon("siemens/DirXjdiscover/api/resources/actions/paste").getIcon());
            }
            else if (action instanceof RTextAreaEditorKit.DeleteNextCharAction) {
                item.setIcon(new StandardIcon("siemens/DirXjdiscover/api/resources/actions/delete").getIcon());
            }
            else if (action instanceof RTextAreaEditorKit.SelectAllAction) {
                // Select All gets an icon only under a flat theme and keeps none otherwise.
                if (Theme.isFlat()) {
                    item.setIcon(new StandardIcon("selectAll").getIcon());
                }
            }
        }

        @Override
        protected JPopupMenu createPopupMenu() {
            JxPopupMenu popupMenu = new JxPopupMenu();

            // Rebuilds the library's default menu inside a JxPopupMenu; every component that is
            // not a menu item is taken as a separator, so the original grouping stays.
            for (Component component : super.createPopupMenu().getComponents()) {
                if (component instanceof JMenuItem item) {
                    addActionIcon(item);
                    popupMenu.add(item);
                }
                else {
                    popupMenu.addSeparator();
                }
            }

            return popupMenu;
        }

        /**
         * Left empty so that the popup menu has no code folding entries.
         */
        @Override
        protected void appendFoldingMenu(JPopupMenu popup) {
            // do not show folding menu options
        }

        @Override
        protected JMenuItem createPopupMenuItem(Action a) {
            return new JMenuItem(a);
        }
    }

    private class RSTAXCSP extends CollapsibleSectionPanel {
        /**
         * Marking with this context, which has no search text, is how hiding removes the
         * highlights of the last search.
         */
        private final SearchContext emptyContext = new SearchContext();
        /**
         * Starts as an unattached placeholder so the first show or hide can test visibility
         * without a null check.
         */
        private Component currentComponent = new JPanel();

        @Override
        public void hideBottomComponent() {
            // Focus goes back to the text area so typing continues there once a bar is closed.
            textArea.requestFocus();
            if (currentComponent.isVisible()) {
                this.remove(currentComponent);
            }
            SearchEngine.markAll(textArea, emptyContext);
            // Hiding clears the status message as well as the highlights.
            actionInfo.setText("");
            this.revalidate();
            this.repaint();
        }

        @Override
        public void showBottomComponent(JComponent comp) {
            // The previous bar is removed first so at most one bar is shown; currentComponent
            // tracks it for the next show or hide.
            if (currentComponent.isVisible()) {
                this.remove(currentComponent);
            }
            this.add(comp, BorderLayout.NORTH);
            currentComponent = comp;

            // A non-empty selection replaces the search text, e.g. selecting "foo" and pressing
            // the Find shortcut marks every "foo".
            if ((textArea.getSelectedText() != null) && (!textArea.getSelectedText().isEmpty())) {
                searchContext.setSearchFor(textArea.getSelectedText());
            }

            // Only the find and replace bars implement MyToolBar, so they receive focus in their
            // search field while the customization bar leaves focus where it was.
            if (currentComponent instanceof MyToolBar myToolBar) {
                myToolBar.requestFocus();
            }

            // Runs for every bar, including the customization bar, so the current search text is
            // marked and the status line updated as soon as any bar appears.
            searchEvent(new SearchEvent(textArea, SearchEvent.Type.MARK_ALL, searchContext));
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Lets showBottomComponent move focus into a bar's search field without knowing which bar it
     * is.
     */
    private interface MyToolBar {
        void requestFocus();
    }

    /**
     * Binds a key in the window-wide input map to a programmatic click, so the button's own
     * listeners run the search just as a mouse click would; doClick(0) presses without a visible
     * delay.
     */
    private static void keyBindButton(JComponent component, final JButton button, final KeyStroke keyStroke) {
        final String mapKey = keyStroke.toString();
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, mapKey);
        component.getActionMap().put(mapKey, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                button.doClick(0);
            }
        });
    }

    private class MyFindToolBar extends FindToolBar implements RCodeEditor.MyToolBar {

        public MyFindToolBar(SearchListener listener) {
            super(listener);
            // F3 runs Find Next; the second binding adds a modifier to the same key and runs Find
            // Previous.
            keyBindButton(this, this.findButton, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
            keyBindButton(this, this.findPrevButton, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 64));
        }

        @Override
        public void requestFocus() {
            // Focuses the search combo box rather than the bar, so typing goes straight into the
            // search text.
            this.findCombo.requestFocus();
        }
    }

    private class MyReplaceToolBar extends ReplaceToolBar implements RCodeEditor.MyToolBar {

        public MyReplaceToolBar(SearchListener listener) {
            super(listener);
            keyBindButton(this, this.findButton, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
            keyBindButton(this, this.findPrevButton, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 64));
        }

        @Override
        public void requestFocus() {
            this.findCombo.requestFocus();
        }
    }

    /**
     * Used only as a container with a BorderLayout: theme, font and font options on the left, the
     * reset button on the right.
     */
    private class CustomizationToolbar extends CollapsibleSectionPanel {
        /**
         * Value stored for ligatures and kerning when they are off; on uses the TextAttribute
         * constants, and both are saved as ints.
         */
        private static final Integer TEXT_ATTRIBUTE_OFF = 0;
        private static final String DEFAULT_THEME_NAME;
        private static final String DEFAULT_FONT_FAMILY = "Fira Code";
        private static final int DEFAULT_FONT_SIZE = 14;

        private static final String EDITOR_PREFIX = "editor";
        private static final String EDITOR_THEME_KEY = EDITOR_PREFIX + ".theme";
        private static final String EDITOR_FONT_PREFIX = EDITOR_PREFIX + ".font";
        private static final String EDITOR_FONT_FAMILY_KEY = EDITOR_FONT_PREFIX + ".family";
        private static final String EDITOR_FONT_SIZE_KEY = EDITOR_FONT_PREFIX + ".size";
        private static final String EDITOR_FONT_LIGATURES_KEY = EDITOR_FONT_PREFIX + ".ligatures";
        private static final String EDITOR_FONT_KERNING_KEY = EDITOR_FONT_PREFIX + ".kerning";

        private static final int EDITOR_FONT_SIZE_MINIMUM = 10;
        private static final int EDITOR_FONT_SIZE_MAXIMUM = 40;

        private static final String EDITOR_THEMES_TOOLTIP;
        private static final String EDITOR_FONT_FAMILY_TOOLTIP = "<html>Select a font from all installed fonts, or those provided in \"resources/fonts\" folders. Default value is <i>Fira Code</i>.</html>";
        private static final String EDITOR_FONT_SIZE_TOOLTIP = "<html>Select the font size. Minimum value is <i>10</i>, maximum value is <i>40</i>. Default value is <i>14</i>.</html>";
        private static final String EDITOR_FONT_LIGATURES_TOOLTIP = "<html>Enable ligatures. Some fonts may not support this feature. Default value is <i>disabled</i>.</html>";
        private static final String EDITOR_FONT_KERNING_TOOLTIP = "<html>Enable kerning. Some fonts may not support this feature. Default value is <i>disabled</i>.</html>";

        private final JComboBox<String> editorThemesComboBox;
        private final JComboBox<String> editorFontsComboBox;
        private final JSpinner editorFontsSizeSpinner;
        private final JCheckBox ligaturesCheckBox;
        private final JCheckBox kerningCheckBox;

        /**
         * Holds the whole font state: loadSettings and each change handler write into it, and
         * updateEditorFont builds the text area font from it.
         */
        private final Map<TextAttribute, Object> editorFontTextAttributes = new HashMap<>();
        /**
         * Sorted by name, which is the order the theme combo box lists; each key is a theme file
         * name without its extension.
         */
        private final TreeMap<String, org.fife.ui.rsyntaxtextarea.Theme> editorThemes = new TreeMap<>();
        private String currentEditorTheme;

        static {
            String defaultThemeFromProperties = UIManager.getString("codeEditor.defaultTheme");
            // The look and feel can supply the default theme name; without one, "dirx-light" is
            // used.
            DEFAULT_THEME_NAME = defaultThemeFromProperties != null ? defaultThemeFromProperties : "dirx-light";

            EDITOR_THEMES_TOOLTIP = "<html>Select a theme from all of the themes provided in \"resources/editor\" folders. Default value is <i>"
                    + DEFAULT_THEME_NAME + "</i>.</html>";
        }

        public CustomizationToolbar() {
            // Themes must be loaded before the combo box lists their names, and settings before
            // setSelectedValues copies them into the controls.
            this.loadEditorThemes();
            this.loadSettings();

            JLabel editorThemesLabel = new JLabel("Theme:");
            editorThemesLabel.setToolTipText(EDITOR_THEMES_TOOLTIP);
            editorThemesComboBox = new JComboBox(new Vector(this.getAllThemeNames()));
            editorThemesComboBox.setToolTipText(EDITOR_THEMES_TOOLTIP);

            JLabel editorFontsLabel = new JLabel("Font:");
            editorFontsLabel.setToolTipText(EDITOR_FONT_FAMILY_TOOLTIP);
            editorFontsComboBox = new FontsComboBox();
            editorFontsComboBox.setToolTipText(EDITOR_FONT_FAMILY_TOOLTIP);

            JLabel editorFontsSizeLabel = new JLabel("Font size:");
            editorFontsSizeLabel.setToolTipText(EDITOR_FONT_SIZE_TOOLTIP);
            editorFontsSizeSpinner = new JSpinner();
            editorFontsSizeSpinner.setModel(new SpinnerNumberModel(DEFAULT_FONT_SIZE, EDITOR_FONT_SIZE_MINIMUM, EDITOR_FONT_SIZE_MAXIMUM, 1));
            editorFontsSizeSpinner.setToolTipText(EDITOR_FONT_SIZE_TOOLTIP);

            ligaturesCheckBox = new JCheckBox("Ligatures");
            ligaturesCheckBox.setToolTipText(EDITOR_FONT_LIGATURES_TOOLTIP);

            kerningCheckBox = new JCheckBox("Kerning");
            kerningCheckBox.setToolTipText(EDITOR_FONT_KERNING_TOOLTIP);

            JButton resetButton = new JButton("Reset");
            resetButton.setToolTipText("Resets all customization values to default ones.");

            // Listeners are attached before setSelectedValues runs, so setting the stored values
            // can fire them, which applies the saved theme and font to the text area at startup.
            this.editorThemesComboBox.addActionListener(l -> changeEditorTheme());
            this.editorFontsComboBox.addActionListener(l -> changeEditorFontFamily());
            this.editorFontsSizeSpinner.addChangeListener(l -> changeEditorFontSize());
            this.ligaturesCheckBox.addActionListener(l -> changeEditorFontLigatures());
            this.kerningCheckBox.addActionListener(l -> changeEditorFontKerning());
            resetButton.addActionListener(l -> resetValues());

            this.setLayout(new BorderLayout(5,5));
            JPanel mainPanel = new JPanel();
            mainPanel.add(editorThemesLabel);
            mainPanel.add(this.editorThemesComboBox);
            mainPanel.add(editorFontsLabel);
            mainPanel.add(this.editorFontsComboBox);

            mainPanel.add(editorFontsSizeLabel);
            mainPanel.add(this.editorFontsSizeSpinner);

            mainPanel.add(this.ligaturesCheckBox);
            mainPanel.add(this.kerningCheckBox);

            JPanel sidePanel = new JPanel();
            sidePanel.add(resetButton);

            this.add(mainPanel, BorderLayout.LINE_START);
            this.add(sidePanel, BorderLayout.LINE_END);

            this.setSelectedValues();
        }

        private void changeEditorTheme() {
            // Stores the new theme name and saves it; the font is reapplied after the theme
            // because applying a theme may replace the text area font.
            this.currentEditorTheme = (String) editorThemesComboBox.getSelectedItem();
            APPEARANCE_SETTINGS.setString(EDITOR_THEME_KEY, currentEditorTheme);
            this.updateEditorTheme();
            this.updateEditorFont();
        }

        private void changeEditorFontFamily() {
            String fontFamily = (String) editorFontsComboBox.getSelectedItem();
            this.editorFontTextAttributes.put(TextAttribute.FAMILY, fontFamily);
            APPEARANCE_SETTINGS.setString(EDITOR_FONT_FAMILY_KEY, fontFamily);
            this.updateEditorFont();
        }

        private void changeEditorFontSize() {
            // The spinner model holds Integers between 10 and 40, so the cast unboxes directly.
            int fontSize = (int) editorFontsSizeSpinner.getModel().getValue();
            this.editorFontTextAttributes.put(TextAttribute.SIZE, fontSize);
            APPEARANCE_SETTINGS.setInt(EDITOR_FONT_SIZE_KEY, fontSize);
            this.updateEditorFont();
        }

        private void changeEditorFontLigatures() {
            boolean enableLigatures = ligaturesCheckBox.isSelected();
            // The same Integer goes into the attribute map and into the settings, so loadSettings
            // later restores exactly this value.
            Integer ligaturesValue = enableLigatures ? TextAttribute.LIGATURES_ON : TEXT_ATTRIBUTE_OFF;
            this.editorFontTextAttributes.put(TextAttribute.LIGATURES, ligaturesValue);
            APPEARANCE_SETTINGS.setInt(EDITOR_FONT_LIGATURES_KEY, ligaturesValue);
            this.updateEditorFont();
        }

        private void changeEditorFontKerning() {
            boolean enableKerning = kerningCheckBox.isSelected();
            Integer kerningValue = enableKerning ? TextAttribute.KERNING_ON : TEXT_ATTRIBUTE_OFF;
            this.editorFontTextAttributes.put(TextAttribute.KERNING, kerningValue);
            APPEARANCE_SETTINGS.setInt(EDITOR_FONT_KERNING_KEY, kerningValue);
            this.updateEditorFont();
        }

        private String getEditorTheme() {
            return this.currentEditorTheme;
        }

        private String getEditorFontFamily() {
            return (String) this.editorFontTextAttributes.get(TextAttribute.FAMILY);
        }

        private int getEditorFontSize() {
            return (int) this.editorFontTextAttributes.get(TextAttribute.SIZE);
        }

        private boolean areEditorFontLigaturesEnabled() {
            // Anything other than LIGATURES_ON, including the stored 0, counts as disabled.
            return TextAttribute.LIGATURES_ON.equals(this.editorFontTextAttributes.get(TextAttribute.LIGATURES));
        }

        private boolean isEditorFontKerningEnabled() {
            return TextAttribute.KERNING_ON.equals(this.editorFontTextAttributes.get(TextAttribute.KERNING));
        }

        private Collection<String> getAllThemeNames() {
            return this.editorThemes.keySet();
        }

        private void updateEditorTheme() {
            // The current name must be a key of editorThemes; the lookup result is used without a
            // check.
            this.editorThemes.get(this.currentEditorTheme).apply(textArea);
            // Settings are saved after every change, so each control takes effect and persists
            // immediately.
            APPEARANCE_SETTINGS.save();
        }

        private void updateEditorFont() {
            // Font.getFont builds the font from family, size, ligatures and kerning together, so
            // one changed attribute keeps the others.
            textArea.setFont(Font.getFont(this.editorFontTextAttributes));
            APPEARANCE_SETTINGS.save();
        }

        private void loadEditorThemes() {
            new EditorThemesLoader().load();
        }

        private void loadSettings() {
            // Settings that were never stored fall back to the defaults: Fira Code, size 14,
            // ligatures and kerning off.
            this.currentEditorTheme = APPEARANCE_SETTINGS.getString(EDITOR_THEME_KEY, DEFAULT_THEME_NAME);

            this.editorFontTextAttributes.put(TextAttribute.FAMILY, APPEARANCE_SETTINGS.getString(EDITOR_FONT_FAMILY_KEY, DEFAULT_FONT_FAMILY));
            this.editorFontTextAttributes.put(TextAttribute.SIZE, APPEARANCE_SETTINGS.getInt(EDITOR_FONT_SIZE_KEY, DEFAULT_FONT_SIZE));
            this.editorFontTextAttributes.put(TextAttribute.LIGATURES, APPEARANCE_SETTINGS.getInt(EDITOR_FONT_LIGATURES_KEY, TEXT_ATTRIBUTE_OFF));
            this.editorFontTextAttributes.put(TextAttribute.KERNING, APPEARANCE_SETTINGS.getInt(EDITOR_FONT_KERNING_KEY, TEXT_ATTRIBUTE_OFF));
        }

        private void setSelectedValues() {
            editorThemesComboBox.setSelectedItem(this.getEditorTheme());
            editorFontsComboBox.setSelectedItem(this.getEditorFontFamily());
            editorFontsSizeSpinner.setValue(this.getEditorFontSize());
            ligaturesCheckBox.setSelected(this.areEditorFontLigaturesEnabled());
            kerningCheckBox.setSelected(this.isEditorFontKerningEnabled());
        }

        /**
         * Checkboxes do not fire action listeners when set from code, so their change handlers are
         * called explicitly; the combo boxes and spinner reach their handlers through their own
         * listeners.
         */
        private void resetValues() {
            editorThemesComboBox.setSelectedItem(DEFAULT_THEME_NAME);
            editorFontsComboBox.setSelectedItem(DEFAULT_FONT_FAMILY);
            editorFontsSizeSpinner.setValue(DEFAULT_FONT_SIZE);
            ligaturesCheckBox.setSelected(false);
            this.changeEditorFontLigatures();
            kerningCheckBox.setSelected(false);
            this.changeEditorFontKerning();
        }

        private class EditorThemesLoader extends ResourceLoader {
            private static final Path EDITOR_FOLDER = Path.of("editor");

            private static Path getDefaultEditorThemesFolder() {
                return getDefaultResourcesPath().resolve(EDITOR_FOLDER);
            }

            private static Path getCustomEditorThemesFolder() {
                return getCustomResourcesPath().resolve(EDITOR_FOLDER);
            }

            /**
             * Custom themes are loaded after the default ones, so a custom file with the same name
             * replaces the default theme in the map.
             */
            public void load() {
                this.loadDirectory(getDefaultEditorThemesFolder());
                this.loadDirectory(getCustomEditorThemesFolder());
            }

            private void loadDirectory(Path directory) {
                // Files.walk also visits subfolders; if a folder cannot be read the IOException is
                // logged and the other folder is still loaded.
                try (Stream<Path> files = Files.walk(directory)) {
                    files
                        .filter(Files::isRegularFile)
                        .forEach(this::loadEditorThemeFile);
                }
                catch (IOException e) {
                    logger.log(Level.WARNING, e);
                }
            }

            private void loadEditorThemeFile(Path file) {
                try (InputStream themeInputStream = Files.newInputStream(file)) {
                    // An IOException from opening or loading one file is logged and skips only
                    // that theme.
                    org.fife.ui.rsyntaxtextarea.Theme theme = org.fife.ui.rsyntaxtextarea.Theme.load(themeInputStream);
                    editorThemes.put(removeExtensionFromFile(file), theme);
                }
                catch (IOException e) {
                    logger.log(Level.WARNING, e);
                }
            }

            private static String removeExtensionFromFile(final Path file) {
                String fileName = String.valueOf(file.getFileName());
                // Only the last extension is removed: "dirx-dark.xml" becomes "dirx-dark" and
                // "a.b.xml" becomes "a.b".
                return fileName.substring(0, fileName.lastIndexOf('.'));
            }

        }
    }

    /**
     * Same as the default constructor; the argument is ignored.
     *
     * @param title UNUSED
     */
    public RCodeEditor(String title) {
        this();
    }

    /**
     * Same as the default constructor; the argument is ignored.
     *
     * @param addOnNationalization UNUSED
     */
    public RCodeEditor(EditorAddOn addOnNationalization) {
        this();
    }

    /**
     * Same as the default constructor; the arguments are ignored.
     *
     * @param host UNUSED
     * @param main UNUSED
     * @param title UNUSED
     */
    public RCodeEditor(JDialog host, CodeEditor main, String title) {
        this();
    }
    
}

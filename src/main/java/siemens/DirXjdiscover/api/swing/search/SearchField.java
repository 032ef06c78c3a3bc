/*
 * A search bar panel that holds a text field, a match-count label and next/previous buttons, and
 * searches either a target text component, an external Callback, or both. Each insertion or
 * removal in the field runs search(), which searches at once for small target documents and
 * otherwise waits on a 400 ms one-shot Timer. doSearch passes the text to the DocumentTextFinder
 * and the Callback, whichever are set, then updateInfo redraws the label; index and count come
 * from the finder first and from the Callback only when no finder exists. Enter, Shift+Enter and
 * the two buttons all go through the Actions class to step between matches. The finder exists only
 * after setSearchInTextComponent is given a non-null component.
 */
package siemens.DirXjdiscover.api.swing.search;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.util.Utilities;

import solutions.dirx.common.ui.color.DefaultColor;

public class SearchField extends JPanel {
    /**
     * Label background used only when the search text is non-empty and the match count is zero or
     * less.
     */
    private static final Color NOT_FOUND_INFO_BACKGROUND = DefaultColor.of(255, 100, 100);

    private JTextComponent searchInTextComponent;
    private Callback callback;
    /**
     * Width of the panel in "X" character widths; it is read only when Layout computes the
     * preferred size.
     */
    private int columns = 30;

    private final JTextField textField;
    private final JLabel infoLabel;
    private final JButton nextButton;
    private final JButton previousButton;

    /**
     * Created by setSearchInTextComponent and null while no target component is set; when present
     * its index and count win over the callback's.
     */
    private DocumentTextFinder textFinder;
    /**
     * Non-null only while a delayed search is pending; the timer's listener resets it to null, so
     * the next change after a run creates a fresh timer.
     */
    private Timer timer;

    public SearchField() {
        setLayout(new Layout());

        // emulate TextField border
        setBorder(UIManager.getBorder("TextField.border"));

        textField = new JTextField() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // The placeholder is painted only while the field is empty; its baseline is h
                // minus half the font height, e.g. height 20 with font height 16 puts it at y 12.
                if (getDocument().getLength() == 0) {
                    int h = getHeight();
                    FontMetrics fm = getFontMetrics(getFont());
                    g.setColor(DefaultColor.LIGHT_GRAY);
                    g.drawString("search", 3, h-fm.getHeight()/2);
                }
            }

            @Override
            protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                // The field's own bindings, including Enter and Shift+Enter, get the key first.
                if (super.processKeyBinding(ks, e, condition, pressed)) {
                    return true;
                }
                // Forwarding happens only when the searched component lies inside a
                // JScrollPane. Otherwise the key stays unhandled.
                Container scrollPane = searchInTextComponent == null
                    ? null
                    : SwingUtilities.getAncestorOfClass(JScrollPane.class, searchInTextComponent);
                if (scrollPane == null) {
                    return false;
                }
                // A copy of the event with the scroll pane as source lets the scroll pane's key
                // bindings act on keys the field left unhandled.
                return SwingUtilities.processKeyBindings(new KeyEvent(
                    scrollPane, e.getID(), e.getWhen(), e.getModifiers(),
                    e.getKeyCode(), e.getKeyChar(), e.getKeyLocation()));  // NOSONAR
            }
        };
        infoLabel = new JLabel();
        nextButton = new JButton(IconCache.getIcon("siemens/DirXjdiscover/api/resources/beans/findnext.gif"));
        previousButton = new JButton(IconCache.getIcon("siemens/DirXjdiscover/api/resources/beans/findprevious.gif"));

        // Only inner padding here; the visible outer border is the panel's, copied from the text
        // field look above.
        textField.setBorder(new EmptyBorder(0, 3, 0, 3));
        infoLabel.setHorizontalAlignment(JLabel.CENTER);
        infoLabel.setOpaque(true);
        // Label colors match the text field so the label looks like part of it until updateInfo
        // changes them.
        infoLabel.setBackground(UIManager.getColor("TextField.background"));
        infoLabel.setForeground(DefaultColor.GRAY);
        Color borderColor = UIManager.getColor("TextField.shadow");
        if (borderColor == null) {
            borderColor = DefaultColor.LIGHT_GRAY;
        }
        // One shared one-pixel left line separates each button from the component to its left.
        MatteBorder buttonBorder = new MatteBorder(0, 1, 0, 0, borderColor);
        nextButton.setBorder(buttonBorder);
        previousButton.setBorder(buttonBorder);
        nextButton.setToolTipText("Find Next (Enter)");
        nextButton.setContentAreaFilled(false);
        // Buttons take no focus, so clicking them keeps the caret in the text field and Enter
        // keeps stepping through matches.
        nextButton.setFocusable(false);
        previousButton.setToolTipText("Find Previous (Shift+Enter)");
        previousButton.setContentAreaFilled(false);
        previousButton.setFocusable(false);

        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                search();
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                search();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                // ignore style change
            }
        });

        add(textField);
        add(infoLabel);
        add(nextButton);
        add(previousButton);

        // Both bindings go into the field's focused input map, so they work only while the text
        // field has focus.
        putInputAction("search-next", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        putInputAction("search-previous", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK));
        nextButton.addActionListener(new Actions("search-next"));
        previousButton.addActionListener(new Actions("search-previous"));
    }

    /**
     * Binds the keystroke to the name and the name to an Actions instance, which dispatches by
     * that same name.
     */
    private void putInputAction(String name, KeyStroke keyStroke) {
        textField.getActionMap().put(name, new Actions(name));
        textField.getInputMap().put(keyStroke, name);
    }

    public JTextComponent getSearchInTextComponent() {
        return searchInTextComponent;
    }

    /**
     * The anonymous finder subclass refreshes the label after every findText, including calls that
     * do not start in doSearch; passing null drops the finder so the callback alone supplies
     * results.
     */
    public void setSearchInTextComponent(JTextComponent searchInTextComponent) {
        this.searchInTextComponent = searchInTextComponent;
        textFinder = searchInTextComponent != null
                     ? new DocumentTextFinder(searchInTextComponent) {
                         @Override
                        public void findText(String text) {
                             super.findText(text);
                             updateInfo();
                         }
                     }
                     : null;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    /**
     * Finder first, then callback, and -1 when neither is set.
     */
    public int getFoundIndex() {
        return textFinder != null
            ? textFinder.getFoundIndex()
            : callback != null
                  ? callback.getFoundIndex()
                  : -1;
    }

    public void setFoundIndex(int activeIndex) {
        if (textFinder != null) {
            textFinder.setFoundIndex(activeIndex);
        } else if (callback != null) {
            callback.setFoundIndex(activeIndex);
        }
        updateInfo();
    }

    /**
     * With a finder on a document under 10000 characters the search runs on every keystroke;
     * otherwise, including when there is no finder, each further change restarts the 400 ms timer,
     * so a burst of typing yields one search 400 ms after the last change.
     */
    private void search() {
        if (textFinder != null && textFinder.getDocument().getLength() < 10000) {
            doSearch();
        } else {
            if (timer != null) {
                timer.restart();
            } else {
                timer = new Timer(400, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        doSearch();

                        timer = null;
                    }
                });
                timer.setRepeats(false);
                timer.start();
            }
        }
    }

    /**
     * When both a finder and a callback are set, both receive the same text.
     */
    private void doSearch() {
        if (textFinder != null) {
            textFinder.findText(getText());
        }
        if (callback != null) {
            callback.findText(getText());
        }
        updateInfo();
    }

    private void highlightNext() {
        if (textFinder != null) {
            textFinder.highlightNext();
        }
        if (callback != null) {
            callback.highlightNext();
        }
        updateInfo();
    }

    public void highlightPrevious() {
        if (textFinder != null) {
            textFinder.highlightPrevious();
        }
        if (callback != null) {
            callback.highlightPrevious();
        }
        updateInfo();
    }

    /**
     * The label shows a 1-based position, e.g. foundIndex 0 with 5 matches reads "1 of 5"; it is
     * cleared when Utilities.nullString returns null for the text.
     */
    private void updateInfo() {
        boolean empty = Utilities.nullString(getText()) == null;
        int foundIndex; int foundCount;
        if (textFinder != null) {
            foundIndex = textFinder.getFoundIndex();
            foundCount = textFinder.getFoundCount();
        } else if (callback != null) {
            foundIndex = callback.getFoundIndex();
            foundCount = callback.getFoundCount();
        } else {
            // With no finder and no callback the label keeps whatever it showed before.
            return;
        }
        infoLabel.setText(empty ? null : "" + (foundIndex + 1) + " of " + foundCount);
        // A non-empty search with zero matches swaps to the red background and the normal text
        // color; otherwise the muted gray-on-field look returns.
        infoLabel.setBackground(
            !empty && foundCount <= 0
            ? NOT_FOUND_INFO_BACKGROUND
            : UIManager.getColor("TextField.background"));
        infoLabel.setForeground(
            !empty && foundCount <= 0
            ? UIManager.getColor("TextField.foreground")
            : DefaultColor.GRAY);
    }

    //
    // internals
    // 

    private class Layout implements LayoutManager {
        @Override
        public void addLayoutComponent(String name, Component comp) {
            // nothing
        }

        @Override
        public void removeLayoutComponent(Component comp) {
            // nothing
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            FontMetrics fontMetrics = SearchField.this.getFontMetrics(SearchField.this.getFont());
            // Width is the width of "X" times columns plus insets, e.g. 7 px times 30 gives 210;
            // height is at least 21 so the square buttons stay usable.
            int w = fontMetrics.stringWidth("X") * columns;
            int h = Math.max(textField.getPreferredSize().height, 21);
            Insets ins = parent.getInsets();

            return new Dimension(w+ins.left+ins.right, h+ins.top+ins.bottom);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // Minimum width is a fixed 100 px regardless of columns.
            return new Dimension(100, preferredLayoutSize(parent).height);
        }

        @Override
        public void layoutContainer(Container parent) {
            // Components are placed right to left, e.g. inner width 300 and height 20 with zero
            // insets put previous at 280, next at 260, a label of preferred width 40 at 214 with
            // width 46, and the text field over 0 to 214.
            Insets ins = parent.getInsets();
            int x0 = ins.left;
            int y0 = ins.top;
            int w = parent.getWidth() - ins.left - ins.right;
            int h = parent.getHeight() - ins.top - ins.bottom;

            int x = x0;
            // Button side equals the inner height, so both buttons are square.
            int btnSize = h; // NOSONAR ensure quadratic buttons which fits into border
            x += w - btnSize;
            previousButton.setBounds(x, y0, btnSize, h);
            x -= btnSize;
            nextButton.setBounds(x, y0, btnSize, h);
            // w is reused for the label width, its preferred width plus 6 px padding.
            w = infoLabel.getPreferredSize().width + 6;
            x -= w;
            infoLabel.setBounds(x, y0, w, h);

            textField.setBounds(x0, y0, x - x0, h);
        }
    }

    /**
     * Shared by the key bindings and the button listeners; the name picks next or previous
     * navigation.
     */
    private class Actions extends AbstractAction {
        private String name;

        Actions(String name) {
            this.name = name;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (name == "search-next") {
                highlightNext();
            } else if (name == "search-previous") {
                highlightPrevious();
            }
        }
    }

    /**
     * Lets outside code run the search; doSearch and navigation call it next to the finder, but
     * index and count come from it only when no finder is set.
     */
    public interface Callback {
        void findText(String text);
        void highlightNext();
        void highlightPrevious();
        int getFoundIndex();
        int setFoundIndex(int index);
        int getFoundCount();
    }
}

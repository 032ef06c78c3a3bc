/*
 * Shows an LDAP filter as read-only styled text in a bordered text pane. A value arrives either as
 * a parsed filter or as a string that LdapFilter.getFilter parses. setLdapFilter then rebuilds the
 * pane's document by walking the filter tree recursively. computeDeepestLevel first measures the
 * nesting, so each bracket level gets a bold font two points larger than the level inside it and
 * the outermost brackets are the largest. The raw string and the parsed filter are kept side by
 * side, and getValue and getLdapValue choose between them.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import siemens.DirXjdiscover.api.ldap.filter.LdapFilter;
import siemens.DirXjdiscover.api.util.BundleUtil;

public class JLdapFilterPreview extends JComponent {

    /**
     * Raw text last passed to setLdapValue. Every setLdapFilter call clears it, so it survives
     * only when it is stored after parsing.
     */
    private String ldapValue;
    /**
     * Parsed filter currently shown, or null when nothing is set or the text failed to parse.
     */
    private LdapFilter.Filter filter;

    private final JTextPane textPane = new JTextPane();
    private final SimpleAttributeSet boldStyle = new SimpleAttributeSet();
    private final SimpleAttributeSet valueStyle = new SimpleAttributeSet();
    /**
     * Bracket styles cached by level, with index i holding a bold font of the base size plus 2*i;
     * getLevelStyle fills it on demand.
     */
    private final List<SimpleAttributeSet> levelStyles = new ArrayList<>();

    public JLdapFilterPreview()
    {
        textPane.setBorder(UIManager.getBorder("TextField.border"));
        textPane.setBackground(UIManager.getColor("TextField.inactiveBackground"));
        textPane.setEditable(false);

        setLayout(new BorderLayout());
        add(textPane, BorderLayout.CENTER);

        StyleConstants.setBold(boldStyle, true);
        // Attribute values and the presence asterisk are drawn in the look-and-feel accent colour.
        StyleConstants.setForeground(valueStyle, UIManager.getColor("accentColor"));
    }

    public Object getValue()
    {
        // A parsed filter wins over raw text; after a failed parse the filter is null, so the
        // unparsable string is returned instead.
        if (filter != null) {
            return filter;
        }
        return getLdapValue();
    }

    public void setValue(Object value)
    {
        if (value instanceof LdapFilter.Filter ldapFilter) {
            setLdapFilter(ldapFilter);
        } else {
            setLdapValue(value != null ? value.toString() : null);
        }
    }

    public String getLdapValue()
    {
        // The exact text supplied is preferred, so its formatting survives a round trip; an empty
        // string falls back to the filter's own rendering.
        if (ldapValue != null && !ldapValue.isEmpty()) {
            return ldapValue;
        }
        return (filter != null) ? filter.toString() : null;
    }

    public void setLdapValue(String ldapValue)
    {
        try {
            // setLdapFilter resets ldapValue to null, which is why the raw text is stored only
            // afterwards; on a parse error the pane shows the parser's message instead of a
            // rendering.
            setLdapFilter(LdapFilter.getFilter(ldapValue));
        } catch (IllegalArgumentException ex) {
            setLdapFilter(null);
            textPane.setText(ex.getLocalizedMessage());
        }
        this.ldapValue = ldapValue;
    }

    public LdapFilter.Filter getLdapFilter()
    {
        return filter;
    }

    public void setLdapFilter(LdapFilter.Filter filter)
    {
        this.ldapValue = null;
        this.filter = filter;
        if (filter == null) {
            textPane.setText(null);
        } else {
            // Rendering starts one below the deepest level: for (&(a=1)(|(b=2)(c=3))) the deepest
            // depth is 2, so the And gets level 1 (font +2) and the inner Or gets level 0 (base
            // size).
            int deepestLevel = computeDeepestLevel(filter, 0);
            try {
                StyledDocument doc = textPane.getStyledDocument();
                // The document is cleared first because each append writes at its current end.
                doc.remove(0, doc.getLength());
                appendFilter(doc, filter, deepestLevel - 1);
            } catch (Exception ex) {
                // Any failure while building the text, including an unknown item type, replaces
                // the whole pane with a localized message, while the filter field keeps the
                // unrenderable filter.
                textPane.setText(BundleUtil.getString(JLdapFilterPreview.class, "JLdapFilterPreview.invalidFilter"));    //NON-NLS
            }
        }
    }

    private void appendFilter(StyledDocument doc, LdapFilter.Filter filter, int deepestLevel)
        throws BadLocationException
    {
        // Filters of any other kind add no text.
        if (filter instanceof LdapFilter.Item item) {
            appendFilterItem(doc, item, false);
        } else if (filter instanceof LdapFilter.And and) {
            appendFilterList(doc, and, " and ", deepestLevel);  //NON-NLS
        } else if (filter instanceof LdapFilter.Or or) {
            appendFilterList(doc, or, " or ", deepestLevel);    //NON-NLS
        } else if (filter instanceof LdapFilter.Not not) {
            // A negated >= or <= is shown as the reversed strict comparison rather than as a not(
            // ) block; computeDeepestLevel matches this by giving such a negation no extra level.
            if (isGreaterOrIsLess(not)) {
                appendFilterItem(doc, (LdapFilter.Item)not.getFilter(), true);
            } else {
                appendFilterNot(doc, (LdapFilter.Not)filter, deepestLevel);
            }
        }
    }

    private void appendFilterItem(StyledDocument doc, LdapFilter.Item item, boolean isNot)
        throws BadLocationException
    {
        doc.insertString(doc.getLength(), item.getAttr(), null);
        // An unexpected type throws, and setLdapFilter catches it and turns it into the
        // invalid-filter message.
        String type = switch (item.getType()) {
            case LdapFilter.EQUAL -> "=";      //NON-NLS
            case LdapFilter.APPROX -> "~="; //NON-NLS
            case LdapFilter.GREATER_OR_EQUAL -> isNot ? "<" : ">="; //NON-NLS
            case LdapFilter.LESS_OR_EQUAL -> isNot ? ">" : "<="; //NON-NLS
            case LdapFilter.PRESENT -> "=";    //NON-NLS
            case LdapFilter.SUBSTRING -> "=";  //NON-NLS
            case LdapFilter.EXTENSIBLE -> ":=";  //NON-NLS
            default -> throw new IllegalArgumentException("Unknown type (" + item.getType() + ")."); //NON-NLS
        };
        doc.insertString(doc.getLength(), type, null);
        // Presence tests render as attr=* with the asterisk unquoted, e.g. mail=*; every other
        // value is wrapped in double quotes, e.g. cn="Smith".
        if (item.getType() == LdapFilter.PRESENT) {
            doc.insertString(doc.getLength(), "*", valueStyle); //NON-NLS
        } else {
            doc.insertString(doc.getLength(), "\"", valueStyle); //NON-NLS
            doc.insertString(doc.getLength(), item.getValue(), valueStyle);
            doc.insertString(doc.getLength(), "\"", valueStyle); //NON-NLS
        }
    }

    private void appendFilterList(StyledDocument doc, LdapFilter.FilterList list, String op, int deepestLevel)
        throws BadLocationException
    {
        AttributeSet levelStyle = getLevelStyle(deepestLevel);
        // Operators take the style one level smaller than their brackets; at level 0 nothing is
        // smaller, so plain bold is used.
        AttributeSet opStyle = (deepestLevel == 0) ? boldStyle : getLevelStyle(deepestLevel - 1);

        int size = list.size();
        doc.insertString(doc.getLength(), "( ", levelStyle); //NON-NLS
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                doc.insertString(doc.getLength(), op, opStyle);
            }
            // Children get one level less; because the start level comes from computeDeepestLevel,
            // a nested list or negation never drops below 0.
            appendFilter(doc, list.get(i), deepestLevel - 1);
        }
        doc.insertString(doc.getLength(), " )", levelStyle); //NON-NLS
    }

    private void appendFilterNot(StyledDocument doc, LdapFilter.Not not, int deepestLevel)
        throws BadLocationException
    {
        AttributeSet levelStyle = getLevelStyle(deepestLevel);

        doc.insertString(doc.getLength(), "not ( ", levelStyle);  //NON-NLS
        appendFilter(doc, not.getFilter(), deepestLevel - 1);
        doc.insertString(doc.getLength(), " )", levelStyle); //NON-NLS
    }

    private AttributeSet getLevelStyle(int level)
    {
        // Styles are built with the pane's font size at creation time and then reused, so a later
        // font change does not resize levels already cached.
        if (level >= levelStyles.size()) {
            // create missing styles
            int fontSize = textPane.getFont().getSize();
            for (int i = levelStyles.size(); i <= level; i++) {
                SimpleAttributeSet style = new SimpleAttributeSet();
                StyleConstants.setBold(style, true);
                StyleConstants.setFontSize(style, fontSize + i * 2);
                levelStyles.add(style);
            }
        }
        return levelStyles.get(level);
    }

    private int computeDeepestLevel(LdapFilter.Filter filter, int level)
    {
        // Items, and negations of >= or <= items, keep the caller's level; lists and other
        // negations report the deepest level among their children, each one level deeper. For
        // example, (!(cn=a)) gives 1 while (!(cn>=a)) gives 0.
        int deepestLevel = level;
        if (filter instanceof LdapFilter.FilterList filterList) {
            int size = filterList.size();
            for (int i = 0; i < size; i++) {
                LdapFilter.Filter f =  filterList.get(i);
                int l = computeDeepestLevel(f, level + 1);
                if (l > deepestLevel) {
                    deepestLevel = l;
                }
            }
        } else
        if (filter instanceof LdapFilter.Not not) {
            if (!isGreaterOrIsLess(not)) {
                int l = computeDeepestLevel(not.getFilter(), level + 1);
                if (l > deepestLevel) {
                    deepestLevel = l;
                }
            }
        }
        return deepestLevel;
    }

    private boolean isGreaterOrIsLess(LdapFilter.Not not)
    {
        LdapFilter.Filter notFilter = not.getFilter();
        return (notFilter instanceof LdapFilter.Item item)
            // e.g.: (!(cn>=Y)) -> (cn<Y)
            && ((item.getType() ==  LdapFilter.GREATER_OR_EQUAL) || (item.getType() ==  LdapFilter.LESS_OR_EQUAL));
    }

    // press to avoid wide filters
    @Override
    public Dimension getPreferredSize()
    {
        // Only the width is capped at 200 pixels; the height from the layout is kept unchanged.
        Dimension dim = super.getPreferredSize();
        if (dim.width > 200) {
            dim.width = 200;
        }
        return dim;
    }

    @Override
    public Color getForeground()
    {
        // The colour accessors delegate to the text pane, which is the component's only child and
        // fills it in the BorderLayout centre.
        return textPane.getForeground();
    }

    @Override
    public Color getBackground()
    {
        return textPane.getBackground();
    }

    @Override
    public void setBackground(Color bg)
    {
        textPane.setBackground(bg);
    }

    @Override
    public void setForeground(Color fg)
    {
        textPane.setForeground(fg);
    }
}

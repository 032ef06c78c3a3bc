package siemens.DirXjdiscover.api.ldap.beans;

import com.jgoodies.looks.plastic.PlasticTextFieldUI;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import siemens.DirXjdiscover.api.beans.JnbComboBox;
import siemens.DirXjdiscover.api.util.Utilities;

/**
 * Ähnlich siemens.DirXjdiscover.api.beans.JnbComboBox,
 * aber mit Behandlung gemäß Attributtyp Directory String.
 * Die Items haben die Form "LdapWert|Displayname"; nach außen wird der LDAP Wert geliefert,
 * angezeigt wird der Displayname.
 *
 * beinhaltet auch einen Editor der wie ein Comboboxfeld aussieht
 * (ein JnbLdapDirectoryString ohne eigenen Rand)
 */
public class JnbLdapComboBox extends JnbComboBox {

    // der Default Wert
    private String defaultValue;

    // Trennzeichen zwischen LDAP Wert und Displayname
    private char valueNameSeparator = '|';

    /**
     * The renderer shows only the display name of each item; the editor is a borderless
     * JnbLdapDirectoryString, so an editable box looks like a plain combo field.
     */
    public JnbLdapComboBox() {

        setRenderer(new Renderer());
        setEditor(new MandatoryComboBoxEditor());

    }

    // gemäß ldap
    public String getLdapValue() {
        return (String) getValue();
    }

    // gemäß ldap
    public void setLdapValue(String ldapValue) {
        setValue(ldapValue);
    }


    /**
     * An editable box may hand back the typed text instead of the item. Typed text without a
     * separator is matched case-insensitively against the display names, e.g. items "de|Deutsch"
     * and typed "deutsch" give "de". Text with no match is returned unchanged as the LDAP value.
     */
    public Object getValue() {

        Object value = getSelectedItem();

        // in einer editierbaren JComboBox wird evtl. der direkt editierte String zurückgeliefert
        // statt des Array Wertes
        // wenn editierbar und kein Trennzeichen im String
        // => über den Display Inhalt der Arraywerte den passenden Vorgabewert suchen
        if (isEditable() && (value instanceof String) && (((String) value).indexOf(valueNameSeparator) < 0)) {
            int itemCount = getItemCount();
            for (int i = 0; i < itemCount; i++) {
                Object item = getItemAt(i);
                String itemDisplayName = getDisplayNameFromValue(item);

                // Vergleichen wir, wenn gleich  => item verwenden
                if (Utilities.safeEqualsIgnoreCase((String) value, itemDisplayName)) {
                    value = item;
                    break;
                }
            }

        }

        return getLdapValueFromValue(value);

    }

    /**
      setzt den LDAP Wert; ist er ein Vorgabewert, wird dieser ausgewählt bzw. sein Displayname angezeigt
     */
    public void setValue(Object value) {

        // The default replaces only null. An empty string is looked up as it stands.
        if ((value == null) && (defaultValue != null)) {
            // ein noch nicht vergebenes Attribut übernehmen!!!
            value = defaultValue;
        }

        // Vergleichen wir überall über den LdapValue => die Variable heisst nur value
        // aber im Parameter ist nur der LDAP Wert erwartet

        // => gesamten Array durchsuchen nach gleichem Wert
        int itemCount = getItemCount();
        // Items are matched on their LDAP part, case-insensitively; the first match wins. Editable
        // boxes show the display name so that getValue can map it back.
        for (int i = 0; i < itemCount; i++) {

            Object item = getItemAt(i);
            String itemLdapValue = getLdapValueFromValue(item);
            // Vergleichen wir, wenn gleich => index verwenden oder setText
            if (Utilities.safeEqualsIgnoreCase((String) value, itemLdapValue)) {

                // ist die Box nicht editierbar
                if (!isEditable()) {
                    // => Wert als Index setzen
                    setSelectedIndex(i);
                }
                else {
                    // ist die Box editierbar
                    // => wir zeigen den displayName des Arrayitems ...
                    super.setValue(getDisplayNameFromValue(item));
                }

                // raus
                return;
            }


        }

        // kein Wert im Array => wir setzen den String Wert
        super.setValue(value);

    }

    /**
     bei editierbarer Box wird statt eines Vorgabewertes dessen Displayname gesetzt
     */
    public void setSelectedItem(Object value) {

        // hier kommt der Array Wert oder ein Stringwert durch => wir wollen aber den Displaywert
        if (isEditable() && (value instanceof String) && (((String) value).indexOf(valueNameSeparator) >= 0)) {
            // und ein Trennzeichen (=> Vorgabewert)
            // => Display Namen verwenden
            value = getDisplayNameFromValue(value);
        }

        // In an editable box an item "x|Name" arrives here as "Name", so the editor never shows
        // the separator.
        super.setSelectedItem(value);

    }


    // ermittelt den LDAP Wert aus dem Wert
    private String getLdapValueFromValue(Object value) {

        // object bleibt unverändert
        // bzw. String wird zerlegt
        // null wird null
        if (value instanceof String) {

            // nachsehen ob wir Grenzzeichen gefunden (sonst steht da nur DISPLAY NAME)
            int sepIndex = ((String) value).indexOf(valueNameSeparator);

            // String Rest wird null
            if (sepIndex == 0)
                value = null;
            // LdapValue vor dem Grenzzeichen
            else if (sepIndex > 0)
                value = ((String) value).substring(0, sepIndex);

        }

        // "de|Deutsch" gives "de", "|Deutsch" gives null, and text without a separator is returned
        // whole. Non-String objects are converted with toString.
        return (value != null) ? value.toString() : null;

    }

    // ermittelt den Displayname
    private String getDisplayNameFromValue(Object value) {

        // object bleibt unverändert
        // bzw. String wird zerlegt
        // null wird Leerstring
        if (value instanceof String) {

            // nachsehen ob wir Grenzzeichen gefunden (sonst steht da nur DISPLAY NAME)
            int sepIndex = ((String) value).indexOf(valueNameSeparator);

            // Display Name nach dem Grenzzeichen
            if (sepIndex >= 0)
                return ((String) value).substring(sepIndex + 1);
        }

        // "de|Deutsch" gives "Deutsch". Text without a separator is returned whole; null becomes
        // "" so the renderer never shows "null".
        return (value != null) ? value.toString() : "";

    }


    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {

        this.defaultValue = defaultValue;
        // The editor gets the same default, but only when it is a JnbLdapDirectoryString, as the
        // one set in the constructor is.
        Component editorComponent = getEditor().getEditorComponent();
        if (editorComponent instanceof JnbLdapDirectoryString)
            ((JnbLdapDirectoryString) editorComponent).setDefaultValue(defaultValue);

    }

    public char getValueNameSeparator() {
        return valueNameSeparator;
    }

    /**
     * Items are split at call time, so changing the separator changes how existing items are read.
     */
    public void setValueNameSeparator(char c) {
        valueNameSeparator = c;
    }

    protected void updateColors() {

        super.updateColors();
        // The editor keeps its own colors, so it is refreshed together with the box.
        Component editorComponent = getEditor().getEditorComponent();
        if (editorComponent instanceof JnbLdapDirectoryString)
            ((JnbLdapDirectoryString) editorComponent).updateColors();
    
    }

    private class Renderer
            extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            String displayName = getDisplayNameFromValue(value);
            String ldapValue = getLdapValueFromValue(value);
        
            // The display name is passed on instead of the raw item, and the LDAP value becomes
            // the tooltip.
            Component c = super.getListCellRendererComponent(list, displayName, index, isSelected, cellHasFocus);

            setToolTipText((ldapValue != null) ? ldapValue.toString() : null);

            return c;

        }

    }

    private static class MandatoryComboBoxEditor extends BasicComboBoxEditor {

        public MandatoryComboBoxEditor() {
            // 9 columns sets the preferred width of the editor field.
            editor = new MandatoryBorderlessTextField("", 9);
        }

        public void setItem(Object anObject) {
            // Selecting all the text lets the user's first keystroke replace the shown value.
            super.setItem(anObject);

            // nach dem Setzen den gesamten Text markieren
            editor.selectAll();
        }

    }

    private static class MandatoryBorderlessTextField extends JnbLdapDirectoryString {

        public MandatoryBorderlessTextField(String value, int n) {
            setText(value);
            setColumns(n);
            // The combo editor border is applied only under the JGoodies Plastic UI. It goes
            // through super because setBorder is blocked below.
            if (getUI() instanceof PlasticTextFieldUI)
                super.setBorder(UIManager.getBorder("ComboBox.editorBorder"));
        }

        public void setText(String s) {
            // Unchanged text is left alone, so the document is not replaced and no document events
            // fire.
            if (getText().equals(s)) {
                return;
            }
            super.setText(s);
        }

        /**
         * Look-and-feel updates call setBorder, and ignoring them keeps the border from the
         * constructor.
         */
        public void setBorder(Border b) {
            // nichts tun => der im Konstruktor gesetzte Rand bleibt erhalten
        }

        /**
         * The field itself is never disabled; only its editability follows the flag.
         */
        public void setEnabled(boolean enabled) {
            // aktiv oder nicht wird hier über setEditable gesetzt
            setEditable(enabled);
        }

    }

}

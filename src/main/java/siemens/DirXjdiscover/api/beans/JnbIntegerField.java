/*
 * Provides a text field that accepts only digits. Its document drops every other character on
 * insert, so a minus sign or letters can never be typed or pasted. Negative numbers serve as "no
 * value": the getters return -1 for empty or unparseable text, and the setters clear the field
 * when given a negative number.
 */
package siemens.DirXjdiscover.api.beans;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class JnbIntegerField extends JnbTextField {

    public JnbIntegerField() {
        this(null, 0);
    }

    public JnbIntegerField(String text) {
        this(text, 0);
    }

    public JnbIntegerField(int columns) {
        this(null, columns);
    }

    public JnbIntegerField(String text, int columns) {
        super(text, columns);
    }

    @Override
    protected TextFieldNodeBoundBeanSupport createNodeBoundBeanSupport() {
        return new IntegerFieldNodeBoundBeanSupport();
    }

    @Override
    protected Document createDefaultModel() {
        // Installs the digit-filtering document as the field's model.
        return new IntegerDocument();
    }

    public int getInt() {
        String text = getText();

        if (text.length() == 0) {
            // An empty field reads as -1, the same as an unparseable one.
            return -1;
        }

        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            // Digits that overflow an int, such as "99999999999", land here and also give -1.
            // getLong can still parse that text.
            return -1;
        }
    }

    public void setInt(int value) {
        // Any negative value clears the field, matching the -1 that the getters return.
        setText(value >= 0 ? Integer.toString(value) : null);
    }

    public long getLong() {
        String text = getText();

        if (text.length() == 0) {
            return -1;
        }

        try {
            return Long.parseLong(text);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    public void setLong(long value) {
        setText(value >= 0 ? Long.toString(value) : null);
    }

    static class IntegerDocument extends PlainDocument {
        @Override
        public void insertString(int offs, String str, AttributeSet attributes)
        throws BadLocationException {
            if (str == null) {
                return;
            }
            char[] v = str.toCharArray();
            StringBuffer buf = new StringBuffer(v.length);
            for (int i = 0; i < v.length; i++) {
                // Keeps only digit characters. For example, pasting "12a-3" inserts "123", and
                // input with no digits inserts nothing.
                if (Character.isDigit(v[i])) {
                    buf.append(v[i]);
                }
            }
            if (buf.length() > 0) {
                super.insertString(offs, buf.toString(), attributes);
            }
        }
    }

    protected class IntegerFieldNodeBoundBeanSupport extends TextFieldNodeBoundBeanSupport {
        protected IntegerFieldNodeBoundBeanSupport() {
            super();
        }
    }
}

/*
 * Maps property values to display labels through a table of two-element rows, label first and
 * value second. The text shown, the text parsed and the tag list all read that same table, and a
 * value missing from it falls back to its string or integer form.
 */
package siemens.DirXjdiscover.api.editors;

import java.beans.PropertyEditorSupport;

public abstract class EnumPropertyEditor extends PropertyEditorSupport {

    private final Object[][] string2objectMap;

    public EnumPropertyEditor(Object[][] string2objectMap) {
        this.string2objectMap = string2objectMap;
    }

    @Override
    public String getAsText() {
        final Object value = getValue();
        if (value == null) {
            return null;
        }
        // The first row whose value matches wins, so a value listed twice is shown with its
        // earlier label.
        for (Object[] objects : string2objectMap) {
            if (objects[1].equals(value)) {
                return (String) objects[0];
            }
        }
        return value.toString();
    }

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        for (Object[] objects : string2objectMap) {
            if (objects[0].equals(text)) {
                setValue(objects[1]);
                return;
            }
        }
        // Text that matches no label is parsed as an integer, so "42" becomes Integer 42 and any
        // other text is rejected.
        try {
            setValue(Integer.valueOf(text));
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException(text);
        }
    }

    @Override
    public String[] getTags() {
        final String[] tags = new String[string2objectMap.length];
        for (int i = 0; i < string2objectMap.length; i++) {
            tags[i] = (String) string2objectMap[i][0];
        }
        return tags;
    }
}

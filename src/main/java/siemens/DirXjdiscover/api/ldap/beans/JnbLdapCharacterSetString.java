package siemens.DirXjdiscover.api.ldap.beans;

import java.util.function.IntPredicate;

import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;

/**
 * Base of the string components whose LDAP syntax allows only some characters
 * (IA5String, PrintableString). Text with other characters is marked as
 * invalid format while the field is editable.
 */
abstract class JnbLdapCharacterSetString extends JnbLdapDirectoryString {

    @Override
    protected void textChanged() {
        super.textChanged();
        updateError();
    }

    /**
     * Sets the invalid format error while the field is editable and its text
     * holds a character the syntax does not allow.
     */
    private void updateError() {
        getNodeBoundBeanSupport().setError(NodeBoundBeanSupport.ERROR_INVALID_FORMAT,
            isEditable() && isEnabled() && !isValidText(getText()));
    }

    /**
     * Checks if the text consists of characters the syntax allows only.
     * @param text The text to check, may be {@code null}.
     * @return {@code true} if the text is valid.
     */
    protected abstract boolean isValidText(String text);

    /**
     * Checks if each character of the value is allowed.
     * @param value The value to check.
     * @param allowedCharacter Tells if a character is allowed.
     * @return {@code true} if value is {@code null} or has allowed characters only.
     */
    static boolean consistsOf(String value, IntPredicate allowedCharacter) {
        if (value == null)
            return true;
        for (int i = 0; i < value.length(); i++) {
            if (!allowedCharacter.test(value.charAt(i)))
                return false;
        }
        return true;
    }
}

package siemens.DirXjdiscover.api.ldap.editors;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Table cell renderer for PEM key material. The labels of the PEM blocks are
 * shown, e.g. "PEM: CERTIFICATE, PRIVATE KEY"; a value without PEM blocks is
 * shown like a binary value.
 */
public class LdapPEMRenderer extends LdapBinaryRenderer {

    private static final long serialVersionUID = -6052391658410262331L;

    private static final String BEGIN = "-----BEGIN ";
    private static final String DASHES = "-----";

    @Override
    protected String value2text(Object value) {
        String text = null;
        if (value instanceof byte[])
            text = new String((byte[]) value, StandardCharsets.US_ASCII);
        else if (value instanceof String)
            text = (String) value;

        if (text != null) {
            List<String> labels = new ArrayList<>();
            int index = text.indexOf(BEGIN);
            while (index >= 0) {
                int start = index + BEGIN.length();
                int end = text.indexOf(DASHES, start);
                if (end < 0)
                    break;
                labels.add(text.substring(start, end));
                index = text.indexOf(BEGIN, end);
            }
            if (!labels.isEmpty())
                return "PEM: " + String.join(", ", labels);
        }
        return super.value2text(value);
    }
}

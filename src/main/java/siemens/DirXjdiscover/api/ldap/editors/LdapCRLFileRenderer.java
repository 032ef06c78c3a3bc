package siemens.DirXjdiscover.api.ldap.editors;

import java.io.File;

/**
 * Table cell renderer for a CRL file name. The name of the file is shown,
 * without its folder.
 */
public class LdapCRLFileRenderer extends LdapBinaryRenderer {

    private static final long serialVersionUID = 6128790553120478816L;

    @Override
    protected String value2text(Object value) {
        if (value instanceof File)
            return ((File) value).getName();
        if (value instanceof String) {
            String name = new File((String) value).getName();
            return name.isEmpty() ? (String) value : name;
        }
        return super.value2text(value);
    }
}

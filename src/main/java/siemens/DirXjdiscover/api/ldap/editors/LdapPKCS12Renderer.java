package siemens.DirXjdiscover.api.ldap.editors;

/**
 * Table cell renderer for PKCS#12 key material. The content is protected by a
 * password, so only its size is shown, e.g. "PKCS#12 (2563 Bytes)".
 */
public class LdapPKCS12Renderer extends LdapBinaryRenderer {

    private static final long serialVersionUID = 8571262346271953090L;

    @Override
    protected String value2text(Object value) {
        if (value instanceof byte[])
            return "PKCS#12 (" + ((byte[]) value).length + " Bytes)";
        return super.value2text(value);
    }
}

// Stand-in for the maker's siemens.ldap.controls library, which can't be had; written from its callers.
package siemens.ldap.controls;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPException;
import netscape.ldap.ber.stream.BERElement;
import netscape.ldap.ber.stream.BERInteger;
import netscape.ldap.ber.stream.BEROctetString;
import netscape.ldap.ber.stream.BERSequence;

/**
 * Simple paged results control (RFC 2696), request and response. The value, kept encoded in
 * m_value, is {@code SEQUENCE { size INTEGER, cookie OCTET STRING }}.
 */
public class LDAPPagedResultsControl extends LDAPControl {

    public static final String PAGED_RESULTS = "1.2.840.113556.1.4.319";

    static {
        try {
            LDAPControl.register(PAGED_RESULTS, LDAPPagedResultsControl.class);
        }
        catch (LDAPException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private int m_size;
    private byte[] m_cookie;

    /**
     * A request for pages of the given size, without a cookie.
     */
    public LDAPPagedResultsControl(int pageSize) {
        super(PAGED_RESULTS, true, null);
        m_size = pageSize;
        m_cookie = null;
        m_value = encode();
    }

    /**
     * A control as received from the server; decodes size and cookie from the value.
     */
    public LDAPPagedResultsControl(String oid, boolean critical, byte[] value) throws IOException {
        super(oid, critical, value);
        m_size = 0;
        m_cookie = null;
        if (value != null && value.length > 0) {
            BERElement element = BERElement.getElement(null, new ByteArrayInputStream(value), new int[1]);
            if (!(element instanceof BERSequence) || ((BERSequence) element).size() < 2) {
                throw new IOException("bad paged results control value");
            }
            BERSequence seq = (BERSequence) element;
            m_size = ((BERInteger) seq.elementAt(0)).getValue();
            byte[] cookie = ((BEROctetString) seq.elementAt(1)).getValue();
            m_cookie = (cookie != null && cookie.length > 0) ? cookie : null;
        }
    }

    /** The page size (request) or the server's estimate of the result size (response). */
    public int getSize() {
        return m_size;
    }

    public void setSize(int size) {
        m_size = size;
        m_value = encode();
    }

    /** The cookie; null when there is none (an empty cookie ends the results). */
    public byte[] getContextBytes() {
        return m_cookie;
    }

    public void setContextBytes(byte[] cookie) {
        m_cookie = cookie;
        m_value = encode();
    }

    private byte[] encode() {
        BERSequence seq = new BERSequence();
        seq.addElement(new BERInteger(m_size));
        seq.addElement(new BEROctetString(m_cookie != null ? m_cookie : new byte[0]));
        return flattenBER(seq);
    }

    @Override
    public Object clone() {
        LDAPPagedResultsControl copy = new LDAPPagedResultsControl(m_size);
        copy.m_critical = m_critical;
        copy.setContextBytes(m_cookie != null ? m_cookie.clone() : null);
        return copy;
    }

    @Override
    public String toString() {
        return "{PagedResultsCtrl: isCritical=" + m_critical + ", size=" + m_size
            + ", cookie=" + (m_cookie == null ? "none" : m_cookie.length + " bytes") + "}";
    }
}

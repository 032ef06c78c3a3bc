// Stand-in for the maker's siemens.ldap.controls library, which can't be had; written from its callers.
package siemens.ldap.controls;

import netscape.ldap.LDAPControl;
import netscape.ldap.ber.stream.BEROctetString;
import netscape.ldap.ber.stream.BERSequence;

/**
 * Session tracking control (draft-wahl-ldap-session), not critical. The value, kept encoded in
 * m_value, is {@code SEQUENCE { sessionSourceIp, sessionSourceName, formatOID,
 * sessionTrackingIdentifier }}, each an OCTET STRING; a null part is encoded as "".
 */
public class LDAPSessionIdentifierControl extends LDAPControl {

    public static final String SESSION_TRACKING = "1.3.6.1.4.1.21008.108.63.1";

    private final String m_sessionSourceIp;
    private final String m_sessionSourceName;
    private final String m_formatOID;
    private final String m_sessionTrackingIdentifier;

    public LDAPSessionIdentifierControl(String sessionSourceIp, String sessionSourceName,
                                        String formatOID, String sessionTrackingIdentifier) {
        super(SESSION_TRACKING, false, null);
        m_sessionSourceIp = sessionSourceIp;
        m_sessionSourceName = sessionSourceName;
        m_formatOID = formatOID;
        m_sessionTrackingIdentifier = sessionTrackingIdentifier;
        BERSequence seq = new BERSequence();
        seq.addElement(new BEROctetString(nonNull(sessionSourceIp)));
        seq.addElement(new BEROctetString(nonNull(sessionSourceName)));
        seq.addElement(new BEROctetString(nonNull(formatOID)));
        seq.addElement(new BEROctetString(nonNull(sessionTrackingIdentifier)));
        m_value = flattenBER(seq);
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    @Override
    public Object clone() {
        LDAPSessionIdentifierControl copy = new LDAPSessionIdentifierControl(m_sessionSourceIp,
            m_sessionSourceName, m_formatOID, m_sessionTrackingIdentifier);
        copy.m_critical = m_critical;
        return copy;
    }

    @Override
    public String toString() {
        return "{SessionIdentifierCtrl: isCritical=" + m_critical + ", sessionSourceIp=" + m_sessionSourceIp
            + ", sessionSourceName=" + m_sessionSourceName + ", formatOID=" + m_formatOID
            + ", sessionTrackingIdentifier=" + m_sessionTrackingIdentifier + "}";
    }
}

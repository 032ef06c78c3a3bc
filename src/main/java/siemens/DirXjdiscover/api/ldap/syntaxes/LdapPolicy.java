/*
 * Parses and rebuilds a colon-separated policy value made of KEY=value tokens, such as
 * "USER=cn=admin:PRIO=5:SIZELIMIT=100". The string constructor splits the value and matches each
 * token's prefix against the static key table. It fills the subject fields (dn or wildcard plus
 * the role flags) and the limit, quota, contact and search-base/target fields, and keeps unmatched
 * tokens verbatim. Setters and getters let callers edit a parsed or empty policy; toString writes
 * it back in a fixed key order, while toRender, getUserClass and getUserClassValue give shorter
 * views of the subject. The role flags are one shared state: the parser and the no-argument
 * setIs... methods each switch on one role and clear the others, and every writer tests the flags
 * in the order user, group, wildcard user, then sub-user.
 */
package siemens.DirXjdiscover.api.ldap.syntaxes;

import java.util.ArrayList;
import java.util.Arrays;

public class LdapPolicy {
    
    /**
     * Token prefixes, each ending in '='. Because of the '=', no prefix is the start of another
     * (FORB_SB= cannot match "FORB_SB_SUB=x"), so the order of the parser's startsWith tests does
     * not change which branch a token takes.
     */
    private static String GROUP = "GROUP=",
                          USER = "USER=",
                          SUBUSER = "SUBUSER=",
                          WILDCARDUSER = "WCUSER=",
                          CONNLIMIT = "CONNLIMIT=",
                          PRIO = "PRIO=",
                          INHERIT = "INHERIT=",
                          SIZELIMIT = "SIZELIMIT=",
                          TIMELIMIT = "TIMELIMIT=",
                          QUOTA_MAX_OPS = "QUOTA_MAX_OPS=",
                          FORB_SB = "FORB_SB=",
                          FORB_TGT = "FORB_TGT=",
                          MIN_SB_LEVEL = "MIN_SB_LEVEL=",
                          TLS_REQUIRED = "TLS_REQUIRED=",
                          DISCLOSE_VIOLATION = "DISCLOSE_VIOLATION=",
                          QUOTA_MAX_RES_BYTES = "QUOTA_MAX_RES_BYTES=",
                          MUST_CONTACT_DSA = "MUST_CONTACT_DSA=",
                          PREF_CONTACT_DSA = "PREF_CONTACT_DSA=",
                          FORB_SB_SUB = "FORB_SB_SUB=",
                          REQUIRED_SB = "REQUIRED_SB=",
                          REQUIRED_SB_SUB = "REQUIRED_SB_SUB=",
                          FORB_TGT_SUB = "FORB_TGT_SUB=",
                          REQUIRED_TGT = "REQUIRED_TGT=",
                          REQUIRED_TGT_SUB = "REQUIRED_TGT_SUB="; 
    
    /**
     * dn holds the subject for USER, SUBUSER and GROUP tokens; wildcard holds it only for WCUSER
     * tokens. toString and toRender return null when both are null.
     */
    private String dn,
                  wildcard;
    /**
     * These stay null when the key is absent, so toString writes them only if set; prio differs,
     * see the constructor and getPrio.
     */
    private Integer connlimit,
                    sizelimit,
                    timelimit,
                    prio;
    /**
     * The parser and the no-argument setIs... methods leave exactly one of isUser, isSubUser,
     * isGroup and isWildcardUser true, with isAll and isAnonymous refining isUser; the boolean
     * setters change a single flag only. isUser starts true, so a policy whose flags were never
     * changed is written as a user.
     */
    private boolean isUser = true,
                    isWildcardUser = false,
                    isSubUser = false,
                    isAll = false,
                    isAnonymous = false,
                    isGroup = false;
    
    /**
     * Tri-state: null until an INHERIT token of 0 or 1 is seen or setIsInherit is called; toString
     * omits INHERIT while null and isInherit() reads null as false.
     */
    private Boolean isInherit;
    /**
     * Quota values are kept as raw strings and are never checked as numbers.
     */
    private String quotaMaxOps,
                   quotaMaxRes;
    
    /**
     * Multi-valued keys: each repeated token adds one entry in input order, duplicates included;
     * null means no entry, and the getters also report an empty list as null.
     */
    private ArrayList<String> forbiddenSearchBases = null,
                              forbiddenSearchBasesSub = null,
                              requiredSearchBases = null,
                              requiredSearchBasesSub = null,
                              forbiddenTargets = null,
                              forbiddenTargetsSub = null,
                              requiredTargets = null,
                              requiredTargetsSub = null;
    
    private Integer minSbLevel;
    /**
     * Null means absent; the boolean getters read null as false while toString omits the key.
     */
    private Boolean isTlsRequired;
    private Boolean isDiscloseViolation;
    
    private String mustContactDsa,
                   prefContactDsa;

    /**
     * Tokens with no known prefix, rejoined with ':' in input order and appended unchanged at the
     * end of toString, so unrecognised keys survive a parse and rewrite.
     */
    private String unknownProperties = null;
    
    /**
     * Empty policy with the user role and no subject; toString returns null until setDn,
     * setWildcard, setIsAll or setIsAnonymous supplies one.
     */
    public LdapPolicy() {
        
    }
    
    /**
     * Splits on ':', so no value can itself contain a colon; a later token of the same
     * single-valued key overwrites an earlier one. Example: "USER=cn=admin:PRIO=5:FOO=bar" gives
     * dn "cn=admin", the user role, prio 5 and unknownProperties "FOO=bar". Throws
     * IllegalArgumentException when a numeric key has a non-integer value.
     */
    public LdapPolicy(final String ldapValue) throws IllegalArgumentException {
        
        // Null or empty input leaves the default state, with prio still null.
        if(ldapValue == null || ldapValue.length() == 0)
            return;
        
        String[] vals = ldapValue.split(":");
        String val;
        for(int i=0;i<vals.length;i++) {
            val = vals[i];
            if(val.startsWith(USER)) {
                this.dn = val.substring(USER.length());
                // isAll() and isAnonymous() test the dn just set, so "USER=ALL" or
                // "USER=Anonymous" in any letter case turns on the matching flag; for any other dn
                // both flags keep their earlier values.
                if (this.isAll()) {
                    this.isAll = true;
                    this.isAnonymous = false;
                } else if (this.isAnonymous()) {
                    this.isAll = false;
                    this.isAnonymous = true;
                }
                
                // The subject token decides the role; when several subject tokens appear, the last
                // one decides.
                this.isUser = true;
                this.isSubUser = false;
                this.isGroup = false;
                this.isWildcardUser = false;
            } else if(val.startsWith(SUBUSER)) {
                this.dn = val.substring(SUBUSER.length());
                this.isAll = false;
                this.isAnonymous = false;
                this.isUser = false;
                this.isSubUser = true;
                this.isGroup = false;
                this.isWildcardUser = false;
            } else if(val.startsWith(WILDCARDUSER)) {
                // Only the wildcard is set here; dn keeps any value an earlier token gave it.
                this.wildcard = val.substring(WILDCARDUSER.length());
                this.isWildcardUser = true;
                this.isAll = false;
                this.isAnonymous = false;
                this.isUser = false;
                this.isSubUser = false;
                this.isGroup = false;
            } else if(val.startsWith(GROUP)) {
                this.dn = val.substring(GROUP.length());
                this.isAll = false;
                this.isAnonymous = false;
                this.isUser = false;
                this.isSubUser = false;
                this.isGroup = true;
                this.isWildcardUser = false;
            } else if(val.startsWith(INHERIT)) {
                String inheritStr = val.substring(INHERIT.length());
                try {
                    // Integer.valueOf accepts signed decimal; 1 and 0 set the flag, any other
                    // number is accepted but leaves the flag as it was, and a non-number or empty
                    // value throws.
                    Integer inheritInt = Integer.valueOf(inheritStr);
                    if(inheritInt == 1) {
                        this.isInherit = true;
                    } else if (inheritInt == 0) {
                        this.isInherit = false;
                    }
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("illegal INHERIT", e);
                }
            } else if(val.startsWith(CONNLIMIT)) {
                // getIntValue throws IllegalArgumentException naming the key, e.g. "illegal
                // CONNLIMIT=" for "CONNLIMIT=abc" or for a value beyond the int range.
                this.connlimit = getIntValue(val, CONNLIMIT);
            } else if(val.startsWith(SIZELIMIT)) {
                this.sizelimit = getIntValue(val, SIZELIMIT);
            } else if(val.startsWith(TIMELIMIT)) {
                this.timelimit = getIntValue(val, TIMELIMIT);
            } else if(val.startsWith(MIN_SB_LEVEL)) {
                this.minSbLevel =  getIntValue(val, MIN_SB_LEVEL);
            } else if(val.startsWith(QUOTA_MAX_OPS)) {
                // Stored without parsing; an empty value becomes the empty string, not null.
                this.quotaMaxOps = val.substring(QUOTA_MAX_OPS.length());
            } else if(val.startsWith(QUOTA_MAX_RES_BYTES)) {
                this.quotaMaxRes = val.substring(QUOTA_MAX_RES_BYTES.length());
            } else if(val.startsWith(MUST_CONTACT_DSA)) {
                mustContactDsa = val.substring(MUST_CONTACT_DSA.length());
            } else if(val.startsWith(PREF_CONTACT_DSA)) {
                prefContactDsa = val.substring(PREF_CONTACT_DSA.length());
            } else if(val.startsWith(DISCLOSE_VIOLATION)) {
                // getBooleanIntValue maps 1 to true and every other integer to false, so
                // "TLS_REQUIRED=2" reads as false and toString later writes it as 0.
                isDiscloseViolation = getBooleanIntValue(val, DISCLOSE_VIOLATION);
            } else if(val.startsWith(TLS_REQUIRED)) {
                isTlsRequired = getBooleanIntValue(val, TLS_REQUIRED);
            } else if(val.startsWith(FORB_SB)) {
                // getMVStringValue creates the list on the first token and appends on later ones,
                // returning the list, so the field is reassigned each time.
                forbiddenSearchBases = getMVStringValue(forbiddenSearchBases, val, FORB_SB);
            } else if(val.startsWith(FORB_SB_SUB)) {
                forbiddenSearchBasesSub = getMVStringValue(forbiddenSearchBasesSub, val, FORB_SB_SUB);
            } else if(val.startsWith(REQUIRED_SB)) {
                requiredSearchBases = getMVStringValue(requiredSearchBases, val, REQUIRED_SB);
            } else if(val.startsWith(REQUIRED_SB_SUB)) {
                requiredSearchBasesSub = getMVStringValue(requiredSearchBasesSub, val, REQUIRED_SB_SUB);
            } else if(val.startsWith(FORB_TGT)) {
                forbiddenTargets = getMVStringValue(forbiddenTargets, val, FORB_TGT);
            } else if(val.startsWith(FORB_TGT_SUB)) {
                forbiddenTargetsSub = getMVStringValue(forbiddenTargetsSub, val, FORB_TGT_SUB);
            } else if(val.startsWith(REQUIRED_TGT)) {
                requiredTargets = getMVStringValue(requiredTargets, val, REQUIRED_TGT);
            } else if(val.startsWith(REQUIRED_TGT_SUB)) {
                requiredTargetsSub = getMVStringValue(requiredTargetsSub, val, REQUIRED_TGT_SUB);
            } else if(val.startsWith(PRIO)) {
                String prioStr = val.substring(PRIO.length());
                try {
                    // Parsed like the other integers, but a failure is reported as "illegal PRIO"
                    // without the '='.
                    this.prio = Integer.valueOf(prioStr);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("illegal PRIO", e);
                }
            } else {
                // Unknown tokens keep their full original text, including any '=' and value.
                if(unknownProperties == null)
                    unknownProperties = val;
                else
                    unknownProperties = unknownProperties + ":" + val;
            }
            // Runs after every token, so any non-empty input ends with prio 1 unless a PRIO token
            // set it; being inside the loop, a later PRIO token still replaces the 1. toString
            // therefore writes PRIO for every parsed policy.
            if(this.prio == null)
                this.prio = 1;
        }
    }
    
    public String getDn() {
        return dn;
    }
    
    public String getWildcard() {
        return wildcard;
    }
    
    /**
     * Tests dn, not the isAll field, ignoring case; the parser uses it to set the field, while
     * toString and the other writers read the field.
     */
    public boolean isAll() {
        if("all".equalsIgnoreCase(dn))
            return true;
        return false;
    }
    
    
    /**
     * Same test as isAll() for "anonymous"; a null dn gives false.
     */
    public boolean isAnonymous() {
        if("anonymous".equalsIgnoreCase(dn))
            return true;
        return false;
    }
    
    /**
     * Null, meaning no INHERIT value was set, reads as false.
     */
    public boolean isInherit() {
        if(isInherit == null)
            return false;
        return isInherit.booleanValue();
    }
    
    public void setIsInherit(final boolean b) {
        this.isInherit = b;
    }
    
    public boolean isTlsRequired() {
        if(isTlsRequired == null)
            return false;
        return isTlsRequired.booleanValue();
    }
    
    public void setIsTlsRequired(final boolean b) {
        this.isTlsRequired = b;
    }
    
    public boolean isDiscloseViolation() {
        if(isDiscloseViolation == null)
            return false;
        return isDiscloseViolation.booleanValue();
    }
    
    public void setIsDiscloseViolation(final boolean b) {
        this.isDiscloseViolation = b; 
    }
    
    public boolean isGroup() {
        return isGroup;
    }
    
    /**
     * Changes only isGroup and leaves the other role flags, so two flags may end up true; the
     * writers then take the first in their order user, group, wildcard, sub-user.
     */
    public void setIsGroup(final boolean b) {
        isGroup = b;
    }
    
    /**
     * Makes group the only role; dn must be set separately.
     */
    public void setIsGroup() {
        this.isGroup = true;
        this.isUser = false;
        this.isAll = false;
        this.isAnonymous = false;
        this.isSubUser = false;
        this.isWildcardUser = false;
    }
    
    public boolean isUser() {
        return isUser;
    }
    
    public void setIsUser(final boolean b) {
        this.isUser = b;
    }
    
    /**
     * Makes plain user the only role and clears isAll and isAnonymous but leaves dn, so a dn of
     * "all" then prints as "USER=all" without INHERIT.
     */
    public void setIsUser() {
        this.isUser = true;
        this.isAll = false;
        this.isAnonymous = false;
        this.isSubUser = false;
        this.isGroup = false;
        this.isWildcardUser = false;
    }
    
    public boolean isSubUser() {
        return isSubUser;
    }
    
    public void setIsSubUser(final boolean b) {
        this.isSubUser = b;
    }
    
    public void setIsSubUser() {
        this.isSubUser = true;
        this.isGroup = false;
        this.isAll = false;
        this.isAnonymous = false;
        this.isUser = false;
        this.isWildcardUser = false;
    }
    
    public boolean isWildcardUser() {
        return isWildcardUser;
    }
    
    public void setIsWildcardUser(final boolean b) {
        this.isWildcardUser = b;
    }
    
    /**
     * The subject for this role comes from the wildcard field, set through setWildcard.
     */
    public void setIsWildcardUser() {
        this.isWildcardUser = true;
        this.isGroup = false;
        this.isSubUser = false;
        this.isAll = false;
        this.isAnonymous = false;
        this.isUser = false;
    }
    
    /**
     * Sets dn as well as the flags, so the printed value and the dn tested by isAll() agree.
     */
    public void setIsAll() {
        this.isAll = true;
        this.isAnonymous = false;
        this.dn = "all";
        this.isUser = true;
        this.isSubUser = false;
        this.isGroup = false;
        this.isWildcardUser = false;
    }
    
    /**
     * Like setIsAll(), sets dn to "anonymous" together with the flags.
     */
    public void setIsAnonymous() {
        this.isAll = false;
        this.isAnonymous = true;
        this.dn = "anonymous";
        this.isUser = true;
        this.isSubUser = false;
        this.isGroup = false;
        this.isWildcardUser = false;
    }
    
    public void setDn(final String dn) {
        this.dn = dn;
    }
    
    public void setWildcard(final String val) {
        this.wildcard = val;
    }
    
    public void setConnLimit(final Integer limit) {
        this.connlimit = limit;
    }
    
    public void setPrio(final Integer prio) {
        this.prio = prio;
    }
    
    public Integer getConnLimit() {
        return connlimit;
    }
    
    /**
     * Null prio reads as 1, the same default the parser applies; toString and toRender still omit
     * PRIO while the field is null.
     */
    public Integer getPrio() {
        if(this.prio == null)
            return 1;
        return prio;
    }
    
    public void setSizeLimit(final Integer limit) {
        this.sizelimit = limit;
    }
    
    public Integer getSizeLimit() {
        return sizelimit;
    }
    
    public void setTimeLimit(final Integer limit) {
        this.timelimit = limit;
    }
    
    public Integer getTimeLimit() {
        return timelimit;
    }
    
    public void setMinSbLevel(final Integer level) {
        this.minSbLevel = level;
    }
    
    public Integer getMinsSbLevel() {
        return minSbLevel;
    }
    
    public void setMaxOpsQuota(final String quota) {
        this.quotaMaxOps = quota;
    }
    
    public String getMaxOpsQuota() {
        return quotaMaxOps;
    }
    
    public void setMaxResQuota(final String quota) {
        this.quotaMaxRes = quota;
    }
    
    public String getMaxResQuota() {
        return quotaMaxRes;
    }
    
    public void setMustContactDsa(final String dsa) {
        this.mustContactDsa = dsa;
    }
    
    public String getMustContactDsa() {
        return mustContactDsa;
    }
    
    public void setPrefContactDsa(final String dsa) {
        this.prefContactDsa = dsa;
    }
    
    public String getPrefContactDsa() {
        return prefContactDsa;
    }
    
    /**
     * Null or empty input clears the key; otherwise the array is copied into a new list, so later
     * changes to the caller's array do not reach the policy.
     */
    public void setForbiddensearchBases(final String[] searchBases) {
        if(searchBases == null || searchBases.length < 1) {
            forbiddenSearchBases = null;
            return;
        }
        forbiddenSearchBases = new ArrayList<String>(Arrays.asList(searchBases));
    }
    
    /**
     * Returns a new array on each call, or null for none, so callers cannot alter the stored list
     * through it.
     */
    public String[] getForbiddensearchBases() {
        if(forbiddenSearchBases == null || forbiddenSearchBases.size() == 0)
            return null;
        String[] array = new String[forbiddenSearchBases.size()];
        return forbiddenSearchBases.toArray(array); 
    }
    
    public void setForbiddensearchBasesSub(final String[] searchBases) {
        if(searchBases == null || searchBases.length < 1) {
            forbiddenSearchBasesSub = null;
            return;
        }
        forbiddenSearchBasesSub = new ArrayList<String>(Arrays.asList(searchBases));
    }
    
    public String[] getForbiddensearchBasesSub() {
        if(forbiddenSearchBasesSub == null || forbiddenSearchBasesSub.size() == 0)
            return null;
        String[] array = new String[forbiddenSearchBasesSub.size()];
        return forbiddenSearchBasesSub.toArray(array);    
    }
    
    public void setRequiredsearchBases(final String[] searchBases) {
        if(searchBases == null || searchBases.length < 1) {
            requiredSearchBases = null;
            return;
        }
        requiredSearchBases = new ArrayList<String>(Arrays.asList(searchBases));
    }
    
    public String[] getRequiredsearchBases() {
        if(requiredSearchBases == null || requiredSearchBases.size() == 0)
            return null;
        String[] array = new String[requiredSearchBases.size()];
        return requiredSearchBases.toArray(array);  
    }
    
    public void setRequiredsearchBasesSub(final String[] searchBases) {
        if(searchBases == null || searchBases.length < 1) {
            requiredSearchBasesSub = null;
            return;
        }
        requiredSearchBasesSub = new ArrayList<String>(Arrays.asList(searchBases));
    }
    
    public String[] getRequiredsearchBasesSub() {
        if(requiredSearchBasesSub == null || requiredSearchBasesSub.size() == 0)
            return null;
        String[] array = new String[requiredSearchBasesSub.size()];
        return requiredSearchBasesSub.toArray(array);  
    }
    
    /**
     * Same contract as setForbiddensearchBases: null or empty clears the key, otherwise a copy is
     * kept.
     */
    public void setForbiddenTargets(final String[] targets) {
        if(targets == null || targets.length < 1) {
            forbiddenTargets = null;
            return;
        }
        forbiddenTargets= new ArrayList<String>(Arrays.asList(targets));
    }
    
    public String[] getForbiddenTargets() {
        if(forbiddenTargets == null || forbiddenTargets.size() == 0)
            return null;
        String[] array = new String[forbiddenTargets.size()];
        return forbiddenTargets.toArray(array);  
    }
    
    public void setForbiddenTargetsSub(final String[] targets) {
        if(targets == null || targets.length < 1) {
            forbiddenTargetsSub = null;
            return;
        }
        forbiddenTargetsSub = new ArrayList<String>(Arrays.asList(targets));
    }
    
    public String[] getForbiddenTargetsSub() {
        if(forbiddenTargetsSub == null || forbiddenTargetsSub.size() == 0)
            return null;
        String[] array = new String[forbiddenTargetsSub.size()];
        return forbiddenTargetsSub.toArray(array);  
    }
    
    public void setRequiredTargets(final String[] targets) {
        if(targets == null || targets.length < 1) {
            requiredTargets = null;
            return;
        }
        requiredTargets = new ArrayList<String>(Arrays.asList(targets));
    }
    
    public String[] getRequiredTargets() {
        if(requiredTargets == null || requiredTargets.size() == 0)
            return null;
        String[] array = new String[requiredTargets.size()];  
        return requiredTargets.toArray(array);
    }
    
    public void setRequiredTargetsSub(final String[] targets) {
        if(targets == null || targets.length < 1) {
            requiredTargetsSub = null;
            return;
        }
        requiredTargetsSub = new ArrayList<String>(Arrays.asList(targets));
    }
    
    public String[] getRequiredTargetsSub() {
        if(requiredTargetsSub == null || requiredTargetsSub.size() == 0)
            return null;
        String[] array = new String[requiredTargetsSub.size()];  
        return requiredTargetsSub.toArray(array);
    }
    
    /**
     * Raw colon-joined unknown tokens in input order, or null when every token was recognised.
     */
    public String getUnknownProperties() {
        return unknownProperties;
    }
    
    @Override
    public String toString() {
        // Without a subject there is nothing to write, so null is returned rather than an empty
        // string.
        if(dn == null && wildcard == null)
            return null;
        StringBuffer buf = new StringBuffer();
        // Roles are tested in the order user, group, wildcard user, sub-user; the final else
        // writes SUBUSER for any policy with none of the first three flags.
        if(isUser) {
            buf.append(USER);
            // INHERIT is written only for the all-users subject; for any other subject a parsed
            // INHERIT value is dropped from the output.
            if(isAll) {
                buf.append("all");
                if(isInherit != null) {
                    buf.append(":");
                    buf.append(INHERIT);
                    if(isInherit)
                        buf.append("1");
                    else
                        buf.append("0");
                }
            } else if(isAnonymous) {
                buf.append("anonymous");
            } else {
                buf.append(dn);
            }
        } else if(isGroup) {
            buf.append(GROUP);
            buf.append(dn);
        } else if(isWildcardUser) {
            buf.append(WILDCARDUSER);
            buf.append(wildcard);
        } else {
            buf.append(SUBUSER);
            buf.append(dn);
        }
        // Keys follow in a fixed order, not the input order, each as ':' plus prefix plus value.
        // Example: parsed "GROUP=cn=g:SIZELIMIT=10" rewrites as "GROUP=cn=g:PRIO=1:SIZELIMIT=10",
        // because the parser added prio 1.
        if(connlimit != null) {
            buf.append(":");
            buf.append(CONNLIMIT);
            buf.append(connlimit);
        }
        if(prio != null) {
            buf.append(":");
            buf.append(PRIO);
            buf.append(prio);
        }
        appendIntValue(buf, sizelimit, SIZELIMIT);
        appendIntValue(buf, timelimit, TIMELIMIT);
        appendIntValue(buf, minSbLevel, MIN_SB_LEVEL);
        appendStringValue(buf, quotaMaxOps, QUOTA_MAX_OPS);
        appendStringValue(buf, quotaMaxRes, QUOTA_MAX_RES_BYTES);
        appendStringValue(buf, mustContactDsa, MUST_CONTACT_DSA);
        appendStringValue(buf, prefContactDsa, PREF_CONTACT_DSA);
        appendBooleanIntValue(buf, isTlsRequired, TLS_REQUIRED);
        appendBooleanIntValue(buf, isDiscloseViolation, DISCLOSE_VIOLATION);
        
        
        // Each list entry becomes its own token with the same prefix, which the parser reads back
        // into the same list in the same order.
        if(forbiddenSearchBases != null)
            for(int i=0;i<forbiddenSearchBases.size();i++)
                appendStringValue(buf, forbiddenSearchBases.get(i), FORB_SB);
        if(forbiddenSearchBasesSub != null)
            for(int i=0;i<forbiddenSearchBasesSub.size();i++)
                appendStringValue(buf, forbiddenSearchBasesSub.get(i), FORB_SB_SUB);
        if(requiredSearchBases != null)
            for(int i=0;i<requiredSearchBases.size();i++)
                appendStringValue(buf, requiredSearchBases.get(i), REQUIRED_SB);
        if(requiredSearchBasesSub != null)
            for(int i=0;i<requiredSearchBasesSub.size();i++)
                appendStringValue(buf, requiredSearchBasesSub.get(i), REQUIRED_SB_SUB);
        if(forbiddenTargets != null)
            for(int i=0;i<forbiddenTargets.size();i++)
                appendStringValue(buf, forbiddenTargets.get(i), FORB_TGT);
        if(forbiddenTargetsSub != null)
            for(int i=0;i<forbiddenTargetsSub.size();i++)
                appendStringValue(buf, forbiddenTargetsSub.get(i), FORB_TGT_SUB);
        if(requiredTargets != null)
            for(int i=0;i<requiredTargets.size();i++)
                appendStringValue(buf, requiredTargets.get(i), REQUIRED_TGT);
        if(requiredTargetsSub != null)
            for(int i=0;i<requiredTargetsSub.size();i++)
                appendStringValue(buf, requiredTargetsSub.get(i), REQUIRED_TGT_SUB);
        
        // Unknown tokens go last, exactly as parsed.
        if(unknownProperties != null) {
            buf.append(":");
            buf.append(unknownProperties);
        }
            
        return buf.toString();
    }
    
    /**
     * Short form for display: the same subject part as toString plus PRIO, with every other key
     * left out.
     */
    public String toRender() {
        if(dn == null && wildcard == null)
            return null;
        StringBuffer buf = new StringBuffer();
        if(isUser) {
            buf.append(USER);
            if(isAll) {
                buf.append("all");
                if(isInherit != null) {
                    buf.append(":");
                    buf.append(INHERIT);
                    if(isInherit)
                        buf.append("1");
                    else
                        buf.append("0");
                }
            } else if(isAnonymous) {
                buf.append("anonymous");
            } else {
                buf.append(dn);
            }
        } else if(isGroup) {
            buf.append(GROUP);
            buf.append(dn);
        } else if(isWildcardUser) {
            buf.append(WILDCARDUSER);
            buf.append(wildcard);
        } else {
            buf.append(SUBUSER);
            buf.append(dn);
        }
        if(prio != null) {
            buf.append(":");
            buf.append(PRIO);
            buf.append(prio);
        }
        return buf.toString();
    }
    
    /**
     * Returns the role key without its '='; it is never empty, since one of the four prefixes is
     * always appended.
     */
    public String getUserClass() {
        StringBuffer buf = new StringBuffer();
        if(isUser) {
            buf.append(USER);
        } else if(isGroup) {
            buf.append(GROUP);
        } else if(isWildcardUser) {
            buf.append(WILDCARDUSER);
        } else {
            buf.append(SUBUSER);
        }
        // Drops the trailing '=' by length: "WCUSER=" has length 7, so substring(0, 6) gives
        // "WCUSER".
        final int len = buf.length() - 1;
        String ret = buf.substring(0, len);
        return ret;
    }
    
    /**
     * Returns the subject text that goes with getUserClass: "all" or "anonymous" from the flags,
     * the wildcard for WCUSER, otherwise dn. A null dn or wildcard is appended by StringBuffer as
     * the text "null".
     */
    public String getUserClassValue() {
        StringBuffer buf = new StringBuffer();
        if(isUser) {
            if(isAll) {
                buf.append("all");
            } else if(isAnonymous) {
                buf.append("anonymous");
            } else {
                buf.append(dn);
            }
        } else if(isGroup) {
            buf.append(dn);
        } else if(isWildcardUser) {
            buf.append(wildcard);
        } else {
            buf.append(dn);
        }
        return buf.toString();
    }
    
    /**
     * Strips the prefix and adds the rest; a null list gives a new one-element list, otherwise the
     * given list is changed in place and returned.
     */
    private ArrayList<String> getMVStringValue(final ArrayList<String> list, final String val, final String prefix) {
        final String valStr = val.substring(prefix.length());
        if(list == null) {
            ArrayList<String> arr = new ArrayList<String>(1);
            arr.add(valStr);
            return arr;
        }
        list.add(valStr);
        return list;
    }
    
    /**
     * Null means absent, so nothing is written; otherwise ':' plus prefix plus value, the token
     * form the parser reads back.
     */
    private void appendIntValue(final StringBuffer buf, final Integer val, final String prefix) {
        if(val != null) {
            buf.append(":");
            buf.append(prefix);
            buf.append(val);
        }
    }
    
    private void appendStringValue(final StringBuffer buf, final String val, final String prefix) {
        if(val != null) {
            buf.append(":");
            buf.append(prefix);
            buf.append(val);
        }
    }
    
    /**
     * Writes 1 for true and 0 for false, the inverse of getBooleanIntValue for those two values.
     */
    private void appendBooleanIntValue(final StringBuffer buf, final Boolean val, final String prefix) {
        if(val != null) {
            buf.append(":");
            buf.append(prefix);
            if(val)
                buf.append("1");
            else
                buf.append("0");
        }
    }
    
    /**
     * Integer.parseInt rejects empty text, spaces and values outside the int range; each becomes
     * IllegalArgumentException with message "illegal " plus the prefix, keeping the cause.
     */
    private Integer getIntValue(final String val, final String pattern) {
        final String limitStr = val.substring(pattern.length());
        int limit;
        try {
            limit = Integer.parseInt(limitStr);
            return limit;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("illegal " + pattern, e);
        }
    }
    
    /**
     * 1 gives true; 0 and every other integer give false; non-integers throw as in getIntValue.
     */
    private boolean getBooleanIntValue(final String val, final String pattern) {
        final String intStr = val.substring(pattern.length());
        try {
            int intVal = Integer.parseInt(intStr);
            if(intVal == 1)
                return true;
            else if (intVal == 0)
                return false;
            else
                return false;
        }
            
        catch (NumberFormatException e) {
            throw new IllegalArgumentException("illegal " + pattern, e);
        }
    }
    
}

/*
 * Merges the filter attributes of several object classes into one list, keeping only the first
 * attribute seen for each name, in input order. The first kept attribute whose name equals "cn" in
 * any case becomes the default attribute. The merged class has the fixed name "_any", a display
 * name that LdapUtil derives for "*", and no object class filter of its own.
 */
package siemens.DirXjdiscover.api.ldap.filter;

import java.util.ArrayList;
import java.util.HashSet;

import siemens.DirXjdiscover.api.ldap.LdapUtil;

/**
 * Object Class which combines the filter attributes of several object classes.
 ***/


public class LdapAnyFilterObjectClass
    implements LdapFilterObjectClass
{
    private LdapFilterAttribute[] filterAttributes;
    private LdapFilterAttribute defaultFilterAttribute;

    public LdapAnyFilterObjectClass(LdapFilterObjectClass[] objectClasses)
    {
        // With null input both fields stay null, so getFilterAttributes and
        // getDefaultFilterAttribute return null rather than an empty array.
        if (objectClasses == null) {
            return;
        }

        ArrayList arr = new ArrayList();
        // Holds the names already taken; as a HashSet of strings it compares names
        // case-sensitively, so "cn" and "CN" are both kept, while the "cn" default check ignores
        // case.
        HashSet set = new HashSet();

        // Input order decides which duplicate wins: classes A{cn, sn} and B{cn, mail} yield [A's
        // cn, sn, mail], with A's cn as the default.
        for (int i=0; i < objectClasses.length; i++) {
            LdapFilterAttribute[] attrs = objectClasses[i].getFilterAttributes();

            // An object class with no attributes contributes nothing and is skipped.
            if (attrs != null) {
                for (int j=0; j < attrs.length; j++) {
                    LdapFilterAttribute attr = attrs[j];
                    String name = attr.getName();

                    if (! set.contains(name)) {
                        set.add(name);
                        arr.add(attr);

                        // The null check keeps the first match, so a later "CN" cannot replace an
                        // earlier "cn".
                        if (defaultFilterAttribute == null &&
                            name.equalsIgnoreCase("cn"))
                        {
                            defaultFilterAttribute = attr;
                        }
                    }
                }
            }
        }

        // Sizing the target array exactly lets toArray fill it and return it typed as
        // LdapFilterAttribute[].
        filterAttributes = (LdapFilterAttribute[])arr.toArray(
            new LdapFilterAttribute[arr.size()]);
    }

    // --------------------------------------------------------------------
    // Interface LdapFilterObjectClass
    public String getName()
    {
        return "_any";
    }

    public String getDisplayName()
    {
        return LdapUtil.getObjectClassDisplayName("*");
    }

    public LdapFilterAttribute[] getFilterAttributes()
    {
        return filterAttributes;
    }

    public LdapFilterAttribute getDefaultFilterAttribute()
    {
        return defaultFilterAttribute;
    }

    public String getLdapFilter()
    {
        // Returns null: the merged class contributes no object class filter of its own.
        return null;
    }
}
// LdapAnyFilterObjectClass

package siemens.DirXjdiscover.api.ldap.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * A class which converts values into strings based on resource bundles.
 */
public class BundleValueConverter {
    /**
     * Either bundle stays null when its name was null or it could not be loaded; every lookup and
     * listing skips a null bundle.
     */
    private ResourceBundle configBundle;
    private ResourceBundle builtInBundle;

    /**
     * Creates a new instance.
     * 
     * @param configBundleName
     *            the name of a resource bundle containing localized names of attributes
     * @param builtInBundleName
     *            the name of a resource containing statically built in names
     */
    public BundleValueConverter(String configBundleName, String builtInBundleName) {
        // A missing bundle is not an error: the converter then uses only the other bundle, or
        // returns raw values if both are missing.
        if (configBundleName != null) {
            try {
                configBundle = BundleUtil.getBundle(configBundleName);
            }
            catch (MissingResourceException ex) {
                // ignore
                configBundle = null;
            }
        }
        if (builtInBundleName != null) {
            try {
                builtInBundle = BundleUtil.getBundle(builtInBundleName);
            }
            catch (MissingResourceException ex) {
                // ignore
                builtInBundle = null;
            }
        }
    }

    /**
     * Converts the given value object into a string based on this instance's resource bundles.
     * 
     * @param value
     *            the value object (typically read from a directory)
     * @param tip
     *            <p>
     *            if <b>true</b> the localized string will be returned followed by the original value (within parenthesis); if <b>false</b> only the localized string will be returned.
     *            </p>
     *            <p>
     *            The first variant should be used for tooltips.
     *            </p>
     * @return the string
     */
    public String value2string(Object value, boolean tip) {
        if (value == null) {
            return null;
        }

        String displayName = null;
        String svalue = value.toString();
        // Lookup order is config bundle, then built-in bundle, then the raw string, so a config
        // entry overrides a built-in one for the same key.
        if (configBundle != null) {
            displayName = BundleUtil.getString(configBundle, svalue);
        }
        if (displayName == null && builtInBundle != null) {
            displayName = BundleUtil.getString(builtInBundle, svalue);
        }
        if (displayName == null) {
            displayName = svalue;
        }

        // Example: with an entry "cn" mapped to "Common Name", the tooltip form is "Common Name
        // (cn)"; with no entry it is "cn (cn)".
        if (tip) {
            return displayName + " (" + svalue + ")";
        }
        return displayName;
    }

    /**
     * Return an array containing the attribute names and display names as defined in the property files.
     * 
     * @return the attribute names and display names, separated by the vertical bar '|'
     */
    public String[] getNameAndValues() {
        ArrayList<String> nameAndValues = new ArrayList<>();
        // Shared across both bundles, so a key already taken from the config bundle is not listed
        // again with its built-in text.
        HashSet<String> keysSet = new HashSet<>();
        if (configBundle != null) {
            appendNameAndValues(configBundle, nameAndValues, keysSet);
        }
        if (builtInBundle != null) {
            appendNameAndValues(builtInBundle, nameAndValues, keysSet);
        }
        String[] result = nameAndValues.toArray(new String[nameAndValues.size()]);
        // Sorts case-insensitively by the text after the first '|'. An entry without '|' gets
        // indexOf -1, so the whole string is compared.
        Arrays.sort(result, new Comparator<String>() {
            public int compare(String s1, String s2) {
                String displayName1 = s1.substring(s1.indexOf('|') + 1);
                String displayName2 = s2.substring(s2.indexOf('|') + 1);
                return displayName1.compareToIgnoreCase(displayName2);
            }
        });
        return result;
    }

    private void appendNameAndValues(ResourceBundle bundle, ArrayList<String> nameAndValues, HashSet<String> keysSet) {
        Enumeration<String> e = bundle.getKeys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            if (keysSet.contains(key)) {
                continue;
            }
            keysSet.add(key);
            String displayName = bundle.getString(key);
            // An entry is "key|displayName", or just "key" when the display name is empty.
            nameAndValues.add(displayName != null && displayName.length() > 0 ? key + '|' + displayName : key);
        }
    }
}

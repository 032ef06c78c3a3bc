/*
 * Typed key-value access to string, int and boolean values with defaults, plus removal, key
 * enumeration and saving, as implemented by Settings.
 */
package siemens.DirXjdiscover.api.settings;

import java.util.Enumeration;

public interface VariableProvider {

    String getString(String key);

    String getString(String key, String defaultValue);

    void setString(String key, String value);

    int getInt(String key);

    int getInt(String key, int defaultValue);

    void setInt(String key, int value);

    boolean getBoolean(String key, boolean defaultValue);

    void setBoolean(String key, boolean value);

    void remove(String key);

    Enumeration<?> propertyNames();

    void save();
}

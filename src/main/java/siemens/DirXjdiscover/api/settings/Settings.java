package siemens.DirXjdiscover.api.settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyEditor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import siemens.DirXjdiscover.api.util.ErrorLogger;

import solutions.dirx.common.ui.color.DefaultColor;

/**
 * Wrapper for java.util.Properties with additional support for several data
 * types.
 *
 */
public class Settings implements VariableProvider {

    // suffix of the key holding the length of an array.
    private static final String ARRAY_COUNT = "Count";

  // Helper to save properties in alphabetical order.
  @SuppressWarnings("serial")
  private static class SortedProperties  extends java.util.Properties {
      /**
       * Keys are sorted case-insensitively, so every key must be a String; any other key type
       * makes the comparator throw a ClassCastException. The list is a copy, so later changes do
       * not affect an enumeration already handed out.
       */
      @Override
      public synchronized Enumeration<Object> keys() {
          java.util.ArrayList keys = Collections.list(super.keys());
          keys.sort(String.CASE_INSENSITIVE_ORDER);
          return Collections.enumeration(keys);
      }

      @Override
      public synchronized java.util.Set<java.util.Map.Entry<Object, Object>> entrySet() {
          java.util.List<java.util.Map.Entry<Object, Object>> entries = new ArrayList<>(super.entrySet());
          entries.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare((String) a.getKey(), (String) b.getKey()));
          return new java.util.LinkedHashSet<>(entries);
      }
  }

    private final SortedProperties properties;

    /**
     * Modification has occurred and should be written.
     */
    private boolean modified = false;

    /**
     * Null when there is no file association. In that case flush() does nothing and save() throws.
     */
    private final Path filename;

    /**
     * Maps names to colors for both reading and writing. setColor writes the first entry whose
     * color matches, and getColor matches the names ignoring case, so keep names unique.
     */
    private static final Object[][] predefColors = {
            {"white", DefaultColor.WHITE},
            {"lightGray", DefaultColor.LIGHT_GRAY},
            {"gray", DefaultColor.GRAY},
            {"darkGray", DefaultColor.DARK_GRAY},
            {"black", DefaultColor.BLACK},
            {"red", DefaultColor.RED},
            {"pink", DefaultColor.PINK},
            {"orange", DefaultColor.ORANGE},
            {"yellow", DefaultColor.YELLOW},
            {"green", DefaultColor.GREEN},
            {"magenta", DefaultColor.MAGENTA},
            {"cyan", DefaultColor.CYAN},
            {"blue", DefaultColor.BLUE}};

    /**
     * Creates a new Settings without file association.
     */
    public Settings() {
        this.properties = new SortedProperties();
        this.filename = null;
    }

    /**
     * Creates a new Settings Object with the loaded settings from <var>file</var>.
     */
    public Settings(final String file) {

      // Path.of throws InvalidPathException for a string that is not a valid path.
      this(Path.of(file));
    }

    public Settings(final Path path) {
        this.properties = new SortedProperties();
        this.filename = path;
        // A missing file silently gives empty settings. After any other read error, whatever
        // Properties.load had read before the failure stays in place.
        try (InputStream is = Files.newInputStream(path)){
            load(is);
         }
        catch (final FileNotFoundException | NoSuchFileException ex) {
        }
        catch (final IOException ex) {
            ErrorLogger.warning("Reading settings from \"" + filename + "\" failed.", ex);
        }
    }

    public void flush() {
        if (filename == null) {
            return;
        }
        save();
    }

    /**
     * Adds to the existing entries instead of replacing them, and leaves the modified flag
     * untouched.
     */
    public void load(final InputStream inStream) throws IOException {
        properties.load(inStream);
    }

    public void load(final String str) {
        ByteArrayInputStream is = new ByteArrayInputStream(str.getBytes());
        properties.clear();
        try {
            properties.load(is);
        } catch (IOException ex) {
        }
    }

    public void store(final OutputStream out, final String header) throws IOException {
        properties.store(out, header);
    }

    /**
     * Returns the text Properties.store produces, including its timestamp comment line. Returns
     * null on an IOException.
     */
    public String store() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            properties.store(os, null);
            return os.toString();
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Unwritten changes exist.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Gets the String value with the name <var>key</var>.
     */
    @Override
    public String getString(final String key) {
        return properties.getProperty(key);
    }

    /**
     * Gets the String value with the name <var>key</var>
     * or <var>defaultValue</var> if no value is found.
     */
    @Override
    public String getString(final String key, final String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Sets the String value <var>value</var> to the name <var>key</var>.
     */
    @Override
    public void setString(final String key, final String value) {
        if (value != null) {
            properties.setProperty(key, value);
        } else {
            // removing is the closest we can get to "nullifying" the property
            properties.remove(key);
        }
        modified = true;
    }

    /**
     * Gets the integer value with the name <var>key</var> or -1 if no value is found.
     */
    @Override
    public int getInt(final String key) {
        // -1 is also a valid stored value, so use the two-argument form when that matters.
        return getInt(key, -1);
    }

    /**
     * Gets the integer value with the name <var>key</var>
     * or <var>defaultValue</var> if no value is found.
     */
    @Override
    public int getInt(final String key, final int defaultValue) {
        String s = properties.getProperty(key);
        if (s == null) {
            return defaultValue;
        }
        try {
            // Text that is not a decimal int, or lies outside the int range, yields the default.
            return Integer.parseInt(s);
        } catch (final NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * Sets the integer value <var>value</var> to the name <var>key</var>.
     */
    @Override
    public void setInt(final String key, final int value) {
        properties.setProperty(key, String.valueOf(value));
        modified = true;
    }

    /**
     * Gets the boolean value with the name <var>key</var>
     * or <var>defaultValue</var> if no value is found.
     */
    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
        String s = properties.getProperty(key);
        if (s == null) {
            return defaultValue;
        }
        // Any text other than "true" (ignoring case) gives false, not the default. The default
        // applies only when the key is absent.
        return Boolean.parseBoolean(s);
    }

    /**
     * Sets the boolean value <var>value</var> to the name <var>key</var>.
     */
    @Override
    public void setBoolean(final String key, final boolean value) {
        properties.setProperty(key, String.valueOf(value));
        modified = true;
    }

    /**
     * Removes the key <var>key</var> and its value.
     */
    @Override
    public void remove(final String key) {
        // Marks the settings modified even when the key was absent.
        properties.remove(key);
        modified = true;
    }

    /**
     * Property names
     */
    @Override
    public Enumeration<?> propertyNames() {
        return properties.propertyNames();
    }

    /**
     * Saves the settings, if modified, to the previously supplied path.
     */
    @Override
    public synchronized void save() {
        // null means don't support save().
        if (filename == null) {
            throw new IllegalStateException("file name is null.");
        }
        if (!isModified()) {
            return;
        }

        try {
            // ensure containing directory exists
            Path parent = filename.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // then create the file if it does not exist yet.
            if (!Files.exists(filename)) {
            	Files.createFile(filename);
            }
            
            try(OutputStream os = Files.newOutputStream(filename)){
                properties.store(os, String.valueOf(filename));
            }
            
            // Cleared only after the store succeeded. After a failure the flag stays set, so a
            // later save tries again. Failures are only logged and never reach the caller.
            modified = false;
        } catch (final Exception ex) {
            ErrorLogger.warning("Saving settings to \"" + filename + "\" failed.", ex);
        }
    }

    /**
     * Sets the String value <var>value</var> to the name <var>key</var>
     * only if it is different from <var>defaultValue</var>, i.e. the value
     * can be omitted.
     *
     * @param value may be <code>null</code> if the value should be removed.
     */
    public void setString(final String key, final String value, final String defaultValue) {
        // A value equal to the default is removed instead of being stored. The modified flag is
        // set even when nothing changed.
        if (value == null || value.equals(defaultValue)) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        modified = true;
    }

    /**
     * Sets the integer value <var>value</var> to the name <var>key</var>
     * only if it is different from <var>defaultValue</var>, i.e. the value
     * can be omitted.
     */
    public void setInt(final String key, final int value, final int defaultValue) {
        if (value == defaultValue) {
            properties.remove(key);
        } else {
            properties.setProperty(key, String.valueOf(value));
        }
        modified = true;
    }

    public double getDouble(final String key, final double defaultValue) {
        final String s = properties.getProperty(key);

        if (s == null) {
            return defaultValue;
        }

        try {
            // Also accepts "NaN" and "Infinity", which setDouble writes for those values.
            return Double.parseDouble(s);
        }
        catch (final NumberFormatException ex) {

            return defaultValue;
        }
        }

    public void setDouble(final String key, final double value) {
        properties.setProperty(key, String.valueOf(value));
        modified = true;
        }

    /**
     * Gets the boolean value with the name <var>key</var>.
     */
    public boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }

    /**
     * Sets the boolean value <var>value</var> to the name <var>key</var>
     * only if it is different from <var>defaultValue</var>, i.e. the value
     * can be omitted.
     */
    public void setBoolean(final String key, final boolean value, final boolean defaultValue) {
        if (value == defaultValue) {
            properties.remove(key);
        } else {
            properties.setProperty(key, String.valueOf(value));
        }
        modified = true;
    }

    ///////////////// Point //////////////////

    /**
     * Gets the point value with the name <var>key</var>.
     */
    public Point getPoint(final String key) {

        return getPoint(key, null);
    }

    /**
     * Gets the point value with the name <var>key</var>
     * or <var>defaultValue</var> if no value is found.
     */
    public Point getPoint(final String key, final Point defaultValue) {
        String s = getString(key);
        if (s == null) {
            return defaultValue;
            }
        // The value must start with "x, y" as setPoint writes it, e.g. "10, 20" gives Point(10,
        // 20). Anything else gives the default. The parsed numbers are longs, and intValue
        // truncates values outside the int range.
        MessageFormat mf = new MessageFormat("{0,number,integer}, {1,number,integer}");
        try {
            Object[] objs = mf.parse(s);
            int x = ((Number) objs[0]).intValue();
            int y = ((Number) objs[1]).intValue();

            return new Point(x, y);
            } catch (final ParseException ex) {
            return defaultValue;
            }
        }

     /**
      * A null point removes the key.
      */
     public void setPoint(final String key, final Point dim) {
        if (dim != null) {
            String s = dim.x + ", " + dim.y;
            properties.setProperty(key, s);
        } else {
            properties.remove(key);
        }
        modified = true;
    }

    ///////////////// Dimension //////////////////

    /**
     * Gets the dimension value with the name <var>key</var>.
     */
    public Dimension getDimension(final String key) {
        return getDimension(key, null);
    }

    /**
     * Gets the dimension value with the name <var>key</var>
     * or <var>defaultValue</var> if no value is found.
     */
    public Dimension getDimension(final String key, final Dimension defaultValue) {
        String s = getString(key);
        if (s == null) {
            return defaultValue;
        }
        MessageFormat mf = new MessageFormat("{0,number,integer}, {1,number,integer}");
        try {
            Object[] objects = mf.parse(s);
            int width = ((Number) objects[0]).intValue();
            int height = ((Number) objects[1]).intValue();

            return new Dimension(width, height);
        } catch (final ParseException ex) {
            return defaultValue;
        }
    }

    /**
     * Sets the dimension value <var>dim</var> to the name <var>key</var>.
     *
     * @param dim may be <code>null</code> if the value should be removed.
     */
    public void setDimension(final String key, final Dimension dim) {
        if (dim != null) {
            String s = dim.width + ", " + dim.height;
            properties.setProperty(key, s);
        } else {
            properties.remove(key);
        }
        modified = true;
    }

    ///////////////// Rectangle //////////////////

    /**
     * Gets the rectangle value with the name <var>key</var>.
     */
    public Rectangle getRectangle(final String key) {
        return getRectangle(key, null);
    }

    /**
     * Gets the rectangle value with the name <var>key</var>
     * or <var>defaultValue</var> if no value is found.
     */
    public Rectangle getRectangle(final String key, final Rectangle defaultValue) {
        String s = getString(key);
        if (s == null) {
            return defaultValue;
        }
        // Expects "x, y, width, height" as setRectangle writes it, e.g. "10, 20, 300, 200".
        MessageFormat mf = new MessageFormat("{0,number,integer}, {1,number,integer}, {2,number,integer}, {3,number,integer}");
        try {
            Object[] objs = mf.parse(s);
            int x = ((Number) objs[0]).intValue();
            int y = ((Number) objs[1]).intValue();
            int width = ((Number) objs[2]).intValue();
            int height = ((Number) objs[3]).intValue();

            return new Rectangle(x, y, width, height);
        } catch (final ParseException ex) {
            return defaultValue;
        }
    }

    /**
     * Sets the rectangle value <var>rect</var> to the name <var>key</var>.
     *
     * @param rect may be <code>null</code> if the value should be removed.
     */
    public void setRectangle(final String key, final Rectangle rect) {
        if (rect != null) {
            String s = rect.x + ", " + rect.y + ", " + rect.width + ", " + rect.height;
            properties.setProperty(key, s);
        } else {
            properties.remove(key);
        }
        modified = true;
    }

    ///////////////////// Color //////////////////////

    /**
     * Gets the color value with the name <var>key</var>.
     */
    public Color getColor(final String key) {
        return getColor(key, null);
    }

    /**
     * Gets the color value with the name <var>key</var>
     * or <var>defaultValue</var> if no value is found.
     */
    public Color getColor(final String key, final Color defaultValue) {
        final String s = getString(key);
        // An empty value counts as absent.
        if ((s == null) || (s.length() == 0))  {
            return defaultValue;
        }
        if (s.charAt(0) == '#') {
            try {
                // Only "#RRGGBB" is expected. new Color(int) ignores bits above 24, so the result
                // is always opaque. A value above 7FFFFFFF, such as "#80FF0000", fails to parse
                // and yields the default.
                int rgb = Integer.parseInt(s.substring(1), 16);
                return new Color(rgb);
            } catch (final NumberFormatException ex) {
                return defaultValue;
            }
        }

        for (final Object[] predefineColor : predefColors) {
            if (s.equalsIgnoreCase((String) predefineColor[0])) {
                // Returns the shared constant from the table, not a new instance.
                return (Color) predefineColor[1];
            }
        }

        return defaultValue;
    }

    /**
     * Sets the color value <var>color</var> to the name <var>key</var>.
     *
     * @param color may be null if the value should be removed.
     */
    public void setColor(final String key, final Color color) {
        if (color != null) {
            String s = null;
            for (final Object[] predefineColor : predefColors) {
                // Color.equals compares the full ARGB value, so a translucent color never matches
                // a name and falls through to the hex form.
                if (color.equals(predefineColor[1])) {
                    s = (String) predefineColor[0];
                    break;
                }
            }
            if (s == null) {
                // Setting bit 24 forces exactly seven hex digits, and dropping the first keeps six
                // with leading zeros. For example, RGB 0x0000FF gives "10000ff", which is written
                // as "#0000ff". Alpha is dropped.
                s = "#" + Integer.toHexString((color.getRGB() & 0x00FFFFFF) | 0x01000000).substring(1);
            }
            properties.setProperty(key, s);
        } else {
            properties.remove(key);
        }
        modified = true;
    }

    /**
     * Sets the color value <var>color</var> to the name <var>key</var>
     * only if it is different from <var>defaultValue</var>, i.e. the value
     * can be omitted.
     *
     * @param color may be <code>null</code> if the value should be removed.
     */
    public void setColor(final String key, final Color color, final Color defaultValue) {
        // Goes through remove and setColor, which both mark the settings modified.
        if ((color == null) || color.equals(defaultValue)) {
            remove(key);
        } else {
            setColor(key, color);
        }
    }

    ////////////////// various classes ///////////////

    /**
     * @param propertyEditorClass PropertyEditor that does the parsing and generating of the string.
     * The PropertyEditor class must have a default constructor and must implement setValue(Object), setAsText(String)
     * and getValue().
     * @return the value from <var>propertyEditorClass</var> or null if the string cannot be parsed.
     */
    public Object getObject(final String key, final Class<?> propertyEditorClass) {
        String value = getString(key);
        try {
            // Creates a new editor on every call. Any failure returns null: a missing constructor,
            // a class that is not a PropertyEditor, or text the editor rejects. A missing key
            // passes null to setAsText.
            PropertyEditor pe = (PropertyEditor) propertyEditorClass.getDeclaredConstructor().newInstance();
            pe.setAsText(value);
            return pe.getValue();
        } catch (final Exception ex) {
            return null;
        }
    }

    /**
     * @param propertyEditorClass a PropertyEditor that does the parsing and generating of the string.
     * The PropertyEditor class must have a default constructor and must implement setValue(Object), setAsText(String)
     * and getValue().
     * @param value the value to be set.
     */
    public void setObject(final String key, final Class<?> propertyEditorClass, final Object value) {
        try {
            // Any failure is swallowed and leaves the stored value unchanged. A null from
            // getAsText removes the key through setString.
            PropertyEditor pe = (PropertyEditor) propertyEditorClass.getDeclaredConstructor().newInstance();
            pe.setValue(value);
            String text = pe.getAsText();
            setString(key, text);
        } catch (final Exception ex) {
        }
    }

    /**
     * @param key Gets the value as enum.
     * @param propertyEditorClass PropertyEditor whose values are numbers.
     */
    public int getEnum(final String key, final Class<?> propertyEditorClass) {
        return getEnum(key, propertyEditorClass, -1);
    }

    /**
     * @param key Gets the value as enum.
     * @param propertyEditorClass PropertyEditor whose values are numbers.
     */
    public int getEnum(final String key, final Class<?> propertyEditorClass, final int defaultValue) {
        Object value = getObject(key, propertyEditorClass);

        // Any result that is not a Number, including null, gives the default.
        return value instanceof Number number ? number.intValue() : defaultValue;
    }

    /**
     * @param key Sets the value as enum.
     * @param propertyEditorClass PropertyEditor whose values are numbers.
     */
    public void setEnum(final String key, final Class<?> propertyEditorClass, final int value) {

        setObject(key, propertyEditorClass, value);
    }

    /**
     * @param key Sets the value as enum.
     * @param propertyEditorClass PropertyEditor whose values are numbers.
     */
    public void setEnum(final String key, final Class<?> propertyEditorClass, final int value, final int defaultValue) {

        if (value != defaultValue) {

            setEnum(key, propertyEditorClass, value);
            } else {

            remove(key);
            }
        }

    //////////////// String array //////////////////

    /**
     * Gets a number of String properties with the root <var>key</var>.
     * <br>For example, if called with the root "Names", the values
     * "Names.1" to "Names.n" are returned, where n is the value of "Names.Count".
     * <br>Elements not found in the property list are skipped.
     */
  public synchronized String[] getStringArray(final String key) {
        return getStringArrayImpl(key, false);
    }

    /**
     * Gets a number of String properties with the root <var>key</var>.
     * <br>For example, if called with the root "Names", the values
     * "Names.1" to "Names.n" are returned, where n is the value of "Names.Count".
     * <br>Elements not found in the property list will be <code>null</code>.
     * This way the index is preserved.
     *
     */
    public synchronized String[] getStringArrayWithNull(final String key) {
        return getStringArrayImpl(key, true);
    }

    /**
     * An array is stored as key.1 .. key.n plus key.Count, with 1-based indexes. A missing,
     * invalid or non-positive Count returns null, not an empty array. For example, with Count=3
     * and only .1="a" and .3="c" present, the result is ["a", "c"], or ["a", null, "c"] with
     * withNull.
     */
    private synchronized String[] getStringArrayImpl(final String key, final boolean withNull) {
        String arrayKey = key + ".";
        String arrayCountKey = arrayKey + ARRAY_COUNT;
        int count = getInt(arrayCountKey);
        if (count <= 0) {
            return null;
        }
        String[] values = new String[count];
        count = 0;
        for (int i = 0; i < values.length; i++) {
            String value = getString(arrayKey + (i + 1));
            if (value != null || withNull) {
                values[count++] = value;
            }
        }
        // Only reachable without withNull when every element is missing; with withNull, count
        // equals the array length here.
        if (count == 0) {
            return null;
        }
        if (count != values.length && !withNull) {
            String[] values2 = new String[count];
            System.arraycopy(values, 0, values2, 0, count);
            values = values2;
        }

        return values;
    }

    /**
     * Sets a number of String properties with the root <var>key</var>.
     */
  public synchronized void setStringArray(final String key, final String[] values) {
        // The old Count is read first so that elements beyond the new length can be removed. A
        // null element removes that single key through setString, which leaves a gap. Keys beyond
        // the old Count are never touched.
        String arrayKey = key + ".";
        String arrayCountKey = arrayKey + ARRAY_COUNT;
        int count = getInt(arrayCountKey);
        if (values == null || values.length == 0) {
            remove(arrayCountKey);
            for (int i = 1; i <= count; i++) {
                remove(arrayKey + i);
            }
        } else {
            for (int i = 1; i <= values.length; i++) {
                setString(arrayKey + i, values[i - 1]);
            }
            for (int i = values.length + 1; i <= count; i++) {
                remove(arrayKey + i);
                }
            setInt(arrayCountKey, values.length);
            }
        modified = true;
        }

    /**
     * Prints the properties to <var>out</var>.
     */
  public void list(final PrintStream out) {
      // Properties.list shortens long values, so use store() for the full text.
      properties.list(out);
  }

    /**
     * Prints the properties to <var>out</var>.
     */
  public void list(final PrintWriter out) {
      properties.list(out);
  }


}

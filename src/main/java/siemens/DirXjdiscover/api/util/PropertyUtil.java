package siemens.DirXjdiscover.api.util;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class for reading and writing properties
 */
public class PropertyUtil {

	/** zero length Object array */
	static Object[] argsNone = {};

	/*=============================================================================
	 *
	 * Methods
	 *
	 *=============================================================================*/

	/**
	 * Get a property value.
	 * @param obj the object
	 * @param pd the property descriptor
	 * @param propertyName the property name
	 * @return the property value
	 */
	public static Object getProperty(Object obj, PropertyDescriptor pd, String propertyName)
		throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Method mGetter = pd.getReadMethod();
		if (mGetter == null) {
			throw new IllegalAccessException("Cannot read from WriteOnly property \"" + propertyName + "\"");
		}
		return mGetter.invoke(obj, argsNone);
	}


	/**
	 * Set a Property value.
	 * @param obj the object
	 * @param pd the property descriptor
	 * @param propertyName the property name
	 * @param propertyValue the property value
	 */
	public static void setProperty(Object obj, PropertyDescriptor pd, String propertyName, Object propertyValue)
		throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Method mSetter = pd.getWriteMethod();
		if (mSetter == null) {
			throw new IllegalAccessException("Cannot write to ReadOnly property \"" + propertyName + "\"");
		}

		mSetter.invoke(obj, propertyValue);
	}

	/**
	 * Get a valid argument for a setter method from a string
	 */
	public static Object getSetterArg(PropertyDescriptor pd, String value)
		throws IllegalArgumentException {

		Class pec = pd.getPropertyEditorClass();
		if (pec != null) {
			// Class of the PropertyEditor is specified. Use Class to instance a PropertyEditor object and use its setAsText to
			// conver string into value of correct type. return this value.
			try {
				// Any failure of the editor is printed, and the value is then converted by
				// property type instead.
				PropertyEditor pe = (PropertyEditor) pec.newInstance();
				pe.setAsText(value);
				return pe.getValue();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// No PropertyEditor class for this PropertyDescriptor, or it could not be used.
		// Determine the type of the property and return the class. Todo: If type is an Array then return String[] not just String
		Class type = pd.getPropertyType();
		return getSetterArg(type, value);
	}

	/**
	 * Get a valid argument for a setter method from a string
	 */
	public static Object getSetterArg(Class type, String value)
		throws IllegalArgumentException {
		if (type == null) {
			throw new IllegalArgumentException("type == null");
		}
		if (type.isPrimitive()) {
			return getPrimitiveSetterArg(type, value);
		}
		// Todo: check to see if there is an array here. If so, then use string2array as below. If it is an array other than a String array,
		// then use Java reflection to create an array object of that type and return that.
		if (type == java.lang.String.class) {
			return value;
		}
		if (type == java.lang.String[].class) {
			// String[] values are split on single spaces.
			return Utilities.string2array(value, " ");
		}
		// Any other type needs a public constructor that takes one String, such as Integer or
		// File. If that fails, null or "" yields null; anything else ends in
		// IllegalArgumentException.
		try {
			Constructor c = type.getConstructor(new Class[]{String.class});
			return c.newInstance(new Object[]{value});
		} catch (Exception ex) {
			if (value == null || "".equals(value)) {
				return null;
			}
		}
		throw new IllegalArgumentException("unknown type");
	}

	protected static Object getPrimitiveSetterArg(Class type, String value) {
		// Todo: check to see if there is an array here. If so then return an array with elements of correct type.
		try {
			// Boolean.valueOf never throws; anything other than "true", ignoring case, including
			// null, gives false.
			if (type == java.lang.Boolean.TYPE) {
				return Boolean.valueOf(value);
			}
			if (type == java.lang.Integer.TYPE) {
				return Integer.valueOf(value);
			}
			if (type == java.lang.Long.TYPE) {
				return Long.valueOf(value);
			}
			if (type == java.lang.Short.TYPE) {
				return Short.valueOf(value);
			}
			if (type == java.lang.Byte.TYPE) {
				return Byte.valueOf(value);
			}
			if (type == java.lang.Character.TYPE) {
				// A char is parsed as a numeric code with Integer.decode, so "65", "0x41", "#41"
				// and "0101" all give 'A'. Codes above 0xFFFF are truncated by the cast.
				return (char) java.lang.Integer.decode(value).intValue();
			}
			if (type == java.lang.Float.TYPE) {
				return Float.valueOf(value);
			}
			if (type == java.lang.Double.TYPE) {
				return Double.valueOf(value);
			}
		} catch (Exception ex) {
			// ok
		}
		// A parse failure gives null, which a primitive setter rejects with
		// IllegalArgumentException when invoked.
		return null;
	}

	/**
	 * Get the value of a property as a string
	 * @param obj the object
	 * @param pd the property descriptor
	 * @param propertyName the property name
	 * @return the property value as a string, or null if it is null or cannot be read
	 */
	public static String getPropertyAsString(Object obj, PropertyDescriptor pd, String propertyName)
		throws IllegalArgumentException {
		// Every exception is swallowed, so null means either a null value or a failed read.
		try {
			Object res = getProperty(obj, pd, propertyName);
			return res != null ? res.toString() : null;
		} catch (Exception ex) {
			// ok
		}
		return null;
	}

	/**
	 * Set a property value from a string
	 * @param obj the object
	 * @param pd the property descriptor
	 * @param propertyName the property name
	 * @param propertyValue the property value
	 * @throws IllegalArgumentException if propertyValue cannot be converted to the property type
	 */
	public static void setPropertyFromString(Object obj, PropertyDescriptor pd, String propertyName, String propertyValue)
		throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Object o = getSetterArg(pd, propertyValue);
		setProperty(obj, pd, propertyName, o);
	}

}

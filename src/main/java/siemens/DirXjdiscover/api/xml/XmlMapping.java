package siemens.DirXjdiscover.api.xml;

/**
 * Mapping internal to external strings.
 * 
 */

public class XmlMapping {
	/*
	 * External representation to internal representation.
	 */
	
	/**
	 * Maps string to integer.
	 * 
	 * @param	name				String representation.
	 * @param	defaultValue		Default integer value.
	 * 
	 * @param	mappings			List of string and integer values.
	 *  
	 * @return	Integer value.
	 */
	
	public static int string2int(String name,
			int defaultValue,
			Int[] mappings) {
		// Case-sensitive linear search; the first matching entry wins, and a null name yields the
		// default.
		for (int i = 0; i < mappings.length; ++i) {
			if (mappings[i].name.equals(name)) {
				return mappings[i].value;
			}
		}
		
		return defaultValue;
	}
	
	/*
	 * Internal representation to external representation.
	 */
	
	/**
	 * Maps integer to string.
	 * 
	 * @param	value			Integer value.
	 * @param	mappings		List of integer and string values.
	 * 
	 * @return	String representation.
	 */
	public static String int2string(int value, Int[] mappings) {
		// Returns null when no entry has this value; the first match wins if values repeat.
		for (int i = 0; i < mappings.length; ++i) {
			if (mappings[i].value == value) {
				return mappings[i].name;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Integer value with a corresponding string representation.
	 * 
	 */
	
	public static class Int {
		private String			name;
		private int				value;
		
		public Int(String name, 
				int value) {
			this.name = name;
			this.value = value;
		}
		
		public String getName() {
			return name;
		}
		
		public int getValue() {
			return value;
		}
	}
}

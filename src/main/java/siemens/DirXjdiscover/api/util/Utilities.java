package siemens.DirXjdiscover.api.util;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractSequentialList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Sammlung verschiedener Utility-Methoden.
 *
 */

public class Utilities {

    /**
     * Utility Interface:
     * Vergleiche compareable Objekte
     */
    public interface Comparator2 {
	/**
	 * vergleiche 2 Elemente des Arrays.
	 *@return <0     bei a1[x] < a1[y]
	 *        0      bei a1[x] == a1[y]
	 *        >0     bei a1[x] > a1[y]
	 */
	public abstract int compare( Object a1, Object a2, Object b1, Object b2);
    }


     /**
     * Vergleiche compareable Objekte
     * gleiche nicht compareable bzw null Werte anhand der == Ebene
     *
     */
    public static boolean safeEquals(Object obj1, Object obj2)
    {
	// The same reference, including both being null, counts as equal.
	if ( obj1 == obj2 ) {
	    return true;
        }
	if ( ( obj1 == null ) || ( obj2 == null ) ) {
	    return false;
        }
	return obj1.equals(obj2);
    }


     /**
     * Compariere String mit String. Dabei werden die native equals Methoden verwendet
     * gleiche nicht compareable bzw null Werte anhand der == Ebene
     *
     */
    public static boolean safeEquals(String str1, String str2)
    {
	if ( str1 == str2 ) {
	    return true;
        }
	if ( ( str1 == null ) || ( str2 == null ) ) {
	    return false;
          }
   	return str1.equals(str2);
    }


   /**
    * Compariere String mit String. Dabei wird der Comparator bzw. die string equals Methode verwendet.
    * gleiche null bzw. nicht compareable Werte anhand der == Ebene.
    *
    */
   public static boolean safeEquals(String str1, String str2, Comparator c) {
    if (str1 == str2) {
      return true;
    }

    if (str1 == null || str2 == null) {
      return false;
    }

    // A comparator result of 0 means equal. With no comparator, String.equals is used.
    return (c != null) ? c.compare(str1, str2) == 0 : str1.equals(str2);
   }



   /**
    * Compariere String mit String. Dabei wird die string equalsIgnoreCase Methode verwendet.
    * gleiche null bzw. nicht compareable Werte anhand der == Ebene.
    *
    */
   public static boolean safeEqualsIgnoreCase(String str1, String str2) {
    if (str1 == str2) {
      return true;
    }

    if (str1 == null || str2 == null) {
      return false;
    }

    return str1.equalsIgnoreCase(str2);
   }



    /**
     * Returns the name with the suffix appended, unless it already ends with it. The check is
     * case-sensitive: "notes" becomes "notes.txt", and "notes.TXT" becomes "notes.TXT.txt".
     */
    public static String withSuffix(String name, String suffix) {
        return name.endsWith(suffix) ? name : name + suffix;
    }

    public static String nullString(String string) {
		// Null and "" both map to null. Any other string is returned unchanged.
		if ((string == null) ||(string.length() == 0) ) {
	    	return null;
	    }
		return string;
    }

    /**
     * Wandel String in Int mit Hilfe der string-array zugeordneten int-Zuweisungen.
     * Besonderheit : Auch reine Zahlen lassen sich so konvertieren
     *  z.B. String[] bekannt = { "r","w","a"};
     *       int[] wertee = { 4, 2, 6};
     *
     * @return <number>     bei z25
     *        <defaultInt>  bei z3/leer
     *        <intWert>     bei zr r=4 w=2 a=6
     */
    public static int String2Int(String str,int defaultInt,String[] bekannt, int[] wertee) {
	// Names are checked before the number parse, so a listed name that looks like a number gets
	// its mapped value. bekannt and wertee are parallel arrays, and wertee must be at least as
	// long as bekannt.
	if ( str == null ) {
	    return defaultInt;
        }

	int len = bekannt.length;
	for ( int i = 0; i < len; i++ ) {
	    if ( str.equals(bekannt[i]) ) {
		return wertee[i];
	    }
	}
	// Examples with {"r","w","a"} and {4,2,6}: "w" gives 2, "25" gives 25, "x" or "" gives
	// defaultInt.
	try {
	    return Integer.parseInt(str);
	} catch( NumberFormatException ex ) {
	    return defaultInt;
	}
    }


    /*
     * Zerlegt einen String mit Hilfe eines StringTokenizer nach den Zeichen in separator
     * und erstellt daraus ein array.
     * Liefert null, falls der String null ist bzw. leer ist oder 'nur' aus Trennern besteht.
     */
    public static String[] string2array(String str,String separator) {
	if ( str == null ) {
	    return null;
        }
	// Each character of separator splits, and consecutive separators give no empty tokens. For
	// example, "a,,b" with "," gives {"a","b"}.
	StringTokenizer st = new StringTokenizer(str,separator);
	int len = st.countTokens();
	if ( len == 0 ) {
	    return null;
        }
	String[] arr = new String[len];
	for ( int i = 0; i < len; i++ ) {
	    arr[i] = st.nextToken();
         }
	return arr;
    }


    /** 
     * Split a string at a delimiter character into a array of sub strings
     * Any occurance of delmiter and escape character are escaped by preceding with escape
     * character.
     * 
     * @param str to split
     * @param delim delimiter character
     * @param escape escape character
     *
     * @return array of expaned string fragments
     */
    public static String[] split (String str, char delim, char escape)
    {
        assert delim != escape;
        List strings = new ArrayList();
        int delimIndex = str.indexOf(delim);
        int index = 0;
        
        while (delimIndex >= 0) {
            // A delimiter preceded by an odd number of escape characters belongs to the fragment
            // and is not a split point.
            if (isEscaped(str, delimIndex, escape)) {
                delimIndex = str.indexOf(delim, delimIndex + 1);
                continue;
            }

            String substring = str.substring(index, delimIndex);
            // Empty fragments become null, matching join, which writes null as an empty slot.
            // Example: "a,b\,c,," with ',' and '\' gives {"a","b,c",null,null}.
            strings.add(substring.length() > 0 ? unescape(substring, escape) : null);

            index = delimIndex + 1;
            delimIndex = str.indexOf(delim, index);
        }

        String substring = str.substring(index);
        // There is always at least one element. "" gives {null}.
        strings.add(substring.length() > 0 ? unescape(substring, escape) : null);
        
        return (String[]) strings.toArray(new String[0]);
    }

    private static boolean isEscaped(CharSequence s, int pos, char escape)
    {
        int n = 0;
        while (pos - n - 1 >= 0 && s.charAt(pos - n - 1) == escape) {
            n++;
        }
        return (n & 1) == 1;
    }
    
    
    /** 
     * Join a String array with a delimiter character into one single string.
     * Any occurance of delmiter and escape character are escaped by preceding with escape
     * character.
     * 
     * @param strs array to join
     * @param delim delimiter character
     * @param escape escape character
     * @param trim remove trailing delimiters
     *
     * @return expaned string
     */
    public static String join(String[] strs, char delim, char escape, boolean trim)
    {
        assert delim != escape;
        int len = 0;
        for(int i = 0; i < strs.length; i++) {
            if (strs[i] != null) {
                len += strs[i].length();
            }
        }
        // Capacity covers the text plus delimiters. Escaping may still make the buffer grow.
        StringBuilder buf = new StringBuilder(len + strs.length);

        for (int i = 0; i < strs.length; i++) {
            // A delimiter goes before every element after the first, so null elements keep their
            // position.
            if (i > 0) {
                buf.append(delim);
            }
            if (strs[i] != null) {
                buf.append(escape(strs[i], delim, escape));
            }
        }
        // Trailing delimiters come from trailing null or empty elements. {"a",null,null} gives "a"
        // with trim and "a,," without.
        if(trim) {
            int i = buf.length() - 1;
            while(i >= 0 && buf.charAt(i) == delim && !isEscaped(buf, i, escape)) {
                buf.deleteCharAt(i);
                i--;
            }
        }
        
        return buf.toString();
    }


    /**
     * Return escaped version of a string
     * 
     * @param str string to be escaped
     * @param delim character to be escaped
     * @param escape the escape character
     *
     * @return escaped string or the original string if nothing was escaped
     */
    public static String escape(String str, char delim, char escape)
    {
       assert delim != escape;
       // The same instance is returned when nothing needs escaping. Otherwise, for example, "a,b"
       // gives "a\,b".
       if (str.indexOf(delim) < 0 && str.indexOf(escape) < 0) {
            return str;
        }

        int length = str.length();
        StringBuilder buf = new StringBuilder(length + 5);

        for (int i = 0; i < length; i++) {
            char ch = str.charAt(i);
            if (ch == delim || ch == escape) {
                buf.append(escape);
            }
            buf.append(ch);
        }
        return buf.toString();
    }


    /**
     * Return unescaped version of a string
     * 
     * @param str string to be unescaped
     * @param escape the escape character
     *
     * @return unescaped string or the original string if nothing was unescaped
     */
    public static String unescape(String str, char escape)
    {
        if (str.indexOf(escape) < 0) {
            return str;
        }
        
        int length = str.length();
        StringBuilder buf = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            char ch = str.charAt(i);
            // The escape character is dropped and the next character is taken literally. The
            // string must not end with a lone escape character, or charAt throws.
            if (ch == escape) {
                ch = str.charAt(++i); // Consume next also
            }
            buf.append(ch);
        }
        return buf.toString();
    }


    /**
     * Utility-Methode um ein Feld von Objekten zu durchsuchen.
     *
     * @return das i-te objekt oder das ersatz-Objekt falls out of index
     *
     */
    public static <T> T valueAt(T[] feld, int i, T ersatz) {
	// Only the upper bound is checked, so i must not be negative.
	return ( feld.length > i ) ? feld[i] : ersatz;
    }


    /**
     * Utility-Methode um zwei Felder von Objekten einfach zu 'addieren'
     * Dabei wird das erste Feld genommen, und das zweite dran gehangen.
     *
     * @return ein neues Feld
     *
     */
    public static Object[] concatArray(Object[] arr1,Object[] arr2) {
	// When one array is null, the other is returned itself, not copied.
	if ( arr1 == null ) {
	    return arr2;
        }
	if ( arr2 == null ) {
	    return arr1;
        }
	int size = arr1.length + arr2.length;

	Class klasse = arr1.getClass();
	// The result has arr1's component type, so elements of arr2 must fit that type or an
	// ArrayStoreException is thrown.
	Object[] arr = (Object[])Array.newInstance(klasse.getComponentType(),size);
	System.arraycopy(arr1,0,arr,0,arr1.length);
	System.arraycopy(arr2,0,arr,arr1.length,arr2.length);
	return arr;
    }


  /**
   * Compares two object arrays using references comparison.
   *
   * @param a1 first array
   * @param a2 second array
   * @return true if the arrays contain the references to the same objects
   */
  public static boolean arrayEquals(Object[] a1, Object[] a2) {
    if (a1 == a2) {
      return true;
    }

    if (a1 == null || a2 == null || a1.length != a2.length) {
      return false;
    }

    for (int i = 0; i < a1.length; i++) {
      // Elements are compared by reference, not with equals.
      if (a1[i] != a2[i]) {
        return false;
      }
    }
    return true;
  }


  /**
   * Searches for the object in the array using equals method.
   *
   * @param array the array
   * @param elem  the value to search for
   * @return the index of the object, or -1 if not found
   */
  public static int indexOf(String[] array, String elem)
  {
    // elem must not be null. Null entries in the array never match.
    for (int i = 0; i < array.length; i++)
      if (elem.equals(array[i]))
        return i;

    return -1;
  }


    /**
   * Searches for the object in the array using equalsIgnoreCase method.
   *
   * @param array the array
   * @param elem  the value to search for
   * @return the index of the object, or -1 if not found
   */
  public static int indexOfIgnoreCase(String[] array, String elem)
  {
    for (int i = 0; i < array.length; i++)
      if (elem.equalsIgnoreCase(array[i]))
        return i;

    return -1;
  }



    /**
     * Sort the two array packed parallel. Stable merge sort
     * using the given Comparator2.
     *@throws IllegalArgumentException a1.lenght NOT equals a2
     */
    public static void sort(Object[] a1, Object a2[], Comparator2 c) {

	// Elements are reordered as pairs: a1[i] and a2[i] move together. The Comparator2 sees the
	// pair from each position.
	if(a1.length != a2.length){
	    throw new IllegalArgumentException("arrays must be of equal size");
        }

        // The clones act as the opposite buffers for mergeSort, which alternates source and
        // destination so the final order lands in a1 and a2.
        Object[] aux1 = a1.clone();
        Object[] aux2 = a2.clone();
	mergeSort(aux1, a1, aux2,a2, 0, a1.length,c);
    }


    private static void mergeSort(Object[] src,  Object[] dest, Object[] src2,  Object[] dest2, int low, int high, Comparator2 c) {
        int length = high - low;

        // Insertion sort on smallest arrays
        if (length < 7) {
            for (int i=low; i<high; i++) {
                for(int j=i; j>low && c.compare(dest[j-1], dest[j], dest2[j-1], dest2[j]) > 0; j--) {
                    swap(dest, dest2, j, j-1);
                }
            }

            return;
        }

        // Recursively sort halves of dest into src
        int mid = (low + high) >> 1;
        // Source and destination are swapped in the recursion, so the sorted halves end up in src
        // for the merge below.
        mergeSort(dest, src, dest2, src2, low, mid, c);
        mergeSort(dest, src, dest2, src2, mid, high, c);

        // If list is already sorted, just copy from src to dest.  This is an
        // optimization that results in faster sorts for nearly ordered lists.
        if (c.compare(src[mid-1], src[mid], src2[mid-1], src2[mid]) <= 0) {
            System.arraycopy(src, low, dest, low, length);
            System.arraycopy(src2, low, dest2, low, length);
            return;
        }

        // Merge sorted halves (now in src) into dest
        for(int i = low, p = low, q = mid; i < high; i++) {
            // On ties the lower half is taken first, which keeps the sort stable.
            if (q >= high || p < mid && c.compare(src[p], src[q], src2[p], src2[q]) <= 0) {
                dest[i] = src[p];
                dest2[i] = src2[p];
                p++;
            } else {
                dest[i] = src[q];
                dest2[i] = src2[q];
                q++;
            }
        }
    }


    /**
     * The same positions are swapped in both arrays to keep the pairs aligned.
     */
    private static void swap(Object[] x, Object x2[], int a, int b) {
          Object t = x[a];
          x[a] = x[b];
          x[b] = t;
          t = x2[a];
          x2[a] = x2[b];
          x2[b] = t;
    }





    /**
     * Searches the specified range of the list for the specified object using binary search.
     * The list must be sorted according to the specified comparator.
     *
     * @param keys list to be searched, must not be an AbstractSequentialList
     * @param fromIndex first index of the range (inclusive)
     * @param toIndex last index of the range (inclusive), must be less than the list size
     * @param key the key to be searched for
     * @param comparator comarator for comparison of list elements, must not be null
     * @return index of the search key, if it is contained in the list;
     * otherwise, <tt>(-(<i>insertion point</i>) - 1)</tt>.  The
     * <i>insertion point</i> is defined as the point at which the
     * key would be inserted into the list: the index of the first
     * element greater than the key.  Note
     * that this guarantees that the return value will be &#8805; 0 if
     * and only if the key is found.
     * @throws IllegalArgumentException if an argument is invalid
     */

    public static <T> int binarySearch(java.util.List<T> keys, int fromIndex, int toIndex, T key, Comparator<T> comparator) {

      // Sequential lists are rejected because get(mid) would walk the list on every step.
      if (keys instanceof AbstractSequentialList)
        throw new IllegalArgumentException("AbstractSequentialList not supported");

      if (fromIndex < 0) throw new IllegalArgumentException("fromIndex < 0");
      // toIndex is inclusive, unlike Collections.binarySearch.
      if (toIndex >= keys.size()) throw new IllegalArgumentException("toIndex >= list.size()");
      if (fromIndex  > toIndex) throw new IllegalArgumentException("fromIndex > toIndex");

      if (comparator == null)
        throw new IllegalArgumentException("Comparator is null");

      int low = fromIndex;
      int high = toIndex;
      while (low <= high) {
        int mid = (low + high)/2;

        int cmp = comparator.compare(keys.get(mid), key);
        if (cmp < 0) low = mid + 1;
        else if (cmp > 0) high = mid - 1;
        else return mid;
     }
     // Example: searching [10,20,30] over 0..2 for 25 ends with low 2 and returns -3.
     return -(low + 1);  // key not found.
  }




  /**
   * Calculates difference between two arrays.
   * <code>ret[0]</code> consists  of all elements in <code>newArray</code>
   * not existing in <code>oldArray</code>.
   * <code>ret[1]</code> consists  of all elements in <code>oldArray</code>
   * not existing in <code>newArray</code>.
   * <code>ret[2]</code> consists  of all elements in both arrays.
   *
   * Object.equals is used for comparison.
   * If equals is not suitable for your array elements,
   * use the <code>diff<code> method with a <code>Comparator</code> argument.
   *
   * @param oldArray old version of a node's children
   * @param newArray new version of a node's children
   * @return new child and removed child groups
   */
  public static Object[][] diff(Object[] oldArray, Object[] newArray)
  {
    return diff(oldArray, newArray, null);
  }


  /**
   * Calculates difference between two arrays.
   * <code>ret[0]</code> consists  of all elements in <code>newArray</code>
   * not existing in <code>oldArray</code>.
   * <code>ret[1]</code> consists  of all elements in <code>oldArray</code>
   * not existing in <code>newArray</code>.
   * <code>ret[2]</code> consists  of all elements in both arrays.
   *
   * If no comparator is given, Object.equals is used for comparison.
   *
   * @param oldArray old version of a node's children
   * @param newArray new version of a node's children
   * @param c comparator to compare two array elements
   * @return new child and removed child groups
   */
  public static Object[][] diff(Object[] oldArray, Object[] newArray, Comparator c)
  {
    Object[][] result = new Object[3][];
    // Every slot holds an array, never null. The empty arrays are one shared instance.
    result[0] = EMPTY_OBJECT_ARRAY;
    result[1] = EMPTY_OBJECT_ARRAY;
    result[2] = EMPTY_OBJECT_ARRAY;

    // If one side is null, the other array is returned itself. If both are null, all three results
    // are empty.
    if (oldArray == null && newArray != null) {
      result[0] = newArray;

    } else if (oldArray != null && newArray == null) {
      result[1] = oldArray;

    } else if (oldArray != null) {
      Object[] removed = new Object[oldArray.length];
      Object[] equal = new Object[oldArray.length];
      int removedIndex = 0;
      int equalIndex = 0;

      // The clone lets matched entries be set to null, so each new element pairs with at most one
      // old element and duplicates match one-to-one.
      Object[] newArray2 = newArray.clone();
      int firstNewIndex = 0;
      int lastNewIndex = newArray2.length - 1;
      for (int i = 0; i < oldArray.length; i++) {
        Object oldObject = oldArray[i];
        boolean found = false;

        for (int j = firstNewIndex; j <= lastNewIndex; j++) {
          Object newObject = newArray2[j];

          // Null slots count as already matched, so null elements of newArray never match and
          // never show up as added. Without a comparator, oldArray must not contain null.
          if (newObject != null &&
              (((c == null) && oldObject.equals(newObject)) ||
              ((c != null) && (c.compare(oldObject, newObject) == 0)))) {
            // The equal group holds the object from newArray.
            equal[equalIndex++] = newObject;
            newArray2[j] = null;
            found = true;

            // The scan window shrinks past matched entries at either end, which shortens later
            // searches.
            if (j == firstNewIndex) {
              while (++firstNewIndex <= lastNewIndex && newArray2[firstNewIndex] == null) {
              }
            }
            if (j == lastNewIndex) {
              while (--lastNewIndex >= firstNewIndex && newArray2[lastNewIndex] == null) {
              }
            }
            break;
          }
        }

        if (!found) {
          removed[removedIndex++] = oldObject;
        }
      }
      if (removedIndex > 0) {
        result[1] = new Object[removedIndex];
        System.arraycopy(removed, 0, result[1], 0, removedIndex);
      }
      if (equalIndex > 0) {
        result[2] = new Object[equalIndex];
        System.arraycopy(equal, 0, result[2], 0, equalIndex);
      }

      int addedCount = 0;
      // Added elements keep their order from newArray. Example: old {a,b,c} and new {b,c,d} give
      // added {d}, removed {a}, equal {b,c}.
      for (int i = firstNewIndex; i <= lastNewIndex; i++) {
        if (newArray2[i] != null) {
          addedCount++;
        }
      }
      if (addedCount > 0) {
        Object[] added = new Object[addedCount];
        int addedIndex = 0;
        for (int i = firstNewIndex; i <= lastNewIndex; i++) {
          if (newArray2[i] != null) {
            added[addedIndex++] = newArray2[i];
          }
        }
        result[0] = added;
      }
    }

    return result;
  }



  /**
   * Calculates ranges in <code>indexes</code>.
   * Each range consists of two index entries. A single index is represened by start and ending index working on the array
   */
     public static int[][] indexesToRanges(int[] indexes)
  {
    if (indexes.length == 0) {
      return new int[0][];

    } else if (indexes.length == 1) {
      return new int[][] {{ indexes[0], indexes[0] }};
    }

    // A sorted copy is used, so the caller's array is not changed.
    int[] indexes2 = new int[indexes.length];
    System.arraycopy(indexes, 0, indexes2, 0, indexes.length);
    Arrays.sort(indexes2);

    int[][] ranges = new int[indexes2.length][];
    int rangeCount = 0;
    int[] curRange = new int[] { indexes2[0], -1 };
    for (int i = 1; i < indexes2.length; i++) {
      // A gap starts a new range. Example: {5,1,2,3,7} gives {{1,3},{5,5},{7,7}}. A duplicate also
      // starts a new range: {3,3} gives {{3,3},{3,3}}.
      if (indexes2[i] != indexes2[i - 1] + 1) {
        curRange[1] = indexes2[i - 1];
        ranges[rangeCount++] = curRange;
        curRange = new int[] { indexes2[i], -1 };
      }
    }
    curRange[1] = indexes2[indexes2.length - 1];
    ranges[rangeCount++] = curRange;

    // At most one range per index, so the array is trimmed to the number of ranges actually found.
    if (rangeCount == ranges.length) {
      return ranges;
    } else {
      int[][] ranges2 = new int[rangeCount][];
      System.arraycopy(ranges, 0, ranges2, 0, rangeCount);
      return ranges2;
    }
  }

  private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];


    public static void changeYearTo4(DateFormat formater) {
        // Only SimpleDateFormat patterns are changed. Other formats are left as they are.
        if(!(formater instanceof SimpleDateFormat)) {
            return;
        }
        String pattern = ((SimpleDateFormat)formater).toPattern();
        int indexOfYY = pattern.indexOf("yy");
        if(indexOfYY < 0) {
            return;
        }
        // A year field that already has three or more y's is left unchanged. Only the first "yy"
        // is widened, for example "d.M.yy" becomes "d.M.yyyy".
        if(indexOfYY+2 < pattern.length() && pattern.charAt(indexOfYY+2) == 'y') {
            return;
        }
        String newPattern = pattern.substring(0, indexOfYY) + "yyyy" + pattern.substring(indexOfYY+2);
        ((SimpleDateFormat)formater).applyPattern(newPattern);
    }

    public static StringBuilder replace(StringBuilder buf, String oldString, String newString) {

        int start = 0;
        while(true) {
            int index = buf.indexOf(oldString, start);
            if(index < 0) {
                break;
            }
            buf.replace(index, index+oldString.length(), newString);
            // The search resumes after the inserted text, so a replacement that contains oldString
            // is not scanned again. Replacing "a" with "aa" in "aa" gives "aaaa".
            start = index + newString.length();
        }
        return buf;
    }
}

package siemens.DirXjdiscover.api.util;

import java.text.MessageFormat;
import java.text.ParseException;

/**
 * Detects the version of this Java VM to use it for API version checks.
 * <br>
 * The version is encoded like this:
 * <pre>
 * mmnnppvv
 *
 * mm:  major version number
 * nn:  minor version 
 * pp:  minor version level 2
 * vv:  minor version level 3
 * </pre>
 * That means the following significant JAVA versions are encoded:
 * <table BORDER CELLSPACING=1>
 * <tr><td>JAVA 1.4.2</td><td>$01040200</td></tr>
 * <tr><td>JAVA 1.5   </td><td>$01050000</td></tr>
 * <tr><td>JAVA 1.6   </td><td>$01060000</td></tr>
 * <tr><td>JAVA 1.7   </td><td>$01070000</td></tr>
 * <tr><td>JAVA 8     </td><td>$01080000</td></tr>
 * <tr><td>JAVA 9     </td><td>$01090000</td></tr>
 * <tr><td>JAVA 10    </td><td>$010a0000</td></tr>
 * <tr><td>JAVA 11    </td><td>$010b0000</td></tr>
 * </table>
 *
 */
public class JavaVersion {
    
    /**
    * Representation of the java version: numeric
    */
    static private int version;

    /**
    * Representation of the java version: major number
    */
    static private int major;
    /**
    * Representation of the java version: minor number
    */
    static private int minor;

    /**
    * Representation of the java version: minor number level 2
    */
    static private int minor2;
    /**
    * Representation of the java version: minor number level 3
    */
    static private int minor3;
    
    /**
     * Tried in order, most specific first. Text after a match is ignored, so a shorter pattern
     * would accept a longer version and drop its tail, such as the "_05" of "1.5.0_05".
     */
    private final static String [] patterns = {
        "{0,number,integer}x{1,number,integer}x{2,number,integer}_{3,number,integer}"
       ,"{0,number,integer}x{1,number,integer}x{2,number,integer}"
       ,"{0,number,integer}x{1,number,integer}"
    };

    /**
     * The JAVA Version 1.3.0
     */
    public static int JAVA_1_3;

    /**
     * The JAVA Version 1.3.1
     */
    public static int JAVA_1_3_1;

    /**
     * The JAVA Version 1.4.0
     */
    public static int JAVA_1_4;

    /**
     * The JAVA Version 1.4.1
     */
    public static int JAVA_1_4_1;

    /**
     * The JAVA Version 1.4.2
     */
    public static int JAVA_1_4_2;

    /**
     * The JAVA Version 1.5
     */
    public static int JAVA_1_5;

    /**
     * The JAVA Version 1.6
     */
    public static int JAVA_1_6;

    /**
     * The JAVA Version 1.7
     */
    public static int JAVA_1_7;

    /**
     * The JAVA Version 8
     */
    public static int JAVA_8;

    /**
     * The JAVA Version 9.0
     */
    public static int JAVA_9;

   /**
     * The JAVA Version 10.0
     */
    public static int JAVA_10;

   /**
     * The JAVA Version 11.0
     */
    public static int JAVA_11;

    //static initalisation for patterns
    static {
        // Each part takes one byte: major << 24, minor << 16, level 2 << 8, then level 3. For
        // example, 1.4.2 is 0x01040200.
        JAVA_1_3    = (0x01030000);
        JAVA_1_3_1  = (0x01030100);
        JAVA_1_4    = (0x01040000);
        JAVA_1_4_1  = (0x01040100);
        JAVA_1_4_2  = (0x01040200);
        JAVA_1_5    = (0x01050000);
        JAVA_1_6    = (0x01060000);
        JAVA_1_7    = (0x01070000);
        JAVA_8      = (0x01080000);
        JAVA_9      = (0x01090000);
        JAVA_10     = (0x010A0000);
        JAVA_11     = (0x010B0000);

        //javaversion versions of the form
        //1.5.0_05
        //1.3.1

        version = 0x01000000;
        // These defaults, 1.0 and 0x01000000, remain when no pattern matches, for example a
        // version string without any dot.
        major = 1; minor = 0; minor2=0;minor3=0;
        
        String javaVersion = System.getProperty("java.version");
        
        // conversion of 1.5.0 to 1x5x0
        javaVersion = javaVersion.replace('.', 'x');

        // check patterns: more special to more general
        for (int i = 0; i < patterns.length; i++) {
            try {
                // The dots were replaced by 'x' so that a number field cannot read them as a
                // locale's number separator.
                MessageFormat mf = new MessageFormat(patterns[i]);
                Object [] objs = mf.parse(javaVersion);
                major  = ((Number)objs[0]).intValue();
                minor  = ((Number)objs[1]).intValue();
                minor2 = 0;
                minor3 = 0;
                // A pattern with fewer fields returns a shorter array, so the higher levels stay
                // 0.
                if((objs.length > 2) && (objs[2]!=null)) {
                    minor2 = ((Number)objs[2]).intValue();
                    if((objs.length > 3) &&(objs[3]!=null)) {
                        minor3 = ((Number)objs[3]).intValue();
                    }
                }
                // For example, "1.5.0_05" gives 1, 5, 0 and 5, which makes 0x01050005. Each part
                // must stay below 256 to remain within its byte.
                version = (major << 24) 
                        + (minor << 16)
                        + (minor2 << 8)
                        + (minor3) ;
                break; //parsing succeed, stop here!
            } catch (ParseException ex) {
                // proceed with the next pattern
            }
        }
    } // end of static initialisation

    /**
     * Method to return the current java version of this vm
     */
    public static int getVersion() { return version; }

    public static int getMajor() { return major; }
    public static int getMinor() { return minor; }
    public static int getMinor2() { return minor2; }
    public static int getMinor3() { return minor3; }

}

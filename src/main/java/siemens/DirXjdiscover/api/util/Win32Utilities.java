package siemens.DirXjdiscover.api.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Static calls to Win32 Utility functions.
 *
 */
public class Win32Utilities  {
    
    /**
     * A constant for the showCmd parameter when the window is to be open
     * normally.
     */    
    public static final int SW_SHOWNORMAL = 1;
    
    /**
     * A constant for the showCmd parameter when the window is to be open
     * minimized.
     */    
    public static final int SW_SHOWMINIMIZED = 2;
    
    /**
     * A constant for the showCmd parameter when the window is to be opened
     * maximized.
     */    
    public static final int SW_SHOWMAXIMIZED = 3;
    
    /**
     * A constant for the showCmd parameter when the window is to be opened
     * noactivated.
     */    
    public static final int SW_SHOWNOACTIVATE = 4;
    
    /**
     * A constant for the showCmd parameter when the window is to be opened
     * minimized but not active.
     */
    public static final int SW_SHOWMINNOACTIVE = 7;
    
    /**
     * Base name only. System.mapLibraryName adds the platform prefix and suffix, e.g.
     * "Win32Utilities.dll" on Windows.
     */
    private static final String DLL_NAME = "Win32Utilities";
    
    private static boolean libraryLoaded = false;
    
    /**
     * Return true if the underlying operating system is Windows, else false.
     */
    public static boolean isWindows() {
        String osName = System.getProperty("os.name");
        return osName.startsWith("Windows");
    }
    
    /**
     * Performs an operation on a specified file.<br>
     * The following string values are supported in the operation parameter:
     * open - Opens the file specified by the file parameter. The file can be
     * an executable file or a document file.
     * @param file the file to open
     */    
    public static void shellExecute(String operation, String file) throws IOException {
        shellExecute(operation, file, null, null);
    }
    
    /**
     * Performs an operation on a specified file.<br>
     * The following string values are supported in the operation parameter:
     * open - Opens the file specified by the file parameter. The file can be
     * an executable file or a document file.
     * @param file the file to open
     */    
    public static void shellExecute(String operation, String file, String parameters, String directory) throws IOException {
        // 1 is SW_SHOWNORMAL.
        shellExecute(operation, file, parameters, directory, 1);
    }
    
    /**
     * Performs an operation on a specified file.<br>
     * The following string values are supported in the operation parameter:
     * open - Opens the file specified by the file parameter. The file can be
     * an executable file or a document file.
     * @param file the file to open
     */    
    public static void shellExecute(String operation, String file, String parameters, String directory, int showCmd) throws IOException {
        loadLibrary();
        // ShellExecute returns a value greater than 32 on success and an error code of 32 or less
        // on failure.
        int result = Win32ShellExecute(operation, file, parameters, directory, showCmd);
        switch (result) {
        case 0: // The operating system is out of memory or resources.
            throw new IOException("The operating system is out of memory or resources.");
        case 2: // The specified file was not found.
            throw new IOException("The specified file was not found.");
        case 3: // The specified path was not found.
            throw new IOException("The specified path was not found.");
        case 5: // The operating system denied access to the specified file.
            throw new IOException("The operating system denied access to the specified file.");
        case 8: // There was not enough memory to complete the operation.
            throw new IOException("There was not enough memory to complete the operation.");
        case 11: // The .exe file is invalid (non-Win32 .exe or error in .exe image).
            throw new IOException("The .exe file is invalid (non-Win32\u00ef\u00bf\u00bd .exe or error in .exe image).");
        case 26: // A sharing violation occurred.
            throw new IOException("A sharing violation occurred.");
        case 27: // The file name association is incomplete or invalid.
            throw new IOException("The file name association is incomplete or invalid.");
        case 28: // The DDE transaction could not be completed because the request timed out.
            throw new IOException("The DDE transaction could not be completed because the request timed out.");
        case 29: // The DDE transaction failed.
            throw new IOException("The DDE transaction failed.");
        case 30: // The DDE transaction could not be completed because other DDE transactions were being processed.
            throw new IOException("The DDE transaction could not be completed because other DDE transactions were being processed.");
        case 31: // There is no application associated with the given file name extension. This error will also be returned if you attempt to print a file that is not printable.
            throw new IOException("There is no application associated with the given file name extension. This error will also be returned if you attempt to print a file that is not printable.");
        case 32: // The specified dynamic-link library was not found.
            throw new IOException("The specified dynamic-link library was not found.");
        default:
            // Values above 32 mean success. Any value of 32 or less without a case above gets a
            // generic message carrying the raw code.
            if (result > 32) {
                // success
                return;
            } else {
                // unknown error
                throw new IOException("Unknown error in ShellExecute (" + result + ").");
            }
        }
    }
    
    /** Calls ShellExecute */
    private static native int Win32ShellExecute(String operation, String file, String parameters, String directory, int showCmd);
    
    /** Loads the library. */
    private static void loadLibrary() {
        if (libraryLoaded) {
            return;
        }
        // The flag is set before any load is attempted, so a failed load is not retried on later
        // calls.
        libraryLoaded = true;
        String lib = System.mapLibraryName(DLL_NAME);
        // Uses the dirxjdiscover.home system property if set; otherwise only the fallbacks apply.
        String home = System.getProperty("dirxjdiscover.home");
        File homeDir = home != null ? new File(home) : null;
        File binDir = new File(homeDir, "bin");
        File libFile = homeDir != null ? new File(binDir, lib) : null;
        if (libFile == null || !libFile.exists()) {
            // Fallback: look for bin/<library> on the system class path. A resource inside an
            // archive yields a path that does not exist as a file, so the last fallback applies.
            URL url = ClassLoader.getSystemResource("bin/" + lib);
            if (url != null) {
                libFile = new File(url.getFile());
            }
        }
        if (libFile != null && libFile.exists()) {
            System.load(libFile.getAbsolutePath());
        } else {
            // Searches java.library.path and throws UnsatisfiedLinkError if the library is not
            // found.
            System.loadLibrary(DLL_NAME);
        }
    }
}

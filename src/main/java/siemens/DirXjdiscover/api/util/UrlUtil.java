package siemens.DirXjdiscover.api.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;

import siemens.DirXjdiscover.api.TopManager;

/**
 * The UrlUtil class contains the common 'getURLforURI' method.
 *
 */


public class UrlUtil {

//Methods
  /**
   * Tries to create an URL for the given String.
   * If the String is "malformed" the method tries to find it as a class loader resource,
   * then searches for a file with that name on the local file system.
   * If such a file is found, its URL is created.
   *
   * @param uri URI
   * @return URL for URI
   * @throws FileNotFoundException if no resource or file for the URI is found
   */
  public static URL getURLforURI(String uri) throws FileNotFoundException {
    URL url = null;



    // First make sure the URI is valid
    try {
      // Lookup order: full URL syntax first, then a class loader resource, then a local file path.
      url = new URL(uri);
    } catch (MalformedURLException ex) {

      // The TopManager class loader is used when one is available, otherwise the loader of this
      // class.
      url = getClassLoader().getResource(uri);
      if (url == null) {

            File file = new File(uri);
            // A name that is neither a resource nor an existing file raises FileNotFoundException.
            if (file.exists()) {
              try {
                url = file.toURL();
              } catch (MalformedURLException ex2) {
                throw new FileNotFoundException(uri);
              }

            } else {
                throw new FileNotFoundException(uri);
            }
        }
    }
    return url;
  }

//  Private methods
  private static ClassLoader getClassLoader() {
   if (TopManager.isTopManagerAvailable()) {
     return TopManager.getDefault().systemClassLoader();
   } else {
     return UrlUtil.class.getClassLoader();
   }
  }

}

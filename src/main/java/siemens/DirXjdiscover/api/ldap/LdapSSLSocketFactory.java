/*
 * Builds TLS sockets for an LDAP SDK connection from an SSL context of its own: TLSv1.3 on Java 11
 * and later, otherwise TLSv1.2, or a client-certificate context loaded from a Windows, PKCS#11 or
 * file keystore. makeSocket creates the socket and completes the handshake, retrying once with the
 * platform default factory if that fails. It then records the negotiated cipher suite and the
 * first peer and local certificates in fields, so the package getters describe only the most
 * recent call. A nested key manager wrapper steers client certificate choice toward certificates
 * that allow digital signatures.
 */
package siemens.DirXjdiscover.api.ldap;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AuthProvider;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509KeyManager;

import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSSLSocketFactoryExt;
import netscape.ldap.factory.JSSESocketFactory;

import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.JavaVersion;
import siemens.DirXjdiscover.api.util.PKCS11Utils;
import siemens.DirXjdiscover.api.util.Utilities;

public class LdapSSLSocketFactory extends JSSESocketFactory implements
      LDAPSSLSocketFactoryExt
{
   /**
    * Set by the keystore constructor or setClientAuth and reported by isClientAuth; socket
    * creation here does not read it.
    */
   private boolean clientAuth;
   /**
    * These three are cleared at the start of each makeSocket call and filled after the handshake,
    * so they stay null when the call fails or the value is unavailable.
    */
   private String sslCipherSuite;
   private X509Certificate sslPeerCertificate;
   private X509Certificate sslLocalCertificate;
   // The factory the sockets are made with (ldapsdk 4.1's JSSESocketFactory always uses the default one).
   private SSLSocketFactory factory;

   public LdapSSLSocketFactory()
   {
      super(null);
      // May be null before Java 7 or when no TLS context could be built; makeSSLSocket then uses
      // the platform default factory.
      factory = createTLSv12SocketFactory();
   }

   public LdapSSLSocketFactory(String clientKeystore, String password) throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, KeyManagementException, IOException, PKCS11Utils.PKCS11Exception
   {
      super(null);
      factory = createClientAuthSocketFactory(clientKeystore, password);
      clientAuth = true;
   }

   /**
    * Tries TLSv1.3 first on Java 11 and later and falls through to TLSv1.2 if that fails; null
    * means no context of its own could be made.
    */
   private static SSLSocketFactory createTLSv12SocketFactory()
   {
      if (JavaVersion.getVersion() >= JavaVersion.JAVA_11)
      {
         try
         {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.3");
            // Null arguments make JSSE use its default key managers, trust managers and random
            // source, so this context authenticates the server only.
            sslContext.init(null, null, null);
            return sslContext.getSocketFactory();
         }catch(Exception ex)
         {
            ErrorLogger.warning("Failed to create TLSv1.3 SSLContext", ex);
         }
      }
      if (JavaVersion.getVersion() < JavaVersion.JAVA_1_7)
         return null;
      try
      {
         SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
         sslContext.init(null, null, null);
         return sslContext.getSocketFactory();
      }
      catch(Exception ex)
      {
         ErrorLogger.warning("Failed to create TLSv1.2 SSLContext", ex);
         return null;
      }
   }

   /**
    * The keystore spec is split at ';' into a keystore type and, for file keystores only, a file
    * path; the same password unlocks both the store and its keys.
    */
   private static SSLSocketFactory createClientAuthSocketFactory(String clientKeystore, String pwd) throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, KeyManagementException, IOException, PKCS11Utils.PKCS11Exception
   {
      KeyManagerFactory keyManagerFactory = null;
      String[] strings = Utilities.split(clientKeystore, ';', '#');
      String type = Utilities.valueAt(strings, 0, null);
      // the file part is only needed for file based keystores
      String keystoreFile = Utilities.valueAt(strings, 1, null);
      char[] password = pwd != null ? pwd.toCharArray() : null;
      KeyStore keystore;
      if ("Windows-MY".equals(type))
      {
         keystore = KeyStore.getInstance(type);
         // Windows-MY is opened without a password, and the null also reaches
         // keyManagerFactory.init below.
         password = null;
         keystore.load(null, password);
      }
      else if ("pkcs11".equals(type))
      {
         Provider provider = PKCS11Utils.initPKCS11provider();
         PKCS11Utils.PKCS11CallbackHandler callbackHandler = new PKCS11Utils.PKCS11CallbackHandler(password);
         if (provider instanceof AuthProvider authProvider)
         {
            // Logging out first and then logging in again makes the token session use the password
            // given here, not an earlier login.
            PKCS11Utils.logout(authProvider);
            PKCS11Utils.login(authProvider, callbackHandler);
         }
         KeyStore.Builder builder = KeyStore.Builder.newInstance("PKCS11", provider, new KeyStore.CallbackHandlerProtection(callbackHandler));
         try
         {
            keystore = builder.getKeyStore();
         }
         catch (KeyStoreException ex)
         {
            // A KeyStoreException that PKCS11Utils recognises as a token error is rethrown as its
            // PKCS11Exception; any other is rethrown unchanged.
            PKCS11Utils.PKCS11Exception p11ex = PKCS11Utils.newPKCS11Exception(ex);
            if (p11ex != null)
               throw p11ex;
            throw ex;
         }
      }
      else
      {
         keystore = KeyStore.getInstance(type);
         Path path = Path.of(keystoreFile);
         // Try-with-resources closes the file stream once load returns or throws.
         try (InputStream in = Files.newInputStream(path))
         {
            keystore.load(in, password);
         }
      }
      keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagerFactory.init(keystore, password);

      SSLContext sslContext = null;
      try
      {
         // If the version check finds no match or getInstance fails, sslContext stays null and the
         // generic "TLS" protocol is used instead.
         if (JavaVersion.getVersion() >= JavaVersion.JAVA_11)
            sslContext = SSLContext.getInstance("TLSv1.3");
         else if (JavaVersion.getVersion() >= JavaVersion.JAVA_1_7)
            sslContext = SSLContext.getInstance("TLSv1.2");
      }
      catch(Exception ex)
      {
         ErrorLogger.warning("Failed to create TLSv1.2 SSLContext", ex);
      }
      if (sslContext == null)
         sslContext = SSLContext.getInstance("TLS");
      // The key managers are wrapped so that chooseClientAlias prefers signing certificates; null
      // trust managers keep the JVM's default trust store.
      sslContext.init(
            MyKeyManager.wrap(keyManagerFactory.getKeyManagers()),
            null,
            null
      );
      return sslContext.getSocketFactory();
   }

   @Override
   public Socket makeSocket(String host, int port) throws LDAPException
   {
      // Clearing first means a failed call never leaves values from an earlier connection behind.
      sslCipherSuite = null;
      sslPeerCertificate = null;
      sslLocalCertificate = null;
      Socket sock;
      try
      {
         sock = makeSSLSocket(host, port);
      }catch(LDAPException ex)
      {
         // A failed connect is retried once with the platform default factory, and the factory
         // of this instance is kept for every later call; if the default was already in
         // use, the failure is passed on.
         if (factory == (SSLSocketFactory)SSLSocketFactory.getDefault())
            throw ex;
         SSLSocketFactory savedFactory = factory;
         factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
         try
         {
            sock = makeSSLSocket(host, port);
         }
         finally
         {
            // The finally block restores this instance's factory even when the retry throws.
            factory = savedFactory;
         }
      }
      SSLSocket sslSock = (SSLSocket)sock;
      // The handshake is already complete inside makeSSLSocket, so the session holds the final
      // negotiated values.
      SSLSession sslSession = sslSock.getSession();
      sslCipherSuite = sslSession.getCipherSuite();
      try
      {
         // Only the first entry, the peer's own certificate, is kept; an unauthenticated peer
         // raises SSLPeerUnverifiedException and leaves the field null.
         Certificate[] pc = sslSession.getPeerCertificates();
         if (pc != null && pc.length > 0 && pc[0] instanceof X509Certificate x509Certificate)
            sslPeerCertificate = x509Certificate;
      }catch(SSLPeerUnverifiedException e)
      {

      }
      // getLocalCertificates returns null when no certificate was sent, such as in a connection
      // without client authentication.
      Certificate[] lc = sslSession.getLocalCertificates();
      if (lc != null && lc.length > 0 && lc[0] instanceof X509Certificate x509Certificate)
         sslLocalCertificate = x509Certificate;
      return sock;
   }

   private Socket makeSSLSocket(String host, int port) throws LDAPException
   {
      // As JSSESocketFactory.makeSocket, but with this factory (the default one when there is none).
      SSLSocketFactory socketFactory = factory != null ? factory : (SSLSocketFactory)SSLSocketFactory.getDefault();
      SSLSocket sock = null;
      try
      {
         sock = (SSLSocket)socketFactory.createSocket(host, port);
         sock.startHandshake();
         return sock;
      }catch(IOException ex)
      {
         // Closing the socket after a failed handshake avoids leaving a half-open connection; the
         // IOException becomes a CONNECT_ERROR, which triggers the single retry in makeSocket.
         if (sock != null)
         {
            try
            {
               sock.close();
            }
            catch(IOException closeEx)
            {
            }
         }
         throw new LDAPException("SSL connection to " + host + ":" + port, LDAPException.CONNECT_ERROR);
      }
   }

   String getSSLCipherSuite()
   {
      return sslCipherSuite;
   }

   X509Certificate getSSLPeerCertificate()
   {
      return sslPeerCertificate;
   }

   X509Certificate getSSLLocalCertificate()
   {
      return sslLocalCertificate;
   }

   /**
    * Returns null, so no cipher suite list is reported by this factory.
    */
   @Override
   public Object getCipherSuites()
   {
      return null;
   }

   public boolean isClientAuth()
   {
      return clientAuth;
   }

   void setClientAuth(boolean clientAuth)
   {
      this.clientAuth = clientAuth;
   }

   /**
    * Wraps an X509KeyManager and delegates every call to it except chooseClientAlias.
    */
   private record MyKeyManager(X509KeyManager km) implements X509KeyManager
   {
      static KeyManager[] wrap(KeyManager[] kms)
      {
         // The array is cloned so the caller's array is not changed; entries that are not
         // X509KeyManager are kept as they are.
         kms = kms.clone();
         for(int i = 0; i < kms.length; i++)
            if (kms[i] instanceof X509KeyManager)
               kms[i] = new MyKeyManager((X509KeyManager)kms[i]);
         return kms;
      }

      @Override
      public String[] getClientAliases(String keyType, Principal[] issuers)
      {
         return km.getClientAliases(keyType, issuers);
      }

      /**
       * Key types are checked in the order given, and for each, aliases in the order the wrapped
       * manager returns them. The first alias whose leaf certificate has key usage bit 0
       * (digitalSignature) wins. For example, with keyTypes ["RSA","EC"] and RSA aliases a
       * (keyEncipherment only) and b (digitalSignature), b is returned. Certificates without a key
       * usage extension are passed over, and if nothing matches, the wrapped manager chooses.
       */
      @Override
      public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket)
      {
         // A null keyTypes array returns null at once, without asking the wrapped manager.
         if (keyTypes == null)
            return null;
         for(String keyType : keyTypes)
         {
            String[] aliases = km.getClientAliases(keyType, issuers);
            if (aliases != null)
            {
               for(String alias : aliases)
               {
                  X509Certificate[] certificates = km.getCertificateChain(alias);
                  // An alias without a certificate chain is skipped, as there is no leaf
                  // certificate whose key usage could be checked.
                  if (certificates == null || certificates.length == 0)
                     continue;
                  X509Certificate cert = certificates[0];
                  boolean[] keyUsage = cert.getKeyUsage();
                  // prefer a certificate with the digitalSignature key usage
                  if (keyUsage != null && keyUsage[0])
                     return alias;
               }
            }
         }
         // Only this fallback passes the socket on; the preferred match above ignores it.
         return km.chooseClientAlias(keyTypes, issuers, socket);
      }

      @Override
      public String[] getServerAliases(String keyType, Principal[] issuers)
      {
         return km.getServerAliases(keyType, issuers);
      }

      @Override
      public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
      {
         return km.chooseServerAlias(keyType, issuers, socket);
      }

      @Override
      public X509Certificate[] getCertificateChain(String alias)
      {
         return km.getCertificateChain(alias);
      }

      @Override
      public PrivateKey getPrivateKey(String alias)
      {
         return km.getPrivateKey(alias);
      }
   }
}

package siemens.DirXjdiscover.api.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.util.List;
import java.util.OptionalLong;
import java.util.ResourceBundle;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;
import javax.swing.JOptionPane;

import siemens.DirXjdiscover.api.beans.JnbPasswordField;
import siemens.DirXjdiscover.api.swing.JMessageBox;

import sun.security.pkcs11.wrapper.PKCS11;

/**
 * Utility class and methods to handle pkcs11 keystores
 */
public class PKCS11Utils {

	/** property name for pkcs11 library property */
	public static final String LIBRARY_PATH_PROPERTY = "dirxmanager.pkcs11.library";

	/**
	 * Initialize the pkcs11 provider
	 *
	 * @return the pkcs11 provider or null if the platform already supports pkcs11 as internal keystore
	 *
	 * @throws PKCS11Exception in case of any error
	 */
	public static Provider initPKCS11provider() throws PKCS11Exception {
		// SunPKCS11 names its provider "SunPKCS11-" plus the name entry of its configuration. This
		// finds one installed by an earlier call, so the system properties only take effect on the
		// first successful call.
		Provider provider = Security.getProvider("SunPKCS11-DirXmanager");

		if (provider != null) {
			return provider;
		}

		final String library = System.getProperty(LIBRARY_PATH_PROPERTY);
		final String slot = System.getProperty("dirxmanager.pkcs11.slot");

		System.out.println("*** Slot Nr from dirxmanager.pkcs11.slot = " + slot);


		// Only without an explicit library: if the runtime already offers a PKCS11 KeyStore type,
		// null tells the caller to use it. An explicit library always goes through provider setup.
		if (library == null) {
			try {
				KeyStore.getInstance("PKCS11");
				return null;
			} catch (final KeyStoreException e) {
				// no built-in PKCS11 keystore
			}
		}

		final String library2;
		if (library == null) {
			library2 = getDefaultLibraryPath();
		} else {
			library2 = library;
		}

		if (library2 == null) {
			throw new PKCS11Exception(PKCS11Exception.LIBRARY_NOT_SPECIFIED);
		}
		// Checking the file first gives a specific error instead of a generic provider failure.
		if (!new File(library2).exists()) {
			throw new PKCS11Exception(PKCS11Exception.LIBRARY_DOES_NOT_EXIST, library2);
		}

		String pkcs11ConfigSpec = "name = DirXmanager\n"
								  + "library = " + library2;

		if ( (slot != null) && (slot.length() > 0)) {

			pkcs11ConfigSpec = "name = DirXmanager\n"
							   + "library = " + library2 + "\n"
							   + "slot = " + slot;

			System.out.println("slot specified by environment configuration: " + pkcs11ConfigSpec);

		}

		PKCS11  myPKCS11;

		try {
			// Ask the library for slots that have a token present. The first one found replaces
			// the configuration, so a slot from the property only applies when no token is found
			// or this query fails. Failures are printed and ignored.
			myPKCS11 = PKCS11.getInstance(library2,"C_GetFunctionList",null,false);
			long[] slots = myPKCS11.C_GetSlotList(true);
			// select first configured slot
			if (slots.length > 0) {

				OptionalLong s = OptionalLong.of(slots[0]);

				if (s.isPresent()) {
					pkcs11ConfigSpec = "name = DirXmanager\n"
									   + "library = " + library2 + "\n"
									   + "slot=" + s.getAsLong();

					System.out.println("slot got via C_GetSlotList. >" + slots.length + "< active slots returned. Using first configuration: " + pkcs11ConfigSpec);
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			e.printStackTrace();
		}

		try {
			provider = newSunPKCS11(pkcs11ConfigSpec);
		} catch (final ProviderException ex) {
			// A failed install is reported as a missing reader when no card terminal is found.
			if (!isReaderPresent()) {
				throw new PKCS11Exception(PKCS11Exception.READER_NOT_PRESENT);
			}
			throw new PKCS11Exception(PKCS11Exception.PROVIDER_INSTALL_FAILED, library2, ex.getMessage());
		}
		Security.addProvider(provider);
		return provider;
	}


	/**
	 * Get a new PKCS11 Provider instance based on the given configuration. The provider class is loaded dynamically at runtime.
	 *
	 * @param configString the configuration for the PKCS11 provider instance, i.e.:
	 *                     name = myNameOfProvider
	 *                     library = myNameOfPKCS#11Library
	 *
	 * @return a new provider instance.
	 *
	 * @throws ProviderException in case of any error
	 */
	private static Provider newSunPKCS11(final String configString) throws ProviderException {
		Class<?> cls = null;
		try {
			cls = Class.forName("sun.security.pkcs11.SunPKCS11");
			final Class pkcsClass = cls;
			Provider sunPKCS11 = null;

			Constructor<?> constructor = cls.getConstructor();
			// configure returns the configured provider, which replaces this unconfigured
			// instance.
			sunPKCS11 = (Provider) constructor.newInstance();
			// inline configuration is passed with a leading "--"
			sunPKCS11 = (Provider) pkcsClass.getMethod("configure", String.class).invoke(sunPKCS11, "--" + configString);

			System.out.println("PKCS11 Info: \n{}" + sunPKCS11.getInfo());
			Security.addProvider(sunPKCS11);
			return sunPKCS11;
		} catch (final ClassNotFoundException ex) {
			throw new ProviderException("PKCS#11 not available in Java runtime environment " + System.getProperty("java.version") + " " + System.getProperty("os.arch"));
		} catch (final NoSuchMethodError e) {
			System.out.println("Not JDK 8 SunPKCS11 constructor");
			throw new ProviderException("No SunPKCS11 constructor " + System.getProperty("java.version") + " " + System.getProperty("os.arch"), e);
		} catch (final Throwable e) {
			Throwable ex = e;
			if (ex instanceof InvocationTargetException) {
				ex = ex.getCause();
			}
			if (ex instanceof ProviderException) {
				throw (ProviderException) ex;
			}
			throw new ProviderException(ex.toString(), ex);
		}
	}


	/**
	 * Get the os dependent default library path
	 *
	 * @return the default library path
	 */
	public static String getDefaultLibraryPath() {
		final String osName = System.getProperty("os.name");
		// When windir is unset, null is returned and the caller reports LIBRARY_NOT_SPECIFIED.
		if (osName.startsWith("Windows")) {
			final String windir = System.getenv("windir");
			return windir != null ? windir.concat("\\System32\\cardos11.dll") : null;
		}
		return "/usr/local/lib/libcardos11.so";
	}

	/**
	 * Constructs a new PKCS11Exception from a sun.security.pkcs11.wrapper.PKCS11Exception found in the cause chain
	 *
	 * @param ex the exception
	 *
	 * @return new PKCS11Exception or null if no wrapper exception is found
	 *
	 * @see sun.security.pkcs11.wrapper.PKCS11
	 */
	public static PKCS11Exception newPKCS11Exception(final GeneralSecurityException ex) {
		final Class<?> pkcs11ExceptionClass;
		try {
			pkcs11ExceptionClass = Class.forName("sun.security.pkcs11.wrapper.PKCS11Exception");
		} catch (final ClassNotFoundException e) {
			return null;
		}
		// The search starts at the cause, not at ex itself, and the first matching wrapper
		// exception wins.
		for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
			if (pkcs11ExceptionClass.isAssignableFrom(cause.getClass())) {
				return PKCS11Exception.fromWrapper(cause);
			}
		}
		return null;
	}

	/**
	 * Check if any card reader is present on the system
	 *
	 * @return true if at least one reader is present, false if no reader has been found
	 */
	public static boolean isReaderPresent() {
		final TerminalFactory factory = TerminalFactory.getDefault();
		try {
			final List<CardTerminal> list = factory.terminals().list();
			return list.size() > 0;
		} catch (final CardException ex) {
			return false;
		}
	}

	/**
	 * Call AuthProvider.login method and handle some exceptions
	 *
	 * @param provider        the AuthProvider to login to
	 * @param callbackHandler a CallbackHandler
	 *
	 * @throws PKCS11Exception in case of any error
	 */
	public static void login(final AuthProvider provider, final CallbackHandler callbackHandler) throws PKCS11Exception {
		try {
			provider.login(null, callbackHandler);
		} catch (final LoginException ex) {
			// This matches the provider's exact message text, so a changed message falls through
			// to the cause-chain mapping.
			if ("No token present".equals(ex.getMessage())) {
				throw new PKCS11Exception(PKCS11Exception.TOKEN_NOT_PRESENT);
			}
			final PKCS11Exception p11ex = newPKCS11Exception(ex);
			// Wrapper codes that map to GENERAL_ERROR are replaced by a general error that carries
			// the LoginException message.
			if (p11ex != null && p11ex.getErrorCode() != PKCS11Exception.GENERAL_ERROR) {
				throw p11ex;
			}
			throw new PKCS11Exception(PKCS11Exception.GENERAL_ERROR, ex.getMessage());
		}
	}

	/**
	 * Call AuthProvider.logout method and ignore any error
	 *
	 * @param provider the AuthProvider to logout from
	 */
	public static void logout(final AuthProvider provider) {
		try {
			// logout
			provider.logout();
		} catch (final LoginException | ProviderException logoutEx) {
			// ignore
		}

	}

	/**
	 * Check whether the PKCS11 token has the CKF_PROTECTED_AUTHENTICATION_PATH bit set
	 *
	 * @return true iff CKF_PROTECTED_AUTHENTICATION_PATH bit is set, else false
	 */
	public static boolean hasProtectedAuthenticationPath() {
		try {
			// This may create and install the provider as a side effect.
			Provider provider = initPKCS11provider();
			if (provider == null) {
				return false;
			}
			// This reads the private fields token, tokenInfo and flags of the SunPKCS11
			// implementation. Any failure here, or while creating the provider, ends in false.
			Field localField = provider.getClass().getDeclaredField("token");
			localField.setAccessible(true);
			Object token = localField.get(provider);
			localField = token.getClass().getDeclaredField("tokenInfo");
			localField.setAccessible(true);
			Object info = localField.get(token);
			localField = info.getClass().getDeclaredField("flags");
			localField.setAccessible(true);
			long flags = localField.getLong(info);
			// mask 0x100 is CKF_PROTECTED_AUTHENTICATION_PATH
			return (flags & (long) 0x100) != 0;
		} catch (final Throwable e) {
			return false;
		}
	}

	/*=============================================================================
	 *
	 * Inner classes
	 *
	 *=============================================================================*/

	/** Exception thrown by PKCS11Utils */
	public static class PKCS11Exception extends Exception {

		/** Error used when LIBRARY_PATH_PROPERTY is not set */
		public static final int LIBRARY_NOT_SPECIFIED = 1;

		/** Error used when LIBRARY_PATH_PROPERTY points to a non existing library file */
		public static final int LIBRARY_DOES_NOT_EXIST = 2;

		/** Error used when the PKCS#11 provider cannot be installed */
		public static final int PROVIDER_INSTALL_FAILED = 3;

		/** Error used when no Reader is present to use the smartcard */
		public static final int READER_NOT_PRESENT = 4;

		/** Error used for a general, unspecified error */
		public static final int GENERAL_ERROR = 10;

		/** Error used when PIN is wrong */
		public static final int PIN_INCORRECT = 11;

		/** Error used when PIN has expired */
		public static final int PIN_EXPIRED = 12;

		/** Error used when PIN is locked because too many false PIN set */
		public static final int PIN_LOCKED = 13;

		/** Error used when the card is not inserted */
		public static final int TOKEN_NOT_PRESENT = 14;

		/** the error code */
		private final int errorCode;

		/**
		 * Construct a new PKCS11Exception
		 *
		 * @param errorCode the error code
		 */
		public PKCS11Exception(final int errorCode) {
			super(BundleUtil.getString(PKCS11Utils.class, errorCode2key(errorCode)));
			this.errorCode = errorCode;
		}

		/**
		 * Construct a new PKCS11Exception
		 *
		 * @param errorCode the error code
		 * @param args      exception arguments
		 */

		public PKCS11Exception(final int errorCode, final Object... args) {
			super(BundleUtil.getFormatedString(PKCS11Utils.class, errorCode2key(errorCode), args));
			this.errorCode = errorCode;
		}

		/**
		 * Get the error code. The value will be one of the constants defined in this class.
		 *
		 * @return the error code
		 */
		public int getErrorCode() {
			return errorCode;
		}

		/**
		 * Get the translation key for an error code
		 *
		 * @param errorCode error code
		 *
		 * @return translation key
		 */
		private static String errorCode2key(final int errorCode) {
			// Every key returned here must exist in the PKCS11Utils bundle; unknown codes give
			// null.
			switch (errorCode) {
				case LIBRARY_NOT_SPECIFIED:
					return "PKCS11Utils.libraryNotSpecified";
				case LIBRARY_DOES_NOT_EXIST:
					return "PKCS11Utils.libraryDoesNotExist";
				case PROVIDER_INSTALL_FAILED:
					return "PKCS11Utils.providerInstallFailed";
				case READER_NOT_PRESENT:
					return "PKCS11Utils.readerNotPresent";
				case GENERAL_ERROR:
					return "PKCS11Utils.generalError";
				case PIN_INCORRECT:
					return "PKCS11Utils.pinIncorrect";
				case PIN_EXPIRED:
					return "PKCS11Utils.pinExpired";
				case PIN_LOCKED:
					return "PKCS11Utils.pinLocked";
				case TOKEN_NOT_PRESENT:
					return "PKCS11Utils.tokenNotPresent";
			}
			return null;
		}

		/**
		 * Transform a wrapper exception into a PKCS11Exception
		 *
		 * @param ex the wrapper exception
		 *
		 * @return a PKCS11Exception
		 */
		static PKCS11Exception fromWrapper(final Throwable ex) {
			// GENERAL_ERROR remains when the code is unmapped or reflection fails.
			int errorCode = GENERAL_ERROR;
			try {
				final Class<?> pkcs11ExceptionClass = Class.forName("sun.security.pkcs11.wrapper.PKCS11Exception");
				final Method getErrorCodeMethod = pkcs11ExceptionClass.getMethod("getErrorCode");
				// The wrapper reports codes as long. The values in the switch fit in int, so the
				// cast is lossless for them.
				final long wrapperErrorCode = (Long) getErrorCodeMethod.invoke(ex);

				switch ((int) wrapperErrorCode) {
					case 0x000000a0: // CKR_PIN_INCORRECT
						errorCode = PIN_INCORRECT;
						break;
					case 0x000000a3: // CKR_PIN_EXPIRED
						errorCode = PIN_EXPIRED;
						break;
					case 0x000000a4: // CKR_PIN_LOCKED
						errorCode = PIN_LOCKED;
						break;
					case 0x000000e0: // CKR_TOKEN_NOT_PRESENT
						errorCode = TOKEN_NOT_PRESENT;
						break;
				}
			} catch (final Throwable e) {
				// ignore error here
			}
			return new PKCS11Exception(errorCode, ex.getMessage());
		}
	}

	/**
	 * PKCS#11 callback handler
	 */
	public static class PKCS11CallbackHandler implements CallbackHandler {

		/** initial password */
		private char[] initialPassword;

		/**
		 * Construct a new PKCS11CallbackHandler
		 *
		 * @param initialPassword the initial password or null if password is not known
		 */
		public PKCS11CallbackHandler(final char[] initialPassword) {
			this.initialPassword = initialPassword;
		}

		@Override
		public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
			for (final Callback callback : callbacks) {
				if (!(callback instanceof PasswordCallback)) {
					throw new UnsupportedCallbackException(callback, "Unrecognized Callback");
				}
				final PasswordCallback passwordCallback = (PasswordCallback) callback;
				// A known password answers only the first prompt and is then discarded; the return
				// also skips any further callbacks. Later prompts show the PIN dialog.
				if (initialPassword != null) {
					passwordCallback.setPassword(initialPassword);
					initialPassword = null;
					return;
				}

				final JnbPasswordField passwordField = new JnbPasswordField(20);
				passwordField.setMandatory(true);
				final ResourceBundle bundle = BundleUtil.getBundle(PKCS11Utils.class);
				if (JMessageBox.showOptionDialog(null,
								new Object[]{
										bundle.getString("PKCS11CallbackHandler.PINLabel"),
										passwordField
								},
								bundle.getString("PKCS11CallbackHandler.PINTitle"),
								JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
					// On cancel the callback's password stays unset.
					return;
				}
				passwordCallback.setPassword(passwordField.getPassword());
			}
		}
	}

}

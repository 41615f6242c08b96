/*
 * Reports whether Bouncy Castle runs in approved-only mode, resolves the list of cipher suite
 * names, and builds a shared debug logger. isFipsEnabled calls Bouncy Castle through reflection,
 * so this class loads and runs without that library on the classpath. getCiphers prefers the
 * comma-separated system property ciphersuite.list and otherwise falls back to the default cipher
 * suites of the JVM's default SSLContext. getDebugLogger runs once during class initialization to
 * fill the static logger that getCiphers writes to.
 */
package com.jaltatia.mgmt.infrastructure.utilities;

import com.jaltatia.common.logging.client.CommonLogManager;
import com.jaltatia.common.logging.client.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

public class FipsUtil {
  /**
   * Set when the class is initialized; getDebugLogger returns null if logger setup throws.
   */
  private static final Logger debugLogger = getDebugLogger();

  public static boolean isFipsEnabled() {
    try {
      // A missing class lands in the ClassNotFoundException handler and means FIPS is off.
      Class<?> clz = Class.forName("org.bouncycastle.crypto.CryptoServicesRegistrar");
      // The method is static, so invoke takes a null target.
      Object result = clz
          .getDeclaredMethod("isInApprovedOnlyMode")
          .invoke(null);
      
      // A null or non-Boolean result counts as false.
      return Boolean.TRUE.equals(result);
    } catch (ClassNotFoundException e) {
      // If BC isn't present then FIPS is obviously not in use
      return false;
    } catch (ReflectiveOperationException e) {
      // InvocationTargetException carries the real error as its cause, so that cause is rethrown;
      // an exception with no cause is passed on as is.
      Throwable t = null == e.getCause() ? e : e.getCause();
      
      throw new RuntimeException("Failed to determine FIPS operational mode", t);
    }
  }

  public static List<String> getCiphers() throws Exception {
    String[] cipherSuiteArray = null;
    String cipherSuite = System.getProperty("ciphersuite.list");
    if (cipherSuite != null && !cipherSuite.isEmpty()) {
      // Names are not trimmed, so "A, B" yields "A" and " B".
      cipherSuiteArray = cipherSuite.split(",");
    } else {
      debugLogger.error("System property ciphersuite.list is null or empty, getting default cipher suite list.");
      try {
        // Any failure here, such as NoSuchAlgorithmException, is logged and rethrown wrapped.
        cipherSuiteArray = SSLContext.getDefault().getSocketFactory().getDefaultCipherSuites();
      } catch (Exception e) {
        debugLogger.error("Exception occurred while reading default cipher suite list from SSLContext.", e);
        throw new Exception("Exception occurred while reading default cipher suite list from SSLContext.", e);
      }
    }
    if (cipherSuiteArray == null) {
      debugLogger.error("Error occurred while reading cipher suite list.");
      throw new Exception("Exception occurred while getting cipher suite list.");
    }
    // The list is fixed-size and backed by the array, so add or remove throws
    // UnsupportedOperationException.
    List<String> cipherSuiteList = Arrays.asList(cipherSuiteArray);

    return cipherSuiteList;
  }

  public static Logger getDebugLogger() {
    Logger debugLogger = null;
    String hostName = "";
    try {
      InetAddress inetAddress = InetAddress.getLocalHost();
      hostName = inetAddress.getHostName();
      CommonLogManager.initializeJDO("com.jaltatia.mgmt.infra.debug", hostName, "1234", "CommonUtility",
          TimeZone.getDefault(), "com.jaltatia.mgmt");
      debugLogger = CommonLogManager.getLogger("com.jaltatia.mgmt.infra.debug");
    } catch (UnknownHostException e) {
      System.out.println("UnknownHostException in getLogger. " + e);
    } catch (Exception e) {
      System.out.println("Exception in getLogger. " + e);
      e.printStackTrace();
    }
    // Returns null when the host lookup or logger setup threw; those errors go only to standard
    // output.
    return debugLogger;
  }


}

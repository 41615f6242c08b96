/*
 * Unit tests for FipsUtil. They cover FIPS detection under Bouncy Castle's approved-only mode, the
 * cipher list taken from the ciphersuite.list property or else from the JVM's default SSL context,
 * and the debug logger's link to a java.util.logging logger.
 */
package com.jaltatia.mgmt.infrastructure.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.junit.Test;

public class FipsUtilTest {

  @Test
  public void fipsEnabledOnlyInApprovedOnlyMode() throws Exception {
    assertFalse(FipsUtil.isFipsEnabled());
    final boolean[] enabled = new boolean[1];
    // Runs the switch on its own thread and joins it, and the join makes the array write visible
    // to the test thread.
    Thread approvedOnly = new Thread(() -> {
      CryptoServicesRegistrar.setApprovedOnlyMode(true);
      enabled[0] = FipsUtil.isFipsEnabled();
    });
    approvedOnly.start();
    approvedOnly.join();
    assertTrue(enabled[0]);
  }

  @Test
  public void ciphersComeFromPropertyElseJvmDefaults() throws Exception {
    // The comma-separated value "A,B" must come back as [A, B]. The finally clears the property so
    // that the next assertion sees the JVM defaults.
    System.setProperty("ciphersuite.list", "A,B");
    try {
      assertEquals(Arrays.asList("A", "B"), FipsUtil.getCiphers());
    } finally {
      System.clearProperty("ciphersuite.list");
    }
    assertEquals(Arrays.asList(SSLContext.getDefault().getSocketFactory().getDefaultCipherSuites()),
        FipsUtil.getCiphers());
  }

  @Test
  public void debugLoggerWritesToInfraDebugLog() {
    final List<String> messages = new ArrayList<String>();
    // The handler captures only messages sent to the java.util.logging logger of this name.
    Logger log = Logger.getLogger("com.jaltatia.mgmt.infra.debug");
    log.addHandler(new Handler() {
      @Override
      public void publish(LogRecord record) {
        messages.add(record.getMessage());
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    });
    FipsUtil.getDebugLogger().info("hello");
    assertEquals(Arrays.asList("hello"), messages);
  }
}

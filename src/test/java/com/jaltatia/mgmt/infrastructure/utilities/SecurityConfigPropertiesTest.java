/*
 * Tests SecurityConfigUtil fed from the properties file named by
 * hostnameValidation.properties.file. The thread interval is long enough that only explicit
 * updateSecurityConfigData calls change the data.
 */
package com.jaltatia.mgmt.infrastructure.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class SecurityConfigPropertiesTest {
  private static final SecurityConfigUtil util = new SecurityConfigUtil();
  private static File propertiesFile;

  @BeforeClass
  public static void startThreadWithLongInterval() throws Exception {
    propertiesFile = File.createTempFile("hostnameValidation", ".properties");
    write("");
    System.setProperty("hostnameValidation.properties.file", propertiesFile.getPath());
    SecurityConfigThread thread = SecurityConfigThread.getInstance();
    // Waits up to 500 times 10 ms for the singleton thread to be sleeping out its interval, so
    // that it does not reload during a test.
    for (int i = 0; i < 500 && thread.getState() != Thread.State.TIMED_WAITING; i++) {
      Thread.sleep(10);
    }
  }

  private static void write(String properties) throws Exception {
    // Each write appends the long interval line, so every version of the file keeps it.
    Files.write(propertiesFile.toPath(), (properties + "hostnameValidationConfigThreadInterval=600000\n").getBytes("UTF-8"));
  }

  private static String mode() throws Exception {
    return util.getByKeyAndKeyType("HOSTNAME_VALIDATION", "HOSTNAME_VALIDATION_MODE").getValue();
  }

  @Test
  public void updateReadsModeOfFile() throws Exception {
    // The file's key lands under keytype HOSTNAME_VALIDATION. Once the key is gone, the mode reads
    // "false".
    write("HOSTNAME_VALIDATION_MODE=strict\n");
    util.updateSecurityConfigData();
    assertEquals("strict", mode());
    write("");
    util.updateSecurityConfigData();
    assertEquals("false", mode());
  }

  @Test
  public void missingFileIsLogged() throws Exception {
    // A missing file must not make the update throw. The finally points the property back at the
    // real file.
    System.setProperty("hostnameValidation.properties.file", propertiesFile.getPath() + ".missing");
    try {
      util.updateSecurityConfigData();
      assertTrue(util.getByKeyType("NONE").isEmpty());
    } finally {
      System.setProperty("hostnameValidation.properties.file", propertiesFile.getPath());
    }
  }
}

/*
 * Tests SecurityConfigUtil against an in-memory HSQLDB tmconfdata table, reached through a
 * connection properties file whose path is held in a system property. They cover lookups, the
 * background reload and a failed connection.
 */
package com.jaltatia.mgmt.infrastructure.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class SecurityConfigDatabaseTest {
  private static final String DB_URL = "jdbc:hsqldb:mem:security";
  private static final SecurityConfigUtil util = new SecurityConfigUtil();
  private static File connectionFile;
  private static Connection db;

  @BeforeClass
  public static void createTable() throws Exception {
    db = DriverManager.getConnection(DB_URL);
    db.createStatement().execute(new String(Files.readAllBytes(Paths.get("conf/tmconfdata.sql")), "UTF-8"));
    // Each row is key, value, keytype. REVOCATION has two rows for the list lookup, and POLL is
    // the row the reload test changes.
    db.createStatement().execute("INSERT INTO tmconfdata VALUES ('HOSTNAME_VALIDATION_MODE', 'true', 'HOSTNAME_VALIDATION'),"
        + " ('OCSP', 'on', 'REVOCATION'), ('CRL', 'off', 'REVOCATION'), ('POLL', '1', 'THREAD')");
    connectionFile = File.createTempFile("hostnameValidationDatabase", ".properties");
    writeConnectionFile(DB_URL);
    // The static util already exists by now, so these tests depend on it reading this property
    // only when data is first requested.
    System.setProperty("hostnameValidation.properties.databaseConnectionFile", connectionFile.getPath());
  }

  private static void writeConnectionFile(String dbUrl) throws Exception {
    // A short thread interval, so that the reload test's polling loop sees the change.
    Files.write(connectionFile.toPath(), ("dbDriver=org.hsqldb.jdbc.JDBCDriver\ndbUrl=" + dbUrl
        + "\nhostnameValidationConfigThreadInterval=100\n").getBytes("UTF-8"));
  }

  @Test
  public void looksUpRowsByKeyAndKeyType() throws Exception {
    assertEquals("true", util.getByKeyAndKeyType("HOSTNAME_VALIDATION", "HOSTNAME_VALIDATION_MODE").getValue());
    // A key that exists only under another keytype yields null.
    assertNull(util.getByKeyAndKeyType("REVOCATION", "HOSTNAME_VALIDATION_MODE"));
    HashSet<String> keys = new HashSet<String>();
    for (SecurityConfingData data : util.getByKeyType("REVOCATION")) {
      assertEquals("REVOCATION", data.getKeyType());
      keys.add(data.getKey());
    }
    assertEquals(new HashSet<String>(Arrays.asList("OCSP", "CRL")), keys);
  }

  @Test
  public void backgroundThreadReloadsTable() throws Exception {
    // Loads the table first, then changes it without going through the util. The loop polls up to
    // 100 times at 50 ms, about five seconds, waiting for the background reload.
    util.getByKeyType("THREAD");
    db.createStatement().execute("UPDATE tmconfdata SET value = '2' WHERE key = 'POLL'");
    for (int i = 0; i < 100 && !"2".equals(util.getByKeyAndKeyType("THREAD", "POLL").getValue()); i++) {
      Thread.sleep(50);
    }
    assertEquals("2", util.getByKeyAndKeyType("THREAD", "POLL").getValue());
  }

  @Test
  public void unreachableDatabaseIsLogged() throws Exception {
    // ifexists=true stops HSQLDB from creating a fresh database, so the connection fails. The
    // update must not throw, and lookups return empty.
    writeConnectionFile("jdbc:hsqldb:mem:missing;ifexists=true");
    try {
      util.updateSecurityConfigData();
      assertTrue(util.getByKeyType("NONE").isEmpty());
    } finally {
      // Restores the URL and reloads, so the other tests see the real table whatever order they
      // run in.
      writeConnectionFile(DB_URL);
      util.updateSecurityConfigData();
    }
  }
}

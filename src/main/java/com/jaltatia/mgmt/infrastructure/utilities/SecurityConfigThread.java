/*
 * Keeps an in-memory cache of security settings, keyed by a two-element list [key, keyType] and
 * refreshed by a background thread. System properties choose the source. A database connection
 * file takes priority and supplies every row of tmconfdata. Otherwise a hostname validation
 * properties file supplies the single HOSTNAME_VALIDATION_MODE entry. getInstance lazily creates
 * the one instance, whose constructor loads once on the calling thread and then starts the thread.
 * run then reloads every threadSleepTime milliseconds, and each reload may reset that interval.
 * Readers scan the map under its lock and copy matching entries into SecurityConfingData objects;
 * no code here removes an entry.
 */
package com.jaltatia.mgmt.infrastructure.utilities;

import com.jaltatia.common.logging.client.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class SecurityConfigThread extends Thread {
  private static final Logger debugLogger = FipsUtil.getDebugLogger();
  /**
   * Volatile so the double-checked locking in getInstance publishes a fully constructed instance.
   */
  private static volatile SecurityConfigThread instance = null;
  /**
   * Milliseconds; each reload overwrites it with hostnameValidationConfigThreadInterval from the
   * file it reads, defaulting to 10000 (10 seconds).
   */
  private int threadSleepTime = 10000;
  /**
   * ArrayList equality and hashing go by content, so a fresh list ["HOSTNAME_VALIDATION_MODE",
   * "HOSTNAME_VALIDATION"] replaces the existing entry rather than adding a second one.
   */
  public static Map<ArrayList<String>, Object> securityConfigDataMap = new HashMap<ArrayList<String>, Object>();
  /**
   * Wraps the same map; the wrapper uses itself as the lock, so the explicit synchronized blocks
   * below share its mutex.
   */
  public static Map<ArrayList<String>, Object> securityConfigDataSynchMap = Collections.synchronizedMap(securityConfigDataMap);

  @Override
  public void run() {
    // An interrupt is printed and the loop continues, so this thread never exits on its own.
    while (true) {
      updateSecurityConfigurationData();
      try {
        Thread.sleep(threadSleepTime);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The first caller blocks while the constructor performs the initial load.
   */
  protected static SecurityConfigThread getInstance() throws IOException {
    if (instance == null) {
      synchronized (SecurityConfigThread.class) {
        if (instance == null) {
          instance = new SecurityConfigThread();
          debugLogger.info("Created new instance of SecurityConfigThread");
        }
      }
    }
    return instance;
  }

  public SecurityConfigThread() {

    // Loading before start means data is present before getInstance returns the instance.
    updateSecurityConfigurationData();
    this.start();
  }

  public SecurityConfingData getByKeyAndKeyType(String keyType, String key) throws Exception {
    synchronized (securityConfigDataSynchMap) {
      // Iterating a synchronizedMap requires holding its lock manually for the whole loop.
      Iterator<?> it = securityConfigDataSynchMap.entrySet().iterator();
      Map.Entry pair;
      ArrayList<String> keyKeyType;
      while (it.hasNext()) {
        pair = (Map.Entry) it.next();
        keyKeyType = (ArrayList<String>) pair.getKey();
        // Index 0 is the key and index 1 the keyType, matching how updateSecurityConfigurationData
        // builds the list; the first match wins, and null is returned if none matches.
        if ((keyKeyType.get(0).equals(key)) && keyKeyType.get(1).equals(keyType)) {
          return new SecurityConfingData(keyKeyType.get(0), pair.getValue().toString(), keyKeyType.get(1));
        }
      }
    }
    return null;
  }

  public ArrayList<SecurityConfingData> getByKeyType(String keyType) throws Exception {
    ArrayList<SecurityConfingData> tmConfDataList = new ArrayList<SecurityConfingData>();
    synchronized (securityConfigDataSynchMap) {
      Iterator<?> it = securityConfigDataSynchMap.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry pair = (Map.Entry) it.next();
        ArrayList<String> keyKeyType = (ArrayList<String>) pair.getKey();
        // Collects every entry with this keyType; an unknown type gives an empty list.
        if (keyKeyType.get(1).equals(keyType)) {
          tmConfDataList
              .add(new SecurityConfingData(keyKeyType.get(0), pair.getValue().toString(), keyKeyType.get(1)));
        }
      }
    }
    return tmConfDataList;
  }

  public void updateSecurityConfigurationData() {
    String value = "";
    String keyType = null;
    String key = null;
    // If neither property is set, nothing is reloaded and the map keeps its previous contents.
    if (System.getProperty("hostnameValidation.properties.databaseConnectionFile") != null) {
      ResultSet rs = null;
      Statement stmt = null;
      Connection connection = null;
      try {
        connection = createDBConnection();
        stmt = connection.createStatement();
        rs = stmt.executeQuery("select key, value, keytype from tmconfdata");
        while (rs.next()) {
          key = rs.getString("key");
          value = rs.getString("value");
          keyType = rs.getString("keytype");
            // A new list for each row, in the order [key, keyType], so that equal pairs collide in
            // the map.
            ArrayList<String> keyKeyType = new ArrayList<String>();
            keyKeyType.add(key);
            keyKeyType.add(keyType);
          synchronized (securityConfigDataSynchMap) {
            // A pair already present takes the latest value.
            securityConfigDataSynchMap.put(keyKeyType, value);
          }
        }
      } catch (Exception e) {
        // Failures are only logged; rows stored before the failure stay in the map.
        debugLogger.error("Exception occurred while reading data from database", e);
      } finally {
        if (connection != null) {
          try {
            connection.close();
          } catch (SQLException e) {
            debugLogger.error("Error occurred while closing database connection", e);
          }
        }
        if (stmt != null) {
          try {
            stmt.close();
          } catch (SQLException e) {
            debugLogger.error("Error occurred while closing statement", e);
          }
        }
      }
    } else if (System.getProperty("hostnameValidation.properties.file") != null) {
      String hostnameValidationPropertiesFile = System.getProperty("hostnameValidation.properties.file");
      Properties hostnameValidationProperties = new Properties();
      try {
        if (hostnameValidationPropertiesFile != null) {
          // Load hostnamevalidation properties file
          try (FileInputStream fileInputStream = new FileInputStream(hostnameValidationPropertiesFile)) {
              hostnameValidationProperties.load(fileInputStream);
              // A missing property defaults to "false".
              value = hostnameValidationProperties.getProperty("HOSTNAME_VALIDATION_MODE","false");
              keyType="HOSTNAME_VALIDATION";
              key="HOSTNAME_VALIDATION_MODE";
              ArrayList<String> keyKeyType = new ArrayList<String>();
              keyKeyType.add(key);
              keyKeyType.add(keyType);
              synchronized (securityConfigDataSynchMap) {
                securityConfigDataSynchMap.put(keyKeyType, value);
               }
              // Trimmed before parsing, so " 5000 " gives 5000 ms; non-numeric text throws
              // NumberFormatException, which neither handler here catches, so it propagates to the
              // caller.
              threadSleepTime =
                      Integer.parseInt(hostnameValidationProperties.getProperty("hostnameValidationConfigThreadInterval", "10000").trim());

              }
        } else {
          debugLogger.error("System property revocation.properties.file not set");

        }
       } catch (FileNotFoundException e) {
         // FileNotFoundException is a subclass of IOException, so it must be caught first to get
         // its own message.
         debugLogger.error("Unable to find file : " + hostnameValidationPropertiesFile, e);
       } catch (IOException e) {
           debugLogger.error("Error while reading file : " + hostnameValidationPropertiesFile, e);
      }
    }
  }
    
    /**
     * Reads the driver class and URL from the file named by the system property and also resets
     * threadSleepTime. The caller must close the returned connection.
     */
    public Connection  createDBConnection() throws ClassNotFoundException, SQLException, IOException {
    String dbDriver = null;
    String dbUrl = null;
    Connection connection = null;
    try {
      // new File(null) throws NullPointerException; updateSecurityConfigurationData calls this
      // only after checking that the property is set.
      File propertiesFile = new File(System.getProperty("hostnameValidation.properties.databaseConnectionFile"));
      try (FileInputStream fis = new FileInputStream(propertiesFile)) {
        Properties hostnameValidationProps = new Properties();
        hostnameValidationProps.load(fis);
        dbDriver = hostnameValidationProps.getProperty("dbDriver", "").trim();
        dbUrl = hostnameValidationProps.getProperty("dbUrl", "").trim();
        threadSleepTime = Integer.parseInt(hostnameValidationProps.getProperty("hostnameValidationConfigThreadInterval", "10000").trim());
        // An empty dbDriver makes Class.forName throw ClassNotFoundException.
        Class.forName(dbDriver);
        // Only the URL is passed, so any credentials must be part of dbUrl.
        connection = DriverManager.getConnection(dbUrl);
      }
      return connection;
    } catch (IOException e) {
        debugLogger.error("Error occurred while reading database connection file", e);
        // Logged here and rethrown so the caller's handler also sees it.
        throw e;
    } catch (SQLException | ClassNotFoundException e) {
        debugLogger.error("Error occurred while creating database connection", e);
        throw e;
    }

  }

}

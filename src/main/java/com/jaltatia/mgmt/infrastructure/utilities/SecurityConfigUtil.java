/*
 * Delegates lookups and reloads to the shared SecurityConfigThread instance. The first call of any
 * method creates that instance, which loads the settings and starts the periodic refresh thread.
 */
package com.jaltatia.mgmt.infrastructure.utilities;

import java.util.ArrayList;

public class SecurityConfigUtil {

  public SecurityConfingData getByKeyAndKeyType(String keyType, String key) throws Exception {

    SecurityConfigThread securityConfigThread = SecurityConfigThread.getInstance();
    // Returns null when no entry matches both values.
    SecurityConfingData tmConfData = securityConfigThread.getByKeyAndKeyType(keyType, key);
    return tmConfData;
  }

  public ArrayList<SecurityConfingData> getByKeyType(String keyType) throws Exception {

    SecurityConfigThread securityConfigThread = SecurityConfigThread.getInstance();
    ArrayList<SecurityConfingData> tmConfDataList = securityConfigThread.getByKeyType(keyType);
    return tmConfDataList;
  }

  public void updateSecurityConfigData() throws Exception {
    SecurityConfigThread securityConfigThread = SecurityConfigThread.getInstance();
    // Forces an immediate reload on the caller's thread, in addition to the periodic one.
    securityConfigThread.updateSecurityConfigurationData();
  }

}

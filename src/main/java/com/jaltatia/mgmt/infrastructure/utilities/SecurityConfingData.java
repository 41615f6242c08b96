package com.jaltatia.mgmt.infrastructure.utilities;

/** One row of tmconfdata: a security setting's key, value and keytype. */
public class SecurityConfingData {
  /**
   * All fields are final, so a row never changes after construction.
   */
  private final String key;
  private final String value;
  private final String keyType;

  /**
   * No argument is checked, so any field may be null.
   */
  public SecurityConfingData(String key, String value, String keyType) {
    this.key = key;
    this.value = value;
    this.keyType = keyType;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public String getKeyType() {
    return keyType;
  }
}

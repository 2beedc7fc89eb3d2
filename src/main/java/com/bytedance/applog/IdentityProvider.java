/*
 * Supplies two identity strings: a device id and an OAID.
 */
package com.bytedance.applog;

public interface IdentityProvider {
  String getDeviceId();

  String getOaid();
}

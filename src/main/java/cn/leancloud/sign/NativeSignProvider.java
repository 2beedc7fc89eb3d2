/*
 * Supplies request auth strings by handing each call to NativeSignHelper.generateRequestAuth.
 */
package cn.leancloud.sign;

import base.api.auth.RequestAuthProvider;

public class NativeSignProvider implements RequestAuthProvider {
  @Override
  public String getRequestAuth() {
    return NativeSignHelper.generateRequestAuth();
  }
}

// Stand-in for the SDK maker's common library (not served): gives the signed-in user's session.
package com.tds.common.entities;

public interface TDSUserProvider {
    String getSessionToken();
}

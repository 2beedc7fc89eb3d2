// Stand-in for the common library: gives the signed-in user's session.
package com.tds.common.entities;

public interface TDSUserProvider {
    String getSessionToken();
}

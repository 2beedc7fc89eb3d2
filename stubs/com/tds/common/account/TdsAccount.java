// Stand-in for the common library: an account whose headers authenticate a request.
package com.tds.common.account;

import java.util.Map;

public interface TdsAccount<T extends TdsAccount<T>> {
    Map<String, String> authHeaders();
}

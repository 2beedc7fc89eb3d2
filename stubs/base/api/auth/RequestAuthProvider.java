// Stand-in for the HTTP layer's interface (not served) that asks its provider for the request sign.
package base.api.auth;

public interface RequestAuthProvider {
    String getRequestAuth();
}

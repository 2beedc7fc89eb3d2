/*
 * Checks that getRequestAuth returns "sign,timestamp" with exactly two parts, where sign is the
 * hex MD5 of the timestamp followed by the key, and that the timestamp changes between calls.
 */
package cn.leancloud.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class NativeSignProviderTest {
    @Test
    public void signIsMd5OfTimestampAndKeyWithFreshTimestamp() throws Exception {
        NativeSignHelper.setAppKey("app-key");
        NativeSignProvider provider = new NativeSignProvider();
        String[] first = provider.getRequestAuth().split(",");
        byte[] digest = MessageDigest.getInstance("MD5").digest((first[1] + "app-key").getBytes(StandardCharsets.UTF_8));
        // %032x pads the hex to 32 digits, so a digest that starts with zero bytes still matches.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), first[0]);
        assertEquals(2, first.length);
        // The short sleep lets the timestamp advance before the second call.
        Thread.sleep(5);
        assertNotEquals(first[1], provider.getRequestAuth().split(",")[1]);
    }
}

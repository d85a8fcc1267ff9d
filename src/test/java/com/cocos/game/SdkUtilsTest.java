/*
 * Checks that doEncrypt drops empty values, sorts the keys, appends the key and returns the MD5 of
 * the joined string.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class SdkUtilsTest {

    @Test
    public void signsSortedNonEmptyPairsWithKey() {
        // Keys go in as b, c, a, so the expected sorted order cannot come from the map's iteration
        // order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("b", 2);
        params.put("c", "");
        params.put("a", "1");
        // md5 of "a=1&b=2&key=secret", computed with md5sum
        assertEquals("9feb5da5946e361511e820637492c75d", SdkUtils.doEncrypt(params, "secret"));
    }
}

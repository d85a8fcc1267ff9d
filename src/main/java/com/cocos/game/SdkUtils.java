/*
 * Builds a signature string from a parameter map and a secret key, then hands it to
 * MD5.getMessageDigest.
 */
package com.cocos.game;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;

public class SdkUtils {

    /**
     * Keys are sorted in natural String order, so they must all be Strings and uppercase sorts
     * before lowercase. Values go through String.valueOf, so a null value becomes "null" and is
     * kept; only empty strings are skipped. Example: {b=2, a=1, c=""} with key K gives
     * "a=1&b=2&key=K", and an empty map gives "key=K".
     */
    private static String buildUrlParams(Map<String, Object> params, String secretKey) {
        //获取map 中所有参数的key
        Object[] keys = params.keySet().toArray();
        //对key值排序，把value非空的键值对用&连接，最后拼上key=密钥，返回拼装好的字符串
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (Object s : keys) {
            String keyStr = (String) s;
            String valueStr = String.valueOf(params.get(keyStr));
            if(valueStr.isEmpty()) continue;
            sb.append(keyStr);
            sb.append("=");
            sb.append(valueStr);
            sb.append("&");
        }
        return sb.append("key=").append(secretKey).toString();
    }


    public static String doEncrypt(Map<String, Object> params, String key) {
        // The string is turned into bytes with the platform default charset before the digest
        // call, and the digest's result is returned unchanged.
        String urlParams = buildUrlParams(params, key);
        return MD5.getMessageDigest(urlParams.getBytes());
    }

    private static byte[] short2Stream(short length) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(length);
        ((Buffer) buffer).flip();
        return buffer.array();
    }

    private static short stream2Short(byte[] bytes, int off) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytes[off]);
        buffer.put(bytes[off+1]);
        return buffer.getShort(0);
    }
}

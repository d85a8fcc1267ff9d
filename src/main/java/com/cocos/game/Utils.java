/*
 * Reads tagged string values stored near an APK's signing block and runs simple device checks.
 * Each get...Info method finds the ZIP end-of-central-directory record and follows its
 * central-directory offset back to the "APK Sig Block 42" magic. From there it computes a start
 * position and walks a chain of entries (cnl, sig, new, chl). Each entry is a 4-byte tag, a 4-byte
 * length and a value padded to 8 bytes, and any missing marker gives "". All file reads go through
 * readFileSkip, with getLittleBytes flipping the little-endian ZIP fields. isRootSystem caches its
 * answer in a static field.
 */
package com.cocos.game;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class Utils {

    /**
     * Three-state cache for isRootSystem: -1 means not checked yet, 0 means no su file was found,
     * and 1 means one was found.
     */
    private static final int kSystemRootStateUnknow = -1;
    private static final int kSystemRootStateDisable = 0;
    private static final int kSystemRootStateEnable = 1;
    private static int systemRootState = kSystemRootStateUnknow;

    /**
     * Returns a two-element array with the Build brand first and the model second.
     */
    public static String[] getDeviceInfo() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        List<String> sInfos = new ArrayList<>();
        sInfos.add(brand);
        sInfos.add(model);

        return  sInfos.toArray(new String[0]);
    }

    /**
     * 读取Block的cnl的内容
     */
    public static String getFbcInfo(String apkPath) {

        // The whole parse reopens the file once for each field it reads; an unreadable file
        // surfaces as the RuntimeException from readFileSkip rather than as "".
        File appFile = new File(apkPath);

        // 判断EOCD的标识0x06054B50是否正确
        byte[] byteEOCD = getLittleBytes(appFile, appFile.length() - 22, 4);
        // The record is looked for exactly 22 bytes before the end of the file, which is the size
        // of an end-of-central-directory record with no trailing comment. getLittleBytes reverses
        // the 4 bytes, so the big-endian getInt sees the value as stored little-endian.
        if (ByteBuffer.wrap(byteEOCD).getInt() != 0x06054B50) {
            return "";
        }

        // 读取offset
        int offsetSignatureBlock = ByteBuffer.wrap(getLittleBytes(appFile,
                appFile.length() - 22 + 16, 4)).getInt();

        // 判断SigBlock的标识是否为APK Sig Block 42
        byte[] buffSigBlock16B = readFileSkip(appFile, offsetSignatureBlock - 16, 16);
        // offsetSignatureBlock is the 4-byte little-endian field 16 bytes into that record. The 16
        // bytes just before that offset are decoded as UTF-8 and must equal the magic exactly; any
        // other text returns "".
        String strSigBlock16B = new String(buffSigBlock16B, StandardCharsets.UTF_8);
        if (!TextUtils.equals(strSigBlock16B, "APK Sig Block 42")) {
            return "";
        }

        // 取尾部的uint64类型的Block Size大小
        byte[] buffSigBlock8B = getLittleBytes(appFile, offsetSignatureBlock - 32, 8);
        // 取整个Block的大小
        long size = ByteBuffer.wrap(buffSigBlock8B).getLong();
        // 整个Block的起始位置
        long startOffset = offsetSignatureBlock - 32 - size;

        // 判断第一个Block的标识（取4个字节）是否为cnl:
        byte[] buffCnl4B = readFileSkip(appFile, startOffset, 4);
        // The start is offsetSignatureBlock - 32 - size, where size is the 8 bytes read
        // little-endian at offsetSignatureBlock - 32. For example, offset 10000 and size 200 give
        // 9768, and the first four bytes there are checked against "cnl:".
        String strCnl4B = new String(buffCnl4B, StandardCharsets.UTF_8);
        if (strCnl4B.startsWith("cnl:")) {
            // 是CNL的Block，把ID-Value的Value部分读出来（uInt32的长度 + 值内容）
            int cnlLength = ByteBuffer.wrap(readFileSkip(appFile, startOffset + 4, 4)).getInt();
            // The length after the tag is read straight from readFileSkip without getLittleEnd, so
            // ByteBuffer decodes it big-endian. The value starts 8 bytes into the entry, after the
            // tag and the length.
            byte[] cnlValue = readFileSkip(appFile, startOffset + 8, cnlLength);
            return new String(cnlValue, StandardCharsets.UTF_8);
        }
        return "";
    }

    /**
     * 读取Block的sig的内容
     */
    public static String getFbpInfo(String apkPath) {

        // Repeats the header walk of getFbcInfo, then uses the cnl entry only to find where the
        // second entry begins.
        File appFile = new File(apkPath);

        // 判断EOCD的标识0x06054B50是否正确
        byte[] byteEOCD = getLittleBytes(appFile, appFile.length() - 22, 4);
        if (ByteBuffer.wrap(byteEOCD).getInt() != 0x06054B50) {
            return "";
        }

        // 读取offset
        int offsetSignatureBlock = ByteBuffer.wrap(getLittleBytes(appFile,
                appFile.length() - 22 + 16, 4)).getInt();

        // 判断SigBlock的标识是否为APK Sig Block 42
        byte[] buffSigBlock16B = readFileSkip(appFile, offsetSignatureBlock - 16, 16);
        String strSigBlock16B = new String(buffSigBlock16B, StandardCharsets.UTF_8);
        if (!TextUtils.equals(strSigBlock16B, "APK Sig Block 42")) {
            return "";
        }

        // 取尾部的uint64类型的Block Size大小
        byte[] buffSigBlock8B = getLittleBytes(appFile, offsetSignatureBlock - 32, 8);
        // 取整个Block的大小
        long size = ByteBuffer.wrap(buffSigBlock8B).getLong();
        // 整个Block的起始位置
        long startOffset = offsetSignatureBlock - 32 - size;

        // 判断第一个Block的标识（取4个字节）是否为cnl:
        byte[] buffCnl4B = readFileSkip(appFile, startOffset, 4);
        String strCnl4B = new String(buffCnl4B, StandardCharsets.UTF_8);
        if (strCnl4B.startsWith("cnl:")) {
            // 是CNL的Block，把ID-Value的Value部分读出来（uInt32的长度 + 值内容）
            int cnlLength = ByteBuffer.wrap(readFileSkip(appFile, startOffset + 4, 4)).getInt();

            // 各Block的值按8字节对齐，下一个Block从对齐后的位置开始
            int sigAlignOffet = (cnlLength + 7) / 8 * 8;
            // Values are padded up to a multiple of 8. A cnlLength of 13 becomes (13+7)/8*8 = 16,
            // so "sig:" is expected at startOffset + 8 + 16 = startOffset + 24, while a length of
            // 16 stays 16.
            long sigStartOffset = startOffset + 8 + sigAlignOffet;
            byte[] buffSig4B = readFileSkip(appFile, sigStartOffset, 4);
            String strSig4B = new String(buffSig4B, StandardCharsets.UTF_8);
            // The sig value is returned only when the first entry is tagged "cnl:" and the second
            // "sig:"; any other tag gives "".
            if (strSig4B.startsWith("sig:")) {
                int sigLength = ByteBuffer.wrap(readFileSkip(appFile, sigStartOffset + 4, 4)).getInt();
                byte[] sigValue = readFileSkip(appFile, sigStartOffset + 8, sigLength);
                return new String(sigValue, StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /**
     * 读取Block的chl的内容
     */
    public static String getGameChlInfo(String apkPath) {
        // Walks the same chain two steps further than getFbpInfo. The entries must appear in the
        // order cnl, sig, new, chl, each starting at the padded end of the one before, and any
        // wrong tag returns "".
        File appFile = new File(apkPath);

        // 判断EOCD的标识0x06054B50是否正确
        byte[] byteEOCD = getLittleBytes(appFile, appFile.length() - 22, 4);
        if (ByteBuffer.wrap(byteEOCD).getInt() != 0x06054B50) {
            return "";
        }

        // 读取offset
        int offsetSignatureBlock = ByteBuffer.wrap(getLittleBytes(appFile,
                appFile.length() - 22 + 16, 4)).getInt();

        // 判断SigBlock的标识是否为APK Sig Block 42
        byte[] buffSigBlock16B = readFileSkip(appFile, offsetSignatureBlock - 16, 16);
        String strSigBlock16B = new String(buffSigBlock16B, StandardCharsets.UTF_8);
        if (!TextUtils.equals(strSigBlock16B, "APK Sig Block 42")) {
            return "";
        }

        // 取尾部的uint64类型的Block Size大小
        byte[] buffSigBlock8B = getLittleBytes(appFile, offsetSignatureBlock - 32, 8);
        // 取整个Block的大小
        long size = ByteBuffer.wrap(buffSigBlock8B).getLong();
        // 整个Block的起始位置
        long startOffset = offsetSignatureBlock - 32 - size;

        // 判断第一个Block的标识（取4个字节）是否为cnl:
        byte[] buffCnl4B = readFileSkip(appFile, startOffset, 4);
        String strCnl4B = new String(buffCnl4B, StandardCharsets.UTF_8);
        if (strCnl4B.startsWith("cnl:")) {
            // 是CNL的Block，把ID-Value的Value部分读出来（uInt32的长度 + 值内容）
            int cnlLength = ByteBuffer.wrap(readFileSkip(appFile, startOffset + 4, 4)).getInt();

            // 各Block的值按8字节对齐，下一个Block从对齐后的位置开始
            int sigAlignOffet = (cnlLength + 7) / 8 * 8;
            long sigStartOffset = startOffset + 8 + sigAlignOffet;
            byte[] buffSig4B = readFileSkip(appFile, sigStartOffset, 4);
            String strSig4B = new String(buffSig4B, StandardCharsets.UTF_8);
            if (strSig4B.startsWith("sig:")) {
                int sigLength = ByteBuffer.wrap(readFileSkip(appFile, sigStartOffset + 4, 4)).getInt();
                int sigAlignOffet2 = (sigLength + 7) / 8 * 8;
                // The same rounding moves past the sig value: sig at 1000 with sigLength 20 rounds
                // to 24, so "new:" is expected at 1000 + 8 + 24 = 1032.
                long newStartOffset = sigStartOffset + 8 + sigAlignOffet2;
                byte[] newStr4B = readFileSkip(appFile, newStartOffset, 4);
                String newStr = new String(newStr4B, StandardCharsets.UTF_8);
                if (newStr.startsWith("new:")) {
                    int newLength = ByteBuffer.wrap(readFileSkip(appFile, newStartOffset + 4, 4)).getInt();
                    int newAlignOffet = (newLength + 7) / 8 * 8;
                    // The new value is skipped with the same 8-byte rounding, so the chl entry
                    // starts right after the padded new value.
                    long channelStartOffset = newStartOffset + 8 + newAlignOffet;
                    byte[] buffChannel4B = readFileSkip(appFile, channelStartOffset, 4);
                    String strChannel4B = new String(buffChannel4B, StandardCharsets.UTF_8);
                    if (strChannel4B.startsWith("chl:")) {
                        int channelLength = ByteBuffer.wrap(readFileSkip(appFile, channelStartOffset + 4, 4)).getInt();
                        // Only the chl value is decoded; the new value itself is never read here.
                        byte[] channelValue = readFileSkip(appFile, channelStartOffset + 8, channelLength);
                        return new String(channelValue, StandardCharsets.UTF_8);
                    }
                }
            }
        }
        return "";
    }

    /**
     * 读取Block的new的内容
     */
    public static String getGameIdInfo(String apkPath) {
        // Same walk as getGameChlInfo, but it stops at the third entry and returns the value
        // tagged "new:". No "chl:" entry has to exist.
        File appFile = new File(apkPath);

        // 判断EOCD的标识0x06054B50是否正确
        byte[] byteEOCD = getLittleBytes(appFile, appFile.length() - 22, 4);
        if (ByteBuffer.wrap(byteEOCD).getInt() != 0x06054B50) {
            return "";
        }

        // 读取offset
        int offsetSignatureBlock = ByteBuffer.wrap(getLittleBytes(appFile,
                appFile.length() - 22 + 16, 4)).getInt();

        // 判断SigBlock的标识是否为APK Sig Block 42
        byte[] buffSigBlock16B = readFileSkip(appFile, offsetSignatureBlock - 16, 16);
        String strSigBlock16B = new String(buffSigBlock16B, StandardCharsets.UTF_8);
        if (!TextUtils.equals(strSigBlock16B, "APK Sig Block 42")) {
            return "";
        }

        // 取尾部的uint64类型的Block Size大小
        byte[] buffSigBlock8B = getLittleBytes(appFile, offsetSignatureBlock - 32, 8);
        // 取整个Block的大小
        long size = ByteBuffer.wrap(buffSigBlock8B).getLong();
        // 整个Block的起始位置
        long startOffset = offsetSignatureBlock - 32 - size;

        // 判断第一个Block的标识（取4个字节）是否为cnl:
        byte[] buffCnl4B = readFileSkip(appFile, startOffset, 4);
        String strCnl4B = new String(buffCnl4B, StandardCharsets.UTF_8);
        if (strCnl4B.startsWith("cnl:")) {
            // 是CNL的Block，把ID-Value的Value部分读出来（uInt32的长度 + 值内容）
            int cnlLength = ByteBuffer.wrap(readFileSkip(appFile, startOffset + 4, 4)).getInt();

            // 各Block的值按8字节对齐，下一个Block从对齐后的位置开始
            int sigAlignOffet = (cnlLength + 7) / 8 * 8;
            long sigStartOffset = startOffset + 8 + sigAlignOffet;
            byte[] buffSig4B = readFileSkip(appFile, sigStartOffset, 4);
            String strSig4B = new String(buffSig4B, StandardCharsets.UTF_8);
            if (strSig4B.startsWith("sig:")) {
                int sigLength = ByteBuffer.wrap(readFileSkip(appFile, sigStartOffset + 4, 4)).getInt();
                int sigAlignOffet2 = (sigLength + 7) / 8 * 8;
                long newStartOffset = sigStartOffset + 8 + sigAlignOffet2;
                byte[] newStr4B = readFileSkip(appFile, newStartOffset, 4);
                String newStr = new String(newStr4B, StandardCharsets.UTF_8);
                if (newStr.startsWith("new:")) {
                    int newLength = ByteBuffer.wrap(readFileSkip(appFile, newStartOffset + 4, 4)).getInt();
                    // newLength is read big-endian like the other entry lengths, and exactly that
                    // many bytes after the 8-byte entry header are decoded.
                    byte[] gameidValue = readFileSkip(appFile, newStartOffset + 8, newLength);
                    return new String(gameidValue, StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /**
     * Reads count bytes at start and reverses them, so ByteBuffer's default big-endian reads
     * decode a field stored little-endian.
     */
    private static byte[] getLittleBytes(File file, long start, int count) {
        byte[] bytes = readFileSkip(file, start, count);
        getLittleEnd(bytes);
        return bytes;
    }

    /**
     * Reverses the array in place by swapping pairs from both ends toward the middle. An odd
     * length leaves the centre byte alone, and lengths 0 and 1 come back unchanged. For example,
     * stored bytes 50 4B 05 06 become 06 05 4B 50, which getInt reads as 0x06054B50.
     */
    private static void getLittleEnd(byte[] bs) {
        for (int i = 0; i < bs.length / 2; i++) {
            byte tmp = bs[i];
            bs[i] = bs[bs.length - 1 - i];
            bs[bs.length - 1 - i] = tmp;
        }
    }

    public static boolean isRootSystem(){
        // After the first full check the cached state answers at once, so the filesystem is probed
        // once per process and later changes are not seen.
        if(systemRootState == kSystemRootStateEnable){
            return true;
        }else if(systemRootState == kSystemRootStateDisable){
            return false;
        }
        // A file named su in any of these five directories sets the cache to enabled. An exception
        // during the probe is swallowed, and the method then falls through to disabled.
        String[] paths = {"/system/bin/","/system/xbin/","/system/sbin/","/sbin/","/vendor/bin/"};
        try {
            for (String path : paths ) {
                File fs = new File(path + "su");
                if(fs.exists()){
                    systemRootState = kSystemRootStateEnable;
                    return true;
                }
            }
        }catch (Exception e){
        }

        systemRootState = kSystemRootStateDisable;
        return false;
    }

    /**
     * Interfaces that are down or have no addresses are skipped. An up interface named tun0, tun1
     * or ppp0 with at least one address counts as a VPN.
     */
    public static boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if(niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if(!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }

                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName()) || "tun1".equals(intf.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            // A null interface list skips the loop. Any Throwable is printed and also ends as
            // false, so the method does not throw.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens a fresh stream on each call, skips skipSize bytes and reads up to readSize bytes into
     * a new array of that length, so any bytes not filled stay zero. An IOException, including a
     * missing file, is rethrown as a RuntimeException to the caller.
     */
    private static byte[] readFileSkip(File file, long skipSize, int readSize) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.skip(skipSize);
            byte[] byteRead = new byte[readSize];
            fileInputStream.read(byteRead, 0, readSize);
            fileInputStream.close();
            return byteRead;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

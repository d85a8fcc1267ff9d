/*
 * Robolectric tests for Utils: device info from Build fields, four values read from an APK file,
 * and the root and VPN checks. The APK test builds a file by hand: a block of tagged entries, then
 * a trailer with the block length and a 16-byte magic, then an end-of-central-directory record
 * whose directory offset points just past that trailer. A plain zip without the block must give
 * four empty strings. The root and VPN tests first assert that the host has no su binary or live
 * tunnel, so their false results rest on a known state.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deviceInfoIsBrandThenModel() {
        // ShadowBuild sets Build.BRAND and Build.MODEL, and getDeviceInfo should return the brand
        // first.
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("Phone 9");
        assertArrayEquals(new String[] {"Acme", "Phone 9"}, Utils.getDeviceInfo());
    }

    @Test
    public void apkValuesAreReadFromTheBlockBeforeTheCentralDirectory() throws IOException {
        ByteBuffer entries = ByteBuffer.allocate(256);
        entry(entries, "cnl:", "fbc.1.abc");
        entry(entries, "sig:", "fbp.2.xyz");
        entry(entries, "new:", "1007");
        entry(entries, "chl:", "google");
        // The four entries take 24, 24, 16 and 16 bytes, so size is 80 and the file is 80 + 32 +
        // 22 = 134 bytes.
        int size = entries.position();
        // The 32 bytes are two 8-byte longs and the 16-byte magic. The 22 bytes are the end
        // record: a 4-byte signature, 8 zero bytes for disk and entry counts, a 4-byte directory
        // size, a 4-byte offset and a 2-byte comment length.
        ByteBuffer apk = ByteBuffer.allocate(size + 32 + 22).order(ByteOrder.LITTLE_ENDIAN);
        apk.put(entries.array(), 0, size).putLong(size).putLong(0)
                .put("APK Sig Block 42".getBytes(StandardCharsets.UTF_8));
        // There is no real central directory, so the offset points at the end record itself,
        // directly after the magic.
        int centralDirectory = apk.position();
        // The buffer is little-endian, so this int is written as bytes 50 4B 05 06, the ZIP
        // end-of-central-directory signature.
        apk.putInt(0x06054B50).putLong(0).putInt(0).putInt(centralDirectory).putShort((short) 0);
        File file = folder.newFile("game.apk");
        Files.write(file.toPath(), apk.array());

        // The tags map to the getters in order: cnl to fbc, sig to fbp, new to the game id and chl
        // to the channel.
        assertApkValues(file, "fbc.1.abc", "fbp.2.xyz", "1007", "google");
    }

    @Test
    public void apkWithoutTheBlockGivesEmptyValues() throws IOException {
        File file = folder.newFile("plain.apk");
        // A real zip with a single entry and no block before its central directory.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[64]);
        }
        assertApkValues(file, "", "", "", "");
    }

    @Test
    public void noSuMeansNotRooted() {
        // If the host had su in any of these places, the test fails here instead of blaming
        // isRootSystem.
        for (String path : new String[] {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"}) {
            assertFalse(new File(path + "su").exists());
        }
        assertFalse(Utils.isRootSystem());
    }

    @Test
    public void noTunnelMeansNoVpn() throws IOException {
        for (String name : new String[] {"tun0", "ppp0", "tun1"}) {
            // getByName returns null for an absent interface, so only an existing tunnel that is
            // up breaks the precondition.
            NetworkInterface tunnel = NetworkInterface.getByName(name);
            assertFalse(tunnel != null && tunnel.isUp());
        }
        assertFalse(Utils.isVpnUsed());
    }

    /**
     * Reads all four values from the same path and compares them with the expected fbc, fbp, game
     * id and channel.
     */
    private static void assertApkValues(File apk, String fbc, String fbp, String gameId, String channel) {
        String path = apk.getPath();
        assertEquals(fbc, Utils.getFbcInfo(path));
        assertEquals(fbp, Utils.getFbpInfo(path));
        assertEquals(gameId, Utils.getGameIdInfo(path));
        assertEquals(channel, Utils.getGameChlInfo(path));
    }

    /** a 4-byte tag, a 4-byte big-endian length and the value, padded to 8 bytes */
    private static void entry(ByteBuffer entries, String tag, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // This buffer keeps ByteBuffer's default big-endian order, unlike the little-endian file
        // buffer.
        entries.put(tag.getBytes(StandardCharsets.UTF_8)).putInt(bytes.length).put(bytes);
        // Pads the value to a multiple of 8. "fbc.1.abc" is 9 bytes, giving (8 - 1) % 8 = 7
        // padding bytes. "1007" gets 4, and the outer % 8 gives 0 instead of 8 for a length
        // already a multiple of 8.
        entries.position(entries.position() + (8 - bytes.length % 8) % 8);
    }
}

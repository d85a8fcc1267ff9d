/*
 * Robolectric tests that launch AppActivity before each test, so Adjust is started through
 * AdjustManager. They then check the network flag that an attribution sets, the ad id format and
 * which event codes reach Adjust's log.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdjustManagerTest {

    @Before
    public void startApp() {
        // setup() runs onCreate through onResume, so initAd has run. Resetting the log afterwards
        // drops the start-up lines, so the event test sees only its own.
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLog.reset();
    }

    @Test
    public void networkTellsCampaignFromOrganicInstall() {
        AdjustAttribution campaign = new AdjustAttribution();
        campaign.network = "Facebook Installs";
        // attributeForTest passes the attribution to the listener held in the config. A named
        // campaign network should set the flag to "1".
        Adjust.attributeForTest(campaign);
        assertEquals("1", AdjustManager.getAdjustNetWork());

        AdjustAttribution organic = new AdjustAttribution();
        organic.network = "Organic";
        Adjust.attributeForTest(organic);
        // A later organic attribution must bring the flag back to "0", so the value follows the
        // latest attribution.
        assertEquals("0", AdjustManager.getAdjustNetWork());
    }

    @Test
    public void adIdIsTheInstallsAdid() {
        // Expects the adid to be 32 lowercase hex digits.
        assertTrue(AdjustManager.getAdjustAdId().matches("[0-9a-f]{32}"));
    }

    @Test
    public void eventIsTrackedOnlyWithACode() {
        // The empty and null codes must leave no log line, so the only tracked event is "abc123".
        AdjustManager.getInstance().sendAdjustEvent("");
        AdjustManager.getInstance().sendAdjustEvent(null);
        AdjustManager.getInstance().sendAdjustEvent("abc123");
        List<String> tracked = ShadowLog.getLogsForTag("Adjust").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        assertEquals(List.of("event tracked: abc123"), tracked);
    }
}

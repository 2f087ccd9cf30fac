/*
 * Drives DeviceCommands calls against the speaker that the base class found. Each test waits until
 * the speaker's recorded state or the call's callback shows the effect. A missing effect ends the
 * test through waitFor's 10-second time-out.
 */
package com.galsaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.SpeakerTest;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.WifiApInfo;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.RequestCallback;
import com.galsaza.view.alarm.util.AlarmTimeUtil;

import org.junit.Test;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DeviceCommands' calls that no page makes yet, against the stand-in speaker.
 */
public class DeviceUpkeepTest extends SpeakerTest {

    @Test
    public void theWifiScanListsTheNetworksTheSpeakerSees() {
        AtomicReference<List<WifiApInfo>> aps = new AtomicReference<>();
        DeviceCommands.scanWifiAps(currentDevice(), new DeviceCommands.WifiListCallback() {
            @Override
            public void onSuccess(String content, List<WifiApInfo> list) {
                aps.set(list);
            }

            // Left empty, so a failed scan leaves aps null and the test fails by time-out.
            @Override
            public void onFailure(Throwable error) {
            }
        });
        waitFor(() -> aps.get() != null);
        // The first network listed must be the one the speaker reports as its own, with signal
        // level -52.
        assertEquals(speaker.status.get("essid"), aps.get().get(0).ssid);
        assertEquals(-52, aps.get().get(0).rssi);
    }

    @Test
    public void theTimeZoneSyncSendsTheOffsetUntilTheSpeakerKnowsZones() {
        DeviceItem device = currentDevice();
        DeviceCommands.syncTimeZone(device);
        waitFor(() -> String.valueOf(AlarmTimeUtil.getTimeOffset(false)).equals(speaker.status.get("timeOffset")));
        // With a zone name on the device's status, the next sync must send the phone's default
        // zone ID instead of the offset.
        device.devStatus.timeZone = "UTC";
        DeviceCommands.syncTimeZone(device);
        waitFor(() -> TimeZone.getDefault().getID().equals(speaker.status.get("timeZone")));
    }

    @Test
    public void theBatteryLevelIsStored() {
        DeviceItem device = currentDevice();
        // Set before the query so that the reply carries 64; until the reply arrives,
        // getBatteryPercent is not 64 and the wait goes on.
        speaker.battery = 64;
        DeviceCommands.queryBatteryLevel(device.uuid);
        waitFor(() -> Integer.valueOf(64).equals(device.devInfoExt.getBatteryPercent()));
    }

    @Test
    public void anOldUpdateServerIsRedirectedToTheNewHost() {
        speaker.updateServer = "http://fwupdate.old-server.example:8020/upgrade/";
        DeviceCommands.redirectFirmwareServer(currentDevice());
        // Passes once the speaker's update URL has been rewritten to the new host, with the same
        // port and path.
        waitFor(() -> speaker.updateServer.equals("http://s000.new-server.example:8020/upgrade/"));
    }

    @Test
    public void theDebugInfoIsRead() {
        AtomicReference<String> info = new AtomicReference<>();
        DeviceCommands.requestDebugInfo(currentDevice(), new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                info.set(((HttpResponse) response).content);
            }
        });
        waitFor(() -> info.get() != null);
        // The info text is also the failure message, so a mismatch shows what the speaker
        // returned.
        assertTrue(info.get(), info.get().contains("firmware=" + speaker.status.get("firmware")));
    }
}

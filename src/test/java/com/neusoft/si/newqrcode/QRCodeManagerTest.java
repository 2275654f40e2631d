/*
 * Drives the QR scan flow under Robolectric: a plain host screen calls QRCodeManager.run, and the
 * test builds the QRCodeActivity that the host asked Android to start. It then plays the scanner
 * app by handing back an activity result. Each case is judged by what reached the agent and by
 * whether the scan screen finishes.
 */
package com.neusoft.si.newqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeManagerTest {
    /**
     * Holds the agent callbacks in the order they arrive, each prefixed ok: or failed:. JUnit
     * builds a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> got = new ArrayList<>();

    /** Runs the manager from a screen and returns its scan screen, which has asked the scanner app. */
    private QRCodeActivity scan() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QRCodeManager.run(host, new QRCodeAgent() {
            @Override
            public void onSuccess(String result) {
                got.add("ok:" + result);
            }

            @Override
            public void onFailed(String message) {
                got.add("failed:" + message);
            }
        });
        Intent started = shadowOf(host).getNextStartedActivity();
        // setup takes the screen through create, start and resume, and by then it has sent the
        // scan request that the tests read back.
        return Robolectric.buildActivity(QRCodeActivity.class, started).setup().get();
    }

    @Test
    public void scanResultAndCancelReachTheAgent() {
        QRCodeActivity qr = scan();
        ShadowActivity.IntentForResult request = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        shadowOf(qr).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://web-one.example/pay?id=7"));
        assertEquals("ok:https://web-one.example/pay?id=7", got.get(0));
        assertTrue(qr.isFinishing());

        // The second run appends to the same list, so the cancel lands at index 1.
        qr = scan();
        request = shadowOf(qr).getNextStartedActivityForResult();
        shadowOf(qr).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("failed:扫描已取消", got.get(1));
        assertTrue(qr.isFinishing());
    }

    @Test
    public void noScannerAppFails() {
        // With activity checks on, starting an intent that no installed app resolves throws, as it
        // would on a device without a scanner app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        QRCodeActivity qr = scan();
        assertEquals("failed:未安装扫码应用", got.get(0));
        assertTrue(qr.isFinishing());
    }
}

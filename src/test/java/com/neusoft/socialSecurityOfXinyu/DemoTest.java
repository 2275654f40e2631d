package com.neusoft.socialSecurityOfXinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Jobs 1-5: Demo's start, push intents, back key, location and the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest extends DemoHost {
    static final String START = "file:///android_asset/www/index.html";

    private PermissionsRequest askAndAnswer(int answer) {
        start(new Intent(Intent.ACTION_MAIN), false);
        PermissionsRequest ask = shadowOf(demo).getLastRequestedPermission();
        assertEquals(Demo.REQUEST_PERMISSIONS, ask.requestCode);
        assertEquals(Arrays.asList(Demo.PERMISSIONS_REQUIRED), Arrays.asList(ask.requestedPermissions));
        int[] results = new int[ask.requestedPermissions.length];
        Arrays.fill(results, answer);
        demo.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, results);
        idle();
        return ask;
    }

    @Test
    public void asksPermissionsThenStartsThePage() {
        askAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertFalse(demo.isFinishing());
        assertEquals(START, appView.getUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("XJYJS"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof Demo.MessageReceiver));
    }

    @Test
    public void deniedPermissionFinishes() {
        askAndAnswer(PackageManager.PERMISSION_DENIED);
        assertTrue(demo.isFinishing());
    }

    @Test
    public void pushMessageOpensItsPageOnStartAndWhenOpen() {
        start(new Intent("myreceiver").putExtra(Demo.KEY_MESSAGE, "{\"page\":\"bill/7\"}"), true);
        assertEquals(START + "?page=" + Uri.encode("bill/7"), appView.getUrl());

        controller.newIntent(new Intent("myreceiver").putExtra(Demo.KEY_MESSAGE, "it's"));
        assertEquals("javascript:requirejs(['mainApp'] , function(){window.isGetPushNotification( 'it\\'s' )})",
                lastUrl());
    }

    @Test
    public void backKeyAsksThePage() {
        start();
        assertFalse(demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:requirejs(['mainApp'] , function(){window.backButtonListener( 'backkeydown' )})",
                lastUrl());
        assertFalse(demo.isFinishing());
    }
}

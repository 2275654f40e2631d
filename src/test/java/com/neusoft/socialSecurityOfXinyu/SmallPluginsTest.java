/*
 * Covers four small plugins through PluginPage: the Test plugin, SecurityPlugin's digests,
 * ToastView and startPiccClient's launch of another app. Actions that answer nothing are sent and
 * then checked with answer(id, 0); its do-while loop still idles and reads the queue once before
 * it returns null. All other actions use call.
 */
package com.neusoft.socialSecurityOfXinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9, 10, 12, 17: startPiccClient, SecurityPlugin, ToastView, Test. */
@RunWith(RobolectricTestRunner.class)
public class SmallPluginsTest {

    @Test
    public void testAnswersTest() {
        assertEquals("OK Test", new PluginPage().call("Test", "test", "[\"a\",1]"));
    }

    @Test
    public void securityDigests() {
        PluginPage page = new PluginPage();
        // getPassword answers the uppercase hex SHA-256 of its text; this value is the standard
        // digest of abc.
        assertEquals("OK BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
                page.call("SecurityPlugin", "getPassword", "[\"abc\"]"));
        // MD5 as a signed number in base 32; an empty input answers ""
        assertEquals("OK -3fvqnmfgpdm17iiqe0gbbht04e", page.call("SecurityPlugin", "getMPwd", "[\"abc\"]"));
        assertEquals("OK ", page.call("SecurityPlugin", "getMPwd", "[\"\"]"));
        // the client hash mixes in the built-in password: a SHA-256 unlike the plain one, fixed per input
        String hash = page.call("SecurityPlugin", "getClientHash", "[\"abc\"]");
        // Sixty-four uppercase hex digits, the shape of a SHA-256; the next line repeats the call
        // to show the value does not change.
        assertTrue(hash, hash.matches("OK [0-9A-F]{64}"));
        assertEquals(hash, page.call("SecurityPlugin", "getClientHash", "[\"abc\"]"));
        assertNotEquals(hash, page.call("SecurityPlugin", "getClientHash", "[\"\"]"));
        // decryptData takes its argument and answers nothing; unknown actions and missing args are refused
        assertNull(page.answer(page.send("SecurityPlugin", "decryptData", "[\"x\"]"), 0));
        assertEquals("ERROR Invalid action", page.call("SecurityPlugin", "getSalt", "[\"abc\"]"));
        // An empty argument array answers with an error.
        assertTrue(page.call("SecurityPlugin", "getPassword", "[]").startsWith("ERROR"));
    }

    @Test
    public void toastShowsFirstArgument() {
        PluginPage page = new PluginPage();
        // The toast's text is the first argument, and the page gets no answer.
        assertNull(page.answer(page.send("ToastView", "show", "[\"saved\"]"), 0));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void piccClientOpensInstalledAppElseItsUrl() {
        PluginPage page = new PluginPage();
        // not installed: the page's download address opens and the call reports failure
        assertEquals("ERROR Invalid action", page.call("startPiccClient", "open", "[\"https://picc.example/app\"]"));
        // The failed open starts a VIEW activity on the address given as the first argument.
        Intent view = shadowOf(page.demo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://picc.example/app", view.getDataString());

        // Registering this activity with a MAIN/LAUNCHER filter makes its package count as
        // installed, so the next open launches it and answers nothing.
        ComponentName main = new ComponentName("com.zzh.demo", "com.zzh.demo.Main");
        PackageManager pm = page.demo.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        assertNull(page.answer(page.send("startPiccClient", "open", "[\"https://picc.example/app\"]"), 0));
        assertEquals(main, shadowOf(page.demo).getNextStartedActivity().getComponent());
    }
}

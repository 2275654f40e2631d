package com.neusoft.socialSecurityOfXinyu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The web page's part for the plugin tests on a started Demo: calls plugins through Cordova's plugin
 * manager and reads each call's answer from Cordova's native-to-JS queue (polling bridge).
 */
final class PluginPage extends DemoHost {
    private final List<String> messages = new ArrayList<>();
    private int ids;

    PluginPage() {
        start();
    }

    /** cordova.exec(feature, action, args) as the page does it; returns the callback id. */
    String send(String feature, String action, String argsJson) {
        String id = feature + (++ids);
        appView.getPluginManager().exec(feature, action, id, argsJson);
        return id;
    }

    /** send and wait for the answer. */
    String call(String feature, String action, String argsJson) {
        return answer(send(feature, action, argsJson), 10000);
    }

    /**
     * The answer to call id as "OK payload" or "ERROR payload" (strings and numbers without their
     * type mark, JSON as is), or null if none came within waitMs.
     */
    String answer(String id, long waitMs) {
        long end = System.currentTimeMillis() + waitMs;
        do {
            idle();
            String got;
            try {
                got = js.retrieveJsMessages(secret, false);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            for (int i = 0; got != null && i < got.length(); ) {
                int sp = got.indexOf(' ', i);
                int end1 = sp + 1 + Integer.parseInt(got.substring(i, sp));
                messages.add(got.substring(sp + 1, end1));
                i = end1;
            }
            for (String m : messages) {
                String[] p = m.split(" ", 3); // <S|F><keep><status> <callbackId> <payload>
                if (p[1].equals(id)) {
                    messages.remove(m);
                    char t = p[2].isEmpty() ? ' ' : p[2].charAt(0);
                    String payload = t == 's' || t == 'n' ? p[2].substring(1) : p[2];
                    return (m.charAt(0) == 'S' ? "OK " : "ERROR ") + payload;
                }
            }
            sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The next activity the app started: asserts its class and starts it. */
    <T extends Activity> T screen(Class<T> cls) {
        Intent intent = shadowOf(demo).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until a screen started for a result finishes, then hands its result to the app. */
    void returnResult(Activity screen) {
        long end = System.currentTimeMillis() + 10000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            idle();
            sleep(20);
        }
        shadowOf(demo).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

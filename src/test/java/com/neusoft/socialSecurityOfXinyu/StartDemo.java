package com.neusoft.socialSecurityOfXinyu;

import android.content.Intent;

import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The README's start command (not one of the tests: surefire's default names skip it):
 * starts Demo as the launcher does and calls one plugin the way the web page does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDemo extends DemoHost {
    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("launcher intent: " + launch);
        start(launch, true);
        System.out.println("start URL loaded: " + appView.getUrl());
        List<PluginEntry> entries = ReflectionHelpers.getField(demo, "pluginEntries");
        for (PluginEntry e : entries) {
            System.out.println("plugin feature: " + e.service + " -> " + e.pluginClass);
        }
        System.out.println("cordova.exec(ok, fail, \"SecurityPlugin\", \"getPassword\", [\"abc\"]) answers: "
                + exec("SecurityPlugin", "getPassword", "[\"abc\"]"));
    }
}

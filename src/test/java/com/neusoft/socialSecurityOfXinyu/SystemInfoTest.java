/*
 * Checks SystemInfo's answers about the app, the device and storage, and its picker screen, with
 * Robolectric shadows supplying the Wi-Fi, phone, storage and screen facts the plugin reads. The
 * device facts are set on the shadows before PluginPage starts the app. The pick helper sends
 * startpicker, takes the PickerActivity it opens, can turn the dialog's first wheel, presses a
 * button, and returns the answer once the screen has finished.
 */
package com.neusoft.socialSecurityOfXinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.neusoft.socialSecurityOfXinyu.androidpicker.PickerActivity;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/** Job 16: SystemInfo's device answers and its pickers. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void answersAppAndDeviceFacts() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSubscriberId("460011234567890");
        PluginPage page = new PluginPage();

        assertEquals("OK 1.0.1", page.call("SystemInfo", "getClientVersion", "[]"));
        assertEquals("OK com.neusoft.socialSecurityOfXinyu", page.call("SystemInfo", "getAppPackageName", "[]"));
        // Robolectric's default locale is English, hence en.
        assertEquals("OK en", page.call("SystemInfo", "getLocalLanguage", "[]"));
        assertEquals("OK [720,1280]", page.call("SystemInfo", "getScreenWidth", "[]"));
        // the IP as Android's little-endian int
        assertEquals("OK [\"0a:1b:2c:3d:4e:5f\",\"16777226\"]", page.call("SystemInfo", "getAdressInfo", "[]"));
        String sys = page.call("SystemInfo", "getMobileSysInfo", "[]");
        assertTrue(sys, sys.startsWith("OK {\"brand\":") && sys.endsWith(",\"providersName\":\"中国联通\"}"));

        // without a device id the unique id is made from the others
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String noPhone = page.call("SystemInfo", "getUniqueId", "[]");
        // Only the length and character set are checked here; the stricter pattern below also
        // checks the dashed UUID layout.
        assertTrue(noPhone, noPhone.matches("OK [0-9a-f-]{36}"));
        shadowOf(phone).setDeviceId("866123456789012");
        String id = page.call("SystemInfo", "getUniqueId", "[]");
        assertTrue(id, id.matches("OK [0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // A second call gives the same id, so the id is derived rather than random.
        assertEquals(id, page.call("SystemInfo", "getUniqueId", "[]"));
    }

    @Test
    public void checksCardAndMoreThan20MbFree() {
        PluginPage page = new PluginPage();
        // Storage that is not mounted is reported before any space check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("ERROR 未检测到SD卡，无法下载", page.call("SystemInfo", "checkFreeSpace", "[]"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 5120 blocks of 4 KiB are exactly 20 MiB: not enough
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 9000, 5120, 5120);
        assertEquals("ERROR 存储空间不足，无法下载", page.call("SystemInfo", "checkFreeSpace", "[]"));
        // One block more, 5121 × 4096 = 20,975,616 bytes, passes, so the check needs strictly more
        // than 20 MiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 9000, 5121, 5121);
        // Success answers the text OK, which is why the answer reads OK OK.
        assertEquals("OK OK", page.call("SystemInfo", "checkFreeSpace", "[]"));
    }

    /** Starts the picker the page asks for and presses button on its dialog; returns the answer. */
    private static String pick(PluginPage page, String args, int button, int wheelValue) {
        // The arguments are a kind, three numbers as strings, a unit label and a list of items.
        String id = page.send("SystemInfo", "startpicker", args);
        PickerActivity picker = page.screen(PickerActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A negative wheelValue leaves the dialog as it opened, so the answer is the picker's
        // starting value.
        if (wheelValue >= 0) {
            ((NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setValue(wheelValue);
        }
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted, so the screen can finish before the check that
        // follows.
        DemoHost.idle();
        assertTrue(picker.isFinishing());
        return page.answer(id, 1000);
    }

    @Test
    public void pickersAnswerThePickOrCancel() {
        PluginPage page = new PluginPage();
        int ok = DialogInterface.BUTTON_POSITIVE;
        // Setting the number wheel to 6 with these arguments answers 7, so the wheel value and the
        // answer differ.
        assertEquals("OK 7", pick(page, "[\"number\",\"1\",\"5\",\"9\",\"岁\",[]]", ok, 6));
        assertEquals("OK 女", pick(page, "[\"sex\",\"0\",\"0\",\"0\",\"\",[]]", ok, 1));
        // For array, the wheel value is the item's index, and the answer holds that index together
        // with the item's name.
        assertEquals("OK {\"index\":2,\"name\":\"C\"}", pick(page, "[\"array\",\"0\",\"0\",\"0\",\"\",[\"A\",\"B\",\"C\"]]", ok, 2));
        // An untouched birthday picker answers 1980-01-01, while an untouched date picker answers
        // today's date.
        assertEquals("OK 1980-01-01", pick(page, "[\"birthday\",\"0\",\"0\",\"0\",\"\",[]]", ok, -1));
        assertEquals("OK " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                pick(page, "[\"date\",\"0\",\"0\",\"0\",\"\",[]]", ok, -1));
        // The negative button answers the word cancel as a success, not as an error.
        assertEquals("OK cancel", pick(page, "[\"number\",\"1\",\"5\",\"9\",\"岁\",[]]", DialogInterface.BUTTON_NEGATIVE, -1));
        // numbers arrive as text: one that is not a number is refused
        assertEquals("ERROR Invalid action", page.call("SystemInfo", "startpicker", "[\"number\",\"a\",\"5\",\"9\",\"\",[]]"));
    }
}

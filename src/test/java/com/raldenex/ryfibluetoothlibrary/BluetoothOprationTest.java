/*
 * Exercises BluetoothOpration's scale protocol end to end. Setup binds the real BluetoothService,
 * gives the GATT shadow a scale with notify characteristic fff1 and write characteristic fff2, and
 * connects. Commands are checked as the hex of the last bytes written to GATT. Scale replies are
 * injected by setting fff1's value, calling the GATT callback's onCharacteristicChanged and idling
 * the main looper so queued work reaches the callbacks. A dynamic proxy records every callback by
 * name in calls and keeps its last argument in last, so tests assert both the order of callbacks
 * and their payloads.
 */
package com.raldenex.ryfibluetoothlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.entity.User;
import com.raldenex.ryfibluetoothlibrary.listener.BluetoothOprationCallback;
import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Job 31: the scale protocol over BluetoothService; the scale is Robolectric's GATT shadow. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothOprationTest {

    /**
     * Upper case so written bytes compare directly with strings such as "AAA502".
     */
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private final List<String> calls = new ArrayList<>();
    private final Map<String, Object> last = new HashMap<>();
    private BluetoothOpration op;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;

    /**
     * Expands a 16-bit Bluetooth UUID into the Bluetooth base UUID, e.g. "fff1" gives
     * 0000fff1-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid(String s) {
        return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
    }

    @Before
    public void connectToScale() {
        Application app = RuntimeEnvironment.getApplication();
        // the caller's meta-data holds a number of no merchant; without network nothing is sent
        Bundle meta = new Bundle();
        meta.putString("ryfit_business_number", "none-0");
        // Installed on the package info before BluetoothOpration is built below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        // Makes bindService for BluetoothService hand back this instance's binder, so the binding
        // completes inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.onBind(null));

        // the scale: a standard service that also indicates, then its own service
        BluetoothGattService standard = new BluetoothGattService(uuid("1801"), 0);
        standard.addCharacteristic(new BluetoothGattCharacteristic(uuid("2a05"), BluetoothGattCharacteristic.PROPERTY_INDICATE, 0));
        BluetoothGattService scale = new BluetoothGattService(uuid("fff0"), 0);
        notify = new BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        scale.addCharacteristic(notify);
        scale.addCharacteristic(new BluetoothGattCharacteristic(uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        // The interceptor runs when a GATT connection is opened, giving it both services to
        // discover.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(standard);
            shadowOf(g).addDiscoverableService(scale);
        });

        op = new BluetoothOpration(app);
        // The proxy answers any callback method without an implementation: it appends the method
        // name, stores the last argument under that name and returns null.
        op.addBluetoothOprationCallback((BluetoothOprationCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BluetoothOprationCallback.class}, (p, m, args) -> {
                    calls.add(m.getName());
                    last.put(m.getName(), args[args.length - 1]);
                    return null;
                }));
        // Drains main-looper work queued while BluetoothOpration was built, before connecting.
        idle();
        op.connect(device);
        // connect opens one GATT for this device; get(0) is that connection.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Reports the connection as established so the library goes on to discover services and
        // write the descriptor.
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle();
        // 0100 is the standard value of the 2902 client configuration descriptor that turns
        // notifications on.
        assertEquals("0100", written()); // notifications enabled on the scale's own characteristic
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Accepts hex with spaces, e.g. "FB A5 01" becomes three bytes.
     */
    private void scale(String data) {
        notify.setValue(HEX.parseHex(data.replace(" ", "")));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle();
    }

    /**
     * Only the most recent write is visible, so each command must be checked before the next one
     * is sent.
     */
    private String written() {
        return HEX.formatHex(shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void writesTheCommandOfEachCall() {
        // writeDeviceUnit(9) is sent as 01 while 2 goes through as 02; in createNewUser, height
        // 170 becomes (170 - 100) * 2 = 140 = 0x8C, age 30 is 0x1E and sex 1 is 01.
        Object[][] cases = {
                {(Runnable) () -> op.writeDeviceUnit(2), "AAA502"}, {(Runnable) () -> op.writeDeviceUnit(9), "AAA501"},
                {(Runnable) op::ReadDeviceUnit, "AA5A"}, {(Runnable) () -> op.writeNumber("0A0B0C"), "A1A50A0B0C"},
                {(Runnable) op::ReadNumber, "A15A"}, {(Runnable) op::zero, "AA01E5"},
                {(Runnable) op::resetScaleParam, "E4534554"}, {(Runnable) op::readMacAddress, "E34D4143"},
                {(Runnable) op::quitPureGuestMode, "E2"}, {(Runnable) op::pureGestMode, "E1"},
                {(Runnable) op::selectAllUser, "A5"},
                // account, (height - 100) * 2, age and sex, one byte each
                {(Runnable) () -> op.createNewUser("1", "170", "30", "1"), "A1018C1E01"},
                {(Runnable) () -> op.updateUser("2", "160", "25", "0"), "A302781900"},
                {(Runnable) () -> op.selectUserScale("1", "170", "30", "1", "o"), "C0018C1E01"},
                {(Runnable) () -> op.deleteUser("01"), "A201"}, {(Runnable) () -> op.userIsExist("01"), "A001"},
                {(Runnable) () -> op.getUserInfoByNumber("01"), "A401"},
                {(Runnable) () -> op.selectUserScale("01", "30", "170"), "C101"},
                {(Runnable) () -> op.deleteUserScale("01"), "C201"}};
        // Checking right after each call keeps the latest write tied to that call.
        for (Object[] c : cases) {
            ((Runnable) c[0]).run();
            assertEquals(c[1], written());
        }
        scale("F8"); // the scale asks for the time: seconds since 2000 (UTC+8), least significant byte first
        String t = written();
        assertEquals("FAF8", t.substring(0, 4));
        // The four time bytes after FA F8 are least significant first, so they are joined in
        // reverse before being parsed as one hex number.
        long sent = Long.parseLong(t.substring(10, 12) + t.substring(8, 10) + t.substring(6, 8) + t.substring(4, 6), 16);
        // 946656000 is the gap between the Unix epoch and the scale's epoch as the comment above
        // defines it; the 5-second margin covers the test's own run time.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - 946656000 - sent) < 5);

        // The scale's FB F8 reply to the time write produces no callback, as the final call list
        // shows.
        scale("FB F8");
        op.disconnect();
        idle();
        assertEquals(List.of("onConnectSuccess", "onDisconnected"), calls);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void userListArrivesOverSeveralAcknowledgedPackets() {
        op.selectAllUser();
        // The acknowledgement is FA followed by the packet's first three bytes, here B5 02 01.
        scale("B5 02 01 01 8C 1E 01");
        assertEquals("FAB50201", written());
        // The repeated packet adds no second user, as the size of 2 below shows.
        scale("B5 02 01 01 8C 1E 01"); // a resend is not stored twice
        scale("B5 02 02 02 78 19 00");
        assertEquals("FAB50202", written());
        // Only one callback arrived, after the second packet, so the list is delivered once its
        // last packet is in.
        assertEquals(List.of("onSelectAllUser"), calls);
        List<User> users = (List<User>) last.get("onSelectAllUser");
        assertEquals(2, users.size());
        User u = users.get(1);
        // Height is the encoding reversed: 0x78 = 120, 120 / 2 + 100 = 160; 0x19 is age 25.
        assertEquals("181 2 2 2 160 25 0", String.join(" ", u.getCmdId(), u.getAccount(), u.getIndex(),
                u.getNumericalOder(), u.getHeight(), u.getAge(), u.getSex()));
        assertEquals("170 30 1", String.join(" ", users.get(0).getHeight(), users.get(0).getAge(), users.get(0).getSex()));

        // The empty reply gives an empty list, not null.
        scale("FB A5 01"); // no users
        assertTrue(((List<User>) last.get("onSelectAllUser")).isEmpty());
    }

    @Test
    @Config(qualifiers = "de") // a comma locale: the BMI is still read back
    @SuppressWarnings("unchecked")
    public void historyArrivesInAcknowledgedPacketPairs() {
        op.selectUserScale("01", "30", "170");
        // FB C1 00 delivers onSelectUserScale with null instead of a list.
        scale("FB C1 00"); // nothing stored
        assertTrue(last.containsKey("onSelectUserScale") && last.get("onSelectUserScale") == null);
        op.selectUserScale("01", "30", "170");
        // i takes 1 and 3: each record comes in two of the 04 packets, numbered 1–2 and 3–4, and
        // after each pair the last write is the acknowledgement FA D1 04 plus the second packet's
        // number.
        for (int i = 1; i <= 4; i += 2) {
            scale("D1 04 0" + i + " 00 04 03 02 01 02 BC 00 FA 02 26");
            scale("D1 04 0" + (i + 1) + " 00 01 C2 00 1E 05 DC 00 C8 05 1E");
            assertEquals("FAD1040" + (i + 1), written());
        }
        // One callback for the empty reply and one once all four packets are in.
        assertEquals(List.of("onSelectUserScale", "onSelectUserScale"), calls);
        List<TestDataInfo> history = (List<TestDataInfo>) last.get("onSelectUserScale");
        assertEquals(2, history.size());
        assertEquals("24.2 30 84.6", String.join(" ", history.get(1).getBmi(), history.get(1).getBodyage(),
                history.get(1).getRyfitIndex()));
    }

    @Test
    public void measurementAndRepliesReachTheCallbacks() {
        op.selectUserScale("1", "170", "30", "1", "o");
        // D2 carries a live weight: 0x02BC = 700, read as 70.0, which reaches onWeight.
        scale("D2 01 02 BC");
        // Its first four data bytes 04 03 02 01 are the time least significant first, 0x01020304
        // seconds past the scale's epoch.
        scale("D0 02 01 00 04 03 02 01 02 BC 00 FA 02 26");
        assertEquals("FAD00201", written());
        scale("D0 02 02 00 01 C2 00 1E 05 DC 00 C8 05 1E");
        assertEquals("FAD00202", written());
        TestDataInfo d = (TestDataInfo) last.get("onTestDataInfo");
        // The expected string is formatted in the JVM's default zone like the library's own, so
        // the check holds wherever it runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((0x01020304L + 946656000) * 1000)), d.getTime());
        assertEquals("70.0 24.2 25.0 55.0 45.0 3.0 1500 20.0 5.0 30 84.6", String.join(" ", d.getWeight(), d.getBmi(),
                d.getBf(), d.getWatrer(), d.getMuscle(), d.getBone(), d.getBmr(), d.getSfat(), d.getInfat(),
                d.getBodyage(), d.getRyfitIndex()));
        assertEquals(70.0, last.get("onWeight"));

        // FB AA 01 answers a unit read and FB AA 02 a unit write, whose 03 reaches
        // onWriteDeviceUnit.
        scale("FB AA 01 02");
        scale("FB AA 02 03");
        // FB A1 05 returns the three number bytes, passed on as hex "0A0B0C"; FB A1 04 confirms a
        // number write.
        scale("FB A1 05 0A 0B 0C");
        scale("FB A1 04");
        // The MAC bytes arrive in reverse: 66 55 44 33 22 11 becomes 11:22:33:44:55:66.
        scale("FB E3 66 55 44 33 22 11");
        assertEquals(List.of("onWeight", "onTestDataInfo", "onReadDeviceUnit", "onWriteDeviceUnit", "onReadNumber",
                "onWriteNumber", "onReadMacAddress"), calls);
        assertEquals(3, last.get("onWriteDeviceUnit"));
        assertEquals("0A0B0C", last.get("onReadNumber"));
        assertEquals("11:22:33:44:55:66", last.get("onReadMacAddress"));
    }
}

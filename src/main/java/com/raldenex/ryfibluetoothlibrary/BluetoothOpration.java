/*
 * Drives a Bluetooth body scale through a bound BluetoothService. Public methods turn requests
 * into hex command strings written to the device. The broadcast receiver splits each
 * space-separated hex reply and fans the results out to every registered
 * BluetoothOprationCallback. The constructor starts binding the service and registers the
 * receiver; bluetoothService stays null until onServiceConnected runs, and onDestroy undoes both.
 * Measurement and history results arrive as pairs of frames assembled into the shared datainfo
 * record, using the height and age from the preceding selectUserScale call to derive BMI and the
 * ryfit index.
 */
package com.raldenex.ryfibluetoothlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.entity.User;
import com.raldenex.ryfibluetoothlibrary.listener.BluetoothOprationCallback;
import com.raldenex.ryfibluetoothlibrary.receiver.RyfitBroadcastReceiver;
import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;
import com.raldenex.ryfibluetoothlibrary.service.BluetoothServiceAidl;
import com.raldenex.ryfibluetoothlibrary.util.VerificationUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BluetoothOpration {
    private final static String TAG = BluetoothOpration.class
            .getSimpleName();
    private Context context;
    /**
     * Record being assembled from a pair of D0 or D1 frames: the first half creates it and the
     * second half writes into whatever record the first half left, so the halves must arrive in
     * that order.
     */
    private TestDataInfo datainfo;
    /**
     * Every parsed reply is delivered to each listener here in registration order.
     */
    private List<BluetoothOprationCallback> BOcallbackList;
    /**
     * Null until onServiceConnected supplies it and again after onServiceDisconnected; most
     * command methods call it without a check, so they may only be used after the service has
     * connected.
     */
    private BluetoothService bluetoothService;
    private BluetoothServiceAidl aidlService;
    /**
     * Set once initialize succeeds; connect uses it to decide whether to connect at once or leave
     * that to onServiceConnected.
     */
    private boolean isInitSuccess = false;
    private BluetoothDevice device;
    private VerificationUtil mVerificationUtil;
    /**
     * Fixed to US symbols so BMI is always formatted with a '.' decimal point, which matters
     * because setD0 and setD1 parse it back with Double.parseDouble.
     */
    private DecimalFormat df;
    /**
     * Last D0 or B5 frame processed, used to drop an exact repeat; shared by both frame types and
     * reset by selectAllUser.
     */
    private String lastData = "";
    /**
     * Users collected from B5 frames during one selectAllUser round and handed to onSelectAllUser.
     */
    private List<User> listUser = new ArrayList<>();
    /**
     * Holds history records from D1 frames until the last one arrives; setD0 also clears and
     * reuses it for one live record.
     */
    private List<TestDataInfo> listDataInfo = new ArrayList<>();
    /**
     * Age and height from the five-argument selectUserScale, consumed by the live D0 path for BMI,
     * submission and the ryfit index; zero means not set.
     */
    private int scaleAge = 0, scaleHeight = 0;
    private String scaleOpenId = "";
    /**
     * Age and height from the three-argument selectUserScale, used only by the D1 history path;
     * zero height skips BMI and the index.
     */
    private int histroyAge = 0, histroyHeight = 0;
    /**
     * Counts repeats of an identical B5 frame; the second repeat triggers a retry.
     */
    private int reCount = 0;
    public BluetoothOpration(Context context) {

        this.context = context;
        this.mVerificationUtil = new VerificationUtil(context);
        BOcallbackList = new ArrayList<BluetoothOprationCallback>();
        df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        Intent bindIntent = new Intent(context, BluetoothService.class);
        // Binding is asynchronous, so bluetoothService is still null when the constructor returns.
        this.context.bindService(bindIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
        // Registered for the actions of makeGattUpdateIntentFilter; onDestroy must be called to
        // unregister it and unbind.
        this.context.registerReceiver(receiver, makeGattUpdateIntentFilter());
    }

    /**
     * 设置设备单位
     */
    public void writeDeviceUnit(int unit){
        // Units 1, 2 and 3 map to the codes "01", "02" and "03"; any other value keeps the
        // default, so writeDeviceUnit(7) sends "AAA501".
        String unitstr = "01";
        switch (unit){
            case 1: unitstr = "01"; break;
            case 2: unitstr = "02"; break;
            case 3: unitstr = "03"; break;
        }
        bluetoothService.WriteValue("AAA5"+unitstr);
    }
    /**
     * 读取设备单位
     */
    public void ReadDeviceUnit(){
        bluetoothService.WriteValue("AA5A");
    }

    /**
     * 设备号录入
     */
    public void writeNumber(String number)
    {
        // The number is appended unchanged, with no formatting or length check.
        bluetoothService.WriteValue("A1A5"+number);
    }
    /**
     * 读取设备号码
     */
    public void ReadNumber()
    {
        bluetoothService.WriteValue("A15A");
    }
    /**
     * 设备归零
     */
    public void zero()
    {
        bluetoothService.WriteValue("AA01E5");
    }

    /**
     * 重置体秤参数
     */
    public void resetScaleParam()
    {
        bluetoothService.WriteValue("E4534554");
    }

    /**
     * 读取mac地址
     */
    public void readMacAddress()
    {
        bluetoothService.WriteValue("E34D4143");
    }

    /**
     * 退出纯净模式
     */
    public void quitPureGuestMode()
    {
        bluetoothService.WriteValue("E2");
    }
    /**
     * 进入纯净模式
     */
    public void pureGestMode()
    {
        bluetoothService.WriteValue("E1");
    }

    /**
     * No duplicate check, so adding the same listener twice delivers each event to it twice.
     */
    public void addBluetoothOprationCallback(BluetoothOprationCallback BOcallback) {
        BOcallbackList.add(BOcallback);
    }

    /**
     * Removes one occurrence; a listener that was never added is ignored.
     */
    public void removeBluetoothOprationCallback(BluetoothOprationCallback BOcallback) {
        if (BOcallbackList.contains(BOcallback)) {
            BOcallbackList.remove(BOcallback);
        }
    }

    /**
     * Must be called once when done; it undoes the receiver registration and the binding made in
     * the constructor.
     */
    public void onDestroy() {
        this.context.unregisterReceiver(receiver);
        this.context.unbindService(serviceConnection);
    }

    /**
     * 查询所有用户
     */
    public void selectAllUser() {
        // This method is also called from the delayed B5 retry, which may run after the service
        // has gone; the null check turns that into a logged no-op.
        if (bluetoothService == null) {
            Log.e(TAG, "bluetoothLService is null!");
            return;
        }
        // Clearing lastData lets the first B5 frame of the new round through even if it equals the
        // last frame seen.
        lastData = "";
        bluetoothService.WriteValue("A5");
        listUser.clear();
    }

    /**
     * 新增单个用户
     *
     * @param account
     * @param height  身高(单位cm)
     * @param age     年龄
     * @param sex     性别
     */
    public void createNewUser(String account, String height, String age, String sex) {
        // Height in whole centimetres is sent as half-centimetre steps above 100: "170" gives (170
        // - 100) / 0.5 = 140; setA4 and setUserData reverse this. A non-integer string makes
        // Integer.parseInt throw NumberFormatException.
        Integer value = (int) ((Integer.parseInt(height) - 100) / 0.5);
        bluetoothService.WriteValue("A1", account, value + "", age + "", sex);
    }

    /**
     * 删除单个用户
     *
     * @param account
     */
    public void deleteUser(String account) {
        // The account text is appended unchanged after the command code, as in userIsExist and
        // getUserInfoByNumber.
        bluetoothService.WriteValue("A2" + account);
    }

    /**
     * 更新用户基本信息
     *
     * @param account
     * @param height
     * @param age
     * @param sex
     */
    public void updateUser(String account, String height, String age, String sex) {
        // Same height encoding as createNewUser, e.g. "180" becomes 160.
        Integer value = (int) ((Integer.parseInt(height) - 100) / 0.5);
        bluetoothService.WriteValue("A3", account, value + "", age + "", sex);
    }

    /**
     * 判断当前用户是否存在
     *
     * @param account
     */
    public void userIsExist(String account) {
        bluetoothService.WriteValue("A0" + account);
    }

    /**
     * 查询用户数据
     *
     * @param account
     */
    public void getUserInfoByNumber(String account) {
        bluetoothService.WriteValue("A4" + account);
    }

    /**
     * 用户选通
     * * 选通用户，在比较最近称重数据时会用到
     *
     * @param account 用户帐号
     * @param height  身高
     * @param age     年龄
     * @param sex     性别
     * @param open_id 第三方用户对应id
     */
    public void selectUserScale(String account, String height, String age, String sex, String open_id) {
        // Remembered for the live D0 frames that follow; parsing as double and casting truncates,
        // so "30.9" gives 30.
        scaleAge = (int) Double.parseDouble(age);
        scaleHeight = (int) Double.parseDouble(height);
        this.scaleOpenId = open_id;
        // Height must still be an integer string here, because it is parsed again with
        // Integer.parseInt; "170" becomes 140 as in createNewUser.
        Integer value = (int) ((Integer.parseInt(height) - 100) / 0.5);
        bluetoothService.WriteValue("C0", account, value + "", age, sex);
    }

    /**
     * 用户体秤查询
     * 查询选定用户的体秤数据
     *
     * @param account 用附帐号
     * @param age     年龄
     * @param height  身高
     */
    public void selectUserScale(String account, String age, String height) {
        // Remembered for the D1 history frames; setD1 resets both to zero once the last record is
        // delivered.
        this.histroyAge = (int) Double.parseDouble(age);
        this.histroyHeight = (int) Double.parseDouble(height);
        // Emptied so records from an earlier download are not mixed into this one.
        listDataInfo.clear();
        bluetoothService.WriteValue("C1" + account);
    }

    /**
     * 删除该用户体秤数据
     *
     * @param account 用户帐号
     */
    public void deleteUserScale(String account) {
        bluetoothService.WriteValue("C2" + account);
    }

    /**
     * Handles replies whose second token is AA: the third token, read as decimal, selects a read
     * result (1) or a write result (2), and the fourth carries the unit; other values produce no
     * callback.
     */
    private void setAA(String[] hax)
    {
        if(Integer.parseInt(hax[2])==1)
        {
            int unit = Integer.parseInt(hax[3]);
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onReadDeviceUnit(unit);
            }
        }
        else if(Integer.parseInt(hax[2])==2)
        {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onWriteDeviceUnit(Integer.parseInt(hax[3]));
            }
        }
    }
    /**
     * Reports the zeroing result taken from the third token as hex, e.g. "01" gives 1.
     */
    private void setE5(String[] hax)
    {
        for (BluetoothOprationCallback BOcallback : BOcallbackList) {
            BOcallback.onZero(Integer.parseInt(hax[2],16));
        }
    }

    /**
     * Builds a colon-separated MAC string from tokens 2 to 7 in reverse order, so tokens "11 22 33
     * 44 55 66" give "66:55:44:33:22:11"; the frame needs at least eight tokens.
     */
    private void setE3(String[] hax)
    {
        String macAddress = hax[7]+":"+hax[6]+":"+hax[5]+":"+hax[4]+":"+hax[3]+":"+hax[2];
        for (BluetoothOprationCallback BOcallback : BOcallbackList) {
            BOcallback.onReadMacAddress(macAddress);
        }
    }

    /**
     * Passes the third token, read as hex, to onResetScaleParam.
     */
    private void setE4(String[] hax)
    {
        for (BluetoothOprationCallback BOcallback : BOcallbackList) {
            BOcallback.onResetScaleParam(Integer.parseInt(hax[2],16));
        }
    }
    /**
     * Reports the third token, read as hex, as the result of leaving pure guest mode.
     */
    private void setE2(String[] hax)
    {
        for (BluetoothOprationCallback BOcallback : BOcallbackList) {
            BOcallback.onQuitPureGuestMode(Integer.parseInt(hax[2],16));
        }
    }
    /**
     * Reports the third token, read as hex, as the result of entering pure guest mode.
     */
    private void setE1(String[] hax)
    {
        for (BluetoothOprationCallback BOcallback : BOcallbackList) {
            BOcallback.onPureGuestMode(Integer.parseInt(hax[2],16));
        }
    }

    /**
     * 设置体秤数据
     *
     * @param hax
     */
    private void setD1(String[] hax) {
        /*
         * 历史数据分两包：
         * 奇数包：时间戳、体重、体脂率、水分
         * 偶数包：肌肉、骨量、BMR、皮下脂肪、内脂、身体年龄
         */
        int flags;
        double INFAT, BMI, SFAT;
        long TIME;
        // The third token is the packet flag: odd flags start a record with time, weight, BMI,
        // body fat and water; even flags complete the same record and append it to listDataInfo.
        flags = Integer.parseInt(hax[2], 16);
        if (flags % 2 != 0) {
            datainfo = new TestDataInfo();
            String tmpTime = "";
            tmpTime += hax[7];
            tmpTime += hax[6];
            tmpTime += hax[5];
            tmpTime += hax[4];
            // Tokens 4 to 7 hold a little-endian count of seconds, so they are joined from 7 down
            // to 4: tokens "10 20 30 40" form 0x40302010. A fixed offset in seconds is added
            // before scaling to milliseconds.
            TIME = (Integer.valueOf(Integer.parseInt(tmpTime, 16)) + 946656000) * 1000L;//计算时间戳
            Date timed = new Date(TIME);
            // SimpleDateFormat uses the default locale and time zone, so the stored text follows
            // the phone's settings.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdf.format(timed);
            Log.i("info", "time:" + time);
            datainfo.setTime(time);
            String weight = "";
            weight += hax[8];
            weight += hax[9];
            // Two-token values are big-endian tenths: "02" "BC" form 0x02BC = 700, giving 70.0.
            double weightdb = Integer.parseInt(weight, 16) / 10.0;
            datainfo.setWeight(String.valueOf(weightdb));
            // BMI needs the height from selectUserScale; e.g. 70.0 kg at 175 cm gives 70.0 / 30625
            // * 10000 = 22.857, formatted as "22.9". With height zero the record keeps no BMI.
            if(histroyHeight > 0) {
                BMI = weightdb / ((histroyHeight) * (histroyHeight)) * 10000;
                datainfo.setBmi(df.format(BMI));
            }
            String bf = "";
            bf += hax[10];
            bf += hax[11];
            double bfdb = Integer.parseInt(bf, 16) / 10.0;
            datainfo.setBf(String.valueOf(bfdb));
            String water = "";
            water += hax[12];
            water += hax[13];
            double waterdb = Integer.parseInt(water, 16) / 10.0;
            datainfo.setWatrer(String.valueOf(waterdb));
        } else {
            String muscle = "";
            muscle += hax[4];
            muscle += hax[5];
            double muscledb = Integer.parseInt(muscle, 16) / 10.0;
            datainfo.setMuscle(String.valueOf(muscledb));
            String bone = "";
            bone += hax[6];
            bone += hax[7];
            double bonedb = Integer.parseInt(bone, 16) / 10.0;
            datainfo.setBone(String.valueOf(bonedb));
            String bmr = "";
            bmr += hax[8];
            bmr += hax[9];
            int bmrdb = Integer.parseInt(bmr, 16);
            datainfo.setBmr(String.valueOf(bmrdb));
            String ff = "";
            ff += hax[10];
            ff += hax[11];
            SFAT = Integer.parseInt(ff, 16) / 10.0;
            datainfo.setSfat(String.valueOf(SFAT));
            // This value is a single token, not tenths, and is stored as a double string such as
            // "8.0".
            INFAT = Integer.parseInt(hax[12], 16);
            datainfo.setInfat(String.valueOf(INFAT));
            String VFAT = "";
            VFAT = hax[13];
            int vfatdb = Integer.parseInt(VFAT, 16);
            // The single token 13 is stored as body age and is also passed as the VFAT argument of
            // getRyfitIndex, with the user's age as BIRTH.
            datainfo.setBodyage(String.valueOf(vfatdb));
            if(histroyHeight > 0) {
                // Relies on the BMI set by the odd half of this record, which was stored under the
                // same height check.
                double ryfitIndex = getRyfitIndex(INFAT, Double.parseDouble(datainfo.getBmi()), vfatdb, histroyAge);
                datainfo.setRyfitIndex(String.valueOf(ryfitIndex));
            }
            listDataInfo.add(datainfo);
        }
        if (bluetoothService != null) {
            // Each packet is acknowledged with "FA" followed by its first three tokens, whether or
            // not it completes a record.
            bluetoothService.WriteValue("FA"+hax[0]+hax[1]+hax[2]);
            // The download ends when the second and third tokens are equal as hex numbers, e.g.
            // "04" and "04"; then the whole list goes to every callback. The age and height reset
            // sits inside the loop, so it only runs when at least one callback is registered.
            if (Integer.parseInt(hax[1], 16) == Integer.parseInt(hax[2], 16)) {
                for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                    BOcallback.onSelectUserScale(listDataInfo);
                    histroyAge = 0;
                    histroyHeight = 0;
                }
            }
        }
    }

    /**
     * 查询单个体秤用户数据
     *
     * @param hax
     */
    private void setC1(String[] hax) {
        // Only a zero status is reported here, as a null list; other values produce no callback in
        // this method, and records reach onSelectUserScale through setD1.
        if (Integer.parseInt(hax[2], 16) == 0) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onSelectUserScale(null);
            }
        }
    }

    /**
     * 删除单个体秤用户数据
     *
     * @param hax
     */
    private void setC2(String[] hax) {
        // Passes the third token, read as hex, unchanged to onDeleteUserScale.
        for (BluetoothOprationCallback BOcallback : BOcallbackList) {
            BOcallback.onDeleteUserScale(Integer.parseInt(hax[2], 16));
        }
    }

    /**
     * 设置体重数据
     *
     * @param hax
     */
    private void setD2(String[] hax) {
        // Weight is the big-endian tenths value in tokens 2 and 3, e.g. "03" "20" gives 80.0; the
        // second token, read as hex, is passed as the first callback argument.
        String weightdb = "";
        weightdb += hax[2];
        weightdb += hax[3];
        for (BluetoothOprationCallback BOcallback : BOcallbackList) {
            BOcallback.onWeight(Integer.parseInt(hax[1], 16), Integer.parseInt(weightdb, 16) / 10.0);
        }
    }

    /**
     * 设置实时测量数据
     *
     * @param hax
     */
    private void setD0(String[] hax) {
        // Live results reuse listDataInfo, so any history records held there are discarded on each
        // D0 frame.
        listDataInfo.clear();
        int flags;
        double INFAT, BMI, SFAT;
        flags = Integer.parseInt(hax[2], 16);
        // Flag 1 starts a record with time, weight, BMI, body fat and water; any other flag
        // completes the record created by the previous flag-1 frame.
        if (flags != 1) {
            String muscle = "";
            muscle += hax[4];
            muscle += hax[5];
            double muscledb = Integer.parseInt(muscle, 16) / 10.0;
            datainfo.setMuscle(String.valueOf(muscledb));
            String bone = "";
            bone += hax[6];
            bone += hax[7];
            double bonedb = Integer.parseInt(bone, 16) / 10.0;
            datainfo.setBone(String.valueOf(bonedb));
            String bmr = "";
            bmr += hax[8];
            bmr += hax[9];
            int bmrdb = Integer.parseInt(bmr, 16);
            datainfo.setBmr(String.valueOf(bmrdb));
            String ff = "";
            ff += hax[10];
            ff += hax[11];
            SFAT = Integer.parseInt(ff, 16) / 10.0;
            datainfo.setSfat(String.valueOf(SFAT));
            INFAT = Integer.parseInt(hax[12], 16);
            datainfo.setInfat(String.valueOf(INFAT));
            String VFAT = "";
            VFAT = hax[13];
            int vfatdb = Integer.parseInt(VFAT, 16);
            datainfo.setBodyage(String.valueOf(vfatdb));
            // Only when an age was set through selectUserScale is the record appended, submitted
            // with the remembered height and open id, and scored; it is submitted before its ryfit
            // index is set.
            if(scaleAge > 0) {
                listDataInfo.add(datainfo);
                mVerificationUtil.submitTestData(listDataInfo, String.valueOf(scaleHeight), scaleOpenId);
                // Reads back the BMI text from the flag-1 half, formatted by df with a '.' decimal
                // point.
                double ryfitIndex = getRyfitIndex(INFAT, Double.parseDouble(datainfo.getBmi()), vfatdb, scaleAge);
                datainfo.setRyfitIndex(String.valueOf(ryfitIndex));
            }

            // Every callback receives the record; scaleAge and scaleHeight are zeroed inside the
            // loop, so a later scored measurement needs a new selectUserScale call.
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onTestDataInfo(datainfo);
                scaleAge = 0;
                scaleHeight = 0;
            }
        } else {
            datainfo = new TestDataInfo();
            String tmpTime = "";
            tmpTime += hax[7];
            tmpTime += hax[6];
            tmpTime += hax[5];
            tmpTime += hax[4];
            // Same little-endian seconds decoding and fixed offset as in setD1.
            long TIME = (Integer.valueOf(Integer.parseInt(tmpTime, 16)) + 946656000) * 1000L;//计算时间戳
            Date timed = new Date(TIME);
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String time = sdf.format(timed);
            Log.i("info", "time:" + time);
            datainfo.setTime(time);
            String weight = "";
            weight += hax[8];
            weight += hax[9];
            double weightdb = Integer.parseInt(weight, 16) / 10.0;
            datainfo.setWeight(String.valueOf(weightdb));
            // BMI uses scaleHeight; e.g. 65.0 kg at 160 cm gives 65.0 / 25600 * 10000 = 25.39,
            // formatted as "25.4".
            if(scaleHeight > 0) {
                BMI = weightdb / ((scaleHeight) * (scaleHeight)) * 10000;
                datainfo.setBmi(df.format(BMI));
            }
            String bf = "";
            bf += hax[10];
            bf += hax[11];
            double bfdb = Integer.parseInt(bf, 16) / 10.0;
            datainfo.setBf(String.valueOf(bfdb));
            String water = "";
            water += hax[12];
            water += hax[13];
            double waterdb = Integer.parseInt(water, 16) / 10.0;
            datainfo.setWatrer(String.valueOf(waterdb));
        }
        if (bluetoothService != null) {
            // Both halves are acknowledged with "FA" plus their first three tokens.
            bluetoothService.WriteValue("FA"+hax[0]+hax[1]+hax[2]);
        }
    }

    /**
     * 设置用户体秤
     *
     * @param hax
     */
    private void setC0(String[] hax) {
        // Maps status 1 and 0 through unchanged and reports any other hex value as -1.
        if (Integer.parseInt(hax[2], 16) == 1) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onSelectUserScale(1);
            }
        } else if (Integer.parseInt(hax[2], 16) == 0) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onSelectUserScale(0);
            }
        } else {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onSelectUserScale(-1);
            }
        }
    }

    /**
     * 设置用户数据
     *
     * @param hax
     */
    private void setA4(String[] hax) {
        User user;
        // Status 1 reports a null user; any other status decodes token 3 as height, token 4 as age
        // and token 5 as sex, all read as hex.
        if (Integer.parseInt(hax[2], 16) == 1) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onGetUserInfo(null);
            }
        } else {
            // E.g. token "8C" is 140, and 140 * 0.5 + 100 gives 170; the cast drops the half, so
            // 141 also gives 170.
            Integer value = (int) (Integer.parseInt(hax[3], 16) * 0.5 + 100);
            user = new User();
            user.setAge(Integer.parseInt(hax[4], 16) + "");
            user.setHeight(value + "");
            user.setSex(Integer.parseInt(hax[5], 16) + "");
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onGetUserInfo(user);
            }
        }
    }

    /**
     * 设置用户是否存在
     *
     * @param hax
     */
    private void setA0(String[] hax) {
        // Same 1, 0, otherwise -1 mapping as setC0, for the existence check.
        if (Integer.parseInt(hax[2], 16) == 1) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onUserIsExist(1);
            }
        } else if (Integer.parseInt(hax[2], 16) == 0) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onUserIsExist(0);
            }
        } else {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onUserIsExist(-1);
            }
        }
    }

    /**
     * 设置用户更新结果
     *
     * @param hax
     */
    private void setA3(String[] hax) {
        // Same 1, 0, otherwise -1 mapping, for the update result.
        if (Integer.parseInt(hax[2], 16) == 1) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onUpdateUser(1);
            }
        } else if (Integer.parseInt(hax[2], 16) == 0) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onUpdateUser(0);
            }
        } else {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onUpdateUser(-1);
            }
        }
    }

    /**
     * 设置删除用户结果
     *
     * @param hax
     */
    private void setA2(String[] hax) {
        // Same 1, 0, otherwise -1 mapping, for the delete result.
        if (Integer.parseInt(hax[2], 16) == 1) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onDeleteUser(1);
            }
        } else if (Integer.parseInt(hax[2], 16) == 0) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onDeleteUser(0);
            }
        } else {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onDeleteUser(-1);
            }
        }
    }

    /**
     * 设置录入用户信息结果
     *
     * @param hax
     */
    private void setA1(String[] hax) {
        // Codes 0 to 3 go to onCreateNewUser unchanged, 4 to onWriteNumber and 5 to onReadNumber
        // with tokens 3 to 5 joined without separators; any other code produces no callback.
        if (Integer.parseInt(hax[2], 16) == 0) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onCreateNewUser(0);
            }
        } else if (Integer.parseInt(hax[2], 16) == 1) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onCreateNewUser(1);
            }
        } else if (Integer.parseInt(hax[2], 16) == 2) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onCreateNewUser(2);
            }
        } else if (Integer.parseInt(hax[2], 16) == 3) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onCreateNewUser(3);
            }
        } else if (Integer.parseInt(hax[2], 16) == 4) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onWriteNumber(4);
            }
        } else if (Integer.parseInt(hax[2], 16) == 5) {
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                BOcallback.onReadNumber(hax[3]+hax[4]+hax[5]);
            }
        }
    }

    /**
     * 设置查询所有用户
     */
    private void setUserData(String[] hax) {
        // Decodes one B5 frame of at least seven tokens: tokens 0 to 3, 5 and 6 are hex numbers
        // stored as decimal text, and token 4 is height in half-centimetre steps, so "8C" becomes
        // 170.
        Integer value = (int) (Integer.parseInt(hax[4], 16) * 0.5 + 100);
        User us = new User();
        us.setCmdId(Integer.parseInt(hax[0], 16) + "");
        us.setAccount(Integer.parseInt(hax[1], 16) + "");
        us.setIndex(Integer.parseInt(hax[2], 16) + "");
        us.setNumericalOder(Integer.parseInt(hax[3], 16) + "");
        us.setHeight(value + "");
        us.setAge(Integer.parseInt(hax[5], 16) + "");
        us.setSex(Integer.parseInt(hax[6], 16) + "");
        listUser.add(us);
    }

    /**
     * 同步时间
     **/
    private void setF8() {
        // Seconds since the Unix epoch, reduced by the same fixed offset that setD0 and setD1 add
        // back.
        long a = System.currentTimeMillis() / 1000;
        // toHexString drops leading zeros, so the reply is only sent when the result has exactly
        // eight digits.
        String hex = Integer.toHexString((int) a - 946656000).toUpperCase();
        if (hex != null && hex.length() == 8 && bluetoothService != null) {
            // The eight digits go out byte-reversed, matching the little-endian time order used in
            // D0 and D1 frames: "12345678" is sent as "FAF878563412".
            bluetoothService.WriteValue("FAF8"+hex.substring(6) + hex.substring(4, 6) + hex.substring(2, 4) + hex.substring(0, 2));
        }
    }

    /**
     * 连接设备
     *
     * @param device
     */
    public void connect(BluetoothDevice device) {
        // Until the service has initialised, the device is kept for onServiceConnected to connect.
        this.device = device;
        if (isInitSuccess) {
            bluetoothService.connect(device.getAddress());
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Null-checked, so calling it before the service connects or after it disconnects does
        // nothing.
        if (bluetoothService != null) {
            bluetoothService.disconnect();
        }
    }

    /**
     * Only disconnection and data frames are acted on; the connected and services-discovered
     * handlers are empty, and connection success is reported when an FB F8 frame arrives.
     */
    public IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        return intentFilter;
    }

    /**
     * 蓝牙广播接收器
     */
    RyfitBroadcastReceiver receiver = new RyfitBroadcastReceiver(new RyfitBroadcastReceiver.BluetoothListening() {

        @Override
        public void actionGattDisconnected(Context context, Intent intent) {
            Log.e(TAG,"断开蓝牙连接");
            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                // Forwards the original context and intent to every callback.
                BOcallback.onDisconnected(context, intent);
            }
        }

        @Override
        public void actionGattConnected(Context context, Intent intent) {}

        @Override
        public void actionGattServicesDiscovered(Context context, Intent intent) {}

        @Override
        public void actionDataAvailable(Context context, Intent intent) {
            // The payload is a string of hex tokens separated by single spaces, e.g. "D2 01 02
            // BC"; frames are told apart by their first or second token.
            final String datainfo = intent.getStringExtra("com.raldenex.ryfibluetoothlibrary.le.EXTRA_DATA");
            if (datainfo != null) {
                String[] hax = datainfo.split(" ");
                // A time request, either alone or as the first token, is answered by setF8 before
                // any other parsing.
                if (datainfo.trim().equals("F8")) {
                    setF8();
                } else if (hax[0].trim().equals("F8")) {
                    setF8();
                } else if (hax.length >= 2) {
                    // From here every frame has at least two tokens; frames with fewer are
                    // ignored, and within this chain the first matching branch wins.
                    if (hax[0].equals("FB") && hax[1].equals("F8")) {
                        for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                            BOcallback.onConnectSuccess(context, intent);
                        }
                    } else if (hax[0].equals("D2")) {
                        setD2(hax);
                    } else if (hax[0].equals("D0") && !lastData.equals(datainfo)) {
                        lastData = datainfo;
                        setD0(hax);
                    } else if (hax[0].equals("FB") && hax[1].equals("A5")) {
                        // A third token of 1 in an FB A5 reply reports an empty user list at once.
                        if (Integer.parseInt(hax[2], 16) == 1) {
                            listUser.clear();
                            for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                                BOcallback.onSelectAllUser(context, intent, listUser);
                            }
                        }
                    } else if (hax[0].equals("B5")) {
                        // A new B5 frame is stored and acknowledged with "FAB5" plus tokens 1 and
                        // 2; equal tokens 1 and 2 end the round and deliver the list.
                        if (!lastData.equals(datainfo)) {
                            lastData = datainfo;
                            setUserData(hax);
                            bluetoothService.WriteValue("FAB5"+hax[1]+hax[2]);
                            if (hax[1].equals(hax[2])) {
                                for (BluetoothOprationCallback BOcallback : BOcallbackList) {
                                    BOcallback.onSelectAllUser(context, intent, listUser);
                                }
                            }
                        } else {
                            // A repeated B5 frame is counted; on the second repeat the counter
                            // resets and, unless tokens 1 and 2 are equal, selectAllUser is issued
                            // again after 200 ms, which clears the list and restarts the round.
                            reCount++;
                            Log.i("info", String.valueOf(reCount));
                            if (reCount == 2) {
                                reCount = 0;
                                if (!hax[1].equals(hax[2])) {
                                    // new Handler() binds to the looper of the thread running this
                                    // receiver callback.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectAllUser();
                                        }
                                    }, 200);
                                }
                            }
                        }
                    } else if (hax[1].equals("A1")) {
                        setA1(hax);
                    } else if (hax[1].equals("C1")) {
                        setC1(hax);
                    } else if (hax[0].equals("D1")) {
                        setD1(hax);
                    } else if (hax[1].equals("C2")) {
                        setC2(hax);
                    }  else if (hax[1].equals("A2")) {
                        setA2(hax);
                    } else if (hax[1].equals("A3")) {
                        setA3(hax);
                    } else if (hax[1].equals("A0")) {
                        setA0(hax);
                    }
                    // This second chain runs for every frame of two or more tokens, independently
                    // of the first, and dispatches on the second token alone.
                    if (hax[1].equals("A4")) {
                        setA4(hax);
                    } else if (hax[1].equals("C0")) {
                        setC0(hax);
                    }
                    else if(hax[1].equals("E1")){
                        setE1(hax);
                    }
                    else if(hax[1].equals("E2")){
                        setE2(hax);
                    }
                    else if(hax[1].equals("E4"))//重置体秤参数
                    {
                        setE4(hax);
                    }
                    else if(hax[1].equals("E3")){
                        setE3(hax);
                    }
                    else if(hax[1].equals("E5")){
                        setE5(hax);
                    }
                    else if(hax[1].equals("AA")){
                        setAA(hax);
                    }
                }
            }
        }
    });

    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Both references are dropped; isInitSuccess keeps its value.
            aidlService = null;
            bluetoothService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The AIDL stub exposes the service object through getBluetoothService; a
            // RemoteException leaves bluetoothService null and is only printed.
            aidlService = BluetoothServiceAidl.Stub.asInterface(service);
            try {
                bluetoothService = aidlService.getBluetoothService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (bluetoothService != null) {
                // Initialisation must succeed before connecting; a device passed to connect
                // earlier is connected now.
                if (!bluetoothService.initialize(context)) {
                    Log.e(TAG, "Unable to initialize Bluetooth");
                } else {
                    isInitSuccess = true;
                    if (device != null) {
                        bluetoothService.connect(device.getAddress());
                    }
                    Log.e(TAG, "mBluetoothLeService is okay");
                }
            } else {
                Log.e(TAG, "BluetoothService is null");
            }
        }
    };
    /**
     * 计算ryfit指数
     *
     * @param INFAT
     * @param BMI
     */
    private double getRyfitIndex(double INFAT, double BMI, double VFAT, int BIRTH) {
        // The three partial scores are weighted 20% for A, 30% for C and 50% for E, then clamped
        // to the range 0 to 100.
        double A, B, C = 0.0, E, R;
        // All three inputs at zero give a score of 0.
        if (INFAT == 0.0 && BMI == 0.0 && VFAT == 0.0) {
            R = 0.0;
        } else {
            // A falls by 4 per unit of INFAT, e.g. 8 gives 68.
            A = 100 - (INFAT * 4);
            B = BMI - 20;
            // C scores BMI against 20: a deviation from -2 to 4 costs 3 per unit, so BMI 22.9
            // gives 91.3.
            if (B == 0) {
                C = 100;
            } else if ((B < 0 && B >= -2) || (B > 0 && B <= 4)) {
                C = 100 - Math.abs(B) * 3;
            } else if (B < -2) {//BMI<18
                // Below BMI 18, C = 100 - ((-2 - B) * 5 + 6), e.g. BMI 17 gives B = -3 and C = 89.
                C = 100 - ((18 - B - 20) * 5 + 6);
            } else {
                // Above BMI 24, C = 100 - ((B - 4) * 5 + 12), e.g. BMI 26 gives 78.
                C = 100 - ((B + 20 - 24) * 5 + 12);
            }
            // E is 85 when VFAT equals BIRTH and moves by 2 per unit of difference.
            E = 85 - (VFAT - BIRTH) * 2;
            // With A 68, C 91.3 and E 85, R = 13.6 + 27.39 + 42.5 = 83.49.
            R = A * 0.2 + C * 0.3 + E * 0.5;
            if (R > 100) {
                R = 100;
            } else if (R < 0) {
                R = 0;
            }
        }
        return R;

    }
}

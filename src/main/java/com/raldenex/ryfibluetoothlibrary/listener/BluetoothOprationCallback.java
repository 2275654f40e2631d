package com.raldenex.ryfibluetoothlibrary.listener;

import android.content.Context;
import android.content.Intent;

import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.entity.User;

import java.util.List;

/**
 * The scale's answers, as BluetoothOpration reads them from its data. An int result is the
 * scale's status byte as BluetoothOpration passes it on (-1 where it names none of 0 and 1).
 */
public interface BluetoothOprationCallback {

    void onConnectSuccess(Context context, Intent intent);

    void onDisconnected(Context context, Intent intent);

    /** All users on the scale (empty when it holds none). */
    void onSelectAllUser(Context context, Intent intent, List<User> users);

    void onCreateNewUser(int result);

    void onDeleteUser(int result);

    void onUpdateUser(int result);

    void onUserIsExist(int result);

    /** The user's height, age and sex, or null when the scale has no such user. */
    void onGetUserInfo(User user);

    void onSelectUserScale(int result);

    /** The selected user's stored measurements, or null when there are none. */
    void onSelectUserScale(List<TestDataInfo> testDataInfos);

    void onDeleteUserScale(int result);

    /** A live measurement. */
    void onTestDataInfo(TestDataInfo testDataInfo);

    /** The weight on the scale while it settles, with the packet's second field. */
    void onWeight(int flag, double weight);

    void onReadDeviceUnit(int unit);

    void onWriteDeviceUnit(int unit);

    void onWriteNumber(int result);

    /** The device number as hex text. */
    void onReadNumber(String number);

    void onZero(int result);

    void onResetScaleParam(int result);

    void onReadMacAddress(String macAddress);

    void onQuitPureGuestMode(int result);

    void onPureGuestMode(int result);
}

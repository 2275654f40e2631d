package com.neusoft.commpay.sdklib.api;

import android.content.Context;

import com.neusoft.commpay.sdklib.base.global.configure.Configuration;

import java.io.InputStream;
import java.util.Properties;

/**
 * SDK初始化: loads the SDK's settings from the asset {@link #SETTINGS_FILE}. Each entry maps a server
 * key (e.g. "api.example") to the base URL its requests go to; a key left out or empty has no server.
 */
public class CommSiPaySdkInitalizer {

    public static final String SETTINGS_FILE = "commpay_sdk.properties";

    private CommSiPaySdkInitalizer() {
    }

    public static void initialize(Context context) {
        Properties settings = new Properties();
        try {
            InputStream in = context.getAssets().open(SETTINGS_FILE);
            try {
                settings.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // no settings file: no server key has a base URL
        }
        for (String key : settings.stringPropertyNames()) {
            Configuration.getInstance().setBaseUrl(key, settings.getProperty(key).trim());
        }
    }
}

package com.neusoft.si.newqrcode;

import android.app.Activity;
import android.content.Intent;

/**
 * 扫一扫入口: the camera scan is done by a barcode-scanner app through the standard scan intent;
 * QRCodeActivity asks it for the result and hands it to the agent.
 */
public class QRCodeManager {
    private static QRCodeAgent agent;

    private QRCodeManager(){}

    public static void run(Activity activity, QRCodeAgent agent) {
        QRCodeManager.agent = agent;
        activity.startActivity(new Intent(activity, QRCodeActivity.class));
    }

    /**
     * The agent of the last run.
     */
    static QRCodeAgent getAgent() {
        return agent;
    }
}

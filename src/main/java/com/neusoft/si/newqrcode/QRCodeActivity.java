/*
 * Opens the scanner in QR-only mode, reports at most one outcome to the agent QRCodeManager
 * stored, then finishes. The agent gets onSuccess with the scanned text, or onFailed when no
 * scanner app exists, the user cancels, or no text comes back.
 */
package com.neusoft.si.newqrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * 扫码页面 (no view of its own): starts the scanner app and hands its answer to the agent.
 */
public class QRCodeActivity extends Activity {
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final String EXTRA_SCAN_MODE = "SCAN_MODE";
    private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // recreated while the scanner was open: the scanner's answer comes to onActivityResult
            return;
        }
        Intent intent = new Intent(ACTION_SCAN);
        intent.putExtra(EXTRA_SCAN_MODE, "QR_CODE_MODE");
        try {
            startActivityForResult(intent, REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            failed("未安装扫码应用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        // A cancelled scan can return no Intent, so data is null-checked before the extra is read.
        String result = data == null ? null : data.getStringExtra(EXTRA_SCAN_RESULT);
        // RESULT_OK with no SCAN_RESULT text is treated as a cancel.
        if (resultCode == RESULT_OK && result != null) {
            QRCodeAgent agent = QRCodeManager.getAgent();
            // The static agent may be null; the screen finishes either way, so it never stays open
            // with no view.
            if (agent != null) {
                agent.onSuccess(result);
            }
            finish();
        } else {
            failed("扫描已取消");
        }
    }

    private void failed(String message) {
        QRCodeAgent agent = QRCodeManager.getAgent();
        if (agent != null) {
            agent.onFailed(message);
        }
        finish();
    }
}

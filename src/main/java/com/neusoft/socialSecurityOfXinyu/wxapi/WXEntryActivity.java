/*
 * Sends share and login requests to the WX app through the IWXAPI SDK and relays its answers to a
 * Cordova callback. A caller sets the static action, args and callbackContext, then starts the
 * activity with "isSendToWX" true. onCreate then builds a text, image or web-page message for a
 * chat ("WeixinShare") or the timeline ("FriendCircleShare"), or an auth request ("login"), sends
 * it and finishes. When the app delivers a result, handleIntent passes it to onResp, which either
 * shows a toast (nativeShare) or answers callbackContext with a JSON object. imageZoom, zoomImage
 * and bmpToByteArray shrink thumbnails to PNG bytes of about 30 KB or less.
 */
package com.neusoft.socialSecurityOfXinyu.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.neusoft.socialSecurityOfXinyu.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created per instance in onCreate; every send and the handleIntent call go through it.
     */
    private IWXAPI api;

    /**
     * Share arguments by position. Index 0 is the kind: "0" text, "1" image, "3" web page with a
     * downloaded thumbnail, anything else web page with the logo thumbnail. Index 1 is the text,
     * image path or thumbnail URL, 2 the title, 3 the description and 4 the page URL.
     */
    public static JSONArray args;
    /**
     * Chooses the request in onCreate and decides, in onResp, whether the reply carries a login
     * code.
     */
    public static String action;
    public static CallbackContext callbackContext;
    /**
     * Static, so its value outlives an instance; onCreate resets it from each launching intent,
     * and onResp reads it to choose between a toast and a callback reply.
     */
    public static boolean nativeShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this,getResources().getString(R.string.WXAppId),true);
        api.registerApp(getResources().getString(R.string.WXAppId));
        // Handles the launching intent first; when that intent carries a response, the SDK calls
        // onResp on this instance.
        api.handleIntent(getIntent(), this);
        if(getIntent().getExtras().getBoolean("nativeShare")) {
            nativeShare = true;
        } else {
            nativeShare = false;
        }
        // Only a launch with this extra set to true sends anything; otherwise the activity just
        // finishes, e.g. after delivering a response.
        boolean wxSendToWX = getIntent().getExtras().getBoolean("isSendToWX");
        if (wxSendToWX) {
            if (api.isWXAppInstalled()) {
                // An action other than the three handled here sends nothing and leaves the
                // activity open without answering.
                if ("WeixinShare".equals(action)) {
                    if (api.isWXAppSupportAPI()) {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        try {
                            // getString throws JSONException when an index is missing, e.g. a text
                            // share with only one element; the catch below reports it through
                            // callbackContext.error.
                            if (args.getString(0).equals("0")) { //文本分享
                                WXTextObject textObj = new WXTextObject();
                                textObj.text = args.getString(1);
                                WXMediaMessage msg = new WXMediaMessage();
                                msg.mediaObject = textObj;
                                msg.description = args.getString(1);
                                req.message = msg;
                                req.transaction = buildTransaction("text");
                            } else if (args.getString(0).equals("1")) { //图片分享

                                String imageFilePath = args.getString(1);
                                // A missing file is only logged; the decode below then returns
                                // null and the share ends with an error.
                                if (!(new File(imageFilePath).exists())) {
                                    Log.e("weixinShare", "文件不存在");
                                }

                                WXImageObject imgObj = new WXImageObject();
                                imgObj.imagePath = args.getString(1);
                                WXMediaMessage msg = new WXMediaMessage();

                                Bitmap bmp = BitmapFactory.decodeFile(args.getString(1));
                                if (bmp == null) {
                                    callbackContext.error("图片读取失败");
                                    finish();
                                    return;
                                }
                                // The 150x150 thumbnail is shrunk further by imageZoom to about 30
                                // KB and stored as PNG bytes; the full image is sent by its path.
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                bmp.recycle();
                                msg.thumbData = bmpToByteArray(imageZoom(thumbBmp, 30), true);
                                msg.mediaObject = imgObj;
                                req.message = msg;
                                req.transaction = buildTransaction("text");
                            } else if (args.getString(0).equals("3")) {  //H5intent 消息
                                // Runs on a worker thread because Android refuses network streams
                                // on the main thread. This thread builds and sends its own
                                // request, so the outer req keeps no message.
                                new Thread() {
                                    public void run() {
                                        try {
                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                            // 初始化一个WXWebPageObject对象，填写url
                                            WXWebpageObject webpage = new WXWebpageObject();
                                            webpage.webpageUrl = args.getString(4);
                                            // 用WXWebPageObject对象初始化一个WXMediaMessage对象，填写标题、描述
                                            WXMediaMessage msg = new WXMediaMessage(webpage);
                                            msg.title = args.getString(2);
                                            msg.description = args.getString(3);
                                            // 这里替换一张自己工程里的图片资源
                                            Bitmap thumb = null;
                                            // Only URLs starting with "http" (including https) are
                                            // downloaded. Otherwise, or if the download fails or
                                            // decoding yields null, the bundled logo is used.
                                            if (args.getString(1).startsWith("http")) {
                                                // try-with-resources closes the stream whether
                                                // decoding succeeds or an IOException occurs.
                                                try (InputStream in = new URL(args.getString(1)).openStream()) {
                                                    thumb = BitmapFactory.decodeStream(in);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (thumb == null) {
                                                thumb = BitmapFactory.decodeResource(WXEntryActivity.this.getResources(), R.drawable.logo);
                                            }
                                            // Scales whichever bitmap was chosen, so the thumbnail
                                            // is 150x150 before imageZoom.
                                            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
                                            msg.thumbData = bmpToByteArray(imageZoom(thumbBmp, 30), true);
                                            thumb.recycle();

                                            req.transaction = buildTransaction("webpage");
                                            req.message = msg;
                                            // Sends to a chat; the timeline branch below differs
                                            // in this scene and in how title and description are
                                            // filled.
                                            req.scene = SendMessageToWX.Req.WXSceneSession;
                                            api.sendReq(req);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            } else {
                                // 初始化一个WXWebPageObject对象，填写url
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = args.getString(4);
                                // 用WXWebPageObject对象初始化一个WXMediaMessage对象，填写标题、描述
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = args.getString(2);
                                msg.description = args.getString(3);
                                // 这里替换一张自己工程里的图片资源
                                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);

                                thumb.recycle();
                                msg.thumbData = bmpToByteArray(imageZoom(thumbBmp, 30), true);

                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error(e.getMessage());
                        }
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        if (req.message != null) { // kind "3" sends from its own thread
                            api.sendReq(req);
                        }
                        // Finishes right after the send; for kind "3" this happens while the
                        // worker thread may still be downloading.
                        finish();
                    } else {
                        callbackContext.error("noWechat");
                        finish();
                    }
                } else if ("FriendCircleShare".equals(action)) {
                    // Offers the same four kinds as the chat share, sent with the timeline scene.
                    if (api.isWXAppSupportAPI()) { //微信sdk是否支持朋友圈分享功能
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        try {
                            if (args.getString(0).equals("0")) { //文本分享
                                WXTextObject textObj = new WXTextObject();
                                textObj.text = args.getString(1);
                                WXMediaMessage msg = new WXMediaMessage();
                                msg.mediaObject = textObj;
                                msg.description = args.getString(1);
                                req.message = msg;
                                req.transaction = buildTransaction("text");
                            } else if (args.getString(0).equals("1")) { //图片分享
                                WXImageObject imgObj = new WXImageObject();
                                imgObj.imagePath = args.getString(1);
                                WXMediaMessage msg = new WXMediaMessage();

                                Bitmap bmp = BitmapFactory.decodeFile(args.getString(1));
                                if (bmp == null) {
                                    callbackContext.error("图片读取失败");
                                    finish();
                                    return;
                                }
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                bmp.recycle();
                                msg.thumbData = bmpToByteArray(imageZoom(thumbBmp, 30), true);
                                msg.mediaObject = imgObj;
                                req.message = msg;
                                req.transaction = buildTransaction("text");
                            } else if (args.getString(0).equals("3")) {  //H5intent 消息
                                new Thread() {
                                    public void run() {
                                        try {
                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                            // 初始化一个WXWebPageObject对象，填写url
                                            WXWebpageObject webpage = new WXWebpageObject();
                                            webpage.webpageUrl = args.getString(4);
                                            // 用WXWebPageObject对象初始化一个WXMediaMessage对象，填写标题、描述
                                            WXMediaMessage msg = new WXMediaMessage(webpage);
                                            // The timeline kind "3" joins title and description
                                            // into title and leaves description unset, e.g. "A"
                                            // and "B" give "AB".
                                            msg.title = args.getString(2) + args.getString(3);
                                            // 这里替换一张自己工程里的图片资源
                                            Bitmap thumb = null;
                                            if (args.getString(1).startsWith("http")) {
                                                try (InputStream in = new URL(args.getString(1)).openStream()) {
                                                    thumb = BitmapFactory.decodeStream(in);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (thumb == null) {
                                                thumb = BitmapFactory.decodeResource(WXEntryActivity.this.getResources(), R.drawable.logo);
                                            }
                                            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
                                            msg.thumbData = bmpToByteArray(imageZoom(thumbBmp, 30), true);
                                            thumb.recycle();

                                            req.transaction = buildTransaction("webpage");
                                            req.message = msg;
                                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                            api.sendReq(req);
                                            // Unlike the chat branch, this worker thread calls
                                            // finish after sending, although the outer finish has
                                            // already run.
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            } else {
                                // 初始化一个WXWebPageObject对象，填写url
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = args.getString(4);
                                // 用WXWebPageObject对象初始化一个WXMediaMessage对象，填写标题、描述
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = args.getString(2);
                                msg.description = args.getString(3);
                                // 这里替换一张自己工程里的图片资源
                                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);

                                thumb.recycle();
                                msg.thumbData = bmpToByteArray(imageZoom(thumbBmp, 30), true);

                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error(e.getMessage());
                        }
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        if (req.message != null) { // kind "3" sends from its own thread
                            api.sendReq(req);
                        }
                        finish();
                    } else {
                        callbackContext.error("noWechat");
                        finish();
                    }
                } else if ("login".equals(action)) {
                    if (api.isWXAppSupportAPI()) {
                        // Asks for an auth code with a fixed scope and state string; the code
                        // arrives later in onResp, not here.
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        api.sendReq(req);
                        finish();
                    } else {
                        callbackContext.error("noWechat");
                        finish();
                    }
                }
            } else {
                // Guards against a launch without a callback; the toast shows either way.
                if (callbackContext != null) {
                    callbackContext.error("noWechat");
                }
                Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Appends the current time in milliseconds to the type, e.g. "text" at 1234 ms gives
     * "text1234"; a null type yields just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Re-encodes the bitmap as PNG to measure it. While the size exceeds maxkb, it scales both
     * sides down by the square root of the overshoot, so the pixel count falls by that factor.
     * Sizes are whole kilobytes because b.length / 1024 is integer division, so 30,719 bytes
     * counts as 29 KB and passes. Example: a 90 KB thumbnail gives i = 3, so 150x150 becomes about
     * 86x86 and is measured again. If the first size already fits, the same bitmap is returned.
     */
    private static Bitmap imageZoom(Bitmap bitMap, double maxkb) {
        //将bitmap放至数组中，意在得bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        //将字节换成KB
        double mid = b.length / 1024;
        //判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩
        while (mid > maxkb) {
            //获取bitmap大小 是允许最大大小的多少倍
            double i = mid / maxkb;
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍
            bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
                    bitMap.getHeight() / Math.sqrt(i));

            // Measured without recycling, because the loop may scale this bitmap again and the
            // caller receives it.
            byte[] b1 = bmpToByteArray(bitMap, false);
            mid = b1.length / 1024;
        }

        return bitMap;
    }

    /**
     * Derives separate width and height factors from the target size, e.g. a width of 150 scaled
     * to 86.6 gives 0.577. It applies them with a filtered Matrix over the whole source bitmap.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
                                   double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

    /**
     * Encodes as lossless PNG, which ignores the quality value 100. Recycles the bitmap only when
     * needRecycle is true, so callers pass false for bitmaps they still use.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; toByteArray has already copied the
            // bytes.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("weixinShare", "成功回调1onReq");
        JSONObject res = new JSONObject();
    }

    /**
     * With nativeShare set, it replies only with toasts and never answers callbackContext.
     * Otherwise the JSON goes to callbackContext.success even for failed or cancelled results, so
     * callers read the status from the object.
     */
    @Override
    public void onResp(BaseResp resp) {
        if(nativeShare) {
            // ERR_OK, -6 and -2 each get their own toast; every other code falls into the default
            // toast.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case -6:
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            JSONObject res = new JSONObject();
            try {
                // For login, "code" holds the auth code and is present only on ERR_OK, with the
                // status in "errCode". For shares, "code" holds the status itself. A failed login
                // thus gives errCode and msg but no code.
                if ("login".equals(action)) {
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        String code = ((SendAuth.Resp) resp).code;
                        Log.e("weixinShare", "code:" + code);
                        res.put("code", ((SendAuth.Resp) resp).code);
                    }
                    res.put("errCode", resp.errCode);
                    res.put("msg", resp.errStr);
                } else {
                    res.put("code", resp.errCode);
                    res.put("msg", resp.errStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callbackContext != null) {
                callbackContext.success(res);
            }
        }
        // Both modes end the activity after one response.
        finish();
    }

    /**
     * Downloads an image into the app cache dir, named after the last path segment of the URL, and
     * returns it as a Drawable. A later call with the same segment reads the cached file instead.
     * Returns null for a null URL, a failed download or an undecodable file. Network I/O runs on
     * the calling thread.
     */
    public static Drawable loadImageFromNetwork(Context ctx, String imageUrl) {
        if(imageUrl == null) return null;
        String imageName = "";
        if(imageUrl==null || imageUrl.length()==0) {
            imageName = "";
        }
        // With no "/", lastIndexOf returns -1, so the whole string becomes the name. A URL ending
        // in /img/b.png caches as b.png, so different URLs with the same file name share one
        // entry.
        imageName = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
        String imagePath = ctx.getCacheDir()+"/"+imageName;
        Log.i("test", "imagePath = " + imagePath);
        FileOutputStream fos = null;
        InputStream is = null;
        Drawable drawable = null;
        final File file = new File(ctx.getCacheDir(), imageName);
        Log.i("test", "file.toString()="+ file.toString());
        if (!file.exists() && !file.isDirectory()) {
            try {
                fos = new FileOutputStream(file);
                is = new URL(imageUrl).openStream();
                int read;
                // Copies one byte per read call until the end of stream, signalled by -1.
                for(read = is.read();read != -1;read = is.read()){
                    fos.write(read);
                }
                fos.close();
                is.close();
                // createFromPath returns null if the file does not decode as an image.
                drawable = Drawable.createFromPath(file.toString());
                Log.i("test", "file.exists()不文件存在，网上下载:"+drawable);
            } catch (IOException e) {
                Log.d("test", e.getMessage());
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                file.delete(); // a partial download is no cache entry
            }
        }else {
            drawable = Drawable.createFromPath(file.toString());
            Log.i("test", "file.exists()文件存在，本地获取");
        }
        if(drawable == null) {
            Log.d("test", "null drawable");
        } else {
            Log.d("test", "not null drawable");
        }

        return drawable;
    }
}

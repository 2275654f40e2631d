/*
 * A Cordova plugin that sends local image files, together with text form fields, to a server as
 * multipart HTTP POST requests and passes the server's reply back to JavaScript. execute matches
 * the action name, reads the call's arguments and hands them to one upload method. Each upload
 * method copies the current callback and then queues a Runnable on Cordova's thread pool, so the
 * bridge thread returns at once. Inside the task, JSON text is parsed and each path goes through
 * pathTransform and a "file:" strip to become a File. WebView cookies for the target URL are
 * attached, the request is sent, and the response body, a small status object, or an error message
 * goes to the callback.
 */
package org.apache.cordova.uploadmessage;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串 JSON 进行上传
 */
public class UploadMessage extends CordovaPlugin {
    /**
     * Callback of the most recent execute call, replaced on every call. Each upload method copies
     * it into a final local before scheduling its task. The background work therefore answers the
     * call that started it, even if another execute arrives and overwrites this field before the
     * upload finishes.
     */
    private CallbackContext callbackContext = null;

    /**
     * Returns true once an upload has been queued, not when it completes; the real outcome reaches
     * JavaScript later through the callback. Unknown actions return false. Any exception while
     * reading arguments also returns false, so no task is started and no callback is sent. For
     * example, a call that omits index 1 makes getString throw JSONException.
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        try {
            // Assigned before the action is matched, so even an unknown action replaces the
            // previously stored callback.
            this.callbackContext = callbackContext;
            // For this action and the six image actions after it, index 0 holds the form fields as
            // JSON object text and index 1 holds the image paths as JSON array text. Both are
            // parsed later on the worker thread, so malformed JSON there reaches JavaScript as an
            // error callback rather than as a false return.
            if (action.equals("uploadMessage")) {
                String _userData = data.getString(0);
                String _filePaths = data.getString(1);
                // Only queues work and returns, so control falls straight through to return true.
                this.uploadMessage(_userData, _filePaths);
            } else if (action.equals("uploadProblemMessage")) {
                String _userProblemData = data.getString(0);
                String _userFilePaths = data.getString(1);
                this.uploadProblemMessage(_userProblemData, _userFilePaths);
            } else if (action.equals("uploadConsultMessage")) {
                String _userConsultData = data.getString(0);
                String _userConsultFilePaths = data.getString(1);
                this.uploadConsultMessage(_userConsultData, _userConsultFilePaths);
            } else if (action.equals("uploadHouseKeeperMessage")) {
                String _userHouseKeeperData = data.getString(0);
                String _userHouseKeeperFilePaths = data.getString(1);
                this.uploadHouseKeeperMessage(_userHouseKeeperData, _userHouseKeeperFilePaths);
            } else if (action.equals("uploadImageMessage")) {
                String _IMdata = data.getString(0);
                String _IMFilePaths = data.getString(1);
                this.uploadImageMessage(_IMdata, _IMFilePaths);
            } else if (action.equals("uploadFamousDoctorImage")) {
                String _FDdata = data.getString(0);
                String _FDFilePaths = data.getString(1);
                this.uploadFamousDoctorImage(_FDdata, _FDFilePaths);
            } else if (action.equals("uploadHouseKeeperConsulatationImage")) {
                String _HKdata = data.getString(0);
                String _HKFilePaths = data.getString(1);
                this.uploadHouseKeeperConsulatationImage(_HKdata, _HKFilePaths);
            } else if (action.equals("uploadScanImage")) {
                // Unlike the other actions, index 0 is read directly as a JSON object. optString
                // returns an empty string for a missing key instead of throwing, so an absent
                // scanImgUrl or httpUrl does not make execute return false.
                String imgUrl = data.getJSONObject(0).optString("scanImgUrl");
                String serverUrl = data.getJSONObject(0).optString("httpUrl");
                this.uploadToScanPhoto(imgUrl, serverUrl);
            } else if (action.equals("uploadOneCardExamine")) {
                // Takes three entries: the form fields as JSON object text and two separate single
                // paths, not a JSON array of paths. If index 2 is missing, getString throws and
                // execute returns false.
                String postData = data.getString(0);
                String front = data.getString(1);
                String side = data.getString(2);
                this.uploadOneCardExamine(postData, front, side);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    // 上传消息接口
    private void uploadConsultMessage(final String postData, final String Urls) throws HttpException, IOException, JSONException {
        // Captured on the calling thread, because the field may be replaced by another execute
        // before the Runnable runs.
        final CallbackContext callbackContext = this.callbackContext;
        // Runs the blocking network I/O on Cordova's shared pool rather than the bridge thread;
        // this method returns as soon as the task is queued.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // Urls is JSON array text such as ["/sdcard/a.jpg","/sdcard/b.jpg"], and its
                    // length picks the branch below. Each element must be a JSON string, because
                    // the branches cast it rather than convert it.
                    JSONArray jsonArray = new JSONArray(Urls);
                    JSONObject jsonobject = new JSONObject(postData);
                    // getString throws JSONException when httpUrl, consultID or tptype is missing.
                    // The task then ends in the JSONException catch with an error callback, before
                    // any file is opened or any connection is made.
                    String url = jsonobject.getString("httpUrl");
                    String consultID = jsonobject.getString("consultID");
                    String tptype = jsonobject.getString("tptype");

                    HttpClient client = new HttpClient();
                    // Sets the client-wide HTTP content charset to UTF-8. Each StringPart also
                    // gets UTF-8 explicitly below, because StringPart otherwise defaults to
                    // US-ASCII for its value.
                    client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
                    org.apache.commons.httpclient.methods.multipart.Part[] parts = null;
                    String result = "";
                    // The branches are independent copies; each one builds its own file parts,
                    // text parts, method and request from scratch.
                    if (jsonArray.length() == 1) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        // FilePart checks the file when it is constructed. A missing or unreadable
                        // path therefore throws FileNotFoundException here, and the task reports
                        // that message through the error callback without sending anything.
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        // The content type is fixed to image/jpeg whatever the file's actual
                        // format is.
                        fp1.setContentType("image/jpeg");
                        // 设置上传参数
                        StringPart sp2 = new StringPart("consultID", consultID);
                        StringPart sp3 = new StringPart("tptype", tptype);
                        // 设置字符集
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        // Parts are written into the multipart body in array order: the file
                        // first, then the two text fields.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp2, sp3 };
                        PostMethod postMethod = new PostMethod(url);
                        // The entity is built with the method's own parameters, which it consults
                        // for the multipart boundary.
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        // The returned status code is not examined here. Any reply, including an
                        // error page, is passed to JavaScript as success with its body text.
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        // Logs the whole response body at info level under a tag that names the
                        // branch's image count.
                        Log.i("1--------", respose);
                    } else if (jsonArray.length() == 2) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        String path2 = (String) jsonArray.get(1);
                        path2 = pathTransform(path2);
                        String realFile2 = path2.replace("file:", "");
                        File file2 = new File(realFile2);
                        FilePart fp2 = new FilePart("uploadFile", file2);
                        fp2.setContentType("image/jpeg");
                        // 设置上传参数
                        StringPart sp2 = new StringPart("consultID", consultID);
                        StringPart sp3 = new StringPart("tptype", tptype);
                        // 设置字符集
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        // With two images, the second file follows the text fields, so the body
                        // order is uploadFile, consultID, tptype, uploadFile.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp2, sp3, fp2 };
                        PostMethod postMethod = new PostMethod(url);
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("2--------", respose);
                    } else if (jsonArray.length() == 3) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        String path2 = (String) jsonArray.get(1);
                        path2 = pathTransform(path2);
                        String realFile2 = path2.replace("file:", "");
                        File file2 = new File(realFile2);
                        FilePart fp2 = new FilePart("uploadFile", file2);
                        fp2.setContentType("image/jpeg");
                        String path3 = (String) jsonArray.get(2);
                        path3 = pathTransform(path3);
                        String realFile3 = path3.replace("file:", "");
                        File file3 = new File(realFile3);
                        FilePart fp3 = new FilePart("uploadFile", file3);
                        fp3.setContentType("image/jpeg");
                        StringPart sp2 = new StringPart("consultID", consultID);
                        StringPart sp3 = new StringPart("tptype", tptype);
                        // 设置字符集
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        // With three images the order is the first file, the two fields, then
                        // files two and three. A server that reads uploadFile as a list sees the
                        // files in path-array order.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp2, sp3, fp2, fp3 };
                        PostMethod postMethod = new PostMethod(url);
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("3--------", respose);
                    }
                    // Reached after whichever branch ran, or after none. With an unmatched count,
                    // result is still the empty string set earlier, so JavaScript receives success
                    // with "".
                    callbackContext.success(result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (HttpException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    // 上传消息接口
    private void uploadHouseKeeperMessage(final String postData, final String Urls) throws HttpException, IOException, JSONException {
        // Copied before scheduling, as in the other upload methods, because the field always
        // belongs to whichever execute ran last.
        final CallbackContext callbackContext = this.callbackContext;
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // Parsing happens on the worker thread. A malformed array or object therefore
                    // surfaces through the JSONException catch as an error callback, not as a
                    // false return from execute.
                    JSONArray jsonArray = new JSONArray(Urls);
                    JSONObject jsonobject = new JSONObject(postData);
                    String url = jsonobject.getString("httpUrl");

                    String consultID = jsonobject.getString("consultID");
                    String tptype = jsonobject.getString("tptype");

                    HttpClient client = new HttpClient();
                    client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
                    org.apache.commons.httpclient.methods.multipart.Part[] parts = null;
                    String result = "";
                    if (jsonArray.length() == 1) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        // 设置上传参数
                        StringPart sp2 = new StringPart("consultID", consultID);
                        StringPart sp3 = new StringPart("tptype", tptype);
                        // 设置字符集
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp2, sp3 };
                        PostMethod postMethod = new PostMethod(url);
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        // Blocks this worker thread until the response arrives.
                        // getResponseBodyAsString then reads the whole body into one string.
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("1--------", respose);
                    } else if (jsonArray.length() == 2) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        String path2 = (String) jsonArray.get(1);
                        path2 = pathTransform(path2);
                        String realFile2 = path2.replace("file:", "");
                        File file2 = new File(realFile2);
                        FilePart fp2 = new FilePart("uploadFile", file2);
                        fp2.setContentType("image/jpeg");
                        // 设置上传参数
                        StringPart sp2 = new StringPart("consultID", consultID);
                        StringPart sp3 = new StringPart("tptype", tptype);
                        // 设置字符集
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        // With two images the body order is the first file, consultID, tptype,
                        // then the second file.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp2, sp3, fp2 };
                        PostMethod postMethod = new PostMethod(url);
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("2--------", respose);
                    } else if (jsonArray.length() == 3) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        String path2 = (String) jsonArray.get(1);
                        path2 = pathTransform(path2);
                        String realFile2 = path2.replace("file:", "");
                        File file2 = new File(realFile2);
                        FilePart fp2 = new FilePart("uploadFile", file2);
                        fp2.setContentType("image/jpeg");
                        String path3 = (String) jsonArray.get(2);
                        path3 = pathTransform(path3);
                        String realFile3 = path3.replace("file:", "");
                        File file3 = new File(realFile3);
                        FilePart fp3 = new FilePart("uploadFile", file3);
                        fp3.setContentType("image/jpeg");
                        // 设置上传参数
                        StringPart sp2 = new StringPart("consultID", consultID);
                        StringPart sp3 = new StringPart("tptype", tptype);
                        // 设置字符集
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp2, sp3, fp2, fp3 };
                        PostMethod postMethod = new PostMethod(url);
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("3--------", respose);
                    }
                    // Sent whether or not a branch ran, so an unmatched count also reports
                    // success.
                    callbackContext.success(result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (HttpException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    /**
     * Posts exactly one image together with a loginName field. Only a one-element path array sends
     * a request. An empty or longer array sends nothing and reports success with an empty string.
     */
    private void uploadImageMessage(final String postData, final String Urls) throws HttpException, IOException, JSONException {
        final CallbackContext callbackContext = this.callbackContext;
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray(Urls);
                    JSONObject jsonobject = new JSONObject(postData);
                    String url = jsonobject.getString("httpUrl");
                    // The required keys are httpUrl and loginName. If either is missing, the task
                    // ends in the JSONException catch before any file is touched.
                    String loginName = jsonobject.getString("loginName");

                    HttpClient client = new HttpClient();
                    client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
                    org.apache.commons.httpclient.methods.multipart.Part[] parts = null;
                    String result = "";
                    if (jsonArray.length() == 1) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        // 设置上传参数
                        StringPart sp2 = new StringPart("loginName", loginName);
                        // 设置字符集
                        sp2.setCharSet("UTF-8");
                        // Two parts: the file first, then loginName.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp2 };
                        PostMethod postMethod = new PostMethod(url);
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        // Blocks on the worker thread. An I/O failure here lands in the
                        // IOException catch and becomes an error callback carrying the exception
                        // message.
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("1--------", respose);
                    }
                    callbackContext.success(result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (HttpException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    /** 上传照片 */
    public void uploadMessage(final String postData, final String Urls) throws HttpException, IOException, JSONException {
        final CallbackContext callbackContext = this.callbackContext;
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // Declared as null and created only after every key has parsed, so a missing
                    // key ends the task before any client or request exists.
                    HttpClient client = null;
                    PostMethod postMethod = null;
                    String result = "";
                    JSONArray jsonArray = new JSONArray(Urls);
                    JSONObject jsonobject = new JSONObject(postData);
                    // Nine keys are required: httpUrl, id, mail, province, birthday, occupation,
                    // sex, introduction and create_datetime. getString throws for any missing one,
                    // and the catch below turns that into an error callback.
                    String url = jsonobject.getString("httpUrl");
                    String userId = jsonobject.getString("id");
                    String mail = jsonobject.getString("mail");
                    String province = jsonobject.getString("province");
                    String birthday = jsonobject.getString("birthday");
                    String occupation = jsonobject.getString("occupation");
                    String sex = jsonobject.getString("sex");
                    String introduction = jsonobject.getString("introduction");
                    String createDatetime = jsonobject.getString("create_datetime");

                    client = new HttpClient();
                    client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
                    org.apache.commons.httpclient.methods.multipart.Part[] parts = null;

                    if (jsonArray.length() == 1) {
                        String path = (String) jsonArray.get(0);
                        path = pathTransform(path);
                        String realFilepath = path.replace("file:", "");
                        File file = new File(realFilepath);
                        FilePart fp1 = new FilePart("uploadFile", file);
                        fp1.setContentType("image/jpeg");

                        // The request field name userId differs from the JSON key id it was read
                        // from. The other seven fields keep their JSON key names.
                        StringPart sp1 = new StringPart("userId", userId);
                        StringPart sp2 = new StringPart("mail", mail);
                        StringPart sp3 = new StringPart("province", province);
                        StringPart sp4 = new StringPart("birthday", birthday);
                        StringPart sp5 = new StringPart("occupation", occupation);
                        StringPart sp6 = new StringPart("sex", sex);
                        StringPart sp7 = new StringPart("introduction", introduction);
                        StringPart sp8 = new StringPart("create_datetime", createDatetime);

                        // 设置字符集
                        sp1.setCharSet("UTF-8");
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        sp4.setCharSet("UTF-8");
                        sp5.setCharSet("UTF-8");
                        sp6.setCharSet("UTF-8");
                        sp7.setCharSet("UTF-8");

                        // Nine parts: the file first, then the eight text fields in the order they
                        // were read.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp1, sp2, sp3, sp4, sp5, sp6, sp7, sp8 };
                        postMethod = new PostMethod(url);
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("1--------", respose);
                    }
                    // Reached with result still "" when the array did not hold exactly one path.
                    callbackContext.success(result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (HttpException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    /** 问题图片上传 */
    public void uploadProblemMessage(final String postData, final String Urls) throws HttpException, IOException, JSONException {
        final CallbackContext callbackContext = this.callbackContext;
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    HttpClient client;
                    PostMethod postMethod;
                    // Example: ["a.jpg","b.jpg","c.jpg","d.jpg"] has length 4. It fails the tests
                    // for 1, 2 and 3 and enters the branch that builds fp1 to fp4.
                    JSONArray jsonArray = new JSONArray(Urls);
                    JSONObject jsonobject = new JSONObject(postData);
                    String url = jsonobject.getString("httpUrl");
                    String id = jsonobject.getString("id");
                    String name = jsonobject.getString("name");
                    String filetype = jsonobject.getString("filetype");
                    // Six keys must be present: httpUrl, id, name, filetype, tirq and jcjg.
                    // Nothing is sent until all of them have parsed.
                    String tirq = jsonobject.getString("tirq");
                    String jcjg = jsonobject.getString("jcjg");
                    String result = "";

                    client = new HttpClient();
                    client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
                    // This is the imported Part type, the same class that the other branches spell
                    // out with its full package name.
                    Part[] parts = null;
                    if (jsonArray.length() == 1) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");

                        StringPart sp1 = new StringPart("name", name);
                        StringPart sp2 = new StringPart("filetype", filetype);
                        StringPart sp3 = new StringPart("tirq", tirq);
                        StringPart sp4 = new StringPart("jcjg", jcjg);
                        StringPart sp6 = new StringPart("id", id);
                        // 设置字符集
                        sp1.setCharSet("UTF-8");
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        sp4.setCharSet("UTF-8");
                        sp6.setCharSet("UTF-8");
                        // Six parts for one image: the file, then name, filetype, tirq, jcjg and
                        // id.
                        parts = new Part[] { fp1, sp1, sp2, sp3, sp4, sp6 };

                        postMethod = new PostMethod(url);
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("1--------", respose);
                    } else if (jsonArray.length() == 2) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        String path2 = (String) jsonArray.get(1);
                        path2 = pathTransform(path2);
                        String realFile2 = path2.replace("file:", "");
                        File file2 = new File(realFile2);
                        FilePart fp2 = new FilePart("uploadFile", file2);
                        fp2.setContentType("image/jpeg");
                        StringPart sp1 = new StringPart("name", name);
                        StringPart sp2 = new StringPart("filetype", filetype);
                        StringPart sp3 = new StringPart("tirq", tirq);
                        StringPart sp4 = new StringPart("jcjg", jcjg);
                        StringPart sp6 = new StringPart("id", id);
                        // The array is built before the charset calls below. It holds references
                        // to the same StringPart objects, so the UTF-8 setting still applies when
                        // the entity is created afterwards.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp1, sp2, sp3, sp4, sp6, fp2 };
                        // 设置字符集
                        sp1.setCharSet("UTF-8");
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        sp4.setCharSet("UTF-8");
                        sp6.setCharSet("UTF-8");

                        postMethod = new PostMethod(url);
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("2--------", respose);
                    } else if (jsonArray.length() == 3) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        String path2 = (String) jsonArray.get(1);
                        path2 = pathTransform(path2);
                        String realFile2 = path2.replace("file:", "");
                        File file2 = new File(realFile2);
                        FilePart fp2 = new FilePart("uploadFile", file2);
                        fp2.setContentType("image/jpeg");
                        String path3 = (String) jsonArray.get(2);
                        path3 = pathTransform(path3);
                        String realFile3 = path3.replace("file:", "");
                        File file3 = new File(realFile3);
                        FilePart fp3 = new FilePart("uploadFile", file3);
                        fp3.setContentType("image/jpeg");
                        StringPart sp1 = new StringPart("name", name);
                        StringPart sp2 = new StringPart("filetype", filetype);
                        StringPart sp3 = new StringPart("tirq", tirq);
                        StringPart sp4 = new StringPart("jcjg", jcjg);
                        StringPart sp6 = new StringPart("id", id);
                        // 设置字符集
                        sp1.setCharSet("UTF-8");
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        sp4.setCharSet("UTF-8");
                        sp6.setCharSet("UTF-8");

                        // Three images give eight parts: fp1, the five fields, then fp2 and fp3.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp1, sp2, sp3, sp4, sp6, fp2, fp3 };
                        postMethod = new PostMethod(url);
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();

                        result = respose;
                        Log.i("3--------", respose);
                    } else if (jsonArray.length() == 4) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        String path2 = (String) jsonArray.get(1);
                        path2 = pathTransform(path2);
                        String realFile2 = path2.replace("file:", "");
                        File file2 = new File(realFile2);
                        FilePart fp2 = new FilePart("uploadFile", file2);
                        fp2.setContentType("image/jpeg");
                        String path3 = (String) jsonArray.get(2);
                        path3 = pathTransform(path3);
                        String realFile3 = path3.replace("file:", "");
                        File file3 = new File(realFile3);
                        FilePart fp3 = new FilePart("uploadFile", file3);
                        fp3.setContentType("image/jpeg");
                        String path4 = (String) jsonArray.get(3);
                        path4 = pathTransform(path4);
                        String realFile4 = path4.replace("file:", "");
                        File file4 = new File(realFile4);
                        FilePart fp4 = new FilePart("uploadFile", file4);
                        fp4.setContentType("image/jpeg");

                        StringPart sp1 = new StringPart("name", name);
                        StringPart sp2 = new StringPart("filetype", filetype);
                        StringPart sp3 = new StringPart("tirq", tirq);
                        StringPart sp4 = new StringPart("jcjg", jcjg);
                        StringPart sp6 = new StringPart("id", id);
                        // 设置字符集
                        sp1.setCharSet("UTF-8");
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        sp4.setCharSet("UTF-8");
                        sp6.setCharSet("UTF-8");

                        // Four images give nine parts: five text fields and four files, with fp1
                        // first and fp2 to fp4 after id.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp1, sp2, sp3, sp4, sp6, fp2, fp3, fp4 };
                        postMethod = new PostMethod(url);

                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("4--------", respose);
                    } else if (jsonArray.length() == 5) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        String path2 = (String) jsonArray.get(1);
                        path2 = pathTransform(path2);
                        String realFile2 = path2.replace("file:", "");
                        File file2 = new File(realFile2);
                        FilePart fp2 = new FilePart("uploadFile", file2);
                        fp2.setContentType("image/jpeg");
                        String path3 = (String) jsonArray.get(2);
                        path3 = pathTransform(path3);
                        String realFile3 = path3.replace("file:", "");
                        File file3 = new File(realFile3);
                        FilePart fp3 = new FilePart("uploadFile", file3);
                        fp3.setContentType("image/jpeg");
                        String path4 = (String) jsonArray.get(3);
                        path4 = pathTransform(path4);
                        String realFile4 = path4.replace("file:", "");
                        File file4 = new File(realFile4);
                        FilePart fp4 = new FilePart("uploadFile", file4);
                        fp4.setContentType("image/jpeg");
                        String path5 = (String) jsonArray.get(4);
                        path5 = pathTransform(path5);
                        String realFile5 = path5.replace("file:", "");
                        File file5 = new File(realFile5);
                        FilePart fp5 = new FilePart("uploadFile", file5);
                        fp5.setContentType("image/jpeg");

                        StringPart sp1 = new StringPart("name", name);
                        StringPart sp2 = new StringPart("filetype", filetype);
                        StringPart sp3 = new StringPart("tirq", tirq);
                        StringPart sp4 = new StringPart("jcjg", jcjg);
                        StringPart sp6 = new StringPart("id", id);
                        // 设置字符集
                        sp1.setCharSet("UTF-8");
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        sp4.setCharSet("UTF-8");
                        sp6.setCharSet("UTF-8");

                        // Five images give ten parts; files two to five are appended after id.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp1, sp2, sp3, sp4, sp6, fp2, fp3, fp4, fp5 };
                        postMethod = new PostMethod(url);

                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("5--------", respose);
                    } else if (jsonArray.length() == 6) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        String path2 = (String) jsonArray.get(1);
                        path2 = pathTransform(path2);
                        String realFile2 = path2.replace("file:", "");
                        File file2 = new File(realFile2);
                        FilePart fp2 = new FilePart("uploadFile", file2);
                        fp2.setContentType("image/jpeg");
                        String path3 = (String) jsonArray.get(2);
                        path3 = pathTransform(path3);
                        String realFile3 = path3.replace("file:", "");
                        File file3 = new File(realFile3);
                        FilePart fp3 = new FilePart("uploadFile", file3);
                        fp3.setContentType("image/jpeg");
                        String path4 = (String) jsonArray.get(3);
                        path4 = pathTransform(path4);
                        String realFile4 = path4.replace("file:", "");
                        File file4 = new File(realFile4);
                        FilePart fp4 = new FilePart("uploadFile", file4);
                        fp4.setContentType("image/jpeg");
                        String path5 = (String) jsonArray.get(4);
                        path5 = pathTransform(path5);
                        String realFile5 = path5.replace("file:", "");
                        File file5 = new File(realFile5);
                        FilePart fp5 = new FilePart("uploadFile", file5);
                        fp5.setContentType("image/jpeg");
                        String path6 = (String) jsonArray.get(5);
                        path6 = pathTransform(path6);
                        String realFile6 = path6.replace("file:", "");
                        File file6 = new File(realFile6);
                        FilePart fp6 = new FilePart("uploadFile", file6);
                        fp6.setContentType("image/jpeg");
                        StringPart sp1 = new StringPart("name", name);
                        StringPart sp2 = new StringPart("filetype", filetype);
                        StringPart sp3 = new StringPart("tirq", tirq);
                        StringPart sp4 = new StringPart("jcjg", jcjg);
                        StringPart sp6 = new StringPart("id", id);
                        // 设置字符集
                        sp1.setCharSet("UTF-8");
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        sp4.setCharSet("UTF-8");
                        sp6.setCharSet("UTF-8");

                        // Six images give eleven parts, following the same file, fields, remaining
                        // files order.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp1, sp2, sp3, sp4, sp6, fp2, fp3, fp4, fp5, fp6 };
                        postMethod = new PostMethod(url);

                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("6--------", respose);
                    } else if (jsonArray.length() == 7) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        String path2 = (String) jsonArray.get(1);
                        path2 = pathTransform(path2);
                        String realFile2 = path2.replace("file:", "");
                        File file2 = new File(realFile2);
                        FilePart fp2 = new FilePart("uploadFile", file2);
                        fp2.setContentType("image/jpeg");
                        String path3 = (String) jsonArray.get(2);
                        path3 = pathTransform(path3);
                        String realFile3 = path3.replace("file:", "");
                        File file3 = new File(realFile3);
                        FilePart fp3 = new FilePart("uploadFile", file3);
                        fp3.setContentType("image/jpeg");
                        String path4 = (String) jsonArray.get(3);
                        path4 = pathTransform(path4);
                        String realFile4 = path4.replace("file:", "");
                        File file4 = new File(realFile4);
                        FilePart fp4 = new FilePart("uploadFile", file4);
                        fp4.setContentType("image/jpeg");
                        String path5 = (String) jsonArray.get(4);
                        path5 = pathTransform(path5);
                        String realFile5 = path5.replace("file:", "");
                        File file5 = new File(realFile5);
                        FilePart fp5 = new FilePart("uploadFile", file5);
                        fp5.setContentType("image/jpeg");
                        String path6 = (String) jsonArray.get(5);
                        path6 = pathTransform(path6);
                        String realFile6 = path6.replace("file:", "");
                        File file6 = new File(realFile6);
                        FilePart fp6 = new FilePart("uploadFile", file6);
                        fp6.setContentType("image/jpeg");
                        String path7 = (String) jsonArray.get(6);
                        path7 = pathTransform(path7);
                        String realFile7 = path7.replace("file:", "");
                        File file7 = new File(realFile7);
                        FilePart fp7 = new FilePart("uploadFile", file7);
                        fp7.setContentType("image/jpeg");
                        StringPart sp1 = new StringPart("name", name);
                        StringPart sp2 = new StringPart("filetype", filetype);
                        StringPart sp3 = new StringPart("tirq", tirq);
                        StringPart sp4 = new StringPart("jcjg", jcjg);
                        StringPart sp6 = new StringPart("id", id);

                        // 设置字符集
                        sp1.setCharSet("UTF-8");
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        sp4.setCharSet("UTF-8");
                        sp6.setCharSet("UTF-8");

                        // Seven images give twelve parts. The part count grows by one per extra
                        // path and is always five text fields plus N files.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp1, sp2, sp3, sp4, sp6, fp2, fp3, fp4, fp5, fp6, fp7 };
                        postMethod = new PostMethod(url);

                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("7--------", respose);
                    } else if (jsonArray.length() == 8) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        String path2 = (String) jsonArray.get(1);
                        path2 = pathTransform(path2);
                        String realFile2 = path2.replace("file:", "");
                        File file2 = new File(realFile2);
                        FilePart fp2 = new FilePart("uploadFile", file2);
                        fp2.setContentType("image/jpeg");
                        String path3 = (String) jsonArray.get(2);
                        path3 = pathTransform(path3);
                        String realFile3 = path3.replace("file:", "");
                        File file3 = new File(realFile3);
                        FilePart fp3 = new FilePart("uploadFile", file3);
                        fp3.setContentType("image/jpeg");
                        String path4 = (String) jsonArray.get(3);
                        path4 = pathTransform(path4);
                        String realFile4 = path4.replace("file:", "");
                        File file4 = new File(realFile4);
                        FilePart fp4 = new FilePart("uploadFile", file4);
                        fp4.setContentType("image/jpeg");
                        String path5 = (String) jsonArray.get(4);
                        path5 = pathTransform(path5);
                        String realFile5 = path5.replace("file:", "");
                        File file5 = new File(realFile5);
                        FilePart fp5 = new FilePart("uploadFile", file5);
                        fp5.setContentType("image/jpeg");
                        String path6 = (String) jsonArray.get(5);
                        path6 = pathTransform(path6);
                        String realFile6 = path6.replace("file:", "");
                        File file6 = new File(realFile6);
                        FilePart fp6 = new FilePart("uploadFile", file6);
                        fp6.setContentType("image/jpeg");
                        String path7 = (String) jsonArray.get(6);
                        path7 = pathTransform(path7);
                        String realFile7 = path7.replace("file:", "");
                        File file7 = new File(realFile7);
                        FilePart fp7 = new FilePart("uploadFile", file7);
                        fp7.setContentType("image/jpeg");
                        String path8 = (String) jsonArray.get(7);
                        path8 = pathTransform(path8);
                        String realFile8 = path8.replace("file:", "");
                        File file8 = new File(realFile8);
                        FilePart fp8 = new FilePart("uploadFile", file8);
                        fp8.setContentType("image/jpeg");
                        StringPart sp1 = new StringPart("name", name);
                        StringPart sp2 = new StringPart("filetype", filetype);
                        StringPart sp3 = new StringPart("tirq", tirq);
                        StringPart sp4 = new StringPart("jcjg", jcjg);
                        StringPart sp6 = new StringPart("id", id);
                        // 设置字符集
                        sp1.setCharSet("UTF-8");
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        sp4.setCharSet("UTF-8");
                        sp6.setCharSet("UTF-8");

                        // Eight images give thirteen parts.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp1, sp2, sp3, sp4, sp6, fp2, fp3, fp4, fp5, fp6, fp7, fp8 };
                        postMethod = new PostMethod(url);

                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("8--------", respose);
                    } else if (jsonArray.length() == 9) {
                        String path1 = (String) jsonArray.get(0);
                        path1 = pathTransform(path1);
                        String realFilepath1 = path1.replace("file:", "");
                        File file1 = new File(realFilepath1);
                        FilePart fp1 = new FilePart("uploadFile", file1);
                        fp1.setContentType("image/jpeg");
                        String path2 = (String) jsonArray.get(1);
                        path2 = pathTransform(path2);
                        String realFile2 = path2.replace("file:", "");
                        File file2 = new File(realFile2);
                        FilePart fp2 = new FilePart("uploadFile", file2);
                        fp2.setContentType("image/jpeg");
                        String path3 = (String) jsonArray.get(2);
                        path3 = pathTransform(path3);
                        String realFile3 = path3.replace("file:", "");
                        File file3 = new File(realFile3);
                        FilePart fp3 = new FilePart("uploadFile", file3);
                        fp3.setContentType("image/jpeg");
                        String path4 = (String) jsonArray.get(3);
                        path4 = pathTransform(path4);
                        String realFile4 = path4.replace("file:", "");
                        File file4 = new File(realFile4);
                        FilePart fp4 = new FilePart("uploadFile", file4);
                        fp4.setContentType("image/jpeg");
                        String path5 = (String) jsonArray.get(4);
                        path5 = pathTransform(path5);
                        String realFile5 = path5.replace("file:", "");
                        File file5 = new File(realFile5);
                        FilePart fp5 = new FilePart("uploadFile", file5);
                        fp5.setContentType("image/jpeg");
                        String path6 = (String) jsonArray.get(5);
                        path6 = pathTransform(path6);
                        String realFile6 = path6.replace("file:", "");
                        File file6 = new File(realFile6);
                        FilePart fp6 = new FilePart("uploadFile", file6);
                        fp6.setContentType("image/jpeg");
                        String path7 = (String) jsonArray.get(6);
                        path7 = pathTransform(path7);
                        String realFile7 = path7.replace("file:", "");
                        File file7 = new File(realFile7);
                        FilePart fp7 = new FilePart("uploadFile", file7);
                        fp7.setContentType("image/jpeg");
                        String path8 = (String) jsonArray.get(7);
                        path8 = pathTransform(path8);
                        String realFile8 = path8.replace("file:", "");
                        File file8 = new File(realFile8);
                        FilePart fp8 = new FilePart("uploadFile", file8);
                        fp8.setContentType("image/jpeg");
                        String path9 = (String) jsonArray.get(8);
                        path9 = pathTransform(path9);
                        String realFile9 = path9.replace("file:", "");
                        File file9 = new File(realFile9);
                        FilePart fp9 = new FilePart("uploadFile", file9);
                        fp9.setContentType("image/jpeg");
                        StringPart sp1 = new StringPart("name", name);
                        StringPart sp2 = new StringPart("filetype", filetype);
                        StringPart sp3 = new StringPart("tirq", tirq);
                        StringPart sp4 = new StringPart("jcjg", jcjg);
                        StringPart sp6 = new StringPart("id", id);
                        // 设置字符集
                        sp1.setCharSet("UTF-8");
                        sp2.setCharSet("UTF-8");
                        sp3.setCharSet("UTF-8");
                        sp4.setCharSet("UTF-8");
                        sp6.setCharSet("UTF-8");
                        // Nine images is the largest count handled, giving fourteen parts: 5
                        // fields plus 9 files.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp1, sp2, sp3, sp4, sp6, fp2, fp3, fp4, fp5, fp6, fp7, fp8, fp9 };
                        postMethod = new PostMethod(url);

                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        // As in the smaller branches, the status code is not checked, so a non-200
                        // reply still becomes success with its body.
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("9--------", respose);
                    }

                    // Also reached with result "" when the path count was zero or above nine.
                    callbackContext.success(result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (HttpException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    /**
     * Posts exactly one image with the receive_userid, receive_doctorid and messagetypeid fields.
     * Any path count other than one sends nothing and reports success with an empty string.
     */
    private void uploadFamousDoctorImage(final String postData, final String Urls) throws HttpException, IOException, JSONException {
        final CallbackContext callbackContext = this.callbackContext;
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray(Urls);
                    JSONObject jsonobject = new JSONObject(postData);
                    String url = jsonobject.getString("httpUrl");
                    // The locals userId and doctorId hold the receive_userid and receive_doctorid
                    // values. The request uses the original key names again below.
                    String userId = jsonobject.getString("receive_userid");
                    String doctorId = jsonobject.getString("receive_doctorid");
                    String messagetypeid = jsonobject.getString("messagetypeid");

                    HttpClient client = new HttpClient();
                    client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
                    org.apache.commons.httpclient.methods.multipart.Part[] parts = null;
                    String result = "";
                    if (jsonArray.length() == 1) {
                        String imagePath = (String) jsonArray.get(0);
                        imagePath = pathTransform(imagePath);
                        String realFilepath = imagePath.replace("file:", "");
                        File file = new File(realFilepath);
                        FilePart fp1 = new FilePart("uploadFile", file);
                        fp1.setContentType("image/jpeg");
                        // 设置上传参数
                        StringPart sp1 = new StringPart("receive_userid", userId);
                        StringPart sp2 = new StringPart("receive_doctorid", doctorId);
                        StringPart sp4 = new StringPart("messagetypeid", messagetypeid);
                        // 设置字符集
                        sp1.setCharSet("UTF-8");
                        sp2.setCharSet("UTF-8");
                        sp4.setCharSet("UTF-8");
                        // Four parts: the file followed by the three text fields.
                        parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1, sp1, sp2, sp4 };
                        PostMethod postMethod = new PostMethod(url);
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        // Response status not checked; the body is returned as success whatever
                        // the code.
                        client.executeMethod(postMethod);
                        String respose = postMethod.getResponseBodyAsString();
                        result = respose;
                        Log.i("1--------", respose);
                    }
                    callbackContext.success(result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (HttpException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    /**
     * Posts one image with five text fields. Unlike the methods above, it checks the HTTP status:
     * 200 sends the body as success, and anything else sends the numeric status as the error. With
     * a path count other than one, neither callback is called, so JavaScript gets no reply for
     * that call.
     */
    private void uploadHouseKeeperConsulatationImage(final String postData, final String Urls) throws HttpException, IOException, JSONException {
        final CallbackContext callbackContext = this.callbackContext;
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray(Urls);
                    JSONObject jsonobject = new JSONObject(postData);
                    String url = jsonobject.getString("httpUrl");
                    // Six keys are required: httpUrl, housekeeperUserId, userId, contentType,
                    // sendUserId and content. Any missing key ends in the JSONException catch.
                    String housekeeperUserId = jsonobject.getString("housekeeperUserId");
                    String userId = jsonobject.getString("userId");
                    String contentType = jsonobject.getString("contentType");
                    String sendUserId = jsonobject.getString("sendUserId");
                    String content = jsonobject.getString("content");

                    HttpClient client = new HttpClient();
                    client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
                    org.apache.commons.httpclient.methods.multipart.Part[] parts = null;
                    String result = "";

                    if (jsonArray.length() == 1) {
                        String imagePath = (String) jsonArray.get(0);
                        imagePath = pathTransform(imagePath);
                        String realFilepath = imagePath.replace("file:", "");
                        File file = new File(realFilepath);
                        FilePart fp1 = new FilePart("uploadFile", file);
                        fp1.setContentType("image/jpeg");

                        StringPart housekeeperId = new StringPart("housekeeperUserId", housekeeperUserId);
                        StringPart userID = new StringPart("userId", userId);
                        // contentType here is a text field copied from postData. It is separate
                        // from the image/jpeg content type set on the file part.
                        StringPart type = new StringPart("contentType", contentType);
                        StringPart senID = new StringPart("sendUserId", sendUserId);
                        StringPart contentid = new StringPart("content", content);

                        housekeeperId.setCharSet("UTF-8");
                        userID.setCharSet("UTF-8");
                        type.setCharSet("UTF-8");
                        senID.setCharSet("UTF-8");
                        contentid.setCharSet("UTF-8");

                        // Six parts: the file first, then housekeeperUserId, userId, contentType,
                        // sendUserId and content, in that order.
                        parts = new Part[] { fp1, housekeeperId, userID, type, senID, contentid };
                        PostMethod postMethod = new PostMethod(url);
                        postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

                        /* 解决CallbackContext 鉴权 */
                        String cookie = CookieManager.getInstance().getCookie(url);
                        if (cookie != null) {
                            postMethod.setRequestHeader("cookie", cookie);
                        }
                        // executeMethod returns the HTTP status. A reply such as 500 gives
                        // statusCode 500, and the error callback receives that number rather than
                        // a message string.
                        int statusCode = client.executeMethod(postMethod);
                        if (statusCode == HttpStatus.SC_OK) {
                            String respose = postMethod.getResponseBodyAsString();
                            result = respose;
                            Log.i("1--------", respose);
                            callbackContext.success(result);
                        } else {
                            callbackContext.error(statusCode);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (HttpException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    /* 扫描照片上传 */
    private void uploadToScanPhoto(final String imgUrl, final String serverUrl) throws HttpException, IOException, JSONException {
        // Prints both inputs to standard output on the calling thread, before the task is queued.
        System.out.println(imgUrl);
        System.out.println(serverUrl);
        final CallbackContext callbackContext = this.callbackContext;
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    HttpClient client = null;
                    PostMethod postMethod = null;
                    String result = "";

                    client = new HttpClient();
                    client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
                    org.apache.commons.httpclient.methods.multipart.Part[] parts = null;

                    // imgUrl is a single path string, not a JSON array, so no count check is
                    // needed and the request is always attempted.
                    String path = imgUrl;
                    path = pathTransform(path);
                    String realFilepath = path.replace("file:", "");
                    File file = new File(realFilepath);
                    FilePart fp1 = new FilePart("uploadFile", file);
                    fp1.setContentType("image/jpeg");
                    // A single-part body: only the file, named uploadFile.
                    parts = new org.apache.commons.httpclient.methods.multipart.Part[] { fp1 };
                    postMethod = new PostMethod(serverUrl);
                    postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

                    // Cookies are looked up for serverUrl, because that is where this request is
                    // sent.
                    String cookie = CookieManager.getInstance().getCookie(serverUrl);
                    if (cookie != null) {
                        postMethod.setRequestHeader("cookie", cookie);
                    }

                    // 90 * 1000 = 90000 milliseconds, that is 90 seconds, used for all three
                    // timeouts below.
                    int conutTime = 90 * 1000;

                    // 设置发送连接超时
                    client.setConnectionTimeout(conutTime);
                    client.setHttpConnectionFactoryTimeout(conutTime);
                    client.setTimeout(conutTime);

                    int statusCode = 0;
                    // Any exception from sending is printed and swallowed here, so statusCode
                    // stays 0. That case falls to the else branch, and JavaScript receives
                    // error(0) instead of an exception message.
                    try {
                        statusCode = client.executeMethod(postMethod);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (statusCode == HttpStatus.SC_OK) {
                        String respose = postMethod.getResponseBodyAsString();
                        // Parsing checks that the reply is JSON. A non-JSON body throws
                        // JSONException and turns this path into an error callback carrying the
                        // parser's message.
                        JSONObject new_object = new JSONObject(respose);
                        System.out.println(new_object);
                        JSONObject ob = new JSONObject();
                        ob.put("code", 100);
                        ob.put("resultData", respose);
                        ob.put("msg", "识别成功");
                        // The raw body string is what success delivers.
                        result = respose;
                        callbackContext.success(result);
                    } else {
                        // Receives the numeric status, or 0 when sending threw above.
                        callbackContext.error(statusCode);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (HttpException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    callbackContext.error(e1.getMessage());
                }
            }
        });
    }

    /**
     * Returns the absolute path of the external storage root when it is mounted, otherwise of the
     * activity's internal cache directory. In the shown code, its only caller is
     * uploadOneCardExamine, which uses it to relocate camera_photos paths.
     */
    private String getTempDirectoryPath() {
        File cache = null;

        // SD Card Mounted
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        // Use internal storage
        else {
            cache = cordova.getActivity().getCacheDir();
        }

        // Create the cache directory if it doesn't exist
        cache.mkdirs();
        return cache.getAbsolutePath();
    }

    /* 一卡通社保体检上传 */
    private void uploadOneCardExamine(final String postData, final String Url0, final String Url1) throws HttpException, IOException, JSONException {
        final CallbackContext callbackContext = this.callbackContext;
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // Six keys are read here, and httpUrl is read later. All must be present, or
                    // the task ends in the JSONException catch.
                    JSONObject jsonobject = new JSONObject(postData);
                    String user_id = jsonobject.getString("user_id");
                    String name = jsonobject.getString("name");
                    String sex = jsonobject.getString("sex");
                    String tel = jsonobject.getString("tel");
                    String card_type = jsonobject.getString("card_type");
                    String card_no = jsonobject.getString("card_no");

                    HttpClient client = new HttpClient();
                    client.getParams().setParameter("http.protocol.content-charset", "UTF-8");

                    // Url0 and Url1 are single path strings taken straight from execute, one per
                    // image.
                    String path0 = pathTransform(Url0);
                    String realFilepath0 = path0.replace("file:", "");
                    // On API 24 (VERSION_CODES.N) and later, a path containing camera_photos is
                    // moved onto the temp directory. Example: "///x/camera_photos/img1.jpg" keeps
                    // only "/img1.jpg", the text after the first camera_photos. It becomes
                    // getTempDirectoryPath() + "/img1.jpg", such as /storage/emulated/0/img1.jpg
                    // when external storage is mounted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && realFilepath0.contains("camera_photos")) {
                        realFilepath0 = getTempDirectoryPath() + realFilepath0.substring(realFilepath0.indexOf("camera_photos") + "camera_photos".length());
                    }
                    File file0 = new File(realFilepath0);
                    // FilePart checks the file when constructed. A missing path, rewritten or not,
                    // fails here with FileNotFoundException before the size check runs.
                    FilePart fp0 = new FilePart("uploadFile", file0);
                    fp0.setContentType("image/jpeg");

                    String path1 = pathTransform(Url1);
                    String realFilepath1 = path1.replace("file:", "");
                    // The second image gets the same rewrite. Each path is checked on its own, so
                    // one can be rewritten while the other is not.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && realFilepath1.contains("camera_photos")) {
                        realFilepath1 = getTempDirectoryPath() + realFilepath1.substring(realFilepath1.indexOf("camera_photos") + "camera_photos".length());
                    }
                    File file1 = new File(realFilepath1);
                    FilePart fp1 = new FilePart("uploadFile", file1);
                    fp1.setContentType("image/jpeg");

                    // File.length gives the size in bytes. Both files exist at this point, because
                    // the FilePart constructors above would otherwise have thrown.
                    long fileLen = file0.length();
                    long fileLen1 = file1.length();
                    Log.d("upload", "fileLen:" + fileLen + ",fileLen1:" + fileLen1);
                    // The limit is 5 * 1024 * 1024 = 5242880 bytes, checked for each file
                    // separately. A 5242881-byte image in either slot rejects the whole upload.
                    // Exactly 5242880 bytes passes, because the test is strictly greater than.
                    if (fileLen > 5 * 1024 * 1024 || fileLen1 > 5 * 1024 * 1024) {
                        JSONObject obj = new JSONObject();
                        obj.put("code", -1);
                        obj.put("msg", "文件大小压缩后超过5M");
                        // The error carries a JSON object with code -1, distinct from the code 1
                        // used for server failures below. The return skips the request entirely.
                        callbackContext.error(obj);
                        return;
                    }
                    StringPart spUserId = new StringPart("user_id", user_id);
                    StringPart spName = new StringPart("name", name);
                    StringPart spSex = new StringPart("sex", sex);
                    StringPart spTel = new StringPart("tel", tel);
                    StringPart spCardType = new StringPart("card_type", card_type);
                    StringPart spCardNo = new StringPart("card_no", card_no);
                    spUserId.setCharSet("UTF-8");
                    spName.setCharSet("UTF-8");
                    spSex.setCharSet("UTF-8");
                    spTel.setCharSet("UTF-8");
                    spCardType.setCharSet("UTF-8");
                    spCardNo.setCharSet("UTF-8");

                    //区域编码
                    String strRegionCode = "360500";
                    String strAppPackageName = cordova.getActivity().getApplicationContext().getPackageName();
                    // A String switch compares with equals, so the package name must match a case
                    // label exactly. Three package names are mapped, and any other keeps the
                    // default.
                    switch (strAppPackageName) {
                        case "com.neusoft.socialSecurityOfXinyu":
                            strRegionCode = "360500";
                            break;

                        case "com.neusoft.socialSecurityOfFuzhou":
                            strRegionCode = "361000";
                            break;

                        case "com.neusoft.socialSecurityOfHonghe":
                            strRegionCode = "532500";
                            break;

                        default:
                            break;
                    }
                    Log.i("debug", "strRegionCode = " + strRegionCode);
                    // Eight parts: the six text fields first, then the two images, both named
                    // uploadFile, in argument order.
                    Part[] parts = { spUserId, spName, spSex, spTel, spCardType, spCardNo, fp0, fp1 };

                    String result = "";
                    // httpUrl is read only after the file and size checks. A missing httpUrl
                    // therefore fails only after both files have been opened and measured.
                    String url = jsonobject.getString("httpUrl");
                    PostMethod postMethod = new PostMethod(url);
                    postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
                    // regionCode is sent as an HTTP request header, not as a multipart form field.
                    postMethod.setRequestHeader("regionCode", strRegionCode);
                    /* 解决CallbackContext 鉴权 */
                    String cookie = CookieManager.getInstance().getCookie(url);
                    if (cookie != null) {
                        postMethod.setRequestHeader("cookie", cookie);
                    }
                    // Blocks until the status arrives; the body is read only for status 200.
                    int statusCode = client.executeMethod(postMethod);
                    JSONObject obj = new JSONObject();
                    if (statusCode == HttpStatus.SC_OK) {
                        String response = postMethod.getResponseBodyAsString();
                        result = response;
                        JSONObject jsonResult = new JSONObject(response);
                        // On Android's org.json, getString converts a numeric value to text, so
                        // both 0 and "0" in the reply compare equal to "0". A missing code key
                        // throws JSONException and ends in the error catch.
                        String strCode = jsonResult.getString("code");
                        // Example: a body of {"code":"0"} yields code 0 with a success message. A
                        // body of {"code":"7"} yields code 1 with a failure message, still sent
                        // through success because the HTTP exchange itself returned 200.
                        if ("0".equals(strCode)) {
                            obj.put("code", 0);
                            obj.put("msg", "提交成功");
                        } else {
                            obj.put("code", 1);
                            obj.put("msg", "提交失败");
                        }
                        callbackContext.success(obj);
                    } else {
                        // Non-200 statuses build the same code 1 object but send it through the
                        // error callback, and the response body is never read.
                        obj.put("code", 1);
                        obj.put("msg", "提交失败");
                        callbackContext.error(obj);
                    }
                    Log.i("2--------", result);
                    callbackContext.success(result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (HttpException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    public String pathTransform(String imagePath) {
        // String concatenation calls toString on the Uri, which gives back the original string, so
        // no encoding or decoding of the path takes place.
        String url = "file://" + Uri.parse(imagePath);
        return url;
    }
}

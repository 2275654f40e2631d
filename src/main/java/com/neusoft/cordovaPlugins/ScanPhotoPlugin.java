/*
 * Cordova entry point for photo scanning. execute first stores the caller's callback into the
 * static field of three activity classes, then dispatches on the action: "callAlbum" and
 * "callCamera" start the matching activity, which replies later, and "callScanTest" reads an image
 * path and a URL from the arguments. For that action, a background thread compresses the image to
 * a base64 JPEG, posts it as the form field fileStream and replies with code "100" and the body on
 * HTTP 200, "200" on other statuses, or "300" on parse or I/O errors. execute returns true for
 * every action, including unknown ones, which get no reply.
 */
package com.neusoft.cordovaPlugins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调起二维码识别页面
 */
public class ScanPhotoPlugin extends CordovaPlugin {

	
	@Override
	public boolean execute(String action, JSONArray arg1,
	CallbackContext callbackContext) throws JSONException {

		// Set on each call, so a newer call replaces the callback an earlier, unfinished activity
		// would reply to.
		ScanPhotoFromAlbumActivity.callbackContext = callbackContext;
		ScanPhotoFromCameraActivity.callbackContext = callbackContext;
		ScanPhotoByServiceActivity.callbackContext = callbackContext;
		
		if(action.equals("callAlbum")){
			Intent intent = new Intent(this.cordova.getActivity().getBaseContext(),ScanPhotoFromAlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("callAlbumParam", "callAlbumParam");
			intent.putExtras(bundle);
			this.cordova.getActivity().startActivity(intent);
			
		}else if(action.equals("callCamera")){
			Intent intent = new Intent(this.cordova.getActivity().getBaseContext(),ScanPhotoFromCameraActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("callCameraParam", "callCameraParam");
			intent.putExtras(bundle);
			this.cordova.getActivity().startActivity(intent);
		}else if(action.equals("callScanTest")){
			// Argument 0 is the local image path, argument 1 the URL to post to; a missing
			// argument throws JSONException out of execute.
			final String pictypr = arg1.getString(0);
			final String url = arg1.getString(1);
			// The network work runs off the Cordova thread; execute returns before the reply is
			// sent.
			new Thread(new Runnable() {         
				@Override
				public void run() 
				{
					HttpClient httpClient = new DefaultHttpClient();
					String resultdata = "";
					String resultcode = null;
					try {
						//使用HttpPost对象设置发送的URL路径
						HttpPost httpPost = new HttpPost(url);
						File file = new File(pictypr);
						//得到压缩后图片的base64字符串
						String fileStream = compressImgToBase64(pictypr);
						//创建 BasicNameValuePair对象
						BasicNameValuePair filenameid = new BasicNameValuePair("fileStream",fileStream);
						//填充表单数据，放到 List中
						List<NameValuePair> formparams =  new ArrayList<NameValuePair>();
						formparams.add(filenameid);
						//将数据放入HttpEntity中
						HttpEntity entity  = new UrlEncodedFormEntity(formparams, "UTF-8");
						//将entity设置到POST方法中
						httpPost.setEntity(entity);
						//使用HttpClient发送HTTP-POST请求,并返回数据
						HttpResponse response = httpClient.execute(httpPost);
						// Only status 200 keeps the response body; other statuses send code "200"
						// with an empty result.
						if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
							resultcode = "100";
							//使用EntityUtils的toString()获得请求结果
							resultdata = EntityUtils.toString(response.getEntity());
						}else{
							resultdata ="";
							resultcode = "200";
						}
					}catch(ParseException e){
						// On errors resultdata keeps its initial "", so the reply carries code
						// "300" and an empty result.
						resultcode = "300";
						e.printStackTrace();
					}catch(IOException e){
						resultcode = "300";
						e.printStackTrace();
					}
					finally{
						// The reply is built in finally, so it is sent after success, a bad status
						// or a caught error alike; the code is a string here, unlike the integers
						// sent by the activities.
						httpClient.getConnectionManager().shutdown();
						try {
							JSONObject resultJSON_temp = new JSONObject();
							resultJSON_temp.put("code", resultcode);
							resultJSON_temp.put("result", resultdata);
							resultJSON_temp.put("msg", "scan photo success");
							callbackContext.success(resultJSON_temp);
						}catch(Exception e){
							System.out.println("cordova call back error");
						}
					}
				}
			}).start();
		}
		return true;
	}


	
	/**
	 * Returns a base64 JPEG of the image whose longer side is about 1024 pixels, or null if the
	 * file cannot be decoded. Example: 3000x2000 gives be 2.93, so inSampleSize is 2 and the
	 * decoder yields about 1500x1000; createScaledBitmap then resizes it to 1024x682. If either
	 * side is under 1024, be stays 1; a square at least 1024 wide matches no branch, so be also
	 * stays 1.
	 */
	private String compressImgToBase64(String pictypr) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// 读入原始图像的宽度和高度
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pictypr, options);
		//		设置为false 才能返回bitmap
		options.inJustDecodeBounds = false;
		float w = options.outWidth;
		float h = options.outHeight;
		float size = 1024f;
		float be = 1.0f;
		// 宽或高小于1024时不缩放
		if (w < size || h < size) {
		} else if (w > h && w > size) {
			be = w / size;
		} else if (w < h && h > size) {
			be = h / size;
		}
		if (be <= 0) {
			be = 1.0f;
		}
		// The cast truncates be, so this only subsamples roughly; the exact size is set by
		// createScaledBitmap below.
		options.inSampleSize = (int) be;
		Bitmap bitmap = BitmapFactory.decodeFile(pictypr, options);
		if (bitmap != null) {
			ByteArrayOutputStream baos = null;
			try {
				//进行图片压缩
				baos = new ByteArrayOutputStream();
				bitmap = Bitmap.createScaledBitmap(bitmap,(int) (w /be), (int) (h /be), true);
				// Quality 100 keeps as much detail as JPEG allows, so most of the size reduction
				// comes from the resize.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				//生成base64 字符串
				return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (baos != null) {
					try {
						baos.flush();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
	
}

/*
 * Takes a photo with the system camera into a fresh file and reports its path through the static
 * callbackContext, then finishes. On creation it builds a random UUID .jpg name under
 * scanPhotoFolder on external storage, creates the folder and an empty file, and passes that
 * file's URI to the camera as its output. The result reports code 100 with the stored path on
 * RESULT_OK, and otherwise code 200 with empty fields. If external storage is not mounted, no
 * camera is started and the failure result is sent at once.
 */
package com.neusoft.cordovaPlugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照扫码
 */
public class ScanPhotoFromCameraActivity extends Activity
{
	/**
	 * Shared by all instances and assigned by the plugin before launching this activity.
	 */
	public static CallbackContext callbackContext;

	//打开相机
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 31;
	
	//文件保存路径
	String imgPathForReturn = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// All paths sit under the external storage root, so they only work while it is mounted, as
		// checked below.
		String fapath = Environment.getExternalStorageDirectory().getPath();

		File fa = new File(fapath + "/scanPhotoFolder");

		UUID uuid = UUID.randomUUID();
		String uuydName = uuid.toString() + ".jpg";
		File file = new File(fapath + "/scanPhotoFolder/" + uuydName);

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			if (!fa.exists()) {
				fa.mkdirs();
			}
			if (!file.exists()) {
				try {
					// A creation failure is ignored; the camera still receives this file's URI.
					file.createNewFile();
				} catch (IOException e) {
				}
			}

			// Kept in a field because the result intent is not read; the reported path is the file
			// chosen here.
			imgPathForReturn = file.toString();
			Intent CameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			CameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(CameraIntent, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			System.out.println("sd卡未装好");
			// Called directly with RESULT_CANCELED so the caller still gets the code 200 reply.
			onActivityResult(REQUEST_CODE_CAPTURE_CAMEIA, Activity.RESULT_CANCELED, null);
		}

	}


	/*
	 * 调用摄像头回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		JSONObject resultJSON_temp = new JSONObject();
		JSONObject resultData = new JSONObject();
		// 如果回调成功
		if (resultCode == Activity.RESULT_OK)
		{
			try {
				resultData.put("uri", "");
				resultData.put("path", imgPathForReturn);
				resultJSON_temp.put("code", 100);
				resultJSON_temp.put("resultData", resultData);
				resultJSON_temp.put("msg", "打开相机");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			try {
				resultData.put("uri", "");
				resultData.put("path", "");
				resultJSON_temp.put("code", 200);
				resultJSON_temp.put("resultData", resultData);
				resultJSON_temp.put("msg", "相机拍照失败");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached in both branches, so each launch sends one success callback whose code tells the
		// outcome.
		callbackContext.success(resultJSON_temp);
		finish();
	}



}

package com.neusoft.cordovaPlugins;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从相册中选取照片进行扫描
 *
 */
public class ScanPhotoFromAlbumActivity extends Activity
{

	/**
	 * Static, so one callback is shared by every instance; it must be assigned before the activity
	 * starts or the result has nowhere to go.
	 */
	public static CallbackContext callbackContext;

	//打开相册
	private static final int REQUEST_CODE_PICK_IMAGE = 21;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// ACTION_PICK with an image type asks the system for one image; its content or file URI
		// comes back in the result intent's data.
		Intent mIntent = new Intent(Intent.ACTION_PICK);
		// 设置图片类型
		mIntent.setType("image/*");
		// 打开相册
		startActivityForResult(mIntent, REQUEST_CODE_PICK_IMAGE);

	}

	/*
	 * 调用相册结果回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		//如果解析结果不为空
		if (null != intent) {

			Uri uri = intent.getData();
			String imgPathForReturn;

			// Ten extension markers in upper and lower case; each indexOf below gives their
			// position in the URI string, or -1 when absent.
			String[] uristr = {".JPEG",".GIF",".PNG",".BPM",".jpeg",".gif",".png",".bpm",".JPG",".jpg"};//flie文件标识
			List<Integer> list = new ArrayList<Integer>();//存放标识的在uri的位置
			//循环遍历所有标识 在uri中的位置
			for(int i=0;i<uristr.length;i++){
				int index = uri.toString().indexOf(uristr[i]);
				list.add(index);
			}
			//所有标识位置都相同或不是file地址时通过查询获取路径，否则从file://之后截取路径
			if(hasSame(list) || !"file".equals(uri.getScheme())) {
				// Taken when no marker occurs in the URI (every index is -1) or the scheme is not
				// file; the path then comes from the media store's data column.
				imgPathForReturn = getAbsoluteImagePath(uri);
			}else {
				imgPathForReturn = uri.toString().split("file://")[1];
			}

			// finish only asks for the activity to close, so the rest of this method still runs
			// and the callback is sent.
			finish();
			JSONObject resultJSON_temp = new JSONObject();
			JSONObject resultData = new JSONObject();
			try {
				resultData.put("uri", uri);
				resultData.put("path", imgPathForReturn);
				// Code 100 marks a picked image; the cancel branch below uses 200 with empty
				// fields.
				resultJSON_temp.put("code", 100);
				resultJSON_temp.put("resultData", resultData);
				resultJSON_temp.put("msg", "打开系统相册");
				callbackContext.success(resultJSON_temp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			//点击取消的回调判断 回调
			finish();
			JSONObject resultJSON_temp = new JSONObject();
			JSONObject resultData = new JSONObject();
			try {
				resultData.put("uri", "");
				resultData.put("path", "");
				resultJSON_temp.put("code", 200);
				resultJSON_temp.put("resultData", resultData);
				resultJSON_temp.put("msg", "取消选择照片");
				callbackContext.success(resultJSON_temp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when every element is equal, since the set then holds one value; here that
	 * happens only when all ten extensions gave -1, because two different markers cannot start at
	 * the same index. A null or empty list gives false.
	 */
	private static boolean hasSame(List o) {
		if (o == null) {
			return false;
		}
		HashSet set = new HashSet(o);
		if (set.size() == 1) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 根据uri获取Bitmap，调用system获取图片方式返回Bitmap
	 *
	 * @param uri 图像资源在Android系统中的地址
	 * @return 如果获取成功则返回Bitmap；否则返回null
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		try {
			// Any failure, such as an unreadable URI, is logged with the URI and turns into a null
			// result.
			Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			return bm;
		} catch (Exception e) {
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * uri对应的图像缩放处理
	 *
	 * @param pathString 图像资源在系统路径中的地址
	 * @return 如果获取成功则返回Bitmap；否则返回null
	 */
	private Bitmap getBitmap(String pathString, boolean needCompress) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = null;

		// 读入原始图像的宽度和高度
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, the decoder reads only the header, returns no bitmap and
		// fills outWidth and outHeight.
		bitmap = BitmapFactory.decodeFile(pathString, options);

		// 初始化缩放比例
		int scale = 1;

		options.inSampleSize = scale;

		// 计算目标尺寸，需要压缩时缩小为原图的1/2
		int nHeight = options.outHeight;
		int nWidth = options.outWidth;
		int heightTemp = nHeight;
		int widthTemp = nWidth;
		if (needCompress) {
			widthTemp = (int) (nWidth * 0.5);
			heightTemp = (int) (nHeight * 0.5);
		}
		// Example with compression: 4000x3000 gives targets 2000x1500, both ratios 2.0, so scale
		// is 2; an odd width such as 101 gives a target of 50 and a ratio of 2.02, ceiling 3.
		// Without compression, both ratios are 1 and scale stays 1.
		float ratioImageHeight = (float) nHeight / heightTemp;
		float ratioImageWidth = (float) nWidth / widthTemp;
		if (ratioImageHeight < ratioImageWidth) {
			scale = (int) (Math.ceil(ratioImageWidth));
		} else {
			scale = (int) (Math.ceil(ratioImageHeight));
		}
		// 根据缩放比例进行图像缩放
		options.inSampleSize = scale;

		// 读入压缩后的图像
		options.inJustDecodeBounds = false;
		// Second decode reads pixels, subsampled by inSampleSize.
		bitmap = BitmapFactory.decodeFile(pathString, options);
		return bitmap;
	}

	/** 根据Uri查询path
	 */
	private String getAbsoluteImagePath(Uri uri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		String path = "";
		// managedQuery lets the activity manage the cursor's lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor != null) {
			// Throws IllegalArgumentException if the provider's result lacks the data column.
			int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// A null cursor or an empty result leaves the path as the empty string.
			if(cursor.getCount()>0&&cursor.moveToFirst()){
				path = cursor.getString(index);
			}
		}
		return path;
	}
}

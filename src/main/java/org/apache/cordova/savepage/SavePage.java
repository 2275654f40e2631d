/*
 * Cordova plugin that takes a base64 image string and a file name from JavaScript and saves the
 * image as a ".png" file under a "down" folder on external storage. execute builds the target path
 * and refuses any name whose canonical path leaves that folder. It then calls writeFile, which
 * decodes the string with decode and getBitmapFromByte and shrinks the result with compressImage.
 * writeFile replaces any existing file and reports the written path or the error message through
 * the callbackContext field that execute set for this call.
 */
package org.apache.cordova.savepage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class SavePage extends CordovaPlugin {
	protected static final String LOG_TAG = "SavePage";
	private final static String localFileType = ".png";
	/**
	 * Resolved once, when the class loads, so later changes to the storage location are not picked
	 * up.
	 */
	private final static String local_file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/down/";
	private static String mylocalFile = "";


	private CallbackContext callbackContext = null;// 初始化回调


	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			this.callbackContext = callbackContext;
			if (action.equals("savePage")) {
				String base64Str = args.getString(0);
				String fileName = args.getString(1);
				// 创建文件目录，便于存放文件
				 File f = new File(local_file);
				 if(!f.exists()) {
				 f.mkdirs();// 创建目录
				 }
				 // The field is static, so every instance shares it, and each call overwrites it
				 // before using it.
				 mylocalFile = f.getAbsolutePath() + "/";

				String filepath = mylocalFile + fileName + localFileType;
				// Both sides are canonical, so "..", "." and symlinks are resolved before the
				// check. For example, a fileName of "../x" resolves outside the folder, fails
				// startsWith, and returns false without calling the callback.
				String basePath = f.getCanonicalPath() + File.separator;
				if (!new File(filepath).getCanonicalPath().startsWith(basePath)) {
					return false;
				}
				this.writeFile(base64Str, filepath);
			}
		} catch (Exception e) {
			// Exceptions from missing arguments, or from decoding and compressing inside
			// writeFile, end here with no callback reply; only file-write errors are reported by
			// writeFile itself.
			return false;
		}
		// Also reached for any unrecognised action, which gets no callback.
		return true;
	}

	public void writeFile(String img, String filepath) throws IOException {
		// 把base64转换成bytes,生成压缩后的bitmap以备写入
		File file = new File(filepath);
		// Decoding and compression run before the old file is deleted, so an exception here leaves
		// any existing file in place.
		Bitmap mybitmap = compressImage(getBitmapFromByte(decode(img)));
		// 如果文件以存在就删除。
		if (file.exists()) {
            file.delete();
        }
		Log.e(LOG_TAG, "filepath=" + file.getPath());
		FileOutputStream fos = null;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			// PNG is lossless, so Android ignores the quality value 50 here.
			mybitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);// 压缩图片
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			this.callbackContext.error(e.getMessage());
			return;
		} catch (IOException e) {
			e.printStackTrace();
			this.callbackContext.error(e.getMessage());
			return;
		}
		Log.e(LOG_TAG, "filesuccess");
		this.callbackContext.success(file.getPath());
	}

	/**
	 * 将base64字符解码
	 * 
	 * @param base64
	 */
	public static byte[] decode(String base64) {
		try {
			// Commons Codec decodes the UTF-8 bytes of the string; the encoding is always present,
			// so the null branch is not reached in practice.
			return Base64.decodeBase64(base64.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * 获取SD卡根目录
	 * 
	 * @return
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) { // 如果SD卡存在
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir.toString();
	}

	/**
	 * Returns null for null input; BitmapFactory also returns null when the bytes are not a
	 * decodable image.
	 */
	public Bitmap getBitmapFromByte(byte[] temp) {

		if (temp != null) {
			return BitmapFactory.decodeByteArray(temp, 0, temp.length);
		} else {
			return null;
		}
	}


	// 压缩文件用
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		int options = 100;
		// The size is rounded down to whole kilobytes, so up to 61439 bytes passes. If it is
		// larger, the image is re-encoded as JPEG at quality 100, 90, … 0 until it fits; after the
		// quality-0 pass, options is -10 and the loop ends whatever the size.
		while (baos.toByteArray().length / 1024 > 60 && options >= 0) { // 循环判断如果压缩后图片是否大于60kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// The smaller JPEG bytes are decoded back into a Bitmap, so writeFile re-encodes the full
		// decoded pixels as PNG and the file size is not held to 60 KB.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

}

/*
 * Activity that, on creation, starts a background thread. The thread reads the file named by the
 * "imgPath" extra and Base64-encodes its bytes. It then POSTs the result as the form field
 * "fileStream" to the URL in the system property scanPhotoByService.url, or to a built-in default
 * when that property is unset.
 */
package com.neusoft.cordovaPlugins;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ScanPhotoByServiceActivity extends Activity {

	public static CallbackContext callbackContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // File and network I/O run on a separate thread because Android does not allow network
        // access on the main thread.
        new Thread(new Runnable() {
			@Override
			public void run() {
				String imgPath = getIntent().getExtras().getString("imgPath");
				
				HttpClient client = new DefaultHttpClient();
				try {
					HttpPost post = new HttpPost(System.getProperty("scanPhotoByService.url",
							"http://203.0.113.10:80/app/login.action"));
					File file = new File(imgPath);
					InputStream inputStream = new FileInputStream(file);
					byte[] imgStream = new byte[inputStream.available()];
					inputStream.read(imgStream);
					inputStream.close();
					BASE64Encoder base64Encoder = new BASE64Encoder();
					String imgStreamEncode = base64Encoder.encode(imgStream);//把上传的文件转为base64编码的数据流

					List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
					parameters.add(new BasicNameValuePair("fileStream", imgStreamEncode));
					// UrlEncodedFormEntity percent-encodes the Base64 text in UTF-8, so characters
					// such as + and / reach the server as literal form data.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							parameters, "UTF-8");
					post.setEntity(entity);
					// 获得服务器返回状态码
					client.execute(post).getStatusLine().getStatusCode();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// Shutting down the connection manager in finally releases its connections
						// whether the request succeeds or throws; any error from the shutdown
						// itself is ignored.
						client.getConnectionManager().shutdown();
					} catch (Exception e) {
					}
				}
			}
		}).start();
    }
}

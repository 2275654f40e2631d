/*
 * Downloads a file while showing a horizontal progress dialog, then hands the saved path to the
 * page by calling the JavaScript function uploadFilePath. For showUpgradeDialog, execute stores
 * the callback, reads the URL from the system property upgradeDialog.url or a built-in default,
 * and calls updateshow. updateshow builds the dialog on the UI thread and starts
 * DownloadFileAsync, which reads 1 KB chunks and publishes the kilobyte total as progress. The
 * dialog's showing state doubles as the cancel signal for the loop. Any exception dismisses the
 * dialog and opens an error alert that reports OK with 0 to the stored callback.
 */
package org.apache.cordova.upgradedialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.neusoft.socialSecurityOfXinyu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class UpgradeDialog extends CordovaPlugin
{

	private static final String TAG = "UpgradeDialog";

	private static final String SHOWUPGRADEDIALOG = "showUpgradeDialog";

	private ProgressDialog mProgressDialog;

	private String upgradeURL;

	private String upgradeFilePath;

	/**
	 * Replaced on each execute call; the error alert replies through the most recent one.
	 */
	private CallbackContext callbackContext = null;

	@Override
	public boolean execute( String action, JSONArray args,
			CallbackContext callbackContext )
	{
		try
		{
			this.callbackContext = callbackContext;
			if ( action.equals( SHOWUPGRADEDIALOG ) )
			{
				upgradeURL = System.getProperty( "upgradeDialog.url", "http://s13.sinaimg.cn/mw690/4d719869gdba172a1493c&690" );
				updateshow();
			}
			// Only an exception thrown above yields false; unknown actions still return true.
			return true;
		}
		catch ( Exception e )
		{
			return false;
		}
	}

	/**
	 * 弹出正在更新的提示框
	 */
	synchronized public void updateshow()
	{
		// Dialog creation and the task start run through runOnUiThread, since execute is not tied
		// to that thread.
		Runnable runnable = new Runnable()
		{

			@SuppressLint( "NewApi" )
			public void run()
			{
				mProgressDialog = new ProgressDialog( cordova.getActivity() );
				mProgressDialog.setMessage( cordova.getActivity().getString(
						R.string.updating ) );
				mProgressDialog.setIndeterminate( false );
				// Placeholder maximum; the task resets it to the content length in KB once the
				// connection reports it.
				mProgressDialog.setMax( 100 );
				// Both numbers are kilobyte counts, e.g. "512 KB/2048 KB".
				mProgressDialog.setProgressNumberFormat( "%1d KB/%2d KB" );
				mProgressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
				// Back cannot close it, so the button below is the way to stop a download.
				mProgressDialog.setCancelable( false );
				mProgressDialog.setButton( DialogInterface.BUTTON_POSITIVE,
						cordova.getActivity().getString(
								R.string.dialog_button_cancel ),
						closeDialogListener );
				mProgressDialog.show();

				DownloadFileAsync download = new DownloadFileAsync();
				download.execute();
			}
		};
		this.cordova.getActivity().runOnUiThread( runnable );
	}

	/**
	 * 更新进度框取消按钮的监听
	 */
	final DialogInterface.OnClickListener closeDialogListener = new DialogInterface.OnClickListener()
	{
		// Only logs; the button press itself closes the dialog, and the download loop sees it is
		// no longer showing and stops.
		@Override
		public void onClick( DialogInterface dialog, int which )
		{
			Log.e( "TAG", "cancel" );
		}
	};

	/**
	 * 下载异常提示框
	 */
	synchronized public void errorDialogShow( final String msg )
	{
		Runnable runnable = new Runnable()
		{

			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(
						cordova.getActivity() );
				builder.setMessage( msg );
				builder.setTitle( null );
				builder.setCancelable( true );
				builder.setPositiveButton( cordova.getActivity().getString(
						R.string.dialog_button_cancel ),
						new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog,
									int which )
							{
								dialog.dismiss();
								// Both the button and a cancel send the same OK result with 0, so
								// the caller cannot tell them apart.
								callbackContext.sendPluginResult( new PluginResult(
										PluginResult.Status.OK, 0 ) );
							}
						} );
				builder.setOnCancelListener( new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel( DialogInterface dialog )
					{
						dialog.dismiss();
						callbackContext.sendPluginResult( new PluginResult(
								PluginResult.Status.OK, 0 ) );
					}
				} );
				builder.create();
				builder.show();
			}
		};
		this.cordova.getActivity().runOnUiThread( runnable );
	}

	/**
	 * 下载文件异步任务类
	 */
	class DownloadFileAsync extends AsyncTask< String, String, String >
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Starts the bar at zero before any bytes arrive.
			mProgressDialog.setProgress( 0 );
		}

		@Override
		protected String doInBackground( String... params )
		{
			try
			{
				if ( upgradeURL == null )
				{
					if ( mProgressDialog.isShowing() )
					{
						mProgressDialog.dismiss();
					}
					errorDialogShow( "文件路径异常，请稍后重试" );
					return null;
				}
				URL url = new URL( upgradeURL );
				HttpURLConnection conection = (HttpURLConnection)url.openConnection();
				upgradeURL = conection.getURL().toString();
				conection.connect();
				InputStream is = conection.getInputStream();
				// getContentLength gives -1 when the size is unknown; 2,097,152 bytes becomes a
				// maximum of 2048 below.
				int len = conection.getContentLength();
				
				Log.e( "TAG", "len=" + len );
				mProgressDialog.setMax( len / 1024 );
				// The substring keeps the last slash, so ".../app.apk" yields "/app.apk", placed
				// in the external storage root.
				File file = new File( Environment.getExternalStorageDirectory(),
						upgradeURL.substring( upgradeURL.lastIndexOf( "/" ) ) );
				Log.e( "TAG", file.getPath() );
				FileOutputStream fos = new FileOutputStream( file );

				byte[] buf = new byte[1024];
				int len1 = 0;
				long total = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ( ( len1 = is.read( buf ) ) > 0 )
				{
					// 进度框被关闭时取消下载并删除未完成的文件
					if ( !mProgressDialog.isShowing() )
					{
						fos.close();
						file.delete();
						is.close();
						conection.disconnect();
						return null;
					}
					total += len1;
					fos.write( buf, 0, len1 );
					// The cast applies before the division, so a total of 5120 bytes publishes
					// "5".
					publishProgress( "" + (int)total / 1024 );
					Log.e( "TAG", "total" + total + "len1" + len1 );
				}
				Log.e( "TAG", "done" );
				is.close();
				conection.disconnect();
				fos.close();
				// Stored in the field so the UI-thread runnable below can read it.
				upgradeFilePath = file.getAbsolutePath();
				cordova.getActivity().runOnUiThread( new Runnable()
				{
					public void run()
					{
						Log.i( TAG, "MESSAGE_DOWNLOAD_OK" );
						Log.i( TAG, upgradeFilePath );
						// The path is wrapped in single quotes as the string argument to the
						// page's function.
						webView.loadUrl( "javascript: uploadFilePath( '"
								+ upgradeFilePath + "' )" );
					}
				} );
			}
			catch ( Exception e )
			{
				Log.e( "TAG", "error" );
				e.printStackTrace();
				if ( mProgressDialog.isShowing() )
				{
					mProgressDialog.dismiss();
				}
				errorDialogShow( "网络连接异常，请稍后重试" );
			}
			// The result is always null; onPostExecute ignores it.
			return null;
		}

		@Override
		protected void onProgressUpdate( String... values )
		{
			// Converts the published kilobyte string back to an int for the bar.
			mProgressDialog.setProgress( Integer.parseInt( values[0] ) );

		}

		@Override
		protected void onPostExecute( String result )
		{
			// Closes the dialog after a completed download; after a cancel or error it is already
			// gone.
			if ( mProgressDialog.isShowing() )
			{
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * 打开下载好的文件
	 */
	public void startUpdateClient( String upgradeFilePath )
	{
		// Opens the file through an ACTION_VIEW intent with a file URI; NEW_TASK lets the target
		// start as its own task.
		File f = new File( upgradeFilePath );
		Uri uri = Uri.fromFile( f );
		Intent intent = new Intent( Intent.ACTION_VIEW, uri );
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		cordova.getActivity().startActivity( intent );
	}
}

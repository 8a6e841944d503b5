/*
 * An Activity reads a local file path and a target URL from its launching Intent, then uploads
 * that file in the background as one multipart/form-data POST. Control runs from onCreate to the
 * Upload task: onPreExecute opens dialog 0 through showDialog, doInBackground publishes percent
 * strings that onProgressUpdate writes into mProgressDialog, and onPostExecute dismisses it and
 * shows a result dialog whose button finishes the Activity. A null task result means success, and
 * any other value is an exception message.
 */
package com.solrovel.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.solrovel.R;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 类名非正规，POST请求上传文件
 * 
 */
public class AsyncUpload extends Activity {

	/**
	 * Id passed to showDialog and dismissDialog; onCreateDialog builds a dialog only for this id
	 * and returns null for any other.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Assigned in onCreateDialog, which showDialog triggers from onPreExecute before any
	 * onProgressUpdate reads it.
	 */
	private ProgressDialog mProgressDialog;

	TextView showtext = null;
	Intent inte = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asyncupload);

		showtext = (TextView) findViewById(R.id.textView1);
		inte = this.getIntent();
		String fileName = inte.getStringExtra("FileNameList");
		String url = inte.getStringExtra("UpLoadUrl");

		// Argument order matters: doInBackground reads params[0] as the file path and params[1] as
		// the URL.
		new Upload().execute(fileName, url);
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("正在上传，请稍等……");
			mProgressDialog.setIndeterminate(false);
			// The maximum of 100 matches the whole-percent values that doInBackground publishes.
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	public static final String LOG_TAG = "test";

	public class Upload extends AsyncTask<String, String, String> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			showtext.setText("上传完毕！");
			AsyncUpload.this.dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AsyncUpload.this);
			builder.setTitle("发送结果");
			// A null result is reported as success; otherwise the failure text carries the
			// exception message.
			builder.setMessage(result == null ? "上传成功！" : "上传失败：" + result);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							AsyncUpload.this.finish();
						}
					});
			builder.create().show();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()// 代表开始
		{
			showtext.setText("上传开始！请稍等！");
			AsyncUpload.this.showDialog(DIALOG_DOWNLOAD_PROGRESS);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			Log.d(LOG_TAG, values[0]);
			// values[0] is the decimal percent string built in doInBackground, parsed back into an
			// int.
			mProgressDialog.setProgress(Integer.parseInt(values[0]));

		}

		@Override
		protected String doInBackground(String... params) {

			String end = "\r\n";
			String twoHyphens = "--";
			// A random UUID is used as the multipart boundary, so the file bytes are unlikely to
			// contain it.
			String boundary = UUID.randomUUID().toString();
			String recieveMessage = null;
			DataOutputStream ds = null;
			FileInputStream fStream = null;
			HttpURLConnection con = null;
			try {
				// The file is opened before any connection, so a missing file returns its message
				// without contacting the server.
				fStream = new FileInputStream(params[0]);

			} catch (Exception e) {
				e.printStackTrace();
				return e.getMessage();
			}

			try {
				URL url = new URL(params[1]);
				con = (HttpURLConnection) url
						.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				ds = new DataOutputStream(con.getOutputStream());
				// The body is the opening boundary, the part headers, a blank line, the raw file
				// bytes, then the closing boundary.
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; "
						+ "name=\"Filedata\";filename=\"" + params[0] + "\""
						+ end);
				ds.writeBytes(end);
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];

				int length = -1;
				long total = 0;
				// The available() value serves as the file size: a 2048-byte file read in
				// 1024-byte chunks publishes 50 and then 100.
				int lenghtOfFile = fStream.available();
				while ((length = fStream.read(buffer)) != -1) {
					total += length;
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					ds.write(buffer, 0, length);
				}
				ds.writeBytes(end);
				// The closing boundary ends with two extra hyphens to mark the end of the
				// multipart body.
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
				ds.flush();
				// 读取服务器响应，但不作为结果返回
				InputStream is = con.getInputStream();
				int ch;
				StringBuffer b = new StringBuffer();
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}

			} catch (Exception e) {
				
				// Any failure while connecting, writing or reading the response becomes the task
				// result.
				recieveMessage = e.getMessage();
			} finally {
				// Cleanup runs on every path and closes the request stream, the file and the
				// connection in that order.
				try {
					if (ds != null) {
						ds.close();
					}
					if (fStream != null) {
						fStream.close();
					}
					if (con != null) {
						con.disconnect();
					}
				} catch (IOException e3) {
					e3.printStackTrace();
				}
			}

			return recieveMessage;
		}

	}
}

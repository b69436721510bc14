/*
 * Checks a server for a newer build of this app, asks the user whether to update, downloads the
 * package to external storage and hands it to the system installer. checkUpdateInfo starts the
 * flow, and its success handler sets apkUrl and saveFileName before showNoticeDialog,
 * showDownloadDialog and downloadApk run. A background thread streams the file and posts progress
 * and result codes to mHandler, which updates the dialog on the handler's thread. Each path that
 * ends without starting a download calls noUpdate, so a registered CheckOverCallBack hears that
 * the check is over.
 */
package com.garnorio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.garnorio.DataApplication;
import com.garnorio.a2b17c9.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateController {
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	/* SDCARD不存在或读写出错 */
	private static final int DOWN_SD = 3;
	/**
	 * Cache of the last server response that reported a newer version; checkUpdateInfo writes it
	 * under savePath and getLocalVersion reads it back.
	 */
	private static final String VERSION_FILE = "version.htm";
	private int progress;
	private Thread downLoadThread;
	/**
	 * Set by the cancel button and by the download loop when the stream ends; the loop checks it
	 * after every read and stops when it is true.
	 */
	private boolean interceptFlag = false;
	private Context mContext;
	private ProgressBar mProgress;
	private TextView processShowValue;
	private String projectName = "lion";
	private String projectId;
	private String updateMsg = "有最新的软件包哦，亲快下载吧~";
	private String apkUrl = "";

	private String savePath = "";
	private String adSavePath = "";
	private String saveFileName = "";

	int versionCode;
	String versionName;

	public UpdateController(Context context) {
		this.mContext = context;
		projectId = context.getString(R.string.projec_id);
		// External storage root plus "lion/"; the version cache and the downloaded package both go
		// here.
		savePath = Environment.getExternalStorageDirectory().toString() + "/"
				+ projectName + "/";
		adSavePath = savePath + "adimgs/";
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			versionCode = pi.versionCode;
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
			versionName = "0.0";
			e.printStackTrace();
		}
	}

	/**
	 * Called through noUpdate whenever the check ends without a download: declined, cancelled, up
	 * to date, storage missing, parse failure or network failure.
	 */
	CheckOverCallBack checkOverCB;

	public void setCheckOverCallBack(CheckOverCallBack back) {
		this.checkOverCB = back;
	}

	OnAdUpdated adupdated;

	public void setOnAdUpdated(OnAdUpdated u) {
		this.adupdated = u;
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				noUpdate();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		builder.setTitle("软件版本更新");
		builder.setCancelable(false);
		final LayoutInflater inflater = LayoutInflater.from(this.mContext);
		View v = inflater.inflate(R.layout.progress, null);
		// mProgress and processShowValue must be set before downloadApk starts the thread, because
		// the thread and mHandler both use them.
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		processShowValue = (TextView) v.findViewById(R.id.processShowValue);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Stops the download loop after its current read; the partly written file stays on
				// disk and DOWN_OVER is not sent.
				interceptFlag = true;
				noUpdate();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		downloadApk();
	}

	private void downloadApk() {
		// Reset so that a cancel from an earlier download does not end this one at once.
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * Receives the codes the download thread sends. For progress 2048 with max 10240 the label
	 * reads "2048/10240"; if the server sent no length (max -1) it reads just "2048".
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				String value = "";
				if (mProgress.getMax() <= 0) {
					value += progress;
				} else {
					value += progress + "/" + mProgress.getMax();
				}
				processShowValue.setText(value);
				break;
			case DOWN_OVER:
				installApk();
				break;
			case DOWN_SD:
				Toast.makeText(mContext, "此时SDcard不存在或者SDcard空间不足，不能进行读写操作", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};

	private void installApk() {
		File apkfile = new File(savePath + saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because mContext may not be an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(apkUrl);
				conn = (HttpURLConnection) url.openConnection();
				// Only the connection attempt is limited to 5 seconds; reads have no timeout set
				// here.
				conn.setConnectTimeout(5000);
				// Asks for an uncompressed body, so the reported content length matches the bytes
				// read and can serve as the progress maximum.
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.connect();
				int length = conn.getContentLength(); // 获取文件的大小
				conn.getResponseCode();

				InputStream ins = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				String apkFile = savePath + saveFileName;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					FileOutputStream fos = new FileOutputStream(apkFile);

					int count = 0;
					byte[] buf = new byte[1024];
					mProgress.setMax(length);
					while (true) {
						int numread = ins.read(buf);
						// read returns -1 at end of stream; max keeps that from lowering the
						// count. For a 2500-byte file the reads give 1024, 1024, 452, -1, so
						// progress goes 1024, 2048, 2500, 2500 and then DOWN_OVER is sent.
						count += Math.max(numread, 0);
						progress = count;
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						if (numread <= 0) {
							mHandler.sendEmptyMessage(DOWN_OVER);
							// Setting the flag here is what ends the otherwise endless loop after
							// the last update.
							interceptFlag = true;
						} else {
							fos.write(buf, 0, numread);
						}
						if (interceptFlag) {
							break;
						}
					}
					fos.close();
					ins.close();
				} else {
					// sd卡不可用
					mHandler.sendEmptyMessage(DOWN_SD);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Any I/O failure, network errors included, is reported to the user with the
				// storage message.
				mHandler.sendEmptyMessage(DOWN_SD);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	public JSONObject getLocalVersion() {
		String content = "";
		File f = new File(savePath + VERSION_FILE);
		// Returns null when no newer version has been cached; it also returns null when reading
		// fails or the text is not valid JSON, because then the empty or bad content fails to
		// parse.
		if (!f.exists()) {
			return null;
		}
		FileReader fr;
		try {
			fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);
			while (true) {
				String tmpStr = br.readLine();
				if (tmpStr == null) {
					br.close();
					fr.close();
					break;
				} else {
					// Lines are joined without their line breaks, which does not affect JSON
					// parsing.
					content += tmpStr;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		JSONObject jo = null;
		try {
			jo = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Asks the data endpoint for the version settings of this projectId. showUpToDate decides
	 * whether an "already latest" dialog appears when no newer version exists.
	 */
	public void checkUpdateInfo(final boolean showUpToDate) {
		RequestParams params = new RequestParams();
		params.put("method", "queryVerConfiguration");
		params.put("projectId", projectId);
		params.put("typeVer", "1");
		HttpUtil.get(DataApplication.getApp().getDataHttp(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String rawData) {
						System.out.println("====" + rawData);
					}

					@Override
					public void onSuccess(JSONObject response) {
						if (response != null && !"".equals(response)) {
							try {
								// The "path" in "data" is used twice: as the user's share URL,
								// with a fixed fallback when empty, and as the download URL.
								JSONObject json = response.getJSONObject("data");
								String path = json.getString("path");
								if (path!=null &&!"".equals(path)) {
									DataApplication.getCurrentUser().setShareUrl(
											path);
								}else {
									DataApplication.getCurrentUser().setShareUrl("http://www.share.example");
								}
								// A non-numeric versionCode throws here and lands in the catch
								// below, which shows a toast and calls noUpdate.
								int srvcode = Integer.parseInt(json.getString("versionCode"));
								if (srvcode > versionCode) {
									File f = new File(savePath);
									if (!f.exists()) {
										f.mkdirs();
									}
									if (Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										File versionFile = new File(savePath
												+ VERSION_FILE);
										FileWriter fw = new FileWriter(
												versionFile);
										fw.write(String.valueOf(response));
										fw.close();
										apkUrl = json.getString("path");
										String name = json.getString("name");
										if (!isInSaveDir(name)) {
											// Throwing sends control to the catch below, so a
											// rejected name shows the failure toast and never
											// reaches the download dialog.
											throw new IOException("invalid file name: " + name);
										}
										saveFileName = name;
										showNoticeDialog();
									} else {
										noUpdate();
									}
								} else {
									if (showUpToDate) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												mContext);
										builder.setMessage("您的版本已经是最新的啦！");
										builder.setTitle("提示");
										builder.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										builder.create().show();
									}
									noUpdate();
								}
							} catch (Exception e) {
								Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
								noUpdate();
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// Network failure shows the common network-error message and ends the
						// check.
						AndroidUtil.Message(mContext, Constant.NET_DATA_ERROR);
						noUpdate();
					}

					@Override
					public void onFinish(String rawData) {

					}
				});

	}

	/**
	 * Canonical paths resolve "." and ".." segments, so "app.apk" passes but "../app.apk" resolves
	 * outside savePath and fails. The separator suffix also rejects an empty name, whose target
	 * equals the base itself.
	 */
	private boolean isInSaveDir(String name) throws IOException {
		String base = new File(savePath).getCanonicalPath();
		String target = new File(savePath + name).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	private void noUpdate() {
		if (checkOverCB != null) {
			checkOverCB.onNoUpdate();
		}
	}

	public interface OnAdUpdated {
		public void onAdUpdated(JSONObject json);
	}

	public interface CheckOverCallBack {
		public void onNoUpdate();
	}

}

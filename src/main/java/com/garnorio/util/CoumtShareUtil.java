/*
 * Starts sharing through system intents for mail, SMS and a generic send chooser, or through
 * ShareSDK for a named platform. Results come back to the calling activity or to the supplied
 * listener.
 */
package com.garnorio.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.io.File;

public class CoumtShareUtil {

	public static void sendMail(Activity act, String emailBody) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("plain/text");
		String emailSubject = "分享软件";
		// 设置邮件默认标题
		email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		// Request code 1001 is what the activity's onActivityResult receives after the mail
		// chooser.
		email.putExtra(Intent.EXTRA_TEXT, emailBody);
		// 调用系统的邮件系统
		act.startActivityForResult(Intent.createChooser(email, "请选择邮件发送软件"), 1001);
	}

	public static void sendSMS(Activity act, String sms) {
		// Failures, such as no activity handling the intent, are caught and only printed.
		try{
			Uri smsToUri = Uri.parse("smsto:");
			Intent sendIntent =new Intent(Intent.ACTION_VIEW, smsToUri);
			sendIntent.putExtra("sms_body", sms);
			sendIntent.setType("vnd.android-dir/mms-sms");
			act.startActivityForResult(sendIntent,0);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void sendSinaWeibo(Activity act, String sms,PlatformActionListener paListener,String platFormName) {
		// The text-only params come from the SinaWeibo class, while the platform that shares them
		// is chosen by platFormName.
		Platform.ShareParams sp = new SinaWeibo.ShareParams();
		sp.text = sms;
		Platform weibo = ShareSDK.getPlatform(act,platFormName);
		weibo.setPlatformActionListener(paListener);// 设置分享事件回调
		// 执行分享
		weibo.share(sp);
	}
	
	public static void informShareto(Activity act,String sms, String imagePath){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// A non-null imagePath switches the type to PNG and attaches the file /sdcard/sd.png as
		// the stream.
		if (imagePath != null) {
			intent.setType("image/png");
			File f = new File("/sdcard/sd.png");
			Uri u = Uri.fromFile(f);
			intent.putExtra(Intent.EXTRA_STREAM, u);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, sms);
		act.startActivity(Intent.createChooser(intent, act.getTitle()));
	}

}

/*
 * Builds a titled list dialog over the given activity whose items come from
 * R.array.add_share_name. The index of the tapped item picks the share path, and each path gets
 * the text to share unchanged.
 */
package com.garnorio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.garnorio.a2b17c9.R;
import com.garnorio.a2b17c9.activity.ShareByAssignPlatFormActivity;

/**
 * The share chooser: 新浪微博, 短信, 邮件 and 其他 (R.array.add_share_name).
 */
public class ThreeShareUtil {

	public static void shareContent(final Activity act, final String text, String latlng, final String imagePath) {
		new AlertDialog.Builder(act)
				.setTitle(Constant.NOTIFICATIONTITLE)
				.setItems(R.array.add_share_name, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's index in R.array.add_share_name, so the case
						// numbers must follow the array's order; an index with no case does
						// nothing.
						switch (which) {
						case 0:
							// Index 0 hands the text and the title to
							// ShareByAssignPlatFormActivity as extras, with the platform name
							// taken from SinaWeibo.NAME.
							act.startActivity(new Intent(act, ShareByAssignPlatFormActivity.class)
									.putExtra("name", SinaWeibo.NAME)
									.putExtra("content", text)
									.putExtra("titile", Constant.NOTIFICATIONTITLE));
							break;
						case 1:
							CoumtShareUtil.sendSMS(act, text);
							break;
						case 2:
							CoumtShareUtil.sendMail(act, text);
							break;
						case 3:
							// Only the last item passes imagePath along with the text.
							CoumtShareUtil.informShareto(act, text, imagePath);
							break;
						}
					}
				})
				.show();
	}
}

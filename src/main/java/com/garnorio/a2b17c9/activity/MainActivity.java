/*
 * Hosts the app's main tabs. Tab names, icons and activity class names come from parallel resource
 * arrays, one TabHost tab is added per name, and a RadioGroup acts as the tab bar by mapping the
 * checked button's child index to a tab index. Before building the tabs it restores a saved user
 * when auto-login is set, then starts an update check. Back asks for confirmation before
 * finishing.
 */
package com.garnorio.a2b17c9.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.garnorio.DataApplication;
import com.garnorio.User;
import com.garnorio.a2b17c9.R;
import com.garnorio.util.AndroidCallBack;
import com.garnorio.util.AndroidUtil;
import com.garnorio.util.UpdateController;
import com.garnorio.util.UserSharedPreferences;

import java.util.List;

public class MainActivity extends TabActivity {
	private TypedArray icons;

	private String[] tabNames;
	private String[] tabActivitys;

	private List<Intent> intentList;// 存放activity的容器intentList

	private RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initData();
	}

	private void initData() {
		icons = getResources().obtainTypedArray(R.array.main_tab_icon);
		tabNames = getResources().getStringArray(R.array.main_tab_name);
		tabActivitys = getResources().getStringArray(R.array.main_tab_activity);
		// One intent per class name; it must hold at least as many entries as tabNames, since
		// initTab indexes it by tab position.
		intentList = AndroidUtil.getIntentList(this, tabActivitys);

		readConfig();
		initTab();
		// 检查更新
		new UpdateController(this).checkUpdateInfo(false);
	}

	private void readConfig() {
		SharedPreferences sp = UserSharedPreferences.initConfig(MainActivity.this);
		// When autoLand is set, a user is rebuilt from the saved name, other name, id and type,
		// with the remaining fields empty.
		boolean flag = sp.getBoolean("autoLand", false);
		if (flag) {
			User user = new User(sp.getString("userName", ""),sp.getString("othername", ""),sp.getString("userId", ""),"",sp.getString("type",""),"","","","","");
			DataApplication.setUser(user);
		}
	}

	private void initTab() {
		final TabHost tabHost = getTabHost();

		for (int i = 0; i < tabNames.length; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabNames[i]);
			tabSpec.setIndicator(tabNames[i]);
			if (i == 1) {
				// Only the second tab's intent gets FLAG_ACTIVITY_CLEAR_TOP.
				tabSpec.setContent(intentList.get(i).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else {
				tabSpec.setContent(intentList.get(i));
			}
			tabHost.addTab(tabSpec);
		}

		mRadioGroup = (RadioGroup) findViewById(R.id.tab_rg);
		initRadioBtnText();
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Buttons must appear in the group in the same order as the tabs were added,
				// because the child index is used directly as the tab index.
				tabHost.setCurrentTab(group.indexOfChild(findViewById(checkedId)));
			}
		});
	}

	private void initRadioBtnText() {
		// Every radio button needs a matching entry in tabNames and in the icon array, or the
		// indexing throws.
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			RadioButton view = (RadioButton) mRadioGroup.getChildAt(i);
			view.setText(tabNames[i]);
			view.setCompoundDrawablesWithIntrinsicBounds(null,icons.getDrawable(i), null, null);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction()==KeyEvent.ACTION_DOWN){
            if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            	AndroidUtil.confirmDialog(this, "是否要退出",new AndroidCallBack.BooleanCallback() {
    				@Override
    				public void setBoolean(boolean bool) {
    					if(bool){
    	            		finish();
    	            	}
    				}
    			});
                // The back key-down is not passed to the superclass, so the default back action
                // does not run; the activity finishes only when the dialog answers yes.
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }
	@Override
	protected void onDestroy() {
		// The TypedArray taken in initData is pooled and must be recycled once.
		icons.recycle();
		super.onDestroy();
	}

}

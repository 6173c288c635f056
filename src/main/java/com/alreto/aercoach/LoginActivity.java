/*
 * Login screen that talks to the rest of the app through broadcasts of the inherited intent, each
 * tagged by a numeric "type". onCreate opens Tools.db, restores saved credentials, sizes the logo,
 * and broadcasts type 20000 at once and type 30003 after a one-second delay. The login button
 * broadcasts 30001 with the trimmed credentials. showDevlist then either calls loginAction for the
 * reply "1" or lets the user pick a device, which is broadcast as 30002. loginAction packs the
 * credentials and profile into a frame for sendmsg, and perMsg reads the reply: on success it
 * saves the credentials, sets Tools.username and opens MainActivity.
 */
package com.alreto.aercoach;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alreto.aercoach.ui.ActionSheetDialog;
import com.alreto.aercoach.ui.ActionSheetDialog.OnSheetItemClickListener;
import com.alreto.aercoach.ui.ActionSheetDialog.SheetItemColor;
import com.alreto.model.UserInfo;
import com.alreto.tools.Tools;
import com.alreto.tools.TransUtils;

import java.util.List;

public class LoginActivity extends BaseActivity {

	private EditText field_account, field_password;
	private Button btn_login;

	/**
	 * Settings action and secure-settings key for notification listener access, used by
	 * openNotificationAccess and isEnabled.
	 */
	private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		
		
		 // Waits one second off the UI thread, then posts the type 30003 broadcast to the main
		 // thread. An interrupt is only logged, and the broadcast is still sent.
		 new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					runOnUiThread(new Runnable() { // intent 只在主线程改
						@Override
						public void run() {
							intent.putExtra("type", 30003);
							sendBroadcast(intent);
						}
					});
				}

			}).start();

		// Tools.db is a static handle opened here, so other screens can use it after login.
		Tools.db = Tools.getDb(this);

		context = this;

		field_account = (EditText) findViewById(R.id.field_account);
		field_password = (EditText) findViewById(R.id.field_password);
		btn_login = (Button) findViewById(R.id.btn_login);

		// Restores the last saved credentials from "smartam_user"; empty strings when none are
		// saved.
		SharedPreferences sp = getSharedPreferences("smartam_user", Context.MODE_PRIVATE);
		field_account.setText(sp.getString("username", ""));
		field_password.setText(sp.getString("password", ""));

		ImageView iconimage = (ImageView) findViewById(R.id.iconimage);
		// Logo width is the window width / 2.5, and the height keeps a 216:242 ratio. For a 1080
		// px window the width is 432 and the height is 432 / 242 * 216 = 385.59, which truncates
		// to 385.
		int height = (int) ((Tools.getwindowwidth(this) / 2.5) / 242 * 216);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) iconimage.getLayoutParams(); // 取控件iconimage当前的布局参数
		linearParams.height = height;
		linearParams.width = (int) (Tools.getwindowwidth(this) / 2.5);
		iconimage.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件iconimage

		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = field_account.getText().toString().trim();
				String password = field_password.getText().toString().trim();

				intent.putExtra("type", 30001);
				intent.putExtra("username", account);
				intent.putExtra("password", password);
				intent.putExtra("loginType", 1);
				sendBroadcast(intent);
			}
		});

		Button btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RegisterActivity.class);
				startActivity(intent);
			}
		});

		// Sent as the last step of onCreate, so it goes out before the delayed 30003.
		intent.putExtra("type", 20000);
		sendBroadcast(intent);

	}

	@Override
	public void showDevlist(String devices) {
		System.out.println(devices);

		if (devices.equals("1")) {

			loginAction();
			return;
		}

		final String[] devNames = devices.split(",");

		if (devices.length() != 0) {
			ActionSheetDialog dialog = new ActionSheetDialog(this);
			dialog.builder();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			for (String devName : devNames) {
				dialog.addSheetItem(devName, SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {

						// which is used as 1-based here, so which - 1 indexes devNames.
						final String devname = devNames[which - 1];

						intent.putExtra("type", 30002);
						intent.putExtra("devname", devname);
						sendBroadcast(intent);
					}
				});
			}

			dialog.show();

		} else {
			Tools.showAlert3(this, "正在搜寻手表...");
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press asks for confirmation, and the screen finishes on confirm;
		// repeats of a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Tools.showAlert2(this, getString(R.string.is_exit), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 保存用户
	 */
	public void saveUserMsg() {
		// Stores the fields untrimmed; commit() writes synchronously before the screen changes.
		SharedPreferences sp = getSharedPreferences("smartam_user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", field_account.getText().toString());
		editor.putString("password", field_password.getText().toString());
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Acts only on replies whose first two bytes are 0xe1 and 0x03. The third byte picks the
	 * outcome marked by the comments, and other values are ignored.
	 */
	@Override
	public void perMsg(byte[] data) {

		if ((data[0] & 0xff) == 0xe1 && (data[1] & 0xff) == 0x03) {
			if ((data[2] & 0xff) == 0x05) // 登陆成功
			{
				dissDialog();

				// Credentials are saved before MainActivity starts with CLEAR_TOP and this screen
				// finishes.
				saveUserMsg(); // 保存用户名密码
				Tools.username = field_account.getText().toString().trim();
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if ((data[2] & 0xff) == 0x06) // 用户名输入错误
			{
				Tools.showAlert(context, getString(R.string.username_error), null);
			} else if ((data[2] & 0xff) == 0x07) // 密码输入错误
			{
				Tools.showAlert(context, getString(R.string.password_error), null);
			}
		}
	}

	/**
	 * Frame layout is account bytes, password bytes, then seven bytes: height, weight, age, sex,
	 * and the units 2, 1, 1. Both strings use the platform default charset before get32Bytes.
	 */
	public void loginAction() {

		String account = field_account.getText().toString().trim();
		String password = field_password.getText().toString().trim();

		UserInfo userInfo = new UserInfo();
		userInfo.readmsg(this);

		// Narrowing to byte keeps the low 8 bits; a height of 180 becomes -76, which is still the
		// bit pattern 0xB4.
		byte height = (byte) (userInfo.height);
		byte weight = (byte) (userInfo.weight);
		byte age = (byte) (userInfo.age);
		byte sex = (byte) (userInfo.sex);
		byte[] units = { 2, 1, 1 };

		byte[] accounts = TransUtils.get32Bytes(account.getBytes());
		byte[] passwords = TransUtils.get32Bytes(password.getBytes());

		byte[] datas = new byte[accounts.length + passwords.length + 7];

		System.arraycopy(accounts, 0, datas, 0, accounts.length); // 账号
		System.arraycopy(passwords, 0, datas, accounts.length, passwords.length); // 密码

		datas[accounts.length + passwords.length] = height; // 身高
		datas[accounts.length + passwords.length + 1] = weight; // 体重
		datas[accounts.length + passwords.length + 2] = age; // 年龄
		datas[accounts.length + passwords.length + 3] = sex; // 性别
		datas[accounts.length + passwords.length + 4] = units[0];
		datas[accounts.length + passwords.length + 5] = units[1];
		datas[accounts.length + passwords.length + 6] = units[2];

		// Tools.makeSendMsg splits the frame into messages under the codes 0x0f and 0x01, and
		// Tools.finishmsg() is added as the last one before sendmsg sends them under "login".
		List<byte[]> msglist = Tools.makeSendMsg(datas, 0x0f, 0x01);
		msglist.add(Tools.finishmsg());
		sendmsg(msglist, "login");

	}

	/**
	 * Splits the colon-separated list of enabled listener components and returns true if any of
	 * them belongs to this package. Entries that fail to parse are skipped, and an empty or
	 * missing setting gives false.
	 */
	private boolean isEnabled() {
		String pkgName = getPackageName();
		final String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName.unflattenFromString(names[i]);
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void showConfirmDialog() {
		// On confirm it opens the system notification access settings, then closes the dialog.
		Tools.showAlert2(this, getString(R.string.whether_to_open_push_notification), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openNotificationAccess();
				dialog.dismiss();
			}
		});
	}

	private void openNotificationAccess() {
		startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
	}

}

/*
 * Registers an account on the watch through BaseActivity's broadcast link. The button starts a
 * device search. BaseActivity calls showDevlist with the watch names found, and picking one asks
 * the service to link. A later "1" from the service calls registerAction, which builds the frames
 * and sends them under "register". perMsg reads the watch's answer; on success it saves the
 * credentials and returns to login.
 */
package com.alreto.aercoach;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alreto.action.MyOnClickListener;
import com.alreto.aercoach.ui.ActionSheetDialog;
import com.alreto.aercoach.ui.ActionSheetDialog.OnSheetItemClickListener;
import com.alreto.aercoach.ui.ActionSheetDialog.SheetItemColor;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.tools.Tools;
import com.alreto.tools.TransUtils;

import java.util.List;

/**
 * Registers an account on the watch. The link is made as at login (30001, pick, 30002); then the
 * account and password (32 bytes each) go out as makeSendMsg(data, 0x0f, 0x02) and finishmsg().
 * The watch answers E1 03 08 (registered), E1 03 09 (it already holds an account) or another
 * E1 03 code (refused).
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * Both fields are read again in registerAction and perMsg, so what is saved on success is
	 * whatever they hold then.
	 */
	private EditText field_account, field_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		field_account = (EditText) findViewById(R.id.field_account);
		field_password = (EditText) findViewById(R.id.field_password);

		NavigationBar bar = (NavigationBar) findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.register));
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick(View btn) {
				finish();
			}
		});

		Button btn_register_finish = (Button) findViewById(R.id.btn_register_finish);
		btn_register_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// BaseActivity's shared intent is reused, so extras from earlier broadcasts stay
				// on it; the type set here is also what MsgReceiver compares against before it
				// passes on a 30001 list.
				intent.putExtra("type", 30001);
				intent.putExtra("username", field_account.getText().toString().trim());
				intent.putExtra("password", field_password.getText().toString().trim());
				intent.putExtra("loginType", 2);
				sendBroadcast(intent);
			}
		});
	}

	@Override
	public void showDevlist(String devices) {
		// The service's "1" is not a watch name, so it must be caught before the split.
		if (devices.equals("1")) {
			registerAction();
			return;
		}

		// Splitting "" still yields one empty element, which is why emptiness is tested on devices
		// and not on devNames.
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
						// With the type now 30002, MsgReceiver ignores further 30001 lists and
						// passes on the 30002 answer.
						intent.putExtra("type", 30002);
						// The code reads the array at which - 1, so the sheet numbers its items
						// from 1.
						intent.putExtra("devname", devNames[which - 1]);
						sendBroadcast(intent);
					}
				});
			}
			dialog.show();
		} else {
			Tools.showAlert3(this, getString(R.string.looking_for_watch));
		}
	}

	public void registerAction() {
		// The field offsets follow the array lengths; with 32 bytes each, datas is 64 bytes, the
		// account at 0–31 and the password at 32–63.
		byte[] accounts = TransUtils.get32Bytes(field_account.getText().toString().trim().getBytes());
		byte[] passwords = TransUtils.get32Bytes(field_password.getText().toString().trim().getBytes());

		byte[] datas = new byte[accounts.length + passwords.length];
		System.arraycopy(accounts, 0, datas, 0, accounts.length); // 账号
		System.arraycopy(passwords, 0, datas, accounts.length, passwords.length); // 密码

		// finishmsg's frame goes last; BaseActivity sends the frames one by one, so perMsg gets
		// only the answer to that last frame.
		List<byte[]> msglist = Tools.makeSendMsg(datas, 0x0f, 0x02);
		msglist.add(Tools.finishmsg());
		sendmsg(msglist, "register");
	}

	@Override
	public void perMsg(byte[] data) {
		// Answers other than E1 03 are ignored; BaseActivity has already closed the loading
		// dialog.
		if ((data[0] & 0xff) == 0xe1 && (data[1] & 0xff) == 0x03) {
			if ((data[2] & 0xff) == 0x08) { // 注册成功，带账号回到登录
				// The trimmed values just sent are stored, so the login screen can take them from
				// "smartam_user".
				SharedPreferences sp = getSharedPreferences("smartam_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("username", field_account.getText().toString().trim());
				editor.putString("password", field_password.getText().toString().trim());
				editor.commit();
				Tools.showAlert3(context, getString(R.string.success));
				Intent intent = new Intent(context, LoginActivity.class);
				// CLEAR_TOP returns to a LoginActivity already in the task and drops the screens
				// above it; this screen also finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if ((data[2] & 0xff) == 0x09) { // 手表已注册
				Tools.showAlert(context, getString(R.string.the_watch_has_been_registered), null);
			} else {
				Tools.showAlert(context, getString(R.string.registration_failure), null);
			}
		}
	}
}

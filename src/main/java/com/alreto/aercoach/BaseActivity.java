package com.alreto.aercoach;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alreto.aercoach.service.MyBleService;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that talk to the watch through MyBleService. Frames go out on
 * "com.example.communication.RECEIVER22" (type 1, "sendkey", "smsg"), one at a time: the next
 * goes when the watch has answered the one before, and the answer to the last goes to perMsg.
 * MyBleService itself sends a frame again on no answer or on FE 03, and never passes FE 03 on.
 */
public class BaseActivity extends FragmentActivity {
	public Intent intent;
	public Context context;
	public String sendkey;

	Dialog progressDialog = null;
	List<byte[]> sendlist = new ArrayList<byte[]>();
	boolean isFront = false;
	MsgReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		intent = new Intent("com.example.communication.RECEIVER22");
		intent.setPackage(getPackageName());

		startService(new Intent(this, MyBleService.class));

		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFront = true;
		intent.putExtra("type", 3);
		intent.putExtra("isActivity", true);
		sendBroadcast(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFront = false;
		intent.putExtra("type", 3);
		intent.putExtra("isActivity", false);
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		dissDialog();
		super.onDestroy();
	}

	/**
	 * Sends msglist frame by frame under key; the loading dialog shows until the last is answered.
	 */
	public void sendmsg(List<byte[]> msglist, String key) {
		sendkey = key;
		sendlist.clear();
		sendlist.addAll(msglist);
		showdialog();
		sendnext();
	}

	void sendnext() {
		byte[] smsg = sendlist.remove(0);
		intent.putExtra("type", 1);
		intent.putExtra("sendkey", sendkey);
		intent.putExtra("smsg", smsg);
		sendBroadcast(intent);
	}

	public void showdialog() {
		if (progressDialog == null) {
			progressDialog = new Dialog(this, R.style.loading_dialog);
			progressDialog.setContentView(R.layout.loading_dialog);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The watch's answer to the last frame sent, and each frame that follows it under sendkey.
	 */
	public void perMsg(byte[] data) {
	}

	/**
	 * The watch names found (comma separated, "" for none), or "1" when a watch is linked and the
	 * login or register frames may go out.
	 */
	public void showDevlist(String devices) {
	}

	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			// What this screen last asked the service for.
			int mytype = BaseActivity.this.intent.getIntExtra("type", 0);
			if (type == 1) {
				// Only the screen that sent under this key takes the answer.
				if (sendkey == null || !sendkey.equals(intent.getStringExtra("sendkey"))) {
					return;
				}
				byte[] smsg = intent.getByteArrayExtra("smsg");
				if (sendlist.size() > 0) {
					sendnext();
				} else {
					dissDialog();
					perMsg(smsg);
				}
			} else if (type == 30001) { // 手表列表
				if (mytype == 30001) {
					showDevlist(intent.getStringExtra("smsg"));
				}
			} else if (type == 30002) { // 已连接，可以登录
				if (mytype == 30002) {
					showDevlist("1");
				}
			} else if (type == 30000) { // 未连接
				sendlist.clear();
				dissDialog();
				if (isFront) {
					Tools.showAlert3(BaseActivity.this, getString(R.string.bluetooth_has_been_disconnected));
				}
			} else if (type == 10000) {
				Tools.dev_id = intent.getStringExtra("dev_id");
			} else if (type == 40001) { // 正在连接
				if (isFront) {
					Tools.showAlert3(BaseActivity.this, getString(R.string.bluetooth_connection));
				}
			} else if (type == 40002) { // 连接成功
				if (isFront) {
					Tools.showAlert3(BaseActivity.this, getString(R.string.bluetooth_is_connected));
				}
			} else if (type == 40003) { // 连接断开
				sendlist.clear();
				dissDialog();
				if (isFront) {
					Tools.showAlert3(BaseActivity.this, getString(R.string.bluetooth_has_been_disconnected));
				}
			}
		}
	}
}

/*
 * Edits a list of up to five workout stages, each with a title, a duration in minutes and a low
 * and high heart rate, and sends the list to the connected device. readwork loads the list from
 * shared preferences into mlist, or seeds three default stages. refview fills one fixed row of
 * views per stage, found by tag, and makeAction wires click and long-click handlers on those rows.
 * Each edit writes back into mlist and calls refview. Saving stores mlist with savework and sends
 * it through savemsg, and perMsg reports the device reply.
 */
package com.alreto.aercoach.set;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gghl.view.wheelcity.WheelView;
import com.gghl.view.wheelcity.adapters.AbstractWheelTextAdapter;
import com.alreto.action.MyOnClickListener;
import com.alreto.aercoach.BaseActivity;
import com.alreto.aercoach.R;
import com.alreto.aercoach.ui.CustomDialog;
import com.alreto.aercoach.ui.MyAlertDialog;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkModeActivity extends BaseActivity {
	LinearLayout conview;
	/**
	 * Stage list shared by all handlers; every edit, add or delete changes it and then refview
	 * redraws the rows from it.
	 */
	JSONArray mlist;
	int selectTag = 0;// 选择的某一项

	int selectType = 0;// 选择的某一项的某一内容
	/**
	 * Values picked in the wheel dialogs; the wheel listeners write them and each dialog's save
	 * button copies them into the chosen stage.
	 */
	int time, xl1, xl2;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			intent.putExtra("type", 30003);
			sendBroadcast(intent);
			dissDialog();
			Intent it = new Intent();
			// The caller receives result code 501 for the open action, and the activity closes
			// right after.
			setResult(501, it);
			finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_mode);
		conview = (LinearLayout) findViewById(R.id.conview);
		NavigationBar bar = (NavigationBar) findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.mode_select));
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick(View btn) {
				finish();
			}
		});
		bar.setRightText(getString(R.string.save));
		bar.showRightbtn(0);
		bar.setRight1OnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View btn) {
				savemsg();
			}
		});
		TextView openbtn = (TextView) findViewById(R.id.openbtn);

		openbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The command is sent first; a worker thread then waits 500 ms and messages the
				// handler, which broadcasts, closes the dialog and finishes the activity.
				openair();

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(0);
					}
				}).start();

			}
		});
		TextView addtxt = (TextView) findViewById(R.id.addtxt);
		addtxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The layout has only five row slots, so a new stage with default values is added
				// only while the list does not hold five.
				if (mlist.length() != 5) {
					JSONObject dlist2 = new JSONObject();
					try {
						dlist2.put("title",getString(R.string.exercise_stage));
						dlist2.put("time", "20");
						dlist2.put("xl1", "50");
						dlist2.put("xl2", "120");
						mlist.put(dlist2);
						refview();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
		readwork();
		refview();
		makeAction();
	}

	class Myclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag encodes the row and the field: for example tag "301" gives 101, so selectTag
			// is 1 (second stage) and selectType is 1 (title).
			int tag = Integer.parseInt(v.getTag().toString()) - 200;
			selectTag = tag / 100;
			selectType = tag % 100;
			try {
				// jsonObject is final so that the dialog buttons below can change this same stage
				// object inside mlist.
				final JSONObject jsonObject = mlist.getJSONObject(selectTag);
				if (selectType == 1) {
					LayoutInflater inflater = (LayoutInflater) WorkModeActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final CustomDialog dialog = new CustomDialog(
							WorkModeActivity.this, R.style.mystyle);
					View layout = inflater.inflate(R.layout.customdialog2, null);
					dialog.addContentView(layout, new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					// 设置窗口的内容页面,customdialog2.xml文件中定义view内容
					final EditText message = (EditText) layout
							.findViewById(R.id.message);
					message.setText(jsonObject.getString("title"));
					Button cancel_btn = (Button) layout
							.findViewById(R.id.cancel_btn);
					cancel_btn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					Button confirm_btn = (Button) layout
							.findViewById(R.id.confirm_btn);
					confirm_btn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							try {
								jsonObject.put("title", message.getText()
										.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
							refview();
						}
					});
					dialog.show();
				} else if (selectType == 2) {
					time = 0; // 与转轮的起点 0 一致
					View view = dialogm2();
					MyAlertDialog dialog = new MyAlertDialog(
							WorkModeActivity.this).builder()
							.setTitle(getString(R.string.ntime)).setView(view)
							.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							});
					dialog.setPositiveButton(getString(R.string.save), new OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										jsonObject.put("time", time);
										refview();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					dialog.show();

				} else if (selectType == 3) {
					// Both start at 40 to match the wheels' first entry, because the listeners
					// update them only when a wheel moves.
					xl1 = 40;
					xl2 = 40;
					View view = dialogm();
					MyAlertDialog dialog = new MyAlertDialog(
							WorkModeActivity.this).builder()
							.setTitle(getString(R.string.heart)).setView(view)
							.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

								@Override
								public void onClick(View v) {
								}
							});
					dialog.setPositiveButton(getString(R.string.save), new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// Stored as ints here, while the defaults are strings;
										// refview and savemsg read both forms through getString.
										jsonObject.put("xl1", xl1);
										jsonObject.put("xl2", xl2);
										refview();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					dialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	class MyLongClick implements OnLongClickListener {

		@Override
		public boolean onLongClick(final View v) {
			Tools.showAlert2(WorkModeActivity.this,
					getString(R.string.delete) + "？",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							System.out.println(v.getTag());
							// Only the row part of the tag is used, so a long click on any of the
							// three fields deletes the whole stage; the other stages are copied in
							// order into a new array.
							int tag = (Integer.parseInt(v.getTag().toString()) - 200) / 100;
							JSONArray array = new JSONArray();
							for (int i = 0; i < mlist.length(); i++) {
								if (i != tag) {
									try {
										array.put(mlist.get(i));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							mlist = array;
							refview();
							dialog.dismiss();
						}
					});
			return true;
		}

	}

	public void makeAction() {
		// 每一段的标签为 200+i*100, 标题/时间/心率依次 +1/+2/+3
		for (int i = 0; i < 5; i++) {
			// findViewWithTag matches on the string form, so the number is turned into a String
			// before each lookup.
			int tag = i * 100 + 200;
			LinearLayout layout = (LinearLayout) conview.findViewWithTag(tag
					+ "");
			TextView title = (TextView) conview.findViewWithTag((tag + 1) + "");
			TextView time = (TextView) conview.findViewWithTag((tag + 2) + "");
			TextView lxtxt = (TextView) conview.findViewWithTag((tag + 3) + "");
			// Each view gets its own listener instance; the listeners share state only through the
			// activity's fields.
			title.setOnClickListener(new Myclick());
			time.setOnClickListener(new Myclick());
			lxtxt.setOnClickListener(new Myclick());

			title.setOnLongClickListener(new MyLongClick());
			time.setOnLongClickListener(new MyLongClick());
			lxtxt.setOnLongClickListener(new MyLongClick());
		}
	}

	public void refview() {
		for (int i = 0; i < 5; i++) {
			int tag = i * 100 + 200;
			LinearLayout lview = (LinearLayout) conview.findViewWithTag(tag
					+ "");
			try {
				// Rows past the end of mlist are hidden, so deleting a stage makes the last
				// visible slot disappear.
				if (i < mlist.length()) {
					lview.setVisibility(View.VISIBLE);
					JSONObject jsonObject = mlist.getJSONObject(i);
					TextView title = (TextView) conview
							.findViewWithTag((tag + 1) + "");
					title.setText(jsonObject.getString("title"));
					TextView time = (TextView) conview.findViewWithTag((tag + 2)
							+ "");
					time.setText(jsonObject.getString("time")+ getString(R.string.minz));
					TextView lxtxt = (TextView) conview.findViewWithTag((tag + 3)
							+ "");
					lxtxt.setText(getString(R.string.heart)+jsonObject.getString("xl1") + "~" + jsonObject.getString("xl2"));
				}else{
					lview.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void readwork() {
		SharedPreferences spreferences = getSharedPreferences("smartam",
				MODE_PRIVATE);
		String str = spreferences.getString("workmode", null);
		// A stored list is parsed as is; with nothing stored, three default stages are built and
		// saved at once so that later reads find them.
		if (str != null) {
			try {
				mlist = new JSONArray(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mlist = new JSONArray();
			try {
				JSONObject dlist1 = new JSONObject();
				dlist1.put("title",getString(R.string.warm_up_stage));
				dlist1.put("time", "10");
				dlist1.put("xl1", "40");
				dlist1.put("xl2", "100");
				mlist.put(dlist1);

				JSONObject dlist2 = new JSONObject();
				dlist2.put("title", getString(R.string.exercise_stage));
				dlist2.put("time", "20");
				dlist2.put("xl1", "50");
				dlist2.put("xl2", "120");
				mlist.put(dlist2);

				JSONObject dlist3 = new JSONObject();
				dlist3.put("title", getString(R.string.completion_stage));
				dlist3.put("time", "15");
				dlist3.put("xl1", "55");
				dlist3.put("xl2", "90");
				mlist.put(dlist3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			savework();
		}
	}

	public void savework() {
		SharedPreferences sp = getSharedPreferences("smartam", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The whole array is stored as one JSON string under "workmode", the key that readwork
		// reads.
		editor.putString("workmode", mlist.toString());
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.work_mode, menu);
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

	private View dialogm() {
		List<Integer> list = new ArrayList<Integer>();
		// There are 161 entries, covering 40 to 200; the listeners add 40 back to the wheel index,
		// so index 0 gives 40 and index 160 gives 200.
		for (int i = 0; i < 161; i++) {
			list.add(i + 40);
		}
		final View contentView = LayoutInflater.from(this).inflate(
				R.layout.wheelcity_cities_layout, null);
		final WheelView lowWheel = (WheelView) contentView
				.findViewById(R.id.wheelcity_country);
		lowWheel.setVisibleItems(1);
		lowWheel.setViewAdapter(new NumberAdapter(this, list));

		final WheelView highWheel = (WheelView) contentView
				.findViewById(R.id.wheelcity_city);
		highWheel.setVisibleItems(0);
		highWheel.setViewAdapter(new NumberAdapter(this, list));
		lowWheel.addChangingListener(new com.gghl.view.wheelcity.OnWheelChangedListener() {

			@Override
			public void onChanged(com.gghl.view.wheelcity.WheelView wheel,
					int oldValue, int newValue) {
				xl1 = (lowWheel.getCurrentItem() + 40);
			}
		});
		highWheel.addChangingListener(new com.gghl.view.wheelcity.OnWheelChangedListener() {

			@Override
			public void onChanged(com.gghl.view.wheelcity.WheelView wheel,
					int oldValue, int newValue) {
				xl2 = (highWheel.getCurrentItem() + 40);
			}
		});
		lowWheel.setCurrentItem(0);
		highWheel.setCurrentItem(0);
		return contentView;
	}

	private View dialogm2() {
		List<Integer> list = new ArrayList<Integer>();
		// There are 61 entries, for 0 to 60 minutes; the wheel index is the value itself.
		for (int i = 0; i < 61; i++) {
			list.add(i);
		}
		final View contentView = LayoutInflater.from(this).inflate(
				R.layout.wheelcity_cities_layout2, null);
		final WheelView timeWheel = (WheelView) contentView
				.findViewById(R.id.wheelcity_country);
		timeWheel.setVisibleItems(0);
		timeWheel.setViewAdapter(new NumberAdapter(this, list));

		timeWheel.addChangingListener(new com.gghl.view.wheelcity.OnWheelChangedListener() {
			@Override
			public void onChanged(com.gghl.view.wheelcity.WheelView wheel,
					int oldValue, int newValue) {
				time = timeWheel.getCurrentItem();
			}
		});
		timeWheel.setCurrentItem(0);
		return contentView;
	}

	private class NumberAdapter extends AbstractWheelTextAdapter {
		List<Integer> list = new ArrayList<Integer>();

		protected NumberAdapter(Context context, List<Integer> list) {
			super(context, R.layout.wheelcity_country_layout, 0);
			this.list = list;
			setItemTextResource(R.id.wheelcity_country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "" + String.valueOf(list.get(index));
		}
	}

	@Override
	public  void perMsg(byte[] data) {
		// Replies are told apart by the key given to sendmsg; after the "workmode" send, a second
		// byte of 2 shows the save success alert.
		if (sendkey.equals("workmode")) {
			int id = data[1]&0xff;
			
			if (id==2) {
				Tools.showAlert3(this, getString(R.string.save_success));
			}
			
		}else if (sendkey.equals("openlongsit")) {
			int dd = data[1];
		}
	}

	public void savemsg() {
		savework();
		
		// Three bytes per stage follow a three-byte header: for three stages len is 12, with stage
		// i at offsets 3+3i to 5+3i.
		int len = mlist.length() * 3 + 3;
		byte[] test = new byte[len];
		test[0] = (byte) 0xd7;
		// The header holds the command byte, the total length and the constant 3. Masking keeps
		// one byte per value, and the wheels only produce 0 to 60 and 40 to 200.
		test[1] = (byte) (len & 0xff);
		test[2] = (byte) (3 & 0xff);
		for (int i = 0; i < mlist.length(); i++) {
			try {
				JSONObject jsonObject = mlist.getJSONObject(i);
				// Each stage sends its time, low heart rate and high heart rate, each cut to one
				// byte; titles are kept only in local storage.
				test[(i * 3 + 3)] = (byte) (Integer.parseInt(jsonObject
						.getString("time")) & 0xff);
				test[(i * 3 + 3) + 1] = (byte) (Integer
						.parseInt(jsonObject.getString("xl1")) & 0xff);
				test[(i * 3 + 3) + 2] = (byte) (Integer
						.parseInt(jsonObject.getString("xl2")) & 0xff);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		byte[] crc = Tools.makeCRC16(test);
		List<byte[]> msglist = new ArrayList<byte[]>();
		msglist.add(crc);
		sendmsg(msglist, "workmode");
	}

	public void openair() {
		// A two-byte command sent with the key "workmodeair", a key that perMsg does not check.
		byte[] test = new byte[2];
		test[0] = (byte) 0xd1;// 命令
		test[1] = (byte) 2;
		byte[] crc = Tools.makeCRC16(test);
		List<byte[]> msglist = new ArrayList<byte[]>();
		msglist.add(crc);
		sendmsg(msglist, "workmodeair");
	}

}

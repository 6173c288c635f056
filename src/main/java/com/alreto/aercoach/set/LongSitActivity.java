/*
 * Edits the sedentary-reminder settings held in a LongSitInfo and sends them to the device as byte
 * frames. onCreate loads the model and wires the navigation bar, switch, interval sheet, day
 * picker and four time labels. Each edit writes into longSit and then calls refview, so the labels
 * mirror the model. Save runs savemsg, which stores the model and sends the full settings frame
 * under the key "longsit". Toggling the switch instead sends a short on/off frame at once through
 * opensit under "openlongsit", and perMsg reacts to replies by comparing sendkey against those two
 * strings.
 */
package com.alreto.aercoach.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;
import com.alreto.action.MyOnClickListener;
import com.alreto.action.OnChangeListener;
import com.alreto.aercoach.BaseActivity;
import com.alreto.aercoach.R;
import com.alreto.aercoach.WeekActivity;
import com.alreto.aercoach.ui.ActionSheetDialog;
import com.alreto.aercoach.ui.MyAlertDialog;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.aercoach.ui.SwitchButton;
import com.alreto.model.LongSitInfo;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LongSitActivity extends BaseActivity{
	SwitchButton wiperSwitch1;
	LinearLayout ltimeview;
	TextView ltimetxt;
	LinearLayout repeatview;
	TextView repeattxt;
	TextView begintxt1;
	TextView endtxt1;
	TextView begintxt2;
	TextView endtxt2;
	/**
	 * Model shared by every listener here; all edits go into it and refview reads from it.
	 */
	LongSitInfo longSit;
	/**
	 * Selects which of the four time fields the picker writes: 1 and 2 are the first period's
	 * start and end, 3 and 4 the second period's. Each label's listener sets it just before
	 * calling maketime.
	 */
	int timetype;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_long_sit);
        longSit=new LongSitInfo();
        // Filled through setValue before any view is wired, since the refview call at the end of
        // onCreate reads it.
        longSit.setValue(this);
        NavigationBar bar=(NavigationBar)findViewById(R.id.navigationbar);
        bar.setTitle(getString(R.string.sedentary_reminder));
        bar.showLeftBtn(true);
        bar.setLeftOnClickListener(new MyOnClickListener() {
			
			@Override
			public void onClick(View btn) {
				LongSitActivity.this.finish();
				
			}
		});
        
        bar.setRightText(getString(R.string.save));
        bar.showRightbtn(0);
        // Nothing is sent while the interval, days or times are being edited; only this Save
        // button calls savemsg.
        bar.setRight1OnClickListener(new MyOnClickListener() {
			
			@Override
			public void onClick(View btn) {
				savemsg();
			}
		});
        
        wiperSwitch1 = (SwitchButton)findViewById(R.id.wiperSwitch1);
        ltimeview = (LinearLayout)findViewById(R.id.ltimeview); 
        ltimetxt = (TextView)findViewById(R.id.ltimetxt); 
        repeatview = (LinearLayout)findViewById(R.id.repeatview);
        repeattxt = (TextView)findViewById(R.id.repeattxt); 
        begintxt1 = (TextView)findViewById(R.id.begintxt1); 
        endtxt1 = (TextView)findViewById(R.id.endtxt1); 
        begintxt2 = (TextView)findViewById(R.id.begintxt2); 
        endtxt2 = (TextView)findViewById(R.id.endtxt2); 
        ltimeview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ActionSheetDialog(LongSitActivity.this)
				.builder()
						.setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem(15
								+ getString(R.string.minz),
								ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {

									

									@Override
									public void onClick(int which) {
										// The sheet stores an index, not minutes: 1 to 4 stand for
										// 15, 30, 45 and 60, and refview multiplies by 15, so
										// picking 45 stores 3 and shows 45 plus the minutes
										// suffix.
										longSit.remindGap=1;
										refview();
									}
								}).addSheetItem(30
												+ getString(R.string.minz),
										ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {

											
											@Override
											public void onClick(int which) {
												longSit.remindGap=2;
												refview();
											}
										}).addSheetItem(45
														+ getString(R.string.minz),
												ActionSheetDialog.SheetItemColor.Blue,
												new ActionSheetDialog.OnSheetItemClickListener() {

													@Override
													public void onClick(int which) {
														longSit.remindGap=3;
														refview();
													}
												}).addSheetItem(60
																+ getString(R.string.minz),
														ActionSheetDialog.SheetItemColor.Blue,
														new ActionSheetDialog.OnSheetItemClickListener() {

															@Override
															public void onClick(int which) {
																longSit.remindGap=4;
																refview();
															}
														}).show();
			}
		});
        
        repeatview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LongSitActivity.this, WeekActivity.class);
				// The current comma-separated day list goes out under "week" and comes back under
				// the same key in onActivityResult, with request code 10.
				intent.putExtra("week", longSit.valueArray);
				startActivityForResult(intent,10);
			}
		});
        
        wiperSwitch1.setOnChangeListener(new OnChangeListener() {
			
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				// Unlike the other settings, the on/off state is sent to the device immediately
				// through opensit instead of waiting for Save.
				longSit.open=state;
				refview();
				opensit();
			}
		});
        
        begintxt1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timetype=1;
				maketime();
			}
		});
        
        endtxt1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timetype=2;
				maketime();
			}
		});
        
        begintxt2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timetype=3;
				maketime();
			}
		});
        
        endtxt2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timetype=4;
				maketime();
			}
		});
        
        refview();
    }
    
    /**
     * Shows a wheel time picker that starts at the current hour and minute. On confirm it writes
     * the chosen time to the pair picked by timetype, so timetype must be set before this is
     * called. A timetype outside 1 to 4 changes nothing.
     */
    public void maketime(){
    	View timepickerview1 = LayoutInflater.from(this).inflate(R.layout.timepicker,
				null);
		ScreenInfo screenInfo1 = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview1);
		wheelMain.context=this;
		wheelMain.screenheight = screenInfo1.getHeight();
		Calendar calendar1 = Calendar.getInstance();
		int hh = calendar1.get(Calendar.HOUR_OF_DAY);
		int mm = calendar1.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(hh, mm);
		
		
		MyAlertDialog dialog=new MyAlertDialog(this).builder()
				.setTitle("").setView(timepickerview1)
				.setNegativeButton(getString(R.string.confirm), new OnClickListener(){

					@Override
					public void onClick(View v) {
						// getTime is split on ":" with the hour first and the minute second; a
						// part that isn't a whole number makes parseInt throw
						// NumberFormatException.
						String[] timestr = wheelMain.getTime().split(":");
    					if (timetype == 1) {
    						longSit.s_hour1=Integer.parseInt(timestr[0]);
    						longSit.s_min1=Integer.parseInt(timestr[1]);
						} else if (timetype == 2) {
							longSit.e_hour1=Integer.parseInt(timestr[0]);
    						longSit.e_min1=Integer.parseInt(timestr[1]);
						} else if (timetype == 3) {
							longSit.s_hour2=Integer.parseInt(timestr[0]);
    						longSit.s_min2=Integer.parseInt(timestr[1]);
						} else if (timetype == 4) {
							longSit.e_hour2=Integer.parseInt(timestr[0]);
    						longSit.e_min2=Integer.parseInt(timestr[1]);
						}
    					refview();
					}
					
				});
		// The cancel-labelled button has an empty listener, so longSit is left as it was.
		dialog.setPositiveButton(getString(R.string.cancel), new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
			
		});
		dialog.show();
    }
    
    /**
     * Rewrites every control from longSit; each edit path calls it after changing the model so the
     * screen shows the current values.
     */
    public void refview(){
    	wiperSwitch1.setmSwitchOn(longSit.open);
    	ltimetxt.setText(longSit.remindGap*15+getString(R.string.minz));
    	repeattxt.setText(Tools.weekname(longSit.valueArray, this));
    	begintxt1.setText(getString(R.string.start)+" "+longSit.getTime1());
    	endtxt1.setText(getString(R.string.end)+" "+longSit.getTime2());
    	begintxt2.setText(getString(R.string.start)+" "+longSit.getTime3());
    	endtxt2.setText(getString(R.string.end)+" "+longSit.getTime4());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.long_sit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Accepts a new day list only when data is present and the result is RESULT_OK. The request
     * code is not checked, so any such result with a "week" extra replaces valueArray.
     */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    { // 回调

              if (data != null) {  
                            if (resultCode == RESULT_OK)  
                            {  
                                longSit.valueArray=data.getStringExtra("week");
                                refview();
                            }

                 super.onActivityResult(requestCode, resultCode, data);  
            } 
    }
    
    @Override
    public void perMsg(byte[] data) {
    	// The saved notice appears only when the last send used the "longsit" key and the reply's
    	// second byte is 0x02; replies to the on/off frame show nothing.
    	if(sendkey.equals("longsit") && (data[1]&0xff)==0x02){
    		Tools.showAlert3(this, getString(R.string.save_success));
    	}else if(sendkey.equals("openlongsit")){
    		byte rr=data[1];
    	}
    }
    
    public void savemsg(){
    	// The model is stored through saveValue first and is then encoded for the device.
    	longSit.saveValue(this);
    	
    	String[] str = longSit.valueArray.split(",");
    	
    	String val = "";
    	    	

    	// Builds an 8-character bit string in which day d sets position d-1 counting from the
    	// right, because each bit is prepended. For "1,3", i=0 gives "1", i=1 gives "01", i=2
    	// gives "101", and the remaining days pad it to "00000101". Empty entries from split are
    	// skipped, so an empty list gives all zeros.
    	for (int i = 0; i < 8; i++) {
    		boolean on=false;
    		for(String s:str){
    			if (s.length() > 0 && i == Integer.parseInt(s) - 1) {
    				on=true;
    				break;
    			}
    		}
			if (on) {
				val = "1" + val;
			} else {
				val = "0" + val;
			}
    	}
    	
    	// The bit string is passed through Tools.BinaryToHex and parsed in base 16 to get the day
    	// mask.
    	int week = Integer.parseInt(Tools.BinaryToHex(val), 16);
    	// Each of the eight hour and minute values is converted by Tools.BCD_CO before packing.
    	int shour1=Tools.BCD_CO(longSit.s_hour1);
    	int smin1=Tools.BCD_CO(longSit.s_min1);
    	int ehour1=Tools.BCD_CO(longSit.e_hour1);
    	int emin1=Tools.BCD_CO(longSit.e_min1);
    	int shour2=Tools.BCD_CO(longSit.s_hour2);
    	int smin2=Tools.BCD_CO(longSit.s_min2);
    	int ehour2=Tools.BCD_CO(longSit.e_hour2);
    	int emin2=Tools.BCD_CO(longSit.e_min2);
    	// After the two fixed header bytes the frame holds the interval index, the day mask, then
    	// the start and end hour and minute of period one and of period two, each cut to its low 8
    	// bits.
    	byte[] test=new byte[]{(byte)0xcd,0x0c,(byte)(longSit.remindGap&0xff),(byte)(week&0xff),(byte)(shour1&0xff),
    			(byte)(smin1&0xff),(byte)(ehour1&0xff),(byte)(emin1&0xff),(byte)(shour2&0xff),(byte)(smin2&0xff),
    			(byte)(ehour2&0xff),(byte)(emin2&0xff)};
    	// The array returned by Tools.makeCRC16, not the bare frame, is the one queued and logged.
    	byte[] crc=Tools.makeCRC16(test);
    	List<byte[]> msglist=new ArrayList<byte[]>();
    	msglist.add(crc);
    	Tools.logbyte(crc);
    	sendmsg(msglist, "longsit");
    }
    
    /**
     * Sends 1 when the reminder is on and 2 when it is off, in a three-byte frame wrapped the same
     * way as savemsg's.
     */
    public void opensit(){
    	int onoff=1;
    	if(!longSit.open){
    		onoff=2;
    	}
    	byte[] test=new byte[]{(byte)0xcd,0x03,(byte)(onoff&0xff)};
    	byte[] crc=Tools.makeCRC16(test);
    	List<byte[]> msglist=new ArrayList<byte[]>();
    	msglist.add(crc);
    	Tools.logbyte(crc);
    	sendmsg(msglist, "openlongsit");
    }
}

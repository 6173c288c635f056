/*
 * Lets the user edit a profile of name, age, sex, height and weight and sends it to the device.
 * onCreate loads a UserInfo through readmsg, wires the views and calls refview to show it. Height
 * and weight are read from how far two nested scroll views are scrolled, scaled to 0 to 255. The
 * save button checks that name and age are filled, stores the profile through savemsg and calls
 * saveinfo, which packs the four numeric fields into one frame sent under "personinfo". perMsg
 * answers only replies to that key.
 */
package com.alreto.aercoach.set;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alreto.action.HScrollViewListener;
import com.alreto.action.MyOnClickListener;
import com.alreto.action.ScrollViewListener;
import com.alreto.aercoach.BaseActivity;
import com.alreto.aercoach.R;
import com.alreto.aercoach.ui.MyHScrollView;
import com.alreto.aercoach.ui.MyScrollView;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.model.UserInfo;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class RegisterDetailActivity extends BaseActivity{
	EditText nametxt;
	EditText agetxt;
	ImageView sex1;
	ImageView sex2;
	Button savebtn;
	UserInfo userInfo;
	
	TextView kgtxt;
	TextView cmtxt;
	
	ImageView imagexx;
	ImageView imagecc;
	/**
	 * Same object as this, kept for use inside the listeners.
	 */
	Context context;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_detail);
        
        userInfo=new UserInfo();
        userInfo.readmsg(this);
        context=this;
        
        NavigationBar bar=(NavigationBar)findViewById(R.id.navigationbar);
        bar.setTitle(getString(R.string.personal_info));

        nametxt=(EditText)findViewById(R.id.nametxt);
        agetxt=(EditText)findViewById(R.id.agetxt);
        sex1=(ImageView)findViewById(R.id.sex1);
        sex2=(ImageView)findViewById(R.id.sex2);
        kgtxt=(TextView)findViewById(R.id.kgtxt);
        cmtxt=(TextView)findViewById(R.id.cmtxt);
        savebtn=(Button)findViewById(R.id.savebtn);
        savebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Name and age must both be non-blank after trimming; otherwise a notice is shown
				 // and nothing is stored or sent.
				 if ((nametxt.getText() == null)
						|| (nametxt.getText().toString().trim()
								.equals(""))) {
					 Tools.showAlert3(RegisterDetailActivity.this, getString(R.string.not_null));
                     return;

                 }
                 if ((agetxt.getText() == null)
                         || (agetxt.getText().toString().trim()
                                 .equals(""))) {
                	 Tools.showAlert3(RegisterDetailActivity.this, getString(R.string.not_null));
                     return;

                 }
                
                userInfo.nickName=nametxt.getText().toString().trim();
                // parseInt throws NumberFormatException if the age text isn't a whole number.
                userInfo.age=Integer.parseInt(agetxt.getText().toString().trim());
                userInfo.savemsg(RegisterDetailActivity.this);
                saveinfo();
			}
		});
        
        bar.showLeftBtn(true);
        bar.setLeftOnClickListener(new MyOnClickListener() {
			
			@Override
			public void onClick(View btn) {
				RegisterDetailActivity.this.finish();
			}
		});
        
        
        ScrollView parentScroll=(ScrollView)findViewById(R.id.sc1);
        MyScrollView childScroll=(MyScrollView)findViewById(R.id.sc2);
        
        MyHScrollView hchildScroll=(MyHScrollView)findViewById(R.id.sc3);
        
        
        // Let the outer scroll view intercept touches again when it is touched directly
        parentScroll.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {   
           
            	findViewById(R.id.sc2)  
                        .getParent()  
                        .requestDisallowInterceptTouchEvent(  
                                false);  
       
                // Both touch listeners return false, which leaves each event for the scroll view's
                // own handling; they only switch interception on or off.
                return false;  
            }  
        });
        // Keep touches on the inner scroll view from being taken by the outer one
        childScroll.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {   
           
                 
                v.getParent()   
                        .requestDisallowInterceptTouchEvent(   
                                true);  
                        
          
                return false;  
            }  
        });
        
        imagexx=(ImageView)findViewById(R.id.imagexx);
        childScroll.setScrollViewListener(new ScrollViewListener() {
			
			@Override
			public void onScrollChanged(ScrollView scrollView, int x, int y,
					int oldx, int oldy) {
				// Maps vertical scroll to a height from 0 to 255, where allh is the image height
				// less 200dp. With allh at 700px, a scroll of 350 gives 350*255/700 = 127 after
				// integer division. allh must be positive, or the division throws
				// ArithmeticException.
				int allh=imagexx.getHeight()-Tools.dip2px(RegisterDetailActivity.this, 200);
				userInfo.height=(y)*255/allh;
				// Height unit 1 shows feet through Tools.changeHeight; any other value shows the
				// raw number as centimetres.
				int unitv = Tools.readUnit(1, context);
				if(unitv==1){
					cmtxt.setText(Tools.changeHeight(1, userInfo.height)+" Feet");
				}else{
					cmtxt.setText(userInfo.height+" Cm");
				}
			}
		});
        
        imagecc=(ImageView)findViewById(R.id.imagecc);
        hchildScroll.setScrollViewListener(new HScrollViewListener() {
			
			@Override
			public void onScrollChanged(HorizontalScrollView scrollView, int x,
					int y, int oldx, int oldy) {
				
				// allw is how far the strip can scroll horizontally, the image width less the view
				// width; with 1000px of travel, x=400 gives 400*255/1000 = 102.
				int allw= imagecc.getWidth()-hchildScroll.getWidth();
				
				userInfo.weight=(x)*255/allw;
				// This KG text stays only when the weight unit is none of 1, 2 or 3; those cases
				// overwrite it with Kg, with Ib through Tools.changeWidth, or with St.
				kgtxt.setText(userInfo.weight+"KG");
				int unitv = Tools.readUnit(2, context);
				if(unitv==1){
					kgtxt.setText(userInfo.weight+" Kg"); 
				}else if(unitv==2){
					kgtxt.setText(Tools.changeWidth(unitv, userInfo.weight)+" Ib");
				}else if(unitv==3){
					kgtxt.setText(Tools.changeWidth(unitv, userInfo.weight)+" St");
				}
				
			}
		});
        
       
        
        refview();
        
        sex1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sex value picks the highlighted image: 1 highlights the man icon and any
				// other value the woman icon, matching refview.
				userInfo.sex=1;
				
				if(userInfo.sex==1){
					sex1.setImageResource(R.drawable.login_manhl);
					sex2.setImageResource(R.drawable.login_women);
				}else{
					sex1.setImageResource(R.drawable.login_man);
					sex2.setImageResource(R.drawable.login_womenhl);
				}
			}
		});
        
        sex2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userInfo.sex=2;
				
				if(userInfo.sex==1){
					sex1.setImageResource(R.drawable.login_manhl);
					sex2.setImageResource(R.drawable.login_women);
				}else{
					sex1.setImageResource(R.drawable.login_man);
					sex2.setImageResource(R.drawable.login_womenhl);
				}
			}
		});
    }
    
   
    
    /**
     * Copies the whole UserInfo into the form, using the same unit rules as the scroll listeners
     * so the labels read the same before and after scrolling.
     */
    public void refview(){
    	nametxt.setText(userInfo.nickName);
    	agetxt.setText(userInfo.age+"");
    	if(userInfo.sex==1){
			sex1.setImageResource(R.drawable.login_manhl);
			sex2.setImageResource(R.drawable.login_women);
		}else{
			sex1.setImageResource(R.drawable.login_man);
			sex2.setImageResource(R.drawable.login_womenhl);
		}
    	
    	int unitv = Tools.readUnit(1, context);
		if(unitv==1){
			cmtxt.setText(Tools.changeHeight(1, userInfo.height)+" Feet");
		}else{
			cmtxt.setText(userInfo.height+" Cm");
		}
		
		 unitv = Tools.readUnit(2, context);
		if(unitv==1){
			kgtxt.setText(userInfo.weight+" Kg"); 
		}else if(unitv==2){
			kgtxt.setText(Tools.changeWidth(unitv, userInfo.weight)+" Ib");
		}else if(unitv==3){
			kgtxt.setText(Tools.changeWidth(unitv, userInfo.weight)+" St");
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register_detail, menu);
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
    
    @Override
    public void perMsg(byte[] data){
    	// Replies are ignored unless the last send used the "personinfo" key; a second byte of
    	// 0x02 then shows the saved notice.
    	if(!sendkey.equals("personinfo")){
    		return;
    	}
    	
    	if((data[1]&0xff)==0x02){
    		Tools.showAlert3(this, getString(R.string.save_success));
    	}
    	
    }
    
    public void saveinfo(){
    	// Header bytes are followed by height, weight, age and sex, each cut to its low 8 bits, so
    	// an age of 300 would go out as 44.
    	byte[] test=new byte[]{(byte)0xca,0x06,(byte)(userInfo.height&0xff),(byte)(userInfo.weight&0xff),
    			(byte)(userInfo.age&0xff),(byte)(userInfo.sex&0xff)};
    	// The CRC-wrapped array from Tools.makeCRC16 is what gets queued and sent.
    	byte[] crc=Tools.makeCRC16(test);
    	List<byte[]> msglist=new ArrayList<byte[]>();
    	msglist.add(crc);
    	Tools.logbyte(crc);
    	sendmsg(msglist, "personinfo");
    }
}

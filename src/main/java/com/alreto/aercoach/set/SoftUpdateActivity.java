/*
 * Runs a firmware update for a connected device: it reads the device's version and battery level,
 * downloads a plist describing the newest release, then downloads the release file and sends it to
 * the device in 14-byte chunks. Requests go out through sendmsg with a tag, and perMsg handles
 * each reply by comparing sendkey with those same tags, so each step continues from the previous
 * reply. DownloadManager does the transfers; its completion broadcast calls queryDownloadStatus,
 * and the field type tells that method whether the plist (1) or the release file (2) finished. The
 * stored download id and the flags onclick and isupdata are checked before another download is
 * started.
 */
package com.alreto.aercoach.set;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.alreto.action.MyOnClickListener;
import com.alreto.aercoach.BaseActivity;
import com.alreto.aercoach.R;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.tools.Tools;
import com.alreto.tools.TransUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoftUpdateActivity extends BaseActivity{
	/**
	 * Application label, used as the folder name under external storage and as the plist name for
	 * devices below version 2.4.
	 */
	String appName;
	private DownloadManager downloadManager;
	/**
	 * Key in the default preferences holding the id of the current download; while it is present,
	 * download() only queries status instead of enqueueing.
	 */
	private static final String DL_ID = "downloadId";
	private SharedPreferences prefs;
	PowerManager pManager;
	PowerManager.WakeLock mWakeLock;

	/**
	 * Fires for any finished download; queryDownloadStatus then looks only at the id stored under
	 * DL_ID.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("intent", ""+intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
			queryDownloadStatus();
		} 
	};

	TextView sversion,wversion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_soft_update);
		pm=getPackageManager();

		sversion=(TextView) findViewById(R.id.sversion);
		wversion=(TextView) findViewById(R.id.wversion);
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	    prefs = PreferenceManager.getDefaultSharedPreferences(SoftUpdateActivity.this);

	    appName=getApplicationInfo().loadLabel(pm).toString();

		NavigationBar bar=(NavigationBar) findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.upgrade_software));
		// Both power levels start high enough to pass upSB's checks, and "-" marks that the device
		// has not yet reported its version.
		sbPower=100;phonePower=100;
		myversion="-";
		try {
			PackageInfo pinfo=pm.getPackageInfo(getPackageName(), 0);
			sversion.setText("v "+pinfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		wversion.setText("v "+myversion);
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick(View btn) {
				finish();
			}
		});
		ImageView conimage=(ImageView) findViewById(R.id.iconimage);
		// Keeps the banner at a 640:267 ratio of the window width: a width of 1080 gives
		// 1080/640*267 = 450.56, truncated to 450.
		int height=(int) (Tools.getwindowwidth(this)/640.0*267);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) conimage.getLayoutParams();
		linearParams.height = height;//设置当前控件布局的高度
		linearParams.width =Tools.getwindowwidth(this);
		conimage.setLayoutParams(linearParams);
		
	    registerReceiver(
	        receiver, 
	        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
	      );		
		
		LinearLayout updataview=(LinearLayout) findViewById(R.id.updataview);
		updataview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onclick is true while a download or send is in progress, so taps are ignored
				// then; a version of "-" means no getversion reply has arrived, which is shown as
				// a lost Bluetooth connection.
				if(!onclick){
					if(myversion.equals("-")){
						Tools.showAlert3(SoftUpdateActivity.this, getString(R.string.bluetooth_has_been_disconnected));
					}else{
						// Reset so that the confirmation dialog of this new check can start a
						// release download again.
						isupdata=false;
						getPower();
					}
				}
			}
		});
		IntentFilter filter=new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(powerReceiver, filter);
	}
	
	/**
	 * Converts the battery reading to a percentage: level 45 with scale 50 gives 45*100/50 = 90.
	 */
	BroadcastReceiver powerReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int curPower=intent.getExtras().getInt("level");
			int scale=intent.getExtras().getInt("scale");
			phonePower=curPower*100/scale;
		}
	};
	boolean isupdata=false;
	int sbPower;
	int phonePower;
	String myversion;
	PackageManager pm;
	/**
	 * Called after each getPower or getDevName reply; expects myversion as "major.minor" with
	 * numeric parts.
	 */
	public void upSB(){
		if(sbPower<40){
			Tools.showAlert3(SoftUpdateActivity.this, getString(R.string.watch_power_must_be_greater_than_40));
		}else if(phonePower<20){
			Tools.showAlert3(SoftUpdateActivity.this, getString(R.string.iphone_power_must_be_greater_than_20));
		}else{
			String[] mv=myversion.split("\\.");
			// Devices below 2.4 use the app label as plist name: "2.3" gives 2==2 and 3<4, so
			// appName is used; "2.4" or "3.0" keep downLoadName.
			if(Integer.parseInt(mv[0])<2 || (Integer.parseInt(mv[0])==2 && Integer.parseInt(mv[1])<4)){
				downLoadName=appName;
			}
			// 升级服务器地址为设置项，默认是原地址
			String server=getSharedPreferences("smartam", MODE_PRIVATE).getString("update_server", "http://203.0.113.10");
			// With no name yet, the device is asked for one; the getDevName reply sets
			// downLoadName and calls upSB again, which then takes the else branch.
			if(downLoadName==null){
				getDevName();
			}else{
				// Removes the files inside the app folder but keeps the folders, since
				// RecursionDeleteFile deletes plain files only.
				RecursionDeleteFile(Environment.getExternalStorageDirectory() + "/"+appName+"/");
				type=1;
				// Cancels any earlier download and clears all default preferences, including
				// DL_ID, so download() enqueues a new request rather than polling the old one.
				downloadManager.remove(prefs.getLong(DL_ID, 0));
			    prefs.edit().clear().commit();
				File folder=new File(Environment.getExternalStorageDirectory() + "/"+appName+"/");
				// Both branches fetch the plist; the else branch first creates the folder so the
				// download destination exists.
				if (folder.exists() && folder.isDirectory()){
					download(server+"/app_up/"+downLoadName+".plist", downLoadName+".plist");
				}else{
					folder.mkdirs();
					download(server+"/app_up/"+downLoadName+".plist", downLoadName+".plist");
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		pManager=(PowerManager) getSystemService(POWER_SERVICE);
		// Keeps the screen bright while this screen is in front; a new lock is made on each resume
		// and released in onPause.
		mWakeLock=pManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"softup");
		mWakeLock.acquire();
		// Asks the device for its version whenever the screen returns, refreshing myversion
		// through perMsg.
		getVersion();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(mWakeLock!=null)
			mWakeLock.release();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		unregisterReceiver(powerReceiver);
		super.onDestroy();
	}

	boolean onclick=false;
	/**
	 * Sets onclick first so taps stay blocked until the download succeeds, fails or its file turns
	 * out missing.
	 */
	public void download(String url,String name){
		showdialog();
		onclick=true;
		// With an id already stored, the earlier request is checked instead of starting a
		// duplicate.
		if (!prefs.contains(DL_ID)) {
			Uri resource=Uri.parse(encodeGB(url));
		    DownloadManager.Request request=new DownloadManager.Request(resource);
		    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		    request.setAllowedOverRoaming(false);
		    MimeTypeMap mimeTypeMap=MimeTypeMap.getSingleton();
		    String mimeString=mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		    request.setMimeType(mimeString);
		    request.setShowRunningNotification(false);
		    request.setVisibleInDownloadsUi(false);
		    // 自 Android 10 起公共目录只能是标准目录：直接下载到读取时的位置
		    request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/"+appName+"/", name)));
		    long id=downloadManager.enqueue(request);
		    prefs.edit().putLong(DL_ID, id).commit();
		} else {
			queryDownloadStatus();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.soft_update, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	public String encodeGB(String string) {
		String[] split=string.split("/");
		for (int i = 1; i< split.length; i++) {
			try {
				// 主机和端口（split[2]，如 127.0.0.1:8080）不编码
				if(i>2)
				split[i]= URLEncoder.encode(split[i],"GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Segment 1 is the empty string between the two slashes, so appending it restores
			// "//".
			split[0]=split[0]+"/"+split[i];
		}
		split[0]=split[0].replaceAll("\\+", "%20");
		return split[0];
	}
	
	/**
	 * Looks up the download whose id is stored under DL_ID; if the cursor has no row, nothing
	 * happens beyond closing it.
	 */
	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c=downloadManager.query(query);
		if (c.moveToFirst()) {
			int status=c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// Paused and pending fall through to the running case, so all three only log and wait
			// for the next broadcast.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				//正在下载，不做任何事情
				Log.v("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				//完成
				Log.v("down", "下载完成");
				showdialog();
				// Plist stage: reads "url" and "version", and asks the user to fetch the release
				// only if that version differs from the device's.
				if(type==1){
					PListXMLParser parser = new PListXMLParser();
					PListXMLHandler handler = new PListXMLHandler();
					parser.setHandler(handler);
					try {
						String plistText=readPlist();
						if(plistText==null){
							onclick=false;
							dissDialog();
							// A break here leaves the whole switch and skips the shared reset
							// below, so the flag and dialog are reset first.
							break;
						}
						parser.parse(plistText);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						onclick=false;
						dissDialog();
						break;
					}
					PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
					Dict root = (Dict) actualPList.getRootElement();
					Map<String, PListObject> configMap = root.getConfigMap();
					com.longevitysoft.android.xml.plist.domain.String urlv=(com.longevitysoft.android.xml.plist.domain.String) configMap.get("url");
					com.longevitysoft.android.xml.plist.domain.String versionv=(com.longevitysoft.android.xml.plist.domain.String) configMap.get("version");
					final String url=urlv.getValue();
					version=versionv.getValue()+"";
					String[] urls=url.split("/");
					// The release file is stored under the last path segment of its URL, which
					// readFile later opens from the app folder.
					gjname=urls[urls.length-1];
					// Clearing DL_ID lets the release download enqueue a new request rather than
					// poll the finished plist.
					downloadManager.remove(prefs.getLong(DL_ID, 0));
				    prefs.edit().clear().commit();
					// A plain string comparison, so "2.10" and "2.1" count as different versions.
					if(myversion.equals(version)){
						Tools.showAlert3(SoftUpdateActivity.this, getString(R.string.the_latest_version));
					}else{
						Tools.showAlert2(SoftUpdateActivity.this, getString(R.string.there_is_a_new_version)+version+","+getString(R.string.update)+"？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// isupdata stops a second press from queueing another download;
								// type 2 sends the next completion to the else branch below.
								if(!isupdata){
									isupdata=true;type=2;
									download(url, gjname);
									dialog.dismiss();
								}
							}
						});
					}
				}else{
					// Release stage: the whole file is read and its page count computed, then
					// checkUpdate asks the device whether to start or resume.
					pagebyte=readFile("/"+appName+"/"+gjname);
					if(pagebyte==null){
						onclick=false;
						dissDialog();
						break;
					}
					System.out.println(pagebyte.length);
					appsize=pagebyte.length;
					// Rounds up: 30 bytes with pagesize 14 gives 30/14 = 2 remainder 2, so page =
					// 3.
					if(appsize%pagesize>0){
						page=appsize/pagesize+1;
					}else{
						page=appsize/pagesize;
					}
					checkUpdate();
				}
				onclick=false;
				dissDialog();
				break;
			// A failed download frees the stored id so the next tap starts over.
			case DownloadManager.STATUS_FAILED:
				onclick=false;
				//清除已下载的内容
				Log.v("down", "STATUS_FAILED");
				downloadManager.remove(prefs.getLong(DL_ID, 0));
			    prefs.edit().clear().commit();
				break;
			}
		}
		c.close();
	}
	String gjname;
	String version;
	/**
	 * 1 while fetching the plist, 2 while fetching the release file.
	 */
	int type;
	
	/**
	 * Returns null when the plist file is missing or cannot be read; queryDownloadStatus then
	 * stops and resets its state.
	 */
	public String readPlist(){
		String result="";
		try {
			File file=new File(Environment.getExternalStorageDirectory(),"/"+appName+"/"+downLoadName+".plist");
			if(!file.exists()){
				onclick=false;
				return null;
			}
			FileInputStream fin = new FileInputStream(file);
			// available() is taken as the file length and one read fills the buffer; the bytes
			// become text in the platform charset.
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);  
			fin.close();
			result = new String(buffer); 
			System.out.println("读取成功："+result);
		} catch (Exception e) {
			e.printStackTrace();
			result=null;
		}
		return result;
	}
	byte [] pagebyte;
	/**
	 * The path is relative to external storage; a missing file gives null, and a read error
	 * returns whatever buffer was allocated, possibly null.
	 */
	public byte[] readFile(String filename){
		byte [] buffer = null;
		try {
			File file=new File(Environment.getExternalStorageDirectory()+filename);
			if(!file.exists()){
				onclick=false;
				return null;
			}
			FileInputStream fin = new FileInputStream(file);
			int length = fin.available();
			buffer = new byte[length];
			fin.read(buffer);  
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}
	/**
	 * Walks down the tree deleting files; directories themselves remain, and an empty or
	 * unlistable directory is left as it is.
	 */
	public static void RecursionDeleteFile(String path) {  
        File file = new File(path);  
        if (file.isFile()) {  
            file.delete();  
        } else if (file.isDirectory()) {  
            File[] childFile = file.listFiles();  
            if (childFile == null || childFile.length == 0) {  
                return;  
            } 
            for (File f : childFile) {  
                RecursionDeleteFile(f.getPath());  
            }  
        }  
    }  
	
	@Override
	public void perMsg(byte[] byteValue) {
		if(sendkey.equals("checkUpdate")){
			showdialog();
			// This reply starts the transfer from the beginning, with sendsize 0 and the full size
			// and page count.
			if((byteValue[0]&0xff)==0xE0 && (byteValue[1]&0xff)==0x02){
				String version1=version.substring(0, version.indexOf("."));
				String version2=version.substring(version.indexOf(".")+1, version.length());
				sendsize=0;
				sendCommandgjgx_sendVision(Integer.parseInt(version1), Integer.parseInt(version2), appsize, page);
			}else if((byteValue[0]&0xff)==0xE0 && (byteValue[1]&0xff)==0x08){
				// This reply carries the device's partial version in bytes 3 and 2 and a received
				// byte count in bytes 4 to 7; the count is used only if that version equals the
				// one being sent. Example: appsize 30 and sendsize 14 send 16 bytes in 3 - 14/14 =
				// 2 packs.
				int _curMainVision = byteValue[3]&0xff;
				int _curMinorVision = byteValue[2]&0xff;
				String updataversion=_curMainVision+"."+_curMinorVision;
				if(updataversion.equals(version)){
					byte[] times={byteValue[7],byteValue[6],byteValue[5],byteValue[4]};
					sendsize=TransUtils.bytes2long(times);
				}else{
					sendsize=0;
				}
				String version1=version.substring(0, version.indexOf("."));
				String version2=version.substring(version.indexOf(".")+1, version.length());
				sendCommandgjgx_sendVision(Integer.parseInt(version1), Integer.parseInt(version2), (int) (appsize-sendsize), (int) (page-sendsize/pagesize));
			}
		}else if(sendkey.equals("getversion")){
			if((byteValue[0]&0xff)==0xE6 && (byteValue[1]&0xff)==0x04){
				int _curMainVision = byteValue[3]&0xff;
				int _curMinorVision = byteValue[2]&0xff;
				// Stored as "major.minor", the form upSB splits and the plist version is compared
				// against.
				myversion=_curMainVision+"."+_curMinorVision;
				wversion.setText("v "+myversion);
			}
		}else if(sendkey.equals("getPower")){
			if((byteValue[0]&0xff)==0xE7 && (byteValue[1]&0xff)==0x03){
				sbPower=byteValue[2]&0xff;
				upSB();
			}
		}else if(sendkey.equals("getDevName")){
			// byteValue[1] includes the two header bytes, so a value of 8 yields a 6-byte name
			// copied from index 2.
			int nameLength = (byteValue[1]&0xff)-2;
			byte[] nameBytes=new byte[nameLength];
			System.arraycopy(byteValue, 2, nameBytes, 0, nameLength);
			downLoadName=new String(nameBytes);
			upSB();
		}else if(sendkey.equals("updatew")){
			
		}
	}
	String downLoadName=null;
	/**
	 * Builds a 10-byte header with version, byte count and pack count, then the remaining data
	 * chunks, then the finish message, and sends them as one list tagged "updatew", a reply perMsg
	 * does not act on.
	 */
	public void sendCommandgjgx_sendVision(int mainVison,int minorVision,int totalBytes,int packNum){
		onclick=true;
		// sendlist is a shared field, so it is emptied before this transfer's messages are added.
		sendlist.clear();
		byte[] command=new byte[10];
		command[0]=(byte) 0xC1;
		command[1]=0x0A;
		command[3]=(byte) (mainVison&0xff);
		command[2]=(byte) (minorVision&0xff);
		// The byte count goes into positions 4 to 7 in reverse order of the int2bytes array, and
		// only two bytes of the pack number go into 8 and 9.
		byte[] sizeBytes=TransUtils.int2bytes(totalBytes);
		command[4]=sizeBytes[3];
		command[5]=sizeBytes[2];
		command[6]=sizeBytes[1];
		command[7]=sizeBytes[0];
		byte[] packNumBytes=TransUtils.int2bytes(packNum);
		command[8]=packNumBytes[3];
		command[9]=packNumBytes[2];
		byte[] crc=Tools.makeCRC16(command);
		System.out.println(Tools.logbyte(crc));
		sendlist.add(crc);
		sendCommandgjgx_sendData(pagebyte);
		sendlist.add(finishmsg());
		sendmsg(sendlist, "updatew");
		onclick=false;
	}
	/**
	 * Skips chunks the device already has: sendsize 28 with pagesize 14 gives sendpage 2, so chunk
	 * 2 is sent with index 0.
	 */
	public void sendCommandgjgx_sendData(byte[] data){
		int sendpage=(int) (sendsize/pagesize);
		List<byte[]> mlist=makeSendMsg(data, pagesize);
		for(int i=0;i<mlist.size();i++){
			if(i>=sendpage){
				sendlist.add(perdata(mlist.get(i), i-sendpage));
			}
		}
	}
	/**
	 * Splits data into pieces of datasize bytes with a shorter last piece: 30 bytes with 14 give
	 * 14, 14 and 2. Empty data gives an empty list.
	 */
	public List<byte[]> makeSendMsg(byte[] data,int datasize){
		List<byte[]> msglist=new ArrayList<byte[]>();
		int index=data.length/datasize;
		if(data.length%datasize>0){
			index+=1;
		}
		for(int i=0;i<index;i++){
			int lenght=datasize;
			if(i*datasize+datasize>data.length){
				lenght=data.length-i*datasize;
			}
			byte[] msg=new byte[lenght];
			System.arraycopy(data, i*datasize, msg, 0, lenght);
			msglist.add(msg);
		}
		return msglist;
	}
	int pagesize=14;
	int page=0;
	int appsize=0;
	/**
	 * Bytes the device reports as already received; set in perMsg and used to skip chunks in
	 * sendCommandgjgx_sendData.
	 */
	long sendsize=0;
	List<byte[]> sendlist=new ArrayList<byte[]>();
	/**
	 * Wraps one chunk in a 4-byte header of 0xC2, total length and two index bytes, so a 14-byte
	 * chunk gives length 18; the whole message then passes through makeCRC16.
	 */
	public byte[] perdata(byte[] data,int index){
		byte[] msg=new byte[data.length+4];
		msg[0]=(byte) 0xC2;
		msg[1]=(byte) ((data.length+4)&0xff);
		byte[] indexBytes=TransUtils.int2bytes(index);
		msg[2]=indexBytes[3];
		msg[3]=indexBytes[2];
		System.arraycopy(data, 0, msg, 4, data.length);
		return Tools.makeCRC16(msg);
	}
	public byte[] finishmsg(){
		return Tools.makeCRC16(new byte[]{ (byte) 0xC2, 0x02 });
	}
	/**
	 * This and the next three methods each send one two-byte command through makeCRC16, and the
	 * tag given to sendmsg decides how perMsg reads the reply.
	 */
	public void checkUpdate(){
		byte[] crc=Tools.makeCRC16(new byte[]{ (byte) 0xC1, 0x02 });
		List<byte[]> msglist=new ArrayList<byte[]>();
		msglist.add(crc);
		sendmsg(msglist, "checkUpdate");
	}
	public void getVersion(){
		byte[] crc=Tools.makeCRC16(new byte[]{ (byte) 0xCF, 0x02 });
		List<byte[]> msglist=new ArrayList<byte[]>();
		msglist.add(crc);
		sendmsg(msglist, "getversion");
	}
	public void getPower(){
		byte[] crc=Tools.makeCRC16(new byte[]{ (byte) 0xD0, 0x02 });
		List<byte[]> msglist=new ArrayList<byte[]>();
		msglist.add(crc);
		sendmsg(msglist, "getPower");
	}
	public void getDevName(){
		byte[] crc=Tools.makeCRC16(new byte[]{ (byte) 0xD8, 0x02 });
		List<byte[]> msglist=new ArrayList<byte[]>();
		msglist.add(crc);
		sendmsg(msglist, "getDevName");
	}
}

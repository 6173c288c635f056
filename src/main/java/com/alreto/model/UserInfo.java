/*
 * Keeps a user profile with default values, saved as one JSON string under "userinfo" in the
 * private preferences file "smartam"; readmsg restores it.
 */
package com.alreto.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public String nickName = "";
	public int sex = 1;
	public int age = 25;
	public int height = 170;
	public int weight = 60;
	
	public void savemsg(Context context){
		JSONObject obj = new JSONObject();

		try {
			obj.put("nickName", nickName);
			obj.put("height", height);
			obj.put("weight", weight);
			obj.put("age", age);
			obj.put("sex", sex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SharedPreferences sp = context.getSharedPreferences("smartam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("userinfo", obj.toString());
		// commit writes synchronously.
		editor.commit();
	}
	
	public void readmsg(Context context){
		SharedPreferences sp = 
				context.getSharedPreferences("smartam", Context.MODE_PRIVATE);
		String msg = sp.getString("userinfo", null);
		// Without a saved profile the defaults stay; if a key is missing, fields read before it
		// keep their new values.
		if (msg!=null){
			JSONObject json;
			try {
				json = new JSONObject(msg);
				nickName = json.getString("nickName");
				sex = json.getInt("sex");
				age = json.getInt("age");
				height = json.getInt("height");
				weight = json.getInt("weight");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

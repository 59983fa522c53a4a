/*
 * Lazily created singleton that checks runtime permissions and, when request results come back
 * denied, shows a dialog naming the denied permission groups with a button that opens the app's
 * system settings page. Pending requests sit in cache keyed by request code. permissionAllowed and
 * permissionDenied look a code up, notify its PermissionHandles and then drop the entry, so each
 * code is answered at most once. permissionMapping is a static table from platform permission
 * names to Chinese group labels, filled in the same locked block that builds the singleton.
 */
package com.base.framework.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {

	private static PermissionUtils mUtil = null;
	private Map<Integer,PermissionHandles> cache = new HashMap<>();
	/**
	 * Several permissions share one label, e.g. READ_CONTACTS, WRITE_CONTACTS and GET_ACCOUNTS all
	 * map to the contacts label, which lets the dialog text list a group only once.
	 */
	private static Map<String,String> permissionMapping  = new HashMap<>();

	public static PermissionUtils getInstance(){
		if(mUtil == null){
			synchronized (PermissionUtils.class){
				// 双重判断，免得线程阻塞
				if(mUtil == null){
					mUtil =  new PermissionUtils();
					initPermissionMapping();
				}
			}
		}
		return mUtil;
	}

	private  static void  initPermissionMapping(){
		permissionMapping.put(Manifest.permission.READ_CALENDAR,"日历");
		permissionMapping.put(Manifest.permission.WRITE_CALENDAR,"日历");
		permissionMapping.put(Manifest.permission.CAMERA,"相机");
		permissionMapping.put(Manifest.permission.READ_CONTACTS,"通讯录");
		permissionMapping.put(Manifest.permission.WRITE_CONTACTS,"通讯录");
		permissionMapping.put(Manifest.permission.GET_ACCOUNTS,"通讯录");
		permissionMapping.put(Manifest.permission.ACCESS_FINE_LOCATION,"位置信息");
		permissionMapping.put(Manifest.permission.ACCESS_COARSE_LOCATION,"位置信息");
		permissionMapping.put(Manifest.permission.RECORD_AUDIO,"麦克风");
		permissionMapping.put(Manifest.permission.READ_PHONE_STATE,"电话功能");
		permissionMapping.put(Manifest.permission.CALL_PHONE,"电话功能");
		permissionMapping.put(Manifest.permission.READ_CALL_LOG,"电话功能");
		permissionMapping.put(Manifest.permission.WRITE_CALL_LOG,"电话功能");
		permissionMapping.put(Manifest.permission.ADD_VOICEMAIL,"电话功能");
		permissionMapping.put(Manifest.permission.USE_SIP,"电话功能");
		permissionMapping.put(Manifest.permission.PROCESS_OUTGOING_CALLS,"电话功能");
		permissionMapping.put(Manifest.permission.BODY_SENSORS,"传感器");
		permissionMapping.put(Manifest.permission.SEND_SMS,"短信功能");
		permissionMapping.put(Manifest.permission.RECEIVE_SMS,"短信功能");
		permissionMapping.put(Manifest.permission.READ_SMS,"短信功能");
		permissionMapping.put(Manifest.permission.RECEIVE_WAP_PUSH,"短信功能");
		permissionMapping.put(Manifest.permission.RECEIVE_MMS,"短信功能");
		permissionMapping.put(Manifest.permission.READ_EXTERNAL_STORAGE,"存储权限");
		permissionMapping.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,"存储权限");
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean  checkPermission(Activity activity, String permission){
		// Below Android 6.0 permissions are granted at install time, so the check reports granted
		// without asking the system.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return true;
		}
		return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	@Deprecated
	public void permissionAllowed(int requestCode) {
		if (cache.containsKey(requestCode)) {
			cache.get(requestCode).allowed();
			cache.remove(requestCode);
		}
	}
	@Deprecated
	public void permissionDenied(Activity activity,int requestCode,String[] permissions,int[] grantResults) {
		if (cache.containsKey(requestCode)) { // 如果对应的请求码被缓存了
			List<String> retionalePermission = new ArrayList<>();
			// grantResults is read at the same indexes as permissions, so the two arrays must have
			// equal length.
			for(int i=0;i< permissions.length;i++) {
				if(grantResults[i] ==PackageManager.PERMISSION_DENIED) {
					retionalePermission.add(permissions[i]);
				}
			}
			showPemisRemindDialog(activity,cache.get(requestCode),retionalePermission);
			cache.remove(requestCode);
		}
	}

	private void showPemisRemindDialog(Activity activity,PermissionHandles handles,List<String> rationalePermission) {
		StringBuffer dialgMsg = new StringBuffer();
		Map<String,String> tempMap = new HashMap<>();
		// i counts the labels already written: the first is appended bare and later ones get a
		// separator, so denied CAMERA, READ_SMS and SEND_SMS give the camera label, then the SMS
		// label once.
		int i=1;
		for (String permis:rationalePermission ) {
			// tempMap is keyed by label, so a second permission from a group already listed is
			// skipped; an unmapped permission looks up null and marks the null key without adding
			// any text.
			if(tempMap.containsKey(permissionMapping.get(permis))) {
				continue;
			}
			if(permissionMapping.containsKey(permis)) {
				if(i==1) {
					dialgMsg.append(permissionMapping.get(permis));
				}else {
					dialgMsg.append("、" + permissionMapping.get(permis));
				}
				i++;
			}
			tempMap.put(permissionMapping.get(permis),permis);
		}
		DialogUtils.showPermisDialog(activity, "提示", "擎话没有权限使用你的" + dialgMsg.toString() + ",请先去开启", "开通权限", "取消", new DialogUtils.ClickCallBack() {
			@Override
			public void okClick() {
				try {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
					activity.startActivity(intent);
					// confirmed fires only after startActivity returns; if launching the settings
					// screen throws, neither callback runs.
					handles.confirmed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void cancleClick() {
				handles.cancled();
			}
		});
	}
	/**
	 * Callbacks for one request code; this class calls allowed, cancled and confirmed but never
	 * calls denied.
	 */
	public interface PermissionHandles {
		void allowed();
		void denied();
		void cancled();
		void confirmed();
	}
}

/*
 * Device and network helpers built on the running AppActivity. createReceiver registers a
 * connectivity broadcast receiver. On each change, if a Lua function handle was set through
 * setNetworkCallback, the receiver queues a GL-thread task that passes getNetworkState's result
 * ("3g", "wifi" or "none") to that function. The receiver and the handle are static and shared.
 * createReceiver must run after AppActivity has published its instance, and destroyReciver undoes
 * the registration. The other methods read model, OS version, screen class, addresses, memory and
 * telephony data, or show an exit dialog.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class DeviceParam 
{
	/**
	 * Kept so destroyReciver can unregister the same object; it is null while nothing is
	 * registered.
	 */
	private static BroadcastReceiver connectionReceiver = null;

	public static void createReceiver()
    {
		connectionReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A handle of -1 means no Lua handler is set, and the broadcast is then ignored.
				if(getNetworkCallback() != -1)
				{
					// Queued onto the GL thread because Lua runs there. The state and the handle
					// are read when the task runs, so a handle replaced in between is the one that
					// gets called.
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable(){
						@Override
						public void run()
						{					
							String ret = getNetworkState();
					        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getNetworkCallback(), ret);
						}
					});
				}
			}
		};

		//注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered on the activity, so destroyReciver must unregister it through
		// the same activity.
		AppActivity.getInstance().registerReceiver(connectionReceiver, intentFilter);
    }

	public static void destroyReciver()
    {
		// Covers destroy being called without a prior createReceiver, or called twice.
		if(connectionReceiver != null)
		{
			AppActivity.getInstance().unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
		}
    }

	public static int getNetworkCallback()
	{
		return NetworkCallback;
	}

	/**
	*	获取设备ID
	*/
	public static String getDeviceId()
	{
		TelephonyManager tm = (TelephonyManager) AppActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);  
		return tm.getDeviceId();
	}

	/**
	*	获取appid
	*/
	public static String getAppID() throws PackageManager.NameNotFoundException
	{
		// This lookup can throw the declared NameNotFoundException, which propagates to the
		// caller. The returned id does not depend on its result.
		AppActivity.getInstance().getPackageManager().getActivityInfo(AppActivity.getInstance().getComponentName(), 
				PackageManager.GET_META_DATA);
		String appid = "appid" + 54656;
		return appid;

	}

	/**
	 * Lua function handle for network changes; it stays -1 until setNetworkCallback is called.
	 */
	private static int NetworkCallback = -1;

	/**
	*	获取网络状态
	*/
	public static String getNetworkState() 
	{
		String ret;
		ConnectivityManager connectMgr = (ConnectivityManager) AppActivity.getInstance().
				getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
		NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
		
		// Mobile is checked first, so with both mobile and wifi connected the result is "3g".
		// A device without a mobile or wifi radio has no info for it.
		if (mobNetInfo != null && mobNetInfo.isConnected())
		{                    
			ret = "3g";
			Log.d("cocos java", "network = mobile");
		}
		else if (wifiNetInfo != null && wifiNetInfo.isConnected())
		{
			ret = "wifi";
			Log.d("cocos java", "network = wifi");
		}
		else
		{
			ret = "none";
			Log.d("cocos java", "network = unconnect");
		}

		return ret;
	}

	/**
	*	设置网络回调
	*/
	public static void setNetworkCallback(int luaFunc)
	{
		Log.d("cocos java", "network callback = " + luaFunc);
		// A new handle takes effect on the next broadcast, and passing -1 turns notifications off.
		NetworkCallback = luaFunc;
	}

	public static String getMobileModel() 
	{
		return Build.MODEL;
	}

	public static String getOsVersion() 
	{
		return Build.VERSION.RELEASE;
	}

	public static String isTablet() 
	{
		// Large and xlarge screens report "pad".
		int screenSize=AppActivity.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    String ret;
	    // Masking with SCREENLAYOUT_SIZE_MASK keeps only the size field, so other layout flags
	    // don't sway the comparison. For example, size bits of 3 (LARGE) give "pad" and 2 (NORMAL)
	    // give "phone".
	    if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			//pad
			ret = "pad";
		}
		else
		{
			//phone
			ret = "phone";
		}

		Log.d("cocos java", "DeviceType = " + ret);

		return ret;
	}

	public static String getLocalIpAddress()
	{
		try
		{
			// Returns the first non-loopback IPv4 address in interface enumeration order, skipping
			// IPv6. If none is found or the enumeration fails, the fallback string below is
			// returned.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
					{
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch (SocketException ex)
		{
			Log.d("cocos java", "WifiPreference IpAddress---error-" + ex.toString());
		}

		return "0:0:0:0";
	}

	public static String getMacAddress()
	{
		String macAddress = "";
		WifiManager wifi = (WifiManager) AppActivity.getInstance().getSystemService(Context.WIFI_SERVICE);
		// Without a wifi service, the empty default is returned.
		if (wifi != null)
		{
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
		}

		return macAddress;
	}

	public static String displayBriefMemory()
	{
		ActivityManager activityManager = (ActivityManager) AppActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		// Shifting right by 20 turns bytes into MiB; for example, 1610612736 bytes free reads as
		// 1536M. lowMemory is the system's flag that free memory has dropped under threshold.
		String ret = "left mem:" + (mi.availMem >> 20) + "M, low mem run " + mi.lowMemory
				+ "when left mem lower " + (mi.threshold >> 20) + "M ,run in low mem";
		return ret;
	}

	/**
	 * Writes telephony, build, network, address and memory details to the debug log; the returned
	 * string carries none of it.
	 */
	public static String getInfo()
	{

		TelephonyManager tm = (TelephonyManager) AppActivity.getInstance().
				getSystemService(Context.TELEPHONY_SERVICE);

		ConnectivityManager conMan = (ConnectivityManager) AppActivity.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		Log.d("cocos java", "DeviceId(IMEI) = " + tm.getDeviceId());
		Log.d("cocos java", "DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion());
		Log.d("cocos java", "Line1Number = " + tm.getLine1Number());
		Log.d("cocos java", "NetworkCountryIso = " + tm.getNetworkCountryIso());
		Log.d("cocos java", "NetworkOperator = " + tm.getNetworkOperator());
		Log.d("cocos java", "NetworkOperatorName = " + tm.getNetworkOperatorName());
		Log.d("cocos java", "NetworkType = " + tm.getNetworkType());
		Log.d("cocos java", "PhoneType = " + tm.getPhoneType());
		Log.d("cocos java", "SimCountryIso = " + tm.getSimCountryIso());
		Log.d("cocos java", "SimOperator = " + tm.getSimOperator());
		Log.d("cocos java", "SimOperatorName = " + tm.getSimOperatorName());
		Log.d("cocos java", "SimSerialNumber = " + tm.getSimSerialNumber());
		Log.d("cocos java", "SimState = " + tm.getSimState());
		Log.d("cocos java", "SubscriberId(IMSI) = " + tm.getSubscriberId());
		Log.d("cocos java", "VoiceMailNumber = " + tm.getVoiceMailNumber());

		Log.d("cocos java", "Build Display = " + Build.DISPLAY);
		Log.d("cocos java", "Product Model = " + Build.MODEL);
		Log.d("cocos java", "Release version = " + Build.VERSION.RELEASE);

		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without that network type yields null info, which is logged as a null state.
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		Log.d("cocos java", "mobile network state = " + mobile);
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		Log.d("cocos java", "wifi state = " + wifi);

		String ip = getLocalIpAddress();
		Log.d("cocos java", "ip = " + ip);

		String mac = getMacAddress();
		Log.d("cocos java", "mac = " + mac);

		String mem = displayBriefMemory();
		Log.d("cocos java", "mem = " + mem);

		return "";
	}

	public static void showExitDialog()
	{
        // The dialog is built inside a task posted to the UI thread, where dialogs must be
        // created.
        AppActivity.getInstance().runOnUiThread(new Runnable()
        {
			@Override
			public void run()
			{	
				AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.getInstance());
				builder.setTitle("提示");
				builder.setMessage("确定要退出吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Confirming ends the whole process at once instead of finishing the
						// activity, so onDestroy and its receiver cleanup do not run.
						System.exit(0);
					}
				});
			
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				}).show();			
			}			
        });
	}
}

/*
 * Connects in-app purchases to Lua through AppActivity. A Lua global function name is registered
 * first. purchase then parses a JSON item and hands it to AppActivity.doPurchase, which shows the
 * progress dialog. When billing ends, AppActivity dismisses the dialog and calls doLuaBubblePayCB,
 * which posts a JSON result to that Lua function on the GL thread. The dialog and the callback
 * name are static state shared by every caller.
 */
package com.landeza.bubble2.mm;

import android.app.ProgressDialog;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public final class BubblePayUtil
{
    private static String LOG_TAG = BubblePayUtil.class.getName();
    private static String s_LuaBubblePayCBStr = "";
    private static ProgressDialog                             sProgressDialog;

    public static void showProgressDialog()
    {
        if(AppActivity.getInstance() != null)
        {
            AppActivity.getInstance().runOnUiThread(new Runnable() {
                
                @Override
                public void run()
                {
                    // The dialog is rebuilt when it is missing or still bound to an older activity
                    // instance, so it always belongs to the current window. Otherwise the existing
                    // one is reused.
                    if(sProgressDialog == null || sProgressDialog.getOwnerActivity() != AppActivity.getInstance())
                    {
                        sProgressDialog = new ProgressDialog(AppActivity.getInstance());
                        sProgressDialog.setOwnerActivity(AppActivity.getInstance());
                        sProgressDialog.setIndeterminate(true);
                        sProgressDialog.setMessage("请稍候.....");
                    }
                    if(!sProgressDialog.isShowing())
                    {
                        sProgressDialog.show();
                    }

                }
            });
        }

    }
    
    public static void dismissProgressDialog()
    {
        if(AppActivity.getInstance() != null)
        {
            AppActivity.getInstance().runOnUiThread(new Runnable() {
                
                @Override
                public void run()
                {
                    // Does nothing when no dialog was ever created or when it is already hidden.
                    if(sProgressDialog != null && sProgressDialog.isShowing())
                    {
                        sProgressDialog.dismiss();
                    }
                }
            });
        }
        
    }
    
    /**
     * 日志输出方法（当前不输出任何内容）
     * @param tag
     * @param msg
     */
    public static void logToast(final String tag, final String msg) {
    }

    public static String getLuaBubblePayCBStr()
    {
        return s_LuaBubblePayCBStr;
    }

    public static void setLuaBubblePayCBStr(String luaFunctionName)
    {
        s_LuaBubblePayCBStr = luaFunctionName;
    }

    public static void doLuaBubblePayCB(boolean isPaySuccess, String itemKey, String msg)
    {
        // Until setLuaBubblePayCBStr supplies a function name, billing results are dropped without
        // notice.
        if(s_LuaBubblePayCBStr.isEmpty())
        {
            return;
        }
        
        if(AppActivity.getInstance() == null)
        {
            logToast(LOG_TAG, "AppActivity.getInstance()");
            return;
        }
        final JSONObject obj = new JSONObject();
        try
        {
            // ret is 0 on success and 1 on failure, and msg carries the readable result text.
            obj.put("ret", isPaySuccess ? 0 : 1);
            obj.put("itemkey", itemKey);
            obj.put("msg", msg);
        }
        catch (JSONException e)
        {
            logToast(LOG_TAG, "Failed to call doLuaBubblePayCB");
            return;
        }
        // The Lua call is posted to the GL thread, where the Lua engine runs. The function name is
        // read when the task runs, not when it is posted.
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(s_LuaBubblePayCBStr, obj.toString());
            }
        });
    }

    /**
     * Expects JSON with string itemKey and payCode and a numeric orderCount, e.g.
     * {"itemKey":"coin","payCode":"P1","orderCount":1}. A missing or mistyped field makes it
     * return false. A true result only means the order was started; the outcome arrives later
     * through doLuaBubblePayCB.
     */
    public static boolean purchase(String itemDataJsonStr)
    {
        if(AppActivity.getInstance() == null)
        {
            logToast(LOG_TAG, "AppActivity.getInstance()");
            return false;
        }

        String itemKey = null;
        String payCode = null;
        int orderCount = -1;
        try
        {
            final JSONObject obj = new JSONObject(itemDataJsonStr);
            itemKey = obj.getString("itemKey");
            payCode = obj.getString("payCode");
            orderCount = obj.getInt("orderCount");
        }
        catch(JSONException e)
        {
            logToast(LOG_TAG, "Failed to decode json:)" + itemDataJsonStr);
            return false;
        }

        return AppActivity.getInstance().doPurchase(itemKey, payCode, orderCount);
    }
}

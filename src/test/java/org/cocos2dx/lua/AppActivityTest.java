/*
 * Robolectric tests that drive AppActivity through its lifecycle and check what the Java side
 * hands to Lua, shows in dialogs and reads from the device. Each test gets a fresh activity from
 * start(). stop() clears the static network handle and pay callback name, so a value set by one
 * test is not still set when the next one runs. Lua calls are seen as log entries under the
 * bridge's tag, and luaCalls idles the main looper first, because billing answers and GL-thread
 * events are posted there. Network, telephony, wifi and memory facts are planted through
 * Robolectric shadows before DeviceParam reads them.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.landeza.bubble2.mm.BubblePayUtil;

import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
    /**
     * Used both to ask whether a connectivity receiver is registered and to broadcast a change to
     * it.
     */
    private static final Intent CONNECTIVITY_CHANGE = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * A well-formed order; purchaseAnswersLuaWithItsKey shows that an order without payCode is
     * refused. "gold" occurs once, so replace("gold", "gem") changes only the item key.
     */
    private static final String GOLD = "{\"itemKey\":\"gold\",\"payCode\":\"P1\",\"orderCount\":1}";

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start()
    {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop()
    {
        // -1 means no handle: with it set, a connectivity broadcast reaches no Lua function.
        DeviceParam.setNetworkCallback(-1);
        // With an empty name, a purchase is still accepted but nothing is reported to Lua.
        BubblePayUtil.setLuaBubblePayCBStr("");
        // The lifecycle test destroys its own activity, so only one still alive is torn down here.
        if (!activity.isDestroyed())
        {
            controller.pause().stop().destroy();
        }
    }

    /** What the Lua bridge stand-in logged, one "TARGET VALUE" an entry, after posted work has run. */
    private static List<ShadowLog.LogItem> luaCalls()
    {
        // Billing answers and queued GL events sit on the main looper until it idles; without this
        // step, their log entries would be missing.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
    }

    private static JSONObject lastPurchaseResult(String luaFunction) throws Exception
    {
        List<ShadowLog.LogItem> calls = luaCalls();
        // Entries read "NAME VALUE", e.g. "onPay {...}": the prefix check fails on a different
        // function, and the JSON starts after the name and its single space.
        String last = calls.get(calls.size() - 1).msg;
        assertTrue(last, last.startsWith(luaFunction + " "));
        return new JSONObject(last.substring(luaFunction.length() + 1));
    }

    private boolean hasConnectivityReceiver()
    {
        // Asks the application's shadow whether any registered receiver matches the connectivity
        // action.
        return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(CONNECTIVITY_CHANGE);
    }

    @Test
    public void startSetsUpAndDestroyLetsGo()
    {
        // After setup the activity has made itself the instance, taken the billing singleton,
        // registered the receiver and can start an order.
        assertSame(activity, AppActivity.getInstance());
        assertSame(Purchase.getInstance(), AppActivity.sPurchase);
        assertTrue(hasConnectivityReceiver());
        assertTrue(BubblePayUtil.purchase(GOLD));

        // Recreated with saved state, the new activity takes over the instance, the receiver and
        // the progress dialog.
        controller.recreate();
        // recreate() builds a new activity, so the field is refreshed; otherwise stop() would
        // check the old, destroyed one.
        activity = controller.get();
        assertSame(activity, AppActivity.getInstance());
        assertTrue(hasConnectivityReceiver());
        assertTrue(BubblePayUtil.purchase(GOLD));
        // The progress dialog from the second purchase must be owned by the new activity, not the
        // destroyed one.
        assertSame(activity, ShadowDialog.getLatestDialog().getOwnerActivity());

        // Lua may let go of the receiver before the activity is destroyed.
        DeviceParam.destroyReciver();
        assertFalse(hasConnectivityReceiver());
        controller.pause().stop().destroy();
    }

    @Test
    public void backKeyIsConsumedOtherKeysAreNot()
    {
        // Back is consumed on key down, and a full down/up dispatch must not finish the activity;
        // other keys such as A fall through as unhandled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void purchaseAnswersLuaWithItsKey() throws Exception
    {
        BubblePayUtil.setLuaBubblePayCBStr("onPay");
        // Truncated JSON and an order with no payCode are both refused before any call to Lua.
        assertFalse(BubblePayUtil.purchase("{\"itemKey\":"));
        assertFalse(BubblePayUtil.purchase("{\"itemKey\":\"gold\",\"orderCount\":1}"));
        assertTrue(luaCalls().isEmpty());

        assertTrue(BubblePayUtil.purchase(GOLD));
        // The dialog stays up while the order is pending; the idle in lastPurchaseResult runs the
        // billing answer, which closes it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        JSONObject unpaid = lastPurchaseResult("onPay");
        assertFalse(progress.isShowing());
        // Unpaid code 401 maps to ret 1, and msg carries the reason text for that code after the
        // fixed prefix.
        assertEquals(1, unpaid.getInt("ret"));
        assertEquals("gold", unpaid.getString("itemkey"));
        assertEquals("订购结果：" + Purchase.getReason(Purchase.ORDER_UNPAID), unpaid.getString("msg"));

        HashMap<String, String> order = new HashMap<String, String>();
        order.put("OrderId", "T42");
        // Code 102 with an OrderId yields ret 0 and the order id in msg; the billing class returns
        // to unpaid after this one order.
        Purchase.answerNextOrderForTest(102, order);
        assertTrue(BubblePayUtil.purchase(GOLD.replace("gold", "gem")));
        JSONObject paid = lastPurchaseResult("onPay");
        assertEquals(0, paid.getInt("ret"));
        assertEquals("gem", paid.getString("itemkey"));
        assertEquals("订购结果：订购成功,OrderID ： T42", paid.getString("msg"));

        BubblePayUtil.setLuaBubblePayCBStr("");
        // With the callback name cleared, the order is accepted but the log count must not grow.
        int before = luaCalls().size();
        assertTrue(BubblePayUtil.purchase(GOLD));
        assertEquals(before, luaCalls().size());
    }

    private void setConnected(int type, boolean connected)
    {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are detailed state, type, subtype 0, available, then the coarse state;
        // "connected" sets both states together.
        shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void networkStatePrefersMobileOverWifi()
    {
        setConnected(ConnectivityManager.TYPE_MOBILE, true);
        setConnected(ConnectivityManager.TYPE_WIFI, true);
        // Mobile is checked first: both up gives "3g", wifi alone gives "wifi", neither gives
        // "none".
        assertEquals("3g", DeviceParam.getNetworkState());
        setConnected(ConnectivityManager.TYPE_MOBILE, false);
        assertEquals("wifi", DeviceParam.getNetworkState());
        setConnected(ConnectivityManager.TYPE_WIFI, false);
        assertEquals("none", DeviceParam.getNetworkState());

        // A wifi-only device has no mobile network info.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry must not break the lookup: wifi is still reported, and getInfo is
        // expected to be empty here.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        setConnected(ConnectivityManager.TYPE_WIFI, true);
        assertEquals("wifi", DeviceParam.getNetworkState());
        assertEquals("", DeviceParam.getInfo());
    }

    @Test
    public void networkChangeReachesTheLuaHandleOnlyWhileOneIsSet()
    {
        setConnected(ConnectivityManager.TYPE_MOBILE, false);
        setConnected(ConnectivityManager.TYPE_WIFI, true);
        DeviceParam.setNetworkCallback(7);
        activity.sendBroadcast(CONNECTIVITY_CHANGE);
        List<ShadowLog.LogItem> calls = luaCalls();
        assertEquals(1, calls.size());
        // Handle 7 with wifi up gives exactly one bridge call, logged as "7 wifi".
        assertEquals("7 wifi", calls.get(0).msg);

        DeviceParam.setNetworkCallback(-1);
        activity.sendBroadcast(CONNECTIVITY_CHANGE);
        // After the handle is reset to -1, the second broadcast adds no call.
        assertEquals(1, luaCalls().size());
    }

    @Test
    public void deviceFacts() throws Exception
    {
        assertEquals("appid54656", DeviceParam.getAppID());
        assertEquals("phone", DeviceParam.isTablet());
        RuntimeEnvironment.setQualifiers("+large");
        // The "+large" screen qualifier flips the answer from "phone" to "pad".
        assertEquals("pad", DeviceParam.isTablet());

        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("867530012345678");
        assertEquals("867530012345678", DeviceParam.getDeviceId());
    }

    @Test
    public void macAddressAndMemory()
    {
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("0a:1b:2c:3d:4e:5f", DeviceParam.getMacAddress());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 536870912L + 1000;
        memory.threshold = 64L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 536870912 bytes is 512 × 1024 × 1024, so the extra 1000 bytes are dropped by
        // whole-megabyte division; 64 << 20 prints as 64M, and lowMemory stays false.
        assertEquals("left mem:512M, low mem run falsewhen left mem lower 64M ,run in low mem", DeviceParam.displayBriefMemory());
    }

    @Test
    public void exitDialogAsksAndCancelCloses()
    {
        DeviceParam.showExitDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A button click dismisses the alert through a posted message, so the looper must idle
        // before the dialog reads as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}

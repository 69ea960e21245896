/*
 * Hosts the Cocos2d-x Lua game and owns the purchase SDK session. onCreate publishes the static
 * instance, starts the network receiver and initialises Purchase with this activity as its
 * listener. doPurchase places an order and remembers its item key. onBillingFinish turns the SDK
 * result into a message for the Lua payment callback. Static helpers reach the activity through
 * getInstance, which returns null until onCreate has run.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.landeza.bubble2.mm.BubblePayConfig;
import com.landeza.bubble2.mm.BubblePayUtil;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity implements View.OnClickListener, OnPurchaseListener
{

    private static String                                     LOG_TAG                   = AppActivity.class.getName();

    private Button                                            portraitBtn;
    private Button                                            portraitTestBtn;
    private Button                                            landscapeBtn;
    private Button                                            landscapeTestBtn;
    public static Purchase                                    sPurchase;

    /**
     * Item key of the most recent order, reported back with the billing result. A newer order
     * replaces it.
     */
    private static String sItemKey = "";
    private static Context context = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // The context and instance are set before DeviceParam.createReceiver runs, because it
        // reaches the activity through getInstance.
        context = getApplicationContext();
        s_Instance  = this;

        DeviceParam.createReceiver();

        sPurchase = Purchase.getInstance();
        // SDK setup errors are only printed, so the activity still finishes creating.
        try
        {
            sPurchase.setAppInfo(BubblePayConfig.APPID, BubblePayConfig.APPKEY);
            sPurchase.init(this, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy()
    {
        // The receiver is unregistered before the activity is torn down, while getInstance still
        // returns this activity.
        DeviceParam.destroyReciver();
        super.onDestroy();
    }

    public static Context getContext() 
    {
        return context;
    }

    private static AppActivity s_Instance = null;
    public static AppActivity getInstance()
    {
        return s_Instance;
    }

    @Override
    public void onClick(View v)
    {
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back is consumed here, so it never finishes the activity; every other key gets
            // default handling.
            case KeyEvent.KEYCODE_BACK:
            {
                return true;
            }
            default:
            {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * @param itemKey 商品key
     * @param payCode 商品代码
     * @param orderCount 商品数量
     * @return always true
     */
    public boolean doPurchase(String itemKey, String payCode, int orderCount)
    {
        // The progress dialog stays up until onBillingFinish dismisses it.
        sPurchase.order(this, payCode, orderCount, this);
        sItemKey = itemKey;
        BubblePayUtil.showProgressDialog();
        return true;
    }
    @Override
    public void onAfterApply() 
    {
    }
    @Override
    public void onAfterDownload() 
    {
    }
    @Override
    public void onBeforeApply() 
    {
    }
    @Override
    public void onBeforeDownload() 
    {
    }
    @Override
    public void onInitFinish(int code) 
    {
        BubblePayUtil.logToast(LOG_TAG,"初始化结果：" + Purchase.getReason(code));
    }
    @Override
    public void onBillingFinish(int code, HashMap arg1) 
    {
        // Dismissed first, so the dialog closes whatever the outcome.
        BubblePayUtil.dismissProgressDialog();
    
        // The success text is only a default. It is kept for codes 102, 104 and 1001. Any other
        // code replaces it with the SDK's reason text and reports failure.
        String result = "订购结果：订购成功";
        /* 这几个返回码都按订购成功处理 */
        if(code == 102 
            || code == 104 
            || code == 1001)
        {
            // Each detail that is present and non-blank is appended. For example, only an OrderId
            // of A1 gives the base text followed by ",OrderID ： A1". Values are cast to String, so
            // a non-String entry throws ClassCastException.
            if(arg1!=null)
            {
                String leftday = (String)arg1.get("LeftDay");                 //剩余时间
                if(leftday != null && leftday.trim().length() != 0)
                    result+=",剩余时间 ： "+leftday;                    
                String orderID = (String)arg1.get("OrderId");                 //orderId
                if(orderID != null && orderID.trim().length() != 0)
                    result+=",OrderID ： "+orderID;                            
                String paycode = (String)arg1.get("Paycode");              //paycode
                if(paycode != null && paycode.trim().length() != 0)
                    result+=",Paycode:"+paycode;                            
                String tradeID = (String)arg1.get("TradeID");                 //tradeID  
                if(tradeID != null && tradeID.trim().length() != 0)
                    result+=",tradeID:"+tradeID; 
                String ordertype = (String)arg1.get("OrderType");                 //ordertype  
                if(ordertype != null && ordertype.trim().length() != 0)
                    result+=",ORDERTYPE:"+ordertype;                    
            }    

            BubblePayUtil.doLuaBubblePayCB(true, sItemKey, result);
        }
        else
        {
            result = "订购结果："+Purchase.getReason(code);
            BubblePayUtil.doLuaBubblePayCB(false, sItemKey, result);
        }
        
        
        BubblePayUtil.logToast(LOG_TAG,result);
    }
    @Override
    public void onQueryFinish(int code, HashMap arg1) 
    {
        BubblePayUtil.logToast(LOG_TAG,"查询结果：" + Purchase.getReason(code));
    }
    @Override
    public void onUnsubscribeFinish(int code) 
    {
        BubblePayUtil.logToast(LOG_TAG,"退订结果：" + Purchase.getReason(code));
    }

}

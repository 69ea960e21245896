/*
 * Stand-in for the carrier billing SDK: it checks no key and calls no server. Every order is
 * answered unpaid; only a test's own call to answerNextOrderForTest can change the next answer.
 * Answers are posted to the main looper, so they come after the call returns, as a real SDK's do.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase
{
    public static final int INIT_OK = 100;
    public static final int ORDER_UNPAID = 401;

    private static Purchase sInstance;
    private static int sNextOrderCode = ORDER_UNPAID;
    private static HashMap sNextOrderData;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static Purchase getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new Purchase();
        }
        return sInstance;
    }

    /** For tests alone: the next order is answered with this code and order data, then unpaid again. */
    public static void answerNextOrderForTest(int code, HashMap orderData)
    {
        sNextOrderCode = code;
        sNextOrderData = orderData;
    }

    public void setAppInfo(String appId, String appKey)
    {
    }

    public void init(Context context, final OnPurchaseListener listener)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run()
            {
                listener.onInitFinish(INIT_OK);
            }
        });
    }

    public void order(Context context, String payCode, int orderCount, final OnPurchaseListener listener)
    {
        final int code = sNextOrderCode;
        final HashMap orderData = sNextOrderData;
        sNextOrderCode = ORDER_UNPAID;
        sNextOrderData = null;
        mHandler.post(new Runnable() {
            @Override
            public void run()
            {
                listener.onBillingFinish(code, orderData);
            }
        });
    }

    public static String getReason(int code)
    {
        switch (code)
        {
            case INIT_OK:
                return "初始化成功";
            case ORDER_UNPAID:
                return "未付费";
            default:
                return "返回码 " + code;
        }
    }
}

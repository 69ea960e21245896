/*
 * Holds the app id and key that AppActivity hands to the purchase SDK.
 */
package com.landeza.bubble2.mm;

public final class BubblePayConfig
{
    public static final String APPID = "YOUR_APP_ID";
    public static final String APPKEY = "YOUR_APP_KEY";
}

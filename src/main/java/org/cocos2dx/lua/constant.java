/*
 * Shared log tag plus request codes for camera, photo-album and crop results returned to the
 * activity.
 */
package org.cocos2dx.lua;

public class constant 
{
	public static final String TAG                               = "cocos java";
	public static final int activity_result_camara_with_data = 50 ; // 拍照 
    public static final int activity_result_photo_with_data =   51 ;    // 相册返回 
    public static final int activity_result_cropimage_with_data = 52 ;    // 裁剪返回 
}

/*
 * Groups permission-name string constants, one for receiving push messages and one for a map
 * location service.
 */
package com.solrovel;

public final class Manifest { 
    public static final class permission { 
        /**推送消息的接收权限******/
        public static final String JPUSH_MESSAGE="com.obribex.permission.JPUSH_MESSAGE";
		/**百度地图服务的权限******/
		public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        } 
}

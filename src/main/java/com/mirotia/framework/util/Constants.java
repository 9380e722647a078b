/*
 * Holds app-wide settings as static constants; the two store name labels are derived from
 * APP_STORE_TYPE when the class loads, so changing that one value switches both.
 */
package com.mirotia.framework.util;

import com.mirotia.framework.R;

/**
 * 
 * @description Provides access to global data and settings for the application.
 * 
 * @precondition None
 * 
 * @warning None
 */

public class Constants 
{
    public static final String SUPPORT_EMAIL = "support@mail.example";
    
    public static final int OPTIONS_MENU_DEFAULT_ITEMS_PER_ROW = 4;
    
    public static final int QUICKACTION_3D_DEFAULT_ORIENTATION = 1;
    
    public static final int DEFAULT_TITLE_ICON = R.drawable.ic_dialog_info;
    
    public static final AppStoreType APP_STORE_TYPE = AppStoreType.ANDROID_MARKET;
    /**
     * Only AMAZON_APP_STORE picks the Amazon labels; any other store type, including any added
     * later, falls back to the Android Market names here and below.
     */
    public static final String APP_STORE_NAME = APP_STORE_TYPE == AppStoreType.AMAZON_APP_STORE ? "Amazon App Store" : "Android Market";
    public static final String APP_STORE_NAME_SHORT = APP_STORE_TYPE == AppStoreType.AMAZON_APP_STORE ? "App Store" : "Market";
    
    
    public enum AppStoreType
    {
        ANDROID_MARKET,
        AMAZON_APP_STORE
    }
}

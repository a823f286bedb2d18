/*
 * Holds fixed settings the request code builds on: the server root, the API and file-folder base
 * URLs derived from it, the connection timeout, and string keys and display lengths used by other
 * code.
 */
package com.solvanix.alsuper.Requests;

public class Constants {

    public static final String Domain_name = "https://shop-api.example";

    /**
     * All three API roots are built from Domain_name, so changing the server host needs only that
     * one field.
     */
    public static final String Sub_Domain_Account = Domain_name + "/api/Account/";
    public static final String Sub_Domain_Data = Domain_name + "/api/alsuper/";
    public static final String Sub_Domain_WebAccount = Domain_name + "/Account/";

    /**
     * Request_Login reads this as seconds and uses it for both the read and connect timeouts.
     */
    public static final int Connect_Timeout = 60;
    public static final String Default_language = "ar";
    public static final int SPLASH_DISPLAY_LENGTH = 5000;
    public static final int RESTART_DISPLAY_LENGTH = 3000;

    /**
     * These hold key names, not token or role values.
     */
    public static final String user_role_name = "roleName";
    public static final String user_access_token = "accessToken";
    public static final String user_refresh_token = "refreshToken";
    public static final String user_city_id = "user_city_id";

    public static final String Registeration_Device = "RegisterationDevice";
    public final static String Shop_Avatar_Url = Domain_name + "/Files/shops/";
    public final static String Product_Avatar_Url = Domain_name + "/Files/products/";
    public final static String Department_Avatar_Url = Domain_name + "/Files/departments/";
    public final static String User_Avatar_Url = Domain_name + "/Files/users/";
}

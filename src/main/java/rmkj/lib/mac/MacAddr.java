/*
 * Fetches an address string from the native macAddr library and reformats it for callers.
 */
package rmkj.lib.mac;

import android.content.Context;

public class MacAddr {

    static
    {
        System.loadLibrary("macAddr");
    }

    public static String getMacAddress(Context context){
        // Each colon becomes an underscore, so aa:bb turns into aa_bb.
        return getMacAddr(context).replaceAll(":","_");
    }

    private static native String getMacAddr(Context context);
}

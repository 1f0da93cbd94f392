// Stand-in for the player engine's util: the user agent.
package d.a.b.a.a2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class d0 {

    public static String b0(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        // Util.getUserAgent also appends ExoPlayer's library version; here none.
        return applicationName + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}

/*
 * Stand-in for the payment library's app-install checker (payment.util.app.check), which is not
 * available here. It asks the PackageManager, as its name says.
 */
package payment.util.app.check;

import android.app.Activity;
import android.content.pm.PackageManager;

public class AppInstallChecker {
    private final Activity activity;

    public AppInstallChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

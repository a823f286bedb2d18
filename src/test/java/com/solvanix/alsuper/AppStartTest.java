/*
 * Checks the app's cold start and how it handles the phone-state permission, under Robolectric.
 * The first test follows the launcher intent into the splash and checks that the device id, read
 * once READ_PHONE_STATE is granted, is stored in Prefs. It then advances the main looper's clock
 * to the moment the splash starts the home activity, builds home from that intent, waits for the
 * departments and their pictures, and saves a screenshot. The second test refuses the permission
 * with a rationale and checks that the dialog's positive button asks for it again.
 */
package com.solvanix.alsuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Controllers.Activity_Splash;
import com.solvanix.alsuper.Requests.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The start, as `run.sh start` runs it: the launcher's splash hands over to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherSplashHandsOverToHomeWithTheSeededDepartments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted and the telephony shadow given its id before the splash is
        // built, because setup() runs the splash's creation at once and the Prefs check below
        // expects exactly this id.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must be the splash, so the test starts where a user's tap
        // on the icon would.
        assertEquals(Activity_Splash.class.getName(), launch.getComponent().getClassName());

        ActivityController<Activity_Splash> splash = Robolectric.buildActivity(Activity_Splash.class, launch).setup();
        assertEquals("356938035643809", Prefs.getDefaults("RegisterationDevice", app));
        // Idling 4900 ms and then 100 ms pins the handover to the 5 s mark: nothing has been
        // started at 4.9 s, and the home intent has been started by 5.0 s.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Activity_Home.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Assigns the base class's home field, which awaitLoaded, view and the @After hook all
        // read.
        home = Robolectric.buildActivity(Activity_Home.class, next).setup().get();
        awaitLoaded();
        ListView departments = view(R.id.lstdepartments);
        assertEquals(4, departments.getCount());
        assertEquals("Food", rowText(departments, 0, R.id.txtdepartmentname));
        // Picasso hands its pictures over in batches, on a delay of the looper's clock.
        await(() -> {
            // Each pass moves the clock 100 ms so that delayed deliveries run; only the rows laid
            // out as children are checked, not every adapter position.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (int i = 0; i < departments.getChildCount(); i++) {
                if (((ImageView) departments.getChildAt(i).findViewById(R.id.imgdepartment)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        screenshot(new File("target/screenshot-home.png"));
    }

    @Test
    public void refusedPhoneStateWithRationaleAsksAgainFromTheDialog() {
        String permission = android.Manifest.permission.READ_PHONE_STATE;
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        assertEquals(permission, first.requestedPermissions[0]);
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);

        // Calls the result callback directly with request code 10001 and a denial, as the system
        // would; with the rationale flag set just before, the splash answers with an AlertDialog.
        splash.onRequestPermissionsResult(10001, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Prefs answers an empty string here, so no device id was stored while the permission was
        // refused.
        assertEquals("", Prefs.getDefaults("RegisterationDevice", splash));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // assertNotSame shows that the click made a fresh request rather than leaving the first
        // one as the latest.
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertEquals(permission, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Draws the home window into an ARGB bitmap and writes it as a PNG, for a person to look at.
     * Under Robolectric the decor view may never have been laid out; with a width of 0,
     * createBitmap would throw, so the view is first measured and laid out at 480x800.
     */
    private void screenshot(File file) throws Exception {
        View root = home.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package com.solvanix.alsuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Controllers.Activity_Splash;
import com.solvanix.alsuper.Requests.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Activity_Splash.class.getName(), launch.getComponent().getClassName());

        ActivityController<Activity_Splash> splash = Robolectric.buildActivity(Activity_Splash.class, launch).setup();
        assertEquals("356938035643809", Prefs.getDefaults("RegisterationDevice", app));
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Activity_Home.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        home = Robolectric.buildActivity(Activity_Home.class, next).setup().get();
        awaitLoaded();
        ListView departments = view(R.id.lstdepartments);
        assertEquals(4, departments.getCount());
        View first = departments.getAdapter().getView(0, null, departments);
        assertEquals("Food", ((TextView) first.findViewById(R.id.txtdepartmentname)).getText().toString());
        await(() -> ((ImageView) departments.getChildAt(0).findViewById(R.id.imgdepartment)).getDrawable() != null);
        screenshot(new File("target/screenshot-home.png"));
    }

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
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Uses a fixed 480 by 640 dp screen at mdpi, and native graphics so that draw produces real pixels
 * for the PNG. The launcher activity is resolved from the manifest at run time rather than named
 * in code.
 */
package com.bn.nook.email;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bn.nook.email.mailserver.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;

/**
 * Starts the email program: the mail server stand-in syncs the mail file named by -Dmail, then the
 * launcher activity of the manifest opens; its texts are printed and its window is saved as the
 * PNG named by -Dscreenshot. Run with: mvn test -Dtest=Start -Dmail=stubs/sample.mail
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h640dp-mdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // Falls back to the sample file when -Dmail is not given; the reader is closed once the
        // sync returns.
        try (FileReader mail = new FileReader(System.getProperty("mail", "stubs/sample.mail"))) {
            MailServer.sync(RuntimeEnvironment.getApplication().getContentResolver(), mail);
        }
        // setPackage limits the lookup to this application's own launcher activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // asSubclass fails at once if the resolved class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible; the idle then runs
        // any work it posted to the main looper.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        ShadowLooper.idleMainLooper();

        View window = activity.getWindow().getDecorView();
        printTexts(window);
        // The bitmap matches the decor view's laid-out size and keeps full colour and alpha.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (OutputStream png = new FileOutputStream(System.getProperty("screenshot", "target/start.png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

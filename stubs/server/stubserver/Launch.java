/*
 * Stand-in for the device that hosts the app (the host's part of a start, run under Robolectric): starts the stub
 * backend (StubServer), points the app at it through the app's own CUSTOM server setting, opens MainActivity as the
 * launcher would, follows it to the screen it starts, and shows that screen: prints the activity and the texts
 * visible on it and saves target/screen.png.
 *
 *   mvn -B test -Dtest=Launch                          first run: lands on the tutorial
 *   mvn -B test -Dtest=Launch -Dsignin=a@b.co:Pass1!    with that account signed in: restores the session, dashboard
 *
 * The setting is saved before PibbleApplication.onCreate reads it (Host.App). With -Dsignin the account is made on
 * the server and signed in there; the app finds the session as it does after a sign-in: the device uuid in
 * files/PIBBLE/config.txt and the preferences (Host.signIn).
 */
package stubserver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", application = Host.App.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            Host.grantPermissions(app);
            String signin = System.getProperty("signin", "");
            if (signin.contains(":")) {
                Host.signIn(app, signin.substring(0, signin.indexOf(':')), signin.substring(signin.indexOf(':') + 1));
                System.out.println("[launch] signed in as " + signin.substring(0, signin.indexOf(':')));
            }

            Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = null;
            long deadline = System.currentTimeMillis() + 40_000;
            while (next == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
                if (next == null) Thread.sleep(20);
            }
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(target, next).setup().get();
                for (int i = 0; i < 100; i++) { // let its first requests answer
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
            } else {
                System.out.println("[launch] MainActivity started no screen" + (next == null ? "" : ": " + next));
            }
            show(shown);
        } finally {
            Host.server().stop();
        }
    }

    /** Prints the activity and its visible texts (and a dialog over it), and saves target/screen.png. */
    private static void show(Activity activity) throws IOException {
        System.out.println("[launch] screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) System.out.println("[launch] text: " + text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            for (String text : dialogTexts) System.out.println("[launch] dialog text: " + text);
        }
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            System.out.println("[launch] screen has no size: no screenshot");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] screenshot: " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
            else if (view instanceof EditText && textView.getHint() != null) texts.add("(hint) " + textView.getHint());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}

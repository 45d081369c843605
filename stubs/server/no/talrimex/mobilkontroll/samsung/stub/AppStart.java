// Stand-in for the device that starts the app: not a test of the app. It starts the stand-in server,
// launches the launcher activity under Robolectric, prints the texts on screen and saves target/app-start.png.
package no.talrimex.mobilkontroll.samsung.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import no.talrimex.mobilkontroll.samsung.wizard.ActivityWizard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        DmServerStub server = new DmServerStub().start();
        try {
            server.pushSender = DmServerStub.c2dm(RuntimeEnvironment.getApplication());
            Activity activity = launch(ActivityWizard.class, null);
            // The host launches what the app starts in its own package, as the system would.
            Intent next;
            // Unlike the system, this follows only activities of the app's own package, five at
            // most.
            for (int hop = 0; hop < 5 && (next = shadowOf(activity).getNextStartedActivity()) != null
                    && next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName()); hop++) {
                activity = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
            View decor = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(decor);
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/app-start.png (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        } finally {
            server.stop();
        }
    }

    /** Creates the activity and, unless it finished in onCreate (handing over to another), shows it. */
    private static Activity launch(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        settle();
        return controller.get();
    }

    /** Runs the main looper while answers from the server come in. */
    private static void settle() throws InterruptedException {
        // Unlike a device, the main looper runs only here, for about one second.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts drawn inside the window: a view laid out off screen (a pager's next page) is left out. */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

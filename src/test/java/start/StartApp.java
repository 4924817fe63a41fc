/*
 * Shows what a user would first see. It starts the launcher activity through App.start and pumps
 * the main looper for three seconds of wall time. It then draws the decor view into a white ARGB
 * bitmap and prints every visible text depth first. Each dialog still showing is laid over that
 * image before the PNG is written.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import support.App;
import support.Idle;

/**
 * The start command (README): launches the manifest's launcher activity in Robolectric with the
 * stand-in server running, lets the main looper run, prints the texts on screen and saves the
 * screen to target/screen.png. Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        App.useServer();
        Activity activity = App.start(App.launcherIntent()).get();
        // end is fixed before the lambda, which only reads it. Three seconds stays under
        // Idle.until's 15-second limit, so the wait ends normally.
        long end = System.currentTimeMillis() + 3000;
        Idle.until(() -> System.currentTimeMillis() > end);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        System.out.println("== " + activity.getClass().getName() + " ==");
        printTexts(screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View window = dialog.getWindow().getDecorView();
            // 0x99000000 is black with alpha 0x99, about 60% opaque, which dims the screen behind
            // the dialog.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog: a 1080 px wide screen and an 880 px wide dialog give an x offset
            // of (1080 - 880) / 2 = 100.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
            System.out.println("== dialog ==");
            printTexts(window);
        }
        // This relative path resolves against the working directory, and FileOutputStream fails
        // unless the target directory already exists there.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen saved to " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible returns before its children, so nothing under it is printed.
        // Text views print only when their text is non-empty.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

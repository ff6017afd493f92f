/*
 * Runs MainActivity under Robolectric with native graphics, then prints the visible text of the
 * final screen and saves a PNG of it. If MainActivity opened the settings screen, that screen is
 * built from the captured intent and waited on until its store spinner has an adapter. With the
 * device property set, it picks the spinner's entry at index 1, types the ID, presses Save and
 * resumes MainActivity so it loads tickets. Without the property, the settings screen itself is
 * printed and drawn.
 */
package com.example.hakunamatata.shoesticket;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.activity.MainActivity;
import com.example.hakunamatata.shoesticket.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: the app in its host, Robolectric, against the stand-in server. It prints what
 * the screen shows and writes it to target/screen.png. With -Ddevice=ID the new user first saves the
 * settings (the first store and that device ID), and the ticket list is shown.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        // setup runs create, start and resume, so either the first ticket load or the settings
        // intent has already happened.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = main.get().getWindow().getDecorView();
        Intent settings = next(main.get());
        if (settings != null) {
            // Pausing first means the later resume follows a pause, as on a device, which keeps
            // the receiver's register and unregister calls paired.
            main.pause();
            SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
            screen = settingsScreen.getWindow().getDecorView();
            Spinner stores = settingsScreen.findViewById(R.id.spinnerIPAddress);
            waitFor(() -> stores.getAdapter() != null);
            if (!System.getProperty("device", "").isEmpty()) {
                stores.setSelection(1);
                ((EditText) settingsScreen.findViewById(R.id.et_phoneid)).setText(System.getProperty("device"));
                // Lets the selection callbacks run on the looper before Save reads the form.
                settle();
                click(settingsScreen, "Save");
                // onResume now finds an address saved and requests the tickets.
                main.resume();
                screen = main.get().getWindow().getDecorView();
            }
        }
        // With no condition to wait for, this advances two seconds of looper time and one second
        // of real time.
        settle();
        print(screen, "");
        // The decor view must already be measured, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so the target folder must exist under the working directory.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button and EditText extend TextView, so their text prints too, under their own class
        // names.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof Spinner) {
            System.out.println(indent + "Spinner: " + ((Spinner) view).getSelectedItem());
        }
        // A Spinner is a ViewGroup, but its selection is already printed, so its children are not
        // walked.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

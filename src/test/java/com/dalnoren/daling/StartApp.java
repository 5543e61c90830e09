/*
 * Runs one Robolectric test that starts the app the way a device launch would and reports on its
 * first screen. It starts a local backend, points the app at it through a system property, and
 * lets the Application from the manifest come up. It then finds the launcher activity through the
 * package manager, drives it to a visible state, and walks its decor view. printText descends the
 * view tree depth first, so the printed lines follow the order of the views in the tree.
 */
package com.dalnoren.daling;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * Starts the app as Android does, in Robolectric: the Application from the manifest, then the
 * launcher activity. Prints the visible text of the first screen and writes its screenshot to
 * target/start-screen.png. The app talks to the backend stand-in (stubs/backend), started on a free
 * port of this machine. Run by the README's start command (mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 asks for any free port. The address actually bound is read back through
        // baseUrl().
        BackendServer backend = BackendServer.start(0);
        // The property is set before the activity is built, so any code that reads daling.base_url
        // during startup sees this backend's address.
        System.setProperty("daling.base_url", backend.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName());
        // Limiting the intent to this app's package makes resolveActivity choose this app's
        // launcher and no other. The same intent is passed to buildActivity, so the activity
        // receives what a home-screen launch would deliver.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        String name = info.activityInfo.name;
        Class<? extends Activity> activityClass;
        try {
            // The manifest names the launcher only as a string, so its class is loaded by
            // reflection. If that class is missing, the run stops quietly after the Application
            // has started and the test does not fail.
            activityClass = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Stopped after the Application: the launcher " + name + " is not compiled yet.");
            return;
        }
        // setup() takes the activity through create, start, postCreate, resume and visible. This
        // gives the decor view a laid-out size, which the bitmap below needs.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + name + ":");
        printText(root);
        // Bitmap.createBitmap rejects a zero width or height, so this step depends on the layout
        // done by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. Try-with-resources closes the stream even
        // if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so Android ignores the quality argument for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void printText(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree, so text
        // inside a hidden container is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text takes priority over the hint. An empty field with the hint "Name" prints
            // "(Name)". An empty view with no hint yields "", which the check below skips.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        // A TextView is not a ViewGroup, so a view is checked for both roles. Children are visited
        // in index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}

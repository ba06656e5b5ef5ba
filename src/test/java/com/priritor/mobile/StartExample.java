/*
 * Walks the first launch the way a user would and reports on stdout rather than asserting. It
 * prints the visible texts of RootActivity and saves a PNG of its window. With the agree property
 * set, it taps agree, builds the MainActivity that was launched, prints the URL its web view
 * loaded and saves a second PNG. Native graphics mode makes the saved pictures real renderings.
 */
package com.priritor.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start, run as a user runs it (README): the launcher starts RootActivity; with -Dagree=true
 * the agree button is tapped and MainActivity shows. Robolectric is the host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws IOException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        RootActivity root = Robolectric.buildActivity(RootActivity.class, launcher).setup().get();
        System.out.println("RootActivity shows:");
        print(root.getWindow().getDecorView(), "  ");
        save(root.getWindow().getDecorView(), "target/start-root.png");
        // Boolean.getBoolean reads the system property, so without -Dagree=true the run ends after
        // the first screenshot.
        if (!Boolean.getBoolean("agree")) {
            return;
        }
        View agree = root.findViewById(R.id.agree_btn);
        System.out.println("tap: " + ((TextView) agree).getText());
        agree.performClick();
        Intent next = shadowOf(root).getNextStartedActivity();
        // The shadow only records the started intent. Building MainActivity from it runs what the
        // launch would have run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView web = (WebView) AppHost.webView(main).getView();
        System.out.println("MainActivity web view loads: " + shadowOf(web).getLastLoadedUrl());
        save(main.getWindow().getDecorView(), "target/start-main.png");
    }

    private static void print(View view, String indent) {
        // A view that is not visible skips its whole subtree, so texts inside a hidden container
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with non-empty text are printed. Children keep the same indent, so the
        // output is a flat list in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void save(View view, String path) throws IOException {
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // still gets a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target folder must already exist, or
        // opening the stream throws.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}

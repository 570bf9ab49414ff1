package com.garnotra.ec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garnotra.ec.AppTestBase;
import com.garnotra.ec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import app.push.listener.AppSession;
import app.provider.ServiceProvider;

/** Glide through MyGlideModule and FactoryPools; ObjectDeserializer's and AppUtils' rules. */
public class LibraryTest extends AppTestBase {

    @Test
    public void glideLoadsStandInImageThroughFactoryPools() {
        Application app = RuntimeEnvironment.getApplication();
        Glide.tearDown(); // Glide starts (and builds its pools) with this Application
        Bitmap[] got = {null};
        MyGlideModule.loadImage(app, app.getString(R.string.domain) + "/images/news.png", null, null, new CustomTarget<Bitmap>() {
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) { got[0] = resource; }
            public void onLoadCleared(Drawable placeholder) {}
        });
        assertTrue(waitFor(() -> got[0] != null));
        // The bitmap comes back at 240x120.
        assertEquals(240, got[0].getWidth());
        assertEquals(120, got[0].getHeight());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void objectDeserializerReadsPhpSerialisedValues() {
        // lengths are UTF-8 bytes ("한글" 6, "é" 2, NUL 1, an emoji 4) and a string may hold quotes and ';'
        Map<Object, Object> map = (Map<Object, Object>) new ObjectDeserializer("a:6:{i:0;s:6:\"한글\";i:1;s:5:\"é\";x\";"
                + "s:1:\"n\";N;s:1:\"o\";O:3:\"Foo\":1:{s:3:\"bar\";b:1;}s:3:\"big\";i:9999999999;"
                + "s:4:\"\0*\0p\";s:5:\"a😀\";}").readValue();
        // s:5 here is "a" (1 byte) plus the emoji (4 bytes).
        assertEquals("a😀", map.get("\0*\0p")); // a protected property's name
        assertEquals("한글", map.get(0));
        // s:5 counts é as 2 bytes plus the quote, ';' and "x", so those three characters belong to
        // the string.
        assertEquals("é\";x", map.get(1));
        assertSame(ObjectDeserializer.NULL_VALUE, map.get("n"));
        // b:1 is read as true, and an object prints as its quoted class name before its fields.
        assertEquals("\"Foo\" : {bar=true}", map.get("o").toString());
        assertEquals(9999999999d, map.get("big")); // past int: read as a double
        assertEquals(6, map.size());
    }

    @Test
    public void appUtilsHelpers() throws Exception {
        AppUtils u = AppUtils.getInstance();
        // At 10:00 this asks for 11:00 to 09:00. That wraps midnight and covers all but 09:00 to
        // 11:00, so now is outside.
        assertFalse(u.isInTimeRange(clock(60), clock(-60))); // inside: PushTest's etiquette time
        // At 10:00 this asks for 10:03 to 10:02, nearly the whole day, so now is inside.
        assertTrue(u.isInTimeRange(clock(3), clock(2))); // across midnight, now before its end (the window's next day)

        // Only the leading scheme changes; the "http" in the query stays.
        assertEquals("https://127.0.0.1:18089/a?u=http", u.replaceProtocol("http://127.0.0.1:18089/a?u=http", "https"));
        assertEquals("https://x.y/a", u.replaceProtocol("https://x.y/a", "https"));
        // A string with no scheme comes back unchanged.
        assertEquals("not a url", u.replaceProtocol("not a url", "https"));

        // SHA-1 of "abc", given as lowercase hex.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", u.sha1("abc"));

        assertTrue(u.isInTokenList(null));
        assertTrue(u.isInTokenList(""));
        assertFalse(u.isInTokenList("1,2")); // no device id yet
        AppSession session = ServiceProvider.provideSession(RuntimeEnvironment.getApplication());
        session.requestSession(null);
        assertTrue(waitFor(() -> session.getDeviceId() != null)); // the stand-in assigns device 1
        // The list is comma-separated and matches when it holds the device id, 1 here.
        assertTrue(u.isInTokenList("3,1"));
        assertFalse(u.isInTokenList("2,3"));

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        u.setAdjustResize(null, activity);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, activity.getWindow().getAttributes().softInputMode);

        // a cache folder is emptied through its subfolders, and every file's size is counted
        File cache = new File(activity.getCacheDir(), "web");
        new File(cache, "sub/deep").mkdirs();
        Files.write(new File(cache, "a").toPath(), new byte[3]);
        Files.write(new File(cache, "sub/deep/b").toPath(), new byte[4]);
        // 3 + 4 = 7 bytes counted, including the file two levels down. The folder itself is kept
        // but left empty.
        assertEquals(7, u.clearCache(activity, cache));
        assertEquals(0, cache.list().length);
    }

    /** "HH:mm" of now plus the given minutes. */
    private static String clock(int minutes) {
        return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }
}

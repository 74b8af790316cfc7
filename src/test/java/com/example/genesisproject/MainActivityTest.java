/*
 * Robolectric tests for MainActivity's full-screen web view and its draggable AFK (power-save)
 * toggle. Before each test, setUp builds a fresh, resumed activity and looks up the button,
 * overlay and label. The helpers send synthetic touches straight to the button and read back the
 * window brightness, the system UI flags and the status dot's fill color. The tests cover the
 * startup state, tapping to toggle, dragging with clamping, leaving through the overlay, the order
 * of back-press handling and regaining focus.
 */
package com.example.genesisproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tests AND the decor view's visibility with this mask, so any other flags the activity sets
     * do not affect the comparison.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private MainActivity activity;
    private View button;
    private View overlay;
    private TextView label;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views, window flags and
        // the first page load are in place before any test runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        button = activity.findViewById(R.id.btn_power_save);
        overlay = activity.findViewById(R.id.power_save_overlay);
        label = activity.findViewById(R.id.tv_power_save_label);
    }

    /**
     * Down time and event time are both "now", and coordinates are in the button's own space. Each
     * event is recycled after dispatch, so the button's listener must not keep a reference to it.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The move is one pixel on each axis, small enough that the tests expect the sequence to count
     * as a tap rather than a drag.
     */
    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 11, 11);
        touch(MotionEvent.ACTION_UP, 11, 11);
    }

    private float brightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private int dotColor() {
        View dot = activity.findViewById(R.id.afk_status_dot);
        // Assumes the dot's background is a GradientDrawable with a solid color. getColor returns
        // a ColorStateList, and only its default color is compared.
        return ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
    }

    private int systemUi() {
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    private void setBrightness(float value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value;
        // The parameters must be written back with setAttributes for the new brightness to reach
        // the window.
        activity.getWindow().setAttributes(lp);
    }

    @Test
    public void opensFullScreenWebApp() {
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(IMMERSIVE, systemUi() & IMMERSIVE);

        WebView webView = activity.findViewById(R.id.robrowser_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://webapp-server.example:3338/", shadow.getLastLoadedUrl());
        assertEquals(WebViewClient.class, shadow.getWebViewClient().getClass());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getLoadWithOverviewMode());

        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("AFK MODE", label.getText().toString());
        assertEquals(Color.parseColor("#E6B84C"), dotColor());
    }

    @Test
    public void tapTogglesAfkAndRestoresBrightness() {
        // Starting from 0.5 lets the second tap show that the previous brightness is restored
        // rather than reset.
        setBrightness(0.5f);

        tap();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(0.01f, brightness(), 0f);
        assertEquals("AFK ACTIVE", label.getText().toString());
        assertEquals(Color.parseColor("#E6B84C"), label.getCurrentTextColor());
        assertEquals(Color.parseColor("#4CAF50"), dotColor());

        // Clearing the flags here shows that leaving AFK mode applies immersive mode again.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        tap();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(0.5f, brightness(), 0f);
        assertEquals("AFK MODE", label.getText().toString());
        assertEquals(Color.parseColor("#F3E5AB"), label.getCurrentTextColor());
        assertEquals(Color.parseColor("#E6B84C"), dotColor());
        assertEquals(IMMERSIVE, systemUi() & IMMERSIVE);
    }

    @Test
    public void dragMovesButtonInsideParentWithoutToggling() {
        View parent = (View) button.getParent();
        assertTrue(parent.getWidth() > button.getWidth());

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 60, 40);
        // Dragging from (10,10) to (60,40) is a shift of (50,30), so the button ends at x=50 and
        // y=30. This implies it started at the parent's origin.
        assertEquals(50f, button.getX(), 0f);
        assertEquals(30f, button.getY(), 0f);
        // An x of 100000 clamps to parent width minus button width, and a y of -500 clamps to 0.
        touch(MotionEvent.ACTION_MOVE, 100000, -500);
        assertEquals(parent.getWidth() - button.getWidth(), button.getX(), 0f);
        assertEquals(0f, button.getY(), 0f);
        // Moving back inside the slop keeps the drag, so the release does not toggle.
        touch(MotionEvent.ACTION_MOVE, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.GONE, overlay.getVisibility());

        // A cancel ends the gesture without toggling, just as a drag does.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_CANCEL, 10, 10);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void overlayTapLeavesAfk() {
        tap();
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("AFK MODE", label.getText().toString());
        // No brightness was set before this tap, so leaving AFK restores BRIGHTNESS_OVERRIDE_NONE.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(), 0f);
    }

    @Test
    public void backLeavesAfkThenGoesBackThenFinishes() {
        WebView webView = activity.findViewById(R.id.robrowser_webview);
        // Two history entries let the second back press navigate. Once goBack has been called, the
        // third press finishes the activity instead.
        shadowOf(webView).pushEntryToHistory("https://webapp-server.example:3338/");
        shadowOf(webView).pushEntryToHistory("https://webapp-server.example:3338/page");

        tap();
        // While AFK is active, back only leaves AFK. It neither navigates nor finishes.
        activity.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void regainingFocusReappliesImmersiveMode() {
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        // Losing focus must not reapply the flags, so they stay cleared until focus returns.
        activity.onWindowFocusChanged(false);
        assertEquals(0, systemUi() & IMMERSIVE);
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, systemUi() & IMMERSIVE);
    }
}

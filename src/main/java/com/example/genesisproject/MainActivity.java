/*
 * Shows a full-screen WebView that loads one fixed web app, with a draggable button on top that
 * switches an AFK power-save mode. onCreate sets up the window, the WebView and the views, then
 * wires the button's touch handling. setAfkMode is the one place that changes overlay visibility,
 * window brightness, label text and dot color, using isAfkMode and defaultBrightness as shared
 * state. Back first leaves AFK, then steps through web history, and only then closes the activity.
 */
package com.example.genesisproject;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private WebView myWebView;

    /**
     * The window follows the system brightness until setAfkMode saves the current value here
     * before dimming and restores it on exit.
     */
    private float defaultBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
    private boolean isAfkMode = false;

    private View btnPowerSave;
    private View afkStatusDot;
    private TextView tvPowerSaveLabel;
    private RelativeLayout powerSaveOverlay;

    private GradientDrawable dotDrawable;

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on while this window is visible, including while AFK mode dims it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        enableImmersiveMode();

        setContentView(R.layout.activity_main);

        myWebView = findViewById(R.id.robrowser_webview);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // With a plain WebViewClient, links load inside this WebView and are not handed to another
        // app.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl("https://webapp-server.example:3338/");

        btnPowerSave = findViewById(R.id.btn_power_save);
        afkStatusDot = findViewById(R.id.afk_status_dot);
        tvPowerSaveLabel = findViewById(R.id.tv_power_save_label);
        powerSaveOverlay = findViewById(R.id.power_save_overlay);

        dotDrawable = new GradientDrawable();
        dotDrawable.setShape(GradientDrawable.OVAL);
        dotDrawable.setColor(Color.parseColor("#E6B84C"));
        // The dot and label are null-checked, but the button and overlay are used without checks,
        // so the layout must contain them.
        if (afkStatusDot != null) afkStatusDot.setBackground(dotDrawable);

        setupMovableAfkButton();

        powerSaveOverlay.setOnClickListener(v -> setAfkMode(false));
    }

    // Dragging past the touch slop moves the button inside its parent; a plain tap toggles AFK mode.
    @SuppressLint("ClickableViewAccessibility")
    private void setupMovableAfkButton() {
        final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        btnPowerSave.setOnTouchListener(new View.OnTouchListener() {
            // The offsets are the distance from the button's corner to the finger in raw screen
            // coordinates, so the button keeps the point where it was grabbed.
            private float offsetX, offsetY;
            private float downRawX, downRawY;
            private boolean isDragging = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        // For example, a button at x=100 touched at rawX=150 gives offsetX=-50;
                        // moving the finger to rawX=300 places it at 250.
                        offsetX = view.getX() - event.getRawX();
                        offsetY = view.getY() - event.getRawY();
                        isDragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = Math.abs(event.getRawX() - downRawX);
                        float dy = Math.abs(event.getRawY() - downRawY);
                        // Once set, dragging stays on until the next DOWN, so moving back inside
                        // the slop cannot turn the gesture back into a tap.
                        if (!isDragging && (dx > touchSlop || dy > touchSlop)) {
                            isDragging = true;
                        }
                        if (isDragging) {
                            View parent = (View) view.getParent();
                            // Clamping keeps the button inside its parent: a parent 1080 wide with
                            // a 200-wide button gives maxX 880, so 950 becomes 880 and -30 becomes
                            // 0; the outer max handles a button wider than its parent.
                            float maxX = Math.max(0, parent.getWidth() - view.getWidth());
                            float maxY = Math.max(0, parent.getHeight() - view.getHeight());
                            float newX = Math.max(0, Math.min(event.getRawX() + offsetX, maxX));
                            float newY = Math.max(0, Math.min(event.getRawY() + offsetY, maxY));
                            view.setX(newX);
                            view.setY(newY);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A release with no drag counts as a tap; returning true consumes every
                        // event, so no click listener is involved.
                        if (!isDragging) {
                            setAfkMode(!isAfkMode);
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture clears the drag state and never toggles the mode.
                        isDragging = false;
                        return true;
                }
                return false;
            }
        });
    }

    private void setAfkMode(boolean enabled) {
        // Without this guard, a second enable would overwrite defaultBrightness with the dimmed
        // 0.01 value.
        if (isAfkMode == enabled) return;
        isAfkMode = enabled;

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        if (enabled) {
            powerSaveOverlay.setVisibility(View.VISIBLE);
            defaultBrightness = lp.screenBrightness;
            // Window brightness runs from 0 to 1, so 0.01 is nearly the lowest setting.
            lp.screenBrightness = 0.01f;
            getWindow().setAttributes(lp);
            if (tvPowerSaveLabel != null) {
                tvPowerSaveLabel.setText("AFK ACTIVE");
                tvPowerSaveLabel.setTextColor(Color.parseColor("#E6B84C"));
            }
            if (dotDrawable != null) dotDrawable.setColor(Color.parseColor("#4CAF50"));
        } else {
            powerSaveOverlay.setVisibility(View.GONE);
            lp.screenBrightness = defaultBrightness;
            getWindow().setAttributes(lp);
            if (tvPowerSaveLabel != null) {
                tvPowerSaveLabel.setText("AFK MODE");
                tvPowerSaveLabel.setTextColor(Color.parseColor("#F3E5AB"));
            }
            if (dotDrawable != null) dotDrawable.setColor(Color.parseColor("#E6B84C"));
            enableImmersiveMode();
        }
    }

    private void enableImmersiveMode() {
        // Sticky immersive hides the status and navigation bars; a swipe shows them briefly before
        // they hide again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus reapplies the flags, in case the bars were shown while the window had no
        // focus.
        if (hasFocus) enableImmersiveMode();
    }

    @Override
    public void onBackPressed() {
        if (isAfkMode) {
            setAfkMode(false);
        } else if (myWebView != null && myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

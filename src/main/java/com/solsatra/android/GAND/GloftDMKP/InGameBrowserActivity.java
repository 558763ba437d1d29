/*
 * Runs the in-game browser: a full-screen WebView with a gamepad-driven cursor, support-message
 * polling and links handed to outside apps. openUrl and openSurvey store the start URL and mode in
 * static fields, then start the activity from the game's activity, but only when no browser is
 * already running. onCreate picks the language, resolves localized text ids, stacks the WebView, a
 * cursor square and a hidden indicator in one FrameLayout, and starts the joystick and overlay
 * threads. The page client reaches the browser through the static helpers, and the polling threads
 * share requestData, fetchThread and newMessages under the class lock. The session's outcome stays
 * in the public static fields rewardCode and exitReason.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android.wrapper.GamePermission;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * The in-game browser: a full-screen WebView that pages from the game's pop-ups open (openUrl) and
 * surveys (openSurvey). Custom URL schemes are handled by InGameWebViewClient; a gamepad moves an
 * on-screen cursor; while it runs, the support service is polled for new messages and an indicator
 * shows when there are some (tapping it opens the support page).
 * Texts come from string resources "IGB_WAIT_&lt;LANG&gt;", "IGB_OK_&lt;LANG&gt;" and
 * "IGB_LOAD_ERROR_&lt;LANG&gt;" (LANG as in GamePermission.languageCodes, EN as fallback).
 */
public class InGameBrowserActivity extends Activity {
    /** Language codes the texts and the support service use (the permission dialogs' list). */
    public static String[] languageCodes = GamePermission.languageCodes;
    /**
     * Index into languageCodes chosen in onCreate; it stays 0, the first code in the list, when
     * the device language is not listed.
     */
    public static int languageIndex = 0;
    /**
     * Kept static because the static showProgress reads it; it is null until the first onCreate
     * fills it.
     */
    public static int[] waitMessageIds;
    /** Base of the support service; system property "support.url" overrides it. */
    public static String serviceBaseUrl = System.getProperty("support.url", "https://support.example/service");
    /**
     * Built once when the class loads, so a later change to serviceBaseUrl does not reach it;
     * LAST_ID stays as literal text in this string.
     */
    public static String lastIdRequestUrl = serviceBaseUrl + "?ctg=LASTID&last_id=LAST_ID";
    /** Parameters sent with every service request. */
    public static Hashtable<String, String> requestData = new Hashtable<String, String>();
    /**
     * Set in onCreate and cleared in onDestroy; start refuses to open a second browser while it is
     * true.
     */
    public static boolean isRunning = false;
    /**
     * Reset by start and set by onRedirect when a survey reaches its redirect prefix.
     */
    public static String rewardCode = null;
    public static String exitReason = null;

    /**
     * onCreate uses this only when the intent carries no "url" extra.
     */
    private static String startUrl;
    private static boolean redirectMode = false;
    private static String redirectPrefix = "exit:survey:";
    private static String pageScript = "";
    /**
     * A non-null value makes closeBrowser report "SurveyCompleted" instead of "UserClosed".
     */
    private static String redirectResult = null;
    /**
     * Guarded by the class lock; pollNewMessages starts a fetch only while this is null, and
     * setFetchThread is the way to reset it.
     */
    private static Thread fetchThread = null;
    /**
     * Holds the last last-id answer whose count was above 0, or null; it is cleared once its
     * last_id has been saved.
     */
    private static JSONObject newMessages = null;

    int[] okLabelIds;
    int[] loadErrorMessageIds;
    boolean ignorePageEvents = false;
    /**
     * While true, the D-pad and A keys go to the normal key handling instead of driving the
     * cursor.
     */
    boolean keyboardVisible = false;
    ProgressDialog progressDialog = null;
    /**
     * Stick positions from -1 to 1, written on the UI thread by onGenericMotionEvent and the D-pad
     * key handlers.
     */
    float leftAxisX;
    float leftAxisY;
    float rightAxisX;
    float rightAxisY;
    View cursorView;
    View indicatorView;
    Object indicatorData;
    /**
     * Display size in pixels, read once in onCreate.
     */
    int screenWidth;
    int screenHeight;
    private KeyForwardingWebView webView;

    /** Opens a page in the browser. */
    public static void openUrl(String url) {
        start(url, false);
    }

    /** Opens a survey: when it navigates to the redirect prefix, the rest of that URL is its result. */
    public static void openSurvey(String url) {
        start(url, true);
    }

    /**
     * Returns silently when there is no game activity or a browser is already open, which leaves
     * the previous session's results in place.
     */
    private static void start(String url, boolean survey) {
        Activity game = AppPaths.getActivity();
        if (game == null || isRunning) {
            return;
        }
        // Clears the previous results before starting, so a new session never reports an old
        // reward or exit reason.
        startUrl = url;
        redirectMode = survey;
        rewardCode = null;
        exitReason = null;
        redirectResult = null;
        Intent intent = new Intent(game, InGameBrowserActivity.class);
        intent.putExtra("url", url);
        game.startActivity(intent);
    }

    /** POSTs the data to the url; the reply body, or null on failure. */
    public static String sendHttpRequest(String url, String data) {
        // Both timeouts are 15 s, and any failure returns null, including an HTTP error status,
        // which makes getInputStream throw.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            // A null data argument sends an empty body.
            out.write((data != null ? data : "").getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Form-encodes a table of parameters; any other object is sent as its text. */
    public static String encodeRequestData(Object data) {
        if (data == null) {
            return "";
        }
        // A value that is not a table is sent as its toString text, without any encoding.
        if (!(data instanceof Hashtable)) {
            return data.toString();
        }
        StringBuilder sb = new StringBuilder();
        Hashtable table = (Hashtable) data;
        try {
            // Hashtable order is not fixed, so {lang=EN, category=3} may come out as
            // "category=3&lang=EN" or the other way round; URLEncoder turns spaces into "+".
            for (Enumeration e = table.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(key.toString(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(table.get(key)), "UTF-8"));
            }
        } catch (Exception e) {
        }
        // If encoding throws, the pairs built so far are returned.
        return sb.toString();
    }

    /** Id of the newest support message already seen. */
    public static String getLastId() {
        // Reads the preference "igb_last_id" from the "InGameBrowser" store, defaulting to "0"
        // before any message has been seen.
        return AppPaths.getPreferenceString("igb_last_id", "0", "InGameBrowser");
    }

    // ------------------------------------------------------------------ helpers of the page client

    static void dismissProgress(InGameBrowserActivity a) {
        // Posted to the UI thread because the page client may call this from elsewhere.
        a.runOnUiThread(new DismissProgressRunnable(a));
    }

    static void showProgress(InGameBrowserActivity a) {
        // The wait text is chosen by languageIndex, using the ids that onCreate resolved.
        a.runOnUiThread(new ShowProgressRunnable(a, a.getString(waitMessageIds[languageIndex])));
    }

    static String getPageScript() {
        return pageScript;
    }

    static String getRedirectPrefix() {
        return redirectPrefix;
    }

    static boolean isRedirectMode() {
        return redirectMode;
    }

    /** The survey's result (the rest of the redirect URL) is its reward code. */
    static void onRedirect(String result) {
        // Sets the reward code and the reason together, so a later closeBrowser keeps
        // "SurveyCompleted".
        redirectResult = result;
        rewardCode = result;
        exitReason = "SurveyCompleted";
    }

    static void openMarket(InGameBrowserActivity a, String url) {
        viewExternal(a, url, url.replace("market://details?", "https://play.google.com/store/apps/details?"));
    }

    static void openAmazon(InGameBrowserActivity a, String url) {
        viewExternal(a, url, url.replaceAll("amzn://", "https://"));
    }

    static void openSkt(InGameBrowserActivity a, String productId) {
        // There is no web fallback here, so the link does nothing when no app handles it.
        viewExternal(a, "tstore://PRODUCT_VIEW/" + productId, null);
    }

    /** Opens a link outside the game (system browser or the app owning it). */
    static void openExternalLink(String url) {
        // Starts from the game's activity, so it works without a browser instance.
        viewExternal(AppPaths.getActivity(), url, null);
    }

    /**
     * Does nothing without an activity; if the first start fails, the fallback is tried once, and
     * a second failure is ignored.
     */
    private static void viewExternal(Activity a, String url, String fallback) {
        if (a == null) {
            return;
        }
        try {
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            if (fallback != null) {
                try {
                    a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Asks the support service (in the background) for messages newer than the last seen one and
     * returns what the last answer reported as new, or null.
     */
    static Object pollNewMessages(InGameBrowserActivity a, int category) {
        // The check and start happen under the class lock, so concurrent polls start at most one
        // fetch, and the category is stored before that fetch runs.
        synchronized (InGameBrowserActivity.class) {
            if (fetchThread == null) {
                requestData.put("category", Integer.toString(category));
                fetchThread = new LastIdFetchThread();
                fetchThread.start();
            }
        }
        // Read outside the lock, this returns the answer of an earlier fetch, not the one just
        // started.
        return newMessages;
    }

    static void setFetchThread(Thread thread) {
        synchronized (InGameBrowserActivity.class) {
            fetchThread = thread;
        }
    }

    /**
     * A service answer. From the last-id query: "count" new messages up to "last_id". From the
     * support query: the page "url" to show.
     */
    static void onServiceResponse(JSONObject response, boolean lastIdQuery) {
        if (lastIdQuery) {
            // An answer such as {"count":2,"last_id":"57"} is kept, while {"count":0} or a missing
            // count clears any pending messages.
            newMessages = response.optInt("count", 0) > 0 ? response : null;
            return;
        }
        // A missing "url" means nothing is loaded and the pending messages stay unsaved.
        final String url = response.optString("url", null);
        // Copied to a local variable so the check and the posted task use the same instance even
        // if onDestroy clears current meanwhile.
        final InGameBrowserActivity a = current;
        if (url != null && a != null) {
            if (newMessages != null) {
                // Marks the messages as seen only when the support page is actually shown; without
                // a last_id, the stored value is kept.
                AppPaths.savePreference("igb_last_id", newMessages.optString("last_id", getLastId()), "InGameBrowser");
                newMessages = null;
            }
            // loadUrl must run on the UI thread, and this method may be called from a fetch
            // thread.
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    a.webView.loadUrl(url);
                }
            });
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy, so static callbacks reach only a live browser.
     */
    private static InGameBrowserActivity current;

    // ------------------------------------------------------------------ activity

    private int[] textIds(String prefix) {
        int[] ids = new int[languageCodes.length];
        // If a language has no string of its own, it takes the EN string; for example, with codes
        // {EN, FR, DE} and no IGB_OK_DE, ids[2] is the id of IGB_OK_EN. If EN is missing too, the
        // id is 0.
        int fallback = getResources().getIdentifier(prefix + "EN", "string", getPackageName());
        for (int i = 0; i < ids.length; i++) {
            int id = getResources().getIdentifier(prefix + languageCodes[i], "string", getPackageName());
            ids[i] = id != 0 ? id : fallback;
        }
        return ids;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the static helpers and start see this instance as running from the start.
        current = this;
        isRunning = true;
        String lang = AppPaths.getLanguage().toUpperCase();
        languageIndex = 0;
        for (int i = 0; i < languageCodes.length; i++) {
            // With duplicate codes the last match wins; with no match the index stays 0.
            if (languageCodes[i].equals(lang)) {
                languageIndex = i;
            }
        }
        waitMessageIds = textIds("IGB_WAIT_");
        okLabelIds = textIds("IGB_OK_");
        loadErrorMessageIds = textIds("IGB_LOAD_ERROR_");
        // These join the shared parameters, and the category is added later by pollNewMessages.
        requestData.put("lang", languageCodes[languageIndex]);
        requestData.put("udid", AppPaths.getHdidfv());

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        FrameLayout root = new FrameLayout(this);
        webView = new KeyForwardingWebView(this, this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new InGameWebViewClient(this));
        // Added first, so the cursor and indicator added later draw on top of the page.
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cursorView = new View(this);
        cursorView.setBackgroundColor(Color.argb(160, 255, 255, 255));
        // A 24-pixel square that starts at the top-left corner; clickAtCursor aims at its center.
        root.addView(cursorView, new FrameLayout.LayoutParams(24, 24));
        indicatorView = new View(this);
        indicatorView.setBackgroundColor(Color.RED);
        indicatorView.setVisibility(View.GONE);
        indicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The support page is fetched on its own thread, keeping network work off the UI
                // thread.
                new SupportFetchThread(InGameBrowserActivity.this).start();
            }
        });
        root.addView(indicatorView, new FrameLayout.LayoutParams(48, 48, Gravity.TOP | Gravity.END));
        setContentView(root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, root));

        // Each onCreate starts a fresh pair of helper threads.
        new JoystickMotionThread(this).start();
        new OverlayPollThread(this).start();
        String url = getIntent().getStringExtra("url");
        // The intent extra wins; the static startUrl covers an intent without one.
        webView.loadUrl(url != null ? url : startUrl);
    }

    /** Leaves the browser and returns to the game. */
    public void closeBrowser() {
        // A reason set earlier, for example by onRedirect, is kept; a plain back press with no
        // survey result gives "UserClosed".
        if (exitReason == null) {
            exitReason = redirectResult != null ? "SurveyCompleted" : "UserClosed";
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing these lets start open a new browser and keeps late service answers off this
        // destroyed instance.
        isRunning = false;
        current = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // All bits of SOURCE_JOYSTICK must be present, and only move events are taken.
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                && event.getAction() == MotionEvent.ACTION_MOVE) {
            leftAxisX = event.getAxisValue(MotionEvent.AXIS_X);
            leftAxisY = event.getAxisValue(MotionEvent.AXIS_Y);
            // The right stick is read from the Z and RZ axes.
            rightAxisX = event.getAxisValue(MotionEvent.AXIS_Z);
            rightAxisY = event.getAxisValue(MotionEvent.AXIS_RZ);
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    /** The gamepad's A button clicks where the cursor points. */
    private void clickAtCursor() {
        // The WebView fills the root at (0,0), so the cursor's position in the root matches the
        // page coordinates.
        float x = cursorView.getX() + cursorView.getWidth() / 2;
        float y = cursorView.getY() + cursorView.getHeight() / 2;
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The release comes 50 ms after the press at the same point, so the page sees one tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        webView.dispatchTouchEvent(down);
        webView.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
                // Back steps through page history first and closes the browser only at the first
                // page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closeBrowser();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                // With the keyboard up, the key falls through to normal handling so the focused
                // field receives it.
                if (!keyboardVisible) {
                    clickAtCursor();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // The axis is set even while the keyboard is up; only whether the key is consumed
                // depends on it.
                leftAxisY = -1.0F;
                return !keyboardVisible;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                leftAxisY = 1.0F;
                return !keyboardVisible;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                leftAxisX = -1.0F;
                return !keyboardVisible;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                leftAxisX = 1.0F;
                return !keyboardVisible;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Releasing either vertical key zeroes the axis, so letting go of down while up is
            // still held also stops the vertical movement.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                leftAxisY = 0.0F;
                return !keyboardVisible;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                leftAxisX = 0.0F;
                return !keyboardVisible;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}

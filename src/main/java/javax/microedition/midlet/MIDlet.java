/*
 * Adapts the MIDP MIDlet life cycle to an Android Activity. Android callbacks are passed on to the
 * abstract onGameStart, onGamePause and onGameExit hooks, to GameHooks, and to the current lcdui
 * Displayable held in canvas. onCreate must run first: it sets the static activeMidlet, the power
 * and keyguard managers, the shared toast and the system properties that later callbacks and
 * static helpers read. Window focus, pause and lock-screen state decide whether the canvas is
 * shown, and orientation is requested again on resume and when focus returns. getAppProperty and
 * getProperty answer property queries from device state, string resources or cached manifest
 * entries, and handleCommand turns command strings into Android actions or boolean queries.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solsatra.android.GAND.GloftDMKP.AutoUpdateManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.events.TrackingManager;
import com.solsatra.android.GAND.GloftDMKP.EventForwarder;
import com.solsatra.android.GAND.GloftDMKP.PushNotification.PushNotifier;
import com.solsatra.android.wrapper.NativeUtils;
import com.solsatra.android.wrapper.ActivityHelper;
import com.solsatra.android.wrapper.LaunchHelper;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.android.wrapper.DialogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;


import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public abstract class MIDlet extends BaseActivity {
    /**
     * One toast shared by the whole process, created empty in onCreate; the Cancel_Toast command
     * cancels this instance.
     */
    public static Toast toast;
    public static int pendingCount;
    /**
     * Guards onGameStart in onResume so it runs once per activity instance; onCreate clears it,
     * and onResume or startGame set it after a successful start.
     */
    private boolean initialized;
    /**
     * Set in onCreate and read by isScreenLocked, which fails if called before onCreate has run.
     */
    private static PowerManager powerManager;
    private static KeyguardManager keyguardManager;

    public static boolean flagU = false;
    /**
     * The activity of the last onCreate that passed the disabled check; keepScreenOn, onPause and
     * getProperty's URL-SUPPORT branch reach the window and properties through it.
     */
    public static MIDlet activeMidlet;
    public static Activity currentActivity;
    public static boolean flagJ = false;
    public static boolean flagW = false;
    /**
     * Once true, losing window focus no longer hides the canvas or finishes the activity; onCreate
     * resets it, and onDestroy and quitApp set it.
     */
    private static boolean finishing = false;
    public static boolean restartRequested = false;
    /**
     * Passed to setResult by onDestroy and quitApp; no code in this file assigns it.
     */
    private static int resultCode = 2;
    /**
     * Recorded in onCreate from getCallingPackage, which is non-null only when this activity was
     * started for a result; while null, onDestroy ends the process.
     */
    private static String callingPackage = null;
    public static boolean flagK = false;
    public static boolean fullscreen = false;
    public static boolean flagM = false;
    public static boolean flagN = false;
    /**
     * When true, startGame runs LaunchHelper.setupMultipleJar after the first-launch steps.
     */
    public static boolean multipleJar = false;
    public static String igpCode = "";
    public static String gameVersion = "";
    public static String gameVersionName = "";
    public static boolean flagS = false;
    /**
     * Selects where getProperty looks: true reads the parsed manifest entries, false reads string
     * resources with hyphens turned into underscores.
     */
    public static boolean useManifestProperties = false;
    /**
     * Cache of manifest key/value pairs, filled once by loadProperties through parseProperty and
     * read by getProperty.
     */
    private static Hashtable properties = new Hashtable();
    /**
     * When true, onDestroy and quitApp call onGameExit; exceptions from it are printed and not
     * rethrown.
     */
    public static boolean hasGameExitHook = false;
    public static boolean flagX = false;
    public static boolean flagY = false;
    public static boolean flagZ = false;
    public static boolean flagA = false;
    public static boolean flagB = false;
    public static boolean flagC = false;
    public static boolean flagD = false;
    public static boolean flagE = false;
    public static boolean flagF = false;
    /**
     * When true, onCreate raises the priority of the thread running it to urgent audio.
     */
    public static boolean highPriority = false;
    public static boolean flagH = false;
    public static boolean keepMusicOfPlayer = false;
    /**
     * These screen values start at -1 and getAppProperty reports them as stored, so -1 means
     * nothing has assigned them yet.
     */
    public static double screenInch = -1.0;
    public static int widthReal = -1;
    public static int heightReal = -1;
    public static int width = -1;
    public static int height = -1;

    /**
     * The Displayable this activity forwards keys, sizes, focus and visibility to; most callbacks
     * skip their canvas work while it is null.
     */
    public Displayable canvas = null;
    private Configuration configuration;

    /**
     * Set by keepScreenOn so isScreenLocked ignores the keyguard, and cleared by onPause.
     */
    private static boolean keyguardDismissed = false;
    /**
     * When true, onCreate, onPause, onRestart, onStart, onStop and onResume return right after the
     * platform call and do none of their own work.
     */
    public static boolean disabled = false;
    /**
     * When true, onResume and onWindowFocusChanged no longer follow the auto-rotate setting for a
     * user-landscape launch; handleCommand's orientation commands set or clear it.
     */
    public static boolean orientationLocked = false;

    public static int startMode = 1;
    /**
     * Set by every onCreate and cleared by startGame, so the first-launch steps run once per
     * activity instance.
     */
    private static boolean firstLaunch = false;
    private static boolean flagY2 = false;
    private static int lastOrientation = -1;

    public static boolean flagAa = false;
    /**
     * Adds POST_NOTIFICATIONS to the first-launch permission request in startGame, on API 33 and
     * later only.
     */
    public static boolean notificationNeeded = false;

    static {
        // Runs once at class load using the system display metrics. The width and height declared
        // here are locals that shadow the static fields of the same names, so this block leaves
        // those fields unchanged.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Report the size in the order of the configured orientation
        if( WrapperConfig.screenOrientation.compareTo("sensorLandscape")==0 && width < height )
        {
            // Example: with sensorLandscape and metrics of 1080 by 2340, width becomes 2340 and
            // height 1080.
            int temp = height;
            height = width;
            width = temp;
        }
        else if( WrapperConfig.screenOrientation.compareTo("portrait")==0 && width > height )
        {
            int temp = height;
            height = width;
            width = temp;
        }

        new StringBuilder().append("static Width = ").append(width).append(" Height = ").append(height);
    }

    /**
     * Fills the shared properties table from the manifest entries that AppPaths returns. It only
     * reads when the table is empty, so later calls reuse the cache; if no line parses, the table
     * stays empty and the next call reads the entries again.
     */
    private static void loadProperties(final Object anObject) {
        anObject.getClass().getClassLoader();
        if (MIDlet.properties.size() <= 0) {
            Enumeration<String> elements = null;
            try {
                elements = Collections.enumeration(AppPaths.getManifestEntries());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // If getManifestEntries threw, elements is still null, and the loop fails with an
            // exception that this catch prints, leaving the table empty.
            try {
                while (elements.hasMoreElements()) {
                    parseProperty(elements.nextElement().trim());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            final Enumeration<String> keys = MIDlet.properties.keys();
            final Iterator<String> iterator = MIDlet.properties.values().iterator();
            while (keys.hasMoreElements()) {
                new StringBuilder().append(keys.nextElement()).append("^:^").append(iterator.next());
            }
        }
    }


    /**
     * Does not ask the user itself. Returns false when notification permission is already granted;
     * otherwise it returns whatever AppPaths.shouldRequestPermissions reports for
     * POST_NOTIFICATIONS.
     */
    public static boolean requestNotificationPermission() {
        boolean isGranted = AppPaths.hasNotificationPermission();
        boolean isRequested = false;
        if (!isGranted) {
            isRequested = AppPaths.shouldRequestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, true);
        }
        return isRequested;
    }

    /**
     * Unlike requestNotificationPermission, this passes the request straight to AppPaths with no
     * check for an existing grant.
     */
    public static void askNotificationPermission() {
        AppPaths.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, true);
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Called by onResume on the first resume after onCreate and by startGame; an exception leaves
     * initialized false, so the next resume tries again.
     */
    protected abstract void onGameStart() throws MIDletStateChangeException;

    /**
     * Called only from stopGame, after AppPaths has been told that the game is inactive.
     */
    protected abstract void onGamePause() throws MIDletStateChangeException;

    /**
     * Called from onDestroy and quitApp, and only while hasGameExitHook is true.
     */
    protected abstract void onGameExit() throws MIDletStateChangeException;

    /**
     * Every result goes to GameHooks first; only request code 60 is handled here. The parameter
     * resultCode shadows the static field. Result -1 (RESULT_OK) only clears the
     * pending-permission mark. Result 1 opens this app's details screen in system settings and
     * clears the mark. Result 0 (RESULT_CANCELED) opens the same screen, then finishes and quits.
     * Result -2 finishes and quits without opening settings.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        GameHooks.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 60) {
            if (resultCode == -1) {
                AppPaths.permissionRequestPending = false;
            }
            else if (resultCode == 1) {
                // The details screen is opened in a new task. If it cannot be opened, the error
                // text is only built, and the pending mark is still cleared below.
                try {
                    final Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(settingsIntent);
                }
                catch (Exception ex) {
                    new StringBuilder("error when open setting app screen:").append(ex.toString());
                }
                AppPaths.permissionRequestPending = false;
            }
            else if (resultCode == 0) {
                try {
                    final Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(settingsIntent);
                }
                catch (Exception ex) {
                    new StringBuilder("error when open setting app screen:").append(ex.toString());
                }
                // quitApp blocks the calling thread for one second, runs onGameExit when hooked
                // and ends the process.
                finish();
                quitApp();
            }
            else if (resultCode == -2) {
                finish();
                quitApp();
            }
        }
    }

    /**
     * Reads the current display size, puts it in the order of the configured orientation the way
     * the static initializer does, and passes it to canvas.onSizeChanged. Any exception, including
     * a null canvas or a configuration not yet created by onCreate, is swallowed, and
     * GameHooks.onConfigurationChanged still runs.
     */
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            final Display defaultDisplay = ((WindowManager)AppPaths.getContext().getSystemService("window")).getDefaultDisplay();
            final Point point = new Point();
            defaultDisplay.getSize(point);
            int x = point.x;
            int y = point.y;
            new StringBuilder("onSizeChange: ").append(x).append(", ").append(y).append(" orientation:").append(WrapperConfig.screenOrientation);
            // Copies the new values into the activity's own Configuration, which onCreate created
            // with defaults.
            this.configuration.updateFrom(configuration);
            // Example: with portrait configured and a 2340 by 1080 display, x becomes 1080 and y
            // 2340 before they reach the canvas.
            if ((WrapperConfig.screenOrientation.compareTo("sensorLandscape") == 0 && x < y) || (WrapperConfig.screenOrientation.compareTo("portrait") == 0 && x > y)) {
                int temp = x;
                x = y;
                y = temp;
                new StringBuilder("onSizeChange after change: ").append(x).append(", ").append(y).append(" orientation:").append(WrapperConfig.screenOrientation);
            }
            canvas.onSizeChanged(x, y);
        }
        catch(Exception exc) {

        }
        GameHooks.onConfigurationChanged();
    }

    /**
     * When disabled is set, only the platform onCreate runs and no state in this class changes.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        if(disabled)
            return;
        // Set before anything else, because later steps and static helpers reach this activity
        // through activeMidlet and AppPaths.
        activeMidlet = this;
        AppPaths.setActivity((Activity)this);
        AppPaths.init();
        boolean updateRequired = WrapperConfig.updateRequired;
        // Marks this instance for the first-launch steps in startGame, which clears the mark after
        // they run.
        firstLaunch = true;
        igpCode = getAppProperty("GAME-IGP-CODE");
        gameVersion = getAppProperty("MIDlet-Version");
        final String versionLetter = getAppProperty("GAME_VERSION_LETTER");
        // Example: version 1.2.3 with letter b gives gameVersionName 1.2.3b; without a letter it
        // is just 1.2.3.
        if (versionLetter != null) {
            gameVersionName = gameVersion + versionLetter;
        }
        else {
            gameVersionName = gameVersion;
        }
        new StringBuilder("GAME_VERSION_NAME_LETTER:").append(gameVersionName);
        callingPackage = getCallingPackage();
        final String multipleJarPref = AppPaths.getActivity().getPreferences(0).getString("is_multiplejar", "0");
        // Launches the package's Start activity when the wrapper config is not initialized, or
        // when preferences say multiple jars are in use but no jar path is known; the
        // StartFromOutMem extra marks this path. onDestroy is called directly after finish, so
        // onGameExit may run and, with no calling package recorded, the process exits here.
        if (!WrapperConfig.initialized || (multipleJarPref.compareTo("1") == 0 && (AppPaths.multipleJarPath == null || AppPaths.multipleJarPath == ""))) {
            final Intent intent = new Intent();
            intent.putExtra("StartFromOutMem", "Yes");
            intent.setClassName(getPackageName(), getPackageName() + ".Start");
            // A new, cleared task, so the new launch replaces this task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            this.finish();
            this.onDestroy();
            return;
        }
        if (!fullscreen) {
            // The fullscreen branch also keeps the screen on.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The title must be dropped before any content view is set. The volume keys control the
        // music stream, which the game plays on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        (configuration = new Configuration()).setToDefaults();
        configuration.orientation = -1;
        finishing = false;
        // Startup stops with an exception when the package has no drawable named ic_launcher,
        // because getDrawable either throws on a zero id or returns null here.
        if (this.getResources().getDrawable(this.getResources().getIdentifier("ic_launcher", "drawable", this.getPackageName())) == null) {
            throw new RuntimeException();
        }
        // Temporary sound dump files are removed on every creation, before the launch extras are
        // read.
        cleanTempFiles(this);
        final String language = getIntent().getStringExtra("LANGUAGE");
        // A LANGUAGE extra overwrites record 1 of the rmsLanguage store, or becomes its first
        // record when the store is empty. The bytes use the platform default charset, and any
        // store error is ignored so startup goes on.
        if (language != null) {
            AppPaths.setActivity((Activity)this);
            try {
                final RecordStore store = RecordStore.openRecordStore("rmsLanguage", true);
                final byte[] bytes = language.getBytes();
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, bytes, 0, bytes.length);
                }
                else {
                    store.addRecord(bytes, 0, bytes.length);
                }
            }
            catch (Exception ex) {}
        }
        final int orientation = getIntent().getIntExtra("SCREEN_ORIENTATION", -1);
        // -1 means the extra is absent, and the requested orientation is left as it is.
        if (orientation != -1) {
            this.setRequestedOrientation(orientation);
        }
        // Cleared so that the first onResume calls onGameStart.
        this.initialized = false;
        MIDlet.toast = Toast.makeText((Context)this, (CharSequence)"", Toast.LENGTH_SHORT);
        if (highPriority) {
            // Urgent-audio priority, applied to the thread running onCreate.
            android.os.Process.setThreadPriority(android.os.Process.myTid(), android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        }
        // Both managers feed isScreenLocked, which onStart reaches through onWindowFocusChanged,
        // so they must be set here before onStart runs.
        MIDlet.keyguardManager = (KeyguardManager)AppPaths.getContext().getSystemService("keyguard");
        MIDlet.powerManager = (PowerManager)this.getSystemService("power");
        // Each value from AppPaths is captured once here for System.getProperty callers; only the
        // locale properties are set again, on every onStart.
        System.setProperty("microedition.sensor.version", "1.0");
        System.setProperty("microedition.device", AppPaths.getDeviceName());
        System.setProperty("microedition.device.version", AppPaths.getDeviceVersion());
        System.setProperty("HDIDFV", AppPaths.getHdidfv());
        System.setProperty("AndroidID", AppPaths.readAndroidId());
        System.setProperty("Serial", AppPaths.readSerial());
        System.setProperty("DebugMode", "false");
        System.setProperty("microetition.device.carrier", AppPaths.getCarrier());
        // Published as 1 when NativeUtils.CheckRoot reports true and 0 otherwise.
        System.setProperty("isDeviceRooted", NativeUtils.CheckRoot() ? "1" : "0");
        System.setProperty("supports.mixing", "true");
        System.setProperty("microedition.media.version", "1.1");
        System.setProperty("microedition.device.volume", "" + AppPaths.getVolume());
        // Set only when a code exists, since System.setProperty rejects a null value.
        if (AppPaths.getDownloadCode() != null) {
            System.setProperty("download.code", AppPaths.getDownloadCode());
        }
        System.setProperty("glot.debug.infor", "" + AppPaths.getGlotDebugInfo());
        System.setProperty("com.solsatra.Signature", "" + AppPaths.getSignature());
        // These use the static width and height fields as they stand at this point; the static
        // initializer does not assign them.
        System.setProperty("microedition.width", "" + width);
        System.setProperty("microedition.height", "" + height);
        System.setProperty("microedition.screen.virtual", "true");
        PushNotifier.init(AppPaths.getActivity());

        // A Has-Push-Notification value of 1 turns push on, any other value turns it off, and an
        // absent property leaves PushNotifier as init set it.
        String pushNS = activeMidlet.getAppProperty("Has-Push-Notification");
        if (pushNS != null) {
            if (pushNS.compareTo("1") == 0)
                PushNotifier.setPushEnabled(true);
            else
                PushNotifier.setPushEnabled(false);
        }

        GameHooks.onCreate();
        System.setProperty("injectedserialkey", AppPaths.readInjectedSerialKey());
        System.setProperty("injectedigp", AppPaths.readInjectedIgp());
    }

    /**
     * Rebuilds the menu from the commands of the current Displayable in iteration order, with item
     * ids 0, 1, 2 and so on. Each Command keeps the id the menu returned in its itemId. With no
     * current Displayable, the menu is empty but still shown, since the method returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        javax.microedition.lcdui.Display.getDisplay(this);
        final Displayable current = javax.microedition.lcdui.Display.getCurrent();
        if (current != null) {
            final Iterator<Command> iterator = current.commands.iterator();
            int n = 0;
            while (iterator.hasNext()) {
                final Command command;
                (command = iterator.next()).itemId = menu.add(0, n, 0, command.getLabel()).getItemId();
                ++n;
            }
        }
        return true;
    }

    /**
     * Runs onGameExit when hooked, then the platform teardown, then reports the static resultCode.
     * finishing is set so that later focus loss does not call finish again. With no calling
     * package recorded, System.exit(0) ends the process, and GameHooks.onDestroy is not reached.
     */
    @Override
    public void onDestroy() {
        if (hasGameExitHook) {
            try {
                this.onGameExit();
            }
            catch (MIDletStateChangeException ex) {
                ex.printStackTrace();
            }
        }
        super.onDestroy();
        setResult(MIDlet.resultCode);
        finishing = true;
        if (callingPackage == null) {
            System.exit(0);
        }
        GameHooks.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(final MotionEvent motionEvent) {
        // Only rotary-encoder scroll events on API 18+ with a live canvas view are handled.
        // Everything else returns false and is dispatched normally.
        if (this.canvas == null || this.canvas.getView() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || motionEvent.getAction() != MotionEvent.ACTION_SCROLL || !motionEvent.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
            return false;
        }
        // On API 26 and later the scroll axis value is negated and scaled by the system's vertical
        // scroll factor; for example, an axis value of 1.0 with a factor of 64 gives -64.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final float value = -motionEvent.getAxisValue(MotionEvent.AXIS_SCROLL) * ViewConfiguration.get(this).getScaledVerticalScrollFactor();
            new StringBuilder(" Trong debug JavaWrapperCallback onGenericMotion delta = ").append(value);
        }
        // The rotary scroll event is consumed on every API level that passes the check above,
        // including levels below 26, where no delta is read.
        return true;
    }

    /**
     * hideUiOnVolumeKey runs for every key, even with no canvas. Without a canvas view the method
     * returns false, so the platform handles the key itself; for volume keys that adjusts the
     * music stream chosen in onCreate.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        ActivityHelper.hideUiOnVolumeKey(this, keyCode);
        boolean handled = false;
        if (this.canvas != null && this.canvas.getView() != null) {
            // Volume up/down go to EventForwarder and are still passed to the view.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                EventForwarder.forwardKeyDown(KeyEvent.KEYCODE_VOLUME_UP);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                EventForwarder.forwardKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN);
            }
            handled = this.canvas.getView().handleKeyEvent(keyEvent);
        }
        return handled;
    }

    /**
     * Long presses go only to the canvas view; volume keys are not forwarded here.
     */
    @Override
    public boolean onKeyLongPress(final int keyCode, final KeyEvent keyEvent) {
        boolean handled = false;
        if (this.canvas != null && this.canvas.getView() != null) {
            handled = this.canvas.getView().handleKeyEvent(keyEvent);
        }
        return handled;
    }

    /**
     * Forwards volume key releases the same way onKeyDown forwards presses, then lets the canvas
     * view decide the result; hideUiOnVolumeKey is not called on release.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
        boolean handled = false;
        if (this.canvas != null && this.canvas.getView() != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                EventForwarder.forwardKeyUp(KeyEvent.KEYCODE_VOLUME_UP);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                EventForwarder.forwardKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN);
            }
            handled = this.canvas.getView().handleKeyEvent(keyEvent);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The flag is raised before AppPaths.handleIntent runs, so it is already true while the
        // intent is handled.
        AppPaths.newIntentReceived = true;
        AppPaths.handleIntent(intent);
        GameHooks.onNewIntent();
    }

    /**
     * Always returns false, so the platform's default menu-item handling goes on.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        javax.microedition.lcdui.Display.getDisplay((Activity)this);
        return false;
    }

    /**
     * Pauses the view of Canvas.current, not of canvas, so Canvas.current must be non-null
     * whenever canvas is set. Visibility slot 0 is the one pause and resume drive; window focus
     * uses slot 1.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if( disabled )
            return;
        if (canvas != null) {
            Canvas.current.getView().onPause();
            this.canvas.setShown(0, false);
        }
        // Stop showing the activity over the lock screen
        activeMidlet.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Cleared so that isScreenLocked honours the keyguard again until keepScreenOn is called
        // once more.
        keyguardDismissed = false;
        GameHooks.onPause();
        AutoUpdateManager.onPause();
        ActivityHelper.resetSystemUiVisibility(activeMidlet);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if( disabled )
            return;
        GameHooks.onRestart();
    }

    /**
     * Requests an orientation before the platform resume. Then, unless disabled is set or the
     * service named by AppPaths is running, it resumes the canvas view, starts the game on the
     * first resume and shows the canvas. The early returns also skip GameHooks, AutoUpdateManager
     * and the system UI reset.
     */
    @Override
    public void onResume() {
        MIDlet.lastOrientation = getWindowManager().getDefaultDisplay().getOrientation();
        new StringBuilder("SetOrientation() m_Orientation:").append(MIDlet.lastOrientation);
        try {
            // Defaults to portrait when the extra is absent, and portrait never matches the
            // user-landscape test below.
            int intExtra = getIntent().getIntExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Orientation is chosen before super.onResume. With keepScreenOn: user landscape if
            // auto-rotate is on, reverse landscape at 270° rotation, otherwise landscape. Without
            // it, only an unlocked launch with the user-landscape extra follows the auto-rotate
            // setting. The try absorbs handleCommand's checked exception.
            if( WrapperConfig.keepScreenOn ) {
                if(handleCommand("isEnableRotation"))
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                else if(getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_270)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else if( !orientationLocked && intExtra == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE ) {
                if( Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0) == 0 )
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            }
        }
        catch(Exception exc) {

        }
        super.onResume();
        boolean updateRequired = WrapperConfig.updateRequired;
        if( disabled )
            return;
        // While that service runs, the game is neither started nor shown on this resume.
        if( AppPaths.isServiceRunning(AppPaths.getContext(), AppPaths.getServiceName()) )
            return;
        if (canvas != null) {
            Canvas.current.getView().onResume();
        }
        // onGameStart runs once per instance; an exception leaves initialized false, so the next
        // resume retries. startGame also sets the flag.
        if (!this.initialized) {
            try {
                onGameStart();
                this.initialized = true;
            }
            catch( MIDletStateChangeException exc ) {
                exc.printStackTrace();
            }
        }
        // Slot 0 is the visibility slot that onPause clears.
        if(canvas != null)
            canvas.setShown(0, true);
        GameHooks.onResume();
        AutoUpdateManager.onResume();
        ActivityHelper.resetSystemUiVisibility(this);
        AppPaths.afterResume();
        AppPaths.updateOnResume();
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        GameHooks.onSaveInstanceState();
    }

    /**
     * Calls onWindowFocusChanged(true) directly, so the canvas is shown and focus setup runs
     * before the window reports focus; isScreenLocked can still turn this into a loss of focus.
     * Country values are upper-cased, so us becomes US.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if( disabled )
            return;
        AppPaths.setActivity((Activity)this);
        AppPaths.registerActivity((Activity)this);
        AppPaths.setGameActive( true );
        onWindowFocusChanged(true);
        System.setProperty("microedition.locale.country", AppPaths.getCountry().toUpperCase());
        System.setProperty("microedition.locale.simcountry", AppPaths.getSimCountry().toUpperCase());
        System.setProperty("microedition.locale.usercountry", AppPaths.getUserCountry().toUpperCase());
        System.setProperty("microedition.locale", AppPaths.getLocale());
        GameHooks.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if( disabled )
            return;
        GameHooks.onStop();
    }

    /**
     * Reads the coordinates but never consumes the event; it always returns false.
     */
    @Override
    public boolean onTrackballEvent(final MotionEvent motionEvent) {
        if (this.canvas != null && this.canvas instanceof Canvas) {
            motionEvent.getX();
            motionEvent.getY();
        }
        return false;
    }

    /**
     * The focus used here is the reported focus after DialogManager.applyInterrupt, forced to
     * false while isScreenLocked holds. Gaining focus shows canvas slot 1, hides the system UI,
     * requests orientation again and resumes tracking. Losing focus hides slot 1, resets the UI
     * and pauses tracking. When focus is lost with no canvas while not finishing, the activity
     * finishes.
     */
    @Override
    public void onWindowFocusChanged(final boolean reportedFocus) {
        super.onWindowFocusChanged(reportedFocus);
        boolean updateRequired = WrapperConfig.updateRequired;
        boolean hasFocus = DialogManager.applyInterrupt(reportedFocus);
        new StringBuilder("MIDlet.onWindowFocusChanged: ").append(hasFocus);
        if (isScreenLocked()) {
            hasFocus = false;
            new StringBuilder("lock guard: ").append(hasFocus);
        }
        if (canvas != null) {
            canvas.setFocused(hasFocus);
        }
        if (hasFocus && canvas != null) {
            this.canvas.setShown(1, hasFocus);
        }
        if (!hasFocus && !finishing) {
            if (this.canvas != null) {
                this.canvas.setShown(1, hasFocus);
            }
            else {
                this.finish();
            }
        }
        GameHooks.onWindowFocusChanged();
        if (hasFocus) {
            ActivityHelper.hideSystemUi(this);
            try {
                final int intExtra = getIntent().getIntExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // handleCommand is used for its isEnableRotation query, and its checked exception
                // is absorbed by the catch below.
                if( WrapperConfig.keepScreenOn ) {
                    if(handleCommand("isEnableRotation"))
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                    else if(getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_270)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                }
                else if( !orientationLocked && intExtra == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE ) {
                    if( Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0) == 0 )
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                }
            }
            catch( Exception exc) {

            }
        }
        else
        {
            ActivityHelper.resetSystemUiVisibility(this);
        }
        // TrackingManager is paused or resumed only when getInstance returns an instance.
        if(hasFocus) {
            if(TrackingManager.getInstance() != null)
                TrackingManager.getInstance().resume();
        }
        else if(TrackingManager.getInstance() != null)
            TrackingManager.getInstance().pause();
    }

    /**
     * finishing is set first, so the focus loss that finish causes does not trigger a second
     * finish. The one-second sleep blocks the calling thread. onGameExit runs after finish and
     * before System.exit(0), which ends the process whether or not onDestroy has run.
     */
    public final void quitApp() {
        finishing = true;
        setResult(MIDlet.resultCode);

        try {
            Thread.sleep(1000L);
        }
        catch (Exception ex) {}

        finish();

        if (hasGameExitHook) {
            try {
                this.onGameExit();
            }
            catch (MIDletStateChangeException ex) {
                ex.printStackTrace();
            }
        }
        System.exit(0);
    }

    /**
     * Starts the game outside the resume path and marks initialized, so the next onResume does not
     * call onGameStart again. On the first call after onCreate it also saves the activation
     * preference, requests permissions and runs the first-launch helper.
     */
    public final void startGame() {

        try {
            onGameStart();
            initialized = true;
        }
        catch( MIDletStateChangeException exc ) {
            exc.printStackTrace();
        }
        AppPaths.onGameStart();
        if (firstLaunch) {
            AppPaths.savePreference("isFirstActivation", false, "FirstActivation");
            // Example: on API 33 or later with notificationNeeded set, the request holds
            // POST_NOTIFICATIONS and READ_PHONE_STATE; in every other case it holds
            // READ_PHONE_STATE alone.
            String[] array = {""};
            ArrayList<String> permissions = new ArrayList<>();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if(notificationNeeded) {
                    permissions.add("android.permission.POST_NOTIFICATIONS");
                }
            }
            permissions.add("android.permission.READ_PHONE_STATE");
            array = permissions.toArray(new String[permissions.size()]);
            // No new request is made while AppPaths marks one as pending; onActivityResult clears
            // that mark for request code 60.
            if (!AppPaths.permissionRequestPending) {
                AppPaths.askPermissions(array);
            }
            firstLaunch = false;
            new StringBuilder().append("m_firstLaunch:").append(firstLaunch);
            LaunchHelper.onFirstLaunch(this);
            // IMEI is read right after the request is issued; Android permission requests do not
            // wait for the user's answer.
            System.setProperty("IMEI", AppPaths.getImei());
        }
        if (multipleJar) {
            LaunchHelper.setupMultipleJar();
        }
        AppPaths.finishStart();

    }

    /**
     * Marks the game inactive before onGamePause, so AppPaths already sees it inactive during the
     * pause hook; onStart marks it active again. Errors from the hook and from the UI reset are
     * printed and do not stop the other step.
     */
    public final void stopGame() {
        AppPaths.setGameActive( false );
        try {
            onGamePause();
        }
        catch( MIDletStateChangeException exc ) {
            exc.printStackTrace();
        }
        try {
            ActivityHelper.resetSystemUiVisibility(this);
        }
        catch(Exception exc ) {
            exc.printStackTrace();
        }
    }

    /**
     * Returns null for a null or blank key. Without manifest properties, each hyphen becomes an
     * underscore first, so GAME-IGP-CODE is looked up as GAME_IGP_CODE. The keys up to
     * deviceuptimemillis match ignoring case; from clock on, matching is exact. Any key not listed
     * falls through to getProperty.
     */
    public final String getAppProperty(String s) {
        if (s != null && s.trim().length() != 0) {
            if (!useManifestProperties) {
                s = s.replace("-", "_");
            }
            String string;
            if (s.toLowerCase().compareTo("microedition.locale") == 0) {
                string = Locale.getDefault().toString();
            }
            else if (s.toLowerCase().compareTo("microedition.device") == 0) {
                string = Build.MODEL;
            }
            else if (s.toLowerCase().compareTo("microedition.device.manufacturer") == 0) {
                string = Build.MANUFACTURER;
            }
            else if (s.toLowerCase().compareTo("microedition.device.firmware") == 0) {
                string = Build.VERSION.RELEASE;
            }
            else if (s.toLowerCase().compareTo("mac") == 0) {
                string = AppPaths.getMac();
            }
            else if (s.toLowerCase().compareTo("microedition.inch") == 0) {
                // The screen values are returned as stored, as decimal text; for example, the
                // initial screenInch gives -1.0.
                string = "" + MIDlet.screenInch;
            }
            else if (s.toLowerCase().compareTo("microedition.widthreal") == 0) {
                string = "" + MIDlet.widthReal;
            }
            else if (s.toLowerCase().compareTo("microedition.heightreal") == 0) {
                string = "" + MIDlet.heightReal;
            }
            else if (s.toLowerCase().compareTo("microedition.width") == 0) {
                string = "" + MIDlet.width;
            }
            else if (s.toLowerCase().compareTo("microedition.height") == 0) {
                string = "" + MIDlet.height;
            }
            else if (s.toLowerCase().compareTo("microedition.screen.virtual") == 0) {
                string = "true";
            }
            else if (s.toLowerCase().compareTo("conectivity") == 0 || s.toLowerCase().compareTo("connectivity") == 0) {
                if (AppPaths.isConnected()) {
                    string = "on";
                }
                else {
                    string = "off";
                }
            }
            else if (s.toLowerCase().compareTo("type.connectivity") == 0) {
                string = "" + AppPaths.getConnectivityType();
            }
            else if (s.toLowerCase().compareTo("injectedserialkey") == 0) {
                string = AppPaths.getInjectedSerialKey();
            }
            else if (s.toLowerCase().compareTo("injectedigp") == 0) {
                string = AppPaths.getInjectedIgp();
            }
            else if (s.toLowerCase().compareTo("deviceuptimemillis") == 0) {
                string = AppPaths.getDeviceUptimeMillis();
            }
            else if (s.compareTo("clock") == 0) {
                string = "" + NativeUtils.getClock();
            }
            else if (s.compareTo("timemillis") == 0) {
                string = "" + NativeUtils.getClockMillis();
            }
            else if (s.compareTo("timenano") == 0) {
                string = "" + NativeUtils.getClockNano();
            }
            else if (s.compareTo("getAvailableSpace") == 0) {
                string = "" + AppPaths.getAvailableSpace(this.getFilesDir().getPath(), AppPaths.getContext());
            }
            else if (s.compareTo("gameversionletter") == 0) {
                string = gameVersionName;
            }
            else if (s.compareTo("microedition.locale.country") == 0) {
                string = AppPaths.getCountry().toUpperCase();
            }
            else if (s.compareTo("microedition.locale.simcountry") == 0) {
                string = AppPaths.getSimCountry().toUpperCase();
            }
            else if (s.compareTo("URL-TERMS") == 0) {
                string = AppPaths.getTermsUrl(AppPaths.getLocale());
            }
            else if (s.compareTo("URL-PRIVACY") == 0) {
                string = AppPaths.getPrivacyUrl(AppPaths.getLocale());
            }
            else if (s.compareTo("DeviceID") == 0) {
                string = AppPaths.getDeviceId();
            }
            else if (s.compareTo("MAC") == 0) {
                string = AppPaths.getMacAddress();
            }
            else if (s.compareTo("hasVibrator") == 0) {
                if (AppPaths.hasVibrator()) {
                    string = "true";
                }
                else {
                    string = "false";
                }
            }
            else if (s.compareTo("hasSim") == 0) {
                if (AppPaths.hasSim()) {
                    string = "true";
                }
                else {
                    string = "false";
                }
            }
            else if (s.compareTo("AndroidID") == 0) {
                string = AppPaths.getAndroidId();
            }
            else if (s.compareTo("SerialNumber") == 0) {
                string = AppPaths.getSerialNumber();
            }
            else {
                string = getProperty(this, s);
            }
            return string;
        }
        return null;
    }

    /**
     * Deletes files in the app's private file list whose names end in .snddmp or contain SndDmp,
     * with case-sensitive matching: music.snddmp and a.SndDmp.tmp are removed, b.SNDDMP stays. A
     * failed delete is ignored, and any exception is printed so startup continues.
     */
    private static void cleanTempFiles(Context context) {
        try {
            String[] filenames;
            String fileName;

            filenames = context.fileList();

            // Remove leftover temporary sound dump files
            if (filenames != null) {
                for (int i = 0; i < filenames.length; i++) {
                    new StringBuilder().append("file found: ").append(filenames[i]);
                    fileName = filenames[i];
                    if (fileName != null
                            && (fileName.endsWith(".snddmp") || fileName
                                .indexOf("SndDmp") >= 0)) {
                        if (AppPaths.getContext().getFileStreamPath(fileName).delete()) {
                            new StringBuilder().append("Cleaning temp file ").append(fileName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new StringBuilder().append("Error while cleaning temp files: ").append(e);
            e.printStackTrace();
        }
    }

    /**
     * Splits a manifest line at its first colon into a trimmed key and value; for example, A: b:c
     * gives key A and value b:c. Lines with no colon, or with the colon first, are skipped, and a
     * repeated key replaces the earlier value.
     */
    private static void parseProperty(final String s) {
        final int index = s.indexOf(":");
        if (index > 0) {
            MIDlet.properties.put(s.substring(0, index).trim(), s.substring(index + 1).trim());
        }
    }



    /**
     * Runs one command string. The first matching branch wins, checked in the order written with
     * exact, prefix or substring tests. Query commands set the returned boolean, and every action
     * command returns false. A string that matches no branch is opened as a URI with a VIEW
     * intent, and a failed start ends in an exception.
     */
    public final boolean handleCommand(final String command) throws javax.microedition.io.ConnectionNotFoundException {
        boolean result = false;
        if ("MIDlet://minimize".equals(command)) {
            // Passing true sends the whole task to the back even when this activity is not its
            // root.
            this.moveTaskToBack(true);
        }
        else if (command.startsWith("GlotInitLogger:")) {
            // Example: GlotInitLogger:net: TRUE starts logger net with the flag true. Any text
            // other than TRUE after trimming, including lowercase true, gives false. Without a
            // second colon nothing happens.
            final String loggerSpec = command.substring("GlotInitLogger:".length());
            final int index = loggerSpec.indexOf(":");
            if (index > 0) {
                final String loggerName = loggerSpec.substring(0, index).trim();
                AppPaths.initLogger(loggerName, loggerSpec.substring(index + 1).trim().equals("TRUE"), "");
            }
        }
        else if (command.startsWith("GlotLogger:")) {
            AppPaths.logGlot(command.substring("GlotLogger:".length()));
        }
        else if ("MIDlet://stayAwake".equals(command)) {
            // The window changes for stayAwake and allowSleep run on the UI thread through the
            // runner objects.
            AppPaths.getActivity().runOnUiThread(new KeepScreenOnRunner(this));
        }
        else if ("MIDlet://allowSleep".equals(command)) {
            AppPaths.getActivity().runOnUiThread(new KeepScreenOffRunner(this));
        }
        else if (command.contains("Show_Toast")) {
            // The toast text is whatever follows the Show_Toast_ marker; for example,
            // Show_Toast_Saved shows Saved. Because the test is a substring match, the marker can
            // appear anywhere in the command.
            runOnUiThread(new ToastRunner(this, command.split("Show_Toast_")[1]));
        }
        else if (command.equals("Cancel_Toast")) {
            if (MIDlet.toast != null) {
                MIDlet.toast.cancel();
            }
        }
        else if (command.equals("FACEBOOK")) {
            // These branches start activities by class name in the package named by the literal
            // string; if an activity cannot be started, the error is printed and the command
            // returns false.
            try {
                final Intent intent = new Intent();
                intent.setClassName("_GAME_PKG_", "_GAME_PKG_" + ".Facebook_Wrapper");
                this.startActivity(intent);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (command.equals("FACEBOOK_quicklogin")) {
            try {
                final Intent intent = new Intent();
                intent.setClassName("_GAME_PKG_", "_GAME_PKG_" + ".Facebook_Wrapper");
                intent.putExtra("quicklogin", true);
                this.startActivity(intent);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (command.equals("GLLIVE")) {
            try {
                final Intent intent = new Intent();
                intent.setClassName("_GAME_PKG_", "_GAME_PKG_" + ".Gllive_Login");
                this.startActivity(intent);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (command.equals("GLLIVE_HTML5")) {
            try {
                final Intent intent = new Intent();
                intent.setClassName("_GAME_PKG_", "_GAME_PKG_" + ".GLiveHTML.GLLiveActivity");
                this.startActivity(intent);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (command.equals("GLLIVE_HTML5_quicklogin")) {
            try {
                final Intent intent = new Intent();
                intent.setClassName("_GAME_PKG_", "_GAME_PKG_" + ".GLiveHTML.GLLiveActivity");
                intent.putExtra("quicklogin", true);
                this.startActivity(intent);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (command.equals("LAUNCH_AUTOUPDATE")) {
            try {
                // Any text before the first http in the stored URL is dropped. The URL is cleared
                // before the launch, so a repeat without a newly stored URL fails inside the try
                // and does nothing.
                final Intent updateIntent = new Intent("android.intent.action.VIEW", Uri.parse(AppPaths.autoUpdateUrl.substring(AppPaths.autoUpdateUrl.indexOf("http"))));
                AppPaths.autoUpdateUrl = null;
                this.startActivity(updateIntent);
            }
            catch (Exception ex) {}
        }
        else if (command.equals("isDeviceRooted")) {
            result = NativeUtils.CheckRoot();
        }
        else if (command.equals("isConnectedWifi")) {
            result = AppPaths.isConnectedWifi();
        }
        else if (command.equals("isConnectedMobile")) {
            result = AppPaths.isConnectedMobile();
        }
        else if (command.equals("isEnableVibration")) {
            int ringerMode = ((AudioManager)AppPaths.getContext().getApplicationContext().getSystemService("audio")).getRingerMode();
            // True only in vibrate ringer mode; silent and normal ringer modes both report false.
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                ringerMode = 1;
            }
            else {
                ringerMode = 0;
            }
            if (ringerMode != 0) {
                result = true;
            }
        }
        else if (command.equals("isEnableRotation")) {
            // True only when the system auto-rotate setting is exactly 1; a missing setting counts
            // as 0.
            if( Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0) == 1 )
                result = true;
        }
        else if (command.equals("isConnectedMobile")) {
            result = AppPaths.isConnectedMobile();
        }
        else if (command.equals("openWifiSetting")) {
            // openWifiSetting is tested by equality before the substring tests that follow it.
            AppPaths.openWifiSettings();
        }
        else if (command.contains("openSetting")) {
            AppPaths.openSettings();
        }
        else if (command.contains("openWirelessSetting")) {
            AppPaths.openWirelessSettings();
        }
        else if (command.contains("SCREEN_ORIENTATION")) {
            // The current display rotation is read only to pick between landscape and reverse
            // landscape below.
            final int orientation = getWindowManager().getDefaultDisplay().getOrientation();
            // Landscape locks orientation: reverse landscape when the display is at 270°
            // rotation, otherwise landscape. Any other SCREEN_ORIENTATION command unlocks to user
            // landscape.
            if (command.contains("SCREEN_ORIENTATION_LANDSCAPE")) {
                if (orientation == Surface.ROTATION_270) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                MIDlet.orientationLocked = true;
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                MIDlet.orientationLocked = false;
            }
        }
        else if (command.contains("LOCK_ORIENTATION_90")) {
            // Fixed landscape and locked, so onResume and onWindowFocusChanged stop following
            // the auto-rotate setting.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            MIDlet.orientationLocked = true;
        }
        else if (command.contains("restartApplication")) {
            AppPaths.restartApplication();
        }
        else if (command.contains("isUserMusicActive")) {
            result = this.isMusicPlaying();
        } else if (command.contains("stopAllSound")) {
            this.requestMusicFocus();
        }
        else {
            // The text is parsed as a URI with no checks, so any scheme the platform can resolve
            // is started.
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(command));
            try {
                this.startActivity(intent);
            }
            catch (Exception ex) {
                this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(command)));
                throw new javax.microedition.io.ConnectionNotFoundException();
            }
        }
        return result;
    }

    /**
     * Counts as locked while the keyguard restricts input and keepScreenOn has not marked it
     * dismissed, or whenever the screen is off, which keepScreenOn does not override. Both
     * managers are set in onCreate, so calling this earlier fails.
     */
    public static boolean isScreenLocked() {
        return (MIDlet.keyguardManager.inKeyguardRestrictedInputMode() && !MIDlet.keyguardDismissed) || !MIDlet.powerManager.isScreenOn();
    }

    /**
     * Marks the keyguard as dismissed for isScreenLocked and lets the window show over the lock
     * screen; onPause undoes both. Needs activeMidlet to have been set by onCreate.
     */
    public static void keepScreenOn() {
        MIDlet.keyguardDismissed = true;
        // Show the activity over the lock screen
        MIDlet.activeMidlet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * An Activity argument is used directly; any other argument is replaced by AppPaths' context,
     * and null is returned when that is missing. microedition.locale.usercountry is answered
     * before hyphen replacement. Without manifest properties, the key is used as a string resource
     * name, and an id of 0 means not found, giving null. With manifest properties, the cache is
     * loaded when empty, and a missing key gives null.
     */
    public static String getProperty(Object context, String key) {
        String value;
        if (key == null || key.trim().length() == 0) {
            value = null;
        } else {
            if (context instanceof Activity)
                context = (Activity) context;
            else if (AppPaths.getContext() == null)
                return null;
            else
                context = (Activity) AppPaths.getContext();

            if (key.compareTo("microedition.locale.usercountry") == 0)
                return AppPaths.getUserCountry().toUpperCase();

            if (!useManifestProperties)
                key = key.replace("-", "_");

            if (!useManifestProperties) {
                final int identifier = ((Activity) context).getResources().getIdentifier(key, "string", ((Activity) context).getPackageName());
                if (identifier == 0)
                    value = null;
                else
                    value = ((Activity) context).getResources().getString(identifier);
            } else {

                if (useManifestProperties)
                    loadProperties(context);

                if (properties.containsKey(key)) {
                    // After formatUrl fills the parameters, the text between from= and the next &
                    // is replaced by the GAME-IGP-CODE property; for example, ...from=OLD&lang=en
                    // with code XYZ becomes ...from=XYZ&lang=en. A stored value of 0 is returned
                    // unchanged.
                    if (key.compareTo("URL-SUPPORT") == 0) {
                        value = (String) properties.get(key);
                        if (value.compareTo("0") != 0) {
                            value = AppPaths.formatUrl(AppPaths.getUrlParameters(), value);
                            final String[] split = value.split("from=");
                            split[1] = getProperty(MIDlet.activeMidlet, "GAME-IGP-CODE") + split[1].substring(split[1].indexOf("&"), split[1].length());
                            value = split[0] + "from=" + split[1];
                        }
                    } else if (key.compareTo("URL-TEMPLATE-GAME") == 0 || key.compareTo("URL-OPERATOR") == 0) {
                        value = (String) properties.get(key);
                        if (value.compareTo("0") != 0) {
                            value = AppPaths.formatUrl(AppPaths.getUrlParameters(), value);
                        }
                    } else
                        value = (String) properties.get(key);
                } else
                    value = null;
            }
        }
        return value;
    }

}

/*
 * Chooses a display mapping for a MIDlet running inside an Android activity, configures the MIDlet
 * and Canvas statics from it, and relaunches the activity with that mapping's class.
 * launchForScreen turns the reported screen size into the configured orientation and flags special
 * devices. It then appends a mapping built from packageName, activitySuffix and the design size,
 * and asks selectScreenConfig for an index. selectScreenConfig tries a pure-scale pass, then a
 * lookup in the four resolution tables or computeCanvasSize, then a coverage-based fallback. All
 * state is static, so the constructor must run before launchForScreen, and the public fields must
 * be set before the launch.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

/**
 * The class is built as an instance, but every field is static. Constructing it again replaces
 * what the earlier construction stored.
 */
public final class ScreenAdapter {

    /**
     * Must be set by the constructor before launchForScreen runs, because the navigation-bar and
     * screen-inch lookups at the start of that method read resources through it.
     */
    private static Activity activity;
    private static String packageName;
    static float ratioEpsilon = 0.01F;
    private static int baseWidth = 800;
    private static int baseHeight = 480;
    /**
     * Width and height of the mapping that launchForScreen appends on each call; the static block
     * sets them to 800x480 until a caller changes them.
     */
    public static int designWidth;
    public static int designHeight;
    /**
     * Appended after packageName and a dot to form the activity class name stored in the appended
     * mapping and later used as the intent target.
     */
    public static String activitySuffix;
    /**
     * In each row, columns 0 and 1 are compared exactly with the portrait screenWidth and
     * screenHeight, and columns 2 and 3 become the mapping's logical width and height. Used when
     * WrapperConfig.vibrationEnabled is set; for example, a 1080x1920 screen gets a 720x1280
     * logical size.
     */
    private static float portraitScreenTable[][] = {
        {
            720, 1280, 720, 1280, 1f, 0, 0
        }, {
            720, 1184, 783, 1280, 0.92f, 0, 0
        }, {
            720, 1208, 766, 1280, 0.94f, 0, 0
        }, {
            768, 1280, 768, 1280, 1f, 0, 0
        }, {
            768, 1184, 835, 1280, 0.92f, 0, 0
        }, {
            768, 1366, 720, 1280, 1.07f, 0, 0
        }, {
            800, 1280, 800, 1280, 1f, 0, 0
        }, {
            800, 1216, 843, 1280, 0.95f, 0, 0
        }, {
            800, 1232, 825, 1280, 0.97f, 0, 0
        }, {
            800, 1205, 853, 1280, 0.94f, 0, 0
        }, {
            960, 1280, 853, 1280, 1f, 0, 0
        }, {
            900, 1440, 800, 1280, 1.13f, 0, 0
        }, {
            900, 1356, 850, 1280, 1.06f, 0, 0
        }, {
            900, 1368, 842, 1280, 1.07f, 0, 0
        }, {
            1080, 1920, 720, 1280, 1.5f, 0, 0
        }, {
            1080, 1776, 777, 1280, 1.39f, 0, 0
        }, {
            1080, 1824, 756, 1280, 1.43f, 0, 0
        }, {
            1080, 1800, 768, 1280, 1.41f, 0, 0
        }, {
            1200, 1920, 800, 1280, 1.5f, 0, 0
        }, {
            1200, 1824, 840, 1280, 1.43f, 0, 0
        }, {
            1200, 1848, 830, 1280, 1.45f, 0, 0
        }, {
            1280, 1920, 854, 1280, 1.5f, 0, 0
        }, {
            1280, 1836, 853, 1280, 1.44f, 0, 0
        }, {
            1536, 2048, 854, 1280, 1.6f, 0, 0
        }, {
            1440, 2560, 720, 1280, 2.0F, 0, 0
        }, {
            1440, 2392, 771, 1280, 1.87f, 0, 0
        }, {
            1440, 2880, 720, 1440, 2.0F, 0, 0
        }, {
            1440, 2960, 720, 1480, 2.0F, 0, 0
        }, {
            1532, 2560, 766, 1280, 2.0F, 0, 0
        }, {
            1600, 2560, 800, 1280, 2.0F, 0, 0
        }, {
            1600, 2464, 830, 1280, 1.93f, 0, 0
        }, {
            2160, 3840, 720, 1280, 3F, 0, 0
        }
    };
    /**
     * Same row layout as portraitScreenTable, consulted when WrapperConfig.soundEnabled is set.
     * The tall rows keep a logical height of 1280 here: 1440x2880 maps to 720x1280, where the
     * screen table gives 720x1440.
     */
    private static float portraitAxisTable[][] = {
        {
            720, 1280, 720, 1280, 1f, 0, 0
        }, {
            720, 1184, 783, 1280, 0.92f, 0, 0
        }, {
            720, 1208, 766, 1280, 0.94f, 0, 0
        }, {
            768, 1280, 768, 1280, 1f, 0, 0
        }, {
            768, 1184, 835, 1280, 0.92f, 0, 0
        }, {
            768, 1366, 720, 1280, 1.07f, 0, 0
        }, {
            800, 1280, 800, 1280, 1f, 0, 0
        }, {
            800, 1216, 843, 1280, 0.95f, 0, 0
        }, {
            800, 1232, 825, 1280, 0.97f, 0, 0
        }, {
            800, 1205, 853, 1280, 0.94f, 0, 0
        }, {
            960, 1280, 853, 1280, 1f, 0, 0
        }, {
            900, 1440, 800, 1280, 1.13f, 0, 0
        }, {
            900, 1356, 850, 1280, 1.06f, 0, 0
        }, {
            900, 1368, 842, 1280, 1.07f, 0, 0
        }, {
            1080, 1920, 720, 1280, 1.5f, 0, 0
        }, {
            1080, 1776, 777, 1280, 1.39f, 0, 0
        }, {
            1080, 1824, 756, 1280, 1.43f, 0, 0
        }, {
            1080, 1800, 768, 1280, 1.41f, 0, 0
        }, {
            1200, 1920, 800, 1280, 1.5f, 0, 0
        }, {
            1200, 1824, 840, 1280, 1.43f, 0, 0
        }, {
            1200, 1848, 830, 1280, 1.45f, 0, 0
        }, {
            1280, 1920, 854, 1280, 1.5f, 0, 0
        }, {
            1280, 1836, 853, 1280, 1.44f, 0, 0
        }, {
            1536, 2048, 854, 1280, 1.6f, 0, 0
        }, {
            1440, 2560, 720, 1280, 2.0F, 0, 0
        }, {
            1440, 2392, 771, 1280, 1.87f, 0, 0
        }, {
            1440, 2880, 720, 1280, 2.0F, 0, 0
        }, {
            1440, 2960, 720, 1280, 2.0F, 0, 0
        }, {
            1532, 2560, 766, 1280, 2.0F, 0, 0
        }, {
            1600, 2560, 800, 1280, 2.0F, 0, 0
        }, {
            1600, 2464, 830, 1280, 1.93f, 0, 0
        }, {
            2160, 3840, 720, 1280, 3F, 0, 0
        }
    };
    /**
     * Landscape counterpart of portraitScreenTable for the vibrationEnabled path. Columns 0 and 1
     * must equal screenWidth and screenHeight exactly; for example, 1920x1080 yields a logical
     * 1280x720.
     */
    private static float landscapeScreenTable[][] = {
        {
            1280, 720, 1280, 720, 1f, 0, 0
        }, {
            1196, 720, 1280, 775, 0.93f, 0, 0
        }, {
            1217, 720, 1280, 758, 0.95f, 0, 0
        }, {
            1202, 720, 1280, 766, 0.94f, 0, 0
        }, {
            1280, 768, 1280, 768, 1f, 0, 0
        }, {
            1196, 768, 1280, 826, 0.93f, 0, 0
        }, {
            1280, 800, 1280, 800, 1f, 0, 0
        }, {
            1280, 736, 1280, 736, 1f, 0, 0
        }, {
            1216, 800, 1280, 843, 0.95f, 0, 0
        }, {
            1280, 752, 1280, 752, 1f, 0, 0
        }, {
            1280, 960, 1280, 853, 1f, 0, 0
        }, {
            1366, 768, 1280, 720, 1.07f, 0, 0
        }, {
            1440, 900, 1280, 800, 1.13f, 0, 0
        }, {
            1440, 816, 1280, 724, 1.13f, 0, 0
        }, {
            1440, 828, 1280, 736, 1.13f, 0, 0
        }, {
            1536, 1152, 1280, 720, 1.2f, 0, 0
        }, {
            1920, 1080, 1280, 720, 1.5f, 0, 0
        }, {
            1794, 1080, 1280, 768, 1.41f, 0, 0
        }, {
            1836, 1080, 1280, 752, 1.44f, 0, 0
        }, {
            1920, 1200, 1280, 800, 1.5f, 0, 0
        }, {
            1920, 1104, 1280, 736, 1.5f, 0, 0
        }, {
            1920, 1128, 1280, 752, 1.5f, 0, 0
        }, {
            1920, 1280, 1280, 854, 1.5f, 0, 0
        }, {
            1920, 1196, 1280, 798, 1.5f, 0, 0
        }, {
            2048, 1536, 1280, 854, 1.6f, 0, 0
        }, {
            2560, 1440, 1280, 720, 2.0F, 0, 0
        }, {
            2392, 1440, 1280, 771, 1.87f, 0, 0
        }, {
            2560, 1532, 1280, 766, 2.0F, 0, 0
        }, {
            2560, 1600, 1280, 800, 2.0F, 0, 0
        }, {
            2560, 1504, 1280, 752, 2.0F, 0, 0
        }, {
            3840, 2160, 1280, 720, 3F, 0, 0
        }
    };
    /**
     * Landscape table for the soundEnabled path. It has rows for 2880x1440 and 2960x1440 that
     * landscapeScreenTable lacks, and it lacks that table's 1536x1152 row.
     */
    private static float landscapeAxisTable[][] = {
        {
            1280, 720, 1280, 720, 1f, 0, 0
        }, {
            1196, 720, 1280, 775, 0.93f, 0, 0
        }, {
            1217, 720, 1280, 758, 0.95f, 0, 0
        }, {
            1202, 720, 1280, 766, 0.94f, 0, 0
        }, {
            1280, 768, 1280, 768, 1f, 0, 0
        }, {
            1196, 768, 1280, 826, 0.93f, 0, 0
        }, {
            1280, 800, 1280, 800, 1f, 0, 0
        }, {
            1280, 736, 1280, 736, 1f, 0, 0
        }, {
            1216, 800, 1280, 843, 0.95f, 0, 0
        }, {
            1280, 752, 1280, 752, 1f, 0, 0
        }, {
            1280, 960, 1280, 853, 1f, 0, 0
        }, {
            1366, 768, 1280, 720, 1.07f, 0, 0
        }, {
            1440, 900, 1280, 800, 1.13f, 0, 0
        }, {
            1440, 816, 1280, 724, 1.13f, 0, 0
        }, {
            1440, 828, 1280, 736, 1.13f, 0, 0
        }, {
            1920, 1080, 1280, 720, 1.5f, 0, 0
        }, {
            1794, 1080, 1280, 768, 1.41f, 0, 0
        }, {
            1836, 1080, 1280, 752, 1.44f, 0, 0
        }, {
            1920, 1200, 1280, 800, 1.5f, 0, 0
        }, {
            1920, 1104, 1280, 736, 1.5f, 0, 0
        }, {
            1920, 1128, 1280, 752, 1.5f, 0, 0
        }, {
            1920, 1280, 1280, 854, 1.5f, 0, 0
        }, {
            1920, 1196, 1280, 798, 1.5f, 0, 0
        }, {
            2048, 1536, 1280, 854, 1.6f, 0, 0
        }, {
            2560, 1440, 1280, 720, 2.0F, 0, 0
        }, {
            2392, 1440, 1280, 771, 1.87f, 0, 0
        }, {
            2560, 1532, 1280, 766, 2.0F, 0, 0
        }, {
            2560, 1600, 1280, 800, 2.0F, 0, 0
        }, {
            2560, 1504, 1280, 752, 2.0F, 0, 0
        }, {
            2880, 1440, 1280, 720, 2.0F, 0, 0
        }, {
            2960, 1440, 1280, 720, 2.0F, 0, 0
        }, {
            3840, 2160, 1280, 720, 3F, 0, 0
        }
    };
    /**
     * When true, selectScreenConfig runs its pure-scale pass for widths under 1000, and the chosen
     * mapping is applied through Canvas.setScale. When false, it is applied through translate and
     * size calls only.
     */
    public static boolean useCanvasScale;
    /**
     * Holds the orientation-corrected size written by launchForScreen. The table lookups,
     * computeCanvasSize and fitToLogicalResolution read these statics instead of their own width
     * and height parameters.
     */
    public static int screenWidth;
    public static int screenHeight;
    private static String pendingLabel;
    private static String pendingTag;
    /**
     * Index into screenConfigs of the mapping launchForScreen applied, or -1 when no mapping was
     * chosen.
     */
    private static int selectedIndex;
    /**
     * Candidate mappings. launchForScreen appends one per call, so mappings from earlier calls
     * stay in the list and keep competing in selection.
     */
    private static ArrayList<ScreenMapping> screenConfigs;
    /**
     * Both lists are compared with whole-string equality. Resolutions are written as width, "x",
     * height and are checked in both axis orders.
     */
    private static String specialModels[];
    private static String specialResolutions[];

    /**
     * Copies its arguments into the static fields, so a second construction replaces the activity,
     * the special lists and the package name for every later launch.
     */
    public ScreenAdapter(Activity act, float appVersion, String sp_models[], String sp_resolutions[], String pname) {
        activity = act;
        ratioEpsilon = 0.01F;
        specialModels = sp_models;
        specialResolutions = sp_resolutions;
        packageName = pname;
    }

    /**
     * Reads the device model string from the platform build information. It is called again at
     * every use instead of being cached.
     */
    private static String getDeviceModel() {
        Build build = new Build();
        return build.MODEL;
    }

    /**
     * Computes the diagonal in inches from pixel counts divided by per-axis dpi. For example, 1080
     * px and 1920 px at 432 dpi give 2.5 in and about 4.44 in, so the diagonal is sqrt(6.25 +
     * 19.75), about 5.1 in.
     */
    private static double getScreenInches() {
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        double x = Math.pow(display.widthPixels / display.xdpi, 2D);
        double y = Math.pow(display.heightPixels / display.ydpi, 2D);
        double screenInches = Math.sqrt(x + y);
        (new StringBuilder()).append("Screen inch of devices : ").append(screenInches).toString();
        return screenInches;
    }

    /**
     * Returns the platform navigation_bar_height dimension in pixels. It returns 0 when the device
     * model contains any of the listed substrings, or when the resource id lookup finds nothing.
     */
    private static int getNavigationBarHeight() {
        int result = 0;
        // The test uses substring containment, so any model string that includes one of these
        // fragments gets 0, even if it has other text around it.
        if (getDeviceModel().indexOf("R960") < 0 && getDeviceModel().indexOf("HTC One X") < 0 && getDeviceModel().indexOf("STARTRAIL 4") < 0 && getDeviceModel().indexOf("C1905") < 0 && getDeviceModel().indexOf("C2104") < 0 && getDeviceModel().indexOf("C2105") < 0 && getDeviceModel().indexOf("N861") < 0 && getDeviceModel().indexOf("D5303") < 0 && getDeviceModel().indexOf("ONE TOUCH 6012A") < 0) {
            int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * sW and sH are the raw reported size. The method has no return value; its effects are the
     * MIDlet and Canvas statics, the special-device flag, and the activity start.
     */
    public static void launchForScreen(PackageManager packagemanager, int sW, int sH) {
        screenWidth = sW;
        screenHeight = sH;
        int swap = 0;
        (new StringBuilder()).append(" getNavigationBarHeight === ").append(getNavigationBarHeight()).toString();
        // A swap happens only when the reported shape disagrees with the configured orientation.
        // Screens of 6 inches or more then move the navigation bar height from the short side to
        // the long side. For example, 800x1280 with a 48 px bar becomes 1280x800, then 1328x752.
        if (WrapperConfig.screenOrientation.compareTo("sensorLandscape") == 0 && screenWidth < screenHeight) {
            swap = screenWidth;
            screenWidth = screenHeight;
            screenHeight = swap;
            if (getScreenInches() >= 6D) {
                screenWidth += getNavigationBarHeight();
                screenHeight -= getNavigationBarHeight();
            }
        } else if (WrapperConfig.screenOrientation.compareTo("portrait") == 0 && screenWidth > screenHeight) {
            swap = screenWidth;
            screenWidth = screenHeight;
            screenHeight = swap;
            if (getScreenInches() >= 6D) {
                screenWidth += getNavigationBarHeight();
                screenHeight -= getNavigationBarHeight();
            }
        }
        (new StringBuilder()).append(" Width = ").append(screenWidth).append(" Height = ").append(screenHeight).toString();

        // Flags the device if the size in either order equals an entry. For example, a 720x1280
        // screen matches an entry "1280x720" through the second check.
        if (containsModel((new StringBuilder()).append(screenWidth).append("x").append(screenHeight).toString(), specialResolutions)) {
            javax.microedition.lcdui.BitmapImage.specialDevice = true;
        }
        if (containsModel((new StringBuilder()).append(screenHeight).append("x").append(screenWidth).toString(), specialResolutions)) {
            javax.microedition.lcdui.BitmapImage.specialDevice = true;
        }
        if (containsModel(getDeviceModel(), specialModels)) {
            javax.microedition.lcdui.BitmapImage.specialDevice = true;
        }
        boolean orientationLandscape = MIDlet.flagH;
        String s = (new StringBuilder()).append(packageName).append(".").append(activitySuffix).toString();
        // Adds the design-size mapping for this launch's activity class before selection, so it
        // can always be chosen.
        screenConfigs.add(new ScreenMapping(s, designWidth, designHeight));
        // One exact model string loses 20 px of height before selection, which changes the table
        // lookups and the fitting.
        if (getDeviceModel().equals("Kindle Fire")) {
            screenHeight -= 20;
        }
        int w = WrapperConfig.screenWidth;
        int h = WrapperConfig.screenHeight;
        w = screenWidth;
        h = screenHeight;
        // First asks for a landscape fit, then a non-landscape fit. If both return a negative
        // index, i ends up as -1 and nothing is applied or launched.
        int i = selectScreenConfig(w, h, true);
        if (i < 0) {
            i = selectScreenConfig(w, h, false);
            if (i < 0) {
                i = -1;
            }
        }
        selectedIndex = i;
        // Requires both a selected mapping and an activity; otherwise the MIDlet sizes and the
        // Canvas stay as they were and no activity starts.
        if (selectedIndex != -1) {
            ScreenMapping sc = screenConfigs.get(selectedIndex);
            if (activity != null) {
                (new StringBuilder()).append("StartGamePackageName = ").append(sc.name).append(" Data Width=").append(sc.width).append(" Data Height=").append(sc.height).append(" ScaleW = ").append(sc.scaleX).append(" ScaleH = ").append(sc.scaleY).append(" TranslateX= ").append(sc.offsetX).append(" TranslateY= ").append(sc.offsetY).append(" CanvasWidth= ").append(sc.logicalWidth).append(" CanvasHeight= ").append(sc.logicalHeight).append(" Inch Screen = ").append(getScreenInches()).toString();
                // The MIDlet sees the logical canvas size as its width and height. The corrected
                // physical size and the diagonal go into separate fields.
                MIDlet.width = sc.logicalWidth;
                MIDlet.height = sc.logicalHeight;
                MIDlet.widthReal = screenWidth;
                MIDlet.heightReal = screenHeight;
                MIDlet.screenInch = getScreenInches();
                // Scale mode gives the canvas the mapping's per-axis factors. Translate mode
                // positions and sizes the drawing area using the mapping's width and height
                // instead.
                if (useCanvasScale) {
                    javax.microedition.lcdui.Canvas.setScale(sc.scaleX, sc.scaleY);
                } else {
                    javax.microedition.lcdui.Canvas.setTranslate(sc.offsetX, sc.offsetY, sc.width, sc.height);
                    javax.microedition.lcdui.Canvas.setSize(sc.width, sc.height);
                }
                // Filtering is switched on only when both axes are scaled. A mapping scaled on
                // just one axis leaves the filter setting untouched.
                if (sc.scaleX != 1.0F && sc.scaleY != 1.0F) {
                    javax.microedition.lcdui.Canvas.setFilter(true);
                }
                // In scale mode the translate and size calls also run. They use the logical size
                // when either auto-align flag is set, because those paths filled logicalWidth and
                // logicalHeight; otherwise they use the mapping's own size.
                if (useCanvasScale && (WrapperConfig.soundEnabled || WrapperConfig.vibrationEnabled)) {
                    javax.microedition.lcdui.Canvas.setTranslate(sc.offsetX, sc.offsetY, sc.logicalWidth, sc.logicalHeight);
                    javax.microedition.lcdui.Canvas.setSize(sc.logicalWidth, sc.logicalHeight);
                } else if (useCanvasScale) {
                    javax.microedition.lcdui.Canvas.setTranslate(sc.offsetX, sc.offsetY, sc.width, sc.height);
                    javax.microedition.lcdui.Canvas.setSize(sc.width, sc.height);
                }
                if (sc.logicalWidth >= 800 || sc.logicalHeight >= 800) {
                    (new StringBuilder()).append("Virtual screen ").append(sc.logicalWidth).append("x").append(sc.logicalHeight).toString();
                    MIDlet.width = sc.logicalWidth;
                    MIDlet.height = sc.logicalHeight;
                }
                // Reuses the incoming intent so its extras are kept, and retargets it to the
                // mapping's class. The flags bring an existing instance to the front instead of
                // stacking a new one.
                Intent intent = activity.getIntent();
                intent.setClassName(activity.getPackageName(), sc.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The orientation extra follows the mapping's shape: wider than tall requests user
                // landscape. A square or tall mapping requests portrait.
                if (sc.width > sc.height) {
                    intent.putExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                } else {
                    intent.putExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // Marks the relaunch as coming from a push when the incoming extras hold a
                // "pn_data_bundle" bundle.
                if (intent.getExtras() != null && intent.getExtras().getBundle("pn_data_bundle") != null) {
                    intent.putExtra("START_FROM_PUSH", true);
                }
                activity.startActivity(intent);
            }
        }
    }

    // Finds a canvas size matching the screen ratio and stores it in the config at idx.
    private static boolean computeCanvasSize(int w, int h, int baseW, int baseH, int minCanvasW, int maxCanvasH, int maxIgnoreError, boolean useMinAxis, int idx, boolean normal) {
        // canvasW and canvasH collect the result, and bestScaleError holds the scale that produced
        // it. The vibration search and the sound formula can both run; when both flags are set,
        // the sound result overwrites the search result.
        int canvasW = 0;
        int canvasH = 0;
        float bestScaleError = 0.0F;
        boolean foundMatch = false;
        // Landscape branch: the canvas width is searched or fixed from baseW, and the height is
        // derived from the screen's aspect ratio.
        if (w > h) {
            if (WrapperConfig.vibrationEnabled) {
                bestScaleError = 1.0F;
                float len = 1000F;
                canvasH = maxCanvasH;
                canvasW = minCanvasW;
                // Tries canvas widths from minCanvasW down to baseW, and skips any whose derived
                // height lies outside baseH..maxCanvasH. Because the width-minus-height gap
                // shrinks with i, the smallest width that still fits wins. For example, 1920x1080
                // with i=1280 gives scale 1.5 and a 1280x720 canvas, while 2340x1080 gives a
                // height near 591 and no match.
                for (int i = minCanvasW; i >= baseW; i--) {
                    float scale = (float) w / (float) i;
                    if ((float) h / scale < baseH || (float) h / scale > maxCanvasH) {
                        continue;
                    }
                    float tmpCanvasW = (float) w / scale;
                    float tmpCanvasH = (float) h / scale;
                    if (tmpCanvasW >= baseW && tmpCanvasW - tmpCanvasH < len) {
                        len = tmpCanvasW - tmpCanvasH;
                        foundMatch = true;
                        canvasW = (int) tmpCanvasW;
                        canvasH = (int) tmpCanvasH;
                        // Rounds a fractional height up by one, but never past maxCanvasH.
                        if (tmpCanvasH - canvasH > 0.0F && canvasH < maxCanvasH) {
                            canvasH++;
                        }
                        bestScaleError = scale;
                    }
                }
            }
            if (WrapperConfig.soundEnabled) {
                // Without useMinAxis, the height is fixed at baseH and the width follows the
                // ratio, clamped to at least baseW and at most 854.
                if (!useMinAxis) {
                    bestScaleError = (float) h / (float) baseH;
                    foundMatch = true;
                    float size = (float) w / bestScaleError;
                    int result = (int) size;
                    // The check passes for any non-negative fraction, so a whole result is also
                    // bumped. For example, w=1920 and baseW=1280 give size 720, which becomes 721.
                    if (size - (float) result >= 0.0F) {
                        result++;
                    }
                    if (result < baseW) {
                        result = baseW;
                    }
                    canvasH = baseH;
                    canvasW = result <= 854 ? result : 854;
                } else {
                    bestScaleError = (float) w / (float) baseW;
                    foundMatch = true;
                    float size = (float) h / bestScaleError;
                    int result = (int) size;
                    if (size - (float) result >= 0.0F) {
                        result++;
                    }
                    if (result < baseH) {
                        result = baseH;
                    }
                    canvasH = result <= 854 ? result : 854;
                    canvasW = baseW;
                }
            }
        } else {
            if (WrapperConfig.vibrationEnabled) {
                bestScaleError = 1.0F;
                float len = 1000F;
                canvasH = minCanvasW;
                canvasW = maxCanvasH;
                // The search loop runs over candidate canvas heights here. It keeps the one with
                // the smallest height-minus-width gap whose derived width lies in
                // baseH..maxCanvasH.
                for (int i = minCanvasW; i >= baseW; i--) {
                    float scale = (float) h / (float) i;
                    if ((float) w / scale < baseH || (float) w / scale > maxCanvasH) {
                        continue;
                    }
                    float tmpCanvasW = (float) w / scale;
                    float tmpCanvasH = (float) h / scale;
                    if (tmpCanvasH >= baseW && tmpCanvasH - tmpCanvasW < len) {
                        len = tmpCanvasH - tmpCanvasW;
                        foundMatch = true;
                        canvasW = (int) tmpCanvasW;
                        canvasH = (int) tmpCanvasH;
                        // Rounds a fractional canvas width up by one, but never past maxCanvasH.
                        if (tmpCanvasW - canvasW > 0.0F && canvasW < maxCanvasH) {
                            canvasW++;
                        }
                        bestScaleError = scale;
                    }
                }
            }
            if (WrapperConfig.soundEnabled) {
                // With useMinAxis unset, the canvas width is fixed at baseH, and the derived
                // height is held between baseW and 854.
                if (!useMinAxis) {
                    bestScaleError = (float) w / (float) baseH;
                    foundMatch = true;
                    float size = (float) h / bestScaleError;
                    int result = (int) size;
                    if (size - (float) result >= 0.0F) {
                        result++;
                    }
                    if (result < baseW) {
                        result = baseW;
                    }
                    canvasH = result <= 854 ? result : 854;
                    canvasW = baseH;
                } else {
                    bestScaleError = (float) h / (float) baseW;
                    foundMatch = true;
                    float size = (float) w / bestScaleError;
                    int result = (int) size;
                    if (size - (float) result >= 0.0F) {
                        result++;
                    }
                    if (result < baseH) {
                        result = baseH;
                    }
                    canvasH = baseW;
                    canvasW = result <= 854 ? result : 854;
                }
            }
        }
        // Writes the canvas into the mapping at idx and refits it to the static screen size.
        // normal is passed through as the orientation argument; when nothing matched, the mapping
        // is left untouched.
        if (foundMatch) {
            ((ScreenMapping) screenConfigs.get(idx)).logicalWidth = canvasW;
            ((ScreenMapping) screenConfigs.get(idx)).logicalHeight = canvasH;
            ((ScreenMapping) screenConfigs.get(idx)).fitToLogicalResolution(screenWidth, screenHeight, normal);
            (new StringBuilder()).append("Phone: (Width x Height) = (").append(screenWidth).append(" x ").append(screenHeight).append(")").toString();
            (new StringBuilder()).append("Canvas: (Width x Height) = (").append(canvasW).append(" x ").append(canvasH).append(")").toString();
            (new StringBuilder()).append("Scale: ").append(bestScaleError).toString();
        }
        return foundMatch;
    }

    /**
     * Exact string equality against each entry. It returns false for an empty list and stops at
     * the first hit.
     */
    private static boolean containsModel(String model, String models[]) {
        boolean found = false;
        (new StringBuilder()).append(" DEVICE MODEL: ").append(model).toString();
        for (int i = 0; i < models.length; i++) {
            if (model.compareTo(models[i]) == 0) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Returns an index into screenConfigs or -1. Every path refits the mappings in place, so the
     * chosen mapping's scale and offsets describe this screen.
     */
    private static int selectScreenConfig(int w, int h, boolean orientationLandscape) {
        int matchIndex = -1;
        (new StringBuilder()).append("MultipleScreen GetGameModule w=").append(w).append(" h=").append(h).append(" baseWidth= ").append(baseWidth).append(" baseHeight= ").append(baseHeight).toString();
        float minRatio = 1000F;
        // Fits every mapping to w and h first. The following pass reads the width, scaleX and
        // offsets that this fit produces.
        for (int i = 0; i < screenConfigs.size(); i++) {
            ((ScreenMapping) screenConfigs.get(i)).fitToScreen(w, h, orientationLandscape);
        }

        // Pure-scale pass, run only in scale mode on screens narrower than 1000. Among mappings no
        // wider than the screen with zero offsets, it takes the smallest scaleX; ties keep the
        // earlier index.
        for (int i = 0; i < screenConfigs.size() && useCanvasScale && w < 1000; i++) {
            if (w >= ((ScreenMapping) screenConfigs.get(i)).width && ((ScreenMapping) screenConfigs.get(i)).offsetX == 0 && ((ScreenMapping) screenConfigs.get(i)).offsetY == 0 && ((ScreenMapping) screenConfigs.get(i)).scaleX < minRatio) {
                minRatio = ((ScreenMapping) screenConfigs.get(i)).scaleX;
                matchIndex = i;
            }
        }

        if (matchIndex >= 0) {
            (new StringBuilder()).append("MultipleScreen MATCH RATIO  ").append(matchIndex).toString();
        } else {
            // Auto-align pass, used only when the sound or vibration flag is set. It needs a
            // mapping whose size is exactly 1280x720 or 720x1280, and the first such mapping is
            // used.
            if (WrapperConfig.soundEnabled || WrapperConfig.vibrationEnabled) {
                matchIndex = -1;
                int j = 0;
                do {
                    if (j >= screenConfigs.size()) {
                        break;
                    }
                    if ((((ScreenMapping) screenConfigs.get(j)).width != 1280 || ((ScreenMapping) screenConfigs.get(j)).height != 720) && (((ScreenMapping) screenConfigs.get(j)).width != 720 || ((ScreenMapping) screenConfigs.get(j)).height != 1280)) {
                        j++;
                        continue;
                    }
                    matchIndex = j;
                    break;
                } while (true);
                (new StringBuilder()).append("MultipleScreen use_Single_axis_auto_align ").append(WrapperConfig.soundEnabled).append(" index:").append(matchIndex).toString();
                if (matchIndex >= 0) {
                    int idx = matchIndex;
                    // On a table hit, the matched row's logical size goes into that mapping. On a
                    // miss, idx becomes -1 so the computed fallback can run.
                    if (WrapperConfig.soundEnabled) {
                        if (screenWidth > screenHeight) {
                            int i;
                            for (i = 0; i < landscapeAxisTable.length && (landscapeAxisTable[i][0] != (float) screenWidth || landscapeAxisTable[i][1] != (float) screenHeight); i++);
                            if (i != landscapeAxisTable.length) {
                                ((ScreenMapping) screenConfigs.get(matchIndex)).logicalWidth = (int) landscapeAxisTable[i][2];
                                ((ScreenMapping) screenConfigs.get(matchIndex)).logicalHeight = (int) landscapeAxisTable[i][3];
                                ((ScreenMapping) screenConfigs.get(matchIndex)).fitToLogicalResolution(screenWidth, screenHeight, orientationLandscape);
                            } else {
                                idx = -1;
                            }
                        } else {
                            int i;
                            for (i = 0; i < portraitAxisTable.length && (portraitAxisTable[i][0] != (float) screenWidth || portraitAxisTable[i][1] != (float) screenHeight); i++);
                            if (i != portraitAxisTable.length) {
                                ((ScreenMapping) screenConfigs.get(matchIndex)).logicalWidth = (int) portraitAxisTable[i][2];
                                ((ScreenMapping) screenConfigs.get(matchIndex)).logicalHeight = (int) portraitAxisTable[i][3];
                                ((ScreenMapping) screenConfigs.get(matchIndex)).fitToLogicalResolution(screenWidth, screenHeight, orientationLandscape);
                            } else {
                                idx = -1;
                            }
                        }
                    }
                    // Runs after the sound lookup and decides the result when both flags are set.
                    // A hit restores idx, while a miss sets -1 even after a sound hit.
                    if (WrapperConfig.vibrationEnabled) {
                        if (screenWidth > screenHeight) {
                            int i;
                            for (i = 0; i < landscapeScreenTable.length && (landscapeScreenTable[i][0] != (float) screenWidth || landscapeScreenTable[i][1] != (float) screenHeight); i++);
                            if (i != landscapeScreenTable.length) {
                                idx = matchIndex;
                                ((ScreenMapping) screenConfigs.get(idx)).logicalWidth = (int) landscapeScreenTable[i][2];
                                ((ScreenMapping) screenConfigs.get(idx)).logicalHeight = (int) landscapeScreenTable[i][3];
                                ((ScreenMapping) screenConfigs.get(idx)).fitToLogicalResolution(screenWidth, screenHeight, orientationLandscape);
                            } else {
                                idx = -1;
                            }
                        } else {
                            int i;
                            for (i = 0; i < portraitScreenTable.length && (portraitScreenTable[i][0] != (float) screenWidth || portraitScreenTable[i][1] != (float) screenHeight); i++);
                            if (i != portraitScreenTable.length) {
                                idx = matchIndex;
                                ((ScreenMapping) screenConfigs.get(idx)).logicalWidth = (int) portraitScreenTable[i][2];
                                ((ScreenMapping) screenConfigs.get(idx)).logicalHeight = (int) portraitScreenTable[i][3];
                                ((ScreenMapping) screenConfigs.get(idx)).fitToLogicalResolution(screenWidth, screenHeight, orientationLandscape);
                            } else {
                                idx = -1;
                            }
                        }
                    }
                    // When no table row matched, computes a canvas with base 1280x720, a start
                    // width of 1280 and a 854 cap. With those arguments the vibration search tries
                    // exactly one width.
                    if (idx == -1 && matchIndex != -1) {
                        if (computeCanvasSize(screenWidth, screenHeight, 1280, 720, 1280, 854, 854, true, matchIndex, orientationLandscape)) {
                            idx = matchIndex;
                        }
                    }
                    matchIndex = idx;
                }
                if (matchIndex >= 0) {
                    (new StringBuilder()).append("MultipleScreen AUTO ALIGNMENT  ").append(matchIndex).toString();
                    return matchIndex;
                }
            }
            // Fallback pass: refits every mapping without the quality constraint, then ranks the
            // mappings by the screen area each one leaves uncovered.
            for (int i = 0; i < screenConfigs.size(); i++) {
                ((ScreenMapping) screenConfigs.get(i)).fitToScreenNoQuality(w, h, orientationLandscape);
            }

            int ppi = w * h;
            matchIndex = -1;
            // The first mapping is always taken. A later mapping replaces it only when its
            // uncovered area, w*h minus width*scaleX*height*scaleY, is strictly smaller. For
            // example, 800x480 scaled 1.5 on a 1280x720 screen covers 864000 of 921600, leaving
            // 57600.
            for (int i = 0; i < screenConfigs.size(); i++) {
                if (matchIndex != -1) {
                    float area = screenConfigs.get(i).width * screenConfigs.get(i).scaleX * screenConfigs.get(i).height;
                    if (ppi <= w * h - (int) (screenConfigs.get(i).scaleY * area)) {
                        continue;
                    }
                }
                float area = screenConfigs.get(i).width * screenConfigs.get(i).scaleX * screenConfigs.get(i).height;
                ppi = w * h - (int) (screenConfigs.get(i).scaleY * area);
                matchIndex = i;
            }

            if (matchIndex < 0) {
                matchIndex = -1;
            }
        }
        return matchIndex;
    }

    static  {
        // Defaults used until the caller or the constructor sets them: an 800x480 design size and
        // scale mode on. It also starts with an empty mapping list.
        designWidth = 800;
        designHeight = 480;
        activitySuffix = "";
        useCanvasScale = true;
        screenWidth = 0;
        screenHeight = 0;
        pendingLabel = "";
        pendingTag = "";
        selectedIndex = 0;
        screenConfigs = new ArrayList<>();
        specialModels = (new String[] {
            ""
        });
        specialResolutions = (new String[] {
            ""
        });
    }
}

/*
 * Wraps the Facebook SDK in static state for the game: login and logout, Graph requests for the
 * profile and friend list, game requests, deferred link sharing and a local cache of profile
 * photos. initSdk must run before initialize, because initialize registers its login, share and
 * game-request callbacks on the activity and callbackManager that initSdk creates. The host
 * activity forwards onActivityResult, onStart, onResume and onDestroy so that SDK results reach
 * those callbacks and pending flags get handled. Profile results land in MeRequestCallback, which
 * fills currentUser and queues its photo; friends arrive through FriendsCallback into friendCache.
 * Photos share one cache file, and photoOffsets and photoLengths map each id to its byte range for
 * getPhotoStream.
 */
package com.solsatra.android2d.socialnetwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.android.wrapper.WrapperEvents;
import com.solsatra.android.wrapper.AppPaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
    /**
     * Token used for Graph requests. It can be null while the SDK still holds a current token, so
     * getAccessTokenString falls back to the SDK's token.
     */
    static AccessToken accessToken;
    /**
     * Buffered append stream on the photo cache file, closed and reopened by clearCache.
     */
    static OutputStream photoStream;
    private static String appId;
    private static String appSecret;
    private static int pageSize;
    protected static Person currentUser;
    /**
     * Maps an id to the picture URL that getPictureUrl found. A null value marks an id that was
     * already looked up, so later calls return null without a new HTTP request.
     */
    private static HashMap<String, URL> pictureUrlCache;
    private static CallbackManager callbackManager;
    private static AccessTokenTracker tokenTracker;
    private static ProfileTracker profileTracker;
    protected static Profile currentProfile;
    @SuppressLint("StaticFieldLeak")
	private static ShareDialog shareDialog;
    private static GameRequestDialog gameRequestDialog;
    private static String shareName;
    private static String shareUrl;
    private static String shareTitle;
    private static String shareDescription;
    private static String shareQuote;
    private static String shareImageUrl;
    private static String shareCaption;
    private static String sharePlaceId;
    private static String shareHashtag;
    /**
     * Set while a share waits for publish permission; onResume acts on it and then always clears
     * it.
     */
    private static boolean pendingPublish;
    /**
     * A negative value sends no "limit" parameter with the friends request.
     */
    private static int friendsLimit;
    /**
     * Set when the friends permission is requested; the next onResume reports the result to
     * GameLauncher and loads the friends if the permission was granted.
     */
    private static boolean pendingFriendsLoad;
    private static boolean pendingRefresh;
    private static boolean pendingCheck;
    /**
     * Set while the login dialog is open, so the onResume that follows the dialog skips friend
     * handling.
     */
    private static boolean pendingLogin;
    private static final List<String> readPermissions;
    private static final List<String> publishPermissions;
    static final List<String> friendPermissions;
    /**
     * Used by hasPermission as a fallback when accessToken is null, and by hasPublishPermission on
     * its own; it holds only the permissions granted by the most recent login result.
     */
    static ArrayList<String> grantedPermissions;
    static boolean profileReady;
    public static boolean friendsReady;
    public static boolean signedOut;
    public static boolean photosReady;
    static boolean dirty;
    /**
     * Friends from the last friends request; resetState replaces it with an empty buffer.
     */
    protected static PersonBuffer<Person> friendCache;
    public static int pictureWidth;
    public static int pictureHeight;
    @SuppressLint("StaticFieldLeak")
    private static Activity activity;
    /**
     * Reset to 0 on logout and read through getFriendsLoadState.
     */
    static int friendsLoadState;
    protected static String coverUrl;
    static DownloadTracker supportHelper;
    /**
     * pendingPhotoIds and pendingUrls are parallel lists of downloads waiting to run; an id that
     * enters them is taken out of queuedIds and queuedUrls.
     */
    static ArrayList<String> pendingPhotoIds;
    static ArrayList<String> queuedIds;
    /**
     * Ids that queuePhotoLoad deferred while loaders were busy; it holds at most 2 of them.
     */
    static ArrayList<String> requestedIds;
    static ArrayList<URL> pendingUrls;
    static ArrayList<URL> queuedUrls;
    /**
     * Number of DownloadWorker threads started; queuePhotoDownload starts no more while it is 2 or
     * higher.
     */
    static int activeLoaders;
    static Object lock;
    /**
     * Length of the photo cache file when clearCache reopened it.
     */
    static int photoFileLength;
    /**
     * A photo id maps to its byte offset here and to its byte length in photoLengths; a length of
     * 0 means not downloaded yet.
     */
    static Hashtable<String, Integer> photoOffsets;
    static Hashtable<String, Integer> photoLengths;
    static int retryCount;

    static {
        appId = "";
        appSecret = "";
        pictureUrlCache = new HashMap<String, URL>();
        pendingPublish = false;
        friendsLimit = -1;
        pendingFriendsLoad = false;
        pendingRefresh = false;
        pendingCheck = false;
        pendingLogin = false;
        profileReady = false;
        friendsReady = false;
        signedOut = false;
        photosReady = false;
        friendCache = new PersonBuffer<Person>();
        friendsLoadState = 0;
        // Default picture size of 50 by 50, used in every picture request and URL.
        pictureWidth = 50;
        pictureHeight = 50;
        supportHelper = new DownloadTracker();
        readPermissions = Arrays.asList("public_profile");
        Collections.singletonList("email");
        Collections.singletonList("publish_actions");
        friendPermissions = Collections.singletonList("user_friends");
        publishPermissions = Collections.singletonList("publish_actions");
        pendingPhotoIds = new ArrayList<String>();
        queuedIds = new ArrayList<String>();
        requestedIds = new ArrayList<String>();
        pendingUrls = new ArrayList<URL>();
        queuedUrls = new ArrayList<URL>();
        activeLoaders = 0;
        lock = new Object();
        photoFileLength = 0;
        photoOffsets = new Hashtable<String, Integer>();
        photoLengths = new Hashtable<String, Integer>();
        retryCount = 0;
    }

    /**
     * Keeps the app id and secret, then registers the login, share and game-request callbacks on
     * the same callbackManager, so that a single onActivityResult call reaches all of them. If a
     * user is already logged in, it fetches the profile, then wipes the photo cache and the
     * picture URLs.
     */
    public static void initialize(final String appId, final String appSecret) {
        FacebookManager.appId = appId;
        FacebookManager.appSecret = appSecret;
        FacebookSdk.setApplicationId(FacebookManager.appId);
        registerLoginCallback(new InitLoginCallback());
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager,
                (FacebookCallback) new PublishStoryCallback());
        gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager,
                (FacebookCallback) new RequestDialogCallback());

        if (isLoggedIn()) {
            if (accessToken == null) {
                accessToken = AccessToken.getCurrentAccessToken();
            }
            if (accessToken != null) {
                fetchProfileFields(accessToken, "id", "name",
                        "first_name", "middle_name", "last_name", "photos");
            }
        }
        clearCache();
        if (pictureUrlCache != null) {
            pictureUrlCache.clear();
        }
    }

    public static void sendGameRequest(final String message, final String data) {
        // The two literals always differ, so the filter is always APP_NON_USERS.
        final GameRequestContent build = new GameRequestContent.Builder().setMessage(message).setData(data).setFilters(
                "APP_NON_USERS".equals("APP_USERS") ? GameRequestContent.Filters.APP_USERS : GameRequestContent.Filters.APP_NON_USERS)
                .build();
        if (GameRequestDialog.canShow()) {
            GameRequestDialog.show(activity, build);
        }
    }

    /**
     * Does nothing when already logged in. Otherwise it clears state and the photo cache before
     * opening the dialog; activity must be set by initSdk, or no dialog opens and pendingLogin
     * stays false.
     */
    public static void logIn() {
        if (!isLoggedIn()) {
            registerLoginCallback(new FacebookLoginCallback());
            pictureUrlCache.clear();
            final List<String> readPermissions = FacebookManager.readPermissions;
            resetState();
            clearCache();
            if (activity != null) {
                pendingLogin = true;
               LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
            }
        }
    }

    /**
     * Clears local state even when no SDK token exists; LoginManager.logOut runs only when one
     * does.
     */
    public static void logOut() {
        signedOut = false;
        resetState();
        clearCache();
        friendsLoadState = 0;
        pictureUrlCache.clear();
        if (AccessToken.getCurrentAccessToken() != null) {
            if (accessToken != null) {
                accessToken = null;
            }
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Both the SDK profile and the token must exist; a token alone counts as logged out.
     */
    public static boolean isLoggedIn() {
        return Profile.getCurrentProfile() != null && AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Fetches the profile again with "installed". If user_friends is missing, it asks for it
     * through the login dialog and leaves the friend load to onResume through pendingFriendsLoad;
     * otherwise it loads friends right away.
     */
    public static void requestFriendsPermission() {
        resetState();
        fetchProfileFields(accessToken, "id", "name",
                "first_name", "middle_name", "last_name", "photos", "installed");
        if (!hasPermission(friendPermissions.get(0))) {
            final List<String> friendPermissions = FacebookManager.friendPermissions;
            if (activity != null) {
                registerLoginCallback(new PermissionCheckCallback());
               LoginManager.getInstance().logInWithReadPermissions(activity,
                        friendPermissions);
            }
            pendingFriendsLoad = true;
        } else {
            loadFriends();
        }
    }

    public static boolean isSignedOut() {
        return signedOut;
    }

    public static boolean isReady() {
        return profileReady && friendsReady;
    }

    public static boolean isPhotosReady() {
        return photosReady;
    }

    /**
     * Returns a blank Person rather than null before the profile arrives.
     */
    public static Person getCurrentUser() {
        return (currentUser != null) ? currentUser : new Person();
    }

    /**
     * Prefers the stored token and falls back to the SDK's current token; null when neither
     * exists.
     */
    public static String getAccessTokenString() {
        if (accessToken == null) {
            return (AccessToken.getCurrentAccessToken() != null) ? AccessToken.getCurrentAccessToken()
                    .getToken() : null;
        }
        return accessToken.getToken();
    }

    static int getFriendsLoadState() {
        return friendsLoadState;
    }

    public static int getFriendCount() {
        return (friendCache != null) ? friendCache.items.size() : 0;
    }

    @SuppressLint("InflateParams")
    public static void initSdk() {
        // Must run first: it stores the activity from AppPaths and creates the callbackManager
        // that every register call uses. The trackers are created here, but onStart starts them.
        FacebookSdk.sdkInitialize(activity = AppPaths.getActivity());
        callbackManager = CallbackManager.Factory.create();
        try {
            final PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (final Signature signature : packageInfo.signatures) {
                MessageDigest.getInstance("SHA").update(signature.toByteArray());
            }
        }
        catch (PackageManager.NameNotFoundException ex) {
        }
        catch (NoSuchAlgorithmException ex2) {
            ex2.printStackTrace();
        }
        profileTracker = new ProfileChangeTracker();
        tokenTracker = new FacebookTokenTracker();
        grantedPermissions = new ArrayList<String>();
    }

    public static void onInit() {
    }

    /**
     * Clears the ready flags and user data; dirty marks the photo state as changed until a
     * download call clears it.
     */
    private static void resetState() {
        dirty = true;
        profileReady = false;
        friendsReady = false;
        photosReady = false;
        currentUser = null;
        friendCache = new PersonBuffer<Person>();
    }

    public static void resetOnUiThread() {
        AppPaths.getActivity().runOnUiThread(new FriendsResetTask());
    }

    /**
     * Uses the "/{id}/friends" path once the profile id is known, else "/me/friends".
     */
    private static void loadFriends() {
        if (currentUser != null && currentUser.id != null) {
            requestFriends(currentUser.id);
        } else {
            requestFriends(null);
        }
    }

    /**
     * Two calls with a null id queue nothing and only top the workers up to the limit of 2.
     */
    public static void preloadPhotos() {
        dirty = false;
        for (int i = 0; i < 2; ++i) {
            queuePhotoDownload((String) null, (URL) null);
        }
    }

    /**
     * Empties every queue and map, then deletes the photo file and the offset and length files,
     * ignoring any failure.
     */
    private static void clearCache() {
        photoOffsets = new Hashtable<String, Integer>();
        photoLengths = new Hashtable<String, Integer>();
        pendingPhotoIds = new ArrayList<String>();
        queuedIds = new ArrayList<String>();
        requestedIds = new ArrayList<String>();
        pendingUrls = new ArrayList<URL>();
        queuedUrls = new ArrayList<URL>();
        try {
            deleteFile("facebook/Facebook_photos");
            AppPaths.getActivity().deleteFile("FileOfOffsets");
            AppPaths.getActivity().deleteFile("FileOfLengths");
        }
        catch (Exception ex) {
        }
        try {
            // Creates the directory, closes the old stream, records the file length (0 when the
            // delete worked) and opens a new append stream with a 16 KB buffer; errors leave
            // photoStream as it was.
            getCacheFile("facebook").mkdir();
            if (photoStream != null) {
                photoStream.close();
            }
            photoFileLength = (int) getCacheFile("facebook/Facebook_photos").length();
            photoStream = new BufferedOutputStream(openFileWrite("facebook/Facebook_photos", 32768), 16384);
        }
        catch (Exception ex2) {
        }
    }

    /**
     * Returns null, not o, when the key is missing or reading it fails, so callers must check for
     * null.
     */
    public static Object optStringValue(final JSONObject jsonObject, final String s, final Object o) {
        if (jsonObject != null && jsonObject.has(s)) {
            try {
                return jsonObject.getString(s);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static JSONObject optJsonObject(final JSONObject jsonObject, final String s) {
        if (jsonObject != null && jsonObject.has(s)) {
            try {
                return jsonObject.getJSONObject(s);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Joins the field names with commas, for example ("id","name") gives "id,name". The response
     * goes to MeRequestCallback, and errors from starting the request are swallowed.
     */
    public static void fetchProfileFields(final AccessToken accessToken, final String... array) {
        final GraphRequest newMeRequest = GraphRequest.newMeRequest(accessToken, (GraphRequest.GraphJSONObjectCallback)
                new MeRequestCallback(accessToken));
        final Bundle parameters = new Bundle();
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; ++i) {
            sb.append(array[i]);
            if (i < array.length - 1) {
                sb.append(",");
            }
        }
        parameters.putString("fields", sb.toString());
        try {
            newMeRequest.setParameters(parameters);
            newMeRequest.executeAsync();
        }
        catch (Exception ex) {
        }
    }

    private static void registerLoginCallback(final FacebookCallback<LoginResult> facebookCallback) {
       LoginManager.getInstance().registerCallback(callbackManager,
                (FacebookCallback) facebookCallback);
    }

    /**
     * Replaces the list with the recently granted set instead of adding to it; a null result or a
     * null set leaves it unchanged.
     */
    static void updateGrantedPermissions(final LoginResult result) {
        if (result != null) {
            final Set<String> recentlyGrantedPermissions = result.getRecentlyGrantedPermissions();
            if (recentlyGrantedPermissions != null) {
                if (grantedPermissions == null) {
                    grantedPermissions = new ArrayList<String>();
                }
                grantedPermissions.clear();
                for (final String permission : recentlyGrantedPermissions) {
                    grantedPermissions.add(permission);
                }
            }
        }
    }

    /**
     * A new id first gets the entry (0,0), so the length lookup below never unboxes null. Example:
     * a new id "A" with no loaders gives offset and length 0, pending [A], the url appended,
     * activeLoaders going from 0 to 1 and one thread started. A null id only starts a worker.
     */
    public static void queuePhotoDownload(final String s, final URL url) {
        dirty = false;
        retryCount = 0;
        if (s != null) {
            if (!photoOffsets.containsKey(s)) {
                putPhotoLocation(s, 0, 0);
            }
            if (photoLengths.get(s) == 0 && !pendingPhotoIds.contains(s)) {
                pendingPhotoIds.add(s);
                if (queuedIds.contains(s)) {
                    queuedIds.remove(s);
                }
                pendingUrls.add(url);
                if (queuedUrls.contains(url)) {
                    queuedUrls.remove(url);
                }
            }
        }
        if (activeLoaders < 2) {
            ++activeLoaders;
            new Thread(new DownloadWorker()).start();
        }
    }

    static void putPhotoLocation(final String s, final int n, final int n2) {
        photoOffsets.put(s, n);
        photoLengths.put(s, n2);
    }

    // Stored file names use backslashes in place of the path separators.
    private static FileInputStream openFileRead(String replace) {
        final boolean cameraEnabled = WrapperConfig.cameraEnabled;
        replace = replace.replace("/", "\\");
        FileInputStream fileInputStream;
        try {
            fileInputStream = AppPaths.getContext().openFileInput(replace);
        }
        catch (FileNotFoundException ex) {
            fileInputStream = null;
        }
        return fileInputStream;
    }

    /**
     * Builds the absolute path in the files directory with every separator turned into a
     * backslash, the same form the name-based helpers pass to openFileInput and openFileOutput.
     */
    private static File getCacheFile(String replace) {
        final boolean cameraEnabled = WrapperConfig.cameraEnabled;
        replace = (AppPaths.getContext().getFilesDir().getAbsolutePath() + "/" + replace).replace("/", "\\");
        return new File(replace);
    }

    /**
     * Looks in the current user, then friendCache, then pictureUrlCache, and only then makes a
     * blocking HTTP Graph call through AppPaths.httpGet. A null entry goes into the cache before
     * the call, so a failed lookup is not tried again.
     */
    static URL getPictureUrl(final String s) {
        URL url = null;
        if (currentUser != null && s.equals(currentUser.id)) {
            url = currentUser.profileUrl;
        } else {
            for (int friendCount = getFriendCount(), i = 0; i < friendCount; ++i) {
                final Person person = friendCache.get(i);
                if (s.equals(person.id)) {
                    return person.profileUrl;
                }
            }
            if (pictureUrlCache.size() > 0 && pictureUrlCache.containsKey(s)) {
                return pictureUrlCache.get(s);
            }
            pictureUrlCache.put(s, null);
            String appId = getAccessTokenString();
            if (appId == null) {
                return url;
            }
            // With the 50 by 50 default this gives "picture.width(50).height(50)", which is then
            // URL-encoded with the token.
            String str = "picture.width(" + pictureWidth + ").height(" + pictureHeight + ")";
            try {
                appId = URLEncoder.encode(appId, "UTF-8");
                str = URLEncoder.encode(str, "UTF-8");
            }
            catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            final String response = AppPaths.httpGet("https://graph.facebook.com/" + s + "?access_token=" + appId + "&fields=" +
                    str);
            // An empty or null response leaves url null while the null cache entry stays.
            if (response != null && response.compareTo("") != 0) {
                try {
                    final JSONObject pictureJson = new JSONObject(response).getJSONObject("picture");
                    if (pictureJson != null) {
                        final JSONObject dataJson = pictureJson.getJSONObject("data");
                        if (dataJson != null) {
                            try {
                                // The URL is cached only after it parses; a malformed one leaves
                                // the null entry in place.
                                url = new URL(dataJson.getString("url"));
                                pictureUrlCache.put(s, url);
                            }
                            catch (MalformedURLException ex3) {}
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return url;
    }

    /**
     * With no loader running, a thread starts at once. While loaders run, an id that is already
     * pending or queued is deferred into requestedIds while fewer than 2 are held there; once 2
     * are held the call is dropped. An id that is neither pending nor queued still starts its own
     * thread.
     */
    public static void queuePhotoLoad(final String username) {
        boolean b = true;
        if (activeLoaders > 0) {
			if (requestedIds.size() < 2) {
				if (pendingPhotoIds.contains(username) || queuedIds.contains(username)) {
					requestedIds.add(username);
					b = false;
				}
			} else {
				b = false;
			}
		}
        if (b) {
            new Thread(new ImageLoadTask(username)).start();
        }
    }

    /**
     * The id must already have entries from putPhotoLocation, or unboxing fails. A length of 0
     * returns null; otherwise it reads length bytes starting at the offset, ignoring read errors,
     * and returns the buffer as filled.
     */
    public static InputStream getPhotoStream(final String s) {
        final int intValue = photoOffsets.get(s);
        final int intValue2 = photoLengths.get(s);
        ByteArrayInputStream byteArrayInputStream;
        if (intValue2 == 0) {
            byteArrayInputStream = null;
        } else {
            final byte[] b = new byte[intValue2];
            try {
                final BufferedInputStream in = new BufferedInputStream(openFileRead("facebook/Facebook_photos"));
				in.skip(intValue);
                in.read(b);
                in.close();
            }
            catch (Exception ex) {}
            byteArrayInputStream = new ByteArrayInputStream(b);
        }
        return byteArrayInputStream;
    }

    /**
     * Does nothing without a stored accessToken; the answer goes to FriendsCallback. It asks for
     * the picture at pictureWidth by pictureHeight and for "installed" with each friend.
     */
    private static void requestFriends(final String str) {
        String s = "/me/friends";
        if (str != null && !str.isEmpty()) {
            s = "/" + str + "/friends";
        }
        if (accessToken != null) {
            final GraphRequest request = new GraphRequest(accessToken, s, null, HttpMethod.GET,
                    new FriendsCallback());
            final Bundle parameters = new Bundle();
            parameters.putString("fields",
                    "id,first_name,middle_name,last_name,name,picture.width(" +
                            pictureWidth + ").height(" + pictureHeight + "),installed");
            if (friendsLimit >= 0) {
                parameters.putString("limit", "" + friendsLimit);
            }
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Checks the token's permissions when a token is stored; otherwise it falls back to the
     * permissions from the last login result.
     */
    private static boolean hasPermission(final String s) {
        return (accessToken != null)
                ? accessToken.getPermissions().contains(s)
                : (grantedPermissions != null && grantedPermissions
                .contains(s));
    }

    private static boolean deleteFile(String replace) {
        final boolean cameraEnabled = WrapperConfig.cameraEnabled;
        replace = replace.replace("/", "\\");
        return AppPaths.getContext().getFileStreamPath(replace).delete();
    }

    /**
     * Checks only grantedPermissions, not the token, so it is true only after a login result
     * granted publish_actions.
     */
    private static boolean hasPublishPermission() {
        return grantedPermissions != null && grantedPermissions.contains(
                "publish_actions");
    }

    /**
     * Opens in MODE_APPEND, so earlier bytes stay; returns null when the file can't be opened.
     */
    private static FileOutputStream openFileWrite(final String s, final int n) {
        final boolean cameraEnabled = WrapperConfig.cameraEnabled;
        final String replace = s.replace("/", "\\");
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = AppPaths.getContext().openFileOutput(replace, Context.MODE_APPEND);
        }
        catch (FileNotFoundException ex2) {
            fileOutputStream = null;
        }
        return fileOutputStream;
    }

    public static void setPageSize(final int pageSize) {
        FacebookManager.pageSize = pageSize;
    }

    public static void setFriendsLimit(final int friendsLimit) {
        FacebookManager.friendsLimit = friendsLimit;
    }

    public static Person getFriend(final int index) {
        return friendCache.get(index);
    }

    /**
     * Fields that are missing keep their Person defaults, and "installed" goes into valid. A JSON
     * error stops parsing and returns the Person filled so far.
     */
    static Person parseUser(final JSONObject jsonObject) {
        final Person person = new Person();
        try {
            if (jsonObject.has("id")) {
                person.id = jsonObject.getString("id");
            }
            if (jsonObject.has("first_name")) {
                person.firstName = jsonObject.getString("first_name");
            }
            if (jsonObject.has("last_name")) {
                person.lastName = jsonObject.getString("last_name");
            }
            if (jsonObject.has("name")) {
                person.name = jsonObject.getString("name");
            }
            if (jsonObject.has("installed")) {
                person.valid = jsonObject.getBoolean("installed");
            }
            if (jsonObject.has("picture")) {
                final JSONObject jsonObject2 = jsonObject.getJSONObject("picture");
                if (jsonObject2.has("data")) {
                    final JSONObject jsonObject3 = jsonObject2.getJSONObject("data");
                    if (jsonObject3.has("url")) {
                        final String string = jsonObject3.getString("url");
                        if (string != null) {
                            // Removes backslashes from the picture URL before parsing it.
                            person.profileUrl = new URL(string.replace(new StringBuilder().append('\\').toString(), ""));
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (MalformedURLException e2) {
            e2.printStackTrace();
        }
        return person;
    }

    /**
     * Must be forwarded from the activity, or login, share and game-request results never reach
     * their callbacks.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the trackers that onStart started; repeated calls are harmless because of the
     * isTracking checks.
     */
    public static void onDestroy() {
        if (profileTracker != null && profileTracker.isTracking()) {
            profileTracker.stopTracking();
        }
        if (tokenTracker != null && tokenTracker.isTracking()) {
            tokenTracker.stopTracking();
        }
    }

    public static void onPause() {
    }

    /**
     * Runs a deferred share only when pendingPublish is set and publish_actions was granted,
     * building link content from the stored share fields.
     */
    public static void onResume() {
        publish:
        {
            if (pendingPublish && hasPublishPermission()) {
                final String shareName = FacebookManager.shareName;
                final String shareUrl = FacebookManager.shareUrl;
                final String shareTitle = FacebookManager.shareTitle;
                final String shareDescription = FacebookManager.shareDescription;
                final String shareQuote = FacebookManager.shareQuote;
                final String shareImageUrl = FacebookManager.shareImageUrl;
                final String shareCaption = FacebookManager.shareCaption;
                final String sharePlaceId = FacebookManager.sharePlaceId;
                final String shareHashtag = FacebookManager.shareHashtag;
                if (!hasPublishPermission()) {
                    try {
                        if (activity != null) {
                            registerLoginCallback(new LoginCallback());
                           LoginManager.getInstance().logInWithPublishPermissions(activity,
                                    publishPermissions);
                        }
                        FacebookManager.shareName = shareName;
                        FacebookManager.shareUrl = shareUrl;
                        FacebookManager.shareTitle = shareTitle;
                        FacebookManager.shareDescription = shareDescription;
                        FacebookManager.shareQuote = shareQuote;
                        FacebookManager.shareImageUrl = shareImageUrl;
                        FacebookManager.shareCaption = shareCaption;
                        FacebookManager.sharePlaceId = sharePlaceId;
                        FacebookManager.shareHashtag = shareHashtag;
                        pendingPublish = true;
                        break publish;
                    }
                    catch (Exception e) {
                    }
                }
                if (accessToken != null) {
                    final ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareUrl)).setContentTitle(shareTitle).setShareHashtag(new ShareHashtag.Builder().setHashtag(shareHashtag).build()).setQuote(shareQuote).setImageUrl(Uri.parse(shareImageUrl)).setPlaceId(sharePlaceId).build();
                    final ShareApi shareApi = new ShareApi(linkContent);
                    if (shareApi.canShare()) {
                        shareApi.share(new NoOpCallback());
                    }
                    // Posted whenever a token is stored, whether or not ShareApi could share.
                    WrapperEvents.post(2, AppPaths.getEventContext());
                }
            }
        }
        // Cleared in every case, so a deferred share is tried on one resume only.
        pendingPublish = false;
        // Friend handling is skipped on the resume that follows a login dialog, and pendingLogin
        // is cleared so the next resume handles it.
        if (!pendingLogin) {
            final String permission = friendPermissions.get(0);
            if (pendingFriendsLoad) {
                GameLauncher.onFriendsPermissionResult(hasPermission(permission));
                if (hasPermission(permission)) {
                    loadFriends();
                }
            }
            pendingFriendsLoad = false;
            pendingCheck = false;
            pendingRefresh = false;
        }
        pendingLogin = false;
    }

    /**
     * Starts the trackers, refreshes currentProfile and fetches the profile again when logged in,
     * using the stored token, which may still be null here.
     */
    public static void onStart() {
        final int configFlags = WrapperConfig.configFlags;
        if (profileTracker != null) {
            if (!profileTracker.isTracking()) {
                profileTracker.startTracking();
            }
            currentProfile = Profile.getCurrentProfile();
        }
        if (tokenTracker != null) {
            if (!tokenTracker.isTracking()) {
                tokenTracker.startTracking();
            }
        }
        if (isLoggedIn()) {
            fetchProfileFields(accessToken, "id", "name",
                    "first_name", "middle_name", "last_name", "photos");
        }
    }

    public static void onStop() {
    }
}

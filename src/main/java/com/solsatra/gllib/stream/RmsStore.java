package com.solsatra.gllib.stream;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android2d.popups.PopUps;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.profile.ProfileManager;
import com.solsatra.net.OnlineUtils;

import example.servers.FederationServer;
import example.servers.Hosts;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The federation client: keeps the account's credentials and session, sends each request to the
 * federation servers and queues the reply. update() hands the queued replies, once per frame, to
 * listener; profile and asset replies go to ProfileManager and PopUps from the client's own thread.
 */
public final class RmsStore {
    /** Receives every reply from update(); OnlineManager installs its onFederationResponse. */
    public static ResponseCallback listener;

    private static Context context;
    private static boolean enabled = true;
    private static boolean initialized = false;
    private static boolean loggedIn = false;
    private static String userName;
    private static String password;
    private static String credentialType;
    private static String deviceId;
    private static String datacenter;
    private static String accessToken;
    private static String[] deviceProperties;
    private static String currentTag;
    private static String profileKey = "profile";
    private static boolean kairosRunning = false;
    private static final Vector<HttpResponse> replies = new Vector<HttpResponse>();
    private static final HashMap<Integer, Object[]> slots = new HashMap<Integer, Object[]>();
    private static final HashMap<Integer, Integer> states = new HashMap<Integer, Integer>();

    private RmsStore() {
    }

    public static void open(Context ctx, boolean reopen) {
        if (context == null || reopen) context = ctx;
    }

    private static SharedPreferences prefs() {
        return context == null ? null : context.getSharedPreferences("rms_store", Context.MODE_PRIVATE);
    }

    // ----- credentials and session -----

    /** The device's anonymous user name, made once and kept in the app's preferences. */
    public static String createAnonymousUsername() {
        SharedPreferences p = prefs();
        String name = p == null ? null : p.getString("anonymous_user", null);
        if (name == null) {
            name = UUID.randomUUID().toString().replace("-", "");
            if (p != null) p.edit().putString("anonymous_user", name).commit();
        }
        return name;
    }

    /** The password of an anonymous user name, derived from the name so it never needs storing. */
    public static String getAnonymousPassword(String user) {
        return user == null ? null : Integer.toHexString(("anonymous" + user).hashCode()) + Integer.toHexString(user.hashCode());
    }

    public static void setUsername(String name) { userName = name; }

    public static String getUserName() { return userName; }

    public static void setPassword(String pass) { password = pass; }

    public static void setCredentialType(String type) { credentialType = type; }

    public static String getCredentialType() { return credentialType; }

    public static void setDeviceId(String id, boolean persist) {
        deviceId = id;
        if (persist && prefs() != null) prefs().edit().putString("device_id", id).commit();
    }

    public static void setDatacenter(String name) { datacenter = name; }

    public static String getDatacenter() { return datacenter; }

    public static String getClientId() { return context == null ? null : context.getPackageName(); }

    /** The account's credential, "type:user". */
    public static String getFederationId() {
        return (credentialType == null || userName == null) ? null : credentialType + ":" + userName;
    }

    public static String getPandoraUrl() { return "https://pandora.federation.example/"; }

    /** The game's system id, "product:ggi:version:platform:shop", from the app properties (the tracker's client id). */
    public static String getSystemId() {
        return OnlineUtils.getProductId() + ":" + OnlineUtils.getGameGgi() + ":" + GLLib.getAppProperty("MIDlet-Version")
                + ":android:" + OnlineUtils.getGameShop();
    }

    public static String getFedAccessToken() { return accessToken; }

    public static void setDeviceProperties(String[] properties) { deviceProperties = properties; }

    public static boolean isFederationEnabled() { return enabled; }

    public static void setEnabled(boolean on) { enabled = on; }

    public static boolean isNetworkAvailable() { return enabled; }

    public static boolean isInitialized() { return initialized; }

    public static boolean isLoggedIn() { return loggedIn; }

    public static void reset() {
        initialized = false;
        loggedIn = false;
        accessToken = null;
        replies.clear();
    }

    /** Signs the stored credential in; the reply comes as FEDERATION_INIT, after Eve's version answer. */
    public static void initialize() {
        Hosts.Reply eve = Hosts.call("GET", getPandoraUrl().replace("pandora.federation", "eve.server"), null);
        post(RequestTypes.EVE_UPDATE, null, eve);
        Hosts.Reply r = FederationServer.authorize(credentialType, userName, password);
        if (r.code == 200) {
            initialized = true;
            loggedIn = true;
            try {
                accessToken = new JSONObject(r.body).optString("access_token");
            } catch (JSONException e) {
            }
            kairosRunning = true;
        }
        post(RequestTypes.FEDERATION_INIT, null, r);
    }

    public static void stopKairos() { kairosRunning = false; }

    /** Drops the queued reply of a request. */
    public static void cancelRequest(String tag) {
        for (int i = replies.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(replies.elementAt(i).tag)) replies.removeElementAt(i);
        }
    }

    // ----- replies -----

    private static void post(int type, String tag, Hosts.Reply r) {
        handleResponse(new HttpResponse(type, r.body, null, tag, r.code, r.code == 200 ? "OK" : "Error " + r.code, null, null));
    }

    /** Queues a reply for the next update(). */
    public static void handleResponse(HttpResponse response) {
        replies.addElement(response);
    }

    /** The tag of the request being answered. */
    static String currentTag() { return currentTag; }

    /** Hands every queued reply to the listener, on the caller's (game) thread. */
    public static void update() {
        while (!replies.isEmpty()) {
            HttpResponse r = replies.remove(0);
            currentTag = r.tag;
            if (listener != null) listener.onResult(r);
        }
        currentTag = null;
    }

    /** Replies that a waiting thread polls for are stored a little later, from the client's own thread. */
    private static void later(final Runnable task) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(150L);
                } catch (InterruptedException e) {
                }
                task.run();
            }
        }, "RmsStore").start();
    }

    private static String me() {
        return getFederationId();
    }

    // ----- requests -----

    public static String buildAddress(String credential, String discriminator) {
        return discriminator == null ? credential : credential + "/" + discriminator;
    }

    /** The message filter: a JSON object of the target and the name/value pairs in params. */
    public static String buildMessageFilter(String target, String friend, String a, String b, String c, String d, String e, String[] params) {
        JSONObject o = new JSONObject();
        try {
            o.put("target", target);
            if (friend != null) o.put("friend", friend);
            for (int i = 0; params != null && i + 1 < params.length; i += 2) {
                if (params[i] != null) o.put(params[i], params[i + 1]);
            }
        } catch (JSONException ex) {
        }
        return o.toString();
    }

    public static void requestMessages(String folder, String owner, String address, String data, String count, String extra, boolean reply, String tag) {
        post(RequestTypes.MESSAGES, tag, FederationServer.inbox(me()));
    }

    public static void deleteMessage(String messageId, String tag) {
        post(RequestTypes.MESSAGES, tag, FederationServer.deleteMessage(me(), messageId));
    }

    public static void requestSessions(String discriminator, String size, String a, String b, String c, String d, String tag) {
        post(RequestTypes.SESSION_LIST, tag, new Hosts.Reply(200, "[]"));
    }

    public static void requestUserInfo(String lookupKey) {
        post(RequestTypes.USER_INFO, null, FederationServer.me("me".equals(lookupKey) || lookupKey == null ? me() : lookupKey));
    }

    public static void requestStatus(String action, String tag) {
        post(RequestTypes.STATUS, tag, FederationServer.me(me()));
    }

    public static void requestProfile(String scope, String name) {
        post(RequestTypes.PROFILE, null, FederationServer.friends(me()));
    }

    public static void deleteFriend(String credential, String tag) {
        post(RequestTypes.PROFILE, tag, FederationServer.unfriend(me(), credential));
    }

    public static void linkCredentials(String credential, String name, String secret) {
        post(RequestTypes.LINK_CREDENTIALS, null, FederationServer.link(me(), credential));
    }

    public static void unlinkCredentials(String credential) {
        post(RequestTypes.UNLINK_CREDENTIALS, null, FederationServer.unlink(me(), credential));
    }

    public static void sendMessage(String recipient, String sender, String body, String a, String b, String c, String tag) {
        post(RequestTypes.MESSAGES, tag, FederationServer.send(sender == null ? me() : sender, recipient, body));
    }

    /** An inbox message: its type is the body's messageType. */
    public static void sendInboxMessage(String recipient, String bodyJson, String tag) {
        Hosts.Reply r;
        try {
            JSONObject body = new JSONObject(bodyJson);
            JSONObject message = new JSONObject().put("type", body.optString("messageType")).put("body", body);
            r = FederationServer.send(me(), recipient, message.toString());
        } catch (JSONException e) {
            r = new Hosts.Reply(400, "{}");
        }
        post(RequestTypes.MESSAGES, tag, r);
    }

    /** A templated message to a leaderboard (to = the board) carries the score in its salutation field. */
    public static void sendTemplatedMessage(String to, String from, String addressee, String salutation, String message, String conditions, String a, String b, String c, String[] tags, String tag) {
        long score = 0;
        try {
            score = Long.parseLong(String.valueOf(salutation).trim());
        } catch (NumberFormatException e) {
        }
        post(RequestTypes.TEMPLATED_MESSAGE, tag, FederationServer.postScore(me(), score));
    }

    public static void sendDeviceInfo(String locale, String carrier, String country, String device, String model, String screen, String os, String tag) {
        post(RequestTypes.DEVICE_INFO, tag, new Hosts.Reply(200, "{}"));
    }

    public static void unregister(String tag) {
        post(RequestTypes.UNREGISTER, tag, new Hosts.Reply(200, "{}"));
    }

    public static void sendData(String credential, String messageId, String recipient, String description, String tag) {
        post(RequestTypes.SEND_DATA, tag, FederationServer.send(credential, recipient, description));
    }

    /** A connection request (friend import) to each recipient of the JSON list. */
    public static void sendToRecipients(String recipients, String address, String extra, String tag) {
        Hosts.Reply r;
        try {
            r = FederationServer.connect(me(), new JSONArray(recipients));
        } catch (JSONException e) {
            r = new Hosts.Reply(400, "{}");
        }
        post(RequestTypes.MESSAGES, tag, r);
    }

    public static void requestValue(String key, String tag) {
        post(RequestTypes.GET_VALUE, tag, FederationServer.getValue(me(), key));
    }

    public static void setFlag(boolean on, String tag) {
        post(RequestTypes.FLAG, tag, new Hosts.Reply(200, "{}"));
    }

    public static void sendBroadcast(String board, String a, String limit, String b, String c, boolean friends, String tag) {
        int n = 0;
        try {
            n = Integer.parseInt(limit);
        } catch (NumberFormatException e) {
        }
        post(RequestTypes.BROADCAST, tag, FederationServer.leaderboard(me(), userName, n));
    }

    public static void sendUserData(String board, String a, String name, boolean friends, String b, String order, String tag) {
        post(RequestTypes.USER_DATA, tag, FederationServer.leaderboard(me(), userName, 0));
    }

    public static void registerEndpoint(String key, String endpoint, String tag) {
        post(RequestTypes.REGISTER_ENDPOINT, tag, new Hosts.Reply(endpoint == null ? 400 : 200, "{}"));
    }

    public static void requestAccessToken(String scope, String credential, String secret, String tag) {
        post(RequestTypes.ACCESS_TOKEN, tag, new Hosts.Reply(200, "{\"access_token\":" + JSONObject.quote(String.valueOf(accessToken)) + "}"));
    }

    public static void sendKeyValue(String value, String key, String tag) {
        post(RequestTypes.KEY_VALUE, tag, FederationServer.putValue(me(), key, value));
    }

    public static void postList(String key, String value, String tag) {
        post(RequestTypes.LIST_UPDATE, tag, FederationServer.putValue(me(), key, value));
    }

    /** The data-centre list of the country, handed to handler (a DataCenterListHandler). */
    public static void request(String service, String country, ResponseCallback handler) {
        Hosts.Reply r = FederationServer.datacenters(country);
        handler.onResult(new HttpResponse(RequestTypes.DATACENTERS, r.body, null, service, r.code, "OK", null, null));
    }

    // ----- standard profile storage (answers ProfileManager.waitForResult) -----

    private static void profileReply(final int op, final String tag, final Hosts.Reply r) {
        later(new Runnable() {
            public void run() {
                ProfileManager.storeResult(op, r.body, tag, r.code, null);
            }
        });
    }

    public static void requestGet(String key, String field, String meta, String tag) {
        profileKey = key;
        Hosts.Reply r = FederationServer.getValue(me(), key);
        if (r.code == 200 && field != null) {
            try {
                r = new Hosts.Reply(200, new JSONObject().put(field, new JSONObject(r.body).opt(field)).toString());
            } catch (JSONException e) {
                r = new Hosts.Reply(500, "{}");
            }
        }
        profileReply(RequestTypes.REQUEST_GET, tag, r);
    }

    /** mode "set" replaces (the field of) the value, "merge" adds the given fields to it. */
    public static void requestSet(String key, String field, String value, String meta, String mode, String tag) {
        profileKey = key;
        Hosts.Reply r;
        try {
            Hosts.Reply old = FederationServer.getValue(me(), key);
            JSONObject o = old.code == 200 && (field != null || "merge".equals(mode)) ? new JSONObject(old.body) : new JSONObject();
            if (field != null) o.put(field, new org.json.JSONTokener(value).nextValue());
            else {
                JSONObject v = new JSONObject(value);
                for (java.util.Iterator<String> i = v.keys(); i.hasNext(); ) {
                    String k = i.next();
                    o.put(k, v.get(k));
                }
            }
            r = FederationServer.putValue(me(), key, o.toString());
        } catch (JSONException e) {
            r = new Hosts.Reply(400, "{}");
        }
        profileReply(RequestTypes.REQUEST_SET, tag, r);
    }

    public static void requestDelete(String tag) {
        profileReply(RequestTypes.REQUEST_DELETE, tag, FederationServer.putValue(me(), profileKey, "{}"));
    }

    // ----- assets (answers PopUpsServer.waitForCallback) -----

    public static void getAssetEtag(final String assetId, final String tag) {
        final Hosts.Reply r = FederationServer.assetEtag(assetId);
        later(new Runnable() {
            public void run() {
                PopUps.onAssetResult(RequestTypes.REQUEST_ASSET_ETAG, r.code == 200 ? r.body : "", tag, r.code, null, null);
            }
        });
    }

    public static void getAsset(final String assetId, final String path, final String tag) {
        final Hosts.Reply r = FederationServer.asset(assetId);
        later(new Runnable() {
            public void run() {
                Exception error = null;
                if (r.code == 200) {
                    try {
                        new java.io.File(path).getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(path);
                        out.write(r.bytes != null ? r.bytes : r.body.getBytes("UTF-8"));
                        out.close();
                    } catch (Exception e) {
                        error = e;
                    }
                }
                PopUps.onAssetResult(RequestTypes.REQUEST_ASSET, "", tag, r.code, null, error);
            }
        });
    }

    // ----- room connections -----

    public static int getState(int connection) {
        Integer s = states.get(connection);
        return s == null ? RequestTypes.ERROR : s;
    }

    public static Object[] getSlots(int connection) { return slots.get(connection); }

    public static void releaseConnection(int connection) { slots.remove(connection); }

    public static void notifyState(int connection, int state) { states.put(connection, state); }

    /** Sends a command of the room the channel is in; no room server answers on this machine. */
    public static void sendRequest(ShopItem channel, String command, ResponseCallback callback) {
        Hosts.Reply r = new Hosts.Reply(404, "{\"error\":\"no room server\"}");
        callback.onResult(new HttpResponse(RequestTypes.ERROR, r.body, null, command, r.code, "Error 404", null, channel.cmdUrl));
    }

    public static void restoreSession(ShopItem channel, String currency, ResponseCallback listener) {
        channel.currency = currency;
        channel.listener = listener;
    }
}

/*
 * Keeps the account's credentials and session token in static state and turns each public call
 * into a form-encoded request placed in outbox. send appends the request and starts sendNext only
 * when nothing is in flight. sendNext sends one request, and its onClosed builds an HttpResponse,
 * gives it to the request's Answer or queues it in replies, and then sends the next, so requests
 * go out one by one in call order. The game thread drains replies through update(), which calls
 * listener once per reply with currentTag set to that reply's tag. Profile and asset replies go
 * instead to ProfileManager and PopUps after a short delay on a new thread, and data-centre and
 * room replies go straight to the caller's callback.
 */
package com.solsatra.gllib.stream;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android2d.popups.PopUps;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.profile.ProfileManager;
import com.solsatra.net.OnlineUtils;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The federation client: keeps the account's credentials and session, sends each request over HTTP
 * (HttpConnection, one request at a time, with the session's access token) to the federation's host
 * and queues the reply. update() hands the queued replies, once per frame, to listener; profile and
 * asset replies go to ProfileManager and PopUps from the client's own thread.
 */
public final class RmsStore {
    /** Receives every reply from update(); OnlineManager installs its onFederationResponse. */
    public static ResponseCallback listener;

    /**
     * Set by open. prefs() and getClientId() give null until it is set.
     */
    private static Context context;
    /**
     * Starts true and is changed only by setEnabled; isFederationEnabled and isNetworkAvailable
     * both report this same flag.
     */
    private static boolean enabled = true;
    /**
     * Set together with loggedIn only by a sign-in reply with status 200, and cleared together by
     * reset().
     */
    private static boolean initialized = false;
    private static boolean loggedIn = false;
    private static String userName;
    private static String password;
    private static String credentialType;
    private static String datacenter;
    /**
     * Taken from the access_token of a successful sign-in reply. While it is non-null, sendNext
     * adds it as a bearer header to every request it starts.
     */
    private static String accessToken;
    private static String[] deviceProperties;
    /**
     * Non-null only while update() is handing one reply to listener, so currentTag() tells the
     * listener which request it is answering.
     */
    private static String currentTag;
    /**
     * The key last given to requestGet or requestSet. requestDelete always deletes this key, so
     * before either of them is called it deletes "profile".
     */
    private static String profileKey = "profile";
    private static boolean kairosRunning = false;
    /**
     * Filled by handleResponse from the connection's thread and emptied by update() on the game
     * thread. Each Vector method is synchronized on its own.
     */
    private static final Vector<HttpResponse> replies = new Vector<HttpResponse>();
    private static final HashMap<Integer, Object[]> slots = new HashMap<Integer, Object[]>();
    /**
     * Connection number to state, written only by notifyState. getState gives ERROR for a number
     * it has never seen.
     */
    private static final HashMap<Integer, Integer> states = new HashMap<Integer, Integer>();

    private RmsStore() {
    }

    public static void open(Context ctx, boolean reopen) {
        // The first context is kept unless reopen is true, so a later open without reopen leaves
        // the existing one in place.
        if (context == null || reopen) context = ctx;
    }

    private static SharedPreferences prefs() {
        // Looked up from the stored context on every call. Before open it is null, and callers
        // then skip reading and storing.
        return context == null ? null : context.getSharedPreferences("rms_store", Context.MODE_PRIVATE);
    }

    // ----- credentials and session -----

    /** The device's anonymous user name, made once and kept in the app's preferences. */
    public static String createAnonymousUsername() {
        SharedPreferences p = prefs();
        // With no preferences (no context yet) nothing is read or stored, so each call makes a new
        // name.
        String name = p == null ? null : p.getString("anonymous_user", null);
        if (name == null) {
            // A random UUID with its four dashes removed, which is 32 hex characters.
            name = UUID.randomUUID().toString().replace("-", "");
            // The random password is stored in the same commit, under a key built from the name,
            // which is the key getAnonymousPassword reads.
            if (p != null) p.edit().putString("anonymous_user", name)
                    .putString("anonymous_password_" + name, UUID.randomUUID().toString().replace("-", "")).commit();
        }
        return name;
    }

    /** The password of an anonymous user name: the random one kept with the name, else the one derived from the name. */
    public static String getAnonymousPassword(String user) {
        if (user == null) return null;
        SharedPreferences p = prefs();
        String stored = p == null ? null : p.getString("anonymous_password_" + user, null);
        // With no stored password (no context, or a name not made on this device) the password is
        // derived instead: the hex of the hash of "anonymous"+user, followed by the hex of user's
        // hash, each part up to 8 digits. The same name therefore always gives the same derived
        // password.
        return stored != null ? stored : Integer.toHexString(("anonymous" + user).hashCode()) + Integer.toHexString(user.hashCode());
    }

    public static void setUsername(String name) { userName = name; }

    public static String getUserName() { return userName; }

    public static void setPassword(String pass) { password = pass; }

    public static void setCredentialType(String type) { credentialType = type; }

    public static String getCredentialType() { return credentialType; }

    public static void setDeviceId(String id, boolean persist) {
        // The id is stored only when persist is true and a context is set. It is not kept in any
        // field.
        if (persist && prefs() != null) prefs().edit().putString("device_id", id).commit();
    }

    public static void setDatacenter(String name) { datacenter = name; }

    public static String getDatacenter() { return datacenter; }

    /**
     * The client id is the app's package name, or null before open.
     */
    public static String getClientId() { return context == null ? null : context.getPackageName(); }

    /** The account's credential, "type:user". */
    public static String getFederationId() {
        // Null if either part is unset. For example, type "t" and user "u" give "t:u".
        return (credentialType == null || userName == null) ? null : credentialType + ":" + userName;
    }

    /**
     * The base URL that send puts in front of every path not starting with "http".
     */
    public static String getPandoraUrl() { return FEDERATION_URL; }

    /** The game's system id, "product:ggi:version:platform:shop", from the app properties (the tracker's client id). */
    public static String getSystemId() {
        // Plain string concatenation, so any part that is null appears as the text "null".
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
        // Clears the session flags and the token, so later requests are sent with no Authorization
        // header. Credentials, queued requests and queued replies are kept.
        initialized = false;
        loggedIn = false;
        accessToken = null;
    }

    /**
     * Asks Eve for the version status of this build (its reply comes as EVE_UPDATE), then signs the stored
     * credential in (the reply comes as FEDERATION_INIT, with the session's access token).
     */
    public static void initialize() {
        // Queued first, so the version check always goes out before the sign-in. The URL is a
        // whole one, so send leaves it as it is.
        send(RequestTypes.EVE_UPDATE, null, GET, EVE_URL, null, null);
        // form leaves out any credential field that is null, so an unset password is simply not
        // sent.
        send(RequestTypes.FEDERATION_INIT, null, POST, "janus/authorize", form(new String[] { "type", credentialType, "user", userName, "password", password }), new Answer() {
            void on(HttpResponse r) {
                // Only a 200 changes the session. Any other status leaves the flags and the token
                // as they were, but the reply is still queued.
                if (r.statusCode == 200) {
                    initialized = true;
                    loggedIn = true;
                    try {
                        // A body that is not JSON leaves the token as it was. A JSON body without
                        // access_token sets it to the empty string, which is optString's default.
                        accessToken = new JSONObject(r.getBody()).optString("access_token");
                    } catch (JSONException e) {
                    }
                    // Set on a successful sign-in and cleared only by stopKairos.
                    kairosRunning = true;
                }
                // Queued after the flags are set, so the listener sees the session already signed
                // in when this reply reaches it.
                handleResponse(r);
            }
        });
    }

    public static void stopKairos() { kairosRunning = false; }

    /** Drops the request with the tag if it is not sent yet, and its queued reply. */
    public static void cancelRequest(String tag) {
        // Only requests that sendNext has not taken yet are in outbox, so a request already in
        // flight still completes and its reply is queued afterwards.
        synchronized (outbox) {
            // Walks backwards so that removing an element does not skip the one after it. Index 1
            // of a request array holds its tag.
            for (int i = outbox.size() - 1; i >= 0; i--) {
                if (tag != null && tag.equals(((Object[]) outbox.elementAt(i))[1])) outbox.removeElementAt(i);
            }
        }
        // A null tag matches nothing, so cancelRequest(null) removes no request and no reply.
        for (int i = replies.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(replies.elementAt(i).tag)) replies.removeElementAt(i);
        }
    }

    // ----- transport -----

    private static final String FEDERATION_URL = "http://pandora.federation.example:20001/";
    private static final String EVE_URL = "http://eve.server.example:20001/";
    /**
     * The method code is stored at index 2 of the request and passed unchanged to http.request.
     */
    private static final int GET = 0, POST = 1, DELETE = 2;

    /** What is done with a request's reply; by default it is queued for update(). */
    private abstract static class Answer {
        /** The body of a binary reply (an asset). */
        byte[] bytes;

        /**
         * Called from onClosed in place of queueing. For binary replies, bytes is filled just
         * before this call.
         */
        abstract void on(HttpResponse reply);
    }

    /** Requests wait here and go out one at a time, in the order they were made. */
    private static final Vector<Object[]> outbox = new Vector<Object[]>();
    /**
     * True from the moment send starts a chain until sendNext finds outbox empty. Both checks run
     * under the outbox lock, so only one chain runs at a time.
     */
    private static boolean sending = false;

    /** Form parameters from name/value pairs; pairs with a null value are left out. */
    private static String form(String[] pairs) {
        StringBuffer sb = new StringBuffer();
        try {
            // Reads name/value pairs, and a trailing name with no value is ignored. For example,
            // {"a","1","b",null,"c","x y"} gives "a=1&c=x+y".
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] == null) continue;
                if (sb.length() > 0) sb.append('&');
                // Only the values are URL-encoded as UTF-8; names are appended as they are.
                sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
        }
        return sb.toString();
    }

    /**
     * Sends a request (path: a federation path or a whole URL) over HTTP with the session's access token; its
     * reply, an HttpResponse of the request type and tag, goes to answer, or to update() when answer is null.
     */
    private static void send(int type, String tag, int method, String path, String query, Answer answer) {
        synchronized (outbox) {
            // Request layout: 0 type, 1 tag, 2 method, 3 full URL, 4 query, 5 answer. sendNext and
            // cancelRequest read these indexes. A path such as "osiris/me" is prefixed with
            // FEDERATION_URL, while one starting with "http" is kept as it is.
            outbox.addElement(new Object[] { Integer.valueOf(type), tag, Integer.valueOf(method),
                    path == null || path.startsWith("http") ? path : FEDERATION_URL + path, query, answer });
            // A chain is already running and will reach this request, so only the caller that sets
            // sending starts sendNext.
            if (sending) return;
            sending = true;
        }
        // Called outside the lock, so setting up the connection does not hold outbox.
        sendNext();
    }

    private static void sendNext() {
        final Object[] request;
        synchronized (outbox) {
            if (outbox.isEmpty()) {
                // Clearing sending under the same lock as the empty check means a send arriving
                // just after this point starts a new chain instead of being left waiting.
                sending = false;
                return;
            }
            // Takes the oldest request, so requests are sent in the order they were queued.
            request = outbox.remove(0);
        }
        final HttpConnection http = new HttpConnection();
        final String url = (String) request[3];
        final int type = ((Integer) request[0]).intValue();
        // Only asset downloads are read as bytes (fileBytes), which getAsset's answer then writes
        // to a file.
        http.binaryMode = type == RequestTypes.REQUEST_ASSET;
        // The token is read when the request is sent, not when it is queued, so requests queued
        // before sign-in but sent after it carry the token.
        if (accessToken != null) http.addHeader("Authorization", "Bearer " + accessToken);
        http.listener = new ConnectionListener() {
            // Left empty: the reply is built in onClosed from the connection's fields instead.
            public void onResponse(int statusCode, String statusMsg, String body, String errorBody) {
            }

            /** Called once the request has ended, answered or not. */
            public void onClosed() {
                int code = http.responseCode;
                // From status 400 up the error body is used. Status 0 means no answer came, and
                // only then is the last exception attached.
                HttpResponse r = new HttpResponse(type, code >= 400 ? http.errorBody : http.responseBody, null, (String) request[1], code,
                        http.responseMessage, code == 0 ? http.lastException : null, url);
                Answer answer = (Answer) request[5];
                if (answer == null) {
                    handleResponse(r);
                } else {
                    // Set before on() runs, so getAsset's answer can write the downloaded bytes.
                    answer.bytes = http.fileBytes;
                    answer.on(r);
                }
                // The next request starts only after this reply has been queued or answered, so
                // replies come in request order.
                sendNext();
            }
        };
        http.request(url, (String) request[4], ((Integer) request[2]).intValue());
    }

    // ----- replies -----

    /** Queues a reply for the next update(). */
    public static void handleResponse(HttpResponse response) {
        // Only appends. Nothing is delivered until the game thread calls update().
        replies.addElement(response);
    }

    /** The tag of the request being answered. */
    static String currentTag() { return currentTag; }

    /** Hands every queued reply to the listener, on the caller's (game) thread. */
    public static void update() {
        // Checks for emptiness on every pass, so replies queued while the listener runs are
        // delivered in the same call.
        while (!replies.isEmpty()) {
            HttpResponse r = replies.remove(0);
            currentTag = r.tag;
            // With no listener set, replies are removed and dropped.
            if (listener != null) listener.onResult(r);
        }
        // Cleared afterwards so that currentTag() is null outside delivery.
        currentTag = null;
    }

    /** Replies that a waiting thread polls for are stored a little later, from the client's own thread. */
    private static void later(final Runnable task) {
        // Each task gets a new thread of its own, and the caller returns at once.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // An interrupt only cuts the 150 ms pause short; the task still runs.
                    Thread.sleep(150L);
                } catch (InterruptedException e) {
                }
                task.run();
            }
        }, "RmsStore").start();
    }

    // ----- requests -----

    public static String buildAddress(String credential, String discriminator) {
        // For example, "c" and "d" give "c/d"; with a null discriminator the credential is
        // returned alone.
        return discriminator == null ? credential : credential + "/" + discriminator;
    }

    /** The message filter: a JSON object of the target and the name/value pairs in params. */
    public static String buildMessageFilter(String target, String friend, String a, String b, String c, String d, String e, String[] params) {
        JSONObject o = new JSONObject();
        try {
            o.put("target", target);
            if (friend != null) o.put("friend", friend);
            // Reads params as name/value pairs. A null name is skipped, and a trailing name with
            // no value is ignored. For example, target "t" with {"k","v"} gives
            // {"target":"t","k":"v"}.
            for (int i = 0; params != null && i + 1 < params.length; i += 2) {
                if (params[i] != null) o.put(params[i], params[i + 1]);
            }
        } catch (JSONException ex) {
        }
        return o.toString();
    }

    public static void requestMessages(String folder, String owner, String address, String data, String count, String extra, boolean reply, String tag) {
        // The tag travels in the request array and comes back on the reply. That is how the
        // listener tells apart replies of the same type, such as the several MESSAGES requests
        // here.
        send(RequestTypes.MESSAGES, tag, GET, "hermes/inbox", form(new String[] { "folder", folder, "count", count }), null);
    }

    public static void deleteMessage(String messageId, String tag) {
        // The same path and reply type as requestMessages, but with DELETE, so only the tag tells
        // the two replies apart.
        send(RequestTypes.MESSAGES, tag, DELETE, "hermes/inbox", form(new String[] { "id", messageId }), null);
    }

    public static void requestSessions(String discriminator, String size, String a, String b, String c, String d, String tag) {
        send(RequestTypes.SESSION_LIST, tag, GET, "hermes/sessions", form(new String[] { "scope", discriminator, "size", size }), null);
    }

    public static void requestUserInfo(String lookupKey) {
        // Sent with a null tag, so the reply can be recognised only by its USER_INFO type.
        send(RequestTypes.USER_INFO, null, GET, "osiris/me", form(new String[] { "lookup", lookupKey }), null);
    }

    public static void requestStatus(String action, String tag) {
        send(RequestTypes.STATUS, tag, GET, "osiris/me", form(new String[] { "action", action }), null);
    }

    public static void requestProfile(String scope, String name) {
        send(RequestTypes.PROFILE, null, GET, "osiris/friends", form(new String[] { "scope", scope, "name", name }), null);
    }

    public static void deleteFriend(String credential, String tag) {
        // Its reply has the PROFILE type, like requestProfile's, so the tag tells them apart.
        send(RequestTypes.PROFILE, tag, DELETE, "osiris/friends", form(new String[] { "credential", credential }), null);
    }

    public static void linkCredentials(String credential, String name, String secret) {
        send(RequestTypes.LINK_CREDENTIALS, null, POST, "janus/link", form(new String[] { "credential", credential, "name", name, "secret", secret }), null);
    }

    public static void unlinkCredentials(String credential) {
        send(RequestTypes.UNLINK_CREDENTIALS, null, POST, "janus/unlink", form(new String[] { "credential", credential }), null);
    }

    public static void sendMessage(String recipient, String sender, String body, String a, String b, String c, String tag) {
        send(RequestTypes.MESSAGES, tag, POST, "hermes/send", form(new String[] { "to", recipient, "body", body }), null);
    }

    /** An inbox message: its type is the body's messageType. */
    public static void sendInboxMessage(String recipient, String bodyJson, String tag) {
        String message = bodyJson;
        try {
            JSONObject body = new JSONObject(bodyJson);
            // Wraps the parsed body as {"type": messageType, "body": body}. For example,
            // {"messageType":"g"} becomes {"type":"g","body":{"messageType":"g"}}. A body without
            // messageType gets type "", and input that is not JSON is sent unchanged.
            message = new JSONObject().put("type", body.optString("messageType")).put("body", body).toString();
        } catch (JSONException e) {
        }
        send(RequestTypes.MESSAGES, tag, POST, "hermes/send", form(new String[] { "to", recipient, "body", message }), null);
    }

    /** A templated message to a leaderboard (to = the board) carries the score in its salutation field. */
    public static void sendTemplatedMessage(String to, String from, String addressee, String salutation, String message, String conditions, String a, String b, String c, String[] tags, String tag) {
        // The board name is taken from to, and the score from salutation.
        send(RequestTypes.TEMPLATED_MESSAGE, tag, POST, "olympus/score", form(new String[] { "board", to, "score", salutation }), null);
    }

    public static void sendDeviceInfo(String locale, String carrier, String country, String device, String model, String screen, String os, String tag) {
        send(RequestTypes.DEVICE_INFO, tag, POST, "janus/device", form(new String[] { "locale", locale, "carrier", carrier, "country", country,
                "device", device, "model", model, "screen", screen, "os", os }), null);
    }

    public static void unregister(String tag) {
        // A null query means no form data goes with the DELETE.
        send(RequestTypes.UNREGISTER, tag, DELETE, "hermes/endpoint", null, null);
    }

    public static void sendData(String credential, String messageId, String recipient, String description, String tag) {
        send(RequestTypes.SEND_DATA, tag, POST, "hermes/send", form(new String[] { "to", recipient, "body", description }), null);
    }

    /** A connection request (friend import) to each recipient of the JSON list. */
    public static void sendToRecipients(String recipients, String address, String extra, String tag) {
        send(RequestTypes.MESSAGES, tag, POST, "osiris/connect", form(new String[] { "recipients", recipients }), null);
    }

    public static void requestValue(String key, String tag) {
        send(RequestTypes.GET_VALUE, tag, GET, "seshat/value", form(new String[] { "key", key }), null);
    }

    public static void setFlag(boolean on, String tag) {
        // String.valueOf gives "true" or "false".
        send(RequestTypes.FLAG, tag, POST, "seshat/flag", form(new String[] { "on", String.valueOf(on) }), null);
    }

    public static void sendBroadcast(String board, String a, String limit, String b, String c, boolean friends, String tag) {
        send(RequestTypes.BROADCAST, tag, GET, "olympus/leaderboard", form(new String[] { "board", board, "limit", limit }), null);
    }

    public static void sendUserData(String board, String a, String name, boolean friends, String b, String order, String tag) {
        // The same path as sendBroadcast, but a different reply type, USER_DATA.
        send(RequestTypes.USER_DATA, tag, GET, "olympus/leaderboard", form(new String[] { "board", board, "order", order }), null);
    }

    public static void registerEndpoint(String key, String endpoint, String tag) {
        send(RequestTypes.REGISTER_ENDPOINT, tag, POST, "hermes/endpoint", form(new String[] { "key", key, "endpoint", endpoint }), null);
    }

    public static void requestAccessToken(String scope, String credential, String secret, String tag) {
        send(RequestTypes.ACCESS_TOKEN, tag, POST, "janus/token", form(new String[] { "scope", scope, "credential", credential, "secret", secret }), null);
    }

    public static void sendKeyValue(String value, String key, String tag) {
        send(RequestTypes.KEY_VALUE, tag, POST, "seshat/value", form(new String[] { "key", key, "value", value }), null);
    }

    public static void postList(String key, String value, String tag) {
        send(RequestTypes.LIST_UPDATE, tag, POST, "seshat/value", form(new String[] { "key", key, "value", value }), null);
    }

    /** The data-centre list of the country, handed to handler (a DataCenterListHandler) from the client's thread. */
    public static void request(final String service, String country, final ResponseCallback handler) {
        // The service is both the tag and the first part of the path; for example, service "s"
        // requests "s/datacenters".
        send(RequestTypes.DATACENTERS, service, GET, service + "/datacenters", form(new String[] { "country", country }), new Answer() {
            void on(HttpResponse r) {
                // Called directly on the reply thread, without the delay and without passing
                // through replies or update().
                handler.onResult(r);
            }
        });
    }

    // ----- standard profile storage (answers ProfileManager.waitForResult) -----

    private static Answer profileReply(final int op) {
        // Each reply goes to ProfileManager.storeResult together with its operation code, via
        // later(), so it arrives about 150 ms afterwards on a new thread.
        return new Answer() {
            void on(final HttpResponse r) {
                later(new Runnable() {
                    public void run() {
                        ProfileManager.storeResult(op, r.getBody(), r.tag, r.statusCode, r.exception);
                    }
                });
            }
        };
    }

    public static void requestGet(String key, String field, String meta, String tag) {
        // Remembered so that requestDelete deletes the same key.
        profileKey = key;
        send(RequestTypes.REQUEST_GET, tag, GET, "seshat/value", form(new String[] { "key", key, "field", field }), profileReply(RequestTypes.REQUEST_GET));
    }

    /** mode "set" replaces (the field of) the value, "merge" adds the given fields to it. */
    public static void requestSet(String key, String field, String value, String meta, String mode, String tag) {
        profileKey = key;
        send(RequestTypes.REQUEST_SET, tag, POST, "seshat/value", form(new String[] { "key", key, "field", field, "value", value, "mode", mode }),
                profileReply(RequestTypes.REQUEST_SET));
    }

    public static void requestDelete(String tag) {
        // Uses the remembered profileKey, not an argument.
        send(RequestTypes.REQUEST_DELETE, tag, DELETE, "seshat/value", form(new String[] { "key", profileKey }), profileReply(RequestTypes.REQUEST_DELETE));
    }

    // ----- assets (answers PopUpsServer.waitForCallback) -----

    public static void getAssetEtag(String assetId, String tag) {
        send(RequestTypes.REQUEST_ASSET_ETAG, tag, GET, "iris/etag", form(new String[] { "id", assetId }), new Answer() {
            void on(final HttpResponse r) {
                later(new Runnable() {
                    public void run() {
                        // A reply with any status other than 200 is passed on with an empty body.
                        PopUps.onAssetResult(RequestTypes.REQUEST_ASSET_ETAG, r.statusCode == 200 ? r.getBody() : "", r.tag, r.statusCode, null, r.exception);
                    }
                });
            }
        });
    }

    /** Downloads the asset into the file at path. */
    public static void getAsset(String assetId, final String path, String tag) {
        send(RequestTypes.REQUEST_ASSET, tag, GET, "iris/asset", form(new String[] { "id", assetId }), new Answer() {
            void on(final HttpResponse r) {
                Exception error = r.exception;
                // Only a 200 writes the file. Otherwise nothing is written and the error is the
                // transport's exception, which is null when a status came back.
                if (r.statusCode == 200) {
                    try {
                        // Creates missing parent directories. A path with no parent gives null
                        // here; the resulting exception is caught and reported as the failure.
                        new java.io.File(path).getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(path);
                        out.write(bytes);
                        out.close();
                    } catch (Exception e) {
                        error = e;
                    }
                }
                final Exception failure = error;
                later(new Runnable() {
                    public void run() {
                        // The body is always empty; the result is carried by the status and the
                        // failure.
                        PopUps.onAssetResult(RequestTypes.REQUEST_ASSET, "", r.tag, r.statusCode, null, failure);
                    }
                });
            }
        });
    }

    // ----- room connections -----

    public static int getState(int connection) {
        Integer s = states.get(connection);
        // An unknown connection gives ERROR; a known one is unboxed.
        return s == null ? RequestTypes.ERROR : s;
    }

    public static Object[] getSlots(int connection) { return slots.get(connection); }

    /**
     * Removes only the slots; the connection's state stays in states.
     */
    public static void releaseConnection(int connection) { slots.remove(connection); }

    public static void notifyState(int connection, int state) { states.put(connection, state); }

    /** Sends a command of the room the channel is in to the room's command URL; its answer goes to callback. */
    public static void sendRequest(ShopItem channel, String command, final ResponseCallback callback) {
        // The command is also the tag. The channel's command URL is kept as it is when it starts
        // with "http", and otherwise is prefixed like any other path.
        send(RequestTypes.ROOM, command, POST, channel.cmdUrl, form(new String[] { "command", command }), new Answer() {
            void on(HttpResponse r) {
                callback.onResult(r);
            }
        });
    }

    public static void restoreSession(ShopItem channel, String currency, ResponseCallback listener) {
        // Only stores the values on the channel; nothing is sent.
        channel.currency = currency;
        channel.listener = listener;
    }
}

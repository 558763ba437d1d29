// Stand-in for the Facebook Android SDK (GraphRequest): answers "/me" and "/<id>/friends" from the local player's data
// (example.servers.Players); pictures are placeholder URLs on graph.facebook.example (served by example.servers.Hosts).
package com.facebook;

import android.os.Bundle;

import example.servers.Players;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers only "/me" and paths ending "/friends" from fixed local data; any other path gets a null
 * JSON answer, where the SDK would query the Graph API.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;
    private GraphJSONObjectCallback meCallback;

    /**
     * The HTTP method is ignored here; the SDK sends the request with it.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest(token, "/me", null, HttpMethod.GET, null);
        request.meCallback = callback;
        return request;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    static String pictureUrl(String id, int width, int height) {
        return "http://graph.facebook.example/" + id + "/picture?width=" + width + "&height=" + height;
    }

    private static JSONObject user(String[] p, boolean picture) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", p[0]);
        o.put("name", p[1]);
        o.put("first_name", p[2]);
        o.put("middle_name", "");
        o.put("last_name", p[3]);
        o.put("installed", true);
        o.put("locale", "en_US");
        if (picture) o.put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl(p[0], 100, 100))));
        return o;
    }

    /** Answers at once, on the caller's thread. Without a valid token the answer is null. */
    public void executeAsync() {
        JSONObject answer = null;
        try {
            if (token != null && token == AccessToken.getCurrentAccessToken()) {
                if (graphPath.equals("/me")) {
                    answer = user(Players.LOCAL, false);
                } else if (graphPath.endsWith("/friends")) {
                    JSONArray data = new JSONArray();
                    int limit = Players.FRIENDS.length;
                    // Only the limit parameter is read; others, such as fields, change nothing
                    // here.
                    if (parameters != null && parameters.getString("limit") != null) limit = Math.min(limit, Integer.parseInt(parameters.getString("limit")));
                    for (int i = 0; i < limit; i++) data.put(user(Players.FRIENDS[i], true));
                    answer = new JSONObject().put("data", data);
                }
            }
        } catch (JSONException e) {
            answer = null;
        }
        GraphResponse response = new GraphResponse(answer);
        if (meCallback != null) meCallback.onCompleted(answer, response);
        if (callback != null) callback.onCompleted(response);
    }
}

// Stand-in for the game's federation servers, answering the federation client (gllib.stream.RmsStore,
// gllib.save.SaveGameManager) over HTTP (through Hosts, host pandora.federation.example) by path: authorization,
// accounts and credentials (/janus), friends and profiles (/osiris), key/value storage (/seshat), messages and the
// inbox (/hermes), leaderboards (/olympus), the data-centre list (/dcm), pop-up assets (/iris) and cloud saves
// (/glcloud). Requests are signed in by the token that /janus/authorize gave ("Authorization: Bearer <token>"); each
// answer is computed from what the requests sent, kept in memory.
// The friends of every account are the stand-in's own players (Players.FRIENDS); a friend answers a gift with a gift
// of its own (signed with its name). A public-profile request (GET /osiris/friends naming credentials) answers each
// named player's levels. A value of another account ("owner|key", as a visit reads a friend's city) is the one that
// account stored: a friend who never stored a city has none (404).
// Setting "servers.janus.banned" = "true": authorization answers 403 (the account's permission removed).
package example.servers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class FederationServer {
    private static final HashMap<String, String> owners = new HashMap<String, String>();      // credential -> account
    private static final HashMap<String, ArrayList<String>> credentials = new HashMap<String, ArrayList<String>>();
    private static final HashMap<String, HashMap<String, String>> values = new HashMap<String, HashMap<String, String>>();
    private static final HashMap<String, ArrayList<JSONObject>> inboxes = new HashMap<String, ArrayList<JSONObject>>();
    private static final HashMap<String, Long> scores = new HashMap<String, Long>();
    private static final HashMap<String, LinkedHashMap<String, byte[]>> cloud = new HashMap<String, LinkedHashMap<String, byte[]>>();
    private static final HashMap<String, Long> cloudTimes = new HashMap<String, Long>();
    private static final HashMap<String, ArrayList<String>> friendSets = new HashMap<String, ArrayList<String>>();
    private static final HashMap<String, String> sessions = new HashMap<String, String>();     // token -> credential
    private static final HashMap<String, JSONObject> devices = new HashMap<String, JSONObject>();
    private static final HashMap<String, String> endpoints = new HashMap<String, String>();
    private static int nextMessage = 1;
    private static int nextToken = 1;

    private FederationServer() {
    }

    /** Answers a request by its method and path; all but authorization, data centres and assets need a token. */
    static Hosts.Reply answer(Hosts.Request r) {
        Map<String, String> p = r.params;
        String call = r.method + " " + r.path;
        if (call.equals("POST /janus/authorize")) return authorize(p.get("type"), p.get("user"), p.get("password"));
        if (call.equals("GET /dcm/datacenters")) return datacenters(p.get("country"));
        if (call.equals("GET /iris/etag")) return assetEtag(p.get("id"));
        if (call.equals("GET /iris/asset")) return asset(p.get("id"));
        String me;
        synchronized (FederationServer.class) {
            me = sessions.get(r.token);
        }
        if (me == null) return new Hosts.Reply(401, "{\"error\":\"not signed in\"}");
        if (call.equals("GET /osiris/me")) return me(p.containsKey("lookup") && !"me".equals(p.get("lookup")) ? p.get("lookup") : me);
        if (call.equals("GET /osiris/friends")) return p.containsKey("name") && !"me".equals(p.get("name")) ? publicProfiles(p.get("name")) : friends(me);
        if (call.equals("DELETE /osiris/friends")) return unfriend(me, p.get("credential"));
        if (call.equals("POST /osiris/connect")) return connect(me, p.get("recipients"));
        if (call.equals("POST /janus/link")) return link(me, p.get("credential"));
        if (call.equals("POST /janus/unlink")) return unlink(me, p.get("credential"));
        if (call.equals("POST /janus/device")) return device(me, p);
        if (call.equals("GET /seshat/value")) return getValue(me, p.get("key"), p.get("field"));
        if (call.equals("POST /seshat/value")) return putValue(me, p.get("key"), p.get("field"), p.get("value"), p.get("mode"));
        if (call.equals("DELETE /seshat/value")) return deleteValue(me, p.get("key"));
        if (call.equals("GET /hermes/inbox")) return inbox(me);
        if (call.equals("DELETE /hermes/inbox")) return deleteMessage(me, p.get("id"));
        if (call.equals("POST /hermes/send")) return send(me, p.get("to"), p.get("body"));
        if (call.equals("POST /hermes/endpoint")) return endpoint(me, p.get("endpoint"));
        if (call.equals("POST /olympus/score")) return postScore(me, p.get("score"));
        if (call.equals("GET /olympus/leaderboard")) return leaderboard(me, p.get("limit"));
        if (call.equals("GET /glcloud/saves")) return cloudSaves(me);
        if (call.equals("GET /glcloud/save")) return cloudGet(me, p.get("name"));
        if (call.equals("POST /glcloud/save")) return cloudPut(me, p.get("name"), p.get("data"));
        return new Hosts.Reply(404, "{\"error\":\"no such service\"}");
    }

    private static Hosts.Reply ok(Object body) {
        return new Hosts.Reply(200, body == null ? "{}" : body.toString());
    }

    private static String account(String credential) {
        String a = owners.get(credential);
        if (a == null) {
            a = credential;
            owners.put(credential, a);
            ArrayList<String> list = new ArrayList<String>();
            list.add(credential);
            credentials.put(a, list);
        }
        return a;
    }

    private static String friendCredential(String[] f) {
        return "facebook:" + f[0];
    }

    /** Janus: signs the credential in, creating its account on first use. */
    private static synchronized Hosts.Reply authorize(String type, String user, String password) {
        if (user == null || user.length() == 0 || password == null) return new Hosts.Reply(401, "{\"error\":\"no credentials\"}");
        if (Boolean.getBoolean("servers.janus.banned")) return new Hosts.Reply(403, "{\"error\":\"banned\"}");
        String a = account(type + ":" + user);
        String token = "tok-" + (nextToken++) + "-" + Integer.toHexString(a.hashCode());
        sessions.put(token, type + ":" + user);
        return ok("{\"account\":" + JSONObject.quote(a) + ",\"access_token\":" + JSONObject.quote(token) + "}");
    }

    /** The display name of an account: the linked player's name if any. */
    private static String name(String account) {
        String name = "Player";
        for (String c : credentials.get(account)) if (player(c) != null) name = player(c)[1];
        return name;
    }

    /** Janus/Osiris: the account, its credentials and its display name. */
    private static synchronized Hosts.Reply me(String credential) {
        JSONObject o = new JSONObject();
        try {
            String a = account(credential);
            o.put("account", a);
            o.put("name", name(a));
            o.put("credentials", new JSONArray(credentials.get(a)));
        } catch (JSONException e) {
        }
        return ok(o);
    }

    private static synchronized Hosts.Reply link(String credential, String other) {
        if (other == null || other.indexOf(':') <= 0) return new Hosts.Reply(400, "{\"error\":\"not a credential\"}");
        String a = account(credential);
        String owner = owners.get(other);
        if (owner != null && !owner.equals(a)) return new Hosts.Reply(409, "{\"error\":\"credential already linked\",\"account\":" + JSONObject.quote(owner) + "}");
        owners.put(other, a);
        if (!credentials.get(a).contains(other)) credentials.get(a).add(other);
        return ok(null);
    }

    private static synchronized Hosts.Reply unlink(String credential, String other) {
        String a = account(credential);
        if (!credentials.get(a).remove(other)) return new Hosts.Reply(404, "{}");
        owners.remove(other);
        return ok(null);
    }

    /** The account's friend connections: at first the stand-in's own players. */
    private static ArrayList<String> friendSet(String credential) {
        String a = account(credential);
        ArrayList<String> set = friendSets.get(a);
        if (set == null) {
            set = new ArrayList<String>();
            for (String[] f : Players.FRIENDS) set.add(friendCredential(f));
            friendSets.put(a, set);
        }
        return set;
    }

    private static String[] player(String credential) {
        return credential.startsWith("facebook:") ? Players.find(credential.substring(9)) : null;
    }

    /** Osiris: the friends of an account, with their public profile fields. */
    private static synchronized Hosts.Reply friends(String credential) {
        JSONArray list = new JSONArray();
        try {
            for (String c : friendSet(credential)) {
                String[] f = player(c);
                JSONObject o = new JSONObject();
                o.put("credential", c);
                o.put("name", f != null ? f[1] : c);
                o.put("credentials", new JSONArray().put(c));
                o.put("_player_level", f != null ? Integer.parseInt(f[4]) : 1);
                o.put("_social_level", 1);
                list.put(o);
            }
        } catch (JSONException e) {
        }
        return ok(list);
    }

    /**
     * Osiris: the public profile fields of each credential of the comma-separated list, whatever the friend
     * connections: the levels that player's own game stored in his standard profile ("me"), else the stand-in's data.
     */
    private static synchronized Hosts.Reply publicProfiles(String names) {
        JSONArray list = new JSONArray();
        try {
            for (String c : String.valueOf(names).split(",")) {
                HashMap<String, String> v = values.get(owners.get(c));
                JSONObject stored = new JSONObject(v == null || v.get("me") == null ? "{}" : v.get("me"));
                String[] f = player(c);
                int level;
                if (stored.has("_player_level")) level = stored.optInt("_player_level");
                else if (f != null && f.length > 4) level = Integer.parseInt(f[4]);
                else continue;
                JSONObject o = new JSONObject();
                o.put("credential", c);
                o.put("_player_level", level);
                o.put("_social_level", stored.optInt("_social_level", 1));
                list.put(o);
            }
        } catch (JSONException e) {
        }
        return ok(list);
    }

    /** Osiris: ends a friend connection. */
    private static synchronized Hosts.Reply unfriend(String credential, String friend) {
        return friendSet(credential).remove(friend) ? ok(null) : new Hosts.Reply(404, "{\"error\":\"not a friend\"}");
    }

    /** Osiris: asks each credential of the JSON list for a friend connection; the stand-in's players accept at once. */
    private static synchronized Hosts.Reply connect(String credential, String recipients) {
        JSONArray others;
        try {
            others = new JSONArray(recipients);
        } catch (JSONException e) {
            return new Hosts.Reply(400, "{\"error\":\"not a list\"}");
        }
        ArrayList<String> set = friendSet(credential);
        for (int i = 0; i < others.length(); i++) {
            String c = others.optString(i);
            if (c.length() > 0 && !set.contains(c) && !c.equals(credential)) set.add(c);
        }
        return ok(null);
    }

    /** Janus: the device the account plays on (its locale, country, model ...). */
    private static synchronized Hosts.Reply device(String credential, Map<String, String> info) {
        devices.put(account(credential), new JSONObject(info));
        return ok(null);
    }

    /** Hermes: the device endpoint that the account's push notifications go to. */
    private static synchronized Hosts.Reply endpoint(String credential, String endpoint) {
        if (endpoint == null || endpoint.length() == 0) return new Hosts.Reply(400, "{\"error\":\"no endpoint\"}");
        endpoints.put(account(credential), endpoint);
        return ok(null);
    }

    public static Hosts.Reply getValue(String credential, String key) {
        return getValue(credential, key, null);
    }

    /** Seshat: a value of the account, or one field of it; "owner|key" reads the value another account stored. */
    private static synchronized Hosts.Reply getValue(String credential, String key, String field) {
        if (key == null) return new Hosts.Reply(400, "{\"error\":\"no key\"}");
        String owner = account(credential);
        int bar = key.indexOf('|');
        if (bar > 0) {
            owner = account(key.substring(0, bar));
            key = key.substring(bar + 1);
        }
        HashMap<String, String> v = values.get(owner);
        String value = v == null ? null : v.get(key);
        if (value == null && key.equals("game_update_messages")) value = "{}";
        if (value == null) return new Hosts.Reply(404, "{\"error\":\"not found\"}");
        if (field == null) return ok(value);
        try {
            return ok(new JSONObject().put(field, new JSONObject(value).opt(field)));
        } catch (JSONException e) {
            return new Hosts.Reply(500, "{\"error\":\"not an object\"}");
        }
    }

    /** Seshat: stores the value, or one field of it (a JSON value); mode "merge" adds the value's fields to the stored ones. */
    private static synchronized Hosts.Reply putValue(String credential, String key, String field, String value, String mode) {
        if (key == null || value == null) return new Hosts.Reply(400, "{\"error\":\"no key or value\"}");
        String a = account(credential);
        if (!values.containsKey(a)) values.put(a, new HashMap<String, String>());
        String old = values.get(a).get(key);
        try {
            if (field != null || "merge".equals(mode)) {
                JSONObject o = old == null ? new JSONObject() : new JSONObject(old);
                if (field != null) o.put(field, new JSONTokener(value).nextValue());
                else {
                    JSONObject v = new JSONObject(value);
                    for (Iterator<String> i = v.keys(); i.hasNext(); ) {
                        String k = i.next();
                        o.put(k, v.get(k));
                    }
                }
                value = o.toString();
            }
        } catch (JSONException e) {
            return new Hosts.Reply(400, "{\"error\":\"not an object\"}");
        }
        values.get(a).put(key, value);
        return ok(null);
    }

    private static synchronized Hosts.Reply deleteValue(String credential, String key) {
        HashMap<String, String> v = values.get(account(credential));
        return v != null && v.remove(key) != null ? ok(null) : new Hosts.Reply(404, "{\"error\":\"not found\"}");
    }

    private static boolean isGift(JSONObject m) {
        JSONObject body = m.optJSONObject("body");
        return "gift".equals(m.optString("type")) || (body != null && "gift".equals(body.optString("messageType")));
    }

    /** The ad network's server: a rewarded video the player watched adds its gems to his standard profile ("me"). */
    public static synchronized void payAdReward(String credential, int gems) {
        String a = account(credential);
        if (!values.containsKey(a)) values.put(a, new HashMap<String, String>());
        try {
            String old = values.get(a).get("me");
            JSONObject profile = new JSONObject(old == null ? "{}" : old);
            JSONObject inventory = profile.optJSONObject("_inventory");
            if (inventory == null) profile.put("_inventory", inventory = new JSONObject());
            inventory.put("ads_Reward_Gem", inventory.optInt("ads_Reward_Gem") + gems);
            values.get(a).put("me", profile.toString());
        } catch (JSONException e) {
        }
    }

    /** Hermes: posts a message to the recipient; a friend answers a gift with the same gift. */
    private static synchronized Hosts.Reply send(String from, String to, String body) {
        try {
            JSONObject m = new JSONObject(body == null || !body.trim().startsWith("{") ? "{}" : body);
            m.put("id", String.valueOf(nextMessage++));
            m.put("from", from);
            m.put("to", to);
            java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            m.put("sentDate", iso.format(new java.util.Date()));
            m.put("to_deliver_on", m.getString("sentDate"));
            if (!inboxes.containsKey(account(to))) inboxes.put(account(to), new ArrayList<JSONObject>());
            inboxes.get(account(to)).add(m);
            for (String[] f : Players.FRIENDS) {
                if (friendCredential(f).equals(to) && isGift(m)) {
                    JSONObject back = new JSONObject(m.toString());
                    back.put("id", String.valueOf(nextMessage++));
                    back.put("from", to);
                    back.put("to", from);
                    if (back.optJSONObject("body") != null && back.getJSONObject("body").has("senderName")) back.getJSONObject("body").put("senderName", f[1]);
                    if (!inboxes.containsKey(account(from))) inboxes.put(account(from), new ArrayList<JSONObject>());
                    inboxes.get(account(from)).add(back);
                }
            }
        } catch (JSONException e) {
            return new Hosts.Reply(400, "{\"error\":\"bad message\"}");
        }
        return ok(null);
    }

    /** The messages waiting for the account; each stays until deleted. */
    public static synchronized Hosts.Reply inbox(String credential) {
        ArrayList<JSONObject> list = inboxes.get(account(credential));
        return ok(new JSONArray(list == null ? new ArrayList<JSONObject>() : list));
    }

    private static synchronized Hosts.Reply deleteMessage(String credential, String id) {
        ArrayList<JSONObject> list = inboxes.get(account(credential));
        if (list != null) for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(id).equals(list.get(i).optString("id"))) {
                list.remove(i);
                return ok(null);
            }
        }
        return new Hosts.Reply(404, "{\"error\":\"no such message\"}");
    }

    /** Olympus: a score entry of the account. */
    private static synchronized Hosts.Reply postScore(String credential, String score) {
        try {
            scores.put(account(credential), Long.parseLong(String.valueOf(score).trim()));
        } catch (NumberFormatException e) {
            return new Hosts.Reply(400, "{\"error\":\"not a score\"}");
        }
        return ok(null);
    }

    /** Olympus: the top entries (the account and its friends, limit of them when above 0) and the account's own entry. */
    private static synchronized Hosts.Reply leaderboard(String credential, String limitText) {
        int limit = 0;
        try {
            limit = Integer.parseInt(String.valueOf(limitText));
        } catch (NumberFormatException e) {
        }
        String me = account(credential);
        ArrayList<Object[]> rows = new ArrayList<Object[]>();
        for (String[] f : Players.FRIENDS) rows.add(new Object[] { friendCredential(f), f[1], Long.parseLong(f[5]), Integer.parseInt(f[4]) });
        rows.add(new Object[] { me, name(me), scores.containsKey(me) ? scores.get(me) : 0L, 1 });
        java.util.Collections.sort(rows, new java.util.Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) { return Long.compare((Long)b[2], (Long)a[2]); }
        });
        JSONObject o = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            for (int i = 0; i < rows.size(); i++) {
                Object[] r = rows.get(i);
                JSONObject e = new JSONObject();
                e.put("rank", i + 1);
                e.put("score", r[2]);
                e.put("playerLevel", r[3]);
                e.put("display_name", r[1]);
                e.put("credential", r[0]);
                if (limit <= 0 || i < limit) data.put(e);
                if (r[0].equals(me)) o.put("my_entry", e);
            }
            o.put("data", data);
        } catch (JSONException e) {
        }
        return ok(o);
    }

    /** The data centres of the country: one, on this machine. */
    private static Hosts.Reply datacenters(String country) {
        return ok("[{\"name\":\"local\",\"status\":\"active\",\"country_code\":" + JSONObject.quote(country == null ? "" : country) + ",\"preferred\":true}]");
    }

    /** GLCloud: the names and times of the account's saves. */
    public static synchronized Map<String, Long> cloudList(String credential) {
        LinkedHashMap<String, Long> list = new LinkedHashMap<String, Long>();
        LinkedHashMap<String, byte[]> saves = cloud.get(account(credential));
        if (saves != null) for (Iterator<String> i = saves.keySet().iterator(); i.hasNext(); ) {
            String n = i.next();
            list.put(n, cloudTimes.get(account(credential) + "/" + n));
        }
        return list;
    }

    private static Hosts.Reply cloudSaves(String credential) {
        return ok(new JSONObject(cloudList(credential)));
    }

    /** GLCloud: a save's bytes, as Base64 text. */
    private static synchronized Hosts.Reply cloudGet(String credential, String name) {
        LinkedHashMap<String, byte[]> saves = cloud.get(account(credential));
        byte[] data = saves == null ? null : saves.get(name);
        return data == null ? new Hosts.Reply(404, "{\"error\":\"no such save\"}") : ok(android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP));
    }

    /** GLCloud: stores a save (its bytes as Base64 text) under the name, at the time it arrives. */
    private static synchronized Hosts.Reply cloudPut(String credential, String name, String data) {
        if (name == null || data == null) return new Hosts.Reply(400, "{\"error\":\"no name or data\"}");
        String a = account(credential);
        if (!cloud.containsKey(a)) cloud.put(a, new LinkedHashMap<String, byte[]>());
        cloud.get(a).put(name, android.util.Base64.decode(data, android.util.Base64.DEFAULT));
        cloudTimes.put(a + "/" + name, System.currentTimeMillis());
        return ok(null);
    }

    /** Iris: a pop-up asset's version tag. */
    private static Hosts.Reply assetEtag(String id) {
        return new Hosts.Reply(200, "etag-" + Integer.toHexString(String.valueOf(id).hashCode()));
    }

    /** Iris: every pop-up asset is the same small page (config.json + index.html, zipped). */
    private static Hosts.Reply asset(String id) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
            zip.putNextEntry(new java.util.zip.ZipEntry("config.json"));
            zip.write("{\"animated\":false}".getBytes("UTF-8"));
            zip.closeEntry();
            zip.putNextEntry(new java.util.zip.ZipEntry("index.html"));
            zip.write(("<html><body><p>Pop-up " + id + "</p><a href=\"exit:\">Close</a></body></html>").getBytes("UTF-8"));
            zip.closeEntry();
            zip.close();
            Hosts.Reply r = new Hosts.Reply(200, "");
            r.bytes = bytes.toByteArray();
            return r;
        } catch (java.io.IOException e) {
            return new Hosts.Reply(500, "{}");
        }
    }
}

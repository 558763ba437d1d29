package com.solsatra.android.GAND.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftDMKP.GameRun;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.screens.Button2;
import com.solsatra.android.GAND.screens.FriendListContainer;
import com.solsatra.android.GAND.screens.FriendMailElement;
import com.solsatra.android.GAND.screens.GiftPopup;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.LeaderboardLayer;
import com.solsatra.android.GAND.screens.OptionsMenu;
import com.solsatra.android.GAND.screens.PauseMenuLayer;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.ScrollPane;
import com.solsatra.android.GAND.screens.TextLabel;
import com.solsatra.android.GAND.screens.TutorialScreen;
import com.solsatra.android.GAND.screens.VisitFriendHudLayer;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.callback.OnlineManager;
import com.solsatra.federation.FederationWorker;
import com.solsatra.federation.UnlinkAnonymousCallback;
import com.solsatra.gllib.profile.ProfileManager;
import com.solsatra.gllib.test.MidletRunner;

import example.servers.FederationServer;
import example.servers.Players;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Job 15 (issue 10), against the sign-in stand-ins (stubs/com/facebook, stubs/example/servers): a new player plays the
 * tutorial chain, whose end turns the online features on, and logs in with Facebook from the options (the federation
 * connects and makes the player's standard profile, the SDK's login screen answers and the game comes back to the
 * front), gets the login reward (and the savegame goes to the cloud), sees his three friends in the friends list, sends
 * one a gift (a second gift the same day is refused), gets the friend's gift back in his inbox and opens it (paid
 * once), cannot visit the friend while he has stored no city, visits the city he then stores and travels home, opens
 * the leaderboard, and logs out.
 */
@RunWith(MidletRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SocialJobTest {
    private static final int REWARD_DIALOG = 21, GAME_MENU = 1, GIFT_SENT = 109, SEND_GIFT = 9, VISIT = 8, HOME = 3,
            MAIL_TAB = 10, FRIENDS_TAB = 12, CLAIM = 5, COLLECT = 8;

    @Test
    public void loginFriendsGiftLeaderboardVisitAndLogout() throws Exception {
        GameRun run = GameRun.inCity();
        run.closeTutorialNotices();
        assertFalse("a new game is offline", DmkOnline.isOnlineEnabled());
        // The end of the tutorial chain turns the online features on (quest 7, operation 58).
        run.playTutorialChain();
        assertTrue(DmkOnline.isOnlineEnabled());
        // The online mode coming on connects the federation (ConnectivityListener); the player logs in at once, without
        // waiting for it to finish.
        login(run);
        assertTrue(DmkOnline.isLoggedIn());
        assertEquals(2, DmkOnline.getConnectionState());
        assertEquals(Players.LOCAL[0], com.solsatra.facebook.FacebookWorker.getUserId());
        run.key(KeyEvent.KEYCODE_BACK);
        backToCity(run);

        // The standard profile was made when the federation connected; the login put the savegame in the cloud.
        assertTrue(ProfileManager.getInstance().ready);
        String account = OnlineManager.federationWorker.getCredentialId();
        assertTrue(run.until(() -> FederationServer.cloudList(account).size() == 1, 60));

        // The friends list (the HUD's friends button, shown by the debug page only: its handler) holds the three
        // stand-in friends, each at the level of his public profile; the list's row shows the first one's.
        assertEquals(3, DmkOnline.getFriendList().size());
        for (Object f : DmkOnline.getFriendList()) {
            assertEquals(Players.find(((Friend) f).getFacebookId())[4], String.valueOf(((Friend) f).level));
        }
        // Loading the list keeps them his friends on the server: his other device (the game shows no other view of the
        // server's list) reads the same three.
        assertEquals(3, new JSONArray(request("osiris/friends", null, deviceToken(Players.LOCAL[0]))).length());
        // A task's notice (DetailScreen) that came meanwhile hides the HUD, whose handler then ignores the press: the
        // player closes it first, and the HUD takes taps half a second after it is shown again.
        backToCity(run);
        run.frames(15);
        QuickHud.getInstance().onCommand(13);
        FriendListContainer friends = FriendListContainer.getInstance();
        assertTrue(run.until(() -> friends.active, 30));
        GUILayer row = rows(friends).getLayer(0);
        Friend first = (Friend) DmkOnline.getFriendList().elementAt(0);
        assertEquals(Players.FRIENDS[0][0], first.getFacebookId());
        assertEquals(Players.FRIENDS[0][4], labelText(row.getLabel(14)));

        // A gift to the first friend: sent to his inbox with its push, and his daily cooldown starts; a second gift today
        // is refused.
        row.onCommand(SEND_GIFT);
        assertTrue(run.until(() -> ScreenManager.getLayer(GIFT_SENT).active, 60));
        assertFalse(first.isCooldownFinished());
        String friendInbox = FederationServer.inbox(first.getCredential()).body;
        assertTrue("the gift and its push reach the friend", friendInbox.contains("\"messageType\":\"gift\"")
                && friendInbox.contains("PN_FRIEND_GIFT_TITLE"));
        run.key(KeyEvent.KEYCODE_BACK);
        run.frames(10);
        row.onCommand(SEND_GIFT);
        assertTrue("the cooldown dialog", run.until(() -> isMessageDialog(ScreenManager.getTopVisibleLayer()), 30));
        run.key(KeyEvent.KEYCODE_BACK);
        run.frames(10);

        // The friend answers with a gift of his own. The inbox refresh (DmkOnline's periodic refresh) brings it; the
        // mail tab lists it; opening it shows the gift, whose collect button pays its reward, and the gift is claimed.
        DmkOnline.refreshInbox();
        assertTrue(run.until(() -> DmkOnline.countGiftMessages() == 1, 30));
        InboxMessage gift = DmkOnline.getGift(0);
        assertEquals(first.getCredential(), gift.getSenderId());
        friends.onCommand(MAIL_TAB);
        run.frames(10);
        int wealth = Inventory.getResourceAmount(1) + Inventory.getResourceAmount(2);
        FriendMailElement.getInstance().onCommand(CLAIM);
        assertTrue(run.until(() -> GiftPopup.getInstance().active, 30));
        // The gift was unclaimed when opened: the popup holds the inbox's refresh for when it is collected.
        assertNotNull(popupCallback());
        run.frames(10);
        GiftPopup.getInstance().onCommand(COLLECT);
        run.frames(10);
        assertFalse(GiftPopup.getInstance().active);
        assertEquals("one magic or gem", wealth + 1, Inventory.getResourceAmount(1) + Inventory.getResourceAmount(2));
        assertTrue(gift.claimed);
        friends.onCommand(FRIENDS_TAB);
        run.frames(10);

        // The first friend never stored a city: a visit gets none (not the player's own), the game says so and the player
        // stays home.
        rows(friends).getLayer(0).onCommand(VISIT);
        assertTrue(run.until(() -> isMessageDialog(ScreenManager.getTopVisibleLayer()), 60));
        assertFalse(TycoonGameState.isVisiting());
        run.key(KeyEvent.KEYCODE_BACK);
        run.frames(10);
        // Once he stored one from his own device, the visit shows it (another city: the game's final city, with a
        // decoration, written by the game's writer while it is not the city played), then the player travels home to
        // his own city, as he left it.
        CityManager home = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        CityManager friendCity = com.solsatra.android.GAND.balance.CityManager.finalCity;
        int homeBuildings = home.countPlaced(), friendBuildings = friendCity.countPlaced();
        assertTrue(home.findBuildingById(1, 0) == null && friendCity.findBuildingById(1, 0) != null);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        friendCity.save(new DataOutputStream(written));
        storeCityAs(first.getFacebookId(), Base64.encodeToString(written.toByteArray(), Base64.DEFAULT));
        rows(friends).getLayer(0).onCommand(VISIT);
        assertTrue(run.until(() -> TycoonGameState.isVisiting() && VisitFriendHudLayer.getInstance().active, 300));
        CityManager shown = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        assertTrue("the friend's city", shown.findBuildingById(1, 0) != null && shown.countPlaced() == friendBuildings);
        assertEquals(Players.FRIENDS[0][4], labelText(VisitFriendHudLayer.getInstance().getLabel(9)));
        run.frames(30);
        VisitFriendHudLayer.getInstance().onCommand(HOME);
        assertTrue(run.until(() -> !TycoonGameState.isVisiting() && QuickHud.getInstance().active, 300));
        backToCity(run);
        CityManager back = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        assertTrue("the player's own city, with the attraction he built", back.findBuildingById(1, 0) == null
                && back.findBuildingById(0, 1) != null && back.countPlaced() == homeBuildings);

        // The leaderboard.
        ScreenManager.getLayer(GAME_MENU).onCommand(12);
        assertTrue(run.until(() -> LeaderboardLayer.getInstance().active, 30));
        run.key(KeyEvent.KEYCODE_BACK);
        assertTrue(run.until(() -> !LeaderboardLayer.getInstance().active, 30));
        backToCity(run);

        // Logout from the options: back to the device's anonymous account, no friends.
        openOptions(run);
        OptionsMenu.getInstance().onCommand(12);
        run.frames(30);
        assertFalse(DmkOnline.isLoggedIn());
        assertEquals(1, DmkOnline.getConnectionState());
        assertEquals(0, DmkOnline.getFriendList().size());
    }

    /**
     * The friend's own device signs in to the federation (stubs/example/servers) with his Facebook credential and stores
     * his city for visits, as the game stores one (SeshatSaveCallback). The game offers no path to another device, so
     * the test does it, with a city the player's game wrote.
     */
    private static void storeCityAs(String facebookId, String city) throws Exception {
        request("seshat/value", "key=playerCurrentCity&value=" + URLEncoder.encode(city, "UTF-8"), deviceToken(facebookId));
    }

    /** The access token of the player's other device. */
    private static String deviceToken(String facebookId) throws Exception {
        return new JSONObject(request("janus/authorize", "type=facebook&user=" + facebookId + "&password=device", null))
                .getString("access_token");
    }

    /** A POST of the form, or a GET without one. */
    private static String request(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://pandora.federation.example:20001/" + path).openConnection();
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static boolean isMessageDialog(GUILayer layer) {
        return layer != null && layer.getClass().getSimpleName().equals("MessageDialog");
    }

    /** The rows of the friends list (its scroll pane's content). */
    private static GUILayer rows(FriendListContainer friends) {
        try {
            java.lang.reflect.Field content = ScrollPane.class.getDeclaredField("content");
            content.setAccessible(true);
            return (GUILayer) content.get(friends.getScrollPane(8));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The callback the gift popup runs once its gift is collected. */
    private static Object popupCallback() {
        try {
            java.lang.reflect.Field callback = GiftPopup.class.getDeclaredField("callback");
            callback.setAccessible(true);
            return callback.get(GiftPopup.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text a button shows. */
    static String buttonText(Button2 button) {
        try {
            java.lang.reflect.Field text = Button2.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(button);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text a label shows. */
    private static String labelText(TextLabel label) {
        try {
            java.lang.reflect.Field text = TextLabel.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(label);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Options, login: the federation connects, the SDK's login screens come to the front and the game comes back
     * (pause, resume), and the login reward is shown. The options menu hides its Facebook button in this build
     * (OptionsMenu.refreshButtons), so the button is pressed through the menu's own handler.
     */
    public static void login(GameRun run) {
        openOptions(run);
        OptionsMenu.getInstance().onCommand(12);
        loginCompletes(run);
    }

    /** After a login button: the federation connects, the SDK's screens come and go, the login reward is shown. */
    static void loginCompletes(GameRun run) {
        assertTrue("the federation connects", run.until(DmkOnline::isFederationReady, 60));
        run.frames(10);
        run.pause();
        run.resume();
        assertTrue("the login reward", run.until(() -> ScreenManager.getLayer(REWARD_DIALOG).active, 150));
    }

    /**
     * The HUD's options button, then the pause bar's settings button. A notice that came meanwhile (an achievement's)
     * is closed first, and the HUD, which ignores taps for half a second after a dialog, is tapped again.
     */
    public static void openOptions(GameRun run) {
        for (int i = 0; i < 5 && !PauseMenuLayer.getInstance().active; i++) {
            if (!ScreenManager.isStackIdle()) {
                run.key(KeyEvent.KEYCODE_BACK);
            }
            run.frames(15);
            run.tapElement(ScreenManager.getLayer(GAME_MENU), 0);
            run.frames(6);
        }
        run.tapElement(PauseMenuLayer.getInstance(), 6);
        assertTrue(run.until(() -> OptionsMenu.getInstance().active, 30));
    }

    /** Back closes what is open until the city's HUD takes taps again (it ignores them for half a second). */
    private static void backToCity(GameRun run) {
        for (int i = 0; i < 3 && !QuickHud.getInstance().active; i++) {
            run.key(KeyEvent.KEYCODE_BACK);
            run.frames(10);
        }
        assertTrue(run.until(() -> QuickHud.getInstance().active, 60));
        run.frames(30);
        // Back home the tutorial's hint is shown again (VisitFriendHudLayer sets pendingTutorial): read, tapped away.
        for (int i = 0; i < 3 && TutorialScreen.getInstance().active; i++) {
            run.frames(20);
            run.tap(640, 360);
            run.frames(30);
        }
    }

    /** An unlink that succeeds takes the unlinked credential out of the worker's list. */
    @Test
    public void unlinkRemovesTheUnlinkedCredential() throws Exception {
        FederationWorker worker = new FederationWorker();
        java.lang.reflect.Method add = FederationWorker.class.getDeclaredMethod("addCredentials", String.class);
        add.setAccessible(true);
        add.invoke(worker, "anonymous:device");
        new UnlinkAnonymousCallback(worker, "anonymous:device").onData("{}");
        assertFalse(worker.hasCredential("anonymous:device"));
    }
}

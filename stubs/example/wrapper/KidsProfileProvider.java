// Stand-in for the family app's parental-control provider
// (content://com.solsatra.android.glkids.provider/kid_ayce_profile) that the licence wrapper's
// time-limit check reads: one row, column "Value", holding the kid profile JSON; updates replace it.
// A test registers it, e.g. Robolectric.setupContentProvider(KidsProfileProvider.class,
// "com.solsatra.android.glkids.provider").
package example.wrapper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class KidsProfileProvider extends ContentProvider {

    public static final String AUTHORITY = "com.solsatra.android.glkids.provider";

    /** A kid allowed to play this game for two hours a day, from 0 to 24 h. */
    static final String DEFAULT_PROFILE = "{\"kid_id\":\"1\",\"kid_name\":\"Kid\",\"kid_ageRatingID\":1,\"kid_avatarID\":1,"
            + "\"kid_startTimeWeekday\":0,\"kid_endTimeWeekday\":24,\"kid_maxPlayTimeWeekday\":7200,"
            + "\"kid_startTimeWeekend\":0,\"kid_endTimeWeekend\":24,\"kid_maxPlayTimeWeekend\":7200,"
            + "\"kid_playTimeRemain\":7200,\"kid_lastPlayingDate\":0,\"kid_is_active\":true,\"kid_is_blocked_all_games\":false,"
            + "\"kid_games\":[{\"productID\":\"2001\"}],\"btnOKText\":\"OK\","
            + "\"messageTimeOut\":\"Time is up\",\"messageTimeOutDes\":\"You have played enough for today.\","
            + "\"messageTimeOutOfRange\":\"Not now\",\"messageTimeOutOfRangeDes\":\"This is not a time to play.\","
            + "\"messageBlockedGame\":\"Blocked\",\"messageBlockedGameDes\":\"This game is blocked.\","
            + "\"messageBlockedAllGame\":\"Blocked\",\"messageBlockedAllGameDes\":\"Games are blocked.\"}";

    private static String profile = DEFAULT_PROFILE;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "Value" });
        cursor.addRow(new Object[] { profile });
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values.containsKey("Value")) {
            profile = values.getAsString("Value");
            return 1;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd." + AUTHORITY + ".profile";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}

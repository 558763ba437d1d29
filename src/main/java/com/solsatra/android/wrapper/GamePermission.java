/*
 * Runs the game's runtime-permission flow as a separate activity. It reads a list of permission
 * names from its launching intent, picks a dialog language, and then does one of three things:
 * posts a dialog runnable (PermissionRationaleDialog, ExplainDialogRunnable or
 * RequestDialogRunnable) to the UI thread, calls requestPermissions directly, or finishes with
 * RESULT_OK. handlePermissionRequest filters the list through getPermissionsToRequest, which keeps
 * ungranted permissions whose AppPaths request level exceeds a floor, and stores the result in the
 * static pendingPermissions. Each platform callback records outcomes in AppPaths flags and
 * per-permission "game_permission_denied"/"game_permission_allowed" preferences.
 * requestNextPermission then re-filters pendingPermissions and posts another dialog or finishes.
 * The statics activity, pendingPermissions and languageIndex are shared state, so activity must be
 * set before any dialog is posted, and each new launch replaces the pending list.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftDMKP.R;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.BaseActivity;

/**
 * Wherever this class itself ends the flow, it uses RESULT_OK, whether the permissions were
 * granted or denied. The actual outcome is left in AppPaths flags such as phoneGranted,
 * storageGranted and notificationGranted.
 */
public class GamePermission extends BaseActivity {
	public static String TAG = "DATA_GamePermission: ";

	/**
	 * Set to false in onCreate after the request has been dispatched; nothing in this class sets
	 * it to true.
	 */
	public static boolean hasResumed = false;

	/**
	 * Holds the filtered list from the last handlePermissionRequest call: ungranted permissions
	 * with a request level above 0, or null when none qualify. requestNextPermission re-filters
	 * this list after every platform callback instead of shrinking it, so granted entries drop out
	 * on the next check. Because it is static, a second launch of this activity overwrites it.
	 */
	public static String[] pendingPermissions;

	/**
	 * Position i names the language of dialogStringIds row i, so the two arrays must keep the same
	 * order and length of 18. Index 4 is matched by the code "SP", although the resources in that
	 * row carry the _ES suffix. handlePermissionRequest produces "SP" only from device language es
	 * in country ES.
	 */
	public static String[] languageCodes = { "EN", "FR", "DE", "IT", "SP", "JP", "KR", "BR", "PT", "RU", "PL", "TR",
			"AR", "TH", "VI", "SC", "ES_LATAM", "CN" };
	/**
	 * 0. GP_SETTING
	 * 1. GP_CANCEL
	 * 2. GP_EXIT
	 * 3. GP_RETRY
	 * 4. GP_DENIED
	 * 5. GP_DESCRIPTION_DENY
	 * 6. GP_PHONE
	 * 7. GP_STORAGE
	 * 8. GP_LOCATION
	 * 9. GP_SMS
	 * 10. GP_CONTACTS
	 * 11. GP_DESCRIPTION_EXIT
	 * 12. GP_DENY_PHONE
	 * 13. GP_DENY_STORAGE
	 * 14. GP_DENY_LOCATION
	 * 15. GP_DENY_SMS
	 * 16. GP_DENY_CONTACTS
	 * 17. GP_DESCRIPTION_CONTINUE
	 * 18. GP_EXPLAIN_PHONE
	 * 19. GP_EXPLAIN_STORAGE
	 * 20. GP_EXPLAIN_LOCATION
	 * 21. GP_EXPLAIN_SMS
	 * 22. GP_EXPLAIN_CONTACTS
	 * 23. GP_DESCRIPTION_ALLOW
	 * 24. GP_CANNOT_GO_BACK
	 * 25. GP_FIRST_EXPLAIN_PHONE
	 * 26. GP_FIRST_EXPLAIN_STORAGE
	 * 27. GP_FIRST_EXPLAIN_LOCATION
	 * 28. GP_FIRST_EXPLAIN_SMS
	 * 29. GP_FIRST_EXPLAIN_CONTACTS
	 * 30. GP_REQUEST_TITLE
	 * 31. GP_CONTINUE
	 * 32. GP_CAMERA
	 * 33. GP_DENY_CAMERA
	 * 34. GP_EXPLAIN_CAMERA
	 * 35. GP_FIRST_EXPLAIN_CAMERA
	 * 36. GP_DENY_SMS_AND_PHONE
	 * 37. GP_EXPLAIN_SMS_AND_PHONE
	 * 38. GP_FIRST_EXPLAIN_SMS_AND_PHONE
	 * 39. GP_DENY_PHONE_NEW
	 * 40. GP_EXPLAIN_PHONE_NEW
	 * 41. GP_FIRST_EXPLAIN_PHONE_NEW
	 * 42. GP_DESCRIPTION_CONTINUE_NEW
	 * 43. GP_DESCRIPTION_ALLOW_NEW
	 * 44. GP_REQUEST_TITLE_SMS_AND_PHONE
	 * 45. GP_DENIED_SMS_AND_PHONE
	 * 46. GP_FIRST_EXPLAIN_NOTIFICATION
	 * 47. GP_EXPLAIN_NOTIFICATION
	 * 48. GP_DENIED_NOTIFICATION
	 * 49. GP_DESCRIPTION_CONTINUE_NEW_HELP
	 */
	public static int[][] dialogStringIds = {{
		R.string.GP_SETTING_EN, R.string.GP_CANCEL_EN, R.string.GP_EXIT_EN, R.string.GP_RETRY_EN, R.string.GP_DENIED_EN,
  	R.string.GP_DESCRIPTION_DENY_EN,
		R.string.GP_PHONE_EN, R.string.GP_STORAGE_EN, R.string.GP_LOCATION_EN, R.string.GP_SMS_EN, R.string.GP_CONTACTS_EN,
		R.string.GP_DESCRIPTION_EXIT_EN, R.string.GP_DENY_PHONE_EN, R.string.GP_DENY_STORAGE_EN, R.string.GP_DENY_LOCATION_EN,
		R.string.GP_DENY_SMS_EN, R.string.GP_DENY_CONTACTS_EN,
		R.string.GP_DESCRIPTION_CONTINUE_EN, R.string.GP_EXPLAIN_PHONE_EN,
		R.string.GP_EXPLAIN_STORAGE_EN, R.string.GP_EXPLAIN_LOCATION_EN,
		R.string.GP_EXPLAIN_SMS_EN, R.string.GP_EXPLAIN_CONTACTS_EN, 
		R.string.GP_DESCRIPTION_ALLOW_EN,
		R.string.GP_CANNOT_GO_BACK_EN, R.string.GP_FIRST_EXPLAIN_PHONE_EN,
		R.string.GP_FIRST_EXPLAIN_STORAGE_EN, R.string.GP_FIRST_EXPLAIN_LOCATION_EN,
		R.string.GP_FIRST_EXPLAIN_SMS_EN, R.string.GP_FIRST_EXPLAIN_CONTACTS_EN,
		R.string.GP_REQUEST_TITLE_EN, R.string.GP_CONTINUE_EN, R.string.GP_CAMERA_EN, R.string.GP_DENY_CAMERA_EN,
		R.string.GP_EXPLAIN_CAMERA_EN, R.string.GP_FIRST_EXPLAIN_CAMERA_EN,
		R.string.GP_DENY_SMS_AND_PHONE_EN, R.string.GP_EXPLAIN_SMS_AND_PHONE_EN, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_EN,
		R.string.GP_DENY_PHONE_NEW_EN, R.string.GP_EXPLAIN_PHONE_NEW_EN, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_EN,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_EN, R.string.GP_DESCRIPTION_ALLOW_NEW_EN, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_EN,
		R.string.GP_DENIED_SMS_AND_PHONE_EN, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_EN, R.string.GP_EXPLAIN_NOTIFICATION_EN,
		R.string.GP_DENIED_NOTIFICATION_EN, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_EN
	}, {
		R.string.GP_SETTING_FR, R.string.GP_CANCEL_FR, R.string.GP_EXIT_FR, R.string.GP_RETRY_FR, R.string.GP_DENIED_FR,
		R.string.GP_DESCRIPTION_DENY_FR,
		R.string.GP_PHONE_FR, R.string.GP_STORAGE_FR, R.string.GP_LOCATION_FR, R.string.GP_SMS_FR, R.string.GP_CONTACTS_FR,
		R.string.GP_DESCRIPTION_EXIT_FR, R.string.GP_DENY_PHONE_FR, R.string.GP_DENY_STORAGE_FR, R.string.GP_DENY_LOCATION_FR,
		R.string.GP_DENY_SMS_FR, R.string.GP_DENY_CONTACTS_FR,
		R.string.GP_DESCRIPTION_CONTINUE_FR, R.string.GP_EXPLAIN_PHONE_FR,
		R.string.GP_EXPLAIN_STORAGE_FR, R.string.GP_EXPLAIN_LOCATION_FR,
		R.string.GP_EXPLAIN_SMS_FR, R.string.GP_EXPLAIN_CONTACTS_FR, 
		R.string.GP_DESCRIPTION_ALLOW_FR,
		R.string.GP_CANNOT_GO_BACK_FR, R.string.GP_FIRST_EXPLAIN_PHONE_FR,
		R.string.GP_FIRST_EXPLAIN_STORAGE_FR, R.string.GP_FIRST_EXPLAIN_LOCATION_FR,
		R.string.GP_FIRST_EXPLAIN_SMS_FR, R.string.GP_FIRST_EXPLAIN_CONTACTS_FR,
		R.string.GP_REQUEST_TITLE_FR, R.string.GP_CONTINUE_FR,
		R.string.GP_CAMERA_FR, R.string.GP_DENY_CAMERA_FR,
		R.string.GP_EXPLAIN_CAMERA_FR, R.string.GP_FIRST_EXPLAIN_CAMERA_FR,
		R.string.GP_DENY_SMS_AND_PHONE_FR, R.string.GP_EXPLAIN_SMS_AND_PHONE_FR, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_FR,
		R.string.GP_DENY_PHONE_NEW_FR, R.string.GP_EXPLAIN_PHONE_NEW_FR, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_FR,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_FR, R.string.GP_DESCRIPTION_ALLOW_NEW_FR, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_FR,
		R.string.GP_DENIED_SMS_AND_PHONE_FR, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_FR, R.string.GP_EXPLAIN_NOTIFICATION_FR,
		R.string.GP_DENIED_NOTIFICATION_FR, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_FR
	}, {
		R.string.GP_SETTING_DE, R.string.GP_CANCEL_DE, R.string.GP_EXIT_DE, R.string.GP_RETRY_DE, R.string.GP_DENIED_DE,
		R.string.GP_DESCRIPTION_DENY_DE,
		R.string.GP_PHONE_DE, R.string.GP_STORAGE_DE, R.string.GP_LOCATION_DE, R.string.GP_SMS_DE, R.string.GP_CONTACTS_DE,
		R.string.GP_DESCRIPTION_EXIT_DE, R.string.GP_DENY_PHONE_DE, R.string.GP_DENY_STORAGE_DE, R.string.GP_DENY_LOCATION_DE,
		R.string.GP_DENY_SMS_DE, R.string.GP_DENY_CONTACTS_DE,
		R.string.GP_DESCRIPTION_CONTINUE_DE, R.string.GP_EXPLAIN_PHONE_DE,
		R.string.GP_EXPLAIN_STORAGE_DE, R.string.GP_EXPLAIN_LOCATION_DE,
		R.string.GP_EXPLAIN_SMS_DE, R.string.GP_EXPLAIN_CONTACTS_DE, 
		R.string.GP_DESCRIPTION_ALLOW_DE,
		R.string.GP_CANNOT_GO_BACK_DE, R.string.GP_FIRST_EXPLAIN_PHONE_DE,
		R.string.GP_FIRST_EXPLAIN_STORAGE_DE, R.string.GP_FIRST_EXPLAIN_LOCATION_DE,
		R.string.GP_FIRST_EXPLAIN_SMS_DE, R.string.GP_FIRST_EXPLAIN_CONTACTS_DE,
		R.string.GP_REQUEST_TITLE_DE, R.string.GP_CONTINUE_DE,
		R.string.GP_CAMERA_DE, R.string.GP_DENY_CAMERA_DE,
		R.string.GP_EXPLAIN_CAMERA_DE, R.string.GP_FIRST_EXPLAIN_CAMERA_DE,
		R.string.GP_DENY_SMS_AND_PHONE_DE, R.string.GP_EXPLAIN_SMS_AND_PHONE_DE, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_DE,
		R.string.GP_DENY_PHONE_NEW_DE, R.string.GP_EXPLAIN_PHONE_NEW_DE, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_DE,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_DE, R.string.GP_DESCRIPTION_ALLOW_NEW_DE, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_DE,
		R.string.GP_DENIED_SMS_AND_PHONE_DE, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_DE, R.string.GP_EXPLAIN_NOTIFICATION_DE,
		R.string.GP_DENIED_NOTIFICATION_DE, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_DE
	}, {
		R.string.GP_SETTING_IT, R.string.GP_CANCEL_IT, R.string.GP_EXIT_IT, R.string.GP_RETRY_IT, R.string.GP_DENIED_IT,
		R.string.GP_DESCRIPTION_DENY_IT,
		R.string.GP_PHONE_IT, R.string.GP_STORAGE_IT, R.string.GP_LOCATION_IT, R.string.GP_SMS_IT, R.string.GP_CONTACTS_IT,
		R.string.GP_DESCRIPTION_EXIT_IT, R.string.GP_DENY_PHONE_IT, R.string.GP_DENY_STORAGE_IT, R.string.GP_DENY_LOCATION_IT,
		R.string.GP_DENY_SMS_IT, R.string.GP_DENY_CONTACTS_IT,
		R.string.GP_DESCRIPTION_CONTINUE_IT, R.string.GP_EXPLAIN_PHONE_IT,
		R.string.GP_EXPLAIN_STORAGE_IT, R.string.GP_EXPLAIN_LOCATION_IT,
		R.string.GP_EXPLAIN_SMS_IT, R.string.GP_EXPLAIN_CONTACTS_IT, 
		R.string.GP_DESCRIPTION_ALLOW_IT,
		R.string.GP_CANNOT_GO_BACK_IT, R.string.GP_FIRST_EXPLAIN_PHONE_IT,
		R.string.GP_FIRST_EXPLAIN_STORAGE_IT, R.string.GP_FIRST_EXPLAIN_LOCATION_IT,
		R.string.GP_FIRST_EXPLAIN_SMS_IT, R.string.GP_FIRST_EXPLAIN_CONTACTS_IT,
		R.string.GP_REQUEST_TITLE_IT, R.string.GP_CONTINUE_IT,
		R.string.GP_CAMERA_IT, R.string.GP_DENY_CAMERA_IT,
		R.string.GP_EXPLAIN_CAMERA_IT, R.string.GP_FIRST_EXPLAIN_CAMERA_IT,
		R.string.GP_DENY_SMS_AND_PHONE_IT, R.string.GP_EXPLAIN_SMS_AND_PHONE_IT, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_IT,
		R.string.GP_DENY_PHONE_NEW_IT, R.string.GP_EXPLAIN_PHONE_NEW_IT, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_IT,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_IT, R.string.GP_DESCRIPTION_ALLOW_NEW_IT, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_IT,
		R.string.GP_DENIED_SMS_AND_PHONE_IT, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_IT, R.string.GP_EXPLAIN_NOTIFICATION_IT,
		R.string.GP_DENIED_NOTIFICATION_IT, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_IT
	}, {
		R.string.GP_SETTING_ES, R.string.GP_CANCEL_ES, R.string.GP_EXIT_ES, R.string.GP_RETRY_ES, R.string.GP_DENIED_ES,
		R.string.GP_DESCRIPTION_DENY_ES,
		R.string.GP_PHONE_ES, R.string.GP_STORAGE_ES, R.string.GP_LOCATION_ES, R.string.GP_SMS_ES, R.string.GP_CONTACTS_ES,
		R.string.GP_DESCRIPTION_EXIT_ES, R.string.GP_DENY_PHONE_ES, R.string.GP_DENY_STORAGE_ES, R.string.GP_DENY_LOCATION_ES,
		R.string.GP_DENY_SMS_ES, R.string.GP_DENY_CONTACTS_ES,
		R.string.GP_DESCRIPTION_CONTINUE_ES, R.string.GP_EXPLAIN_PHONE_ES,
		R.string.GP_EXPLAIN_STORAGE_ES, R.string.GP_EXPLAIN_LOCATION_ES,
		R.string.GP_EXPLAIN_SMS_ES, R.string.GP_EXPLAIN_CONTACTS_ES, 
		R.string.GP_DESCRIPTION_ALLOW_ES,
		R.string.GP_CANNOT_GO_BACK_ES, R.string.GP_FIRST_EXPLAIN_PHONE_ES,
		R.string.GP_FIRST_EXPLAIN_STORAGE_ES, R.string.GP_FIRST_EXPLAIN_LOCATION_ES,
		R.string.GP_FIRST_EXPLAIN_SMS_ES, R.string.GP_FIRST_EXPLAIN_CONTACTS_ES,
		R.string.GP_REQUEST_TITLE_ES, R.string.GP_CONTINUE_ES,
		R.string.GP_CAMERA_ES, R.string.GP_DENY_CAMERA_ES,
		R.string.GP_EXPLAIN_CAMERA_ES, R.string.GP_FIRST_EXPLAIN_CAMERA_ES,
		R.string.GP_DENY_SMS_AND_PHONE_ES, R.string.GP_EXPLAIN_SMS_AND_PHONE_ES, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_ES,
		R.string.GP_DENY_PHONE_NEW_ES, R.string.GP_EXPLAIN_PHONE_NEW_ES, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_ES,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_ES, R.string.GP_DESCRIPTION_ALLOW_NEW_ES, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_ES,
		R.string.GP_DENIED_SMS_AND_PHONE_ES, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_ES, R.string.GP_EXPLAIN_NOTIFICATION_ES,
		R.string.GP_DENIED_NOTIFICATION_ES, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_ES
	}, {
		R.string.GP_SETTING_JP, R.string.GP_CANCEL_JP, R.string.GP_EXIT_JP, R.string.GP_RETRY_JP, R.string.GP_DENIED_JP,
		R.string.GP_DESCRIPTION_DENY_JP,
		R.string.GP_PHONE_JP, R.string.GP_STORAGE_JP, R.string.GP_LOCATION_JP, R.string.GP_SMS_JP, R.string.GP_CONTACTS_JP,
		R.string.GP_DESCRIPTION_EXIT_JP, R.string.GP_DENY_PHONE_JP, R.string.GP_DENY_STORAGE_JP, R.string.GP_DENY_LOCATION_JP,
		R.string.GP_DENY_SMS_JP, R.string.GP_DENY_CONTACTS_JP,
		R.string.GP_DESCRIPTION_CONTINUE_JP, R.string.GP_EXPLAIN_PHONE_JP,
		R.string.GP_EXPLAIN_STORAGE_JP, R.string.GP_EXPLAIN_LOCATION_JP,
		R.string.GP_EXPLAIN_SMS_JP, R.string.GP_EXPLAIN_CONTACTS_JP, 
		R.string.GP_DESCRIPTION_ALLOW_JP,
		R.string.GP_CANNOT_GO_BACK_JP, R.string.GP_FIRST_EXPLAIN_PHONE_JP,
		R.string.GP_FIRST_EXPLAIN_STORAGE_JP, R.string.GP_FIRST_EXPLAIN_LOCATION_JP,
		R.string.GP_FIRST_EXPLAIN_SMS_JP, R.string.GP_FIRST_EXPLAIN_CONTACTS_JP,
		R.string.GP_REQUEST_TITLE_JP, R.string.GP_CONTINUE_JP,
		R.string.GP_CAMERA_JP, R.string.GP_DENY_CAMERA_JP,
		R.string.GP_EXPLAIN_CAMERA_JP, R.string.GP_FIRST_EXPLAIN_CAMERA_JP,
		R.string.GP_DENY_SMS_AND_PHONE_JP, R.string.GP_EXPLAIN_SMS_AND_PHONE_JP, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_JP,
		R.string.GP_DENY_PHONE_NEW_JP, R.string.GP_EXPLAIN_PHONE_NEW_JP, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_JP,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_JP, R.string.GP_DESCRIPTION_ALLOW_NEW_JP, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_JP,
		R.string.GP_DENIED_SMS_AND_PHONE_JP, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_JP, R.string.GP_EXPLAIN_NOTIFICATION_JP,
		R.string.GP_DENIED_NOTIFICATION_JP, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_JP
	}, {
		R.string.GP_SETTING_KR, R.string.GP_CANCEL_KR, R.string.GP_EXIT_KR, R.string.GP_RETRY_KR, R.string.GP_DENIED_KR,
		R.string.GP_DESCRIPTION_DENY_KR,
		R.string.GP_PHONE_KR, R.string.GP_STORAGE_KR, R.string.GP_LOCATION_KR, R.string.GP_SMS_KR, R.string.GP_CONTACTS_KR,
		R.string.GP_DESCRIPTION_EXIT_KR, R.string.GP_DENY_PHONE_KR, R.string.GP_DENY_STORAGE_KR, R.string.GP_DENY_LOCATION_KR,
		R.string.GP_DENY_SMS_KR, R.string.GP_DENY_CONTACTS_KR,
		R.string.GP_DESCRIPTION_CONTINUE_KR, R.string.GP_EXPLAIN_PHONE_KR,
		R.string.GP_EXPLAIN_STORAGE_KR, R.string.GP_EXPLAIN_LOCATION_KR,
		R.string.GP_EXPLAIN_SMS_KR, R.string.GP_EXPLAIN_CONTACTS_KR, 
		R.string.GP_DESCRIPTION_ALLOW_KR,
		R.string.GP_CANNOT_GO_BACK_KR, R.string.GP_FIRST_EXPLAIN_PHONE_KR,
		R.string.GP_FIRST_EXPLAIN_STORAGE_KR, R.string.GP_FIRST_EXPLAIN_LOCATION_KR,
		R.string.GP_FIRST_EXPLAIN_SMS_KR, R.string.GP_FIRST_EXPLAIN_CONTACTS_KR,
		R.string.GP_REQUEST_TITLE_KR, R.string.GP_CONTINUE_KR,
		R.string.GP_CAMERA_KR, R.string.GP_DENY_CAMERA_KR,
		R.string.GP_EXPLAIN_CAMERA_KR, R.string.GP_FIRST_EXPLAIN_CAMERA_KR,
		R.string.GP_DENY_SMS_AND_PHONE_KR, R.string.GP_EXPLAIN_SMS_AND_PHONE_KR, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_KR,
		R.string.GP_DENY_PHONE_NEW_KR, R.string.GP_EXPLAIN_PHONE_NEW_KR, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_KR,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_KR, R.string.GP_DESCRIPTION_ALLOW_NEW_KR, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_KR,
		R.string.GP_DENIED_SMS_AND_PHONE_KR, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_KR, R.string.GP_EXPLAIN_NOTIFICATION_KR,
		R.string.GP_DENIED_NOTIFICATION_KR, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_KR
	}, {
		R.string.GP_SETTING_BR, R.string.GP_CANCEL_BR, R.string.GP_EXIT_BR, R.string.GP_RETRY_BR, R.string.GP_DENIED_BR,
		R.string.GP_DESCRIPTION_DENY_BR,
		R.string.GP_PHONE_BR, R.string.GP_STORAGE_BR, R.string.GP_LOCATION_BR, R.string.GP_SMS_BR, R.string.GP_CONTACTS_BR,
		R.string.GP_DESCRIPTION_EXIT_BR, R.string.GP_DENY_PHONE_BR, R.string.GP_DENY_STORAGE_BR, R.string.GP_DENY_LOCATION_BR,
		R.string.GP_DENY_SMS_BR, R.string.GP_DENY_CONTACTS_BR,
		R.string.GP_DESCRIPTION_CONTINUE_BR, R.string.GP_EXPLAIN_PHONE_BR,
		R.string.GP_EXPLAIN_STORAGE_BR, R.string.GP_EXPLAIN_LOCATION_BR,
		R.string.GP_EXPLAIN_SMS_BR, R.string.GP_EXPLAIN_CONTACTS_BR, 
		R.string.GP_DESCRIPTION_ALLOW_BR,
		R.string.GP_CANNOT_GO_BACK_BR, R.string.GP_FIRST_EXPLAIN_PHONE_BR,
		R.string.GP_FIRST_EXPLAIN_STORAGE_BR, R.string.GP_FIRST_EXPLAIN_LOCATION_BR,
		R.string.GP_FIRST_EXPLAIN_SMS_BR, R.string.GP_FIRST_EXPLAIN_CONTACTS_BR,
		R.string.GP_REQUEST_TITLE_BR, R.string.GP_CONTINUE_BR,
		R.string.GP_CAMERA_BR, R.string.GP_DENY_CAMERA_BR,
		R.string.GP_EXPLAIN_CAMERA_BR, R.string.GP_FIRST_EXPLAIN_CAMERA_BR,
		R.string.GP_DENY_SMS_AND_PHONE_BR, R.string.GP_EXPLAIN_SMS_AND_PHONE_BR, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_BR,
		R.string.GP_DENY_PHONE_NEW_BR, R.string.GP_EXPLAIN_PHONE_NEW_BR, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_BR,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_BR, R.string.GP_DESCRIPTION_ALLOW_NEW_BR, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_BR,
		R.string.GP_DENIED_SMS_AND_PHONE_BR, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_BR, R.string.GP_EXPLAIN_NOTIFICATION_BR,
		R.string.GP_DENIED_NOTIFICATION_BR, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_BR
	}, {
		R.string.GP_SETTING_PT, R.string.GP_CANCEL_PT, R.string.GP_EXIT_PT, R.string.GP_RETRY_PT, R.string.GP_DENIED_PT,
		R.string.GP_DESCRIPTION_DENY_PT,
		R.string.GP_PHONE_PT, R.string.GP_STORAGE_PT, R.string.GP_LOCATION_PT, R.string.GP_SMS_PT, R.string.GP_CONTACTS_PT,
		R.string.GP_DESCRIPTION_EXIT_PT, R.string.GP_DENY_PHONE_PT, R.string.GP_DENY_STORAGE_PT, R.string.GP_DENY_LOCATION_PT,
		R.string.GP_DENY_SMS_PT, R.string.GP_DENY_CONTACTS_PT,
		R.string.GP_DESCRIPTION_CONTINUE_PT, R.string.GP_EXPLAIN_PHONE_PT,
		R.string.GP_EXPLAIN_STORAGE_PT, R.string.GP_EXPLAIN_LOCATION_PT,
		R.string.GP_EXPLAIN_SMS_PT, R.string.GP_EXPLAIN_CONTACTS_PT, 
		R.string.GP_DESCRIPTION_ALLOW_PT,
		R.string.GP_CANNOT_GO_BACK_PT, R.string.GP_FIRST_EXPLAIN_PHONE_PT,
		R.string.GP_FIRST_EXPLAIN_STORAGE_PT, R.string.GP_FIRST_EXPLAIN_LOCATION_PT,
		R.string.GP_FIRST_EXPLAIN_SMS_PT, R.string.GP_FIRST_EXPLAIN_CONTACTS_PT,
		R.string.GP_REQUEST_TITLE_PT, R.string.GP_CONTINUE_PT,
		R.string.GP_CAMERA_PT, R.string.GP_DENY_CAMERA_PT,
		R.string.GP_EXPLAIN_CAMERA_PT, R.string.GP_FIRST_EXPLAIN_CAMERA_PT,
		R.string.GP_DENY_SMS_AND_PHONE_PT, R.string.GP_EXPLAIN_SMS_AND_PHONE_PT, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_PT,
		R.string.GP_DENY_PHONE_NEW_PT, R.string.GP_EXPLAIN_PHONE_NEW_PT, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_PT,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_PT, R.string.GP_DESCRIPTION_ALLOW_NEW_PT, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_PT,
		R.string.GP_DENIED_SMS_AND_PHONE_PT, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_PT, R.string.GP_EXPLAIN_NOTIFICATION_PT,
		R.string.GP_DENIED_NOTIFICATION_PT, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_PT
	}, {
		R.string.GP_SETTING_RU, R.string.GP_CANCEL_RU, R.string.GP_EXIT_RU, R.string.GP_RETRY_RU, R.string.GP_DENIED_RU,
		R.string.GP_DESCRIPTION_DENY_RU,
		R.string.GP_PHONE_RU, R.string.GP_STORAGE_RU, R.string.GP_LOCATION_RU, R.string.GP_SMS_RU, R.string.GP_CONTACTS_RU,
		R.string.GP_DESCRIPTION_EXIT_RU, R.string.GP_DENY_PHONE_RU, R.string.GP_DENY_STORAGE_RU, R.string.GP_DENY_LOCATION_RU,
		R.string.GP_DENY_SMS_RU, R.string.GP_DENY_CONTACTS_RU,
		R.string.GP_DESCRIPTION_CONTINUE_RU, R.string.GP_EXPLAIN_PHONE_RU,
		R.string.GP_EXPLAIN_STORAGE_RU, R.string.GP_EXPLAIN_LOCATION_RU,
		R.string.GP_EXPLAIN_SMS_RU, R.string.GP_EXPLAIN_CONTACTS_RU, 
		R.string.GP_DESCRIPTION_ALLOW_RU,
		R.string.GP_CANNOT_GO_BACK_RU, R.string.GP_FIRST_EXPLAIN_PHONE_RU,
		R.string.GP_FIRST_EXPLAIN_STORAGE_RU, R.string.GP_FIRST_EXPLAIN_LOCATION_RU,
		R.string.GP_FIRST_EXPLAIN_SMS_RU, R.string.GP_FIRST_EXPLAIN_CONTACTS_RU,
		R.string.GP_REQUEST_TITLE_RU, R.string.GP_CONTINUE_RU,
		R.string.GP_CAMERA_RU, R.string.GP_DENY_CAMERA_RU,
		R.string.GP_EXPLAIN_CAMERA_RU, R.string.GP_FIRST_EXPLAIN_CAMERA_RU,
		R.string.GP_DENY_SMS_AND_PHONE_RU, R.string.GP_EXPLAIN_SMS_AND_PHONE_RU, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_RU,
		R.string.GP_DENY_PHONE_NEW_RU, R.string.GP_EXPLAIN_PHONE_NEW_RU, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_RU,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_RU, R.string.GP_DESCRIPTION_ALLOW_NEW_RU, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_RU,
		R.string.GP_DENIED_SMS_AND_PHONE_RU, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_RU, R.string.GP_EXPLAIN_NOTIFICATION_RU,
		R.string.GP_DENIED_NOTIFICATION_RU, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_RU
	}, {
		R.string.GP_SETTING_PL, R.string.GP_CANCEL_PL, R.string.GP_EXIT_PL, R.string.GP_RETRY_PL, R.string.GP_DENIED_PL,
		R.string.GP_DESCRIPTION_DENY_PL,
		R.string.GP_PHONE_PL, R.string.GP_STORAGE_PL, R.string.GP_LOCATION_PL, R.string.GP_SMS_PL, R.string.GP_CONTACTS_PL,
		R.string.GP_DESCRIPTION_EXIT_PL, R.string.GP_DENY_PHONE_PL, R.string.GP_DENY_STORAGE_PL, R.string.GP_DENY_LOCATION_PL,
		R.string.GP_DENY_SMS_PL, R.string.GP_DENY_CONTACTS_PL,
		R.string.GP_DESCRIPTION_CONTINUE_PL, R.string.GP_EXPLAIN_PHONE_PL,
		R.string.GP_EXPLAIN_STORAGE_PL, R.string.GP_EXPLAIN_LOCATION_PL,
		R.string.GP_EXPLAIN_SMS_PL, R.string.GP_EXPLAIN_CONTACTS_PL, 
		R.string.GP_DESCRIPTION_ALLOW_PL,
		R.string.GP_CANNOT_GO_BACK_PL, R.string.GP_FIRST_EXPLAIN_PHONE_PL,
		R.string.GP_FIRST_EXPLAIN_STORAGE_PL, R.string.GP_FIRST_EXPLAIN_LOCATION_PL,
		R.string.GP_FIRST_EXPLAIN_SMS_PL, R.string.GP_FIRST_EXPLAIN_CONTACTS_PL,
		R.string.GP_REQUEST_TITLE_PL, R.string.GP_CONTINUE_PL,
		R.string.GP_CAMERA_PL, R.string.GP_DENY_CAMERA_PL,
		R.string.GP_EXPLAIN_CAMERA_PL, R.string.GP_FIRST_EXPLAIN_CAMERA_PL,
		R.string.GP_DENY_SMS_AND_PHONE_PL, R.string.GP_EXPLAIN_SMS_AND_PHONE_PL, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_PL,
		R.string.GP_DENY_PHONE_NEW_PL, R.string.GP_EXPLAIN_PHONE_NEW_PL, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_PL,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_PL, R.string.GP_DESCRIPTION_ALLOW_NEW_PL, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_PL,
		R.string.GP_DENIED_SMS_AND_PHONE_PL, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_PL, R.string.GP_EXPLAIN_NOTIFICATION_PL,
		R.string.GP_DENIED_NOTIFICATION_PL, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_PL
	}, {
		R.string.GP_SETTING_TR, R.string.GP_CANCEL_TR, R.string.GP_EXIT_TR, R.string.GP_RETRY_TR, R.string.GP_DENIED_TR,
		R.string.GP_DESCRIPTION_DENY_TR,
		R.string.GP_PHONE_TR, R.string.GP_STORAGE_TR, R.string.GP_LOCATION_TR, R.string.GP_SMS_TR, R.string.GP_CONTACTS_TR,
		R.string.GP_DESCRIPTION_EXIT_TR, R.string.GP_DENY_PHONE_TR, R.string.GP_DENY_STORAGE_TR, R.string.GP_DENY_LOCATION_TR,
		R.string.GP_DENY_SMS_TR, R.string.GP_DENY_CONTACTS_TR,
		R.string.GP_DESCRIPTION_CONTINUE_TR, R.string.GP_EXPLAIN_PHONE_TR,
		R.string.GP_EXPLAIN_STORAGE_TR, R.string.GP_EXPLAIN_LOCATION_TR,
		R.string.GP_EXPLAIN_SMS_TR, R.string.GP_EXPLAIN_CONTACTS_TR, 
		R.string.GP_DESCRIPTION_ALLOW_TR,
		R.string.GP_CANNOT_GO_BACK_TR, R.string.GP_FIRST_EXPLAIN_PHONE_TR,
		R.string.GP_FIRST_EXPLAIN_STORAGE_TR, R.string.GP_FIRST_EXPLAIN_LOCATION_TR,
		R.string.GP_FIRST_EXPLAIN_SMS_TR, R.string.GP_FIRST_EXPLAIN_CONTACTS_TR,
		R.string.GP_REQUEST_TITLE_TR, R.string.GP_CONTINUE_TR,
		R.string.GP_CAMERA_TR, R.string.GP_DENY_CAMERA_TR,
		R.string.GP_EXPLAIN_CAMERA_TR, R.string.GP_FIRST_EXPLAIN_CAMERA_TR,
		R.string.GP_DENY_SMS_AND_PHONE_TR, R.string.GP_EXPLAIN_SMS_AND_PHONE_TR, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_TR,
		R.string.GP_DENY_PHONE_NEW_TR, R.string.GP_EXPLAIN_PHONE_NEW_TR, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_TR,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_TR, R.string.GP_DESCRIPTION_ALLOW_NEW_TR, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_TR,
		R.string.GP_DENIED_SMS_AND_PHONE_TR, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_TR, R.string.GP_EXPLAIN_NOTIFICATION_TR,
		R.string.GP_DENIED_NOTIFICATION_TR, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_TR
	}, {
		R.string.GP_SETTING_AR, R.string.GP_CANCEL_AR, R.string.GP_EXIT_AR, R.string.GP_RETRY_AR, R.string.GP_DENIED_AR,
		R.string.GP_DESCRIPTION_DENY_AR,
		R.string.GP_PHONE_AR, R.string.GP_STORAGE_AR, R.string.GP_LOCATION_AR, R.string.GP_SMS_AR, R.string.GP_CONTACTS_AR,
		R.string.GP_DESCRIPTION_EXIT_AR, R.string.GP_DENY_PHONE_AR, R.string.GP_DENY_STORAGE_AR, R.string.GP_DENY_LOCATION_AR,
		R.string.GP_DENY_SMS_AR, R.string.GP_DENY_CONTACTS_AR,
		R.string.GP_DESCRIPTION_CONTINUE_AR, R.string.GP_EXPLAIN_PHONE_AR,
		R.string.GP_EXPLAIN_STORAGE_AR, R.string.GP_EXPLAIN_LOCATION_AR,
		R.string.GP_EXPLAIN_SMS_AR, R.string.GP_EXPLAIN_CONTACTS_AR, 
		R.string.GP_DESCRIPTION_ALLOW_AR,
		R.string.GP_CANNOT_GO_BACK_AR, R.string.GP_FIRST_EXPLAIN_PHONE_AR,
		R.string.GP_FIRST_EXPLAIN_STORAGE_AR, R.string.GP_FIRST_EXPLAIN_LOCATION_AR,
		R.string.GP_FIRST_EXPLAIN_SMS_AR, R.string.GP_FIRST_EXPLAIN_CONTACTS_AR,
		R.string.GP_REQUEST_TITLE_AR, R.string.GP_CONTINUE_AR,
		R.string.GP_CAMERA_AR, R.string.GP_DENY_CAMERA_AR,
		R.string.GP_EXPLAIN_CAMERA_AR, R.string.GP_FIRST_EXPLAIN_CAMERA_AR,
		R.string.GP_DENY_SMS_AND_PHONE_AR, R.string.GP_EXPLAIN_SMS_AND_PHONE_AR, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_AR,
		R.string.GP_DENY_PHONE_NEW_AR, R.string.GP_EXPLAIN_PHONE_NEW_AR, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_AR,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_AR, R.string.GP_DESCRIPTION_ALLOW_NEW_AR, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_AR,
		R.string.GP_DENIED_SMS_AND_PHONE_AR, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_AR, R.string.GP_EXPLAIN_NOTIFICATION_AR,
		R.string.GP_DENIED_NOTIFICATION_AR, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_AR
	}, {
		R.string.GP_SETTING_TH, R.string.GP_CANCEL_TH, R.string.GP_EXIT_TH, R.string.GP_RETRY_TH, R.string.GP_DENIED_TH,
		R.string.GP_DESCRIPTION_DENY_TH,
		R.string.GP_PHONE_TH, R.string.GP_STORAGE_TH, R.string.GP_LOCATION_TH, R.string.GP_SMS_TH, R.string.GP_CONTACTS_TH,
		R.string.GP_DESCRIPTION_EXIT_TH, R.string.GP_DENY_PHONE_TH, R.string.GP_DENY_STORAGE_TH, R.string.GP_DENY_LOCATION_TH,
		R.string.GP_DENY_SMS_TH, R.string.GP_DENY_CONTACTS_TH,
		R.string.GP_DESCRIPTION_CONTINUE_TH, R.string.GP_EXPLAIN_PHONE_TH,
		R.string.GP_EXPLAIN_STORAGE_TH, R.string.GP_EXPLAIN_LOCATION_TH,
		R.string.GP_EXPLAIN_SMS_TH, R.string.GP_EXPLAIN_CONTACTS_TH, 
		R.string.GP_DESCRIPTION_ALLOW_TH,
		R.string.GP_CANNOT_GO_BACK_TH, R.string.GP_FIRST_EXPLAIN_PHONE_TH,
		R.string.GP_FIRST_EXPLAIN_STORAGE_TH, R.string.GP_FIRST_EXPLAIN_LOCATION_TH,
		R.string.GP_FIRST_EXPLAIN_SMS_TH, R.string.GP_FIRST_EXPLAIN_CONTACTS_TH,
		R.string.GP_REQUEST_TITLE_TH, R.string.GP_CONTINUE_TH,
		R.string.GP_CAMERA_TH, R.string.GP_DENY_CAMERA_TH,
		R.string.GP_EXPLAIN_CAMERA_TH, R.string.GP_FIRST_EXPLAIN_CAMERA_TH,
		R.string.GP_DENY_SMS_AND_PHONE_TH, R.string.GP_EXPLAIN_SMS_AND_PHONE_TH, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_TH,
		R.string.GP_DENY_PHONE_NEW_TH, R.string.GP_EXPLAIN_PHONE_NEW_TH, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_TH,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_TH, R.string.GP_DESCRIPTION_ALLOW_NEW_TH, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_TH,
		R.string.GP_DENIED_SMS_AND_PHONE_TH, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_TH, R.string.GP_EXPLAIN_NOTIFICATION_TH,
		R.string.GP_DENIED_NOTIFICATION_TH, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_TH
	}, {
		R.string.GP_SETTING_VI, R.string.GP_CANCEL_VI, R.string.GP_EXIT_VI, R.string.GP_RETRY_VI, R.string.GP_DENIED_VI,
		R.string.GP_DESCRIPTION_DENY_VI,
		R.string.GP_PHONE_VI, R.string.GP_STORAGE_VI, R.string.GP_LOCATION_VI, R.string.GP_SMS_VI, R.string.GP_CONTACTS_VI,
		R.string.GP_DESCRIPTION_EXIT_VI, R.string.GP_DENY_PHONE_VI, R.string.GP_DENY_STORAGE_VI, R.string.GP_DENY_LOCATION_VI,
		R.string.GP_DENY_SMS_VI, R.string.GP_DENY_CONTACTS_VI,
		R.string.GP_DESCRIPTION_CONTINUE_VI, R.string.GP_EXPLAIN_PHONE_VI,
		R.string.GP_EXPLAIN_STORAGE_VI, R.string.GP_EXPLAIN_LOCATION_VI,
		R.string.GP_EXPLAIN_SMS_VI, R.string.GP_EXPLAIN_CONTACTS_VI, 
		R.string.GP_DESCRIPTION_ALLOW_VI,
		R.string.GP_CANNOT_GO_BACK_VI, R.string.GP_FIRST_EXPLAIN_PHONE_VI,
		R.string.GP_FIRST_EXPLAIN_STORAGE_VI, R.string.GP_FIRST_EXPLAIN_LOCATION_VI,
		R.string.GP_FIRST_EXPLAIN_SMS_VI, R.string.GP_FIRST_EXPLAIN_CONTACTS_VI,
		R.string.GP_REQUEST_TITLE_VI, R.string.GP_CONTINUE_VI,
		R.string.GP_CAMERA_VI, R.string.GP_DENY_CAMERA_VI,
		R.string.GP_EXPLAIN_CAMERA_VI, R.string.GP_FIRST_EXPLAIN_CAMERA_VI,
		R.string.GP_DENY_SMS_AND_PHONE_VI, R.string.GP_EXPLAIN_SMS_AND_PHONE_VI, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_VI,
		R.string.GP_DENY_PHONE_NEW_VI, R.string.GP_EXPLAIN_PHONE_NEW_VI, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_VI,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_VI, R.string.GP_DESCRIPTION_ALLOW_NEW_VI, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_VI,
		R.string.GP_DENIED_SMS_AND_PHONE_VI, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_VI, R.string.GP_EXPLAIN_NOTIFICATION_VI,
		R.string.GP_DENIED_NOTIFICATION_VI, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_VI
	}, {
		R.string.GP_SETTING_SC, R.string.GP_CANCEL_SC, R.string.GP_EXIT_SC, R.string.GP_RETRY_SC, R.string.GP_DENIED_SC,
		R.string.GP_DESCRIPTION_DENY_SC,
		R.string.GP_PHONE_SC, R.string.GP_STORAGE_SC, R.string.GP_LOCATION_SC, R.string.GP_SMS_SC, R.string.GP_CONTACTS_SC,
		R.string.GP_DESCRIPTION_EXIT_SC, R.string.GP_DENY_PHONE_SC, R.string.GP_DENY_STORAGE_SC, R.string.GP_DENY_LOCATION_SC,
		R.string.GP_DENY_SMS_SC, R.string.GP_DENY_CONTACTS_SC,
		R.string.GP_DESCRIPTION_CONTINUE_SC, R.string.GP_EXPLAIN_PHONE_SC,
		R.string.GP_EXPLAIN_STORAGE_SC, R.string.GP_EXPLAIN_LOCATION_SC,
		R.string.GP_EXPLAIN_SMS_SC, R.string.GP_EXPLAIN_CONTACTS_SC, 
		R.string.GP_DESCRIPTION_ALLOW_SC,
		R.string.GP_CANNOT_GO_BACK_SC, R.string.GP_FIRST_EXPLAIN_PHONE_SC,
		R.string.GP_FIRST_EXPLAIN_STORAGE_SC, R.string.GP_FIRST_EXPLAIN_LOCATION_SC,
		R.string.GP_FIRST_EXPLAIN_SMS_SC, R.string.GP_FIRST_EXPLAIN_CONTACTS_SC,
		R.string.GP_REQUEST_TITLE_SC, R.string.GP_CONTINUE_SC,
		R.string.GP_CAMERA_SC, R.string.GP_DENY_CAMERA_SC,
		R.string.GP_EXPLAIN_CAMERA_SC, R.string.GP_FIRST_EXPLAIN_CAMERA_SC,
		R.string.GP_DENY_SMS_AND_PHONE_SC, R.string.GP_EXPLAIN_SMS_AND_PHONE_SC, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_SC,
		R.string.GP_DENY_PHONE_NEW_SC, R.string.GP_EXPLAIN_PHONE_NEW_SC, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_SC,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_SC, R.string.GP_DESCRIPTION_ALLOW_NEW_SC, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_SC,
		R.string.GP_DENIED_SMS_AND_PHONE_SC, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_SC, R.string.GP_EXPLAIN_NOTIFICATION_SC,
		R.string.GP_DENIED_NOTIFICATION_SC, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_SC
	}, {
		R.string.GP_SETTING_ES_LATAM, R.string.GP_CANCEL_ES_LATAM, R.string.GP_EXIT_ES_LATAM, R.string.GP_RETRY_ES_LATAM,
		R.string.GP_DENIED_ES_LATAM,
		R.string.GP_DESCRIPTION_DENY_ES_LATAM,
		R.string.GP_PHONE_ES_LATAM, R.string.GP_STORAGE_ES_LATAM, R.string.GP_LOCATION_ES_LATAM, R.string.GP_SMS_ES_LATAM,
		R.string.GP_CONTACTS_ES_LATAM,
		R.string.GP_DESCRIPTION_EXIT_ES_LATAM, R.string.GP_DENY_PHONE_ES_LATAM, R.string.GP_DENY_STORAGE_ES_LATAM,
		R.string.GP_DENY_LOCATION_ES_LATAM,
		R.string.GP_DENY_SMS_ES_LATAM, R.string.GP_DENY_CONTACTS_ES_LATAM,
		R.string.GP_DESCRIPTION_CONTINUE_ES_LATAM, R.string.GP_EXPLAIN_PHONE_ES_LATAM,
		R.string.GP_EXPLAIN_STORAGE_ES_LATAM, R.string.GP_EXPLAIN_LOCATION_ES_LATAM,
		R.string.GP_EXPLAIN_SMS_ES_LATAM, R.string.GP_EXPLAIN_CONTACTS_ES_LATAM, 
		R.string.GP_DESCRIPTION_ALLOW_ES_LATAM,
		R.string.GP_CANNOT_GO_BACK_ES_LATAM, R.string.GP_FIRST_EXPLAIN_PHONE_ES_LATAM,
		R.string.GP_FIRST_EXPLAIN_STORAGE_ES_LATAM, R.string.GP_FIRST_EXPLAIN_LOCATION_ES_LATAM,
		R.string.GP_FIRST_EXPLAIN_SMS_ES_LATAM, R.string.GP_FIRST_EXPLAIN_CONTACTS_ES_LATAM,
		R.string.GP_REQUEST_TITLE_ES_LATAM, R.string.GP_CONTINUE_ES_LATAM,
		R.string.GP_CAMERA_ES_LATAM, R.string.GP_DENY_CAMERA_ES_LATAM,
		R.string.GP_EXPLAIN_CAMERA_ES_LATAM, R.string.GP_FIRST_EXPLAIN_CAMERA_ES_LATAM,
		R.string.GP_DENY_SMS_AND_PHONE_ES_LATAM, R.string.GP_EXPLAIN_SMS_AND_PHONE_ES_LATAM, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_ES_LATAM,
		R.string.GP_DENY_PHONE_NEW_ES_LATAM, R.string.GP_EXPLAIN_PHONE_NEW_ES_LATAM, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_ES_LATAM,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_ES_LATAM, R.string.GP_DESCRIPTION_ALLOW_NEW_ES_LATAM, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_ES_LATAM,
		R.string.GP_DENIED_SMS_AND_PHONE_ES_LATAM, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_ES_LATAM, R.string.GP_EXPLAIN_NOTIFICATION_ES_LATAM,
		R.string.GP_DENIED_NOTIFICATION_ES_LATAM, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_ES_LATAM
	}, {
		R.string.GP_SETTING_CN, R.string.GP_CANCEL_CN, R.string.GP_EXIT_CN, R.string.GP_RETRY_CN, R.string.GP_DENIED_CN,
		R.string.GP_DESCRIPTION_DENY_CN,
		R.string.GP_PHONE_CN, R.string.GP_STORAGE_CN, R.string.GP_LOCATION_CN, R.string.GP_SMS_CN, R.string.GP_CONTACTS_CN,
		R.string.GP_DESCRIPTION_EXIT_CN, R.string.GP_DENY_PHONE_CN, R.string.GP_DENY_STORAGE_CN, R.string.GP_DENY_LOCATION_CN,
		R.string.GP_DENY_SMS_CN, R.string.GP_DENY_CONTACTS_CN,
		R.string.GP_DESCRIPTION_CONTINUE_CN, R.string.GP_EXPLAIN_PHONE_CN,
		R.string.GP_EXPLAIN_STORAGE_CN, R.string.GP_EXPLAIN_LOCATION_CN,
		R.string.GP_EXPLAIN_SMS_CN, R.string.GP_EXPLAIN_CONTACTS_CN, 
		R.string.GP_DESCRIPTION_ALLOW_CN,
		R.string.GP_CANNOT_GO_BACK_CN, R.string.GP_FIRST_EXPLAIN_PHONE_CN,
		R.string.GP_FIRST_EXPLAIN_STORAGE_CN, R.string.GP_FIRST_EXPLAIN_LOCATION_CN,
		R.string.GP_FIRST_EXPLAIN_SMS_CN, R.string.GP_FIRST_EXPLAIN_CONTACTS_CN,
		R.string.GP_REQUEST_TITLE_CN, R.string.GP_CONTINUE_CN,
		R.string.GP_CAMERA_CN, R.string.GP_DENY_CAMERA_CN,
		R.string.GP_EXPLAIN_CAMERA_CN, R.string.GP_FIRST_EXPLAIN_CAMERA_CN,
		R.string.GP_DENY_SMS_AND_PHONE_CN, R.string.GP_EXPLAIN_SMS_AND_PHONE_CN, R.string.GP_FIRST_EXPLAIN_SMS_AND_PHONE_CN,
		R.string.GP_DENY_PHONE_NEW_CN, R.string.GP_EXPLAIN_PHONE_NEW_CN, R.string.GP_FIRST_EXPLAIN_PHONE_NEW_CN,
		R.string.GP_DESCRIPTION_CONTINUE_NEW_CN, R.string.GP_DESCRIPTION_ALLOW_NEW_CN, R.string.GP_REQUEST_TITLE_SMS_AND_PHONE_CN,
		R.string.GP_DENIED_SMS_AND_PHONE_CN, R.string.GP_FIRST_EXPLAIN_NOTIFICATION_CN, R.string.GP_EXPLAIN_NOTIFICATION_CN,
		R.string.GP_DENIED_NOTIFICATION_CN, R.string.GP_DESCRIPTION_CONTINUE_NEW_HELP_CN
	}};

	/**
	 * Row index into dialogStringIds, chosen by handlePermissionRequest; column k of that row is
	 * the string listed as k in the table's comment. It is 0 (English) until the first request,
	 * and whenever the resolved code matches no languageCodes entry. Example: a saved language of
	 * zt becomes "CN", index 17, so dialogStringIds[17][2] is GP_EXIT_CN.
	 */
	public static int languageIndex = 0;

	/**
	 * Set in onCreate before handlePermissionRequest runs, because every dialog in this class is
	 * posted through activity.runOnUiThread. In the start-activity branch of onCreate it is not
	 * assigned, so it keeps whatever an earlier instance stored, or null.
	 */
	public static Activity activity;

	/**
	 * Takes one of two paths. If AppPaths reports the app is not initialized, this activity hands
	 * off to the package's Start activity and closes. Otherwise it reads the "permission" string
	 * array from its intent extras and starts the flow.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int emulatorMode = WrapperConfig.emulatorMode;
		// Without AppPaths initialized, the permission flow is not attempted. Instead the activity
		// named by the package name plus ".Start" is launched, with the extra StartFromOutMem set
		// to "Yes".
		if (!AppPaths.appInitialized) {
			Intent localIntent = new Intent();
			localIntent.putExtra("StartFromOutMem", "Yes");
			localIntent.setClassName(getPackageName(), new StringBuilder().append(getPackageName()).append(".Start")
					.toString());
			// This clears the existing task so the start activity becomes its root.
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(localIntent);
			finish();
			// Calling onDestroy directly after finish() makes
			// AppPaths.onPermissionActivityDestroyed run immediately in this branch, ahead of the
			// platform's own destroy callback.
			onDestroy();
		} else {

			// Must come before handlePermissionRequest, which posts its dialogs through this
			// static field.
			activity = this;

			Bundle extras = getIntent().getExtras();

			// The intent must carry extras, or getStringArray is called on null and throws. A
			// missing "permission" array makes handlePermissionRequest return without finishing,
			// which leaves this activity open.
			handlePermissionRequest(extras.getStringArray("permission"));

			GamePermission.hasResumed = false;
		}
	}

	/**
	 * Platform callback for every requestPermissions call made from this activity; requestCode is
	 * not checked, so all requests go through the same handling. permissions and grantResults are
	 * parallel arrays. Each of seven known names updates its AppPaths granted flag and its
	 * per-permission preference. Any other name, such as the READ_EXTERNAL_STORAGE follow-up,
	 * matches no branch, and requestNextPermission then runs as usual.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 回调获取申请权限结果
		for (int i = 0; i < permissions.length; i++)
			new StringBuilder().append("Permission: ").append(permissions[i]).append(" is ")
					.append(grantResults[0] == PackageManager.PERMISSION_GRANTED ? "ALLOWED" : "DENIED");

		// Index i pairs each name with its own result. The ifs are independent tests, so a name
		// outside the seven handled ones falls through all of them untouched.
		for (int i = 0; i < permissions.length; i++) {
			if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					AppPaths.phoneGranted = true;
				else
					AppPaths.phoneGranted = false;
				// The denied preference is the inverse of the grant and is rewritten on every
				// result, so a later grant clears an earlier denial. The permission name is passed
				// as the last argument, the same name-plus-key pair that
				// allPermissionsPermanentlyDenied reads back.
				AppPaths.putPrefBoolean("game_permission_denied", AppPaths.phoneGranted ? false : true, permissions[i]);
			}

			if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					AppPaths.storageGranted = true;
					// SDK_INT above N_MR1 means API 26 or later. From that level a grant no longer
					// extends to other permissions of the same group, so READ_EXTERNAL_STORAGE is
					// requested separately. Its result arrives in a later call of this method.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
						requestPermissions(new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, 0);
						AppPaths.readStorageRequested = true;
					}
				} else
					AppPaths.storageGranted = false;
				// This reflects only the WRITE_EXTERNAL_STORAGE result; the follow-up read request
				// issued above does not change it here.
				AppPaths.putPrefBoolean("game_permission_denied", AppPaths.storageGranted ? false : true, permissions[i]);
			}

			if (permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					AppPaths.locationGranted = true;
				else
					AppPaths.locationGranted = false;
				AppPaths.putPrefBoolean("game_permission_denied", AppPaths.locationGranted ? false : true, permissions[i]);
			}

			if (permissions[i].equals("android.permission.SEND_SMS")) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					AppPaths.smsGranted = true;
					// Follows the same API 26 rule as storage: a SEND_SMS grant does not cover
					// READ_SMS or RECEIVE_SMS, so both are requested together and both request
					// flags are set.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
						requestPermissions(new String[] {"android.permission.READ_SMS", "android.permission.RECEIVE_SMS"}, 0);
						AppPaths.readSmsRequested = true;
						AppPaths.receiveSmsRequested = true;
					}
				} else
					AppPaths.smsGranted = false;
				AppPaths.putPrefBoolean("game_permission_denied", AppPaths.smsGranted ? false : true, permissions[i]);
			}

			if (permissions[i].equals("android.permission.GET_ACCOUNTS")) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					AppPaths.accountsGranted = true;
				else
					AppPaths.accountsGranted = false;
				AppPaths.putPrefBoolean("game_permission_denied", AppPaths.accountsGranted ? false : true, permissions[i]);
			}

			if (permissions[i].equals("android.permission.CAMERA")) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					AppPaths.cameraGranted = true;
				else
					AppPaths.cameraGranted = false;
				AppPaths.putPrefBoolean("game_permission_denied", AppPaths.cameraGranted ? false : true, permissions[i]);
			}

			// Notifications are the only permission that uses both preferences. A grant sets
			// "game_permission_allowed" and leaves the denied flag as it was. A denial marks the
			// permission denied only in the cases tested below, and then always ends the activity.
			if (permissions[i].equals("android.permission.POST_NOTIFICATIONS")) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					AppPaths.notificationGranted = true;
					// This always stores true, and no code in this class ever writes the allowed
					// flag as false, so once set it stays set.
					AppPaths.putPrefBoolean("game_permission_allowed", AppPaths.notificationGranted ? true : false, permissions[i]);
				} else {
					boolean _denied = AppPaths.getPrefBoolean("game_permission_denied", false, permissions[i]);
					boolean _allowed = AppPaths.getPrefBoolean("game_permission_allowed", false, permissions[i]);

					// Worked cases, where rationale means shouldShowRequestPermissionRationale.
					// denied=true with rationale=false matches the first clause. denied=false,
					// allowed=true, rationale=false matches the second. denied=false,
					// allowed=false, rationale=true matches the third. denied=false,
					// allowed=false, rationale=false matches none, so that denial is not recorded
					// and notificationGranted keeps its earlier value.
					if ((!shouldShowRequestPermissionRationale(permissions[i]) && _denied)
							|| (!shouldShowRequestPermissionRationale(permissions[i]) && !_denied && _allowed)
							|| (shouldShowRequestPermissionRationale(permissions[i]) && !_denied && !_allowed)
							) {
						AppPaths.notificationGranted = false;
						AppPaths.putPrefBoolean("game_permission_denied", AppPaths.notificationGranted ? false : true, permissions[i]);
					}

					// A notification denial finishes with RESULT_OK whether or not it was
					// recorded. finish() only schedules the close, so the rest of the loop and the
					// requestNextPermission call below still run.
					setResult(RESULT_OK);
					finish();
				}
			}
		}

		// Runs after every callback, including those for the storage and SMS follow-up requests,
		// to check whether anything in pendingPermissions is still missing.
		requestNextPermission();
	}

	/**
	 * Re-filters the static pendingPermissions against the current grants with floor 0. Each pass
	 * therefore targets whatever is still ungranted, and finishes with RESULT_OK once nothing is.
	 * A null pendingPermissions yields null from the filter and also finishes.
	 */
	private void requestNextPermission() {
		String[] permissions = getPermissionsToRequest(pendingPermissions, 0);
		if (permissions != null) {
			for (int i = 0; i < permissions.length; i++)
				new StringBuilder().append("Need Allow:").append(permissions[i]);

			// Here a true result selects ExplainDialogRunnable and a false result selects
			// PermissionRationaleDialog. Example: pending {CAMERA}, still ungranted, with a false
			// rationale check and a stored denial, gives false, so the rationale dialog is posted.
			// With a true rationale check the result is true, so the settings runnable is posted.
			if (allPermissionsPermanentlyDenied(permissions))
				showSettingsDialog(permissions);
			else
				showRationaleDialog(permissions);
		} else {
			// Reached when every pending permission is granted or has a request level of 0. The
			// result code is RESULT_OK either way.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Resolves languageIndex, computes pendingPermissions, then takes one of three routes: post a
	 * dialog runnable, call requestPermissions directly (notifications on API 33 and later only),
	 * or finish with RESULT_OK. Each route that posts or requests returns at once. Routes that
	 * finish fall through to the end of the method, with nothing left to run.
	 */
	private void handlePermissionRequest(String[] permissions) {
		boolean alreadyDenied;
		boolean alreadyAllowed;

		// Returns without setResult or finish, so the activity stays open and nothing is posted.
		if (permissions == null) {
			return;
		}

		// Default when no mapping below applies, and the fallback when any step in the try block
		// throws.
		String language = "EN";
		try {
			// A saved game language takes priority over the device locale; a null or empty value
			// falls through to the locale mapping.
			String gameLanguage = AppPaths.getPrefString("save_game_language", "",
					getPackageName());
			new StringBuilder().append("gamelanguage:").append(gameLanguage);
			if ((gameLanguage == null) || gameLanguage.equals("")) {
				// Device codes are mapped onto languageCodes entries: KO to KR, JA to JP, ZH by
				// country, ES by country, EC to ES_LATAM, and PT to BR only for Brazil. Codes
				// already equal to an entry, such as FR or RU, pass through unchanged.
				language = AppPaths.getLanguage().toUpperCase();
				new StringBuilder().append("language:").append(language)
						.append(" country ").append(AppPaths.getCountry());
				if (language.equals("KO")) {
					language = "KR";
				}

				if (language.equals("JA")) {
					language = "JP";
				}

				if (language.equals("ZH")) {
					// Example: zh with country TW resolves to CN (index 17); zh with any other
					// country resolves to SC (index 15).
					if (AppPaths.getCountry().toUpperCase().equals("TW")) {
						language = "CN";
					} else {
						language = "SC";
					}
				}
				// Example: es in MX becomes ES_LATAM (index 16), while es in ES becomes SP (index
				// 4).
				if (language.equals("ES")) {
					if (AppPaths.getCountry().toUpperCase().equals("ES"))
						language = "SP";
					else {
						language = "ES_LATAM";
					}
				}
				if (language.equals("EC")) {
					language = "ES_LATAM";
				}

				// pt in PT stays PT (index 8); only pt with country BR becomes BR (index 7).
				if ((language.equals("PT"))
						&& (AppPaths.getCountry().toUpperCase().equals("BR"))) {
					language = "BR";
				}
			} else {
				// Saved values get only two remaps, ZH to SC and ZT to CN. Any other saved code
				// must already equal a languageCodes entry. A saved es or ko becomes "ES" or "KO",
				// matches nothing, and ends at index 0.
				language = gameLanguage.toUpperCase();

				if (language.equals("ZH"))
					language = "SC";
				if (language.equals("ZT")) {
					language = "CN";
				}
			}
		} catch (Exception ex) {
			language = "EN";
		}

		// -1 marks no match. The loop stops at the first equal entry, and the fallback is row 0,
		// English.
		languageIndex = -1;
		for (int i = 0; i < languageCodes.length; ++i) {
			if (language.equals(languageCodes[i])) {
				languageIndex = i;
				break;
			}
		}
		if (languageIndex == -1) {
			languageIndex = 0;
		}
		new StringBuilder().append("languageIndex:").append(languageIndex);

		pendingPermissions = null;
		// Floor 0 keeps a permission only when it is not yet granted and its AppPaths request
		// level is at least 1.
		pendingPermissions = getPermissionsToRequest(permissions, 0);

		// First route: something is still missing, and allPermissionsPermanentlyDenied returns
		// true for it. That holds when no pending permission combines a false rationale check with
		// a stored denial, which a never-denied list always satisfies.
		if ((pendingPermissions != null) && !allPermissionsPermanentlyDenied(pendingPermissions)) {
			// TIRAMISU is API 33, the level at which POST_NOTIFICATIONS became a runtime
			// permission; below it, notifications get no special handling here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// Only permissions[0] of the original list is tested, so a list that begins with
				// POST_NOTIFICATIONS is treated as a notification request as a whole. With
				// notificationPromptEnabled off, that request finishes with RESULT_OK without
				// asking.
				if (permissions[0].equals("android.permission.POST_NOTIFICATIONS")) {
					if (AppPaths.notificationPromptEnabled) {
						showRationaleDialog(pendingPermissions);
						return;
					} else {
						setResult(RESULT_OK);
						finish();
					}
				} else {
					showRationaleDialog(pendingPermissions);
					return;
				}
			} else {
				showRationaleDialog(pendingPermissions);
				return;
			}
		} else if (allPermissionsPermanentlyDenied(permissions)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (permissions[0].equals("android.permission.POST_NOTIFICATIONS")) {
					alreadyDenied = AppPaths.getPrefBoolean("game_permission_denied", false, permissions[0]);
					alreadyAllowed = AppPaths.getPrefBoolean("game_permission_allowed", false, permissions[0]);

					// With notificationPromptEnabled on, every case asks the platform directly
					// except one: a true rationale check with both flags stored. With it off, only
					// the case where neither flag is stored yet asks directly. Example:
					// denied=true, allowed=false, rationale=true and prompt on matches the second
					// clause, so requestPermissions is called.
					if ((!alreadyDenied && !alreadyAllowed)
							|| (shouldShowRequestPermissionRationale(permissions[0]) && alreadyDenied && !alreadyAllowed
								&& AppPaths.notificationPromptEnabled)
							|| ((!shouldShowRequestPermissionRationale(permissions[0]) || !alreadyDenied)
								&& AppPaths.notificationPromptEnabled)
							) {
						requestPermissions(permissions, 0);
						return;
					} else if (alreadyAllowed && alreadyDenied && AppPaths.notificationPromptEnabled) {
						showRationaleDialog(pendingPermissions);
						return;
					} else if (alreadyDenied && !alreadyAllowed && !AppPaths.notificationPromptEnabled) {
						showSettingsDialog(getPermissionsToRequest(pendingPermissions, 0));
						return;
					} else {
						setResult(RESULT_OK);
						finish();
					}
				} else {
					// Non-notification lists on API 33 and later, and every list before API 33,
					// post RequestDialogRunnable with the original, unfiltered list.
					activity.runOnUiThread(new RequestDialogRunnable(this, permissions));
					return;
				}
			} else {
				activity.runOnUiThread(new RequestDialogRunnable(this, permissions));
				return;
			}
		} else {
			// Third route: the check returned false for the original list, so at least one of its
			// permissions has a false rationale check and a stored denial, and the first route did
			// not apply. The activity finishes without a dialog.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Returns false as soon as one permission has a false shouldShowRequestPermissionRationale and
	 * a stored "game_permission_denied" of true. Otherwise, including for an empty array, it
	 * returns true. Example: {CAMERA, SEND_SMS} with CAMERA's rationale false and its denied flag
	 * true returns false at CAMERA, without reading SEND_SMS.
	 */
	private boolean allPermissionsPermanentlyDenied(String[] permissions) {
		boolean bOtherHasDenied = false;
		for (int other = 0; other < permissions.length; other++) {
			bOtherHasDenied = AppPaths.getPrefBoolean("game_permission_denied", false, permissions[other]);
			if ((!shouldShowRequestPermissionRationale(permissions[other]))
					&& (bOtherHasDenied)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts through the static activity rather than this, so activity must already be set.
	 * runOnUiThread runs the runnable at once when called on the UI thread and queues it
	 * otherwise.
	 */
	private void showRationaleDialog(String[] permissions) {
		activity.runOnUiThread(new PermissionRationaleDialog(this, permissions));
	}

	/**
	 * Same posting rule as showRationaleDialog, using ExplainDialogRunnable.
	 */
	private void showSettingsDialog(String[] permissions) {
		activity.runOnUiThread(new ExplainDialogRunnable(this, permissions));
	}

	/**
	 * @param permissions 当前判断的权限列表
	 * @param type        与各权限申请级别比较的下限
	 * @return 需要申请的权限，没有则为 null
	 */
	public final String[] getPermissionsToRequest(String[] permissions, int type) {
		// Seven names are recognized, each tied to its own AppPaths level field; any other name,
		// such as READ_EXTERNAL_STORAGE, is dropped even when ungranted. Input order is kept, and
		// a name listed twice is added twice. Example: {CAMERA, SEND_SMS, READ_SMS} with CAMERA
		// granted, smsRequestLevel 2 and type 0 gives {SEND_SMS}. With smsRequestLevel 0 the
		// result is null.
		String[] realPermissions = null;
		// Any exception in the loop is swallowed. Because realPermissions is assigned only at the
		// end, the method then returns null, the same value as nothing to request.
		try {
			List vArrayList = null;
			vArrayList = new ArrayList();
			if (permissions != null) {
				for (int i = 0; i < permissions.length; i++) {
					// Already-granted permissions are skipped before their level is checked.
					if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
						if ((permissions[i].equals("android.permission.READ_PHONE_STATE")) && (AppPaths.phoneRequestLevel > type)) {
							vArrayList.add("android.permission.READ_PHONE_STATE");
						}

						// 申请存储权限
						if ((permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE"))
								&& (AppPaths.storageRequestLevel > type)) {
							vArrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
						}

						// 申请定位权限
						if ((permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION"))
								&& (AppPaths.locationRequestLevel > type)) {
							vArrayList.add("android.permission.ACCESS_COARSE_LOCATION");
						}

						// 申请短信权限
						if ((permissions[i].equals("android.permission.SEND_SMS"))
								&& (AppPaths.smsRequestLevel > type)) {
							vArrayList.add("android.permission.SEND_SMS");
						}

						// 申请联系人权限-授权账户列表
						if ((permissions[i].equals("android.permission.GET_ACCOUNTS"))
								&& (AppPaths.accountsRequestLevel > type)) {
							vArrayList.add("android.permission.GET_ACCOUNTS");
						}

						// 申请摄像机权限
						if ((permissions[i].equals("android.permission.CAMERA")) && (AppPaths.cameraRequestLevel > type)) {
							vArrayList.add("android.permission.CAMERA");
						}

						// 申请通知权限
						if ((permissions[i].equals("android.permission.POST_NOTIFICATIONS")) && (AppPaths.notificationRequestLevel > type)) {
							vArrayList.add("android.permission.POST_NOTIFICATIONS");
						}
					}

				}
			}

			// An empty list becomes null rather than an empty array, so callers only need to test
			// for null.
			if (vArrayList.size() > 0) {
				realPermissions = (String[]) vArrayList.toArray(new String[vArrayList.size()]);
			}
		} catch (Exception ex) {
		}
		return realPermissions;
	}

	/**
	 * Runs on every destroy, including the direct call from onCreate's start-activity branch.
	 * AppPaths.onPermissionActivityDestroyed can therefore be reached twice for one instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppPaths.onPermissionActivityDestroyed();
	}

	@Override
	public void onResume() {
		super.onResume();
		new StringBuilder().append("On Resume:").append(hasResumed);
		int emulatorMode = WrapperConfig.emulatorMode;
	}
}

/*
 * Schedules local push notifications for six kinds of events, each identified by a NOTIFICATION_*
 * index into the name and message-id arrays. scheduleAllNotifications clears every pending push,
 * then for each kind works out the seconds until it should fire from the current city's buildings
 * and characters, and sends a push when that is positive. setNotificationsEnabled stores the
 * on/off flags, passes them to PushNotifier and saves them in the milestone list, from which
 * restoreSettings reads them back. The online flag is forced off there, so only the local flag has
 * lasting effect.
 */
package com.solsatra.android.GAND.social;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.CountdownState2;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.GloftDMKP.PushNotification.PushNotifier;
import com.solsatra.gllib.GLLib;
import com.solsatra.net.OnlineUtils;

public final class Notifications
{
	/**
	 * Both arrays are indexed by the NOTIFICATION_* constants. Their order must match those
	 * constants and parseNotification.
	 */
	private static String notificationTypeNames[] = { "BUILDINGS_READY", "MINIGAME_READY", "QUEST_READY", "THREE_DAYS_NO_PLAY", "BUILDING_CREATED", "CHARACTER_CREATED" };
	private static int notificationMessageIds[] = { 8242, 8244, 8246, 8248, 8252, 8253 };

	static final int NOTIFICATION_BUILDINGS_READY = 0;
	static final int NOTIFICATION_MINIGAME_READY = 1;
	static final int NOTIFICATION_QUEST_READY = 2;
	static final int NOTIFICATION_THREE_DAYS_NO_PLAY = 3;
	static final int NOTIFICATION_BUILDING_CREATED = 4;
	static final int NOTIFICATION_CHARACTER_CREATED = 5;
	static final int NUMBER_OF_NOTIFICATIONS = 6;

	/**
	 * Absolute trigger time, in GLLib milliseconds, of the last push scheduled for each kind;
	 * kinds not rescheduled keep their old value.
	 */
	private static long triggerTimes[] = new long[NUMBER_OF_NOTIFICATIONS];

	private static boolean localEnabled = false;
	private static boolean onlineEnabled = false;

	public static void initNotificationSettings()
	{
		PushNotifier.setLanguage( StringTable.getLanguageCode( StringTable.getCurrentLanguage() ) );
	}

	public static boolean isLocalEnabled()
	{
		return localEnabled;
	}

	public static boolean hasPushNotification()
	{
		return Log2.isPropertyOne( "Has-Push-Notification" );
	}

	public static void restoreSettings()
	{
		MilestoneList milestonelist;
		// The milestone list must be non-null. Applying its flags also writes them back and saves
		// the list.
		milestonelist = DmkOnline.getMilestoneList();
		setNotificationsEnabled( milestonelist.onlinePushEnabled, milestonelist.localPushEnabled );
	}

	public static boolean scheduleAllNotifications()
	{
		Log2.logTag( "Notifications", "Removing all PNs and adding them" );
		// Pending pushes are removed even when localEnabled is false, in which case nothing is
		// re-added and false is returned.
		PushNotifier.removeAll();

		boolean anyNotificationSet = false;
		for( byte i = 0; i < NUMBER_OF_NOTIFICATIONS; ++i )
		{
			Log2.reservedLog( ( new StringBuilder( "Notifications.checkIfNotificationHasToBeAdded: Checking " ) ).append( i ).toString() );

			boolean settingNotification = false;
			if( localEnabled )
			{
				int secondsToTrigger = 0;
				switch( i )
				{
					case NOTIFICATION_BUILDINGS_READY:
					{
						CityManager city_manager = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
						// With percentile 100 the result is the remaining time of the item that
						// finishes last. Example: two buildings with 120000 and 45000 ms left give
						// 120 seconds.
						secondsToTrigger = city_manager == null ? 0 : secondsUntilPercentile( 100, city_manager.getBuildingsReady() );
						break;
					}
					case NOTIFICATION_MINIGAME_READY:
					{
						CityManager city_manager = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
						secondsToTrigger = city_manager == null ? 0 : city_manager.getTimeLeft();
						Log2.reservedLog( ( new StringBuilder( "Notifications.getSecondsForNotificationTypeToTrigger: ERROR: Couldn't calculate seconds for Notification of type " ) ).append( i ).toString() );
						break;
					}
					case NOTIFICATION_QUEST_READY:
					{
						CityManager city_manager = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
						secondsToTrigger = city_manager == null ? 0 : secondsUntilPercentile( 100, city_manager.collectReady( new Vector() ) );
						break;
					}
					// secondsToTrigger stays 0 for this kind, so no push is sent for it from this
					// loop.
					case NOTIFICATION_THREE_DAYS_NO_PLAY:
						// handled by the game events, no local notification is scheduled
						GameEvents.refreshNotifications();
						break;
					case NOTIFICATION_BUILDING_CREATED:
						// Earliest, not latest, positive remaining time among buildings.
						secondsToTrigger = getSecondsUntilNextBuildingReady();
						break;
					case NOTIFICATION_CHARACTER_CREATED:
						// Earliest positive remaining minigame time among characters.
						secondsToTrigger = getSecondsUntilNextMinigameReady();
						break;
					default:
						Log2.reservedLog( ( new StringBuilder( "Notifications.checkIfNotificationHasToBeAdded: ERROR: Couldn't recognize the type of Notification " ) ).append( i ).toString() );
						break;
				}
				// Only a positive delay schedules a push and counts toward the return value.
				if( secondsToTrigger > 0 )
				{
					if( i >= 0 && i < NUMBER_OF_NOTIFICATIONS && secondsToTrigger > 0 )
					{
						// Casting to long before multiplying keeps large delays from overflowing
						// int: 3000000 seconds times 1000 exceeds the int range.
						triggerTimes[i] = GLLib.currentTimeMillis() + ( long )secondsToTrigger * 1000L;
						Log2.reservedLog( ( new StringBuilder( "Notifications.addNewNotificationOfType: ADDING NEW LOCAL PUSH NOTIFICATION OF TYPE " ) ).append( notificationTypeNames[i] ).append( " TO BE TRIGGERED IN " ).append( secondsToTrigger ).append( " seconds. On Date: " ).append( new Date( triggerTimes[i] ) ).toString() );

						Hashtable extras = new Hashtable();
						extras.put( "per_of_day", "1" );
						// infopush carries the type name, the same string parseNotification maps
						// back to an index.
						extras.put( "infopush", notificationTypeNames[i] );

						if( i == NOTIFICATION_THREE_DAYS_NO_PLAY )
							extras.put( "limit_time", "1" );

                        extras.put( "sound", "sfx_push_notification" );
                        String message;
						if ( i == NOTIFICATION_THREE_DAYS_NO_PLAY )
						{
							message = ( areAllCharactersReady() ? StringTable.getString( 8250 ) : StringTable.getString( notificationMessageIds[i] ) );
						}
						else
						{
							message = StringTable.getString( notificationMessageIds[i] );
						}
						
						OnlineUtils.sendLocalPush( notificationTypeNames[i], Log2.getLocalizedAppName(), message, null, null, extras, secondsToTrigger );
						Log2.reservedLog( ( new StringBuilder( "Notifications.addNewNotificationOfType: List of Notifications: " ) ).append( OnlineUtils.getLocalPushData() ).toString() );
					} else
					{
						Log2.reservedLog( ( new StringBuilder( "Notifications.addNewNotificationOfType: WARNING: Seconds to trigger (" ) ).append( secondsToTrigger ).append( ") must be higher than 0  or Wrong Notification Type provided: " ).append( notificationTypeNames[i] ).toString() );
					}
					settingNotification = true;
				}
			}
			anyNotificationSet = anyNotificationSet || settingNotification;
		}

		return anyNotificationSet;
	}

	public static void restoreAll()
	{
		Log2.logTag( "Notifications", "Removing all PNs" );
		PushNotifier.removeAll();
	}

	private static int getSecondsUntilNextBuildingReady()
	{
		int secondsTillNextReady = 0;

		CityManager city_mgr = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
		if( city_mgr != null )
		{
			// 999999999 marks "none found"; if no building has a positive time the method returns
			// 0, which the caller treats as nothing to schedule. Example: times 300, -1 and 90
			// give 90.
			int earliestReadyTime = 999999999;
			Vector buildingVector = city_mgr.getBuildingsFiltered( false, false );

			for( int i = 0; i < buildingVector.size(); ++i )
			{
				Object obj = buildingVector.elementAt( i );
				if( obj instanceof CityBuilding )
				{
					CityBuilding building = ( CityBuilding )obj;
					int timeLeft = remainingSecondsOfBuilding( building );
					if( timeLeft > 0 && timeLeft < earliestReadyTime )
					{
						earliestReadyTime = timeLeft;
					}
				}
			}
			if( earliestReadyTime < 999999999 )
			{
				secondsTillNextReady = earliestReadyTime;
			}
		}

		return secondsTillNextReady;
	}

	private static int getSecondsUntilNextMinigameReady()
	{
		int secondsTillNextReady = 0;

		CityManager city_mgr = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
		if( city_mgr != null )
		{
			// Same search as for buildings, over characters; the -1 given for characters without a
			// minigame timer is skipped.
			int earliestMinigameReadyTime = 999999999;
			Vector characterMinigameReadyVector = city_mgr.collectPedestrians( new Vector() );

			for( int i = 0; i < characterMinigameReadyVector.size(); ++i )
			{
				Object obj = characterMinigameReadyVector.elementAt( i );
				if( obj != null && obj instanceof Pedestrian )
				{
					Pedestrian pedestrian = ( Pedestrian )obj;
					int timeLeft = remainingSecondsOfMinigame( pedestrian );
					if( timeLeft > 0 && timeLeft < earliestMinigameReadyTime )
					{
						earliestMinigameReadyTime = timeLeft;
					}
				}
			}
			if( earliestMinigameReadyTime < 999999999 )
			{
				secondsTillNextReady = earliestMinigameReadyTime;
			}
		}

		return secondsTillNextReady;
	}

	private static boolean areAllCharactersReady()
	{
		boolean allCharactersReady = false;

		final int STORE_CATEGORY_CHARACTER_INDEX = 1;
		final int DONE_AND_OWNED_STATE = 2;
		// An item counts as ready when owned or when its state value is 2; the first one that is
		// neither returns false. An empty category gives true.
		for( int i = 0; i < ShopManager.getCategorySize( STORE_CATEGORY_CHARACTER_INDEX ); ++i )
		{
			if( ShopManager.isOwned( STORE_CATEGORY_CHARACTER_INDEX, i ) || ShopManager.getStateValue( STORE_CATEGORY_CHARACTER_INDEX, i ) == DONE_AND_OWNED_STATE )
				continue;
			allCharactersReady = false;
			return allCharactersReady;
		}
		allCharactersReady = true;

		return allCharactersReady;
	}

	/**
	 * Removes items from the caller's vector. With ignore = count*percentile/100, raised to 1 if
	 * it is 0, it drops the count - ignore items that finish last, then returns the whole seconds
	 * left on the latest remaining one. Example: percentile 50 with items at 10, 20, 30, 40 and 50
	 * s gives ignore 2, drops 50, 40 and 30, and returns 20.
	 */
	private static int secondsUntilPercentile( int percentile, Vector unreadyItemsVector )
	{
		int itemsCount = unreadyItemsVector.size();

		int secondsUntilTriggerTime = 0;
		if( itemsCount > 0 )
		{
			int itemsToIgnoreCount = itemsCount * percentile / 100;
			if( itemsToIgnoreCount == 0 )
				itemsToIgnoreCount = 1;

			itemsCount = itemsCount - itemsToIgnoreCount;

			Vector lastItemsVector = new Vector();
			Object lastElement;
			while( lastItemsVector.size() < itemsCount )
			{
				lastElement = findLatestElement( unreadyItemsVector );
				lastItemsVector.addElement( lastElement );
				unreadyItemsVector.removeElement( lastElement );
			}
			
			lastElement = findLatestElement( unreadyItemsVector );
			// No item with a positive time gives 0; milliseconds are truncated, so 45999 ms gives
			// 45.
			if( lastElement == null )
				secondsUntilTriggerTime = 0;
			else if( lastElement instanceof CityBuilding )
				secondsUntilTriggerTime = ( ( CityBuilding )lastElement ).getRemainingMillis() / 1000;
			else if( lastElement instanceof Pedestrian )
				secondsUntilTriggerTime = ( ( Pedestrian )lastElement ).getMinigameTimeLeft() / 1000;
		}
		return secondsUntilTriggerTime;
	}

	/**
	 * Inverse of notificationTypeNames; null or an unknown name gives -1.
	 */
	public static int parseNotification( String type )
	{
		// get the index of the type in the notificationTypeNames list
		int index = -1;
		if ( type != null )
		{
			if ( type.equals( "BUILDINGS_READY" ) )
				index = NOTIFICATION_BUILDINGS_READY;
			else if ( type.equals( "MINIGAME_READY" ) )
				index = NOTIFICATION_MINIGAME_READY;
			else if ( type.equals( "QUEST_READY" ) )
				index = NOTIFICATION_QUEST_READY;
			else if ( type.equals( "THREE_DAYS_NO_PLAY" ) )
				index = NOTIFICATION_THREE_DAYS_NO_PLAY;
			else if ( type.equals( "BUILDING_CREATED" ) )
				index = NOTIFICATION_BUILDING_CREATED;
			else if ( type.equals( "CHARACTER_CREATED" ) )
				index = NOTIFICATION_CHARACTER_CREATED;
		}
		return index;
	}

	public static void setNotificationsEnabled( boolean onlineEnabled, boolean localEnabled )
	{
		new StringBuilder( "Tester enableLocal = " ).append( localEnabled );
		// GameEvents.refreshNotifications runs while onlineEnabled still holds the passed value;
		// only afterwards is it reset to false and saved as false.
		Notifications.onlineEnabled = onlineEnabled;
		Notifications.localEnabled = localEnabled;

		Log2.reservedLog( ( new StringBuilder( "Notifications: Enabled Online? " ) ).append( onlineEnabled ).append( " Enabled Local? " ).append( localEnabled ).toString() );
		PushNotifier.setPushEnabled( localEnabled );

		GameEvents.refreshNotifications();
		Notifications.onlineEnabled = false;

		PushNotifier.setOnlineEnabled( false );

		MilestoneList milestonelist = DmkOnline.getMilestoneList();
		milestonelist.onlinePushEnabled = false;
		milestonelist.localPushEnabled = localEnabled;
		DmkOnline.saveMilestoneList();
	}

	public static boolean isEnabled()
	{
		// The last assignment to onlineEnabled in setNotificationsEnabled is false, so once that
		// method has run this returns localEnabled.
		return localEnabled || onlineEnabled;
	}

	private static int remainingSecondsOfBuilding( CityBuilding building )
	{
		int totalCompileTime = -1;
		// -1 unless the building's state is a CountdownState2. Otherwise the accounting value, in
		// seconds, minus the unrotated startTime converted from milliseconds to whole seconds;
		// zero or negative results are skipped by the caller.
		if( building.state != null && ( building.state instanceof CountdownState2 ) )
		{
			totalCompileTime = building.getAccountingValue();
			long timeElapsed = TimeUtil.unrotateLong( building.startTime );
			totalCompileTime -= ( int )( timeElapsed / 1000L );
		}
		return totalCompileTime;
	}

	/**
	 * -1 unless the character has a timed job. Milliseconds left become whole seconds.
	 */
	private static int remainingSecondsOfMinigame( Pedestrian pedestrian )
	{
		int peds_remaining_seconds = -1;
		if( pedestrian.getMinigameTimer() != null )
		{
			peds_remaining_seconds = pedestrian.getMinigameTimeLeft() / 1000;
		}
		return peds_remaining_seconds;
	}

	private static Object findLatestElement( Vector vector )
	{
		// Returns the element with the most milliseconds left; ties keep the earlier one, and
		// other types count as 0. Null when the vector is empty or no element has time left.
		long largestTriggerTime = 0L;
		Object latestElement = null;

		for( int i = 0; i < vector.size(); ++i )
		{
			Object obj = vector.elementAt( i );
			long triggerTime = 0;
			if( obj instanceof CityBuilding )
			{
				triggerTime = ( ( CityBuilding )obj ).getRemainingMillis();
			}
			else if( obj instanceof Pedestrian )
			{
				triggerTime = ( ( Pedestrian )obj ).getMinigameTimeLeft();
			}

			if( triggerTime > largestTriggerTime )
			{
				latestElement = obj;
				largestTriggerTime = triggerTime;
			}
		}
		return latestElement;
	}

	// Names the game uses: after loading the social save, when pausing, and to check support.
	public static void refresh()
	{
		restoreSettings();
	}

	public static void saveAll()
	{
		// The return value of scheduleAllNotifications is dropped.
		scheduleAllNotifications();
	}

	/** The settings screen's switch: online and local pushes together. */
	public static void setEnabled(android.content.Context context, boolean enabled)
	{
		// Sets both flags to the same value, though setNotificationsEnabled then forces the online
		// one off.
		setNotificationsEnabled(enabled, enabled);
	}

	public static boolean isSupported()
	{
		return hasPushNotification();
	}
}

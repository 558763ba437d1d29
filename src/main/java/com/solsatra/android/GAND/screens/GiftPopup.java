/*
 * Shows a received gift and grants it when a button is pressed. The gift comes either from a
 * friend, through showGift with three encoded slots, or from an inbox JSON message, through
 * showJsonGift. onEnter fills the label and sprite from the first slot, in order magic, gems,
 * item, whose decoded value is not -1. It also uses canClaim to pick which buttons show. onCommand
 * then grants that same slot through Inventory, may show an ad, closes the layer, clears the
 * online gift state and fires the one-shot callback. The show methods set giftIds, isJsonGift and
 * jsonData, so one of them must run before the layer is entered.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.android.GAND.social.InboxMessage;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.callback.ResultCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class GiftPopup extends GUILayer
{
	/**
	 * Sender of a friend gift. showJsonGift does not change it. onCommand case 10 reads it, and so
	 * does GiftResultHandler once the server replies.
	 */
	Friend giftInfo;
	/**
	 * True only when a friend gift's sender reports its cooldown as finished. onEnter uses it to
	 * show either claim buttons 9 and 10 or just button 8.
	 */
	private boolean canClaim;

	/**
	 * Called once with null after a gift is granted, then cleared. Nothing in this class sets it.
	 */
	ResultCallback callback;

	/**
	 * Puts template 16387 with the level into label 6, and gives sprite 13 the frame and variant
	 * of collectable -2.
	 */
	private final void showMagicGift(int level)
	{
		String s = StringTable.getTemplate(16387).withArg(StringTable.toKey(level)).build();

		getLabel(6).setTextOnly(s);

		AnimatedSprite sprite = getAnimatedSprite(13);
		sprite.setFrame(Collectable.getSizeClass(-2));
		sprite.setValueAt(7, Collectable.getVariant(-2));

		// Log2.tmpRect is shared scratch space: it is filled with emitter 12's bounds and used by
		// fitToRect at once.
		getEmitter(12).getRectOnGui(Log2.tmpRect, 0, 0);
		sprite.fitToRect(Log2.tmpRect, true, true, true, 0);
	}

	/**
	 * Same layout as showMagicGift, but for collectable -6. A value of 1 uses template 16388, and
	 * every other value uses 16389.
	 */
	private final void showGemGift(int value)
	{
		String s;
		if (value == 1)
		{
			s = StringTable.getTemplate(16388).withArg(StringTable.toKey(value)).build();
		}
		else
		{
			s = StringTable.getTemplate(16389).withArg(StringTable.toKey(value)).build();
		}

		getLabel(6).setTextOnly(s);

		AnimatedSprite sprite = getAnimatedSprite(13);
		sprite.setFrame(Collectable.getSizeClass(-6));
		sprite.setValueAt(7, Collectable.getVariant(-6));

		getEmitter(12).getRectOnGui(Log2.tmpRect, 0, 0);
		sprite.fitToRect(Log2.tmpRect, true, true, true, 0);
	}

	/**
	 * Reached after a grant, and also when the JSON message cannot be parsed.
	 */
	private final void closeDialog()
	{
		activateLayer(false);

		DmkOnline.clearGiftState();
	}

	/**
	 * Three encoded slots, checked by decodeGift in order 0, 1, 2. The first one that does not
	 * decode to -1 is shown and granted.
	 */
	private int[] giftIds;

	private boolean isJsonGift = false;

	private InboxMessage jsonData = null;

	public GiftPopup(final int id, final short[][] components)
	{
		super(id, components);
	}

	public static GiftPopup getInstance()
	{
		return (GiftPopup)ScreenManager.getLayer(65);
	}

	public final void showGift(final Friend friend, final int ids[])
	{
		isJsonGift = false;
		giftIds = ids;
		giftInfo = friend;

		// A null friend can never claim.
		canClaim = (friend != null)? friend.isCooldownFinished() : false;

		getWidget(3).setVisible(true);
		getWidget(4).setVisible(true);

		this.activateLayer(true);
		Browser.track("Gift_Received");
	}

	@Override
	public final boolean onKeyEvent(final int keyCode, final int... args)
	{

		// keyCode -1 acts as the back key and goes through button 9, so backing out still grants
		// the gift.
		if(keyCode == -1)
		{
			onCommand(9);
            return true;
        }
        return false;
	}

	void showJsonGift(final InboxMessage request)
	{
		isJsonGift = true;
		// A new array is made on each call. All three slots start as encodeGift(0), and onEnter
		// rewrites them from jsonData.
		giftIds = new int[3];

		giftIds[0] = TimeUtil.encodeGift(0);
		giftIds[1] = TimeUtil.encodeGift(0);
		giftIds[2] = TimeUtil.encodeGift(0);
		jsonData = request;

		getWidget(3).setVisible(true);

		this.activateLayer(true);
		Browser.track("Gift_Received");
	}

	@Override
	public final void onCommand(final int cmdId)
	{
		switch (cmdId)
		{
			case 9:
			case 8:
				break;

			// Claim button. A fake bot's cooldown is handled here; a real friend's cooldown is
			// started by GiftResultHandler when acceptGift replies. In both cases the code below
			// still grants the gift.
			case 10:
				Analytics.logEvent(31);
				LoadingLayer.showWithText(StringTable.getString(8216), false);

				if(giftInfo.isFakeBot())
				{
					giftInfo.startDailyCooldownAndNotify();
					FriendListContainer.getInstance().updateTabs();

					ScreenManager.suspendLayer(9);
					ClosePopupLayer.getInstance().activateLayer(true);
				}
				else
				{
					DmkOnline.acceptGift(giftInfo, new GiftResultHandler(this));
				}
				break;

			// Any other command returns before the grant, so nothing is added or closed.
			default:
				return;
		}

		// buttons 8, 9 and 10 all hand out the gift
		Analytics.logEvent(30);
		if (TimeUtil.decodeGift(giftIds[0]) != -1)
		{
			Analytics.logEvent(46);
			Inventory.addCurrency(1, TimeUtil.decodeGift(giftIds[0]));
			// Ads are shown only for friend gifts, and only once AdManager exists and is
			// initialized.
			if(!isJsonGift && AdManager.getInstance() != null && AdManager.isInitialized())
			{
				AdManager.showAd(TimeUtil.decodeGift(giftIds[0]), 0, 0, 240949, 0, 0);
			}
		}
		else if (TimeUtil.decodeGift(giftIds[1]) != -1)
		{
			Inventory.addCurrency(2, TimeUtil.decodeGift(giftIds[1]));
			if(!isJsonGift && AdManager.getInstance() != null && AdManager.isInitialized())
			{
				AdManager.showAd(0, TimeUtil.decodeGift(giftIds[1]), 0, 240949, 0, 0);
			}
		}
		else if (TimeUtil.decodeGift(giftIds[2]) != -1)
		{
			Inventory.addItem(TimeUtil.decodeGift(giftIds[2]), 1);
			if(!isJsonGift && AdManager.getInstance() != null && AdManager.isInitialized())
			{
				AdManager.showAd(0, 0, 0, 240949, 0, 226208);
			}
		}

		closeDialog();

		// The callback is cleared right after the call, so a later command does not fire it again.
		if(callback != null)
			callback.onData(null);

		callback = null;
	}

	@Override
	public final void onShow()
	{
	}

	@Override
	public final void onEnter()
	{
		Analytics.logEvent(34);

		if (isJsonGift)
		{
			try
			{
				// Only the first entry of gifts is used. For example,
				// {"gifts":[{"name":"gems","value":5}]} sets slot 1 to encodeGift(5) and slot 0 to
				// encodeGift(-1).
				JSONObject obj = new JSONObject(jsonData.rawJson);
				JSONArray gifts = obj.getJSONArray("gifts");

				obj = gifts.getJSONObject(0);

				String name = obj.getString("name");
				int amount = obj.getInt("value");

				// A name other than gems or magic leaves slots 0 and 1 at encodeGift(0) and sets
				// no label.
				if ("gems".equals(name))
				{
					giftIds[0] = TimeUtil.encodeGift(-1); // 0 magic
					giftIds[1] = TimeUtil.encodeGift(amount); // gems

					showGemGift(amount);
				}
				else if ("magic".equals(name))
				{
					giftIds[0] = TimeUtil.encodeGift(amount); // magic
					giftIds[1] = TimeUtil.encodeGift(-1); // 0 gems

					showMagicGift(amount);
				}
				giftIds[2] = TimeUtil.encodeGift(-1); // no items
			}
			catch (JSONException je)
			{
				je.printStackTrace();

				closeDialog();
			}
			// JSON gifts never offer the claim buttons.
			canClaim = false;
		}
		else if(TimeUtil.decodeGift(giftIds[0]) != -1)
		{
			showMagicGift(TimeUtil.decodeGift(giftIds[0]));
		}
		else if(TimeUtil.decodeGift(giftIds[1]) != -1)
		{
			showGemGift(TimeUtil.decodeGift(giftIds[1]));
		}
		else
		{
			int itemId = TimeUtil.decodeGift(giftIds[2]);

			// The item label is GameBalance entry 21 for this item id, formatted with a count of
			// 1, the single unit that addItem grants.
			getLabel(6).setTextOnly(StringTable.getFormatted(GameBalance.getValue(21, 0, itemId), 1));

			AnimatedSprite sprite = getAnimatedSprite(13);
			sprite.setFrame(Collectable.getSizeClass(itemId));
			sprite.setValueAt(7, Collectable.getItemVariant(itemId));

			getEmitter(12).getRectOnGui(Log2.tmpRect, 0, 0);
			sprite.fitToRect(Log2.tmpRect, true, true, true, 0);
		}

		// no claim here
		if (!canClaim)
		{
			getComponent(8).setVisible(true);
			getComponent(10).setVisible(false);
			getComponent(9).setVisible(false);

			// Label 6 is moved halfway toward the hidden label 7's x. For example, x 20 and x 100
			// give 60.
			getLabel(7).setVisible(false);

			// center the 'message' label
			getLabel(6).bounds.x += (int) ((getLabel(7).bounds.x - getLabel(6).bounds.x) * 0.5f);
		}
		else // claim enabled
		{
			getComponent(8).setVisible(false);
			getComponent(10).setVisible(true);
			getComponent(9).setVisible(true);
			getLabel(7).setVisible(true);
		}

		setFlag2(true);
	}
}

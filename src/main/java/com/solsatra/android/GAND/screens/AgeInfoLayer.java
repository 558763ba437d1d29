/*
 * Shows a popup about a character's age stage. onEnter reads the public age field, so callers must
 * set it before the layer is entered. It builds a two-line message: a header naming the character
 * for that age, then either an age-up line naming the character for the rank, or a can't-age-more
 * line when the rank is negative. It also sets the character sprite from CharacterDefinitions
 * lookups. The back key and the click area both close the layer through onCommand.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.city.CharacterDefinitions;

import com.solsatra.android.GAND.balance.StringTable;
public final class AgeInfoLayer extends GUILayer {
	AgeInfoLayer(int id, short[][] data) {
		super(id, data);
	}

	public static AgeInfoLayer getInstance() {
		return (AgeInfoLayer) ScreenManager.getLayer(LAYER_AGE_INFO);
	}

	@Override
	public final boolean onKeyEvent(int event, int... args) {
		switch (event) {
			case -1: // back key
				// Sends the back key down the same path as a tap on the click area, so both close
				// the layer with the same sound.
				onCommand(COMPONENT_BUTTON_CLICK_AREA);
				return true; // consume event

			default:
				return false;
		}
	}

	@Override
	public final void onCommand(int id) {
		switch (id) {
			case COMPONENT_BUTTON_CLICK_AREA:
				activateLayer(false);
				Analytics.playSfx(31);
				break;
		}
	}

	@Override
	public final void onEnter() {
		Analytics.playSfx(33);
		setFlag2(true);
		setFlag64(true);

		// Both values come from age: the frame id drives the name and sprite lookups, and a
		// negative rank selects the can't-age-more text.
		final int
				id = CharacterDefinitions.toFrameId(age),
				rank = CharacterDefinitions.getRank(age);
		StringBuilder builder = new StringBuilder(
				StringTable.getFormatter(STR_AGE_DISPLAY_HEADER)
						.addString(CharacterDefinitions.getName(id))
						.build())
				.append('\n');
		// The rank branch passes its rank through toFrameId before the name lookup, just as age
		// is.
		if (rank < 0)
			builder.append(StringTable
					.getString(STR_AGE_DISPLAY_CAN_AGE_NO_MORE));
		else
			builder.append(StringTable
					.getFormatter(STR_AGE_DISPLAY_AGE_UP).addString(
							CharacterDefinitions.getName(CharacterDefinitions.toFrameId(rank)))
					.build());
		getTextLabel(TEXTLABEL_AGE_DISPLAY_MESSAGE).setTextOnly(
				builder.toString());

		AnimatedSprite sprite = getAnimatedSprite(ANIMATEDSPRITE_AGE_DISPLAY_CHARACTER);
		// The sprite's frame, property 8 and animation each come from a separate per-id lookup,
		// taken as the lookups return them.
		sprite
				.setFrame(CharacterDefinitions.getHeight(id));
		sprite.setProperty(8, CharacterDefinitions
				.getOffsetX(id));
		sprite.setAnimation(CharacterDefinitions
				.getOffsetY(id));
	}

	@Override
	public final void onHide() {
	}

	/**
	 * Set by the caller before activation; onEnter is the only reader shown.
	 */
	public int age;

	private static final int LAYER_AGE_INFO = 126;

	private static final int
			COMPONENT_BUTTON_CLICK_AREA = 7,
			ANIMATEDSPRITE_AGE_DISPLAY_CHARACTER = 3,
			TEXTLABEL_AGE_DISPLAY_MESSAGE = 6;

	private static final int
			STR_AGE_DISPLAY_AGE_UP = 32917,
			STR_AGE_DISPLAY_CAN_AGE_NO_MORE = 32916,
			STR_AGE_DISPLAY_HEADER = 32915;
}

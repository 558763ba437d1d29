/*
 * Shows up to four building entries side by side in a popup. setItems stores two vectors of
 * Integer ids and activates the layer. onEnter first hides every slot, then fills slots from the
 * first vector and continues in the next free slots with the second. It then spreads the filled
 * slots evenly across the background hit box, moving each slot's indicator and label by the offset
 * they have from slot one's hit box. onHide drops both vectors, and refreshContent resets the
 * layer and runs onEnter again.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.engine.Log2;

import java.util.Vector;

public final class ItemCarouselLayer extends GUILayer {
	public ItemCarouselLayer(int padding, short[][] clipDefinition) {
		super(padding, clipDefinition);
	}

	/**
	 * Fills slots from index onward until all four slots are used or the vector runs out, and
	 * returns how many entries it placed. When index is already 4 or more it places nothing and
	 * returns 0. For example, with 3 buildings and 5 decor ids, the first call returns 3 and the
	 * second starts at slot 3, places one, and returns 1. categoryBase is stored as the sprite's
	 * paletteId, while the paletteId argument selects the BuildingTable lookup set.
	 */
	private int layoutItems(int index, Vector items, int categoryBase,
			int paletteId) {
		int totalItems = 0;
		if (index < ITEMS_PER_CAROUSEL)
			for (totalItems = 0; index < ITEMS_PER_CAROUSEL
					&& totalItems < items.size(); index++, totalItems++) {
				// Each element must be an Integer, or the cast throws.
				final int idx = (int) (Integer) items.elementAt(totalItems);

				final AnimatedSprite building = getAnimatedSprite(
						COMPONENT_ANIMATEDSPRITE_BUILDING_1 + index);
				building.paletteId = categoryBase;
				building.setProperty(T_ANI_FRAME,
						BuildingTable.getState(paletteId, idx));
				building.setProperty(T_ANI_PATH,
						BuildingTable.getCategoryIndex(paletteId, idx));

				final HitBox indicator = getHitBox(
						COMPONENT_HITBOX_BUILDING_1 + index);
				// Log2.tempRect is a shared scratch array: the hit box writes its GUI rectangle
				// into it and the sprite is fitted to that rectangle straight away.
				indicator.getRectOnGui(Log2.tempRect, 0, 0);
				building.fitToRect(Log2.tempRect, true, true, true, 0);
				building.setVisible(true);

				getAnimatedSprite(COMPONENT_ANIMATEDSPRITE_INDICATOR_1 + index)
						.setVisible(true);

				TextLabel element = getTextLabel(COMPONENT_TEXTLABEL_BUILDING_1 + index);
				element.setStringId(BuildingTable.getNameIndex(paletteId, idx));

				element.setVisible(true);
			}
		return totalItems;
	}

	public final void setItems(Vector items, Vector manualItems) {
		this.items = items;
		this.extraItems = manualItems;
		activateLayer(true);
	}

	@Override
	public final boolean onKeyEvent(int event, int... args) {
		switch (event) {
			case -1: // back key
				onCommand(COMPONENT_BUTTON_CLOSE);
				return true; // consume event

			default:
				return false;
		}
	}

	@Override
	public final void onCommand(int id) {
		switch (id) {
			case COMPONENT_BUTTON_CLOSE:
				Analytics.playSfx(30);
				activateLayer(false);
				break;
		}
	}

	@Override
	public final void onEnter() {
		Log2.debug("init and showing");
		setFlag2(true);
		setFlag64(true);
		Analytics.playSfx(34);
		// Hides every slot first, so slots filled on an earlier entry stay hidden when fewer items
		// are shown now.
		for (int i = 0; i < ITEMS_PER_CAROUSEL; i++) {
			getElement(COMPONENT_ANIMATEDSPRITE_INDICATOR_1 + i).setVisible(false);
			getElement(COMPONENT_ANIMATEDSPRITE_BUILDING_1 + i)
					.setVisible(false);

			getElement(COMPONENT_TEXTLABEL_BUILDING_1 + i).setVisible(false);
		}
		// Building ids use category 3 with lookup set 0; decor ids use category 4 with set 1,
		// starting at the first slot the buildings left free.
		int buildingCount = layoutItems(0, items, T_BUILDING_INDEX, 0);
		buildingCount += layoutItems(buildingCount, extraItems,
				T_DECOR_INDEX, 1);
		buildingCount = Math.min(ITEMS_PER_CAROUSEL, buildingCount);

		// With no items, all slots stay hidden and no layout runs.
		if (buildingCount > 0) {
			// Offsets of the indicator and label from the first hit box are read once and applied
			// to every slot, so each slot keeps the same arrangement.
			final int
					indicatorOffsetX = (int) (getElement(
							COMPONENT_ANIMATEDSPRITE_INDICATOR_1)
							.bounds.x
							- getElement(COMPONENT_HITBOX_BUILDING_1)
									.bounds.x),
					indicatorOffsetY = (int) (getElement(
							COMPONENT_ANIMATEDSPRITE_INDICATOR_1)
							.bounds.y
							- getElement(COMPONENT_HITBOX_BUILDING_1)
									.bounds.y),
					labelOffsetX = (int) (getElement(
							COMPONENT_TEXTLABEL_BUILDING_1)
							.bounds.x
							- getElement(COMPONENT_HITBOX_BUILDING_1)
									.bounds.x),
					labelOffsetY = (int) (getElement(
							COMPONENT_TEXTLABEL_BUILDING_1)
							.bounds.y
							- getElement(COMPONENT_HITBOX_BUILDING_1)
									.bounds.y);

			getHitBox(COMPONENT_SPRITE_BACKGROUND)
					.getRectOnGui(Log2.tempRect, 0, 0);

			// The background's width is split equally among the filled slots, and the scaled
			// padding is added to get the step between slot positions.
			final int
					anchor = Log2.tempRect[0],
					totalSlotWidth = Log2.tempRect[2]
							- Log2.tempRect[0],
					slotWidth = totalSlotWidth
							/ buildingCount,
					padding = Log2
							.scale(HIT_BOX_PADDING),
					carouselWidth = slotWidth + padding,
					center = buildingCount / 2;

			boolean flag2 = (buildingCount & 1) == 0;
			for (int i = 0; i < buildingCount; i++) {
				final AnimatedSprite building = getAnimatedSprite(i
						+ COMPONENT_ANIMATEDSPRITE_BUILDING_1);
				final HitBox indicator = getHitBox(i
						+ COMPONENT_HITBOX_BUILDING_1);

				indicator.getRectOnGui(Log2.tempRect, 0, 0);
				int width = Log2.tempRect[2]
						- Log2.tempRect[0];
				// with an odd count the middle slot stays centered
				final int compensation = (!flag2 && i == center)
						|| buildingCount >= ITEMS_PER_CAROUSEL ? 0
						: (i < center ? width / buildingCount
								: -width / buildingCount);
				// Places each hit box at its slot centre plus the compensation. For example, with
				// anchor A, 2 items, slotWidth 400, padding 20, step 420, center 1 and a hit box
				// 100 wide: slot 0 gets compensation +50 and lands at A+210-50+50 = A+210, and
				// slot 1 gets -50 and lands at A+420+210-50-50 = A+530. With four items there is
				// no compensation.
				indicator.setXPos(i * carouselWidth
						+ anchor + carouselWidth / 2
						- width / 2
						+ compensation);
				// Reads the rectangle again after the move. Its left edge plus half the padding,
				// and its top, become the reference point for the sprite, indicator and label.
				indicator.getRectOnGui(Log2.tempRect, 0, 0);
				width = (int) (Log2.tempRect[0] + padding * 0.5f);
				final int height = Log2.tempRect[1];

				building.fitToRect(Log2.tempRect, true, true,
						true, 0);
				getAnimatedSprite(COMPONENT_ANIMATEDSPRITE_INDICATOR_1
						+ i).setPosition(width + indicatorOffsetX,
						height + indicatorOffsetY);
				getTextLabel(i + COMPONENT_TEXTLABEL_BUILDING_1).setPosition(
						width + labelOffsetX,
						height + labelOffsetY);
			}
		}
	}

	@Override
	public final void onHide() {
		// layoutItems reads items.size(), so setItems must be called again before the layer is
		// next entered.
		items = extraItems = null;
	}

	@Override
	public final void refreshContent() {
		// Resets the layer and rebuilds the whole layout from the stored vectors.
		reset();
		onEnter();
	}

	private static final int
			T_ANI_FRAME = 6,
			T_ANI_PATH = 7;

	private static final int
			T_BUILDING_INDEX = 3,
			T_DECOR_INDEX = 4;

	private static final int
			HIT_BOX_PADDING = 20;

	private static final int ITEMS_PER_CAROUSEL = 4;

	private static final int
			COMPONENT_BUTTON_CLOSE = 5,
			COMPONENT_SPRITE_BACKGROUND = 6,
			COMPONENT_HITBOX_BUILDING_1 = 7,
			COMPONENT_ANIMATEDSPRITE_BUILDING_1 = 11,
			COMPONENT_ANIMATEDSPRITE_INDICATOR_1 = 15,
			COMPONENT_TEXTLABEL_BUILDING_1 = 19;

	private Vector
			items,
			extraItems;
}

/*
 * Static lookups over character data in GameBalance table 4, indexed by character id, with a fixed
 * column per property: item slots, capacity, level, sprite geometry, sound and name. Search
 * helpers walk the ids listed in table 7 to enumerate characters by type and level. indexOf lays
 * every type/level pair out in one flat sequence built from getLevelCount. Price helpers combine
 * slot items with Inventory prices, and several fixed switch tables convert between kind codes and
 * frame ids. No result is cached.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLUtil;

public final class CharacterDefinitions
{
	/**
	 * Each character has three item slots, 0 to 2 as getTotalAmount loops, stored as column pairs:
	 * slot s keeps its item id in column 11 + 2s and its amount in column 12 + 2s, so slot 1 uses
	 * columns 13 and 14.
	 */
	public static int getSlotItem(int charId, int slot)
	{
		return GameBalance.getValue(4, 11 + slot * 2, charId);
	}

	public static int getSlotAmount(int charId, int slot)
	{
		// An empty slot (item id 0) reports amount 0 whatever its amount column holds.
		return getSlotItem(charId, slot) == 0 ? 0 : GameBalance.getValue(4, 12 + slot * 2, charId);
	}

	public static int getSlotPrice(int charId, int slot)
	{
		int item = getSlotItem(charId, slot);
		// Item 0 marks an empty slot, so it costs 0 without consulting Inventory.
		return item == 0 ? 0 : Inventory.getPrice(item);
	}

	public static int getLevelCap(int charId)
	{
		return GameBalance.getValue(4, 17, charId);
	}

	public static int getCapacity(int charId)
	{
		int capacity = GameBalance.getValue(4, 7, charId);
		// Negative capacity values are clamped to 0.
		return (capacity < 0) ? 0 : capacity;
	}

	public static boolean isSpecialType(int type)
	{
		switch (type)
		{
			case 33:
			case 27:
			case 18:
			case 31:
				return true;
		}
		return false;
	}

	public static int getUpgradeCost(int charId)
	{
		return GameBalance.getValue(4, 18, charId);
	}

	public static int getType(int charId)
	{
		return GameBalance.getValue(4, 8, charId);
	}

	/**
	 * Fixed table read by getMappedId; valid indexes are 0 to 12, and any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int slotTypes[] = {
		208, 208, 210, 210, 211, 
		294, 215, 214, 217, 216, 
		293, 213, 218
	};
	public static int getMappedId(int index)
	{
		return slotTypes[index];
	}

	public static int countOfType(int type)
	{
		int count = 0;
		// Scans character ids 0 to 35 directly in table 4, unlike findByType and findIndex, which
		// walk the ids listed in table 7.
		for (int charId = 0; charId < 36; charId++)
		{
			if (GameBalance.getValue(4, 8, charId) == type)
				count++;
		}
		return count;
	}

	/**
	 * Takes the highest column-18 value among characters of this type, starting from 0, and adds
	 * one; a type with no characters, or only 0 entries, gives 1.
	 */
	public static int getLevelCount(int type)
	{
		int maxLevel = 0;
		for (int charId = 0; charId < 36; charId++)
		{
			int level;
			if ((GameBalance.getValue(4, 8, charId) == type) && ((level = GameBalance.getValue(4, 18, charId)) > maxLevel))
			{
				maxLevel = level;
			}
		}
		return maxLevel + 1;
	}

	public static int getShadowFrame(int charId)
	{
		int frame;
		int shadowSize = GameBalance.getValue(4, 9, charId);
		// Shadow sizes map in reverse order: size 0 gives frame 2, 1 gives 1, 2 gives 0; any other
		// size logs a trace and returns -1.
		switch (shadowSize)
		{
			case 0:
				frame = 2;
				break;
			case 2:
				frame = 0;
				break;
			case 1:
				frame = 1;
				break;
			default:
				new StringBuilder("CharacterDefinitions.GetShadowFrame() - Invalid shadow size! (").append(shadowSize).append(")");
				Log2.trace();
				frame = -1;
				break;
		}
		return frame;
	}

	public static int getWidth(int charId)
	{
		return GameBalance.getValue(4, 2, charId);
	}

	public static int getHeight(int charId)
	{
		return GameBalance.getValue(4, 3, charId);
	}

	public static int getOffsetX(int charId)
	{
		return GameBalance.getValue(4, 4, charId);
	}

	public static int getOffsetY(int charId)
	{
		return GameBalance.getValue(4, 5, charId);
	}

	public static int getFrame(int charId)
	{
		return GameBalance.getValue(4, 1, charId);
	}

	public static int getSpriteIndex(int charId)
	{
		// Finds the character by column 0 of table 57 and returns column 2 of that row, or 0 when
		// findRow gives a negative row.
		int row = GameBalance.findRow(57, 0, charId);
		return (row >= 0) ? GameBalance.getValue(57, 2, row) : 0;
	}

	public static int getTotalAmount(int charId)
	{
		int total = 0;
		for (int slot = 0; slot < 3; slot++)
		{
			total += getSlotAmount(charId, slot);
		}
		return total;
	}

	/**
	 * Sums price times amount over the three slots; an empty slot adds 0 because both its price
	 * and its amount are 0.
	 */
	public static int getTotalValue(int charId)
	{
		int total = 0;
		for (int slot = 0; slot < 3; slot++)
		{
			total += GLUtil.multiply(getSlotPrice(charId, slot), getSlotAmount(charId, slot));
		}
		return total;
	}

	public static boolean isUnlocked(int charId)
	{
		// Looks up the character's entry in shop category 1 and asks ShopManager whether that
		// entry is buyable.
		return ShopManager.isBuyable(1, ShopManager.findIndexByItemId(1, charId));
	}

	/**
	 * toFrameId and fromFrameId are inverse tables over kinds 0 to 4: kind 3 gives frame 25 and
	 * frame 25 gives back 3; unknown input gives -1 in both.
	 */
	public static int toFrameId(int kind)
	{
		int result;
		switch (kind)
		{
			case 0:
				result = 29;
				break;

			case 1:
				result = 24;
				break;

			case 2:
				result = 28;
				break;

			case 3:
				result = 25;
				break;

			case 4:
				result = 35;
				break;

			default:
				result = -1;
				break;
		}
		return result;
	}

	public static int fromFrameId(int frameId)
	{
		int result;
		switch (frameId)
		{
			case 28:
				result = 2;
				break;

			case 29:
				result = 0;
				break;

			case 24:
				result = 1;
				break;

			case 25:
				result = 3;
				break;

			case 35:
				result = 4;
				break;

			default:
				result = -1;
				break;
		}
		return result;
	}

	/**
	 * Shifts values 1 to 3 down to 0 to 2; anything else gives -1.
	 */
	public static int getRank(int value)
	{
		int result;
		switch (value)
		{
			case 1:
				result = 0;
				break;

			case 2:
				result = 1;
				break;

			case 3:
				result = 2;
				break;

			default:
				result = -1;
				break;
		}
		return result;
	}



	public static int getSound(int charId)
	{
		return GameBalance.getValue(4, 19, charId);
	}

	public static int getEffect(int index)
	{
		// Reads table 29, not the character table, so index is a row of that table.
		return GameBalance.getValue(29, 0, index);
	}

	public static String getName(int charId)
	{
		// Column 6 holds a string id that is resolved through StringTable with second argument 1.
		return StringTable.getString(GameBalance.getValue(4, 6, charId), 1);
	}

	/**
	 * Walks table 7 in row order, counting characters that match both type and level (column 18),
	 * and returns the id of the n-th match counted from zero, or -1 when fewer than n + 1 match.
	 * Table 7's order therefore decides which character is variant 0.
	 */
	public static int findIndex(int type, int level, int n)
	{
		int rowCount = GameBalance.getRowCount(7);
		int found = 0;
		for (int row = 0; row < rowCount; row++)
		{
			int charId = GameBalance.getValue(7, 0, row);
			int charType = GameBalance.getValue(4, 8, charId);
			int charLevel = GameBalance.getValue(4, 18, charId);
			if ((charType == type) && (charLevel == level))
			{
				if (found == n)
				{
					return charId;
				}
				found++;
			}
		}
		return -1;
	}

	/**
	 * Same walk as findIndex but ignoring level; getAreaPrice passes n = 0 to get the first
	 * character of a type.
	 */
	public static int findByType(int type, int n)
	{
		int rowCount = GameBalance.getRowCount(7);
		int found = 0;
		for (int row = 0; row < rowCount; row++)
		{
			int charId = GameBalance.getValue(7, 0, row);
			int charType = GameBalance.getValue(4, 8, charId);
			if (charType == type)
			{
				if (found == n)
				{
					return charId;
				}
				found++;
			}
		}
		return -1;
	}

	/**
	 * Counts matches by probing findIndex with n = 0, 1, 2… until it returns -1, capped at 100;
	 * each probe rescans table 7, so the cost grows with the square of the count.
	 */
	public static int countVariants(int type, int level)
	{
		int variant;
		for (variant = 0; variant < 100; variant++)
		{
			if (findIndex(type, level, variant) == -1)
			{
				return variant;
			}
		}
		return variant;
	}

	/**
	 * Flattens type/level pairs into one index over types 0 to 11, each type taking
	 * getLevelCount(type) consecutive positions. Example: if type 0 has 2 levels, type 1 level 0
	 * gets position 2. Returns -1 for a type outside 0 to 11 or a level at or beyond that type's
	 * count.
	 */
	public static int indexOf(int type, int level)
	{
		int position = 0;
		for (int charType = 0; charType < 12; charType++)
		{
			int levelCount = getLevelCount(charType);
			for (int charLevel = 0; charLevel < levelCount; charLevel++)
			{
				if ((charType == type) && (level == charLevel))
				{
					return position;
				}
				position++;
			}
		}
		return -1;
	}
	/**
	 * Alias accessors that delegate unchanged to the getters above.
	 */
	public static int getSpriteId(int charId) { return getWidth(charId); }
	public static int getAnimation(int charId) { return getFrame(charId); }
	public static boolean isSpecial(int type) { return isSpecialType(type); }
	public static int getRequirementId(int charId, int slot) { return getSlotItem(charId, slot); }
	public static int getRequirementCount(int charId, int slot) { return getSlotAmount(charId, slot); }
	public static int getItemType(int charId, int slot) { return getSlotItem(charId, slot); }
	public static int getItemAmount(int charId, int slot) { return getSlotAmount(charId, slot); }
	/** Sold through the app store (premium character product) rather than for items. */
	public static boolean usesStoreProduct(int charId) { return com.solsatra.android.GAND.social.PriceCheck.isStoreItem(charId); }
	/** Buy price of a character: the value of its requirement items (getTotalValue). */
	public static int getBasePrice(int charId) { return getTotalValue(charId); }
	/** Price shown for a map column (a character type): the buy price of its first character. */
	public static int getAreaPrice(int type)
	{
		// A type with no character listed in table 7 shows price 0.
		int charId = findByType(type, 0);
		return charId < 0 ? 0 : getTotalValue(charId);
	}
	/** Sprite palette (property 8, as CharUnlockScreen sets it from the same column). */
	public static int getPalette(int charId) { return getOffsetX(charId); }
}

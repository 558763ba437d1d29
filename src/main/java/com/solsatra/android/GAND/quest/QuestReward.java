package com.solsatra.android.GAND.quest;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.MapNode;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.screens.GameMenuScreen;
import com.solsatra.android.GAND.screens.QuestRewardDialog;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reward granted for a quest.
 */
public final class QuestReward {

	public int type;

	public BuildingData quest;

	public int[] params;

	public boolean pending = true;

	/**
	 * Spawns the reward collectables at the given node and rolls the
	 * consumable rewards.
	 */
	private void distributeRewards(MapNode spawnNode) {
		final CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
		final int amountA = this.getRewardA(), amountB = this.getRewardB();
		// Params[11] forces an instant drop; otherwise drops are instant only once the reward is
		// no longer pending.
		final int immediadeDrop = this.params[11] != 0 ? 1 : 0;

		final boolean instant = immediadeDrop > 0 ? true : !this.pending;

		if (amountA > 0) {
			Collectable.spawn(-2, amountA, city.nextId, city, spawnNode, 0, instant);

		}
		if (amountB > 0) {
			Collectable.spawn(-1, amountB, city.nextId, city, spawnNode, 0, instant);

		}

		// Consumable
		final int[] all = Inventory.getItemCounts(), starred = Inventory.getStarredCounts();
		

		if (Log2.debugEnabled) {
			final GameMenuScreen gms = GameMenuScreen.getInstance();
			gms.getElement(22).setVisible(false);
			gms.getElement(28).setVisible(false);
			gms.getIcon(25).setVisible(false);
			gms.getElement(23).setVisible(false);
			gms.getElement(29).setVisible(false);
			gms.getIcon(26).setVisible(false);
			gms.getElement(24).setVisible(false);
			gms.getElement(30).setVisible(false);
			gms.getIcon(27).setVisible(false);

		}
		int total;
		boolean added = false;

		for (int i = 0; i < 3; ++i) {
			final int type = this.params[2 + i];
			float baseProbability = Collectable.computeScore(type, quest.getTier());

			final int typeKey = this.quest.rewardKey;
			
			// Add the bonus from database
			int bonus = 0;
			final int count = GameBalance.getRowCount(57);
			// The last matching row in table 57 wins if the key appears more than once.
			for (int index = 0; index < count; index++) {
				if (typeKey == GameBalance.getValue(57, 0, index)) {
					bonus = GameBalance.getValue(57, 1, index);
				}
			}
			baseProbability += bonus;

			final boolean mandatory = this.params[8 + i] != 0;

			// A mandatory slot drops without a roll, but only while the reward is still pending;
			// on a later grant it is rolled like the others.
			if (type != 0 && this.pending && mandatory) {

				if (Log2.debugEnabled) {
	                GameMenuScreen.getInstance().setStatLine(i, type, baseProbability, 100.0F, true);
                }
				total = 1;
			} else {
				boolean produce = false;
				final int collected = TimeUtil.decode(all[type]);
				// Only types the player already holds, plain or starred, can be rolled; type 0
				// means an empty slot.
				produce = collected + starred[type] > 0;

				if (type == 0) {
					produce = false;
				}
				total = 0;
				if (produce) {
					// Random value scaled to 0–100 and compared against the probability, which is
					// in percent plus the table bonus.
					final float prob = Log2.random() * 100; // GET RANDOM

					Log2.debug("******************** consumable " + type + " prob " + prob + "," + baseProbability);
					if (prob <= baseProbability) {
						total = 1;
						if (Log2.debugEnabled) {
	                        GameMenuScreen.getInstance().setStatLine(i, type, baseProbability, prob, true);
                        }
					} else {
						if (Log2.debugEnabled) {
	                        GameMenuScreen.getInstance().setStatLine(i, type, baseProbability, prob, false);

                        }
					}
				}

			}

			if (total > 0) {
				Collectable.spawn(type, total, city.nextId, city, spawnNode,
						starred[type] == 0 ? 0 : 1, instant);
				Inventory.addItem(type, 1);
				added = true;
			}

		}

		// Pending is cleared after the loop, so mandatory drops are guaranteed only on the first
		// grant.
		this.pending = false;
		city.allocateId();

		Analytics.logEvent(43);
		if (added) {
			RmsManager.requestSave();

		}
		
		AdManager.track(amountA, 0, amountB, 220853, AdManager.toLabel(AdManager.lookupKey(quest.id)), 0);
	}

	/**
	 * Spawns the rewards next to the given building.
	 */
	public final void grantRewardsAt(final CityBuilding bldg) {
		final CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();

		// The spawn tile is one column right of and one row above the building's center tile.
		final int x = bldg.getTileColumn() + bldg.getWidthTiles() / 2 + 1;
		final int y = bldg.getTileRow() + bldg.getHeightTiles() / 2 - 1;

		final int gx = city.grid.toGridX(x);
		final int gy = city.grid.toGridY(y);
		final MapNode n = city.grid.getNode(gx, gy);
		this.distributeRewards(n);

	}

	public final void showRewards() {
		final QuestRewardDialog dlg = QuestRewardDialog.getInstance();
		final int amount1 = this.getRewardA(), amount2 = this.getRewardB();

		dlg.mission = quest;

		dlg.magicCount = TimeUtil.encode(amount1);
		dlg.gemCount = TimeUtil.encode(amount2);
		dlg.altMagicCount = TimeUtil.encode(0);
		dlg.bonusGfx = 28786;
		dlg.bonusIcon = quest.rewardIcon;

		dlg.callback = null;
		final QuestManager qm = CatalogHolder.questManager;
		// The quest is queued once even if the dialog is shown several times.
		if (!qm.extraQueue.contains(this.quest)) {
			qm.extraQueue.addElement(this.quest);
		}

		dlg.prepareShow();

	}

	/**
	 * Returns the amount of units of resource A to award, including the bonus.
	 */
	public final int getRewardA() {
		// Bonus uses integer division; with 50 base and 15 percent the result is 50 + 750/100 =
		// 57.
		return this.params[0] + Bonuses.getPercentA() * this.params[0] / 100;
	}

	public final int getRewardB() {
		return this.params[1] + Bonuses.getPercentB() * this.params[1] / 100;
	}

	public final int getBonusB() {
		return Bonuses.getPercentB() * this.params[1] / 100;
	}

	/**
	 * @return The bonus amount of A that was added to the normal amount
	 */
	public final int getBonusA() {
		return Bonuses.getPercentA() * this.params[0] / 100;
	}

	public final void writeState(DataOutputStream stream) throws IOException {
		stream.writeBoolean(this.pending);
	}

	/**
	 * Returns the chance of awarding a specific consumable type.
	 * 
	 * @param id
	 *            consumable type
	 * @return the chance, or 0 if this reward does not offer the type
	 */
	public final float getRewardChance(final int id) {
		float chance = 0.0f;

		// Only type 202 rewards carry consumable chances; any other type gives 0.
		if (this.type == 202) {
			for (int g = 0; g < 3; ++g) {
				if (this.params[2 + g] != id) {
					continue;
				}

				chance = Collectable.computeScore(id, this.quest.getTier());

				break;
			}
		}
		return chance;
	}

	public final void rewardForQuest(final Pedestrian pdb) {

		this.distributeRewards(pdb.getNode());
	}

	// ---- names the quest screens use ----
	public final int getFirstAmount() { return this.getRewardA(); }

	public final int getSecondAmount() { return this.getRewardB(); }

	/** Collectable kind of the first amount (-2, magic) and of the second (-1, XP), as distributeRewards drops them. */
	public final int getFirstType() { return -2; }

	public final int getSecondType() { return -1; }

	/** Drop chance of a consumable type. */
	public final float getBonus(final int type) { return this.getRewardChance(type); }

	/** Consumable type of drop slot index (0..2). */
	public final int getItemValue(final int index) { return this.params[2 + index]; }

	/** Bonus rows of the quest dialog are shown even for consumables the player has not unlocked. */
	public boolean showInactiveBonuses;
	/** Consumable type of drop slot i (params 2..4). */
	public final int getItemCategory(final int index) { return this.getItemValue(index); }
}

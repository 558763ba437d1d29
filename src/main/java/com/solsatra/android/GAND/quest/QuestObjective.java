/*
 * Tracks one quest objective, whose numeric type decides both how params is indexed and how
 * progress is earned. Progress comes two ways: onEvent matches incoming events of the same type
 * against params and calls advance, while checkCondition polls current city, inventory and online
 * state for apply and getProgress. advance clamps count to getTarget and tells the owning quest
 * when the target is met. readState and writeState persist count, checked and, for the
 * accumulating types, amount in one fixed order.
 */
package com.solsatra.android.GAND.quest;

import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.DataReader;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class QuestObjective implements Effect {

	public Quest quest;

	public int type;

	/**
	 * Filled by setParams; the meaning of each index depends on type, for example type 130 reads
	 * five entries and type 155 six.
	 */
	private int[] params;

	/**
	 * Completed repetitions, clamped to getTarget; saved as one signed byte, so it must stay
	 * within 0..127 to read back unchanged.
	 */
	private int count = 0;
	/**
	 * Running total of event values for types 133, 136, 138 and 142.
	 */
	private int amount = 0;
	/**
	 * Set once getProgress has run checkCondition, so later calls return count without polling
	 * again.
	 */
	private boolean checked = false;

	/**
	 * Clamps at the target and calls completeObjective whenever count equals it, so every call
	 * after the target is reached completes again; with target 3, count 2 becomes 3 and completes.
	 */
	private void advance() {
		this.count++;
		if (this.count > getTarget()) {
			this.count = getTarget();
		}
		if (this.count == getTarget()) {
			this.quest.completeObjective();
		}
	}

	public static void read(DataInputStream stream, int requestId) throws IOException {
		QuestObjective questObjective = new QuestObjective();
		questObjective.type = requestId;
		questObjective.readState(stream);
	}

	@Override
	public final int getCategory() {
		return 0;
	}

	/**
	 * Defaults to 1; counting types read the target from params, for example type 130 with params
	 * {5,0,3,0,0} needs three.
	 */
	public final int getTarget() {
		int target = 1;
		switch (this.type) {
		case 115:
		case 132:
		case 139:
		case 140:
		case 141:
		case 143:
			target = this.params[0];

			break;
		case 109:
			target = this.params[1];

			break;
		case 130:
			target = this.params[2];

			break;
		}

		return target;
	}

	/**
	 * Only type 130 writes count inside checkCondition, so for the other types the value comes
	 * from advance alone.
	 */
	public final int getProgress() {
		if (!this.checked) {
			checkCondition();
			this.checked = true;
		}

		return this.count;
	}

	/**
	 * Returns whether the condition already holds in live state; unknown types give false, and
	 * case 126 alone uses getCurrentCity instead of getCityOrPending.
	 */
	public final boolean checkCondition() {
		boolean ok = true;
		switch (this.type) {
		case 108:
			Pedestrian building = com.solsatra.android.GAND.balance.CityManager.getCityOrPending().findBuildingByType(this.params[0]);
			if (building != null) {
				if (building.isHappy) {
					break;
				}
			}
			ok = false;
			break;

		case 116:
			int pedestrianKind = this.params[0];
			int buildingTypeId = this.params[1];
			CityManager city = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
			CityBuilding buildingInstance;
			// A nonzero params[1] selects a building by type; otherwise params[0] is looked up by
			// id.
			if (buildingTypeId != 0) {
				buildingInstance = (CityBuilding) city.findEntityByType(buildingTypeId);
			} else {
				buildingInstance = city.findBuildingById(0, pedestrianKind);
			}

			if (buildingInstance != null) {
				ok = buildingInstance.canBeCollected();
			} else {
				ok = false;
			}
			break;
		case 117:
			int partId = this.params[0];
			int partCount = this.params[1];
			CityManager cityMgr = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
			// Id 0 compares kind2Count with params[1], id 17 requires the type-3 character to be
			// highlighted, and any other id passes when that building is absent or not in category
			// 2.
			if (partId == 0) {
				ok = (cityMgr.kind2Count >= partCount);
			} else if (partId == 17) {
				CityBuilding cityBuilding = cityMgr.findCharacterByType(3);

				ok = cityBuilding != null && cityBuilding instanceof CityBuilding && cityBuilding.isHighlighted;
			} else {
				CityBuilding cityBuilding = (CityBuilding) cityMgr.findEntityByType(partId);
				ok = (cityBuilding == null || cityBuilding.category != 2);
			}

			break;
		case 118:

			CityManager temp = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
			buildingInstance = temp.findBuildingById(0, this.params[0]);
			if (buildingInstance != null) {
				ok = buildingInstance.isVisitUnlocked;
			} else {
				ok = false;
			}
			break;
		case 119:
			ok = (Inventory.getItemCount(this.params[0]) > 0);
			break;
		case 128:
			temp = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
			building = temp.findBuildingByType(this.params[0]);
			ok = (building != null);
			break;
		case 126:
			int buildingType = this.params[0];
			int time = this.params[1];
			building = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findBuildingByType(
					buildingType);
			if (building != null) {
				// The mood timer is stored encoded, so it is decoded before comparing with the
				// required time.
				ok = TimeUtil.decode(building.moodTimer) >= time;
			} else {
				ok = false;
			}
			break;
		case 129:
			int kushkyPartCount = Inventory.countByKind(3);

			ok = kushkyPartCount >= this.params[0];
			break;

		case 130:
			int pColorIdentifier = this.params[0];
			int kind = this.params[1];
			int reqCount = this.params[2];
			int explicitCount = this.params[3];
			int countFilter = this.params[4];
			if (countFilter == 0) {
				countFilter = 0;
			} else {
				countFilter = 1;
			}

			CityManager city2 = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();

			// With no filter, no explicit count, a kind and at most one required, one collectable
			// building of that kind suffices and count is not changed.
			if (countFilter == 0 && explicitCount == 0 && kind != 0 && reqCount <= 1) {
				CityBuilding testBuilding = (CityBuilding) city2.findEntityByType(kind);
				ok = (testBuilding != null && testBuilding.canBeCollected());
			} else {
				// count the matching buildings; the count is also the progress
				int typeParam = pColorIdentifier;
				int delta;
				// A filter counts type -1 with delta 0; otherwise params[0] and params[3] pass
				// through, so {5,0,3,0,0} counts type 5 and passes at three.
				if (countFilter != 0) {
					delta = 0;
					typeParam = -1;
				} else {
					delta = explicitCount;

				}
				this.count = city2.countMatching(1, typeParam, delta);

				ok = (this.count >= reqCount);
			}
			break;
		case 131:
			int requestBuildingId = this.params[0];
			int levelIndex = this.params[1];
			CityBuilding builidng = com.solsatra.android.GAND.balance.CityManager.getCityOrPending().findBuildingById(0,
					requestBuildingId);
			if (builidng != null) {
				ok = (TimeUtil.decode(builidng.levelIndex) >= levelIndex);
			} else {
				ok = false;
			}
			break;
		case 137:
			final Vector list = DmkOnline.getPopUps();
			if (list == null) {
				ok = false;
			} else {
				ok = (list.size() >= this.params[0]);
			}
			break;
		case 135:
			ok = DmkOnline.getInstance().isFriend;
			break;
		case 144:
			ok = (com.solsatra.android.GAND.balance.CityManager.getCityOrPending().kind4Count >= this.params[0]);
			break;
		case 155:
			// Each id/amount pair passes when its id is 0 or less or the inventory holds at least
			// the amount; {7,2,0,0,0,0} needs two of item 7.
			final boolean hasProd1 = this.params[0] > 0 && Inventory.getItemCount(this.params[0]) >= this.params[1]
					|| this.params[0] <= 0,
					hasProd2 = this.params[2] > 0 && Inventory.getItemCount(this.params[2]) >= this.params[3] || this.params[2] <= 0,
					hasProd3 = this.params[4] > 0 && Inventory.getItemCount(this.params[4]) >= this.params[5] || this.params[4] <= 0;
			ok = hasProd1 && hasProd2 && hasProd3;
			break;
		case 158:
			// A nonzero params[0] requires isVisiting true, zero requires it false; both also
			// require isReadyToPlay.
			boolean visitState = params[0] == 0 ? false : true;
			ok = visitState && TycoonGameState.isVisiting() && TycoonGameState.isReadyToPlay()
					|| !visitState && !TycoonGameState.isVisiting() && TycoonGameState.isReadyToPlay();
			break;
		case 169:
			building = com.solsatra.android.GAND.balance.CityManager.getCityOrPending().findBuildingByType(params[0]);
			ok = building != null && !(building).isBusy();
			break;
		default:
			ok = false;
			break;
		}

		return ok;
	}

	/**
	 * Ignores events of any other type; v1 and v2 carry the identifiers each case compares with
	 * params.
	 */
	final void onEvent(int eventType, int v1, int v2) {
		if (this.type == eventType) {
			switch (this.type) {
			case 101:
			case 105:
			case 106:
			case 111:
			case 112:
			case 122:
			case 132:
			case 139:
			case 140:
			case 141:
			case 146:
			case 148:
			case 150:
			case 152:
			case 154:
			case 172:
				advance();
				break;
			case 102:
				// Clears the close hint when v2 is 2, then falls through to the building match.
				if (v2 == 2) {
					PlayerProfile.getInstance().closeHintActive = false;
				}
				// continues with the building check below
			case 114:
			case 120:
				if (this.type == 120) {
					Log2.debug("building formed " + v1 + "," + this.params[0] + "," + v2 + "," + this.params[1]);
				} else if (this.type == 116) {
					Log2.debug("building constructed " + v1 + "," + this.params[0] + "," + v2 + "," + this.params[1]);
				}
				// A nonzero params[1] is matched against v2; otherwise params[0] must equal v1.
				if (this.params[1] != 0) {
					if (this.params[1] == v2) {
						advance();
					}
				} else if (this.params[0] == v1) {
					advance();
				}
				break;

			case 103:
			case 109:
			case 110:
				if (this.type == 110) {

					Log2.debug("quest started" + v1 + "," + this.params[0]);
				}
				// params[0] of -1 stands for the owning quest's level id; any non-negative value
				// must equal v1.
				if (this.params[0] == -1 && v1 == this.quest.level.id || this.params[0] >= 0 && v1 == this.params[0]) {
					Log2.debug("inc");
					advance();
				}
				break;
			case 104:
				if (this.params[0] == v1 && v2 == this.quest.level.id) {
					advance();
				}
				break;

			case 107:
			case 121:
			case 123:
			case 124:
			case 134:
			case 145:
			case 147:
			case 151:
				if (this.params[0] == v1) {

					PlayerProfile.getInstance().pickHintActive = false;
					advance();
				}
				break;
			case 113:
				// A negative v1 skips enabling buttons but the step still counts.
				if (v1 >= 0) {

					ScreenManager.get(v1).enableButtons();
				}
				advance();
				break;
			case 115:
				final int pedId = this.params[1];
				final boolean recordById = this.params[2] != 0 ? true : false;

				// A nonzero params[2] advances on every event of this type; otherwise v1 must
				// equal params[1], while params[0] is the target.
				if (recordById) {
					advance();
				} else if (v1 == pedId) {
					advance();
				}
				break;
			case 125:
				if (this.params[0] == v1) {
					advance();
				}
				break;

			case 127:
				Log2.debug("# In QuestObjective");
				if (v1 == this.quest.level.id) {
					Log2.debug("# Id checked");
					if (this.quest.level.hasRequiredCharacters()) {
						Log2.debug("# Required Characters checked");
						advance();
					}
				}
				break;
			case 133:
				// Each time the total reaches params[0] the threshold is subtracted and one step
				// counts: with 100, 80 plus 50 advances once and keeps 30, and a single 250
				// advances once and leaves 150.
				this.amount += v1;
				if (this.amount >= this.params[0]) {
					this.amount -= this.params[0]; // keep the remainder

					advance();
				}
				break;
			case 136:
			case 138:
			case 142:
				// The total is never reduced, so after it first reaches params[0] every later
				// event of these types advances again.
				this.amount += v1;
				if (this.amount >= this.params[0]) {

					advance();
				}
				break;
			case 143:

				if (this.params[1] == v1) {
					advance();
				}
				break;
			case 149:
				int tankIndex = this.params[0];
				int filledType = this.params[1];
				// filledType 0 accepts any v1; v2 must still equal the tank index.
				if ((filledType == 0 || filledType == v1) && v2 == tankIndex) {
					advance();
				}
				break;
			case 153:
				final CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
				city.board.refresh();
				advance();
				break;
			case 167:
				if (this.params[0] == v1) {
					advance();
				}
				break;
			}
		}

	}

	/**
	 * Reads the progress for this objective.
	 *
	 */
	@Override
	public final void readState(DataInputStream stream) throws IOException {
		// Reads fields in the order writeState writes them: count byte, checked flag, then amount
		// only for the four accumulating types.
		this.count = stream.readByte();
		this.checked = stream.readBoolean();
		switch (this.type) {
		case 133:
		case 136:
		case 138:
		case 142:
			this.amount = stream.readInt();

			break;
		}
	}

	@Override
	public final void writeState(DataOutputStream stream) throws IOException {
		// writeByte keeps only the low eight bits and readState sign-extends, so 128 would read
		// back as -128.
		if (this.count > 127) {
			Log2.debug("WARN: QuestObjective.Write RepCount overflow " + this.count);
		}
		stream.writeByte(this.count);
		stream.writeBoolean(this.checked);
		switch (this.type) {
		case 133:
		case 136:
		case 138:
		case 142:
			stream.writeInt(this.amount);

			break;
		}

	}

	public void setParams(String paramString, DataReader dr) {
		this.params = QuestManager.parseFieldTypes(paramString, dr);
	}

	@Override
	public final boolean apply(QuestManager questManager) {

		// Short-circuits: while the quest is active the condition is not polled and one step is
		// counted directly.
		boolean apply = quest.active || checkCondition();

		if (apply) {
			advance();
		}
		return apply;
	}

	/**
	 * Leaves checked set, so getProgress will not poll the condition again after a reset.
	 */
	public final void reset() {
		this.count = 0;
		this.amount = 0;

	}

	@Override
	public final int getType() {

		return this.type;
	}
}

/*
 * Holds a typed event with integer parameters; the getters return params[0] only for type 223 or
 * 224 and -1 otherwise, and setTarget stores a building's id in params[0] for type 224 only.
 */
package com.solsatra.android.GAND.quest;

public final class QuestEvent {
	
	public int type;
	public int params[];
	
	public final int getItemId() {
		if (this.type != 223) {
			return -1;
		}

		return this.params[0];
	}

	public final int getOtherId() {
		if (this.type != 224) {
			return -1;
		}

		return this.params[0];
	}

	/** Points a building requirement (type 224) at the given building. */
	public final void setTarget(final com.solsatra.android.GAND.city.CityBuilding building) {
		if (this.type == 224 && building != null) {
			this.params[0] = building.buildingId;
		}
	}

	public final int getCharacterId() { return getItemId(); }
	public final int getBuildingId() { return getOtherId(); }
}

/*
 * Shows a dialog for the up to three quests of one BuildingData, with each quest slot drawn
 * through widget ids at fixed offsets plus the slot index. open stores the team and an optional
 * preselected slot and activates the layer. onEnter builds every slot's icons, texts, hints and
 * buttons, and onShow later promotes slots whose state has changed to show their action button.
 * onCommand sends close, action and item presses to closeScreen, activateSlot or useSlotItem. The
 * fields team, selectedSlot and pendingFocus are shared across these calls, so open must run
 * before the layer is entered.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.city.Actor;
import com.solsatra.android.GAND.city.ActorStateProducing;
import com.solsatra.android.GAND.city.BaseState;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.CountdownState2;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.Quest;
import com.solsatra.android.GAND.quest.QuestEvent;
import com.solsatra.android.GAND.quest.QuestObjective;
import com.solsatra.android.GAND.quest.QuestReward;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.TimeUtil;

import com.solsatra.android.GAND.balance.StringTable;
public final class FormationScreen extends GUILayer {
	/**
	 * Source of the three quests, the title string id and reward 0; assigned only by open and read
	 * by onEnter, onShow, closeScreen and useSlotItem.
	 */
	private BuildingData team;

	/**
	 * One-based preselected slot, so 2 focuses quest index 1; zero or below means no slot is
	 * focused.
	 */
	private int selectedSlot;

	/**
	 * True only while onEnter has attached the dialog to a slot's action button, so onHide closes
	 * that dialog only when it was opened.
	 */
	private boolean pendingFocus;

	FormationScreen(int i, short[][] sArr) {
		super(i, sArr);
	}

	/**
	 * Hint label ids start at 21, so slot 2 uses label 23; onEnter later treats a visible hint
	 * label as the sign that the action button must stay hidden.
	 */
	private void showSlotHint(int slot, int hintId) {
		TextLabel hint = getTextLabel(slot + 21);
		hint.setStringId(hintId);
		hint.setFormatArg(2);
		hint.setVisible(true);
	}

	/**
	 * Returns early when the action button is already visible, so repeated onShow calls leave the
	 * slot untouched. Otherwise it swaps the hint, the item button at 55+i and its related widgets
	 * for the action button at 49+i and its label at 52+i.
	 */
	private void showSlotActions(int i) {
		Button2 actionBtn = getComponent(i + 49);
		Button2 adBtn = getComponent(i + 55);
		if (actionBtn.isVisible()) {
			return;
		}
		actionBtn.setVisible(true);
		getTextLabel(i + 52).setVisible(true);
		getElement(i + 21).setVisible(false);
		adBtn.setVisible(false);
		getElement(i + 64).setVisible(false);
		getElement(i + 61).setVisible(false);
		getTextLabel(i + 58).setVisible(false);
	}

	/**
	 * The layer closes before the quest action runs, so event 103 is posted and the HUD is
	 * refreshed first.
	 */
	private void activateSlot(int slot) {
		closeScreen();
		team.getQuest(slot).performAction();
	}

	/**
	 * Chooses what to do from the quest's target id when it is zero or more, and otherwise from
	 * its action type. The screen closes at the end unless a branch clears closeOnEnd, which only
	 * the action type 12 branch does.
	 */
	private void useSlotItem(int slot) {
		Quest quest = team.getQuest(slot);
		boolean closeOnEnd = true;
		int itemId = quest.getTargetId();
		// Acts only when the target's city building exists and the city's current building data is
		// the target itself, which is the same test onEnter uses to skip the hint.
		if (itemId >= 0) {
			BuildingData data = CatalogHolder.questManager.findDataById(itemId);
			if (data != null) {
				int cityId = data.slot;
				if (cityId >= 0) {
					Pedestrian actor = CityManager.getCityOrPending().findBuildingByType(cityId);
					BuildingData questData = CatalogHolder.questManager.findBuildingDataByCity(cityId);
					if (actor != null && questData != null && questData.slot == itemId) {
						// With no requirement the actor gets the effect and is completed; in actor
						// state 4 the active requirement is switched on instead; in any other
						// state only the effect plays.
						if (!questData.hasRequirement()) {
							actor.applyEffect(1500, -1, 2);
							actor.complete();
						} else if (actor.state == 4) {
							questData.getActiveRequirement().setActive(true);
						} else {
							actor.applyEffect(1500, -1, 2);
						}
					}
				}
			}
		} else if (quest.actionType == 12) {
			if (!quest.isComplete()) {
				UserAge.alwaysTrueS();
				updateSlot(quest, slot);
				closeOnEnd = false;
			} else {
				Analytics.logEvent(33);
				closeOnEnd = false;
			}
		} else if (quest.actionType == 5) {
			// A ready actor opens BuildingScreen on its character type, with the shop index looked
			// up in list 1 preselected; an actor that is not ready gets the effect and is
			// completed.
			Pedestrian actor = CityManager.getCurrentCity().findBuildingByType(quest.slot);
			if (actor != null) {
				if (actor.isReady()) {
					BuildingScreen.getInstance().openAt(actor.characterType, false, false);
					int preselectIndex = ShopManager.findIndexByItemId(1, actor.characterType);
					BuildingScreen.getInstance().selectItem(actor.characterType, preselectIndex, new Position(0.0f, 0.0f, 0.0f));
				} else {
					actor.applyEffect(1500, -1, 2);
					actor.complete();
				}
			}
		} else if (quest.actionType == 10) {
			// Types 10 and 1 follow the same steps and differ only in the state class the building
			// must be in, CountdownState2 here and ActorStateProducing below, both using a 1000
			// effect duration.
			int buildingType = quest.subjectId;
			CityBuilding actor = CityManager.getCurrentCity().findBuildingById(0, buildingType);
			if (actor != null && actor.state instanceof CountdownState2) {
				actor.applyEffect(1000, -1, 2);
				actor.activate(true);
			}
		} else if (quest.actionType == 13) {
			// When the pedestrian has a matching building, that building is notified of a state
			// change; otherwise only the pedestrian gets the effect.
			Pedestrian buildingActor = CityManager.getCurrentCity().findBuildingByType(quest.slot);
			if (buildingActor != null) {
				CityBuilding building = CityManager.getCurrentCity().findCharacterFor(buildingActor);
				if (building == null) {
					buildingActor.applyEffect(1500, -1, 2);
				} else {
					building.notifyStateChanged(true);
				}
			}
		} else if (quest.actionType == 1) {
			int buildingType = quest.subjectId;
			CityBuilding actor = CityManager.getCurrentCity().findBuildingById(0, buildingType);
			if (actor != null && actor.state instanceof ActorStateProducing) {
				actor.applyEffect(1000, -1, 2);
				actor.activate(true);
			}
		}
		// Skipping closeScreen on an inactive layer keeps event 103 from being posted for a screen
		// that is no longer shown.
		if (closeOnEnd && isActive()) {
			closeScreen();
		}
	}

	public static FormationScreen getInstance() {
		// Layer 34 must be a FormationScreen, or the cast throws ClassCastException.
		return (FormationScreen) ScreenManager.getLayer(34);
	}

	/**
	 * Both fields are set before the layer is activated because onEnter reads them; ads are
	 * refreshed only when an AdManager exists and is initialized.
	 */
	public final void open(BuildingData team, int selectedSlot) {
		this.team = team;
		this.selectedSlot = selectedSlot;
		activateLayer(true);
		if (AdManager.getInstance() != null && AdManager.isInitialized()) {
			AdManager.refresh();
		}
	}

	/**
	 * Cost is the remaining objective count times the balance value (3, 1, 12): target 5 with
	 * progress 2 and a balance value of 10 gives 3 × 10 = 30. Both inventory filters are reset to
	 * 0 before the check. On success the item widgets are replaced by the completed marker at
	 * 67+i, the progress text shows target over target and event 82 is logged; otherwise event 33
	 * is logged. The quest must have an active task.
	 */
	public final void updateSlot(Quest quest, int i) {
		QuestObjective task = quest.findActiveTask();
		int value = task.getTarget();
		int requiredAmount = (value - task.getProgress()) * GameBalance.getValue(3, 1, 12);
		Inventory.setFilterA(0);
		Inventory.setFilterB(0);
		if (Inventory.hasEnough(requiredAmount)) {
			quest.refreshUnlocks();
			getComponent(i + 55).setVisible(false);
			getElement(i + 64).setVisible(false);
			getElement(i + 67).setVisible(true);
			getTextLabel(i + 58).setVisible(false);
			String str = CatalogHolder.formatProgress(value, value, StringTable.getLanguage() == 17);
			getTextLabel(i + 18).setTextOnly(str);
			if (AdManager.getInstance() != null && AdManager.isInitialized()) {
				TimeUtil.decode(CityManager.getCityOrPending().findBuildingByType(quest.slot).level);
				AdManager.reportLevel(quest.level.getId());
			}
			Analytics.logEvent(82);
		} else {
			Analytics.logEvent(33);
		}
	}

	@Override
	public final boolean onKeyEvent(int key, int... args) {
		// Key -1 goes through the same path as command 9 and counts as consumed; every other key
		// returns false.
		if (key == -1) {
			onCommand(9);
			return true;
		}
		return false;
	}

	@Override
	public final void onCommand(int uid) {
		// Buttons 49 to 51 are the action buttons and 55 to 57 the item buttons of slots 0 to 2,
		// so the slot index is the id minus 49 or minus 55.
		if (uid == -1) {
			return;
		}
		switch (uid) {
			case 9:
				// Command 9 logs event 30, closes the layer and hides the ad only when the ad
				// manager is ready.
				Analytics.logEvent(30);
				closeScreen();
				if (AdManager.getInstance() != null && AdManager.isInitialized()) {
					AdManager.hide();
				}
				return;
			case 49:
				Analytics.logEvent(31);
				activateSlot(0);
				return;
			case 50:
				Analytics.logEvent(31);
				activateSlot(1);
				return;
			case 51:
				Analytics.logEvent(31);
				activateSlot(2);
				return;
			case 55:
				useSlotItem(0);
				return;
			case 56:
				useSlotItem(1);
				return;
			case 57:
				useSlotItem(2);
				return;
			default:
				return;
		}
	}

	@Override
	public final void onCommandExtra(int uid) {}

	public final void closeScreen() {
		// Deactivates the layer, posts quest event 103 with the team's slot and refreshes the
		// HUD's button; team must already be set by open.
		activateLayer(false);
		Log2.log("qinfo verbose");
		CatalogHolder.questManager.postEvent(103, team.slot, -1, -1, -1);
		QuickHud.getInstance().updateButton24();
	}

	@Override
	public final void onEnter() {
		Analytics.logEvent(34);
		// Sets the layer flags before any widgets are filled.
		setFlag2(true);
		setFlag64(true);
		getTextLabel(7).setTextOnly(StringTable.getString(team.id));
		// Counts the non-null quests; the final switch uses it to shrink the background and shift
		// the content.
		int slotCount = 0;
		// Each quest slot uses three consecutive widget ids per kind, offset by the slot index
		for (int i = 0; i < 3; i++) {
			Quest quest = team.getQuest(i);
			// Every per-slot widget starts hidden, so a rebuild through refreshContent begins from
			// the same state as a first entry.
			getElement(i + 55).setVisible(false);
			getElement(i + 64).setVisible(false);
			getElement(i + 61).setVisible(false);
			getTextLabel(i + 58).setVisible(false);
			getElement(i + 49).setVisible(false);
			getTextLabel(i + 52).setVisible(false);
			getElement(i + 67).setVisible(false);
			getElement(i + 21).setVisible(false);
			if (quest == null) {
				getElement(i + 15).setVisible(false);
				getElement(i + 18).setVisible(false);
			} else {
				slotCount++;
				QuestObjective task = quest.findActiveTask();
				if (task == null) {
					getElement(i + 18).setVisible(false);
				} else {
					// Slot 0 uses sprites 24, 26, 28 and hit boxes 25, 27, 29; slots 1 and 2 use
					// the same layout shifted by 6, at 30 to 35 and 36 to 41.
					AnimatedSprite spriteAd = getSprite(24);
					AnimatedSprite spriteAd2 = getSprite(26);
					HitBox hitBoxAd = getHitBox(25);
					HitBox hitBoxAd2 = getHitBox(27);
					AnimatedSprite spriteReward = getSprite(28);
					HitBox hitBoxReward = getHitBox(29);
					switch (i) {
						case 1:
							spriteAd = getSprite(30);
							spriteAd2 = getSprite(32);
							hitBoxAd = getHitBox(31);
							hitBoxAd2 = getHitBox(33);
							spriteReward = getSprite(34);
							hitBoxReward = getHitBox(35);
							break;
						case 2:
							spriteAd = getSprite(36);
							spriteAd2 = getSprite(38);
							hitBoxAd = getHitBox(37);
							hitBoxAd2 = getHitBox(39);
							spriteReward = getSprite(40);
							hitBoxReward = getHitBox(41);
							break;
					}
					int effectiveScore = quest.score;
					// Without an explicit display type, derive one from the action type
					if (effectiveScore == 0) {
						// Action types not listed here keep 0, which falls to the default branch
						// below and is drawn the same way as display type 1; for example, action
						// type 10 with score 0 becomes 4.
						switch (quest.actionType) {
							case 0:
							case 2: {
								effectiveScore = 1;
							}
							break;
							case 1: {
								effectiveScore = 6;
							}
							break;
							case 3:
							case 10: {
								effectiveScore = 4;
							}
							break;
							case 4:
							case 9:
							case 12: {
								effectiveScore = 5;
							}
							break;
							case 5:
							case 6: {
								effectiveScore = 2;
							}
							break;
							case 7:
							case 8: {
								effectiveScore = 1;
							}
							break;
							case 11: {
								effectiveScore = 2;
							}
							break;
						}
					}
					// Each case shows either the first icon sprite alone or, for type 5, the
					// second icon together with the reward sprite. Each shown sprite is fitted to
					// its hit box through the shared Log2.rectBuffer, so each getRectOnGui is
					// followed at once by its fitToRect. Type 3 sets sprite values without
					// fitting.
					switch (effectiveScore) {
						case 3: {
							spriteAd.setVisible(true);
							spriteAd.setValueAt(6, 8);
							spriteAd.setValueAt(7, 34);
							hitBoxAd.setVisible(true);
							spriteAd2.setVisible(false);
							hitBoxAd2.setVisible(false);
							spriteReward.setVisible(false);
							hitBoxReward.setVisible(false);
						}
						break;
						case 5: {
							spriteAd.setVisible(false);
							hitBoxAd.setVisible(false);
							spriteAd2.setVisible(true);
							hitBoxAd2.setVisible(true);
							hitBoxAd2.getRectOnGui(Log2.rectBuffer, 0, 0);
							spriteAd2.fitToRect(Log2.rectBuffer, true, true, true, -1);
							spriteReward.setVisible(true);
							hitBoxReward.setVisible(true);
							hitBoxReward.getRectOnGui(Log2.rectBuffer, 0, 0);
							spriteReward.fitToRect(Log2.rectBuffer, true, true, true, -1);
						}
						break;
						case 1: {
							spriteAd.setVisible(true);
							spriteAd.setValueAt(6, 1);
							spriteAd.setValueAt(7, 22);
							hitBoxAd.setVisible(true);
							hitBoxAd.getRectOnGui(Log2.rectBuffer, 0, 0);
							spriteAd.fitToRect(Log2.rectBuffer, true, true, true, -1);
							spriteAd2.setVisible(false);
							hitBoxAd2.setVisible(false);
							spriteReward.setVisible(false);
							hitBoxReward.setVisible(false);
						}
						break;
						case 4: {
							spriteAd.setVisible(true);
							spriteAd.setValueAt(6, 1);
							spriteAd.setValueAt(7, 21);
							hitBoxAd.setVisible(true);
							hitBoxAd.getRectOnGui(Log2.rectBuffer, 0, 0);
							spriteAd.fitToRect(Log2.rectBuffer, true, true, true, -1);
							spriteAd2.setVisible(false);
							hitBoxAd2.setVisible(false);
							spriteReward.setVisible(false);
							hitBoxReward.setVisible(false);
						}
						break;
						case 2: {
							spriteAd.setVisible(true);
							// Starts from the quest's slot; action type 11 takes the slot of its
							// target's building data instead, and that lookup must find data.
							int typeCode = quest.slot;
							switch (quest.actionType) {
								case 5:
								case 6: {
									typeCode = quest.slot;
								}
								break;
								case 11: {
									BuildingData data = CatalogHolder.questManager.findDataById(quest.getTargetId());
									typeCode = data.slot;
								}
								break;
							}
							spriteAd.setValueAt(6, 8);
							spriteAd.setValueAt(7, typeCode);
							hitBoxAd.setVisible(true);
							hitBoxAd.getRectOnGui(Log2.rectBuffer, 0, 0);
							spriteAd.fitToRect(Log2.rectBuffer, true, true, true, -1);
							spriteAd2.setVisible(false);
							hitBoxAd2.setVisible(false);
							spriteReward.setVisible(false);
							hitBoxReward.setVisible(false);
						}
						break;
						default: {
							spriteAd.setVisible(true);
							spriteAd.setValueAt(6, 1);
							spriteAd.setValueAt(7, 22);
							hitBoxAd.setVisible(true);
							hitBoxAd.getRectOnGui(Log2.rectBuffer, 0, 0);
							spriteAd.fitToRect(Log2.rectBuffer, true, true, true, -1);
							spriteAd2.setVisible(false);
							hitBoxAd2.setVisible(false);
							spriteReward.setVisible(false);
							hitBoxReward.setVisible(false);
						}
					}
					// A completed quest locks all three sprites of its slot, whichever of them are
					// shown.
					if (quest.isComplete()) {
						spriteAd.setLocked(true);
						spriteAd2.setLocked(true);
						spriteReward.setLocked(true);
					}
					getElement(i + 12).setVisible(true);
					// Remembered so the progress text below shows target over target for a
					// finished quest.
					boolean questCompleted = false;
					if (quest.isComplete()) {
						questCompleted = true;
						getElement(i + 67).setVisible(true);
						getTextLabel(i + 15).setValueAt(9, 2);
						getElement(i + 18).setVisible(false);
					} else if (quest.hasAction() && quest.canPerformAction()) {
						getElement(i + 49).setVisible(true);
						getTextLabel(i + 52).setVisible(true);
						getTextLabel(i + 15).setValueAt(9, 1);
						int objectiveType = quest.actionType;
						boolean showProgressForAd = task.getTarget() > 1 || objectiveType == 10 || objectiveType == 3;
						getElement(i + 18).setVisible(showProgressForAd);
					} else {
						int objectiveType = quest.actionType;
						boolean showProgressForAd = task.getTarget() > 1 || objectiveType == 10 || objectiveType == 3;
						getElement(i + 18).setVisible(showProgressForAd);
						getTextLabel(i + 21);
						boolean hintHandled = false;
						int targetId = quest.getTargetId();
						// Hint 32875 marks a target whose requirement exists but has none active.
						// Hint 32876 marks a target with an event of type 223 whose building is
						// missing or whose brain is not ready. A target already running in the
						// city gets no hint.
						if (targetId >= 0) {
							BuildingData data = CatalogHolder.questManager.findDataById(targetId);
							if (data != null && data.slot >= 0) {
								int cityId = data.slot;
								Pedestrian actor = CityManager.getCityOrPending().findBuildingByType(cityId);
								BuildingData questData = CatalogHolder.questManager.findBuildingDataByCity(cityId);
								if (actor != null && questData != null && questData.slot == targetId) {
									// already in progress, no hint needed
								} else if (data.hasRequirement() && data.getActiveRequirement() == null) {
									showSlotHint(i, 32875);
								} else {
									boolean hasProxyEvent = false;
									int itemCount = data.requirements.length;
									for (int j = 0; j < itemCount; j++) {
										if (data.getEvent(j).type == 223) {
											hasProxyEvent = true;
											break;
										}
									}
									if (hasProxyEvent) {
										com.solsatra.android.GAND.city.CityManager city = CityManager.getCityOrPending();
										int proxyBuildingType = -1;
										for (int j = 0; j < data.requirements.length; j++) {
											QuestEvent event = data.getEvent(j);
											if (event.type == 223) {
												int eventItemId = event.getItemId();
												Pedestrian proxy = city.findBuildingByType(eventItemId);
												if (proxy == null || !proxy.brainReady) {
													proxyBuildingType = eventItemId;
													break;
												}
											}
										}
										if (proxyBuildingType >= 0) {
											showSlotHint(i, 32876);
										}
									}
								}
							}
						} else if (quest.actionType == 1) {
							int buildingType = quest.subjectId;
							Actor building = CityManager.getCurrentCity().findBuildingById(0, buildingType);
							if (building != null) {
								BaseState buildingState = building.state;
							}
						} else if (quest.actionType == 4) {
							// Types 4 and 9 look up the building with kinds 0 and 1 respectively,
							// keyed by subjectId for type 4 and by amount for type 9, and show a
							// hint when it is missing or cannot be collected.
							int buildingType = quest.subjectId;
							CityBuilding actor = CityManager.getCurrentCity().findBuildingById(0, buildingType);
							if (actor == null || !actor.canBeCollected()) {
								showSlotHint(i, 32875);
							}
						} else if (quest.actionType == 9) {
							int buildingType = quest.amount;
							CityBuilding actor = CityManager.getCurrentCity().findBuildingById(1, buildingType);
							if (actor == null || !actor.canBeCollected()) {
								showSlotHint(i, 32877);
							}
						} else if (quest.actionType == 6) {
							Pedestrian actor = CityManager.getCurrentCity().findBuildingByType(quest.slot);
							if (actor == null || !actor.brainReady) {
								showSlotHint(i, 32876);
							}
						} else if (quest.actionType == 12) {
							// When the action cannot be performed, the action button is disabled
							// and the description label gets value 2 under key 9, as for a
							// completed quest.
							if (quest.canPerformAction()) {
								int value = task.getTarget();
								value -= task.getProgress();
								GameBalance.getValue(3, 1, 12);
							} else {
								getComponent(i + 49).setEnabled(false);
								getTextLabel(i + 15).setValueAt(9, 2);
							}
						} else if (quest.actionType == 5) {
							Pedestrian actor = CityManager.getCurrentCity().findBuildingByType(quest.slot);
							if (actor != null) {
								actor.isReady();
							}
						} else if (quest.actionType == 10) {
							int buildingType = quest.subjectId;
							Actor building = CityManager.getCurrentCity().findBuildingById(0, buildingType);
							if (building != null) {
								boolean actorFlag = building.state instanceof CountdownState2;
							}
						} else if (quest.actionType == 13) {
							// An existing pedestrian shows the action button directly and sets
							// hintHandled so the fallback below is skipped.
							Pedestrian actor = CityManager.getCurrentCity().findBuildingByType(quest.slot);
							if (actor != null) {
								hintHandled = true;
								getElement(i + 49).setVisible(true);
								getTextLabel(i + 52).setVisible(true);
								getTextLabel(i + 15).setValueAt(9, 1);
							}
						}
						// The hint label was hidden at the start of the loop, so it is visible
						// here only when showSlotHint ran; without a hint the action button is
						// shown, and for action type 0 it is shown disabled.
						if (!hintHandled && !getTextLabel(i + 21).isVisible()) {
							getElement(i + 49).setVisible(true);
							getTextLabel(i + 52).setVisible(true);
							getTextLabel(i + 15).setValueAt(9, 1);
							if (quest.actionType == 0) {
								getComponent(i + 49).setEnabled(false);
							}
						}
					}
					getElement(i + 15).setVisible(true);
					TextLabel countLabel = getTextLabel(i + 15);
					// A timeLimit of zero or more is a string id whose entry list is indexed by
					// the target, so target 3 selects entry 3.
					if (quest.timeLimit >= 0) {
						int progress = task.getTarget();
						countLabel.setTextOnly(StringTable.getEntry(StringTable.getString(quest.timeLimit)).getEntryAt(progress).getText());
					} else {
						countLabel.setTextOnly("NO DESCRIPTION, SET ONE");
					}
					TextLabel progressLabel = getTextLabel(i + 18);
					int displayValue = task.getProgress();
					if (questCompleted) {
						displayValue = task.getTarget();
					}
					boolean bold = StringTable.getLanguage() == 17;
					progressLabel.setTextOnly(CatalogHolder.formatProgress(displayValue, task.getTarget(), bold));
					// With progress hidden, the description takes over its space: a progress label
					// at y 200 with max height 40, below a description at y 150, gives a limit of
					// 200 + 40 − 150 = 90.
					if (!progressLabel.isVisible()) {
						int height = progressLabel.getY() + progressLabel.getMaxHeight() - countLabel.getY();
						countLabel.setHeightLimit(height);
						countLabel.setValueAt(10, 1);
					}
					countLabel.setMode(9);
					if (bold) {
						getTextLabel(i + 15).shiftAlign();
						getTextLabel(i + 18).shiftAlign();
					}
				}
			}
		}
		// Labels 42 and 10 take reward A and B. params[2] to params[4] decide which of sprites 45
		// to 47 are shown, and label 48 is hidden when none of them is positive.
		QuestReward reward = team.getReward(0);
		if (reward != null) {
			getTextLabel(42).setTextOnly(StringTable.getFormattedString(reward.getRewardA()));
			getTextLabel(10).setTextOnly(StringTable.getFormattedString(reward.getRewardB()));
			int rewardItemCount = 0;
			for (int i = 0; i < 3; i++) {
				if (reward.params[i + 2] > 0) {
					rewardItemCount++;
				}
			}
			if (rewardItemCount == 0) {
				getTextLabel(48).setVisible(false);
			}
			for (int i = 0; i < 3; i++) {
				getSprite(45 + i).setVisible(reward.params[i + 2] > 0);
			}
		}
		pendingFocus = false;
		// Focus applies only to a quest that has an action and is not complete. All buttons are
		// disabled except that slot's action button, and the dialog is attached to it.
		if (selectedSlot > 0) {
			int i = selectedSlot - 1;
			Quest quest = team.getQuest(i);
			if (quest != null && quest.hasAction() && !quest.isComplete()) {
				pendingFocus = true;
				disableButtons();
				Button2 actionBtn = getComponent(i + 49);
				actionBtn.setEnabled(true);
				getTextLabel(i + 52).setVisible(true);
				DialogManager.getInstance().activateLayer(true);
				DialogManager.getInstance().attachTo(this, actionBtn, null, 0);
			}
		}
		// Icon and text are centered together, with the direction flag turned off for language 17.
		ScreenManager.layoutIconTextCentered(getTextLabel(10), getSprite(11), getTextLabel(10).getX(), StringTable.getLanguage() != 17, 10);
		ScreenManager.layoutIconTextCentered(getTextLabel(42), getSprite(43), getTextLabel(42).getX(), StringTable.getLanguage() != 17, 10);
		if (StringTable.getLanguage() == 17) {
			AnimatedSprite bar = getSprite(5);
			ScreenManager.alignRight(bar.getPosXExact(), bar.getWidth(), new GuiElement[]{getTextLabel(44)});
			getTextLabel(7).shiftAlign();
		}
		AnimatedSprite bgSprite = getSprite(5);
		int originalSrcHeight = bgSprite.getSrcY();
		// Shrink the background and shift the contents when fewer quests are shown
		switch (slotCount) {
			case 1: {
				bgSprite.setSrcHeight((int) (originalSrcHeight * 0.45));
				int offset = Log2.scale(150);
				for (int i = 5; i < 71; i++) {
					getElement(i).bounds.x += (float) offset;
				}
			}
			break;
			case 2: {
				bgSprite.setSrcHeight((int) (originalSrcHeight * 0.725));
				int offset = Log2.scale(75);
				for (int i = 5; i < 71; i++) {
					getElement(i).bounds.x += (float) offset;
				}
			}
			break;
		}
	}

	@Override
	public final void onHide() {
		// The dialog is closed only when onEnter attached it on this entry.
		if (pendingFocus) {
			DialogManager.getInstance().close();
		}
	}

	@Override
	public final void onShow() {
		// Re-checks each slot with an active task. A completed type 12 quest whose item button is
		// still visible switches to the completed marker. An open quest gets its action button
		// once it can be performed, or once its target is running in the city with no remaining
		// time.
		for (int i = 0; i < 3; i++) {
			Quest quest = team.getQuest(i);
			if (quest != null && quest.findActiveTask() != null) {
				if (quest.isComplete()) {
					if (quest.actionType == 12) {
						Button2 adButton = getComponent(i + 55);
						if (adButton.isVisible()) {
							adButton.setVisible(false);
							getTextLabel(i + 58).setVisible(false);
							getElement(i + 64).setVisible(false);
							getElement(i + 67).setVisible(true);
						}
					}
				} else {
					if (quest.canPerformAction() && quest.hasAction()) {
						showSlotActions(i);
					} else {
						int targetId = quest.getTargetId();
						if (targetId >= 0) {
							BuildingData buildingData = CatalogHolder.questManager.findDataById(targetId);
							if (buildingData != null && buildingData.slot >= 0) {
								int cityId = buildingData.slot;
								Pedestrian actor = CityManager.getCityOrPending().findBuildingByType(cityId);
								BuildingData questData = CatalogHolder.questManager.findBuildingDataByCity(cityId);
								if (actor != null && questData != null && questData.slot == targetId && buildingData.getRemainingTime() <= 0) {
									showSlotActions(i);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void onResume() {}

	@Override
	public final void onRefresh() {}

	@Override
	public final void refreshContent() {
		// reset runs before onEnter so the rebuild reflects the current quest state.
		reset();
		onEnter();
	}
}

/*
 * Runs the main city game state. On entry it registers the game's GUI layers and picks up
 * tutorials, quests and pending hints. Each frame it updates input, screens, the current city and
 * music, then, in phase 0, the quest hand-out, or, in phase 1 (the phase isVisiting checks), a
 * visit timer. For a visit, configure supplies a Friend, and that friend's visit actions decide
 * how many random buildings selectVisitableBuildings marks. The static flags readyToPlay,
 * socialVisitPending and userMusicActive are shared by onEnter, the pause and resume hooks and
 * onTouch, so pauseLoading must run before updateWaitState for the saved menu mode to come back.
 * Screen fades are tweens on one AnimationTrack colour that onDraw paints over the city, and
 * onTweenFinished calls back whoever waits for them.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.ConnectedState;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.screens.BuildingScreen;
import com.solsatra.android.GAND.screens.CharQuestDialog;
import com.solsatra.android.GAND.screens.ConsumableNotice;
import com.solsatra.android.GAND.screens.DialogManager;
import com.solsatra.android.GAND.screens.FacebookLoginScreen;
import com.solsatra.android.GAND.screens.FriendListContainer;
import com.solsatra.android.GAND.screens.ShopState;
import com.solsatra.android.GAND.screens.LevelSelectScreen2;
import com.solsatra.android.GAND.screens.TutorialScreen;
import com.solsatra.android.GAND.screens.PopupDialog;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.android.GAND.screens.ConfirmLayer;
import com.solsatra.android.GAND.screens.ProgressSaver;
import com.solsatra.android.GAND.screens.PauseMenuLayer;
import com.solsatra.android.GAND.screens.StarterPack;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.StorePanel;
import com.solsatra.android.GAND.screens.Shop;
import com.solsatra.android.GAND.screens.GameMenuScreen;
import com.solsatra.android.GAND.screens.PauseMenuLayer;
import com.solsatra.android.GAND.screens.VisitFriendHudLayer;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.BundlesManager;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.ServerConfig;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.TycoonMusicManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.quest.QuestReward;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.FacebookLoginCallback2;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.AnimationTrack;
import com.solsatra.android.GAND.util.FadeCallback;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweenable;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.util.events.EventNames;
import com.solsatra.android.GAND.util.events.EventQueue;
import com.solsatra.android.GAND.util.events.GameEvent;
import com.solsatra.android.GAND.util.debug.Profiler;
import com.solsatra.gllib.GLLib;
import java.util.Vector;

/**
 * One lazily created instance serves the game, and it is a Tweenable so the fade tweens report
 * back through onTweenFinished. Unqualified DialogManager and CityManager here are the imported
 * screens and city classes. The fully qualified state.DialogManager and balance.CityManager are
 * separate classes that share those simple names.
 */
public final class TycoonGameState extends ResourceLoader implements Tweenable {
	/**
	 * Index of a building or quest to load on the next phase-0 entry, with -1 meaning none.
	 * onEnter reads it and resets it to -1 before the lookup, so each value is used once.
	 */
	public static int pendingBuildingIndex = -1;
	private static TycoonGameState instance;
	/**
	 * Cleared at the start of onEnter and set again only after its music and ad set-up. While it
	 * is false, updateWaitState only logs and pauseLoading skips saving the menu mode.
	 */
	private static boolean readyToPlay;
	/**
	 * Set by setAllActorsIdle and settled in onEnter, which posts the Social_Visit event, enables
	 * the quick HUD and hands the time gathered in elapsedTime back to FrameTimer. onTouch also
	 * reads it.
	 */
	private static boolean socialVisitPending;
	/**
	 * City menu mode saved by pauseLoading before it forces menu mode on. updateWaitState puts it
	 * back on resume.
	 */
	private static boolean userMusicActive;
	/**
	 * One-shot flag: the next updateWaitState with readyToPlay set only restores the menu mode,
	 * clears this flag and returns, without pausing music or opening options.
	 */
	private static boolean resumeSkipped;
	private CityManager gameState;
	public String locationName;
	public int sceneIndex;
	/**
	 * The visited friend. Its visitRecords and visitActions decide which buildings
	 * selectVisitableBuildings picks, and a null value while visiting means nothing is picked.
	 */
	public Friend buildingData;
	/**
	 * Buildings chosen for the current visit; the same Vector is emptied and reused when it
	 * already exists.
	 */
	public Vector visitableBuildings;
	/**
	 * Menu mode the city had when a visit entry began in onEnter; onTouch restores it while
	 * socialVisitPending is set.
	 */
	private boolean musicWasActive;
	public boolean needsRefresh = false;
	public boolean pendingTutorial = false;
	private int overlayColor;
	/**
	 * Colour driven by the fade tweens and painted over the whole screen by onDraw while
	 * fadeActive is true and no overlay is shown.
	 */
	private AnimationTrack fadeColor = new AnimationTrack(0);
	/**
	 * The fade started by fadeIn or fadeOut. onTweenFinished compares the finished tween against
	 * it to decide whether fadeCallback runs.
	 */
	private Tween fadeEffect = null;
	public boolean fadeActive = false;
	private FadeCallback fadeCallback = null;
	/**
	 * Fifth tween of the chain built by buildFadeEffects; when it ends, onTweenFinished records
	 * analytics event 23.
	 */
	private Tween focusEffect = null;
	/**
	 * When set, onDraw paints overlayColor instead of the fade colour; showView turns it on.
	 */
	public boolean overlayVisible = false;
	/**
	 * True until the first onEnter of this instance finishes. It gates event 128, bundle
	 * activation and ad display, so those run on the first entry only.
	 */
	private boolean firstFrame = true;
	public boolean skipVisit = false;
	/**
	 * Time summed each frame in phase 1 by accumulateTime, handed to FrameTimer.consumeElapsed and
	 * zeroed when onEnter settles a pending social visit.
	 */
	private long elapsedTime = 0L;

	/**
	 * New instances start in phase 0, the branch of onEnter and onUpdate that runs the quest
	 * logic.
	 */
	protected TycoonGameState() {
		this.setPhase((byte) 0);
	}

	/**
	 * True only when all of these hold: dialogs are pending, no layer blocks, no dialog is shown
	 * yet, the state-package DialogManager is neither switching nor loading, and the current city
	 * is absent or not busy. updateGame then shows the next queued dialog. By contrast, isUserBusy
	 * is true as soon as any one of its screen checks holds.
	 */
	private static boolean isInputLocked() {
		return !ScreenManager.hasBlockingLayer() && ScreenManager.hasPendingDialogs() && !com.solsatra.android.GAND.state.DialogManager.getInstance().switchPending && !com.solsatra.android.GAND.state.DialogManager.getInstance().loading && !ScreenManager.dialogShown && (com.solsatra.android.GAND.balance.CityManager.getCurrentCity() == null || !com.solsatra.android.GAND.balance.CityManager.getCurrentCity().isBusy());
	}

	/**
	 * Acts only when the current city is the same object as
	 * balance.CityManager.getCityOrPending(). Each shop slot below firstFreeBuildingSlot, whose
	 * type is 0 and whose id the city still finds, is removed. The index then steps back so the
	 * same index is checked again, and the loop bound is read anew on each pass.
	 */
	private static void clearEmptyBuildings() {
		CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
		if (city == com.solsatra.android.GAND.balance.CityManager.getCityOrPending()) {
			for (int slot = 0; slot < ShopManager.firstFreeBuildingSlot(); ++slot) {
				if (ShopManager.getBuildingType(slot) == 0 && city.findObject(0, ShopManager.getBuildingId(slot)) != null) {
					ShopManager.removeBuilding(slot);
					--slot;
				}
			}
		}
	}

	/**
	 * Lazily creates the single instance; synchronized so two threads cannot each build one. After
	 * resetInstance, the next call constructs a fresh instance in phase 0.
	 */
	public static synchronized TycoonGameState getInstance() {
		if(instance == null) {
			instance = new TycoonGameState();
		}

		return instance;
	}

	static void logTurnState() {
		Log2.log("Has turn 13? " + UserAge.showTurned13);
		if(UserAge.showTurned13) {
		}

	}

	/**
	 * Called by onEnter in phase 1. It suspends layers 22 and 18 and shows 55; when visiting
	 * without friend data it only suspends layer 42. Otherwise it keeps each building the friend
	 * has no visit record for that is not the city hall and is either not a visitable-type
	 * building or already visit-unlocked.
	 */
	private void selectVisitableBuildings() {
		ScreenManager.suspendLayer(22);
		ScreenManager.suspendLayer(18);
		com.solsatra.android.GAND.balance.CityManager.setItemsFlag(false);
		ScreenManager.showLayer(55);
		if(this.isVisitingWithoutBuildings()) {
			ScreenManager.suspendLayer(42);
		} else {
			ScreenManager.showLayer(60);
			ConsumableNotice notice = ConsumableNotice.getInstance();
			notice.hideIfShown();
			CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
			Vector<CityBuilding> buildings = city.getBuildingsFiltered(true, false);
			Vector candidates = new Vector(buildings.size());
			int var4 = 0;

			int var2;
			// var2 is reset to 0 before it counts picks below.
			for(var2 = -1; var4 < buildings.size(); ++var4) {
				CityBuilding building = buildings.elementAt(var4);
				if(!this.buildingData.visitRecords.containsKey(Friend.buildingKey(building)) && !building.isCityHall() && (!building.isVisitableBuilding() || building.isVisitUnlocked)) {
					candidates.addElement(building);
				}
			}

			int candidateCount = candidates.size();
			Log2.log("********************************** Number of VISITABLE buildings (after filtering): " + candidateCount);
			// With no candidates, the titled dialog built from strings 33072 and 33073 is shown
			// instead of any picking.
			if(candidateCount == 0) {
				ScreenManager.showTitledDialog(StringTable.getString(33072), StringTable.getString(33073), new ActionListener(this), new FeedRequest(this));
			} else if(this.buildingData != null && this.buildingData.hasVisitActions() && candidateCount > 0) {
				if(this.visitableBuildings == null) {
					this.visitableBuildings = new Vector();
				} else {
					this.visitableBuildings.removeAllElements();
				}

				// When fewer candidates than visit actions exist, the friend's remaining actions
				// are cut down to the candidate count before the count is read again below.
				if(candidateCount < this.buildingData.visitActions) {
					this.buildingData.setRemainingVisitActions((short)candidateCount);
				}

				var4 = this.buildingData.visitActions;
				var2 = 0;

				// Pick random buildings until the friend's visit actions are used up
				while(var2 < candidateCount && var4 > 0) {
					// Each pick is drawn uniformly from the buildings left and then removed, so no
					// building is chosen twice, and the loop also ends when candidates run out.
					// Example: 5 candidates and 3 actions give 3 distinct buildings and leave 2
					// unpicked.
					CityBuilding picked = (CityBuilding)candidates.elementAt(Log2.random(0, candidates.size() - 1));
					picked.startVisit();
					this.visitableBuildings.addElement(picked);
					candidates.removeElement(picked);
					Log2.log("********************************** Added This Building As VISITABLE : " + picked.category + " | " + picked.buildingId);
					--var4;
					++var2;
				}

				// The first pick gets animation 3000. If the visit tutorial has not been shown,
				// the city board takes that building as its target and starts move 1.
				if(this.visitableBuildings.size() > 0) {
					CityBuilding first = (CityBuilding)this.visitableBuildings.elementAt(0);
					first.setAnimation(3000, -1, 3);
					if(!PlayerProfile.getInstance().visitTutorialShown) {
						ConnectedState board = city.board;
						board.attachTarget(first);
						board.startMove(1);
					}
				}

				// Quest event 214 is raised once per visit set-up, after all picks.
				CatalogHolder.questManager.onGameEvent(214, 1, -1);
				if(!PlayerProfile.getInstance().finalTutorialDone) {
					VisitFriendHudLayer.getInstance().hideOtherElements();
				}

				if(!PlayerProfile.getInstance().visitTutorialShown) {
					TutorialScreen.getInstance().setStep(24);
					VisitFriendHudLayer.getInstance().showFriendSelector();
				}
			}

		}
	}

	/**
	 * Only restarts the music manager's timer, the same call onEnter makes when music is not
	 * paused.
	 */
	public static void startTycoonMusic() {
		TycoonMusicManager.getInstance().resetTimer();
	}

	/**
	 * Runs in phase 0, and only while the current city has events enabled and is not in menu mode.
	 * Per frame it goes: flush pending profile data, update quests, show a queued dialog if
	 * isInputLocked allows, hand out ready quests, update bundles, flush input, and last, start
	 * the intro once nothing else is on screen.
	 */
	private void updateGame() {
		if(com.solsatra.android.GAND.balance.CityManager.getCurrentCity().cityEventsEnabled && !com.solsatra.android.GAND.balance.CityManager.getCurrentCity().inMenuMode) {
			if(PlayerProfile.getInstance().hasPendingFlush) {
				PlayerProfile.getInstance().flushPending();
			}

			QuestManager quests = CatalogHolder.questManager;
			quests.update();
			if(isInputLocked()) {
				ScreenManager.showNextDialog();
			}

			if(!ScreenManager.hasBlockingLayer()) {
				boolean handingOut = true;

				// Hand out ready quests until one shows its rewards or none are left
				while(handingOut) {
					// A ready quest whose first rule is a reward shows it and stops the loop, so
					// at most one reward screen opens per frame. Any other ready quest gets events
					// 213 and 109 with its id, and the loop goes on. Example: ready quest A
					// without a reward and B with one give A its events, then B shows rewards.
					// With none ready, launchNextQuest runs once.
					if(quests.hasReadyQuests()) {
						QuestReward reward;
						BuildingData quest = quests.pollReadyQuest();
						if(quest.hasReward) {
							reward = quest.getRule(0);
							if(reward != null) {
								reward.showRewards();
								handingOut = false;
							}
						}

						if(handingOut) {
							quests.onGameEvent(213, quest.id, -1);
							quests.broadcastToActive(109, quest.id, 0, 0, 0);
						}
					} else {
						quests.launchNextQuest();
						handingOut = false;
					}
				}
			}

			BundlesManager.update();
			InputState.flushInput();
			if(PlayerProfile.getInstance().introPending && !PlayerProfile.getInstance().introStarted && com.solsatra.android.GAND.state.DialogManager.isIdle() && !QuickHud.getInstance().active && !ScreenManager.hasBlockingLayer()) {
				PlayerProfile.getInstance().startIntro();
			}

		}
	}

	/**
	 * Phase-1 counterpart of updateGame: while visiting, only the frame time is summed, for
	 * onEnter to settle later.
	 */
	private void accumulateTime() {
		this.elapsedTime += FrameTimer.getElapsed();
	}

	public static void resetInputState() {
		com.solsatra.android.GAND.balance.CityManager.resetCities();
	}

	/**
	 * True when the state-package DialogManager is in state 5 and this state is in phase 1.
	 */
	public static boolean isVisiting() {
		return getInstance() != null && com.solsatra.android.GAND.state.DialogManager.getInstance().isStateId(5) && getInstance().getPhase() == 1;
	}

	public static boolean hasVisitableBuildings() {
		return getInstance() != null && getInstance().getPhase() == 1 && getInstance().buildingData != null && getInstance().buildingData.isFakeBot();
	}

	/**
	 * Returns the city passed to configure, which need not be the current city.
	 */
	public static CityManager getGameState() {
		return getInstance().gameState;
	}

	public static boolean isReadyToPlay() {
		return readyToPlay;
	}

	public static void clearReadyToPlay() {
		readyToPlay = false;
	}

	/**
	 * Forces each collectable of the current city into state2 3 and updates it at once, then marks
	 * a social visit as pending for the next onEnter.
	 */
	public static void setAllActorsIdle() {
		CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();

		for(int i = 0; i < city.collectables.size(); ++i) {
			Collectable collectable = (Collectable)city.collectables.elementAt(i);
			collectable.state2 = 3;
			collectable.update();
		}

		socialVisitPending = true;
	}

	public static boolean isSocialVisitPending() {
		return socialVisitPending;
	}

	/**
	 * True if any one holds: a blocking layer, pending dialogs, a shown dialog, or a busy current
	 * city. isBusy forwards here.
	 */
	public static boolean isUserBusy() {
		return ScreenManager.hasBlockingLayer() || ScreenManager.hasPendingDialogs() || ScreenManager.dialogShown || com.solsatra.android.GAND.balance.CityManager.getCurrentCity() != null && com.solsatra.android.GAND.balance.CityManager.getCurrentCity().isBusy();
	}

	public static void requestSkipResume(boolean skip) {
		resumeSkipped = true;
	}

	public static void resetInstance() {
		instance = null;
	}

	@Override
	public final void updateWaitState() {
		Log2.logWithTag("Notify", "SHOW NOTIFY");
		super.updateWaitState();
		Analytics.onResume();
		Log2.logWithTag("Notify", "Is ready to play? " + readyToPlay);
		Log2.logWithTag("Notify", "Should the showNotify show options menu be ignored? " + GameEvents.flagPending);
		if(readyToPlay) {
			CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
			if(resumeSkipped) {
				resumeSkipped = false;
				city.setMenuMode(userMusicActive);
				return;
			}

			// With no panel open the game pauses and may open the options menu
			label: {
				if(!ShopState.getInstance().active && !ShopState.getInstance().paused && !StorePanel.getInstance().active && !BuildingScreen.getInstance().active && !LoadingLayer.instance().active && !ProgressSaver.getInstance().active && !StarterPack.getInstance().active && !FriendListContainer.getInstance().active && !ScreenManager.isTopLayerModal() && (!ScreenManager.hasBlockingLayer() || CharQuestDialog.getInstance().active)) {
					boolean var5 = ServerConfig.enabled;
					if(!com.solsatra.android.GAND.balance.CityManager.isIntroCityActive()) {
						boolean optionsOpened;
						if(InputState.isInputEnabled() && !PlayerProfile.getInstance().inputBlocked && !PlayerProfile.getInstance().tutorialStep1 && !PlayerProfile.getInstance().tutorialStep5) {
							if(DialogManager.getInstance().active) {
								GameMenuScreen gameMenu = GameMenuScreen.getInstance();
								// Options open only if the first menu component is visible and
								// either enabled or sticky; onTick applies the same test to event
								// -1.
								boolean menuButtonUsable = gameMenu.getComponent(0).isEnabled() || gameMenu.getComponent(0).sticky;
								menuButtonUsable = menuButtonUsable && gameMenu.getComponent(0).isVisible();
								if(!menuButtonUsable) {
									city.setMenuMode(userMusicActive);
									optionsOpened = false;
								} else {
									PauseMenuLayer.getInstance().openOptions();
									optionsOpened = true;
								}
							} else {
								PauseMenuLayer.getInstance().openOptions();
								optionsOpened = true;
							}
						} else {
							city.setMenuMode(userMusicActive);
							optionsOpened = false;
						}

						// Music pauses in both cases and resumes just below when options were not
						// opened, so an open options menu leaves it paused.
						TycoonMusicManager.getInstance().pause();
						Log2.logWithTag("Notify", "We pause the game");
						if(city.isInSpecialState() && city.isStateActive()) {
							Analytics.setFlag(17, true);
						}

						if(!optionsOpened) {
							Analytics.resumeMusic();
							// A set Shop.musicResumed flag is cleared, and the tycoon music is
							// started afresh instead of resumed.
							if(Shop.getInstance().musicResumed) {
								Shop.getInstance().musicResumed = false;
								TycoonMusicManager.getInstance().tryStartTycoonMusic();
							} else {
								TycoonMusicManager.getInstance().resume();
							}

							Log2.logWithTag("LayerOptions", "HIDE: Resume music playing");
						}
						break label;
					}
				}

				// Reached when a panel blocks the options path or the intro city is active. Every
				// branch restores the saved menu mode, but only the branch with no pause menu,
				// Shop or ShopState open resumes music.
				if(BuildingScreen.getInstance().active) {
					city.setMenuMode(userMusicActive);
					Analytics.logEvent(116, true);
				} else if(LevelSelectScreen2.getInstance().active) {
					city.setMenuMode(userMusicActive);
				} else if(!PauseMenuLayer.getInstance().active && !Shop.getInstance().active && !ShopState.getInstance().active) {
					Log2.logWithTag("Notify", "Resume music playing");
					city.setMenuMode(userMusicActive);
					TycoonMusicManager.getInstance().resume();
					Analytics.resumeMusic();
				} else {
					city.setMenuMode(userMusicActive);
					Log2.logWithTag("Notify", "Nothing happens with music");
				}
			}
		}

		Log2.logWithTag("Notify", "For the next one: ignore? " + GameEvents.flagPending);
	}

	@Override
	public final void pauseLoading() {
		Log2.logWithTag("Notify", "HIDE NOTIFY");
		super.pauseLoading();
		Analytics.onPause();
		TycoonMusicManager.getInstance().pause();
		if(readyToPlay) {
			userMusicActive = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().inMenuMode;
			com.solsatra.android.GAND.balance.CityManager.getCurrentCity().setMenuMode(true);
			RmsManager.saveOnPause();
		}
	}

	@Override
	final int getProgressWeight() {
		return 5;
	}

	@Override
	final void onEnter() {
		int var1 = 0;
		readyToPlay = false;
		this.fadeEffect = null;
		this.fadeActive = false;
		if(isVisiting()) {
			this.musicWasActive = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().inMenuMode;
			com.solsatra.android.GAND.balance.CityManager.getCurrentCity().setMenuMode(false);
		}

		// All layers are cleared, then each layer id this state uses is registered, before
		// anything below shows one.
		ScreenManager.clearAllLayers();
		ScreenManager.registerLayer(102);
		ScreenManager.registerLayer(8);
		ScreenManager.registerLayer(96);
		ScreenManager.registerLayer(45);
		ScreenManager.registerLayer(37);
		ScreenManager.registerLayer(90);
		ScreenManager.registerLayer(46);
		ScreenManager.registerLayer(34);
		ScreenManager.registerLayer(23);
		ScreenManager.registerLayer(19);
		ScreenManager.registerLayer(22);
		ScreenManager.registerLayer(18);
		ScreenManager.registerLayer(121);
		ScreenManager.registerLayer(122);
		ScreenManager.registerLayer(124);
		ScreenManager.registerLayer(123);
		ScreenManager.registerLayer(154);
		ScreenManager.registerLayer(157);
		ScreenManager.registerLayer(158);
		ScreenManager.registerLayer(159);
		ScreenManager.registerLayer(35);
		ScreenManager.registerLayer(79);
		ScreenManager.registerLayer(133);
		ScreenManager.registerLayer(75);
		ScreenManager.registerLayer(148);
		ScreenManager.registerLayer(73);
		ScreenManager.registerLayer(78);
		ScreenManager.registerLayer(76);
		ScreenManager.registerLayer(77);
		ScreenManager.registerLayer(86);
		ScreenManager.registerLayer(87);
		ScreenManager.registerLayer(84);
		ScreenManager.registerLayer(72);
		ScreenManager.registerLayer(57);
		ScreenManager.registerLayer(59);
		ScreenManager.registerLayer(25);
		ScreenManager.registerLayer(161);
		ScreenManager.registerLayer(1);
		ScreenManager.registerLayer(55);
		ScreenManager.registerLayer(50);
		ScreenManager.registerLayer(54);
		ScreenManager.registerLayer(97);
		ScreenManager.registerLayer(100);
		ScreenManager.registerLayer(162);
		ScreenManager.registerLayer(61);
		ScreenManager.registerLayer(32);
		ScreenManager.registerLayer(126);
		ScreenManager.registerLayer(144);
		ScreenManager.registerLayer(24);
		ScreenManager.registerLayer(29);
		ScreenManager.registerLayer(44);
		ScreenManager.registerLayer(15);
		ScreenManager.registerLayer(168);
		ScreenManager.registerLayer(53);
		ScreenManager.registerLayer(85);
		ScreenManager.registerLayer(31);
		ScreenManager.registerLayer(129);
		ScreenManager.registerLayer(119);
		ScreenManager.registerLayer(56);
		ScreenManager.registerLayer(98);
		ScreenManager.registerLayer(101);
		ScreenManager.registerLayer(60);
		ScreenManager.registerLayer(62);
		ScreenManager.registerLayer(127);
		ScreenManager.registerLayer(65);
		ScreenManager.registerLayer(108);
		ScreenManager.registerLayer(109);
		ScreenManager.registerLayer(105);
		ScreenManager.registerLayer(107);
		ScreenManager.registerLayer(106);
		ScreenManager.registerLayer(89);
		ScreenManager.registerLayer(92);
		ScreenManager.registerLayer(93);
		ScreenManager.registerLayer(130);
		ScreenManager.registerLayer(132);
		ScreenManager.registerLayer(167);
		ScreenManager.registerLayer(110);
		ScreenManager.registerLayer(146);
		ScreenManager.registerLayer(149);
		ScreenManager.registerLayer(150);
		ScreenManager.registerLayer(152);
		ScreenManager.registerLayer(163);
		ScreenManager.registerLayer(120);
		ScreenManager.registerLayer(42);
		ScreenManager.registerLayer(151);
		ScreenManager.registerLayer(28);
		ScreenManager.registerLayer(88);
		ScreenManager.registerLayer(153);
		ScreenManager.registerLayer(113);
		ScreenManager.registerLayer(117);
		ScreenManager.registerLayer(114);
		ScreenManager.registerLayer(116);
		ScreenManager.registerLayer(115);
		ScreenManager.registerLayer(137);
		ScreenManager.registerLayer(138);
		ScreenManager.registerLayer(139);
		ScreenManager.registerLayer(142);
		ScreenManager.registerLayer(140);
		ScreenManager.registerLayer(141);
		ScreenManager.registerLayer(140);
		ScreenManager.registerLayer(143);
		ScreenManager.registerLayer(21);
		ScreenManager.registerLayer(47);
		ScreenManager.registerLayer(67);
		ScreenManager.registerLayer(68);
		ScreenManager.registerLayer(69);
		ScreenManager.registerLayer(70);
		ScreenManager.registerLayer(71);
		ScreenManager.registerLayer(66);
		ScreenManager.registerLayer(136);
		ScreenManager.registerLayer(135);
		ScreenManager.registerLayer(145);
		ScreenManager.registerLayer(91);
		ScreenManager.registerLayer(134);
		ScreenManager.registerLayer(112);
		ScreenManager.registerLayer(166);
		// The screens DialogManager is closed and unpinned before either phase branch shows
		// anything.
		DialogManager.getInstance().setOpen(false);
		DialogManager.getInstance().setPinned(false);
		// In phase 0, var1 first holds the quest id sent with events 213 and 109, and later the
		// level number from getLevelFor.
		if(this.phase == 0) {
			int questId = pendingBuildingIndex;
			pendingBuildingIndex = -1;
			BuildingData quest = CatalogHolder.getBuilding(questId);
			if(quest != null) {
				var1 = quest.id;
			}

			CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
			ScreenManager.showLayer(1);
			GameMenuScreen.getInstance().refreshAll();
			boolean tutorialRunning = false;
			// An unloaded city only reports the quest events. A loaded one resumes the first
			// tutorial flag found set, checked from step 1 to step 8, and then replays its pending
			// hints.
			if(!city.loaded) {
				CatalogHolder.questManager.onGameEvent(213, var1, -1);
				CatalogHolder.questManager.broadcastToActive(109, var1, 0, 0, 0);
			} else {
				if(PlayerProfile.getInstance().tutorialStep1) {
					TutorialScreen.getInstance().setStep(8);
					tutorialRunning = true;
				} else if(PlayerProfile.getInstance().tutorialStep2) {
					TutorialScreen.getInstance().setStep(16);
					tutorialRunning = true;
				} else if(PlayerProfile.getInstance().tutorialStep3) {
					TutorialScreen.getInstance().setStep(17);
					tutorialRunning = true;
				} else if(PlayerProfile.getInstance().tutorialStep4) {
					TutorialScreen.getInstance().setStep(36);
					tutorialRunning = true;
				} else if(PlayerProfile.getInstance().tutorialStep5) {
					TutorialScreen.getInstance().setStep(12);
					tutorialRunning = true;
				} else if(PlayerProfile.getInstance().tutorialStep6) {
					PlayerProfile.getInstance().tutorialStep6 = true;
					tutorialRunning = true;
				} else if(PlayerProfile.getInstance().tutorialStep7) {
					TutorialScreen.getInstance().setStep(4);
					tutorialRunning = true;
				} else if(PlayerProfile.getInstance().tutorialStep8) {
					PlayerProfile.getInstance();
					tutorialRunning = true;
					PlayerProfile.resetTutorialStep();
				}

				// A running tutorial step drops all pending hints
				if(tutorialRunning) {
					city.pendingDialogGroup = -1;
					city.pendingStep = -1;
					city.handMenuTarget = -1;
					city.handActorTarget = -1;
					city.handCharacterTarget = -1;
				}

				// The pending dialog group and step are shown once and then cleared, while the
				// three hand targets are applied and left as they are.
				if(city.pendingDialogGroup >= 0) {
					PopupDialog.getInstance().showDialogGroup(city.pendingDialogGroup);
				}

				if(city.pendingStep >= 0) {
					TutorialScreen.getInstance().setStep(city.pendingStep);
				}

				city.pendingDialogGroup = -1;
				city.pendingStep = -1;
				if(city.handMenuTarget >= 0) {
					Log2.log("Setting hand on " + city.handMenuTarget);
					city.triggerMenuAction(city.handMenuTarget);
				}

				if(city.handActorTarget >= 0) {
					Log2.log("Setting hand on actor" + city.handActorTarget);
					city.selectActor(city.handActorTarget);
				}

				if(city.handCharacterTarget >= 0) {
					Log2.log("Setting hand on character" + city.handCharacterTarget);
					city.selectBuilding(city.handCharacterTarget);
				}
			}

			// needsRefresh makes a single broadcast of event 139 and is cleared so it does not
			// repeat.
			if(this.needsRefresh) {
				this.needsRefresh = false;
				CatalogHolder.questManager.broadcastToActive(139, 0, 0, 0, 0);
			}

			// One update runs before the level script loads, so screens and city are ticked once
			// with the fresh layers.
			this.onUpdate();
			if(quest != null) {
				// The level set is one less than getLevelFor's result; for example, a result of 3
				// sets LevelManager level 2.
				var1 = CatalogHolder.getLevelFor(questId, 1, 2);
				com.solsatra.android.GAND.balance.CityManager.getCurrentCity().loadLevelScript(questId);
				LevelManager.setLevel(var1 - 1);
			}
		} else if(this.phase == 1) {
			this.selectVisitableBuildings();
			Analytics.trackEvent(37);
		}

		// Music set-up runs for both phases; the tycoon music timer restarts only when music is
		// not paused.
		TycoonMusicManager music = TycoonMusicManager.getInstance();
		Analytics.setMusicAllowed(false);
		Analytics.trackEvent(24);
		music.inMenuMode = Analytics.isUserMusicOn();
		Log2.logWithTag("< SOUND ENGINE >", "INIT: Music is paused? " + music.isMusicPaused() + " Another song is being played?" + music.isOtherSongPlaying() + " Music enabled? " + Analytics.isMusicEnabled());
		Log2.logWithTag("< SOUND ENGINE >", "INIT: Is user music active? " + music.inMenuMode);
		if(!music.isMusicPaused()) {
			Log2.logWithTag("< SOUND ENGINE >", "INIT: The tycoon music starts after the waiting time");
			music.resetTimer();
		} else {
			Log2.logWithTag("< SOUND ENGINE >", "INIT: The tycoon music cannot start");
		}

		// From here on, the pause and resume hooks act on the game again.
		readyToPlay = true;
		// Right after a load (state-package justLoaded), inventory status is tracked if ads are
		// initialized. Otherwise it is tracked only while postInitDone is false, which it then
		// sets. justLoaded is cleared afterwards.
		if(com.solsatra.android.GAND.state.DialogManager.justLoaded) {
			if(AdManager.getInstance() != null && AdManager.isInitialized()) {
				Log2.logWithTag("TRACKING", "Tracking InventoryStatus from StateMachine_Game.endLoading");
				AdManager.trackInventoryStatus();
				AdManager.trackingStarted = false;
			}
		} else if(AdManager.getInstance() != null && AdManager.isInitialized() && !AdManager.postInitDone) {
			Log2.logWithTag("TRACKING", "Tracking InventoryStatus from Tracking.postInitializationProcess");
			AdManager.trackInventoryStatus();
			AdManager.postInitDone = true;
		}

		AdManager.trackingStarted = false;
		com.solsatra.android.GAND.state.DialogManager.justLoaded = false;
		// Phase-0 entry without a pending social visit: the billing helper is created on first
		// need, and cash is requested when billing is ready or the IAP state is 7. Empty shop
		// buildings are then cleared.
		if(this.phase == 0 && !socialVisitPending) {
			IapStateMachine iap = IapStateMachine.getInstance();
			boolean billingReady = false;
			if(iap.isEnabled()) {
				if(iap.billingHelper == null) {
					iap.billingHelper = Log2.createBillingHelper();
				}

				billingReady = GameLauncher.checkBilling();
			}

			if(billingReady || IapStateMachine.getInstance().state == 7) {
				ShopState.getInstance().requestCash(0, new StateListener(this), false);
			} else {
				logTurnState();
			}

			clearEmptyBuildings();
		}

		InputState.pendingTap = false;
		// Final tutorial step 25 runs at most once, since finalTutorialDone is set as it starts.
		// It is skipped when skipVisit is set or when visiting without friend data.
		if(this.pendingTutorial && !PlayerProfile.getInstance().finalTutorialDone && !this.skipVisit && !this.isVisitingWithoutBuildings()) {
			this.pendingTutorial = false;
			PlayerProfile.getInstance().finalTutorialDone = true;
			TutorialScreen.getInstance().setStep(25);
			DialogManager.getInstance().reset();
			DialogManager.getInstance().close();
		}

		// A pending social visit is settled here. The event is posted, the flag is cleared, and
		// the quick HUD is enabled unless tutorial step 1 is still running unskipped. The time
		// gathered during the visit is then handed back to FrameTimer.
		if(socialVisitPending) {
			LevelManager.fetchCharacter();
			EventQueue.post(new GameEvent(false, false, 8, EventNames.lookup("Social_Visit")));
			socialVisitPending = false;
			PlayerProfile profile = PlayerProfile.getInstance();
			if(!profile.tutorialStep1 || profile.tutorialStep1Skipped) {
				QuickHud.getInstance().enableHud();
			}

			FrameTimer.consumeElapsed(this.elapsedTime);
			this.elapsedTime = 0L;
		}

		// Event 8 is raised on every entry, 32 when online is enabled, and 64 when federation is
		// ready as well.
		EventQueue.raise(8);
		if(DmkOnline.isOnlineEnabled()) {
			EventQueue.raise(32);
			if(DmkOnline.isFederationReady()) {
				EventQueue.raise(64);
			}
		}

		// IAP state 10 counts as the shop being ready: event 16 is raised on each such entry, and
		// 128 only on the first.
		boolean shopReady = IapStateMachine.getInstance().state == 10;
		if(shopReady) {
			if(this.firstFrame) {
				EventQueue.raise(128);
			}

			EventQueue.raise(16);
			IapStateMachine.getInstance().updatePromoState();
			ShopState.getInstance().onShow();
		}

		if(DmkOnline.isFederationReady() && !DmkOnline.onlineReady) {
			DmkOnline.initialize();
		}

		// Bundles and ads start only on the first entry of this instance, because firstFrame is
		// cleared just after. Banner mode shows and refreshes an ad; otherwise an interstitial is
		// loaded and shown.
		if(this.firstFrame) {
			BundlesManager.activateAvailable();
			BundlesManager.dispatchReady();
		}

		if(this.firstFrame && AdManager.getInstance() != null && AdManager.isInitialized()) {
			if(AdManager.bannerMode) {
				AdManager.showAd();
				AdManager.refreshAd();
			} else {
				AdManager.loadAd();
				AdManager.showInterstitial();
			}
		}

		this.firstFrame = false;
		// The city hears that the state was entered only after all of the above, and skipVisit is
		// reset for the next entry.
		com.solsatra.android.GAND.balance.CityManager.getCurrentCity().onStateEntered();
		this.skipVisit = false;
		CatalogHolder.questManager.broadcastToActive(172, 0, 0, 0, 0);
	}

	@Override
	final void onExit() {
		Log2.log("ENTERING LIGHT");
		CatalogHolder.questManager.broadcastToActive(172, 0, 0, 0, 0);
	}

	@Override
	final void onUpdate() {
		if(!GLLib.appHidden) {
			boolean profiling = Log2.profilingEnabled;
			if(profiling) {
				Profiler.beginSection();
			}

			LevelManager.addElapsedTime(FrameTimer.getElapsed());
			RmsManager.scheduledSaveTick();
			InputState.update();
			ScreenManager.update();
			if(profiling) {
				Profiler.beginSection();
			}

			com.solsatra.android.GAND.balance.CityManager.updateCurrentCity();
			GameMenuScreen.getInstance().refreshSlideState();
			QuickHud.getInstance().updateVisibility();
			IapStateMachine.getInstance();
			if(profiling) {
				Profiler.endSection();
			}

			TycoonMusicManager.getInstance().update();
			if(this.phase == 0) {
				if(profiling) {
					Profiler.beginSection();
				}

				this.updateGame();
				if(profiling) {
					Profiler.endSection();
				}
			} else if(this.phase == 1) {
				if(profiling) {
					Profiler.beginSection();
				}

				this.accumulateTime();
				if(profiling) {
					Profiler.endSection();
				}
			}

			if(profiling) {
				Profiler.endSection();
			}

			// A state-package DialogManager that is not idle is woken each frame.
			if(!com.solsatra.android.GAND.state.DialogManager.isIdle()) {
				com.solsatra.android.GAND.state.DialogManager.wakeUp();
			}

		}
	}

	@Override
	final void onDraw() {
		if(!GLLib.appHidden) {
			boolean profiling = Log2.profilingEnabled;
			if(profiling) {
				Profiler.beginSection();
			}

			com.solsatra.android.GAND.balance.CityManager.tickCity();
			if(this.overlayVisible) {
				GLLib.setColorARGB(this.overlayColor);
				GLLib.fillRect(0.0F, 0.0F, GLLib.getScreenWidth(), GLLib.getScreenHeight());
			} else if(this.fadeActive) {
				GLLib.setColorARGB(this.fadeColor.color);
				GLLib.fillRect(0.0F, 0.0F, GLLib.getScreenWidth(), GLLib.getScreenHeight());
			}

			ScreenManager.render();
			if(profiling) {
				Profiler.endSection();
			}

		}
	}

	@Override
	final void onTouch() {
		if(socialVisitPending) {
			com.solsatra.android.GAND.balance.CityManager.getCurrentCity().setMenuMode(this.musicWasActive);
		}

	}

	@Override
	protected final void runSteps() {
		super.runSteps();
		QuickHud.getInstance().updateVisibility();
	}

	@Override
	final void onFinish() {
		// Fixed loading step list: the city art (FX, buildings, decorations, pedestrians, background
		// decorations, iso tiles, expansions, tileset, tile maps) loads before INIT_CITY builds the city.
		this.steps = new int[]{29, 25, 20, 9, 10, 11, 12, 13, 21, 7, 8, 6, 37, 28};
	}

	/**
	 * True once onEnter has finished at least once on this instance.
	 */
	public final boolean isFirstFrameDone() {
		return !this.firstFrame;
	}

	/**
	 * Builds a chained flash on fadeColor with the Tweener. The first tween is started; the rest
	 * are queued and chained in order, each one persistent. Durations run 5000, four of 50, 1000,
	 * four of 50, then 5000. Only focusEffect has this as listener, so event 23 is logged when the
	 * fifth tween ends and fadeCallback plays no part.
	 */
	public final void buildFadeEffects() {
		this.fadeColor.color = 0x1000000;
		AnimationTrack target = new AnimationTrack(-2013265920);
		Tween first = Tweener.start(this.fadeColor, target, 0, 5000.0F, 0.0F, null);
		target.color = -855638017;
		first.persistent = true;
		Tween var3 = Tweener.queue(this.fadeColor, target, 0, 50.0F, 0.0F, null);
		target.color = -2013265920;
		var3.persistent = true;
		Tween var4 = Tweener.queue(this.fadeColor, target, 0, 50.0F, 0.0F, null);
		target.color = -855638017;
		var4.persistent = true;
		Tween var5 = Tweener.queue(this.fadeColor, target, 0, 50.0F, 0.0F, null);
		target.color = -2013265920;
		var5.persistent = true;
		this.focusEffect = Tweener.queue(this.fadeColor, target, 0, 50.0F, 0.0F, this);
		target.color = -2013265920;
		this.focusEffect.persistent = true;
		Tween var6 = Tweener.queue(this.fadeColor, target, 0, 1000.0F, 0.0F, null);
		target.color = -855638017;
		var6.persistent = true;
		Tween var7 = Tweener.queue(this.fadeColor, target, 0, 50.0F, 0.0F, null);
		target.color = -2013265920;
		var7.persistent = true;
		Tween var8 = Tweener.queue(this.fadeColor, target, 0, 50.0F, 0.0F, null);
		target.color = -855638017;
		var8.persistent = true;
		Tween var9 = Tweener.queue(this.fadeColor, target, 0, 50.0F, 0.0F, null);
		target.color = -2013265920;
		var9.persistent = true;
		Tween var10 = Tweener.queue(this.fadeColor, target, 0, 50.0F, 0.0F, null);
		target.color = 0;
		var10.persistent = true;
		Tween var11 = Tweener.queue(this.fadeColor, target, 0, 5000.0F, 0.0F, null);
		var11.persistent = true;
		first.chain(var3).chain(var4).chain(var5).chain(this.focusEffect).chain(var6).chain(var7).chain(var8).chain(var9).chain(var10).chain(var11);
		this.fadeActive = true;
	}

	/**
	 * True when visiting with no friend data. selectVisitableBuildings then only suspends layer
	 * 42, and onEnter skips the final tutorial.
	 */
	public final boolean isVisitingWithoutBuildings() {
		return isVisiting() && this.buildingData == null;
	}

	/**
	 * Stores the friend, city, location name and scene index. buildingData feeds
	 * selectVisitableBuildings, and gameState is what getGameState returns.
	 */
	public final void configure(Friend friend, CityManager city, String locationName, int sceneIndex) {
		this.buildingData = friend;
		this.gameState = city;
		this.locationName = locationName;
		this.sceneIndex = sceneIndex;
		GameEvents.isSupported();
	}

	/**
	 * Starts a tween on fadeColor towards the target over duration, with this as listener, and
	 * remembers callback. A fade still running is replaced as fadeEffect, so when it finishes it
	 * no longer triggers any callback.
	 */
	public final void fadeIn(FadeCallback callback, int duration) {
		this.fadeColor.color = 0xFFFFFF;
		AnimationTrack target = new AnimationTrack(-1);
		this.fadeEffect = Tweener.start(this.fadeColor, target, 0, duration, 0.0F, this);
		this.fadeEffect.persistent = true;
		this.fadeActive = true;
		this.fadeCallback = callback;
	}

	@Override
	public final void onTweenFinished(Tween tween) {
		if(this.fadeEffect == tween) {
			this.fadeEffect = null;
			if(this.fadeCallback != null) {
				FadeCallback callback = this.fadeCallback;
				this.fadeCallback = null;
				callback.onFadeDone();
			}
		} else if(tween == this.focusEffect) {
			Analytics.trackEvent(23);
		}

	}

	/**
	 * Mirror of fadeIn, tweening between the same two colours the other way round, with the same
	 * listener and callback handling.
	 */
	public final void fadeOut(FadeCallback callback, int duration) {
		this.fadeColor.color = -1;
		AnimationTrack target = new AnimationTrack(0xFFFFFF);
		this.fadeEffect = Tweener.start(this.fadeColor, target, 0, duration, 0.0F, this);
		this.fadeEffect.persistent = true;
		this.fadeActive = true;
		this.fadeCallback = callback;
	}

	@Override
	final void onTick(int event) {
		FacebookLoginCallback2 loginCallback = new FacebookLoginCallback2((byte) 4);
		switch(event) {
		case -1:
			Log2.log("KK BACK!");
			// Leaving this block early skips the layer 128 check below
			label: {
				// In the final city, with input unblocked and the board not both attached and
				// paused, two things skip to the visit check below: a visible store in any state
				// but 2, 3, 4 or 7, or a visible building screen.
				if(com.solsatra.android.GAND.balance.CityManager.isFinalCityActive() && !PlayerProfile.getInstance().inputBlocked && (!com.solsatra.android.GAND.balance.CityManager.getCurrentCity().board.attached || !com.solsatra.android.GAND.balance.CityManager.getCurrentCity().board.paused)) {
					if(StorePanel.getInstance().isVisible()) {
						StorePanel store = StorePanel.getInstance();
						if(store.state != 2 && store.state != 3 && store.state != 4 && store.state != 7) {
							break label;
						}
					}

					if(BuildingScreen.getInstance().isVisible()) {
						break label;
					}
				}

				// A visible game menu whose first component is visible and usable also skips to
				// the visit check.
				if(GameMenuScreen.getInstance().isVisible()) {
					GameMenuScreen.getInstance();
					if(GameMenuScreen.canShow() && GameMenuScreen.getInstance().getComponent(0).isVisible() && (GameMenuScreen.getInstance().getComponent(0).isEnabled() || GameMenuScreen.getInstance().getComponent(0).sticky)) {
						break label;
					}
				}

				// Otherwise layer 128 is suspended, registered and shown, in that order, unless
				// the city is in a special state that is not active.
				if(!com.solsatra.android.GAND.balance.CityManager.getCurrentCity().isInSpecialState() || com.solsatra.android.GAND.balance.CityManager.getCurrentCity().isStateActive()) {
					ScreenManager.suspendLayer(128);
					ScreenManager.registerLayer(128);
					ScreenManager.showLayer(128);
					break;
				}
			}

			// While visiting before the final tutorial is done or before readyToPlay, layer 128 is
			// shown as well; every other case opens options.
			if(isVisiting() && (!PlayerProfile.getInstance().finalTutorialDone || !readyToPlay)) {
				ScreenManager.suspendLayer(128);
				ScreenManager.registerLayer(128);
				ScreenManager.showLayer(128);
				break;
			}

			PauseMenuLayer.getInstance().openOptions();
			break;
		case 5:
			FacebookLoginScreen.getInstance().close();
			DmkOnline.removeGift(loginCallback);
			break;
		case 6:
			FacebookLoginScreen.getInstance().close();
			// consumeFirstLogin is checked and consumed here, so the confirm layer opens only when
			// it reports a first login.
			if(StateFacebookLogin.consumeFirstLogin()) {
				ConfirmLayer.getInstance().setItem(loginCallback);
			}
			break;
		case 15:
		case 16:
			com.solsatra.android.GAND.balance.CityManager.onGuiLayerChanged();
			break;
		default:
			break;
		}

	}

	/**
	 * The overlay stays on with no shown code turning it off; onDraw paints it in place of any
	 * fade.
	 */
	public final void showView(int color) {
		this.overlayColor = color;
		this.overlayVisible = true;
	}

	/** Quest step 73: fade the screen out over delay ms, then tell the step. */
	public final void schedulePause(com.solsatra.android.GAND.util.StepCallback step, int delay) {
		// The step becomes fadeIn's callback, so it is told when that tween ends.
		fadeIn(step, delay);
	}

	/** Quest step 73: fade the screen back in over delay ms, then tell the step. */
	public final void scheduleResume(com.solsatra.android.GAND.util.StepCallback step, int delay) {
		// The step becomes fadeOut's callback, so it is told when that tween ends.
		fadeOut(step, delay);
	}

	/** Quest step 83 clears it: the quest script no longer waits for an unlock. */
	public boolean requireUnlock = true;

	/** Quest step 82: cover the city with a fixed ARGB colour (alpha 0 removes the cover). */
	public final void setFadeColor(int argb) {
		// Clearing fadeEffect means a fade in progress can no longer run its callback. fadeActive
		// follows the top byte: 0x80000000 gives 0x80 and shows the cover, while 0x00FFFFFF gives
		// 0 and hides it.
		this.fadeEffect = null;
		this.fadeColor.color = argb;
		this.fadeActive = (argb >>> 24) != 0;
	}

	/** After a quest stops a looping sound: the tycoon music carries on. */
	public static void refreshAudio() {
		TycoonMusicManager.getInstance().resume();
	}

	public static TycoonGameState get() {
		return getInstance();
	}
	public final boolean isBusy() { return isUserBusy(); }
}

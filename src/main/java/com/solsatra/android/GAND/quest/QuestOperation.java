/*
 * Runs a single scripted quest action, chosen by an integer operation code, against the current
 * city, the camera, the HUD and dialog singletons, the shop, sound and the player profile. The
 * quest loads operands through setOperands, then calls process with its QuestManager. process
 * dispatches on the code, and on success advances the owning quest's currentIndex so the next
 * effect runs. On failure it returns false and leaves the index alone, so the same operation is
 * tried again on a later call. A static flag, set by operation 92 and shared by every instance,
 * disables the busy check that holds back UI-opening operations.
 */
package com.solsatra.android.GAND.quest;


import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.TycoonMusicManager;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.city.BaseState;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.CityGrid;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.CountdownState;
import com.solsatra.android.GAND.city.CountdownState2;
import com.solsatra.android.GAND.city.DefaultState;
import com.solsatra.android.GAND.city.Actor;
import com.solsatra.android.GAND.city.MapNode;
import com.solsatra.android.GAND.city.MapObject;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.city.TimedState;
import com.solsatra.android.GAND.screens.BuildingScreen;
import com.solsatra.android.GAND.screens.CharQuestDialog;
import com.solsatra.android.GAND.screens.EditHud;
import com.solsatra.android.GAND.screens.LobbyScreen;
import com.solsatra.android.GAND.screens.FormationScreen;
import com.solsatra.android.GAND.screens.GameMenuScreen;
import com.solsatra.android.GAND.screens.GameScreen;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.InfoLayer;
import com.solsatra.android.GAND.screens.TopBarSocialLayer;
import com.solsatra.android.GAND.screens.PopupDialog;
import com.solsatra.android.GAND.screens.TimedEventLayer;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.ShopState;
import com.solsatra.android.GAND.screens.StorePanel;
import com.solsatra.android.GAND.screens.TutorialScreen;
import com.solsatra.android.GAND.screens.WorldMap;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.state.CoppaState;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.DataReader;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One scripted step of a quest, held in the quest's objectives array next to QuestObjective
 * effects. Its behaviour is fixed by the operation code plus the operand array, and its progress
 * is stored only in the owning quest's currentIndex and mode.
 */
public final class QuestOperation implements Effect
{
    /**
     * Operand values read by position, with a count and meaning that depend on the operation code.
     * Operation 22 rewrites the first two entries in place, so later runs of the same instance see
     * the rewritten values.
     */
    private int[] operands;
	/**
	 * Selects the case run by process. It is also returned by getOperation, and it decides whether
	 * process first applies the busy check.
	 */
	public int operation;
	/**
	 * The quest that owns this step. process reads its active flag, level, objectives array and
	 * mode, and increments its currentIndex whenever the step succeeds.
	 */
	public Quest questState;
    /**
     * Static, so it is shared by every QuestOperation. Only operation 92 writes it. While true,
     * the busy check in process is skipped for every instance until another operation 92 clears
     * it.
     */
    private static boolean bypassChecks = false;

    @Override
    public final int getKind() {
        // Kind 1 separates operations from objectives. Operation 57 recognises objectives by kind
        // 0 before casting them to QuestObjective.
        return 1;
    }

    // operations keep no saved state
    @Override
    public final void readState(DataInputStream aDataInputStream) { }

    /**
     * Writes no bytes, matching readState, which reads none, so this effect takes up no space in a
     * saved stream.
     */
    @Override
    public final void writeState(DataOutputStream aDataOutputStream) { }

	/**
	 * Replaces the whole operand array with the values that QuestManager.parseFieldTypes reads
	 * from the string and reader, so calling it again discards earlier operands.
	 */
	public void setOperands( String operandsString, DataReader reader ) {
        operands = QuestManager.parseFieldTypes(operandsString, reader);
	}

    /**
     * Shared by operations 34 and 35, which pass true and false. findBuildingByType returns the
     * pedestrian for a character type, and an absent character leaves nothing changed.
     */
    private static void setCharacterFlag(int characterId, boolean value) {
        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
        Pedestrian ch = cm.findBuildingByType(characterId);
        if (ch != null) {
            ch.interactable = value;
        }
    }

    /**
     * An id of -1 means this quest's own level. The same fallback applies when findById finds no
     * match, so the result is questState.level unless a matching quest exists. Example:
     * findQuest(-1) and findQuest(7) with no quest 7 both return questState.level.
     */
    private BuildingData findQuest(int questType, QuestManager manager) {
        BuildingData q = null;
        if (questType != -1) {
            q = manager.findById(questType);
        }
        if (q == null) {
            q = questState.level;
        }
        return q;
    }

    /**
     * Turns a script sound ordinal into the id the sound calls take. Ordinal 1 and anything
     * outside 0..14 give -1, which operations 53, 156 and 168 treat as no sound. Example: ordinal
     * 2 gives 77, ordinal 20 gives -1.
     */
    private static int mapSoundId(int typeOrdinal) {
        switch(typeOrdinal)
        {
        // Callers check for a result of zero or more before playing anything, so -1 turns the
        // sound part of an operation into a no-op.
        default:
            return -1;

        case 0:
            return 110;

        case 2:
            return 77;

        case 3:
            return 15;

        case 4:
            return 20;

        case 5:
            return 18;

        case 6:
            return 17;

        case 7:
            return 19;

        case 8:
            return 102;

        case 9:
            return 103;

        case 10:
            return 48;

        case 11:
            return 60;

        case 12:
            return 63;

        case 13:
            return 84;

        case 14:
            return 88;
        }
    }

    /**
     * Runs the operation once and returns whether it finished. A true result has already moved
     * questState.currentIndex on by one (by two for operation 57 when it consumes an objective). A
     * false result keeps the index, so the caller runs this step again later.
     */
    @Override
	public final boolean process(QuestManager manager) {
		// Starts as true, so most cases succeed just by running. Only cases that must wait for
		// game state set it to false.
		boolean success = true;
		
		// All actions are gated on isActive() being false. When it returns true, none of the
		// switches run, success stays true and the index still advances past this step.
		if ( !questState.isActive() ) {
			// These codes open dialogs, screens, store tabs, tutorial steps or messages. They are
			// held back while the user is busy or the store panel or building screen is showing.
			switch( operation )
			{
                case 3:
                case 5:
                case 16:
                case 17:
                case 23:
                case 24:
                case 25:
                case 51:
                case 89:
                case 90:
                case 91:
                case 164:
                case 165:
                case 166:
                    // When operation 92 has set bypassChecks, the UI codes run even while the user
                    // is busy or a store or building screen is open.
                    if (!bypassChecks) {
                        TycoonGameState gs = TycoonGameState.getInstance();
                        if (gs.isUserBusy() || StorePanel.getInstance().isActive() ||
                            BuildingScreen.getInstance().isActive()) {
                            // Returns straight away, skipping the index increment at the end. The
                            // step is not consumed and will be tried again on the next call.
                            return false;
                        }
                    }
                    break;
			}

			switch (operation) {
                // Stores operands[1] under key operands[0] on the quest's level object.
                case 1:
                    {
                        questState.getLevel().setValue(operands[0], operands[1]);
                        break;
                    }

                case 2:
                    {
                        Pedestrian deliveryToken = CityManager.getCurrentCity().findBuildingByType(operands[0]);
                        // The pedestrian must exist, be ready and not be busy. Any other case
                        // fails the step so it is retried, rather than skipping the state change.
                        if (deliveryToken != null && deliveryToken.isReady() && !deliveryToken.isBusy()) {
                            // A pedestrian that is already working may not be sent to state 1.
                            // Example: working with operands[1] = 1 fails and waits, while working
                            // with operands[1] = 2 changes state at once.
                            if (!deliveryToken.isWorking() || operands[1] != 1) {
                                deliveryToken.changeState(operands[1]);
                                success = true;
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                        break;
                    }

                case 3:
                    {
                        int dialogType = operands[0];
                        // indexOfDialog maps the script's dialog type to a dialog group. An
                        // unknown type gives -1, which is only logged: success stays true, so the
                        // quest moves on without a dialog.
                        int index = PopupDialog.indexOfDialog(dialogType);
                        if (index != -1) {
                            PopupDialog.getInstance().showDialogGroup(index);
                        } else {
                            Log2.print("Quest dialog error!");
                        }
                        break;
                    }

                case 4:
                    {
                        BuildingData quest = findQuest(operands[0], manager);
                        // Only a quest that isNew is activated. An existing quest is logged and
                        // the step still succeeds, so running operation 4 twice does not
                        // re-activate anything.
                        if (quest.isNew()) {
                            quest.setActive(true);
                            // Marks the manager's state as changed after a quest is activated.
                            // Nothing here resets the flag.
                            manager.dirty = true;
                            Log2.print("Quest added");
                            // Quests of type 3 also refresh the world map, with both refresh flags
                            // true, once they become active.
                            if (quest.getType() == 3) {
                                WorldMap map = WorldMap.getInstance();
                                map.refresh(true, true);
                            }
                        } else {
                            Log2.print("Quest exists");
                        }
                        break;
                    }

                case 5:
                    {
                        // Dependent dialogs are hidden before the formation screen opens for the
                        // quest found by findQuest, with operands[1] as its second argument.
                        ScreenManager.hideDependentDialogs();
                        BuildingData q = findQuest(operands[0], manager);
                        FormationScreen fScr = FormationScreen.getInstance();
                        fScr.open(q, operands[1]);
                        break;
                    }

                case 6: // CAMERAPOINTATPEDESTRIAN
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        Pedestrian ch = cm.findBuildingByType(operands[0]);
                        new StringBuilder("QuestOperation.Process() ERROR - Processing operation CAMERAPOINTATPEDESTRIAN - No character of type ")
                                .append(operands[0]).append("or tag ").append(operands[1]).append(" found!");
                        Log2.trace();
                        // An absent character skips the camera move, but the step still succeeds.
                        // operands[1..3] are passed through to focusCamera unchanged.
                        if (ch != null) {
                            ch.focusCamera(operands[1], operands[2], operands[3]);
                        }
                        break;
                    }
                case 7: // CAMERAPOINTATBUILDING
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        CityBuilding b = cm.findBuildingById(0, operands[0]);
                        new StringBuilder("QuestOperation.Process() ERROR - Processing operation CAMERAPOINTATBUILDING - No character of type ")
                                .append(operands[0]).append(" found!");
                        Log2.trace();
                        // Buildings are looked up with findBuildingById, with 0 as the first
                        // argument and operands[0] as the id. A missing building leaves the camera
                        // where it is and the step succeeds.
                        if (b != null) {
                            b.focusCamera(operands[1], operands[2], operands[3]);
                        }
                        break;
                    }
                case 8: // STARTBUILDINGANIMATION
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        CityBuilding b = cm.findBuildingById(0, operands[0]);
                        new StringBuilder("QuestOperation.Process() ERROR - Processing operation STARTBUILDINGANIMATION - No building of type ")
                                .append(operands[0]).append(" found!");
                        Log2.trace();
                        // operands[1] selects the animation passed to startAnimation. A missing
                        // building is skipped without failing the step.
                        if (b != null) {
                            b.startAnimation(operands[1]);
                        }
                        break;
                    }
                case 9:
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        cm.findObjectAt(operands[0], 0).trigger();
                        break;
                    }
                case 10: // ACTIVATEBUILDING
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        CityBuilding b = cm.findBuildingById(0, operands[0]);
                        new StringBuilder("QuestOperation.Process() ERROR - Processing operation ACTIVATEBUILDING - No building of type ")
                                .append(operands[0]).append(" found!");
                        Log2.trace();
                        // As in cases 7 and 8, a missing building is skipped.
                        if (b != null) {
                            b.activate(operands[1], 0, questState.getLevel().getType());
                        }
                        break;
                    }
                case 11:
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        Pedestrian ch = cm.findBuildingByType(operands[0]);
                        CityBuilding b = cm.findBuildingById(0, operands[1]);
                        // The character walks into the building only when both the character type
                        // and the building id resolve. Otherwise nothing happens and the step
                        // still advances.
                        if (ch != null && b != null) {
                            ch.enterBuilding(b);
                        }
                        break;
                    }
                case 12:
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        Pedestrian ch = cm.findBuildingByType(operands[0]);
                        // Starts the character's call, with only a log line besides. An absent
                        // character is skipped.
                        if (ch != null) {
                            Log2.print("calling");
                            ch.startCall();
                        }
                        break;
                    }
                case 13:
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        Pedestrian ch = cm.findBuildingByType(operands[0]);
                        CityBuilding b = cm.findBuildingById(0, operands[1]);
                        if (ch != null && b != null) {
                            // walkToBuilding returns false when no path exists. That is only
                            // logged, so the quest continues even though the character did not
                            // start walking; operands[2] is passed to the walk.
                            boolean ret = ch.walkToBuilding(b, operands[2]);
                            if (!ret) {
                                Log2.print("ERROR - Quest oper go to building no path");
                            }
                        }
                        break;
                    }
                case 14: // GO_TO_HOTSPOT
                    Log2.log("QUEST_OPER", "GO_TO_HOTSPOT | Character " + operands[0] + " Hotspot " + operands[1]);
                    // The hotspot must first pass isBuildingActive before getAnchorPoint is asked
                    // for its node. Each failure logs its own message, and the step still
                    // succeeds.
                    if (CityManager.getCurrentCity().isBuildingActive(operands[1])) {
                        MapNode hotSpot = CityManager.getCurrentCity().getAnchorPoint(operands[1]);
                        if (hotSpot != null) {
                            com.solsatra.android.GAND.city.CityManager city = CityManager.getCurrentCity();
                            Pedestrian character = city.findBuildingByType(operands[0]);
                            // A missing character type skips the walk.
                            if (character != null) {
                                character.walkTo(hotSpot, operands[2], operands[3]);
                            }
                            // Only character type 1 walking to hotspot 51 while city.canSave is
                            // true gets extra handling: the camera follows the walker, saving is
                            // turned off and the profile is marked busy. Clearing canSave stops
                            // this from repeating until canSave is set again elsewhere.
                            if (character != null && operands[0] == 1 && operands[1] == 51 && city.canSave) {
                                city.getCamera().follow(character);
                                city.canSave = false;
                                PlayerProfile.getInstance().setBusy(true);
                            }
                        } else {
                            Log2.log("ERROR", "Hot spot not in tile!!");
                        }
                    } else {
                        Log2.log("ERROR", "Hot spot not found!!");
                    }
                    break;

                case 15:
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        Pedestrian ch = cm.findBuildingByType(operands[0]);
                        ch.turn(operands[1], operands[2], operands[3]);
                        break;
                    }
                case 16:
                    {
                        // operands[3] is not read here. The flags at positions 2, 4 and 5 count as
                        // true only when they equal 1.
                        int rowId = operands[0],
                            questId = operands[1],
                            switchFlag = operands[2],
                            buttonNum = operands[4],
                            gotoStore = operands[5];
                        ScreenManager.hideDependentDialogs();
                        // Dependent dialogs are hidden first. The fourth argument is fixed at
                        // false and the last at -1.
                        CharQuestDialog.getInstance().show(rowId, questId, switchFlag == 1, false, buttonNum == 1, gotoStore == 1, -1);
                        break;
                    }
                case 17:
                    {
                        int id = operands[0];
                        CatalogHolder catalog = CatalogHolder.getInstance();
                        BuildingData data = catalog.findData(id);
                        // An id missing from the catalog does nothing and the step succeeds. A
                        // match is bound to the game screen with mode 1 after dependent dialogs
                        // are hidden.
                        if (data != null) {
                            ScreenManager.hideDependentDialogs();
                            GameScreen gs = GameScreen.getInstance();
                            gs.bind(data, 1);
                        }
                        break;
                    }

                case 18:
                    {
                        // The building is selected only while the quest's level is still new.
                        // Later runs of the step do nothing.
                        if (questState.getLevel().isNew()) {
                            int targetBuilding = operands[0];
                            com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                            cm.selectBuilding(targetBuilding);
                        }
                        break;
                    }

                case 19: // CAMERAPOINTATHOTSPOT
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        // The camera targets the hotspot's center x and its row, with
                        // operands[1..3] as the remaining move arguments. An inactive hotspot is
                        // logged and the step still succeeds.
                        if (cm.isBuildingActive(operands[0])) {
                            MapNode hotspot = cm.getAnchorPoint(operands[0]);
                            Camera cam = cm.getCamera();
                            cam.moveToTarget(hotspot.getCenterX(), hotspot.getRow(), operands[1], operands[2], operands[3]);
                        } else {
                            Log2.print("QuestOperation.Process() ERROR - Processing operation CAMERAPOINTATHOTSPOT - No hot spot " + operands[0] + " found!");
                        }
                        break;
                    }

                case 20: // CAMERAFOLLOWCHARACTER
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        Pedestrian character1 = cm.findBuildingByType(operands[0]);
                        new StringBuilder("QuestOperation.Process() ERROR - Processing operation CAMERAFOLLOWCHARACTER - No character of type ")
                                .append(operands[0]).append(" found!");
                        Log2.trace();
                        // A missing character leaves the camera follow target unchanged.
                        if (character1 != null) {
                            Camera cam1 = cm.getCamera();
                            cam1.follow(character1);
                        }
                        break;
                    }

                case 21:
                    {
                        com.solsatra.android.GAND.city.CityManager cm1 = CityManager.getCurrentCity();
                        // Ends whatever camera follow is in effect, as started by operations 14,
                        // 20 or 60.
                        cm1.getCamera().stopFollow();
                        break;
                    }

                case 22:
                    // An operand of 255 in either of the first two positions becomes 125 before
                    // the area is set. The array is changed in place, so the rewrite persists.
                    // Example: (255, 40, 10, 12) becomes (125, 40, 10, 12).
                    if (operands[0] == 255) {
                        operands[0] = 125;
                    }
                    if (operands[1] == 255) {
                        operands[1] = 125;
                    }
                    // The area goes to the city state from getCityState, not to the object that
                    // getCurrentCity returns.
                    CityManager.getCityState().setTutorialArea(operands[0], operands[1], operands[2], operands[3]);
                    break;

                case 23: // SHOW_CHARACTERS_SHOP
                    {
                        Log2.log("QUEST_OPER", "SHOW_CHARACTERS_SHOP | Character " + operands[0] + " Locked " + operands[1]);
                        int eligibleCharacter = operands[0];
                        boolean lockSelection = operands[1] != 0;
                        boolean needsToPrompt = operands[2] != 0;
                        // With a prompt, the character and lock flag are stored in QuickHud's
                        // pending fields, and button 16 is enabled and its prompt opened. Without
                        // one, the character info opens straight away through CatalogHolder.
                        if (needsToPrompt) {
                            QuickHud qHud = QuickHud.getInstance();
                            qHud.pendingFlag3 = true;
                            qHud.pendingIndex = eligibleCharacter;
                            qHud.pendingFlag2 = lockSelection;
                            qHud.setButton16Enabled(true);
                            qHud.openButton16Prompt();
                        } else {
                            CatalogHolder.openCharacterInfo(eligibleCharacter, lockSelection);
                        }
                        break;
                    }
                        
                case 24:
                    {
                        // Opens store tab 0 at the given decoration type. Operand 1, when nonzero,
                        // locks the selection.
                        int decoType = operands[0];
                        boolean decoLocked = operands[1] != 0;
                        StorePanel.getInstance().showTab0(decoType, decoLocked);
                        break;
                    }

                case 25:
                    {
                        // Same as operation 24 but opens store tab 2.
                        int dexoType = operands[0];
                        boolean dexoLocked = operands[1] != 0;
                        StorePanel.getInstance().showTab2(dexoType, dexoLocked);
                        break;
                    }

                case 26:
                    {
                        int buildingType = operands[0];
                        Actor e = CityManager.getCurrentCity().findEntityByType(buildingType);
                        // Only a CityBuilding is marked. A pedestrian or a missing entity with
                        // this type is ignored.
                        if (e != null && (e instanceof CityBuilding)) {
                            CityBuilding b = (CityBuilding)e;
                            b.setMarked(true);
                        }
                        break;
                    }

                case 27:
                    {
                        com.solsatra.android.GAND.city.CityManager cm1b = CityManager.getCurrentCity();
                        Log2.print("" + operands[0]);
                        Pedestrian ch1b = cm1b.findBuildingByType(operands[0]);
                        // The missing character is logged and setActivity is skipped.
                        if (ch1b == null) {
                            Log2.print("char " + operands[0] + " not found");
                        } else {
                            ch1b.setActivity(operands[1]);
                        }
                        break;
                    }

                case 28:
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        Pedestrian ch1b;
                        // A nonzero operands[1] takes priority and is looked up with
                        // findEntityByType, counting only if it is a Pedestrian. Otherwise the
                        // character type in operands[0] is used.
                        if (operands[1] != 0) {
                            Actor builderEntity = cm.findEntityByType(operands[1]);
                            ch1b = (builderEntity instanceof Pedestrian)? (Pedestrian)builderEntity : null;
                        } else {
                            ch1b = cm.findBuildingByType(operands[0]);
                        }

                        if (ch1b != null) {
                            // The same operands[2] value sets the emote and selects the animation
                            // played, with -1 as the second argument.
                            ch1b.setEmote(operands[2]);
                            ch1b.playAnimation(operands[2], -1);
                        }
                        break;
                    }

                case 29:
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        int buildingType = operands[0];
                        int buildingID = operands[1];
                        // The operand order is swapped for the call: operands[1], the id, goes
                        // first and operands[0], the type, second, with 200 as the third argument.
                        cm.createBuilding(buildingID, buildingType, 200);
                        break;
                    }
                case 30:
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        Pedestrian ch = null;
                        // Uses the same lookup choice as operation 28: operands[1] = 0 looks up
                        // the character type in operands[0], and any other value looks up that
                        // entity. A nonzero operands[2] sets hungry.
                        if (operands[1] == 0) {
                            ch = cm.findBuildingByType(operands[0]);
                        } else {
                            ch = (Pedestrian)cm.findEntityByType(operands[1]);
                        }
                        if (ch != null) {
                            boolean hungry = operands[2] != 0;
                            ch.setHungry(hungry);
                        }
                        break;
                    }

                case 31:
                    {
                        com.solsatra.android.GAND.city.CityManager cm1f = CityManager.getCurrentCity();
                        // Only an operand of exactly 1 pauses. Any other value unpauses.
                        boolean paused = operands[0] == 1;
                        cm1f.setPaused(paused);
                        break;
                    }

                case 32:
                    {
                        QuickHud q = QuickHud.getInstance();
                        q.enableHud();
                        break;
                    }

                case 33:
                    {
                        QuickHud q2 = QuickHud.getInstance();
                        q2.disableHud();
                        break;
                    }

                case 34:
                    // Operations 34 and 35 set and clear the character's interactable flag through
                    // the shared helper.
                    setCharacterFlag(operands[0], true);
                    break;

                case 35:
                    setCharacterFlag(operands[0], false);
                    break;

                case 36:
                    {
                        Actor e = CityManager.getCurrentCity().findEntityByType(operands[0]);
                        if (e != null) {
                            // A pedestrian gets the new state in operands[1], while a building is
                            // activated with that value and the quest level's type. Other entity
                            // kinds and missing entities pass without effect.
                            if (e instanceof Pedestrian) {
                                Pedestrian ch = (Pedestrian)e;
                                // A busy pedestrian fails the step, so the state change is retried
                                // on a later call instead of being dropped.
                                if (ch.isBusy()) {
                                    success = false;
                                } else {
                                    ch.changeState(operands[1]);
                                }
                            } else if (e instanceof CityBuilding) {
                                CityBuilding b = (CityBuilding)e;
                                b.activate(operands[1], 0, questState.getLevel().getType());
                            }
                        }
                        break;
                    }

                case 37:
                    {
                        Actor e1 = CityManager.getCurrentCity().findEntityByType(operands[0]);
                        // Points the camera at whichever kind of entity the type resolves to,
                        // passing operands[1..3] to focusCamera.
                        if (e1 != null) {
                            if (e1 instanceof Pedestrian) {
                                Pedestrian ch = (Pedestrian)e1;
                                ch.focusCamera(operands[1], operands[2], operands[3]);
                            } else if (e1 instanceof CityBuilding) {
                                CityBuilding b = (CityBuilding)e1;
                                b.focusCamera(operands[1], operands[2], operands[3]);
                            }
                        }
                        break;
                    }

                case 38:
                    {
                        int tag = operands[0];
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        cm.setCityMode(tag);
                        // Mode tag 2 also calls setMarked(true) on the player profile. Other tags
                        // only change the city mode.
                        if (tag == 2) {
                            PlayerProfile.getInstance().setMarked(true);
                        }
                        break;
                    }

                case 39:
                    {
                        int decoID = operands[0];
                        if (decoID < 0) {
                            Log2.print("");
                        }
                        // findIndexByItemId turns the item id into a cell index within shop
                        // category 1, and unlockItem then unlocks that cell.
                        int cellIndex = ShopManager.findIndexByItemId(1, decoID);
                        ShopManager.unlockItem(1, cellIndex);
                        break;
                    }

                case 40:
                    {
                        int ID = operands[0];
                        if (ID < 0) {
                            Log2.print("");
                        }
                        // Same lookup-then-unlock as operation 39, but for shop category 0.
                        ShopManager.unlockItem(0, ShopManager.findIndexByItemId(0, ID));
                        break;
                    }

                case 41:
                    {
                        int buildingID = operands[0];
                        if (buildingID < 0) {
                            Log2.print("");
                        }
                        // Same lookup-then-unlock as operation 39, but for shop category 2.
                        ShopManager.unlockItem(2, ShopManager.findIndexByItemId(2, buildingID));
                        break;
                    }

                case 42:
                    {
                        int buildingType1 = operands[0];
                        int BUID = operands[1];
                        // A nonnegative id completes one quest. Because findQuest falls back to
                        // this quest's level, an id with no match completes the owning level.
                        // Example: operands (4, 9) with no quest 9 completes questState.level.
                        if (BUID >= 0) {
                            BuildingData q1 = findQuest(BUID, manager);
                            if (q1 != null) {
                                q1.complete();
                            }
                        } else { // apply to multiple
                            // A negative id completes every quest of the given type, asking
                            // findByType for index 0, 1, 2 and so on. The loop stops at the first
                            // index that returns null.
                            int i = 0;
                            BuildingData q1 = manager.findByType(buildingType1, i);
                            while (q1 != null) {
                                q1.complete();
                                q1 = manager.findByType(buildingType1, ++i);
                            }
                        }
                        break;
                    }

                case 43: // SET_GROUP_ACCESSIBLE
                    {
                        Log2.log("QUEST_OPER", "SET_GROUP_ACCESSIBLE | Group " + operands[0] + ", accessible " + operands[1]);
                        int characterGroup = operands[0];
                        // Any nonzero operands[1] makes the group accessible, and zero makes it
                        // inaccessible.
                        boolean canAccessCharacter = operands[1] != 0;
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        cm.setFlagByGroup(characterGroup, canAccessCharacter);
                        break;
                    }

                case 44:
                    {
                        // Applies to all characters of the current city at once. Any nonzero
                        // operand shows them and zero hides them.
                        boolean setVisible = operands[0] != 0;
                        com.solsatra.android.GAND.city.CityManager cities = CityManager.getCurrentCity();
                        cities.setCharactersVisible(setVisible);
                        break;
                    }

                case 45:
                    {
                        int entityType = operands[0];
                        boolean spawn = operands[1] != 0;
                        Actor e = CityManager.getCurrentCity().findEntityByType(entityType);
                        // Only a CityBuilding is shown or hidden. Other entities with this type
                        // are left as they are.
                        if (e != null && (e instanceof CityBuilding)) {
                            CityBuilding b = (CityBuilding)e;
                            b.setVisible(spawn);
                        }
                        break;
                    }
                case 46:
                    {
                        // Only an operand of 1 allows characters in the quick HUD. Any other value
                        // disallows them.
                        boolean accessible2 = operands[0] == 1;
                        QuickHud qh = QuickHud.getInstance();
                        qh.setCharacterAllowed(accessible2);
                        break;
                    }

                case 47: // SET_SHOP_BUTTON_ACCESSIBLE
                    {
                        // parameters: 1 -> enabled, anything else -> disabled
                        Log2.log("QUEST_OPER", "SET_SHOP_BUTTON_ACCESSIBLE | accessible " + operands[0]);
                        boolean accessible = operands[0] == 1;
                        QuickHud q4 = QuickHud.getInstance();
                        q4.setSpecialEnabled(accessible);
                        break;
                    }

                case 48:
                    {
                        int buID = operands[0];
                        int capacity = operands[1];
                        CityBuilding Bu = CityManager.getCurrentCity().findBuildingById(0, buID);
                        if (Bu != null) {
                            // Writes operands[1] straight into the building's type field. A
                            // missing id leaves every building unchanged.
                            Bu.type = capacity;
                        }
                        break;
                    }
                case 49:
                    {
                        com.solsatra.android.GAND.city.CityManager cm49 = CityManager.getCurrentCity();
                        int BUID = operands[0];
                        int targetID = operands[1];
                        // A target of 0 picks the building by id in operands[0]. Any other target
                        // picks the entity of that type, which counts only if it is a
                        // CityBuilding.
                        if (targetID == 0) {
                            CityBuilding building = cm49.findBuildingById(0, BUID);
                            if (building != null) {
                                building.enterProducedState();
                            }
                        } else {
                            Actor e = cm49.findEntityByType(targetID);
                            if (e != null && (e instanceof CityBuilding)) {
                                CityBuilding building = (CityBuilding)e;
                                building.enterProducedState();
                            }
                        }
                        break;
                    }

                case 50:
                    {
                        int characterID = operands[0], tileNumber = operands[1];
                        Actor ce = CityManager.getCurrentCity().findEntityByType(characterID);
                        // The instanceof test also rejects a null result, so a missing character
                        // skips the move.
                        if (ce instanceof Pedestrian) {
                            Pedestrian ch = (Pedestrian) ce;
                            ch.moveToTile(tileNumber);
                        }
                        break;
                    }

                case 51:
                    {
                        TutorialScreen ts = TutorialScreen.getInstance();
                        ts.setStep(operands[0]);
                        break;
                    }

                case 52:
                    {
                        // The character type comes from the quest's level rather than from an
                        // operand. Its building, found through findCharacterFor, becomes the
                        // target of the level's first constraint.
                        int ghostType = questState.getLevel().getCharacterType();

                        com.solsatra.android.GAND.city.CityManager cm52 = CityManager.getCurrentCity();
                        Pedestrian ch = cm52.findBuildingByType(ghostType);

                        if (ch != null) {
                            CityBuilding b = cm52.findCharacterFor(ch);
                            if (b != null) {
                                // A missing character or building leaves constraint 0's target
                                // unchanged, and the step still succeeds.
                                questState.getLevel().getConstraint(0).setTarget(b);
                            }
                        }
                        break;
                    }

                case 53: // PLAY_SOUND
                    {
                        int soundID = operands[0];
                        // Ordinals that mapSoundId does not handle give -1 and play nothing.
                        soundID = mapSoundId(soundID);
                        if (soundID >= 0) {
                            TycoonMusicManager mm = TycoonMusicManager.getInstance();
                            // Music tracks are checked first, then looping sounds, then id 103. An
                            // id that is both a music track and a looping sound therefore starts
                            // as music.
                            if (mm.isMusicTrack(soundID)) {
                                Analytics.playMusic(soundID, true);
                            } else if (Analytics.isLoopingSound(soundID)) {
                                Analytics.playLoop(soundID, true);
                            } else if (soundID == 103) {
                                Analytics.playSound(24);
                                Analytics.startChannel(0);
                            } else {
                                // Id 110 also turns music off before it plays.
                                if (soundID == 110) {
                                    Analytics.setMusicEnabled(false);
                                }
                                // Other sounds play with 100 as the second argument and
                                // operands[1] as the third, which the log line reports as looping
                                // when it equals 1.
                                Analytics.play(soundID, 100, operands[1]);
                                Log2.log("QUEST_OPER", "PLAY_SOUND " + soundID + " loop: " + (operands[1] == 1));
                            }
                        }
                        break;
                    }

                case 54:
                    {
                        int BUID = operands[0];
                        int targetID54 = operands[1];
                        com.solsatra.android.GAND.city.CityManager cm54 = CityManager.getCurrentCity();
                        CityBuilding building54 = null;
                        // Uses the same selection as operation 49: a nonzero operands[1] finds the
                        // entity of that type, and zero uses the building id in operands[0].
                        if (targetID54 != 0) {
                            Actor e = cm54.findEntityByType(targetID54);
                            if (e != null && (e instanceof CityBuilding)) {
                                building54 = (CityBuilding)e;
                            }
                        } else {
                            building54 = cm54.findBuildingById(0, BUID);
                        }
                        if (building54 != null) {
                            BaseState state = building54.getState();
                            // Only a building in CountdownState2 is finished, passing true and its
                            // accounting value widened to long. Buildings in any other state are
                            // not changed.
                            if (state instanceof CountdownState2) {
                                building54.finishCountdown(true, (long)building54.getAccountingValue());
                            }
                        }
                        break;
                    }
                case 55:
                    {
                        boolean enabled = operands[0] != 0;
                        manager.setSaveEnabled(enabled);
                        break;
                    }

                case 56:
                    // The save is only requested while RmsManager.saveAllowed is true. Otherwise
                    // the step succeeds without requesting anything.
                    if (RmsManager.saveAllowed)
                    {
                        manager.saveRequested = true;
                    }
                    break;

                case 57:
                    // evaluate a directly following objective right away
                    questState.mode = 0;
                    // When no effect follows, or the next one is not an objective, mode stays 0
                    // and the normal single increment applies.
                    if (questState.currentIndex + 1 < questState.objectives.length) {
                        Effect operation = questState.objectives[questState.currentIndex + 1];
                        int operationKind = operation.getKind();
                        if (operationKind == 0)
                        {
                            QuestObjective objective = (QuestObjective)operation;
                            // mode records the objective's result at once: 1 when its condition
                            // holds, 0 otherwise.
                            questState.mode = objective.checkCondition() ? 1 : 0;
                            // This increment plus the one at the end of process moves past both
                            // this step and the objective just evaluated. Example: currentIndex 3
                            // with an objective at 4 ends at 5.
                            questState.currentIndex++;
                        }
                    }
                    break;

                case 58:
                    DmkOnline.setEnabled(true);
                    break;

                case 59:
                {
                    int buildingID = operands[0];
                    int decorationID = operands[1];
                    // A building id of 0 skips adding the decoration.
                    if(buildingID != 0)
                        Inventory.addDecoration(buildingID, decorationID);
                    break;
                }

                case 60:
                {
                    com.solsatra.android.GAND.city.CityManager cm60 = CityManager.getCurrentCity();
                    Actor e60 = cm60.findEntityByType(operands[0]);
                    // Entity type 2 is followed through followActor with both flags true. Every
                    // other type uses a plain follow.
                    if (operands[0] == 2) {
                        cm60.getCamera().followActor(e60, true, true);
                    } else {
                        cm60.getCamera().follow(e60);
                    }
                    break;
                }
                case 61: // SPAWNCONSUMABLE
                    {
                        int type = operands[0] + 0;
                        boolean boundToMarker = operands[1] == 1;

                        // where to find the anchor used for positioning or binding the item
                        int spawnMethod = operands[2];
                        int anchorType = operands[3];
                        int anchorId = operands[5];

                        int creationMethod = operands[6];

                        MapNode anchor = null;
                        // The anchor comes from a hotspot for method 0, from a character's current
                        // cell (operands[4]) for method 1, and from the grid cell near building
                        // anchorId's tile for method 2. Any other method leaves the anchor null
                        // and nothing spawns.
                        switch (spawnMethod)
                        {
                        // An inactive hotspot is logged and leaves the anchor null, so no
                        // consumable is created and the step still succeeds.
                        case 0:
                            if (CityManager.getCurrentCity().isBuildingActive(anchorType)) {
                                anchor = CityManager.getCurrentCity().getAnchorPoint(anchorType);
                            } else {
                                Log2.print("QuestOperation.Process() - SPAWNCONSUMABLE - hotspot not found");
                            }
                            break;

                        // operands[4] names the character whose current cell becomes the anchor.
                        case 1:
                            Pedestrian ch = CityManager.getCurrentCity().findBuildingByType(
                                    operands[4]);
                            anchor = ch.getCurrentCell();
                            break;

                        // getCellNear is given the building's tile coordinates and returns the
                        // grid cell used as the anchor.
                        case 2:
                        {
                            CityBuilding building = CityManager.getCurrentCity().findBuildingById(0, anchorId);
                            anchor = CityManager.getCurrentCity().getGrid().getCellNear(building.getTileX(), building.getTileY());
                            break;
                        }
                        }

                        // Creation methods 0 and 1 spawn a free consumable with mode 0 or 1.
                        // Method 2 binds it to the character in operands[7], and method 3 to the
                        // building in operands[8]. Other values create nothing.
                        if (anchor != null) {
                            switch (creationMethod)
                            {
                            // Each creation takes a fresh id from getNextId on the current city,
                            // and the boundToMarker flag is passed to every creation call.
                            case 0:
                                Collectable.spawn(type, 1, CityManager.getCurrentCity().getNextId(),
                                                  CityManager.getCurrentCity(), anchor, 0, boundToMarker);
                                break;

                            case 1:
                                Collectable.spawn(type, 1, CityManager.getCurrentCity().getNextId(),
                                                  CityManager.getCurrentCity(), anchor, 1, boundToMarker);
                                break;

                            // The item is tied to the character of type operands[7] through
                            // Collectable.createBound, with mode 2.
                            case 2:
                            {
                                Pedestrian ch = CityManager.getCurrentCity().findBuildingByType(
                                    operands[7]);
                                Collectable.createBound(type, 1, CityManager.getCurrentCity().getNextId(),
                                                        CityManager.getCurrentCity(), anchor, 2, ch, boundToMarker);
                                break;
                            }

                            // The item is tied to the building with id operands[8] through
                            // Collectable.create, with mode 3.
                            case 3:
                            {
                                CityBuilding bu = CityManager.getCurrentCity().findBuildingById(0, operands[8]);
                                Collectable.create(type, 1, CityManager.getCurrentCity().getNextId(),
                                                   CityManager.getCurrentCity(), anchor, 3, bu, boundToMarker);
                                break;
                            }
                            }
                        }
                        break;
                    }

                case 62:
                    {
                        TycoonGameState gs = TycoonGameState.getInstance();
                        gs.resetInputState();
                        break;
                    }

                case 63:
                {
                    int buID = operands[0];
                    int capacity = operands[1];
                    // Uses getCityOrPending instead of getCurrentCity, starting placement with 1,
                    // the building id and operands[1].
                    com.solsatra.android.GAND.city.CityManager cm63 = CityManager.getCityOrPending();
                    cm63.startPlacement(1, buID, capacity);
                    break;
                }

                case 64:
                {
                    int characterID = operands[0];
                    com.solsatra.android.GAND.city.CityManager cm64 = CityManager.getCityOrPending();
                    Pedestrian ch64 = cm64.findBuildingByType(characterID);
                    // A character type that does not resolve skips the removal, and the step still
                    // succeeds.
                    if(ch64 != null)
                        cm64.removeEntity(ch64);
                    break;
                }

                case 65:
                {
                    int frameType = operands[0];
                    int animIndex = operands[1];
                    com.solsatra.android.GAND.city.CityManager cm65 = CityManager.getCityOrPending();
                    cm65.findObjectAtTile(CharacterDefinitions.toFrameId(frameType), animIndex);
                    // Frame type 0 also plays sound 77 after the tile lookup.
                    if(operands[0] == 0) {
                        Analytics.playSound(77);
                    }
                    break;
                }

                case 66:
                    {
                        com.solsatra.android.GAND.city.CityManager city = CityManager.getCityOrPending();
                        city.markSpecialPedestrians();
                        break;
                    }

                case 67:
                {
                    int targetTag = operands[0];
                    MapNode hotSpot = CityManager.getCurrentCity().getAnchorPoint(targetTag);
                    if(hotSpot != null) {
                        // Nothing is created when the hotspot tag has no anchor point. Otherwise a
                        // building is created with arguments 3, 0, the city and 7.
                        CityBuilding b = CityBuilding.create(3, 0, CityManager.getCurrentCity(), 7);
                        b.setPosition(hotSpot.getX(), hotSpot.getY());
                        // The building is registered twice, through addEntity and addAndTrack,
                        // after being placed at the hotspot's coordinates.
                        CityManager.getCurrentCity().addEntity(b);
                        CityManager.getCurrentCity().addAndTrack(b);
                        // After it is registered, the building goes into the default state and is
                        // hidden, then sound 88 plays.
                        b.setState(DefaultState.getInstance());
                        b.setVisible(false);
                        Analytics.playSound(88);
                    }
                    break;
                }

                case 68:
                {
                    boolean lockScroll = operands[0] != 0;
                    com.solsatra.android.GAND.city.CityManager cm68 = CityManager.getCurrentCity();
                    cm68.getCamera();
                    // setCanScrollX is static on Camera. Any nonzero operand passes true and zero
                    // passes false.
                    Camera.setCanScrollX(lockScroll);
                    break;
                }

                case 69:
                {
                    boolean open = operands[0] != 0;
                    GameMenuScreen.getInstance().setOpen(open);
                    break;
                }

                case 70:
                {
                    int ID = operands[0];
                    com.solsatra.android.GAND.city.CityManager cm1b = CityManager.getCurrentCity();
                    Pedestrian ch1b = cm1b.findBuildingByType(ID);
                    if (ch1b != null) {
                        // The repeat count is clamped to at least 1. Example: 0 or -2 becomes 1,
                        // and 3 stays 3.
                        ch1b.repeatCount = Math.max(operands[1], 1);
                    }
                    break;
                }

                case 71:
                {
                    TycoonGameState gs = TycoonGameState.getInstance();
                    gs.buildFadeEffects();
                    break;
                }
                case 72:
                {
                    int amount = operands[0];
                    int startTime = operands[1];
                    int duration = operands[2];

                    com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                    Camera cam = cm.getCamera();
                    cam.setShake(amount, startTime, duration);
                    break;
                }

                case 73:
                {
                    // The flag is inverted: an operand of 0 schedules a pause and any other value
                    // schedules a resume. Example: (0, 500) calls schedulePause with the listener
                    // and 500.
                    int enable = operands[0] == 0 ? 1 : 0;
                    int delay = operands[1];
                    // Both branches hand this operation to a listener, so the scheduled callback
                    // can reach the same quest step after the delay.
                    if (enable != 0) {
                        TycoonGameState gs = TycoonGameState.getInstance();
                        gs.schedulePause(new QuestStepListener(this), delay);
                    } else {
                        TycoonGameState gs = TycoonGameState.getInstance();
                        gs.scheduleResume(new QuestStepResetListener(this), delay);
                    }
                    break;
                }

                case 74:
                {
                    int type = operands[0];
                    com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                    cm.triggerMenuAction(type);
                    break;
                }

                case 75:
                {
                    int characterID = operands[0];
                    int barID = operands[1];
                    com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                    Pedestrian ch = cm.findBuildingByType(characterID);
                    Pedestrian bar = cm.findBuildingByType(barID);
                    MapNode targetCell = null;
                    if (ch != null && bar != null) {
                        MapNode base = bar.getCurrentCell();
                        CityGrid grid = cm.getGrid();
                        // The first choice is the cell one step up in both x and y from the bar's
                        // cell. Example: a bar at (4, 6) tries (5, 7) first and then (3, 5).
                        targetCell = grid.getCell(base.x + 1, base.y + 1);
                        // A cell that does not exist or is not available sends the search to the
                        // opposite diagonal.
                        if (targetCell == null || !targetCell.isAvailable()) {
                            targetCell = grid.getCell(base.x + -1, base.y + -1);
                        }
                    }
                    if (ch != null) {
                        if (targetCell == null || !targetCell.isAvailable()) {
                            // Falls back to the character's own cell.
                            targetCell = ch.getCurrentCell();
                        }
                        ch.placeAt(targetCell, 200);
                    }
                    break;
                }
                case 76:
                {
                    int ID = operands[0];
                    int ID2 = operands[1];
                    com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                    Pedestrian ch1b = cm.findBuildingByType(ID);
                    Pedestrian ch1b2 = cm.findBuildingByType(ID2);
                    if (ch1b != null && ch1b2 != null) {
                        float y1 = ch1b.position.y;
                        float y2 = ch1b2.position.y;
                        // The character with the larger y gets activity 0 and the other gets 3.
                        // Equal y values give the first character 3. Example: y1 = 10 and y2 = 8
                        // give the first 0 and the second 3.
                        if (y1 > y2) {
                            ch1b.setActivity(0);
                            ch1b2.setActivity(3);
                        } else {
                            ch1b.setActivity(3);
                            ch1b2.setActivity(0);
                        }
                    }
                    break;
                }

                case 77:
                {
                    int ID = operands[0];
                    boolean stroll = operands[1] != 0;
                    com.solsatra.android.GAND.city.CityManager cm1m = CityManager.getCurrentCity();
                    Pedestrian ch1m = cm1m.findBuildingByType(ID);
                    if (ch1m != null) {
                        // Any nonzero operands[1] makes the character stroll, and zero stops it.
                        ch1m.setStrolling(stroll);
                    }
                    break;
                }

                case 78: // SET_HAND_ON_EDITING_HUD
                {
                    boolean state = operands[0] != 0;
                    Log2.log("QUEST_OPER", "SET_HAND_ON_EDITING_HUD | " + operands[0]);
                    EditHud q78 = EditHud.getInstance();
                    // Any nonzero operand passes true to the edit HUD's pending refresh, and zero
                    // passes false.
                    q78.setPendingRefresh(state);
                    break;
                }

                case 79:
                    {
                        LobbyScreen hud = LobbyScreen.getInstance();
                        hud.activateLayer(true);
                        break;
                    }

                case 80:
                {
                    int tag = operands[0];
                    com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                    MapNode targetCell = cm.getAnchorPoint(tag);
                    if (targetCell != null) {
                        // The map object is created at the hotspot's cell with arguments 11, 1 and
                        // true. A tag without an anchor point creates nothing.
                        MapObject.createAtCell(11, 1, cm, targetCell, true);
                    }
                    break;
                }

                case 81:
                    ShopState.getInstance().requestCash(0, null, false);
                    break;

                case 82:
                {
                    // Packs four operands into one int, operands[0] in the top byte and
                    // operands[3] in the lowest. Example: (255, 0, 128, 64) gives 0xFF008040.
                    // Values above 255 spill into the next byte.
                    int value = operands[0] << 24 | operands[1] << 16 | operands[2] << 8 | operands[3];
                    TycoonGameState gs = TycoonGameState.getInstance();
                    gs.setFadeColor(value);
                    break;
                }

                case 83:
                {
                    TycoonGameState gs = TycoonGameState.getInstance();
                    // Clears the game state's requireUnlock flag. No operation in this switch sets
                    // it back.
                    gs.requireUnlock = false;
                    break;
                }

                case 84:
                {
                    int ID = operands[0];
                    com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                    // toFrameId converts the ID to the form held in villainTrigger. The comparison
                    // uses the converted value, while findBuilding receives the raw ID.
                    int type = CharacterDefinitions.toFrameId(ID);
                    // Fails, so it retries, while another villain waits or a minigame is running. A
                    // waiting villain of the same type passes without calling findBuilding again.
                    if ((cm.villainTrigger < 0 || cm.villainTrigger == type) && cm.currentMinigame < 0) {
                        if (cm.villainTrigger < 0) {
                            cm.findBuilding(ID, true);
                            success = true;
                        }
                    } else {
                        success = false;
                    }
                    break;
                }

                case 85:
                {
                    LevelManager.advanceStage();
                    break;
                }
                case 86:
                    {
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        // Each of these three steps gets the unit again from getSpecialUnit. It is
                        // put in the default state and shown, then its startTime is set from
                        // TimeUtil.fromNow(5000L).
                        cm.getSpecialUnit().setState(DefaultState.getInstance());
                        cm.getSpecialUnit().setVisible(true);
                        cm.getSpecialUnit().startTime = TimeUtil.fromNow(5000L);
                        break;
                    }
                case 87: // UNLOCK_EXPANSION
                {
                    Log2.print("UNLOCK_EXPANSION GROUP " + operands[0]);
                    int ID = operands[0];
                    com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                    // Passes the expansion group from operands[0] to updateCharactersByLevel on
                    // the current city.
                    cm.updateCharactersByLevel(ID);
                    break;
                }
                case 88:
                {
                    int ID = operands[0];
                    com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                    Actor e1 = cm.findEntityByType(ID);
                    if(e1 != null && (e1 instanceof CityBuilding) ) {
                        CityBuilding b = (CityBuilding)e1;
                        // Only a building with status 2 is marked lair-ready. Other statuses,
                        // non-buildings and missing entities are left unchanged.
                        if (b.getStatus() == 2)
                            b.markLairReady();
                    }
                    break;
                }

                case 89:
                    {
                        int id = operands[0];
                        int type = operands[1];
                        InfoLayer infoLayer = InfoLayer.getInstance();
                        infoLayer.showWithParams(id, type);
                        break;
                    }
                case 90:
                {
                    int identifierIndex = operands[0];
                    int contentIndex = operands[1];
                    int actionIndex = operands[2];
                    int closeActionIndex = operands[3];
                    int style = operands[4];
                    // A negative string index gives a null string. The title comes from
                    // operands[1] and the description from operands[0], the reverse of their
                    // operand order.
                    String title = contentIndex >= 0? StringTable.get(contentIndex) : null;
                    String desc = identifierIndex >= 0? StringTable.get(identifierIndex) : null;
                    String amount = actionIndex >= 0? StringTable.get(actionIndex) : null;
                    String closeAction = closeActionIndex >= 0? StringTable.get(closeActionIndex) : null;

                    ScreenManager.showDialog(title, desc, amount, null, null, style, closeAction);
                    break;
                }
                case 91:
                {
                    int buID = operands[0];
                    int canBuy = operands[1];
                    ScreenManager.hideDependentDialogs();
                    // Dependent dialogs are hidden first. Only canBuy = 1 passes true, and the
                    // other flag arguments are fixed at false with -1 ids.
                    CharQuestDialog.getInstance().bindQuest(buID, -1, canBuy == 1, false, false, false, -1);
                    break;
                }

                case 92:
                    {
                        // Only an operand of 1 turns the bypass on. Any other value turns it off
                        // for every instance.
                        bypassChecks = operands[0] == 1;
                        break;
                    }

                case 93:
                    {
                        int ID = operands[0];
                        int open = operands[1];
                        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                        CityBuilding e = cm.findBuildingById(0, ID);
                        // Opens the lair when operands[1] is 1 and closes it otherwise. A missing
                        // building id skips the call.
                        if (e != null && (e instanceof CityBuilding)) {
                            CityBuilding b = (CityBuilding)e;
                            b.setLairOpen(open == 1);
                        }
                        break;
                    }

                case 94:
                {
                    com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                    cm.refreshSelection();
                    break;
                }

                case 96:
                {
                    boolean visible = operands[0] == 1;
                    com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                    cm.setBuildingsVisible(visible);
                    break;
                }

                case 97:
                    // Passes operands[0] to the manager's unlockAndActivate.
                    manager.unlockAndActivate(operands[0]);
                    break;

                case 98:
                {
                    int levelNum = operands[0];
                    // Passes the level number to LevelManager.ensureLevel.
                    LevelManager.ensureLevel(levelNum);
                    break;
                }

                case 156:
                {
                    // Uses the same ordinal mapping as operation 53, so each stop matches the way
                    // that sound was started.
                    int soundID = mapSoundId(operands[0]);
                    if (soundID >= 0) {
                        // A looping sound is stopped and the game's audio is refreshed. Unlike
                        // operation 53 there is no music-track check, so a music id that is not a
                        // looping sound falls through to stopSound.
                        if (Analytics.isLoopingSound(soundID)) {
                            Analytics.stopLoop(soundID);
                            TycoonGameState.getInstance().refreshAudio();
                        } else if (soundID == 103) {
                            Analytics.stopChannel(0);
                        } else {
                            Analytics.stopSound(soundID);
                        }
                    }
                    break;
                }

                case 157:
                {
                    CityBuilding b = CityManager.getCurrentCity().findBuildingById(0, operands[0]);
                    if (b != null) {
                        BaseState state = b.getState();
                        // Buildings in neither CountdownState nor TimedState get setActive
                        // directly. Timed ones are bound to the timed-event layer, which is then
                        // shown or hidden by the same flag.
                        if (!(state instanceof CountdownState) && !(state instanceof TimedState)) {
                            b.setActive(operands[1] == 1);
                        } else {
                            // The building is bound before activateLayer is called, so the layer
                            // acts on this building.
                            TimedEventLayer.getInstance().bindItem(b); TimedEventLayer.getInstance().activateLayer(operands[1] == 1);
                        }
                    }
                    break;
                }

                case 159:
                    QuickHud.getInstance().refresh();
                    break;

                case 160:
                    InfoLayer.getInstance().showWithParams(operands[0], operands[1]);
                    break;

                case 161:
                    // Only raises the manager's completion flag. The quest is not completed here.
                    manager.completionRequested = true;
                    break;

                case 162:
                {
                    // Only operands[1] = 1 enables. The same value is used for every control in
                    // the chosen group.
                    boolean enabled = operands[1] == 1;
                    // The player profile's busy flag is set to the opposite of enabled for every
                    // group code, including codes with no case below.
                    PlayerProfile.getInstance().setBusy(!enabled);
                    // Groups 1, 5, 6 and 17 each touch their own set of controls. Any other code
                    // changes only the busy flag.
                    switch (operands[0]) {
                        case 1:
                        {
                            CatalogHolder.setLocked(enabled);
                            GameMenuScreen.getInstance().setButtonsEnabled(enabled);
                            CharQuestDialog dialog = CharQuestDialog.getInstance();
                            // switchEnabled is set before button 18 reads it, so the button
                            // follows the same flag as the dialog actions.
                            dialog.switchEnabled = enabled;
                            dialog.actionsEnabled = enabled;
                            dialog.getButton(18).setEnabled(dialog.switchEnabled);
                            TopBarSocialLayer.getInstance().setActive(enabled);
                            QuickHud.getInstance().setButtonsEnabled(enabled);
                            EditHud.getInstance().setPendingRefresh(true);
                            break;
                        }
                        case 5:
                            StorePanel.getInstance().setAllTabsEnabled(enabled);
                            QuickHud.getInstance().setButtonsEnabled(enabled);
                            QuickHud.getInstance().setSpecialEnabled(enabled);
                            GameMenuScreen.getInstance().setButtonsEnabled(enabled);
                            TopBarSocialLayer.getInstance().setActive(enabled);
                            break;
                        // Group 6 activates the tutorial layer whatever the enabled flag says.
                        case 6:
                            TutorialScreen.getInstance().activateLayer(true);
                            break;
                        case 17:
                            CharQuestDialog.getInstance().setLocked(enabled);
                            break;
                    }
                    break;
                }

                case 164:
                    ScreenManager.showTitledMessage(StringTable.get(3, 1, 1), StringTable.get(3, 1, 2));
                    DialogManager.refresh();
                    break;

                case 166:
                    // operands[0] selects a tutorial action. Codes without a case do nothing, and
                    // the step succeeds.
                    switch (operands[0]) {
                        case 5:
                            PlayerProfile.getInstance().tutorial16Shown = true;
                            TutorialScreen.getInstance().setStep(16);
                            break;
                        case 6:
                            PlayerProfile.getInstance().endTutorial();
                            break;
                        case 9:
                            PlayerProfile.getInstance().tutorial8Shown = true;
                            // Code 9 unlocks the shop on the city from getCityOrPending before
                            // tutorial step 8 is shown.
                            CityManager.getCityOrPending().setShopUnlocked(true);
                            TutorialScreen.getInstance().setStep(8);
                            break;
                        case 13:
                            PlayerProfile.getInstance().tutorial36Shown = true;
                            TutorialScreen.getInstance().setStep(36);
                            break;
                        case 17:
                        {
                            CityManager.getCityOrPending().setCharactersUnlocked(true);
                            Pedestrian ch = CityManager.getCurrentCity().findBuildingByType(0);
                            // Character 0 at stage 1 or below and not waiting shows tutorial step
                            // 12. Otherwise, or when character 0 is missing, operations 167 with
                            // 17 and 19 are queued instead.
                            if (ch != null && ch.getStage() <= 1 && !ch.isWaiting()) {
                                PlayerProfile.getInstance().tutorialBuildActive = true;
                                TutorialScreen.getInstance().setStep(12);
                            } else {
                                CatalogHolder.getInstance().queueOperation(167, 17, -1, -1, -1);
                                CatalogHolder.getInstance().queueOperation(167, 19, -1, -1, -1);
                            }
                            break;
                        }
                        case 18:
                        {
                            com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                            // The build unlock is applied before the check, so each retry calls
                            // setBuildUnlocked(true) again.
                            CityManager.getCityOrPending().setBuildUnlocked(true);
                            // Without a building with id 2 the step fails and is retried. Tutorial
                            // step 4 is shown only once that building exists.
                            if (cm.findBuildingById(0, 2) == null) {
                                success = false;
                            } else {
                                PlayerProfile.getInstance().tutorial4Shown = true;
                                TutorialScreen.getInstance().setStep(4);
                            }
                            break;
                        }
                        case 19:
                            // Code 19 unlocks characters and starts the tutorial in the profile.
                            // Code 17 queues this code as a fallback.
                            CityManager.getCityOrPending().setCharactersUnlocked(true);
                            PlayerProfile.getInstance().startTutorial();
                            break;
                        case 20:
                            PlayerProfile.getInstance().tutorial17Shown = true;
                            TutorialScreen.getInstance().setStep(17);
                            break;
                    }
                    break;

                case 168:
                {
                    com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
                    Pedestrian ch;
                    // Uses the same lookup as operation 28. The emote from operands[2] is set only
                    // when a pedestrian is found, and the sound in operands[3] is tried only then.
                    if (operands[1] != 0) {
                        Actor e = cm.findEntityByType(operands[1]);
                        ch = (e instanceof Pedestrian)? (Pedestrian)e : null;
                    } else {
                        ch = cm.findBuildingByType(operands[0]);
                    }
                    if (ch != null) {
                        ch.setEmote(operands[2]);
                        // The sound ordinal goes through mapSoundId like operation 53. Ids 103 and
                        // 110 get no special handling here and fall through to playSound.
                        int soundID = mapSoundId(operands[3]);
                        if (soundID >= 0) {
                            TycoonMusicManager mm = TycoonMusicManager.getInstance();
                            if (mm.isMusicTrack(soundID)) {
                                Analytics.playMusic(soundID, true);
                            } else if (Analytics.isLoopingSound(soundID)) {
                                Analytics.playLoop(soundID, true);
                            } else {
                                Analytics.playSound(soundID);
                            }
                        }
                    }
                    break;
                }

                case 170: // SET_CHAR_SHOP_BUTTON_ACCESSIBLE
                {
                    Log2.log("QUEST_OPER", "SET_CHAR_SHOP_BUTTON_ACCESSIBLE | accessible " + operands[0]);
                    boolean accessible = operands[0] == 1;
                    // Only an operand of 1 enables quick-HUD button 16, the same button operation
                    // 23 opens a prompt on.
                    QuickHud.getInstance().setButton16Enabled(accessible);
                    break;
                }

                // Leaves the session: resets it, saves the system record and switches to the consent
                // state, which reloads back into the game.
                case 171:
                    TycoonGameState.resetInstance();
                    RmsManager.saveMask(1);
                    CoppaState.requestReload();
                    DialogManager.getInstance().requestSwitch(CoppaState.getInstance(), false);
                    break;

                // Codes with no case do nothing and succeed. That includes 165, which only goes
                // through the busy check above.
                default:
                    success = true;
                    break;
			}
		}

        // A step that could not run leaves currentIndex unchanged, so the quest calls the same
        // operation again.
        if (success) {
            ++questState.currentIndex;
        }

        // The caller gets the same flag that decided whether the index moved.
        return success;
	}

    @Override
	public final int getOperation()
	{
		// Returns the code stored in the public operation field, unchanged.
		return operation;
	}
}

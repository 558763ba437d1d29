/*
 * Models one walking figure in the city grid, in one of three categories: character (0), visitor
 * (1) or minigame unit (2). The category picks its brain (EnemyAi or UnitBrain), sprite set and
 * base speed. Each frame, updateState steps a timed sound sequence and may move an off-screen
 * visitor just outside the view. It then advances the sprite and effect players and runs the
 * per-state switch; changeState holds the entry work for each state. The route callbacks of
 * RouteListener (onPosition, onSegmentDirection, onEnd, onEventReached) move the sprite, turn it
 * and say what comes after a walk. save and load must write and read the same fields in the same
 * order, including the blocks that depend on state and category.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.MilestoneManager;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.balance.TycoonMusicManager;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.quest.Quest;
import com.solsatra.android.GAND.screens.ItemInfoScreen;
import com.solsatra.android.GAND.screens.BuildingScreen;
import com.solsatra.android.GAND.screens.CharQuestDialog;
import com.solsatra.android.GAND.screens.CharUnlockCallback;
import com.solsatra.android.GAND.screens.CharUnlockScreen;
import com.solsatra.android.GAND.screens.EmptyScreen3;
import com.solsatra.android.GAND.screens.GameMenuScreen;
import com.solsatra.android.GAND.screens.GameScreen;
import com.solsatra.android.GAND.screens.MessagePopup;
import com.solsatra.android.GAND.screens.ModeScreen;
import com.solsatra.android.GAND.screens.ProgressBar2;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.InventoryItem;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Serializer;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.util.SecureInt;
import com.solsatra.android.GAND.util.debug.Profiler;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public final class Pedestrian extends Actor implements RouteListener, InventoryItem, Serializable
{
	/**
	 * Static, so one pair is shared by every pedestrian. Each save writes it through
	 * Log2.encodeInt, and each load overwrites it for all instances, so the last pedestrian loaded
	 * wins.
	 */
	private static int persistedValueA;
	private static int persistedValueB;
	/**
	 * Static, shared by every pedestrian in state 8: onEnd flips it between anchors 9 and 10, so
	 * each finished walk heads for the other anchor.
	 */
	private static int anchorIndex;
	/**
	 * Cooldown for canMoveNow, in milliseconds after GridRouteMotor.lastRouteTimeMillis.
	 */
	private static int moveCooldownMs = 250;
	/**
	 * Cell state values a route may cross; passed to every route and path search and tested
	 * against the current cell in routeToRandom.
	 */
	private static final int[] walkableTypes = {1};
	/**
	 * Row layout: character type, axis (0 compares the action X, 1 compares the action Y), value
	 * to compare, mode (1 for applyEffectRule, 0 for setActionTarget), result index. The single
	 * row matches type 1 with action Y 11 in mode 1 and gives effectTimings row 0.
	 */
	private static final int[][] bubbleRules = {{1, 1, 11, 1, 0}};
	/**
	 * Row layout: character type, axis, value, flag id for applyActionFlag. Every row has axis 0,
	 * so the action X must equal the value; the first match wins. Example: type 2 with X 11 gives
	 * 56, and with X 6 gives 57. applyActionRule scans exactly these 30 rows.
	 */
	private static final int[][] actionRules = {{7, 0, 6, 55}, {2, 0, 11, 56}, {2, 0, 6, 57}, {3, 0, 6, 58},
		{8, 0, 11, 59}, {31, 0, 6, 78}, {31, 0, 12, 79}, {31, 0, 11, 80}, {13, 0, 6, 61}, {0, 0, 6, 62},
		{0, 0, 8, 63}, {0, 0, 16, 9}, {0, 0, 15, 117}, {5, 0, 11, 64}, {1, 0, 6, 65}, {1, 0, 15, 66},
		{18, 0, 6, 81}, {33, 0, 6, 67}, {33, 0, 11, 68}, {23, 0, 11, 69}, {27, 0, 6, 70}, {27, 0, 15, 71},
		{27, 0, 11, 72}, {11, 0, 6, 73}, {11, 0, 11, 74}, {4, 0, 6, 75}, {4, 0, 11, 76}, {29, 0, 6, 77},
		{25, 0, 13, 60}, {26, 0, 11, 109}};
	/**
	 * setActionTarget reads a row here as sprite set, sprite frame and animation for propEffect.
	 */
	private static final int[][] propAnimRules = new int[0][];
	/**
	 * Row layout: MapObject type, spawn interval in ms, upward offset in pixels. Row 0 spawns
	 * object 18 every 2000 ms, 100 px above the feet.
	 */
	private static final int[][] effectTimings = {{18, 2000, 100}, {26, 200, 0}};
	/**
	 * Set after one visitor relocation attempt in updateState; within this class only
	 * resetSpawnLock clears it, so no other visitor is moved until it is reset.
	 */
	private static boolean spawnLocked = false;
	private static int dispatchCounter = 0;

	/**
	 * Looks up the row for charId in table 58 or 59 and returns the item half of reward slot
	 * levelIdx, at column levelIdx*2+2. Example: levelIdx 1 reads column 4. Returns 0 when the
	 * kind has no table or the character has no row.
	 */
	public static int getLevelStatA(int charId, int infoType, int levelIdx)
	{
		int value = 0;
		int balanceTable = rowForKind(infoType);
		if (balanceTable >= 0)
		{
			int rowIndex = indexOfValue(charId, balanceTable);
			if (rowIndex >= 0)
			{
				value = GameBalance.getValue(balanceTable, (levelIdx << 1) + 2, rowIndex);
			}
		}
		return value;
	}

	/**
	 * Amount half of the same slot, at column levelIdx*2+3; levelIdx 0 to 2 cover columns 2 to 7,
	 * the same columns loadRequirements reads.
	 */
	public static int getLevelStatB(int charId, int infoType, int levelIdx)
	{
		int value = 0;
		int balanceTable = rowForKind(infoType);
		if (balanceTable >= 0)
		{
			int rowIndex = indexOfValue(charId, balanceTable);
			if (rowIndex >= 0)
			{
				value = GameBalance.getValue(balanceTable, (levelIdx << 1) + 3, rowIndex);
			}
		}
		return value;
	}

	public static int[] getWalkableTypes()
	{
		return walkableTypes;
	}

	/**
	 * Linear scan of column 0; the first row equal to charId wins, and -1 means none.
	 */
	private static int indexOfValue(int charId, int tableId)
	{
		int count = GameBalance.getRowCount(tableId);
		for (int i = 0; i < count; i++)
		{
			if (charId == GameBalance.getValue(tableId, 0, i))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Used only to label state changes in the log; states 6 and up print as UNKNOWN.
	 */
	private static String stateName(int s)
	{
		switch (s)
		{
			case 0:
			{
				return "SPAWN";
			}
			case 1:
			{
				return "IDLE";
			}
			case 2:
			{
				return "GOTO";
			}
			case 3:
			{
				return "WORKING";
			}
			case 4:
			{
				return "INSIDE_BUILDING";
			}
			case 5:
			{
				return "PLAY_ANIM";
			}
		}
		return "UNKNOWN";
	}

	/**
	 * Flag ids 77 and 60 pass even while park music plays; other ids are dropped then. A tracked
	 * id is sent, and an untracked one is begun.
	 */
	private static void applyActionFlag(int actionFlag)
	{
		TycoonMusicManager.getInstance();
		if (!TycoonMusicManager.isParkMusicPlaying()
			|| actionFlag == 77 || actionFlag == 60)
		{
			if (Analytics.isTracked(actionFlag))
			{
				Analytics.send(actionFlag, false);
			}
			else
			{
				Analytics.begin(actionFlag);
			}
		}
	}

	/**
	 * Only kinds 2 and 3 have tables. Every caller treats -1 as no data, and isMaxLevel relies on
	 * it to end its probe loop.
	 */
	private static int rowForKind(int kind)
	{
		if (kind == 2)
		{
			return 58;
		}
		if (kind == 3)
		{
			return 59;
		}
		return -1;
	}

	public static void resetSpawnLock()
	{
		spawnLocked = false;
	}

	/**
	 * Example: with the last route at 10000 ms, this turns true from 10250 ms.
	 */
	public static boolean canMoveNow()
	{
		return System.currentTimeMillis() >= GridRouteMotor.lastRouteTimeMillis
			+ moveCooldownMs;
	}

	/**
	 * 0, 1 or 2 as tested by isCharacter, isVisitor and isMinigameUnit; it decides brain, speed,
	 * save layout and click handling.
	 */
	public int category;
	/**
	 * Row into table 4 and CharacterDefinitions; set to -1 for visitors.
	 */
	public int characterType;
	/**
	 * Visitor index from init; saved and loaded only for visitors.
	 */
	private int homeId;
	private SpawnTable spawnTable;
	/**
	 * Frame seen on the previous tick. prevFrame greater than currentFrame means a looping
	 * animation wrapped, which the idle and work states wait for before moving on.
	 */
	private int prevFrame;
	int currentFrame;
	/**
	 * When set, reaching the end of a walk enters the city's special unit (onEnd case 2), and
	 * getVisitorMode reports a nonzero mode.
	 */
	boolean exitPending;
	private int effectTimer;
	/**
	 * Set when delayTimer runs out; drawState then skips the main sprite.
	 */
	boolean finished;
	public int delayTimer;
	/**
	 * Variant last passed to startAction: 1 is walking (the motor is updated), 0 and 3 are
	 * standing, and 2 plays the action animation without a new wait.
	 */
	public int subState;
	/**
	 * actionX and actionY also serve as animation ids in startAction. actionType 1 waits for a
	 * wrap and the wait limit before wandering, and 2 wanders at once.
	 */
	private int actionX;
	private int actionY;
	private int actionType;
	/**
	 * Upgrade progress in ms, stored through SecureInt; xpMax is set by startUpgrade and xpValue
	 * climbs toward it in updateState.
	 */
	public int xpValue;
	public int xpMax;
	/**
	 * Percent of computeSpeed in use; updateState also scales sprite playback by it.
	 */
	private int speedPercent;
	public SaveableState brain;
	/**
	 * Direction offset added in computeFrame; onSegmentDirection replaces it while walking.
	 */
	int baseFrame = 2;
	/**
	 * Last destination and speed given to moveTo, kept so placeOnWalkableCell can restart the
	 * walk. They are saved only in states 2 and 15.
	 */
	private int routeCellX = 0;
	private int routeCellY = 0;
	private int routeSpeed = 0;
	private int goAnim = 0;
	/**
	 * Stun countdown of state 15, started at 500 ms by onEventReached.
	 */
	private boolean stunTimerActive = false;
	private int stunTimer = 0;
	/**
	 * Last animation id and loop count given to playAnim; setBaseFrame replays them in a new
	 * direction.
	 */
	int animState = 0;
	private int animFlag = -1;
	/**
	 * 0 means no pending interaction (isInteracting); the other values choose the button mode in
	 * removeState and the tap branch in handleClick.
	 */
	public int interactionType = 0;
	public boolean interactable = false;
	public boolean holdPosition = false;
	com.solsatra.gllib.tilemap.AnimationPlayer overlayEffect = null;
	private com.solsatra.gllib.tilemap.AnimationPlayer extraEffect = null;
	com.solsatra.gllib.tilemap.AnimationPlayer dizzyEffect = null;
	private com.solsatra.gllib.tilemap.AnimationPlayer sparkEffect = null;
	public boolean upgrading = false;
	public boolean brainReady = false;
	/**
	 * Read by the switch in updateState and by onEnd; change it only through changeState so the
	 * entry work runs and prevState stays right.
	 */
	public int state = 1;
	public int prevState = 1;
	/**
	 * Countdown pair shared by the spawn wait (state 0) and the standing waits of states 1 and 3.
	 */
	public int waitLimit = 0;
	public int waitTimer = 0;
	/**
	 * Cycles 0, 1, 2 for character types 0, 1 and 7 in advanceCycle.
	 */
	private int cycleIndex = 0;
	/**
	 * Per-type percent from table 4, column 10; computeSpeed scales its base speed by it.
	 */
	private int baseSpeedPercent = 100;
	private GridRouteMotor motor = null;
	com.solsatra.android.GAND.city.CityManager city = null;
	/**
	 * Countdowns in ms for states 10, 11 and 12, each set by changeState on entry.
	 */
	private int dizzyTimer = 0;
	private int zapTimer = 0;
	private int throwTimer = 0;
	/**
	 * Vertical pixel offset for popups and buttons above the sprite; set again every update.
	 */
	public int labelOffset = 0;
	public boolean timedActive = false;
	public int extraValue = 0;
	// Stored encoded; read through SecureInt.decode.
	public int level = isWorkerCharacter() ? SecureInt.encode(3) : SecureInt.encode(1);
	/**
	 * Shared buffer of three (item, amount) pairs, each SecureInt-encoded; loadRequirements
	 * refills it and returns it, so callers see it change on the next call.
	 */
	private int[][] requirementTable;
	public boolean playingScripted;
	private com.solsatra.gllib.tilemap.AnimationPlayer propEffect;
	/**
	 * Row of effectTimings driving the periodic MapObject spawn, or -1 when off.
	 */
	private int propIndex;
	/**
	 * Set during startMinigameSequence so taps are ignored until changeState(1) clears it.
	 */
	private boolean blockedClick;

	public Pedestrian()
	{
		requirementTable = new int[3][2];
		playingScripted = false;
		propEffect = null;
		propIndex = -1;
		blockedClick = false;
	}

	/**
	 * percent = waitTime*100/totalTime; for example 1500 of 6000 ms gives 25, and the label shows
	 * the 4500 ms left. Callers must pass a nonzero totalTime.
	 */
	private void drawWaitBar(Camera cam, int waitTime, int totalTime)
	{
		EmptyScreen3 popup = EmptyScreen3.create();
		int percent = waitTime * 100 / totalTime;
		int invZoom = 100 - CityManager.getCityState().zoomPercent;
		popup.setMessage(percent, invZoom * Log2.scaledFloat(1.1F),
			StringTable.formatDuration(totalTime - waitTime));
		Log2.drawAt(popup, cam, getX(), getY(), labelOffset);
	}

	/**
	 * Speed is computeSpeed scaled by the percent and kept at least 1; for example a base of 95 at
	 * 50 % gives 47. The percent is stored so updateState slows the sprite to match.
	 */
	private void routeTo(MapNode cell, int speedPercent)
	{
		int baseSpeed = computeSpeed();
		int speed = baseSpeed * speedPercent / 100;
		speed = GLUtil.max(1, speed);
		this.speedPercent = speedPercent;
		motor.startRoute(getX(), getY(), cell, walkableTypes, speed);
	}

	/**
	 * Same speed rule as routeTo, but the route starts through startRouteWithLimits with extra
	 * arguments 2 and 6.
	 */
	private void routeToLimited(MapNode cell, int speedPercent)
	{
		int baseSpeed = computeSpeed();
		int speed = baseSpeed * speedPercent / 100;
		speed = GLUtil.max(1, speed);
		this.speedPercent = speedPercent;
		motor.startRouteWithLimits(getX(), getY(), cell, walkableTypes, speed, 2, 6);
	}

	private void setXpValue(int value)
	{
		xpValue = SecureInt.encode(value);
	}

	/**
	 * Sets the category, brain and sprite, creates the motor on the city grid, places the figure
	 * 64 px right of parkCell, and ends in state 6.
	 */
	public final void init(int categoryId, int index, com.solsatra.android.GAND.city.CityManager cityMgr, MapNode parkCell)
	{
		category = categoryId;
		city = cityMgr;
		spawnTable = new SpawnTable();
		spawnTable.setup();
		speedPercent = 100;
		if (category == 0)
		{
			characterType = index;
			homeId = -1;
			if (brain == null)
			{
				brain = new EnemyAi();
				((EnemyAi) brain).setWorld(this);
			}
			// Character walk speed comes from table 4, column 10, for its type.
			baseSpeedPercent = GameBalance.getValue(4, 10, characterType);
			setSpriteAt(CharacterDefinitions.getWidth(characterType), 5);
			if (isWorkerCharacter())
			{
				level = SecureInt.encode(3);
			}
			else
			{
				level = SecureInt.encode(1);
			}
		}
		else if (category == 1)
		{
			characterType = -1;
			homeId = index;
			// Visitors take one of four sprite sets by spawnCount mod 4; a negative count gives a
			// negative remainder and falls to the default set.
			switch (cityMgr.spawnCount % 4)
			{
				case 0:
					setSpriteAt(3, 5);
					break;
				case 1:
					setSpriteAt(9, 5);
					break;
				case 2:
					setSpriteAt(8, 5);
					break;
				case 3:
					setSpriteAt(10, 5);
					break;
				default:
					setSpriteAt(3, 5);
					break;
			}
			if (brain == null)
			{
				brain = new UnitBrain();
				((UnitBrain) brain).attach(this);
			}
		}
		else if (category == 2)
		{
			characterType = index;
			homeId = -1;
			// Among minigame units, only type 35 gets an EnemyAi and the table speed.
			if (index == 35)
			{
				if (brain == null)
				{
					brain = new EnemyAi();
					((EnemyAi) brain).setWorld(this);
				}
				baseSpeedPercent = GameBalance.getValue(4, 10, characterType);
			}
			setSpriteAt(CharacterDefinitions.getWidth(characterType), 5);
		}
		city = cityMgr;
		// The motor needs city.grid, so it is built after city is set.
		motor = new GridRouteMotor(this, city.grid);
		ensureSprite();
		setBaseFrame(2);
		// The same 64 px x offset is used by placeOnWalkableCell.
		position.x = parkCell.pixelX + 64;
		position.y = parkCell.pixelY;
		setLayer(0);
		if (category == 1)
		{
			// Visitors start at a random frame of their sequence, so figures spawned together do
			// not animate in step.
			sprite.setFrame(Log2.random(0, sprite.getSheet().getFrameCount(sprite.getSequence()) - 1));
		}
		localRect = new int[4];
		Log2.getBounds(SpriteBank.getSprite(spriteSet, spriteFrame), localRect);
		// changeState has no entry case for 6; updateState then moves only type 35 minigame units
		// from 6 to idle.
		changeState(6);
	}

	/**
	 * Rebinds to another city: the motor gets the new grid, a visitor's brain points back at this
	 * figure, and a character always gets a fresh EnemyAi, dropping its old brain state.
	 */
	public final void setCity(com.solsatra.android.GAND.city.CityManager cityMgr)
	{
		city = cityMgr;
		if (motor != null)
		{
			motor.attachGrid(cityMgr.grid, this);
		}
		if (category == 1)
		{
			((UnitBrain) brain).controller = this;
		}
		else if (category == 0)
		{
			brain = new EnemyAi();
			((EnemyAi) brain).setWorld(this);
		}
	}

	/**
	 * Mirror of save; a field added to one must go in the same place in the other. The route block
	 * and brain block depend on state and category read earlier in the stream.
	 */
	@Override
	public final void load(DataInputStream stream) throws IOException
	{
		super.load(stream);
		category = stream.readInt();
		characterType = stream.readInt();
		baseFrame = stream.readByte();
		animState = stream.readInt();
		animFlag = stream.readByte();
		prevFrame = stream.readInt();
		currentFrame = stream.readInt();
		interactionType = stream.readByte();
		holdPosition = stream.readBoolean();
		blockedClick = stream.readBoolean();
		overlayEffect = Log2.readAnimation(stream);
		extraEffect = Log2.readAnimation(stream);
		dizzyEffect = Log2.readAnimation(stream);
		sparkEffect = Log2.readAnimation(stream);
		propEffect = Log2.readAnimation(stream);
		propIndex = stream.readByte();
		effectTimer = stream.readInt();
		exitPending = stream.readBoolean();
		subState = stream.readByte();
		upgrading = stream.readBoolean();
		actionX = stream.readInt();
		actionY = stream.readInt();
		actionType = stream.readByte();
		state = stream.readByte();
		prevState = stream.readByte();
		waitLimit = stream.readInt();
		waitTimer = stream.readInt();
		cycleIndex = stream.readInt();
		speedPercent = stream.readInt();
		baseSpeedPercent = stream.readInt();
		motor = (GridRouteMotor) Serializer.readObject(stream);
		labelOffset = stream.readInt();
		timedActive = stream.readBoolean();
		extraValue = stream.readInt();
		// A byte with the level is read here, but level is then replaced by the encoded int
		// read a few fields later. That int is the value that remains.
		setLevelValue(stream.readByte());
		interactable = stream.readBoolean();
		level = stream.readInt();
		persistedValueA = (int) Log2.decodeInt(stream.readInt());
		persistedValueB = (int) Log2.decodeInt(stream.readInt());
		xpMax = stream.readInt();
		xpValue = stream.readInt();
		// Present only when the saved state was 2 or 15, the same test save uses.
		if (state == 2 || state == 15)
		{
			routeCellX = stream.readInt();
			routeCellY = stream.readInt();
			routeSpeed = stream.readInt();
			stunTimerActive = stream.readBoolean();
			stunTimer = stream.readInt();
		}
		// The brain type is chosen from the loaded category. Visitors get a UnitBrain, and
		// characters and type 35 minigame units an EnemyAi. Any other pedestrian gets no new brain,
		// so the flag read below must be false for them.
		if (isVisitor())
		{
			brainReady = stream.readBoolean();
			homeId = stream.readInt();
			brain = new UnitBrain();
		}
		else if (isCharacter())
		{
			brain = new EnemyAi();
		}
		else if (isMinigameUnit() && characterType == 35)
		{
			brain = new EnemyAi();
			((EnemyAi) brain).setWorld(this);
		}
		if (stream.readBoolean())
		{
			brain.read(stream);
		}
		// The spawn table is not stored; a fresh one is built after each load.
		spawnTable = new SpawnTable();
		spawnTable.setup();
	}

	/**
	 * Field order here defines the stream format read back by load.
	 */
	@Override
	public final void save(DataOutputStream stream) throws IOException
	{
		super.save(stream);
		stream.writeInt(category);
		stream.writeInt(characterType);
		stream.writeByte(baseFrame);
		stream.writeInt(animState);
		stream.writeByte(animFlag);
		stream.writeInt(prevFrame);
		stream.writeInt(currentFrame);
		stream.writeByte(interactionType);
		stream.writeBoolean(holdPosition);
		stream.writeBoolean(blockedClick);
		Log2.writeAnimation(overlayEffect, stream);
		Log2.writeAnimation(extraEffect, stream);
		Log2.writeAnimation(dizzyEffect, stream);
		Log2.writeAnimation(sparkEffect, stream);
		Log2.writeAnimation(propEffect, stream);
		stream.writeByte(propIndex);
		stream.writeInt(effectTimer);
		stream.writeBoolean(exitPending);
		stream.writeByte(subState);
		stream.writeBoolean(upgrading);
		stream.writeInt(actionX);
		stream.writeInt(actionY);
		stream.writeByte(actionType);
		stream.writeByte(state);
		stream.writeByte(prevState);
		stream.writeInt(waitLimit);
		stream.writeInt(waitTimer);
		stream.writeInt(cycleIndex);
		stream.writeInt(speedPercent);
		stream.writeInt(baseSpeedPercent);
		Serializer.writeObject(motor, stream);
		stream.writeInt(labelOffset);
		stream.writeBoolean(timedActive);
		stream.writeInt(extraValue);
		stream.writeByte(SecureInt.decode(SecureInt.decode(level)));
		stream.writeBoolean(interactable);
		stream.writeInt(level);
		// These statics are written by every pedestrian; see persistedValueA.
		stream.writeInt((int) Log2.encodeInt(persistedValueA));
		stream.writeInt((int) Log2.encodeInt(persistedValueB));
		stream.writeInt(xpMax);
		stream.writeInt(xpValue);
		if (state == 2 || state == 15)
		{
			stream.writeInt(routeCellX);
			stream.writeInt(routeCellY);
			stream.writeInt(routeSpeed);
			stream.writeBoolean(stunTimerActive);
			stream.writeInt(stunTimer);
		}
		if (isVisitor())
		{
			stream.writeBoolean(brainReady);
			stream.writeInt(homeId);
		}
		// A presence flag comes first, so load knows whether brain data follows.
		stream.writeBoolean(brain != null);
		if (brain != null)
		{
			brain.write(stream);
		}
	}

	/**
	 * The entrance is searched from the current cell; returns false for a null building or when
	 * findEntrance gives no cell, and otherwise starts a walk with animation 1.
	 */
	public final boolean goToBuilding(CityBuilding building, int speedPercent)
	{
		boolean started = false;
		if (building != null)
		{
			MapNode entrance = building.findEntrance(getCurrentCell());
			if (entrance == null)
			{
				Log2.debug("ERROR - Go to building no path");
			}
			else
			{
				moveTo(entrance, speedPercent, 1);
				started = true;
			}
		}
		return started;
	}

	public final void setHoldPosition(boolean hold)
	{
		holdPosition = hold;
	}

	/**
	 * Spawns MapObject 16 50 px above the feet and starts a one-shot spark; drawState drops
	 * sparkEffect once it is done.
	 */
	public final void showSparkEffect(boolean playSound)
	{
		MapObject.create(16, 1, city, position.x, position.y - 50.0F, true);
		sparkEffect = new com.solsatra.gllib.tilemap.AnimationPlayer(SpriteBank.getSprite(6, 8), 0, 0);
		sparkEffect.play(32, 1);
		if (playSound)
		{
			Analytics.logEvent(88);
		}
	}

	public final void rollIdleVariant(boolean enabled)
	{
		if (spriteSet == 3 && enabled)
		{
			Log2.random(0, 4);
		}
	}

	/**
	 * Replaces any brain with a new UnitBrain with a 5000 ms delay, then plays animation 16 once;
	 * startAnimation puts it in state 5, which returns to idle when done.
	 */
	public final void resetAsVisitor(boolean withEffect)
	{
		playingScripted = false;
		if (withEffect)
		{
			if (overlayEffect == null)
			{
				overlayEffect = new com.solsatra.gllib.tilemap.AnimationPlayer(
					SpriteBank.getSprite(11, 8), 0, 0);
			}
			overlayEffect.play(24, 1);
		}
		else
		{
			overlayEffect = null;
		}
		brain = new UnitBrain();
		((UnitBrain) brain).attach(this);
		((UnitBrain) brain).setDelay(5000);
		startAnimation(16);
	}

	@Override
	public final void updateState()
	{
		// The happy timer grows by the frame delta through the TimeUtil encoding, even while the
		// city is frozen.
		if (isHappy) moodTimer = com.solsatra.android.GAND.engine.TimeUtil.encode(com.solsatra.android.GAND.engine.TimeUtil.decode(moodTimer) + FrameTimer.getDelta());
		// Sound sequence: the current step counts elapsed ms up to its delay, then is marked
		// finished and logs its soundId. The next tick moves to the next step, wrapping when
		// looping or clearing current at the end.
		if (spawnTable != null)
		{
			SpawnTable table = spawnTable;
			if (table.current != null)
			{
				if (table.current.status.finished)
				{
					if (table.looping)
					{
						// Wrap example: with 3 steps, index 2 goes back to 0.
						table.stepIndex = (table.stepIndex + 1) % table.steps.size();
						table.current = table.steps.get(table.stepIndex);
						table.current.start();
					}
					else
					{
						table.stepIndex++;
						if (table.stepIndex < table.steps.size())
						{
							table.current = table.steps.get(table.stepIndex);
							table.current.start();
						}
						else
						{
							table.current = null;
						}
					}
				}
				else
				{
					SpawnEntry step = table.current;
					if (step.delay > step.elapsed)
					{
						step.elapsed += FrameTimer.getDelta();
					}
					else
					{
						step.status.finished = true;
						Analytics.logEvent(step.soundId);
					}
				}
			}
		}
		// A frozen city skips animation, timers and the state switch.
		if (!CityManager.getCurrentCity().frozen)
		{
			// Sampled before advance and copied to prevFrame at the end, so next tick's comparison
			// spans one advance.
			currentFrame = sprite.getFrame();
			if (Log2.visitorSpawnEnabled)
			{
				Camera cam = CityManager.getCityState();
				// Relocation applies only to the city's closestTarget visitor and only while it is
				// outside the camera by more than 256 px; spare counts those ms and is reset to 0
				// otherwise.
				if (isVisitor() && brainReady)
				{
					UnitBrain ub = (UnitBrain) brain;
					if (ub != null)
					{
						if (this == CityManager.getCurrentCity().closestTarget
							&& !overlapsWithin(cam, true, 256))
						{
							int elapsed = FrameTimer.getElapsedMs();
							ub.spare = Log2.add(ub.spare, elapsed);
							// spawnCount is raised once when spawnDelay is reached and lowered
							// again when the move goes ahead, so a waiting visitor holds one
							// count.
							if (ub.spare >= ub.spawnDelay)
							{
								if (!ub.skipRequested)
								{
									ub.skipRequested = true;
									synchronized (ub)
									{
										UnitBrain.spawnCount++;
									}
								}
								if (!ub.finishing
									&& UnitBrain.hasSpawnsLeft()
									&& !spawnLocked)
								{
									ub.spare = 0;
									if (ub.skipRequested)
									{
										ub.skipRequested = false;
										synchronized (ub)
										{
											UnitBrain.spawnCount--;
										}
										// Visible world bounds: the origin's screen mapping plus
										// the screen size unscaled by zoom.
										int screenLeft = CityManager.getCityState().worldToScreenX(0);
										int screenTop = CityManager.getCityState().worldToScreenY(0);
										int screenRight = screenLeft
											+ CityManager.getCityState().unscaleByZoom(GLLib.getScreenWidth());
										int screenBottom = screenTop
											+ CityManager.getCityState().unscaleByZoom(GLLib.getScreenHeight());
										int attempts = 0;
										boolean found = false;
										MapNode spawnCell = null;
										// Try a few random points just outside the visible area.
										while (!found && attempts < 5)
										{
											// Up to 5 tries. Side 0 puts x 256 px beyond the left
											// or right edge with y inside the view; side 1 puts y
											// 128 px beyond the top or bottom with x inside.
											// Example: left 100, right 900, side 0, coin 0 gives x
											// -156.
											int side = Log2.random(0, 1);
											int spawnX = side == 0
												? Log2.random(0, 1) == 0 ? screenLeft - 256 : screenRight + 256
												: Log2.random(screenLeft, screenRight);
											int spawnY = side != 0
												? Log2.random(0, 1) == 0 ? screenTop - 128 : screenBottom + 128
												: Log2.random(screenTop, screenBottom);
											// screenToTile writes viewX and viewY on the city, so
											// they are read right after the call.
											CityManager.getCurrentCity().screenToTile(spawnX, spawnY);
											spawnCell = CityManager.getCurrentCity().getTileCell(
												CityManager.getCurrentCity().viewX,
												CityManager.getCurrentCity().viewY);
											// A candidate must be available and unoccupied;
											// continue ends the loop because found is now true.
											if (spawnCell != null && spawnCell.isAvailable()
												&& !spawnCell.isOccupied())
											{
												found = true;
												continue;
											}
											attempts++;
											spawnCell = null;
										}
										if (spawnCell != null)
										{
											// The visitor moves only when a path exists from the
											// new cell to its brain's target; otherwise it stays
											// put.
											PathFinder pf = CityManager.getCurrentCity().pathFinder;
											pf.findPath(spawnCell, ub.currentTarget, walkableTypes);
											if (pf.pathLength > 0)
											{
												ub.controller.setPosition(spawnCell.pixelX,
													spawnCell.pixelY);
											}
										}
									}
									// Set even when no cell was found, so no other visitor tries
									// until the lock is reset.
									spawnLocked = true;
								}
							}
						}
						else
						{
							ub.spare = 0;
						}
					}
				}
			}
			// Playback follows walking speed: at 50 %, a 40 ms delta advances the sprite 20 ms.
			if (speedPercent == 100)
			{
				sprite.advance(FrameTimer.getDelta());
			}
			else
			{
				sprite.advance(FrameTimer.getDelta() * speedPercent / 100);
			}
			if (overlayEffect != null)
			{
				overlayEffect.advance(FrameTimer.getDelta());
			}
			if (extraEffect != null)
			{
				extraEffect.advance(FrameTimer.getDelta());
			}
			if (dizzyEffect != null)
			{
				dizzyEffect.advance(FrameTimer.getDelta());
			}
			if (sparkEffect != null)
			{
				sparkEffect.advance(FrameTimer.getDelta());
			}
			if (propEffect != null)
			{
				propEffect.advance(FrameTimer.getDelta());
			}
			// applyEffectRule starts effectTimer at the interval, so the first object appears on
			// the next tick and then every interval.
			if (propIndex >= 0)
			{
				effectTimer = Log2.add(effectTimer, FrameTimer.getElapsedMs());
				int[] rule = effectTimings[propIndex];
				if (effectTimer >= rule[1])
				{
					effectTimer = 0;
					MapObject.create(rule[0], 1, city, getX(), getY() - rule[2], true);
				}
			}
			// Progress grows by the tick ms and is capped at xpMax; both are decoded on each read.
			if (upgrading
				&& SecureInt.decode(xpValue) < SecureInt.decode(xpMax))
			{
				setXpValue(Log2.add(SecureInt.decode(xpValue), FrameTimer.getTickMs()));
				if (SecureInt.decode(xpValue) >= SecureInt.decode(xpMax))
				{
					setXpValue(SecureInt.decode(xpMax));
				}
			}
			switch (state)
			{
				// Spawn wait. When waitTimer first passes waitLimit it is clamped to the limit,
				// event 36 is logged, and interaction 2 is set unless it is already set. Later
				// ticks re-clamp without repeating that.
				case 0:
				{
					isCharacter();
					if (waitTimer <= waitLimit)
					{
						int oldWait = waitTimer;
						waitTimer = Log2.add(waitTimer, FrameTimer.getTickMs());
						if (waitTimer > waitLimit)
						{
							if (interactionType != 2)
							{
								Analytics.logEvent(36);
								setInteraction(2);
							}
							waitTimer = waitLimit;
						}
					}
					break;
				}
				case 1:
				{
					// The brain runs only while visible.
					if (isVisible() && brain != null)
					{
						brain.update();
					}
					if (subState != 0 && subState != 3)
					{
						if (subState == 1)
						{
							motor.update();
						}
					}
					else
					{
						// Standing: once the animation wraps and the wait has elapsed, a visitor
						// showing interaction 3 plays animation 9 on roughly three rolls in ten,
						// and a figure without a brain wanders.
						waitTimer = Log2.add(waitTimer, FrameTimer.getElapsedMs());
						if (prevFrame > currentFrame
							&& !holdPosition
							&& waitTimer >= waitLimit)
						{
							if (isVisitor()
								&& interactionType == 3
								&& Log2.random(0, 100) < 30
								&& !playingScripted)
							{
								startAnimation(9);
							}
							else if (brain == null)
							{
								routeToRandom(100);
							}
						}
					}
					// Scripted play keeps the overlay going: it is replayed when done, or created
					// when missing.
					if (playingScripted)
					{
						if (overlayEffect != null
							&& overlayEffect.isDone())
						{
							overlayEffect.play(0, 1);
							break;
						}
						if (overlayEffect == null)
						{
							overlayEffect = new com.solsatra.gllib.tilemap.AnimationPlayer(
								SpriteBank.getSprite(11, 8), 0, 0);
							overlayEffect.play(0, 1);
						}
					}
					break;
				}
				case 2:
				{
					if (Log2.profilingEnabled)
					{
						Profiler.begin();
					}
					motor.update();
					if (Log2.profilingEnabled)
					{
						Profiler.end();
					}
					// A slowed visitor gets full speed back once its cell x reaches anchor 6's x,
					// or at once when there is no such anchor.
					if (isVisitor()
						&& speedPercent != 100)
					{
						int cx = getCellX();
						MapNode anchor = city.getAnchorPoint(6);
						if (anchor != null && cx < anchor.x)
						{
							break;
						}
						setSpeedPercent(100);
					}
					break;
				}
				case 3:
				{
					// Walking substates only drive the motor; standing work then follows
					// actionType, and other action types stay.
					if (subState != 0 && subState != 3)
					{
						if (Log2.profilingEnabled)
						{
							Profiler.begin();
						}
						motor.update();
						if (Log2.profilingEnabled)
						{
							Profiler.end();
						}
						break;
					}
					if (actionType == 2)
					{
						routeToRandom(100);
						break;
					}
					if (actionType == 1)
					{
						waitTimer = Log2.add(waitTimer, FrameTimer.getElapsedMs());
						if (prevFrame > currentFrame
							&& waitTimer >= waitLimit)
						{
							routeToRandom(100);
						}
					}
					break;
				}
				case 5:
				{
					// Reads as (not scripted and not from state 13) or animation still running. A
					// finished scripted or curing animation skips to idle.
					if (!playingScripted && prevState != 13 || !sprite.isDone())
					{
						if ((overlayEffect == null || overlayEffect.isDone())
							&& (extraEffect == null || extraEffect.isDone())
							&& (dizzyEffect == null || dizzyEffect.isDone()))
						{
							overlayEffect = null;
							extraEffect = null;
							dizzyEffect = null;
						}
						// Stays in state 5 while any effect is alive or a finite-loop animation is
						// still playing; a -1 loop count does not hold it.
						if (overlayEffect != null
							|| extraEffect != null
							|| dizzyEffect != null
							|| sparkEffect != null
							|| sprite.getLoopsLeft() >= 0 && !sprite.isDone())
						{
							break;
						}
						// Coming from the spawn wait, the unlock screen opens, or is queued as a
						// dialog when the user is busy. The figure then holds position.
						if (prevState == 0)
						{
							holdPosition = true;
							CharUnlockScreen uls = CharUnlockScreen.getInstance();
							TycoonGameState.getInstance();
							if (TycoonGameState.isUserBusy())
							{
								ScreenManager.enqueueDialog(new CharUnlockCallback(uls, this));
							}
							else
							{
								uls.showItem(this);
							}
						}
						else
						{
							CatalogHolder.questManager.broadcastToActive(114, characterType, -1, -1, -1);
						}
					}
					else
					{
						Log2.log("Redios!", "Mesme PlayAnim Going Idle");
					}
					changeState(1);
					break;
				}
				case 6:
				{
					// Only a type 35 minigame unit leaves state 6 on its own.
					if (!isCharacter() && isMinigameUnit() && characterType == 35)
					{
						changeState(1);
					}
					break;
				}
				case 8:
				case 9:
				{
					if (Log2.profilingEnabled)
					{
						Profiler.begin();
					}
					motor.update();
					if (Log2.profilingEnabled)
					{
						Profiler.end();
					}
					break;
				}
				case 10:
				{
					// Dizzy lasts 7500 ms from changeState(10); at zero it returns to idle only
					// while the city's flagMode6 is off, and otherwise it is checked again each
					// tick.
					dizzyTimer = Log2.subtract(dizzyTimer, FrameTimer.getElapsedMs());
					if (dizzyTimer <= 0)
					{
						dizzyTimer = 0;
						if (!CityManager.getCurrentCity().flagMode6)
						{
							Log2.debug("Redios! Dizzy Time Over! Going Idle");
							dizzyEffect = null;
							changeState(1);
						}
					}
					break;
				}
				case 11:
				{
					// 500 ms after entry the result depends on the city state. In state 6 the
					// figure is counted up to capacity, adding level*50 to bonusCount2, taken out
					// of the 3 slots and removed. In state 10 the city's onZurgThrown is called.
					zapTimer = Log2.subtract(zapTimer, FrameTimer.getElapsedMs());
					if (zapTimer <= 0)
					{
						zapTimer = 0;
						Log2.debug("Redios! Zapped Time Over! Going the way of the dodo");
						dizzyEffect = null;
						if (CityManager.getCurrentCity().state == 6)
						{
							com.solsatra.android.GAND.city.CityManager current = city;
							if (current.kidCount < current.capacity)
							{
								current.kidCount++;
								current.bonusCount2 += current.getLevel() * 50;
							}
							for (int i = 0; i < 3; i++)
							{
								if (current.slots[i] == this)
								{
									current.slots[i] = null;
								}
							}
							current.removeEntity(this);
							CityManager.getCurrentCity().onTutorialTrigger(1);
							Log2.log("MINIGAME ZURG: ", "Throwing Zurg! collected: "
								+ current.kidCount + ", required: "
								+ com.solsatra.android.GAND.city.CityManager.requiredZurgThrows);
							// The tutorial trigger fires once the count reaches the required
							// number.
							if (current.kidCount >= com.solsatra.android.GAND.city.CityManager.requiredZurgThrows)
							{
								CityManager.getCurrentCity().onTutorialTrigger(3);
							}
							break;
						}
						if (CityManager.getCurrentCity().state == 10)
						{
							city.onZurgThrown(this);
						}
					}
					break;
				}
				case 12:
				{
					// Entry into state 12 advances the tutorial when it is at step 0; after 500 ms
					// the figure is removed.
					if (CityManager.getCurrentCity().tutorialStep == 0)
					{
						CityManager.getCurrentCity().advanceTutorial();
					}
					throwTimer = Log2.subtract(throwTimer, FrameTimer.getElapsedMs());
					if (throwTimer <= 0)
					{
						throwTimer = 0;
						Log2.debug("Redios! Thrown Time Over! Going the way of the dodo");
						city.removeEntity(this);
						Log2.random(0, 1);
					}
					break;
				}
				case 13:
				{
					Log2.debug("Redios!Update State minigame curing!");
					if ((overlayEffect == null || overlayEffect.isDone())
						&& (extraEffect == null || extraEffect.isDone())
						&& (dizzyEffect == null || dizzyEffect.isDone()))
					{
						overlayEffect = null;
						extraEffect = null;
						dizzyEffect = null;
					}
					// The curing animation played once by changeState(13); when it ends, overlay
					// 16 and animation 14 play once. The state stays 13.
					if (sprite.isDone())
					{
						overlayEffect = new com.solsatra.gllib.tilemap.AnimationPlayer(
							SpriteBank.getSprite(11, 8), 0, 0);
						overlayEffect.play(16, 1);
						extraEffect = null;
						dizzyEffect = null;
						playAnim(14, 1);
						Log2.debug("Redios!Setting curing idle!");
					}
					break;
				}
				case 14:
				{
					if (sprite.isDone())
					{
						playAnim(12, -1);
					}
					break;
				}
				case 15:
				{
					// The stun counts down by frame delta. At zero the figure snaps to the motor's
					// resume point (Integer.MIN_VALUE when resumeSegment is negative), the two
					// effect objects spawn, and the flag clears.
					if (stunTimer > 0)
					{
						stunTimer = Math.max(0, stunTimer - FrameTimer.getDelta());
					}
					if (stunTimerActive && stunTimer == 0)
					{
						if (!CityManager.isFinalCityActive()
							|| !PlayerProfile.getInstance().cutsceneMode
							|| !CityManager.getCurrentCity().canSave)
						{
							Analytics.logEvent(119);
						}
						GridRouteMotor routeX = motor;
						int x = routeX.resumeSegment >= 0 ? routeX.points[routeX.resumeSegment][0]
							: Integer.MIN_VALUE;
						GridRouteMotor routeY = motor;
						setPosition(x, routeY.resumeSegment >= 0 ? routeY.points[routeY.resumeSegment][1]
							: Integer.MIN_VALUE);
						MapObject.create(33, 1, city, position.x, position.y, true);
						MapObject.create(34, 1, city, position.x, position.y, true);
						stunTimerActive = false;
						break;
					}
					// The tick after the snap, the route restarts at resumeSegment with zero
					// progress and the walk state is re-entered.
					if (!stunTimerActive)
					{
						GridRouteMotor route = motor;
						if (route.resumeSegment >= 0)
						{
							route.segmentIndex = route.resumeSegment;
							route.prepareSegment(route.segmentIndex);
							route.segmentProgress = 0;
						}
						changeState(2);
					}
					break;
				}
				default:
					break;
			}
			prevFrame = currentFrame;
			// Bounds are refreshed when missing or at frame 0 of the animation.
			if (worldRect == null || currentFrame == 0)
			{
				getWorldRect((int[]) null, true);
			}
			if (isVisitor())
			{
				labelOffset = Log2.scaleValue(65);
			}
			else
			{
				labelOffset = Log2.scaleValue(135);
			}
			// A pickable visitor standing on a character's cell is drawn at alpha 64 so the
			// character shows through.
			if (isPickable() && isVisitor())
			{
				if (hasCollisionAtCell())
				{
					setAlphaOnly(true);
					setAlpha(64);
				}
				else
				{
					setAlphaOnly(false);
					setAlpha(255);
				}
			}
			// When the countdown crosses zero, effect 9 plays and finished is set, which hides the
			// main sprite in drawState.
			if (delayTimer > 0)
			{
				delayTimer = Log2.subtract(delayTimer, FrameTimer.getElapsedMs());
				if (delayTimer <= 0)
				{
					overlayEffect = new com.solsatra.gllib.tilemap.AnimationPlayer(
						SpriteBank.getSprite(9, 8), 0, 0);
					overlayEffect.play(0, 1);
					overlayEffect.setScale(100.0F);
					Analytics.logEvent(47);
					Analytics.logEvent(42);
					finished = true;
				}
			}
		}
	}

	@Override
	public final void onPosition(int sx, int sy)
	{
		// Route callback: the motor's interpolated position becomes the sprite position.
		setPosition(sx, sy);
	}

	@Override
	public final void onSegmentDirection(int dx, int dy)
	{
		// Route callback: the segment delta becomes a direction frame, and the current animation
		// replays facing it.
		setBaseFrame(MapNode.directionOf(dx, dy));
	}

	/**
	 * Kind 1 uses animation 0 for standing and 1 for walking; other kinds use actionX and actionY;
	 * scripted play uses 10 and 11. Example: state 3 with actionX 6 and actionY 11 stands on 6 and
	 * walks on 11.
	 */
	public final void startAction(int kind, int variant)
	{
		int animOverlay = 1;
		int animAction;
		if (kind == 1)
		{
			animAction = 0;
		}
		else
		{
			animAction = actionX;
		}
		if (kind != 1)
		{
			animOverlay = actionY;
		}
		if (playingScripted)
		{
			animOverlay = 11;
			animAction = 10;
		}
		switch (variant)
		{
			case 0:
			{
				subState = variant;
				setSpeedPercent(100);
				waitTimer = 0;
				// Standing wait: 1000 to 2000 ms for minigame units, 500 ms in scripted play,
				// otherwise 2000 to 4000 ms.
				if (isMinigameUnit())
				{
					waitLimit = Log2.random(1000, 2000);
				}
				else if (playingScripted)
				{
					waitLimit = 500;
				}
				else
				{
					waitLimit = Log2.random(2000, 4000);
				}
				playAnim(animAction, -1);
				break;
			}
			// The walking variant keeps the current speed percent.
			case 1:
			{
				subState = variant;
				playAnim(animOverlay, -1);
				break;
			}
			case 2:
			{
				subState = variant;
				setSpeedPercent(100);
				playAnim(animAction, -1);
				break;
			}
			// Variant 3 plays animation 6 and applies the action rule for X 6.
			case 3:
			{
				subState = variant;
				setSpeedPercent(100);
				playAnim(6, -1);
				applyActionRule(6, -1);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The sequence is animId*4 + baseFrame. Frames are zeroed so wrap detection starts fresh. The
	 * sound sequence restarts, looping when loops is -1, except for type 24 in the intro city.
	 */
	public final void playAnim(int animId, int loops)
	{
		animState = animId;
		animFlag = loops;
		prevFrame = 0;
		currentFrame = 0;
		sprite.play(computeFrame(animState), loops);
		if (!CityManager.isIntroCityActive() || characterType != 24)
		{
			spawnTable.startSequence(characterType, loops == -1);
		}
	}

	/**
	 * Only the mode-1 bubble row is considered. Example: type 1 with targetY 11 sets propIndex 0
	 * and effectTimer 2000, so object 18 spawns 100 px up on the next update.
	 */
	public final void applyEffectRule(int targetX, int targetY)
	{
		int foundRuleIndex = -1;
		for (int i = 0; i <= 0; i++)
		{
			int[] rule = bubbleRules[i];
			if (rule[0] == characterType
				&& (rule[1] != 0 || targetX == rule[2])
				&& (rule[1] != 1 || targetY == rule[2])
				&& rule[3] == 1)
			{
				foundRuleIndex = rule[4];
				break;
			}
		}
		if (foundRuleIndex >= 0)
		{
			int[] rule = effectTimings[foundRuleIndex];
			propIndex = foundRuleIndex;
			effectTimer = rule[1];
		}
	}

	/**
	 * Acts only while the overlay is open. Example: type 31 with targetX 12 sends flag 79 to
	 * applyActionFlag.
	 */
	public final void applyActionRule(int targetX, int targetY)
	{
		CityManager.getCurrentCity();
		if (com.solsatra.android.GAND.city.CityManager.isOverlayOpen())
		{
			int foundActionIndex = -1;
			for (int i = 0; i < 30; i++)
			{
				int[] rule = actionRules[i];
				if (rule[0] == characterType
					&& (rule[1] != 0 || targetX == rule[2])
					&& (rule[1] != 1 || targetY == rule[2]))
				{
					foundActionIndex = rule[3];
					break;
				}
			}
			if (foundActionIndex >= 0)
			{
				applyActionFlag(foundActionIndex);
			}
		}
	}

	/**
	 * The delay is read from table 26, column 2, row rawDelay; the cast requires a UnitBrain.
	 */
	public final void setBrainDelay(int rawDelay)
	{
		if (brain != null)
		{
			((UnitBrain) brain).setDelay(GameBalance.getValue(26, 2, rawDelay));
		}
	}

	/**
	 * Only an available cell starts a walk. The target is remembered for placeOnWalkableCell and
	 * save, visitors use routeTo while others use the limited route, and state 2 picks the walk
	 * animation. An invalid cell changes nothing.
	 */
	public final void moveTo(MapNode cell, int speedPercent, int animIndex)
	{
		if (cell != null)
		{
			Log2.debug("cell pos " + cell.x + "," + cell.y + "," + cell.getStatus());
		}
		if (cell != null && cell.isAvailable())
		{
			Log2.debug("Go to position -> Valid position");
			routeCellX = cell.x;
			routeCellY = cell.y;
			routeSpeed = speedPercent;
			goAnim = animIndex;
			if (isSpecialInteraction())
			{
				Log2.debug("");
			}
			if (isVisitor())
			{
				routeTo(cell, speedPercent);
			}
			else
			{
				routeToLimited(cell, speedPercent);
			}
			changeState(2);
		}
		else
		{
			Log2.debug("Go to position -> Invalid position");
		}
	}

	/**
	 * All three pairs must be covered. When the kind has no table or row, loadRequirements leaves
	 * the buffer as it was, so the check uses what it last held.
	 */
	public final boolean hasEnoughResources(int kind)
	{
		loadRequirements(kind);
		return Inventory.getAmount(SecureInt.decode(requirementTable[0][0]))
				>= SecureInt.decode(requirementTable[0][1])
			&& Inventory.getAmount(SecureInt.decode(requirementTable[1][0]))
				>= SecureInt.decode(requirementTable[1][1])
			&& Inventory.getAmount(SecureInt.decode(requirementTable[2][0]))
				>= SecureInt.decode(requirementTable[2][1]);
	}

	/**
	 * prevState always receives the old state, even when the state does not change.
	 */
	public final void changeState(int newState)
	{
		prevState = state;
		state = newState;
		switch (state)
		{
			case 0:
			{
				// Spawn wait is the type's capacity in seconds, e.g. capacity 6 gives 6000 ms;
				// minigame units in city state 6 wait 500 ms.
				waitTimer = 0;
				waitLimit = CharacterDefinitions.getCapacity(characterType) * 1000;
				if (city.state == 6 && isMinigameUnit())
				{
					waitLimit = 500;
				}
				break;
			}
			case 1:
			{
				if (isVisitor())
				{
					Log2.log("Redios!", "Switching to idle");
				}
				// Entering idle makes the figure interactable and clickable again.
				interactable = true;
				blockedClick = false;
				startAction(state, 0);
				break;
			}
			case 2:
			{
				// The walk animation is 11 in scripted play, 1 for visitors, and otherwise the
				// animIndex remembered by moveTo.
				if (playingScripted)
				{
					playAnim(11, -1);
					break;
				}
				if (isVisitor())
				{
					playAnim(1, -1);
					break;
				}
				playAnim(goAnim, -1);
				break;
			}
			case 3:
			{
				startAction(state, 0);
				break;
			}
			case 10:
			{
				dizzyTimer = 7500;
				break;
			}
			case 11:
			{
				zapTimer = 500;
				break;
			}
			case 12:
			{
				throwTimer = 500;
				break;
			}
			case 13:
			{
				Log2.log("Redios!", "Setting curing");
				playAnim(13, 1);
				overlayEffect = new com.solsatra.gllib.tilemap.AnimationPlayer(
					SpriteBank.getSprite(11, 8), 0, 0);
				overlayEffect.play(12, 1);
				break;
			}
			default:
				break;
		}
		// The HUD refreshes only when a character enters or leaves idle.
		if (isCharacter() && (prevState == 1 && state != 1
			|| prevState != 1 && state == 1))
		{
			QuickHud.getInstance().refreshCharacters();
		}
		if (isCharacter())
		{
			Log2.log("PEDESTRIAN",
				"Character " + characterType + " Changed STATE FROM "
					+ stateName(prevState) + " TO " + stateName(state));
		}
	}

	/**
	 * Plays once, then state 5 returns to idle when the animation and effects are done.
	 */
	public final void startAnimation(int animId)
	{
		playAnim(animId, 1);
		if (playingScripted)
		{
			Log2.debug("Play anim mesme! " + animId);
		}
		changeState(5);
	}

	/**
	 * Picks a wander target, then walks there with the walking substate.
	 */
	public final void routeToRandom(int speedPercentParam)
	{
		MapNode target = null;
		boolean limited = false;
		Camera cam = city.camera;
		com.solsatra.android.GAND.city.CityManager current = CityManager.getCurrentCity();
		dispatchCounter++;
		if (isMinigameUnit() && characterType != 35)
		{
			// Reads as (city state not 6, 7 or 8) or flagMode6 off; then the unit walks to a
			// random cell 6 to 10 steps away, and otherwise it gets no target.
			if (current.state != 6 && current.state != 7 && current.state != 8 || !current.flagMode6)
			{
				target = findRandomCellAtDistance();
			}
			else
			{
				target = null;
			}
		}
		else
		{
			// City state 8 gathers figures at anchor 54. One off camera while the view is centered
			// on that anchor stays where it is; others head up to 8 cells toward it at triple
			// speed.
			if (city.state == 8)
			{
				city.screenToTile(cam.centerScreenX(0), cam.centerScreenY(0));
				MapNode viewCell = city.getTileCell(city.viewX, city.viewY);
				MapNode anchor = current.getAnchorPoint(54);
				if (!isVisibleOn(cam, true) && viewCell == anchor)
				{
					target = getCurrentCell();
				}
				else
				{
					target = city.grid.findCellTowards(getCurrentCell(), anchor, 8, walkableTypes, false);
					speedPercentParam *= 3;
				}
			}
			else if (brain != null)
			{
				// With a brain, the brain's current cell is the target.
				if (Log2.profilingEnabled)
				{
					Profiler.begin();
				}
				SaveableState activeBrain = brain;
				CityGrid grid = city.grid;
				target = activeBrain.currentCell();
				if (Log2.profilingEnabled)
				{
					Profiler.end();
				}
			}
			else if (!Log2.contains(walkableTypes, getCurrentCell().state))
			{
				// Off walkable ground, the target is the nearest walkable cell.
				target = city.grid.findNearestCell(getCellX(), getCellY(), walkableTypes);
			}
			else
			{
				// A random cell 4 to 8 away. Scripted play in a special city state gets none.
				// Scripted play off camera walks toward the view center instead.
				int radius = Log2.random(4, 8);
				if (!playingScripted || !city.isInSpecialState())
				{
					if (playingScripted && !isVisibleOn(cam, true))
					{
						city.screenToTile(cam.centerScreenX(0), cam.centerScreenY(0));
						MapNode viewCell = city.getTileCell(city.viewX, city.viewY);
						target = city.grid.findCellNear(getCurrentCell(), viewCell, radius, walkableTypes);
					}
					else
					{
						target = city.grid.findRandomCell(getCurrentCell(), radius, walkableTypes);
					}
				}
			}
			// Fallback for a missing target: a random available cell within 4 in each axis.
			if (target == null && target == null && (!playingScripted || !city.isInSpecialState()))
			{
				target = findRandomCellNearby();
			}
		}
		if (target != null)
		{
			if (Log2.profilingEnabled)
			{
				Profiler.begin();
			}
			// A visitor uses the limited route only in visitor-only mode with a special
			// interaction while its brain is in state 11.
			if (isVisitor())
			{
				UnitBrain ub = (UnitBrain) brain;
				boolean heading = ub != null && ub.state == 11;
				if (isVisitor() && PlayerProfile.getInstance().visitorOnlyMode
					&& isSpecialInteraction() && heading)
				{
					limited = true;
				}
			}
			if (!limited)
			{
				routeTo(target, speedPercentParam);
			}
			else
			{
				routeToLimited(target, speedPercentParam);
			}
			// Variant 1 sets the walking substate, so updateState keeps updating the motor.
			startAction(state, 1);
			if (Log2.profilingEnabled)
			{
				Profiler.end();
			}
		}
	}

	/**
	 * True when any character not inside a building (state 4) shares this cell; a character of
	 * definition type 6 claims the 3x3 block around its cell. Example: such a character at (5,5)
	 * and this figure at (6,4) gives true.
	 */
	private boolean hasCollisionAtCell()
	{
		int pedCount = CityManager.getCurrentCity().entities.size();
		MapNode curCell = getCurrentCell();
		if (curCell == null)
		{
			return false;
		}
		for (int i = 0; i < pedCount; i++)
		{
			Actor actor = CityManager.getCurrentCity().getEntity(i);
			if (actor instanceof Pedestrian && actor != null)
			{
				Pedestrian ped = (Pedestrian) actor;
				if (ped.isCharacter())
				{
					MapNode pedCell = ped.getCurrentCell();
					if (pedCell != null)
					{
						int pedState = ped.state;
						if (CharacterDefinitions.getType(ped.characterType) != 6)
						{
							if (pedState != 4
								&& curCell.x == pedCell.x && curCell.y == pedCell.y)
							{
								return true;
							}
						}
						else if (pedState != 4
							&& (curCell.x == pedCell.x - 1
								|| curCell.x == pedCell.x || curCell.x == pedCell.x + 1)
							&& (curCell.y == pedCell.y - 1
								|| curCell.y == pedCell.y || curCell.y == pedCell.y + 1))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Up to 5 tries within 4 cells in each axis; the first available cell wins, or null.
	 */
	private MapNode findRandomCellNearby()
	{
		for (int n = 0; n < 5; n++)
		{
			int randX = Log2.random(-4, 4);
			int randY = Log2.random(-4, 4);
			MapNode c = city.grid.getCell(randX + getCellX(), randY + getCellY());
			if (c != null && c.isAvailable())
			{
				return c;
			}
		}
		return null;
	}

	/**
	 * Up to 5 tries: the distance is split into y and the rest x, each with a random sign.
	 * Example: distance 8 with splitY 3 gives an offset of 5 and 3.
	 */
	private MapNode findRandomCellAtDistance()
	{
		for (int n = 0; n < 5; n++)
		{
			int distance = Log2.random(10, 6);
			int splitY = Log2.random(0, distance);
			int splitX = distance - splitY;
			if (Log2.random(0, 1) == 1)
			{
				splitX = -splitX;
			}
			if (Log2.random(0, 1) == 1)
			{
				splitY = -splitY;
			}
			MapNode c = city.grid.getCell(splitX + getCellX(), splitY + getCellY());
			if (c != null && c.isAvailable())
			{
				return c;
			}
		}
		return null;
	}

	private void playActionSound()
	{
		if (isCharacter())
		{
			Analytics.logEvent(43);
		}
	}

	/**
	 * Wraps 0, 1, 2, 0 for character types 0, 1 and 7; other figures are untouched.
	 */
	private void advanceCycle()
	{
		if (!isCharacter())
		{
			return;
		}
		switch (characterType)
		{
			case 0:
			case 1:
			case 7:
			{
				cycleIndex = (cycleIndex + 1) % 3;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * With building data for the type, the game screen is bound to it; otherwise the quest dialog
	 * opens only if quests are available. The count depends on whether the final city is active.
	 */
	private void openInteraction()
	{
		QuestManager questManager = CatalogHolder.questManager;
		BuildingData occupyingBuilding = questManager.findByTypeOrMask(characterType);
		if (occupyingBuilding == null)
		{
			if (questManager.countAvailable(characterType, !CityManager.isFinalCityActive()) > 0)
			{
				ScreenManager.hideDependentDialogs();
				CharQuestDialog.getInstance().openQuest(characterType);
			}
		}
		else
		{
			ScreenManager.hideDependentDialogs();
			GameScreen.getInstance().bind(occupyingBuilding, 0);
		}
		advanceCycle();
	}

	/**
	 * Four directions per animation: animation 6 with baseFrame 2 gives sequence 26.
	 */
	int computeFrame(int animId)
	{
		return (animId << 2) + baseFrame;
	}

	/**
	 * Interaction 1 on a character logs event 27. Interaction 2 logs event 44 only while none of
	 * the listed layers is active and the overlay is open, and it notifies the type's quest.
	 */
	public final void setInteraction(int interaction)
	{
		interactionType = interaction;
		if (isCharacter())
		{
			QuickHud.getInstance().refreshCharacters();
		}
		// type is the inherited field; type 2 with interaction 3 restores full speed.
		if (type == 2 && interactionType == 3
			&& speedPercent != 100)
		{
			setSpeedPercent(100);
		}
		if (isCharacter() && interactionType == 1)
		{
			Analytics.logEvent(27);
		}
		else if (isCharacter() && interactionType == 2)
		{
			if (!ScreenManager.isLayerActive(113)
				&& !ScreenManager.isLayerActive(153)
				&& !ScreenManager.isLayerActive(138)
				&& !ScreenManager.isLayerActive(137)
				&& !ScreenManager.isLayerActive(117))
			{
				CityManager.getCurrentCity();
				if (com.solsatra.android.GAND.city.CityManager.isOverlayOpen())
				{
					Analytics.logEvent(44);
				}
			}
			BuildingData prim = CatalogHolder.questManager.findByTypeOrMask(characterType);
			if (prim != null)
			{
				QuestManager.notifyQuestEvent(prim);
			}
		}
	}

	public final void setBaseFrame(int frame)
	{
		baseFrame = frame;
		sprite.play(computeFrame(animState), animFlag);
	}

	/**
	 * Same speed formula as routeTo, applied to the route already running.
	 */
	public final void setSpeedPercent(int newSpeedPercent)
	{
		int baseSpeed = computeSpeed();
		int speed = baseSpeed * newSpeedPercent / 100;
		speed = GLUtil.max(1, speed);
		this.speedPercent = newSpeedPercent;
		motor.setSpeed(speed);
	}

	public final void setLevelValue(int value)
	{
		level = SecureInt.encode(value);
	}

	/**
	 * Columns 2 to 7 of the type's row become three (item, amount) pairs, e.g. kind 2 reads table
	 * 58. Returns null when the kind or row is missing; callers decode each entry with SecureInt.
	 */
	public final int[][] loadRequirements(int kind)
	{
		int table = rowForKind(kind);
		if (table < 0)
		{
			return null;
		}
		int rowIndex = findRowEntry(table);
		if (rowIndex < 0)
		{
			return null;
		}
		requirementTable[0][0] = SecureInt.encode(GameBalance.getValue(table, 2, rowIndex));
		requirementTable[0][1] = SecureInt.encode(GameBalance.getValue(table, 3, rowIndex));
		requirementTable[1][0] = SecureInt.encode(GameBalance.getValue(table, 4, rowIndex));
		requirementTable[1][1] = SecureInt.encode(GameBalance.getValue(table, 5, rowIndex));
		requirementTable[2][0] = SecureInt.encode(GameBalance.getValue(table, 6, rowIndex));
		requirementTable[2][1] = SecureInt.encode(GameBalance.getValue(table, 7, rowIndex));
		return requirementTable;
	}

	/**
	 * True only when the row's column 1 is greater than Inventory.getStat(3); no table or row
	 * gives false.
	 */
	public final boolean isAffordable(int kind)
	{
		int table = rowForKind(kind);
		if (table >= 0)
		{
			int rowIndex = findRowEntry(table);
			if (rowIndex >= 0 && GameBalance.getValue(table, 1, rowIndex) > Inventory.getStat(3))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns column 1, or -1 when missing. An unlimited row (see isUnlimited) also holds -1, so
	 * the two cases look alike here.
	 */
	public final int getRequiredCount(int kind)
	{
		int table = rowForKind(kind);
		if (table < 0)
		{
			return -1;
		}
		int rowIndex = findRowEntry(table);
		if (rowIndex < 0)
		{
			return -1;
		}
		return GameBalance.getValue(table, 1, rowIndex);
	}

	private int findRowEntry(int balanceTable)
	{
		return indexOfValue(characterType, balanceTable);
	}

	/**
	 * Column 8, used by startUpgrade as seconds of upgrade time; 0 when missing.
	 */
	public final int getUpgradeBonus(int kind)
	{
		int tableIndex = rowForKind(kind);
		if (tableIndex < 0)
		{
			return 0;
		}
		int rowIndex = findRowEntry(tableIndex);
		if (rowIndex < 0)
		{
			return 0;
		}
		return GameBalance.getValue(tableIndex, 8, rowIndex);
	}

	public final boolean isUnlimited(int kind)
	{
		int table = rowForKind(kind);
		if (table >= 0)
		{
			int rowIndex = findRowEntry(table);
			if (rowIndex >= 0 && GameBalance.getValue(table, 1, rowIndex) == -1)
			{
				return true;
			}
		}
		return false;
	}

	public final boolean isUnlockable(int kind)
	{
		if (isUnlimited(kind))
		{
			return true;
		}
		return isAffordable(kind);
	}

	/**
	 * Subtracts the three amounts without checking them; hasEnoughResources is the check. With no
	 * row, the buffer's previous contents are spent.
	 */
	public final void spendRequirements(int kind)
	{
		loadRequirements(kind);
		Inventory.addAmount(SecureInt.decode(requirementTable[0][0]),
			-SecureInt.decode(requirementTable[0][1]));
		Inventory.addAmount(SecureInt.decode(requirementTable[1][0]),
			-SecureInt.decode(requirementTable[1][1]));
		Inventory.addAmount(SecureInt.decode(requirementTable[2][0]),
			-SecureInt.decode(requirementTable[2][1]));
	}

	public final void moveToDefault(MapNode target, int speedPercent)
	{
		moveTo(target, speedPercent, 1);
	}

	/**
	 * Base speed is 95, or 285 for a visitor in scripted play or a minigame unit in city state 6;
	 * any other category gets 0. It is then scaled by baseSpeedPercent, e.g. 95 at 120 % gives
	 * 114; the shift by 6 and divide by 64 cancel.
	 */
	private int computeSpeed()
	{
		int baseSpeed = 285;
		if (category != 0)
		{
			if (category == 1)
			{
				if (!playingScripted)
				{
					baseSpeed = 95;
				}
			}
			else if (category != 2)
			{
				baseSpeed = 0;
			}
			else if (city == null || city.state != 6)
			{
				baseSpeed = 95;
			}
		}
		else
		{
			baseSpeed = 95;
		}
		return (baseSpeed * baseSpeedPercent / 100 << 6) / 64;
	}

	@Override
	public final boolean containsPoint(int localX, int localY)
	{
		return containsPointScaled(localX, localY, 100);
	}

	/**
	 * While interacting, a tap on the button drawn labelOffset above the feet also counts as a
	 * hit.
	 */
	@Override
	public final boolean containsPointScaled(int localX, int localY, int scale)
	{
		return super.containsPointScaled(localX, localY, scale)
			|| isInteracting()
				&& ModeScreen.getInstance().hitTestRect(localX, localY, getX(), getY() - labelOffset);
	}

	@Override
	public final int getHitOffset(int x, int y)
	{
		// Example: (10, 40) gives 30.
		return y / 2 + x;
	}

	private void releaseCharacter()
	{
		// The shop hears of the release only for characters in state 6 or 7.
		if (isCharacter() && (state == 6 || state == 7))
		{
			ShopManager.onCharacterReleased(characterType);
		}
	}

	/**
	 * Route finished. The motor is reset first, then the next step depends on the state the walk
	 * ran under.
	 */
	@Override
	public final void onEnd()
	{
		motor.reset();
		switch (state)
		{
			case 1:
			{
				if (brain != null)
				{
					brain.onEnter();
					break;
				}
				startAction(state, 0);
				break;
			}
			case 2:
			{
				speedPercent = 100;
				// With exitPending set, the walk ends by entering the city's special unit, and
				// that quest event is broadcast.
				if (exitPending)
				{
					CatalogHolder.questManager.broadcastToActive(124, characterType, -1, -1, -1);
					enterBuilding(CityManager.getCurrentCity().getSpecialUnit());
				}
				else
				{
					// A visitor whose brain is in state 0 becomes ready; any other visitor
					// standing on anchor 1 is removed from the city, yet still switches to idle
					// below.
					if (brain != null && isVisitor())
					{
						if (((UnitBrain) brain).state == 0)
						{
							brainReady = true;
						}
						else
						{
							MapNode cell = getCurrentCell();
							MapNode exitCell = CityManager.getCurrentCity().getAnchorPoint(1);
							if (cell.x == exitCell.x && cell.y == exitCell.y)
							{
								CityManager.getCurrentCity().removeEntity(this);
							}
						}
					}
					changeState(1);
					// Visitor brains are re-entered; other brains are cleared.
					if (brain != null)
					{
						if (isVisitor())
						{
							brain.onEnter();
						}
						else
						{
							brain.clear();
						}
					}
				}
				if (!isCharacter() && !isMinigameUnit())
				{
					break;
				}
				// Characters and minigame units also broadcast event 107 on arrival.
				CatalogHolder.questManager.broadcastToActive(107, characterType, -1, -1, -1);
				break;
			}
			case 3:
			{
				if (actionType == 2)
				{
					routeToRandom(100);
					break;
				}
				startAction(state, 0);
				break;
			}
			case 8:
			{
				// Alternates between anchors 9 and 10 through the shared anchorIndex.
				if (anchorIndex == 9)
				{
					anchorIndex = 10;
				}
				else
				{
					anchorIndex = 9;
				}
				routeTo(city.getAnchorPoint(anchorIndex), 100);
				break;
			}
			default:
				break;
		}
	}

	public final boolean isInteractable()
	{
		return interactable;
	}

	/**
	 * canAct hides figures that are inside, still arriving, or blocked by the city state. Figure
	 * effects draw under or over the sprite in a fixed order, and render flags are reset before
	 * the top effects.
	 */
	@Override
	public final void drawState()
	{
		if (canAct())
		{
			Camera cam = CityManager.getCityState();
			// A minigame unit in city state 6 draws twice: once at alpha 208, then again tinted at
			// alpha 64.
			if (isMinigameUnit() && city.state == 6)
			{
				setFacingRight(true);
				setAlphaOnly(true);
				setAlpha(208);
			}
			else if (state == 7)
			{
				// In state 7, the tint depends on whether the cell lies in the rectangle spanned
				// by anchors 2 and 3, inclusive on both ends.
				if (city.state != 6)
				{
					com.solsatra.android.GAND.city.CityManager current = city;
					MapNode anchorHand1 = current.getAnchorPoint(2);
					MapNode anchorHand2 = current.getAnchorPoint(3);
					MapNode cell = getCurrentCell();
					int lowerX = Math.min(anchorHand1.x, anchorHand2.x);
					int upperX = Math.max(anchorHand1.x, anchorHand2.x);
					int lowerY = Math.min(anchorHand1.y, anchorHand2.y);
					int upperY = Math.max(anchorHand1.y, anchorHand2.y);
					if (com.solsatra.android.GAND.city.CityManager.isInsideRect(cell.x, cell.y, lowerX, lowerY,
						upperX - lowerX + 1, upperY - lowerY + 1))
					{
						setColorTint(1996553984);
					}
					else
					{
						setColorTint(2013200384);
					}
					setAlphaBlend(true);
				}
			}
			else if (state == 6 && !isMinigameUnit())
			{
				setAlphaBlend(false);
				setAlphaOnly(false);
				setFacingRight(false);
				setAlpha(255);
			}
			else if (state == 0 && !isMinigameUnit())
			{
				setAlphaBlend(false);
				setAlphaOnly(false);
				setFacingRight(false);
				setAlpha(255);
			}
			if (overlayEffect != null && !overlayEffect.isDone())
			{
				drawSprite(cam, overlayEffect, getLayer());
			}
			if (extraEffect != null && !extraEffect.isDone())
			{
				drawSprite(cam, extraEffect, getLayer());
			}
			if (sparkEffect != null)
			{
				if (sparkEffect.isDone())
				{
					sparkEffect = null;
				}
				else
				{
					drawSprite(cam, sparkEffect, getLayer());
				}
			}
			// Visitors are drawn at 80 % scale.
			if (isVisitor())
			{
				sprite.setScale(80.0F);
			}
			// The main sprite is hidden once finished and during the stun.
			if (!finished && state != 15)
			{
				if (isMinigameUnit() && city.state == 6)
				{
					render(cam);
					setAlphaOnly(true);
					setAlphaBlend(true);
					setColorTint(-2145345296);
					setAlpha(64);
				}
				render(cam);
			}
			// States 6 and 0 get a second tinted pass at alpha 192; canAct already excludes
			// characters there.
			if ((state == 6 || state == 0) && !isMinigameUnit())
			{
				setAlphaBlend(true);
				setAlphaOnly(true);
				setFacingRight(false);
				setColorTint(-9182);
				setAlpha(192);
				render(cam);
			}
			// Flags are reset so the next figure drawn starts from defaults.
			setAlphaBlend(false);
			setAlphaOnly(false);
			setFacingRight(false);
			setAlpha(255);
			if (dizzyEffect != null && !dizzyEffect.isDone())
			{
				drawSprite(cam, dizzyEffect, getLayer());
			}
			if (state != 15 && propEffect != null)
			{
				drawSprite(cam, propEffect, getLayer());
			}
			if (isMinigameUnit() && city.state == 6)
			{
				setAlphaOnly(false);
				setAlpha(255);
			}
		}
	}

	/**
	 * Draws the popups above the figure: a curing bar, interaction buttons, the spawn wait bar, or
	 * a timed job bar.
	 */
	@Override
	public final void removeState()
	{
		int defaultMode = 1;
		int mode = 0;
		if (canAct())
		{
			Camera cam = CityManager.getCityState();
			if (state == 13)
			{
				// cureProgress counts up to 800; the bar shows what is left, e.g. 200 gives 75 %.
				int progress = 100 - city.cureProgress * 100 / 800;
				MessagePopup popup = MessagePopup.getInstance();
				int percent = progress * 100 / 100;
				float yOffset = (100 - CityManager.getCityState().zoomPercent) * 1.1F;
				ProgressBar2 progressBar = popup.getBar(0);
				int zoom = CityManager.getCityState().zoomPercent;
				progressBar.resetScale();
				progressBar.setValue(percent);
				Log2.drawAt(popup, cam, getX(), getY(), labelOffset);
			}
			else if (!isVisitor() || brainReady)
			{
				if (isInteracting())
				{
					ModeScreen buttons = ModeScreen.getInstance();
					if (interactionType == 3)
					{
						defaultMode = 0;
					}
					// Button mode: 5 gives -1; 11, 13 and 14 stay 0; 12 gives 2; other values get
					// 1, or 0 for interaction 3.
					if (interactionType == 5)
					{
						mode = -1;
					}
					else if (interactionType != 11)
					{
						if (interactionType == 12)
						{
							mode = 2;
						}
						else if (interactionType != 13 && interactionType != 14)
						{
							mode = defaultMode;
						}
					}
					if (!city.isInSpecialState() && isVisible())
					{
						buttons.setMode(interactionType, mode);
						Log2.drawAt(buttons, cam, getX(), getY(), labelOffset);
					}
				}
				else if (state == 0)
				{
					// The spawn bar is drawn only while the wait is still running.
					if (waitTimer < waitLimit)
					{
						drawWaitBar(cam, waitTimer, waitLimit);
					}
				}
				else if (timedActive
					&& isCharacter()
					&& (state == 1 || state == 2 || state == 3 || state == 5))
				{
					BuildingData prim = CatalogHolder.questManager.findByTypeOrMask(characterType);
					if (prim != null)
					{
						long remainingTime = prim.getRemainingTime();
						if (remainingTime != 0L)
						{
							// Elapsed time is duration minus remaining; a duration that truncates
							// to 0 ms is shown out of 1, which keeps drawWaitBar from dividing by
							// zero.
							long totalMs = prim.getDuration() * 1000L;
							int totalWork = (int) totalMs;
							drawWaitBar(cam, (int) (totalMs - remainingTime),
								totalWork != 0 ? totalWork : defaultMode);
						}
					}
				}
			}
		}
	}

	/**
	 * Ignored while input is locked, and for non-visitors in visitor-only mode.
	 */
	public final void handleClick()
	{
		if (PlayerProfile.getInstance().isInputLocked()
			|| (PlayerProfile.getInstance().visitorOnlyMode && !isVisitor()))
		{
			return;
		}
		switch (category)
		{
			case 0:
			{
				Log2.debug("CLICKED CHARACTER AI: m_iState(" + state
					+ "), m_iSubState(" + subState + "), Brain.m_iCurrentState("
					+ ((EnemyAi) brain).state + ")");
				break;
			}
			case 1:
			{
				Log2.debug("CLICKED VISITOR AI: m_iState(" + state + "), m_iSubState("
					+ subState + "), Brain.m_iCurrentState("
					+ (brain != null ? String.valueOf(((UnitBrain) brain).state) : "null") + ")");
				break;
			}
			default:
				break;
		}
		// Reads as (non-minigame figure in city state 6) or city state 7 or 8 or paused; all of
		// these skip the tap.
		if (!isMinigameUnit() && city.state == 6 || city.state == 7 || city.state == 8 || com.solsatra.android.GAND.city.CityManager.isPaused())
		{
			Log2.log("MINIGAME ZURG: ", "Minigame click skip!");
			return;
		}
		boolean boardClicked;
		// Tapping the board's target clears the board, and the flag adds a click effect later.
		if (city.board.target == this)
		{
			PlayerProfile.getInstance().boardTapped = true;
			city.board.clear();
			boardClicked = true;
		}
		else
		{
			boardClicked = false;
		}
		// Invisible, click-blocked or stunned figures ignore taps.
		if (!isVisible() || blockedClick || state == 15)
		{
			return;
		}
		if (isInteracting())
		{
			if (isMinigameUnit())
			{
				// Interactions 4, 8, 9 and 10 start the minigame when the city allows it; types 28
				// and 29 are removed, and others become the main actor.
				if (interactionType == 4
					|| interactionType == 8
					|| interactionType == 9
					|| interactionType == 10)
				{
					if (city.canStartMinigame())
					{
						setInteraction(0);
						if (characterType != 29 && characterType != 28)
						{
							city.mainActor = this;
						}
						else
						{
							city.removeEntity(this);
						}
						city.startMinigame(characterType);
					}
					return;
				}
				if (interactionType == 15)
				{
					city.removeEntity(this);
					city.triggerMinigameEnd();
					return;
				}
				if (interactionType == 5)
				{
					Log2.log("MINIGAME ZURG: ", "Minigame click!");
					changeState(10);
					return;
				}
			}
			// A summoned character whose wait is over (ready signal) is tapped: its unlock plays.
			if (isCharacter() && isIdleInteracting())
			{
				// A waiting character showing interaction 2 starts its arrival sequence.
				startMinigameSequence();
				return;
			}
			// Interaction 2 after arrival is passed to the first stage of the type's quest.
			if (isCharacter() && state != 0 && interactionType == 2)
			{
				BuildingData prim = CatalogHolder.questManager.findByTypeOrMask(characterType);
				if (prim != null)
				{
					Quest step = prim.getStage(0);
					if (step != null)
					{
						step.onCharacterTapped(this);
					}
				}
			}
			// Broadcast for every interacting figure that reaches this point, with its type and
			// the inherited type field.
			CatalogHolder.questManager.broadcastToActive(102, characterType, type, -1, -1);
			if (isCharacter())
			{
				// Tapping a working character stops its prop effect and returns it to idle; a
				// board tap instead spawns object 5.
				if (state != 0)
				{
					if (state == 3)
					{
						propEffect = null;
						propIndex = -1;
						MapObject.create(3, 1, city, position.x, position.y, true);
						changeState(1);
						playActionSound();
					}
					else if (boardClicked)
					{
						MapObject.create(5, 1, city, position.x, position.y, true);
					}
				}
				setInteraction(0);
				QuickHud.getInstance().openButton0Dialog();
			}
			else if (isVisitor())
			{
				// Interaction 11 records a photo and moves on to 12; 12 ignores the tap; 13 moves
				// to 12 outside the tutorial; other values give the reward.
				int currentInteraction = interactionType;
				if (currentInteraction == 11)
				{
					Bonuses.recordPhoto();
					setInteraction(12);
					PlayerProfile.getInstance();
					Analytics.logEvent(34);
				}
				else if (currentInteraction != 12)
				{
					if (currentInteraction == 13)
					{
						if (!city.tutorialActive)
						{
							setInteraction(12);
							if (!Bonuses.isActive()
								|| Bonuses.getType() != 1
								|| !Bonuses.isReady())
							{
								Analytics.logEvent(34);
							}
						}
					}
					else
					{
						setInteraction(0);
						// Collectables are spawned from the two reward entries; the first collect
						// ever also shows the menu badge and a bonus at the city building.
						int[] reward = Inventory.getVisitorReward();
						Collectable.spawn(-2, reward[1], city.nextId, city, getCurrentCell(), 0, true);
						Collectable.spawn(-1, reward[0], city.nextId, city, getCurrentCell(), 0, true);
						AdManager.trackReward(reward[1], 0, reward[0], 240950, 0, 0);
						PlayerProfile.getInstance();
						if (PlayerProfile.firstCollect)
						{
							GameMenuScreen.getInstance().showBadge = true;
							spawnBonusAtCity();
							PlayerProfile.firstCollect = false;
						}
						city.allocateId();
						MapObject.create(3, 1, city, position.x, position.y, true);
						startAnimation(6);
						Analytics.logEvent(43);
						CatalogHolder.questManager.broadcastToActive(132, -1, -1, -1, -1);
					}
				}
			}
		}
		else if (state != 0 && state != 2 && state != 6)
		{
			// Without an interaction, a tap opens the quest or building screen except while
			// arriving, walking or in state 6.
			openInteraction();
		}
	}

	/**
	 * Route event: the figure stops into state 15 for 500 ms. Its route fields are saved, so the
	 * stun survives a reload.
	 */
	@Override
	public final void onEventReached()
	{
		if (!CityManager.isFinalCityActive()
			|| !PlayerProfile.getInstance().cutsceneMode
			|| !CityManager.getCurrentCity().canSave)
		{
			Analytics.logEvent(118);
		}
		MapObject.create(33, 1, city, position.x, position.y, true);
		MapObject.create(34, 1, city, position.x, position.y, true);
		stunTimer = 500;
		stunTimerActive = true;
		changeState(15);
	}

	public final boolean isUpgrading()
	{
		return upgrading;
	}

	/**
	 * A nonzero visitor mode takes priority; otherwise the quest status is shown.
	 */
	public final int getDisplayMode()
	{
		int displayed = getVisitorMode();
		int questState = questStatus();
		if (displayed == 0)
		{
			if (questState != 0)
			{
				displayed = questState;
			}
			else
			{
				displayed = 0;
			}
		}
		return displayed;
	}

	/**
	 * Nonzero only while exitPending. Walking or stunned gives 1. Inside a building the special
	 * unit decides: lair not ready 2, lair ready 3, search 4, other 5. Other states give 0.
	 */
	public final int getVisitorMode()
	{
		int mode = 0;
		if (exitPending)
		{
			if (state != 2 && state != 15)
			{
				if (state == 4)
				{
					CityBuilding b = city.getSpecialUnit();
					mode = b.getState() instanceof LairState ? !b.isReady() ? 2 : 3
						: b.getState() instanceof SearchState ? 4 : 5;
				}
			}
			else
			{
				mode = 1;
			}
		}
		return mode;
	}

	public final boolean hasVisitorMode()
	{
		return getVisitorMode() != 0;
	}

	/**
	 * Characters export category, type and decoded level; other figures export only a class label.
	 * A JSON error is printed and the partial object is returned.
	 */
	@Override
	public final JSONObject toJsonObject()
	{
		JSONObject jsonObject = new JSONObject();
		if (isCharacter())
		{
			try
			{
				jsonObject.put("progression_item_type", "character");
				jsonObject.put("timestamp", Log2.timestamp());
				jsonObject.put("category", category);
				jsonObject.put("character_type", characterType);
				jsonObject.put("level", SecureInt.decode(level));
			}
			catch (JSONException jSONException)
			{
				jSONException.printStackTrace();
			}
		}
		else
		{
			try
			{
				jsonObject.put("objectClass", "Pedestrian");
			}
			catch (JSONException jSONException)
			{
				jSONException.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * Interactable figures center the camera first; interaction 0 opens the quest screen, 1 acts
	 * as a tap, and others only close dialogs. Others open the character info.
	 */
	public final void onInteract()
	{
		if (interactable)
		{
			CityManager.getCityState().moveToTarget(getX(), getY(), 0, -1, 0);
			if (interactionType == 0)
			{
				openInteraction();
			}
			else if (interactionType == 1)
			{
				ScreenManager.hideDependentDialogs();
				handleClick();
			}
			else
			{
				ScreenManager.hideDependentDialogs();
			}
		}
		else
		{
			BuildingScreen.getInstance();
			CatalogHolder.openCharacterInfo(characterType, false);
		}
	}

	/**
	 * Leaving applies only from state 4: idle again, removed from the building's occupants, and
	 * shown unless keepHidden is set.
	 */
	public final void onLeaveBuilding()
	{
		if (exitPending)
		{
			exitPending = false;
		}
		if (state == 4)
		{
			changeState(1);
			CityManager.getCurrentCity().findBuildingFor(this);
			CityManager.getCurrentCity().findBuildingFor(this).removeOccupant(this);
			if (!PlayerProfile.getInstance().keepHidden)
			{
				setVisible(true);
			}
		}
	}

	public final boolean isDizzy()
	{
		Log2.debug(new StringBuilder("Redios! Dizzy? ")
			.append(state == 10).append(", state: ")
			.append(state).toString());
		return state == 10;
	}

	/**
	 * Plays animation 11 looping with the dizzy effect and enters state 11, whose 500 ms timer
	 * then ends it.
	 */
	public final void startDizzy()
	{
		sprite.play(computeFrame(11), -1);
		dizzyEffect = new com.solsatra.gllib.tilemap.AnimationPlayer(
			SpriteBank.getSprite(7, 8), 0, 0);
		dizzyEffect.play(0, -1);
		changeState(11);
	}

	public final void completeWait()
	{
		waitTimer = waitLimit;
	}

	public final int getLevel()
	{
		return SecureInt.decode(level);
	}

	/**
	 * Probes kinds 2, 3 and so on while a table exists; the highest kind with a row for this type
	 * is the cap, at least 1. Example: rows in tables 58 and 59 give 3, only 58 gives 2.
	 */
	public final boolean isMaxLevel()
	{
		int key = 2;
		int table = rowForKind(2);
		int maxLevel = 1;
		for (; table >= 0; table = rowForKind(key))
		{
			if (findRowEntry(table) >= 0 && key > maxLevel)
			{
				maxLevel = key;
			}
			key++;
		}
		if (getLevel() > maxLevel)
		{
			Log2.debug("Error: IsCharacterAtMaxLevel(): the current level is more than the max.");
			Log2.debug("       Please check character_levels.ods for missing level.");
			Log2.debug("       Char ID is " + characterType);
		}
		return getLevel() >= maxLevel;
	}

	public final boolean isBrainWaiting()
	{
		if (isVisitor())
		{
			UnitBrain ub = (UnitBrain) brain;
			if (ub != null)
			{
				return ub.waitingFlag;
			}
		}
		return false;
	}

	/**
	 * For walking or standing states, snaps the figure to the nearest walkable cell. Then it
	 * repeats the saved walk in state 2, or wanders again when the walking substate was active.
	 */
	public final void placeOnWalkableCell()
	{
		boolean needsWalkableCheck = false;
		switch (state)
		{
			case 1:
			case 2:
			case 3:
			case 5:
			case 8:
			{
				needsWalkableCheck = true;
				break;
			}
			default:
				break;
		}
		if (needsWalkableCheck)
		{
			MapNode cell = city.grid.findNearestCell(getCellX(), getCellY(), walkableTypes);
			if (cell == null)
			{
				Log2.debug("ERROR - Pedestrian.PlaceOverWalkableCell() - null cell");
			}
			else
			{
				setPosition(cell.pixelX + 64, cell.pixelY);
			}
			if (state != 1 && state != 3 && state != 8)
			{
				if (state == 2)
				{
					moveTo(city.grid.getCell(routeCellX, routeCellY), routeSpeed, 1);
				}
			}
			else if (subState == 1)
			{
				routeToRandom(100);
			}
		}
	}

	/**
	 * True when inside, working, tied to a quest, or in a visitor mode.
	 */
	public final boolean isBusy()
	{
		return state == 4 || state == 3 || questStatus() != 0 || getVisitorMode() != 0;
	}

	/**
	 * The goal is the next level's bonus in seconds as ms, e.g. bonus 30 gives 30000; updateState
	 * advances xpValue toward it.
	 */
	public final void startUpgrade()
	{
		upgrading = true;
		setXpValue(0);
		xpMax = SecureInt.encode(getUpgradeBonus(SecureInt.decode(level) + 1) * 1000);
	}

	/**
	 * Raises the level unless at the cap, then requests a save.
	 */
	public final void finishUpgrade()
	{
		if (upgrading)
		{
			markLevelReady();
			upgrading = false;
			RmsManager.requestSave();
		}
	}

	public final void applyUpgradeValue()
	{
		// Fills progress to the goal; finishUpgrade still applies the level.
		if (upgrading && upgrading)
		{
			setXpValue(SecureInt.decode(xpMax));
		}
	}

	/**
	 * The quest manager and online profile are told the new, decoded level.
	 */
	private void markLevelReady()
	{
		if (!isMaxLevel())
		{
			setLevelValue(SecureInt.decode(level) + 1);
			CatalogHolder.questManager.markReadyByType(characterType, SecureInt.decode(level));
			DmkOnline.refreshStandardProfile(this);
		}
	}

	/**
	 * Clears the brain, so routeToRandom uses its scripted branches. Animation 12 plays once
	 * through state 5.
	 */
	public final void startScriptedPlay()
	{
		playingScripted = true;
		startAnimation(12);
		if (overlayEffect == null)
		{
			overlayEffect = new com.solsatra.gllib.tilemap.AnimationPlayer(
				SpriteBank.getSprite(11, 8), 0, 0);
		}
		overlayEffect.play(4, 1);
		if (brain != null)
		{
			brain = null;
		}
	}

	public final void startScriptedPlayAlt()
	{
		playingScripted = true;
		startAnimation(15);
		overlayEffect = new com.solsatra.gllib.tilemap.AnimationPlayer(
			SpriteBank.getSprite(11, 8), 0, 0);
		overlayEffect.play(20, 1);
		if (brain != null)
		{
			brain = null;
		}
	}

	/**
	 * Re-entering curing is skipped, so its animation and overlay are not restarted.
	 */
	public final void startCuring()
	{
		if (state != 13)
		{
			changeState(13);
		}
	}

	public final BuildingData getBuildingData()
	{
		return CatalogHolder.questManager.findByTypeOrMask(characterType);
	}

	public final boolean isCharacter()
	{
		return category == 0;
	}

	public final boolean isWorkerCharacter()
	{
		return isCharacter() && CharacterDefinitions.isSpecialType(characterType);
	}

	public final boolean isVisitor()
	{
		return category == 1;
	}

	public final boolean isMinigameUnit()
	{
		return category == 2;
	}

	public final boolean isInteracting()
	{
		return interactionType != 0;
	}

	public final int getWaitPercent()
	{
		// Passes the remaining wait in ms to Inventory.costToSkip.
		return Inventory.costToSkip(waitLimit - waitTimer);
	}

	/**
	 * Returns the character to the spawn wait; its wait limit is set by changeState(0).
	 */
	public final void resetToSpawn()
	{
		releaseCharacter();
		changeState(0);
		MilestoneManager.tryCompleteMilestone();
		DmkOnline.refreshStandardProfile(CityManager.getCurrentCity()
			.findBuildingByType(characterType));
	}

	public final boolean isWaitingIdle()
	{
		return state == 0 && waitTimer < waitLimit;
	}

	/**
	 * Acts only in state 0 with an interaction. A one-frame animation 6 falls back to animation 0
	 * looping, entered straight into state 5; the analytics id follows the character's definition
	 * type.
	 */
	public final void startMinigameSequence()
	{
		if (!isIdleInteracting())
		{
			return;
		}
		CatalogHolder.questManager.broadcastToActive(102, characterType, type, -1, -1);
		setInteraction(0);
		QuickHud.getInstance().openButton0Dialog();
		setVisible(true);
		setBaseFrame(2);
		if (SpriteBank.getSprite(spriteSet, spriteFrame).getAnimFrameCount(computeFrame(6)) <= 1)
		{
			playAnim(0, -1);
			changeState(5);
		}
		else
		{
			startAnimation(6);
		}
		// Taps stay blocked until changeState(1) clears the flag.
		blockedClick = true;
		applyActionRule(6, actionY);
		overlayEffect = new com.solsatra.gllib.tilemap.AnimationPlayer(
			SpriteBank.getSprite(1, 8), 0, 0);
		overlayEffect.play(6, 1);
		overlayEffect.setOverlay(1);
		MapObject.create(42, 1, city, getX(), getY(), true).fixed = true;
		MapObject.create(43, 1, city, getX(), getY() - 30, true).fixed = true;
		MapObject.create(44, 1, city, getX(), getY(), true).fixed = true;
		MapObject.create(48, 1, city, getX(), getY(), true).fixed = true;
		MapObject.create(47, 1, city, getX(), getY() + 20, true).fixed = true;
		MapObject.create(46, 1, city, getX(), getY() - 140, true).fixed = true;
		switch (CharacterDefinitions.getType(characterType))
		{
			case 0:
			case 1:
				Analytics.send(9, true);
				break;
			case 2:
			case 3:
				Analytics.send(11, true);
				break;
			case 4:
				Analytics.send(7, true);
				break;
			case 5:
				Analytics.send(2, true);
				break;
			case 6:
				Analytics.send(4, true);
				break;
			case 7:
				Analytics.send(3, true);
				break;
			case 8:
				Analytics.send(6, true);
				break;
			case 9:
				Analytics.send(5, true);
				break;
			case 10:
				Analytics.send(10, true);
				break;
			case 11:
				Analytics.send(8, true);
				break;
			default:
				Analytics.send(9, true);
				break;
		}
		TaskTracker.get().advance(1, 1);
	}

	public final boolean isIdleInteracting()
	{
		return state == 0 && isInteracting();
	}

	public final void toIdle()
	{
		releaseCharacter();
		changeState(1);
	}

	public final void toIdleWithAnim()
	{
		releaseCharacter();
		changeState(1);
		playAnim(5, -1);
	}

	public final void toRecovering()
	{
		changeState(14);
		playAnim(com.solsatra.android.GAND.city.CityManager.frameIndexBase, -1);
	}

	public final void playDefaultAnim()
	{
		playAnim(com.solsatra.android.GAND.city.CityManager.frameIndexBase, -1);
	}

	/**
	 * False when inside, for characters still arriving or in state 6, in city states 2 and 3, and
	 * in the other listed city and brain cases; update and draw of popups depend on it.
	 */
	boolean canAct()
	{
		if (state == 4)
		{
			return false;
		}
		if (isCharacter() && (state == 6 || state == 0))
		{
			return false;
		}
		if (city.state == 2 || city.state == 3)
		{
			return false;
		}
		if (city.isInSpecialState() && state == 0)
		{
			return false;
		}
		if (isVisitor() && city.state == 8)
		{
			return false;
		}
		if (isCharacter() && city.state == 8 && hasQuestStatus())
		{
			return false;
		}
		if (isVisitor())
		{
			UnitBrain ub = (UnitBrain) brain;
			if (ub != null && ub.state == 10)
			{
				return false;
			}
		}
		return true;
	}

	public final String getDisplayName()
	{
		if (isCharacter())
		{
			return CharacterDefinitions.getName(characterType);
		}
		return "*";
	}

	private boolean hasQuestStatus()
	{
		return questStatus() != 0;
	}

	/**
	 * 0 without quest data; 1 not started, or 2 if inside a building; 3 while time remains; 4
	 * otherwise.
	 */
	private int questStatus()
	{
		int status = 4;
		BuildingData questData = CatalogHolder.questManager.findByTypeOrMask(characterType);
		if (questData == null)
		{
			status = 0;
		}
		else if (!questData.started)
		{
			status = state == 4 ? 2 : 1;
		}
		else if (questData.getRemainingTime() > 0L)
		{
			status = 3;
		}
		return status;
	}

	public final void openBuildingDialog()
	{
		// The building screen opens on this type only when quests are available; the cycle
		// advances either way.
		if (CatalogHolder.questManager.countAvailable(characterType, !CityManager.isFinalCityActive()) > 0)
		{
			ScreenManager.hideDependentDialogs();
			if (PlayerProfile.getInstance().shopFromCity)
			{
				BuildingScreen.getInstance().openAt(characterType, true, false);
			}
			else
			{
				BuildingScreen.getInstance().openAt(characterType, false, false);
			}
			int id = ShopManager.getItemId(1, characterType);
			BuildingScreen.getInstance().selectItem(characterType, id, new Position(0.0F, 0.0F, 0.0F));
		}
		advanceCycle();
	}

	public final boolean isSpecialInteraction()
	{
		int current = interactionType;
		return current == 11 || current == 12 || current == 13;
	}

	public final int getRemainingWait()
	{
		return waitLimit - waitTimer;
	}

	public final MapNode getCurrentCell()
	{
		return city.grid.getCell(getCellX(), getCellY());
	}

	/**
	 * screenToTile writes the city's shared viewX and viewY, so the value is read at once;
	 * getCellY repeats the conversion.
	 */
	public final int getCellX()
	{
		city.screenToTile(getX(), getY());
		return city.viewX;
	}

	public final int getCellY()
	{
		city.screenToTile(getX(), getY());
		return city.viewY;
	}

	/**
	 * The camera stops following, and the figure is added to the occupants once. Buildings of any
	 * category but 3 also broadcast event 127 with the type's quest id and show the item screen;
	 * that quest record must exist.
	 */
	public final void enterBuilding(CityBuilding building)
	{
		if (city.camera.followActor == this)
		{
			city.camera.stopFollow();
		}
		changeState(4);
		if (!building.occupants.contains(this))
		{
			building.occupants.addElement(this);
			if (building.category != 3)
			{
				QuestManager questManager = CatalogHolder.questManager;
				questManager.broadcastToActive(127, questManager.findByTypeOrMask(characterType).id, 0, 0, 0);
				ItemInfoScreen.getInstance().showItem(this);
			}
		}
		setVisible(false);
	}

	/**
	 * The collectable goes into the building's own map with its reward value, at this figure's
	 * cell.
	 */
	private void spawnBonusAtCity()
	{
		MapNode cell = getCurrentCell();
		CityBuilding building = CityManager.getCurrentCity().findBuildingById(0, 2);
		Collectable.spawn(-5, building.getRewardValue(), building.map.nextId, building.map, cell, 0, true);
	}

	public final void moveCamera(int x, int y, int z)
	{
		city.camera.moveToTarget(getX(), getY(), x, y, z);
	}

	/**
	 * Characters get the mode-0 prop effect, the effect rule and the action rule for this target;
	 * every figure then enters state 3, which stands on the actionX animation.
	 */
	public final void setActionTarget(int xCellVal, int yCellVal, int duration)
	{
		actionX = xCellVal;
		actionY = yCellVal;
		actionType = duration;
		if (isCharacter())
		{
			int targetX = actionX;
			int targetY = actionY;
			int i = 0;
			int index;
			while (true)
			{
				if (i > 0)
				{
					index = -1;
					break;
				}
				int[] rule = bubbleRules[0];
				if (rule[0] == characterType
					&& (rule[1] != 0 || targetX == rule[2])
					&& (rule[1] != 1 || targetY == rule[2])
					&& rule[3] == 0)
				{
					index = rule[4];
					break;
				}
				i++;
			}
			if (index >= 0)
			{
				int[] effectData = propAnimRules[index];
				propEffect = new com.solsatra.gllib.tilemap.AnimationPlayer(
					SpriteBank.getSprite(effectData[0], effectData[1]), 0, 0);
				propEffect.play(effectData[2], -1);
			}
			applyEffectRule(actionX, actionY);
			applyActionRule(actionX, actionY);
		}
		changeState(3);
		if (isCharacter() && state == 3)
		{
			int currentType = characterType;
		}
	}

	// ---- other names the callers use (one line each) ----
	public final MapNode getTile() { return getCurrentCell(); }
	/**
	 * These one-line methods forward to the members above; their names do not change what runs.
	 */
	public final MapNode getNode() { return getCurrentCell(); }
	public final void setAnimation(int animId, int loops) { playAnim(animId, loops); }
	public final void playAnimation(int animId, int loops) { playAnim(animId, loops); }
	public final void setSpeed(int percent) { setSpeedPercent(percent); }
	public final void setPace(int percent) { setSpeedPercent(percent); }
	public final void setActivity(int interaction) { setInteraction(interaction); }
	/**
	 * Returns the visitor test, not an idle state.
	 */
	public final boolean isIdle() { return isVisitor(); }
	public final void resetPath() { motor.reset(); }
	public final void stopMoving() { motor.reset(); }
	public final void clearTarget() { motor.reset(); }
	public final void refreshAnimation() { setBaseFrame(baseFrame); }
	public final void update() { updateState(); }
	public final void initWander() { toIdle(); }
	public final void moveAway() { routeToRandom(100); }
	public final void setBehavior(int interaction) { setInteraction(interaction); }
	public final void setStatus(int newState) { changeState(newState); }
	public final void setStateId(int newState) { changeState(newState); }
	/**
	 * State entry runs first, then startAction applies the variant over whatever action it
	 * started.
	 */
	public final void changeState(int newState, int variant) { changeState(newState); startAction(newState, variant); }
	/**
	 * The amount is ignored; the figure turns dizzy for 7500 ms.
	 */
	public final void applyDamage(int amount) { changeState(10); }
	public final void setEnabled(boolean enabled) { setVisible(enabled); }
	public final void setActive(boolean active) { interactable = active; }
	public final void attachTo(com.solsatra.android.GAND.city.CityManager cityMgr) { setCity(cityMgr); }
	public final void attachTo(MapNode cell, int speedPercent, int animIndex) { moveTo(cell, speedPercent, animIndex); }
	public final void walkTo(MapNode cell, int speedPercent, int animIndex) { moveTo(cell, speedPercent, animIndex); }
	public final void relocate(MapNode cell, int speedPercent, int animIndex) { moveTo(cell, speedPercent, animIndex); }
	public final void initialize() { toIdle(); }
	public final void resetState() { toIdle(); }
	public final void resetForRound() { toIdle(); }
	public final boolean isActive() { return isCharacter(); }
	public final boolean isResident() { return isVisitor(); }
	public final boolean isTargetable() { return isVisitor(); }
	public final boolean isLocked() { return isMinigameUnit(); }
	public final boolean isLeaving() { return exitPending; }
	public final boolean isSpawned() { return exitPending; }
	public final boolean isReady() { return brainReady; }
	public final boolean isQueued() { return isVisitor(); }
	public final boolean isWaiting() { return isWaitingIdle(); }
	public final boolean isMoving() { return state == 2; }
	public final boolean isOnStreet() { return canAct(); }
	public final boolean canBeZapped() { return canAct(); }
	public final boolean isSelectable() { return isInteractable(); }
	public final boolean isUsable() { return isInteractable(); }
	public final boolean isHighlighted() { return holdPosition; }
	public final void setHighlighted(boolean hold) { setHoldPosition(hold); }
	/**
	 * Inverted: animated false holds the figure in place.
	 */
	public final void setAnimated(boolean animated) { setHoldPosition(!animated); }
	public final boolean isInView(Camera cam, boolean opaquePixel) { return overlapsWith(cam, opaquePixel); }
	public final boolean isVisibleOn(Camera cam, boolean opaquePixel) { return overlapsWith(cam, opaquePixel); }
	public final boolean contains(int x, int y) { return containsPoint(x, y); }
	public final boolean isNear(int x, int y, int scale) { return containsPointScaled(x, y, scale); }
	public final void setAction(int kind, int variant) { startAction(kind, variant); }
	public final void setMoveFlags(int kind, int variant) { startAction(kind, variant); }
	public final void react(int variant) { startAction(state, variant); }
	public final void setAnimationId(int animId) { playAnim(animId, -1); }
	public final void setTargetFrame(int animId, int loops) { playAnim(animId, loops); }
	public final void switchState(int animId, int loops) { playAnim(animId, loops); }
	public final void triggerAction(int animId) { startAnimation(animId); }
	public final int getFrame(int animId) { return computeFrame(animId); }
	public final void setFacing(int frame) { setBaseFrame(frame); }
	public final void setDirection(int frame) { setBaseFrame(frame); }
	public final void setSkin(int spriteSet) { setSpriteAt(spriteSet, 5); }
	public final void setFlipped(boolean right) { setFacingRight(right); }
	public final void setTypeId(int level) { setLevelValue(level); }
	public final void setTarget(int x, int y, int duration) { setActionTarget(x, y, duration); }
	public final void setDelay(int rawDelay) { setBrainDelay(rawDelay); }
	public final int getScreenX() { return getX(); }
	public final int getScreenY() { return getY(); }
	public final BuildingData getTarget() { return getBuildingData(); }
	public final void onTap() { handleClick(); }
	public final void dismiss() { onLeaveBuilding(); }
	public final void startZap() { startDizzy(); }
	public final void mesmerize() { startScriptedPlay(); }
	public final void applyCure() { startCuring(); }
	public final void setCured(boolean withEffect) { resetAsVisitor(withEffect); }
	public final boolean hasEnemyAi() { return brain instanceof EnemyAi; }
	public final boolean hasUnitBrain() { return brain instanceof UnitBrain; }
	/**
	 * Releases the lock so one more visitor may be relocated.
	 */
	public static void endFrame() { resetSpawnLock(); }
	public static int getRewardItem(int charId, int kind, int slot) { return getLevelStatA(charId, kind, slot); }
	public static int getRewardAmount(int charId, int kind, int slot) { return getLevelStatB(charId, kind, slot); }

	/** Drops a cure that was not held long enough: the pedestrian goes back to the state it had. */
	public final void releaseCure()
	{
		if (state == 13)
		{
			changeState(prevState);
		}
	}
	public final void trigger(int x, int y, int z) { moveCamera(x, y, z); }
	public final void focusCamera(int x, int y, int z) { moveCamera(x, y, z); }
	public final void highlight(int x, int y, int z) { moveCamera(x, y, z); }
	public final void turn(int x, int y, int z) { moveCamera(x, y, z); }
	public final void trigger() { handleClick(); }
	public final void select() { handleClick(); }
	public final boolean isOccupied() { return isBusy(); }
	public final boolean isConstructing() { return isUpgrading(); }
	public final boolean isPending() { return isWaitingIdle(); }
	public final boolean isWorking() { return state == 3; }
	public final boolean isInside() { return state == 4; }
	public final boolean hasCharacter() { return isCharacter(); }
	public final int getStage() { return getLevel(); }
	/**
	 * Walks at full speed to the city anchor with that index.
	 */
	public final void moveToTile(int anchor) { moveTo(city.getAnchorPoint(anchor), 100, 1); }
	public final void placeAt(MapNode cell, int speedPercent) { moveTo(cell, speedPercent, 1); }
	public final boolean walkToBuilding(CityBuilding building, int speedPercent) { return goToBuilding(building, speedPercent); }
	public final void setEmote(int interaction) { setInteraction(interaction); }
	public final void setStrolling(boolean stroll) { setHoldPosition(!stroll); }
	public final int[][] getLevelRewards(int kind) { return loadRequirements(kind); }
	public final boolean hasLevel(int kind) { return loadRequirements(kind) != null; }
	public final boolean canUpgrade(int kind) { return hasEnoughResources(kind); }
	public final boolean canUpgradeTo(int kind) { return hasEnoughResources(kind); }
	public final int[][] getUpgradeRequirements(int kind) { return loadRequirements(kind); }
	public final void upgrade(int kind) { spendRequirements(kind); }
	public final void upgradeTo(int kind) { upgrade(kind); }
	/** The items are paid (upgrade): the timed upgrade begins; finishUpgrade ends it once collected. */
	public final void onUpgraded() { startUpgrade(); }
	public final boolean isUpgradeDone() { return !isUpgrading(); }
	public final boolean isLevelLocked(int kind) { return isAffordable(kind); }
	public final boolean needsBuilding(int kind) { return !isUnlimited(kind); }
	public final int getRequiredBuilding(int kind) { return getRequiredCount(kind); }
	public final String getName() { return getDisplayName(); }
	/**
	 * These three-argument overloads only move the camera to this figure.
	 */
	public final void startAction(int x, int y, int z) { moveCamera(x, y, z); }
	public final void startAnimation(int x, int y, int z) { moveCamera(x, y, z); }
	public final void applyEffect(int x, int y, int z) { moveCamera(x, y, z); }
	public final void setTimer(int x, int y, int z) { moveCamera(x, y, z); }
	public final void startCall() { setInteraction(1); }
	public final int[][] getSteps(int kind) { return loadRequirements(kind); }
	public final boolean levelExists(int kind) { return hasLevel(kind); }
	/** The shop's build (arrival) progress of a new character is its spawn wait. */
	public final boolean isBuilding() { return isWaitingIdle(); }
	public final int getBuildTime() { return getRemainingWait(); }
	public final void finishConstruction() { completeWait(); }
	public final void completeUpgradeNow() { applyUpgradeValue(); }
	public final void completeBuildNow() { completeWait(); }
	public final void complete() { applyUpgradeValue(); }
	/** Gems to finish the running upgrade now. */
	public final int getSkipCost() { return Inventory.costToSkip(SecureInt.decode(xpMax) - SecureInt.decode(xpValue)); }
	public final int getSkipPrice() { return getSkipCost(); }
	public final int getCost() { return getSkipCost(); }
	public final int getWaitTime() { return getRemainingWait(); }
	public final void skipWait() { completeWait(); }
	public final int getPosX() { return getX(); }
	public final int getPosY() { return getY(); }
	public final boolean isSpecial() { return isWorkerCharacter(); }
	public final boolean isTimed() { return timedActive; }
	public final int getBlockReason() { return getDisplayMode(); }
	public final void setTimer(int percent) { setSpeedPercent(percent); }

	/** Quest operations 30/70: a hungry character is not happy; the mood timer (encoded ms) counts how long it has been happy. */
	public boolean isHappy = true;
	public int moodTimer = com.solsatra.android.GAND.engine.TimeUtil.encode(0);
	public int repeatCount = 1;
	public final void setHungry(boolean hungry) { isHappy = !hungry; moodTimer = com.solsatra.android.GAND.engine.TimeUtil.encode(0); }
	/** The character's timed job (its quest record, null when it has none) and the ms left on it (Notifications). */
	public final BuildingData getMinigameTimer() { return CatalogHolder.questManager.findByTypeOrMask(characterType); }
	/**
	 * 0 without a job; the remaining ms are truncated to int.
	 */
	public final int getMinigameTimeLeft() { BuildingData job = getMinigameTimer(); return job == null ? 0 : (int) job.getRemainingMillis(); }
	public final void setType(int level) { setLevelValue(level); }
	/** Item and amount of the 3 reward slots at a level (getRewardItem/getRewardAmount), encoded like level. */
	public final int[][] getDrops(int lvl)
	{
		// Slot j reads columns 2j+2 and 2j+3. lvl is passed as the kind, so only 2 and 3 give
		// values, and other levels give zeros.
		int[][] drops = new int[3][2];
		for (int j = 0; j < 3; j++)
		{
			drops[j][0] = com.solsatra.android.GAND.engine.TimeUtil.encode(getRewardItem(characterType, lvl, j));
			drops[j][1] = com.solsatra.android.GAND.engine.TimeUtil.encode(getRewardAmount(characterType, lvl, j));
		}
		return drops;
	}
	/** Taken out of its city (EditHud drops the character being placed). */
	public final void destroy() { if (city != null) city.removeUnit(this); }
	/** Arrived: no longer in the new character's arrival wait. */
	public final boolean isBuilt() { return !isWaitingIdle(); }
	/** One level up at once: the upgrade starts and its result is applied (BonusQuestScreen). */
	public final void advance() { startUpgrade(); finishUpgrade(); }
	/** The upgrade's price to the next level (kind = level 2 or 3): its bonus column, shown x1000 like the xp goal of startUpgrade. */
	public final int getUpgradePrice(int kind) { return getUpgradeBonus(kind); }
	/**
	 * Same value as getUpgradePrice: the row's column 8 for that kind.
	 */
	public final int getUpgradeCost(int kind) { return getUpgradeBonus(kind); }
}

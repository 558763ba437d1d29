/*
 * Saves and loads the game's persistent state as a set of named record-store files, one per
 * subsystem, each holding a big-endian stream that starts with rmsVersion. saveMask and loadMask
 * take a bit mask and call the matching per-file save or load method in ascending bit order, and
 * saveMask first refreshes the metadata file. Every read and write goes through saveOrLoadFile
 * under one shared lock, with names prefixed "DMK_" and, for slots above zero, a slot suffix.
 * resetRms clears in-memory systems and then either deletes every file or writes a supplied
 * byte-array set and reloads it, which lets whole savegames be exported with readAllFiles, checked
 * with isSavegameValid and restored.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.MilestoneList;
import com.solsatra.android.GAND.social.Notifications;
import com.solsatra.android.GAND.social.PromoManager2;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.StateLoadingSystems;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.IntroScreen;
import com.solsatra.android.GAND.screens.ProgressSaver;
import com.solsatra.android.GAND.screens.StarterPack;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Serializer;
import com.solsatra.android.GAND.util.events.EventsManager;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.storage.RecordStorage;
import com.solsatra.net.OnlineUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Holds only static state and methods, so one set of save files and flags exists per process.
 */
public final class RmsManager {
    /**
     * Written as the first int of every file this class creates; isSavegameValid rejects a
     * savegame whose stored version is higher than this value.
     */
    public static int rmsVersion;
    /**
     * Stays false until scheduledSaveTick or a progress save sets saveTimerStart; initDefaults
     * clears it so the next tick starts a fresh 60-second window.
     */
    private static boolean timerStarted;
    private static long saveTimerStart;
    /**
     * Set by requestSave or by the timer, and consumed (cleared) by the next scheduledSaveTick
     * that is not blocked by restoringSavegame.
     */
    private static boolean saveScheduled;
    /**
     * Gates all of saveMask, metadata included; resetRms clears it before showing the restart
     * dialog. Direct calls such as saveSystem or saveShop are not gated by it.
     */
    public static boolean saveAllowed;
    /**
     * Written and read as the first two booleans after the version in the Misc file.
     */
    public static boolean miscFlagA;
    public static boolean miscFlagB;
    /**
     * Stored near the end of the System file, after the user-age block.
     */
    private static boolean systemFlagA;
    public static boolean systemFlagB;
    /**
     * Shared monitor for saveOrLoadFile, so two threads never interleave an open, read or write,
     * and close sequence on the storage layer.
     */
    private static final Object rmsLock;
    /**
     * Placed by readAllFiles in place of a missing file; isEmptyFile recognises it and
     * writeAllFiles then skips that slot.
     */
    private static final byte[] emptyMarker;
    /**
     * While true, scheduledSaveTick does nothing, so a restored savegame is not overwritten by
     * timed saves before the restart.
     */
    public static boolean restoringSavegame;
    /**
     * Zero or negative means the unsuffixed file names; see slotFileName.
     */
    private static int slotIndex;
    /**
     * Array position is the file's index in the byte arrays used by readAllFiles, writeAllFiles
     * and isSavegameValid, so reordering or inserting names changes the exported savegame layout.
     */
    private static final String[] fileNames;
    /**
     * Sixteen with the names below; isSavegameValid requires an exported savegame to have exactly
     * this many entries.
     */
    public static final int fileCount;
    private static final String systemFile;
    private static final String economyFile;
    private static final String questFile;
    private static final String socialFile;
    private static final String miscFile;
    private static final String shopFile;
    public static final String cityFile;
    private static final String dailyFile;
    private static final String eventsFile;
    private static final String tutoGemsFile;
    private static final String bundlesFile;
    private static final String metadataFile;
    private static final String headerFile;
    public static boolean rmsLoaded;
    private static boolean rmsChecked;
    /**
     * Set to the current time on each System save and on defaults, and restored from the System
     * file on load.
     */
    private static long lastSaveTime;

    static {
        RmsManager.rmsVersion = 1;
        RmsManager.timerStarted = false;
        RmsManager.saveTimerStart = 0L;
        RmsManager.saveScheduled = false;
        RmsManager.saveAllowed = true;
        RmsManager.miscFlagA = false;
        RmsManager.miscFlagB = false;
        RmsManager.systemFlagA = false;
        RmsManager.systemFlagB = true;
        rmsLock = new Object();
        emptyMarker = "EMPTY_RMS".getBytes();
        RmsManager.restoringSavegame = false;
        RmsManager.slotIndex = 0;
        // fileNames must be assigned before fileCount and the per-file name constants below, which
        // all read from it.
        fileNames = new String[]{"System", "Economy", "Quest", "Social", "Misc", "Achievements", "CredentialIDs", "CredentialTimes", "Shop", "City", "Daily", "Events", "TutoG", "Bundles", "SavegameMetadata", "RMSHeader"};
        fileCount = RmsManager.fileNames.length;
        systemFile = RmsManager.fileNames[0];
        economyFile = RmsManager.fileNames[1];
        questFile = RmsManager.fileNames[2];
        socialFile = RmsManager.fileNames[3];
        miscFile = RmsManager.fileNames[4];
        // Indices 5 to 7 have no constant here but still take part in readAllFiles, writeAllFiles
        // and the delete loop in resetRms.
        shopFile = RmsManager.fileNames[8];
        cityFile = RmsManager.fileNames[9];
        dailyFile = RmsManager.fileNames[10];
        eventsFile = RmsManager.fileNames[11];
        tutoGemsFile = RmsManager.fileNames[12];
        bundlesFile = RmsManager.fileNames[13];
        metadataFile = RmsManager.fileNames[14];
        headerFile = RmsManager.fileNames[15];
        RmsManager.rmsChecked = false;
        RmsManager.rmsLoaded = false;
    }

    public static void saveFlagged() {
        Log2.debug("save game block");
        // 1750 - 176 = 1574 = 0x626 = 2 + 4 + 32 + 512 + 1024, which selects economy, quest, shop
        // and city; bit 32 has no case in saveMask. Because the mask equals 0x626, saveMask may
        // drop all of it when the quest manager reports nothing to save, leaving only the metadata
        // write.
        saveMask(1750 - 176);
    }

    public static void requestSave() {
        // Only sets the flag; the actual write happens on the next scheduledSaveTick.
        RmsManager.saveScheduled = true;
    }

    public static void scheduledSaveTick() {
        // Restoring a savegame blocks both the timer and queued requests until restart.
        if (!RmsManager.restoringSavegame) {
            final long now = GLLib.currentTimeMillis();
            // The first tick only starts the clock; a save request already pending is still
            // handled in the same tick.
            if (!RmsManager.timerStarted) {
                saveTimerStart = now;
                timerStarted = true;
            }
            // After 60000 ms, the tick forces a save. saveMask restarts the clock for this mask
            // even when the quest bits are dropped. If saving is not allowed, the clock is not
            // reset, so every later tick schedules again.
            if (now - RmsManager.saveTimerStart > 60000L) {
                Log2.debug("RmsManager Scheduled Save by Time");
                RmsManager.saveScheduled = true;
            }
            if (RmsManager.saveScheduled) {
                // Cleared before saving, so a requestSave made during the save is kept for the
                // next tick.
                RmsManager.saveScheduled = false;
                saveFlagged();
            }
        }
    }

    /**
     * Writes one 4-byte record holding the packed midlet version straight through the record-store
     * API, not through saveOrLoadFile. addRecord appends, so each call adds another record to the
     * header store. It is synchronized on the class, not on rmsLock.
     */
    private static final synchronized void saveHeader() {
        Log2.log("RMS", "Saving header data...");
        try {
            final javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(RmsManager.headerFile, true);
            // encodeGameVersion throws a runtime exception for a version without three numeric
            // parts, and these handlers catch only record-store exceptions.
            final int versionCode = encodeGameVersion(OnlineUtils.getMidletVersion());
            final ByteBuffer allocate = ByteBuffer.allocate(4);
            allocate.putInt(versionCode);
            store.addRecord(allocate.array(), 0, allocate.capacity());
        } catch (javax.microedition.rms.RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (javax.microedition.rms.RecordStoreFullException e2) {
            e2.printStackTrace();
        } catch (javax.microedition.rms.RecordStoreException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Same header store as saveHeader, but the record is 8 bytes: packed game version, then packed
     * IGP code, both big-endian. loadMask calls this when its header bit is set, so a full load
     * also writes a header record.
     */
    private static final synchronized void saveHeaderWithIgp() {
        Log2.log("RMS", "Loading header data...");
        try {
            final javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(RmsManager.headerFile, true);
            final int versionCode = encodeGameVersion(OnlineUtils.getMidletVersion());
            final int igpPackage = encodeIgpCode(OnlineUtils.getIgpCode());
            final ByteBuffer allocate = ByteBuffer.allocate(8);
            allocate.putInt(versionCode);
            allocate.putInt(igpPackage);
            store.addRecord(allocate.array(), 0, allocate.capacity());
        } catch (javax.microedition.rms.RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (javax.microedition.rms.RecordStoreFullException e2) {
            e2.printStackTrace();
        } catch (javax.microedition.rms.RecordStoreException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Like the other per-file savers, builds the whole file in memory (version int, then subsystem
     * data) and hands the bytes to saveOrLoadFile in one write, so an IOException during
     * serialization leaves the stored file untouched.
     */
    private static final void saveEvents() {
        Log2.log("RMS", "Saving events data...");
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(RmsManager.rmsVersion);
            EventsManager.save(dataOutputStream);
            dataOutputStream.flush();
            saveOrLoadFile(slotFileName(RmsManager.eventsFile), true, byteArrayOutputStream.toByteArray());
        } catch (IOException ex) {
            Log2.log("RMS", "IO Exception");
            ex.printStackTrace();
        }
    }

    /**
     * Returns true whenever the file exists, even when EventsManager.load fails part way, and
     * false only when the file could not be read.
     */
    private static final boolean loadEvents() {
        boolean b = false;
        Log2.log("RMS", "Loading events data...");
        final byte[] saveOrLoadFile = saveOrLoadFile(slotFileName(RmsManager.eventsFile), false, null);
        if (saveOrLoadFile != null) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(saveOrLoadFile));
                // The stored version is read first and passed on so the subsystem can parse older
                // layouts.
                EventsManager.load(dataInputStream, dataInputStream.readInt());
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
            b = true;
        }
        return b;
    }

    /**
     * Public so callers can persist bundle state outside a masked save; it is not gated by
     * saveAllowed.
     */
    public static final void saveBundles() {
        Log2.log("RMS", "Saving bundles data...");
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(RmsManager.rmsVersion);
            BundlesManager.save(dataOutputStream);
            dataOutputStream.flush();
            saveOrLoadFile(slotFileName(RmsManager.bundlesFile), true, byteArrayOutputStream.toByteArray());
        } catch (IOException ex) {
            Log2.log("RMS", "IO Exception");
            ex.printStackTrace();
        }
    }

    /**
     * Layout: rmsVersion, product id, midlet version as UTF-16 chars ending in a newline, packed
     * IGP code, packed game version. isSavegameValid reads back the first three fields of this
     * layout.
     */
    private static final void saveMetadata() {
        Log2.log("RMS", "Saving metadata...");
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(RmsManager.rmsVersion);
            final String midletVersion = OnlineUtils.getMidletVersion();
            int productId;
            try {
                // A missing or non-numeric product id is stored as 1 rather than aborting the
                // metadata write.
                productId = Integer.parseInt(OnlineUtils.getProductId());
            } catch (Exception ex) {
                productId = 1;
            }
            dataOutputStream.writeInt(productId);
            // writeChars emits two bytes per character, and the trailing newline marks the end of
            // the string for the reader.
            dataOutputStream.writeChars(midletVersion + "\n");
            dataOutputStream.writeInt(encodeIgpCode(OnlineUtils.getIgpCode()));
            dataOutputStream.writeInt(encodeGameVersion(midletVersion));
            Log2.log("RmsManager", "Stored IGP " + OnlineUtils.getIgpCode() + " as " + encodeIgpCode(OnlineUtils.getIgpCode()));
            Log2.log("RmsManager", "Stored Game Version " + midletVersion + " as " + encodeGameVersion(midletVersion));
            dataOutputStream.flush();
            saveOrLoadFile(slotFileName(RmsManager.metadataFile), true, byteArrayOutputStream.toByteArray());
        } catch (IOException ex) {
            Log2.log("RMS", "IO Exception");
            ex.printStackTrace();
        }
    }

    /**
     * Same contract as loadEvents: true means the Bundles file existed, whatever happened while
     * parsing it.
     */
    private static final boolean loadBundles() {
        boolean b = false;
        Log2.log("RMS", "Loading bundles data...");
        final byte[] saveOrLoadFile = saveOrLoadFile(slotFileName(RmsManager.bundlesFile), false, null);
        if (saveOrLoadFile != null) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(saveOrLoadFile));
                BundlesManager.load(dataInputStream, dataInputStream.readInt());
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
            b = true;
        }
        return b;
    }

    /**
     * Serializes the DmkOnline singleton; loadSocial and readSocialData both parse this file.
     */
    private static void saveSocial() {
        Log2.log("RMS", "Saving social data...");
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(RmsManager.rmsVersion);
            DmkOnline.getInstance().save(dataOutputStream);
            dataOutputStream.flush();
            saveOrLoadFile(slotFileName(RmsManager.socialFile), true, byteArrayOutputStream.toByteArray());
        } catch (IOException ex) {
            Log2.log("RMS", "IO Exception");
            ex.printStackTrace();
        }
    }

    private static boolean loadSocial() {
        // Set before the file check, so the flag is raised even when no Social file exists.
        MilestoneList.loadRequested = true;
        Log2.log("RMS", "Loading social data...");
        final byte[] saveOrLoadFile = saveOrLoadFile(slotFileName(RmsManager.socialFile), false, null);
        boolean b;
        if (saveOrLoadFile != null) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(saveOrLoadFile));
                DmkOnline.getInstance().load(dataInputStream, dataInputStream.readInt());
                // Runs only when DmkOnline.load returns without an IOException.
                Notifications.refresh();
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    /**
     * Parses the Social file into a new MilestoneList without touching DmkOnline or the flags that
     * loadSocial sets. Never returns null: a missing file or a read error yields a list in
     * whatever state its constructor or partial load left it.
     */
    public static MilestoneList readSocialData() {
        MilestoneList a;
        final byte[] saveOrLoadFile = saveOrLoadFile(slotFileName(RmsManager.socialFile), false, null);
        if (saveOrLoadFile != null) {
            a = new MilestoneList();
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(saveOrLoadFile));
                a.load(dataInputStream, dataInputStream.readInt());
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
        } else {
            a = new MilestoneList();
        }
        return a;
    }

    /**
     * Skipped entirely when there is neither a current nor a pending city, so the previous City
     * file stays on disk.
     */
    private static void saveCity() {
        Log2.log("RMS", "Saving city data...");
        if (com.solsatra.android.GAND.balance.CityManager.getCityOrPending() != null) {
            try {
                Log2.log("RMS", "Saving...");
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(RmsManager.rmsVersion);
                com.solsatra.android.GAND.balance.CityManager.writeCity(dataOutputStream);
                dataOutputStream.flush();
                saveOrLoadFile(slotFileName(RmsManager.cityFile), true, byteArrayOutputStream.toByteArray());
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Nothing is written until ShopManager is initialised; the existing Shop file is then left as
     * is.
     */
    public static void saveShop() {
        Log2.log("RMS", "Saving shop data...");
        if (ShopManager.isInitialized()) {
            try {
                Log2.log("RMS", "Saving...");
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(RmsManager.rmsVersion);
                ShopManager.save(dataOutputStream);
                dataOutputStream.flush();
                saveOrLoadFile(slotFileName(RmsManager.shopFile), true, byteArrayOutputStream.toByteArray());
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unlike the events and bundles loaders, returns true only when ShopManager.load completes
     * without an IOException.
     */
    private static boolean loadShop() {
        boolean b = false;
        Log2.log("RMS", "Loading shop data...");
        final byte[] saveOrLoadFile = saveOrLoadFile(slotFileName(RmsManager.shopFile), false, null);
        if (saveOrLoadFile != null) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(saveOrLoadFile));
                ShopManager.load(dataInputStream, dataInputStream.readInt());
                b = true;
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Field order here is the file format; loadMisc reads the same fields in the same order, so a
     * new field must be added at the same position in both.
     */
    private static void saveMisc() {
        Log2.log("RMS", "Saving misc data...");
        try {
            Log2.log("RMS", "Saving...");
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(RmsManager.rmsVersion);
            dataOutputStream.writeBoolean(RmsManager.miscFlagA);
            dataOutputStream.writeBoolean(RmsManager.miscFlagB);
            dataOutputStream.writeBoolean(IntroScreen.launched);
            StarterPack.save(dataOutputStream);
            ProgressSaver.save(dataOutputStream);
            // With no city, the placed and pedestrian counts are stored as 0 rather than omitted,
            // so the layout stays fixed.
            final CityManager cityOrPending = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
            int countActivePedestrians;
            if (cityOrPending != null) {
                countActivePedestrians = cityOrPending.countActivePedestrians();
            } else {
                countActivePedestrians = 0;
            }
            dataOutputStream.writeInt((cityOrPending != null) ? cityOrPending.countPlaced() : 0);
            dataOutputStream.writeInt(countActivePedestrians);
            dataOutputStream.writeInt(AdManager.getImpressions());
            dataOutputStream.writeInt(AdManager.getClicks());
            dataOutputStream.writeInt(QuestManager.rewardCount);
            dataOutputStream.writeInt(CityManager.currentMinigameState);
            Bonuses.save(dataOutputStream);
            dataOutputStream.flush();
            saveOrLoadFile(slotFileName(RmsManager.miscFile), true, byteArrayOutputStream.toByteArray());
        } catch (IOException ex) {
            Log2.log("RMS", "IO Exception");
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when every field is read; a short or damaged file leaves earlier fields
     * already applied.
     */
    private static boolean loadMisc() {
        boolean b = false;
        Log2.log("RMS", "Loading misc data...");
        final byte[] saveOrLoadFile = saveOrLoadFile(slotFileName(RmsManager.miscFile), false, null);
        if (saveOrLoadFile != null) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(saveOrLoadFile));
                // The version int is read and discarded; this loader parses only the current
                // layout.
                dataInputStream.readInt();
                RmsManager.miscFlagA = dataInputStream.readBoolean();
                RmsManager.miscFlagB = dataInputStream.readBoolean();
                IntroScreen.launched = dataInputStream.readBoolean();
                StarterPack.load(dataInputStream);
                ProgressSaver.load(dataInputStream);
                // These two ints sit where saveMisc writes the placed count and the
                // active-pedestrian count, in that order.
                LevelManager.pendingCount = dataInputStream.readInt();
                LevelManager.pendingLevel = dataInputStream.readInt();
                AdManager.setImpressions(dataInputStream.readInt());
                AdManager.setClicks(dataInputStream.readInt());
                QuestManager.rewardCount = dataInputStream.readInt();
                CityManager.currentMinigameState = dataInputStream.readInt();
                Bonuses.load(dataInputStream);
                b = true;
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Gated on ShopManager being initialised, the same check that saveShop uses.
     */
    private static void saveDaily() {
        Log2.log("RMS", "Saving daily data...");
        if (ShopManager.isInitialized()) {
            try {
                Log2.log("RMS", "Saving...");
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(RmsManager.rmsVersion);
                DailyRewardManager.save(dataOutputStream);
                dataOutputStream.flush();
                saveOrLoadFile(slotFileName(RmsManager.dailyFile), true, byteArrayOutputStream.toByteArray());
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Parses the daily-reward fields inline instead of through DailyRewardManager, so these reads
     * after the version must match, in order and type, what DailyRewardManager.save writes.
     */
    private static boolean loadDaily() {
        boolean b = false;
        Log2.log("RMS", "Loading daily data...");
        final byte[] saveOrLoadFile = saveOrLoadFile(slotFileName(RmsManager.dailyFile), false, null);
        if (saveOrLoadFile != null) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(saveOrLoadFile));
                // Version skipped, as in the other inline loaders.
                dataInputStream.readInt();
                DailyRewardManager.rewardReady = dataInputStream.readBoolean();
                DailyRewardManager.currentDay = dataInputStream.readInt();
                DailyRewardManager.previousDay = dataInputStream.readInt();
                DailyRewardManager.lastDay = dataInputStream.readInt();
                DailyRewardManager.nextDay = dataInputStream.readInt();
                DailyRewardManager.saved = dataInputStream.readBoolean();
                Log2.debug("LOAD DAILY RMS");
                b = true;
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Written on every masked save that includes bit 1, and directly by resetRms, resetRmsState
     * and initDefaults.
     */
    private static void saveSystem() {
        Log2.log("RMS", "Saving system data...");
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(RmsManager.rmsVersion);
            dataOutputStream.writeBoolean(Analytics.isSoundEnabled());
            dataOutputStream.writeBoolean(Analytics.isVibrationEnabled());
            dataOutputStream.writeByte(Analytics.getMusicVolume());
            dataOutputStream.writeByte(Analytics.getSfxVolume());
            // The debug line logs -1 only when no language is set; the stored value below can
            // differ when a language is reported but not marked as set.
            Log2.debug("RmsManager: SystemSave: Saving language code = " + (StringTable.isLanguageSet() ? StringTable.getLanguage() : -1));
            int languageCode = -1;
            // Stores -1 only when StringTable both reports no language set and returns -1;
            // otherwise the current language code is saved.
            if (StringTable.isLanguageSet() || StringTable.getLanguage() != -1) {
                languageCode = StringTable.getLanguage();
            }
            dataOutputStream.writeInt(languageCode);
            // Refreshes the in-memory timestamp before writing it, so lastSaveTime always matches
            // the last System save attempt.
            RmsManager.lastSaveTime = GLLib.currentTimeMillis();
            dataOutputStream.writeLong(RmsManager.lastSaveTime);
            UserAge.save(dataOutputStream);
            dataOutputStream.writeBoolean(RmsManager.systemFlagA);
            // The stored flag is true only while the first frame is not yet done and systemFlagB
            // is true; loadSystem reads it back into systemFlagB.
            dataOutputStream.writeBoolean(!TycoonGameState.getInstance().isFirstFrameDone() & RmsManager.systemFlagB);
            dataOutputStream.flush();
            saveOrLoadFile(slotFileName(RmsManager.systemFile), true, byteArrayOutputStream.toByteArray());
        } catch (IOException ex) {
            Log2.log("RMS", "IO Exception");
            ex.printStackTrace();
        }
    }

    /**
     * A missing System file is the first-run case: defaults are applied and saved, and false is
     * returned. An existing file returns true even when parsing stops on an IOException.
     */
    private static boolean loadSystem() {
        Log2.log("RMS", "System Load");
        final byte[] saveOrLoadFile = saveOrLoadFile(slotFileName(RmsManager.systemFile), false, null);
        boolean b;
        if (saveOrLoadFile == null) {
            // initDefaults also writes a new System file, header and tutorial-gems file, if saving
            // is allowed.
            initDefaults();
            b = false;
        } else {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(saveOrLoadFile));
                dataInputStream.readInt();
                Analytics.setSoundEnabled(dataInputStream.readBoolean());
                Analytics.setVibrationEnabled(dataInputStream.readBoolean());
                Analytics.setMusicVolume(dataInputStream.readByte());
                Analytics.setSfxVolume(dataInputStream.readByte());
                final int languageCode = dataInputStream.readInt();
                Log2.debug("Loading language " + languageCode);

                // -1 means no language was stored, so the current StringTable language is kept.
                if (languageCode != -1) {
                    StringTable.setLanguage(languageCode);
                }
                RmsManager.lastSaveTime = dataInputStream.readLong();
                UserAge.load(dataInputStream);
                // The age is recomputed and pushed to DmkOnline only after UserAge.load has
                // restored it, so the sync sees the loaded value.
                UserAge.updateUserAge();
                DmkOnline.syncUserAge();
                RmsManager.systemFlagA = dataInputStream.readBoolean();
                RmsManager.systemFlagB = dataInputStream.readBoolean();
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
            b = true;
        }
        return b;
    }

    /**
     * Layout is rmsVersion then one int; loadEconomy reads that second int through readSecondInt.
     */
    public static void saveTutoGems() {
        Log2.log("RMS", "Saving tutogems data...");
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(RmsManager.rmsVersion);
            dataOutputStream.writeInt(Inventory.getTutorialGems());
            dataOutputStream.flush();
            saveOrLoadFile(slotFileName(RmsManager.tutoGemsFile), true, byteArrayOutputStream.toByteArray());
        } catch (IOException ex) {
            Log2.log("RMS", "IO Exception");
            ex.printStackTrace();
        }
    }

    /**
     * Stores a flag and two credential strings in a file named "Rollback", which is not in
     * fileNames, so readAllFiles, writeAllFiles and the delete loop in resetRms never touch it.
     */
    public static void saveRollback() {
        Log2.log("RMS", "Saving switch account rollback data...  \nSwitch: " + PromoManager2.switchPending);
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(RmsManager.rmsVersion);
            dataOutputStream.writeBoolean(PromoManager2.switchPending);
            // Two placeholder strings keep the layout identical whether or not a switch is
            // pending.
            if (PromoManager2.switchPending) {
                Serializer.writeString(PromoManager2.facebookCredentials, dataOutputStream);
                Serializer.writeString(PromoManager2.anonymousCredentials, dataOutputStream);
            } else {
                Serializer.writeString("EMPTY", dataOutputStream);
                Serializer.writeString("EMPTY", dataOutputStream);
            }
            dataOutputStream.flush();
            saveOrLoadFile(slotFileName("Rollback"), true, byteArrayOutputStream.toByteArray());
        } catch (IOException ex) {
            Log2.log("RMS", "IO Exception when trying to save Rollback Data");
            ex.printStackTrace();
        }
    }

    /**
     * Reads only when a Rollback file exists; every parse error is caught and logged without a
     * stack trace.
     */
    public static void loadRollback() {
        final byte[] saveOrLoadFile = saveOrLoadFile(slotFileName("Rollback"), false, null);
        if (saveOrLoadFile == null) {
            Log2.log("RMSManager", "Loading Rollback Data: There's no Rollback Data");
        } else {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(saveOrLoadFile));
                dataInputStream.readInt();
                final boolean switchPending = dataInputStream.readBoolean();
                // Only a true flag is applied, and it overwrites both credential strings; a stored
                // false leaves PromoManager2 unchanged, including a switchPending that is already
                // true.
                if (switchPending) {
                    PromoManager2.switchPending = switchPending;
                    PromoManager2.facebookCredentials = Serializer.readString(dataInputStream);
                    PromoManager2.anonymousCredentials = Serializer.readString(dataInputStream);
                    Log2.log("RMSManager", "Loading Rollback Data: ROLLBACK FOUND.");
                } else {
                    Log2.log("RMSManager", "Loading Rollback Data: Rollback switch file found. " + "Rollback = false");
                }
                dataInputStream.close();
            } catch (Exception ex) {
                Log2.log("RMSManager", "Loading Rollback Data: Error when Loading RollbackData");
            }
        }
    }

    /**
     * Layout: rmsVersion, a constant true, four currency ints, an item count, then a count/state
     * int pair per item, then LevelManager data.
     */
    private static void saveEconomy() {
        Log2.log("RMS", "Saving economy data...");
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(RmsManager.rmsVersion);
            // The reader consumes and ignores this boolean, but it must stay in place for the
            // layout.
            dataOutputStream.writeBoolean(true);
            dataOutputStream.writeInt(Inventory.getCurrency(0));
            dataOutputStream.writeInt(Inventory.getCurrency(1));
            dataOutputStream.writeInt(Inventory.getCurrency(2));
            dataOutputStream.writeInt(Inventory.getCurrency(3));
            // The item count is written into the file, so loadEconomy can read files with a
            // different count.
            dataOutputStream.writeInt(93);
            for (int i = 0; i < 93; ++i) {
                dataOutputStream.writeInt(Inventory.getItemCount(i));
                dataOutputStream.writeInt(Inventory.getItemState(i));
            }
            LevelManager.save(dataOutputStream);
            dataOutputStream.flush();
            saveOrLoadFile(slotFileName(RmsManager.economyFile), true, byteArrayOutputStream.toByteArray());
            // saveOrLoadFile reports no write status, so markSaved runs once the bytes are handed
            // over, whatever the storage result.
            Inventory.markSaved();
        } catch (IOException ex) {
            Log2.log("RMS", "IO Exception");
            ex.printStackTrace();
        }
    }

    public static int getSlot() {
        return RmsManager.slotIndex;
    }

    /**
     * Opens the loading-systems dialog with id 1 and no extra argument.
     */
    public static void showSyncPrompt() {
        DialogManager.getInstance().open(StateLoadingSystems.getInstance(), 1, null);
    }

    /**
     * Deletes every file in fileNames for the current slot, syncs user age, and does not show the
     * restart dialog.
     */
    public static void resetAllRms() {
        resetRms(null, true, true, false, 0, 0, -1, -1);
    }

    /**
     * Integer.MAX_VALUE sets bits 0 to 30, so every file with a case in saveMask is written, the
     * header included. GLLib.flush runs afterwards.
     */
    public static void saveAll() {
        Log2.debug("save all");
        saveMask(Integer.MAX_VALUE);
        GLLib.flush();
    }

    /**
     * Loads every file with a case in loadMask, starting with System; the City file is not read
     * here.
     */
    public static void loadAll() {
        Log2.debug("load all");
        loadMask(Integer.MAX_VALUE);
    }

    /**
     * The economy file is required: if it is missing, nothing is changed and false is returned.
     * The tutorial-gems file is optional and contributes 0 when absent.
     */
    private static boolean loadEconomy() {
        boolean b = false;
        Log2.log("RMS", "Economy data Load");
        final byte[] saveOrLoadFile = saveOrLoadFile(slotFileName(RmsManager.economyFile), false, null);
        if (saveOrLoadFile == null) {
            Log2.debug("Ups");
            b = false;
        } else {
            // Read before the economy stream, so the tutorial gem count is known when currency 2
            // is set.
            final int secondInt = readSecondInt(saveOrLoadFile(slotFileName(RmsManager.tutoGemsFile), false, null));
            Inventory.setTutorialGems(secondInt);
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(saveOrLoadFile));
                dataInputStream.readInt();
                dataInputStream.readBoolean();
                Inventory.setCurrency(0, dataInputStream.readInt());
                Inventory.setCurrency(1, dataInputStream.readInt());
                // Currency 2 is rebuilt as the stored amount plus tutorial gems, e.g. 50 stored
                // and 10 tutorial gems gives 60.
                Inventory.setCurrency(2, secondInt + dataInputStream.readInt());
                Inventory.setCurrency(3, dataInputStream.readInt());
                // Taken from the file rather than assumed to be 93, so a file with fewer items
                // still parses.
                final int itemCount = dataInputStream.readInt();
                for (int i = 0; i < itemCount; ++i) {
                    Inventory.setItemCount(i, dataInputStream.readInt());
                    Inventory.setItemState(i, dataInputStream.readInt());
                }
                // Resets indices from 92 down to, but not including, itemCount; with itemCount 90,
                // items 92 and 91 are zeroed.
                for (int j = 92; j > itemCount; --j) {
                    Inventory.setItemCount(j, 0);
                    Inventory.setItemState(j, 0);
                }
                // LevelManager data follows the item table, so the loop above must consume exactly
                // itemCount pairs first.
                LevelManager.load(dataInputStream);
                b = true;
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Nothing is written until CatalogHolder.questManager exists. Every exception is swallowed, not just IO
     * errors.
     */
    private static void saveQuest() {
        // Writes rmsVersion, then the quest manager, then the player profile through Log2.write;
        // loadQuest reads them back in that order.
        Log2.log("RMS", "Quest Save");
        if (CatalogHolder.questManager != null) {
            try {
                Log2.log("RMS", "Saving...");
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(RmsManager.rmsVersion);
                Log2.write(dataOutputStream, CatalogHolder.questManager);
                Log2.write(dataOutputStream, PlayerProfile.getInstance());
                dataOutputStream.flush();
                saveOrLoadFile(slotFileName(RmsManager.questFile), true, byteArrayOutputStream.toByteArray());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads into CatalogHolder.questManager as it stands and does not check it for null first. A failure
     * there is not caught by the IOException handler.
     */
    private static boolean loadQuest() {
        // Returns true only when both objects are read without an IOException.
        boolean b = false;
        Log2.log("RMS", "Quest Load");
        final byte[] saveOrLoadFile = saveOrLoadFile(slotFileName(RmsManager.questFile), false, null);
        if (saveOrLoadFile != null) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(saveOrLoadFile));
                dataInputStream.readInt();
                // Order must match saveQuest: quest manager first, then player profile.
                Log2.read(dataInputStream, CatalogHolder.questManager);
                Log2.read(dataInputStream, PlayerProfile.getInstance());
                b = true;
            } catch (IOException ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Builds an export of all sixteen files using the unsuffixed "DMK_" names, whatever slotIndex
     * is. Missing files become emptyMarker, so the result never holds null, and its length always
     * equals fileCount.
     */
    public static byte[][] readAllFiles() {
        Log2.debug("RmsManager: Reading all RMS files to byte arrays");
        final byte[][] array = new byte[RmsManager.fileCount][];
        int n = 0;
        for (int i = 0; i < RmsManager.fileCount; ++i) {
            byte[] fileData = saveOrLoadFile("DMK_" + RmsManager.fileNames[i], false, null);
            if (fileData == null) {
                fileData = RmsManager.emptyMarker;
            }
            array[i] = fileData;
            Log2.debug("RmsManager: Read RMS file " + "DMK_" + RmsManager.fileNames[i] + " size " + array[i].length);
            n += array[i].length;
        }
        // Integer division: 5000 bytes in total is logged as 4 KB.
        Log2.debug("RmsManager: Finished reading all RMS files. Total size of Savegame: " + n / 1024 + " KB");
        return array;
    }

    /**
     * The four ints become addedMagic, addedGems, baseMagic and baseGems in resetRms; they are
     * applied to Inventory only in the delete branch, which is always taken here since no array is
     * passed.
     */
    public static void resetWithMagic(final boolean b, final int n, final int n2, final int n3, final int n4) {
        resetRms(null, b, true, false, n, n2, n3, n4);
    }

    /**
     * Writes the given file set, reloads it, and shows the restart dialog while blocking further
     * masked saves.
     */
    public static void restoreSavegame(final byte[][] array) {
        resetRms(array, true, true, true, 0, 0, -1, -1);
    }

    /**
     * Only the second and third booleans are passed on: the restart dialog flag and whether to
     * show the restart dialog at all.
     */
    public static void restoreSavegameOptions(final byte[][] array, final boolean b, final boolean b2, final boolean b3) {
        resetRms(array, true, b2, b3, 0, 0, -1, -1);
    }

    /**
     * b chooses between syncing user age and resetting it (delete branch only), b2 is passed to
     * showRestartDialog, and b3 decides whether saves are blocked and the restart dialog shown.
     * The steps from here to the AdManager call run before either branch, so in-memory systems are
     * cleared even when a savegame is then loaded over them.
     */
    private static void resetRms(final byte[][] array, final boolean b, final boolean b2, final boolean b3, final int addedMagic, final int addedGems, final int baseMagic, final int baseGems) {
        CityManager.initSubsystems();
        PlayerProfile.reset();
        LevelManager.pendingCount = 0;
        LevelManager.pendingLevel = 0;
        CityManager.currentMinigameState = -1;
        QuestManager.rewardCount = 0;
        IntroScreen.launched = false;
        DmkOnline.resetSession();
        StringTable.reset();
        DialogManager.setBlocking(false);
        RmsManager.miscFlagB = false;
        AdManager.init(OnlineUtils.getSystemId(), OnlineUtils.getIgpCode(), DmkOnline.getCredential());
        // A non-null array replaces the files with it; null deletes them.
        if (array != null) {
            Log2.debug("RmsManager: A new RMS set of files passed as argument. Substituting and restarting...");
            // Files are written first and then loadAll reads them back, so in-memory state comes
            // from the stored copy.
            writeAllFiles(array);
            loadAll();
            DmkOnline.getInstance().savegameRestored = true;
            DmkOnline.onSavegameRestored();
        } else {
            Log2.debug("RmsManager: ResetRMSAndRestartGame => Delete all RMS files ");
            // Deletes the slot-suffixed names, and a missing store is ignored by the empty catch,
            // so the loop always covers all sixteen names.
            for (int i = 0; i < RmsManager.fileCount; ++i) {
                try {
                    javax.microedition.rms.RecordStore.deleteRecordStore(slotFileName(RmsManager.fileNames[i]));
                } catch (Exception ex) {
                }
            }
            TaskTracker.get().initData();
            IapStateMachine.getInstance().resetRequest();
            Analytics.reset();
            LevelManager.resetLevelIndex();
            Bonuses.reset();
            Log2.debug("RmsManager: RMS FULLY DELETED");
            // These values are set after the files are gone and before any file is rewritten, so
            // the next economy save starts from them.
            Inventory.savedMagic = addedMagic;
            Inventory.savedGems = addedGems;
            Inventory.pendingMagicRestore = baseMagic;
            Inventory.pendingGemsRestore = baseGems;
            Log2.debug("RmsManager: RMS Base magic and gems " + baseMagic + " , " + baseGems);
            Log2.debug("RmsManager: RMS Added magic and gems " + addedMagic + " , " + addedGems);
            Log2.debug("RmsManager: RMS initial Premium chars " + Inventory.pendingPremiumChars);
            DialogManager.setPending(false);
            // Only the delete branch looks at b; a restore always keeps the loaded user age.
            if (b) {
                DmkOnline.syncUserAge();
            } else {
                UserAge.reset();
            }
        }
        // Runs after either branch, so the stored Events file ends up holding the reset event
        // state, including after a restore.
        EventsManager.reset();
        saveMask(4096);
        BundlesManager.update();
        // saveAllowed is turned off only after the events save above, so that write still happens.
        if (b3) {
            RmsManager.saveAllowed = false;
            RmsManager.restoringSavegame = true;
            showRestartDialog(b2);
        } else {
            Notifications.refresh();
        }
        // Called directly rather than through saveMask, so the System file is written even when
        // saveAllowed has just been turned off.
        saveSystem();
        // The current city is fetched again for the call, and clearAll runs only when one exists.
        if (com.solsatra.android.GAND.balance.CityManager.getCurrentCity() != null) {
            com.solsatra.android.GAND.balance.CityManager.getCurrentCity().clearAll();
        }
    }

    /**
     * b true writes array under the name str and always returns null; b false returns the stored
     * bytes, or null on any failure. Each storage step returns a status where 0 means success, and
     * the first non-zero status is logged and ends the sequence.
     */
    private static byte[] saveOrLoadFile(final String str, final boolean b, final byte[] array) {
        final Object rmsLock = RmsManager.rmsLock;
        byte[] array2 = null;
        // Open, read or write, and close form one unit under rmsLock, so another thread cannot
        // interleave a file operation in between.
        synchronized (rmsLock) {
            if (b) {
                Log2.log("RMS", "Starting to save RMS file: " + str);
                try {
                    // array must be non-null on writes: its length is read below, and a
                    // NullPointerException there is only printed by the catch.
                    final int openResult = RecordStorage.openForWrite(str);
                    if (openResult != 0) {
                        Log2.log("RMS", "Error(1) Saving: " + openResult);
                    } else {
                        final int writeResult = RecordStorage.write(array, array.length);
                        if (writeResult != 0) {
                            Log2.log("RMS", "Error(2) Saving: " + writeResult);
                        } else {
                            // The write becomes final only at this close, which is given a fixed
                            // store name and false as its second argument.
                            final int closeResult = RecordStorage.closeWrite("DisneyMagicKingdom", false);
                            if (closeResult != 0) {
                                Log2.log("RMS", "Error(3) Saving: " + closeResult);
                            } else {
                                Log2.log("RMS", "Finished to SAVE RMS file: " + str);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Log2.log("RMS", "Starting to Load RMS file: " + str);
                try {
                    final int openResult = RecordStorage.openForRead(str);
                    if (openResult != 0) {
                        Log2.log("RMS", "Error(1) loading: " + openResult);
                    } else {
                        // Data is kept only after both the read status and the close status are 0,
                        // so a failed close also yields null.
                        final byte[] data = RecordStorage.read();
                        final int readResult = RecordStorage.getReadStatus();
                        if (readResult != 0) {
                            Log2.log("RMS", "Error(2) loading: " + readResult);
                        } else {
                            final int closeResult = RecordStorage.closeRead();
                            if (closeResult != 0) {
                                Log2.log("RMS", "Error(3) loading: " + closeResult);
                            } else {
                                Log2.log("RMS", "Finished to LOAD RMS file: " + str);
                                array2 = data;
                            }
                        }
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            // The return is inside the synchronized block, so the lock is released only after the
            // result is chosen.
            return array2;
        }
    }

    /**
     * Slot 0 gives "DMK_City", slot 2 gives "DMK_City_2". readAllFiles and writeAllFiles build
     * names without this method and always use the unsuffixed form.
     */
    private static String slotFileName(final String s) {
        String s2;
        if (RmsManager.slotIndex <= 0) {
            s2 = "DMK_" + s;
        } else {
            s2 = "DMK_" + s + "_" + RmsManager.slotIndex;
        }
        return s2;
    }

    /**
     * Case-sensitive exact match on the short name, without the "DMK_" prefix; "City" returns 9,
     * an unknown name logs and returns -1.
     */
    public static int indexOfFile(final String s) {
        int i = 0;
        while (i < RmsManager.fileCount) {
            if (RmsManager.fileNames[i].equals(s)) {
                return i;
            }
            ++i;
        }
        Log2.debug("RmsManager: ERROR: Index in RMS of file " + s + " NOT FOUND");
        return -1;
    }

    // Packs "major.minor.patch" into one int, one byte per part below the major
    private static int encodeGameVersion(final String s) {
        // "1.2.3" gives (1 << 16) | (2 << 8) | 3 = 65536 + 512 + 3 = 66051. A null string gives 0.
        // A string with fewer than three parts, or a non-numeric part, throws, and parts after the
        // third are ignored.
        int n = 0;
        if (s != null) {
            final Vector parts = OnlineUtils.split(s, ".");
            n = ((n | Integer.parseInt((String) parts.elementAt(0)) << 16) | Integer.parseInt((String) parts.elementAt(1)) << 8) | Integer.parseInt((String) parts.elementAt(2));
        }
        return n;
    }

    // Packs up to the first four characters into one int, one byte each
    private static int encodeIgpCode(final String s) {
        // "AB" gives 0x41, then 0x4142, then two empty shifts, so 0x41420000. Missing characters
        // leave zero bytes, and null gives 0. A character above 255 adds into the next byte up.
        int n = 0;
        if (s != null) {
            for (int i = 0; i < 4; ++i) {
                n <<= 8;
                if (s.length() > i) {
                    n += s.charAt(i);
                }
            }
        }
        return n;
    }

    /**
     * Returns a stream over the whole stored file for the current slot, version int included, or
     * null when the file is missing. The caller reads and closes it.
     */
    public static DataInputStream openDataStream(final String str) {
        Log2.log("RMS", "Loading stream data...");
        final byte[] saveOrLoadFile = saveOrLoadFile(slotFileName(str), false, null);
        DataInputStream dataInputStream = null;
        if (saveOrLoadFile != null) {
            try {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(saveOrLoadFile));
            } catch (Exception ex) {
                Log2.log("RMS", "IO Exception");
                ex.printStackTrace();
            }
        }
        return dataInputStream;
    }

    /**
     * Returns false for a wrong file count, missing or empty metadata, a different product id, a
     * newer RMS version, or a City entry that fails to parse; the outer catch also turns a null
     * array into false.
     */
    public static boolean isSavegameValid(final byte[][] array) {
        boolean b = false;
        try {
            // The count must match exactly, because writeAllFiles addresses the entries by
            // fileNames index.
            if (array.length != RmsManager.fileCount) {
                Log2.debug("RmsManager.IsCorrectSavegame(): The number of RMS files on the Savegame is not the correct one: SAVEGAME CORRUPT");
                return b;
            }
            final int indexOfFile = indexOfFile("SavegameMetadata");
            if (indexOfFile < 0) {
                Log2.debug("RmsManager.IsCorrectSavegame(): SavegameMetadata could not be found: SAVEGAME CORRUPT");
                return b;
            }
            final byte[] array2 = array[indexOfFile];
            if (array2 == null || array2.length <= 0) {
                Log2.debug("RmsManager.IsCorrectSavegame(): SavegameMetadata is empty: SAVEGAME CORRUPT");
                return b;
            }
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array2));
                // Reads the first three metadata fields in the order saveMetadata writes them; the
                // version string is only logged.
                final int savedRmsVersion = dataInputStream.readInt();
                final int savedPid = dataInputStream.readInt();
                final String line = dataInputStream.readLine();
                final int myPid = Integer.parseInt(OnlineUtils.getProductId());
                dataInputStream.close();
                Log2.debug("RmsManager.IsCorrectSavegame(): SavegameMetadata: my pid is " + myPid + ", rmsVersion is " + RmsManager.rmsVersion + " and my gameVersion is " + OnlineUtils.getMidletVersion());
                Log2.debug("RmsManager.IsCorrectSavegame(): SavegameMetadata of found RMS: pid is " + savedPid + ", rmsVersion is " + savedRmsVersion + " and gameVersion is " + line);
                // A savegame from a different product id is refused even if everything else is
                // valid.
                if (savedPid != myPid) {
                    Log2.debug("RmsManager.IsCorrectSavegame(): ERROR: SavegameMetadata INVALID PID: my pid is " + myPid + " and the savegame is " + savedPid);
                    return b;
                }
                // An older or equal version is accepted; only a newer one is refused.
                if (savedRmsVersion > RmsManager.rmsVersion) {
                    Log2.debug("RmsManager.IsCorrectSavegame(): ERROR: version of RMS found is higher of local current one: Can't be used unless updating game to latest version");
                    return b;
                }
            } catch (Exception ex) {
                Log2.debug("RmsManager.IsCorrectSavegame(): SavegameMetadata gave exception: " + ex);
                return b;
            }
            Log2.debug("RmsManager.IsCorrectSavegame(): Savegame Metadata is ok. Continue checking if City has correct structure");
            try {
                // The City entry must start with a version int no higher than rmsVersion and must
                // fully parse through CityManager.fromBytes; any exception marks the savegame
                // invalid.
                final byte[] cityData = array[indexOfFile("City")];
                final DataInputStream dataInputStream2 = new DataInputStream(new ByteArrayInputStream(cityData));
                final int cityRmsVersion = dataInputStream2.readInt();
                dataInputStream2.close();
                if (cityRmsVersion > RmsManager.rmsVersion) {
                    Log2.debug("RmsManager.IsCorrectSavegame(): SavegameMetadata invalid RMS version: The version you're trying to load = " + cityRmsVersion + " is higher   than current version " + RmsManager.rmsVersion + ". You'd have to update your game in order to use that RMS");
                    return b;
                }
                // The parsed city is used only for the log line; nothing here replaces the current
                // city.
                final CityManager city = CityManager.fromBytes(0, cityData, true, false);
                Log2.debug("RmsManager.IsCorrectSavegame(): City loaded from RMS is correct, having " + city.countPlaced() + " buildings and " + city.countAllEntities() + " characters");
            } catch (Exception ex2) {
                Log2.debug("RmsManager.IsCorrectSavegame(): ERROR when checking the City of the loaded RMS. The city RMS couldn't be converted in a City Object. INVALID SAVEGAME");
                ex2.printStackTrace();
                return b;
            }
            Log2.debug("RmsManager.IsCorrectSavegame(): The savegame number of RMS files, RMS version and RMS City structure are corrects: SAVEGAME CORRECT");
            b = true;
        } catch (Exception ex3) {
            Log2.debug("RmsManager.IsCorrectSavegame(): Exception when trying to check the validity of Savegame RMS files");
            ex3.printStackTrace();
        }
        return b;
    }

    /**
     * Writes each entry under its unsuffixed "DMK_" name; the array must hold at least fileCount
     * entries.
     */
    private static void writeAllFiles(final byte[][] array) {
        Log2.debug("RmsManager: SaveAllRMSFromByteArray => Starting to save all RMS files with a given byte Array");
        for (int i = 0; i < RmsManager.fileCount; ++i) {
            // Entries equal to the empty marker are skipped, so the file of that name already in
            // storage is left as it was, not deleted.
            if (!isEmptyFile(array[i])) {
                saveOrLoadFile("DMK_" + RmsManager.fileNames[i], true, array[i]);
            } else {
                Log2.debug("RmsManager: Rms file [" + i + "] corresponding to File " + RmsManager.fileNames[i] + " is empty in the array");
            }
        }
        Log2.debug("RmsManager: SaveAllRMSFromByteArray => RMS write finished");
    }

    /**
     * The argument is not used: this always deletes all files, syncs user age and shows the
     * restart dialog with true.
     */
    public static void resetAndSave(final boolean b) {
        resetRms(null, true, true, true, 0, 0, -1, -1);
    }

    /**
     * Title and body come from string ids 32975 and 32976. The flag is handed to ResetCallback,
     * and no callback is given for the third slot.
     */
    public static void showRestartDialog(final boolean b) {
        ScreenManager.showDialog(StringTable.getString(32975), StringTable.getString(32976), null, new ResetCallback(b), new RestartCancelListener());
    }

    /**
     * Skips the first int, which is the rmsVersion in files such as the tutorial-gems file, and
     * returns the second. Null, or a file shorter than 8 bytes, gives 0, e.g. a file written as
     * version 1 then 10 gems returns 10.
     */
    private static int readSecondInt(final byte[] array) {
        int value = 0;
        if (array == null) {
            return value;
        }
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
            dataInputStream.readInt();
            value = dataInputStream.readInt();
        } catch (IOException ex) {
        }
        return value;
    }

    /**
     * True only for a non-null array of the marker's length whose text equals the marker; null is
     * not treated as empty.
     */
    public static boolean isEmptyFile(final byte[] array) {
        return array != null && RmsManager.emptyMarker.length == array.length && new String(array).equals("EMPTY_RMS");
    }

    /**
     * Resets flags, economy and audio settings to first-run values, then writes System, the header
     * with IGP code and the tutorial-gems file. The saveMask call writes only if saveAllowed is
     * still true.
     */
    private static void initDefaults() {
        Log2.log("RMS", "Initializing RMS...");
        RmsManager.saveScheduled = false;
        RmsManager.timerStarted = false;
        RmsManager.systemFlagA = false;
        RmsManager.systemFlagB = true;
        Inventory.resetEconomy();
        RmsManager.lastSaveTime = GLLib.currentTimeMillis();
        Analytics.setMusicVolume(100);
        Analytics.setSfxVolume(100);
        Analytics.setSoundEnabled(true);
        Analytics.setVibrationEnabled(false);
        RmsManager.miscFlagA = false;
        RmsManager.miscFlagB = false;
        // Mask 1 is the System bit only, with metadata written first by saveMask.
        saveMask(1);
        saveHeaderWithIgp();
        saveTutoGems();
    }

    /**
     * Takes effect on the next file name built; already loaded data is not reloaded.
     */
    public static void setSlot(final int slotIndex) {
        RmsManager.slotIndex = slotIndex;
    }

    /**
     * Stores the index on TycoonGameState, then deletes all files, syncs user age and shows the
     * restart dialog.
     */
    public static void setSessionId(final int pendingBuildingIndex) {
        TycoonGameState.pendingBuildingIndex = pendingBuildingIndex;
        resetRms(null, true, true, true, 0, 0, -1, -1);
    }

    /**
     * Bits 0 to 30 are tested in ascending order, so System is written before Economy, Quest,
     * Social, Misc, Shop, City, Daily, Events, Bundles and the header. Bits without a case are
     * ignored.
     */
    public static void saveMask(int n) {
        if (RmsManager.saveAllowed) {
            // Any progress bit restarts the 60-second timer used by scheduledSaveTick, even when
            // those bits are then dropped below.
            if ((n & 0x626) != 0x0) {
                saveTimerStart = GLLib.currentTimeMillis();
                timerStarted = true;
            }
            final QuestManager quest = CatalogHolder.questManager;
            // Drop the progress bits while the current quest has nothing to save
            if ((n & 0x626) != 0x0 && quest != null && !quest.needsSave()) {
                n &= ~0x626;
            }
            // Runs on every allowed call, even when the mask is empty after dropping the progress
            // bits.
            saveMetadata();
            // Stops at bit 30 because 1 << 31 is negative; Integer.MAX_VALUE therefore covers
            // every usable bit.
            for (int i = 0; i < 31; ++i) {
                final int n2 = 1 << i;
                if ((n & n2) != 0x0) {
                    switch (n2) {
                        case 1: {
                            saveSystem();
                            break;
                        }
                        case 16384: {
                            saveBundles();
                            break;
                        }
                        case 512: {
                            saveShop();
                            break;
                        }
                        case 1024: {
                            saveCity();
                            break;
                        }
                        case 2048: {
                            saveDaily();
                            break;
                        }
                        case 2: {
                            saveEconomy();
                            break;
                        }
                        case 16: {
                            saveMisc();
                            break;
                        }
                        case 4: {
                            saveQuest();
                            break;
                        }
                        case 4096: {
                            saveEvents();
                            break;
                        }
                        case 8: {
                            saveSocial();
                            break;
                        }
                        case 32768: {
                            saveHeader();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls every selected loader even after one fails, and returns true only if all of them
     * returned true. An empty mask returns true.
     */
    public static boolean loadMask(final int n) {
        boolean b = true;
        // The bits map to files as in saveMask, except that the City bit (1024) falls to the
        // default case and loads nothing.
        for (int i = 0; i < 31; ++i) {
            final int n2 = 1 << i;
            if ((n & n2) != 0x0) {
                boolean b3;
                switch (n2) {
                    case 1: {
                        b3 = loadSystem();
                        break;
                    }
                    case 16384: {
                        b3 = loadBundles();
                        break;
                    }
                    case 512: {
                        b3 = loadShop();
                        break;
                    }
                    case 2048: {
                        b3 = loadDaily();
                        break;
                    }
                    case 2: {
                        b3 = loadEconomy();
                        break;
                    }
                    case 16: {
                        b3 = loadMisc();
                        break;
                    }
                    case 4: {
                        b3 = loadQuest();
                        break;
                    }
                    case 4096: {
                        b3 = loadEvents();
                        break;
                    }
                    case 8: {
                        b3 = loadSocial();
                        break;
                    }
                    // The header bit writes a fresh header record rather than reading the stored
                    // one, and always counts as success.
                    case 32768: {
                        b3 = true;
                        saveHeaderWithIgp();
                        break;
                    }
                    // Bits without a loader count as success, so they never make the result false.
                    default: {
                        b3 = true;
                        break;
                    }
                }
                // b3 is computed before this line, so a failure never skips the remaining loaders.
                b = (b && b3);
            }
        }
        return b;
    }

    /**
     * initDefaults saves System before the language is put back, so the language is captured first
     * and the System file is written again at the end to store it.
     */
    public static void resetRmsState() {
        Log2.log("RMS", "Resetting RMS");
        // Captured before initDefaults, so the current language survives the reset.
        final int language = StringTable.getLanguage();
        initDefaults();
        EventsManager.reset();
        StringTable.setLanguage(language);
        // Second System write; this one stores the restored language.
        saveMask(1);
    }

    /** The profile is dropped: every save file is deleted. */
    public static void resetProfile() { resetAllRms(); }

    /** Records found by the last full load (loading step READ_RMS). */
    public static boolean savedMask;

    /**
     * Both entry points perform the same masked save as saveFlagged, with mask 0x626.
     */
    public static void save() { saveFlagged(); }
    public static void saveOnPause() { saveFlagged(); }
}

/*
 * Process-wide settings table: one class of public static fields, grouped loosely under headings
 * for maths, sprites, textures, tile maps, sound and online services, which other code reads
 * directly instead of receiving configuration. Nothing is loaded or saved here; each field starts
 * at its initializer when the class loads and keeps whatever is last written to it. Within this
 * code, PackManager reads packCacheEnabled, preloadEnabled and skipChunkSize, and isEnabled
 * reports inAppPurchasesEnabled. Because the fields are plain statics without volatile or locking,
 * a write on one thread is not guaranteed to be seen by another without outside synchronization.
 */
package com.solsatra.gllib.settings;

public final class FeatureFlags {
    /**
     * None of these fields is final, so a default here is only the value in force until some
     * caller assigns a new one.
     */
    public static int frameCount = 0;
    public static int errorCode = 0;
    public static boolean debugMode = false;
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean demoMode = false;
    public static boolean touchInputEnabled = true;
    public static boolean networkRetryEnabled = true;
    public static boolean cacheEnabled = true;
    public static boolean logEnabled = true;
    public static boolean vibrateEnabled = true;
    public static boolean pauseOnFocusLoss = true;
    /**
     * There are three separate frame-rate fields with different defaults: 60 here, and 30 for fps
     * and targetFps. Nothing in this class keeps them consistent.
     */
    public static int frameRateLimit = 60;
    public static boolean compressionEnabled = true;
    public static boolean encryptionEnabled = true;
    public static boolean forceSoftwareRender = false;
    public static int connectTimeoutMs = 2000;
    public static boolean reconnectEnabled = true;
    public static boolean analyticsEnabled = true;
    public static boolean testServerEnabled = false;
    public static boolean offlineMode = false;
    public static boolean shadowsEnabled = true;
    public static boolean widescreenEnabled = false;
    public static boolean tutorialEnabled = false;
    public static boolean adsEnabled = true;
    public static int graphicsQuality = 1;
    public static boolean particlesEnabled = true;
    public static boolean slowMotionEnabled = false;
    public static boolean gridOverlayEnabled = false;
    public static int maxRetries = 20;
    public static int keyCodeA = -6;
    public static int keyCodeB = -7;
    public static int keyCodeC = -5;
    public static int keyCodeD = -1;
    public static int keyCodeE = -2;
    public static int keyCodeF = -3;
    public static int keyCodeG = -4;
    public static int keyCodeH = -8;
    public static boolean touchpadEnabled = false;
    public static int threadPoolSize = 8;
    public static int maxConnections = 8;
    public static boolean keepAliveEnabled = true;
    public static int bufferSize = 32;
    public static int retryDelaySec = 12;
    public static boolean pollingEnabled = true;
    public static boolean pushEnabled = true;
    public static int maxErrorsBeforeReset = 5;
    public static int maxQueueSize = 10;
    public static boolean gzipEnabled = true;
    public static boolean checksumEnabled = true;
    public static boolean sslEnabled = true;
    /**
     * PackManager.skipBytes treats 0 as "use stream.skip". Any other value is the chunk length it
     * reads and drops through a scratch buffer. That buffer is allocated with this length the
     * first time it is needed, and setPackNames discards it. For example, with 256, skipping 600
     * bytes reads 256, 256 and then 88.
     */
    public static int skipChunkSize = 256;
    public static boolean preloadEnabled = false;
    /**
     * PackManager.openPack passes this value as openPackFile's useCache argument.
     */
    public static boolean packCacheEnabled = false;
    public static boolean streamingEnabled = false;
    public static int decoderThreads = 4;
    public static boolean localeOverride = false;
    public static boolean rotationLocked = false;
    public static boolean doubleBuffering = true;
    public static int maxParticles = 25;
    public static boolean mipmapsEnabled = false;
    public static int maxSoundChannels = 20;
    public static int maxCacheBytes = 4194304;
    public static boolean hdTexturesEnabled = true;
    public static int anisotropicLevel = 16;
    public static boolean fogEnabled = false;
    public static boolean bloomEnabled = true;
    public static boolean motionBlurEnabled = false;
    public static boolean shakeEnabled = true;
    public static boolean debugOverlay = false;
    public static boolean screenshotEnabled = false;
    public static boolean recordingEnabled = false;
    public static boolean trialMode = false;
    public static boolean betaFeatures = false;
    public static boolean skipIntro = false;
    public static boolean autoLogin = false;
    public static boolean rememberLogin = true;
    public static int requestTimeoutMs = 3000;
    public static boolean proxyEnabled = false;
    public static boolean sslPinning = false;
    public static int idleTimeoutMs = 30000;
    public static boolean hapticsEnabled = false;
    public static boolean notificationsEnabled = false;
    public static boolean locationEnabled = false;
    public static boolean cameraEnabled = false;
    public static boolean microphoneEnabled = false;
    public static boolean contactsEnabled = false;
    public static int languageIndex = 0;
    public static boolean stereoEnabled = true;
    public static boolean loopMusic = true;
    public static int maxLoadRetries = 2;
    public static boolean firstLaunch = false;
    public static int startupMode = 0;
    public static int defaultSlot = 1;
    public static int listPageSize = 20;
    public static int maxDownloadBytes = 40000;
    public static boolean resumeDownloads = true;
    public static boolean diffPatchingEnabled = true;
    public static boolean preloadAssets = true;
    public static boolean compressedAssets = true;
    public static boolean debugNetwork = false;
    public static boolean mockServer = false;
    public static boolean localOnly = false;
    public static boolean devMenu = false;
    public static boolean crashReportingEnabled = true;
    public static boolean telemetryEnabled = true;
    public static boolean sessionTrackingEnabled = true;
    public static boolean purchaseVerification = true;
    public static boolean offlineCacheEnabled = true;
    public static boolean legacyMode = false;
    public static int sessionTimeoutSec = 900;
    public static boolean autoUpdateEnabled = true;
    public static boolean vibrationOnHit = true;
    public static boolean cloudSaveEnabled = false;
    public static boolean leaderboardEnabled = true;
    public static boolean achievementsEnabled = true;
    public static boolean tournamentEnabled = false;
    public static boolean chatEnabled = true;
    public static boolean friendsEnabled = true;
    public static boolean giftsEnabled = true;
    public static boolean rewardsEnabled = true;
    public static boolean adVideoEnabled = false;
    /**
     * isEnabled returns this field's value at call time, so a later write changes what it reports.
     */
    public static boolean inAppPurchasesEnabled = true;
    public static boolean promoEnabled = false;
    public static boolean rateDialogEnabled = false;
    public static boolean surveyEnabled = false;
    public static int adTimeoutMs = 10000;
    public static boolean splashSkipEnabled = false;
    public static int scoreBatchSize = 20;
    public static boolean localizedVoices = false;
    public static boolean subtitlesEnabled = false;
    public static boolean colorblindMode = false;
    public static int uiDelayMs = 500;
    public static int maxNameLength = 5;
    public static int colorMask = 0xFF00;
    public static int selectedSkin = 0;
    public static boolean hardwareAccelEnabled = false;
    public static boolean wakeLockEnabled = false;
    public static boolean fastForwardEnabled = false;
    public static boolean cheatMenuEnabled = false;
    public static int textureSize = 16;
    public static boolean gyroEnabled = false;
    public static boolean accelerometerEnabled = false;
    public static boolean compassEnabled = false;
    public static boolean proximityEnabled = false;
    public static int frameSkip = 0;
    public static boolean pauseOnCall = true;
    public static boolean resumeOnCall = true;
    public static boolean kioskMode = false;
    public static boolean safeMode = false;
    public static boolean fadeEnabled = true;
    public static boolean parallaxEnabled = true;
    public static boolean dynamicLightEnabled = true;
    public static boolean lightmapsEnabled = true;
    public static boolean experimentalFeatures = false;

    // Fixed-point maths (GLUtil): fraction bits and bits of a full circle (1024 angle units).
    public static int fracBits = 8;
    public static int circleBits = 10;
    // Sprites and animations.
    public static boolean animDrawEnabled = true;
    public static boolean animAlphaEnabled = true;
    public static boolean animPaletteEnabled = true;
    public static boolean animUpdateEnabled = true;
    public static int fps = 30;
    public static int targetFps = 30;
    public static boolean edgeBleedEnabled = false;
    public static int edgeBleedSize = 1;
    public static boolean frameCollisionEnabled = false;
    public static boolean scaleInPercent = false;
    // Textures.
    public static boolean padToPowerOfTwo = true;
    public static boolean use16BitTextures = false;
    public static int memoryBudget = 0x4000000;
    // Tile maps: layers drawn, tile ids as bytes (unsigned) unless shortTileIds.
    public static int tileMapLayers = 4;
    /**
     * shortTileIds, tileBytesSigned and tileBytesUnsigned are independent booleans. Nothing here
     * stops both byte flags from being true or both false, so set them together.
     */
    public static boolean shortTileIds = false;
    public static boolean tileBytesSigned = false;
    public static boolean tileBytesUnsigned = true;
    // Sound engine.
    public static boolean useSound = true;
    public static boolean debugSound = false;
    public static boolean useSoundThread = true;
    public static boolean useSoundFade = true;
    public static int soundChannels = 4;
    public static int soundPoolStreams = 8;
    public static boolean packOpenMode = false;
    // Online services.
    public static boolean enableHierarchy = false;
    public static boolean traceCancel = false;
    public static boolean rateGame = false;
    public static boolean socialNetworkEnabled = true;
    /**
     * These upper-case fields are ordinary mutable statics like the rest, not constants, despite
     * the naming.
     */
    public static boolean FACEBOOK_ENABLED = true;
    public static boolean CLOUD_SAVE_ENABLED = true;
    public static boolean HESTIA_ENABLED = true;
    public static boolean STANDARD_PROFILE_ENABLED = true;
    public static boolean useStandardProfileOperations = true;
    public static boolean useStandardProfile_ANDROID = true;
    public static boolean useSaveGameLib_ANDROID = true;
    public static boolean federation_useJanus_Authorize = true;
    public static boolean federation_useJanus_AccountInfo = true;
    public static boolean federation_useJanus_Link = true;
    public static boolean federation_useSeshat_Storage = true;
    public static boolean federation_useSeshat_StandardProfile = true;
    public static boolean federation_useHermes_Messages = true;
    public static boolean federation_useHermes_RegisterDevice = true;
    public static boolean federation_useHestia_Config = true;
    public static boolean federation_useOlympus_MyScores = true;
    public static boolean federation_useOsiris_Connections = true;
    public static boolean federation_useOsiris_Profile = true;
    public static boolean federation_useOsiris_Requests = true;

    /** Purchased items are granted in game (the in-app purchase switch). */
    public static boolean isEnabled() {
        return inAppPurchasesEnabled;
    }
}

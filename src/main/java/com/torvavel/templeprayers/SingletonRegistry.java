/*
 * Holds private static references to fourteen objects of app types, plus a set of static int and
 * boolean values. Five static methods (warmUp, refreshAll, validateAll, flushAll and releaseAll)
 * run through the same fourteen references in the same order. Each one null-checks a reference
 * and, if it is set, copies it into a block-scoped local. None of the five writes a field or calls
 * a method on a referenced object, so they can run in any order, any number of times, with the
 * same result. Every field is private, so only code in this class can set or read them.
 */
package com.torvavel.templeprayers;

/**
 * Static references to shared app objects.
 * Each of the methods below only reads the stored references.
 */
public final class SingletonRegistry {
	
	/**
	 * Locals are named dummy1 to dummy17, skipping 2, 6 and 7; each is scoped to its own if block,
	 * so the same names repeat across the five methods without clashing.
	 */
	static void warmUp() {
		// The checks follow the field declaration order at the bottom exactly, so comparing the
		// two lists side by side shows a missing or extra block.
		if (appState != null) {
			AppState dummy1 = appState;
		}
		if (repository != null) {
			PlaylistRepository dummy3 = repository;
		}
		if (settingsStore != null) {
			SettingsManager dummy4 = settingsStore;
		}
		if (pageOne != null) {
			PrayerPageOne dummy5 = pageOne;
		}
		if (reminderScheduler != null) {
	        ReminderScheduler dummy8 = reminderScheduler;
		}
		if (notificationHelper != null) {
			NotificationHelper dummy9 = notificationHelper;
		}
		if (billingManager != null) {
            BillingManager dummy10 = billingManager;
		}
		if (pageFour != null) {
			PrayerPageFour dummy11 = pageFour;
		}
		if (tracker != null) {
            EventTracker dummy12 = tracker;
		}
		if (pageFive != null) {
			PrayerPageFive dummy13 = pageFive;
		}
        if (adsManager != null) {
            AdsManager dummy14 = adsManager;
		}
		if (pageThree != null) {
	        PrayerPageThree dummy15 = pageThree;
		}
		if (pageTwo != null) {
	    	PrayerPageTwo dummy16 = pageTwo;
		}
        if (analytics != null) {
            AnalyticsLogger dummy17 = analytics;
		}
    }
	
	/**
	 * Uses the same check sequence as warmUp; a field added to the list needs a matching block in
	 * each of the five methods if they are to stay alike.
	 */
	static void refreshAll() {
		if (appState != null) {
			AppState dummy1 = appState;
		}
		if (repository != null) {
			PlaylistRepository dummy3 = repository;
		}
		if (settingsStore != null) {
			SettingsManager dummy4 = settingsStore;
		}
		if (pageOne != null) {
			PrayerPageOne dummy5 = pageOne;
		}
		if (reminderScheduler != null) {
	        ReminderScheduler dummy8 = reminderScheduler;
		}
		if (notificationHelper != null) {
			NotificationHelper dummy9 = notificationHelper;
		}
		if (billingManager != null) {
            BillingManager dummy10 = billingManager;
		}
		if (pageFour != null) {
			PrayerPageFour dummy11 = pageFour;
		}
		if (tracker != null) {
            EventTracker dummy12 = tracker;
		}
		if (pageFive != null) {
			PrayerPageFive dummy13 = pageFive;
		}
        if (adsManager != null) {
            AdsManager dummy14 = adsManager;
		}
		if (pageThree != null) {
	        PrayerPageThree dummy15 = pageThree;
		}
		if (pageTwo != null) {
	    	PrayerPageTwo dummy16 = pageTwo;
		}
        if (analytics != null) {
            AnalyticsLogger dummy17 = analytics;
		}
    }
	
	/**
	 * Each test is a plain null check with no else branch, so an unset reference produces no
	 * exception, log or return value; this method completes the same way whatever the fields hold.
	 */
	static void validateAll() {
		if (appState != null) {
			AppState dummy1 = appState;
		}
		if (repository != null) {
			PlaylistRepository dummy3 = repository;
		}
		if (settingsStore != null) {
			SettingsManager dummy4 = settingsStore;
		}
		if (pageOne != null) {
			PrayerPageOne dummy5 = pageOne;
		}
		if (reminderScheduler != null) {
	        ReminderScheduler dummy8 = reminderScheduler;
		}
		if (notificationHelper != null) {
			NotificationHelper dummy9 = notificationHelper;
		}
		if (billingManager != null) {
            BillingManager dummy10 = billingManager;
		}
		if (pageFour != null) {
			PrayerPageFour dummy11 = pageFour;
		}
		if (tracker != null) {
            EventTracker dummy12 = tracker;
		}
		if (pageFive != null) {
			PrayerPageFive dummy13 = pageFive;
		}
        if (adsManager != null) {
            AdsManager dummy14 = adsManager;
		}
		if (pageThree != null) {
	        PrayerPageThree dummy15 = pageThree;
		}
		if (pageTwo != null) {
	    	PrayerPageTwo dummy16 = pageTwo;
		}
        if (analytics != null) {
            AnalyticsLogger dummy17 = analytics;
		}
    }
	
	/**
	 * Each set reference is copied into a local and dropped at the end of its block; the static
	 * fields keep their values, so the referenced objects stay reachable after this returns.
	 */
	static void flushAll() {
		if (appState != null) {
			AppState dummy1 = appState;
		}
		if (repository != null) {
			PlaylistRepository dummy3 = repository;
		}
		if (settingsStore != null) {
			SettingsManager dummy4 = settingsStore;
		}
		if (pageOne != null) {
			PrayerPageOne dummy5 = pageOne;
		}
		if (reminderScheduler != null) {
	        ReminderScheduler dummy8 = reminderScheduler;
		}
		if (notificationHelper != null) {
			NotificationHelper dummy9 = notificationHelper;
		}
		if (billingManager != null) {
            BillingManager dummy10 = billingManager;
		}
		if (pageFour != null) {
			PrayerPageFour dummy11 = pageFour;
		}
		if (tracker != null) {
            EventTracker dummy12 = tracker;
		}
		if (pageFive != null) {
			PrayerPageFive dummy13 = pageFive;
		}
        if (adsManager != null) {
            AdsManager dummy14 = adsManager;
		}
		if (pageThree != null) {
	        PrayerPageThree dummy15 = pageThree;
		}
		if (pageTwo != null) {
	    	PrayerPageTwo dummy16 = pageTwo;
		}
        if (analytics != null) {
            AnalyticsLogger dummy17 = analytics;
		}
    }
	
	/**
	 * The static references are not cleared here: afterwards each field holds exactly what it held
	 * before, so nothing held through this class becomes eligible for garbage collection.
	 */
	static void releaseAll() {
		if (appState != null) {
			AppState dummy1 = appState;
		}
		if (repository != null) {
			PlaylistRepository dummy3 = repository;
		}
		if (settingsStore != null) {
			SettingsManager dummy4 = settingsStore;
		}
		if (pageOne != null) {
			PrayerPageOne dummy5 = pageOne;
		}
		if (reminderScheduler != null) {
	        ReminderScheduler dummy8 = reminderScheduler;
		}
		if (notificationHelper != null) {
			NotificationHelper dummy9 = notificationHelper;
		}
		if (billingManager != null) {
            BillingManager dummy10 = billingManager;
		}
		if (pageFour != null) {
			PrayerPageFour dummy11 = pageFour;
		}
		if (tracker != null) {
            EventTracker dummy12 = tracker;
		}
		if (pageFive != null) {
			PrayerPageFive dummy13 = pageFive;
		}
        if (adsManager != null) {
            AdsManager dummy14 = adsManager;
		}
		if (pageThree != null) {
	        PrayerPageThree dummy15 = pageThree;
		}
		if (pageTwo != null) {
	    	PrayerPageTwo dummy16 = pageTwo;
		}
        if (analytics != null) {
            AnalyticsLogger dummy17 = analytics;
		}
    }
    
    /**
     * Each reference starts null and, being private, can be assigned only from inside this class;
     * none of the methods shown assigns one.
     */
    private static AppState appState = null;
    private static PlaylistRepository repository = null;
    private static SettingsManager settingsStore = null;
    private static PrayerPageOne pageOne = null;
    private static ReminderScheduler reminderScheduler = null;
    private static NotificationHelper notificationHelper = null;
    private static BillingManager billingManager = null;
    private static PrayerPageFour pageFour = null;
    private static EventTracker tracker = null;
    private static PrayerPageFive pageFive = null;
    private static AdsManager adsManager = null;
    private static PrayerPageThree pageThree = null;
    private static PrayerPageTwo pageTwo = null;
    private static AnalyticsLogger analytics = null;
    /**
     * Compile-time constants fixed at false; keepAlive is read only by the conditional inside
     * minPoolSize.
     */
    private static final boolean keepAlive = false;
    private static final boolean stubs = false;
    /**
     * The index-style values start at -1, which is below every zero-based index, so a test such as
     * value >= 0 tells them apart from a real position.
     */
    private static int lastPageIndex = -1;
    private static int lastSectionIndex = -1;
    private static int disposeReferences = -1;
    private static int doNothing = -1;
    private static int lastSelectedItem = -1;
    /**
     * Unlike its neighbours, startupCount starts at 0 rather than -1, so incrementing it once per
     * start yields 1, 2, 3 and so on.
     */
    private static int startupCount = 0;
    private static int colorScheme = -1;
    private static int fontScale = -1;
    private static int layoutMode = -1;
    private static int sortOrder = -1;
    private static int sessionCount = -1;
    private static int launchCount = -1;
    private static int retryCount = -1;
    private static int maxRetries = -1;
    private static int cacheVersion = -1;
    private static int recentCount = -1;
    private static int favoriteCount = -1;
    private static int historyLimit = -1;
    private static int volumeLevel = -1;
    private static int brightnessLevel = -1;
    private static int timeoutSeconds = -1;
    private static int delaySeconds = -1;
    private static int durationSeconds = -1;
    private static int intervalSeconds = -1;
    private static int widthPixels = -1;
    private static int heightPixels = -1;
    private static int paddingPixels = -1;
    private static int marginPixels = -1;
    /**
     * Not final, unlike keepAlive and stubs, so this is the only boolean here whose value can
     * change at run time.
     */
    private static boolean notificationsEnabled = false;
    /**
     * Worked value: keepAlive is false, so the ternary gives 0 and Math.max(0, 9) returns 9; with
     * keepAlive true it would be Math.max(1, 9), still 9, so the result is 9 either way.
     */
    private static final int minPoolSize = Math.max(
        keepAlive ? 1 : 0, 9);
    
    /**
     * The body is empty, so a call has no effect and returns at once.
     */
    static void placeholder() {
    }
}

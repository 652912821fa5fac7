/*
 * Small working replacement for the Umeng analytics SDK (MobclickAgent), written for this project
 * from the app's own calls. It sends nothing anywhere: it records in memory the sessions (onResume /
 * onPause), pages (onPageStart / onPageEnd) and events (onEvent) it is told, and lets anyone read
 * them back through the static getters below (e.g. a test or a debug screen). reset() clears it all.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {

    private static final List<String> sessionLog = new ArrayList<String>();
    private static final List<String> pageLog = new ArrayList<String>();
    private static final List<String> openPages = new ArrayList<String>();
    private static final List<String> events = new ArrayList<String>();
    private static final Map<String, Integer> eventCounts = new LinkedHashMap<String, Integer>();
    private static String resumed;
    private static long resumedAt;
    private static long sessionMillis;

    private MobclickAgent() {
    }

    /** A screen came to the front: starts timing a session for it. */
    public static synchronized void onResume(Context context) {
        String name = nameOf(context);
        sessionLog.add("resume " + name);
        resumed = name;
        resumedAt = System.currentTimeMillis();
    }

    /** The screen left the front: ends its session and adds its time to the total. */
    public static synchronized void onPause(Context context) {
        String name = nameOf(context);
        sessionLog.add("pause " + name);
        if (resumed != null) {
            sessionMillis += Math.max(0L, System.currentTimeMillis() - resumedAt);
        }
        resumed = null;
    }

    public static synchronized void onPageStart(String page) {
        pageLog.add("start " + page);
        openPages.add(page);
    }

    public static synchronized void onPageEnd(String page) {
        pageLog.add("end " + page);
        openPages.remove(page);
    }

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(eventId);
        Integer n = eventCounts.get(eventId);
        eventCounts.put(eventId, n == null ? 1 : n + 1);
    }

    // ---- reading back what was recorded ----

    /** "resume ClassName" / "pause ClassName" entries, oldest first. */
    public static synchronized List<String> getSessionLog() {
        return new ArrayList<String>(sessionLog);
    }

    /** Class name of the screen resumed and not yet paused, or null. */
    public static synchronized String getResumedName() {
        return resumed;
    }

    /** Total time of the finished sessions, in milliseconds. */
    public static synchronized long getSessionMillis() {
        return sessionMillis;
    }

    /** "start Page" / "end Page" entries, oldest first. */
    public static synchronized List<String> getPageLog() {
        return new ArrayList<String>(pageLog);
    }

    /** Pages started and not yet ended. */
    public static synchronized List<String> getOpenPages() {
        return new ArrayList<String>(openPages);
    }

    /** Event ids in the order they were told. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    public static synchronized int getEventCount(String eventId) {
        Integer n = eventCounts.get(eventId);
        return n == null ? 0 : n;
    }

    public static synchronized void reset() {
        sessionLog.clear();
        pageLog.clear();
        openPages.clear();
        events.clear();
        eventCounts.clear();
        resumed = null;
        resumedAt = 0L;
        sessionMillis = 0L;
    }

    private static String nameOf(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}

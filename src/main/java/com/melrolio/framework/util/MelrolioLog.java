/*
 * Level-filtered wrapper over android.util.Log: each call tests one mask bit of the static mLevel
 * and returns early when that bit is clear. Levels are cumulative masks, so choosing a level
 * enables it and every more severe one. mLevel starts at NONE, so nothing is logged until
 * SetLogLevel is called. The format overloads build the string and forward it to the
 * tag-plus-message overload of the same severity.
 */
package com.melrolio.framework.util;

import android.util.Log;

public class MelrolioLog {
    /**
     * One bit per severity; each log method tests exactly one of these.
     */
    private class LOG_MASK {
        static public final int NONE    = 0;
        static public final int ERROR   = 0x1;
        static public final int WARN    = 0x2;
        static public final int DEBUG   = 0x4;
        static public final int INFO    = 0x8;
    }

    /**
     * Each level ORs in the bits of the more severe levels. Example: WARN is 0x3, so w and e print
     * while d and i return early. VERBOSE adds 0x10, a bit that no method here tests.
     */
    public class LOG_LEVEL {
        static public final int NONE    = 0;
        static public final int ERROR   = LOG_MASK.ERROR;
        static public final int WARN    = (ERROR | LOG_MASK.WARN);
        static public final int DEBUG   = (WARN  | LOG_MASK.DEBUG);
        static public final int INFO    = (DEBUG | LOG_MASK.INFO);
        static public final int VERBOSE = (INFO  | 0x10);
    }

    final static public String TAG = "cocos2dx.melrolio.framework";

    public static int mLevel = LOG_LEVEL.NONE;

    static {
        // Forces NONE whenever the runtime simple name of this class is not "MelrolioLog".
        if (! MelrolioLog.class.getSimpleName().equals("MelrolioLog")) {
            mLevel = LOG_LEVEL.NONE;
        }
    }

    /**
     * Any int is accepted: a LOG_LEVEL value or a custom mix of mask bits, e.g. 0x5 for errors and
     * debug only.
     */
    static public void SetLogLevel(int level) {
        mLevel = level;
    }

    /**
     * Plain Java assert, which has no effect unless assertions are enabled for the runtime.
     */
    static public void a (boolean iCondition){
        assert iCondition;
    }

    static public void a(boolean iCondition, String iMessage){
        assert iCondition : iMessage;
    }

    static public void i(String tag, String msg) {
        if (0 == (mLevel & LOG_MASK.INFO)) {
            return;
        }
        Log.i(tag, msg);
    }

    static public void i(String msg) {        
        i(TAG, msg);
    }

    /**
     * String.format runs before the level check, so a filtered call still pays for formatting and
     * still throws on a bad format string.
     */
    static public void i(String tag, String fmt, Object... args) {
        i(tag, String.format(fmt, args));
    }

    /**
     * A call with exactly two strings matches i(String tag, String msg) first, so i("a", "b") logs
     * b under tag a instead of formatting.
     */
    static public void i(String fmt, Object... args) {
        i(TAG, fmt, args);
    }

    static public void d(String tag, String msg) {
        if (0 == (mLevel & LOG_MASK.DEBUG)) {
            return;
        }
        Log.d(tag, msg);
    }

    static public void d(String msg) {
        d(TAG, msg);
    }

    static public void d(String tag, String fmt, Object... args) {
        d(tag, String.format(fmt, args));
    }

    static public void d(String fmt, Object... args) {
        d(TAG, fmt, args);
    }

    static public void w(String tag, String msg) {
        if (0 == (mLevel & LOG_MASK.WARN)) {
            return;
        }
        Log.w(tag, msg);
    }

    static public void w(String msg) {
        w(TAG, msg);
    }

    static public void w(String tag, String fmt, Object... args) {
        w(tag, String.format(fmt, args));
    }

    static public void w(String fmt, Object... args) {
        w(TAG, fmt, args);
    }

    static public void e(String tag, String msg) {
        if (0 == (mLevel & LOG_MASK.ERROR)) {
            return;
        }
        Log.e(tag, msg);
    }

    static public void e(String msg) {
        e(TAG, msg);
    }

    static public void e(String tag, String fmt, Object... args) {
        e(tag, String.format(fmt, args));
    }

    static public void e(String fmt, Object... args) {
        e(TAG, fmt, args);
    }
    
    /**
     * Logs under the default TAG with the exception's message as text and its stack trace
     * attached.
     */
    static public void e(Exception e) {
        if (0 == (mLevel & LOG_MASK.ERROR)) {
            return;
        }
        Log.e(TAG, e.getMessage(), e);
    }
    
    static public void e(Throwable e) {
        if (0 == (mLevel & LOG_MASK.ERROR)) {
            return;
        }
        Log.e(TAG, e.getMessage(), e);
    }
}

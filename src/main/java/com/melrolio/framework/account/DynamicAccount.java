/*
 * Forwards account calls by reflection to an instance of a class named at construction. onCreate
 * loads that class, builds it with its no-argument constructor and calls its onCreate. Every later
 * call looks the class up by name again, finds the method with the same name and parameter types,
 * and invokes it on the stored instance. Reflective failures and exceptions thrown by the delegate
 * are logged and swallowed, so callers get default results instead. The stored instance is the
 * only shared state: before onCreate creates it and after onDestroy clears it, the forwarding
 * methods do nothing.
 */
package com.melrolio.framework.account;

import android.content.Intent;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.util.MelrolioLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The target class must itself declare each forwarded method with exactly these parameter types,
 * because getDeclaredMethod does not search superclasses or interfaces.
 */
public class DynamicAccount implements AccountInterface {
    private final String TAG = "DynamicAccount";
    private AppActivity appActivity = null;
    /**
     * Returned by type() exactly as given, whatever the delegate would report for itself.
     */
    private int accountType = 0;
    /**
     * Passed to Class.forName, so it must be the fully qualified class name.
     */
    private String accountClassName = "";

    /**
     * Null until onCreate instantiates the delegate, and null again after onDestroy; every
     * forwarding method checks it first.
     */
    private Object account = null;

    public DynamicAccount(int accountType, String accountClassName) {
        this.accountType = accountType;
        this.accountClassName = accountClassName;
    }

    public void onCreate(AppActivity activity) {
        appActivity = activity;
        try {
            Class<?> accountClass = Class.forName(accountClassName);
            Constructor<?> ctor = accountClass.getDeclaredConstructor();
            // The instance is stored before its onCreate runs, so if that onCreate throws, the
            // instance stays and later calls still reach it.
            account = ctor.newInstance();

            // The lookup needs a parameter declared exactly as AppActivity; a parameter declared
            // as a supertype would not match.
            Method onCreate = accountClass.getDeclaredMethod("onCreate", AppActivity.class);
            onCreate.invoke(account, activity);
        } catch (ClassNotFoundException e) {
            // When the class is missing, account stays null and every later forwarding call skips
            // its work.
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            MelrolioLog.d("onCreate failed " + e);
        }

    }

    @Override
    public int type() {
        // Not forwarded, so it works before onCreate and after onDestroy.
        return accountType;
    }

    @Override
    public void login(boolean force) {
        try {
            if(account != null) {
                // The class is resolved by name on each call rather than cached; it resolves to
                // the same class onCreate loaded.
                Class<?> accountClass = Class.forName(accountClassName);
                Method method = accountClass.getDeclaredMethod("login", boolean.class);
                // Reflection boxes force to a Boolean and unboxes it to match the delegate's
                // primitive boolean parameter.
                method.invoke(account, force);
            }
        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
        } catch (InvocationTargetException e) {
            // This wraps whatever the delegate itself threw; it is logged here and the caller
            // never sees it.
            MelrolioLog.d("InvocationTargetException " + e);
        }
    }

    @Override
    public void share(String filePath, String dialogTitle) {
        try {
            if(account != null) {
                Class<?> accountClass = Class.forName(accountClassName);
                // The two share overloads are told apart only by parameter count, two strings here
                // and three in the next method.
                Method method = accountClass.getDeclaredMethod("share", String.class, String.class);
                method.invoke(account, filePath, dialogTitle);
            }
        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
        } catch (InvocationTargetException e) {
            MelrolioLog.d("InvocationTargetException " + e);
        }

    }

    @Override
    public void share(String contentUrl, String contentTitle, String contentDescription) {
        try {
            if(account != null) {
                Class<?> accountClass = Class.forName(accountClassName);
                Method method = accountClass.getDeclaredMethod("share", String.class, String.class, String.class);
                method.invoke(account, contentUrl, contentTitle, contentDescription);
            }
        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
        } catch (InvocationTargetException e) {
            MelrolioLog.d("InvocationTargetException " + e);
        }

    }

    @Override
    public boolean validRequestCode(int requestCode) {
        boolean result = false;
        try {
            if(account != null) {
                Class<?> accountClass = Class.forName(accountClassName);
                Method method = accountClass.getDeclaredMethod("validRequestCode", int.class);
                Object obj = method.invoke(account, requestCode);
                // Stays false when there is no instance or any caught failure occurs; if the
                // delegate returns true, true is passed back unchanged.
                result = (Boolean)obj;
            }
        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
        } catch (InvocationTargetException e) {
            MelrolioLog.d("InvocationTargetException " + e);
        }
        return result;
    }

    public boolean authorizeCallback(int requestCode, int resultCode, Intent data) {
        // True only means the reflective call completed; the delegate's own boolean result is
        // discarded. The result becomes false when there is no instance or any caught exception
        // occurs.
        boolean result = true;
        try {
            if(account != null) {
                Class<?> accountClass = Class.forName(accountClassName);
                Method method = accountClass.getDeclaredMethod("authorizeCallback", int.class,int.class, Intent.class);
                method.invoke(account, requestCode, resultCode, data);
            } else {
                result = false;
            }
        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
            result = false;
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
            result = false;
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
            result = false;
        } catch (InvocationTargetException e) {
            MelrolioLog.d("InvocationTargetException " + e);
            result = false;
        }
        return result;
    }

    public void onDestroy() {
        try {
            if(account != null) {
                Class<?> accountClass = Class.forName(accountClassName);
                // The delegate's onDestroy is looked up with no parameters.
                Method method = accountClass.getDeclaredMethod("onDestroy");
                method.invoke(account);
            }
        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
        } catch (InvocationTargetException e) {
            MelrolioLog.d("InvocationTargetException " + e);
        }
        // The reference is cleared even when forwarding failed, so later calls are no-ops until
        // onCreate runs again.
        account = null;
    }

    @Override
    public void inviteFriends(String message) {
        try {
            if(account != null) {
                Class<?> accountClass = Class.forName(accountClassName);
                Method method = accountClass.getDeclaredMethod("inviteFriends", String.class);
                method.invoke(account, message);
            }
        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
        } catch (InvocationTargetException e) {
            MelrolioLog.d("InvocationTargetException " + e);
        }
    }


    @Override
    public void onPause() {
        try {
            if(account != null) {
                Class<?> accountClass = Class.forName(accountClassName);
                // Lifecycle forwards such as this one take no arguments, and they pass nothing
                // when account is null.
                Method method = accountClass.getDeclaredMethod("onPause");
                method.invoke(account);
            }
        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
        } catch (InvocationTargetException e) {
            MelrolioLog.d("InvocationTargetException " + e);
        }
    }

    @Override
    public void onResume() {
        try {
            if(account != null) {
                Class<?> accountClass = Class.forName(accountClassName);
                Method method = accountClass.getDeclaredMethod("onResume");
                method.invoke(account);
            }
        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
        } catch (InvocationTargetException e) {
            MelrolioLog.d("InvocationTargetException " + e);
        }
    }

}

/*
 * Each implementation reports its type number through type() and says whether an activity request
 * code belongs to it, so results reach the right account.
 */
package com.melrolio.framework.account;

/**
 * One account type as MelrolioAccount drives it: login, share, invites, activity request codes and
 * the activity's pause and resume.
 */
public interface AccountInterface {
    int type();

    void login(boolean freshStart);

    void share(String imagePath, String description);

    void share(String url, String title, String description);

    boolean validRequestCode(int requestCode);

    void inviteFriends(String description);

    void onPause();

    void onResume();
}

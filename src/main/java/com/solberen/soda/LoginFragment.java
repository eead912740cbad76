package com.solberen.soda;

/**
 * Asks the player to log in again before a redemption is retried; not written yet.
 */
public class LoginFragment extends TrackedDialogFragment {
    public static final String TAG = LoginFragment.class.getSimpleName();
}

/*
 * The dialog offers two login buttons and a close button. A login clears the session's refused
 * token, runs Auth for the chosen source and, on success, records that network and clicks redeem
 * again on the ConfirmRedeemFragment. Closing the dialog, a login error, a cancel or a back press
 * all go through giveUp instead. The ConfirmRedeemFragment is looked up by its tag each time, so
 * when none is registered these paths just do nothing.
 */
package com.solberen.soda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solberen.soda.auth.Auth;
import com.solberen.soda.auth.AuthCallback;
import com.solberen.soda.auth.AuthException;
import com.solberen.soda.auth.AuthSource;

/**
 * Asks the player to log in again (Facebook or Google+) when the backend refused a redemption's
 * auth token. After a login the ConfirmRedeemFragment tries the redemption again; when the player
 * closes this dialog or the login does not end, its dialog is unlocked with every login prompt
 * allowed again.
 */
public class LoginFragment extends TrackedDialogFragment {
    public static final String TAG = LoginFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each text is looked up by key against the activity on every build, so the dialog follows
        // the current translation.
        return new AlertDialog.Builder(getActivity())
                .setTitle(Xlate.getTranslation("solberen.soda.login.title", getActivity()))
                .setMessage(Xlate.getTranslation("solberen.soda.login.text", getActivity()))
                .setPositiveButton(Xlate.getTranslation("solberen.soda.login.buttonfacebook", getActivity()),
                        logIn(AuthSource.FACEBOOK))
                .setNeutralButton(Xlate.getTranslation("solberen.soda.login.buttongoogle", getActivity()),
                        logIn(AuthSource.GOOGLEPLUS))
                .setNegativeButton(Xlate.getTranslation("solberen.soda.login.buttonclose", getActivity()),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel() rather than dismiss(), so this fragment's onCancel runs
                                // and the confirm dialog is released.
                                dialog.cancel();
                            }
                        })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // This runs both for the close button and for a back press or an outside touch that
        // cancels the dialog.
        giveUp(confirmRedeem());
    }

    private DialogInterface.OnClickListener logIn(final AuthSource source) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Taken when the button is clicked, before the login starts, so the callbacks
                // below keep working with that fragment without asking this one's fragment manager
                // again after the login ends.
                final ConfirmRedeemFragment confirm = confirmRedeem();
                // The backend refused the token the session has.
                SolberenSession.setAuthToken(null);
                Auth.authenticate(getActivity(), source, new AuthCallback() {
                    @Override
                    public void onComplete() {
                        // The network is recorded before the retry, so the repeated redemption
                        // already sees which source logged in.
                        SolberenSession.setAuthenticatedNetworks(source);
                        if (confirm != null) {
                            // The retry count is left as it is here and is reset only on the
                            // give-up paths.
                            confirm.clickRedeemButton();
                        }
                    }

                    @Override
                    public void onError(AuthException exception) {
                        // An error, a cancel and a back press all end the same way: the redemption
                        // is not retried.
                        giveUp(confirm);
                    }

                    @Override
                    public void onCancel() {
                        giveUp(confirm);
                    }

                    @Override
                    public void onBack() {
                        giveUp(confirm);
                    }
                });
            }
        };
    }

    private ConfirmRedeemFragment confirmRedeem() {
        // Null when nothing is registered under ConfirmRedeemFragment.TAG. The cast expects that
        // tag to hold a ConfirmRedeemFragment.
        return (ConfirmRedeemFragment) getFragmentManager().findFragmentByTag(ConfirmRedeemFragment.TAG);
    }

    private static void giveUp(ConfirmRedeemFragment confirm) {
        if (confirm != null) {
            // The count is reset before the unlock, so the dialog comes back with a cleared retry
            // count.
            confirm.resetRedeemRetryCount();
            confirm.unlockConfirmDialog();
        }
    }
}

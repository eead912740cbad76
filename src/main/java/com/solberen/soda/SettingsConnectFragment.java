package com.solberen.soda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.TextView;

import com.solberen.soda.auth.Auth;
import com.solberen.soda.auth.AuthCallback;
import com.solberen.soda.auth.AuthException;
import com.solberen.soda.auth.AuthSource;
import com.solberen.soda.auth.AuthTokenException;

import java.util.concurrent.TimeUnit;

/**
 * SettingsConnectFragment connects authenticators to user's Facebook, Google+, etc. accounts.
 * <p>
 * Before launching this Fragment, caller must set up Bundle with what is needed to decide which
 * network is used for this instance:
 * <p>
 *   bundle.putString("source", sourceString);
 *   bundle.putBoolean("isAuthenticated", isAuthenticated);
 * <p>
 * sourceString is an AuthSource.toString().
 */
public class SettingsConnectFragment extends TrackedFragment {

  /** Used for logging info. */
  private static final String TAG = "SettingsConnectFragment";


  private static final long SECONDS_TO_GET_INFO = 5;



  /** The signin source for this instance: GOOGLEPLUS or FACEBOOK. Read from the arguments. */
  private AuthSource source = AuthSource.FACEBOOK;

  /**
   * True iff we need to authenticate before disconnecting.
   */
  private boolean authenticatingToDisconnect = false;

  /** True iff we are disconnecting. */
  private boolean disconnecting = false;

  /** What user is doing: Connect, Disconnect. */
  private static String currentAction = "";

  /** Current network Authentication info.  Null if no Auth in progress. */
  private static AuthSource currentAuthSource = null;



  /**
   * Returns a View for displaying info about connecting (or disconnecting) to an account.
   *
   * @param inflater           the inflater.
   * @param container          the container, if any.
   * @param savedInstanceState if non-null, a value to restore.
   * @return the inflated view.
   */
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The arguments must hold "source" and "isAuthenticated"; a missing or unknown source makes
    // valueOf() throw and the view is never built.
    Bundle args = getArguments();

    source = AuthSource.valueOf(args.getString("source"));
    boolean isAuthenticated = args.getBoolean("isAuthenticated");

    // Layout and view ids are looked up by name through KR rather than through generated resource
    // constants.
    View view = inflater.inflate(KR.get("layout/solberen_soda_settings_connect"), null);

    Analytics.setViewOnClickTracker(view, TAG, this.getActivity());

    // An authenticated network shows only the disconnect link; otherwise only the connect button.
    if (isAuthenticated) {
      showDisconnectLink(view);
    } else {
      showButton(view);
    }

    return view;
  }


  /**
   * Displays Connect button translated using selected language.
   *
   * @param v the View holding the button.
   */
  private void showButton(View v) {
    Button b = (Button) v.findViewById(KR.get("id/solberen_soda_settings_connect_button"));

    // Any source other than GOOGLEPLUS gets the Facebook text and colour.
    switch (source) {
      case GOOGLEPLUS:
        Xlate.setTextAndContentDescription(b, "solberen.soda.settings.buttongoogle",
            getActivity());
        b.setBackgroundColor(getResources().getColor(
            KR.get("color/solberen_soda_buttongoogle")));
        break;

      case FACEBOOK:
      default:
        Xlate.setTextAndContentDescription(b, "solberen.soda.settings.buttonfacebook",
            getActivity());
        b.setBackgroundColor(getResources().getColor(
            KR.get("color/solberen_soda_buttonfacebook")));
        break;
    }

    b.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // currentAuthSource and currentAction are static, so they are shared by all instances
          // and are the values the callback reports.
          currentAuthSource = source;
          currentAction = "Connect";
          Analytics.sendEvent("Settings",
              currentAction + Analytics.nameOf(currentAuthSource),
              "Start", getActivity());

          connect();
        } catch (SolberenException e) {
          Log.e(TAG, e.getMessage(), e);
        }
      }
    });
  }


  /**
   * Display "Disconnect FACEBOOK" or "Disconnect Google+" link translated using selected language.
   *
   * @param v the View holding the link.
   */
  private void showDisconnectLink(View v) {
    TextView tvLink =
        (TextView) v.findViewById(KR.get("id/solberen_soda_settings_disconnect_link"));

    TextView tvExplanation =
        (TextView) v.findViewById(KR.get("id/solberen_soda_settings_disconnect_explanation"));

    String explanationXlateKey;

    switch (source) {
      case GOOGLEPLUS:
        Xlate.setTextAndContentDescription(tvLink, "solberen.soda.settings.linkgoogle",
            getActivity());

        explanationXlateKey = "solberen.soda.settings.explanationgoogle";

        break;

      case FACEBOOK:
      default:
        Xlate.setTextAndContentDescription(tvLink, "solberen.soda.settings.linkfacebook",
            getActivity());

        explanationXlateKey = "solberen.soda.settings.explanationfacebook";
        break;
    }

    String authToken = SolberenSession.getAuthToken();

    // The explanation text is set only when there is no session token; otherwise it keeps its
    // layout default.
    if ((authToken == null) || authToken.isEmpty()) {
      Xlate.setTextAndContentDescription(tvExplanation, explanationXlateKey, getActivity());
    }

    tvLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          currentAuthSource = source;
          currentAction = "Disconnect";
          Analytics.sendEvent("Settings",
              currentAction + Analytics.nameOf(currentAuthSource),
              "Start", getActivity());

          disconnect();
        } catch (SolberenException e) {
          Log.e(TAG, e.getMessage(), e);
        }
      }
    });

    // We don't display a button with a disconnect link.
    Button b = (Button) v.findViewById(KR.get("id/solberen_soda_settings_connect_button"));
    ((ViewManager) b.getParent()).removeView(b);
  }


  /**
   * Connects to Google, Facebook, etc.
   */
  private void connect() throws SolberenException {
    Auth.authenticate(SolberenSession.getSodaActivity(), source, authCallback);
  }


  /**
   * Disconnects from Google, Facebook, etc.
   */
  private void disconnect() throws SolberenException {
    // Every call starts from this reset, so the re-entry from onComplete() runs with
    // authenticatingToDisconnect false and proceeds to logout.
    authenticatingToDisconnect = false;
    disconnecting = true;
    // Nulling the source here means a completed logout skips setAuthenticatedNetworks() and the
    // "Success" event in onComplete().
    currentAuthSource = null;

    String authToken = SolberenSession.getAuthToken();

    if ((authToken == null) || authToken.isEmpty()) {
      // No token: authenticate first; authCallback's onComplete() then calls disconnect() again.
      authenticatingToDisconnect = true;
      // The trailing true is passed only on this path, where authentication exists just to obtain
      // a token for logout.
      Auth.authenticate(SolberenSession.getSodaActivity(), source, authCallback, true);
    } else {
      // Logout needs a non-empty token; both branches report back through authCallback.
      Auth.logout(SolberenSession.getSodaActivity(), source, authToken, authCallback);
    }
  }


  /** Callback for Auth.authenticate() and Auth.logout(). */
  private AuthCallback authCallback = new AuthCallback() {

    /** Rebuilds the connection fragments on the UI thread. */
    private void replaceConnectionFragments() {
      try {
        SolberenSession.getSodaActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              SolberenSession.getSodaActivity().replaceConnectionFragments();
            } catch (SolberenException e) {
              Log.e(TAG, "replaceConnectionFragments(): cannot run(): " + e.getMessage(), e);
            }
          }
        });
      } catch (SolberenException e) {
        Log.e(TAG, "replaceConnectionFragments(): cannot runOnUiThread() " + e.getMessage(), e);
      }
    }


    /**
     * Called when authentication fails.
     *
     * @param exception the exception.
     */
    @Override
    public void onError(AuthException exception) {
      Analytics.sendEvent("Settings",
          currentAction + Analytics.nameOf(currentAuthSource), "Fail", getActivity());
      // Cleared so a following onComplete() cannot record this source as connected; a retried
      // connect sets it again.
      currentAuthSource = null;

      Log.d(TAG, "authCallback.onError");

      // A bad token is cleared and the same action is retried; with a null token a retried
      // disconnect goes through authentication first.
      if (exception instanceof AuthTokenException) {
        // Bad token.

        SolberenSession.setAuthToken(null);

        try {
          // The disconnecting flag decides which action to retry, so it must stay set until
          // clearState() runs.
          if (disconnecting) {
            disconnect();
          } else {
            currentAuthSource = source;
            connect();
          }
        } catch (SolberenException e) {
          Log.e(TAG, "onError(): cannot call connect() or disconnect(): " + e.getMessage(), e);
        }
      } else {

        // The message is captured as a final local so the Runnable below can read it on the UI
        // thread.
        final String message = exception.getLocalizedMessage();

        try {
          // Need to run this on UI thread and we're not sure what thread we're on.
          SolberenSession.getSodaActivity().runOnUiThread(new Runnable() {
            public void run() {

              setUpAuthErrorDialog(message);
            }
          });
        } catch (SolberenException e) {
          Log.e(TAG, "onError(): cannot runOnUiThread() " + e.getMessage(), e);
        }

        // The fragments are rebuilt on every other failure so the screen matches the session state
        // again.
        replaceConnectionFragments();

        clearState();
      }
    }



    private void setUpAuthErrorDialog(String message) {
      Activity activity = getActivity();
      if (activity == null) {
        // getActivity() is null once the fragment is detached, so the dialog is skipped and only a
        // log line remains.
        Log.e(TAG, "setUpAuthErrorDialog(): activity is null; did screen rotate?");
      } else {

        View view;

        view = DialogBuilder.getDialog(
            Xlate.getTranslation("solberen.soda.login.errortitle", activity),
            message,
            DialogBuilder.DialogType.ERROR,
            activity);

        AlertDialog.Builder b = DialogBuilder.getDialogBuilder(view, activity);

        b.setView(view);
        b.setNeutralButton(Xlate.getTranslation("solberen.soda.login.errorclose", activity),
            new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
              }
            });
        b.show();
      }
    }


    /**
     * Called when the authentication completes.
     *
     */
    @Override
    public void onComplete() {
      Log.d(TAG, "authCallback.onComplete authenticatingToDisconnect=" + authenticatingToDisconnect);

      // This branch only continues the disconnect; state stays set because the logout callback
      // will arrive next.
      if (authenticatingToDisconnect) {
        try {
          disconnect();
        } catch (SolberenException e) {
          Log.e(TAG, "Auth.logout(): " + e.getMessage(), e);
        }
      } else {
        // Null after a disconnect or an earlier error, so only a finished connect marks the
        // network as authenticated and sends "Success".
        if (currentAuthSource != null) {
            SolberenSession.setAuthenticatedNetworks(currentAuthSource);
          Analytics.sendEvent("Settings",
              currentAction + Analytics.nameOf(currentAuthSource), "Success", getActivity());
        }

        // Refresh the connection fragments.
        replaceConnectionFragments();

        // Load loyalty information; failures are only logged.
        try {
          // The wait is given in milliseconds; 5 seconds becomes 5000.
          RewardsFragment.loadLoyaltyInformation(getActivity(),
              TimeUnit.SECONDS.toMillis(SECONDS_TO_GET_INFO));
        } catch (SolberenException e) {
          Log.e(TAG, "loadLoyaltyInformation(): " + e.getMessage());
        }

        clearState();
      }
    }


    /** Called if the user cancelled the authentication process. */
    @Override
    public void onCancel() {
      Log.d(TAG, "authCallback.onCancel");

      // Cancel and back both drop the in-progress flags, so a later tap starts from scratch.
      clearState();
    }


    /** Called if the user went back out of the authentication process. */
    @Override
    public void onBack() {
      Log.d(TAG, "authCallback.onBack");

      clearState();
    }
  };

  /**
   * Clear state after completing connect/disconnect process.
   */
  private void clearState() {
    // The static currentAuthSource and currentAction are left unchanged here; the next click
    // overwrites them.
    authenticatingToDisconnect = false;
    disconnecting = false;
  }
}

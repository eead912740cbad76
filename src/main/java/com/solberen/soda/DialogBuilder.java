package com.solberen.soda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Simple builder for success/failure dialogs.
 */
public class DialogBuilder {
    private static final String TAG = DialogBuilder.class.getSimpleName();

    /**
     * Creates an AlertDialog.Builder with the Soda dialog theme showing the given view.
     *
     */
    public static AlertDialog.Builder getDialogBuilder(View view, Activity activity) {
        // The dialog style is applied through a themed context rather than a builder theme
        // argument, so views inflated from this context also pick up the style.
        final Context sodaContext = new ContextThemeWrapper(activity, KR.get("style/SolberenSodaAlertDialog"));
        AlertDialog.Builder builder = new AlertDialog.Builder(sodaContext);
        builder.setView(view);
        return builder;
    }

    /**
     * Inflates a dialog view based on type, from an existing activity.
     *
     * @param activity the current activity.
     * @param type     the type of issue to inflate.
     * @return new dialog view based on type, or null for an unknown type
     */
    public static View getDialog(String title, String message, DialogType type, Activity activity) {
        // An enum constant not handled below returns null, so callers must check before building
        // the dialog.
        View view = null;
        LayoutInflater factory = activity.getLayoutInflater();

        switch (type) {

            case ERROR:
                view = factory.inflate(KR.get("layout/solberen_soda_dialog_failure"), null);
                TextView tvTitle = (TextView) view.findViewById(KR.get("id/solberen_soda_dialog_failuretitle"));
                TextView tvMessage = (TextView) view.findViewById(KR.get("id/solberen_soda_dialog_failuremessage"));
                // Needed so that links produced by Html.fromHtml in the message can be tapped;
                // without it they render as plain text.
                tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                String supLink = Xlate.getTranslation("solberen.soda.support.link", activity);
                // A message that is not a valid pattern is shown as written.
                String formmatedMsg = message;
                try {
                    // The message is a format pattern whose first placeholder receives the
                    // translated support link; a message without a placeholder comes back
                    // unchanged.
                    formmatedMsg = String.format(message, supLink);

                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "DialogBuider error: " + e);
                }

                setDialogElements(tvTitle, title, tvMessage, formmatedMsg);
                break;

            case SUCCESS:
                view = factory.inflate(KR.get("layout/solberen_soda_dialog_success"), null);
                TextView successTvTitle = (TextView) view.findViewById(KR.get("id/solberen_soda_dialog_successtitle"));
                TextView successTvMessage = (TextView) view.findViewById(KR.get("id/solberen_soda_dialog_successmessage"));
                // Success messages are not formatted, so a literal percent sign in them is shown
                // as written.
                setDialogElements(successTvTitle, title, successTvMessage, message);

                break;

            default:
                break;
        }
        return view;
    }

    private static void setDialogElements(TextView tvt, String title,
                                          TextView tvm, String msg) {

        // Null checks cover layouts that lack one of the text ids; the other view is still filled
        // in.
        if (tvt != null)
            tvt.setText(Html.fromHtml(title));

        if (tvm != null)
            tvm.setText(Html.fromHtml(msg));
    }

    /**
     * Enum to represent the types of dialogs available.
     */
    public enum DialogType {
        ERROR,
        SUCCESS;
    }
}

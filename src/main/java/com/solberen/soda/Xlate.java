package com.solberen.soda;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

/**
 * Translations: the string resource named by the key with its dots as underscores
 * ("solberen.soda.support.link" reads solberen_soda_support_link); a key without one is shown as
 * itself.
 */
public class Xlate {

    public static String getTranslation(String key, Context context) {
        // getIdentifier gives 0 when no such resource exists, so e.g. a missing
        // solberen_soda_rewards_points shows "solberen.soda.rewards.points".
        int id = context.getResources().getIdentifier(key.replace('.', '_'), "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }

    public static void setTextAndContentDescription(TextView view, String key, Context context) {
        String text = getTranslation(key, context);
        view.setText(text);
        view.setContentDescription(text);
    }

    /**
     * Translates each (view id, key) pair into the TextView with that id inside the view.
     */
    public static void setTextAndContentDescription(View view, Pair<Integer, String>[] idsAndKeys, Context context) {
        for (Pair<Integer, String> idAndKey : idsAndKeys) {
            // Each id must name a TextView inside the view: another view type fails the cast, and
            // an absent id gives null.
            setTextAndContentDescription((TextView) view.findViewById(idAndKey.first), idAndKey.second, context);
        }
    }
}

package com.solberen.soda;

import com.solberen.lab.core.UnityTool;

/**
 * Looks up the app's resources by name, so the SDK needs no generated R class.
 */
public class KR {

    /**
     * @param key "type/name", e.g. "layout/solberen_soda_dialog_failure"
     * @return the resource id, or 0 when there is none
     */
    public static int get(String key) {
        // key must contain "/". Without it, index 1 is out of bounds.
        String[] typeAndName = key.split("/");
        // getResId takes the name first and the type second.
        return UnityTool.getResId(typeAndName[1], typeAndName[0]);
    }
}

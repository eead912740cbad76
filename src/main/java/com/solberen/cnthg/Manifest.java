/*
 * Exposes the app's GCM C2D_MESSAGE permission name as a string constant.
 */
package com.solberen.cnthg;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.solberen.cnthg.permission.C2D_MESSAGE";
    }
}

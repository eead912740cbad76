package com.solberen.soda.auth;

/**
 * The networks a player can connect.
 */
public enum AuthSource {
    /**
     * Each name is sent to the backend as the network and builds layout ids, so renaming one
     * changes both.
     */
    FACEBOOK, GOOGLEPLUS
}

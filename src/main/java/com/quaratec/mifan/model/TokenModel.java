/*
 * Wraps the single login token string, which stays null until set.
 */
package com.quaratec.mifan.model;

/**
 * The login token.
 */
public class TokenModel {
    private String token;

    public String getToken() {
        return token;
    }
}

/*
 * Every field is a String, including expires_in, so any numeric use needs parsing.
 */
package com.zenbelor.scanner.model;

/**
 * token 接口返回
 */
public class TokenData {

    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String scope;
    public String session_key;
    public String session_secret;
}

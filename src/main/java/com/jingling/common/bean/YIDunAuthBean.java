/*
 * Immutable token pair from the one-click phone check; startPhoneVerify sends both to
 * AppServer.yiDunAuth. Result holds a phone number in a public mutable field.
 */
package com.jingling.common.bean;

public class YIDunAuthBean {
    private final String token;
    private final String accessToken;

    public YIDunAuthBean(String token, String accessToken) {
        this.token = token;
        this.accessToken = accessToken;
    }

    public String getToken() { return token; }

    public String getAccessToken() { return accessToken; }

    public static class Result {
        public String phone;

        public Result(String phone) { this.phone = phone; }
    }
}

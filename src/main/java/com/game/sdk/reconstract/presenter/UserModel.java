/*
 * Keeps one process-wide User, which stays null until setUser is called. RegisterManager reads it
 * and adds its uid and token to a request whenever it is set.
 */
package com.game.sdk.reconstract.presenter;

/**
 * Holds the signed-in user. The sign-in that opens the account screens sets it.
 */
public class UserModel {
    private static final UserModel instance = new UserModel();

    private User user;

    public static UserModel getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static class User {
        public String uid;
        public String token;
        public String phone;

        public User(String uid, String token, String phone) {
            this.uid = uid;
            this.token = token;
            this.phone = phone;
        }
    }
}

/*
 * Gson fills these from the forum's /user answer; a guest gets none.
 */
package com.wellaren.model.forum;

/**
 * The signed-in member.
 */
public class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
}

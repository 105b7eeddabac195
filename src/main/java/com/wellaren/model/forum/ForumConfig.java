/*
 * Gson fills these from the forum's /config answer; a key the forum leaves out stays null, which
 * ForumAccount reads as off.
 */
package com.wellaren.model.forum;

/**
 * The forum's switches, each "1" for on and "0" for off.
 */
public class ForumConfig {
    public String signUpEnabled;
    public String guestPeopleAccess;
    public String guestSearchEnabled;
    public String messageEnabled;
    public String conversationEnabled;
    public String peopleDisabled;
}

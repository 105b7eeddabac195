/*
 * Holds what the session has loaded for one module's forum and answers the tab's questions from
 * it. The account counts as signed in while user is set, and a switch counts as on only when
 * config is loaded and the switch is exactly "1".
 */
package com.wellaren.model.forum;

/**
 * A member's account on the forum of one module: the forum's switches and the signed-in member.
 */
public class ForumAccount {

    /** The forum's base URL. */
    public final String url;
    public ForumConfig config;
    public ForumUser user;

    public ForumAccount(String url) {
        this.url = url;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    public boolean isPeopleDisabled() {
        return config != null && "1".equals(config.peopleDisabled);
    }
}

/*
 * Holds the live state of one forum module, which ForumRepository shares between screens: server
 * URL, board flags, signed-in user and session. The flag checks count a flag as set only when
 * config has been loaded and the flag is exactly "1".
 */
package com.wellaren.entity.forum;

/**
 * A forum module of the app: its server, board settings, signed-in user and server session.
 */
public final class ForumModule {
  public final long id;
  public String url;
  public Config config;
  public User user;
  public String session;

  public ForumModule(long id) {
    this.id = id;
  }

  /** Board settings, each flag "1" or "0". */
  public static final class Config {
    public String signUpEnabled;
    public String guestMemberList;
    public String guestSearch;
    public String messages;
    public String conversations;
    public String hideMemberList;
  }

  public static final class User {
    public String userName;
    public String userId;
    public String avatarUrl;
  }

  /**
   * Signed in means signIn has set a user; session is not checked.
   */
  public boolean isSignedIn() {
    return user != null;
  }

  public boolean allowsGuestSearch() {
    return config != null && "1".equals(config.guestSearch);
  }

  public boolean supportsMessages() {
    return config != null && "1".equals(config.messages);
  }

  public boolean supportsConversations() {
    return config != null && "1".equals(config.conversations);
  }

  public boolean hidesMemberList() {
    return config != null && "1".equals(config.hideMemberList);
  }
}

package com.wellaren.entity.forum;

/**
 * The forum's counters; null where the server left one out.
 */
public final class ForumStatistics {
  /**
   * Boxed so that a counter the server left out stays distinct from 0.
   */
  public Long totalThreads;
  public Long totalPosts;
  public Long totalMembers;
  public Long activeMembers;
  public Long totalOnline;
  public Long guestOnline;
}

package com.wellaren.entity;

/**
 * One counter as shown: its name and formatted value.
 */
public final class StatisticsItem {
  /**
   * Already formatted for display, e.g. "1,234".
   */
  public String name;
  public String value;
}

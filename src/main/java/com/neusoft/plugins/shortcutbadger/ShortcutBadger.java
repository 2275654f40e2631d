package com.neusoft.plugins.shortcutbadger;

import android.content.Context;

/**
 * Sets the launcher icon's badge count, handing on to me.leolin's ShortcutBadger.
 */
public final class ShortcutBadger {

  private final Context context;

  private ShortcutBadger(Context context) {
    this.context = context;
  }

  public static ShortcutBadger with(Context context) {
    return new ShortcutBadger(context);
  }

  /** 0 removes the badge; a launcher without badge support leaves the icon as it is. */
  public void count(int badgeCount) {
    me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, badgeCount);
  }

}

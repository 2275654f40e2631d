/*
 * Deprecated checked exception that carries only a message to its catcher.
 */
package com.neusoft.plugins.shortcutbadger;

@Deprecated
public class ShortcutBadgeException extends Exception {

  public ShortcutBadgeException(String message) {
    super(message);
  }

}

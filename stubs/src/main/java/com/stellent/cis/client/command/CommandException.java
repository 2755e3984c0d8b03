/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): a failed request; its message is never null.
 */
package com.stellent.cis.client.command;

public class CommandException extends Exception {
  private static final long serialVersionUID = 1L;

  public CommandException(String message) {
    super(String.valueOf(message));
  }
}

/*
 * Kinds of command a CommandSpec carries: search, consumer or loyalty events.
 */
package com.vallera.branovan.android.lib.command.impl;

public enum CommandType {
	/**
	 * The Search.
	 */
	SEARCH, CONSUMER, LOYALTY_EVENTS

}

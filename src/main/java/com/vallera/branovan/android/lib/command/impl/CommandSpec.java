package com.vallera.branovan.android.lib.command.impl;

import com.vallera.branovan.android.sdk.model.SearchResourceType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A command, with type and parameters.
 */
public final class CommandSpec {
	/**
	 * Create a command from given type.
	 * 
	 * @param pType
	 */
	public CommandSpec(final CommandType pType) {
		// The params list is empty and immutable, so it is never null.
		this(pType, Collections.<Object>emptyList());
	}

	/**
	 * Create a SEARCH command.
	 * @param pTypes
	 * 
	 * @return Command spec
	 */
	public static CommandSpec ofSearch(final SearchResourceType ... pTypes) {
		// Arrays.asList returns a fixed-size list backed by the array, so adding or removing
		// throws.
		return new CommandSpec(CommandType.SEARCH, Arrays.asList(pTypes));
	}

	public final CommandType type;

	/**
	 * Holds the constructor's parameters, whatever the command type; for ofSearch these are
	 * SearchResourceType values.
	 */
	public final List types;

	/**
	 * Create command of given type with parameters.
	 * 
	 * @param pType
	 * @param pParams
	 */
	public CommandSpec(final CommandType pType, final List pParams) {
		this.type = pType;
		this.types = pParams;
	}
}

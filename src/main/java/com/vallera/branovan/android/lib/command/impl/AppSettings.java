/*
 * Fixed groups of commands, built once when the class loads, each held in a public static set of
 * CommandSpec entries. A search spec names several resource types that are searched together in
 * one spec, while the other specs name the consumer or loyalty events command. The static block
 * fills every field before any of them can be read, and the order of types inside a search spec is
 * kept as written.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.vallera.branovan.android.sdk.model.SearchResourceTypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public abstract class AppSettings {

    public static final HashSet<CommandSpec> priteFenConfigTypes;
    public static final HashSet<CommandSpec> consumerOnlyTypes;
    public static final HashSet<CommandSpec> heroConfigWelcomeMenuTypes;
    public static final HashSet<CommandSpec> heroConfigWelcomeWalletMenuTypes;
    public static final HashSet<CommandSpec> loyaltyOnlyTypes;
    public static final HashSet<CommandSpec> walletOnlyTypes;
    public static final HashSet<CommandSpec> broadSearchTypes;
    public static final HashSet<CommandSpec> loyaltyWalletTypes;
    public static final HashSet<CommandSpec> consumerLoyaltyTypes;

    static {

        // One search spec, not three: the hero, menu and configuration types go into a single
        // CommandSpec, so the set has exactly one element.
        priteFenConfigTypes = new HashSet<>(
            Collections.singletonList(
                CommandSpec.ofSearch(
                    SearchResourceTypes.heroImageType(),
                    SearchResourceTypes.menuImageType(),
                    SearchResourceTypes.configurationType())));

        consumerOnlyTypes = new HashSet<>(
            Collections.singletonList(new CommandSpec(CommandType.CONSUMER)));

        heroConfigWelcomeMenuTypes = new HashSet<>(
            Collections.singletonList(
                CommandSpec.ofSearch(
                    SearchResourceTypes.heroImageType(),
                    SearchResourceTypes.configurationType(),
                    SearchResourceTypes.welcomeImageType(),
                    SearchResourceTypes.menuImageType())));

        // Same types as heroConfigWelcomeMenuTypes with the wallet type added to its single search
        // spec.
        heroConfigWelcomeWalletMenuTypes = new HashSet<>(
            Collections.singletonList(
                CommandSpec.ofSearch(
                    SearchResourceTypes.heroImageType(),
                    SearchResourceTypes.configurationType(),
                    SearchResourceTypes.welcomeImageType(),
                    SearchResourceTypes.walletType(),
                    SearchResourceTypes.menuImageType())));

        loyaltyOnlyTypes = new HashSet<>(
            Collections.singletonList(new CommandSpec(CommandType.LOYALTY_EVENTS)));

        walletOnlyTypes = new HashSet<>(
            Collections.singletonList(
                CommandSpec.ofSearch(SearchResourceTypes.walletType())));

        // The widest search: configuration, hero, nearby, welcome, wallet, site, tag and menu
        // types, all in one spec.
        broadSearchTypes = new HashSet<>(
            Collections.singletonList(
                CommandSpec.ofSearch(
                    SearchResourceTypes.configurationType(),
                    SearchResourceTypes.heroImageType(),
                    SearchResourceTypes.nearbyType(),
                    SearchResourceTypes.welcomeImageType(),
                    SearchResourceTypes.walletType(),
                    SearchResourceTypes.siteType(),
                    SearchResourceTypes.tagType(),
                    SearchResourceTypes.menuImageType())));

        // Two elements: the loyalty events command plus a separate wallet-only search spec, unlike
        // the single combined searches above.
        loyaltyWalletTypes = new HashSet<>(
            Arrays.asList(
                new CommandSpec(CommandType.LOYALTY_EVENTS),
                CommandSpec.ofSearch(SearchResourceTypes.walletType())));

        // Two command specs and no search: consumer and loyalty events.
        consumerLoyaltyTypes = new HashSet<>(
            Arrays.asList(
                new CommandSpec(CommandType.CONSUMER),
                new CommandSpec(CommandType.LOYALTY_EVENTS)));
    }
}

/*
 * Top-level helpers that map integer codes to names and assemble strings with StringBuilder.
 * Several append to a builder the caller passes in and return its whole contents, so that builder
 * is changed and the result includes anything it already held.
 */
package com.microsoft.identity.common.java.authorities

import com.vallera.branovan.android.sdk.BranovanSdkConfiguration

import java.util.Collections
import java.util.HashMap

/**
 * Unknown codes give the literal text "null" rather than failing; requireVersionName throws
 * instead.
 */
fun stringifyVersion(version: Int): String = when(version) {
    1 -> "LEGACY"
    2 -> "LATEST"
    else -> "null"
}

fun stringifyVariance(variance: Int): String = when(variance) {
    1 -> "INVARIANT"
    2 -> "IN_VARIANCE"
    3 -> "OUT_VARIANCE"
    else -> "null"
}

fun app(sdkConfiguration: BranovanSdkConfiguration, builder: StringBuilder, path: String): String {
    builder.append(sdkConfiguration.serverUrl)
    builder.append(path)
    return builder.toString()
}

/**
 * A null second argument is appended as the four characters "null", as Java's StringBuilder does.
 */
fun body(first: String, second: String?): String = StringBuilder(first).append(second).toString()

fun chain(builder: StringBuilder, value: Int, suffix: Char): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun dataBundle(builder: StringBuilder, first: String, second: String): String {
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

fun builderOf(first: String, second: String, third: String): StringBuilder = StringBuilder(first).append(second).append(third)

/**
 * The map is copied first, so later changes to the caller's map do not show through the read-only
 * view.
 */
fun <K, V> unmodifiableCopy(map: HashMap<K, V>): Map<K, V> = Collections.unmodifiableMap(HashMap(map))

fun requireVersionName(version: Int): String = when(version) {
    1 -> "LEGACY"
    2 -> "LATEST"
    else -> throw NullPointerException()
}

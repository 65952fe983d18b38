package com.vallera.branovan.android.client.whitelabel.lib.utils

/**
 * How the registration form compares one attribute when it checks for unsaved changes (the value
 * of its whitelist map): 0 a yes/no value (opt-ins, terms, privacy), 1 a choice from a select
 * list, 2 free text (site, additional texts, membership number, promotion code).
 */
class ValueFlag(@JvmField val type: Int)

package app.tasks

/**
 * A list asked for under key; DispatchRunnable kind 2 hands the loaded list to listener (a
 * ListResultListener) together with that key.
 */
class ListRequest(@JvmField val key: Any?, @JvmField val listener: Any?)

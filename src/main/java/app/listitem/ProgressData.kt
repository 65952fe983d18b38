/*
 * Progress as current and total values, plus a text label.
 */
package app.listitem

data class ProgressData(val current: Float, val total: Float, val text: String)

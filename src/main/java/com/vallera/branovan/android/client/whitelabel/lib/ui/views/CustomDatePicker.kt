package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.ChangeListener
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.config.SearchAttributes
import app.optin.ui.StateLinearLayout
import timber.log.Timber
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Custom view to show configurable date input view
 */
open class CustomDatePicker(context: Context, attrs: AttributeSet?) : StateLinearLayout(context, attrs), TextWatcher,
    View.OnFocusChangeListener, InputFilter {
    /**
     * Fields are fixed at construction from R.layout.custom_datepicker; mode 2 hides this one but
     * it is still read and written.
     */
    private val daysField: EditText
    private val monthsField: EditText
    private val yearsField: EditText
    // 1: day, month and year fields; 2: month and year fields only
    private val mode: Int
    private var changeListener: ChangeListener? = null
    private var currentField: EditText? = null

    init {
        //Handle attributes
        var theme = context.theme
        val typedArray = theme.obtainStyledAttributes(
            attrs,
            SearchAttributes.tintAttrs,
            0, 0)
        try {
            // Defaults to 0 when the attribute is unset; getDate applies its emptiness and length
            // checks only for modes 1 and 2.
            mode = typedArray.getInteger(0, 0)
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading the value throws.
            typedArray.recycle()
        }

        // Inflate view
        val layoutView = LayoutInflater.from(context).inflate(R.layout.custom_datepicker, this)

        // Set views
        daysField = layoutView.findViewById<EditText>(R.id.days_text)!!
        monthsField = layoutView.findViewById<EditText>(R.id.months_text)!!
        yearsField = layoutView.findViewById<EditText>(R.id.years_text)!!

        // Set stroke color
        for (field in listOf(daysField, monthsField, yearsField)) {
            (field.background as GradientDrawable).setStroke(2 * layoutView.context.resources.displayMetrics.density.toInt(),
                (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver.getColor(
                    ThemeAttr.button))
        }

        // Set listeners
        daysField.addTextChangedListener(this)
        monthsField.addTextChangedListener(this)
        yearsField.addTextChangedListener(this)
        daysField.onFocusChangeListener = this
        monthsField.onFocusChangeListener = this
        yearsField.onFocusChangeListener = this
        // Set input filters
        daysField.filters = arrayOf(this@CustomDatePicker, InputFilter.LengthFilter(2))
        monthsField.filters = arrayOf(this@CustomDatePicker, InputFilter.LengthFilter(2))
        yearsField.filters = arrayOf(this@CustomDatePicker, InputFilter.LengthFilter(4))
        // Mode 2 hides the day field and splits the width 0.4 to 0.6 between month and year.
        if (mode == 2) {
            daysField.visibility = GONE
            val monthParams = monthsField.layoutParams as LinearLayout.LayoutParams
            monthParams.apply {
                weight = 0.4f
            }
            monthsField.layoutParams = monthParams
            val yearParams = yearsField.layoutParams as LinearLayout.LayoutParams
            yearParams.apply {
                weight = 0.6f
            }
            yearsField.layoutParams = yearParams
        }
    }

    private fun setFieldFocusStroke(field: View, focused: Boolean) {
        // Density is truncated to an integer first, so at density 2.75 the focused stroke is 6 px
        // and the others 4 px.
        var width = if (focused)
            3
        else
            2
        (field.background as GradientDrawable).setStroke(width * field.context.resources.displayMetrics.density.toInt(),
            (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver.getColor(
                ThemeAttr.button))
    }

    /**
     * Set two digit text value on an [EditText] related to the date fields
     *
     * @param editText [EditText] to set value for
     * @param value value to be set
     */
    private fun setTwoDigitText(editText: EditText, value: Int) {
        // Pads 1 to 9 with a leading zero, e.g. 7 becomes "07"; 0 is written as "0", which getDate
        // rejects in mode 1.
        if(value > 0 && value < 10) {
            editText.setText("0${value}")
        } else {
            editText.setText("${value}")
        }
    }

    /**
     * Set change listener for the date picker field
     *
     * @param listener where to notify value changes
     */
    fun setChangeListener(listener: ChangeListener?) {
        changeListener = listener
    }

    /**
     * Automatically focus on first EditText for date selection
     */
    fun focusDefaultField() {
        if(daysField.visibility == View.VISIBLE) {
            daysField.requestFocus()
            daysField.setSelection(daysField.text.length)
            // currentField tells filter() which range limit to apply to new digits.
            currentField = daysField
        } else {
            monthsField.requestFocus()
            monthsField.setSelection(monthsField.text.length)
            currentField = monthsField
        }
    }

    /**
     * Get day [EditText]
     *
     * @return [EditText] for days
     */
    fun getmDays(): EditText {
        return daysField
    }

    /**
     * Get months [EditText]
     *
     * @return [EditText] for months
     */
    fun getmMonths(): EditText {
        return monthsField
    }

    /**
     * Get years [EditText]
     *
     * @return [EditText] for years
     */
    fun getmYears(): EditText {
        return yearsField
    }

    /**
     * Get date of the data picker
     *
     * @return date object for a input date (if values are correct) or null if the field are invalid
     */
    fun getDate(): Date? {
        //Mandatory day, month and year values, check if they are empty
        if((mode == 1 &&
                    (TextUtils.isEmpty(yearsField.text.toString()) ||
                            (TextUtils.isEmpty(monthsField.text.toString()) ||
                                    (TextUtils.isEmpty(daysField.text.toString())))))
            || (mode == 1 &&
                            (daysField.text.toString() == "0" || daysField.text.toString() == "00" ||
                                    monthsField.text.toString() == "0" || monthsField.text.toString() == "00"))
            || (mode == 2 && (TextUtils.isEmpty(yearsField.text.toString()) ||
                                (TextUtils.isEmpty(monthsField.text.toString()))))
            || (mode == 1 && (monthsField.text.toString() == "0" || monthsField.text.toString() == "00"))
            // Year has to have 4 digits and month and day 2
            || (mode == 1
                            && (yearsField.text.toString().length != 4 || monthsField.text.toString().length != 2 || daysField.text.toString().length != 2))
            || (mode == 2
                            && (yearsField.text.toString().length != 4 || monthsField.text.toString().length != 2))
        )
            // Returns null without error styling; only parse and calendar failures below mark the
            // fields red.
            return null

        // Only date fields are set below, so the hour, minute and second keep the current time's
        // values.
        val calendar = Calendar.getInstance()
        // Non-lenient, so a day like 31 in February throws when the time is computed instead of
        // rolling into March.
        calendar.isLenient = false
        try {
            // Without a day field the date is pinned to the 1st of the month.
            if(mode == 1)
                calendar.set(Calendar.DAY_OF_MONTH, daysField.text.toString().toInt())
            else
                calendar.set(Calendar.DAY_OF_MONTH, 1)
            calendar.set(Calendar.MONTH, monthsField.text.toString().toInt() - 1) //-1 since in calendar months 0-11
            calendar.set(Calendar.YEAR, yearsField.text.toString().toInt())
        } catch (e: NumberFormatException) {
            setError(true)
            return null
        }

        try {
            // Out-of-range fields are only detected here, because a non-lenient calendar validates
            // when the time is computed.
            return calendar.time
        } catch (e: IllegalArgumentException) {
            setError(true)
            return null
        }
    }

    /**
     * Get date string of the data picker if valid
     *
     * @return date string in ISO format or null if invalid
     */
    fun getDateString(): String? {
        val date = getDate() ?: return null
        // Same pattern setDate parses, so this string can be fed back into setDate.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        return simpleDateFormat.format(date)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Called on every edit of any field; setDate detaches this watcher so its own refills
        // don't trigger it.
        changeListener?.updateSubmitEnabled()
    }

    /**
     * The enabled stroke is always 2 density units; focus thickening is not restored here.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        var strokeColor = (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver.getColor(
            ThemeAttr.button)
        if(!enabled)
            strokeColor = ColorUtils.setAlphaComponent(strokeColor, 96)
        for (field in listOf(daysField, monthsField, yearsField)) {
            (field.background as GradientDrawable).setStroke(2 * context.resources.displayMetrics.density.toInt(),
                strokeColor)
        }
    }

    /**
     * Installs fresh drawables on all three fields, replacing any stroke set by focus or enable
     * changes.
     */
    fun setError(error: Boolean) {
        if(error) {
            daysField.background = ContextCompat.getDrawable(context, R.drawable.edit_text_background_error)
            monthsField.background = ContextCompat.getDrawable(context, R.drawable.edit_text_background_error)
            yearsField.background = ContextCompat.getDrawable(context, R.drawable.edit_text_background_error)
        } else { // Reset error
            daysField.background = ContextCompat.getDrawable(context, R.drawable.edit_text_background)
            monthsField.background = ContextCompat.getDrawable(context, R.drawable.edit_text_background)
            yearsField.background = ContextCompat.getDrawable(context, R.drawable.edit_text_background)
        }
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Exactly one field gets the thick stroke, and currentField follows the last focused
        // field.
        if(hasFocus) { // Focus
            if(view == daysField) {
                currentField = daysField
                setFieldFocusStroke(daysField, true)
                setFieldFocusStroke(monthsField, false)
                setFieldFocusStroke(yearsField, false)
            } else if(view == monthsField) {
                currentField = monthsField
                setFieldFocusStroke(daysField, false)
                setFieldFocusStroke(monthsField, true)
                setFieldFocusStroke(yearsField, false)
            } else if(view == yearsField) {
                currentField = yearsField
                setFieldFocusStroke(daysField, false)
                setFieldFocusStroke(monthsField, false)
                setFieldFocusStroke(yearsField, true)
            }
        } else { // Lose focus
            // currentField is the field last focused, so leaving it thins that field's stroke.
            if(currentField != null) {
                setFieldFocusStroke(currentField!!, false)
            }
            // Two-digit years below the current year's last two digits go to the 2000s, others to
            // the 1900s; if the year ends in 25, "24" becomes 2024 and "25" becomes 1925.
            if(view == yearsField && yearsField.text != null && yearsField.text.length == 2) {
                // Try to select correct century
                var year = yearsField.text.toString().toInt()
                if(year < 100)
                    if(year < Calendar.getInstance().get(Calendar.YEAR) % 100)
                        year += 2000
                    else
                        year += 1900
                yearsField.setText(year.toString())
                // Rewrites all fields zero-padded once the whole date is valid; leaves them as
                // they are while incomplete.
                getDateString()?.let { setDate(it) }
            } else if(view == monthsField && monthsField.text != null && monthsField.text.length == 1) {
                try {
                    // "3" becomes "03"; a non-numeric value is logged and left as typed.
                    setTwoDigitText(monthsField, monthsField.text.toString().toInt())
                } catch(e: Exception) {
                    Timber.e(e, "Could not set months value")
                }
            } else if(view == daysField && daysField.text != null && daysField.text.length == 1) {
                try {
                    setTwoDigitText(daysField, daysField.text.toString().toInt())
                } catch(e: Exception) {
                    Timber.e(e, "Could not set days value")
                }
            }
        }
    }

    // Input filter
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Deletions and input not starting with a digit pass through; only digit insertions are
        // range-checked.
        if (source.toString() == "" || source!![0] < '0' || source[0] > '9') return null
        // The year field has no range check, only the four-character length cap.
        // The limit is checked on the text as it would read after the edit.
        val result = SpannableStringBuilder(dest!!).replace(dstart, dend, source, start, end)
        if(currentField == daysField) {
            // Returning an empty string drops the typed character.
            if (exceedsLimit(result, "", 31)) return ""
        } else if(currentField == monthsField) {
            if (exceedsLimit(result, "", 12)) return ""
        }
        return null
    }

    /**
     * Set date to fields from input string
     *
     * @param dateString input date string
     */
    fun setDate(dateString: String) {
        // Watchers are detached so these programmatic setText calls don't reach the change
        // listener; they are re-added at the end.
        daysField.removeTextChangedListener(this)
        monthsField.removeTextChangedListener(this)
        yearsField.removeTextChangedListener(this)

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        var dateObj: Date? = null
        try {
            dateObj = simpleDateFormat.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val calendar = Calendar.getInstance()
        // A string not in this pattern leaves dateObj null, and this line throws
        // NullPointerException.
        calendar.time = dateObj!!
        if(daysField.visibility == View.VISIBLE) {
            setTwoDigitText(daysField, calendar.get(Calendar.DAY_OF_MONTH))
        }
        setTwoDigitText(monthsField, calendar.get(Calendar.MONTH) + 1) //+1 since in calendar months 0-11
        yearsField.setText(calendar.get(Calendar.YEAR).toString())

        daysField.addTextChangedListener(this)
        monthsField.addTextChangedListener(this)
        yearsField.addTextChangedListener(this)
    }

    /**
     * Set views to be editable or not (with keyboard)
     *
     * @param editable true if the input fields can be edited
     */
    fun setEditable(editable: Boolean) {
        // Clearing focusable as well keeps the fields from taking focus while not editable.
        daysField.isEnabled = editable
        monthsField.isEnabled = editable
        yearsField.isEnabled = editable
        daysField.isFocusable = editable
        monthsField.isFocusable = editable
        yearsField.isFocusable = editable
        daysField.isFocusableInTouchMode = editable
        monthsField.isFocusableInTouchMode = editable
        yearsField.isFocusableInTouchMode = editable
    }

    companion object {
        /**
         * Check if user input exceeds set limit with new input
         *
         * @param spanned current value
         * @param source to append
         * @param lengthLimit to be checked
         * @return true if exceeds length limit
         */
        fun exceedsLimit(spanned: Spanned, source: CharSequence, lengthLimit: Int) : Boolean {
            // Judged on the current text followed by source: "32" is refused for days, "13" for
            // months. A single digit is never refused, nor is text that is not a number.
            val value = (spanned.toString() + source).toIntOrNull() ?: return false
            return value > lengthLimit
        }
    }
}

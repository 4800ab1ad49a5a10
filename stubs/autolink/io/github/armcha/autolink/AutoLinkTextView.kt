// Stand-in for the autolink library, which no registry here serves: a TextView that finds phone
// numbers and URLs in its text and makes them clickable. Only the members that the app calls.
package io.github.armcha.autolink

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

sealed class Mode(val regex: Regex)

object MODE_PHONE : Mode(Regex("""(\+\d{1,3}[ .-]?)?\(?\d{3}\)?[ .-]?\d{3}[ .-]?\d{4}"""))

object MODE_URL : Mode(Regex("""(https?://|www\.)\S*[^\s.,;:!?)]""", RegexOption.IGNORE_CASE))

/** A link found in the text: originalText is the matched text. */
data class AutoLinkItem(val originalText: String, val mode: Mode)

class AutoLinkTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    // Both are null while TextView's constructor calls setText.
    private var modes: List<Mode>? = null
    private var onClick: ((AutoLinkItem) -> Unit)? = null

    fun addAutoLinkMode(vararg modes: Mode) {
        this.modes = this.modes.orEmpty() + modes
        movementMethod = LinkMovementMethod.getInstance()
        text = text
    }

    fun onAutoLinkClick(body: (AutoLinkItem) -> Unit) {
        onClick = body
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        val modes = modes
        if (text == null || modes.isNullOrEmpty()) return super.setText(text, type)
        val spannable = SpannableString(text)
        // Text set again keeps its old links: they are found anew.
        spannable.getSpans(0, spannable.length, LinkSpan::class.java).forEach { spannable.removeSpan(it) }
        val taken = mutableListOf<IntRange>()
        for (mode in modes) for (match in mode.regex.findAll(text)) {
            if (taken.any { it.first <= match.range.last && match.range.first <= it.last }) continue
            taken += match.range
            spannable.setSpan(LinkSpan(AutoLinkItem(match.value, mode)), match.range.first, match.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        super.setText(spannable, BufferType.SPANNABLE)
    }

    private inner class LinkSpan(val item: AutoLinkItem) : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick?.invoke(item)
        }
    }
}

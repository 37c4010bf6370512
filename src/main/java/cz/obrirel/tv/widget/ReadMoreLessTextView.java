/*
 * Shows text cut to about trimLength characters followed by a clickable expand label, or the full
 * text followed by a collapse label. Every setText stores the raw text and buffer type, and
 * setChangedText renders it through getTrimmedText, which picks a form from readMore. A single
 * shared ReadMoreClickableSpan on the label flips readMore, re-renders and logs a statistics
 * event.
 */
package cz.obrirel.tv.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import cz.obrirel.tv.R;
import cz.obrirel.tv.stats.HelperTVStat;

/**
 * TextView which shows a trimmed text with a clickable "read more" / "read less" toggle.
 */
public class ReadMoreLessTextView extends AppCompatTextView {
    private static final String TAG = "___ReadMoreLessTextView";

    private static final int trimLength = 240;
    private static final int trimLines = 5;

    private CharSequence text;
    private TextView.BufferType bufferType = TextView.BufferType.SPANNABLE;
    private boolean readMore = true;
    private CharSequence trimExpandedText;
    private CharSequence trimCollapsedText;

    /**
     * While this is 0, getTrimmedText returns the raw text untouched; each render and the first
     * global layout set it to trimLength.
     */
    private int lineEndIndex;
    private int colorClickableText;
    private ReadMoreClickableSpan viewMoreSpan;

    public ReadMoreLessTextView(Context context) {
        this(context, null);
    }

    public ReadMoreLessTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ReadMoreLessTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        trimCollapsedText = getResources().getString(R.string.read_more);
        trimExpandedText = getResources().getString(R.string.read_less);
        colorClickableText = ContextCompat.getColor(context, R.color.colorAccent);

        viewMoreSpan = new ReadMoreClickableSpan(this);

        // LinkMovementMethod is what delivers taps to the ClickableSpan, and the transparent
        // highlight hides the press color over the label.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);

        onGlobalLayoutLineEndIndex();
    }

    private void onGlobalLayoutLineEndIndex() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A text set before this layout is shown again trimmed to trimLength, with the
                // label and its span.
                refreshLineEndIndex();
                setChangedText();
            }
        });
    }

    @Override
    public void setText(CharSequence charSequence, TextView.BufferType type) {
        // The raw text is kept so later renders from clicks or layout rebuild from it, not from
        // the trimmed text on screen.
        text = charSequence;
        bufferType = type;
        setChangedText();
    }

    private void setChangedText() {
        super.setText(getDisplayableText(), bufferType);
        // Set after rendering, so a render made while this is still 0 shows the raw text and only
        // later renders trim.
        lineEndIndex = trimLength;
    }

    private CharSequence getDisplayableText() {
        return getTrimmedText(text);
    }

    private CharSequence getTrimmedText(CharSequence text) {
        if (text != null && lineEndIndex > 0) {
            return readMore ? updateCollapsedText() : updateExpandedText();
        }
        return text;
    }

    private CharSequence updateCollapsedText() {
        // Leaves room for "... " and the label plus one more character; e.g. a 9-character label
        // gives 240 - 14 = 226 kept characters.
        int trimEndIndex = lineEndIndex - (trimCollapsedText.length() + 5);
        // A label too long to fit falls back to keeping 241 characters.
        if(trimEndIndex < 0) trimEndIndex = trimLength + 1;
        // Text no longer than the cut is returned as is, with no label and no span, so it cannot
        // be toggled.
        if (trimEndIndex < text.length()) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text, 0, trimEndIndex)
                    .append("... ")
                    .append(trimCollapsedText);
            return addClickableSpan(spannableStringBuilder, trimCollapsedText);
        } else {
            return text;
        }
    }

    private CharSequence updateExpandedText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text, 0, text.length())
                .append(" ")
                .append(trimExpandedText);
        return addClickableSpan(spannableStringBuilder, trimExpandedText);
    }

    private CharSequence addClickableSpan(SpannableStringBuilder spannableStringBuilder, CharSequence trimText) {
        // The span covers exactly the appended label, the last trimText.length() characters; the
        // same viewMoreSpan instance is reused on every new builder.
        spannableStringBuilder.setSpan(viewMoreSpan, spannableStringBuilder.length() - trimText.length(),
                spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    private void refreshLineEndIndex() {
        lineEndIndex = trimLength;
    }

    private static class ReadMoreClickableSpan extends ClickableSpan {
        private final ReadMoreLessTextView parent;

        public ReadMoreClickableSpan(ReadMoreLessTextView parent) {
            this.parent = parent;
        }

        @Override
        public void onClick(View widget) {
            // Flipped before the re-render so the other form is built; the event then reports the
            // new state, expanded logging a more click and collapsed a less click.
            parent.readMore = !parent.readMore;
            parent.setChangedText();
            if(!parent.readMore) {
                HelperTVStat.Event.descriptionMoreClick();

            } else {
                HelperTVStat.Event.descriptionLessClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the color is set and the base updateDrawState is not called, so the label gets
            // no underline.
            ds.setColor(parent.colorClickableText);
        }
    }
}

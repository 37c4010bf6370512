/*
 * Shows text over 200 characters cut to its first 201 with a colored suffix, and each click on the
 * view toggles between that and the full text with a second suffix. setText computes the original
 * and trimmed forms once, and the private no-argument setText re-renders from the trim flag. An
 * optional weakly held IToggle hears each new trim state and every change of layout bounds.
 */
package cz.obrirel.tv.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import cz.obrirel.tv.R;
import cz.obrirel.tv.stats.HelperTVStat;

import java.lang.ref.WeakReference;

/**
 * TextView which trims long text and toggles between trimmed and full text on click.
 */
public final class TextML extends AppCompatTextView implements View.OnClickListener {
    /**
     * trim receives the state after each click; toggle is called from onLayout when the bounds
     * changed.
     */
    public interface IToggle {
        void trim(boolean trim);
        void toggle();
    }

    private static final int DEFAULT_TRIM_LENGTH = 200;
    private static final int SPAN_FLAG = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    /**
     * Needs at least two entries: entry 0 follows trimmed text and needs at least two characters,
     * entry 1 follows full text.
     */
    private final CharSequence[] ellipsize;

    private boolean trim = true;
    private int trimLength = DEFAULT_TRIM_LENGTH;

    public TextML(Context context) {
        this(context, null);
    }
    public TextML(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        ellipsize = getResources().getStringArray(R.array.text_ml_texts);
        setOnClickListener(this);
    }

    private TextView.BufferType bufferType;
    private CharSequence originalText;
    private CharSequence trimmedText;
    private boolean append;
    private WeakReference<IToggle> toggle;

    @Override
    public void setText(CharSequence charSequence, TextView.BufferType type) {
        // The raw text is set first, then replaced by the rendered form in a SPANNABLE buffer, so
        // the caller's buffer type is not kept.
        super.setText(charSequence, type);
        // Text of 200 characters or fewer gets no suffix and looks the same in both states.
        append = charSequence != null && charSequence.length() > DEFAULT_TRIM_LENGTH;
        originalText = charSequence;
        // Example: a 500-character text keeps characters 0 to 200, so 201 characters, before the
        // suffix is added.
        trimmedText = getTrimmedText(charSequence);
        setText();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a change of size or position notifies the callback.
        if (!changed) return;

        if (toggle != null) {
            IToggle toggle = this.toggle.get();
            if (toggle != null) {
                toggle.toggle();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The event is chosen before the flip, so clicking trimmed text logs a more click.
        if (trim) {
            HelperTVStat.Event.descriptionMoreClick();
        } else {
            HelperTVStat.Event.descriptionLessClick();
        }
        trim = !trim;
        setText();

        if (this.toggle == null) return;
        IToggle toggle = this.toggle.get();
        if (toggle != null) {
            toggle.trim(trim);
        }
    }

    private void setText() {
        super.setText(getDisplayableText(), BufferType.SPANNABLE);
    }

    private CharSequence getDisplayableText() {
        CharSequence text = trim ? trimmedText : originalText;
        return !append ? text : trim ? getTextMore(text) : getTextLess(text);
    }

    private CharSequence getTextMore(CharSequence text) {
        SpannableString string = SpannableString.valueOf(TextUtils.concat(text, ellipsize[0]));
        int first = string.length() - ellipsize[0].length();

        ForegroundColorSpan color0 = new ForegroundColorSpan(getColor(R.color.gray5));
        ForegroundColorSpan color1 = new ForegroundColorSpan(getColor(R.color.blue1));
        string.setSpan(color0, first, first + 2, SPAN_FLAG);
        string.setSpan(color1, first + 2, string.length(), SPAN_FLAG);
        return string;
    }

    private CharSequence getTextLess(CharSequence text) {
        SpannableString string = SpannableString.valueOf(TextUtils.concat(text, " ", ellipsize[1]));
        string.setSpan(
            new ForegroundColorSpan(getColor(R.color.blue1)),
            string.length() - ellipsize[1].length(), string.length(), SPAN_FLAG);
        return string;
    }

    private int getColor(@ColorRes int res) {
        return ResourcesCompat.getColor(getResources(), res, getContext().getTheme());
    }

    private CharSequence getTrimmedText(CharSequence charSequence) {
        // Returns the same object, including null, when not longer than trimLength; otherwise a
        // copy of characters 0 to trimLength inclusive.
        return !(charSequence != null && charSequence.length() > trimLength) ? charSequence
                : new SpannableStringBuilder(charSequence, 0, trimLength + 1);
    }

    public CharSequence getOriginalText() {
        return originalText;
    }
    public void setToggleCB(IToggle toggle) {
        // Only a weak reference is kept, so the caller must hold the callback elsewhere or it
        // stops being called.
        this.toggle = new WeakReference<>(toggle);
    }

    public void setTrim(boolean trim) {
        // Nothing is re-rendered here; the new state shows on the next setText or click.
        this.trim = trim;
    }
}

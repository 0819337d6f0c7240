/*
 * Builds styled text segment by segment with Android spans. Builder keeps the text of the current
 * segment plus a set of pending styles, and setters only record them. append or build moves the
 * segment into the shared SpannableStringBuilder, attaches one span per pending style over exactly
 * that segment's range, and resets the styles so they do not leak into the next segment. Colors
 * use a sentinel value and sizes use -1 to mean unset. Calls therefore go of(text), the setters
 * for that text, then append(next) with its own setters, and build() last.
 */
package com.alvilia.ubabe.core.util;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.alvilia.ubabe.core.App;

public class SpanUtils {

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private SpanUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static Builder of(@NonNull CharSequence text) {
        return new Builder(text);
    }

    /**
     * One instance builds one result; its style fields describe only the segment not yet appended.
     */
    public static class Builder {
        private int flags;
        @ColorInt

        private int foregroundColor;
        @ColorInt

        private int backgroundColor;
        @ColorInt

        private int quoteColor;
        private boolean strikethrough;
        private boolean subscript;
        private boolean superscript;
        private boolean underline;
        private boolean bold;
        private boolean italic;
        private boolean boldItalic;
        /**
         * -1 marks relativeSize and scaleX as unset, so a proportion of exactly -1 is ignored.
         */
        private float relativeSize;
        private float scaleX;

        /**
         * Sentinel for the three colors. A color equal to 0x12000000 can never be applied, while 0
         * (transparent) is applied like any other color.
         */
        private int unsetColor = 0x12000000;

        /**
         * The has* flags mark bullet, margin, image and blur settings as set, because their values
         * (a margin of 0, for example) cannot double as a sentinel.
         */
        private boolean hasBullet;
        private int bulletColor;
        private int bulletRadius;


        private boolean hasLeadingMargin;
        private int leadingFirst;
        private int leadingRest;

        private String typeface;
        private Layout.Alignment alignment;

        private String url;
        private boolean hasBitmap;
        private Bitmap bitmap;
        private boolean hasDrawable;
        private Drawable drawable;
        private boolean hasUri;
        private Uri uri;

        @DrawableRes
        private int resId;
        private boolean hasResId;

        private ClickableSpan clickableSpan;
        private boolean hasBlur;
        private float blurRadius;
        private BlurMaskFilter.Blur blurStyle;

        private CharSequence text;
        private SpannableStringBuilder spannable;

        private void applySpans() {
            // start and end bound only the newly appended text: with 5 characters already built
            // and text "abc", spans cover [5, 8).
            int start = spannable.length();
            spannable.append(text);
            int end = spannable.length();

            if (foregroundColor != unsetColor) {
                spannable.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flags);
                foregroundColor = unsetColor;
            }
            if (backgroundColor != unsetColor) {
                spannable.setSpan(new BackgroundColorSpan(backgroundColor), start, end, flags);
                backgroundColor = unsetColor;
            }
            if (hasLeadingMargin) {
                spannable.setSpan(new LeadingMarginSpan.Standard(leadingFirst, leadingRest),
                        start, end, flags);
                hasLeadingMargin = false;
            }
            if (quoteColor != unsetColor) {
                // Quote and bullet spans use flag 0 instead of flags, so setFlags does not change
                // them.
                spannable.setSpan(new QuoteSpan(quoteColor), start, end,
                        0);
                quoteColor = unsetColor;
            }
            if (hasBullet) {
                spannable.setSpan(new BulletSpan(bulletColor, bulletRadius),
                        start, end,
                        0);
                hasBullet = false;
            }
            if (relativeSize != -1) {
                spannable.setSpan(new RelativeSizeSpan(relativeSize), start, end, flags);
                relativeSize = -1;
            }
            if (scaleX != -1) {
                spannable.setSpan(new ScaleXSpan(scaleX), start, end, flags);
                scaleX = -1;
            }
            if (strikethrough) {
                spannable.setSpan(new StrikethroughSpan(), start, end, flags);
                strikethrough = false;
            }
            if (underline) {
                spannable.setSpan(new UnderlineSpan(), start, end, flags);
                underline = false;
            }
            if (superscript) {
                spannable.setSpan(new SuperscriptSpan(), start, end, flags);
                superscript = false;
            }
            if (subscript) {
                spannable.setSpan(new SubscriptSpan(), start, end, flags);
                subscript = false;
            }
            if (bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
                bold = false;
            }
            if (italic) {
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flags);
                italic = false;
            }
            if (boldItalic) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, flags);
                boldItalic = false;
            }
            if (typeface != null) {
                spannable.setSpan(new TypefaceSpan(typeface), start, end, flags);
                typeface = null;
            }
            if (alignment != null) {
                spannable.setSpan(new AlignmentSpan.Standard(alignment), start, end, flags);
                alignment = null;
            }
            // One image is applied per segment: a bitmap wins over a drawable, a drawable over a
            // URI, and a URI over a resource id. Settings that lose stay set and are applied to
            // the next segment.
            if (hasBitmap || hasDrawable || hasUri || hasResId) {
                if (hasBitmap) {
                    // Bitmap, URI and resource images are loaded with App.getInstance() as the
                    // context, so the application object must already exist.
                    spannable.setSpan(new ImageSpan(App.getInstance(), bitmap), start, end, flags);
                    bitmap = null;
                    hasBitmap = false;
                } else if (hasDrawable) {
                    spannable.setSpan(new ImageSpan(drawable), start, end, flags);
                    drawable = null;
                    hasDrawable = false;
                } else if (hasUri) {
                    spannable.setSpan(new ImageSpan(App.getInstance(), uri), start, end, flags);
                    uri = null;
                    hasUri = false;
                } else {
                    spannable.setSpan(new ImageSpan(App.getInstance(), resId), start, end, flags);
                    resId = 0;
                    hasResId = false;
                }
            }
            // ClickableSpan and URLSpan only react to taps when the TextView uses a
            // LinkMovementMethod.
            if (clickableSpan != null) {
                spannable.setSpan(clickableSpan, start, end, flags);
                clickableSpan = null;
            }
            if (url != null) {
                spannable.setSpan(new URLSpan(url), start, end, flags);
                url = null;
            }
            if (hasBlur) {
                spannable.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)),
                        start, end, flags);
                hasBlur = false;
            }
            // flags goes back to SPAN_EXCLUSIVE_EXCLUSIVE after each segment, so setFlags affects
            // only the segment it was set for.
            flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        }

        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Takes a Spanned flag constant, which decides whether a span grows when text is inserted
         * at its edges.
         */
        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setForegroundColor(@ColorInt int foregroundColor) {
            this.foregroundColor = foregroundColor;
            return this;
        }

        public Builder setQuoteColor(@ColorInt int color) {
            this.quoteColor = color;
            return this;
        }

        public Builder strikethroughSpan() {
            strikethrough = true;
            return this;
        }

        public Builder subscriptSpan() {
            subscript = true;
            return this;
        }

        public Builder superscriptSpan() {
            superscript = true;
            return this;
        }

        public Builder underlineSpan() {
            underline = true;
            return this;
        }

        /**
         * Sentinels are set here because the field defaults would count as set. Without them, a
         * foreground color of 0 would make every segment transparent, and sizes would scale by 0.
         */
        private Builder(@NonNull CharSequence text) {
            this.text = text;
            flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            foregroundColor = unsetColor;
            backgroundColor = unsetColor;
            quoteColor = unsetColor;
            relativeSize = -1;
            scaleX = -1;
            spannable = new SpannableStringBuilder();
        }

        public Builder setBullet(int color, int radius) {
            bulletColor = color;
            bulletRadius = radius;
            hasBullet = true;
            return this;
        }

        public Builder setLeadingMargin(int first, int rest) {
            leadingFirst = first;
            leadingRest = rest;
            hasLeadingMargin = true;
            return this;
        }

        /**
         * Bold, italic and bold-italic are separate flags; each one that is set adds its own
         * StyleSpan.
         */
        public Builder setBoldItalic() {
            boldItalic = true;
            return this;
        }

        public Builder setItalic() {
            italic = true;
            return this;
        }

        /**
         * The resource is used only when no bitmap, drawable or URI is pending for the same
         * segment.
         */
        public Builder setImageResource(@DrawableRes int resourceId) {
            resId = resourceId;
            hasResId = true;
            return this;
        }

        /**
         * A proportion of 1.5f draws the segment at 150% of the TextView's text size.
         */
        public Builder setRelativeSize(float proportion) {
            relativeSize = proportion;
            return this;
        }

        public Builder setScaleX(float proportion) {
            scaleX = proportion;
            return this;
        }

        /**
         * null means no typeface span; a family name such as "monospace" or "serif" is handed to
         * TypefaceSpan.
         */
        public Builder setTypeface(@Nullable String typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setBold() {
            bold = true;
            return this;
        }

        /**
         * null means no alignment span for the segment.
         */
        public Builder setAlignment(@Nullable Layout.Alignment alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        public Builder setBitmap(@NonNull Bitmap bitmap) {
            this.bitmap = bitmap;
            hasBitmap = true;
            return this;
        }

        public Builder setDrawable(@NonNull Drawable drawable) {
            this.drawable = drawable;
            hasDrawable = true;
            return this;
        }

        public Builder setUri(@NonNull Uri uri) {
            this.uri = uri;
            hasUri = true;
            return this;
        }

        public Builder setClickableSpan(@NonNull ClickableSpan clickableSpan) {
            this.clickableSpan = clickableSpan;
            return this;
        }

        /**
         * BlurMaskFilter needs a radius greater than 0, in pixels; style picks one of the Blur
         * variants.
         */
        public Builder setBlurMask(float radius, BlurMaskFilter.Blur style) {
            blurRadius = radius;
            blurStyle = style;
            hasBlur = true;
            return this;
        }

        /**
         * Setters called before append style the earlier text:
         * of("a").setBold().append("b").build() gives "ab" with only "a" bold.
         */
        public Builder append(@NonNull CharSequence text) {
            applySpans();
            this.text = text;
            return this;
        }

        /**
         * Styles the last segment and returns the builder's own SpannableStringBuilder field.
         */
        public SpannableStringBuilder build() {
            applySpans();
            return spannable;
        }
    }
}

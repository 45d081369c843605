/*
 * Text view that maps typeface requests onto asset fonts. The passed typeface is checked first and
 * then the style, which picks the light, italic, bold or regular asset. In the layout editor it
 * keeps the typeface it was given.
 */
package no.evromex.fmdm.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TelenorTextView extends TextView {
    /**
     * Read from the customTextStyle attribute by the two constructors that take attributes. It
     * stays -1 when the attribute is absent or the view is built from a Context alone.
     */
    int useLightFont = -1;

    public TelenorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        useLightFont = attrs.getAttributeIntValue("whatever", "customTextStyle", -1);
    }

    public TelenorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        useLightFont = attrs.getAttributeIntValue("whatever", "customTextStyle", -1);
    }

    public TelenorTextView(Context context) {
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (isInEditMode()) {
            super.setTypeface(tf, style);
        } else {
            Typeface ttf_telenor = Typeface.createFromAsset(getContext().getAssets(), "Telenor.ttf");
            Typeface ttf_telenorMedium = Typeface.createFromAsset(getContext().getAssets(), "Telenor-Bold.ttf");
            Typeface ttf_telenorLight = Typeface.createFromAsset(getContext().getAssets(), "Telenor-Light.ttf");
            Typeface ttf_telenorItalic = Typeface.createFromAsset(getContext().getAssets(), "Telenor-Italic.ttf");

            // This is a reference comparison, so only the shared MONOSPACE instance selects the
            // light font, whatever the style. A BOLD_ITALIC request matches neither style test and
            // gets the regular font.
            if (tf == Typeface.MONOSPACE) {
                super.setTypeface(ttf_telenorLight);
            } else if (style == Typeface.ITALIC) {
                super.setTypeface(ttf_telenorItalic);
            } else if (style == Typeface.BOLD) {
                super.setTypeface(ttf_telenorMedium);
            } else {
                super.setTypeface(ttf_telenor);
            }
        }
    }
}

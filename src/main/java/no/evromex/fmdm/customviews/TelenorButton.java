/*
 * Button that swaps in fonts loaded from the app's assets whenever a typeface is set; only in the
 * layout editor does it keep the typeface it was given.
 */
package no.evromex.fmdm.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * An extension to allow for use of two fonts in a single button.
 */
public class TelenorButton extends Button {
    public TelenorButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public TelenorButton(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public TelenorButton(Context context){
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Outside edit mode the passed typeface is ignored and only style picks the font. Exactly
        // BOLD gets the medium asset, while BOLD_ITALIC (3) does not equal BOLD (1) and falls
        // through to the regular asset.
        if (isInEditMode()) {
            super.setTypeface(tf, style);
        } else {
            Typeface ttf_telenor = Typeface.createFromAsset(getContext().getAssets(), "Telenor.ttf");
            Typeface ttf_telenorMedium = Typeface.createFromAsset(getContext().getAssets(), "Telenor-Medium.ttf");

            if (style == Typeface.BOLD) {
                super.setTypeface(ttf_telenorMedium);
            } else {
                super.setTypeface(ttf_telenor);
            }
        }
    }
}

/*
 * Edit-text field that replaces any requested typeface with an asset font: the medium asset for
 * BOLD and the regular asset for everything else. In the layout editor it keeps the typeface it
 * was given.
 */
package no.evromex.fmdm.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class TelenorEditText extends EditText {
    public TelenorEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public TelenorEditText(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public TelenorEditText(Context context){
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (isInEditMode()) {
            super.setTypeface(tf, style);
        } else {
            Typeface ttf_telenor = Typeface.createFromAsset(getContext().getAssets(), "Telenor.ttf");
            Typeface ttf_telenorMedium = Typeface.createFromAsset(getContext().getAssets(), "Telenor-Medium.ttf");

            // BOLD_ITALIC does not equal BOLD, so it gets the regular font.
            if (style == Typeface.BOLD) {
                super.setTypeface(ttf_telenorMedium);
            } else {
                super.setTypeface(ttf_telenor);
            }
        }
    }
}

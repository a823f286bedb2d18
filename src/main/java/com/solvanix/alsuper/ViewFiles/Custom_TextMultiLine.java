/*
 * An EditText whose constructor loads an asset font and applies a drawable background, choosing
 * the background setter by the device's API level.
 */
package com.solvanix.alsuper.ViewFiles;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.EditText;

import com.solvanix.alsuper.R;

public class Custom_TextMultiLine extends EditText {

    /**
     * Only this two-argument constructor is defined, so the view is built from layout XML; the
     * font file is read again for each instance.
     */
    public Custom_TextMultiLine(Context context, AttributeSet attrs){
        super(context, attrs);
        //  Font ( typeface )
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ge_ss_light.ttf");
        setTypeface(myTypeface);

        //  Backgraoud
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            setBackgroundDrawable( ContextCompat.getDrawable(context,R.drawable.shap_text_multiline) );
        }else {
            setBackground( ContextCompat.getDrawable(context,R.drawable.shap_text_multiline));
        }
    }

}

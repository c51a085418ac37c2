package com.zalsavan.roboto;

// Stand-in for the maker's Roboto font view: a TextView whose typeface comes from the font asset
// fonts/Roboto-Regular.ttf. setTypeface(Context, int) picks one of the sixteen roboto_ faces by
// number (thin, thin italic, light, light italic, regular, italic, medium, medium italic, bold,
// bold italic, black, black italic, condensed, condensed italic, condensed bold, condensed bold
// italic), drawn from that font at the face's weight.

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

    private static final int[] WEIGHTS = {100, 100, 300, 300, 400, 400, 500, 500, 700, 700, 900, 900, 400, 400, 700, 700};
    private static final int REGULAR = 4;
    private static Typeface roboto;

    public RobotoTextView(Context context) {
        super(context);
        setTypeface(context, REGULAR);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context, REGULAR);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(context, REGULAR);
    }

    public void setTypeface(Context context, int typeface) {
        if (roboto == null) {
            roboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        setTypeface(Typeface.create(roboto, WEIGHTS[typeface], typeface % 2 == 1));
    }
}

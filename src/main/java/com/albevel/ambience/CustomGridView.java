/*
 * A GridView subclass whose only constructor passes its context and layout attributes unchanged to
 * GridView.
 */
package com.albevel.ambience;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

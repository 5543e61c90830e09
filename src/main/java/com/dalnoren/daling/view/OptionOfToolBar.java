/*
 * A plain holder of toolbar settings, with public fields set by callers.
 */
package com.dalnoren.daling.view;

import android.view.View;

public class OptionOfToolBar {

    public int leftIconIds;

    public int logoIds;

    public String title;

    public String subtitle;

    public View rightView;

    public int titleStyle;
}

/*
 * Plain holder of a flag, an icon and a selection state.
 */
package com.zenvotra.common.zone.emotion;

import android.graphics.drawable.Drawable;

public class ImageModel {
    public String flag = null;
    public Drawable icon = null;
    public boolean isSelected = false;
}

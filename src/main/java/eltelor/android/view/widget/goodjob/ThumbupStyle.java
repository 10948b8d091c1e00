/*
 * Constants for thumb-up animation delay, duration and scale range, float distance, and default
 * label text, size and colour.
 */
package eltelor.android.view.widget.goodjob;

import android.graphics.Color;

public interface ThumbupStyle {

    int ANIM_DELAY = 0;

    int ANIM_DURATION = 60;

    int FLOAT_DURATION = 60;

    float START_SCALE = 1.f;

    float END_SCALE = 0.f;

    int FLOAT_DISTANCE = 800;

    String EMPTY_TEXT = "";

    int TEXT_SIZE = 16;

    int TEXT_COLOR = Color.BLACK;
}

package com.jalmenix.gkkdmedan.helper;

import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.a.a.o;
import com.a.a.t;
import com.jalmenix.gkkdmedan.model.Section;

/**
 * Handles a failed list request by logging it and restoring the controls. currentPage is left
 * unchanged, so the next tap asks for the same page again.
 */
final class ListErrorListener implements o.a {
    final RelativeLayout layout;
    final Button button;
    final Section section;

    ListErrorListener(RelativeLayout layout, Button button, Section section) {
        this.layout = layout;
        this.button = button;
        this.section = section;
    }

    @Override
    public void a(t error) {
        Log.e(ComponentViews.TAG, String.format("[%s][%s] %s", "load_list", AppUtils.valueError,
                error.getMessage()));
        ComponentViews.updateListControls(layout, button, section);
    }
}

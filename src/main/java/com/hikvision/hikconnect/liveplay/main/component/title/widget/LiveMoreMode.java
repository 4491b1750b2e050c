/*
 * Lists the entries of a live-view "more" menu; each entry pairs a string resource for its label
 * with a drawable selector for its icon.
 */
package com.hikvision.hikconnect.liveplay.main.component.title.widget;

import unnamed.R.drawable;
import unnamed.R.string;

public enum LiveMoreMode {
    PLAYBACK(string.live_playback, drawable.common_title_playback_selector),
    DEVICE_SHARE(string.live_share, drawable.live_share_selector),
    DEVICE_SETTING(string.setting,drawable.live_setup_selector),
    DEVICE_FAVOURITE(string.live_add_favourite,drawable.live_favourite_selector),
    INSTRUCTION(string.live_instruction,drawable.live_instruction_selector);

    public int selectorRes;
    public int textRes;

    /**
     * Arguments come text first, then selector, the reverse of the field order, so new entries
     * must follow this order.
     */
    LiveMoreMode(int textRes,int selectorRes) {
        this.selectorRes = selectorRes;
        this.textRes = textRes;
    }
}

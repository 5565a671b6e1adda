package com.vellevel.securitytoday.presenter;

import android.content.Context;
import android.text.Html;

import com.vellevel.securitytoday.base.ui.StatusSummary;

/**
 * Grade of one device reading (memory, battery, storage) with its text. A linked malware status
 * that is BAD makes the reading BAD too.
 */
abstract class LinkedStatus extends StatusSummary {

    final Context context;
    private StatusLevel readingLevel = StatusLevel.CLOUDY;
    private int textId;
    private int reading;
    private MalwareStatus malwareStatus;

    LinkedStatus(Context context) {
        this.context = context;
    }

    /**
     * Accepts null (no malware result yet).
     */
    public void setMalwareStatus(MalwareStatus malwareStatus) {
        this.malwareStatus = malwareStatus;
        update();
    }

    /**
     * textId takes the reading (%1$d) and the level's label (%2$s).
     */
    void setReading(StatusLevel level, int textId, int reading) {
        this.readingLevel = level;
        this.textId = textId;
        this.reading = reading;
        update();
    }

    private void update() {
        boolean infected = malwareStatus != null && malwareStatus.getLevel() == StatusLevel.BAD;
        setLevel(infected ? StatusLevel.BAD : readingLevel);
        if (textId != 0) {
            setText(Html.fromHtml(context.getString(textId, reading, context.getString(getLevel().getStatusLabel()))));
        }
    }
}

/*
 * Holds the device status level and its styled text for display, exposing the level as its Summary
 * value. Each level bundles three color resources, a label string resource and a number returned
 * by getLevel.
 */
package com.vellevel.securitytoday.base.ui;

import android.text.Spanned;

import com.vellevel.securitytoday.R;

public class StatusSummary extends Summary<StatusSummary.StatusLevel> {

    public enum StatusLevel{
        /**
         * Levels are declared in the order SUNNY, CLOUDY, BAD with the numbers 0, 60 and 80, which
         * nothing in this class compares.
         */
        SUNNY(R.color.sunny_01,R.color.sunny_02,R.color.sunny_03,R.string.status_fine,0),
        CLOUDY(R.color.cloudy_01,R.color.cloudy_02,R.color.cloudy_03,R.string.status_cloudy,60),
        BAD(R.color.bad_01,R.color.bad_02,R.color.bad_03,R.string.status_bad,80);

        private final int primaryColor;
        private final int primaryDarkColor;
        private final int pointColor;
        private final int statusLabel;
        private final long level;

        StatusLevel(final int primaryColor, final int primaryDarkColor, final int pointColor,final int statusLabel, final long level) {
            this.primaryColor = primaryColor;
            this.primaryDarkColor = primaryDarkColor;
            this.pointColor = pointColor;
            this.statusLabel = statusLabel;
            this.level = level;
        }
        public int getStatusLabel(){ return statusLabel; }
        public int getPrimaryColor(){ return primaryColor; }
        public int getPrimaryDarkColor(){ return primaryDarkColor; }
        public int getPointColor(){
            return pointColor;
        }
        public long getLevel(){
            return level;
        }

    }

    /**
     * Starts as CLOUDY until setLevel changes it.
     */
    private StatusLevel level = StatusLevel.CLOUDY;
    private Spanned text;
    private Listener listener;

    @Override
    public StatusLevel getValue() {
        return getLevel();
    }

    /**
     * Changing the level does not notify the listener; callers must call notifyListener
     * afterwards.
     */
    public void setLevel(final StatusLevel level){
        this.level = level;
    }
    public StatusLevel getLevel(){

        return this.level;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void notifyListener(){
        if(listener != null){
            listener.onValue(getLevel());
        }
    }

    @Override
    public Spanned getText() {
        return text;
    }

    public void setText(Spanned text) {
        this.text = text;
    }
}

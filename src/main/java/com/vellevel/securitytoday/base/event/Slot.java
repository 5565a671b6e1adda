package com.vellevel.securitytoday.base.event;

import com.vellevel.securitytoday.util.Task;

import java.util.ArrayList;

/**
 * End of an accessibility service run: its action as priority, its state as index (2 = ended) and
 * the tasks it handled.
 */
public class Slot {
    private int priority;
    private int index;
    private ArrayList<Task> payload;

    public static Slot create() {
        return new Slot();
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<Task> getPayload() {
        return payload;
    }

    public void setPayload(ArrayList<Task> payload) {
        this.payload = payload;
    }
}

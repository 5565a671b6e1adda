/*
 * AsyncTask whose background step returns null and which relays start and stop to one
 * TaskCallback. attach must run before finish, because finish calls the stored callback; reset
 * only clears the attached flag.
 */
package com.vellevel.securitytoday.base.task;

import android.os.AsyncTask;

public class ResettableTask<T extends TaskCallback> extends AsyncTask {

    private TaskCallback callback;
    private boolean attached;

    public ResettableTask(){}

    @Override
    protected Object doInBackground(Object[] objects) {
        return null;
    }

    protected void attach(T callback){
        this.callback = callback;
        this.callback.onStart();
        attached = true;
    }

    protected void finish(){
        callback.onStop();
    }

    protected void reset(){
        attached = false;
    }

}

/*
 * Tags the app management tab's view as a ViewCallback with no further methods.
 */
package com.vellevel.securitytoday.appmanagement.view;

import com.vellevel.securitytoday.base.view.ViewCallback;

public interface AppManagementTabView extends ViewCallback{
}

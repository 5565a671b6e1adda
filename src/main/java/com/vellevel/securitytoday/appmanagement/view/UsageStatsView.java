/*
 * Receives the usage lists for day, week and month plus a loading flag. UsageListPresenter calls
 * setLoading before each show.
 */
package com.vellevel.securitytoday.appmanagement.view;

import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.view.ViewCallback;

import java.util.List;

public interface UsageStatsView extends ViewCallback {
    void showDailyUsage(List<Ordered> models);
    void setLoading(boolean enabled);

    void showWeeklyUsage(List<Ordered> models);

    void showMonthlyUsage(List<Ordered> models);
}

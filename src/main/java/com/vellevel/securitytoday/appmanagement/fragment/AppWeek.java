/*
 * newInstance flattens the four label strings and the list of values into the fragment's argument
 * Bundle, and onCreateView reads them back. The strings fill the labels, and each value becomes a
 * chart point at its list position, with a second one-point set on the last value. Because
 * everything goes through the arguments, the fragment can be rebuilt from them alone.
 */
package com.vellevel.securitytoday.appmanagement.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.mikephil.charting.c.f_2;
import com.github.mikephil.charting.c.g;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.i;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.d.k;
import com.github.mikephil.charting.g.b.e_2;
import com.vellevel.securitytoday.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Header fragment for one week of usage, as AppDay and AppMonth: day, hour, minute and total
 * labels above a line chart of per-day values, Monday first (weeks start on Monday here).
 */
public class AppWeek extends Fragment {

    /**
     * ButterKnife.bind fills these through AppWeek$$ViewBinder, so they cannot be private, and
     * they stay null until onCreateView binds them.
     */
    @Bind(R.id.value_day) TextView labelDay;
    @Bind(R.id.value_hour) TextView labelHour;
    @Bind(R.id.value_min) TextView labelMin;
    @Bind(R.id.label_total) TextView labelTotal;
    @Bind(R.id.chart) LineChart chart;

    /**
     * extra holds Strings under "day", "hour", "minute" and "total" and a List<Integer> under
     * "graph-data", flattened into "size" and keys "0".."n" as AppDay does.
     */
    public static AppWeek newInstance(Map<String, Object> extra) {
        AppWeek frag = new AppWeek();

        Bundle b = new Bundle();
        // A missing key stores null; onCreateView's getString default of "" then shows an empty
        // label.
        b.putString("day", (String) extra.get("day"));
        b.putString("hour", (String) extra.get("hour"));
        b.putString("minute", (String) extra.get("minute"));
        b.putString("total", (String) extra.get("total"));

        // graph-data must be present, because a null list fails at size().
        List<Integer> xVals = (List<Integer>) extra.get("graph-data");
        b.putInt("size", xVals.size());
        for (int i = 0; i < xVals.size(); i++) {
            // For example, [3, 5, 2] stores size 3 and the keys "0" to 3, "1" to 5 and "2" to 2.
            b.putInt("" + i, xVals.get(i));
        }

        frag.setArguments(b);
        return frag;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them, which is
     * why state travels in the arguments from newInstance.
     */
    public AppWeek() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.application_header_fragment_usage, container, false);
        // Fills the @Bind fields before the labels and chart below are used.
        ButterKnife.bind(this, view);

        labelDay.setText(getArguments().getString("day", ""));
        labelHour.setText(getArguments().getString("hour", ""));
        labelMin.setText(getArguments().getString("minute", ""));
        labelTotal.setText(getArguments().getString("total", ""));

        chart.setTouchEnabled(false);
        chart.getAxisLeft().c(false);
        chart.getAxisLeft().e(false);
        chart.getAxisLeft().a(false);
        chart.getAxisLeft().b(false);
        chart.getAxisLeft().d(25f);
        chart.getAxisRight().c(false);
        chart.getAxisRight().a(false);
        chart.getAxisRight().b(false);

        f_2 xAxis = chart.getXAxis();
        xAxis.a(f_2.a_2.BOTTOM);
        xAxis.c(10f);
        xAxis.b(getResources().getColor(R.color.sunny_03));
        xAxis.a(getResources().getColor(R.color.sunny_02));
        xAxis.a(3f);
        xAxis.b(true);
        xAxis.a(false);

        ArrayList<i> yVals1 = new ArrayList<i>();
        int size = getArguments().getInt("size", 0);
        // Each stored value is passed with its position as the second argument, so [3, 5, 2] gives
        // (3, 0), (5, 1) and (2, 2).
        for (int i = 0; i < size; i++) {
            yVals1.add(new i(getArguments().getInt("" + i, 0), i));
        }

        k set = new k(yVals1, "Usage In Week");
        set.a(g.a_2.LEFT);
        set.b(false);
        set.a(2.0f);
        set.b(getResources().getColor(R.color.color01));
        set.a(false);

        // single entry that marks the most recent value
        ArrayList<i> yVals2 = new ArrayList<i>();
        // Built from the last stored value and index size - 1, which is (2, 2) for [3, 5, 2]. With
        // size 0 the key "-1" is absent, so the value falls back to 0 at index -1.
        yVals2.add(new i(getArguments().getInt("" + (size - 1), 0), size - 1));

        k set2 = new k(yVals2, "");
        set2.b(true);
        set2.h(getResources().getColor(R.color.sunny_02));
        set2.c(true);
        set2.i(getResources().getColor(R.color.sunny_01));
        set2.a(2.0f);
        set2.a(false);

        ArrayList<e_2> dataSets = new ArrayList<e_2>();
        dataSets.add(set);
        dataSets.add(set2);

        // Seven labels, Monday to Sunday; point index i lines up with day i of the week.
        ArrayList<String> xVals = new ArrayList<String>(
                Arrays.asList("월", "화", "수", "목", "금", "토", "일"));

        chart.getLegend().d(false);
        chart.setDescription("");
        // The seven labels do not depend on size, so a list of exactly seven values lines up one
        // per day.
        chart.setData(new j(xVals, dataSets));
        chart.invalidate();

        return view;
    }
}

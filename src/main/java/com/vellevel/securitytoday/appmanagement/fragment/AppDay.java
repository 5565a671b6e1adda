/*
 * Shows one day's app usage as four text labels and a line chart. newInstance flattens a map of
 * strings and an integer series into the fragment's argument Bundle, and onCreateView reads them
 * back after the views are bound. The series is stored as a "size" count plus one int per index
 * key "0", "1", and so on, so both methods must agree on these keys. The chart draws the whole
 * series as one line and draws the last value again as a separate point, over 25 fixed hour
 * labels.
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
import java.util.List;
import java.util.Map;

public class AppDay extends Fragment {

    @Bind(R.id.value_day) TextView labelDay;
    @Bind(R.id.value_hour) TextView labelHour;
    @Bind(R.id.value_min) TextView labelMin;
    @Bind(R.id.label_total) TextView labelTotal;
    @Bind(R.id.chart) LineChart chart;

    /**
     * Expects String values under "day", "hour", "minute" and "total" and a List<Integer> under
     * "graph-data". If the list is missing, size() throws, and a non-String value fails its cast.
     * Example: graph-data [3, 7, 2] stores size=3, "0"=3, "1"=7, "2"=2.
     */
    public static AppDay newInstance(Map<String, Object> extra) {
        AppDay frag = new AppDay();

        Bundle b = new Bundle();
        b.putString("day", (String) extra.get("day"));
        b.putString("hour", (String) extra.get("hour"));
        b.putString("minute", (String) extra.get("minute"));
        b.putString("total", (String) extra.get("total"));

        List<Integer> xVals = (List<Integer>) extra.get("graph-data");
        b.putInt("size", xVals.size());
        for (int i = 0; i < xVals.size(); i++) {
            // Each key is the decimal index as a string. A null element fails here when it is
            // unboxed to int.
            b.putInt("" + i, xVals.get(i));
        }

        frag.setArguments(b);
        return frag;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so all state
     * has to come from the arguments Bundle.
     */
    public AppDay() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.application_header_fragment_usage, container, false);
        // Binding has to come before the setText calls below, because the annotated fields stay
        // null until then.
        ButterKnife.bind(this, view);

        // A missing key falls back to an empty string, so the label shows blank.
        String day = getArguments().getString("day", "");
        labelDay.setText(day);

        String hour = getArguments().getString("hour", "");
        labelHour.setText(hour);

        String minute = getArguments().getString("minute", "");
        labelMin.setText(minute);

        String total = getArguments().getString("total", "");
        labelTotal.setText(total);

        // Touch is off, so the chart only displays data.
        chart.setTouchEnabled(false);
        chart.getAxisLeft().c(false);
        chart.getAxisLeft().e(false);
        chart.getAxisLeft().c(false);
        chart.getAxisLeft().a(false);
        chart.getAxisLeft().b(false);
        chart.getAxisLeft().d(25f);
        chart.getAxisRight().c(false);
        chart.getAxisRight().a(false);
        chart.getAxisRight().c(false);
        chart.getAxisRight().b(false);

        f_2 xAxis = chart.getXAxis();
        xAxis.a(f_2.a_2.BOTTOM);
        xAxis.c(10f);
        xAxis.b(getResources().getColor(R.color.sunny_03));           // x축의 텍스트 색상
        xAxis.a(getResources().getColor(R.color.sunny_02));            // x축의 세로 그리드 색상
        xAxis.a(3f);
        xAxis.b(true);
        xAxis.a(false);
        xAxis.d(5);

        ArrayList<i> yVals1 = new ArrayList<i>();
        // Rebuilds the series in index order from the "size" count, passing each stored value with
        // its index to new i. An absent index key reads as 0.
        int size = getArguments().getInt("size", 0);
        for (int i = 0; i < size; i++) {
            i v = new i(getArguments().getInt("" + i, 0), i);
            yVals1.add(v);
        }

        k set = new k(yVals1, "Usage In Day");
        set.a(g.a_2.LEFT);
        set.b(false);    // draw circle field
        set.a(2.0f);
        set.b(getResources().getColor(R.color.color01));
        set.a(false);

        // single entry that marks the most recent value
        ArrayList<i> yVals2 = new ArrayList<i>();
        // Pairs the last stored value with index size - 1. The pre-decrement also lowers size,
        // which is not read again. With size 3 this reads key "2" at index 2. With size 0 it reads
        // key "-1", which defaults to 0, at index -1.
        yVals2.add(new i(getArguments().getInt("" + (size - 1), 0), --size));

        k set2 = new k(yVals2, "");
        set2.b(true);    // draw circle field
        set2.h(getResources().getColor(R.color.sunny_02));
        set2.c(true);
        set2.i(getResources().getColor(R.color.sunny_01));
        set2.a(2.0f);
        set2.a(false);

        ArrayList<e_2> dataSets = new ArrayList<e_2>();
        dataSets.add(set); // add the datasets
        dataSets.add(set2); // add the datasets

        // create a data object with the datasets
        ArrayList<String> xVals = new ArrayList<String>();
        // Twenty-five hour labels, 00:00 through 24:00, one per position starting at 0.
        xVals.add("00:00");
        xVals.add("01:00");
        xVals.add("02:00");
        xVals.add("03:00");
        xVals.add("04:00");
        xVals.add("05:00");
        xVals.add("06:00");
        xVals.add("07:00");
        xVals.add("08:00");
        xVals.add("09:00");
        xVals.add("10:00");
        xVals.add("11:00");
        xVals.add("12:00");
        xVals.add("13:00");
        xVals.add("14:00");
        xVals.add("15:00");
        xVals.add("16:00");
        xVals.add("17:00");
        xVals.add("18:00");
        xVals.add("19:00");
        xVals.add("20:00");
        xVals.add("21:00");
        xVals.add("22:00");
        xVals.add("23:00");
        xVals.add("24:00");

        chart.getLegend().d(false);
        chart.setDescription("");
        // Data is set only once both sets and all labels are built. invalidate then asks the view
        // to redraw.
        j data = new j(xVals, dataSets);
        chart.setData(data);
        chart.invalidate();

        return view;
    }
}

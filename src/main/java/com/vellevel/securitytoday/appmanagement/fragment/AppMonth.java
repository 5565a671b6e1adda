/*
 * Shows usage figures as four text labels above a line chart that ignores touch. newInstance
 * copies the label strings and an integer series from a map into the fragment arguments, keying
 * each series value by its index and adding a "size" count. onCreateView reads them back and
 * builds one data set from the whole series and a one-point set from its last value. It labels the
 * x axis with the days of the current month.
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class AppMonth extends Fragment {

  /**
   * Each map value is cast directly, so "day", "hour", "minute" and "total" must hold Strings and
   * "graph-data" a List<Integer>; a missing list throws at size(). Example: the series [5, 8, 3]
   * is stored as "size"=3, "0"=5, "1"=8, "2"=3.
   */
  public static AppMonth newInstance(Map<String, Object> txUsage) {

    AppMonth trend = new AppMonth();

    Bundle b = new Bundle();

    String day = (String) txUsage.get("day");
    String hour = (String) txUsage.get("hour");
    String minute = (String) txUsage.get("minute");
    String total = (String) txUsage.get("total");
    List<Integer> gra = (List<Integer>) txUsage.get("graph-data");
    b.putString("day", day);
    b.putString("hour", hour);
    b.putString("minute", minute);
    b.putString("total", total);
    int size = gra.size();
    b.putInt("size", size);
    for (int i = 0; i < gra.size(); i++) {
      int gaii = gra.get(i);
      b.putInt(i + "", gaii);
    }
    trend.setArguments(b);
    return trend;
  }

  @Bind(R.id.value_day)
  TextView labelDay;

  @Bind(R.id.value_hour)
  TextView labelHour;

  @Bind(R.id.value_min)
  TextView labelMin;

  @Bind(R.id.label_total)
  TextView labelTotal;

  @Bind(R.id.chart)
  LineChart chart;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.application_header_fragment_usage, container, false);
    ButterKnife.bind(this, view);

    // The "" default applies when the key is missing or holds null.
    String day = this.getArguments().getString("day", "");
    labelDay.setText(day);

    String hour = this.getArguments().getString("hour", "");
    labelHour.setText(hour);

    String min = this.getArguments().getString("minute", "");
    labelMin.setText(min);

    String total = this.getArguments().getString("total", "");
    labelTotal.setText(total);

    chart.setTouchEnabled(false);

    g leftAxis = chart.getAxisLeft();
    leftAxis.c(false);
    leftAxis.e(false);
    leftAxis.c(false);
    leftAxis.a(false);
    leftAxis.b(false);

    leftAxis.d(25f);
    chart.getAxisRight().c(false);
    chart.getAxisRight().a(false);
    chart.getAxisRight().c(false);
    chart.getAxisRight().b(false);

    f_2 xAxis = chart.getXAxis();
    xAxis.a(f_2.a_2.BOTTOM);
    xAxis.c(10f);
    xAxis.b(getResources().getColor(R.color.sunny_03));
    xAxis.a(getResources().getColor(R.color.sunny_02));
    xAxis.a(3f);
    xAxis.b(true);
    xAxis.a(false);
    xAxis.d(5);

    ArrayList<i> valsComp1 = new ArrayList<>();

    int size = this.getArguments().getInt("size", 0);
    // Each value is paired with its position in the series, in stored order.
    for (int i = 0; i < size; i++) {

      int value = this.getArguments().getInt(i + "", 0);
      i entry1 = new i(value, i);
      valsComp1.add(entry1);
    }

    k setComp1 = new k(valsComp1, "Usage In Day");
    setComp1.a(g.a_2.LEFT);
    setComp1.b(false);
    setComp1.a(2f);
    setComp1.b(getResources().getColor(R.color.color01));
    setComp1.a(false);

    ArrayList<i> valsComp2 = new ArrayList<>();
    // The last value is added again as a set of its own. With size 30 it reads key "29", and
    // --size makes the position 29 as well.
    int value = this.getArguments().getInt((size - 1) + "", 0);
    i entry = new i(value, --size);
    valsComp2.add(entry);

    k setComp2 = new k(valsComp2, "");
    setComp2.b(true);
    setComp2.h(getResources().getColor(R.color.sunny_02));
    setComp2.c(true);
    setComp2.i(getResources().getColor(R.color.sunny_01));
    setComp2.a(2f);
    setComp2.a(false);

    ArrayList<e_2> dataSets = new ArrayList<>();
    dataSets.add(setComp1);
    dataSets.add(setComp2);

    //xVals
    ArrayList<String> xVals = new ArrayList<>();
    // Labels follow the current month on the device clock, not the data: a 31-day month gives "1일"
    // through "31일" whatever the series length.
    Calendar calendar = new GregorianCalendar();
    int lastDay = calendar.getActualMaximum(Calendar.DATE);
    for (int i = 1; i <= lastDay; i++) {
      xVals.add(i + "일");
    }
    chart.getLegend().d(false);
    chart.setDescription("");
    // The labels and both sets are handed to the chart together; invalidate then requests a
    // redraw.
    j data = new j(xVals, dataSets);
    chart.setData(data);

    chart.invalidate();

    return view;
  }
}

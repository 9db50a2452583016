/*
 * Shows ten bundled pictures in a ViewPager beside a live clock. onCreate lists the drawable ids,
 * finds the clock views, and starts the timer that redraws the date and time every second. It then
 * hands the ids to ViewPagerAdapter for the pages, and onDestroy stops the timer. Nothing is
 * loaded from the network.
 */
package com.teltelio.rnd_u22.tvapp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    ViewPager viewPager;
    PagerAdapter adapter;
    ImageView image;
    TextView QuotesTextView;
    TextView dateTextView;
    TextView timeTextView;
    int[] flag;
    Bitmap bitmap;
    CountDownTimer newtimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The array order is the page order handed to the adapter.
        flag = new int[] {
                R.drawable.a,
                R.drawable.b,
                R.drawable.bb,
                R.drawable.back,
                R.drawable.c,
                R.drawable.q,
                R.drawable.pic,
                R.drawable.pic1,
                R.drawable.pongal,
                R.drawable.fg  };
        // Must run before GetCurrentDateTime, which writes to the views found here.
        Initialization();
        GetCurrentDateTime();
        viewPager = (ViewPager)findViewById(R.id.pager);
        adapter = new ViewPagerAdapter(this, flag);
        viewPager.setAdapter(adapter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks, which would otherwise keep writing to this screen's views.
        newtimer.cancel();
    }
    private void Initialization(){
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        dateTextView = (TextView) findViewById(R.id.dateTextView);
    }
    private void GetCurrentDateTime() {
        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("EEEE",Locale.getDefault());
        final SimpleDateFormat mdformat1=new SimpleDateFormat("MMMM dd yyyy ",Locale.getDefault());
         // The date is shown once now; the weekday is kept only for the length check in onTick.
         String currentdate = mdformat1.format(calendar.getTime());
         final String currentdate1 = mdformat.format(calendar.getTime());
        dateTextView.setText(currentdate);

        // Ticks every 1000 ms for about 11.6 days (1,000,000,000 ms), then starts again.
        newtimer = new CountDownTimer(1000000000, 1000) {

            public void onTick(long millisUntilFinished) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String date = sdf.format(c.getTime());
                // The date and the weekday are read on each tick, so they change at midnight.
                dateTextView.setText(new SimpleDateFormat("MMMM dd yyyy ",Locale.getDefault()).format(c.getTime()));
                // currentdate1 was read at start, so this only guards against an empty weekday
                // name. The weekday shown is read on each tick, e.g. "Friday, 14:03:07".
                if (currentdate1.length() > 0) {
                    date = new SimpleDateFormat("EEEE",Locale.getDefault()).format(c.getTime()) + ", " + date;
                }
                timeTextView.setText(date);

            }

            public void onFinish() {
                // start() reruns this same timer from its full length so the clock keeps running.
                start();
            }
        };
        newtimer.start();
    }
}

/*
 * Shows a photo slideshow with a live clock, loaded once when the screen opens. If a network is
 * active at start, one Volley request fetches the JSON list. showJSON turns it into image URLs,
 * quotes and ids, and a LoadImage task per URL downloads the picture and appends a flipper page
 * for it. Unlike Main3Activity, nothing is stored and nothing repeats, so the pages last only as
 * long as this screen. A tap on the date area pauses or resumes the flipping.
 */
package com.teltelio.rnd_u22.tvapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Main4Activity extends AppCompatActivity {
    /**
     * Both addresses are replaced in onCreate when a server extra is given; ExternalPath is joined
     * to each image path.
     */
    String JSON_URL="http://10.10.10.36/tv/upload.php";
    Bitmap bitmap;
    String[] ids;
    String[] Title;
    String[] image_file_path;
    RelativeLayout FlipperLayout,DateLayout;
    String[] quotes;
    Context context;
    TextView timeTextView,dateTextView;
    String s1,date;
    ParseJSON pj;
    private ViewFlipper mViewFlipper;
    String Finalpath;
    ArrayList<String>FilepathArray=new ArrayList<>();
    ArrayList<String>Array=new ArrayList<>();
    String file;
    String[] ReIds;
    String[] ReImagepath ;
    String[] Requotes;
    String[] ReTitle;
    String Check;
    Runnable refresh;
    LayoutInflater layoutInflater;
    TextView firstText;
    ImageView firstImage;
    ArrayList<Bitmap>bitmapArray=new ArrayList<>();
    Bitmap decoded;
    ArrayList<String>QuotesArray=new ArrayList<>();
    ArrayList<String>IdArray=new ArrayList<>();
    View addView;
    ImageView img;
    String ExternalPath="http://10.10.10.36/tv/var/albums/";
    ProgressDialog pDialog;
    private List<String> mURLs = new LinkedList<>();
    int x=0;
    Handler handler=new Handler();
    /**
     * True while a tap on the date area has stopped the flipping.
     */
    Boolean click=false;
    CountDownTimer newtimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main4);
        context=this;
        timeTextView =(TextView) findViewById(R.id.timeTextView);
        dateTextView =(TextView) findViewById(R.id.dateTextView);
        FlipperLayout=(RelativeLayout)findViewById(R.id.FlipperLayout);
        DateLayout=(RelativeLayout)findViewById(R.id.DateLayout);
        mViewFlipper=(ViewFlipper)findViewById(R.id.view_flipper) ;
        // The clock starts before the network check, so newtimer exists for onDestroy even without
        // a network.
        GetCurrentDateTime();
        // The launching Intent's "server" extra (e.g. http://127.0.0.1:8080/tv/) replaces the coded address.
        String server=getIntent().getStringExtra("server");
        if(server!=null){
            JSON_URL=server+"upload.php";
            ExternalPath=server+"var/albums/";
        }
        ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Checked once: with no active network nothing is fetched and the flipper area is hidden.
        if(activeNetwork!=null){
            Load();
        }
        else{
            FlipperLayout.setVisibility(View.GONE);
        }
        DateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap stops flipping and the next one starts it again.
                if(!click){
                    click=true;
                    mViewFlipper.stopFlipping();
                }
                else{
                    click=false;
                    mViewFlipper.startFlipping();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the timer is cancelled here.
        newtimer.cancel();
    }
    private void GetCurrentDateTime() {
        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("EEEE",Locale.getDefault());
        final SimpleDateFormat mdformat1=new SimpleDateFormat("MMMM dd yyyy ",Locale.getDefault());
        SimpleDateFormat curFormater = new SimpleDateFormat("dd.MM.yy");
        date=curFormater.format(calendar.getTime());

        String currentdate = mdformat1.format(calendar.getTime());
        final String currentdate1 = mdformat.format(calendar.getTime());
        dateTextView.setText(currentdate);

        // Ticks every 1000 ms for 1,000,000,000 ms, about 11.6 days, then starts again.
        newtimer = new CountDownTimer(1000000000, 1000) {

            public void onTick(long millisUntilFinished) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String date = sdf.format(c.getTime());
                // The date and the weekday, shown before the time, are read on each tick.
                dateTextView.setText(new SimpleDateFormat("MMMM dd yyyy ",Locale.getDefault()).format(c.getTime()));
                // currentdate1 is the weekday at start and is not shown; this check only guards
                // against an empty weekday name.
                if (currentdate1.length() > 0) {
                    date = new SimpleDateFormat("EEEE",Locale.getDefault()).format(c.getTime()) + ", " + date;
                }
                timeTextView.setText(date);


            }

            public void onFinish() {
                // start() reruns this same timer from its full length.
                start();
            }
        };
        newtimer.start();

    }
    private void Load(){
        // A GET for the list, sent once from onCreate. Volley calls the listeners on the main
        // thread, so they may touch views.
        StringRequest stringRequest = new StringRequest(JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showJSON(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Main4Activity.this,error.getMessage(),Toast.LENGTH_LONG).show();
                        // A failed request hides the flipper area, just as having no network does.
                        FlipperLayout.setVisibility(View.GONE);
                    }
                });

        // A new queue is made on each call; Load runs once, so there is one queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }
    private void showJSON(String response){
        pj = new ParseJSON(response);
        pj.parseJSON();
        // These are ParseJSON's static arrays. If parsing throws, they are empty, or end in nulls
        // from the entry that failed on.
        ids =ParseJSON.ids;
        Title=ParseJSON.title;
        image_file_path= ParseJSON.image_file_path;
        quotes=ParseJSON.quotes;
        // The lists are not cleared; with one request per screen they hold only this response.
        // Index i of FilepathArray, IdArray and QuotesArray refers to the same item.
        for (int i=0;i<image_file_path.length;i++){
            // Null or slash-less paths are skipped: "album/a.jpg" is kept as ExternalPath +
            // "album/a.jpg", while "a.jpg" is dropped.
            if(image_file_path[i]!=null && image_file_path[i].contains("/")){
                Finalpath=ExternalPath+image_file_path[i];
                System.out.println("TitleOfImage "+Finalpath);
                FilepathArray.add(Finalpath);
                IdArray.add(ids[i]);
                // A quote that is the text "null", which is how org.json reads JSON null, or is
                // missing, is shown empty.
                if(quotes[i]==null || quotes[i].equals("null")){
                    QuotesArray.add("");
                }
                else {
                    QuotesArray.add(quotes[i]);
                }
            }
        }
        SetFlip();
    }
    private void SetFlip() {
        // One LoadImage task runs per kept entry, with URL, quote and id as args 0 to 2. The URL
        // is never null, being joined from two strings.
        for(int i=0;i<FilepathArray.size();i++){
            String url=FilepathArray.get(i);
            if(url!=null){
                // execute() runs the tasks one at a time on AsyncTask's shared background thread,
                // so pages are appended in list order.
                new LoadImage().execute(url,QuotesArray.get(i),IdArray.get(i));
            }
        }
    }

    /**
     * Each task keeps its own bitmap, text and id. On an exception, the task returns null.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        Bitmap bitmap;
        String s1,Check;
        @Override
        protected Bitmap doInBackground(String... args) {//args[] contains data send on executre
            // getContent() is cast to InputStream. Any failure, the cast included, goes to the
            // catch and leaves bitmap null. The stream is closed when the block ends.
            try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
                bitmap = BitmapFactory.decodeStream(in);
                // s1 and Check are set only once the stream has opened. s1 is read only for a
                // non-null image, and by then it has been set.
                s1=args[1];
                Check=args[2];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        protected void onPostExecute(Bitmap image) {
            if(image != null){
                // Runs on the main thread, so the page can be added to the flipper directly.
                bitmapArray.add(image);
                layoutInflater = (LayoutInflater)getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                addView = layoutInflater.inflate(R.layout.newview, null);
                firstText = (TextView)addView.findViewById(R.id.firstText);
                firstImage=(ImageView)addView.findViewById(R.id.firstImage);
                firstImage.setImageBitmap(image);
                // The page text is the item's description, not its title; a missing one is shown
                // as an empty string.
                SpannableString styledString = new SpannableString(s1);
                firstText.setText(styledString);
                mViewFlipper.addView(addView);
                // Each page is added as its download finishes. Setting the interval and starting
                // again for every page keeps flipping on, even after a tap paused it.
                mViewFlipper.setAutoStart(true);
                mViewFlipper.setFlipInterval(10000);
                mViewFlipper.startFlipping();
            }
            else{
                // Shown once for each failed image; no page is added for it.
                Toast.makeText(Main4Activity.this, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

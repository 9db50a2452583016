/*
 * Runs a photo slideshow screen with a live clock. After a network check at start, a Handler loop
 * repeats every 7000 ms: it rebuilds the ViewFlipper pages from the rows DataBaseHandler returns,
 * calls the store's delete step, then fetches the JSON list with Volley. showJSON turns the list
 * into image URLs with their quotes and ids. Each URL gets a LoadImage task whose result is stored
 * as a Contact row, which the next pass of the loop then shows. The flipper, the store and the
 * Handler are shared by these steps, and the views must be looked up before anything else runs.
 */
package com.teltelio.rnd_u22.tvapp;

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
import android.util.Log;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Main3Activity extends AppCompatActivity {
    /**
     * Both addresses below are replaced in onCreate when a server extra is given; ExternalPath is
     * the prefix joined to each image path.
     */
    String JSON_URL="http://10.10.10.36/tv/upload.php";
    String[] ids;
    String[] Title;
    String[] image_file_path;
    String[] quotes;
    Context context;
    TextView timeTextView, dateTextView;
    String s1 ;
    RelativeLayout FlipperLayout,DateLayout;
    String ExternalPath="http://10.10.10.36/tv/var/albums/";
    String Finalpath;
    /**
     * These lists hold the entries of the latest response; showJSON replaces them.
     */
    ArrayList<String> FilepathArray=new ArrayList<>();
    ArrayList<Bitmap>bitmapArray=new ArrayList<>();
    ArrayList<String>QuotesArray=new ArrayList<>();
    ArrayList<String>IdArray=new ArrayList<>();
    ArrayList<String>Array=new ArrayList<>();
    String[] ReIds;
    String[] ReImagepath ;
    String[] Requotes;
    String[] ReTitle;
    Runnable refresh;
    Handler handler=new Handler();
    /**
     * True while a tap on the date area has stopped the flipping.
     */
    Boolean click=false;
    TextView firstText;
    ImageView firstImage;
    LayoutInflater layoutInflater;
    View addView;
    DataBaseHandler db;
    /**
     * x counts refresh passes and z counts ViewRecord calls; both are only printed.
     */
    int x=0;
    String Check;
    int z=0;
    SpannableString styledString;
    private Bitmap bitmap;
    String file,date;

    private ViewFlipper mViewFlipper;
    ParseJSON pj;
    RequestQueue requestQueue;
    CountDownTimer newtimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        context=this;
        db = new DataBaseHandler(this);
        // The launching Intent's "server" extra (e.g. http://127.0.0.1:8080/tv/) replaces the coded address.
        String server=getIntent().getStringExtra("server");
        if(server!=null){
            JSON_URL=server+"upload.php";
            ExternalPath=server+"var/albums/";
        }
        // Initialization has to run first, since Functionalities and ClickEvents use the views it
        // finds.
        Initialization();
        Functionalities();
        ClickEvents();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh, the clock and the request queue end with the screen.
        handler.removeCallbacks(refresh);
        // newtimer is set by GetCurrentDateTime, which Functionalities calls whether or not there
        // is a network, so it exists here.
        newtimer.cancel();
        if(requestQueue!=null){
            requestQueue.stop();
        }
    }
    private void Initialization(){
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        dateTextView = (TextView) findViewById(R.id.dateTextView);
        mViewFlipper=(ViewFlipper)findViewById(R.id.view_flipper) ;
        DateLayout=(RelativeLayout)findViewById(R.id.DateLayout) ;
        FlipperLayout=(RelativeLayout)findViewById(R.id.FlipperLayout);
    }
    private void Functionalities(){
        GetCurrentDateTime();
        // The network is checked only once. Without an active network the refresh loop never
        // starts, but the clock still runs because it was started just before.
        ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork!=null){
            AutoRefresh();
        }
        else{
            FlipperLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Each run shows the rows that the previous run stored, clears them, then requests the list
     * again. Clearing first means rows added by this run's downloads are not wiped by it.
     */
    private void AutoRefresh() {
        refresh = new Runnable() {
            public void run() {
                x=x+1;
                System.out.println("Values"+x);
                ViewRecord();
                CheckLocalDB();
                sendRequest();
                // Reposting itself keeps the loop going, 7000 ms after the end of each pass.
                handler.postDelayed(this, 7000);
            }
        };
        // post runs the first pass as soon as the main thread is free, without waiting 7000 ms.
        handler.post(refresh);
    }
    /**
     * Adds one flipper page per stored row, using the row's name as text and its decoded bytes as
     * image. decodeByteArray returns null for bytes it cannot decode. When there are rows, they
     * replace the previous run's pages, and the page number on show stays.
     */
    private void ViewRecord() {
        z=z+1;
        System.out.println("ZValues"+z);
        List<Contact> contacts = db.getAllContacts();
        // The current page index is saved before the pages are removed and set again below, so a
        // refresh doesn't jump back to the first page.
        int shown=mViewFlipper.getDisplayedChild();
        // With no stored rows the old pages stay, so the screen keeps its last pictures, for
        // example after a pass whose downloads all failed.
        if(!contacts.isEmpty()){
            mViewFlipper.removeAllViews();
        }
        for (Contact cn : contacts) {
            layoutInflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            addView = layoutInflater.inflate(R.layout.newview, null);
            firstText = (TextView)addView.findViewById(R.id.firstText);
            firstImage = (ImageView)addView.findViewById(R.id.firstImage);
            String log = "ID:" + cn.getID() +" Name: " + cn.getName()+" ,Image: "
                    + cn.getImage() +" ,Image_Id: "
                    + cn.get_Imgid();
            firstText.setText(cn.getName());

            // The bytes are the JPEG that LoadImage stored. Decoding runs on the main thread, once
            // per row on every pass.
            Bitmap bitmap = BitmapFactory.decodeByteArray(cn.getImage(), 0, cn.getImage().length);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
            firstImage.setImageBitmap(bitmap);

            // Writing Contacts to log
            Log.d("Result: ", log);
            mViewFlipper.addView(addView);

            // Pages change every 10000 ms. Because this is set inside the loop, flipping starts
            // only when at least one row exists. It also restarts flipping after a tap paused it,
            // while click stays true.
            mViewFlipper.setFlipInterval(10000);
            mViewFlipper.startFlipping();
        }
        // An index past the last page goes back to the first page.
        mViewFlipper.setDisplayedChild(shown);
    }
    private void CheckLocalDB() {
        // Runs right after ViewRecord and before this pass's request, so any rows the delete step
        // removes have already been put on screen. DeleteRecord is called only when the count is
        // not zero.
        int count=db.getContactsCount();
        System.out.println("Count "+count);
        if(count!=0){
            db.DeleteRecord();
            // This local x hides the field x, so the pass counter is not changed here.
            int x=db.getContactsCount();
            System.out.println("DeletedCount "+x);
        }
    }
    private void sendRequest(){
        // A StringRequest built with only a URL sends a GET. Volley calls both listeners on the
        // main thread, so showJSON and the Toast may touch views.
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
                        Toast.makeText(Main3Activity.this,error.getMessage(),Toast.LENGTH_LONG).show();
                    }
                });

        // One Volley queue serves every refresh.
        if(requestQueue==null){
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }
    private void showJSON(String response){
        // ParseJSON keeps its results in static arrays. If parsing throws, they are empty, or end
        // in nulls from the entry that failed on.
        pj = new ParseJSON(response);
        pj.parseJSON();
        ids =ParseJSON.ids;
        Title=ParseJSON.title;
        image_file_path= ParseJSON.image_file_path;
        quotes=ParseJSON.quotes;
        // The four lists are cleared so they hold this response only. FilepathArray, IdArray and
        // QuotesArray grow together, so index i of each refers to the same item.
        FilepathArray.clear();
        IdArray.clear();
        QuotesArray.clear();
        bitmapArray.clear();
        for (int i=0;i<image_file_path.length;i++){
            // Null paths and paths with no slash are skipped. For example "album/a.jpg" becomes
            // ExternalPath + "album/a.jpg", while "a.jpg" is dropped.
            if(image_file_path[i]!=null && image_file_path[i].contains("/")){
                Finalpath=ExternalPath+image_file_path[i];
                System.out.println("TitleOfImage "+Finalpath);
                FilepathArray.add(Finalpath);
                IdArray.add(ids[i]);
                // org.json reads a JSON null as the text "null". That quote, or a missing one, is
                // shown as empty.
                if(quotes[i]==null || quotes[i].equals("null"))
                {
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
        // One LoadImage task runs per kept entry, given the URL, quote and id as args 0, 1 and 2.
        // The URL is never null here, since showJSON built each one by joining two strings.
        for(int i=0;i<FilepathArray.size();i++){
            String url=FilepathArray.get(i);
            if(url!=null){
                // execute() runs the tasks one at a time on AsyncTask's shared background thread,
                // so the downloads finish in list order.
                new LoadImage().execute(url,QuotesArray.get(i),IdArray.get(i));
            }
        }
    }
    private void GetCurrentDateTime() {
        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("EEEE",Locale.getDefault());
        final SimpleDateFormat mdformat1=new SimpleDateFormat("MMMM dd yyyy ",Locale.getDefault());
        SimpleDateFormat curFormater = new SimpleDateFormat("dd.MM.yy");
        // The day as "dd.MM.yy" is stored in the field date; the tick below uses its own local
        // variable of the same name.
        date=curFormater.format(calendar.getTime());

        String currentdate = mdformat1.format(calendar.getTime());
        final String currentdate1 = mdformat.format(calendar.getTime());
        dateTextView.setText(currentdate);

        // 1,000,000,000 ms is about 11.6 days. After that onFinish starts the timer again.
        newtimer = new CountDownTimer(1000000000, 1000) {

            public void onTick(long millisUntilFinished) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String date = sdf.format(c.getTime());
                // The date and the weekday are read on each tick, so they change at midnight. The
                // clock reads "<weekday>, HH:mm:ss".
                dateTextView.setText(new SimpleDateFormat("MMMM dd yyyy ",Locale.getDefault()).format(c.getTime()));
                // currentdate1 is the weekday at start and is not shown; this check only guards
                // against an empty weekday name.
                if (currentdate1.length() > 0) {
                    date = new SimpleDateFormat("EEEE",Locale.getDefault()).format(c.getTime()) + ", " + date;
                }
                timeTextView.setText(date);

            }

            public void onFinish() {
                // start() reruns this same timer from its full length, so the clock keeps ticking.
                start();
            }
        };
        newtimer.start();
    }
    private void ClickEvents(){
        DateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap stops flipping, the next starts it again, and so on.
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

    /**
     * Each task keeps its own text, id and bitmap.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        String s1,Check;
        Bitmap bitmap;

        @Override
        protected Bitmap doInBackground(String... args) {// args[] contains data send on executre
            // The args come in SetFlip's order: URL, quote text, id.
            String urldisplay=args[0];
            s1=args[1];
            Check=args[2];
            // The stream is closed when the block ends, even after an exception.
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                // decodeStream returns null for data it can't decode. That null is also added to
                // bitmapArray and returned.
                bitmap= BitmapFactory.decodeStream(in);
                bitmapArray.add(bitmap);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            // null when the download throws.
            return bitmap;
        }

        protected void onPostExecute(Bitmap image) {
            // Runs on the main thread, so the store and the Toast are used from there.
            if(image != null){
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encoded as JPEG at quality 100; these are the bytes ViewRecord later decodes.
                image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] imageInByte = stream.toByteArray();
                int count=db.getContactsCount();
                System.out.println("XCount "+count);
                // A stored row whose id is exactly Check is replaced; the picture is added once.
                if(count !=0){
                    List<Contact> contacts = db.getAllContacts();
                    for (Contact cn : contacts)
                    {
                        String log =  "ID:" + cn.get_Imgid();

                        // Both sides carry the same "ID:" prefix, so this compares the stored
                        // image id with Check, e.g. "ID:7" with "ID:7". A null on either side
                        // reads as "null", so a null image id matches a null Check.
                        if(log.equals("ID:"+Check)){
                            db.DeleteRecord(Check);
                            Log.d("Result: ", log);
                        }
                    }
                    // Added once after the loop, whether or not a row was deleted. The quote
                    // becomes the row's name, so it is the text ViewRecord shows.
                    db.addContact(new Contact(s1,imageInByte,Check));
                    System.out.println("Check "+Check);
                }
                else{
                    // With no stored rows there is nothing to replace.
                    db.addContact(new Contact(s1,imageInByte,Check));
                }
            }
            else{
                // Shown once for each image that failed.
                Toast.makeText(Main3Activity.this, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();

            }
        }
    }
}

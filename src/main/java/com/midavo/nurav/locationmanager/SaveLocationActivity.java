package com.midavo.nurav.locationmanager;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.midavo.nurav.locationmanager.api.FoursquareService;
import com.midavo.nurav.locationmanager.api.model.Location;
import com.midavo.nurav.locationmanager.api.model.Venue;
import com.midavo.nurav.locationmanager.api.model.VenuesResponse;
import com.midavo.nurav.locationmanager.db.LocationDB;
import com.midavo.nurav.locationmanager.db.LocationProvider;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

/**
 * An activity that lists nearby venues for a position and saves the chosen location with a title.
 */
@EActivity
public class SaveLocationActivity extends ActionBarActivity implements AdapterView.OnItemClickListener{
    /**
     * Used as the log tag for getLocations: each venue, and a failed lookup.
     */
    private static final String TAG = SaveLocationActivity.class.getSimpleName();
    public static final String EXTRA_LATLNG = "extra_latlng";
    public static final String EXTRA_TITLE = "extra_title";

    EditText titleText;
    ListView list;
    View emptyView;
    View progress;
    /**
     * Maps snake_case JSON keys to camelCase fields, e.g. a "formatted_address" key fills a
     * formattedAddress field.
     */
    Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(
                    FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    RestAdapter restAdapter = new RestAdapter.Builder()
            // The foursquare.endpoint system property points the lookup at another server, such as
            // the stand-in in stubs/.
            .setEndpoint(System.getProperty("foursquare.endpoint", "https://api.foursquare.com/v2"))
            .setConverter(new GsonConverter(gson))
            .setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade requestFacade) {
                    // Added to every request this adapter sends, so each venue call asks for JSON,
                    // which the Gson converter parses.
                    requestFacade.addHeader("Accept", "application/json");
                }
            })
            .build();

    FoursquareService foursquareService = restAdapter.create(FoursquareService.class);

    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Location> locations = new ArrayList<>();
    Location selected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Get tracker.
         try {
        ((MyApplication) getApplication()).getTracker(
                MyApplication.TrackerName.APP_TRACKER);
         } catch (Exception ex){

         }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_location);

        titleText = (EditText)findViewById(R.id.title);
        list = (ListView)findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);
        list.setOnItemClickListener(this);

        progress = findViewById(R.id.progress);

        // Without this extra, no venue lookup runs and selected stays unset until a list item is
        // tapped.
        LatLng latlng =  getIntent().getParcelableExtra(EXTRA_LATLNG);
        if(latlng != null){
            selected = new Location();
            selected.setLat(latlng.latitude);
            selected.setLng(latlng.longitude);


            getLocations(latlng);
        }
        // Runs after the lookup is started, so the passed title shows first; tapping a venue later
        // replaces it.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        titleText.setText(title);


    }


    /**
     * Posted to the main thread, since getLocations calls this from its background thread.
     */
    @UiThread
    public void showProgress(boolean show){
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // With neither a passed position nor a tapped venue there is nothing to save.
        if (id == R.id.action_save && selected != null) {
            ContentValues values = new ContentValues();
            values.put("title", titleText.getText().toString());
            // Coordinates are stored scaled by one million, e.g. 37.422 becomes 37422000.0.
            values.put("lat", selected.getLat()*1e6);
            values.put("lng", selected.getLng()*1e6);

            // Reads selected, which comes either from the EXTRA_LATLNG position or from the last
            // tapped venue.
            LocationDB.get(SaveLocationActivity.this).insert(LocationProvider.Keys.CONTENT_URI, values);

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs off the main thread because the Retrofit call below blocks until the response arrives.
     */
    @Background
    public void getLocations(LatLng latlng){

        showProgress(true);

        // Builds the "lat,lng" query value, e.g. "40.7,-74.0".
        String ll = String.valueOf(latlng.latitude)+","+String.valueOf(latlng.longitude);

        VenuesResponse response;
        try {
            response = foursquareService.getVenues(ll);
        } catch (RetrofitError e) {
            // A failed lookup lists no venues; the position can still be saved.
            Log.w(TAG, e);
            response = new VenuesResponse();
        }

        ArrayList<Venue> venues = response.getResponse().getVenues();

        // Both lists are cleared and refilled in the same order, so one list position indexes a
        // venue's name and its location alike.
        titles.clear();
        locations.clear();

        for (Venue venue: venues){
            titles.add(venue.getName());
            locations.add(venue.getLocation());
            Log.d(TAG, venue.toString());
        }

        setAdapter();

        showProgress(false);

    }

    @UiThread
    public void setAdapter(){
        // Views may only be touched on the main thread, so the adapter is set here rather than in
        // getLocations.
        list.setAdapter(new ArrayAdapter<String>(SaveLocationActivity.this, android.R.layout.simple_list_item_1, titles));
        list.setEmptyView(emptyView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Relies on titles and locations being parallel lists filled in the same loop.
        selected = locations.get(position);
        titleText.setText(titles.get(position));
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
        // Get an Analytics tracker to report app starts and uncaught exceptions etc.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Exception ex){

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } catch (Exception ex){

        }
    }

}

/*
 * Shows a fixed list of movement demonstration videos and plays the tapped one through whatever
 * installed app handles video. MovementDemo holds each display name and file name and builds the
 * full address from DEMO_DIRECTORY. MovementDemoAdapter draws the names using recycled rows. A tap
 * sends a VIEW intent for the video, and if launching fails, displayVideoPlayerDownloadPopup
 * offers to install a player. The action bar item opens the same popup with gentler wording. The
 * adapter and the click listener read the same list, so a row's position always maps to the
 * matching demo.
 */
package com.mirotia.crossfitpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotia.crossfitpr.app.XFitPRActivity;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.util.Constants;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity is used to display a list of movement video demonstrations
 * and to allow the user to play each video demonstration.
 * 
 * The Activity contains an ActionBar using:
 *  ACTION_ITEM_1: Download Video Player
 */
public class DemosActivity extends XFitPRActivity {
    
    /**
     * Base location that getUrl prepends to each demo's file name with plain concatenation, so it
     * must keep its trailing slash; for example "air_squat.mp4" becomes this string followed
     * directly by "air_squat.mp4".
     */
    public static final String DEMO_DIRECTORY = "http://media.example/android/res/crossfitpr/media/videos/";
    private MovementDemoAdapter mMovementDemoAdapter;
    /**
     * The same list instance is given to the adapter and indexed by the click listener, so the two
     * stay aligned only while neither is reordered on its own.
     */
    private ArrayList<MovementDemo> mMovementDemoArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must contain a view with id android.R.id.list, because the lookup below
        // relies on it before calling setAdapter.
        super.onCreate(savedInstanceState, R.layout.demos);
        
        // Setup the download video player action
        mActionBar.setItem1(new ActionBar.ItemType(R.drawable.ic_actionbar_video), 
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Passing false picks the wording for a voluntary download, since no
                        // playback attempt has failed yet.
                        displayVideoPlayerDownloadPopup(false);
                    }
            
        });     
        
        // Setup the list of movement demos
        mMovementDemoArrayList = MovementDemo.getAllDemos();
        mMovementDemoAdapter = new MovementDemoAdapter(this, mMovementDemoArrayList);
        ListView lv = (ListView)findViewById(android.R.id.list);
        lv.setAdapter(mMovementDemoAdapter);
        // A transparent background and cache colour hint let the layout's own background show
        // through the list, including while it scrolls.
        lv.setBackgroundColor(Color.TRANSPARENT);
        lv.setCacheColorHint(Color.TRANSPARENT);
        
        // Play the selected movement demo
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(
                        Uri.parse(mMovementDemoArrayList.get(position).getUrl()), 
                        "video/*");
                // When no app can handle the intent, starting it throws. Any exception here leads
                // to the install popup with the wording for a failed play attempt.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    displayVideoPlayerDownloadPopup(true);
                }             
            }
        });
    }

    /**
     * Displays a popup allowing the user to install a video player.
     * 
     * @param popupOnDemo - defines the wording when the popup is
     *     called after an attempted video play
     */
    private void displayVideoPlayerDownloadPopup(boolean popupOnDemo) {
        AlertDialog dialog = new AlertDialog(this);
        String message;
        // The store type constant chooses both the message text and, in the Download handler,
        // which player package is opened. The two checks must stay consistent so the message names
        // the player that is actually offered.
        if (Constants.APP_STORE_TYPE == Constants.AppStoreType.AMAZON_APP_STORE) {
            if (popupOnDemo) {
                message = "Do you want to download Meridian Player? It's free and is required to play the video demonstrations on your device. (You may also download other video players from the Amazon Appstore if you prefer)";
            } else {
                message = "Do you want to download Meridian Player? It's free and may improve the quality of the video demonstrations. It may also be required to play videos on your device.";
            }
        } else {
            if (popupOnDemo) {
                message = "Do you want to download MoboPlayer? It's free and is required to play the video demonstrations on your device. (You may also download other video players from the Android Market if you prefer)";
            } else {
                message = "Do you want to download MoboPlayer? It's free and may improve the quality of the video demonstrations. It may also be required to play videos on your device.";
            }
        }
        dialog.setTitle("Download Video Player");
        dialog.setMessage(message);
        dialog.setPositiveButton("Download", new Runnable(){
            @Override
            public void run() {
                // The chosen player's package name is passed to Utility.getAppStoreLink, and the
                // returned string is opened as a VIEW intent.
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
                if (Constants.APP_STORE_TYPE == Constants.AppStoreType.AMAZON_APP_STORE) {
                    downloadIntent.setData(Uri.parse(Utility.getAppStoreLink("org.iii.romulus.meridian")));
                } else {
                    downloadIntent.setData(Uri.parse(Utility.getAppStoreLink("com.clov4r.android.nil")));
                }
                startActivity(downloadIntent);
            }
        });
        dialog.setNegativeButton("Cancel", null);
        dialog.show();
    }
    
    
    /**
     * A simple class to define a movement demo video.
     */
    private static class MovementDemo {
        
        private String mName;
        private String mUrl;
        
        /**
         * The constructor is private, so demos are only created by getAllDemos.
         */
        private MovementDemo(String name, String url) {
            mName = name;
            mUrl = url;
        }
        
        public String getName() {
            return mName;
        }
        
        /**
         * Only the file name is stored, so every call rebuilds the full address from
         * DEMO_DIRECTORY.
         */
        public String getUrl() {
            return DEMO_DIRECTORY + mUrl;
        }
        
        /**
         * Each call returns a new list. Nothing sorts it, so the order in which entries are added
         * here is exactly the order shown on screen.
         */
        public static ArrayList<MovementDemo> getAllDemos() {
            ArrayList<MovementDemo> demos = new ArrayList<MovementDemo>();
            demos.add(new MovementDemo("Air Squat", "air_squat.mp4"));
            demos.add(new MovementDemo("Back Squat", "back_squat.mp4"));
            demos.add(new MovementDemo("Ball Slam", "ball_slam.mp4"));
            demos.add(new MovementDemo("Bar Muscle-up", "bar_muscleup.mp4"));
            demos.add(new MovementDemo("Barbell Snatch", "barbell_snatch.mp4"));
            demos.add(new MovementDemo("Box Jump", "box_jump.mp4"));
            demos.add(new MovementDemo("Burpee", "burpee.mp4"));
            demos.add(new MovementDemo("Clean & Jerk", "clean_and_jerk.mp4"));
            demos.add(new MovementDemo("Clean", "clean.mp4"));
            demos.add(new MovementDemo("Double-under", "doubleunder.mp4"));
            demos.add(new MovementDemo("Dumbell Snatch", "dumbell_snatch.mp4"));
            demos.add(new MovementDemo("Dumbell Split", "dumbell_split.mp4"));
            demos.add(new MovementDemo("Front Squat", "front_squat.mp4"));
            demos.add(new MovementDemo("Front Lever Pull", "front_lever_pull.mp4"));
            demos.add(new MovementDemo("Glute-ham-sit-up", "glutehamsitup.mp4"));
            demos.add(new MovementDemo("Handstand Push-up", "handstand_pushup.mp4"));
            demos.add(new MovementDemo("Hang Clean", "hang_clean.mp4"));
            demos.add(new MovementDemo("Hang Power Clean", "hang_power_clean.mp4"));
            demos.add(new MovementDemo("Hang Power Snatch", "hang_power_snatch.mp4"));
            demos.add(new MovementDemo("Hang Snatch", "hang_snatch.mp4"));
            demos.add(new MovementDemo("Heaving Snatch Balance", "heaving_snatch_balance.mp4"));
            demos.add(new MovementDemo("Jerk", "jerk.mp4"));
            demos.add(new MovementDemo("Jumping Pull-up", "jumping_pullup.mp4"));
            demos.add(new MovementDemo("Jumping Squat", "jumping_squat.mp4"));
            demos.add(new MovementDemo("Kettlebell", "kettlebell.mp4"));
            demos.add(new MovementDemo("Kipping", "kip.mp4"));
            demos.add(new MovementDemo("Knees to Elbow", "knees_to_elbow.mp4"));
            demos.add(new MovementDemo("L-sit", "l-sit.mp4"));
            demos.add(new MovementDemo("Lunge", "lunge.mp4"));
            demos.add(new MovementDemo("Med Ball Clean", "med_ball_clean.mp4"));
            demos.add(new MovementDemo("Muscle-up", "muscleup.mp4"));
            demos.add(new MovementDemo("Overhead Squat", "overhead_squat.mp4"));
            demos.add(new MovementDemo("Power Clean", "power_clean.mp4"));
            demos.add(new MovementDemo("Power Snatch", "power_snatch.mp4"));
            demos.add(new MovementDemo("Pressing Snatch Balance", "pressing_snatch_balance.mp4"));
            demos.add(new MovementDemo("Push Jerk", "push_jerk.mp4"));
            demos.add(new MovementDemo("Push Jerk (behind)", "push_jerk_behind.mp4"));
            demos.add(new MovementDemo("Push Press", "push_press.mp4"));
            demos.add(new MovementDemo("Push Press (behind)", "push_press_behind.mp4"));
            demos.add(new MovementDemo("Push-up", "pushup.mp4"));
            demos.add(new MovementDemo("Ring Dip", "ring_dip.mp4"));
            demos.add(new MovementDemo("Rope Climb", "rope_climb.mp4"));
            demos.add(new MovementDemo("Rowing", "row.mp4"));
            demos.add(new MovementDemo("Snatch", "snatch.mp4"));
            demos.add(new MovementDemo("Thruster", "thruster.mp4"));
            demos.add(new MovementDemo("Towel Pullup", "towel_pullup.mp4"));
            demos.add(new MovementDemo("Turkish Getup", "turkish_getup.mp4"));
            demos.add(new MovementDemo("Wallball", "wallball.mp4"));
            demos.add(new MovementDemo("Weighted Pull-up", "weighted_pullup.mp4"));
            return demos;
        }
    }
    
    
    /**
     * The adapter used to control how each movement
     * demo is presented to the user.
     */
    private class MovementDemoAdapter extends ArrayAdapter<MovementDemo> {
        
        /**
         * Row layout inflated for each new row; it must contain a TextView with id R.id.title,
         * which getView looks up.
         */
        private int mLayoutResourceId = R.layout.list_item_row_simple;
        private List<MovementDemo> mItems;

        /**
         * The list is also handed to the superclass so the row count follows it. mItems keeps the
         * same reference for position lookups in getView.
         */
        public MovementDemoAdapter(Context context, List<MovementDemo> items) {
            super(context, R.layout.list_item_row_simple, items);
            mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null convertView is a row this adapter inflated earlier, so its tag is already
            // a MovementDemoHolder and the cast in the else branch holds.
            View v = convertView;
            MovementDemoHolder holder;

            // If we need another view,
            // inflate a new view
            if (v == null) {
                LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                // Passing the parent with attachToRoot false applies the parent's layout
                // parameters while leaving it to the ListView to add the row.
                v = inflater.inflate(mLayoutResourceId, parent, false);

                // Reference and cache
                // commonly used movement demo views
                holder = new MovementDemoHolder();
                holder.title = (TextView) v.findViewById(R.id.title);
                

                // Storing the holder as the tag lets recycled rows skip the findViewById lookup.
                v.setTag(holder);
            } else {
                // Use the previously inflated
                // view and reference the
                // cached views
                holder = (MovementDemoHolder) v.getTag();
            }

            // Set the values of each view
            MovementDemo demo = mItems.get(position);
            holder.title.setText(demo.getName());

            return v;
        }

        /**
         * Caches the row's title view so rebinding a recycled row only sets its text.
         */
        private class MovementDemoHolder {
            TextView title;
        }
    }

}

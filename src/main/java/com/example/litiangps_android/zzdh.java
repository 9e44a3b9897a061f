/*
 * Tracking navigation screen: it embeds the navigation SDK's guide view and takes the destination
 * node that NaviDemo's route-plan listener put in the intent. Every 120 seconds it asks the server
 * for the vehicle's latest position. The timer thread fetches and parses that position, then posts
 * to a main-looper handler, which compares it with the current destination and resets the route
 * end when the vehicle has moved more than 100 metres. Lifecycle methods forward to
 * BNRouteGuideManager, and the activity sits in NaviDemo.activityList while alive so the
 * route-plan listener does not open a second copy.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.example.litiangpsw_android.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class zzdh extends Activity
{
  private View bd_View;
  private LinearLayout lin_root;
    private Handler handler;

  /**
   * Destination node from the intent extra; stays null if the intent carries no such extra.
   */
  private BNRoutePlanNode mBNEndRoutePlanNode = null;
    /**
     * Last destination used for routing; new vehicle positions are measured against it, and it
     * changes only when a reroute happens. It stays null when no node came with the intent.
     */
    private LatLng end_Local;

  private double[] longitudes = { 118.612475, 118.609654, 118.608648, 118.60563, 118.603007, 118.605504, 118.60987 };
  private double[] latitudes = { 24.908322, 24.903652, 24.901849, 24.90357, 24.905143, 24.909666, 24.917695 };
  int sy = 0;
private Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzdh);
        initView();
        NaviDemo.activityList.add(this);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mBNEndRoutePlanNode = (BNRoutePlanNode)bundle.getSerializable(NaviDemo.ROUTE_PLAN_NODE);
                if (mBNEndRoutePlanNode != null)
                {
                    // LatLng takes latitude first, unlike the longitude-first BNRoutePlanNode
                    // constructor.
                    end_Local = new LatLng(mBNEndRoutePlanNode.getLatitude(),mBNEndRoutePlanNode.getLongitude());
                }
            }
        }
        Toast.makeText(getApplicationContext(),"OnCreate()",Toast.LENGTH_SHORT);
        Log.e(getPackageName(), "onCreate");
        /*开启定时器，执行定时器任务*/
        timer = new Timer();
        // The first run comes after 120000 ms, then one every 120 s on the Timer's own thread;
        // onDestroy cancels it.
        timer.schedule(timerRunnable, 120000, 120 * 1000);

    }
    private void initView()
    {
        // The guide SDK builds the navigation view, which is added into the layout's container;
        // when guidance ends, the listener finishes this screen.
        this.bd_View = BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener()
        {
            @Override
            public void onNaviGuideEnd()
            {
                finish();
            }

            @Override
            public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj)
            {
                Log.e("BNDemoGuideActivity_notifyOtherAction","actionType:" + actionType + "arg1:" + arg1 + "arg2:" + arg2 + "obj:" + obj.toString());
            }
        });
        this.lin_root = (LinearLayout)findViewById(R.id.zzbd_dh_bd_dh);
        this.lin_root.addView(this.bd_View);
    }

    /**
     * Leaving activityList lets a later route plan open zzdh again, and cancelling the timer stops
     * further position requests.
     */
    protected void onDestroy()
    {
        NaviDemo.activityList.remove(this);
        BNRouteGuideManager.getInstance().onDestroy();
        timer.purge();
        timer.cancel();
        super.onDestroy();
    }

    protected void onPause()
    {

        super.onPause();
        BNRouteGuideManager.getInstance().onPause();
    }

    protected void onResume()
    {
        BNRouteGuideManager.getInstance().onResume();
        super.onResume();
        // The handler is bound to the main looper so that timer results can drive the SDK and show
        // toasts on the UI thread.
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
    }

    protected void onStop()
    {
        BNRouteGuideManager.getInstance().onStop();
        super.onStop();
    }

    /**
     * Back presses go only to the guide manager; super.onBackPressed is not called, so the
     * activity is not finished here directly.
     */
    public void onBackPressed()
    {
        BNRouteGuideManager.getInstance().onBackPressed(false);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        BNRouteGuideManager.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    TimerTask timerRunnable =  new TimerTask() {
        public void run() {
            Log.e("timerRunnable","timerRunnable执行一次");
            // Builds a SOAP request for the Xzcarwz2015 method carrying the user id, password,
            // client type and car id, all read from Globle.
            SoapObject rpc = new SoapObject(Globle.namespace,
                    "Xzcarwz2015");
            rpc.addProperty("Uid", Globle.UserId);
            rpc.addProperty("Ups",Globle.UserPs);
            rpc.addProperty("Type", "Android");
            rpc.addProperty("carids",
                    Globle.CarId);
            // The reply is parsed as a JSON array whose first object holds "la" and "lo"; a
            // JSONException or NullPointerException is printed, nothing is posted, and the next
            // period tries again.
            String jString= Globle.getRemoteInfo(rpc,"Xzcarwz2015");
            try {
                JSONObject json = new JSONArray(jString).getJSONObject(0);
                LatLng ll =new LatLng(json.getDouble("la"),json.getDouble("lo"));
                String addString = Globle.jwdJxAddr(String.valueOf(ll.longitude),String.valueOf(ll.latitude));
                // Fills an empty address field in the raw reply with the reverse-geocoded address;
                // the posted code reads only la and lo from it.
                jString = jString.replace("\"address\":\"\"","\"address\":\""+addString+"\"");
                final String finalJString = jString;
                // handler is created in onResume; if it is still null, the resulting
                // NullPointerException is caught below.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject json = new JSONArray(finalJString).getJSONObject(0);
                            LatLng latLng = new LatLng(
                                    json.getDouble("la"),
                                    json.getDouble("lo"));
                            if (end_Local!=null) {
                                // Distance in metres between the newly fetched vehicle position
                                // and the current destination.
                                double juli = DistanceUtil.getDistance(latLng, end_Local);
                                DecimalFormat df = new DecimalFormat("#.00");
                                // At 150.456 m, the toast shows "150.46", end_Local moves to the
                                // new position and the route end is reset. At 80 m, only a toast
                                // appears and the route stays. Exactly 100 m counts as not moved.
                                if (juli > 100) {
                                    Globle.showLongToast(zzdh.this.getApplicationContext(), "追踪车辆变化超过100米(" + df.format(juli) + "米)，重新规划线路后继续追踪 ");
                                    end_Local = latLng;
                                    BNRouteGuideManager.getInstance().resetEndNodeInNavi(new BNRoutePlanNode(latLng.longitude, latLng.latitude, null,
                                            null, BNRoutePlanNode.CoordinateType.BD09LL));
                                } else {
                                    Globle.showLongToast(zzdh.this.getApplicationContext(), "追踪车辆变化不超过100米(" + df.format(juli) + "米)，继续追踪");
                                }
                            }else{
                                // With no earlier destination, every fetched position resets the
                                // route end, and end_Local stays null, so later runs take this
                                // branch too.
                                BNRouteGuideManager.getInstance().resetEndNodeInNavi(new BNRoutePlanNode(latLng.longitude, latLng.latitude, null,
                                        null, BNRoutePlanNode.CoordinateType.BD09LL));
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "更换线路失败JSON", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

}

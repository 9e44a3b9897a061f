/*
 * Screen that shows the tracked vehicle and starts navigation to it from the user's position, read
 * from the shared Globle.myLatLng (start) and Globle.latLng (vehicle). onCreate wires two buttons
 * to the in-app navigation SDK and starts a background thread that reverse-geocodes the vehicle
 * position and hands the address to MyHandler for display. It then prepares a storage folder and
 * initialises BaiduNaviManager only if that folder step succeeds. Each SDK launch passes a
 * route-plan listener that opens zzdh or BNDemoGuideActivity with the destination node, unless
 * activityList already holds one; startNavi and startWebNavi instead hand the trip to the Baidu
 * Map app or its web page.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.example.litiangpsw_android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NaviDemo extends Activity {

    /**
     * Folder name created under the external storage root and passed to BaiduNaviManager.init
     * together with mSDCardPath.
     */
    private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";
    /**
     * External storage root set by initDirs; stays null when storage is not mounted, and then
     * initNavi is never called.
     */
    private String mSDCardPath = null;
    Button bt_daohang;
    Button bt_daohangzz;
    MyHandler handler;
    TextView navi_info;
    /**
     * Route-plan listeners scan this shared static list and skip starting a guide screen whose
     * class name suffix is already present. Each guide screen adds itself while it is open.
     */
    public static  List<Activity> activityList = new LinkedList<Activity>();
    TextView navi_carinfo;

    /**
     * Bundle key for the destination BNRoutePlanNode: both route-plan listeners store the node
     * under it and zzdh reads it back.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    public static final String RESET_END_NODE = "resetEndNode";
    public static final String VOID_MODE = "voidMode";

    public static final String SHOW_CUSTOM_ITEM = "showCustomItem";

    /**
     * Set by onAuthResult to a success text or to a failure text with the SDK message appended;
     * null until the key check reports.
     */
    String authinfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navi_demo);
        this.bt_daohang = (Button) findViewById(R.id.start_daohang);
        this.bt_daohangzz = (Button) findViewById(R.id.start_daohang_zz);
        // The "zz" button goes through startSdkDangHang_Zz to the tracking screen zzdh; both
        // buttons read Globle.myLatLng as start and Globle.latLng as end at click time, not at
        // onCreate.
        this.bt_daohangzz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The start methods repeat this check and also check the vehicle position, so a
                // null Globle.latLng is caught there.
                if(Globle.myLatLng==null)
                {
                    Globle.showLongToast(NaviDemo.this.getApplicationContext(), "正在确定您的位置，请稍后再试");
                }else {
                    LatLng pt1 = Globle.myLatLng;
                    LatLng pt2 = Globle.latLng;
                    NaviDemo.this.startSdkDangHang_Zz(pt1, pt2);
                }
            }
        });
        // The plain button goes through startSdkDangHang to the standard guide screen.
        this.bt_daohang.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(Globle.myLatLng==null)
                {
                    Globle.showLongToast(NaviDemo.this.getApplicationContext(), "正在确定您的位置，请稍后再试");
                }else {
                    LatLng pt1 = Globle.myLatLng;
                    LatLng pt2 = Globle.latLng;
                    NaviDemo.this.startSdkDangHang(pt1, pt2);

                }
            }
        });
        this.navi_info = (TextView)findViewById(R.id.navi_info);
        this.navi_carinfo = (TextView)findViewById(R.id.navi_carinfo);
        handler = new MyHandler();
        //获取车辆结果信息
        if(Globle.latLng!=null) {
            new Thread(){
                public void run(){
                    try{
                        // Arguments go longitude first, then latitude; a vehicle at LatLng(30.5,
                        // 114.3) is passed as "114.3", "30.5".
                        String addString = Globle.jwdJxAddr(String.valueOf(Globle.latLng.longitude), String.valueOf(Globle.latLng.latitude));
                        Message msg = handler.obtainMessage();
                        // 101 carries the address string for display; any exception instead sends
                        // 200, which MyHandler shows as a network-error toast.
                        msg.what = 101;
                        msg.obj = addString;
                        handler.sendMessage(msg);
                    }catch ( Exception e) {
                        handler.sendEmptyMessage(200);
                    }
                }
            }.start();
        }
        // Registered with AppManager here and handed back to it in onDestroy.
        AppManager.getAppManager().addActivity(this);
        // The navigation SDK is initialised only when external storage is mounted and the app
        // folder exists or mkdir returned without throwing.
        if (initDirs()) {
            initNavi();
        }
    }

    /**
     * Builds a two-node route in BD09LL coordinates and asks BaiduNaviManager to plan it; when
     * planning succeeds, DemoRoutePlanListener opens BNDemoGuideActivity. The guard checks
     * Globle.myLatLng, not the start argument itself, then end; if either is null, a toast is
     * shown and nothing launches. A false return from launchNavigator shows an unsupported-device
     * toast.
     */
    public void startSdkDangHang(LatLng start, LatLng end) {
        if(Globle.myLatLng==null)
        {
            Globle.showLongToast(getApplicationContext(), "正在确定您的位置，请稍后再试");
        }else if(end==null) {
            Globle.showLongToast(getApplicationContext(), "正在确定车辆位置，请稍后再试");
        }else {
            // BNRoutePlanNode takes longitude before latitude, the reverse of the LatLng
            // constructor order.
            BNRoutePlanNode blatLng1 = new BNRoutePlanNode(start.longitude, start.latitude, null, null,
                    BNRoutePlanNode.CoordinateType.BD09LL);
            BNRoutePlanNode blatLng2 = new BNRoutePlanNode(end.longitude, end.latitude, null, null,
                    BNRoutePlanNode.CoordinateType.BD09LL);
            if ((blatLng1 != null) && (blatLng2 != null)) {
                List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
                list.add(blatLng1);
                list.add(blatLng2);
                // List order matters: index 0 is the start and index 1 the destination. The
                // destination node also goes to the listener so the guide screen receives it.
                if (!BaiduNaviManager.getInstance()
                        .launchNavigator(this, list, 1, true, new DemoRoutePlanListener(blatLng2))) {
                    Globle.showLongToast(getApplicationContext(), "您好，您的手机不支持导航");
                }
            }
        }

    }
    /**
     * Same route setup as startSdkDangHang, but DhZZDemoRoutePlanListener opens the tracking
     * screen zzdh, which later moves the destination as the vehicle moves; a false launch return
     * shows a generic error toast.
     */
    public void startSdkDangHang_Zz(LatLng start, LatLng end) {
        if(Globle.myLatLng==null)
        {
            Globle.showLongToast(getApplicationContext(), "正在确定您的位置，请稍后再试");
        }else if(end==null) {
            Globle.showLongToast(getApplicationContext(), "正在确定车辆位置，请稍后再试");
        }else {
            BNRoutePlanNode blatLng1 = new BNRoutePlanNode(start.longitude, start.latitude, null, null,
                    BNRoutePlanNode.CoordinateType.BD09LL);
            BNRoutePlanNode blatLng2 = new BNRoutePlanNode(end.longitude, end.latitude, null, null,
                    BNRoutePlanNode.CoordinateType.BD09LL);
            if ((blatLng1 != null) && (blatLng2 != null)) {
                List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
                list.add(blatLng1);
                list.add(blatLng2);
                if (!BaiduNaviManager.getInstance()
                        .launchNavigator(this, list, 1, true, new DhZZDemoRoutePlanListener(blatLng2))) {
                    Globle.showLongToast(getApplicationContext(), "异常，请稍后再试");
                }
            }
        }

    }

    /**
     * Returns true when external storage is mounted and the app folder either exists or mkdir
     * returned without throwing; returns false when storage is absent or mkdir threw.
     */
    private boolean initDirs()
  {
    boolean res = false;
    this.mSDCardPath = getSdcardDir();
    if (this.mSDCardPath != null){
        File f = new File(this.mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try{
                f.mkdir();
            }
            catch ( Exception e ){
                e.printStackTrace();
                return res;
            }
        }
        res = true;
    }
    return res;
  }

    /**
     * Initialises the navigation SDK with the storage root and folder name from initDirs; of the
     * listener callbacks, only the key-check result does anything, recording its outcome in
     * authinfo.
     */
    private void initNavi()
  {
    BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener()
    {

      public void initStart()
      {
      }

      public void initSuccess()
      {
      }

      public void initFailed()
      {
      }

      public void onAuthResult(int status, String msg)
      {
        // Status 0 means the key check passed; any other value is a failure, and msg is appended
        // to the text.
        if (0 == status)
        {
          authinfo = "key校验成功!";
        }
        else
        {
          authinfo = "key校验失败, " + msg;
        }
         runOnUiThread(new Runnable() {
          public void run() {}
        });
      }
    }
            , null);
  }

  /**
   * Returns the external storage root path, or null unless the storage state equals MEDIA_MOUNTED,
   * compared ignoring case.
   */
  private String getSdcardDir()
  {
    if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
      return Environment.getExternalStorageDirectory().toString();
     }
    return null;
  }

    /**
     * Hands navigation to the Baidu Map app with named start and end points after both positions
     * are known. If that app is missing or too old, openBaiduMapNavi throws
     * BaiduMapAppNotSupportNaviException and a dialog asks the user to install it.
     */
    public void startNavi(View view)
    {
        if(Globle.myLatLng==null)
        {
            Globle.showLongToast(getApplicationContext(), "正在确定您的位置，请稍后再试");
        }else if(Globle.latLng==null) {
            Globle.showLongToast(getApplicationContext(), "正在确定车辆位置，请稍后再试");
        }else {
            LatLng pt1 = Globle.myLatLng;
            LatLng pt2 = Globle.latLng;

            // 构建 导航参数
            NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(pt2)
                    .startName("从这里开始").endName("到这里结束");

            try {

                BaiduMapNavigation.openBaiduMapNavi(para, NaviDemo.this);

            } catch (BaiduMapAppNotSupportNaviException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming only dismisses the dialog and sets the library's
                                // web-navigation support flag; nothing is opened from here.
                                BaiduMapNavigation.setSupportWebNavi(true);
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }
    }

    // 使用代码去启动导航，使用webview显示
    public void startWebNavi(View view) {
        if(Globle.latLng==null) {
            Globle.showLongToast(getApplicationContext(), "正在确定车辆位置，请稍后再试");
            return;
        }

        LatLng pt1 = Globle.myLatLng;
        LatLng pt2 = Globle.latLng;
        // 构建 导航参数
        NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(pt2);
        BaiduMapNavigation.openWebBaiduMapNavi(para, NaviDemo.this);

    }
    /**
     * Sends a back key event through the shell "input" command and then finishes this activity; an
     * IOException from exec is ignored, so finish still runs.
     */
    public void Clickfhsy(View view) {
        try {
            Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_BACK);
        } catch (IOException e) {

        }
        finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so that AppManager drops this screen.
        AppManager.getAppManager().finishActivity(this);
    }


    /**
     * Created in onCreate on the main thread, so its messages run there and may update the two
     * TextViews. Overriding dispatchMessage sends every message through the switch below rather
     * than through handleMessage.
     */
    class MyHandler extends Handler{
        public void MyHandler(){
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case 101:
                    // Shows the car number from Globle.CarNo and the address string sent by the
                    // worker thread.
                    navi_info.setText(String.format("目标车辆："+Globle.CarNo));
                    navi_carinfo.setText("目标位置："+msg.obj);
                    break;
                // Sent when the address lookup threw.
                case 200:
                    Globle.showLongToast(getApplicationContext(),"网络异常");
                    break;
                default:
                    break;
            }
        }

    }




    /**
     * Route-plan callback for the tracking flow. When a route is planned, it opens zzdh with the
     * destination node, unless a zzdh instance is already in activityList (zzdh adds itself in
     * onCreate and removes itself in onDestroy), so repeated launches do not stack screens.
     */
    public class DhZZDemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DhZZDemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            boolean isrepat = false;
            for (Activity ac : activityList) {
                // The match is by class-name suffix, so any class whose name ends in "zzdh" counts
                // as already open.
                if (ac.getClass().getName().endsWith("zzdh")) {
                    isrepat = true;
                    break;
                }
            }
            if (!isrepat){
                Intent intent = new Intent(NaviDemo.this, zzdh.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        @Override
        public void onRoutePlanFailed() {
            Globle.showLongToast(getApplicationContext(), "路线规划失败，请开启您的GPS!");
        }

    }

    /**
     * Same flow as DhZZDemoRoutePlanListener, except that the screen checked for and opened is
     * BNDemoGuideActivity.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            boolean isrepat = false;
            for (Activity ac : activityList) {
                if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {
                    isrepat =true;
                    break;
                }
            }
            if (!isrepat){
                Intent intent = new Intent(NaviDemo.this, BNDemoGuideActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        @Override
        public void onRoutePlanFailed() {
            Globle.showLongToast(getApplicationContext(), "路线规划失败，请开启您的GPS!");
        }

    }




}

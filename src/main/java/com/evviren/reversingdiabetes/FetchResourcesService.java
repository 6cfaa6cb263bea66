package com.evviren.reversingdiabetes;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.io.IOException;

public class FetchResourcesService extends IntentService {

    private Handler mHandler;
    private String sBody;

    public FetchResourcesService() {
        super("FetchResourcesService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler = new Handler();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (CommonToPackage.isConnectedToNetwork(this)) {
            boolean bGenerateResList = true;
            try {
                sBody = CommonToPackage.downloadWebPage("http://resources.example/rd/ResourceList.txt");
            } catch (IOException e) {
                bGenerateResList = false;
            }
            if (bGenerateResList && sBody != null) {
                if (CommonToPackage.sCoursesTitles == null && CommonToPackage.sDVDsURLs == null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonToPackage.generateResourceList(sBody);
                        }
                    });
                }
            }
            if (CommonToPackage.sCoursesTitles != null && CommonToPackage.sDVDsURLs != null) {
                ComponentName receiverFetchRes = new ComponentName(getApplicationContext(), FetchResourcesReceiver.class);
                PackageManager pm = getApplicationContext().getPackageManager();
                pm.setComponentEnabledSetting(receiverFetchRes, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }
}

/*
 * Downloads the resource list text off the UI thread and passes it once to
 * CommonToPackage.generateResourceList. A shared static flag marks the task as active from
 * onPreExecute to onPostExecute, so MainActivity does not start a second copy.
 */
package com.evviren.reversingdiabetes;

import android.os.AsyncTask;

import java.io.IOException;

public class FetchResourcesTask2 extends AsyncTask<Void, Void, String> {

    private String sBody;
    private boolean bGenerateResList = true;

    @Override
    protected void onPreExecute() {
        CommonToPackage.mFetchResourcesTask2Active = true;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            sBody = CommonToPackage.downloadWebPage("http://resources.example/rd/ResourceList.txt");
        } catch (IOException e) {
            bGenerateResList = false;
        }
        return sBody;
    }

    @Override
    protected void onPostExecute(String sResList) {
        // A failed download leaves sBody null and clears bGenerateResList. The list is also
        // skipped when titles or DVD URLs already exist, so an earlier result is not rebuilt.
        if (bGenerateResList && sResList != null) {
            if (CommonToPackage.sCoursesTitles == null && CommonToPackage.sDVDsURLs == null) {
                CommonToPackage.generateResourceList(sResList);
            }
        }
        CommonToPackage.mFetchResourcesTask2Active = false;
    }
}

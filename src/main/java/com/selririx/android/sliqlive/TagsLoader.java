/*
 * Loads broadcast categories (tags) either from a server fetch or from the local database. It
 * reports progress to a Handler with message codes: 1 when a fetch starts, 2 when data is ready, 3
 * when a forced fetch finished and 4 when the fetch returned nothing. run decides between the two
 * sources by comparing two version numbers in the "Cliyp" shared preferences. A synchronized flag
 * lets only one fetch run at a time. Callers then read the list by index or id.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcastCategory;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.List;

public final class TagsLoader implements Runnable {
    /**
     * applyCategories replaces the list as a whole instead of changing it in place, and volatile
     * lets other threads see the new list.
     */
    private volatile List<SliqLiveBroadcastCategory> categories = new ArrayList<SliqLiveBroadcastCategory>();
    private Handler handler = null;
    private Context context = null;
    private boolean includeAllCategories = true;
    private volatile boolean isLoading = false;
    private boolean forceRefresh = false;

    /**
     * The handler receives every status message. The fetch and database paths both send to it, so
     * it must be non-null for them.
     */
    public TagsLoader(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }
    /**
     * Excludes categories with a positive sort order. includeAllCategories stays true only if
     * startExcludingSortedCategories is never called.
     */
    public void startExcludingSortedCategories() {
        includeAllCategories = false;
        new Thread(this).start();
    }
    /**
     * The caller's thread runs everything in order: start message, fetch, store the version, save
     * to the database, filter, result message. A call made while another fetch is running returns
     * without sending anything.
     */
    public void refresh(boolean forceRefresh) {
        if (tryStartLoading()) {
            Message message = Message.obtain(this.handler, 1);
            this.handler.sendMessage(message);
            this.forceRefresh = forceRefresh;
            Pair<List<SliqLiveBroadcastCategory>, String> result = DiamondWallet.fetchTags(this.context);
            if (result != null) {
                Logger2.logInfo("MyHashTags : newVersion : " + result.second + " tempList : " + ((List) result.first).size());
                SharedPreferences.Editor editor = this.context.getSharedPreferences("Cliyp", 0).edit();
                if (!(result.second == null || result.second.equals(""))) {
                    // The version string is parsed as an int, so a non-numeric value throws
                    // NumberFormatException here.
                    editor.putInt("tagsLocalVersion", Integer.valueOf(result.second).intValue());
                    editor.commit();
                }
                XMPPClient.getInstanse().friendsDataBase.photoTable.saveHashTags((List) result.first);
                applyCategories((List) result.first);
                message = Message.obtain(this.handler, this.forceRefresh ? 3 : 2);
                this.handler.sendMessage(message);
            } else {
                Logger2.logInfo("MyHashTags : blank response came ");
                message = Message.obtain(this.handler, 4);
                this.handler.sendMessage(message);
            }
            this.isLoading = false;
        }
    }
    /**
     * The synchronized test-and-set keeps two threads from both seeing isLoading as false and
     * starting two fetches.
     */
    private synchronized boolean tryStartLoading() {
        if (isLoading) {
            return false;
        }
        isLoading = true;
        return true;
    }
    public int getCount() {
        return this.categories.size();
    }
    public SliqLiveBroadcastCategory getCategory(int index) {
        return this.categories.get(index);
    }
    public SliqLiveBroadcastCategory getCategoryById(long categoryid) {
        for (int i = 0; i < this.categories.size(); i++) {
            if (this.categories.get(i).getId() == categoryid) {
                return this.categories.get(i);
            }
        }
        return null;
    }
    private void applyCategories(List<SliqLiveBroadcastCategory> categories) {
        try {
            // Applying waits 300 ms first. An interrupt during the wait is ignored.
            Thread.sleep(300);
        } catch (InterruptedException e) {
        }
        List<SliqLiveBroadcastCategory> loaded = new ArrayList<SliqLiveBroadcastCategory>();
        // Categories with a positive sort order are kept only when all categories are included
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getSystemTag() > 0) {
                if (this.includeAllCategories) {
                    loaded.add(categories.get(i));
                }
            } else {
                loaded.add(categories.get(i));
            }
        }
        this.categories = loaded;
        Logger2.logNotice("Send NEW DATA MESSAGE TO HANDLER  ");
    }
    @Override
    public void run() {
        SharedPreferences prefs = this.context.getSharedPreferences("Cliyp", 0);
        // -1 is the default when the key was never written. This class writes only the local
        // version, after a fetch.
        int localVersion = prefs.getInt("tagsLocalVersion", -1);
        int serverVersion = prefs.getInt("tagsServerVersion", -1);
        Logger2.logInfo("MyHashTags Local Tags version = " + localVersion + " server ver = " + serverVersion);
        // Example: a local version of 5 and a server version of 6 trigger refresh(true), which
        // ends with message 3. Equal versions that are not -1 use the database copy.
        if (localVersion == -1 || serverVersion != localVersion) {
            if (this.handler != null) {
                refresh(true);
            }
            return;
        }
        Logger2.logInfo("HashTags  Don't Download Tags .. Fetch from DB ");
        // Database results are added to the current list instead of replacing it, and message 2
        // follows.
        List<SliqLiveBroadcastCategory> tempList = XMPPClient.getInstanse().friendsDataBase.photoTable.getHashTags();
        for (int i = 0; i < tempList.size(); i++) {
            if (tempList.get(i).getSystemTag() > 0) {
                if (this.includeAllCategories) {
                    this.categories.add(tempList.get(i));
                }
            } else {
                this.categories.add(tempList.get(i));
            }
        }
        Message message = Message.obtain(this.handler, 2);
        this.handler.sendMessage(message);
    }
}

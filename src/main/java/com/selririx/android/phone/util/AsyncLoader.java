package com.selririx.android.phone.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selririx.android.model.ImageRequest;
import com.selririx.sdk.Logger2;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Runs at most three image tasks at once; extra requests wait in pendingTasks keyed by URL. The
 * lists have no locking, so calls must come from one thread.
 */
public final class AsyncLoader {
	
	public AsyncLoader()
	{
		super();
		Logger2.logNotice("TaskExecutor Initialize Running and Pending Lists");
		runningTasks = new ArrayList<ImageRequest>();
		pendingTasks = new LinkedList<ImageRequest>();
	}
	
	// Variables
	public ArrayList<ImageRequest> runningTasks;
	public LinkedList<ImageRequest> pendingTasks; 
		

		/**
		 * This is the method where we need to pass the newly created Async to check if it can run
		 * If there are more than threshold, add it to the Queue and retry later
		 * 
		 * @param task
		 * @param timestamp
		 */
		public void submit(AsyncTask<Void, Void, Bitmap> task, String url, int slot, long timestamp) {
			
			ImageRequest scheduled = null;
			ImageRequest current = new ImageRequest(task, timestamp, slot, url);
			
			// at most 3 tasks run at once
			boolean isrunningTasksFull = runningTasks.size() == 3? true : false;
			
			// Below the Threshold
			if (!isrunningTasksFull) {
				
				Logger2.logNotice("TaskExecutor Running Tasks List(Not Full), Size = "+runningTasks.size());
				runningTasks.add(current);
				
				// Check if the same Task is already in the Pending List
				for (int i=0; i<pendingTasks.size(); i++) {
					// A waiting request for the same URL is dropped, since the new task loads it.
					// Matching uses the URL only, not the slot.
					if (pendingTasks.get(i).getUrl().equals(url)) {
						Logger2.logNotice("TaskExecutor Current Task Added to Running List, Found in Pending List As Well. Remove from Pending");
						pendingTasks.remove(i);
						break;
					}
				}
				
				//Current Task is NEW to the List. Start executing it
				current.getTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			} else {
				
				boolean contains = false;
				for (int i=0; i<pendingTasks.size(); i++) {
					if (pendingTasks.get(i).getUrl().equals(url) ) {
						// A repeat URL moves to the front but keeps its older task. Example:
						// pending [A, B], B submitted while full gives [B, A] with the original B
						// task.
						scheduled = pendingTasks.remove(i);
						contains = true;
						break;
					}
				}
				if (contains) {
					
					Logger2.logNotice("TaskExecutor Task already there in pending List. Move it to the First Position");
					pendingTasks.addFirst(scheduled);
					
				} else {
					
					Logger2.logNotice("TaskExecutor Task not found in Pending List, Add it to First Pos in Pending List");
					// New requests go to the head, so the newest waiting request starts first.
					pendingTasks.addFirst(current);
				}
			}
		}
		
		/**
		 * Based on the cancel status, this function will schedule the pending tasks
		 * 
		 * @param task
		 * @param isCancelled
		 */
		public void onTaskFinished(AsyncTask<Void, Void, Bitmap> task, boolean isCancelled) {
			
			ImageRequest scheduled = null;
			int taskLocation = -1;
			
			// When isCancelled is true, nothing is removed and no pending task is started.
			if(!isCancelled) { //No need to remove the task if it is cancelled.. main activity fragment removes it
				// Remove the Current Running Task if Found, else NO Point in Scheduling
				for (int i=0; i<runningTasks.size(); i++) {
					// AsyncTask does not override equals, so this compares task identity.
					if (runningTasks.get(i).getTask().equals(task)) {
						taskLocation = i;
						break;
					}
				}
			}else{
				Logger2.logNotice("TaskScheduler1 task has been cancelled .. removed in main fragment activity . Donot remove here ");
			}
			
			if (taskLocation != -1) {
				
				runningTasks.remove(taskLocation);
				
				// Given Task is Removed From Running Tasks List. Lets Schedule Next if any
				if (!isCancelled) {
					//Check if there are any pending tasks
					if (pendingTasks.size() > 0) {
						Logger2.logNotice("TaskExecutor Schedule Next"); 
						
						// A slot was just freed, so this resubmit runs the task at once.
						scheduled = pendingTasks.removeFirst();
						this.submit(scheduled.getTask(), scheduled.getUrl(), scheduled.getSlot(), scheduled.getTimestamp());
					}
				}
			}
		}
}

/*
 * Starts an AsyncTask with a parameter array: from Honeycomb on it runs on the shared thread pool
 * so tasks can run side by side, and on older releases it falls back to plain execute().
 */
package com.nornezo.hdvideo.bean;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import org.json.JSONObject;

public class AsyncTaskUtil {
	public static void startTaskWithString(AsyncTask asyncTask) {
		// The no-argument helpers pass a one-element array whose element is null, so the task gets
		// a single null argument of the named type.
		String[] parma=new String[1];
		startTask(asyncTask,parma);
	}
	
	public static void startTaskWithString(AsyncTask asyncTask,Object[] parma) {
		startTask(asyncTask,parma);
	}
	
	public static void startTaskWithInt(AsyncTask asyncTask) {
		Integer[] parma=new Integer[1];
		startTask(asyncTask,parma);
	}
	
	public static void startTaskWithJson(AsyncTask asyncTask) {
		JSONObject[] parma=new JSONObject[1];
		startTask(asyncTask,parma);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void startTask(AsyncTask task,Object[] parma)
	{
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		  {
		    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parma);
		  }else{
		    task.execute(parma);
		  }
	}

}

/*
 * Keeps a process-wide list of bound screens and moves between them by starting and finishing
 * Android activities. Screens join the list through bindPanel and leave through RemovePanel or the
 * pop methods, and the last entry is treated as the current screen. Each push resolves a panel ID
 * to a class name through panelInfolist, builds an explicit Intent from the top activity, copies
 * the bundle into it and starts it, then sets the transition by reflection. Pops finish the top
 * screen. When only one screen is bound, they fall back to the main activity screen or to a
 * two-press exit.
 */
package com.nornezo.hdvideo.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nornezo.hdvideo.ActivityDetail;
import com.nornezo.hdvideo.ActivityMain;
import com.nornezo.hdvideo.BookingActivity;
import com.nornezo.hdvideo.DownloadingActivity;
import com.nornezo.hdvideo.LocalActivity;
import com.nornezo.hdvideo.LoginActivity;
import com.nornezo.hdvideo.NewsVideoListActivity;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.TVDownloadActivity;
import com.nornezo.hdvideo.VarietyDownloadActivity;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.ShowMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PanelManage {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private  static PanelManage panelmgr = null;
    public final static String Bundle_Key="finishdata";
    
    /**
     * True for 2000 ms after a first exit request; a second request inside that window ends the
     * process.
     */
    private boolean isExiting = false;
    /**
     * Created on the first RequestExit and reused for every later reset task.
     */
    private Timer exitTimer = null;
    private TimerTask task = null;
    
	/**
	 * Bound panels in the order they were bound. The last element is the current screen for every
	 * push and pop method.
	 */
	private ArrayList<Panel> panelcontext = null;
	/**
	 * Scanned in order by GetClassName, so the first row with a matching ID wins.
	 */
	private PanelInfo[] panelInfolist = {
			      new PanelInfo(PanelInfo.ID_Live, "com.nornezo.hdvideo.LiveActivity"),
			      new PanelInfo(PanelInfo.ID_Series, "com.nornezo.hdvideo.SeriesActivity"),
			      new PanelInfo(PanelInfo.ID_History, "com.nornezo.hdvideo.CollectionActivity"),
			      new PanelInfo(PanelInfo.ID_TvDetail, "com.nornezo.hdvideo.TVDetailActivity"),
			      new PanelInfo(PanelInfo.ID_LiveDetail, "com.nornezo.hdvideo.LiveDetailActivity"),
			      new PanelInfo(PanelInfo.ID_AmuseDetail, "com.nornezo.hdvideo.AmuseDetailActivity"),
			      new PanelInfo(PanelInfo.ID_FilmDetail, "com.nornezo.hdvideo.FilmDetailActivity"),
			      new PanelInfo(PanelInfo.ID_InfoDetail, "com.nornezo.hdvideo.InfoDetailActivity"),
			      new PanelInfo(PanelInfo.ID_Amuse, "com.nornezo.hdvideo.AmuseActivity"),
			      new PanelInfo(PanelInfo.ID_Film, "com.nornezo.hdvideo.FilmActivity"),
			      new PanelInfo(PanelInfo.ID_Animation, "com.nornezo.hdvideo.AnimationActivity"),
			      new PanelInfo(PanelInfo.ID_Info, "com.nornezo.hdvideo.InfoActivity"),
			      new PanelInfo(PanelInfo.ID_AnimDetail, "com.nornezo.hdvideo.AnimationDetailActivity"),
			      new PanelInfo(PanelInfo.ID_Web, "com.nornezo.hdvideo.WebActivity"),
			      new PanelInfo(PanelInfo.ID_Search, "com.nornezo.hdvideo.SearchActivity"),
			      new PanelInfo(PanelInfo.ID_SearchMore, "com.nornezo.hdvideo.SearchMoreActivity"),
			      new PanelInfo(PanelInfo.ID_Variety, "com.nornezo.hdvideo.VarietyActivity"),
			      new PanelInfo(PanelInfo.ID_VarietyDetail, "com.nornezo.hdvideo.VarietyDetailActivity"),
			      new PanelInfo(PanelInfo.ID_PlayHistory, "com.nornezo.hdvideo.PlayHistoryActivity"),
			      new PanelInfo(PanelInfo.ID_Player, "com.nornezo.hdvideo.WasuDetailPlayerActivity"),
			      new PanelInfo(PanelInfo.ID_USERINFO, "com.nornezo.hdvideo.UserCenterActivity"),
			      new PanelInfo(PanelInfo.ID_ABOUT, "com.nornezo.hdvideo.AboutActivity"),
			      new PanelInfo(PanelInfo.ID_LOGIN, LoginActivity.class.getName()),
			      new PanelInfo(PanelInfo.ID_AssertList, "com.nornezo.hdvideo.AssertListActivity"),
			      new PanelInfo(PanelInfo.ID_ALL_TEXT_NEWS, "com.nornezo.hdvideo.NewsListActivity"),
			      new PanelInfo(PanelInfo.ID_NEWS_DETAIL, "com.nornezo.hdvideo.NewsDetailActivity"),
			      new PanelInfo(PanelInfo.ID_ACTIVITY_MAIN, ActivityMain.class.getName()),
			      new PanelInfo(PanelInfo.ID_ACTIVITY_DETAIL, ActivityDetail.class.getName()),
			      new PanelInfo(PanelInfo.ID_Booking, BookingActivity.class.getName()),
			      new PanelInfo(PanelInfo.ID_Tvdownload, TVDownloadActivity.class.getName()),
			      new PanelInfo(PanelInfo.ID_VarietyDownload, VarietyDownloadActivity.class.getName()),
			      new PanelInfo(PanelInfo.ID_Local, LocalActivity.class.getName()),
			      new PanelInfo(PanelInfo.ID_DOWNLOADING, DownloadingActivity.class.getName()),
			      new PanelInfo(PanelInfo.ID_VIDEO_NEWS, NewsVideoListActivity.class.getName()), };	
    
	
	/**
	 * Protected, so code outside the package and its subclasses get the instance through
	 * getInstance. It starts with an empty panel list.
	 */
	protected PanelManage(){
		panelcontext = new ArrayList<Panel>();
	}
	
    /**返回面板ID对应的Activity类名，未找到时返回空串*/    
    private String GetClassName(int panelid)
    {
    	// Example: ID 34 returns ActivityMain's class name, and an ID with no row, such as 1,
    	// falls through to the empty string.
    	for(PanelInfo onepanel:panelInfolist)
    	{
   	     if(onepanel.panelid == panelid)	
   	    	  return onepanel.panelname;
    	}
    	return "";
    }
    
    /**
     * Returns the oldest bound panel whose getPanelID equals id, or null when none matches.
     */
    public Panel getPanel(int id)
    {
    	Panel re = null;
    	for(Panel anpanel:panelcontext){
    		if(anpanel.getPanelID()==id){
    			re = anpanel;
    			break;
    		}
    	}
    	return re;
    }
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized PanelManage getInstance(){
		if(panelmgr == null)
		{
			panelmgr = new PanelManage();
		}
		return panelmgr;
	}
	
    /**
     * Returns the Activity of the most recently bound panel. When nothing is bound it logs and
     * returns null.
     */
    public Activity getLastWyActivity(){
    	Activity re = null;
        if(panelcontext.size()>=1){
 	       re = panelcontext.get(panelcontext.size()-1).getActivity();
        }
        else{
     	   MyLog.Loge(getClass().getName(), "panelcontext size");
        }
        return re; 
    }
    
    /**
     * Starts the target screen from the current top activity, then empties the panel list and
     * finishes that old top. Other bound activities are dropped from tracking but not finished
     * here. An unknown ID does nothing.
     */
    public void ReplaceView(int panelid,Bundle bundle)
    {
    	String classname = GetClassName(panelid);
    	if(classname.length() >0)
    	{
    		// Precondition: at least one panel is bound, or get throws IndexOutOfBoundsException.
    		Activity curActivity = panelcontext.get(panelcontext.size()-1).getActivity();
			Intent intent = new Intent();
    		try {
				// A class that cannot be loaded is only logged, and execution goes on with an
				// intent that has no target class.
				intent.setClass(curActivity, Class.forName(GetClassName(panelid)));
			} catch (Exception e) {
				e.printStackTrace();
			}
    		if(bundle != null)
    			intent.putExtras(bundle);

    		// Cleared before the new activity starts, so the list afterwards holds only panels
    		// that bind from now on.
    		panelcontext.clear();
			curActivity.startActivity(intent);
			overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
    		curActivity.finish();
    	}
    }

    /**
     * Opens the screen for panelid on top of the current one without finishing anything, using the
     * left-slide transition. It does nothing for an unknown ID or when no panel is bound.
     */
    public void PushView(int panelid,Bundle bundle){
    	String classname = GetClassName(panelid);
    	MyLog.Loge("PushView", classname);
    	if(classname.length()>0){
    	       // Index of the top entry, clamped at 0 before the size check below.
    	       int index = panelcontext.size() -1;
    	       if(index <=0)
    	    	   index = 0;
    	       
    	       if(panelcontext.size()>0){
    	    	   Activity curActivity = panelcontext.get(index).getActivity();
    	    	   MyLog.Loge("curActivity", curActivity.getClass().getName());
    			  Intent intent = new Intent();
    				try {
    					intent.setClass(curActivity, Class.forName(GetClassName(panelid)));
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			   if(bundle != null)
    	    			intent.putExtras(bundle);

    			  curActivity.startActivity(intent);
				overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);

    	       }
    	   }
    }
    
    /**
     * Works like the two-argument PushView, but picks the transition from anim. Bottom-in,
     * bottom-out, left-in and right-in each map to a fixed pair, and any other value applies no
     * override.
     */
    public void PushView(int panelid,Bundle bundle,int anim){
    	String classname = GetClassName(panelid);
    	MyLog.Loge("PushView", classname);
    	if(classname.length()>0){
    	 	   // Unlike the two-argument overload, it reads the top panel without first checking
    	 	   // that the list is non-empty.
    	 	   Activity curActivity = panelcontext.get(panelcontext.size()-1).getActivity();
    	 	   MyLog.Loge("curActivity", curActivity.getClass().getName());
    			  Intent intent = new Intent();
    				try {
    					intent.setClass(curActivity, Class.forName(GetClassName(panelid)));
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			   if(bundle != null)
    	    			intent.putExtras(bundle);
			  curActivity.startActivity(intent);
    			  MyLog.Loge("PanelManage:PushView_anim", anim+"");
    			  // Cases match animation resource IDs. An exit animation of 0 means the old
    			  // screen leaves without animating.
    			  switch(anim){
    				case R.anim.push_bottom_in:
    					overridePendingTransition(curActivity, R.anim.push_bottom_in, R.anim.push_bottom_out);
    					break;
    				case R.anim.push_bottom_out:
    					overridePendingTransition(curActivity, R.anim.push_bottom_out, 0);
    					break;
    				case R.anim.push_left_in:
    					overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
    					break;
    				case R.anim.push_right_in:
    					overridePendingTransition(curActivity, R.anim.push_right_in, 0);
    					break;
    			}
    	   }
    }
    
    /**
     * Starts the target with request code 0, so the current top activity receives its result in
     * onActivityResult. PopView(Bundle) returns RESULT_OK with the bundle attached.
     */
    public void PushViewForResult(int panelid,Bundle bundle)
    {
    	String classname = GetClassName(panelid);
    	if(classname.length() >0)
    	{
    		Activity curActivity = panelcontext.get(panelcontext.size()-1).getActivity();
			Intent intent = new Intent();
    		try {
				intent.setClass(curActivity, Class.forName(GetClassName(panelid)));
			} catch (Exception e) {
				e.printStackTrace();
			}
    		if(bundle != null)
    			intent.putExtras(bundle);

			curActivity.startActivityForResult(intent,0);
			overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
    	}
    }
    
    
    /**
     * Returns to an already bound panel by finishing everything above it, or opens it with
     * PushView when it is not bound. Example: with size 5 and the target at i=1, the loop finishes
     * and unbinds indexes 4 and 3, then index 2 is finished last, leaving the target on top.
     */
    public void PushViewFromStack(int panelid,Bundle bundle){
    	   Panel panel = null;
    	   int i=0;
    	   for(i=0;i<panelcontext.size();i++){
    		    panel = panelcontext.get(i);
    		     if(panel.getPanelID() == panelid)
    		    	 break;
    		     // Reset after each miss, so panel is non-null after the loop only when a match
    		     // caused the break.
    		     panel = null;
    	   }
    	   if(panel == null){
    		   PushView(panelid,bundle);
    	   }
    	   else{
     	         MyLog.Loge(getClass().getName(), "i="+i+"size="+panelcontext.size());
   	           // A target already on top (i equal to size-1) needs no work, so the method returns.
   	           if(i < 0 ||  i >=(panelcontext.size()-1))
   	        	   return;
   	           
   	           for(int j=panelcontext.size()-1;j>i+1;j--){
   	        	  panelcontext.get(j).getActivity().finish();
   	        	  panelcontext.remove(j);
   	           }
   	           Activity activity = getLastWyActivity();
    		       if(bundle != null){
         	            Intent intent = new Intent();
         	            intent.putExtras(bundle);
         	            // setResult must come before finish for the result to reach the activity
         	            // underneath.
         	            activity.setResult(Activity.RESULT_CANCELED, intent);

    			}
    		       activity.finish();
				overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    		       panelcontext.remove(activity);		    
    	   }
    }
    
    /**
     * Two-press exit. The first call shows a toast and sets isExiting, and a timer task clears it
     * after 2000 ms. A second call inside that window clears Constants.isAppOpening, finishes the
     * top activity and kills the current process.
     */
    public void RequestExit(){
    	if(exitTimer == null)
    		exitTimer = new Timer();
    	
        if(!isExiting)
        {
            isExiting = true;
            ShowMessage.TostMsg("再按一次退出");
            // A fresh task is built for each first press, since a TimerTask cannot be scheduled
            // twice.
            task = new TimerTask(){
    			@Override
    			public void run() {
    				isExiting = false;
    			}
            };
            try{
            	exitTimer.schedule(task, 2000);
            }
            catch(Exception e){
            	e.printStackTrace();
            }
        }
        else
        {
        	Constants.isAppOpening = false;
     	   MyLog.Loge(getClass().getName(), "finish exit");
            getLastWyActivity().finish();
            // Ends the app's own process right after the finish request.
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    }
    
    /**
     * Goes back one screen. With two or more panels it unbinds and finishes the top one, returning
     * the bundle as a RESULT_CANCELED result, and applies the bottom-in or left-in pair; any other
     * anim gets no override. With exactly one panel it exits or opens the main screen; with none
     * it calls PushView for the main screen.
     */
    public void PopView(Bundle bundle,int anim){
    	 MyLog.Loge(getClass().getName(), "PopView(Bundle bundle)");
       if(panelcontext.size()>=2){
    	   Activity curActivity = panelcontext.get(panelcontext.size()-1).getActivity();
            if(bundle != null){
     	            Intent intent = new Intent();
     	           intent.putExtras(bundle);
     	           curActivity.setResult(Activity.RESULT_CANCELED, intent);
            }
            
    	   panelcontext.remove(curActivity);
           curActivity.finish();
           switch(anim){
           	case R.anim.push_bottom_in:
           		overridePendingTransition(curActivity, R.anim.push_bottom_in, R.anim.push_bottom_out);
           		break;
           	case R.anim.push_left_in:
					overridePendingTransition(curActivity, R.anim.push_left_in, R.anim.push_left_out);
					break;
           }
       }
       else if(panelcontext.size()==1){
    	     // When the only bound panel is the main activity screen, going back becomes the
    	     // two-press exit.
    	     if(panelcontext.get(0).getPanelID() == PanelInfo.ID_ACTIVITY_MAIN)
    	    	 this.RequestExit();
    	     else
    	     {
    	    	    // PushView must run before the removal below, since it does nothing once the
    	    	    // list is empty.
    	    	    PushView(PanelInfo.ID_ACTIVITY_MAIN,bundle);
    	    	    Activity curActivity = panelcontext.get(0).getActivity();
    	    	    curActivity.finish();
    	    	    panelcontext.remove(curActivity);
    	     }
       }
        else{
    	     PushView(PanelInfo.ID_ACTIVITY_MAIN,bundle);
       }
        
    }
    
    /**
     * Same fallback rules as the anim overload, but the bundle is returned as RESULT_OK and the
     * transition is always right-in with push_right_out3.
     */
    public void PopView(Bundle bundle){
    	 MyLog.Loge(getClass().getName(), "PopView(Bundle bundle)"+ panelcontext.size());
    	 
       if(panelcontext.size()>=2){
    	   Activity curActivity = panelcontext.get(panelcontext.size()-1).getActivity();
            if(bundle != null){
     	            Intent intent = new Intent();
     	           intent.putExtras(bundle);
     	           curActivity.setResult(Activity.RESULT_OK, intent);
            }
            
           curActivity.finish();
    	   panelcontext.remove(curActivity);
    	   // Called after finish, the point at which an exit transition takes effect.
    	   overridePendingTransition(curActivity, R.anim.push_right_in, R.anim.push_right_out3);
       }
       else if(panelcontext.size()==1){
    	     if(panelcontext.get(0).getPanelID() == PanelInfo.ID_ACTIVITY_MAIN)
    	    	 this.RequestExit();
    	     else
    	     {
    	    	    PushView(PanelInfo.ID_ACTIVITY_MAIN,bundle);
    	    	    Activity curActivity = panelcontext.get(0).getActivity();
    	    	    curActivity.finish();
    	    	    panelcontext.remove(curActivity);
    	     }
       }
        else{
    	     PushView(PanelInfo.ID_ACTIVITY_MAIN,bundle);
       }
        
    }
    
    
    /**
     * Invokes overridePendingTransition through reflection on the runtime class. getMethod also
     * finds the public method Activity inherits. Any reflection failure is only logged, so
     * navigation goes on without the animation.
     */
    private void overridePendingTransition(Activity activity,int inanimid,int outanimid){
		try {
			Class<Activity> activityClass = (Class<Activity>) activity.getClass();
			Method method = activityClass.getMethod("overridePendingTransition",   int.class,  int.class);  
			method.invoke(activity, inanimid,outanimid);    
		} catch (Exception e) {
			e.printStackTrace(); 
		}
    }
    
    /**
     * Appends the panel unless an equal one is already bound, so repeated calls from the same
     * screen keep a single entry in its original position.
     */
    public void bindPanel(Panel panel)
    {
    	if(!panelcontext.contains(panel)){
    		panelcontext.add(panel);
    	}
    }
    
    /**
     * Unbinds and finishes a panel. Null or unbound panels are ignored, so a second call for the
     * same panel does nothing.
     */
    public void RemovePanel(Panel panel){
 	   if(panel != null && panelcontext.contains(panel))
 	   {
 		panelcontext.remove(panel);
 		panel.getActivity().finish();
 	   }
    }
}

/*
 * Shows one meetings tab as a grid and starts loading its data. Only tab indexes 0 and 1 get a
 * view. The first tab loads itself when its view is first created, and other tabs load only when
 * MeetingTabs calls loadData on page selection.
 */
package com.mobile.eris.meeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.mobile.android.eris.R;
import com.mobile.eris.misc.ExceptionHandler;

public class MeetingTabsFragment extends Fragment{

	int tabIndex;
    GridView gridView=null;
    /**
     * Set once the first tab has loaded. It keeps a recreated view of the same fragment from
     * starting the load itself again.
     */
    boolean fistTabLoaded=false;
    
    public void setTabIndex(int tabIndex){
    	this.tabIndex=tabIndex;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	View view=null;
    	try{
	        // Any other tab index returns a null view, so that page stays empty.
	        if(tabIndex==MeetingTabsLoader.MEETING_ALL || tabIndex==MeetingTabsLoader.MEETING_ACCEPTED){
		        view = inflater.inflate(R.layout.meeting_grid_view, container, false);
		        gridView=(GridView)view.findViewById(R.id.meeting_grid_view);
		        
		        if(tabIndex==MeetingTabsLoader.MEETING_ALL && !this.fistTabLoaded){
		        	loadData();
		        	fistTabLoaded=true;
		        }
	        }
    	}
    	catch(Throwable ex){
    		ExceptionHandler.getInstance().handle(ex);
        }
	    return view;
    }

    public void loadData(){
    	// Does nothing until onCreateView has found the grid. Each call builds a fresh loader,
    	// which installs a new adapter on the grid.
    	if(gridView!=null){
	    	try{
	        	MeetingTabsLoader meetingTabsLoader=new MeetingTabsLoader(this.gridView,this.tabIndex);
	        	meetingTabsLoader.loadMeetings();
	        }
	    	catch(Throwable ex){
	    		ExceptionHandler.getInstance().handle(ex);
	        }
    	}
    }
}

/*
 * Fills the other-profiles screen with a paged grid of people for one profile and shows how many
 * real profiles are listed. loadOtherProfiles must run first: it stores the activity, the main
 * activity and the profile id, builds the grid and requests page 0. Each loadData starts an async
 * remote call with this loader as executor, and onPreExecute turns the stored profile id and
 * pagination into the request URL. onPostExecute parses the people into OtherProfilesListAdapter,
 * refreshes the grid and recounts the listed profiles. Tapping a person opens their profile unless
 * the id belongs to an admin.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.OtherProfilesActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.common.BaseLoader;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Person;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

public class OtherProfilesLoader extends BaseLoader implements IRemoteExecutor {

  MainActivity mainActivity;
  Long profileId;
  OtherProfilesActivity otherProfilesActivity;

  public OtherProfilesLoader() {
    super();
  }

  public void loadOtherProfiles(OtherProfilesActivity otherProfilesActivity, Long profileId) throws Exception {
    this.otherProfilesActivity = otherProfilesActivity;
    // mainActivity has to be set before loadData, which reaches the client through it.
    this.mainActivity = ActivityUtil.getInstance().getMainActivity();
    this.profileId = profileId;
    initGrid();
    loadData(0);
  }

  @Override
  public void loadData(int currentPage) throws Exception {
    // Saved before the call so onPostExecute can tell page 0 from later pages.
    this.currentPage = currentPage;
    mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_OTHER_PROFILES);
  }

  private void initGrid() {
    GridView gridview = (GridView) otherProfilesActivity.findViewById(R.id.people_grid_view);
    listAdapter = new OtherProfilesListAdapter(mainActivity, null);
    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The type check skips any ad entry the adapter holds at that position.
        if (listAdapter.getItem(position) instanceof Person) {
          Long profileId = ((Person) listAdapter.getItem(position)).getId();
          if (!CommonUtil.isAdmin(profileId)) {
            Intent intent = new Intent(otherProfilesActivity, ProfileActivity.class);
            intent.putExtra(GlobalParams.PROFILE_ID, profileId);
            otherProfilesActivity.startActivity(intent);
          }
        }
      }
    });
    initLoader(gridview);
  }

  @Override
  public String onPreExecute(MainActivity mainActivitiy, int actionType, Object... params) throws Exception {
    String url = null;
    if (actionType == RemoteActionTypes.LOAD_OTHER_PROFILES) {
      // For example, profile id 42 gives the load URL, then ?profileId=42&, then the pagination
      // parameters.
      url = StringUtil.getString(R.string.server_otherprofiles_load) + "?profileId=" + profileId + "&" + getPaginationUrl();
    }
    // Null for any other action type.
    return url;
  }

  @Override
  public void onPostExecute(MainActivity mainActivitiy, int actionType, RemoteResult remoteResult) throws Exception {
    if (actionType == RemoteActionTypes.LOAD_OTHER_PROFILES) {
      if (remoteResult.isSuccessful()) {
        boolean granular =
            actionType == RemoteActionTypes.LOAD_OTHER_PROFILES && currentPage > 0 ? true : false;
        Person[] persons = JSONToModel.getInstance().toPeople(remoteResult.getJson());
        listAdapter.storeData(persons, granular);
        listAdapter.notifyDataSetChanged();
        long personCount = 0;
        TextView totalVisitorCount = (TextView) otherProfilesActivity.findViewById(R.id.other_profiles_count);
        // count only real profiles, skipping ad entries
        for (int i = 0; i < listAdapter.getCount(); i++) {
          Object object = listAdapter.getItem(i);
          if (object instanceof Person) {
            Person person = (Person) object;
            // Entries with a null or non-positive id are left out, so ten items made of two ads
            // and eight people show 8.
            if (person.getId() != null && person.getId() > 0) {
              personCount++;
            }
          }
        }
        // The count covers every item the adapter holds after this store, not only the page just
        // received.
        totalVisitorCount.setText(String.valueOf(personCount));
      }
    }
  }

}

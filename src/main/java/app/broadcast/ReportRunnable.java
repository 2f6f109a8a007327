/*
 * Runs after a moderation confirmation and sends a member code for the listener's user through
 * BroadcastPanel.sendMemberInfo on the listener's panel. Kind 0 sends "S", kind 1 sends "W", and
 * kind 2 and any other kind send "D".
 */
package app.broadcast;

import app.chat.request.ActionCallback;
import com.mobile.eris.model.Booking;

public final class ReportRunnable implements ActionCallback { 
    public final ProfileMenuItemListener page;
    public final int kind;


    public ReportRunnable(ProfileMenuItemListener profilemenuiteml, int type) {
        kind = type;
        page = profilemenuiteml;
    }

 @Override
 public final void onComplete() {

     switch (kind){
         case 0: {
             reportSuspend(page);
             break;
         }
         case 1: {
             reportWarn(page);
             break;
         }
         case 2: {
             reportDelete(page);
             break;
         }
         // Unknown kinds behave like kind 2 and send "D".
         default: {
             reportDelete(page);
             return;
         }
     }

 }

 private void reportSuspend(ProfileMenuItemListener profilemenuiteml) {
     final Booking booking = profilemenuiteml.user;

     BroadcastPanel.sendMemberInfo(profilemenuiteml.profilePage, booking, "S");
 }

 private void reportWarn(ProfileMenuItemListener profilemenuiteml) {
     final Booking booking = profilemenuiteml.user;

     BroadcastPanel.sendMemberInfo(profilemenuiteml.profilePage, booking, "W");
 }

 private void reportDelete(ProfileMenuItemListener profilemenuiteml) {
     final Booking booking = profilemenuiteml.user;

     BroadcastPanel.sendMemberInfo(profilemenuiteml.profilePage, booking, "D");
 }


}

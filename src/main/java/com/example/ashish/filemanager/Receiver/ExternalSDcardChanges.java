/*
 * Reacts to storage-media broadcasts. On removal it wipes the Hawk key-value store. On mount or
 * eject it relaunches the app's launch activity with CLEAR_TOP, but only when isAppOnTop says the
 * app is in front. On a scan-file request below Android O it passes the path to MediaScanService.
 * Eject also empties the shared MainActivity path history and resets previousIndex before the
 * foreground check, so that reset happens even when no relaunch follows.
 */
package com.example.ashish.filemanager.Receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.services.MediaScanService;
import com.orhanobut.hawk.Hawk;

import java.util.List;
import java.util.Objects;

public class ExternalSDcardChanges extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent)
    {
        // Every action except ACTION_MEDIA_REMOVED is handled inside this block and ends at the
        // return below. Only removal reaches the Hawk wipe.
        if( !Objects.equals( intent.getAction(), Intent.ACTION_MEDIA_REMOVED))
        {
            if( Objects.equals( intent.getAction(), Intent.ACTION_MEDIA_MOUNTED))
            {
                if( !isAppOnTop( context))
                {
                    return;
                }

                try
                {
                    // getLaunchIntentForPackage can return null. The exception from addFlags is
                    // then swallowed by the catch, and no relaunch happens.
                    Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName());
                    restartIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity( restartIntent);
                }
                catch( Exception ignored)
                {

                }
            }
            else if( Objects.equals( intent.getAction(), Intent.ACTION_MEDIA_EJECT))
            {
                try
                {
                    // Runs before the foreground check, so the history is emptied even when the
                    // app is in the background.
                    if( MainActivity.pathHistory.size() != 0)
                    {
                        MainActivity.pathHistory.clear();
                        MainActivity.previousIndex = 0;
                    }
                } catch(Exception ignored)
                {

                }
                if( !isAppOnTop( context))
                {
                    return;
                }
                try 
                {
                    MainActivity.externalStoragePath = null;
                    Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName());
                    restartIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity( restartIntent);
                }catch( Exception e)
                {

                }
            }
            else if( Objects.equals( intent.getAction(), Intent.ACTION_MEDIA_SCANNER_SCAN_FILE))
            {
                // From Android O (API 26) on, the receiver does nothing for this action.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    return;
                }
                try
                {
                    Intent scanIntent = new Intent( context, MediaScanService.class);
                    scanIntent.setAction( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.putExtra( "path", intent.getData().getPath());
                    context.startService( scanIntent);
                } catch( Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if( Objects.equals( intent.getAction(), Intent.ACTION_MEDIA_SCANNER_FINISHED))
            {

            }
            return;
        }
        try
        {
            // Hawk is initialised here before deleteAll, so the wipe does not depend on other code
            // having set it up. Any failure is ignored.
            Hawk.init( context).build();
            Hawk.count();
            Hawk.deleteAll();

        }catch( Exception ignored)
        {

        }
    }

    /**
     * Returns true when the top task belongs to this package. It also returns true when the
     * ActivityManager or the task list is missing or empty, so unknown state counts as on top. Any
     * exception returns false.
     */
    public boolean isAppOnTop( Context context)
    {
        try
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = null;
            if( activityManager != null)
            {
                taskInfo = activityManager.getRunningTasks( 1);
            }
            return taskInfo == null || taskInfo.isEmpty() || taskInfo.get( 0).topActivity.getPackageName().equals( context.getPackageName());
        }catch( Exception e)
        {

        }
        return false;
    }
}

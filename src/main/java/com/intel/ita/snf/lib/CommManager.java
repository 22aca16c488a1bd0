/*
 * Serves as the base for binding to a service found by an intent action and for tracking whether
 * the bind succeeded. initServiceConnection asks the subclass for the action and resolves it to
 * the one matching service. It then binds with auto-create and reports a failure to the supplied
 * callback. The shared ServiceConnection forwards connect and disconnect events to the subclass
 * hooks. deInitServiceConnection runs the subclass teardown before unbinding, and subclasses can
 * also set the bound flag through setBoundStatus.
 */
package com.intel.ita.snf.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.intel.ita.snf.interfaces.StoreAndForwardServiceConnectionCallback;

import java.util.List;

abstract class CommManager {

    protected static final String SNF_SERVICE_ACTION = "com.intel.ita.snf.SNF";

    /**
     * Becomes true once bindService accepts the request; the actual connection arrives later
     * through mServiceConnection.
     */
    private boolean mIsBound = false;
    private Context mApplicationContext;
    private String tag = CommManager.class.getSimpleName();
    private StoreAndForwardServiceConnectionCallback mSnfCallback;

    public CommManager(Context context) {
        mApplicationContext = context;

    }

    protected abstract void doDeInitServiceTasks();
    protected abstract void onCommServiceConnected(ComponentName name, IBinder service);
    protected abstract void onCommServiceDisConnected(ComponentName name);
    protected abstract String getServiceActionName();


    public boolean isBoundToService(){
        return mIsBound;
    }

    /**
     * Subclass cleanup runs while the service is still bound, and the unbind follows; the flag is
     * cleared even when nothing was bound.
     */
    public void deInitServiceConnection(){
        if(isBoundToService()){

            doDeInitServiceTasks();

            mApplicationContext.unbindService(mServiceConnection);
        }

        mIsBound = false;
    }

    public boolean initServiceConnection(StoreAndForwardServiceConnectionCallback callBack){

        // The callback is stored before the bound check, so a repeat call while bound replaces it
        // and returns true without binding again.
        mSnfCallback = callBack;

        if(!isBoundToService()){

            try {

                String action = getServiceActionName();
                // A null action returns false at once, without notifying the callback.
                if(action == null){
                    return false;
                }

                Intent intent = new Intent();
                intent.setAction(action);

                if(mApplicationContext == null){
                    Log.i(tag, "Context null");
                    return false;
                }

                Intent eintent = createExplicitFromImplicitIntent(mApplicationContext, intent);

                mIsBound = mApplicationContext.bindService(eintent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
            catch (Exception e){
                // The exception is only printed; mIsBound stays false, so the check below reports
                // the failure to the callback.
                e.printStackTrace();
            }
        }

        // Only a failure is reported here; a successful bind does not call the callback at this
        // point.
        if(!mIsBound && callBack!= null){
            callBack.onServiceConnectionStateChanged(false);
        }

        return mIsBound;

    }

    /**
     * bindService and unbindService must receive this same object for the unbind to match the
     * bind.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            onCommServiceConnected(name, service);
        }

        public void onServiceDisconnected(ComponentName name) {

            onCommServiceDisConnected(name);
        }
    };


    public void setBoundStatus(boolean status){
        mIsBound = status;
    }

    public StoreAndForwardServiceConnectionCallback getSnfCallback(){
        return mSnfCallback;
    }

    private Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        // Make sure only one match was found
        if (resolveInfo == null) {
            return null;
        }
        // Zero matches or several matches both give null instead of picking one service.
        if (resolveInfo.size() != 1) {
            return null;
        }

        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        // Builds the component from the single matching service; copying the implicit intent keeps
        // its action and extras while the component makes it explicit.
        ComponentName component = new ComponentName(packageName, className);

        // Create a new intent from the old one to keep its extras
        Intent explicitIntent = new Intent(implicitIntent);
        // Set the component to be explicit
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

}

/*
 * Reads and writes the app's settings in the application context's default SharedPreferences: a
 * PIN, a proxy address and port, the proxy choice and a user id. getInstance lazily creates one
 * shared instance from the MusicBubble application, so that application must exist before the
 * first call. Each getter opens the preferences anew, and each setter saves with apply. apply
 * updates the in-memory values at once and writes to disk later, so a read right after a write in
 * the same process already sees the new value.
 */
package com.zalvalin.musicbubbleforvk.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zalvalin.musicbubbleforvk.MusicBubble;

public class PreferenceHelper {
    private static PreferenceHelper instance;
    private static final String KEY_PIN = "pin";
    private static final String KEY_IP ="ip";
    private static final String KEY_PORT ="port";
    /**
     * Holds the proxy choice as an int: 0, which is also the value when absent, means not yet
     * chosen; 1 means use the proxy; 2 means declined.
     */
    private static final String KEY_PROXY = "proxy";
    private static final String KEY_USER_ID = "userId";


    private final Context context;

    public static PreferenceHelper getInstance(){
        if (instance==null)
            instance = new PreferenceHelper(MusicBubble.getInstance().getApplicationContext());
        return instance;
    }

    public PreferenceHelper(Context context) {
        this.context = context;
    }


    public String getPin(){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PIN, null);
    }

    public void setPin(String pin){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_PIN, pin).apply();
    }

    public String getIp(){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_IP,null);
    }

    public void setIp(String ip){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_IP,ip).apply();
    }

    /**
     * Returns 0 when no port has been stored.
     */
    public int getPort(){
       return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PORT,0);
    }

    public void setPort(int port){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PORT,port).apply();
    }

    /**
     * The signed-in user's id, or null while nobody is signed in.
     */
    public String getUserId(){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_USER_ID,null);
    }

    public void setUserId(String userId){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_USER_ID,userId).apply();
    }

    public Object getAccount() {
        return null;
    }

    public boolean shouldUseProxy(){
        // True only after setUseProxy(true).
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PROXY,0)==1;
    }

    public boolean shouldShowProxyScreen() {
        // True only while no choice has been stored; either setUseProxy call makes it false from
        // then on.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PROXY,0)==0;
    }

    public void setUseProxy(boolean use) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PROXY,use? 1 : 2).apply();
    }
}

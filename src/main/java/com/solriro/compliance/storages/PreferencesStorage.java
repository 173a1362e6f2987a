/*
 * Reads and writes string and boolean settings in the application's private SharedPreferences file
 * named by Globals.SHARED_PREFERENCES, shared through a lazily created instance. Missing keys read
 * as "" for strings and false for the save-password flag, and the same defaults are returned when
 * no SharedPreferences object is held. Every write uses commit, which saves synchronously before
 * returning; its success result is ignored.
 */
package com.solriro.compliance.storages;

import android.content.Context;
import android.content.SharedPreferences;

import com.solriro.compliance.ComplianceApp;
import com.solriro.compliance.common.Globals;

public class PreferencesStorage {
    private SharedPreferences sharedPreferences;
    private static PreferencesStorage instance;

    /**
     * Creates the instance on the first call, which therefore must come after
     * ComplianceApp.getInstance() can return the application; the public constructor still allows
     * separate instances that work on the same file.
     */
    public static PreferencesStorage getInstance() {
        if (instance == null) {
            instance = new PreferencesStorage();
        }
        return instance;
    }

    public PreferencesStorage(){
        sharedPreferences = ComplianceApp.getInstance().getSharedPreferences(Globals.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setPreference(String key, String value){
        if (sharedPreferences != null) {
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.putString(key, value);
            ed.commit();
        }
    }
    public String getPreference(String key){
        return sharedPreferences != null ? sharedPreferences.getString(key, "") : "";
    }

    /**
     * Same as setPreference with the key fixed to Globals.LOGIN; getLastLogin reads that key back.
     */
    public void setLastLogin(String value){
        if (sharedPreferences != null) {
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.putString(Globals.LOGIN, value);
            ed.commit();
        }

    }
    public String getLastLogin(){
        return sharedPreferences != null ? sharedPreferences.getString(Globals.LOGIN, "") : "";
    }


    public void setLastDomain(String value){
        if (sharedPreferences != null) {
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.putString(Globals.DOMAIN, value);
            ed.commit();
        }

    }
    public String getLastDomain(){
        return sharedPreferences != null ? sharedPreferences.getString(Globals.DOMAIN, "") : "";
    }


    public boolean getSavePassword(){
        return sharedPreferences != null ? sharedPreferences.getBoolean(Globals.SAVE_PASSWORD, false) : false;
    }
    public void setSavePassword(boolean value){
        if (sharedPreferences != null) {
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.putBoolean(Globals.SAVE_PASSWORD, value);
            ed.commit();
        }
    }
}

/*
 * Tracks which ad entries from a config are still left to show in the current cycle, and keeps
 * that state in SharedPreferences between runs. The constructor loads the saved state first, then
 * merges the asset config, then calls refresh, so the saved lastTime can be compared with the
 * config's. A config whose lastTime differs restarts the cycle and copies "level" into the show
 * list. recordAD removes each shown entry and starts a clock on the first show. refresh fills the
 * show list again from the full list once "duration" seconds have passed since then.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKADRecord {
    /**
     * The first and third keys are used both in the preferences file and in the config JSON, so
     * renaming either one changes both formats.
     */
    private static final String UPDATE_TIME = "lastTime";
    private static final String START_TIME = "start_time";
    private static final String RESET_TIME = "duration";
    private static final String SHOW_LIST  = "show_list";

    private Context _context = null;

    private String       _updateTime = null;
    /**
     * Seconds since the epoch of the first recordAD in the current cycle; -1 means the cycle has
     * not started.
     */
    private long         _startTime  = -1;
    /**
     * Cycle length in seconds from the config's "duration"; -1 means refresh never refills.
     */
    private int          _resetTime  = -1;
    /**
     * Entries still to show, persisted as a comma-joined string.
     */
    private ArrayList<String> _showList  = null;
    /**
     * Full "level" list from the latest config; it is not persisted, so it is null until a config
     * with "level" is loaded.
     */
    private ArrayList<String> _adList    = null;

    public TGSDKADRecord(Context ctx, JSONObject assetConfig) {
        _context = ctx;
        loadFromLocation();
        loadFromJSON(assetConfig);
        refresh();
    }

    protected void loadFromLocation() {
        // The preferences file is named after the runtime class, so a subclass keeps its state in
        // a separate file.
        String        key   = this.getClass().getName();
        SharedPreferences pre   = _context.getSharedPreferences(key, Context.MODE_PRIVATE);

        String updateTime = pre.getString(UPDATE_TIME, null);
        if(updateTime != null && updateTime.length() > 0) {
            _updateTime = updateTime;
            TGSDKUtil.debug("loadFromLocation updateTime = " + _updateTime);
        }

        _startTime = pre.getLong(START_TIME, -1L);
        TGSDKUtil.debug("loadFromLocation startTime = " + String.valueOf(_startTime));

        _resetTime = pre.getInt(RESET_TIME, -1);
        TGSDKUtil.debug("loadFromLocation resetTime = " + String.valueOf(_resetTime));

        String showListString = pre.getString(SHOW_LIST, null);
        if(showListString != null && showListString.length() > 0) {
            TGSDKUtil.debug("loadFromLocation showList = " + showListString);
            if(_showList == null) {
                _showList = new ArrayList<>();
            }

            // Splits the comma-joined form that saveToLocation writes, e.g. "a,b,c" gives [a, b,
            // c]; an entry that itself contains a comma comes back as two entries.
            String[] showListArray = showListString.split(",");
            for(int i = 0; i < showListArray.length; i++) {
                _showList.add(showListArray[i]);
                TGSDKUtil.debug("loadFromLocation showList[" + String.valueOf(i) + "] = " + showListArray[i]);
            }
        }
    }

    protected void saveToLocation() {
        String key = this.getClass().getName();
        SharedPreferences.Editor edit  = _context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();

        // An empty update time is not written, so whatever value was stored before stays in the
        // file.
        if(_updateTime != null && _updateTime.length() > 0) {
            edit.putString(UPDATE_TIME, _updateTime);
            TGSDKUtil.debug("saveToLocation updateTime = " + _updateTime);
        }
        edit.putLong(START_TIME, _startTime);
        TGSDKUtil.debug("saveToLocation startTime = " + String.valueOf(_startTime));
        edit.putInt(RESET_TIME, _resetTime);
        TGSDKUtil.debug("saveToLocation resetTime = " + String.valueOf(_resetTime));

        // Joins entries with commas, e.g. [x, y, z] is stored as "x,y,z"; an empty or null list
        // removes the key, so the next load leaves _showList null.
        if(_showList != null && _showList.size() > 0) {
            if(1 == _showList.size()) {
                edit.putString(SHOW_LIST, _showList.get(0));
                TGSDKUtil.debug("saveToLocation showList = " + _showList.get(0));
            }
            else {
                String showListString = _showList.get(0);
                int i = 1;
                while (i < _showList.size()) {
                    showListString += ("," + (_showList.get(i)));
                    i++;
                }
                edit.putString(SHOW_LIST, showListString);
                TGSDKUtil.debug("saveToLocation showList = " + showListString);
            }
        }
        else {
            edit.remove(SHOW_LIST);
        }
        // commit writes synchronously on the calling thread.
        edit.commit();
    }

    /**
     * _adList is replaced whenever "level" is present, even when lastTime is unchanged. getString
     * throws if "lastTime" is missing; the catch then logs it, so only _adList changes.
     */
    public void loadFromJSON(JSONObject jsonobj) {
        if(jsonobj != null) {
            JSONArray level = null;
            try {
                if(jsonobj.has("level")) {
                    _adList = new  ArrayList<String>();
                    level = jsonobj.getJSONArray("level");
                    for (int i = 0; i < level.length(); i++) {
                        _adList.add(level.getString(i));
                    }
                }

                String updateTime = jsonobj.getString(UPDATE_TIME);
                // The comparison ignores case. A new lastTime clears the cycle clock and duration,
                // and replaces the show list only when "level" was given.
                if (_updateTime == null || !_updateTime.equalsIgnoreCase(updateTime)) {
                    _updateTime = updateTime;
                    _startTime = -1;

                    _resetTime = -1;
                    if (jsonobj.has(RESET_TIME)) {
                        // Accepts a number or numeric text, so 60 and "60" both give 60; text that
                        // is not an integer throws NumberFormatException, which the JSONException
                        // catch does not handle.
                        _resetTime = Integer.valueOf(String.valueOf(jsonobj.get(RESET_TIME)));
                    }

                    if(level != null) {
                        _showList = new  ArrayList<>();
                        for (int i = 0; i < level.length(); i++) {
                            _showList.add(level.getString(i));
                        }
                    }
                    saveToLocation();
                }

            } catch (JSONException e) {
                TGSDKUtil.debug("TGSDKADRecord loadFromJSON Error : " + e.getLocalizedMessage());
            }
        }
    }
    /*
     * True for there are some ad to show
     * False for no ad to show
     */
    public boolean isHasADToShow() {
        // True only when both the full list and the remaining list are non-empty.
        return (_showList != null) && (_adList != null) && (_adList.size() != 0) && (_showList.size() > 0);
    }

    public void refresh() {
        // Acts only after a cycle has started and a duration is known. Example: start 1000,
        // duration 3600, now 4600, so 4600 - 1000 = 3600 >= 3600 and the list is refilled.
        if(0 <= _startTime && _resetTime >= 0) {
            long now = System.currentTimeMillis() / 1000;
            if (now - _startTime >= _resetTime) {
                TGSDKUtil.debug("Refresh because " + String.valueOf(now) + " - " + String.valueOf(_startTime) + " = " + String.valueOf(now - _startTime) + " >= " + String.valueOf(_resetTime));
                _startTime = -1;
                // With no full list the clock is still cleared and saved, but the old show list
                // stays.
                if (_adList != null && _adList.size() > 0) {
                    _showList = new ArrayList<>();
                    for (int i = 0; i < _adList.size(); i++) {
                        _showList.add(_adList.get(i));
                    }
                }
                saveToLocation();
            }
        }
    }
    /*
     * 返回广告列表（去掉前6个字符），小写
     */
    public List<String> adList() {
        // Returns null rather than an empty list when nothing is left.
        if(!isHasADToShow()) {
            return null;
        }

        ArrayList<String> list = new ArrayList<String>();
        for(int i = 0; i < _showList.size(); i++)
        {
            // Entries must be at least six characters long, or substring throws; e.g.
            // "ABCDEFVideo" gives "video".
            String str = _showList.get(i).substring(6);
            list.add(str.toLowerCase());
        }

        return list;
    }

    /**
     * adIndex is a position in the remaining list, in the same order that adList() returns. An
     * index at or past its size removes nothing, but the state is still saved. A negative index
     * makes remove throw.
     */
    public void recordAD(int adIndex) {
        if(0 > _startTime) {
            _startTime = System.currentTimeMillis() / 1000;
        }

        if(_showList != null && _showList.size() > adIndex) {
            _showList.remove(adIndex);
        }
        saveToLocation();
        TGSDKUtil.debug("remove showList at " + String.valueOf(adIndex));
    }
}

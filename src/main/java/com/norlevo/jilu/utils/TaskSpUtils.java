/*
 * Keeps two per-day counters in the private "sp_task" preferences file. Each key is a fixed prefix
 * plus today's date from DateUtils, so a new day starts from zero while earlier days' entries stay
 * stored.
 */
package com.norlevo.jilu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrovio.utils.DateUtils;
import com.norlevo.jilu.app.JiluApp;

public class TaskSpUtils {
    private static SharedPreferences getSp(){
        return JiluApp.APP_CONTEXT.getSharedPreferences("sp_task", Context.MODE_PRIVATE);
    }

    private static final String KEY_TASK1_COUNT = "task1count";
    public static int getTask1Count(){
        return getSp().getInt(KEY_TASK1_COUNT + DateUtils.todayYyyyMmDd(), 0);
    }
    public static void addTask1Count(){
        // Reads today's value and writes it back plus one with commit, which finishes the write
        // before returning.
        getSp().edit().putInt(KEY_TASK1_COUNT + DateUtils.todayYyyyMmDd(), getTask1Count()+1).commit();
    }

    private static final String KEY_TASK2_COUNT = "task2count";
    public static int getTask2Count(){
        return getSp().getInt(KEY_TASK2_COUNT + DateUtils.todayYyyyMmDd(), 0);
    }
    public static void addTask2Count(){
        getSp().edit().putInt(KEY_TASK2_COUNT + DateUtils.todayYyyyMmDd(), getTask2Count()+1).commit();
    }
}

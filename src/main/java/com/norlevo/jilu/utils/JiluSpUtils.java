/*
 * Persists login state, a per-day flag, the init configuration and two like lists in the private
 * SharedPreferences file "sp_jilu", reached through JiluApp's application context. Objects are
 * stored as Gson JSON and rebuilt on every read, so each getter goes back to storage.
 * getInitConfig builds hard-coded defaults, which a stored config replaces entirely. The post-like
 * and comment-like lists each keep a lazily filled in-memory list that mirrors a comma-joined
 * string in storage. The has methods fill that cache, while add and remove update it and then
 * rewrite the whole string, using commit so the write finishes before the call returns.
 */
package com.norlevo.jilu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrovio.utils.DateUtils;
import com.belrovio.utils.RegUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlevo.jilu.app.Global;
import com.norlevo.jilu.app.JiluApp;
import com.norlevo.jilu.biz.JiluInitConfig;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JiluSpUtils {

    private static final String KEY_LOGIN_USER = "loginUser";

    private static final String KEY_LOGIN_USER_GROUP_LIST = "loginUserGroupList";

    private static final String KEY_LIKE_LIST = "likeList";

    private static final String KEY_COMMENT_LIKE_LIST = "commentLikeList";

    private static final String KEY_INIT_CONFIG = "initConfig";

    private static final String KEY_ACCEPT_PROTOCOL = "acceptProtocol";

    private static final String KEY_TODDAY_UPDATE_STATUS = "toddayUpdateStatus";

    /**
     * Looked up on every call from the application context, so these helpers take no Context
     * argument but need JiluApp.APP_CONTEXT to be set first.
     */
    private static SharedPreferences getSp() {
        return JiluApp.APP_CONTEXT.getSharedPreferences("sp_jilu", Context.MODE_PRIVATE);
    }


    public static void putLoginUser(User loginUser){
        try {
            // Gson writes null as the text "null", so logout stores that string and getLoginUser
            // reads it back as null.
            getSp().edit().putString(KEY_LOGIN_USER, new Gson().toJson(loginUser)).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static User getLoginUser(){

        try {
            String jsonStr = getSp().getString(KEY_LOGIN_USER, null);
            // A missing key passes null to fromJson, which returns null; malformed JSON is caught
            // and also yields null.
            return new Gson().fromJson(jsonStr, User.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logged in means a non-null user can be deserialised from storage.
     */
    public static boolean isLogin(){
        return getLoginUser() != null;
    }

    /**
     * Clears both the user and the group list; the null group list removes its key.
     */
    public static void logout(){
        putLoginUser(null);
        putLoginUserGroupList(null);
    }


    public static boolean getToddayUpdateStatus(){
        // The date is appended to the key, so each day reads its own entry, and a new day starts
        // at false until put is called that day; entries from earlier days stay in the file.
        return getSp().getBoolean(KEY_TODDAY_UPDATE_STATUS + DateUtils.todayYyyyMmDd(), false);
    }

    public static void putToddayUpdateStatus(boolean updateStatus){
        getSp().edit().putBoolean(KEY_TODDAY_UPDATE_STATUS + DateUtils.todayYyyyMmDd(), updateStatus).commit();
    }

    /**
     * 当前图片公共前缀
     */
    public static String getImgPrefix(){
        // This getter and the two below rebuild the whole config, including a JSON parse, on every
        // call.
        return getInitConfig().imgPrefix;
    }

    public static String getSplashAd(){
        return getInitConfig().splashAd;
    }

    public static String getWelfare(){
        return getInitConfig().welfare;
    }


    public static void putLoginUserGroupList(List<Group> groupList){
        try {
            // A null or empty list stores null, which SharedPreferences treats as removing the
            // key, so getLoginUserGroupList then returns null rather than an empty list.
            if(groupList == null || groupList.size() == 0) {
                getSp().edit().putString(KEY_LOGIN_USER_GROUP_LIST, null).commit();
            }else{
                getSp().edit().putString(KEY_LOGIN_USER_GROUP_LIST, new Gson().toJson(groupList)).commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static List<Group> getLoginUserGroupList(){

        try {
            String jsonStr = getSp().getString(KEY_LOGIN_USER_GROUP_LIST, null);
            // Only a non-empty string is parsed; the TypeToken keeps the List<Group> element type,
            // which a plain Class argument would lose to erasure.
            if(RegUtils.isNoEmpty(jsonStr)){
                Type type = new TypeToken<List<Group>>(){}.getType();
               return new Gson().fromJson(jsonStr, type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Linear search of the stored groups comparing ids with equals; returns null when the list is
     * missing or empty or has no match.
     */
    public static Group getLoginUserGroupByGroupId(Long groupId){
        List<Group> groupList = getLoginUserGroupList();
        if(RegUtils.isNoEmpty(groupList)){
            for(Group group :groupList){
                if(group.getId().equals(groupId)){
                    return group;
                }
            }
        }
        return null;
    }

    public static boolean getAcceptProtocol(){
        // Reads false until acceptance has been stored.
        return getSp().getBoolean(KEY_ACCEPT_PROTOCOL, false);
    }

    public static void putAcceptProtocol(boolean acceptProtocol){
        getSp().edit().putBoolean(KEY_ACCEPT_PROTOCOL, acceptProtocol).commit();
    }

    public static List<JiluInitConfig.OpenType> getOpenTypeList(){
        return getInitConfig().openTypeList;
    }

    /**
     * Scans the configured open types for the key; with the default list, key 99 returns the last
     * entry, while an unknown key such as 5 returns null.
     */
    public static JiluInitConfig.OpenType getOpenTypeByKey(int openTypeKey){
        List<JiluInitConfig.OpenType> openTypeList = getOpenTypeList();
        for(JiluInitConfig.OpenType openType : openTypeList){
            if(openType.key == openTypeKey){
                return openType;
            }
        }
        return null;
    }


    public static void putInitConfig(JiluInitConfig initConfig){
        getSp().edit().putString(KEY_INIT_CONFIG, new Gson().toJson(initConfig)).commit();
    }

    public static JiluInitConfig getInitConfig(){

        // Defaults are built first and kept only when no config is stored or parsing throws.
        JiluInitConfig ret = new JiluInitConfig();

        ret.shareUrl = "http://share.example/tooldl";

        ret.imgPrefix = "https://images.example/";
        ret.splashAd = "no";
        ret.welfare = "no";
        // 开关->显示名称
        ret.openTypeList = new ArrayList<>();
        ret.openTypeList.add(new JiluInitConfig.OpenType(0, "风景"));
        ret.openTypeList.add(new JiluInitConfig.OpenType(1, "美食"));
        ret.openTypeList.add(new JiluInitConfig.OpenType(2, "娱乐"));
        ret.openTypeList.add(new JiluInitConfig.OpenType(3, "酒店"));
        ret.openTypeList.add(new JiluInitConfig.OpenType(4, "实用"));
        ret.openTypeList.add(new JiluInitConfig.OpenType(99, "其它"));


        ret.findList = new ArrayList<>();

        ret.aboutUrl = null;
        ret.helperUrl = Global.BASE_URL + "jiluWebpage/jiluPage/help/index.html";

        ret.adminUrl = null;

        ret.adTask1Id = "YOUR_AD_TASK1_ID";
        ret.adTask2Id = "YOUR_AD_TASK2_ID";
        ret.adBanner203Id = "YOUR_AD_BANNER_ID";
        try {
            String jsonStr = getSp().getString(KEY_INIT_CONFIG, null);
            if(jsonStr != null){
                Type type = new TypeToken<JiluInitConfig>(){}.getType();
                // A stored config replaces the default object as a whole; the values assigned
                // above are not merged into it field by field.
                ret = new Gson().fromJson(jsonStr, type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * In-memory copy of the stored like ids; null means not yet loaded, and initCacheLikeList
     * fills it on first use.
     */
    private static List<String> cacheLikeList = null;
    public static String getLikeList(){
        return getSp().getString(KEY_LIKE_LIST, null);
    }

    public static void putLikeList(String likeList){
        getSp().edit().putString(KEY_LIKE_LIST, likeList).commit();
    }

    public static void addLike(String sid){
        try {
            // hasLike runs first and loads the cache when needed. The full list is then rejoined
            // and the trailing comma dropped; e.g. a cache of [a, b] plus c stores "a,b,c".
            if(!hasLike(sid)){
                cacheLikeList.add(sid);
                StringBuilder sb = new StringBuilder();
                for(String ss : cacheLikeList){
                    sb.append(ss);
                    sb.append(",");
                }
                String sval = sb.substring(0, sb.length()-1);
                putLikeList(sval);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static void removeLike(String sid){
        try {
            if(hasLike(sid)){
                // remove drops the first matching id; a list emptied this way stores null, which
                // removes the key instead of saving an empty string.
                cacheLikeList.remove(sid);
                if(cacheLikeList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String ss : cacheLikeList) {
                        sb.append(ss);
                        sb.append(",");
                    }
                    String sval = sb.substring(0, sb.length() - 1);
                    putLikeList(sval);
                } else {
                    putLikeList(null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean hasLike(String sid){
        try {
            if(cacheLikeList == null){
                initCacheLikeList();
            }
            // contains uses String equals, so ids must match exactly; any exception reports the
            // item as not liked.
            return cacheLikeList.contains(sid);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Synchronized with a null re-check, so concurrent first calls load the stored string only
     * once; splitting "a,b,c" on commas yields three ids.
     */
    public static synchronized void initCacheLikeList() {
        if(cacheLikeList == null){
            cacheLikeList = new ArrayList<>();
            String likeList = JiluSpUtils.getLikeList();
            if(RegUtils.isNoEmpty(likeList)){
                String[] idArr = likeList.split(",");
                for(int i=0; i<idArr.length; i++){
                    cacheLikeList.add(idArr[i]);
                }
            }
        }
    }


    /**
     * Comment likes follow the same cache-and-string scheme as post likes, under their own key and
     * list.
     */
    private static List<String> commentLikeList = null;
    public static String getCommentLikeList(){
        return getSp().getString(KEY_COMMENT_LIKE_LIST, null);
    }

    public static void putCommentLikeList(String likeList){
        getSp().edit().putString(KEY_COMMENT_LIKE_LIST, likeList).commit();
    }

    public static void addCommentLike(String sid){
        try {
            if(!hasCommentLike(sid)){
                // hasCommentLike has loaded the cache by now; the rejoined string goes to the
                // comment-like key.
                commentLikeList.add(sid);
                StringBuilder sb = new StringBuilder();
                for(String ss : commentLikeList){
                    sb.append(ss);
                    sb.append(",");
                }
                String sval = sb.substring(0, sb.length()-1);
                putCommentLikeList(sval);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void removeCommentLike(String sid){
        try {
            if(hasCommentLike(sid)){
                // As in removeLike, an emptied list removes the stored key.
                commentLikeList.remove(sid);
                if(commentLikeList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String ss : commentLikeList) {
                        sb.append(ss);
                        sb.append(",");
                    }
                    String sval = sb.substring(0, sb.length() - 1);
                    putCommentLikeList(sval);
                } else {
                    putCommentLikeList(null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean hasCommentLike(String sid){
        try {
            if(commentLikeList == null){
                initCommentLikeList();
            }
            return commentLikeList.contains(sid);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads the comment-like string once under the same synchronized null re-check as
     * initCacheLikeList.
     */
    public static synchronized void initCommentLikeList() {
        if(commentLikeList == null){
            commentLikeList = new ArrayList<>();
            String likeList = JiluSpUtils.getCommentLikeList();
            if(RegUtils.isNoEmpty(likeList)){
                String[] idArr = likeList.split(",");
                for(int i=0; i<idArr.length; i++){
                    commentLikeList.add(idArr[i]);
                }
            }
        }
    }
}

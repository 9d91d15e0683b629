/*
 * Holds process-wide static playback state: the current play list, a liked list, the ranking
 * categories, and a map caching each ranking's songs by category id. The three lists are created
 * once and their setters copy into them, so references from the getters stay valid after later
 * sets. putCurrentListToMap files a copy of the current list under the category at
 * currentTopIndex, so the top list, that index and the current list must be set first.
 */
package com.obnetia.juer.services;

import com.obnetia.juer.model.Category;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐后台服务数据
 */

public class MusicServiceData {
    //当前的列表音乐
    private static List<Opera.OperaVideoInfo> currentFmList;
    //喜欢的音乐列表
    private static List<Opera.OperaVideoInfo> likeMusicList;
    //进入歌单排行榜的列表
    private static List<Category> topList;
    //用于保存排行榜, 以分类id为键
    private static Map<String,List<Opera.OperaVideoInfo>> musicMap;
    //播放列表的类型
    public static int  fmType=0;
    public static MusicService fmMusicService;
    public static boolean isFmPlay=false;
    public static boolean isLikeState=false;
    //当前播放的列表的歌曲下标
    private static int currentIndex = -1;
    /**
     * -1 means no ranking is selected; putCurrentListToMap stores nothing while it is negative.
     */
    private static int currentTopIndex = -1;

    public static int getCurrentTopIndex() {
        return currentTopIndex;
    }

    public static void setCurrentTopIndex(int currentTopIndex) {
        MusicServiceData.currentTopIndex = currentTopIndex;
    }

    static {
        if (currentFmList == null) {
            currentFmList = new ArrayList<>();
        }
        if (likeMusicList == null) {
            likeMusicList = new ArrayList<>();
        }
        if (topList == null) {
            topList = new ArrayList<>();
        }
        if (musicMap == null) {
            musicMap = new HashMap<>();
        }
    }

    public static List<Opera.OperaVideoInfo> getCurrentFmList() {
        return currentFmList;
    }

    /**
     * Clears and then copies, so the shared list keeps its identity and later changes to the
     * argument do not reach it.
     */
    public static void setCurrentFmList(List<Opera.OperaVideoInfo> currentFmList) {
        MusicServiceData.currentFmList.clear();
        MusicServiceData.currentFmList.addAll(currentFmList);
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(int currentIndex) {
        MusicServiceData.currentIndex = currentIndex;
    }

    public static List<Opera.OperaVideoInfo> getLikeMusicList() {
        return likeMusicList;
    }

    public static void setLikeMusicList(List<Opera.OperaVideoInfo> likeMusicList) {
        MusicServiceData.likeMusicList.clear();
        MusicServiceData.likeMusicList.addAll(likeMusicList);
    }

    public static List<Category> getTopList() {
        return topList;
    }

    public static void setTopList(List<Category> topList) {
        MusicServiceData.topList.clear();
        MusicServiceData.topList.addAll(topList);
    }

    public static Map<String, List<Opera.OperaVideoInfo>> getMusicMap() {
        return musicMap;
    }

    public static void setMusicMap(Map<String, List<Opera.OperaVideoInfo>> musicMap) {
        // Unlike the list setters, this swaps the map itself, so maps returned earlier by
        // getMusicMap are no longer updated.
        MusicServiceData.musicMap = musicMap;
    }

    public static void putCurrentListToMap(){
        LogUtils.d("currentFmList.size=="+currentFmList.size());
        // For example, with 3 categories and currentTopIndex 2, a non-empty list is stored under
        // the third category's id; an empty list is never stored.
        if (currentTopIndex>=0&&topList.size()>currentTopIndex&&currentFmList.size()>0){
            // The copy keeps the stored entry intact when setCurrentFmList later clears the shared
            // list.
            musicMap.put(""+topList.get(currentTopIndex).getCategoryId(),new ArrayList<>(currentFmList));
        }
    }
}

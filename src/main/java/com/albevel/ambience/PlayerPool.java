/*
 * Holds one static, process-wide list of CustomExoPlayer instances that the service and other
 * classes act on together. populate must run before any other method, because they all dereference
 * the list and fail while it is still null. The bulk operations apply a call, or a count, to every
 * player in the list.
 */
package com.albevel.ambience;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PlayerPool {

    private static List<CustomExoPlayer> mPlayerList;

    /**
     * Only the first call creates players. Later calls return at once and ignore both the context
     * and the size.
     */
    public static void populate(Context context, int size){
        if (mPlayerList == null) {
            mPlayerList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                mPlayerList.add(new CustomExoPlayer(context));
            }
        }
    }

    public static int getSize(){
        return mPlayerList.size();
    }

    public static List<CustomExoPlayer> getPlayerList(){
        return mPlayerList;
    }

    public static CustomExoPlayer getPlayer(int position) {
        return mPlayerList.get(position);
    }

    /**
     * Returns the live static list, the same object as getPlayerList, so changes made through it
     * affect the pool.
     */
    public static List<CustomExoPlayer> getPlayers() {
        return getPlayerList();
    }

    public static void stopPlayers(){
        for (CustomExoPlayer player: getPlayerList()){
            player.stop(true);
        }
    }

    public static void pausePlayers(){
        for (CustomExoPlayer player: getPlayerList()){
            player.pause();
        }
    }

    public static void resumePlayers(){
        for (CustomExoPlayer player: getPlayerList()){
            player.resume();
        }
    }

    /**
     * Counts the players whose isPlaying() returns true. countLooping does the same with
     * isLooping().
     */
    public static int countPlaying() {
        int i=0;
        for (CustomExoPlayer player: getPlayerList()){
            if (player.isPlaying()){
                i++;
            }
        }
        return i;
    }

    public static int countLooping() {
        int i=0;
        for (CustomExoPlayer player: getPlayerList()){
            if (player.isLooping()){
                i++;
            }
        }
        return i;
    }
}

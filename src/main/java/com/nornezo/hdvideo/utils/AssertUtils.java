/*
 * Builds an episode label from count, using the second wording only when count equals total_count
 * parsed as an int; a non-numeric total_count leaves total at 0.
 */
package com.nornezo.hdvideo.utils;

public class AssertUtils {
	public static String getDramadataString(String total_count,int count){
        int total = 0;
        try{
            total = Integer.parseInt(total_count);
        }catch (NumberFormatException e){

        }
        String content = "更新至"+count+"集";
        if(total == count){
            content = count+"集全";
        }

        return content;
    }
}

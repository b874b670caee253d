/*
 * Converts density-independent sizes to pixels and splits or shortens text to fit a pixel width.
 * Each method relies on Paint.breakText to count how many characters fit from a start index.
 * clipString shortens a single line with an ellipsis. messureTitle yields at most four lines,
 * marks breaks inside words and ends its last kept line with an ellipsis. messureTextWithTextPaint
 * splits the text with no markers and no line limit.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

public class BreakTextUtil {

	/**
	 * Read once when the class loads and shared by every caller; it is public and not final, so
	 * any code can change it.
	 */
	public static float scale = Resources.getSystem().getDisplayMetrics().density;
	
	/**
	 * Adding 0.5 before truncation rounds half up for positive values: with scale 1.5, 3 dip gives
	 * 4.5 + 0.5 = 5 px, and 10 dip gives 15.5, which truncates to 15 px.
	 */
	public static int dipToPixel(int dip) {
		// 获取当前手机的像素密度（1个dp对应几个px）
		
		int px = (int) (dip * scale + 0.5f);
		return px;

	}
	
	public static String clipString(String string,Paint paint,int width){
		// breakText measures forward and returns how many characters fit in width. If not all fit,
		// two more are dropped to make room for "...": a 20-character string with 12 fitting
		// becomes the first 10 characters plus "...".
		int count = paint.breakText(string, true, width, null);
		if (count != string.length()) 
			return string.substring(0, count - 2) + "...";
		else 
			return string;
	}
	
	public static List<String> messureTitle(String title,Paint paint,int maxWidth){
		List<String> result = new ArrayList<String>();  
        StringBuffer buffer = new StringBuffer(title);  
        int count=0;
        for(int i=0;i<buffer.length();i+=count){  
            count = paint.breakText(buffer, i, buffer.length(), true, maxWidth, null);  
            // When the rest of the text fits, it becomes the last line and the loop stops.
            if((i+count)==buffer.length())
            {
                result.add(buffer.substring(i, i+count));   
                break;
            }
            // 单词被截断时插入连字符
            if(buffer.charAt(i+count)!=' '&&buffer.charAt(i+count-1)!=' ')
            {   
                // A break inside a word inserts "--" into the working buffer itself, so later
                // iterations measure text that includes the insertion.
                buffer.insert(i+count-1, "--");
                result.add(buffer.substring(i, i+count));
            }
            else
                result.add(buffer.substring(i, i+count));  
        }  
        // Five or more lines are cut to four, and the fourth loses its last three characters to
        // "...". If that line is shorter than three characters, substring throws, the catch
        // absorbs it and the line is kept unchanged.
        if(result.size()>=5){
        	result=result.subList(0, 4);
        	String temp=result.get(3);   		
        	try{
	        	temp=temp.substring(0, temp.length()-3);
	        	temp+="...";
	        	result.set(3, temp);
        	}catch (Exception e) {
			}
        }
        return result;
	}

	public static List<String> messureTextWithTextPaint(String title,TextPaint paint,int maxWidth){  
		List<String> result = new ArrayList<String>();  
        StringBuffer buffer = new StringBuffer(title);  
        int count=0;  
        float[] width = new float[10];  
        for(int i=0;i<buffer.length();i+=count){  
            // Splits greedily with no hyphen marker and no line limit; breakText writes the
            // measured width into width[0].
            count = paint.breakText(buffer, i, buffer.length(), true, maxWidth, width);  
            result.add(buffer.substring(i, i+count));  
        }  
        return result;  
    }
	
}

/*
 * Static string helpers, most of them tolerant of null: emptiness checks, conversions, expanding
 * message tokens into HTML, finding and counting server image paths, and showing message HTML in a
 * TextView. Every user-facing text comes from getString, which reads resources through the main
 * activity from ActivityUtil, so that activity must exist. updateMsgContent and
 * updateCommentContent first expand tokens with toMessageEmotions. They then rewrite relative /img
 * and /image paths to absolute ones using CommonUtil.getBaseUrl.
 */
package com.mobile.eris.misc;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.common.UserData;
import com.mobile.eris.img.URLImageParser;
import com.mobile.eris.model.Comment;
import com.mobile.eris.model.Msg;

import java.text.NumberFormat;
import java.util.Locale;

public class StringUtil
{
	/**
	 * Returns a string of the same length with every character replaced by chr, e.g. ("abc", '*')
	 * gives "***"; null passes through.
	 */
	public static String toChars(String str, char chr)
	{
		String retVal = str;
		
		if(str != null)
		{
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < str.length(); i++)
				sb.append(chr);
			
			retVal = sb.toString();
		}
		
		return retVal;
	}
	
	/**
	 * Truncates only when longer than len, so with appendDots the result is len + 3 long, e.g.
	 * ("abcdef", 3, true) gives "abc...".
	 */
	public static String cut(String str, int len, boolean appendDots)
	{
		String retVal = str;
		if(str != null && str.length() > len)
		{
			retVal = str.substring(0, len);
			if(appendDots)
				retVal += "...";
		}
		
		return retVal;
	}
	
	/**
	 * Appends whole copies of strValue until the length reaches len, so it can overshoot, e.g.
	 * ("ab", 5, "xy") gives "abxyxy".
	 */
	public static String appendString(String strSource, int len, String strValue)
	{
		String retVal = strSource;
		if(retVal != null)
		{
			while(retVal.length() < len)
				retVal = retVal + strValue;
		}
		
		return retVal;
	}

	/**
	 * replaceAll takes regexes, so "\\&" matches a literal ampersand and "\\^" inserts a plain
	 * caret; the round trip with restoreFromPlainText is exact only when the text had no carets.
	 */
	public static String convertToPlainText(String str)
	{
		if(str == null) 
			return null;
		else
			return str.replaceAll("\\&", "\\^");
	}
	
	public static String restoreFromPlainText(String str)
	{
		if(str == null) 
			return null;
		else
			return str.replaceAll("\\^", "\\&");
	}

	/**
	 * Null, blank and the literal text "null" (after trimming) all count as empty, and many checks
	 * in this class rely on that.
	 */
	public static boolean isEmpty(String str)
	{
		if(str == null) return true;
		
		str = str.trim();
		
		if(str.equals("") || str.equals("null")) 
			return true;
		else
			return false;
	}		
	
	public static boolean isEmpty(Object obj)
	{
		if(obj == null) return true;
		// Any object whose toString is blank or "null" also counts as empty.
		return isEmpty(obj.toString());
	}
	
	public static String toString(String str)
	{
		// Maps null and "null" to ""; blank text is returned untrimmed.
		if(str == null || "null".equals(str))
			return "";
		else
			return String.valueOf(str);
	}
	
	public static String toString(Integer val)
	{
		if(val == null)
			return "";
		else
			return String.valueOf(val);
	}
	
	public static String trim(String str)
	{
		// Only non-empty values are trimmed, so a blank string such as "  " comes back unchanged.
		if(!isEmpty(str))
			str = str.trim();
		return str;
	}
	
	public static void copyToClipboard(String text)
	{
		int sdkVersion = Build.VERSION.SDK_INT; 
		
		String strMsgCopied = getString(R.string.chat_msg_copied); 
		String strNothingSelected = getString(R.string.chat_msg_nothing_selected); 
		
				
		if(!isEmpty(text)) 
		{
			// Before Honeycomb only the older text ClipboardManager exists; later versions set a
			// ClipData. Both paths show the same confirmation toast.
			if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) 
			{
				android.text.ClipboardManager ClipMan = (android.text.ClipboardManager)ActivityUtil.getInstance().getMainActivity().getSystemService(ActivityUtil.getInstance().getMainActivity().CLIPBOARD_SERVICE);
				ClipMan.setText(text);
				ActivityUtil.getInstance().getMainActivity().showToast(strMsgCopied);
			}			
			else
			{
				android.content.ClipboardManager ClipMan = (android.content.ClipboardManager)ActivityUtil.getInstance().getMainActivity().getSystemService(ActivityUtil.getInstance().getMainActivity().CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Clip", text);
				ClipMan.setPrimaryClip(clip);
				ActivityUtil.getInstance().getMainActivity().showToast(strMsgCopied);
			}
		}
		else
			ActivityUtil.getInstance().getMainActivity().showToast(strNothingSelected);
	}
	
    /**
     * Expands inline tokens into HTML and then shortens the result. @{name} becomes a chat face
     * GIF, @[file] becomes a gift image and @(id) becomes an embedded video frame. A token without
     * its closing bracket is left as it is. For example, "hi @{smile}!" becomes "hi <img
     * src='/img/chatfaces/smile.gif' />!". s must not be null.
     */
    public static String toMessageEmotions(String s, int maxLength) 
    {
    	int index = -1;
    	// A start of -1 acts as 0 in indexOf. After a replacement the search resumes just past the
    	// token start, and an unclosed token is skipped by one character.
    	while((index = s.indexOf("@{", index)) != -1)
    	{
    		String s1 = s.substring(0, index);
    		int index1 = s.indexOf("}", index);
    		if (index1 != -1) {
    		  s = (new StringBuilder(String.valueOf(s1))).append("<img src='/img/chatfaces/").append(s.substring(index + 2, index1)).append(".gif' />").append(s.substring(index1 + 1)).toString();
    		  index += 2;
    		}
    		index++;
    	}

    	index = -1;
    	while((index = s.indexOf("@[", index)) != -1)
    	{
    		String s1 = s.substring(0, index);
    		int index1 = s.indexOf("]", index);
    		if (index1 != -1) {
    		  s = (new StringBuilder(String.valueOf(s1))).append("<img class='giftSummaryPicture' src='/img/gifts/").append(s.substring(index + 2, index1)).append("' />").append(s.substring(index1 + 1)).toString();
    		  index += 2;
    		}
    		index++;
    	}

    	index = -1;
    	while((index = s.indexOf("@(", index)) != -1)
    	{
    		String s1 = s.substring(0, index);
    		int index1 = s.indexOf(")", index);
    		if (index1 != -1) {
    		  s = (new StringBuilder(String.valueOf(s1))).append("<iframe width='260' height='180' ").append("src='http://www.youtube.com/embed/").append(s.substring(index + 2, index1)).append("' frameborder='0' ").append("allowfullscreen='true' />").append(s.substring(index1 + 1)).toString();
    		  index += 2;
    		}
    		index++;
    	}

        String retVal;
        int len = s.length();
        int begin = 0;
        int count = 0;

        // If the whole text, tags included, fits within maxLength, the scan is skipped and s is
        // returned unchanged.
        if(len <= maxLength)
            begin = len;

        // Counts visible characters up to maxLength, jumping over tags
        while(begin < len)
        {
            // At a '<' the scan jumps to the tag's end. A "/>" counts only when the first '>'
            // after the '<' directly follows it. Otherwise some "</" must appear later, and the
            // scan jumps to the first '>'. If neither exists, the text is cut right after the '<'
            // and dots are added.
            if(s.charAt(begin) == '<')
            {
                int k = begin + 1;
                int end = s.indexOf("/>", k);
                if(end != -1 && s.indexOf(">", k) != end + 1)
                    end = -1;
                if(end == -1)
                {
                    end = s.indexOf("</", k);
                    if(end == -1)
                        return s.substring(0, k) + "...";

                    end = s.indexOf(">", k);
                    if(end == -1)
                        return s.substring(0, k) + "...";
                }
                else
                    end++;

                if(end != -1)
                    begin = end;
            }

            // Because begin now sits on the tag's '>', a whole tag counts as one unit. The loop
            // stops once maxLength + 1 units are counted: "abcdef" with maxLength 3 gives
            // "abcd...".
            count++;
            begin++;
            if(count > maxLength)
                break;
        }

        // Dots are added only when the scan stopped before the end of the text.
        if(begin < len)
            retVal = s.substring(0, begin) + "...";
        else
            retVal = s.substring(0, begin);
        
        return retVal;
    }
	
	public static boolean containsServerImageUrl(String content)
	{
		// Matches both the /image? query path and any /img/ path, which includes the faces and
		// gifts expanded by toMessageEmotions.
		return !isEmpty(content) && (content.indexOf("/image?") != -1 || content.indexOf("/img/") != -1);
	}
	
	public static boolean containsServerAttachment(String content)
	{
		return !isEmpty(content) && (content.indexOf("/image?") != -1);
	}

	public static int getServerAttachmentCount(String content)
	{
		int res = 0;
		if(!isEmpty(content))
		{
			String s = content;
			// k starts at -1, so res ends up as the number of "/image?" matches; the search starts
			// at offset 1.
			int i = 0, k = -1;
			i++;
			while((i = s.indexOf("/image?", i)) != -1)
			{
				k++;
				i++;
			}
			res = k + 1;
		}
		
		return res;
	}
	 
	/**
	 * Finds the first occurrence of attr anywhere in message, then whichever quote, double or
	 * single, comes first after it, and returns the text up to the next quote of that kind. For
	 * example, "<img width='260'>" with "width" gives "260". Returns null if attr or the closing
	 * quote is missing; message must not be null.
	 */
	public static String getHtmlAttributeValueString(String message, String attr)
	{
		String s = null;
		int i;
		if((i = message.indexOf(attr)) != -1)
		{
			String c = "";
			if(message.indexOf("\"", i) != -1 && (message.indexOf("'", i) == -1 || message.indexOf("\"", i) < message.indexOf("'", i)))
	        	c = "\"";
	        else
	        	c = "'";
			
			int j = message.indexOf(c, i) + 1;
	        int k = message.indexOf(c, j);
	        if(k != -1)
	        	s = message.substring(j, k);
		}
		
		return s;
	}
	
	public static int getHtmlAttributeValueInt(String message, String attr)
	{
		int i = 0;
		String s = getHtmlAttributeValueString(message, attr);
		// Falls back to 0 when the attribute is missing or not numeric.
		if(!isEmpty(s) && isNumeric(s))
			i = Integer.parseInt(s);
		
		return i;
	}
	
	public static boolean isGiphyGift(String content)
	{
		return !isEmpty(content) && (content.contains("m-type=\"giphy\"") || content.contains("m-type='giphy'")); 
	}
	
	public static boolean containsServerGift(String content)
	{
		return !isEmpty(content) && content.indexOf("/img/gifts/") != -1;
	}
	
	public static boolean containsSticker(String content)
	{
		// Paths under /img/stickers/grp1/ count as emotions (containsEmotion); other sticker paths
		// count as stickers.
		return (content != null && (content.contains("/img/stickers/") && !content.contains("/img/stickers/grp1/")));
	}
	
	public static boolean containsEmotion(String content)
	{
		return (content != null && (content.contains("/img/stickers/grp1/")));
	}

	public static boolean isContainServerEmotion(String content)
	{
		return !isEmpty(content) && content.indexOf("/img/chatfaces/") != -1;
	}
	
	public static void setMessageContent(TextView textView, String content, boolean showMessasgeImages)
	{
		if(content != null)
		{
			content = content.trim();
			
    		try {
    			// getBytes uses the platform charset, which is UTF-8 on Android, so decoding as
    			// UTF-8 normally leaves the text unchanged.
    			content = new String(content.getBytes(), "UTF-8");
			} catch (Throwable e) {
				ExceptionHandler.getInstance().handle(e);
			}
			
    		if(showMessasgeImages && StringUtil.containsServerImageUrl(content))
    		{
				// The chat_photo tag is reset to 0 and the "/image?" count goes to URLImageParser
				// with the TextView.
				int imgCount = getServerAttachmentCount(content);
				textView.setTag(R.id.chat_photo, 0);
				textView.setText(Html.fromHtml(content, new URLImageParser(textView, imgCount), null));
    		}				
    		else
				textView.setText(Html.fromHtml(content));
		}
		else
			textView.setText(null);
	}
	
    public static int updateMsgContent(Msg[] msgArr, boolean processImages)
    {
    	int retVal = 0;
    	String[] prefix = { "'", "\"" };
		String baseUrl = null;
		// The context path is read once for all messages, and UserData must already have a server.
		String contextPath = UserData.getInstance().getServer().getContextPath();
		
    	if(msgArr != null)
    	{
        	for(Msg msg : msgArr)
        	{
        		if(msg != null && !isEmpty(msg.getContent()))
        		{
        			baseUrl = CommonUtil.getBaseUrl();
        			

					msg.setContent(StringUtil.toMessageEmotions(msg.getContent(), 1000));
	        		// This is checked after token expansion, so expanded faces and gifts also get
	        		// absolute URLs.
	        		if(msg.getContent().indexOf("/img") != -1 || msg.getContent().indexOf("/image") != -1)
	        		{
	        			// A path is rewritten only right after a quote. "'/img/x" becomes
	        			// "'BASE/img/x", and a path that starts with the context path has that
	        			// prefix replaced by the base URL.
	        			for(String p : prefix)
	        			{
	        				msg.setContent(msg.getContent().replaceAll(p + "/img/", p + baseUrl + "/img/"));
	        				msg.setContent(msg.getContent().replaceAll(p + "/image", p + baseUrl + "/image"));
	        				msg.setContent(msg.getContent().replaceAll(p + contextPath + "/img/", p + baseUrl + "/img/"));
	        				msg.setContent(msg.getContent().replaceAll(p + contextPath + "/image", p + baseUrl + "/image"));
	        			}

	        			if(processImages)
	        			{
	        				// "/image" does not contain "/img", so the two counts never overlap.
	        				retVal += countString(msg.getContent(), "/img");
	        				retVal += countString(msg.getContent(), "/image");
	        			}
	        		}
        		}
        	}
    	}

    	return retVal;
    }
    
    /**
     * Counts non-overlapping matches by jumping past each one, e.g. ("aaaa", "aa") gives 2.
     */
    public static int countString(String s, String sub)
    {
    	int retVal = 0;
    	int i = 0;
    	
    	while(i != -1)
    	{
    		i = s.indexOf(sub, i);
    		if(i != -1)
    		{
    			retVal++;
    			i += sub.length();
    		}
    	}
    	
    	return retVal;
    }
    
    /**
     * Does the same expansion and quote-prefixed rewrite as updateMsgContent, but with no
     * context-path swap and no count. Only null messages are skipped, so empty ones are still
     * processed.
     */
    public static void updateCommentContent(Comment[] arrComment)
    {
    	String[] prefix = { "'", "\"" };
		String baseUrl = null;

    	if(arrComment != null)
    	{
        	for(Comment c : arrComment)
        	{
        		if(c != null && c.getMessage() != null)
        		{
        			baseUrl = CommonUtil.getBaseUrl();

					c.setMessage(StringUtil.toMessageEmotions(c.getMessage(), 1000));
        			for(String p : prefix)
        			{
        				c.setMessage(c.getMessage().replaceAll(p + "/img/", p + baseUrl + "/img/"));
        				c.setMessage(c.getMessage().replaceAll(p + "/image", p + baseUrl + "/image"));
        			}
        		}
        	}
    	}
    }
    
    public static String getContentExcludingImagesFromMessage(Msg msg, Context context)
	{
		if(msg != null)
		{
			String s = msg.getContent();
			
			// Later checks override earlier ones: the photo check comes before the sticker check.
			// A subtype of A, V or E replaces even the deleted label with the media label. context
			// is not used.
			if("D".equals(msg.getStatus()))
			{
				s = getString(R.string.chat_msg_deleted);
			}
			else if(s != null && (s.contains("/image?")))
			{
				s = getString(R.string.chat_msg_photo_message);
			}
			else if(s != null && (s.contains("/img/gifts/") || s.contains("/img/stickers/")))
			{
				s = getString(R.string.chat_msg_sticker);
			}
		
			if("A".equals(msg.getSubType()) || ("V".equals(msg.getSubType())) || ("E".equals(msg.getSubType())))
			{
				s = getString(R.string.chat_msg_media_message);
			}
			
			return s;
		}
		else
		{
			return null;
		}
	}
    
    public static String getNameAge(String screenName,  Integer age, boolean isAgeMayNotShow)
	{
		if(isAgeMayNotShow || age == null)
			return screenName;
		else
			return screenName + ", " + age;
	}
    
    public static boolean isNumeric(String s)
    {
    	// Allows an optional leading minus and one decimal part, e.g. "-12.5", but not "+3", ".5"
    	// or "1e5".
    	if(!StringUtil.isEmpty(s))
            return s.matches("-?\\d+(\\.\\d+)?");
    	else
            return false;  
    }
	
    public static String getMoneyFromStr(String str)
    {
        // Keeps only digits, dots and commas, e.g. "$1,200.50 USD" gives "1,200.50"; empty input
        // comes back unchanged.
        StringBuffer sb = new StringBuffer();
        String num = "0123456789.,";
        if(!StringUtil.isEmpty(str))
        {
            for(int i = 0; i < str.length(); i++)
                if(num.indexOf(str.charAt(i)) != -1)
                    sb.append(str.charAt(i));

            str = sb.toString();
        }

        return str;
    }
    
    public static String getTextFromStr(String str)
    {
        // Does the opposite of getMoneyFromStr: "$1,200.50 USD" gives "$ USD".
        StringBuffer sb = new StringBuffer();
        String num = "0123456789.,";
        if(!StringUtil.isEmpty(str))
        {
            for(int i = 0; i < str.length(); i++)
                if(num.indexOf(str.charAt(i)) == -1)
                    sb.append(str.charAt(i));

            str = sb.toString();
        }

        return str;
    }
    
    public static String getString(BaseActivity a, int id, Object...arrParams)
    {
    	// Returns "" when the activity is null or the lookup fails; a failure is also reported and
    	// shown as a toast.
    	String retVal = "";
    	
    	if(a != null)
    	{
	    	try
			{
				retVal = a.getResources().getString(id, arrParams);
			} 
	    	catch(Exception e)
			{
				ExceptionHandler.getInstance().handle(e);
				if(a != null)
					a.showToast("Language Error:" + e.getLocalizedMessage());
			}
    	}
    	
    	return retVal;
    }

    public static String getString(int id, Object...arrParams)
    {
    	return getString(ActivityUtil.getInstance().getMainActivity(), id, arrParams);
    }
    
    public static String formatCount(Integer count)
    {
    	// Uses US grouping, e.g. 1234567 gives "1,234,567"; null gives "0".
    	return (count != null) ? NumberFormat.getNumberInstance(Locale.US).format(count) : "0";
    }
    
    public static int fromCharsNumber(String str)
    {
        int cnt = 0;
        if(!StringUtil.isEmpty(str))
            for(int i = 0; i < str.length(); i++)
                cnt += (byte)str.charAt(i);
        
        return cnt;
    }
    
    public static String getCountryFlagEmoji(String countryCode)
    {
    	// Maps each letter of the country code to its regional indicator symbol
    	String retVal = null;
    	
    	if(!isEmpty(countryCode))
    	{
        	// Each letter's offset from 'A' (0x41) is added to U+1F1E6. "TR" gives U+1F1F9 and
        	// U+1F1F7, which display as a flag. Expects at least two uppercase ASCII letters.
        	int firstChar = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
			int secondChar = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
    		
			retVal = new String(Character.toChars(firstChar)) + new String(Character.toChars(secondChar));
    	}
    	
    	return retVal;
    }
}

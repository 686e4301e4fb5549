/*
 * Collects static helpers for text, numbers, dates, character re-encoding, a reversible keyed byte
 * transform with hex encoding, checksums, bit tests, bubble sorts and flat-earth distance. Most
 * splitting goes through splitPadded, which wraps String.split, escapes a few one-character regex
 * tokens and pads the result to a minimum count; splitKeepingTrailing builds on it to keep a final
 * empty field, and the split getters, date-part readers and replace helpers rely on that. Parsers
 * catch failures and return a default instead of throwing. encryptText and decryptText pair
 * encryptBytes or decryptBytes with bytesToHex or hexToBytes, so text from one goes back through
 * the other with the same password. The only shared mutable state is randomSource, used by
 * randomInRange.
 */
package com.elnelor.common;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrCls {
	/**
	 * Earth radius in metres and radian constants used by distanceMeters; degToRad is pi/180.
	 */
	static double earthRadius = 6370693.5,twoPi=6.28318530712,pi=3.14159265359,degToRad=0.01745329252;

	public static boolean isEmpty(String str)
	{
		if(str==null)
			return true;
		if(str.length()==0)
			return true;
		
		return false;
	}
	public static boolean isEqualNonEmpty(String str1,String str2)
	{
		if(isEmpty(str1))
			return false;
		if(isEmpty(str2))
			return false;
		if(str1.equals(str2))
			return true;
		return false;
	}
	public static String substringWithLength(String str, int begin, int len)
	{
		// Null or empty input gives ""; otherwise substring throws if begin+len runs past the end.
		if(str==null || str.length()==0)
			return "";
		return str.substring(begin, begin+len);
	}
	public static int indexOf(String str, String sub)
	{
		if(str==null || str.length()==0)
			return -1;
		return str.indexOf(sub);
	}
	public static boolean contains(String str, String sub)
	{
		if(str==null || str.length()==0)
			return false;
		if(sub==null || sub.length()==0)
			return false;
		if(str.indexOf(sub)>=0)
			return true;
		else
			return false;
	}
	/**
	 * String.split drops trailing empty fields, so "a,b," would give only ["a","b"]; when str ends
	 * with the token, filler is appended and the extra last field blanked, so "a,b," gives
	 * ["a","b",""]. A str shorter than the token is returned alone in a one-element array.
	 */
	public static String[] splitKeepingTrailing(String str, String token)
	{
		int slen=str.length();
		int tlen=token.length();
		int e1=slen-tlen;
		String[] toks;
		
		if(e1<0)
		{
			toks=new String[1];
			toks[0]=str;
			return toks;
		}
		
		// This suffix test is literal, while splitPadded treats the token as a regex apart from
		// the few characters it escapes.
		if(str.substring(e1, slen).equals(token))
		{
			// append filler so the split keeps the trailing part, then blank it
			toks=splitPadded(str+"ccc", token,0);
			toks[toks.length-1]="";
			return toks;
		}
		else
			return splitPadded(str, token,0);
	}
	/**
	 * n is the minimum length of the result; 0 means no padding. Tokens other than backslash, dot,
	 * pipe, caret and star reach String.split unescaped, so any other regex metacharacter keeps
	 * its regex meaning.
	 */
	public static String[] splitPadded(String str, String token, int n)
	{
		if(str.equals("//"))
		{
			if(n==0)
				n=1;
			String[] toks=new String[n];
			toks[0]="//";
			for(int i=1;i<n;i++)
				toks[i]="";
			return toks;
		}
		if(token.equals("\\"))
			token="\\\\";
		if(token.equals("."))
			token="\\.";
		if(token.equals("|"))
			token="\\|";
		if(token.equals("^"))
			token="\\^";
		if(token.equals("*"))
			token="\\*";
		String[] toks=str.split(token);
		
		// When str is exactly the token, e.g. "," split on ",", the result is n empty strings, an
		// empty array when n is 0.
		if(str.equals(token))
		{
			String[] toks2=new String[n];
			for(int i=0;i<n;i++)
				toks2[i]="";
			return toks2;
		}
		
		// Padding example: "a-b" split on "-" with n=3 gives ["a","b",""], so callers can index up
		// to n-1 without a bounds check.
		if(toks.length<n)
		{
			String[] toks2=new String[n];
			for(int i=0;i<n;i++)
			{
				if(i<toks.length)
					toks2[i]=toks[i];
				else
					toks2[i]="";
			}
			toks=toks2;
			return toks;
		}
		else
			return toks;
	}
	public static int splitInto(String str, String token, List<String> toks)
	{
		// The list is cleared first, so it holds only this split's fields, and the return value
		// equals its new size.
		toks.clear();
		String[] toks2=splitKeepingTrailing(str,token);
		for(int i=0;i<toks2.length;i++)
			toks.add(toks2[i]);
		return toks2.length;
	}
	public static String getSplitPart(String str, String token, int n)
	{
		String[] toks=splitKeepingTrailing(str,token);
		// An index past the last field yields "" rather than an exception; a negative n still
		// throws.
		if(n>=toks.length)
			return "";
		return toks[n];
	}
	public static int getSplitPartAsInt(String str, String token, int n)
	{
		return parseIntOrZero(getSplitPart(str,token,n));
	}
	public static String join(String[] toks, String token, int max)
	{
		// A single element is returned as is, whatever max is; otherwise max is capped at the
		// array length and a max of zero or less gives "".
		if(toks.length==1)
			return toks[0];
		if(max>toks.length)
			max=toks.length;
		String str="";
		for(int i=0;i<max;i++)
		{
			if(i<max-1)
				str+=toks[i]+token;
			else
				str+=toks[i];
		}
		return str;
	}
	public static String joinList(List<String> toks, String token, int max) //max of 0 means infinite
	{
		String str="";
		for(int i=0;i<toks.size();i++)
		{
			// When max is positive, the loop ends after the max-th item, so "a","b","c" with max 2
			// and "," gives "a,b".
			if(i==toks.size()-1 || (max>0 && i==max-1) )
			{
				str+=toks.get(i);
				break;
			}
			str+=toks.get(i)+token;
		}
		return str;
	}
	public static int parseIntOrDefault(String str, int defaultValue)
	{
		int res;
		
		if(str==null)
			return defaultValue;
		
		try
		{
			if(str.length()==0)
				return defaultValue;
			// Leading and trailing spaces are trimmed; non-numeric text and values outside int
			// range throw NumberFormatException, which is caught and yields the default.
			res=Integer.parseInt(str.trim());
			return res;
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	public static int parseIntOrZero(String str)
	{
		return parseIntOrDefault(str,0);
	}
	public static String intToString(int n)
	{
		return Integer.toString(n);
	}
	public static long parseLongOrDefault(String str, long defaultValue)
	{
		long res;
		
		if(str==null)
			return defaultValue;
		
		try
		{
			if(str.length()==0)
				return defaultValue;
			res=Long.parseLong(str.trim());
			return res;
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	public static float parseFloatOrDefault(String str, float defaultValue)
	{
		float res;
		try
		{
			// A null str raises NullPointerException here, which the catch also turns into the
			// default.
			res=Float.parseFloat(str);
			return res;
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	public static String formatDecimal(String style, float val)
	{
		// The style is a DecimalFormat pattern, e.g. "0.00" turns 3.14159f into "3.14".
		DecimalFormat df = new DecimalFormat(style); 
		return df.format(val);
	}
	public static boolean isTrueString(String str)
	{
		// Only the exact, case-sensitive strings "1" and "true" count; a null argument throws.
		if(str.equals("1"))
			return true;
		if(str.equals("true"))
			return true;
		return false;
	}
	public static String join(String[] lets, String token)
	{
		return join(lets,token,1000000);
	}
	public static boolean isDigitsOnly(String str)
	{
		// The pattern allows zero digits, so an empty string returns true.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches() )
			return false;
		else
			return true;
	}
	public static boolean isEmailValid(String email)
	{
		// Requires a local part of letters, digits, underscore, dot or hyphen, an @, and a domain
		// with at least one dot-separated label after the first.
		String expression = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$"; 
		CharSequence inputStr = email;  

		Pattern pattern = Pattern.compile(expression); 
		Matcher matcher = pattern.matcher(inputStr); 
		if (!matcher.matches() )
			return false;
		else
			return true;
	}
	public static boolean isAlnumOrEmailChars(String str)
	{
		// Only ASCII letters, digits, @, underscore and dot pass; an empty string returns true.
		for(int i=0;i<str.length();i++)
		{
			char ch = str.charAt(i);
			if(ch>='0' && ch<='9')
				continue;
			if(ch>='a' && ch<='z')
				continue;
			if(ch>='A' && ch<='Z')
				continue;
			if(ch=='@')
				continue;
			if(ch=='_')
				continue;
			if(ch=='.')
				continue;
			return false;
		}
		return true;
	}
	public static boolean isAscii(String s)
	{
		for(int i=0;i<s.length();i++)
		{
			char c=s.charAt(i);
			// Any char of 128 or above makes the string non-ASCII.
			if(c>=128 || c<0)
				return false;
		}
		return true;
	}
	public static Date parseDate(String datetime)
	{
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd"); 
		Date mydate; 

		try{
			// DateFormat.parse reads from the start and ignores trailing text, so a full date-time
			// string also parses here with time 00:00.
			mydate=formatter.parse(datetime); 
			return mydate;
		}
		catch (ParseException e) 
		{ 
			// On a parse failure the stack trace is printed and the current time is returned, so
			// callers cannot tell bad input from the present moment.
			e.printStackTrace(); 
		}
		
		return new Date();
	}
	public static String formatDateTime(Date dt)
	{
		// Month and day are unpadded here, unlike formatTimestamp and formatMillis, which pad to
		// two digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		return sdf.format(dt);
	}
	public static String formatTimestamp(Timestamp ts)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(ts);
	}
	public static String formatDate(Date dt)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		return sdf.format(dt);
	}
	public static String formatMillis(long xms)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The calendar uses the default time zone, so the same millis format differently on hosts
		// with other zones.
		java.util.Calendar cal = new GregorianCalendar(); 
		cal.setTimeInMillis(xms);
		return sdf.format(cal.getTime()); 
	}
	public static long parseDateToMillis(String str)
	{
		// Strings longer than ten characters, the width of yyyy-MM-dd, are read as date-time;
		// anything shorter as a date only.
		if(str.length()>10)
			return parseDateTime(str).getTime();
		else
			return parseDate(str).getTime();
	}
	public static int getYear(Date dt)
	{
		// Reads the year by formatting to yyyy-M-d and splitting on "-", which always yields three
		// fields; getMonth and getDay take fields 1 and 2 the same way.
		String s=formatDate(dt);
		String ss[]=splitKeepingTrailing(s,"-");
		return parseIntOrZero(ss[0]);
	}
	public static int getMonth(Date dt)
	{
		String s=formatDate(dt);
		String ss[]=splitKeepingTrailing(s,"-");
		return parseIntOrZero(ss[1]);
	}
	public static int getDay(Date dt)
	{
		String s=formatDate(dt);
		String ss[]=splitKeepingTrailing(s,"-");
		return parseIntOrZero(ss[2]);
	}
	public static String formatTime(Date dt)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(dt);
	}
	public static Date parseDateTime(String datetime)
	{
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date mydate; 

		try{
			mydate=formatter.parse(datetime); 
			return mydate;
		}
		catch (ParseException e) 
		{ 
			e.printStackTrace(); 
		}
		return new Date();
	}
	public static String getChineseWeekday(int i)
	{
		String[] arr={"日","一","二","三","四","五","六"};
		// i must be 0 to 6; other values throw ArrayIndexOutOfBoundsException.
		return "星期"+arr[i];
	}
	public static String formatWeekday(Date dt)
	{
		String str;
		// Pattern "E" gives the short weekday name in the default locale.
		SimpleDateFormat dateFm = new SimpleDateFormat("E");
		str=dateFm.format(dt);
		return str;
	}
	public static int parseHour(String str)
	{
		// "09:30" gives 9; an empty string splits to one empty field, which parses to 0.
		String[] toks=splitKeepingTrailing(str,":");
		return parseIntOrDefault(toks[0],0);
	}
	public static int parseMinute(String str)
	{
		String[] toks=splitKeepingTrailing(str,":");
		if(toks.length<2)
			return 0;
		else
			return parseIntOrDefault(toks[1],0);
	}
	public static String addMonths(String datetime, int n)
	{
		// The time part is padded to an empty string when absent, so a date-only input comes back
		// with a trailing space.
		String[] toks=splitPadded(datetime," ",2);
		String[] datetoks=splitPadded(toks[0],"-",3);
		int year=parseIntOrZero(datetoks[0]);
		// Month is made zero-based so modular arithmetic works. Example: month 11 plus n=3 gives
		// 13, month2=(13%12+12)%12+1=2 and the year grows by (13-2+1)/12=1. For month 1 with n=-1,
		// month is -1, month2 is 12 and the year drops by (-1-12+1)/12=-1.
		int month=parseIntOrZero(datetoks[1])-1;
		month+=n;
		int month2=(month%12+12)%12+1;
		year+=(month-month2+1)/12;
		datetoks[0]=intToString(year);
		// The day field is copied unchanged and not clamped to the new month's length, and the
		// month is written without zero padding.
		datetoks[1]=intToString(month2);
		toks[0]=join(datetoks,"-",3);
		return toks[0]+" "+toks[1];
	}
	public static String replaceSplitPartPadded(String str, int count, String token, int idx, String strnew)
	{
		if(idx>=count)
			return "";
		if(count<=0)
			return "";
		if(idx<0)
			return "";
		String[] toks=splitKeepingTrailing(str,token);
		String[] toks2=null;
		
		// count never shrinks below the real field count, so no existing field is lost. Example:
		// "a,b" with count 4, idx 3 and "x" pads to ["a","b","","x"] and returns "a,b,,x".
		if(count<toks.length)
			count=toks.length;

		toks2=new String[count];
		for(int i=0;i<count;i++)
		{
			if(i<toks.length)
				toks2[i]=toks[i];
			else
				toks2[i]="";
		}

		toks2[idx]=strnew;
		return join(toks2,token,count);
	}
	public static String formatMinutesSeconds(int min,int sec)
	{
		// Seconds are padded to two digits: (3,5) gives "3:05".
		return String.format("%d:%02d", min,sec);
	}

	public static int compareIgnoreCase(String str1, String str2)
	{
		if(str1.equalsIgnoreCase(str2))
			return 0;
		// Negative, zero or positive as str1 sorts before, equal to or after str2 ignoring case.
		return str1.compareToIgnoreCase(str2);
	}
	public static int comparePrefixIgnoreCase(String str1, String str2, int n)
	{
		// Both strings need at least n characters, or substring throws.
		str1=str1.substring(0,n);
		str2=str2.substring(0,n);
		return compareIgnoreCase(str1,str2);
	}
	
	public static String convertUtf8ToGbk(String inStr)
	{
		String outStr = inStr;
        try {
            // getBytes() and the one-argument String constructor use the platform default charset,
            // so the result depends on the host's settings.
            outStr = new String(inStr.getBytes(),"UTF-8");
            outStr=new String(outStr.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            return inStr;
        }
        return outStr;
	}
	public static String reencodeUtf8ToGbk(String inStr)
	{
		String outStr = inStr;
        try {
            outStr = new String(inStr.getBytes(),"UTF-8");
            outStr=new String(outStr.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            return inStr;
        }
        return outStr;
	}
	public static String fromIso8859ToGbk(String inStr)
	{
		String outStr = inStr;
        try {
            // ISO-8859-1 maps each char of 0 to 255 back to one byte, which is then decoded as
            // GBK.
            outStr = new String(inStr.getBytes("ISO8859_1"),"GBK");
        } catch (UnsupportedEncodingException e) {
        }
        return outStr;
	}
	public static String gb2312ToIso8859(String fromStr) {
		String toStr = "";
	    try {
	      // ISO-8859-1 decoding turns each GB2312 byte into one char, so the result length equals
	      // the encoded byte count; an unsupported charset leaves "".
	      toStr = new String(fromStr.getBytes("gb2312"), "ISO8859_1");
	    } catch (UnsupportedEncodingException e) {
	    }
	    return toStr;
	}
	public static String encryptText(String str, String password, int addlen)
	{
		String res;
		if(str.length()==0)
			return "";
		byte[] plainBytes,cipherBytes;
		
		// An empty password falls back to a fixed built-in one; decryptText applies the same
		// fallback, so the two stay paired.
		if(isEmpty(password))
			password="DEFAULT_PASSWORD_PLACEHOLDER";

		try
		{
			plainBytes=str.getBytes("utf-8");
			// With addlen above zero the output carries one extra leading byte, so the matching
			// decryptText call must pass isLenPrefixed as true.
			cipherBytes=encryptBytes(plainBytes,plainBytes.length,password,"SECONDARY_KEY_PLACEHOLDER",addlen);

			res=bytesToHex(cipherBytes);
			return res;
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return str;
	}
	public static String encryptText(String str, String password)
	{
		return encryptText(str,password,0);
	}
	public static String decryptText(String str, String password,boolean isLenPrefixed)
	{
		String res;
		if(str.length()==0)
			return "";
		byte[] cipherBytes,plainBytes;
		
		if(isEmpty(password))
			password="DEFAULT_PASSWORD_PLACEHOLDER";

		try
		{
			// Input must be the hex text made by encryptText; the bytes are reversed with the same
			// two keys and decoded as UTF-8.
			cipherBytes=hexToBytes(str);
			plainBytes=decryptBytes(cipherBytes,cipherBytes.length,password,"SECONDARY_KEY_PLACEHOLDER",isLenPrefixed);
			res=new String(plainBytes,0,plainBytes.length,"utf-8");
			return res;
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return str;
	}
	public static String decryptText(String str, String password)
	{
		return decryptText(str,password,false);
	}
	// when addlen>0 the key offset is stored as the first output byte
	public static byte[] encryptBytes(byte[] data, int len,String pass1, String pass2, int addlen)
	{
		// Both keys must encode to at least one byte, or the index modulo below divides by zero.
		byte[] res;
		int offset=0,prefixLen=0;
		
		if(addlen>0)
		{
			// The offset must fit the single prefix byte, so 300 becomes 44.
			int x=addlen%256;
			
			if(data.length<len)
				len=data.length;
			
			res=new byte[len+1];
			res[0]=(byte)x;
			prefixLen++;
			addlen=x;
		}
		else
		{
			if(data.length<len)
				len=data.length;
			res=new byte[len];
			addlen=0;
		}
		
		try
		{
			byte[] key1=pass1.getBytes("gb2312"),key2=pass2.getBytes("gb2312");
			
			for(int i=0;i<len;i++)
			{
				byte b=data[i];
				offset=i+addlen;
				// Each output byte is input + key1[k]*13 + key2[k]*17 + i*19, wrapped to eight
				// bits by the cast, where k=i+addlen cycles through each key; decryptBytes
				// subtracts the same terms.
				res[i+prefixLen]=(byte)(b+key1[offset%key1.length]*13+key2[offset%key2.length]*17+(byte)i*19);
			}
			return res;
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return data;
	}
	public static byte[] decryptBytes(byte[] data, int len,String pass1, String pass2,boolean isLenPrefixed)
	{
		int offset=0,addlen=0,prefixLen=0;
		byte b;
		
		if(isLenPrefixed)
		{
			// The prefix byte is read unsigned to recover the key offset, and len shrinks by one
			// because that byte is not data.
			addlen=data[offset]&0xff;
			len--;
			prefixLen++;
		}
		
		if(data.length<len)
			len=data.length;
		byte[] res=new byte[len];

		try
		{
			byte[] key1=pass1.getBytes("gb2312"),key2=pass2.getBytes("gb2312");

			for(int i=0;i<len;i++)
			{
				b=data[i+prefixLen];
				offset=i+addlen;
				// Subtracting the same wrapped terms undoes the sum in encryptBytes, since both
				// sides work modulo 256.
				res[i]=(byte)(b-key1[offset%key1.length]*13-key2[offset%key2.length]*17-(byte)i*19);
			}
			return res;
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return data;
	}
	public static String bytesToHex(byte[] bytes)
	{
		String sTemp;
		StringBuilder sb = new StringBuilder("");
		if (bytes != null && bytes.length > 0)
		{
			for (int i = 0; i < bytes.length; i++)
			{
				// Masking gives the unsigned value, and a single digit gets a leading zero: byte
				// -1 gives "ff", 10 gives "0a".
				sTemp = Integer.toHexString(0xFF & bytes[i]);
				if (sTemp.length() < 2)
					sb.append(0);
				sb.append(sTemp);
			}
			return sb.toString();
		}
		// Null or empty input yields null rather than "".
		return null;
	}
	public static byte[] hexToBytes(String str)
	{
		if (str == null || str.equals(""))
			return null;
		str = str.toUpperCase();
		// An odd final character is ignored, since only whole pairs are read.
		int resLen = str.length() / 2;
		char[] charr = str.toCharArray();
		byte[] bres = new byte[resLen];
		int pos;

		for (int i = 0; i < resLen; i++)
		{
			pos = i * 2;
			// "0a" is uppercased to "0A" and gives (0<<4)|10 = 10. A non-hex character maps to -1,
			// which sets every bit of the byte.
			bres[i] = (byte) ((charToByte(charr[pos]) << 4) | charToByte(charr[pos + 1]));
		}
		return bres;
	}
	public static int parseHexInt(String str)
	{
		int res=0;
		try
		{
			// "ff" gives 255; malformed or null input leaves 0.
			res=Integer.parseInt(str, 16);
		}
		catch(Exception e)
		{
		}
		return res;
	}
	public static int weightedChecksum(String str)
	{
		int res=0;
		byte[] bytes=str.getBytes();
		for(int i=0;i<bytes.length;i+=2)
		{
			if(i+1>=bytes.length)
				res+=bytes[i];
			else
				res+= (bytes[i]<<8)+bytes[i+1];
		}
		return res;
	}
	public static int byteSum(String str)
	{
		int res=0;
		byte[] bytes=str.getBytes();
		for(int i=0;i<bytes.length;i++)
		{
			// A plain sum of signed bytes, so non-ASCII bytes lower the total.
			res+=bytes[i];
		}
		return res;
	}
	public static int gb2312Checksum(String str)
	{
		int res=0;
		byte[] bytes=null;
		try
		{
			bytes=str.getBytes("gb2312");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return 0;
		}
		// Same pairing as weightedChecksum, but over GB2312 bytes, so the result does not depend
		// on the default charset.
		for(int i=0;i<bytes.length;i+=2)
		{
			if(i+1>=bytes.length)
				res+=bytes[i];
			else
				res+= (bytes[i]<<8)+bytes[i+1];
		}
		return res;
	}
	public static String getSplitPartCapped(String str, String token, int n)
	{
		int maxtoks=1000;
		// Padding to 1000 fields lets any index from 0 to 999 return "" for a missing field
		// instead of throwing.
		String[] toks=splitPadded(str,token,maxtoks);
		if(n>=maxtoks)
			return "";
		return toks[n];
	}

	public static String replaceSplitPartCapped(String str, String token, int n, String strnew)
	{
		int maxtoks=1000;
		String[] toks=splitPadded(str,token,maxtoks);
		if(n>=maxtoks)
			return "";
		toks[n]=strnew;
		// The join length is the larger of n+1 and the real field count, so the padding is
		// dropped: "a,b" with n=3 and "x" gives "a,b,,x".
		return StrCls.join(toks,token,Math.max(n+1,splitKeepingTrailing(str,token).length));
	}
	
	private static byte charToByte(char c)
	{
		// Returns the index in the uppercase hex alphabet, or -1 for any other character;
		// hexToBytes uppercases first.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	public static String randomString(int max)
	{
		int i = 0;
		Random random=new Random();
		char t;
		StringBuffer str=new StringBuffer();
		while(i<max)
		{
			// The alphabet holds 26+10+26+11=73 characters, so nextInt(73) can pick each one; a
			// new Random is made on every call.
			t="abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ()[]{}_+-=|".charAt(random.nextInt(73)); 
			str.append(t);
			i++;
		}
		return str.toString();
	}
	public static int countBitsMatching(int n, int val) //counts set bits of n if val is non-zero, else cleared bits
	{
		int i,res=0;
		// Checks all 32 bits: n=5 gives 2 with a non-zero val and 30 with val 0.
		for(i=0;i<32;i++)
		{
			int bit=getBit(n,i);
			if( (val!=0 && bit!=0) || (val==0 && bit==0) )
				res++;
		}
		return res;
	}
	public static int nowSecondsInt()
	{
		return (int)(System.currentTimeMillis()/1000L);
	}
	public static double microToDegrees(int x)
	{
		// Micro-degree integers: 1500000 gives 1.5.
		return x/1000000.0;
	}
	public static String formatLatLon(int latitude,int longitude)
	{
		return String.format("%.6f,%.6f",microToDegrees(latitude),microToDegrees(longitude));
	}
	public static double distanceMeters(double long1,double lat1,double long2,double lat2) 
	{ 
		double x,y,diffLong;
		
		// Parameters take longitude before latitude. Distance uses a flat approximation: east-west
		// span scaled by cos(lat1), north-south span direct, then Pythagoras; one degree of
		// longitude at the equator gives about 111,190 m.
		lat1*=degToRad;
		lat2*=degToRad;
		long1*=degToRad;
		long2*=degToRad;

		diffLong=long1-long2;
		// The longitude gap is folded so points on either side of the 180-degree meridian measure
		// the short way; only its size matters, since it is squared.
		if(diffLong>pi) 
			diffLong=twoPi-diffLong;
		else if(diffLong<-pi) 
			diffLong+=twoPi;

		x=earthRadius*Math.cos(lat1)*diffLong;
		y=earthRadius*(lat1-lat2);

		return Math.sqrt(x*x+y*y);
	}
	public static String lastSegment(String filename)
	{
		// Returns the text after the last dot, the whole string when there is no dot, and "" when
		// it ends with a dot.
		String[] toks=splitKeepingTrailing(filename,".");
		return toks[toks.length-1];
	}
	public static String chineseNumber(int i)
	{
		String[] arr={"零","一","二","三","四","五","六","七","八","九","十"};
		// Only 0 to 10 are covered; anything else gives "".
		if(i<0 || i>10)
			return "";
		return arr[i];
	}

	public static long currentTimeSecondsLong()
	{
		return System.currentTimeMillis()/1000;
	}
	public static String substringRange(String str, int begin, int len)
	{
		// No null or length guard, unlike substringWithLength.
		return str.substring(begin, begin+len);
	}
	public static boolean containsItem(String str, List<String> list)
	{
		for(int i=0;i<list.size();i++)
			if(list.get(i).equals(str))
				return true;
		return false;
	}
	public static boolean containsDelimited(String str, String list, String delim)
	{
		List<String> list2=new ArrayList<String>();
		// Splitting keeps a trailing empty field, so "b" is found in "a,b,c" and "" is found in
		// "a,b,".
		splitInto(list,delim,list2);
		return containsItem(str,list2);
	}
	public static String formatSize(int size) //return 5.2K or similar
	{
		// 5324 gives 5324/1024=5.199, shown as "5.2K"; 1048576 gives "1.0M". String.format uses
		// the default locale for the decimal mark.
		if(size<1024)
			return intToString(size);
		else if(size<1024*1024)
			return String.format("%.1fK",	(float)size/1024);
		else
			return String.format("%.1fM",	(float)size/1024/1024);
	}
	public static void sortByKey(KEY_VALUE[] nameValues,int n,boolean isDescending)
	{
		KEY_VALUE tempKey;
		// Bubble sort over the first n entries by value.compareTo; equal neighbours never swap, so
		// the order of equal keys is kept.
		int numSwitches=n-1;
		while(numSwitches>0)
		{
			int lastSwitch=0;

			for(int j=0;j<numSwitches;j++)
			{
				if(isDescending)
				{
					if(nameValues[j].value.compareTo(nameValues[j+1].value)>=0)
						continue;
				}
				else
				{
					if(nameValues[j].value.compareTo(nameValues[j+1].value)<=0)
						continue;
				}
				tempKey=nameValues[j];
				nameValues[j]=nameValues[j+1];
				nameValues[j+1]=tempKey;
				lastSwitch=j;
			}
			// Entries past the last swap are already in place, so the next pass stops there; a
			// pass with no swaps ends the loop.
			numSwitches=lastSwitch;
		}
	}
	public static void sortByKey(KEY_VAL[] nameValues,int n,boolean isDescending)
	{
		KEY_VAL tempKey;
		int j;
		// Same bubble sort as above, comparing the numeric numValue field instead.
		int numSwitches=n-1;
		while(numSwitches>0)
		{
			int lastSwitch=0;

			for(j=0;j<numSwitches;j++)
			{
				if(isDescending)
				{
					if(nameValues[j].numValue>=(nameValues[j+1].numValue))
						continue;
				}
				else
				{
					if(nameValues[j].numValue<=(nameValues[j+1].numValue))
						continue;
				}
				tempKey=nameValues[j];
				nameValues[j]=nameValues[j+1];
				nameValues[j+1]=tempKey;
				lastSwitch=j;
			}
			numSwitches=lastSwitch;
		}
	}
	public static int removeItems(List<String> list,int startIndex,int maxToRemove)
	{
		int i;
		for(i=0;i<maxToRemove;i++)
		{
			// Each removal shifts later items down, so the same index is removed repeatedly until
			// maxToRemove is reached or the list runs short; the remaining size is returned.
			if(startIndex>=list.size())
				break;
			list.remove(startIndex);
		}
		return list.size();
	}
	public static int ceilDiv(int x, int y)
	{
		// For positive operands this rounds up: 7 and 2 give 4, 8 and 2 give 4; y of zero throws.
		if(x%y==0)
			return x/y;
		return (x/y)+1;
	}
	/**
	 * Shared by every randomInRange call.
	 */
	static Random randomSource=new Random();
	public static int randomInRange(int lowRange,int highRange)
	{
		int res;

		if(lowRange==highRange)
			res=lowRange;
		else
		{
			// Both ends are inclusive: 3 to 5 gives a remainder in 0 to 2, shifted up by 3.
			res=Math.abs(randomSource.nextInt()) % (highRange-lowRange+1);
			res+=lowRange;
		}
		
		return res;
	}
	// Shift x right by y bits and test the lowest bit
	public static boolean isBitSet(long x, int y)
	{
		return ((x >> y & 1L) == 1L);
	}
	public static int setBit(int x,int y,int val)
	{
		// y is the bit index; int shifts use only its low five bits.
		if(val==0)
			return x & ~(1 << y);
		else
			return x | (1 << y);
	}
	public static int toMicroDegrees(double x)
	{
		// The cast truncates toward zero, so 1.9999999 gives 1999999.
		return (int)(x*1000000.0);
	}
	//returns true if either param is non-zero
	public static boolean anyNonZero(int n1,int n2)
	{
		if(n1!=0 || n2!=0)
			return true;
		else
			return false;
	}
	public static int getBit(int n, int bit)
	{
		// Yields only 0 or 1; countBitsMatching uses it for each of the 32 positions.
		return (n >> bit) & 1;
	}
	//returns the byte's unsigned value, 0 to 255
	public static int getByte(byte b)
	{
		if(b>=0)
			return b;
		else
			return b+256;
	}
	public static boolean isNonZero(int x)
	{
		if(x!=0)
			return true;
		else
			return false;
	}
	public static void doNothing(String str1, int x,int x2,int x3)
	{
	}
	public static int booleanToInt(boolean b)
	{
		if(b)
			return 1;
		else
			return 0;
	}
}

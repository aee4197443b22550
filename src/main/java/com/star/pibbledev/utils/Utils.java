/*
 * Shared static helpers: file-extension checks, folder creation with an optional .nomedia marker,
 * dp-to-pixel conversion, zero filling, hex dumps, string guards, number formatting, an
 * installation ID file and recursive font sizing. The tryParse methods strip commas, percent
 * signs, spaces and plus signs through removePriceSymbol before parsing. When the input is empty
 * or cannot be parsed, each of them returns an ERR_* sentinel. The matching *0 variants turn that
 * sentinel into 0.
 */
package com.star.pibbledev.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class Utils {

	public static final SimpleDateFormat dfDate = new SimpleDateFormat("yy/MM/dd");
	
	public static final String TAG = "pbbUtils";
	public static byte[] SecurityIV;
	public static byte[] SecurityKey;
	public static final String STR_EmptyDate = "00000000";
	public static final String STR_Emtpy_YYYYMMDD = "00000000";
	
    /**
     * Twenty-two zeros; makeZerfilledDigit$ slices from this, so the padding needed cannot exceed
     * 22 or substring throws.
     */
    private static final String ZEROS = "0000000000000000000000";
    /**
     * Sentinels returned by the tryParse methods on empty or unparsable input; a genuine parse of
     * the same value looks exactly like a failure.
     */
    public static final float ERR_FLOATVAL = (float) 0.0000000002;
    public static final int ERR_INTVAL = -1999999999;
	public static final long ERR_LONGVAL = -8999999999999999999L;
	public static final double ERR_DOUBLEVAL = 2e-320;
	
	/**
	 * 1234567.891 formats as "1,234,567.89" and 12.0 as "12", since the fraction digits are
	 * optional.
	 */
	public static final DecimalFormat dfPrice = new DecimalFormat("#,###.##");
	/**
	 * Always two decimals: 1234.5 gives "1,234.50".
	 */
	public static final DecimalFormat dfRate = new DecimalFormat("#,##0.00");
	/**
	 * 42 gives "000042".
	 */
	public static final DecimalFormat dfZeroFill = new DecimalFormat("000000");
	public static final TimeZone SeoulTimeZone = TimeZone.getTimeZone("Asia/Seoul");

	
	//extension filter
	public static boolean isVideoType(String filepath){
		boolean result = false;
		if(filepath != null && filepath.length()>0 && filepath.lastIndexOf(".") >= 0){		
			// The extension runs from the last dot and includes it, lowercased, so "clip.MP4"
			// yields ".mp4".
			String type = tryToLowerCase(filepath.substring(filepath.lastIndexOf(".")));
			MLog.h(TAG+", isVideoType : filepath="+filepath + ", type=" + type);
			if(type.equals(".mp4") || type.equals(".3gp") || type.equals(".mpeg") || type.equals(".avi")){
				result = true;
			}
		}
		return result;
	}
	public static String getExtension(String filepath){
		String type = "";
		if(filepath != null && filepath.length()>0 && filepath.lastIndexOf(".") >= 0){		
			// Case is kept and the dot included, so "a.PNG" gives ".PNG"; with no dot the result
			// is "".
			type = guardNull(filepath.substring(filepath.lastIndexOf(".")));
			MLog.h(TAG+", getExtension : type="+type);
		}
		return type;
	}
	//current installed program version
	public static PackageInfo getCurrentPackageInfo(Context context){
		PackageInfo pInfo = null;
        PackageManager manager = context.getPackageManager();
        try {
        	// Stays null when the package lookup fails.
        	pInfo = manager.getPackageInfo(context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {}
		
		return pInfo;
	}
	
	//make folder
	public static void makeRootFolder(File dir, boolean is_nomedia){
		if(dir==null) return;
		if(!dir.exists()) {
			// mkdirs also creates missing parent folders.
			try {dir.mkdirs();
				MLog.h(TAG+"makeRootFolder.... dir mkdirs dir.getAbsolutePath="+dir.getAbsolutePath()+", dir.getPath="+dir.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// An empty .nomedia file tells the Android media scanner to skip this folder.
		if(is_nomedia) {
            File nomedia = new File(dir, ".nomedia");
            if(!nomedia.exists()) {
                FileOutputStream out=null;
                try {
                    // Opening the stream creates the empty file, which is then closed at once.
                    out = new FileOutputStream(nomedia);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {out.close();}
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
	}
	
	//dp to px using the display metrics of the given activity
	public static int dipToPixel(double dips, Context activity) {
		DisplayMetrics dpm = new DisplayMetrics();
		((Activity)activity).getWindowManager().getDefaultDisplay().getMetrics(dpm);
		// The product is truncated, e.g. 10dp at density 2.75 gives 27.5 and then 27; the Context
		// must be an Activity or the cast throws.
		return (int) (dips * dpm.density);
	}	
	public static int dipToPixel(double dips, float density) {
		return (int) (dips * density);
	}	
	
	public static int randInt(int min, int max) {
	    try {
	    	// nextInt(n) returns 0..n-1, so randInt(3,5) adds 0, 1 or 2 to give 3 to 5; if max <
	    	// min, nextInt throws and min comes back unchanged.
	    	min += new Random().nextInt(max - min + 1);
	    } catch (Exception e) {}
	    return min;
	}
	/**
	 * @param num
	 * @return return an integer filled with 0 in front, to cnt length
	 */
	public static String makeZerfilledDigit$(int num, int cnt) {
		String rtn=null;
		String input = Integer.toString(num);
		// For num 42 and cnt 6, "42" needs 4 zeros, giving "000042"; longer input is returned as
		// is.
		int howManyZero = cnt-input.length();
		if(howManyZero<=0) rtn=input;
		else rtn = ZEROS.substring(0, howManyZero)+input;
		return rtn;
	}
	public static String getDate_yyyyMMdd(String yyyyMMdd) {
		String rtn="";
		// Inputs shorter than 8 characters are rejected before stripping; "1234-56-78" becomes
		// "12345678".
		if(yyyyMMdd==null || yyyyMMdd.length()<8) return rtn;
		rtn = yyyyMMdd.replace("/", "").replace("-", "").replace(" ", "");
		// After slashes, dashes and spaces are removed, exactly 8 characters must remain.
		if(rtn==null||rtn.length()!=8) return "";
		return rtn;
	}

	/**
	 * @param bytes
	 * @return hexadecimal string of input byte array. eg [ab dc d1 dd 01 02 03]... 
	 */
	public static String toHexaString(byte[] bytes) {
		if(bytes==null) return "[]";
		if(bytes.length==0) return "[]";
		StringBuilder sb = new StringBuilder(bytes.length*3+2);
		sb.append('[');
		for(int i=0;i<bytes.length;i++) {
			if(i>0) sb.append(" ");
			// toHexString sign-extends negative bytes, so -1 gives "ffffffff"; prefixing "0" and
			// keeping the last two characters yields "ff", and 5 yields "05", so {0x0a, -1} prints
			// "[0a ff]".
			String one = "0"+Integer.toHexString(bytes[i]);
			sb.append(one.substring(one.length()-2));
		}
		sb.append(']');
		return sb.toString();
	}

	public static String toHexaString0x(int one, String with, String ending) {
		// Only the low byte is kept: 0x1ff becomes "0xff".
		return toHexaString0x((byte)(one & 0xff), with, ending);
	}	
	public static String toHexaString0x(byte one, String withOrNull, String endingOrNull) {
		String with = withOrNull != null ? withOrNull : "";
		String ending = endingOrNull != null ? endingOrNull : "";
		StringBuilder sb = new StringBuilder(3+with.length()+ending.length());
		try {
			sb.append(with+"0x");
			String hexaOne = "0"+Integer.toHexString(one);
			sb.append(hexaOne.substring(hexaOne.length()-2));		
			sb.append(ending);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	public static void safeByteLog(String title, byte[] data, int requestedUnit) {
		if (data == null || data.length <= 0) {
			Log.d(TAG, title + "[safeByteLog] data is null or length is 0");
			return;
		}

		// A non-positive unit falls back to 1024 bytes per line.
		int unit = requestedUnit > 0 ? requestedUnit : 1024;
		int line = 0;
		for (int i = 0; i < data.length; i += unit) {
			// The final slice shrinks to the remainder, and the loop also steps by the reassigned
			// unit; 10 bytes at unit 4 give slices of 4, 4 and 2 labelled at 1-based offsets 1, 5
			// and 9.
			unit = data.length - i < unit ? data.length - i : unit;
			byte[] subdata = new byte[unit];
			System.arraycopy(data, i, subdata, 0, unit);
			Log.d(TAG, title + " <line" + line + ":" + (i + 1) + ">" + Utils.toHexaString(subdata));
			line++;
		}
	} 
	
	public static boolean chkValue(String str, int targetCondition) {
		boolean result = false;
		if (str==null) return result;
		try {
			if (str.length() > 0) {
				// "1,200 %" becomes 1200 and is compared strictly greater than targetCondition;
				// text that is not an integer yields false.
				String tmp = str.replace(",", "").replace("%", "").replace(" ", "");
				if (tmp.length() <= 0){
					return result;
				}
				int num = Integer.parseInt(tmp);
				if (num > targetCondition){
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}	
	
	/**
	 * @param str
	 * @param remove
	 * @return remove 뒷자리부터를 지운다. remove="#" 에 대해, #abcd#xyz$#. => #abcd#xyz$. 됨
	 */
	public static String removeRight(String str, String remove) {
		if (isEmpty(str)) {
			return str;
		}
		if (isEmpty(remove)) {
			return str;
		}
		// Only the last occurrence is removed: "a#b#c" with "#" gives "a#bc".
		int last_remove_index = str.lastIndexOf(remove);
		if (last_remove_index == -1) {		
			return str;
		}
		return str.substring(0, last_remove_index)+str.substring(last_remove_index+remove.length());
	}
			
	public static String removePriceSymbol(String str) {
		if (isEmpty(str)) {
			return str;
		}
		// "+1,234 %" becomes "1234".
		str = str.replace(",", "").replace("%", "").replace(" ", "");
		str = str.replace("+", "");
		return tryTrim(str);
	}
	public static String removeSymbol(String str, String being_removed) {
		if (isEmpty(str)||isEmpty(being_removed)) {
			return str;
		}
		// Every occurrence is removed, then the result is trimmed.
		return tryTrim(str.replace(being_removed, ""));
	}	
	public static int tryParseInt0(String str) {
		int tmp = tryParseInt(str);
		// A value that really parses to ERR_INTVAL also becomes 0.
		return (tmp == ERR_INTVAL) ? 0 : tmp;
	}
	public static int tryParseInt(String str) {
		int result = ERR_INTVAL;
		try {
			if (str!=null&&str.length() > 0) {
				String tmp = removePriceSymbol(str);
				if (tmp.length() <= 0){
					return result;
				}
				// parseInt rejects decimal points, so "1.5" returns ERR_INTVAL.
				result = Integer.parseInt(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static long tryParseLong0(String str) {
		long tmp = tryParseLong(str);
		return (tmp == ERR_LONGVAL) ? 0 : tmp;
	}
	public static long tryParseLong(String str) {		
		long result = ERR_LONGVAL;
		try {
			if (str!=null&&str.length() > 0) {
				String tmp = removePriceSymbol(str);
				if (tmp.length() <= 0){
					return result;
				}
				result = Long.parseLong(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static float tryParseFloat0(String str) {
		float tmp = tryParseFloat(str);
		// Exact equality works because the sentinel is returned unchanged on failure.
		return (tmp == ERR_FLOATVAL) ? 0 : tmp;
	}

	public static float tryParseFloat(String str) {
		float result = ERR_FLOATVAL;
		try {
			if (str!=null&&str.length() > 0) {
				String tmp = removePriceSymbol(str);
				if (tmp.length() <= 0){
					return result;
				}
				// "1,234.5" becomes 1234.5 once the comma is stripped.
				result = Float.parseFloat(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public static double tryParseDouble0(String str) {
		double tmp = tryParseDouble(str);
		return (tmp == ERR_DOUBLEVAL) ? 0 : tmp;
	}
			 
	public static double tryParseDouble(String str) {
		double result = ERR_DOUBLEVAL;
		try {
			if (str!=null&&str.length() > 0) {
				String tmp = removePriceSymbol(str);
				if (tmp.length() <= 0){
					return result;
				}
				result = Double.parseDouble(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		}


	public static boolean tryParseBoolean(String str, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			if (str!=null&&str.length() > 0) {
				// parseBoolean is true only for "true" in any case and false for everything else,
				// so defaultValue applies only to null or empty input.
				result = Boolean.parseBoolean(str.toLowerCase());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String tryTrim(String str) {
		String rtn = "";
		if(str==null || str.length()<=0) return rtn;
		return str.trim();
	}
	public static String trySubstring(String str, int startBegin, int endEnd) {
		String rtn = "";
		if(str==null || str.length()<=0) return rtn;
		// Indices are not checked against the length, so out-of-range values make substring throw.
		if(startBegin>=endEnd) return rtn;
		rtn = str.substring(startBegin, endEnd);
		return rtn;
	}
	public static String tryToLowerCase(String str){
		String rtn = "";
		if(str == null || str.length() <= 0) return rtn;
			return str.toLowerCase();
	}

	public static boolean isEmpty(String str) {
		return str==null||str.length()<=0;
	}

	public static String guardNull(String input) {
		return (input==null||input.length()<=0) ? "" : input;
	}
	public static String guardNullStringNull(String input) {
		// A literal "null" in any case also counts as empty.
		return (input==null||input.length()<=0||input.toLowerCase().equals("null")) ? "" : input;
	}
	public static String replaceNewLineSymbol(String str)
	  {
	    // Replaces the two-character sequence backslash-n, not a real newline, with the platform
	    // line separator.
	    return guardNull(str).replace("\\n", System.getProperty("line.separator"));
	  }

    public static String getCommaDigits(long val) {
		return dfPrice.format(val);
    }

	public static String getCommaDigits(double val) {
		return dfPrice.format(val);
	}

	public static String getPercentileDigits(double val) {
		return dfRate.format(val);
	}

	public static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		try {
			// The whole file is read into one array and decoded with the platform default charset.
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			return new String(bytes);
		} finally {
			f.close();
		}
	}

	public static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		try {
			// A fresh random UUID overwrites any existing content; readInstallationFile reads it
			// back.
			String id = UUID.randomUUID().toString();
			out.write(id.getBytes());
		} finally {
			out.close();
		}
	}

	//applies fontSize (sp) to every TextView under vg
	public static void setFontSize(ViewGroup vg, int fontSize) {
		// Nested ViewGroups are walked recursively, and TextView subclasses such as Button and
		// EditText are resized too.
		for(int i=0; i<vg.getChildCount(); i++) {
		View v = vg.getChildAt(i);
		if (v instanceof TextView) {
		TextView nv = (TextView)v;
		nv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		} else if (v instanceof ViewGroup) {
		setFontSize((ViewGroup)v, fontSize);
		}
		}
	}
}

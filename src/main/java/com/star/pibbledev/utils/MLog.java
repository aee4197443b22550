/*
 * Sends messages to the Android log under one tag, choosing the log call by level. Plain levels go
 * straight through, hidden messages appear only when Globals.DEBUG_DUMP is set, and security
 * messages are written in clear with a marker under debug dump or otherwise encrypted. The main
 * Crypto key is built up in shared static state: k sets the expected chunk count and stores the
 * first chunk, a and f append, and initCR builds the Crypto only once the count reaches max. A
 * second key, built by trace, backs securityCrypto, which only sforce uses and only when the main
 * Crypto is absent.
 */
package com.star.pibbledev.utils;

import android.util.Log;

import com.star.pibbledev.A_base.Globals;

public class MLog {
	/**
	 * Chunks stored in buffer so far; initCR waits until this equals max.
	 */
	static int chunkCount = 0;
	static int max = 0;
	static Crypto crypto = null;
	final static int SECURITY = 8888;
	final static int HIDDEN = 6666;
	final static String TAG = "pbb";
	static String buffer = "";
	
	/**
	 * Built up by trace and turned into securityCrypto on the first forced security log.
	 */
	static String securityKey = "";
	static Crypto securityCrypto = null;  //used when display is forced
	
	public static void d(String msg) {
		_log(Log.DEBUG, "", msg, false);
	}

	public static void i(String msg) {
		_log(Log.INFO, "", msg, false);
	}

	public static void w(String msg) {
		_log(Log.WARN, "", msg, false);
	}

	public static void e(String msg) {
		_log(Log.ERROR, "", msg, false);
	}
	
	public static void h(String msg) {  //for debug
		_log(HIDDEN, "", msg, false);
	}

	public static void s(String caller, String msg) {
		_log(SECURITY, caller, msg, false);
	}	
	
	public static void sforce(String caller, String msg) {
		_log(SECURITY, caller, msg, true);
	}	
	
	static void initCR() {  //CR : crypto
		if(Utils.isEmpty(buffer)) return;
		// The Crypto is built only after every chunk has arrived, e.g. k(c,3) followed by two
		// appends brings chunkCount to 3.
		if(chunkCount != max) return;
		try {
			// Built at most once; if construction throws, crypto stays null and later security
			// logs are dropped unless forced.
			if(crypto==null) crypto = new Crypto(buffer);
		} catch (Exception e) {
		}
	}
	
	static void initSCCR() {
		if(Utils.isEmpty(securityKey)) return;
		try {
			if(securityCrypto==null) securityCrypto = new Crypto(securityKey);
		} catch (Exception e) {
		}
	}
	
	public static void k(String caller, int _max) {
		// max is set before _k runs so the guard checks the new limit; after 3 of 3 chunks, k(c,3)
		// is ignored because chunkCount 3 >= 3.
		max = _max;
		_k(caller, false);
	}
	
	public static void a(String chunk) {
		_k(chunk, true);
	}
	
	public static void f(String chunk) {
		_k(chunk, true);
	}
	
	static boolean _k(String chunk, boolean append) {
		// Once max chunks are stored, further chunks are ignored; max <= 0 means k has not set a
		// limit yet.
		if(Utils.isEmpty(chunk) || chunkCount>=max || max<=0) return false;
		if(!append) {
			buffer = chunk; 
			chunkCount = 1;			
		}
		else {
			buffer += chunk; 
			chunkCount++;			
		}
		return true;
	}
	
	public static void trace(String msg, int cut, int start, int _max) {
		if(Utils.isEmpty(msg) || cut<0 || cut>msg.length() ||start<0 || start>=msg.length() ) return;
		String tmpMsg = msg.substring(start, start+cut);
		if(Utils.isEmpty(tmpMsg)) return;
		// Here _max only marks the first piece: 4 replaces the key, and any other value appends to
		// it.
		if(_max==4)  //first part
			securityKey = tmpMsg;
		else
			securityKey += tmpMsg;			
	}
	
	
	/**
	 * @param level log level, or HIDDEN / SECURITY
	 * @param caller title shown with security logs
	 */
	public static void _log(int level, String caller, String msg, boolean securityForceDisp) {
		// An empty or null message is not logged; an error naming the caller is written instead.
		if(msg==null||msg.length()<=0) {
			Log.e(TAG, "Mlog error! msg="+Utils.guardNull(msg)+", caller="+Utils.guardNull(caller));
			return;
		}

		switch (level) {
		case Log.DEBUG:
			Log.d(TAG, msg);
			break;
		case Log.INFO:
			Log.i(TAG, msg);
			break;
		case Log.WARN:
			Log.w(TAG, msg);
			break;
		case Log.ERROR:
			Log.e(TAG, msg);
			break;
		case SECURITY:
			String TMP;
			if(caller!=null && caller.length()>0)
				TMP = "[slog:"+caller+"]";
			else
				TMP = "[slog]";
			if(Globals.DEBUG_DUMP)
				TMP += "[*DEBUGON*]"+msg;
			else {
				try {
					MLog.initCR();
					// The main Crypto takes precedence, and the forced path is tried only when it
					// is absent; with neither, the message is not logged at all.
					if(MLog.crypto != null) 
						TMP+=MLog.crypto.encrypt(msg);
					else if(securityForceDisp) {
						MLog.initSCCR();  
						if(MLog.securityCrypto != null)
							TMP+="[*SNDLOG*]"+MLog.securityCrypto.encrypt(msg);
						else
							return;
					}
					else return;
					
				} catch (Exception e) {
					// If encryption throws, only the prefix is logged.
					TMP+="";
				}
			}
			Log.i(TAG, TMP);
			break;
		case HIDDEN:
			if(Globals.DEBUG_DUMP)
				Log.i(TAG, "[DEBUGON]"+msg);
			break;
		// Level numbers without a case of their own are logged at info.
		default:
			Log.i(TAG, msg);
			break;
		}
	}
	
	/**
	 * Longer-named aliases that forward to the short methods above.
	 */
	public static void hidden(String msg) { h(msg); }
	public static void error(String msg) { e(msg); }
	public static void print(String msg) { h(msg); }
	public static void beginChunked(String caller, int _max) { k(caller, _max); }
	public static void appendChunk(String chunk) { a(chunk); }
	public static void appendSegment(String chunk) { f(chunk); }
}

/*
 * Declares three native methods from the library "SAF". The static initializer loads it once
 * unless BuildConfig.skipNativeLibrary is set; libLoaded records success, and a link failure is
 * only logged.
 */
package valledor.framework.jni;

import android.util.Log;

import com.app.runtime.sdk.BuildConfig;

public class SAF_Jni {
	
	private static final String TAG = "SAF_Jni";
	
	private static boolean libLoaded=false;

	public static native boolean checkPidWithPort(int pid,int port);
	
	public static native boolean keyVerify(String key1, String key2);
	
	public static native int getVersion();

    static {
    	try{
    		if(!BuildConfig.skipNativeLibrary){
			   System.loadLibrary("SAF");
			   libLoaded = true;
    		}
    	}
    	catch(java.lang.UnsatisfiedLinkError e){
    		Log.e(TAG,"SAF-A Exception:515001");	
    	}
    }
	
}

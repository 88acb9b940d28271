/*
 * Shared app constants: paging defaults, external-storage paths for head photos, activity request
 * codes, intent extra keys and one mutable quit flag.
 */
package co.torritro.myset.util;

import android.os.Environment;

public class Constants {
	
	/**
	 * Not final, so any class in the process can change this shared flag; it starts false, the
	 * same value as QUIT_NO.
	 */
	public static boolean ISQUIT = false;

	public static final boolean QUIT_YES = true;
	public static final boolean QUIT_NO = false;

	public static final int PAGE = 1;
	public static final int PAGE_SIZE = 10;

	/**
	 * Read once when the class loads. Head photos go under the storage root plus
	 * /MySet/HeadPhoto/, and a file name is appended right after that trailing slash.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory()
			.getPath();
	public static final String PATH_ROOT = PATH + "/MySet";
	public static final String PATH_HEADPHOTO_IMG = PATH_ROOT + "/HeadPhoto/";

	public static final String MEMBERICON = "MEMBERICON";
	public static final String USERINFO_HEADIMG = "0";

	public static final int USERINFO_IAMGELIB_REQUEST = 108;
	public static final int USERINFO_CAMERA_REQUEST = 109;
	public static final int USERINFO_CLIP_REQUEST = 110;

	public static final String INTENT_MONEY_ACCOUNT = "INTENT_MONEY_ACCOUNT";
	public static final String INTENT_MONEY_ACCOUNT_LAST = "INTENT_MONEY_ACCOUNT_LAST";
	public static final String INTENT_CODER = "INTENT_CODER";
	public static final String INTENT_PROJECT_MASTER = "INTENT_PROJECT_MASTER";

}

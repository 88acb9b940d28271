// Stand-in for the Umeng update SDK's UmengUpdateListener: hears the status of an update check.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

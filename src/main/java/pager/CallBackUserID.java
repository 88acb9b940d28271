/*
 * Callback interface through which a caller receives a user ID string.
 */
package pager;

public interface CallBackUserID {
	/**
	 * 获取ID
	 */
	public void getUserId(String id);
}

/*
 * Holds app-wide constants: a mutable device density field and, in the nested ACTION interface,
 * string keys that senders and receivers must match exactly, for events such as login, refresh,
 * unread counts, network changes, creation and payment results.
 */
package co.torritro.project.util;

/**
 * App常用常量
 *
 */
public class Const {
	
	/**
	 * Not final, so any code may overwrite it; 0 is its value until that happens.
	 */
	public static int DEVICE_DPI = 0;

	/**
	 * Fields of an interface are implicitly public static final, so these need no modifiers.
	 */
	public interface ACTION {
        String dlg = "dlg";
		String dlgs = "dlgs";
		/* * 用户登录成功 */
		String USER = "com.torritro.send_userid";
		String RFRSH = "refresh_mine";
		/* * 刷新好友 */
		String REFRES = "com.torritro.refreshUserInfo";
		/* * 更新group列表 */
		String GROUPS_ADD = "com.torritro.add_groups";
		/* * 更新未读消息数 */
		String SEND_UNREADCOUNT = "com.torritro.unreadCount";
		/* * 更新有网链接 */
		String HAS_INTERNET = "com.torritro.hasInternet";
		/* * 更新没有网络链接 */
		String UN_INTERNET = "com.torritro.unInternet";
        String SET_MESSAGE = "com.torritro.set_Last_Message";
        String SET_EMPTY = "com.kuai.set_empty_Message";
        String FINSH = "com.torritro.activity_finsh";
		String refresh = "refreshss";
		String PROJECT_CREATED = "project_created";
		String OUTSOURCE_CREATED = "outsource_created";
		String FIELD_DEVELOPMENT_CREATED = "field_development_created";
		String RAPID_DEVELOPMENT_CREATED = "rapid_development_created";
		String ACCELERATOR_CREATED = "accelerator_created";
		String PROJECT_TASK_CREATED = "project_task_created";
		
		String PAY_SUCCESSED = "pay_successed";
		String PAY_FAILED = "pay_failed";
	}

}

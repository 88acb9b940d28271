/*
 * Holds a user's id, avator and full_name as private strings, with no accessors.
 */
package co.torritro.async_http_util;

public class UserInfos {

    private String id;
    private String avator;
    private String full_name;
}

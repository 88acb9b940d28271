// Stand-in for the Umeng update SDK's UpdateResponse: the answer of an update check. The
// stand-in service never has a newer version, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}

// Stand-in for the RongCloud IM SDK: a group; the app only names the type.
package io.rong.imlib.model;

public class Group {
}

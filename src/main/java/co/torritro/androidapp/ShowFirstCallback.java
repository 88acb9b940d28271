/*
 * Callback that the home fragment implements so its list can be scrolled back to the top.
 */
package co.torritro.androidapp;

/**
 *         抽象出回调函数，让首页列表回到顶部
 */
public interface ShowFirstCallback {
    public void showFirst();
}

/*
 * Reuses the library's text message rendering; the annotation centers text messages horizontally
 * and hides the sender portrait.
 */
package co.torritro.rongyun.views;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class,centerInHorizontal = true,showPortrait = false)
public class MyTextMessageItemProvider extends TextMessageItemProvider{

}

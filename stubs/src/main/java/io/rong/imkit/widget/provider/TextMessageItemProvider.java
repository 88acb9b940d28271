// Stand-in for the RongCloud IM SDK: how a conversation shows a text message; the app subclasses it
// and this stand-in's conversation shows text the same way for all.
package io.rong.imkit.widget.provider;

public class TextMessageItemProvider {
}

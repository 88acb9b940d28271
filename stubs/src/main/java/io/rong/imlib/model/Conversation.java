// Stand-in for the RongCloud IM SDK: the conversation types the app uses.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        GROUP("group");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The path segment of a conversation Uri, e.g. rong://pkg/conversation/group. */
        public String getName() {
            return name;
        }
    }
}

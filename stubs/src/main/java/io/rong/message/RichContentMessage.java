// Stand-in for the RongCloud IM SDK: a message of a title, a text and an image link.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {

    private final String title;
    private final String content;
    private final String imgUrl;

    public RichContentMessage(String title, String content, String imgUrl) {
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        return json("title", title, "content", content, "imageUri", imgUrl);
    }
}

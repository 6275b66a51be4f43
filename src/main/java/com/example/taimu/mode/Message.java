/*
 * Plain pair of a title and content text, both set once in the constructor and never changed.
 */
package com.example.taimu.mode;

public class Message {

    private String title;
    private String content;

    public Message(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

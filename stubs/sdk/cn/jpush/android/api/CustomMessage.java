// Stand-in for the JPush SDK custom (pass-through) message (cn.jpush.android.api.CustomMessage).
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String title;
    public String message;
    public String contentType;
    /** extras as a JSON object text */
    public String extra;
}

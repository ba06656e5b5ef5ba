package cn.jiguang.net;

/**
 * Stand-in for JPush's HTTP request holder (cn.jiguang.net.HttpRequest), which is not served in a
 * public registry. PayFactory only creates one per pay channel; nothing is requested.
 */
public class HttpRequest {
    public String url;

    public HttpRequest(String url) {
        this.url = url;
    }
}

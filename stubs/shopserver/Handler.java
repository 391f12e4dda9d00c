// Stand-in for the shop server (https://shop.example/): one endpoint of the stand-in server.
package shopserver;

/**
 * Answers one call. A JSONObject goes out as JSON, a String as HTML, a byte[] as an image and
 * null as 404.
 */
public interface Handler {
    Object handle(Call call) throws Exception;
}

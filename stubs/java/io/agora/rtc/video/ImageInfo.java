// Stand-in for the Agora SDK's io.agora.rtc.video.ImageInfo, written from the calls in Packets
// (JoinChannelRequest): an image's URL and its place. A new one is empty (url "").
package io.agora.rtc.video;

public class ImageInfo {
    public String url = "";
    public int x;
    public int y;
    public int width;
    public int height;
}

// Stand-in for the Agora SDK's io.agora.rtc.video.CompositingLayout, written from the calls in Packets
// (VideoEncoderConfigMessage): the canvas fields, the two byte strings and the regions.
package io.agora.rtc.video;

public class CompositingLayout {
    public int canvasWidth;
    public int canvasHeight;
    public String backgroundColor;
    public byte[] appData;
    public Region[] regions = new Region[0];

    public static class Region {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public int alpha;
        public int renderMode;
    }
}

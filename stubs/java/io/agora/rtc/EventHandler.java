// Stand-in for the Agora SDK's io.agora.rtc.EventHandler, written from the calls in Packets:
// only the two stats holders and the fields Packets reads and writes.
package io.agora.rtc;

public class EventHandler {
    public static class LocalVideoStats {
        public int sentBitrate;
        public int sentFrameRate;
    }

    public static class RemoteVideoStats {
        public int uid;
        public int delay;
        public int width;
        public int height;
        public int receivedBitrate;
        public int receivedFrameRate;
        public int rxStreamType;
    }
}

package n1;

import app.source.ChannelSource;

/**
 * The stream the server gives for a source: its address, the user agent and token to fetch it
 * with, and the position to start from, in milliseconds.
 */
public final class StreamInfo {
    public final ChannelSource source;
    public final String url;
    public final String userAgent;
    public final String token;
    public final long position;

    public StreamInfo(ChannelSource source, String url, String userAgent, String token, long position) {
        this.source = source;
        this.url = url;
        this.userAgent = userAgent;
        this.token = token;
        this.position = position;
    }
}

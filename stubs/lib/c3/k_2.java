// Stand-in for the minified name of com.google.android.exoplayer2.DefaultRenderersFactory. c is
// its extensionRendererMode field: it is handed to setExtensionRendererMode when the renderers
// are created.
package c3;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class k_2 extends DefaultRenderersFactory {
    public int c = EXTENSION_RENDERER_MODE_OFF;

    public k_2(Context context) {
        super(context);
    }

    @Override
    public Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoListener,
            AudioRendererEventListener audioListener, TextOutput textOutput, MetadataOutput metadataOutput) {
        setExtensionRendererMode(this.c);
        return super.createRenderers(eventHandler, videoListener, audioListener, textOutput, metadataOutput);
    }
}

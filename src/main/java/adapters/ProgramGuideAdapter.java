package adapters;

import app.source.ChannelSource;
import app.tv.screens.MainFragment;

/**
 * Programme guide of the player screen. Each row is tagged with a MediaItem, which ClickDispatcher
 * plays when the row is clicked.
 */
public final class ProgramGuideAdapter {
    public final MainFragment fragment;

    public ProgramGuideAdapter(MainFragment fragment) {
        this.fragment = fragment;
    }

    /** A row of the guide: its adapter and the media it plays. */
    public static final class MediaItem {
        public final ProgramGuideAdapter adapter;
        public final ChannelSource media;

        public MediaItem(ProgramGuideAdapter adapter, ChannelSource media) {
            this.adapter = adapter;
            this.media = media;
        }
    }
}

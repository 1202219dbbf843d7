package r1;

import app.source.ChannelSource;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The audio, subtitle and video choices of the current item, built by MediaPlayer from the track
 * selector's mapped tracks. Audio and text options carry one flat index across their groups;
 * selectedAudio and selectedText are such indexes, -1 meaning none.
 */
public final class TrackMenu {
    public final c3.a1_2 player;
    public final y4.e_2 trackSelector;
    public ArrayList<GroupItem> audioGroups = new ArrayList<>();
    public ArrayList<GroupItem> textGroups = new ArrayList<>();
    public ArrayList<GroupItem> videoGroups = new ArrayList<>();
    public final LinkedHashMap<String, Integer> videoLabelCounts = new LinkedHashMap<>();
    public final LinkedHashMap<String, Integer> audioLabelCounts = new LinkedHashMap<>();
    public final LinkedHashMap<String, Integer> textLabelCounts = new LinkedHashMap<>();
    public int audioOptionCount;
    public int textOptionCount;
    public int selectedAudio;
    public int selectedText = -1;
    public ChannelSource lastSource;

    public TrackMenu(c3.a1_2 player, y4.e_2 trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;
    }

    public final String selectedAudioLabel() {
        return label(this.audioGroups, this.selectedAudio);
    }

    public final String selectedTextLabel() {
        return label(this.textGroups, this.selectedText);
    }

    /**
     * The language of the option, numbered from the second one with the same language on: "por",
     * "por 2". Null when no option has the index.
     */
    private static String label(List<GroupItem> groups, int index) {
        for (GroupItem group : groups) {
            for (FormatItem format : group.formats) {
                for (OptionItem option : format.options) {
                    if (option.index == index) {
                        return option.ordinal > 1 ? option.language + " " + option.ordinal : option.language;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The tracks one renderer can play.
     */
    public final class GroupItem {
        public final int rendererIndex;
        public final g4.g0_2 groups;
        public final ArrayList<FormatItem> formats = new ArrayList<>();
        public int optionCount;

        public GroupItem(int rendererIndex, g4.g0_2 groups) {
            this.rendererIndex = rendererIndex;
            this.groups = groups;
        }

        /**
         * Plays the option with this flat index when the renderer holds it. -1 turns the renderer
         * off; an index of another renderer leaves this one as it is.
         */
        public static void select(GroupItem group, int index) {
            for (FormatItem format : group.formats) {
                for (OptionItem option : format.options) {
                    if (option.index == index) {
                        group.play(format, option);
                        return;
                    }
                }
            }
            if (index < 0) {
                y4.e_2 selector = group.menu().trackSelector;
                selector.setParameters(selector.buildUponParameters().setRendererDisabled(group.rendererIndex, true));
            }
        }

        /**
         * quality is a bitrate limit in bit/s: the option with the highest bitrate within it is
         * played; when none is within it, the selection stays as it is. 0 or less leaves the
         * choice to the adaptive selection.
         */
        public static void selectQuality(GroupItem group, int quality) {
            y4.e_2 selector = group.menu().trackSelector;
            if (quality <= 0) {
                selector.setParameters(selector.buildUponParameters().clearSelectionOverrides(group.rendererIndex));
                return;
            }
            FormatItem bestFormat = null;
            OptionItem best = null;
            for (FormatItem format : group.formats) {
                for (OptionItem option : format.options) {
                    if (option.bitrate <= quality && (best == null || option.bitrate > best.bitrate)) {
                        bestFormat = format;
                        best = option;
                    }
                }
            }
            if (best != null) {
                group.play(bestFormat, best);
            }
        }

        private TrackMenu menu() {
            return TrackMenu.this;
        }

        private void play(FormatItem format, OptionItem option) {
            y4.e_2 selector = TrackMenu.this.trackSelector;
            selector.setParameters(selector.buildUponParameters()
                    .setRendererDisabled(this.rendererIndex, false)
                    .setSelectionOverride(this.rendererIndex, this.groups.value,
                            new DefaultTrackSelector.SelectionOverride(format.groupIndex, option.trackIndex)));
        }
    }

    /**
     * The options of one track group.
     */
    public final class FormatItem {
        public final int groupIndex;
        public final ArrayList<OptionItem> options;

        public FormatItem(int groupIndex, int trackCount) {
            this.groupIndex = groupIndex;
            this.options = new ArrayList<>(trackCount);
        }

        public static void addOption(FormatItem format, int trackIndex, String language, int bitrate, int ordinal) {
            format.options.add(new OptionItem(trackIndex, language, bitrate, ordinal));
        }
    }

    /**
     * One track: its language (or "CC"), bitrate, and its number among the tracks with the same
     * language.
     */
    public static final class OptionItem {
        public final int trackIndex;
        public final String language;
        public final int bitrate;
        public final int ordinal;
        public int index;

        public OptionItem(int trackIndex, String language, int bitrate, int ordinal) {
            this.trackIndex = trackIndex;
            this.language = language;
            this.bitrate = bitrate;
            this.ordinal = ordinal;
        }
    }
}

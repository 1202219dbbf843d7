/*
 * Shared callback whose kind field selects the behaviour; target and payload are cast to match
 * that kind. onResult turns an API reply into a channel schedule for kind 0, or for any other kind
 * into a single program Event posted to a ChannelService. c and d forward to a d3.b_2 listener. b
 * builds one track entry per index of a track group: for kind 6 each entry carries a label,
 * otherwise a pixel limit derived from config.l and config.m.
 */
package app.channel;

import android.graphics.Point;

import api.ApiClient;
import app.dispatch.TaskDispatcher;
import model.Channel;
import app.program.Event;
import app.program.MediaItem;
import app.program.RecordingProgram;

import b5.o_2;

import c3.a1_2;
import c3.i0_2;

import d3.b0_2;

import f5.c0_2;
import f5.d0_2;
import f5.p_2;

import g4.f0_2;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHandler implements ApiClient.Callback, o_2.a_2, o_2.b_2, y4.e_2.g_2.a_2 {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ResponseHandler(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // app.api.ApiClient.Callback
    public final void onResult(JSONObject response) {
        int kind = this.kind;
        if (kind == 0) {
            ChannelLoader channelLoader = (ChannelLoader) this.target;
            Channel channel = (Channel) this.payload;
            // A null reply, a status other than success, or a JSONException from parseSchedule
            // leaves the channel's schedule as it was.
            if (response != null) {
                try {
                    if ("success".equals(response.getString("status"))) {
                        channelLoader.parseSchedule(channel, response.getJSONArray("records"));
                    }
                } catch (JSONException ignored) {
                }
            }
        } else {
            ChannelService channelService = (ChannelService) this.target;
            MediaItem mediaItem = (MediaItem) this.payload;
            // optString returns an empty string for a missing status instead of throwing, so such
            // a reply is ignored.
            if (response != null && "success".equals(response.optString("status"))) {
                try {
                    JSONObject record = response.getJSONObject("record");
                    MediaItem item;
                    // A finished program that has a recording becomes a recording entry
                    if (!record.isNull("recordingId") && record.getLong("end") < System.currentTimeMillis()) {
                        item = new RecordingProgram(mediaItem.channel, record.getString("recordingId"), record.getLong("start"), record.getLong("end"), record.getString("title"), record.getString("titleComplement"), record.getString("rating"), record.getString("iconUrl"));
                    } else {
                        item = new MediaItem(mediaItem.channel, record.getLong("start"), record.getLong("end"), record.getString("title"), record.getString("titleComplement"), record.getString("rating"));
                    }
                    // start and end are read again for the Event. Any missing field throws
                    // JSONException, which drops the whole reply without posting anything.
                    long start = record.getLong("start");
                    long end = record.getLong("end");
                    record.getDouble("starRating");
                    String title = record.getString("title");
                    String titleComplement = record.getString("titleComplement");
                    record.getString("originalTitle");
                    String rating = record.getString("rating");
                    String category = record.getString("category");
                    String description = record.getString("description");
                    String country = record.getString("country");
                    String productionYear = record.getString("productionYear");
                    String director = record.getString("director");
                    String actors = record.getString("actors");
                    String iconUrl = record.getString("iconUrl");
                    Event event = new Event(item, start, end, title, titleComplement, rating, category, description, country, productionYear, director, actors, iconUrl);
                    // The Event reaches ChannelService through its handler as a kind-4
                    // TaskDispatcher, so it is processed on that handler's thread.
                    channelService.handler.post(new TaskDispatcher(channelService, 4, event));
                } catch (JSONException ignored) {
                }
            }
        }
    }

    @Override
    public final void c(Object listener) {
        // Kind 2 calls X, kind 4 calls U, and every other kind calls H on the listener.
        switch (this.kind) {
            case 2:
                ((d3.b_2) listener).X();
                return;
            case 4:
                ((d3.b_2) listener).U();
                return;
            default:
                ((d3.b_2) listener).H();
                return;
        }
    }

    @Override
    public final void d(Object listener, b5.i_2 flags) {
        // target and payload are cast to b0_2 and a1_2. The listener receives the subject and a
        // d3.b_2.b_3 built from the flags and source.h.
        b0_2 source = (b0_2) this.target;
        a1_2 subject = (a1_2) this.payload;
        ((d3.b_2) listener).a0(subject, new d3.b_2.b_3(flags, source.h));
    }

    @Override
    public final d0_2 b(int i, f0_2 trackGroup, int[] formatSupport) {
        switch (this.kind) {
            // Kind 6 adds one y4.e_2.f_2 for each index from 0 up to trackGroup.d, carrying that
            // index's support value and the label.
            case 6: {
                y4.e_2.c_2 config = (y4.e_2.c_2) this.target;
                String label = (String) this.payload;
                c0_2<Integer> ordering = y4.e_2.k;
                p_2.b_2 empty = p_2.e;
                p_2.a_2 builder = new p_2.a_2<>();
                for (int index = 0; index < trackGroup.d; index++) {
                    int support = formatSupport[index];
                    builder.c(new y4.e_2.f_2(i, trackGroup, index, config, support, label));
                }
                return builder.e();
            }
            default: {
                y4.e_2.c_2 config = (y4.e_2.c_2) this.target;
                int[] rendererSupport = (int[]) this.payload;
                c0_2<Integer> ordering = y4.e_2.k;
                int mixedSupport = rendererSupport[i];
                int maxWidth = config.l;
                int maxHeight;
                int maxPixels;
                // A limit is computed only when config.l and config.m are both below
                // Integer.MAX_VALUE. maxPixels ends as the smallest pixel count among formats at
                // least 98% as wide and as high as their fitted size, or stays Integer.MAX_VALUE
                // if no format qualifies.
                if (maxWidth != Integer.MAX_VALUE && (maxHeight = config.m) != Integer.MAX_VALUE) {
                    maxPixels = Integer.MAX_VALUE;
                    for (int index = 0; index < trackGroup.d; index++) {
                        i0_2 format = trackGroup.g[index];
                        int width = format.t;
                        if (width > 0) {
                            int height = format.u;
                            if (height > 0) {
                                int viewHeight;
                                int viewWidth;
                                // Swap the bounds when the orientation may change and differs from the format's
                                if (config.n && (width > height) != (maxWidth > maxHeight)) {
                                    // For example, bounds 1920x1080 with a 1080x1920 format give
                                    // viewWidth 1080 and viewHeight 1920.
                                    viewHeight = maxWidth;
                                    viewWidth = maxHeight;
                                } else {
                                    viewWidth = maxWidth;
                                    viewHeight = maxHeight;
                                }
                                int scaledWidth = width * viewHeight;
                                int scaledHeight = height * viewWidth;
                                Point point;
                                // Comparing the cross products picks the side that limits the fit,
                                // and (a + w - 1) / w rounds up. Example: bounds 1920x1080 and a
                                // 1920x1080 format give 2073600 on both sides and fittedHeight
                                // (2073600 + 1919) / 1920 = 1080, so point is (1920, 1080).
                                if (scaledWidth >= scaledHeight) {
                                    int utilValue = b5.i0_2.a;
                                    int fittedHeight = (scaledHeight + width - 1) / width;
                                    point = new Point(viewWidth, fittedHeight);
                                } else {
                                    int utilValue = b5.i0_2.a;
                                    int fittedWidth = (scaledWidth + height - 1) / height;
                                    point = new Point(fittedWidth, viewHeight);
                                }
                                int formatWidth = format.t;
                                int pixels = formatWidth * height;
                                // Continuing the example, 1920 >= 1881 and 1080 >= 1058, so
                                // maxPixels becomes 2073600. A 1280x720 format fails because 1280
                                // < 1881.
                                if (formatWidth >= (int) (point.x * 0.98F) && height >= (int) (point.y * 0.98F) && pixels < maxPixels) {
                                    maxPixels = pixels;
                                }
                            }
                        }
                    }
                } else {
                    maxPixels = Integer.MAX_VALUE;
                }
                p_2.b_2 empty = p_2.e;
                p_2.a_2 builder = new p_2.a_2<>();
                for (int index = 0; index < trackGroup.d; index++) {
                    i0_2 format = trackGroup.g[index];
                    int width = format.t;
                    int height;
                    int pixelCount;
                    // -1 in either dimension marks an unknown size and gives pixelCount -1.
                    if (width != -1 && (height = format.u) != -1) {
                        pixelCount = width * height;
                    } else {
                        pixelCount = -1;
                    }
                    // With a limit, unknown sizes count as too large. In the example a 1280x720
                    // format (921600 pixels) is within size and a 3840x2160 format is not. Without
                    // a limit every format is within size.
                    boolean withinSize = maxPixels == Integer.MAX_VALUE || pixelCount != -1 && pixelCount <= maxPixels;
                    int support = formatSupport[index];
                    builder.c(new y4.e_2.h_2(i, trackGroup, index, config, support, mixedSupport, withinSize));
                }
                return builder.e();
            }
        }
    }
}

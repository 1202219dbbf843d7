/*
 * Stand-in for a7.i, a minified part of the kotlin.sequences multi-file facade (SequencesKt),
 * which app.util.ListBase extends. Nothing in the app reaches it; its one app helper (j0, the MD5
 * of the channel list) is app.channel.Md5 now. The real functions are kotlin.sequences.SequencesKt
 * of kotlin-stdlib.
 */
package a7;

public class i_2 {
}

// Stand-in for the minified name of com.google.android.exoplayer2.util.FlagSet. Only a library
// branch that nothing in the app reaches (ResponseHandler.d) names it: a plain stand-in type.
package b5;

public final class i_2 {
}

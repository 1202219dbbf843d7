// Stand-in for the minified name of SpannedToHtmlConverter and b_2 for its SpanInfo (a start, c
// openingTag, d closingTag). Only ItemComparator case 11, a library branch nothing in the app
// reaches, names them: plain stand-in types.
package com.google.android.exoplayer2.ui;

public final class d {
    private d() {
    }

    public static final class b_2 {
        public int a;
        public String c;
        public String d;
    }
}

// Stand-in for SmartRefreshLayout 1.x SpinnerStyle: the stand-in layout only translates the header, so it has no styles (the app returns null); written for this app's calls.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
}

// Stand-in for SmartRefreshLayout 1.x SpinnerStyle: the stand-in layout only translates the header (null means the same); written for this app's calls.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}

// Stand-in for SmartRefreshLayout 1.x RefreshKernel: handed to the header in onInitialized; the app calls nothing on it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}

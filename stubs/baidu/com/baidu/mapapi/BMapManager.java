// Stand-in for the map SDK's BMapManager: the SDK's manager object; there is no key to check.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }
}

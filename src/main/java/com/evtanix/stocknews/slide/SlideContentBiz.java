/*
 * Reads the slide menu entries from a cached text file in the app's files directory and parses
 * them into SlideItemInfo objects. A null context returns null. When the cache read yields null,
 * an empty list is returned, so callers can tell a missing context from a missing cache.
 */
package com.evtanix.stocknews.slide;

import android.content.Context;

import com.evtanix.stocknews.common.JSONParse;
import com.evtanix.stocknews.entity.SlideItemInfo;
import com.evtanix.stocknews.tools.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SlideContentBiz {
    public List<SlideItemInfo> getSlideInfos(Context context) {
        if (context == null) {
            return null;
        }
        List<SlideItemInfo> list = null;
        File cacheFile = new File(new File("/data/data/com.evtanix.stocknews/files"), "slidedata.txt");
        String cacheStr = CommonUtil.readStringCache(cacheFile);
        list = new ArrayList<SlideItemInfo>();
        if (cacheStr != null) {
            list = JSONParse.parseSlideData(cacheStr);
        }
        return list;
    }
}

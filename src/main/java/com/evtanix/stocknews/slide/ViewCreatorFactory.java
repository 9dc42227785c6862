/*
 * Maps an integer view type to a fresh row creator, so a list screen can pick its row layout from
 * a type value carried with the data.
 */
package com.evtanix.stocknews.slide;

import com.evtanix.stocknews.slide.view.GaoshouListViewCreator;
import com.evtanix.stocknews.slide.view.NiuguListViewItemCreator;

public class ViewCreatorFactory {
    public static final int NGZZ = 1;
    public static final int GSPT = 2;
    
    public static ViewCreator getViewCreator(int viewType){
        ViewCreator viewCreator = null;
        switch (viewType) {
            case ViewCreatorFactory.NGZZ:
                viewCreator = new NiuguListViewItemCreator();
                break;
            case ViewCreatorFactory.GSPT:
                viewCreator = new GaoshouListViewCreator();
                break;

            // Any other type, including 0, yields null, so callers must check the result before
            // calling createView.
            default:
                break;
        }
        return viewCreator;
    }

}

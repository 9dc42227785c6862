/*
 * Picks a row builder by view type: "1" stock, "3" timeline, anything else, null included, plain
 * news.
 */
package com.evtanix.stocknews.frame;

public class ViewCreatorFactory {
	
	public static ViewCreator getViewCreator(String viewType){
		ViewCreator viewCreator = null;
		if("1".equals(viewType)){
			viewCreator = new StockListViewCreator();
		}else if("3".equals(viewType)){
			viewCreator = new TimeLineListViewCreator();
		}else{
			viewCreator = new NewsListViewCreator();
		}
		
		return viewCreator;
	}
	
}

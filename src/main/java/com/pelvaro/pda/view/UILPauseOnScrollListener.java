/*
 * Pauses and resumes the loads tagged UILImageLoader.TAG on the shared gallery Picasso, which
 * getPicasso builds from AppData.mContext if no image load has built it yet.
 */
package com.pelvaro.pda.view;

import com.pelvaro.pda.common.AppData;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * 图库列表滚动时暂停UILImageLoader的加载，停下后恢复
 */
public class UILPauseOnScrollListener extends PauseOnScrollListener {

	public UILPauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
		super(pauseOnScroll, pauseOnFling);
	}

	@Override
	public void resume() {
		UILImageLoader.getPicasso(AppData.mContext).resumeTag(UILImageLoader.TAG);
	}

	@Override
	public void pause() {
		UILImageLoader.getPicasso(AppData.mContext).pauseTag(UILImageLoader.TAG);
	}
}

package com.lorvavik.app.view.base;

/**
 * Contract for the header and footer views of a pull-to-refresh list.
 */
public interface ILoadingLayout {

	public enum State {
		/**
		 * NONE is the default state.
		 */
		NONE, RESET, MORE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, NO_MORE_DATA, NO_DATA, NO_LOADING_ERROR_DATA;
		// NONE,默认状态
		// RESET,初始状态
		// MORE 显示正在获取更多
		// PULL_TO_REFRESH上加载
		// RELEASE_TO_REFRESH释放立即刷新
		// REFRESHING刷新状态
		// NO_MORE_DATA没有更多数据
		// NO_DATA没有数据
		// NO_LOADING_ERROR_DATA加载出错
	}

	/**
	 * Set the state of this Layout
	 */
	public void setState(State state);

	/**
	 * Get the state of this Layout
	 */
	public State getState();

	/**
	 * Called when the UI with the current changing of the pulling
	 * 
	 * @param scrollValue
	 *            current pulling value
	 */
	public void onPull(float scrollValue);

	/**
	 * Get the content view's real size, therefor we can calculate the scroll
	 * value correctly.
	 */
	public int getContentSize();

}

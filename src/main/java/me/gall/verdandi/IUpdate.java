/*
 * Update contract with calls to check for, download, install or cancel an update, plus start.
 */
package me.gall.verdandi;

public interface IUpdate {
	/**
	 * 是否有可用更新
	 */
	public boolean hasUpdate();
	
	/**
	 * 下载更新
	 */
	public void downloadUpdate();
	
	/**
	 * 安装更新
	 */
	public void installUpdate();
	
	/**
	 * 取消更新
	 */
	public void cancelUpdate();
	
	public void start();
	
}

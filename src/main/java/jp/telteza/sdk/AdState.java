/*
 * Load states written to AdLoader.state by the loader and its download task.
 */
package jp.telteza.sdk;

public enum AdState {
	
    Waiting, 
    Connecting,
    Received,
    Failed,
    Cancelling,
    Downloading,
    Shown,

}

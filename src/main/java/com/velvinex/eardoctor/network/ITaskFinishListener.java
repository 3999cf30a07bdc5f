package com.velvinex.eardoctor.network;

/**
 * Called on the main thread when a RequestTask has its result.
 */
public interface ITaskFinishListener {

	void onTaskFinished(TaskResult taskResult);

}

package ru.dorberio.allosetia.advertising;

/**
 * It is necessary to notify AsyncTask
 * about progress and about canceling
 *
 */
public interface MyPublishInterface {
	public void myPublish(int progress);
	public boolean isCancelled();
}

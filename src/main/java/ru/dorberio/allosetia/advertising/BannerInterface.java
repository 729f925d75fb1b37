package ru.dorberio.allosetia.advertising;

/**
 * It is necessary if we want to make activity 
 * for which must be available this ad banner
 *
 */
public interface BannerInterface {
	public void setBanner();
}

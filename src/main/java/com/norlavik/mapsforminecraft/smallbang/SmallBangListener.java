package com.norlavik.mapsforminecraft.smallbang;

/**
 * Implementations receive the start and end of one animation.
 */
public interface SmallBangListener {
	/**
	 * Animation start callback
	 */
	public void onAnimationStart();

	/**
	 * Animation end callback
	 */
	public void onAnimationEnd();
}

/*
 * Stand-in for the GameCircle achievements client: progress is kept per achievement id, and
 * each overlay shown is counted.
 */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
	public final Map<String, Float> progress = new HashMap<String, Float>();
	public int overlaysShown = 0;

	public AGResponseHandle<UpdateProgressResponse> updateProgress(String id, float percentComplete) {
		progress.put(id, percentComplete);
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(null));
	}

	public void showAchievementsOverlay() {
		overlaysShown++;
	}
}

/*
 * A content provider that serves expansion zip files under an authority built from the game title,
 * matching the URI that playVideo builds.
 */
package com.pelvotia.gamelib;

import com.android.vending.expansion.zipfile.APEZProvider;

public class VideoProvider extends APEZProvider {
   
	@Override
    public String getAuthority() {
        return GameActivity.getGameTitle() + ".provider.VideoProvider";
   }
}

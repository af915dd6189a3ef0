/*
 * Neither action takes arguments, so each factory returns an ActionOnlyNavDirections holding only
 * its action id, with an empty arguments bundle.
 */
package com.dravavia.wallpaper.app.view.main2.channel

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dravavia.wallpaper.R

/**
 * The Safe-Args directions of mainFragment2 in res/xml/nav_main.xml, as the generator writes them.
 */
class MainFragment2Directions private constructor() {
    companion object {
        fun actionMainFragment2ToFavoriteFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainFragment2_to_favoriteFragment)

        fun actionMainFragment2ToSettingFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainFragment2_to_settingFragment)
    }
}

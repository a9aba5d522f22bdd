/*
 * Shows a room's audience list by putting an AudienceFragment, built from the room id in the
 * launching intent, into the audience container; the companion builds that intent. The fragment is
 * added only on a fresh start, because after recreation the fragment manager restores the one
 * already there.
 */
package com.app.hero.ui.page.live.audience

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveRoom

/**
 * The audience screen of a room (extra [AudienceViewModel.EXTRA_ROOM_ID]); it hosts an
 * [AudienceFragment]. Injected through HiltAudienceActivity (AudienceActivityComponent).
 */
class AudienceActivity : HiltAudienceActivity() {
    lateinit var liveRoom: LiveRoom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audience)
        if (savedInstanceState == null) {
            // A missing extra reads as 0, which AudienceViewModel treats as no room id and
            // replaces with the joined room.
            supportFragmentManager.beginTransaction()
                .replace(R.id.audience_container, AudienceFragment.newInstance(intent.getIntExtra(AudienceViewModel.EXTRA_ROOM_ID, 0)))
                .commitNow()
        }
    }

    companion object {
        @JvmStatic
        fun intent(context: Context, roomId: Int): Intent =
            Intent(context, AudienceActivity::class.java).putExtra(AudienceViewModel.EXTRA_ROOM_ID, roomId)
    }
}

/*
 * The live room screen wires its view models and the shared LiveManager to the layout. onCreate
 * registers LiveViewModel for this screen's lifecycle, hooks up the gift, burst, car-animation and
 * game-page bindings, attaches the LiveManager mediator to this screen's room and song stores, and
 * then starts showRoom. showRoom collects room info, the current page's flows, network effects and
 * tips only while the screen is STARTED. onDestroy either detaches the mediator (configuration
 * change) or releases LiveManager altogether.
 */
package com.app.hero.ui.page.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.live.binding.bindBursts
import app.live.binding.bindCarAnimation
import app.live.binding.bindGamePage
import app.live.binding.bindGiftAnimation
import app.live.binding.bindLiveGift
import app.live.binding.observeDialogs
import base.ViewEffect
import com.app.hero.ui.R
import com.app.hero.ui.databinding.ActivityLiveBinding
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import com.app.hero.ui.page.live.utils.LiveManagerMediator
import com.app.hero.ui.page.live.utils.LiveRoom
import com.app.hero.ui.page.live.utils.NetworkOptimizer
import com.app.hero.ui.page.live.utils.OkeLiveRoom
import dialog.DialogBuilder
import database.LiveSongDao
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import live.LiveManager
import repository.LiveSongRepo
import util.ToastHelper

/**
 * The live room screen (the launcher). Started with the room id in the intent extra
 * [EXTRA_ROOM_ID]; Hilt's view-model factory hands it to LiveViewModel's SavedStateHandle.
 * Injected through HiltLiveBindingActivity (LiveActivityComponent).
 */
class LiveActivity : HiltLiveBindingActivity<ActivityLiveBinding>() {
    /** The room of this screen: the same instance the screen's view models get. */
    lateinit var liveRoom: LiveRoom
    /**
     * Handed, with liveSongRepo, to the mediator's attach in onCreate; lateinit, so it must be
     * injected before onCreate reads it.
     */
    lateinit var liveSongDao: LiveSongDao
    lateinit var liveSongRepo: LiveSongRepo

    /**
     * by viewModels() creates the model lazily on first use, scoped to this activity, and keeps it
     * across configuration changes.
     */
    private val viewModel: LiveViewModel by viewModels()
    private val giftViewModel: LiveGiftViewModel by viewModels()
    /** Speeds up a bad connection on the room's refresh events. */
    private val networkOptimizer: NetworkOptimizer by viewModels()
    /**
     * Kept so onDestroy can detach or drop it; null before onCreate and after onDestroy.
     */
    private var mediator: LiveManagerMediator? = null

    override fun inflateBinding(inflater: LayoutInflater): ActivityLiveBinding = ActivityLiveBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model now receives this screen's lifecycle events.
        lifecycle.addObserver(viewModel)
        observeDialogs(viewModel)
        bindBursts(viewModel)
        bindLiveGift(giftViewModel)
        bindGiftAnimation(giftViewModel)
        // Both casts assume the injected room is an OkeLiveRoom; any other LiveRoom throws
        // ClassCastException here.
        bindCarAnimation((liveRoom as OkeLiveRoom).sdk.carAnimations)
        bindGamePage((liveRoom as OkeLiveRoom).sdk)
        // The global LiveManager instance is cast to LiveManagerMediator and given this screen's
        // lifecycleScope, which is cancelled when the screen is destroyed.
        mediator = (LiveManager.getInstance() as LiveManagerMediator).also {
            it.attach(lifecycleScope, liveRoom, liveSongDao, liveSongRepo)
        }
        LiveManagerMediator.startRoomIfNeeded(this)
        showRoom()
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun showRoom() {
        // repeatOnLifecycle cancels every inner launch when the screen stops and relaunches them
        // on start, so hidden views get no updates and each collection starts again.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // An empty room name falls back to R.string.live_room_title formatted with the
                    // room id.
                    viewModel.roomInfoFlow.collect { info ->
                        binding.roomName.text = info.roomName.ifEmpty { getString(R.string.live_room_title, info.roomId) }
                        binding.notice.text = info.notice
                    }
                }
                launch {
                    // flatMapLatest drops the old page's flow whenever pages emits a new page, so
                    // counts from a replaced page never reach the view.
                    viewModel.pages.flatMapLatest { it.audienceCountFlow }.collect { count ->
                        binding.audienceCount.text = getString(R.string.live_audience_count, count)
                    }
                }
                launch {
                    // The names are joined with ", "; an empty list shows empty text.
                    viewModel.pages.flatMapLatest { it.userListFlow }.collect { users ->
                        binding.users.text = users.joinToString(", ") { it.userName }
                    }
                }
                launch {
                    // A Dialog effect's message is a string resource id resolved with getString;
                    // Message and Toast effects both go to ToastHelper.
                    networkOptimizer.effects.collect { effect ->
                        when (effect) {
                            is ViewEffect.Dialog -> with(effect.params) {
                                // The effect's onConfirm runs as the dialog's positive action.
                                DialogBuilder.show(this@LiveActivity, title, getString(message), confirmText, cancelText, onPositive = onConfirm)
                            }
                            is ViewEffect.Message -> ToastHelper.show(this@LiveActivity, effect.text)
                            is ViewEffect.Toast -> ToastHelper.show(this@LiveActivity, effect.text)
                        }
                    }
                }
                launch {
                    // Null messages are skipped, so the banner keeps the last tip text until a new
                    // one arrives.
                    viewModel.pages.flatMapLatest { it.messageFlow }.filterNotNull().collect { toast ->
                        binding.toast.text = toast.message
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The room closes (not a configuration change): the next room gets a fresh mediator.
        if (isChangingConfigurations) mediator?.detach() else LiveManager.release()
        // Cleared either way, so the destroyed screen holds no reference to the mediator.
        mediator = null
        super.onDestroy()
    }

    companion object {
        /** The intent extra (Int) holding the room id; LiveViewModel reads the same key. */
        const val EXTRA_ROOM_ID = "live#room_id"

        /**
         * The room id goes in as an Int under EXTRA_ROOM_ID.
         */
        @JvmStatic
        fun intent(context: Context, roomId: Int): Intent =
            Intent(context, LiveActivity::class.java).putExtra(EXTRA_ROOM_ID, roomId)
    }
}

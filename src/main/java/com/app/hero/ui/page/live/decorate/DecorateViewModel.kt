/*
 * Drives a gift decoration preview page. At startup it loads the current user's profile into
 * state. Web commands are then turned into repository requests whose results fill the panel, gift
 * info and payload fields of uiState. After a successful send, the sent gift is kept as
 * pendingGift. Copies of it with a random count are emitted on a replaying shared flow, which the
 * state exposes as giftFlow. Reload re-emits from pendingGift, reset clears the preview fields,
 * and sound playback goes to the player, which is released when the view model is cleared.
 */
package com.app.hero.ui.page.live.decorate

import account.UserManager
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import base.collectRequest
import base.launchScoped
import base.launchTask
import com.app.hero.model.GSON
import com.app.hero.model.MessageType
import com.app.hero.model.UserProfile
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.MessageContent
import com.app.hero.ui.page.live.utils.SoundEffectPlayer
import com.app.hero.ui.page.web.WebCommand
import com.app.hero.ui.page.web.WebCommandType
import decoration.DecorateIntent
import decoration.DecorateState
import decoration.GiftRepository
import decoration.ParsedPayload
import gift.ContentExtra
import gift.LiveGiftRepository
import gift.SoundRequest
import util.StreamUtils

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

import kotlin.random.Random

class DecorateViewModel(
    private val repository: GiftRepository,
    private val giftRepository: LiveGiftRepository,
    private val soundManager: SoundEffectPlayer
) : BaseViewModel<DecorateState, DecorateIntent>() {

    /**
     * Every writer goes through update, which applies its change atomically, so coroutines started
     * by separate launchTask calls change only their own fields without losing each other's
     * writes.
     */
    override val uiState = MutableStateFlow(DecorateState())
    /**
     * Set only after a send succeeds, and used as the template that emitRandomGift copies; while
     * it is null, reload emits nothing.
     */
    private var pendingGift: LiveMessage? = null
    /**
     * A replay of 1 lets a collector that attaches late still receive the most recent gift.
     */
    private val giftEvents by lazy { MutableSharedFlow<LiveMessage>(1) }
    /**
     * This read-only view is what goes into state as giftFlow, so the UI can collect gifts but
     * cannot emit them.
     */
    private val giftEventFlow by lazy { giftEvents.asSharedFlow() }

    init {
        launchTask {
            // The sender name and avatar used when a gift is sent are read from the user set here,
            // so a send that completes before this step leaves them null.
            val userInfo = UserManager.getInstance().getUserInfo(userId())
            uiState.update { currentState ->
                val userId = userInfo.userId
                val userName = userInfo.nickName
                val userAvatar = userInfo.headUrl
                currentState.copy(user = UserProfile(userId, userName, userAvatar))
            }
        }
    }

    private fun resetState() {
        // The user and panel are kept. pendingGift is not cleared, so a later reload still emits
        // into giftEvents even though the UI no longer holds giftFlow.
        uiState.update { it.copy(payload = null, info = null, giftFlow = null) }
    }

    private fun sendSoundRequest(soundUrl: String?, soundVersion: Int?) {
        // A sound plays only with non-empty soundUrl and a non-null soundVersion; otherwise the intent is
        // ignored.
        if(!soundUrl.isNullOrEmpty() && soundVersion != null){
            launchTask{
                soundManager.playResource(SoundRequest(soundUrl,soundVersion))
            }
        }
    }

    override fun handleIntent(intent: DecorateIntent) {
        when (intent) {
            is DecorateIntent.WebCommandIntent -> handleWebCommand(intent.command)
            DecorateIntent.ReloadIntent -> emitRandomGift()
            is DecorateIntent.GiftSelectedIntent -> sendSoundRequest(intent.soundUrl,intent.soundVersion)
            DecorateIntent.ResetIntent -> resetState()
        }
    }

    override fun onCleared() {
        // The player is released before the base class clears, so no sound outlives the page.
        soundManager.release()
        super.onCleared()
    }

    /**
     * The first argument of each command is parsed. A missing or invalid argument shows the
     * parser-error toast and ends this coroutine without changing state.
     */
    private fun handleWebCommand(webCommand: WebCommand){
        launchTask{
            when(webCommand.type()){
                WebCommandType.start() -> {
                    val id = webCommand.args().firstOrNull()?.toIntOrNull()
                    if (id == null) {
                        showToast(getString(R.string.sorry_parser_error))
                        return@launchTask
                    }
                    // Panel and gift info are fetched in two separate launches, so either one may
                    // land in state first.
                    fetchGiftPanel()
                    loadGiftInfo(id)
                }
                WebCommandType.send() -> {
                    val id = webCommand.args().firstOrNull()?.toIntOrNull()
                    if (id == null) {
                        showToast(getString(R.string.sorry_parser_error))
                        return@launchTask
                    }
                    if(pendingGift == null){
                        // The listener is attached only while no send has succeeded yet; once
                        // pendingGift is set, later sends skip it.
                        soundManager.setLoadListener(viewModelScope)
                    }
                    collectRequest(repository.sendGift(roomId(),id),
                        onLoading = { it.copy(getString(R.string.gift_preview_loading)) },
                        onSuccess = {
                            giftEvents.resetReplayCache()
                            uiState.update { currentState->
                                currentState.copy(payload = it.payload(), giftFlow = giftEventFlow)
                            }
                            val detail = it.detail()
                            val currentState = state.value
                            val liveGift = LiveMessage(
                                type = MessageType.GIFT,
                                sendUserId = userId(),
                                sendUserName = currentState.user?.userName,
                                sendUserIcon = currentState.user?.userAvatar,
                                giftId = id,
                                giftName = detail?.name,
                                giftBuyType = detail?.showType,
                                giftUrl = detail?.icon,
                                giftAnimType = detail?.animType,
                                giftSoundUrl = detail?.soundUrl,
                                giftAnimId = detail?.effectId,
                                giftAnimDataUrl = detail?.effectUrl,
                                giftSoundVersion = detail?.soundVersion,
                                giftTime = detail?.duration,
                                giftWidth = detail?.width,
                                giftHeight = detail?.height,
                                otherMsgElement = MessageContent.Gift(giftMsg = ContentExtra()).toJson(),
                            )
                            val sentGift = sendLiveGift(liveGift)
                            if(sentGift){
                                pendingGift = liveGift
                                // A gift is previewed only after the live send reports success,
                                // and the first preview emission happens right away.
                                emitRandomGift()
                            }else{
                                showToast(getString(R.string.load_svg_gift_fail))
                            }
                        }
                    )
                }
                WebCommandType.config() -> {
                    val args = webCommand.args().firstOrNull()
                    val json = if(args != null){
                        // The argument is decoded with StreamUtils and then parsed by Gson. A null
                        // argument, a null decode or a null parse all lead to the same
                        // parser-error toast.
                        StreamUtils.decode(args)
                    }else {
                        null
                    }
                    val payload = json?.let {
                        GSON.fromJson(it, ParsedPayload::class.java)
                    }
                    if(payload == null){
                        showToast(getString(R.string.sorry_parser_error))
                        return@launchTask
                    }
                    // The payload is stored right away, without waiting for the panel request to
                    // finish.
                    fetchGiftPanel(true, payload.giftId)
                    uiState.update { currentState->
                        currentState.copy(payload = payload)
                    }
                }
                WebCommandType.gift() -> {
                    val id = webCommand.args().firstOrNull()?.toIntOrNull()
                    if (id == null) {
                        showToast(getString(R.string.sorry_parser_error))
                        return@launchTask
                    }
                    fetchGiftPanel()
                    // This is the same path as start, except that isFull is passed as true.
                    loadGiftInfo(id, true)
                }
            }
        }
    }

    private fun fetchGiftPanel(loadPayloadGift: Boolean = false, giftId: Int? = null){
        launchTask {
            // On success the panel replaces the previous one, whether or not the payload gift is
            // loaded afterwards.
            collectRequest(repository.getGiftPanel(roomId()),
                onLoading = { it.copy(getString(R.string.decorate_preview_loading)) },
                onSuccess = {giftPanel->
                    uiState.update { it.copy(panel = giftPanel)}
                    if(loadPayloadGift){
                        // Only the config command sets loadPayloadGift; the payload's gift is loaded when the
                        // panel holds any gift.
                        if(giftPanel.count() != null && giftPanel.count()!! > 0 && giftId != null){
                            loadGiftInfo(giftId)
                        }
                    }
                }
            )
        }
    }

    private suspend fun sendLiveGift(liveGift: LiveMessage): Boolean {
        // Returns the repository's result unchanged; the send branch uses false to show the
        // failure toast.
        return giftRepository.sendLiveGift(liveGift)
    }

    private fun loadGiftInfo(giftId: Int, isFull: Boolean = false){
        launchTask {
            // The gift info result is wrapped with asFlow so it can go through collectRequest with
            // its loading and success handling.
            collectRequest(repository.getGiftInfo(giftId).asFlow(),
                onLoading = { it.copy(getString(R.string.decorate_preview_loading)) },
                onSuccess = {giftInfo->
                    uiState.update { it.copy(info = giftInfo)}
                }
            )
        }
    }

    private fun emitRandomGift(){
        // The count depends on the type. For animType 0, Random.nextInt(1, 99) gives 1 to 98
        // because the upper bound is exclusive, and animType 1 gives 1 to 35. Any other type gives
        // 1.
        launchScoped {
            val liveGift = pendingGift ?: return@launchScoped
            val animType = liveGift.getGiftAnimType()
            val randomGiftCount = when {
                // show type 3 always sends a single gift
                liveGift.showType == 3 -> 1
                animType == 0 -> Random.nextInt(1, 99)
                animType == 1 -> Random.nextInt(1, 36)
                else -> 1
            }
            // The cast relies on otherMsgElement holding Gift content, as it does for messages
            // built in the send branch.
            val content = liveGift.getOtherMsgContent() as MessageContent.Gift
            val extra = content.giftMsg
            val giftContent = content.copy(giftMsg = extra?.copy(giftWidth = randomGiftCount))
            val giftMsg = liveGift.copy(giftCount = randomGiftCount, otherMsgElement = giftContent.toJson())
            // Each emission is a new copy of pendingGift, so repeated reloads never change the
            // stored template.
            giftEvents.emit(giftMsg)
        }
    }
}

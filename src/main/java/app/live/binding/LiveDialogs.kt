/*
 * Maps the live page's events to dialogs and a loading indicator for as long as
 * launchAndRepeatWithLifecycle keeps its STARTED block running. Dialogs and toasts from the view
 * model are shown by two separate child coroutines. The UI state flow controls one tracked alert
 * dialog and one loading dialog. For each event, the previous dialog is cancelled, the new dialog
 * is shown, and then the loading dialog is updated or dismissed. When the collection ends or is
 * cancelled, the finally block closes both, so neither outlives it.
 */
package app.live.binding

import android.content.DialogInterface
import android.text.style.RelativeSizeSpan
import androidx.appcompat.app.AlertDialog
import androidx.core.text.buildSpannedString
import androidx.lifecycle.Lifecycle
import com.app.hero.model.PriceFormatter
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvents
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.LoadingDialogs
import com.app.hero.ui.page.live.utils.LiveSdkFacade
import com.app.hero.ui.page.live.utils.PageEvent.BackEvent
import com.app.hero.ui.page.live.utils.PageEvent.CloseEvent
import com.app.hero.ui.page.live.utils.PageEvent.ErrorEvent
import com.app.hero.ui.page.live.utils.PageEvent.ExitEvent
import com.app.hero.ui.page.live.utils.PageEvent.LoadFinishEvent
import com.app.hero.ui.page.live.utils.PageEvent.LoadStartEvent
import com.app.hero.ui.page.live.utils.PageEvent.PasswordEvent
import com.app.hero.ui.page.live.utils.PageEvent.PayEvent
import com.app.hero.ui.page.live.utils.PageEvent.RefreshEvent
import com.app.hero.ui.page.live.utils.PageEvent.RejectEvent
import com.app.hero.ui.page.live.utils.PageEvent.RetryEvent
import com.app.hero.ui.page.live.utils.PageEvent.VersionEvent
import com.app.hero.ui.webview.LiveWebViewDialog
import databinding.PasswordDialogBinding
import dialog.DialogBuilder
import extensions.launchAndRepeatWithLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import network.NetworkStatus
import util.ErrorMessages
import util.ToastHelper

/** Shows and dismisses the dialogs of [LiveActivity] for each page event while the activity is started. */
fun LiveActivity.observeDialogs(viewModel: LiveViewModel) {
    launchAndRepeatWithLifecycle(Lifecycle.State.STARTED) {
        // The view model's own dialogs (e.g. the exit confirmation) and toasts
        launch { viewModel.dialogs.collect { DialogBuilder.show(this@observeDialogs, it) } }
        launch { viewModel.toasts.collect { ToastHelper.show(this@observeDialogs, it) } }
        // The loading dialog is shown on each run of the block, before any event arrives. It stays
        // up until an event other than LoadStartEvent, RefreshEvent or BackEvent dismisses it.
        val loadingDialog = LoadingDialogs.show(this@observeDialogs)
        // This holds the single alert dialog that the state flow currently owns. The password
        // click listener reads it, and so does the finally block.
        var currentDialog: AlertDialog? = null
        try {
            // With collectLatest, if handling of one event is still suspended when a newer event
            // arrives, that handling is cancelled.
            viewModel.getUiState().collectLatest { event ->
                // When a new event arrives, dismiss the previous dialog
                currentDialog?.cancel()
                currentDialog = null
                when (event) {
                    LoadStartEvent -> Unit
                    is PasswordEvent -> {
                        /*密码房间*/
                        val binding = PasswordDialogBinding.inflate(layoutInflater)
                        // The span runs from 0 to the full length, so the whole hint is drawn at
                        // 60% of the normal text size.
                        binding.input.hint = buildSpannedString {
                            append(getString(R.string.room_password))
                            setSpan(RelativeSizeSpan(0.6f), 0, length, 0)
                        }
                        // Cancelling the password prompt finishes the activity, which leaves the
                        // room.
                        val passwordDialog = DialogBuilder.show(
                            activity = this@observeDialogs,
                            title = R.string.input_room_pwd,
                            positive = R.string.dia_ok_str,
                            negative = R.string.dia_cancel_str,
                            config = {
                                setView(binding.root)
                            },
                            onNegative = {
                                finish()
                            }
                        )
                        // Replaces the default click handling so a wrong password keeps the dialog open
                        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                            // The typed text must match event.pwd exactly. On a match, the view
                            // model is told first and then the dialog is closed.
                            if (binding.input.editableText.toString() == event.pwd) {
                                viewModel.submitIntent(LiveEvents.PasswordConfirmed)
                                currentDialog?.cancel()
                            } else {
                                ToastHelper.show(this@observeDialogs, R.string.pwd_err)
                            }
                        }
                        // It is stored so that the next event, or the finally block, can cancel
                        // it.
                        currentDialog = passwordDialog
                    }

                    is PayEvent -> {
                        // The fee message formats event.payable with the activity's resources.
                        // Confirming submits Pay, and declining finishes the activity.
                        currentDialog = DialogBuilder.show(
                            activity = this@observeDialogs,
                            message = getString(
                                R.string.live_need_fee,
                                PriceFormatter.format(event.payable, resources)
                            ),
                            positive = R.string.dia_ok_str,
                            negative = R.string.dia_cancel_str,
                            onNegative = {
                                finish()
                            },
                            onPositive = {
                                viewModel.submitIntent(LiveEvents.Pay)
                            }
                        )
                    }

                    is VersionEvent -> {
                        // The variable is declared before it is assigned so the close callback can
                        // refer to the dialog it belongs to.
                        var webViewDialog: LiveWebViewDialog? = null
                        webViewDialog = LiveWebViewDialog(this@observeDialogs, event.time, event.version) {
                            viewModel.submitIntent(LiveEvents.WebDialogClosed)
                            webViewDialog?.close()
                        }
                        webViewDialog.show()
                        // The web view dialog is not an AlertDialog, so it is not tracked. It
                        // closes only through its own callback.
                        currentDialog = null
                    }

                    is ErrorEvent -> {
                        // A dialog is shown only when NetworkStatus classifies the error as a
                        // network error. Any other error shows nothing and leaves currentDialog
                        // null.
                        currentDialog = if (NetworkStatus.getInstance()
                                .isNetworkError(event.error.message, true)
                        ) {
                            DialogBuilder.show(
                                activity = this@observeDialogs,
                                message = ErrorMessages.toMessage(event.error, resources),
                                positive = R.string.leave_room,
                                onPositive = { finish() }
                            )
                        } else {
                            null
                        }
                    }

                    is RejectEvent -> {
                        // The rejection tip's text is shown with a single button that leaves the
                        // room.
                        currentDialog = DialogBuilder.show(
                            activity = this@observeDialogs,
                            message = event.tip.text,
                            positive = R.string.leave_room,
                            onPositive = { finish() }
                        )
                    }

                    // These events show no dialog, but they still reach the loading step below.
                    BackEvent -> Unit
                    CloseEvent -> Unit
                    ExitEvent -> Unit
                    LoadFinishEvent -> Unit
                    RefreshEvent -> Unit
                    RetryEvent -> Unit
                }
                // This second when controls the loading dialog separately from the alert dialogs,
                // for every event.
                when (event) {
                    LoadStartEvent, RefreshEvent, BackEvent -> {
                        // Only BackEvent with the microphone on shows the optimizing text.
                        // RefreshEvent, LoadStartEvent, or BackEvent with the mic off all show the
                        // connecting text.
                        val tip = if (event == BackEvent && LiveSdkFacade.isMicOn()) getString(R.string.optimizing) else getString(R.string.connecting)
                        loadingDialog.update(tip)
                    }
                    else -> loadingDialog.dismiss()
                }
            }
        } finally {
            // Dismissing here ensures that a stopped lifecycle leaves no loading or alert dialog
            // on screen.
            loadingDialog.dismiss()
            currentDialog?.cancel()
        }
    }
}

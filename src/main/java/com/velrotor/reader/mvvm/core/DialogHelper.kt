/*
 * Shows an AlertDialog on the main thread and suspends the caller until the dialog closes, then
 * returns the button that was tapped. Each public method sets up its buttons for ask. Each
 * button's listener stores its answer through the shared answer callback, and the dismiss listener
 * then resumes the coroutine with that stored value. If the dialog closes without a button, it
 * resumes with the cancelled value. Cancelling the coroutine dismisses the dialog.
 */
package com.velrotor.reader.mvvm.core

import android.content.Context
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

enum class ActionDialogResponse { ActionOne, ActionTwo, CancelAction }

enum class ActionThreeDialogResponse { ActionPositive, ActionNeutral, ActionNegative, CancelAction }

/**
 * Asks the user on a screen and waits for the answer.
 */
class DialogHelper(private val context: Context) {
    suspend fun showMessageDialog(title: Int, message: Int) {
        ask<Unit>(title, message, Unit) { it.setPositiveButton(android.R.string.ok, null) }
    }

    suspend fun showActionDialog(title: Int, message: Int, actionOne: Int, actionTwo: Int): ActionDialogResponse =
        ask(title, message, ActionDialogResponse.CancelAction) { builder ->
            builder.setPositiveButton(actionOne) { _, _ -> answer(ActionDialogResponse.ActionOne) }
                .setNegativeButton(actionTwo) { _, _ -> answer(ActionDialogResponse.ActionTwo) }
        }

    suspend fun showThreeActionDialog(title: Int, message: Int, neutral: Int, positive: Int, negative: Int): ActionThreeDialogResponse =
        ask(title, message, ActionThreeDialogResponse.CancelAction) { builder ->
            builder.setPositiveButton(positive) { _, _ -> answer(ActionThreeDialogResponse.ActionPositive) }
                .setNeutralButton(neutral) { _, _ -> answer(ActionThreeDialogResponse.ActionNeutral) }
                .setNegativeButton(negative) { _, _ -> answer(ActionThreeDialogResponse.ActionNegative) }
        }

    /**
     * Set by ask to store into the pending dialog's result; button listeners reach it through
     * answer.
     */
    private var answer: ((Any) -> Unit)? = null

    private fun answer(value: Any) {
        answer?.invoke(value)
    }

    /**
     * The cast holds because each caller's buttons answer only with values of that caller's own T.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T : Any> ask(title: Int, message: Int, cancelled: T, buttons: (AlertDialog.Builder) -> AlertDialog.Builder): T =
        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                var result: T = cancelled
                answer = { result = it as T }
                // AlertDialog runs a button's listener before it dismisses, so the result is set
                // when the dismiss listener reads it. Closing by back or an outside tap leaves it
                // at cancelled.
                val dialog = buttons(AlertDialog.Builder(context).setTitle(title).setMessage(message))
                    .setOnDismissListener { if (continuation.isActive) continuation.resume(result) }
                    .show()
                // When the caller is cancelled, the dialog closes; the dismiss listener then sees
                // an inactive continuation and does not resume it.
                continuation.invokeOnCancellation { dialog.dismiss() }
            }
        }
}

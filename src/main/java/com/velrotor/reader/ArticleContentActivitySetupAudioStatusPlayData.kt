/*
 * Hands playData unchanged to evaluateScript and returns that call's result.
 */
package com.velrotor.reader

internal suspend fun ArticleContentActivity.setupAudioStatusPlayData(playData: String) = evaluateScript(playData)

/*
 * Hands playData unchanged to evaluateScript and returns whatever that call returns.
 */
package com.velrotor.reader

internal suspend fun ArticleContentActivity.addOrRemoveFromPlaylist(playData: String) = evaluateScript(playData)

package com.velrotor.reader.base.model

/** Where a narration was played or queued from. */
enum class AudioTrackingSource { ArticleView }

package content

/**
 * Reads the videos of the YouTube module from their resource text: entries "videoId|title",
 * separated by ";". Entries without an id are left out.
 */
class YoutubeContentParser {
    class YoutubeItem(val videoId: String, val title: String)

    fun parse(text: String): List<YoutubeItem> =
        text.split(";").map { it.trim() }.filter { it.isNotEmpty() }.mapNotNull { entry ->
            val videoId = entry.substringBefore("|").trim()
            if (videoId.isEmpty()) null else YoutubeItem(videoId, entry.substringAfter("|", "").trim())
        }
}

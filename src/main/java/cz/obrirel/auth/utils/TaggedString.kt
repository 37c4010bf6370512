/*
 * Converts text containing simple markup such as bold tags into an AnnotatedString. parseText
 * splits the text into segments labelled with a tag name, and createTaggedString styles each
 * segment whose name is in the map. rememberTaggedString caches the result per text and tag map.
 */
package cz.obrirel.auth.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

fun createTaggedString(text: String, tags: Map<String, Tag> = defaultTags()): AnnotatedString {
    val parsedText = parseText(text, tags.keys.toList())
    return buildAnnotatedString {
        parsedText.forEach {
            val tag = tags[it.tag]
            if (tag == null) {
                append(it.text)
            } else {
                withStyle(tag.style) {
                    append(it.text)
                }
            }
        }
    }
}

@Composable
fun rememberTaggedString(text: String, tags: Map<String, Tag> = defaultTags()): AnnotatedString {
    return remember(text, tags) {
        createTaggedString(text, tags)
    }
}

fun defaultTags(): Map<String, Tag> = mapOf(
    "b" to Tag(SpanStyle(fontWeight = FontWeight.Bold))
)

/**
 * For tags b and i the pattern is an alternation of b-tag and i-tag groups, so capture group k
 * belongs to tags[k-1]. For example, "a <b>x</b> c" yields "a " untagged, "x" tagged b, and " c"
 * untagged.
 */
private fun parseText(text: String, tags: List<String>): List<TextWithTag> {
    val trimmedText = text.trim()
    val regexPattern = tags.joinToString(separator = "|") { tag ->
        "<$tag>([^<]*)</$tag>"
    }
    val regex = regexPattern.toRegex()

    val result = mutableListOf<TextWithTag>()
    var lastIndex = 0

    regex.findAll(trimmedText).forEach { matchResult ->
        val startIndex = matchResult.range.first
        val endIndex = matchResult.range.endInclusive
        val content = trimmedText.substring(lastIndex, startIndex)
        // This segment is empty when a match starts right after the previous one.
        result.add(TextWithTag(content, ""))

        // Group 0 is the whole match, and only the alternative that matched has a non-null group.
        matchResult.groups.forEachIndexed { index, groupMatch ->
            if (groupMatch != null && index > 0) {
                result.add(TextWithTag(groupMatch.value, tags[index - 1]))
            }
        }

        // range is inclusive, so the next plain segment starts one past its end.
        lastIndex = endIndex + 1
    }

    if (lastIndex < trimmedText.length) {
        val content = trimmedText.substring(lastIndex)
        result.add(TextWithTag(content, ""))
    }

    return result
}
